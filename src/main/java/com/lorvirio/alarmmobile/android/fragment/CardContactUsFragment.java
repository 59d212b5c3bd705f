/*
 * Shows the contact-us dashboard card, made up of text from the cached dashboard response, the
 * branding logo, and a tap target that opens WebViewCallDealerFragment. As a ReorderableCard it
 * reports its type number, its title, and that its data comes from GetDashboardResponse.
 * shouldRefreshCard tracks the latest cached dashboard response and allows a rebuild only when it
 * has changed. doRefreshCard hides the card when shouldShowCard rejects it, and otherwise fills in
 * the stored contents and sets the click handler.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.businessobject.PermissionsManager;
import com.lorvirio.alarmmobile.android.permission.ContactUsPermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.response.BaseResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetDashboardResponse;

public class CardContactUsFragment extends AlarmCardFragment implements ReorderableCard
{
    private GetDashboardResponse mLastResponse;

    private View mRoot;

    @Override
    public int getCardTypeEnum()
    {
        return 11;
    }

    @Override
    public int getCardTitleResource(PermissionsManager permissionsManager)
    {
        // The permissions manager is ignored, so the title is the same in every case.
        return getCardTitleResource();
    }

    @Override
    public Class getCardDataClass()
    {
        return GetDashboardResponse.class;
    }

    @Override
    public <T extends BaseResponse> boolean cardHasData(T response)
    {
        // This is true only for a GetDashboardResponse instance, and a null response gives false
        // because instanceof is false for null.
        return response instanceof GetDashboardResponse;
    }

    @Override
    public int getCardTitleResource()
    {
        return R.string.menu_contact_us;
    }

    @Override
    protected void init(View content)
    {
        // Clearing the stored response here makes the first cached response after init count as
        // new.
        mLastResponse = null;
        // The content view is kept so that doRefreshCard can look up the text and logo views in
        // it.
        mRoot = content;
    }

    @Override
    protected boolean shouldRefreshCard()
    {
        boolean shouldRefresh = true;
        GetDashboardResponse newResponse = getCachedResponse(GetDashboardResponse.class);

        if (newResponse == null)
        {
            // With no cached response the method returns false and keeps the stored one. The first
            // response returns true, and each later response returns false only when it equals the
            // stored one.
            shouldRefresh = false;
        }
        else
        {
            if (mLastResponse == null)
            {
                mLastResponse = newResponse;
            }
            else
            {
                if (mLastResponse.equals(newResponse))
                {
                    shouldRefresh = false;
                }

                mLastResponse = newResponse;
            }
        }

        return shouldRefresh;
    }

    public void openWebView()
    {
        // A new fragment instance is started on each tap.
        final WebViewCallDealerFragment fragment = new WebViewCallDealerFragment();
        startNewFragment(fragment, true);
    }

    @Override
    public boolean canRefresh()
    {
        return true;
    }

    @Override
    protected void doRefreshCard()
    {
        if (!shouldShowCard(this))
        {
            toggleCard(false);
        }
        else
        {
            // Without a stored response the text and logo are left untouched, but the click
            // handler below is still attached.
            if (mLastResponse != null)
            {
                TextView contactUsText = (TextView) mRoot.findViewById(R.id.card_contact_us_text);
                String text = mLastResponse.getContactUsText();
                contactUsText.setText(text);

                // Set branding logo
                byte[] loginLogoBytes = getApplicationInstance().getBrandingAdapter().getLoginLogo();
                // The logo is decoded and shown only when the branding adapter supplies bytes, and
                // otherwise the image view keeps its layout content.
                if (loginLogoBytes != null)
                {
                    Bitmap loginlogo = BitmapFactory.decodeByteArray(loginLogoBytes, 0, loginLogoBytes.length);
                    ImageView mImageView = (ImageView) mRoot.findViewById(R.id.logo_contact_us);
                    mImageView.setImageBitmap(loginlogo);
                }
            }

            // set onClicks
            View.OnClickListener openWebViewListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    openWebView();
                }
            };
            // The listener is attached to parent_contactus_layout, found from the fragment's root
            // view rather than from mRoot.
            LinearLayout contactUsLayout = (LinearLayout)getView().findViewById(R.id.parent_contactus_layout);
            contactUsLayout.setOnClickListener(openWebViewListener);
        }

    }

    @Override
    protected int getContentLayoutResource()
    {
        return R.layout.card_contact_us;
    }

    @Override
    public int getContainerId()
    {
        return 2113929232;
    }

    @Override
    public int getContainerParentId()
    {
        return R.id.dashboard_card_contact_us;
    }

    @Override
    protected AlarmFragment getFragmentToLaunch()
    {
        return new WebViewCallDealerFragment();
    }

    @Override
    public PermissionsChecker getPermissionsChecker()
    {
        return new ContactUsPermissionsChecker();
    }
}
