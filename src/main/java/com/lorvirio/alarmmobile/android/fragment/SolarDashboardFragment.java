/*
 * Home dashboard screen with a pull-to-refresh scroll view. It restores and saves its scroll
 * position through the main activity, and it starts dashboard requests through the activity too.
 * Three flags coordinate this. mRequestMade blocks repeat requests: it is true from onCreate and
 * cleared in onStop. mViewRefreshed marks a freshly built view, so the first doRefresh after
 * onCreateView does not rebuild the fragment. mFullyRendered lets onDestroyView save a scroll
 * position only after one was restored. onStart always runs doRefresh, and on a later refresh
 * after a customer change the fragment replaces itself with a new instance.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.lorvirio.alarmmobile.android.permission.NoPermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.view.PullToRefreshScrollView;
import com.lorvirio.alarmmobile.android.view.PullToRefreshView;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.response.GetSolarDashboardResponse;

public class SolarDashboardFragment extends AlarmFragment implements PullToRefreshScrollView.SwipeListener
{
    private PullToRefreshScrollView mScrollView;
    private boolean mViewRefreshed;
    private boolean mRequestMade;
    private boolean mFullyRendered;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // True from creation, so the doRefresh from the first onStart sends no dashboard request;
        // only after onStop clears it does a later start, when returning to the dashboard, send
        // one.
        mRequestMade = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        showLoadingBar();

        View view = inflater.inflate(R.layout.solar_dashboard_fragment, container, false);
        mScrollView = (PullToRefreshScrollView) view.findViewById(R.id.main_scroll_view);
        mScrollView.setOnSwipeListener(this);
        mScrollView.setRefreshing();
        mViewRefreshed = true;
        mFullyRendered = false;

        // Retrieve the previous scroll position if we've been on the dashboard previously
        if (isReturningToDashboard())
        {
            mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                @SuppressWarnings("deprecation")
                public void onGlobalLayout()
                {
                    // Waits for a layout pass that gives the view a height, and for an attached
                    // activity, before applying the stored position.
                    if (mScrollView.getHeight() > 0 && getMainActivity() != null)
                    {
                        mScrollView.scrollTo(0, getMainActivity().getDashboardScrollY());
                        // Marks the restore as done, which lets onDestroyView save the position
                        // later.
                        mFullyRendered = true;

                        // Stop listening once the scroll position has been restored
                        mScrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
        }

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        doRefresh();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Cleared so the next onStart, when returning to the dashboard, asks the activity for
        // fresh data.
        mRequestMade = false;
    }

    @Override
    public void onDestroyView()
    {
        // Saved only after a restore completed; a dashboard that was not returning never sets
        // mFullyRendered, so its position is not stored.
        if (getMainActivity() != null && mFullyRendered)
        {
            // Save the scroll position for future use
            getMainActivity().setDashboardScrollY(mScrollView.getScrollY());
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public PermissionsChecker getPermissionsChecker()
    {
        return new NoPermissionsChecker();
    }

    @Override
    public int getTitleResource()
    {
        return R.string.menu_home;
    }

    @Override
    public void performRefresh()
    {
        // Pull-to-refresh skips the mRequestMade check and always asks the activity for the
        // dashboard.
        getMainActivity().performDashboardRequest();
        showProgressIndicator(true);
    }

    @Override
    public boolean canRefresh()
    {
        return true;
    }

    @Override
    public void onSwipeStart() {}

    @Override
    public void onSwipeEnd() {}

    @Override
    public void doRefresh()
    {
        // The doRefresh right after onCreateView sees mViewRefreshed true and skips this, so only
        // a later refresh after a customer change replaces the fragment.
        if (hasCustomerChanged() && !mViewRefreshed)
        {
            // Customer changed: rebuild the dashboard without keeping the old scroll position
            mFullyRendered = false;
            getFragmentManager()
            .beginTransaction()
            .replace(R.id.fragment_container, new SolarDashboardFragment())
            .commit();
        }
        else
        {
            // With cached data the loading bar is hidden; the refresh animation is ended here only
            // when returning to the dashboard.
            if (getCachedResponse(GetSolarDashboardResponse.class) != null)
            {
                hideLoadingBar();

                if (isReturningToDashboard()) mScrollView.refreshFinished();
            }

            // Don't re-request if already in mid-request
            if (!mRequestMade && isReturningToDashboard())
            {
                getMainActivity().performDashboardRequest();
                mRequestMade = true;
            }

            // From here on a customer change is handled by replacing the fragment.
            mViewRefreshed = false;
        }
    }

    @Override
    public PullToRefreshView getRefreshableView()
    {
        return mScrollView;
    }

    @Override
    protected boolean usesLoadingBar()
    {
        return true;
    }
}
