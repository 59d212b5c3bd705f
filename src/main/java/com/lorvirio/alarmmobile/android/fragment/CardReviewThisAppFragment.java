/*
 * A dashboard card that shows only while the latest cached dashboard response asks for a rating
 * and the user has not yet answered. shouldRefreshCard remembers the last prompt flag and reports
 * a change. doRefreshCard then works out visibility from that flag and mAnswered, and restores the
 * message's open state from the main activity's footer state. Either button queues a
 * ReviewAppRequest for the selected customer, marks the card answered, stores a closed footer
 * state and hides the card.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.AlarmMobileSettings;
import com.lorvirio.alarmmobile.android.permission.NoPermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.util.VersionUtils;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseMainActivityTokenRequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.ReviewAppRequest;
import com.lorvirio.alarmmobile.android.webservice.response.GetDashboardResponse;
import com.lorvirio.alarmmobile.android.webservice.response.ReviewAppResponse;

import java.util.logging.Logger;

/**
 * Dashboard card asking the user to review the app. It shows only while the cached dashboard
 * response asks for a rating (GetDashboardResponse.shouldPromptToRateApp()). Tapping the header
 * opens or closes the message; the state is kept as this card's footer state. "Proceed" sends
 * ReviewAppRequest(true) and opens the store, "Cancel" sends ReviewAppRequest(false); either
 * answer hides the card.
 */
public class CardReviewThisAppFragment extends AlarmCardFragment
{
    private static Logger log = Logger.getLogger(CardReviewThisAppFragment.class.getCanonicalName());

    /**
     * Holds the message and buttons; its visibility is the card's open or closed state.
     */
    private LinearLayout mRoot;

    /**
     * Set by either button; it keeps the card hidden on later refreshes even if the dashboard
     * still asks for a rating, and only init clears it.
     */
    private boolean mAnswered;
    /**
     * Prompt flag from the last dashboard response seen; null means none has been seen yet, so the
     * first response always triggers a refresh.
     */
    private Boolean mLastPrompt;

    @Override
    protected void init(View content)
    {
        // The card has nothing to load, so its progress bar is hidden at once.
        mContainer.findViewById(R.id.card_progress_bar).setVisibility(View.GONE);

        mRoot = (LinearLayout) content.findViewById(R.id.card_review_this_app_root);
        TextView message = (TextView) content.findViewById(R.id.card_review_this_app_message);
        TextView proceedButton = (TextView) content.findViewById(R.id.card_review_this_app_proceed_button);
        TextView dismissButton = (TextView) content.findViewById(R.id.card_review_this_app_dismiss_button);

        message.setText(VersionUtils.isKindle()
                ? R.string.settings_review_dialog_text_kindle
                : R.string.settings_review_dialog_text);

        setTextColorForButton(proceedButton);
        setButtonFade(proceedButton);
        setButtonFade(dismissButton);

        proceedButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The answer is queued and the card hidden before the store is launched.
                sendReviewAnswer(true);

                // If no store app handles the market URL, the store's web page is opened instead.
                try
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AlarmMobileSettings.getMarketURL())));
                }
                catch (ActivityNotFoundException e)
                {
                    log.fine("Google Play Store app not installed. Launching in the browser.");
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AlarmMobileSettings.getAppStoreURL())));
                }
            }
        });

        dismissButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendReviewAnswer(false);
            }
        });

        // The header opens and closes the message.
        setButtonDim(mMainHeaderLayer, true);
        mMainHeaderLayer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The new state is the opposite of the current visibility; storing it on the main
                // activity lets doRefreshCard restore it later.
                boolean open = mRoot.getVisibility() != View.VISIBLE;
                mRoot.setVisibility(open ? View.VISIBLE : View.GONE);
                getMainActivity().setFooterOpen(CardReviewThisAppFragment.class, open);
            }
        });

        // Reset here so a newly built card view starts unanswered and is refreshed by the next
        // dashboard response.
        mAnswered = false;
        mLastPrompt = null;

        // Hidden until a dashboard response asks for a rating.
        toggleCard(false);
    }

    @Override
    public PermissionsChecker getPermissionsChecker()
    {
        return new NoPermissionsChecker();
    }

    @Override
    public boolean canRefresh()
    {
        return true;
    }

    /**
     * Refreshes when the rating prompt flag of the cached dashboard response changed.
     */
    @Override
    protected boolean shouldRefreshCard()
    {
        GetDashboardResponse response = getCachedResponse(GetDashboardResponse.class);

        // With no cached dashboard response there is nothing to compare, and mLastPrompt is left
        // unchanged.
        if (response == null)
        {
            return false;
        }

        boolean prompt = response.shouldPromptToRateApp();
        // The null check must come first because comparing with the primitive prompt unboxes
        // mLastPrompt. E.g. previous true, now false: a refresh follows and doRefreshCard hides
        // the card.
        boolean shouldRefresh = mLastPrompt == null || mLastPrompt != prompt;
        // Stored even when no refresh is needed, so each response is compared with the one before
        // it.
        mLastPrompt = prompt;

        return shouldRefresh;
    }

    @Override
    protected void doRefreshCard()
    {
        // E.g. prompt true but mAnswered true gives false, so once answered the card stays hidden
        // even while the server still asks.
        boolean show = mLastPrompt != null && mLastPrompt && !mAnswered;

        if (show)
        {
            // Restores whether the message was open, using the footer state written by the header
            // click handler and by sendReviewAnswer.
            mRoot.setVisibility(getMainActivity().getFooterOpen(CardReviewThisAppFragment.class) ? View.VISIBLE : View.GONE);
        }

        toggleCard(show);
    }

    @Override
    public int getCardTitleResource()
    {
        return R.string.menu_review;
    }

    @Override
    protected int getContentLayoutResource()
    {
        return R.layout.card_review_this_app_fragment;
    }

    @Override
    public int getContainerId()
    {
        // A fixed container id, unique among the card containers.
        return 2113929225;
    }

    @Override
    public int getContainerParentId()
    {
        return R.id.dashboard_card_review_this_app;
    }

    @Override
    protected AlarmFragment getFragmentToLaunch()
    {
        return null;
    }

    private void sendReviewAnswer(boolean proceed)
    {
        // -1 means no customer is selected; then no request is sent, but the card is still marked
        // answered and hidden.
        int customerId = getSelectedCustomerId();

        if (customerId != -1)
        {
            ReviewAppRequest request = new ReviewAppRequest(customerId, proceed);
            request.setListener(new ReviewAppRequestListener(request));
            getApplicationInstance().getRequestProcessor().queueRequest(request);
        }

        mAnswered = true;
        // Stores a closed state, so the message starts collapsed if the card is shown again.
        getMainActivity().setFooterOpen(CardReviewThisAppFragment.class, false);
        toggleCard(false);
    }

    /**
     * The review request needs no handling of its result.
     */
    private class ReviewAppRequestListener extends BaseMainActivityTokenRequestListener<ReviewAppResponse>
    {
        public ReviewAppRequestListener(ReviewAppRequest request)
        {
            // Bound to this card's application instance and main activity when the answer is sent.
            super(CardReviewThisAppFragment.this.getApplicationInstance(), CardReviewThisAppFragment.this.getMainActivity(), request);
        }

        @Override
        protected void notifyTokenValid(ReviewAppResponse response)
        {
            // Success only logs, because the card was already hidden when the answer was queued.
            log.fine("Review answer sent");
        }

        @Override
        protected void doRequestFinished()
        {
            // nothing to reset
        }
    }
}
