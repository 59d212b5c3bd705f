/*
 * Builds the home dashboard as a vertical stack of card fragments and keeps those cards in sync
 * with the cached dashboard response. When the view is created, each card type is bound to its own
 * container in the layout and attached only if the selected permissions allow it. Every start runs
 * doRefresh, which reorders the containers once from the cached card settings and then refreshes
 * each card. The scroll position is stored in the activity as a fraction of the content height, so
 * it survives the view being rebuilt. Pull-to-refresh swipes are forwarded to the video card.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.businessobject.PermissionsManager;
import com.lorvirio.alarmmobile.android.permission.NoPermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.view.PullToRefreshScrollView;
import com.lorvirio.alarmmobile.android.view.PullToRefreshView;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.response.DashboardCardListItem;
import com.lorvirio.alarmmobile.android.webservice.response.GetDashboardCardSettingsResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetDashboardResponse;

import java.util.ArrayList;

public class DashboardFragment extends AlarmFragment implements PullToRefreshScrollView.SwipeListener {

    private ArrayList<AlarmCardFragment> mCardList;
    private View mDashboardView;
    private PullToRefreshScrollView mScrollView;
    /**
     * Guards putCardsInOrder so it runs at most once per start; onStart clears it.
     */
    private boolean mCardsReordered;
    private int mSelectedCameraIndex;
    /**
     * True means no dashboard request is needed from doRefresh. It starts true in onCreate and is
     * cleared in onStop, so only a start that follows a stop triggers a request.
     */
    private boolean mRequestMade;
    /**
     * True from view creation until the first doRefresh ends, so a customer change seen on a
     * freshly built view does not replace the fragment again.
     */
    private boolean mViewRefreshed;
    /**
     * Set once the first layout pass has measured the content; onDestroyView saves the scroll
     * fraction only after this, when mScrollViewHeight holds a measured value.
     */
    private boolean mFullyRendered;
    private int mScrollViewHeight = 0;
    private String EXTRA_SELECTED_CAMERA_INDEX = "SELECTED_CAMERA_INDEX";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRequestMade = true;
        mCardsReordered = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        showLoadingBar();

        mDashboardView = inflater.inflate(R.layout.dashboard_fragment, container, false);

        mScrollView = (PullToRefreshScrollView) mDashboardView.findViewById(R.id.main_scroll_view);
        mScrollView.setOnSwipeListener(this);
        mScrollView.setRefreshing();

        TextView mSystemName = (TextView) mDashboardView.findViewById(R.id.dashboard_system_name);
        
        if (getApplicationInstance().getBrandingAdapter().getHeaderLogo() != null
                && getApplicationInstance().getCustomerPermissionsPreferencesAdapter().getCustomerSessions().length > 1) {
            mSystemName.setVisibility(View.VISIBLE);
            mSystemName.setText(getSelectedUnitDescription());
        }
        
        // Restores the camera chosen before a recreation, so the video card created below reopens
        // on the same camera.
        if (savedInstanceState != null) {
            mSelectedCameraIndex = savedInstanceState.getInt(EXTRA_SELECTED_CAMERA_INDEX, 0);
        }

        mViewRefreshed = true;
        mFullyRendered = false;

        // mCardList is only created in this branch, so the card loops elsewhere rely on it having
        // run.
        if (this.isReturningToDashboard()) {

            mCardList = new ArrayList<AlarmCardFragment>();
            // Clears the activity's reorderable cards before re-registering them, so a rebuilt
            // view does not leave duplicates.
            getMainActivity().clearReorderableCards();

            PermissionsManager perms = this.getApplicationInstance()
                    .getCustomerPermissionsPreferencesAdapter().getSelectedPermissionsManager();

            this.addCardIfShould(new CardAlarmsFragment(), perms, mDashboardView);
            this.addCardIfShould(new CardIssuesFragment(), perms, mDashboardView);
            this.addCardIfShould(new CardReviewThisAppFragment(), perms, mDashboardView);
            this.addCardIfShould(new CardAddCardsFragment(), perms, mDashboardView);

            this.addCardIfShould(new CardSecurityFragment(), perms, mDashboardView);
            this.addCardIfShould(new CardImageSensorFragment(), perms, mDashboardView);
            this.addCardIfShould(new CardLocksFragment(), perms, mDashboardView);
            this.addCardIfShould(new CardGarageDoorsFragment(), perms, mDashboardView);
            CardVideoFragment videoCardFrag = new CardVideoFragment();
            videoCardFrag.setSelectedCameraIndex(mSelectedCameraIndex);
            this.addCardIfShould(videoCardFrag, perms, mDashboardView);
            this.addCardIfShould(new CardLightsFragment(), perms, mDashboardView);
            boolean thermoPresent = this.addCardIfShould(new CardThermostatsFragment(), perms, mDashboardView);
            
            // With no thermostat card, the weather container is moved to the end of the card
            // layout before its card is attached.
            if (!thermoPresent) {
                LinearLayout cardLayout = (LinearLayout)mDashboardView.findViewById(R.id.dashboard_linear_layout);
                View weatherView = mDashboardView.findViewById(R.id.dashboard_card_weather);
                
                cardLayout.removeView(weatherView);
                cardLayout.addView(weatherView);
            }
            
            CardWeatherFragment weatherCardFrag = new CardWeatherFragment();
            this.addCardIfShould(weatherCardFrag, perms, mDashboardView);
            
            this.addCardIfShould(new CardEnergyFragment(), perms, mDashboardView);
            this.addCardIfShould(new CardWaterFragment(), perms, mDashboardView);
            this.addCardIfShould(new CardPetsFragment(), perms, mDashboardView);
            this.addCardIfShould(new CardContactUsFragment(), perms, mDashboardView);
            this.addCardIfShould(new CardWellnessFragment(), perms, mDashboardView);
            
            ViewTreeObserver vto = mScrollView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener waits for a pass in which the scroll view has a real height,
                    // then removes itself so the saved position is applied only once. For example,
                    // a saved fraction of 0.25 with 4000 px of content scrolls to 1000.
                    if (mScrollView.getHeight() > 0 && getMainActivity() != null) {
                        mScrollViewHeight = mScrollView.getChildAt(0).getMeasuredHeight();
                        int position = (int) (getMainActivity().getDashboardPosition() * mScrollViewHeight);
                        mScrollView.scrollTo(0, position);
                        mFullyRendered = true;

                        mScrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
        }

        return mDashboardView;
    }

    @Override
    public void onStart() {
        super.onStart();
        mCardsReordered = false;
        doRefresh();
    }

    @Override
    public void onStop() {
        super.onStop();
        mRequestMade = false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {

        // Save dashboard position and scroll state.
        if (getMainActivity() != null && mFullyRendered) {
            // Saved as a fraction rather than pixels so it still applies if the content height
            // changes: scrollY 1000 over a height of 4000 stores 0.25.
            getMainActivity().setDashboardPosition(mScrollView == null ? 0 : ((float) mScrollView.getScrollY() / mScrollViewHeight));
        }

        // Remove child fragments (cards) unless the activity is finishing
        // or changing configuration.
        if (mCardList != null && getMainActivity() != null && !getMainActivity().isFinishing()
                && !getMainActivity().isConfigurationChanging()) {

            for (AlarmCardFragment card : mCardList) {
                getChildFragmentManager().beginTransaction().remove(card).commitAllowingStateLoss();
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        outState.putInt(EXTRA_SELECTED_CAMERA_INDEX, mSelectedCameraIndex);

        super.onSaveInstanceState(outState);
    }

    @Override
    public PermissionsChecker getPermissionsChecker() {
        return new NoPermissionsChecker();
    }

    @Override
    public int getTitleResource() {
        return R.string.menu_home;
    }

    @Override
    public void performRefresh() {
        // only refresh the cached dashboard response.
        this.getMainActivity().performDashboardRequest();
        showProgressIndicator(true);
    }

    @Override
    public boolean canRefresh() {
        return true;
    }

    /**
     * Reloads the dashboard if the customer changed, otherwise refreshes the cards from the cached response.
     */
    @Override
    public void doRefresh() {

        // A changed customer swaps in a brand-new dashboard fragment instead of refreshing these
        // cards, unless this view was just built.
        if (hasCustomerChanged() && !mViewRefreshed) {
            mFullyRendered = false;
            getFragmentManager().beginTransaction().replace(com.lorvirio.alarmmobile.android.vivint.R.id.fragment_container, new DashboardFragment()).commit();

        } else {

            GetDashboardResponse cachedResponse = getCachedResponse(GetDashboardResponse.class);

            if (cachedResponse != null) {

                hideLoadingBar();

                GetDashboardCardSettingsResponse cachedCardListResponse =
                        this.getCachedResponse(GetDashboardCardSettingsResponse.class);

                // Card order is applied only on the first refresh after each start that finds the
                // card settings cached.
                if (cachedCardListResponse != null && mCardsReordered == false) {
                    mCardsReordered = true;
                    this.putCardsInOrder(cachedCardListResponse);
                }

                if (this.isReturningToDashboard()) {
                    for (AlarmCardFragment card : mCardList) {
                        card.doRefresh();
                    }

                    mScrollView.refreshFinished();
                }
            }

            // Only asks the activity for fresh data after the fragment was stopped and restarted.
            // The flag is set again immediately, so repeated refreshes send one request.
            if (!mRequestMade && this.isReturningToDashboard()) {
                getMainActivity().performDashboardRequest();
                mRequestMade = true;
            }

            mViewRefreshed = false;
        }
    }

    @Override
    public PullToRefreshView getRefreshableView() {
        return mScrollView;
    }

    @Override
    protected boolean usesLoadingBar() {
        return true;
    }

    /**
     * Binds the card to its container and shows it if the permissions allow it.
     * Returns whether the card was added.
     */
    private boolean addCardIfShould(AlarmCardFragment card, PermissionsManager perms, View root) {

        boolean added = false;
        View container = root.findViewById(card.getContainerParentId());
        // Every card layout contains a view with the same generic container id. Renaming it to the
        // card's own id gives each replace transaction a unique target, so cards do not land in
        // one another's slots.
        container.findViewById(R.id.card_fragment_container).setId(card.getContainerId());

        if (card instanceof ReorderableCard) {
            this.getMainActivity().addReorderableCard((ReorderableCard) card);
        }

        if (card.getPermissionsChecker().hasSufficientPermissions(perms)) {
            card.setContainer(container);
            container.setVisibility(View.VISIBLE);
            getChildFragmentManager().beginTransaction().replace(card.getContainerId(), card).commit();
            mCardList.add(card);
            added = true;
        }

        return added;
    }

    /**
     * Marks the first video card as swiping while a pull-to-refresh gesture is in progress.
     */
    @Override
    public void onSwipeStart() {
        for (AlarmCardFragment card : mCardList) {
            if (card instanceof CardVideoFragment) {
                ((CardVideoFragment) card).setSwiping(true);
                break;
            }
        }
    }

    @Override
    public void onSwipeEnd() {
        for (AlarmCardFragment card : mCardList) {
            if (!(card instanceof CardVideoFragment)) {
                continue;
            }

            CardVideoFragment castCard = (CardVideoFragment) card;

            // Get visible area
            final Rect hitBounds = new Rect();
            mScrollView.getHitRect(hitBounds);

            // After the gesture, the video card stays in the swiping state only if its frame is
            // not visible inside the scroll view's hit rectangle.
            castCard.setSwiping(!castCard.isFrameVisible(hitBounds));
            break;
        }
    }

    public void setSelectedCameraIndex(int selectedCameraIndex) {
        mSelectedCameraIndex = selectedCameraIndex;

    }
    /**
     * The first five children of the card layout are left where they are. Every later child is
     * detached, keyed by its view id, and re-added in the order the settings list gives. For
     * example, with 12 children, views 5 to 11 are detached and then appended one per listed card
     * type. Views whose type is not in the list stay detached.
     */
    private void putCardsInOrder(GetDashboardCardSettingsResponse response) {

        ArrayList<DashboardCardListItem> cardOrderList = response.getDashboardCardSettingsList();
        LinearLayout cardsLayout = (LinearLayout) mDashboardView.findViewById(R.id.dashboard_linear_layout);
        SparseArray<View> cardViewHolder = new SparseArray<View>();

        // Always removes index 5, because each removal shifts the next child down into that slot.
        while (cardsLayout.getChildCount() > 5) {
            cardViewHolder.put(cardsLayout.getChildAt(5).getId(), cardsLayout.getChildAt(5));
            cardsLayout.removeViewAt(5);
        }

        for (DashboardCardListItem item : cardOrderList) {

            ReorderableCard card = getMainActivity().getDashboardCardFragment(item.getCardType());

            if (card != null) {
                // Matches the detached view by the card's container parent id, the same id
                // addCardIfShould looked up.
                cardsLayout.addView(cardViewHolder.get(card.getContainerParentId()));
            }
        }
    }

}
