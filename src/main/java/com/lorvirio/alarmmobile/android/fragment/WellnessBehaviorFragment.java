/*
 * Shows a swipeable set of pages, one per wellness behavior in the server response, each with a
 * seven-day line chart of how far each day's value sits from the behavior's average in standard
 * deviations, color-coded donut markers and tap tooltips. Data comes in through onStart from a
 * cached response, or through doRefresh, whose listener caches the response and calls
 * updateWellnessItems on the UI thread. That method either installs a new WellnessPagerAdapter or
 * refreshes the existing pages in place. One fragment-wide week offset is shared by every page:
 * the arrow buttons change it, every page recomputes its seven-day slice, and then updateUI runs
 * for the current page. Each page remembers which data point its tooltip last opened on, and those
 * indices are saved with the week offset and current page across recreation. Tooltips are closed
 * during scrolling, drawer drags and menu actions and reopened afterwards.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.WellnessPermissionsChecker;
import com.lorvirio.alarmmobile.android.util.StringUtils;
import com.lorvirio.alarmmobile.android.view.PullToRefreshLinearLayout;
import com.lorvirio.alarmmobile.android.view.PullToRefreshPseudoScrollView;
import com.lorvirio.alarmmobile.android.view.PullToRefreshView;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseMainActivityTokenRequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.WellnessBehaviorRequest;
import com.lorvirio.alarmmobile.android.webservice.response.GetWellnessActivityResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetWellnessBehaviorResponse;
import com.lorvirio.alarmmobile.android.webservice.response.WellnessBehaviorItem;
import com.telerik.android.common.Function;
import com.telerik.android.common.Util;
import com.telerik.android.common.math.RadRect;
import com.telerik.android.primitives.widget.tooltip.RadTooltipView;
import com.telerik.android.primitives.widget.tooltip.contracts.TooltipContentAdapter;
import com.telerik.android.primitives.widget.tooltip.views.TooltipPresenterBase;
import com.telerik.widget.chart.engine.axes.MajorTickModel;
import com.telerik.widget.chart.engine.axes.common.AxisLabelFitMode;
import com.telerik.widget.chart.engine.axes.common.AxisPlotMode;
import com.telerik.widget.chart.engine.dataPoints.CategoricalDataPoint;
import com.telerik.widget.chart.engine.dataPoints.DataPoint;
import com.telerik.widget.chart.engine.dataPoints.DataPointCollection;
import com.telerik.widget.chart.engine.databinding.FieldNameDataPointBinding;
import com.telerik.widget.chart.visualization.annotations.cartesian.CartesianGridLineAnnotation;
import com.telerik.widget.chart.visualization.behaviors.ChartDataContext;
import com.telerik.widget.chart.visualization.behaviors.ChartTooltipBehavior;
import com.telerik.widget.chart.visualization.behaviors.ChartTooltipContentAdapter;
import com.telerik.widget.chart.visualization.behaviors.DataPointInfo;
import com.telerik.widget.chart.visualization.behaviors.TooltipTriggerMode;
import com.telerik.widget.chart.visualization.cartesianChart.CartesianChartGrid;
import com.telerik.widget.chart.visualization.cartesianChart.RadCartesianChartView;
import com.telerik.widget.chart.visualization.cartesianChart.axes.CategoricalAxis;
import com.telerik.widget.chart.visualization.cartesianChart.axes.LinearAxis;
import com.telerik.widget.chart.visualization.cartesianChart.series.categorical.DataPointIndicatorRenderer;
import com.telerik.widget.chart.visualization.cartesianChart.series.categorical.LineSeries;
import com.telerik.widget.chart.visualization.common.ChartSeries;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * Fragment to hold a PagerView containing PagerPages for each wellness item contained in the GetWellnessBehaviorResponse
 *
 */

public class WellnessBehaviorFragment extends AlarmFragment
{
    /**
     * Either the root pull-to-refresh layout or the pseudo scroll view, chosen in onCreateView by
     * which one the inflated layout contains; the start and end of each refresh are signaled
     * through it.
     */
    private PullToRefreshView mRefreshableView;
    /**
     * The view that holds the wellness controls. Every child lookup goes through it rather than
     * the fragment root, because in the scroll layout the controls live in a separately inflated
     * child.
     */
    private View mContent;
    private LinearLayout mScrollViewContent;

    private RelativeLayout mSensorActivityDetailsButtonLayout;
    private TextView mSensorActivityDetailsButton;
    private ProgressBar mProgressBar;

    private TextView mNoWellnessText;
    private PullToRefreshPseudoScrollView mScrollView;
    private PullToRefreshLinearLayout mWellnessLayout;
    /**
     * Fragment-owned copy of the latest behavior list. Its size decides in updateWellnessItems
     * whether the pager gets a new adapter, and handleNavigationButtonClick passes it to
     * refreshPages.
     */
    private ArrayList<WellnessBehaviorItem> mWellnessBehaviorItems;

    private TextView mPrevWeekButton;
    private TextView mNextWeekButton;
    private TextView mTimeFrame;

    private LinearLayout mPageIconLayout;
    /**
     * One indicator per page, or null when there are fewer than two pages; onPageSelected skips
     * recoloring when it is null.
     */
    private ImageView[] mPageIcons;
    /**
     * Weeks back from the most recent one: 0 shows the latest seven values, 1 the seven before
     * them, and so on. It is shared by all pages and is only decremented while above 0.
     */
    private int mWeekOffset;
    private ViewPager mWellnessPager;

    private TextView mLegendTextUnusual;
    private TextView mLegendTextNotable;
    private TextView mLegendTextRoutine;

    private ImageView mLegendUnusual;
    private ImageView mLegendNotable;
    private ImageView mLegendRoutine;

    /**
     * Index of the page shown in the pager, kept by onPageSelected and used to pick the page for
     * tooltips, arrows and the time frame.
     */
    private int mCurrentPage;
    /**
     * Per-page tooltip indices restored from saved state. The adapter constructor applies them
     * only when their count equals the number of behaviors, so a changed behavior list drops them.
     */
    private int[] selectedIndices;

    /*
     * Adapter supplying a WellnessPagerPage for each wellness behavior.  Each page displays the details for the
     * selected week's activity and a chart of the 7 days of activity for a particular behavior.
     */
    private class WellnessPagerAdapter extends PagerAdapter
    {
        /**
         * Built once per adapter and reused. Pages are updated in place by refreshPages rather
         * than recreated, so their views and tooltip behaviors persist.
         */
        private ArrayList<WellnessPagerPage> pages;

        public WellnessPagerAdapter(ArrayList<WellnessBehaviorItem> wellnessItems)
        {

            pages = new ArrayList<WellnessPagerPage>();
            int count = 0;
            for (WellnessBehaviorItem wellnessItem : wellnessItems)
            {
                WellnessPagerPage page = new WellnessPagerPage(wellnessItem);

                // count only advances inside this branch, so indices are applied in page order and
                // only when every page has one.
                if (selectedIndices != null && wellnessItems.size() == selectedIndices.length)
                {
                    // Assigned after the page constructor has run, because the constructor's
                    // refresh call resets selectedIndex to -1.
                    page.selectedIndex = selectedIndices[count++];
                }

                pages.add(page);
            }
        }

        @Override
        public int getCount()
        {
            return pages.size();
        }

        // Always report the pages as changed so that the pager recreates them and shows the refreshed content.
        //
        @Override
        public int getItemPosition(Object object)
        {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj)
        {
            // instantiateItem returns the page wrapper rather than its view, so the match compares
            // against the wrapper's root view.
            return view == ((WellnessPagerPage) obj).getPage();
        }

        @Override
        public Object instantiateItem(View collection, int position)
        {
            // Pages are prebuilt in the constructor, so this only attaches the existing view;
            // destroyItem detaches it without discarding the page.
            WellnessPagerPage page = pages.get(position);

            ((ViewPager) collection).addView(page.getPage(), 0);

            return page;
        }

        @Override
        public void destroyItem(View collection, int position, Object view)
        {
            ((ViewPager) collection).removeView(((WellnessPagerPage) view).getPage());
        }

        // Replace the data in the WellnessPagerPage(s) with current information.
        //
        public void refreshPages(ArrayList<WellnessBehaviorItem> wellnessItems)
        {
            // Pages and items are paired by index, so the list must have at least as many items as
            // there are pages. updateWellnessItems keeps the counts equal by replacing the adapter
            // whenever the size changes.
            for (int i = 0; i < pages.size(); i++)
            {
                pages.get(i).refresh(wellnessItems.get(i));
            }
        }
        
        /*
         * Close all open tooltips
         */
        public void closeTooltips()
        {
            // Each page's closeTooltip checks for a null behavior, so pages without a chart are
            // included without special handling.
            for (WellnessPagerPage page : pages)
            {
                page.closeTooltip();
            }
        }

    }

    /**
     * Class used by the RadChart widget to hold data values 
     */
    static class DataClass
    {
        /**
         * The chart reads category and value through FieldNameDataPointBinding by field name, so
         * renaming these fields would break the series binding.
         */
        public String category;
        /**
         * The day's deviation from the average in standard deviations, clamped near plus or minus
         * 2.8. Cast to float, it is also the key into the page's dataPointMap.
         */
        public Float value;
        public Float value2;
    }
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        final View view = inflater.inflate(R.layout.wellness_fragment, container, false);

        mNoWellnessText = (TextView) view.findViewById(R.id.wellness_no_wellness_found_text);
        mScrollView = (PullToRefreshPseudoScrollView) view.findViewById(R.id.wellness_scroll_view);

        // Two layout variants are handled. Without the scroll view, the root layout is both
        // content and refresh target. With it, the scrollable content is inflated separately and
        // set as the scroll view's child.
        if (mScrollView == null)
        {
            // Populate the root PullToRefreshLinearLayout
            //
            mWellnessLayout = (PullToRefreshLinearLayout) view.findViewById(R.id.wellness_main_layout);
            mContent = mWellnessLayout;
            mRefreshableView = mWellnessLayout;
        }
        else
        {
            // Populate the SrollView
            //
            mScrollViewContent = (LinearLayout) inflater.inflate(R.layout.wellness_fragment_scrollable_content, null, false);
            mContent = mScrollViewContent;
            mRefreshableView = mScrollView;

            mScrollView.setChild(mContent);
            // The scroll listener is attached only on this path, so tooltips close during
            // scrolling only with the scroll view layout.
            mScrollView.setOnScrollListener(mScrollListener);
        }

        mPrevWeekButton = (TextView) mContent.findViewById(R.id.wellness_prev_arrow);
        mNextWeekButton = (TextView) mContent.findViewById(R.id.wellness_next_arrow);
        mTimeFrame = (TextView) mContent.findViewById(R.id.wellness_time_frame);
        mSensorActivityDetailsButton = (TextView) mContent.findViewById(R.id.wellness_sensor_activity_details_button);
        mSensorActivityDetailsButtonLayout =
            (RelativeLayout) mContent.findViewById(R.id.wellness_sensor_activity_details_button_layout);

        mLegendTextUnusual = (TextView) mContent.findViewById(R.id.legend_text_1);
        mLegendTextNotable = (TextView) mContent.findViewById(R.id.legend_text_2);
        mLegendTextRoutine = (TextView) mContent.findViewById(R.id.legend_text_3);
        mLegendUnusual = (ImageView) mContent.findViewById(R.id.legend_glyph_1);
        mLegendNotable = (ImageView) mContent.findViewById(R.id.legend_glyph_2);
        mLegendRoutine = (ImageView) mContent.findViewById(R.id.legend_glyph_3);
        mProgressBar = (ProgressBar) mContent.findViewById(R.id.wellness_activity_progress_bar);

        mPageIconLayout = (LinearLayout) mContent.findViewById(R.id.page_indicator_layout);
        mWellnessPager = (ViewPager) mContent.findViewById(R.id.wellness_view_pager);
        // Page changes drive mCurrentPage, the indicator colors and updateUI; see
        // mPageChangeListener.
        mWellnessPager.setOnPageChangeListener(mPageChangeListener);

        setGlyph(mPrevWeekButton, '\ue65a');
        setGlyph(mNextWeekButton, '\ue601');
        setGlyph(mSensorActivityDetailsButton, '\ue601');

        // Restored before initNavigationView runs, so the arrows start with a visibility that
        // matches the restored offset.
        if (savedInstanceState != null)
        {
            mWeekOffset = savedInstanceState.getInt("EXTRA_WEEK_OFFSET");
            mCurrentPage = savedInstanceState.getInt("EXTRA_CURRENT_PAGE");
            selectedIndices = savedInstanceState.getIntArray("EXTRA_SELECTED_INDICES");
        }

        initNavigationView();
        initLegendView();

        // Hide here stuff.
        //
        mContent.findViewById(com.telerik.widget.chart.R.id.title).setVisibility(View.GONE);
        mContent.findViewById(R.id.standard_controls).setVisibility(View.GONE);
        mContent.findViewById(R.id.wellness_sensor_activity_graph_container).setVisibility(View.GONE);

        RelativeLayout controls = (RelativeLayout) mContent.findViewById(R.id.control_layout);
        controls.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL | Gravity.CENTER);

        // Starts empty, so the first non-empty list passed to updateWellnessItems always differs
        // in size and installs an adapter.
        mWellnessBehaviorItems = new ArrayList<WellnessBehaviorItem>();

        // Query our pullToRefreshView to show that we're doing work
        //
        mRefreshableView.setRefreshing();

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // These keys match the ones read back in onCreateView.
        outState.putInt("EXTRA_WEEK_OFFSET", mWeekOffset);
        outState.putInt("EXTRA_CURRENT_PAGE", mCurrentPage);
        // Without an adapter there are no pages, so only the week offset and page are saved and no
        // index array is written.
        if (mWellnessPager != null && mWellnessPager.getAdapter() != null)
        {
            WellnessPagerAdapter pagerAdapter = (WellnessPagerAdapter) mWellnessPager.getAdapter();
            int size = pagerAdapter.getCount();
            // Reuses the array when it already has one slot per page; otherwise allocates a new
            // one.
            if (selectedIndices == null || selectedIndices.length != size)
            {
                selectedIndices = new int[size];
            }

            for (int i = 0; i < size; i++)
            {
                // -1 marks a page without a tooltip selection and is carried through the bundle
                // unchanged.
                selectedIndices[i] = pagerAdapter.pages.get(i).selectedIndex;
            }

            outState.putIntArray("EXTRA_SELECTED_INDICES", selectedIndices);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // A cached response is shown directly without a request. Otherwise a refresh is queued
        // only if the base class reports that the cache should be refreshed.
        GetWellnessBehaviorResponse cachedResponse = getCachedResponse(GetWellnessBehaviorResponse.class);

        if (cachedResponse != null)
        {
            updateWellnessItems(cachedResponse.getBehaviorList());
        }
        else if (shouldRefreshCachedResponse(GetWellnessBehaviorResponse.class))
        {
            doRefresh();
        }
    }

    /*
     * When option menu item is triggered close tooltips
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        WellnessPagerAdapter pagerAdapter = (WellnessPagerAdapter) mWellnessPager.getAdapter();
        if (pagerAdapter != null)
        {
            pagerAdapter.closeTooltips();
        }
        return super.onOptionsItemSelected(item);
    }

    /*
     * When sliding menu drawer is opened close tooltips
     */
    @Override
    public void onDrawerStateChanged(int newState)
    {
        // Tooltips close as soon as the user starts dragging the drawer; onDrawerClosed reopens
        // the current one.
        if (newState == DrawerLayout.STATE_DRAGGING)
        {
            WellnessPagerAdapter pagerAdapter = (WellnessPagerAdapter) mWellnessPager.getAdapter();
            if (pagerAdapter != null)
            {
                pagerAdapter.closeTooltips();
            }
        }
    }

    @Override
    public void onDrawerClosed(View drawerView)
    {
        super.onDrawerClosed(drawerView);
        WellnessPagerAdapter pagerAdapter = (WellnessPagerAdapter) mWellnessPager.getAdapter();
        if (pagerAdapter != null)
        {
            // Reopens only when the page already had a tooltip point, so closing the drawer does
            // not open a tooltip the user never chose.
            WellnessPagerPage selectedPage = pagerAdapter.pages.get(mCurrentPage);
            if (selectedPage.selectedIndex != -1)
            {
                openTooltip(mCurrentPage);
            }
        }
    }

    @Override
    public PermissionsChecker getPermissionsChecker()
    {
        return new WellnessPermissionsChecker();
    }

    @Override
    public boolean hasTitle()
    {
        return true;
    }

    @Override
    public int getTitleResource()
    {
        return R.string.menu_wellness;
    }

    @Override
    public boolean canRefresh()
    {
        return true;
    }

    @Override
    public void doRefresh()
    {
        // -1 means no customer is selected; in that case no request is queued.
        int selectedCustomerId = getSelectedCustomerId();
        if (selectedCustomerId != -1)
        {
            WellnessBehaviorRequest request = new WellnessBehaviorRequest(selectedCustomerId);

            // The listener holds the request and, on success, caches the response and updates the
            // pages; see WellnessBehaviorRequestListener.
            request.setListener(new WellnessBehaviorRequestListener(request));

            // Queued on the application's request processor; the response arrives later through
            // the listener.
            getApplicationInstance().getRequestProcessor().queueRequest(request);
        }
    }

    @Override
    public PullToRefreshView getRefreshableView()
    {
        return mRefreshableView;
    }

    private void initNavigationView()
    {
        // Add on click listener to implement the button handler
        //
        mPrevWeekButton.setVisibility(mWeekOffset == 8 ? View.INVISIBLE : View.VISIBLE);

        // This listener moves back one week, the week offset increases
        //
        mPrevWeekButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Limit the offset to the maximum weeks available for the current page.
                //
                WellnessPagerAdapter pagerAdapter = (WellnessPagerAdapter) mWellnessPager.getAdapter();
                // The limit comes from the page on screen, but the offset applies to all pages.
                // Pages with fewer weeks of data therefore show their no-data text at larger
                // offsets.
                WellnessPagerPage selectedPage = pagerAdapter.pages.get(mCurrentPage);
                if (mWeekOffset < selectedPage.maxWeeksBack)
                {
                    ++mWeekOffset;
                    handleNavigationButtonClick();
                } 
            }
        });

        // Hidden at offset 0, the latest week.
        mNextWeekButton.setVisibility(mWeekOffset == 0 ? View.INVISIBLE : View.VISIBLE);
        mNextWeekButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Offset 0 is the latest week, so the forward arrow never moves past it.
                if (mWeekOffset > 0)
                {
                    --mWeekOffset;
                    handleNavigationButtonClick();
                }
            }
        });

        // The activity fragment's cached response is cleared first so that fragment loads its data
        // again rather than reusing the cache.
        mSensorActivityDetailsButtonLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clear the cached sensor activity response before entering the fragment
                //
                clearCachedResponse(GetWellnessActivityResponse.class);
                startNewFragment(new WellnessActivityFragment(), true);
            }
        });

        setButtonDim(mPrevWeekButton);
        setButtonDim(mNextWeekButton);
        setButtonDim(mSensorActivityDetailsButtonLayout);
    }

    // Initialize the icons for the legend view
    private void initLegendView()
    {
        mLegendUnusual.setBackgroundDrawable(getResources().getDrawable(R.drawable.donut_red));
        mLegendNotable.setBackgroundDrawable(getResources().getDrawable(R.drawable.donut_orange));
        mLegendRoutine.setBackgroundDrawable(getResources().getDrawable(R.drawable.donut_green));

        mLegendTextUnusual.setText(getResources().getString(R.string.wellness_unusual));
        mLegendTextNotable.setText(getResources().getString(R.string.wellness_notable));
        mLegendTextRoutine.setText(getResources().getString(R.string.wellness_routine));
    }

    /**
     * Runs after either arrow changes mWeekOffset. Every page recomputes its seven-day slice and
     * chart, then the current page's time frame, content visibility and arrows are updated.
     */
    private void handleNavigationButtonClick()
    {
        // Redraw the pages for the selected week
        //
        WellnessPagerAdapter pagerAdapter = (WellnessPagerAdapter) mWellnessPager.getAdapter();
        // refreshPages resets every page's selectedIndex to -1, so earlier tooltip choices are
        // dropped when the week changes.
        pagerAdapter.refreshPages(mWellnessBehaviorItems);

        updateUI(mCurrentPage);

        // Open the tooltip on the current page when the latest week is selected
        //
        mWellnessPager.post(new Runnable() {

            @Override
            public void run()
            {
                if (mWeekOffset == 0)
                {
                    openTooltip(mCurrentPage);
                }
            }
        });
    }

    private void updateWellnessItems(ArrayList<WellnessBehaviorItem> items)
    {
        // Check to see if the pager needs to be updated by comparing the # of behaviors between the new server set and those that
        // are currently displayed.  This this is different then the pager will be updated with a new adapter.  If the count is the
        // same then only the view's contents will be updated, no changes to the Fragment or view hierarchy.
        //
        boolean resetPagerAdapter = (items.size() != mWellnessBehaviorItems.size());

        // The items are copied into the fragment's own list, which is the one the adapter and
        // arrow handlers read later.
        mWellnessBehaviorItems.clear();
        for (WellnessBehaviorItem item : items)
        {
            mWellnessBehaviorItems.add(item);
        }

        if (mWellnessBehaviorItems.size() > 0)
        {
            if (resetPagerAdapter)
            {
                // A new adapter builds fresh pages, and the indicator row is rebuilt to match the
                // new count.
                mWellnessPager.setAdapter(new WellnessPagerAdapter(mWellnessBehaviorItems));
                initializePageIcons(mWellnessBehaviorItems.size());
            }
            else
            {
                WellnessPagerAdapter pagerAdapter = (WellnessPagerAdapter) mWellnessPager.getAdapter();
                pagerAdapter.refreshPages(mWellnessBehaviorItems);
            }

            // The pager and its controls are shown together and the no-data text is hidden; the
            // else branch inverts all of them.
            mWellnessPager.setVisibility(View.VISIBLE);

            mContent.findViewById(R.id.control_layout).setVisibility(View.VISIBLE);
            mContent.findViewById(R.id.legend_view).setVisibility(View.VISIBLE);
            mContent.findViewById(R.id.sensor_activity_button_divider).setVisibility(View.VISIBLE);
            mSensorActivityDetailsButtonLayout.setVisibility(View.VISIBLE);
            mNoWellnessText.setVisibility(View.GONE);
            
            // mCurrentPage may come from saved state.
            mWellnessPager.setCurrentItem(mCurrentPage);
            // The pager has no height until layout, so opening a tooltip waits for a global layout
            // pass that gives it one. The listener removes itself after that single pass.
            mWellnessPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (mWellnessPager.getHeight() > 0) {
                        int selectedIndex = -1;
                        WellnessPagerAdapter pagerAdapter = (WellnessPagerAdapter) mWellnessPager.getAdapter();
                        if (pagerAdapter != null) {
                            WellnessPagerPage selectedPage = pagerAdapter.pages.get(mCurrentPage);
                            selectedIndex = selectedPage.selectedIndex;
                        }
                        // Opens the tooltip if the page has a remembered point or the latest week
                        // is shown. The fragment's openTooltip falls back to the most recent day
                        // when no point is remembered.
                        if (selectedIndex != -1 || mWeekOffset <= 0) {
                            openTooltip(mCurrentPage);
                        }
                        mWellnessPager.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
                    } 
                }
            });
            // Runs before the layout listener fires, so tooltips are closed and the time frame and
            // arrows are set immediately.
            updateUI(mCurrentPage);
        }
        else
        {
            mWellnessPager.setVisibility(View.GONE);

            mContent.findViewById(R.id.control_layout).setVisibility(View.GONE);
            mContent.findViewById(R.id.legend_view).setVisibility(View.GONE);
            mContent.findViewById(R.id.sensor_activity_button_divider).setVisibility(View.GONE);
            mSensorActivityDetailsButtonLayout.setVisibility(View.GONE);
            mNoWellnessText.setVisibility(View.VISIBLE);
        }

        // Called on both paths, so the pull-to-refresh indicator stops whether or not any
        // behaviors arrived.
        mRefreshableView.refreshFinished();

    }

    private void initializePageIcons(int count)
    {
        mPageIconLayout.removeAllViews();

        // A single page needs no indicator, so the row stays empty and mPageIcons is null.
        if (count < 2)
        {
            mPageIcons = null;
        }
        else
        {
            mPageIcons = new ImageView[count];
            // 8 dp converted to pixels; for example, a density of 2.0 gives 16 px of padding on
            // each side.
            int padding = Math.round(8 * getResources().getDisplayMetrics().density);
            for (int i = 0; i < count; i++)
            {
                ImageView img = new ImageView(getMainActivity());
                img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                img.setPadding(padding, padding, padding, padding);
                img.setImageResource(R.drawable.page_circle_gray);
                mPageIconLayout.addView(img);
                mPageIcons[i] = img;
            }
            // Fall back to the first icon when the current page is beyond the number of icons.
            //
            int activePage = mCurrentPage;

            // mCurrentPage can come from saved state taken with a different page count.
            if (activePage >= mPageIcons.length)
            {
                activePage = 0;
            }

            // The active page's indicator is orange and the rest are gray, the same scheme
            // onPageSelected applies.
            mPageIcons[activePage].setImageResource(R.drawable.page_circle_orange);
        }
    }

    private void updateUI(int position)
    {
        WellnessPagerAdapter pagerAdapter = (WellnessPagerAdapter) mWellnessPager.getAdapter();

        if (pagerAdapter != null)
        {
            // Tooltips on every page are closed, not just the one being left, so only the newly
            // selected page can show one afterwards.
            pagerAdapter.closeTooltips();
            WellnessPagerPage selectedPage = pagerAdapter.pages.get(position);

            updateTimeFrame(position);

            selectedPage.hideShowContent();

            updateNavigationArrows(selectedPage);
        }
    }

    // Update the time frame of the displayed report
    //
    private void updateTimeFrame(int pagePosition)
    {
        WellnessPagerAdapter pagerAdapter = (WellnessPagerAdapter) mWellnessPager.getAdapter();

        if (pagerAdapter != null)
        {
            WellnessPagerPage selectedPage = pagerAdapter.pages.get(pagePosition);
            // Only pages with a full week have a chart. Its series data is the DataClass list
            // built by getData, ordered oldest first.
            if (selectedPage.weeklyValues.size() == 7)
            {
                // The chart is the only child that refresh adds, hence index 0.
                RadCartesianChartView chartView = (RadCartesianChartView) selectedPage.contentView.getChildAt(0);
                LineSeries series = (LineSeries) chartView.getSeries().get(0);
                @SuppressWarnings("unchecked")
                ArrayList<DataClass> data = (ArrayList<DataClass>) series.getData();
                // For earlier weeks the label is the first and last day categories joined by " -
                // "; for the latest week a fixed string is shown.
                if (mWeekOffset > 0)
                {
                    DataClass first = data.get(0);
                    DataClass last = data.get(data.size() - 1);
                    StringBuffer sb = new StringBuffer(first.category);
                    sb.append(" - ");
                    sb.append(last.category);
                    mTimeFrame.setText(sb.toString());
                }
                else
                {
                    mTimeFrame.setText(getResources().getString(R.string.wellness_last_week)); 
                }
            }
            else
            {
                mTimeFrame.setText("-");
            }
        }
    }

    /*
     * Update the visibility status of the previous week_offset and next week_offset buttons depending on current week_offset and the page
     * from the PagerView containing the longest week_offset.
     */
    private void updateNavigationArrows(WellnessPagerPage selectedPage)
    {
        // Example with maxWeeksBack 2: offset 0 shows only the back arrow, offset 1 shows both,
        // and offset 2 or more shows only the forward arrow. With maxWeeksBack 0, both arrows are
        // hidden at offset 0.
        if (mWeekOffset == 0)
        {
            mPrevWeekButton.setVisibility(selectedPage.maxWeeksBack > 0 ? View.VISIBLE : View.INVISIBLE);
            mNextWeekButton.setVisibility(View.INVISIBLE);
        }
        else if (mWeekOffset >= selectedPage.maxWeeksBack)
        {
            mPrevWeekButton.setVisibility(View.INVISIBLE);
            mNextWeekButton.setVisibility(View.VISIBLE);
        }
        else
        {
            mPrevWeekButton.setVisibility(View.VISIBLE);
            mNextWeekButton.setVisibility(View.VISIBLE);
        }

        // The enabled state follows visibility, so an invisible arrow cannot receive clicks.
        mPrevWeekButton.setEnabled(mPrevWeekButton.getVisibility() == View.VISIBLE);
        mNextWeekButton.setEnabled(mNextWeekButton.getVisibility() == View.VISIBLE);
    }
    
    /*
     * Open tooltip on top of data point
     */
    private void openTooltip(int position)
    {
        WellnessPagerAdapter pagerAdapter = (WellnessPagerAdapter) mWellnessPager.getAdapter();
        if (pagerAdapter != null)
        {
            // mDrawerState is kept by the base class; no tooltip is opened unless the drawer is
            // idle.
            if (mDrawerState == DrawerLayout.STATE_IDLE)
            {
                WellnessPagerPage selectedPage = pagerAdapter.pages.get(position);

                // Pages without a full week have no chart or series to open a tooltip on.
                if (selectedPage.weeklyValues.size() == 7)
                {
                    RadCartesianChartView chartView = (RadCartesianChartView) selectedPage.contentView.getChildAt(0);
                    LineSeries series = (LineSeries) chartView.getSeries().get(0);
                    DataPointCollection<DataPoint> collection = series.model().dataPoints();
                    // Without a remembered point, the last of the seven points is used: index 6,
                    // the most recent day.
                    DataPoint selectedDataPoint = collection.get(selectedPage.selectedIndex == -1 ? collection.size() - 1 : selectedPage.selectedIndex);
                    
                    selectedPage.openTooltip(selectedDataPoint);
                }
            }
        }
    }
    
    /*
     * Close tooltip if currently open 
     */
    private void closeTooltip(int position)
    {
        WellnessPagerAdapter pagerAdapter = (WellnessPagerAdapter) mWellnessPager.getAdapter();
        if (pagerAdapter != null)
        {
            WellnessPagerPage selectedPage = pagerAdapter.pages.get(position);
            selectedPage.closeTooltip();
        }
    }

    /*
     * Close the tooltip while the content is scrolling and reopen it once scrolling stops.
     */
    private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener()
    {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {

            // Reopening here happens only for a remembered point, unlike page swipes, which also
            // open one at the latest week.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
            {
                WellnessPagerAdapter pagerAdapter = (WellnessPagerAdapter) mWellnessPager.getAdapter();
                if (pagerAdapter != null)
                {
                    WellnessPagerPage selectedPage = pagerAdapter.pages.get(mCurrentPage);
                    if (selectedPage.selectedIndex != -1)
                    {
                        openTooltip(mCurrentPage);
                    }
                }
            }
            else
            {
                // Any non-idle scroll state, touch scrolling or flinging, closes the current
                // page's tooltip.
                closeTooltip(mCurrentPage);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
            // No op
        }
    };

    /*
     * Method to update the content for the page icons and actions when the pager is flipped to a new page.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener()
    {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
            // No op
        }

        @Override
        public void onPageSelected(int position)
        {
            // Updated first, because updateUI and later tooltip calls read mCurrentPage.
            mCurrentPage = position;

            if (mPageIcons != null)
            {
                for (int i = 0; i < mPageIcons.length; i++)
                {
                    mPageIcons[i].setImageResource(position == i ? R.drawable.page_circle_orange : R.drawable.page_circle_gray);
                }
            }

            updateUI(position);
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {
            // At the latest week the tooltip opens once the swipe settles. At earlier weeks, every
            // scroll state change clears the current page's remembered point instead, and no
            // tooltip is opened.
            if (state == ViewPager.SCROLL_STATE_IDLE && mWeekOffset == 0) 
            {
                openTooltip(mCurrentPage);
            }
            else if (mWeekOffset > 0)
            {
                WellnessPagerAdapter pagerAdapter = (WellnessPagerAdapter) mWellnessPager.getAdapter();
                if (pagerAdapter != null)
                {
                    WellnessPagerPage selectedPage = pagerAdapter.pages.get(mCurrentPage);
                    selectedPage.selectedIndex = -1; 
                }
            }
        }
    };

    
    /*
     * Member class for the content contained in a PagerView item.  Implementation for any changes to the display of 
     * the data within a PagerView will be performed here.
     * 
     */
    private class WellnessPagerPage
    {
        // Static values to set look and theme of chart
        //
        private final int Y_AXIS_LABEL_INTERVAL = 3;
        private final int X_AXIS_LABEL_INTERVAL = 6;

        private final int TICK_COUNT = 7;
        private final int LINE_THICKNESS = 1;
        /**
         * MIN_VALUE and MAX_VALUE fix the vertical axis at three standard deviations below and
         * above the average, which is plotted at 0.
         */
        private final int MAX_VALUE = 3;
        private final int MIN_VALUE = -3;

        private View page;
        private FrameLayout contentView;

        private TextView title;
        private TextView avgText;
        private TextView noDataText;
        /**
         * Maps each plotted value, cast to float, to the text the tooltip shows for that day.
         * Because keys are floats, getData nudges each day's value so clamped days do not collide.
         */
        final HashMap<Float, String> dataPointMap;
        private int labelSize;
        private int labelMargin;
        private int annotationStrokeWidth;

        private WellnessBehaviorItem item;
        private ArrayList<String> weeklyValues;
        /**
         * 0 when the week's seven values end at the requested position. Negative when the slice
         * was taken from the oldest values instead; getData shifts the first date by it.
         */
        private int dayOffset;
        private String minLabelText;
        private String maxLabelText;
        private String averageLabelText;
        private ChartTooltipBehavior chartTooltipBehavior;
        /**
         * Weeks available before the latest one, computed as ceil(count / 7) - 1. For example, 21
         * values give 2 and 22 give 3, while an empty list gives -1, so every offset yields an
         * empty week.
         */
        private int maxWeeksBack;
        /**
         * Index of the data point the tooltip last opened on, or -1 for none.
         */
        private int selectedIndex;
        

        public WellnessPagerPage(WellnessBehaviorItem wellnessItem)
        {

            // Inflated against the pager for its layout params but not attached; instantiateItem
            // attaches it.
            page = LayoutInflater.from(getMainActivity()).inflate(R.layout.wellness_pager_page, mWellnessPager, false);
            contentView = (FrameLayout) page.findViewById(R.id.content_view);
            title = (TextView) page.findViewById(R.id.wellness_page_title);
            avgText = (TextView) page.findViewById(R.id.wellness_average_text);
            noDataText = (TextView) page.findViewById(R.id.wellness_no_data_text);
            dataPointMap = new HashMap<Float, String>();
            // Dimensions and texts are read once per page and reused on every refresh.
            labelSize = getResources().getDimensionPixelSize(R.dimen.wellness_axis_label_text_size);
            labelMargin = getResources().getDimensionPixelSize(R.dimen.wellness_axis_label_margin);
            annotationStrokeWidth = getResources().getDimensionPixelSize(R.dimen.wellness_annotation_stroke_width);
            minLabelText = getResources().getString(R.string.wellness_below_text);
            maxLabelText = getResources().getString(R.string.wellness_above_text);

            // Sub types 2 and 3 use the early/late strings for the axis extremes; all others keep
            // below/above.
            switch (wellnessItem.getBehaviorSubType())
            {
            case 2:
            case 3:
                minLabelText = getResources().getString(R.string.wellness_early_text);
                maxLabelText = getResources().getString(R.string.wellness_late_text);
                break;
            }

            refresh(wellnessItem);
        }

        public View getPage()
        {
            return page;
        }

        /*
         * Change the values held by the wellness pager page to the ones contained in
         * in the wellnessItem instance.  This includes updating the drawn content. 
         */
        public void refresh(WellnessBehaviorItem behaviorItem)
        {
            // Reset on each refresh. Restored selections survive only because the adapter
            // constructor assigns them after this has run.
            selectedIndex = -1;
            item = behaviorItem;
            // Number of weeks available before the most recent one
            //
            maxWeeksBack = (int)(Math.ceil(behaviorItem.getBehaviorValues().size()/7.0) - 1);
            // Must come after maxWeeksBack, which getWeeklyValues reads.
            weeklyValues = getWeeklyValues(behaviorItem.getBehaviorValues());

            // Removing the old chart first means a week without seven values leaves the content
            // empty and only the no-data text visible.
            contentView.removeAllViews(); // Clear all views before proceeding
            if (weeklyValues.size() == 7)
            {
                title.setText(behaviorItem.getBehaviorName());

                // The text becomes the localized average label, then ":  ", then the formatted
                // average.
                StringBuilder sb = new StringBuilder(getResources().getString(R.string.wellness_average_text));
                sb.append(":  ");

                // Check Behavior Sub type to know how to format average display
                //
                switch (behaviorItem.getBehaviorSubType())
                {
                case 1:
                case 2:
                case 3:

                    // Sub types 1 to 3 treat the average as minutes past midnight. Sub type 1 gets
                    // its axis label from getDisplayStringFromDate, while 2 and 3 use the shared
                    // time formatter without its extra flag.
                    boolean isTotalSleepTime = (behaviorItem.getBehaviorSubType() == 1);

                    Date displayDate = getDisplayDateFromValue(behaviorItem.getBehaviorAverage());

                    sb.append(StringUtils.getWellnessTimeFormatted(getMainActivity(), displayDate.getTime(), isTotalSleepTime, true));

                    if (isTotalSleepTime)
                    {
                        averageLabelText = getDisplayStringFromDate(displayDate);
                    }
                    else
                    {
                        averageLabelText = StringUtils.getWellnessTimeFormatted(getMainActivity(), displayDate.getTime(), false, false);
                    }
                    break;
                default:
                    // Other sub types show the raw average, two spaces, then the behavior
                    // description; the axis label is the raw average alone.
                    sb.append(String.valueOf(behaviorItem.getBehaviorAverage()));
                    sb.append("  ");
                    sb.append(behaviorItem.getBehaviorDescription());

                    averageLabelText = String.valueOf(behaviorItem.getBehaviorAverage());
                    break;
                }

                avgText.setText(sb.toString());

                // Add the chart
                //
                contentView.addView(createBehaviorGraph(behaviorItem));

            }
            hideShowContent();
        }

        // Show the proper content, depending on if the week selected contains data 
        //
        private void hideShowContent()
        {
            // If the view was refreshed based on scrolling to a different week then hide all views
            //
            boolean showViews = (weeklyValues.size() == 7);

            int visibility = showViews ? View.VISIBLE : View.GONE;
            title.setVisibility(visibility);
            avgText.setVisibility(visibility);

            // Inverted so the no-data text shows exactly when the title and average are hidden.
            showViews = !showViews;

            visibility = showViews ? View.VISIBLE : View.GONE;
            noDataText.setVisibility(visibility);
        }
        
        /*
         * Open tooltip on top of data point
         */
        private void openTooltip(DataPoint dataPoint)
        {
            // A tooltip that is already displayed is left open, but the selection is still updated
            // to the passed point.
            if (!chartTooltipBehavior.isTooltipDisplayed())
            {
                if (shouldOpenTooltip(dataPoint))
                {
                    chartTooltipBehavior.open(dataPoint);
                }
            }

            updateSelectedIndex(dataPoint);
        }
        
        // Only open the tooltip when the data point lies within the visible content
        //
        private boolean shouldOpenTooltip(DataPoint dataPoint)
        {
            // Two bounds checks. The first takes the point's Y measured up from the pager's bottom
            // and requires it to be above the content bottom. The second places the point below
            // the title and average texts, offsets it by the pager's visible top, and requires the
            // result to be above the bottom of the pager's visible rectangle.
            int contentViewTop = mContent.getTop();
            int contentViewBottom = mContent.getBottom();
            
            int dataPointTop = mWellnessPager.getTop() + (mWellnessPager.getMeasuredHeight() - (int)dataPoint.getCenterY());
            
            int localY = title.getMeasuredHeight() + avgText.getMeasuredHeight() + (int) dataPoint.getCenterY();
            int globalY = mWellnessPager.getTop() + contentViewTop + localY;

            Rect drawingBounds = new Rect();
            mWellnessPager.getGlobalVisibleRect(drawingBounds);
            int tooltipTop = drawingBounds.top + globalY;
            
            return dataPointTop < contentViewBottom && tooltipTop < drawingBounds.bottom;
        }
        
        /*
         * Close tooltip if currently open
         */
        private void closeTooltip()
        {
            // Null until a chart has been created, because the behavior is built only in
            // createBehaviorGraph.
            if (chartTooltipBehavior != null && chartTooltipBehavior.isTooltipDisplayed())
            {
                chartTooltipBehavior.close();
            }
        }

        /*
         * Build a RadCartesianChartView for the passed WellnessBehaviorItem.  This method uses a LineSeries annotated by 
         * a green line to show behavior toward average.
         */
        private RadCartesianChartView createBehaviorGraph(WellnessBehaviorItem behaviorItem)
        {
            RadCartesianChartView chart = new RadCartesianChartView(getMainActivity());

            // Set up Vertical axis
            //
            LinearAxis verticalAxis = new LinearAxis();
            verticalAxis.setLabelFormat("%.0f");
            verticalAxis.setLabelMargin(labelMargin);
            verticalAxis.setLabelSize(labelSize);
            verticalAxis.setLabelTextColor(Color.GRAY);

            verticalAxis.setTickColor(0x000000);
            verticalAxis.setLineColor(0x000000);
            verticalAxis.setCanApplyPalette(false);
            verticalAxis.setLabelInterval(Y_AXIS_LABEL_INTERVAL);
            verticalAxis.setDesiredTickCount(TICK_COUNT);
            verticalAxis.setMinimum(MIN_VALUE);
            verticalAxis.setMaximum(MAX_VALUE);
            // Only the ticks at -3, 0 and 3 get text and every other tick label is blank, so the
            // axis reads as below or early, the average, and above or late.
            verticalAxis.setLabelValueToStringConverter(new Function<Object, String>() {
                @Override
                public String apply(Object s)
                {
                    MajorTickModel tickModel = ((MajorTickModel) s);
                    if (tickModel.value() == MIN_VALUE)
                    {
                        return minLabelText;
                    }
                    else if (tickModel.value() == MAX_VALUE)
                    {
                        return maxLabelText;
                    }
                    else if (tickModel.value() == 0)
                    {
                        // averageLabelText is set by refresh before the chart is built.
                        return averageLabelText;
                    }

                    return "";
                }
            });

            // Set up Horizontal axis
            //
            CategoricalAxis horizontalAxis = new CategoricalAxis();
            horizontalAxis.setLabelFitMode(AxisLabelFitMode.MULTI_LINE);
            horizontalAxis.setMajorTickInterval(X_AXIS_LABEL_INTERVAL);
            horizontalAxis.setLabelMargin(labelMargin);
            horizontalAxis.setLabelSize(labelSize);
            horizontalAxis.setLabelTextColor(Color.GRAY);

            horizontalAxis.setTickColor(0x000000);
            horizontalAxis.setLineColor(0x000000);
            horizontalAxis.setPlotMode(AxisPlotMode.ON_TICKS_PADDED);
            horizontalAxis.setCanApplyPalette(false);

            // Get the value from the average anf standard deviation
            //
            final double stdDev = behaviorItem.getBehaviorStandardDeviation();
            final float avg = (float) behaviorItem.getBehaviorAverage();

            // Add chart tooltip behavior
            //
            chart.getBehaviors().add(createChartTooltipBehavior(horizontalAxis));

            // Create Line series with custom DataPointIndicatorRenderer
            LineSeries series = new LineSeries();
            // The thickness is 2 dp converted to pixels.
            series.setStrokeThickness(Util.getDimen(TypedValue.COMPLEX_UNIT_DIP, LINE_THICKNESS * 2));
            series.setCategoryBinding(new FieldNameDataPointBinding("category"));
            series.setValueBinding(new FieldNameDataPointBinding("value"));
            series.setStrokeColor(Color.LTGRAY);
            series.setCanApplyPalette(false);
            // getData also fills dataPointMap with the tooltip text for each plotted value.
            series.setData(getData(behaviorItem));
            // chartTooltipBehavior must already be assigned by createChartTooltipBehavior above,
            // because the renderer keeps this reference to mark the selected point.
            series.setDataPointIndicatorRenderer(new CustomDataPointIndicatorRenderer(series, chartTooltipBehavior, avg,  (float)stdDev));

            // Add the axes and series
            //
            chart.setVerticalAxis(verticalAxis);
            chart.setHorizontalAxis(horizontalAxis);

            chart.getSeries().add(series);

            // Set up grid
            //
            CartesianChartGrid grid = new CartesianChartGrid();
            grid.setMajorYLinesRenderMode(7);
            grid.setLineColor(Color.GRAY);
            grid.setLineThickness(1.0f);
            grid.setMajorLinesVisibility(2);
            grid.setStripLinesVisibility(0);
            grid.setCanApplyPalette(false);
            grid.setMajorYLineDashArray(new float[] { 10, 10 });
            chart.setGrid(grid);

            // Add annotation lines set to average, only average line needed no std above and below lines needed.
            //
            CartesianGridLineAnnotation annotation = new CartesianGridLineAnnotation(verticalAxis, 0);
            // Drawn at 0 on the vertical axis, which is the average, because plotted values are
            // deviations from it.
            annotation.setStrokeColor(getResources().getColor(R.color.button_green));
            annotation.setStrokeWidth(annotationStrokeWidth);
            annotation.setCanApplyPalette(false);
            annotation.setClipToPlotArea(false);
            chart.getAnnotations().add(annotation);

            return chart;
        }

        private void updateSelectedIndex(DataPoint selectedDataPoint)
        {
            // index() is the position within the series, the same position the fragment's
            // openTooltip passes back to collection.get.
            selectedIndex = selectedDataPoint.index();
        }

        /**
         * Builds a tap-triggered tooltip behavior and, as a side effect, stores it in
         * chartTooltipBehavior; the renderer, openTooltip and closeTooltip all use that field.
         */
        private ChartTooltipBehavior createChartTooltipBehavior(CategoricalAxis axis)
        {
            // Create a custom tooltip adapter to display graphical information about tooltip
            //
            final CustomTooltipAdapter customTooltipAdapter = new CustomTooltipAdapter(getMainActivity(), axis);

            // Create a tooltip behavior.
            //
            chartTooltipBehavior = new ChartTooltipBehavior(getMainActivity()) {
                @Override
                protected TooltipPresenterBase createPresenter(Context context)
                {
                    return new RadTooltipView(context, this) {

                        @Override
                        protected RadRect adjustPosition(RadRect chartDataRectInScreenCoordinates, Point tapScreenCoordinates)
                        {
                            // After the default placement, the point nearest the tap is recorded
                            // as the selection, so taps keep selectedIndex in step with the
                            // visible tooltip.
                            RadRect adjustedRect = super.adjustPosition(chartDataRectInScreenCoordinates, tapScreenCoordinates);
                            
                            DataPoint selectedPoint = chartTooltipBehavior.getLastChartContext().getClosestDataPoint().getDataPoint();
                            updateSelectedIndex(selectedPoint);
                            
                            // A rectangle whose top is below 1 px is moved down by the tap's Y
                            // coordinate.
                            if (adjustedRect != null && adjustedRect.getY() < 1.0)
                            {
                                adjustedRect = new RadRect(adjustedRect.getX(), adjustedRect.getY() + tapScreenCoordinates.y, adjustedRect.getWidth(), adjustedRect.getHeight()); 
                            }

                            return adjustedRect;
                        }
                    };

                }

                @Override
                public TooltipContentAdapter contentAdapter()
                {
                    return customTooltipAdapter;
                }
            };

            // Set a Trigger mode of Tap
            //
            chartTooltipBehavior.setTriggerMode(TooltipTriggerMode.TAP);

            return chartTooltipBehavior;
        }

        /*
         * This converts a value from the server in minutes past midnight to an hour and minutes to be used 
         * to create a time string.
         * 
         */
        private Date getDisplayDateFromValue(double value)
        {
            // Example: 425 gives hour 7 and minute 5. Any fraction is dropped, and the date,
            // seconds and milliseconds come from the current time.
            int hour = (int) (value / 60);
            int mins = ((int) value) % 60;

            Calendar cal = Calendar.getInstance();

            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, mins);
            return cal.getTime();
        }

        /*
         * Convert the time value to a label for data points.
         */
        private String getDisplayStringFromDate(Date date)
        {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            // Hour and minute are written with %d and no padding.
            return String.format("%d:%d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
        }

        /*
         * Convert the wellness item (a set of values per day) into an ArrayList of DataClass instances to be used by the RadChart API
         */
        private ArrayList<DataClass> getData(WellnessBehaviorItem behaviorItem)
        {
            ArrayList<DataClass> data = new ArrayList<DataClass>();

            // Create date item for the first displayed day
            //
            Date startDate;
            Calendar cal = Calendar.getInstance();
            // Moves back (offset + 1) weeks minus dayOffset. For a normal slice at offset 0 this
            // is 7 days ago, and each loop pass adds one day, so the newest point falls on
            // yesterday.
            cal.add(Calendar.DATE, (mWeekOffset + 1) * -7 - dayOffset);  // Start with the oldest of the displayed entries
            startDate = cal.getTime();

            // Create variable used to offset the data values this will be incremented every time
            // the data value is used in order not to give the data points the same y value
            //
            float dataDifferentiator = .000001f;

            // Create DataClass of results to be displayed for the week requested.  Starting with the oldest date of the
            // last 7 days available to currently today's data.
            //
            for (String value : weeklyValues)
            {
                DataClass dataClass;

                dataClass = new DataClass();
                // Each category is that day's formatted date. updateTimeFrame joins these into the
                // range label, and the renderer compares them to find the selected point.
                dataClass.category = StringUtils.getWellnessDateFormatted(getMainActivity(), startDate.getTime());

                // Extract the value from the behaviorItem and convert it to a float based on the standard deviation of the
                // item.
                //
                int dailyValue = Integer.valueOf(value);
                // The sign is flipped below so values above the average plot as positive. Example:
                // average 420, deviation 30 and a day of 480 give a distance of -60, which is -2
                // deviations and becomes 2 after the flip. A zero deviation plots every day at 0.
                double distance = behaviorItem.getBehaviorAverage() - dailyValue;
                double devs = behaviorItem.getBehaviorStandardDeviation() != 0 ? (distance / behaviorItem
                        .getBehaviorStandardDeviation()) : 0;
                devs = devs * -1;

                // We want to put all of the data on the chart so we clamp everything above 2.8
                // and below -2.8 so the line will stay within the border
                //                
                if (devs > 0)
                {
                    // With the same numbers, a day of 540 gives 4, clamped to about 2.8 plus the
                    // current nudge. The nudge grows each day, so clamped days get distinct values
                    // and distinct map keys.
                    devs = Math.min(devs, 2.8f + dataDifferentiator);
                }
                if (devs < 0)
                {
                    devs = Math.max(devs, -2.8f - dataDifferentiator);
                }

                dataDifferentiator += .000001f;

                // The same float cast is used for the map key, so the tooltip's lookup by the
                // point's value cast to float finds it.
                dataClass.value = (float) devs;
                data.add(dataClass);

                // Add item to the datapoint map for display values at tap event
                //
                addToDataPointMap((float) devs, dailyValue, behaviorItem.getBehaviorSubType());

                cal.add(Calendar.DATE, 1);
                startDate = cal.getTime();
            }

            return data;
        }

        private void addToDataPointMap(Float key, int value, int behaviorSubType)
        {
            // Sub types 1 to 3 convert the value from minutes past midnight to a time string,
            // using the same formatting per sub type as the average in refresh; other sub types
            // show the number itself.
            switch (behaviorSubType)
            {
            case 1:
            case 2:
            case 3:
                
                Date dateFromValue = getDisplayDateFromValue(value);
                boolean isTotalSleepTime = (behaviorSubType == 1);
                if (isTotalSleepTime)
                {
                    dataPointMap.put(key, getDisplayStringFromDate(dateFromValue));
                }
                else
                {
                    dataPointMap.put(key, StringUtils.getWellnessTimeFormatted(getMainActivity(), dateFromValue.getTime(), false, false));
                }
                
                break;
            default:
                dataPointMap.put(key, String.valueOf(value));
                break;
            }
        }

        /*
         * Create an ArrayList<Strings> containing the last 7 days available from GetWellnessBehaviorResponse
         */
        private ArrayList<String> getWeeklyValues(ArrayList<Integer> values)
        {
            ArrayList<String> weeklyValues = new ArrayList<String>();

            // weekOffset is greater then max so break out of method and return empty set.
            if (mWeekOffset > maxWeeksBack)
            {
                return weeklyValues;
            }

            int size = values.size();
            // Start of the requested week, counted back from the newest value. Example: 20 values
            // at offset 1 give 20 - 14 = 6, so values 6 to 12 are shown and dayOffset is 0.
            int start = size - ((mWeekOffset + 1) * 7);

            if (start >= 0)
            {
                // Seven values, oldest first, ending at the newest value when the offset is 0.
                for (int i = start; i < start + 7; i++)
                {
                    weeklyValues.add(String.valueOf(values.get(i)));
                }

                dayOffset = 0;
            }
            else
            {
                // When the requested week reaches past the oldest value, the first seven values
                // are shown instead. This reads at most values 0..6; with fewer than 7 values in
                // total the set stays short and no chart is drawn.
                for (int i = 0; i < Math.min(7, size); i++)
                {
                    weeklyValues.add(String.valueOf(values.get(i)));
                }

                // Example: 10 values at offset 1 give a start of -4. Values 0 to 6 are shown, and
                // getData moves the first date 14 - 4 = 10 days back, the same date value 0 has at
                // offset 0.
                dayOffset = start; // Save the offset to be used in creating the axis values
            }

            return weeklyValues;
        }

        /**
         * Member class used to set content for the tooltip
         * 
         */
        private class CustomTooltipAdapter extends ChartTooltipContentAdapter
        {
            CategoricalAxis axis;

            public CustomTooltipAdapter(Context context, CategoricalAxis axis)
            {
                super(context);
                this.axis = axis;
            }

            @Override
            public View getView(Object[] targets)
            {
                Object category = ((CategoricalDataPoint) targets[0]).getCategory();

                // Looks up the points for the tapped category on the axis and uses the first match
                // for both the color and the value text.
                List<DataPoint> categoryPoints = axis.getDataPointsForValue(category);
                CategoricalDataPoint categoricalDataPoint = (CategoricalDataPoint)(categoryPoints.get(0));
                
                // A fresh layout is inflated for every tooltip shown.
                LinearLayout tooltipLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.tooltip_layout, null, false);
                TextView categoryView = (TextView) tooltipLayout.findViewById(R.id.category_view);
                TextView valueView = (TextView) tooltipLayout.findViewById(R.id.value_view);
                
                // The color resource returned for the point's value tints the tooltip background,
                // its border and the presenter's pointer alike.
                int backgroundColor = CardWellnessFragment.getBehaviorColor(categoricalDataPoint.getValue());
                GradientDrawable background = (GradientDrawable)tooltipLayout.getBackground();
                background.setColor(context.getResources().getColor(backgroundColor));
                background.setStroke(1, context.getResources().getColor(backgroundColor));
                
                categoryView.setText(category.toString());

                float pointValue = (float)categoricalDataPoint.getValue();
                // The key is the plotted value cast to float, matching the keys written by
                // addToDataPointMap.
                valueView.setText(dataPointMap.get(pointValue));
                
                // The presenter is the RadTooltipView created in createChartTooltipBehavior, which
                // is why this cast holds.
                RadTooltipView radTooltipView = (RadTooltipView)chartTooltipBehavior.getPopupPresenter();
                radTooltipView.pointerLayout().setPointerColor(context.getResources().getColor(backgroundColor));

                return tooltipLayout;
            }
        }
        
    }

    private class WellnessBehaviorRequestListener extends BaseMainActivityTokenRequestListener<GetWellnessBehaviorResponse>
    {
        public WellnessBehaviorRequestListener(WellnessBehaviorRequest request)
        {
            super(WellnessBehaviorFragment.this.getApplicationInstance(), WellnessBehaviorFragment.this.getMainActivity(), request);
        }

        @Override
        protected void notifyTokenValid(final GetWellnessBehaviorResponse response)
        {
            // Cached before the UI update is posted, so onStart can show this response without a
            // new request.
            cacheResponse(response);
            // View changes are posted to the UI thread.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    updateWellnessItems(response.getBehaviorList());
                }
            });
        }

        @Override
        protected void doRequestFinished()
        {
            // Runs when the request ends. On a successful response, the pull-to-refresh indicator
            // is stopped by updateWellnessItems.
            hideProgressIndicator();
        }
    }

    /*
     * Custom DataPointIndicatorRenderer to show unique color and description on LineSeries graph.
     */
    private class CustomDataPointIndicatorRenderer extends DataPointIndicatorRenderer
    {
        ChartTooltipBehavior chartTooltipBehavior;
        float average;
        float standardDeviation;
        Paint unusual;
        Paint notable;
        Paint routine;
        Bitmap donutUnusual;
        Bitmap donutNotable;
        Bitmap donutRoutine;
        Bitmap donutSelected;
        
        
        /**
         * Band edges in standard deviations: up to 1 away is routine, up to 2 is notable, and
         * anything beyond is unusual.
         */
        float positiveGreenValue;
        float negativeGreenValue;
        float positiveOrangeValue;
        float negativeOrangeValue;

        public CustomDataPointIndicatorRenderer(ChartSeries owner, ChartTooltipBehavior chartTooltipBehavior, float avg, float stdDev)
        {
            super (owner);
            this.chartTooltipBehavior = chartTooltipBehavior;
            average = avg;
            standardDeviation = stdDev;

            // Each paint multiplies its color over the bitmap; these paints are used only when
            // drawing the selected donut.
            unusual = new Paint();
            unusual.setAntiAlias(true);
            unusual
                    .setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.button_red), PorterDuff.Mode.MULTIPLY));

            notable = new Paint();
            notable.setAntiAlias(true);
            notable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.button_orange),
                    PorterDuff.Mode.MULTIPLY));

            routine = new Paint();
            routine.setAntiAlias(true);
            routine.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.button_green), PorterDuff.Mode.MULTIPLY));
            
            donutUnusual = BitmapFactory.decodeResource(getResources(), R.drawable.donut_red);
            donutNotable = BitmapFactory.decodeResource(getResources(), R.drawable.donut_orange);
            donutRoutine = BitmapFactory.decodeResource(getResources(), R.drawable.donut_green);
            donutSelected = BitmapFactory.decodeResource(getResources(), R.drawable.donut_selected);
            
            positiveGreenValue = 1.0f;
            negativeGreenValue = -1.0f;
            positiveOrangeValue = 2.0f;
            negativeOrangeValue = -2.0f;
        }

        @Override
        protected void drawDataPointIndicator(Canvas canvas, float x, float y)
        {
            float value = 0;
            // Get correct point to determine correct color style to use (unusual, notable, routine)
            
            DataPointCollection<DataPoint> collection = owner.model()
                    .dataPoints();
            DataPoint selectedDataPoint = null;
            // The renderer receives only screen coordinates, so the matching point is found by
            // comparing truncated layout slot positions. If none matches, value stays 0 and the
            // routine style is used.
            for (DataPoint dataPoint : collection)
            {
                int dpX = (int)dataPoint.getLayoutSlot().getX();
                int dpY = (int)dataPoint.getLayoutSlot().getY();

                if (dpX == (int)x && dpY == (int)y)
                {
                    DataClass dataClass = (DataClass)dataPoint.getDataItem();
                    value = dataClass.value;
                    selectedDataPoint = dataPoint;
                    break;
                }
            }
            
            Paint paint;
            Bitmap bitmapToUse;
            
            // Example: 0.5 is routine, 1.5 and -1.5 are notable, and 2.5 is unusual. 1 is routine
            // and -1 is notable, because each band includes its upper edge but not its lower one.
            if ((value <= positiveGreenValue && value > negativeGreenValue))
            {                
                paint = routine;
                bitmapToUse = donutRoutine;
            }
            else if ((value <= positiveOrangeValue && value > positiveGreenValue)
                    || (value <= negativeGreenValue && value > negativeOrangeValue))
            {
                paint = notable;
                bitmapToUse = donutNotable;
            }
            else
            {
                paint = unusual;
                bitmapToUse = donutUnusual;
            }
            
            // If data point is selected item then set its indicator to be selected, otherwise use value determined above
            //
            boolean dataPointIsSelected = false;
            
            // There is no context before the first tap, in which case nothing is drawn as
            // selected.
            ChartDataContext chartDataContext = chartTooltipBehavior.getLastChartContext();
            if (chartDataContext != null)
            {
                DataPointInfo dataPointInfo = chartDataContext.getClosestDataPoint();
                if (dataPointInfo != null)
                {
                    DataPoint dataPointFromLastChartContext = dataPointInfo.getDataPoint();
                    if (dataPointFromLastChartContext != null && selectedDataPoint != null) 
                    {
                        DataClass categoricalDataClass = (DataClass)dataPointFromLastChartContext.getDataItem();
                        DataClass dataClass = (DataClass)selectedDataPoint.getDataItem();
                        
                        // A point counts as selected only while the tooltip popup is open and its
                        // category equals that of the last tapped point.
                        if (dataClass.category.equalsIgnoreCase(categoricalDataClass.category) && chartTooltipBehavior.getPopupPresenter().isOpen())
                        {
                            bitmapToUse = donutSelected;
                            dataPointIsSelected = true;
                        }
                    }
                }       
            }

            // Centered on the point. The selected donut is tinted by its band's multiply filter,
            // while other donuts use the inherited indicator paint with their own colored bitmap.
            canvas.drawBitmap(bitmapToUse, x - bitmapToUse.getWidth() / 2, y - bitmapToUse.getHeight() / 2, dataPointIsSelected ? paint : pointIndicatorPaint);
        }
   
    }
}
