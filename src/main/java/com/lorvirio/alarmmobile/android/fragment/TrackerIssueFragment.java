/*
 * Lists pet-tracker troubles and the tracker state of each pet in two stacked row lists. Trouble
 * rows come only from the cached GetCurrentStatusNewResponse; this page never requests it. Pet
 * rows come from the cached GetPetsResponse, which doRefresh fetches again; its listener caches
 * the reply and calls showIssues on the UI thread. onStart draws from the cache first, so rows
 * appear before the request returns, and every redraw starts by emptying both lists. The two
 * buttons push PetsFragment and WebViewCallDealerFragment.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.PetsPermissionsChecker;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseMainActivityTokenRequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.GetPetsRequest;
import com.lorvirio.alarmmobile.android.webservice.response.GetCurrentStatusNewResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetPetsResponse;
import com.lorvirio.alarmmobile.android.webservice.response.PetItem;
import com.lorvirio.alarmmobile.android.webservice.response.TroubleItem;

import java.util.ArrayList;

/**
 * Pet-tracker issues, opened from the issues card for trouble types 7, 9 and 10. It lists those
 * troubles and the tracker state of each pet (responding or not, battery), and offers the Pets
 * screen and the dealer's support page.
 */
public class TrackerIssueFragment extends AlarmFragment
{
    /**
     * Kept from onCreateView so that addRow can inflate rows later, including from the response
     * callback.
     */
    private LayoutInflater mInflater;
    private LinearLayout mIssueList;
    private LinearLayout mPetList;
    private TextView mNoIssuesText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.tracker_issue_fragment, container, false);

        mInflater = inflater;
        mIssueList = (LinearLayout) view.findViewById(R.id.tracker_issue_list);
        mPetList = (LinearLayout) view.findViewById(R.id.tracker_issue_pet_list);
        mNoIssuesText = (TextView) view.findViewById(R.id.tracker_issue_no_issues_text);

        TextView petsButton = (TextView) view.findViewById(R.id.tracker_issue_pets_button);
        TextView supportButton = (TextView) view.findViewById(R.id.tracker_issue_contact_support_button);

        setTextColorForButton(petsButton);
        setTextColorForButton(supportButton);
        setButtonFade(petsButton);
        setButtonFade(supportButton);

        petsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startNewFragment(new PetsFragment(), true);
            }
        });

        supportButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startNewFragment(new WebViewCallDealerFragment(), true);
            }
        });

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Draws from the cache first so the page is filled at once; doRefresh then updates the
        // pets.
        showIssues();
        doRefresh();
    }

    @Override
    public PermissionsChecker getPermissionsChecker()
    {
        return new PetsPermissionsChecker();
    }

    @Override
    public boolean hasTitle()
    {
        return true;
    }

    @Override
    public int getTitleResource()
    {
        return R.string.tracker_issue_title;
    }

    @Override
    public int getMenuTitleResource()
    {
        return R.string.menu_pets;
    }

    /**
     * The pets' tracker states are asked for again; the troubles come from the cached dashboard.
     */
    @Override
    public void doRefresh()
    {
        int customerId = getSelectedCustomerId();

        if (customerId != -1)
        {
            GetPetsRequest request = new GetPetsRequest(customerId, false);
            request.setListener(new GetPetsRequestListener(request));
            getApplicationInstance().getRequestProcessor().queueRequest(request);
            // The progress indicator is shown only when a request is actually queued. The listener
            // hides it in doRequestFinished.
            showProgressIndicator(true);
        }
    }

    private void showIssues()
    {
        // mIssueList is null until onCreateView has run. This guard stops a redraw from touching
        // views that do not exist yet.
        if (mIssueList == null)
        {
            return;
        }

        // Both lists are rebuilt from scratch on every call, so repeated calls never duplicate
        // rows.
        mIssueList.removeAllViews();
        mPetList.removeAllViews();

        // Tracker troubles (types 7, 9 and 10) of the current status
        GetCurrentStatusNewResponse status = getCachedResponse(GetCurrentStatusNewResponse.class);
        if (status != null && status.getTroubleItems() != null)
        {
            for (TroubleItem trouble : status.getTroubleItems())
            {
                int type = trouble.getTroubleType();
                // Other trouble types are skipped. Issue rows get a null detail, so addRow hides
                // their second line.
                if (type == 7 || type == 9 || type == 10)
                {
                    addRow(mIssueList, '\ue6e4', trouble.getTroubleDescription(), null);
                }
            }
        }

        // The no-issues text depends only on the trouble rows, never on the pet rows.
        mNoIssuesText.setVisibility(mIssueList.getChildCount() == 0 ? View.VISIBLE : View.GONE);

        // Tracker state of each pet
        GetPetsResponse pets = getCachedResponse(GetPetsResponse.class);
        if (pets != null && pets.getPets() != null)
        {
            for (PetItem pet : pets.getPets())
            {
                // A responding tracker shows its battery percentage through the format string.
                // Otherwise the not-responding text takes its place.
                String detail = pet.getIsTrackerResponding()
                        ? getString(R.string.tracker_issue_battery, pet.getBatteryPercentage())
                        : getString(R.string.tracker_issue_not_responding);

                addRow(mPetList, '\ue600', pet.getPetName(), detail);
            }
        }
    }

    /**
     * Inflates one row against list without attaching it (false), fills it, then adds it. A null
     * detail hides the detail line so the title stands alone.
     */
    private void addRow(LinearLayout list, char glyph, String title, String detail)
    {
        View row = mInflater.inflate(R.layout.tracker_issue_fragment_row, list, false);

        setGlyph((TextView) row.findViewById(R.id.tracker_issue_row_glyph), glyph);
        ((TextView) row.findViewById(R.id.tracker_issue_row_title)).setText(title);

        TextView detailView = (TextView) row.findViewById(R.id.tracker_issue_row_detail);
        if (detail != null)
        {
            detailView.setText(detail);
        }
        else
        {
            detailView.setVisibility(View.GONE);
        }

        list.addView(row);
    }

    private class GetPetsRequestListener extends BaseMainActivityTokenRequestListener<GetPetsResponse>
    {
        public GetPetsRequestListener(GetPetsRequest request)
        {
            super(TrackerIssueFragment.this.getApplicationInstance(), TrackerIssueFragment.this.getMainActivity(), request);
        }

        @Override
        protected void notifyTokenValid(GetPetsResponse response)
        {
            // Cached before the redraw because showIssues reads the pets from the cache, not from
            // this parameter.
            TrackerIssueFragment.this.cacheResponse(response);

            TrackerIssueFragment.this.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    showIssues();
                }
            });
        }

        @Override
        protected void doRequestFinished()
        {
            // Pairs with showProgressIndicator in doRefresh.
            TrackerIssueFragment.this.hideProgressIndicator();
        }
    }
}
