/*
 * Shows a dashboard card that pages through the account's locks, one page per lock, and lets the
 * user send a lock or unlock command from an overlay button. shouldRefreshCard compares the cached
 * GetLocksListResponse with the last one seen. doRefreshCard copies that response's list into
 * mLockItems, rebuilds the pager adapter only when the count changes, and otherwise rebinds the
 * existing pages. The overlay button queues a LockUnlockLocksRequest and registers a
 * LocksListPollingRequestListener as the slow listener. While that listener polls, pages show its
 * desired state and pulse. The inner request listener queues the follow-up list request five
 * seconds after a valid response, and if the dialog is cancelled it restores the original
 * statuses.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.businessobject.PermissionsManager;
import com.lorvirio.alarmmobile.android.permission.LocksPermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.util.ProgressPulseAnimation;
import com.lorvirio.alarmmobile.android.util.ScreenUtils;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.client.RequestProcessor;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseMainActivityTokenRequestListener;
import com.lorvirio.alarmmobile.android.webservice.listener.LocksListPollingRequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.LockUnlockLocksRequest;
import com.lorvirio.alarmmobile.android.webservice.request.LocksListRequest;
import com.lorvirio.alarmmobile.android.webservice.response.BaseResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetLocksListResponse;
import com.lorvirio.alarmmobile.android.webservice.response.LockItem;
import com.lorvirio.alarmmobile.android.webservice.response.LockUnlockLocksResponse;

import java.util.ArrayList;

public class CardLocksFragment extends AlarmCardFragment implements ReorderableCard {
    private View mContent;
    /**
     * Items the pager currently shows. Each refresh clears and refills this list, and both
     * instantiateItem and the cancel path of LockUnlockLocksRequestListener read it.
     */
    private ArrayList<LockItem> mLockItems;

    /**
     * Last cached response seen by shouldRefreshCard. doRefreshCard renders from it, so nothing is
     * drawn while it is null.
     */
    private GetLocksListResponse mLastResponse;

    @Override
    protected void init(View parent) {
        mContent = parent;
        mViewPagerPage = (ViewPager) parent.findViewById(R.id.card_locks_pager);
        mPageIconLayout = (LinearLayout) parent.findViewById(R.id.card_locks_page_indicator_layout);

        // Inflate the overlay spacer
        mGearViewStubSpacer.setLayoutResource(R.layout.overlay_spacer);
        LinearLayout pageSpacer = (LinearLayout)mGearViewStubSpacer.inflate();
        pageSpacer.findViewById(R.id.overlay_arming_spacer);

        mLockItems = new ArrayList<LockItem>();
        mLastResponse = null;

        // Marks the indicator dot that matches the selected page. The null check covers the case
        // where the indicator icons have not been built yet.
        mViewPagerPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (mPageIcons != null) {
                    for (int i = 0; i < mPageIcons.length; i++) {
                        mPageIcons[i].setImageResource(position == i ? R.drawable.page_circle_orange :
                                R.drawable.page_circle_gray);

                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });

        setGlyph(mOverlayFirstButtonGlyph, '\ue640');
        mOverlaySecondButton.setVisibility(View.GONE);

        // If the active listener is a lock/unlock listener, point it at this fragment
        BaseMainActivityTokenRequestListener<?> listener = getApplicationInstance().getActiveListener();
        // A request listener created by an earlier instance of this card may still be active.
        // Repointing it lets onDialogCanceled act on this fragment's items and views.
        if (listener != null && listener instanceof LockUnlockLocksRequestListener) {
            ((LockUnlockLocksRequestListener) listener).updateFragRef(this);
        }

    }

    @Override
    public PermissionsChecker getPermissionsChecker() {
        return new LocksPermissionsChecker();
    }

    @Override
    public boolean canRefresh() {
        return true;
    }

    /**
     * Returns true for the first cached response, and afterwards only when the cached response
     * differs by equals from the previous one. mLastResponse is updated on each call, so a given
     * response triggers at most one refresh. Example: a first call with A stores A and returns
     * true, a second call with A returns false, and a call with B stores B and returns true.
     */
    @Override
    protected boolean shouldRefreshCard() {

        // Always refresh once the slow listener has stopped polling
        if (mSlowListener != null && !mSlowListener.isPolling()) {
            return true;
        }

        GetLocksListResponse currentData = getCachedResponse(GetLocksListResponse.class);

        // With no cached data there is nothing to draw, and mLastResponse is left as it was.
        if (currentData == null) {
            return false;
        }

        if (mLastResponse == null) {
            mLastResponse = currentData;
            return true;
        }

        boolean hasNewData = !mLastResponse.equals(currentData);

        mLastResponse = currentData;

        return hasNewData;
    }

    @Override
    protected void doRefreshCard() {

        // If we have no more items, don't show our card.
        if (!shouldShowCard(this)) {
            toggleCard(false);
        }

        // The card may already have been hidden above, but without a response there are no items
        // to render.
        if (mLastResponse == null) {
            return;
        }

        ArrayList<LockItem> locks = mLastResponse.getLocksList();

        boolean countChanged = false;
        // Example: going from 2 locks to 3 rebuilds the adapter and the indicator dots. Staying at
        // 2 reuses the pages and only rebinds them, because refreshPages walks the existing pages
        // by index and needs the new list to be at least as long.
        if (locks.size() != mLockItems.size()) {
            countChanged = true;
        }

        mLockItems.clear();

        for (LockItem item : locks) {
            mLockItems.add(item);
        }
        if (mLockItems.size() > 0) {
            if (countChanged) {
                mViewPagerPage.setAdapter(new LockPagerAdapter(mLockItems));
                initializePageIcons(mLockItems.size());
            } else {
                ((LockPagerAdapter)mViewPagerPage.getAdapter()).refreshPages(mLockItems);
            }
         } else {
            // An empty list hides the card instead of leaving an empty pager.
            toggleCard(false);
        }
    }

    @Override
    protected String getSlowListenerKey() {
        return LocksListPollingRequestListener.class.getCanonicalName();
    }

    /**
     * Runs when polling ends. The refresh touches views, so it is posted to the UI thread.
     */
    @Override
    public void slowListenerFinished() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doRefreshCard();
            }
        });
    }

    @Override
    public int getCardTitleResource() {
        return R.string.menu_locks;
    }

    @Override
    public Class getCardDataClass() {
        return GetLocksListResponse.class;
    }

    @Override
    public <T extends BaseResponse> boolean cardHasData(T response) {
        // A card has data only for a locks list response with at least one lock. Any other
        // response type, or an empty list, gives false.
        return response instanceof GetLocksListResponse && ((GetLocksListResponse)response).getLocksList().size() > 0;
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.card_locks_fragment;

    }

    @Override
    public int getContainerId() {
        return 2113929217;
    }

    @Override
    public int getContainerParentId() {
        return R.id.dashboard_card_locks;
    }

    @Override
    public int getCardTypeEnum() {
        return 7;
    }

    @Override
    public int getCardTitleResource(PermissionsManager pm) {
        return getCardTitleResource();
    }

    @Override
    protected AlarmFragment getFragmentToLaunch() {
        return new LocksFragment();
    }


    /**
     * Sets up the shared overlay as a one-button prompt for a single lock, colored and labelled by
     * the caller. desiredState is the status sent to the server and applied locally on click. Page
     * clicks pass 2 with the locked color and 3 with the unlocked color.
     */
    private void showButtonOverlay(final LockItem item,
                                   final int desiredState,
                                   final int textColor,
                                   final int textValue,
                                   final char glyph) {
        mOverlayFirstButton.setVisibility(View.VISIBLE);
        mOverlayTitle.setVisibility(View.VISIBLE);
        mOverlayMessageGlyph.setVisibility(View.GONE);
        mOverlayMessage.setVisibility(View.GONE);

        mOverlayFirstButtonGlyph.setTextColor(textColor);
        setGlyph(mOverlayFirstButtonGlyph, glyph);
        mOverlayFirstButtonText.setTextColor(textColor);
        mOverlayFirstButtonText.setText(textValue);

        mOverlayTitle.setText(item.getLockName());

        mOverlayFirstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //debounce second click
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // The id and the status are captured before the status is changed below. This way
                // the polling listener and the cancel path both see the state from before the
                // command. Each list holds exactly one entry.
                ArrayList<Integer> lockIds = new ArrayList<Integer>();
                lockIds.add(item.getLockId());
                ArrayList<Integer> states = new ArrayList<Integer>();
                states.add(item.getLockStatus());
                LocksListRequest llRequest = new LocksListRequest(getSelectedCustomerId());
                // The polling list request is built here but not queued.
                // LockUnlockLocksRequestListener queues it once the command response is valid.
                LocksListPollingRequestListener llListener = new LocksListPollingRequestListener(llRequest, getMainActivity(), CardLocksFragment.this, lockIds, states, desiredState);
                llRequest.setListener(llListener);
                // The listener is registered before the refresh below, so pages read the desired
                // state from the slow listener in refresh.
                registerSlowListener(llListener);
                LockUnlockLocksRequest lockRequest = new LockUnlockLocksRequest(getSelectedCustomerId(), lockIds, desiredState);
                lockRequest.setListener(new LockUnlockLocksRequestListener(lockRequest, llRequest, lockIds, states));
                getApplicationInstance().getRequestProcessor().queueRequest(lockRequest);

                // The card shows the requested state at once. onDialogCanceled reverts it if the
                // request is cancelled.
                item.setLockStatus(desiredState);
                if (isAccessibilityEnabled()) {
                    // Only the two command states have spoken feedback.
                    switch (desiredState) {
                        case 2:
                            speak(getString(R.string.locks_lock_command_sent));
                            break;
                        case 3:
                            speak(getString(R.string.locks_unlock_command_sent));
                            break;
                    }
                }
                doRefreshCard();
                startAnimations();
                showProgressIndicator(false);
                hideOverlay();
            }
        });

        int cardOverlayTopMargin = (int) ScreenUtils.dpToPixels(5);
        // Giving the overlay the container's height makes it cover the whole card.
        mOverlay.getLayoutParams().height = mContainer.getLayoutParams().height;
        showOverlay();
    }

    /**
     * Handles the response to a lock or unlock command. It holds the unsent polling request and
     * the original statuses, so it can either start polling or roll back.
     */
    private class LockUnlockLocksRequestListener extends BaseMainActivityTokenRequestListener<LockUnlockLocksResponse> {

        private LocksListRequest mmCompletedRequest;
        private RequestProcessor mmRequestProcessor;
        private ArrayList<Integer> mmLockIds;
        private ArrayList<Integer> mmOriginalStates;
        /**
         * Fragment that the rollback acts on. updateFragRef replaces it when a new card instance
         * is initialized.
         */
        private CardLocksFragment mmFragRef;

        public LockUnlockLocksRequestListener(LockUnlockLocksRequest request, LocksListRequest completedRequest, ArrayList<Integer> lockIds, ArrayList<Integer> originalStates) {
            super(CardLocksFragment.this.getApplicationInstance(), CardLocksFragment.this.getMainActivity(), request);

            mmCompletedRequest = completedRequest;
            mmLockIds = lockIds;
            mmRequestProcessor = CardLocksFragment.this.getApplicationInstance().getRequestProcessor();
            mmFragRef = CardLocksFragment.this;
            mmOriginalStates = originalStates;
        }

        /**
         * The wait runs on its own thread so the caller is not blocked for five seconds. An
         * interrupt ends the wait early, and the request is still queued.
         */
        @Override
        protected void notifyTokenValid(LockUnlockLocksResponse response) {
            //wait 5 seconds before sending the lock list request
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                    }
                    mmRequestProcessor.queueRequest(mmCompletedRequest);
                }
            }).start();
        }


        @Override
        protected void doRequestFinished() {
        }

        /**
         * Stops the pulsing and the polling, then puts each affected item back to the status it
         * had at click time. Items are matched by lock id, and mmLockIds and mmOriginalStates are
         * read position by position.
         */
        @Override
        protected void onDialogCanceled() {
            mmFragRef.stopAnimations();
            mmFragRef.unregisterSlowListener();

            for (LockItem item : mmFragRef.mLockItems) {
                for (int i = 0; i < mmLockIds.size(); i++) {
                    if (item.getLockId() == mmLockIds.get(i)) {
                        item.setLockStatus(mmOriginalStates.get(i));
                    }
                }
            }
           // The status changes are applied first, and then the UI refresh is posted to the main
           // thread.
           mmFragRef.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mmFragRef.doRefreshCard();
                }
            });
        }

        public void updateFragRef(CardLocksFragment frag) {
            mmFragRef = frag;
        }
    }


    /**
     * Builds one page per lock up front. The pages live as long as the adapter and are reused by
     * refreshPages.
     */
    private class LockPagerAdapter extends PagerAdapter {
        private ArrayList<LockPagerPage> mmPages;

        public LockPagerAdapter(ArrayList<LockItem> lockItems) {
            mmPages = new ArrayList<LockPagerPage>();
            for (LockItem item : lockItems) {
                mmPages.add(new LockPagerPage(item));
            }
        }

        @Override
        public int getCount() {
            return mmPages.size();
        }

        /**
         * Returning POSITION_NONE makes the pager treat every page as changed and recreate its
         * views whenever the data set is reported as changed.
         */
        @Override
        public int getItemPosition (Object item) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((LockPagerPage)object).getPage();
        }

        /**
         * Adds the pre-built page view and starts the pulse registered for this lock id. The id
         * comes from mLockItems, which lines up with mmPages by position while the count is
         * unchanged.
         */
        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            LockPagerPage page;
            page = mmPages.get(position);

            collection.addView(page.getPage(), 0);
            int lockId = mLockItems.get(position).getLockId();
            startAnimation(lockId);

            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(((LockPagerPage)object).getPage());
            // The lock id comes from the page itself, because mLockItems may already hold a newer,
            // shorter list when the pager destroys the old pages.
            int lockId = ((LockPagerPage)object).mmItem.getLockId();
            stopAnimation(lockId);
        }

        /**
         * Rebinds pages in order. lockItems must have at least as many entries as there are pages;
         * doRefreshCard ensures this by calling this only when the count is unchanged.
         */
        public void refreshPages(ArrayList<LockItem> lockItems) {
            for(int i = 0; i < mmPages.size(); i++) {
                LockPagerPage page = mmPages.get(i);
                page.refresh(lockItems.get(i));
            }
        }
    }

    /**
     * One pager page for a lock. It inflates its view, wires the click that opens the overlay,
     * registers its pulse animation under the lock id, and binds text and colors in refresh.
     */
    private class LockPagerPage {
        private LockItem mmItem;
        private View mmPage;
        private TextView mmLockGlyph;
        private TextView mmLockInsecureGlyph;
        private TextView mmLockName;
        private TextView mmLockStatus;

        public LockPagerPage(LockItem item) {
            mmItem = item;

            LayoutInflater inflater = LayoutInflater.from(getMainActivity());
            mmPage =  inflater.inflate(R.layout.card_locks_content_page, mViewPagerPage, false);

            mmLockGlyph = (TextView) mmPage.findViewById(R.id.card_locks_page_lock_glyph);
            mmLockInsecureGlyph = (TextView) mmPage.findViewById(R.id.card_locks_page_lock_insecure_glyph);
            mmLockName = (TextView) mmPage.findViewById(R.id.card_locks_page_lock_name);
            mmLockStatus = (TextView) mmPage.findViewById(R.id.card_locks_page_lock_status);

            // Status 2 gets the same glyph as the lock button, and every other status gets the
            // glyph used for unlock.
            setGlyph(mmLockGlyph, mmItem.getLockStatus() == 2 ? '\ue640' : '\ue6e8');
            setGlyph(mmLockInsecureGlyph, '\ue6e4');

            // Pages are clickable only with write permission 17. Without it they only show status.
            if (hasWritePermission(17)) {
                mmPage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps on locks without remote support do nothing. Remote-capable locks
                        // that are not securely enrolled show a warning instead of a command
                        // button.
                        if (mmItem.supportsRemoteLocking()) {
                            if (mmItem.isSecurelyEnrolled()) {
                                // Status 0 and status 3 offer the lock command (desired state 2),
                                // and status 2 offers unlock (desired state 3). Other values do
                                // nothing. Clearing the activity's click flag prevents a second
                                // overlay from opening while this one is up.
                                switch (mmItem.getLockStatus()) {
                                    case 0:
                                        if (getMainActivity().getCanClick()) {
                                            getMainActivity().setCanClick(false);
                                            showButtonOverlay(mmItem, 2, getColor(R.color.lock_locked), R.string.lock, '\ue640');
                                        }
                                        break;
                                    case 2:
                                        if (getMainActivity().getCanClick()) {
                                            getMainActivity().setCanClick(false);
                                            showButtonOverlay(mmItem, 3, getColor(R.color.lock_unlocked), R.string.unlock, '\ue6e8');
                                        }
                                        break;
                                    case 3:
                                        if (getMainActivity().getCanClick()) {
                                            getMainActivity().setCanClick(false);
                                            showButtonOverlay(mmItem, 2, getColor(R.color.lock_locked), R.string.lock, '\ue640');
                                        }
                                        break;
                                }
                            } else {
                                mOverlay.getLayoutParams().height = mContainer.getLayoutParams().height;
                                mOverlayFirstButton.setVisibility(View.GONE);
                                mOverlayTitle.setVisibility(View.GONE);
                                mOverlayMessageGlyph.setVisibility(View.VISIBLE);
                                mOverlayMessage.setVisibility(View.VISIBLE);
                                setGlyph(mOverlayMessageGlyph, '\ue6e4');
                                mOverlayMessageGlyph.setTextColor(getResources().getColor(R.color.alert_orange));
                                // The HTML warning string is converted to plain text before it is
                                // shown.
                                mOverlayMessage.setText(Html.fromHtml(getString(R.string.locks_insecure_warning)).toString());
                                showOverlay();
                            }
                        }
                    }
                });
            }

            // Every page registers its animation, but the animation starts only if the current
            // slow listener is still polling this lock. A pager rebuilt in the middle of a command
            // therefore keeps pulsing.
            ProgressPulseAnimation anim = new ProgressPulseAnimation(mmLockGlyph, mmLockStatus);
            registerAnimation(item.getLockId(), anim);
            if (mSlowListener != null && mSlowListener.isPolling() && mSlowListener.getIds().contains(item.getLockId())) {
                anim.start();
            }

            refresh(item);
        }

        public View getPage() {
            return mmPage;
        }

        /**
         * While polling covers this lock, the desired state overrides the server status, so the
         * page does not flip back before the command completes. Example: a lock reported as 3
         * during a command with desired state 2 is set to 2 and shown as locked.
         */
        public void refresh(LockItem item) {
            mmItem = item;

            if (mSlowListener != null && mSlowListener.isPolling() && mSlowListener.getIds().contains(mmItem.getLockId())) {
                mmItem.setLockStatus(mSlowListener.getDesiredState(mmItem.getLockId()));
            }

            // View updates are posted to the UI thread so refresh can be called from any thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mmLockName.setText(mmItem.getLockName());

                    int colorId;
                    int glyphColor;
                    int stringResId;
                    // Status 3 and status 2 use full colors for the status text. The glyph is
                    // dimmed to the 50 variant when the lock lacks remote support or secure
                    // enrollment. Any other status is gray and shown as unknown.
                    switch (mmItem.getLockStatus()) {
                        case 3:
                            colorId = getColor(R.color.lock_unlocked);
                            glyphColor = (!mmItem.supportsRemoteLocking() || !mmItem.isSecurelyEnrolled()) ? getColor(R.color.lock_unlocked_50) : colorId;
                            stringResId = R.string.unlocked;
                            break;
                        case 2:
                            colorId = getColor(R.color.lock_locked);
                            glyphColor = (!mmItem.supportsRemoteLocking() || !mmItem.isSecurelyEnrolled()) ? getColor(R.color.lock_locked_50) : colorId;
                            stringResId = R.string.locked;
                            break;
                        default:
                            glyphColor = colorId = getResources().getColor(R.color.button_gray);
                            stringResId = R.string.unknown;
                            break;
                    }
                    mmLockGlyph.setTextColor(glyphColor);
                    mmLockStatus.setTextColor(colorId);
                    mmLockStatus.setText(stringResId);
                    // The insecure glyph is visible only for locks that are not securely enrolled.
                    mmLockInsecureGlyph.setVisibility(mmItem.isSecurelyEnrolled() ? View.GONE : View.VISIBLE);
                }
            });
        }
    }

    /**
     * Accessibility description for the control that closes the overlay.
     */
    @Override
    protected String getOverlayCloseContentDescription() {
        return getString(R.string.close_lock_menu);
    }
}
