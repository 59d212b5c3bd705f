/*
 * Shows the customer's garage doors as a dashboard card, with one pager page per door built from
 * the cached garage door list response. shouldRefreshCard compares each new cached response with
 * the last one kept, and doRefreshCard copies its items into mGarageDoorItems, then either
 * rebuilds the adapter or rebinds the existing pages. Tapping a page opens an overlay whose button
 * queues an open/close command, registers a polling list request as the slow listener, sets the
 * door to the desired state at once and starts its animation. The command's listener queues the
 * list request five seconds after a valid-token response; if its dialog is canceled, it stops
 * polling and restores the original statuses.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.businessobject.PermissionsManager;
import com.lorvirio.alarmmobile.android.permission.GarageDoorsPermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.util.ProgressPulseAnimation;
import com.lorvirio.alarmmobile.android.util.ScreenUtils;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.client.RequestProcessor;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseMainActivityTokenRequestListener;
import com.lorvirio.alarmmobile.android.webservice.listener.GarageDoorsListPollingRequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.GarageDoorsListRequest;
import com.lorvirio.alarmmobile.android.webservice.request.OpenCloseGarageDoorsRequest;
import com.lorvirio.alarmmobile.android.webservice.response.BaseResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GarageDoorItem;
import com.lorvirio.alarmmobile.android.webservice.response.GetGarageDoorsListResponse;
import com.lorvirio.alarmmobile.android.webservice.response.OpenCloseGarageDoorsResponse;

import java.util.ArrayList;

/**
 * Fragment containing info about Garage Doors.
 */
public class CardGarageDoorsFragment extends AlarmCardFragment implements ReorderableCard {

    // Garage Doors data
    private GetGarageDoorsListResponse mLastResponse;
    /**
     * One list instance is kept for the fragment's life and refilled in place, because the pager
     * adapter reads door IDs from it by position and the cancel path reverts statuses in it.
     */
    private ArrayList<GarageDoorItem> mGarageDoorItems;

    // Overlay spacer
    private View mOverlaySpacer;

    // Sets up the basic view.
    @Override
    protected void init(View v) {
        mViewPagerPage = (ViewPager) v.findViewById(R.id.card_garage_doors_pager);
        mPageIconLayout = (LinearLayout) v.findViewById(R.id.card_garage_doors_page_indicator_layout);

        //set up the garage doors list
        mGarageDoorItems = new ArrayList<>();

        // Starting with no stored response makes the first cached response after init count as
        // new, so shouldRefreshCard stores it and returns true.
        mLastResponse = null;

        //set up the viewpager
        mViewPagerPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //don't care about this
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the page indicator icons in step with the page the user swipes to.
                setCurrentPageIndicators(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                //don't care about this
            }
        });

        // The overlay only uses its first button, which showButtonOverlay configures for open or
        // close.
        mOverlaySecondButton.setVisibility(View.GONE); //never show this button

        //inflate the view stub to the spacer layout and link to the spacer
        mGearViewStubSpacer.setLayoutResource(R.layout.overlay_spacer);
        LinearLayout spacerLayout = (LinearLayout) mGearViewStubSpacer.inflate();
        // The spacer sits in the overlay and is resized each time showButtonOverlay runs.
        mOverlaySpacer = spacerLayout.findViewById(R.id.overlay_arming_spacer);

        //update frag ref of listener for modals
        BaseMainActivityTokenRequestListener<?> activeListener
                = getApplicationInstance().getActiveListener();
        // The application's active listener may be a command listener created by an earlier
        // instance of this card; repointing it here makes its cancel handling revert and redraw
        // this instance instead.
        if(activeListener != null && activeListener instanceof OpenCloseGarageDoorsRequestListener) {
            ((OpenCloseGarageDoorsRequestListener) activeListener).updateFragRef(this);
        }
    }

    @Override
    public PermissionsChecker getPermissionsChecker() {
        // A new checker object is returned on each call.
        return new GarageDoorsPermissionsChecker();
    }

    @Override
    public boolean canRefresh() {
        return true;
    }

    @Override
    protected boolean shouldRefreshCard() {
        boolean shouldRefresh = true;

        // Compare against the cached response unless a slow listener has stopped polling.
        if(mSlowListener == null || mSlowListener.isPolling()) {
            GetGarageDoorsListResponse response = getCachedResponse(GetGarageDoorsListResponse.class);

            // No cached list gives no refresh; a first response is stored and refreshes; an equal
            // response is skipped; a different one replaces the stored copy and refreshes. When a
            // slow listener exists but has stopped polling, the comparison is skipped and the card
            // always redraws.
            if (response == null) {
                shouldRefresh = false;
            } else if (mLastResponse == null) {
                mLastResponse = response;
            } else {
                if(mLastResponse.equals(response)) {
                    shouldRefresh = false;
                }

                mLastResponse = response;
            }
        }

        return shouldRefresh;
    }

    @Override
    protected void doRefreshCard() {
        // Hide the card if it shouldn't be shown
        if (!shouldShowCard(this)) {
            toggleCard(false);
        }

        // Only a response stored by shouldRefreshCard is drawn, so before the first one arrives
        // only the visibility check above runs.
        if(mLastResponse != null) {
            // Update garage doors list data
            ArrayList<GarageDoorItem> itemList = mLastResponse.getGarageDoorsList();
            // Compared before clearing, so the new door count is checked against the previous one.
            // For example, going from 2 doors to 3 builds a new adapter and 3 page icons, while 2
            // to 2 rebinds the existing pages and keeps their views and registered animations.
            boolean sizesMatch = (itemList.size() == mGarageDoorItems.size());

            mGarageDoorItems.clear();
            for(GarageDoorItem item : itemList) {
                mGarageDoorItems.add(item);
            }

            if(mGarageDoorItems.size() > 0) {
                if(!sizesMatch) {
                    mViewPagerPage.setAdapter(new GarageDoorPagerAdapter(mGarageDoorItems));
                    initializePageIcons(mGarageDoorItems.size());
                } else {
                    ((GarageDoorPagerAdapter) mViewPagerPage.getAdapter()).refreshPages(mGarageDoorItems);
                }
            } else {
                // An empty list hides the card and leaves the current adapter in place.
                toggleCard(false);
            }
        }
    }

    @Override
    protected String getSlowListenerKey() {
        // The polling listener class name is the key under which the slow listener is looked up.
        return GarageDoorsListPollingRequestListener.class.getCanonicalName();
    }

    @Override
    public void slowListenerFinished() {
        // The redraw is posted to the UI thread because doRefreshCard changes views and the pager
        // adapter.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doRefreshCard();
            }
        });
    }

    @Override
    public int getCardTitleResource() {
        return R.string.menu_garage;
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.card_garage_doors_fragment;
    }

    @Override
    public int getContainerId() {
        return 2113929218;
    }

    @Override
    public int getContainerParentId() {
        return R.id.dashboard_card_garage_doors;
    }

    @Override
    public int getCardTypeEnum() {
        return 8;
    }

    @Override
    public int getCardTitleResource(PermissionsManager permissionsManager) {
        return getCardTitleResource();
    }

    @Override
    public Class getCardDataClass() {
        // Matches the type read from the cache in shouldRefreshCard.
        return GetGarageDoorsListResponse.class;
    }

    @Override
    public <T extends BaseResponse> boolean cardHasData(T response) {
        // False for any other response type and for a list with no doors.
        return response instanceof GetGarageDoorsListResponse && ((GetGarageDoorsListResponse)response).getGarageDoorsList().size() > 0;
    }

    @Override
    protected AlarmFragment getFragmentToLaunch() {
        return new GarageDoorsFragment();
    }

    // Page adapter for the garage door pager
    private class GarageDoorPagerAdapter extends PagerAdapter {

        /**
         * One page per door, created up front in list order, so index i in pages and in
         * mGarageDoorItems refer to the same door.
         */
        private ArrayList<GarageDoorPagerPage> pages = new ArrayList<>();

        public GarageDoorPagerAdapter(ArrayList<GarageDoorItem> garageDoors) {
            for(GarageDoorItem child : garageDoors) {
                pages.add(new GarageDoorPagerPage(child));
            }
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        // This is how Android tells if the object has changed or if a new one needs to be added.
        public int getItemPosition(Object object) {
            // POSITION_NONE tells ViewPager that no existing page keeps its position, so on a data
            // set change every page is destroyed and instantiated again.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Pages are wrapper objects, so a view belongs to a page only if it is that page's
            // root view.
            return view == ((GarageDoorPagerPage)o).getPage();
        }

        @Override
        public Object instantiateItem(final ViewGroup collection, int position) {
            GarageDoorPagerPage page = pages.get(position);
            collection.addView(page.getPage(), 0);
            // The door ID is read from mGarageDoorItems by position, which relies on the list and
            // pages sharing order; destroyItem uses the page's own item instead.
            int garageDoorId = mGarageDoorItems.get(position).getGarageDoorId();
            startAnimation(garageDoorId);
            return page;
        }

        @Override
        public void destroyItem(final ViewGroup collection, int position, Object view) {
            collection.removeView(((GarageDoorPagerPage)view).getPage());
            int garageDoorId = ((GarageDoorPagerPage)view).item.getGarageDoorId();
            stopAnimation(garageDoorId);
        }

        public void refreshPages(ArrayList<GarageDoorItem> garageDoors) {
            for(int i = 0; i < pages.size(); i++) {
                // Rebinds by index and needs garageDoors to hold at least as many items as pages,
                // which doRefreshCard ensures by calling this only when the counts match.
                pages.get(i).refresh(garageDoors.get(i));
            }
        }
    }

    // One page in the Garage Doors card.
    private class GarageDoorPagerPage {

        private View page;
        private TextView garageDoorGlyph;
        private TextView garageDoorName;
        private TextView garageDoorStatus;
        private GarageDoorItem item;

        public GarageDoorPagerPage(GarageDoorItem gItem) {
            // Inflated against the pager for layout parameters but not attached; instantiateItem
            // adds it to the pager.
            page = LayoutInflater.from(getMainActivity()).inflate(R.layout.card_garage_doors_content_page,
                    mViewPagerPage, false);

            garageDoorGlyph = (TextView)page.findViewById(R.id.card_garage_doors_page_door_glyph);
            garageDoorName = (TextView)page.findViewById(R.id.card_garage_doors_page_door_name);
            garageDoorStatus = (TextView)page.findViewById(R.id.card_garage_doors_page_door_status);

            // Without this write permission the page gets no click handler and only displays
            // status.
            if(hasWritePermission(32)) {
                page.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The field item is read at click time, so the handler acts on whatever
                        // refresh last bound. Only remote-controllable doors react: an open door
                        // offers close, a closed door offers open, and any other status does
                        // nothing. Clearing the activity's click flag before showing the overlay
                        // makes a further tap that checks it do nothing.
                        if (item.getSupportsRemoteControl()) {
                            // 3 = open, 2 = closed
                            if (item.getGarageDoorStatus() == 3) {
                                if (getMainActivity().getCanClick()) {
                                    getMainActivity().setCanClick(false);
                                    showButtonOverlay(item, 2,
                                            getColor(R.color.garage_closed), R.string.close,
                                            '\ue642');
                                }
                            } else if (item.getGarageDoorStatus() == 2) {
                                if (getMainActivity().getCanClick()) {
                                    getMainActivity().setCanClick(false);
                                    showButtonOverlay(item, 3,
                                            getColor(R.color.garage_open), R.string.open,
                                            '\ue645');
                                }
                            }
                        }
                    }
                });
            }

            //start any pertinent animations
            ProgressPulseAnimation anim = new ProgressPulseAnimation(garageDoorGlyph, garageDoorStatus);
            // Registering under the door ID lets start and stop calls find this animation by ID;
            // starting it right away covers pages built while the polling listener is still
            // tracking this door.
            CardGarageDoorsFragment.this.registerAnimation(gItem.getGarageDoorId(), anim);
            if(mSlowListener != null && mSlowListener.isPolling() && mSlowListener.getIds().contains(gItem.getGarageDoorId())) {
                anim.start();
            }

            // Binds the initial content through the same path later updates use.
            this.refresh(gItem);
        }

        public View getPage() {
            return page;
        }

        public void refresh(GarageDoorItem gItem) {
            item = gItem;
            //if we have a listener polling for us, update our item temporarily
            if(mSlowListener != null && mSlowListener.isPolling() && mSlowListener.getIds().contains(item.getGarageDoorId())) {
                // While polling covers this door, the shared item is overwritten with the desired
                // state, so the page shows the target state rather than the server's value until
                // polling stops.
                item.setGarageDoorStatus(mSlowListener.getDesiredState(item.getGarageDoorId()));
            }

            // View changes are posted to the UI thread, since refresh is also reached from other
            // threads' callbacks.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    garageDoorName.setText(item.getGarageDoorName());

                    int color;
                    int glyphColor;
                    int statusText = R.string.unknown;
                    char statusGlyph = '\ue647';

                    switch (item.getGarageDoorStatus()) {
                        case 3:
                            color = getColor(R.color.garage_open);
                            glyphColor = color;
                            statusText = R.string.open;
                            statusGlyph = '\ue647';
                            // A door without remote control gets the dimmed color on its glyph
                            // only; the status text keeps the full color.
                            if (!item.getSupportsRemoteControl()) {
                                glyphColor = getColor(R.color.garage_open_50);
                            }
                            break;
                        case 2:
                            color = getColor(R.color.garage_closed);
                            glyphColor = color;
                            statusText = R.string.closed;
                            statusGlyph = '\ue641';
                            if (!item.getSupportsRemoteControl()) {
                                glyphColor = getColor(R.color.garage_closed_50);
                            }
                            break;
                        default:
                            // Every status other than 3 or 2 is shown in gray as unknown.
                            color = getResources().getColor(R.color.button_gray);
                            glyphColor = color;
                            statusText = R.string.unknown;
                            statusGlyph = '\ue647';
                            break;
                    }

                    setGlyph(garageDoorGlyph, statusGlyph);

                    garageDoorGlyph.setTextColor(glyphColor);
                    garageDoorStatus.setTextColor(color);
                    garageDoorStatus.setText(statusText);
                }
            });
        }
    }

    // Shows the overlay to open and close the garage door
    private void showButtonOverlay(final GarageDoorItem item, final int desiredState,
                                   int buttonColor, int buttonText, char buttonGlyph) {

        // Glyph, color and label come from the page click, so the same overlay serves both open
        // and close.
        setGlyph(mOverlayFirstButtonGlyph, buttonGlyph);

        mOverlayFirstButtonGlyph.setTextColor(buttonColor);
        mOverlayFirstButtonText.setTextColor(buttonColor);

        mOverlayFirstButtonText.setText(buttonText);
        mOverlayTitle.setText(item.getGarageDoorName());

        mOverlayFirstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 1000 ms of the last accepted one are ignored. For example, with an
                // accepted tap at 10,000 ms elapsed, a tap at 10,600 ms returns early and one at
                // 11,200 ms is handled.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                ArrayList<Integer> garageDoorIds = new ArrayList<>();
                garageDoorIds.add(item.getGarageDoorId());

                ArrayList<Integer> originalStates = new ArrayList<>();
                // IDs and original statuses are parallel lists matched by index, and the original
                // status is captured before the optimistic change below overwrites it.
                originalStates.add(item.getGarageDoorStatus());

                GarageDoorsListRequest gdlRequest = new GarageDoorsListRequest(getSelectedCustomerId());
                GarageDoorsListPollingRequestListener gdlListener
                        = new GarageDoorsListPollingRequestListener(gdlRequest, getMainActivity(), CardGarageDoorsFragment.this,
                        garageDoorIds, originalStates, desiredState);
                gdlRequest.setListener(gdlListener);
                // The polling listener is registered before the command is queued, so pages
                // redrawn below can consult it through mSlowListener.
                registerSlowListener(gdlListener);

                OpenCloseGarageDoorsRequest request = new OpenCloseGarageDoorsRequest(getSelectedCustomerId(), garageDoorIds, desiredState);
                OpenCloseGarageDoorsRequestListener listener
                        = new OpenCloseGarageDoorsRequestListener(request, gdlRequest, garageDoorIds, originalStates);
                request.setListener(listener);

                getApplicationInstance().getRequestProcessor().queueRequest(request);

                // Optimistic update: the page shows the desired state at once; the cancel path
                // restores the saved original.
                item.setGarageDoorStatus(desiredState);

                if (isAccessibilityEnabled()) {
                    switch (desiredState) {
                        case 3:
                            speak(getString(R.string.garage_doors_open_command_sent));
                            break;
                        case 2:
                            speak(getString(R.string.garage_doors_close_command_sent));
                            break;
                    }
                }

                // The redraw runs before the overlay is hidden, so the page already shows the new
                // state when the overlay goes.
                doRefreshCard();
                startAnimations();
                showProgressIndicator(false);

                hideOverlay();
            }
        });

        int spacerHeight = (int) ScreenUtils.dpToPixels(5);
        // Raises the overlay content above the page indicator row; e.g. if the row is 40 px and 5
        // dp converts to 10 px, the spacer is 50 px.
        mOverlaySpacer.getLayoutParams().height = mPageIconLayout.getHeight() + spacerHeight;
        mOverlaySpacer.invalidate();
        mOverlaySpacer.setVisibility(View.VISIBLE);

        showOverlay();
    }

    // Request listener for open/close garage door request
    private class OpenCloseGarageDoorsRequestListener extends BaseMainActivityTokenRequestListener<OpenCloseGarageDoorsResponse> {

        /**
         * The list request built with the polling listener, queued again after the command
         * succeeds.
         */
        private GarageDoorsListRequest mmCompletedRequest;
        private ArrayList<Integer> mmGarageDoorIds;
        private ArrayList<Integer> mmOriginalStates;
        private RequestProcessor mmRequestProcessor;
        /**
         * Can be swapped through updateFragRef, so cancel handling acts on the current card
         * instance.
         */
        private CardGarageDoorsFragment mmFragRef;

        public OpenCloseGarageDoorsRequestListener(OpenCloseGarageDoorsRequest request,
                                                   GarageDoorsListRequest completedRequest,
                                                   ArrayList<Integer> garageDoorIds,
                                                   ArrayList<Integer> originalStates) {
            super(CardGarageDoorsFragment.this.getApplicationInstance(), CardGarageDoorsFragment.this.getMainActivity(), request);
            mmCompletedRequest = completedRequest;
            mmGarageDoorIds = garageDoorIds;
            mmOriginalStates = originalStates;
            mmRequestProcessor = CardGarageDoorsFragment.this.getApplicationInstance().getRequestProcessor();
            mmFragRef = CardGarageDoorsFragment.this;
        }

        @Override
        protected void doRequestFinished() {
            //no-op here
        }

        @Override
        protected void notifyTokenValid(OpenCloseGarageDoorsResponse response) {
            // A separate thread sleeps for 5000 ms so the UI is not blocked. An interrupt only
            // shortens the wait; the list request is still queued.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Wait before polling the garage door list again.
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        // do nothing
                    }

                    mmRequestProcessor.queueRequest(mmCompletedRequest);
                }
            }).start();
        }

        @Override
        protected void onDialogCanceled() {
            // Stopping the animations and dropping the polling listener first means the redraw
            // below no longer replaces statuses with the desired state.
            mmFragRef.stopAnimations();
            mmFragRef.unregisterSlowListener();

            // Revert the statuses we changed.
            for(GarageDoorItem item : mmFragRef.mGarageDoorItems) {
                // Each item is restored to the status saved at the same index as its matching door
                // ID.
                for(int i = 0; i < mmGarageDoorIds.size(); i++) {
                    if(item.getGarageDoorId() == mmGarageDoorIds.get(i)) {
                        item.setGarageDoorStatus(mmOriginalStates.get(i));
                    }
                }
            }

            // The redraw is posted to the UI thread because the dialog callback is not assumed to
            // run there.
            mmFragRef.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mmFragRef.doRefreshCard();
                }
            });
        }

        public void updateFragRef(CardGarageDoorsFragment frag) {
            mmFragRef = frag;
        }
    }

    @Override
    protected String getOverlayCloseContentDescription() {
        // Spoken description of the overlay's close control, used when accessibility services read
        // the screen.
        return getString(R.string.close_garage_door_menu);
    }
}
