/*
 * Shows the wellness dashboard card: a swipeable pager with one page per behavior item from the
 * cached GetWellnessBehaviorResponse. shouldRefreshCard decides whether the cached response is new
 * and stores it in mLastResponse, and doDoRefreshCard then copies its behavior list and either
 * builds a new adapter or refreshes the existing pages in place. Each page compares the latest
 * reading with the average in standard-deviation units, clamped to ±3. That number picks the
 * status color and text and places a tooltip over a six-band colored bar. The static
 * getBehaviorColor holds the same color banding so it can be used without a page instance.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.businessobject.PermissionsManager;
import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.WellnessPermissionsChecker;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.response.BaseResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetWellnessBehaviorResponse;
import com.lorvirio.alarmmobile.android.webservice.response.WellnessBehaviorItem;
import com.telerik.widget.chart.engine.databinding.DataPointBinding;
import com.telerik.widget.chart.engine.databinding.FieldNameDataPointBinding;
import com.telerik.widget.chart.engine.series.combination.ChartSeriesCombineMode;
import com.telerik.widget.chart.visualization.cartesianChart.RadCartesianChartView;
import com.telerik.widget.chart.visualization.cartesianChart.axes.CategoricalAxis;
import com.telerik.widget.chart.visualization.cartesianChart.axes.LinearAxis;
import com.telerik.widget.chart.visualization.cartesianChart.series.categorical.BarSeries;

import java.util.ArrayList;

public class CardWellnessFragment extends AlarmCardFragment implements ReorderableCard
{
    /**
     * Last cached response seen by shouldRefreshCard; doRefreshCard reads it, so shouldRefreshCard
     * has to run first.
     */
    private GetWellnessBehaviorResponse mLastResponse;
    /**
     * Items shown by the pager; doRefreshCard compares its old size with the new list to choose
     * between a new adapter and an in-place refresh.
     */
    private ArrayList<WellnessBehaviorItem> mWellnessBehaviorItems;

    @Override
    protected void init(View view)
    {
        mViewPagerPage = (ViewPager) view.findViewById(R.id.card_wellness_pager);
        mPageIconLayout = (LinearLayout) view.findViewById(R.id.card_wellness_page_indicator_layout);

        // Starts empty, so the first non-empty response always counts as a size change and gets a
        // fresh adapter.
        mWellnessBehaviorItems = new ArrayList<WellnessBehaviorItem>();

        mLastResponse = null;

        mViewPagerPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int i, float v, int i2)
            {

            }

            @Override
            public void onPageSelected(int i)
            {
                // Highlights the indicator at the selected index and greys the rest, but only once
                // the indicator icons exist.
                if (mPageIcons != null)
                {
                    for (int ix = 0; ix < mPageIcons.length; ix++)
                    {
                        mPageIcons[ix].setImageResource(i == ix ? R.drawable.page_circle_orange : R.drawable.page_circle_gray);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i)
            {

            }
        });
    }

    @Override
    public PermissionsChecker getPermissionsChecker()
    {
        return new WellnessPermissionsChecker();
    }

    @Override
    public boolean canRefresh()
    {
        return true;
    }

    @Override
    protected boolean shouldRefreshCard()
    {
        // Four cases: no cached response means nothing to show; the first response seen, or one
        // that differs from the stored one, triggers a refresh; an equal one does not.
        boolean shouldRefresh = true;

        final GetWellnessBehaviorResponse newResponse = getCachedResponse(GetWellnessBehaviorResponse.class);

        if (newResponse == null)
        {
            shouldRefresh = false;
        }
        else if (mLastResponse == null)
        {
            mLastResponse = newResponse;
        }
        else if (mLastResponse.equals(newResponse))
        {
            shouldRefresh = false;
            // The equal response still replaces the stored reference, so later comparisons use the
            // newest object.
            mLastResponse = newResponse;
        }
        else
        {
            mLastResponse = newResponse;
        }

        return shouldRefresh;
    }

    @Override
    protected void doRefreshCard()
    {
        // The card is hidden here, but the data is still loaded below, so the pager stays current
        // if the card is shown again.
        if (!shouldShowCard(this))
        {
            toggleCard(false);
        }

        if (mLastResponse != null)
        {
            final ArrayList<WellnessBehaviorItem> behaviorItems = mLastResponse.getBehaviorList();

            // Measured before the clear below, because afterwards both lists would have the same
            // size.
            boolean countChanged = behaviorItems.size() != mWellnessBehaviorItems.size();

            mWellnessBehaviorItems.clear();

            for (final WellnessBehaviorItem behaviorItem : behaviorItems)
            {
                mWellnessBehaviorItems.add(behaviorItem);
            }

            if (mWellnessBehaviorItems.size() > 0)
            {
                // A new adapter is built only when the number of pages changes; otherwise
                // refreshPages reuses the existing page views, which requires equal lengths.
                if (countChanged)
                {
                    mViewPagerPage.setAdapter(new WellnessPagerAdapter(mWellnessBehaviorItems));
                }
                else
                {
                    ((WellnessPagerAdapter) mViewPagerPage.getAdapter()).refreshPages(mWellnessBehaviorItems);
                }
            }
            else
            {
                toggleCard(false);
            }
        }
    }

    @Override
    public int getCardTitleResource()
    {
        return R.string.menu_wellness;
    }

    @Override
    public Class getCardDataClass()
    {
        return GetWellnessBehaviorResponse.class;
    }

    @Override
    public <T extends BaseResponse> boolean cardHasData(T response)
    {
        // Both conditions are needed: the right response type and at least one behavior item,
        // matching the empty-list case that hides the card in doRefreshCard.
        return response instanceof GetWellnessBehaviorResponse && ((GetWellnessBehaviorResponse) response).getBehaviorList().size() > 0;
    }


    @Override
    protected int getContentLayoutResource()
    {
        return R.layout.card_wellness_fragment;
    }

    @Override
    public int getContainerId()
    {
        return 2113929233;
    }

    @Override
    public int getContainerParentId()
    {
        return R.id.dashboard_card_wellness;
    }

    @Override
    public int getCardTypeEnum()
    {
        return 12;
    }

    @Override
    public int getCardTitleResource(PermissionsManager pm)
    {
        return getCardTitleResource();
    }

    @Override
    protected AlarmFragment getFragmentToLaunch()
    {
        return new WellnessBehaviorFragment();
    }

    private class WellnessPagerAdapter extends PagerAdapter
    {
        /**
         * One page per behavior item, built eagerly in the constructor, so every page view exists
         * before the ViewPager asks for it.
         */
        private ArrayList<WellnessPagerPage> pages;

        public WellnessPagerAdapter(ArrayList<WellnessBehaviorItem> behaviors)
        {
            pages = new ArrayList<WellnessPagerPage>();

            for (final WellnessBehaviorItem behavior : behaviors)
            {
                pages.add(new WellnessPagerPage(behavior));
            }
        }

        @Override
        public int getCount()
        {
            return pages.size();
        }

        @Override
        public int getItemPosition(final Object object)
        {
            // POSITION_NONE makes the ViewPager treat every page as gone whenever the data set
            // changes, so it recreates all of them instead of keeping stale views.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object)
        {
            // instantiateItem returns the WellnessPagerPage rather than its view, so the match
            // here is made through getPage().
            return view == ((WellnessPagerPage) object).getPage();
        }

        @Override
        public Object instantiateItem(final ViewGroup collection, final int position)
        {
            WellnessPagerPage page = pages.get(position);
            // The pre-built view is added each time; destroyItem removes it again, so a page is
            // attached to the pager at most once.
            collection.addView(page.getPage(), 0);

            return page;
        }

        @Override
        public void destroyItem(final ViewGroup collection, final int position, final Object view)
        {
            collection.removeView(((WellnessPagerPage) view).getPage());
        }

        public void refreshPages(ArrayList<WellnessBehaviorItem> behaviorItems)
        {
            // The loop runs over pages, not the items. The item list must be at least as long as
            // pages.
            for (int i = 0; i < pages.size(); i++)
            {
                // Index i pairs each existing page with the item at the same position, so order in
                // the list decides which page shows which behavior.
                pages.get(i).refresh(behaviorItems.get(i));
            }
        }
    }

    private class WellnessPagerPage
    {
        /**
         * Inflated once with the pager as layout parent but not attached; the adapter adds and
         * removes it.
         */
        private View page;
        private WellnessBehaviorItem item;
        private TextView behaviorName;
        private TextView behaviorText;
        private TextView behaviorAverage;
        private TextView behaviorDescription;
        private TextView tooltip;
        private RelativeLayout graphRoot;
        private RelativeLayout noDataLayout;

        public WellnessPagerPage(WellnessBehaviorItem behaviorItem)
        {
            // attachToRoot is false so that only instantiateItem puts the view into the pager.
            page = LayoutInflater.from(getMainActivity()).inflate(R.layout.card_wellness_content_page, mViewPagerPage, false);

            behaviorName = (TextView) page.findViewById(R.id.card_wellness_behavior_name);
            behaviorText = (TextView) page.findViewById(R.id.card_wellness_behavior_text);
            behaviorAverage = (TextView) page.findViewById(R.id.card_wellness_page_average);
            behaviorDescription = (TextView) page.findViewById(R.id.card_wellness_page_description);
            graphRoot = (RelativeLayout) page.findViewById(R.id.card_wellness_graph);
            tooltip = (TextView) page.findViewById(R.id.tooltip_text);
            noDataLayout = (RelativeLayout) page.findViewById(R.id.card_wellness_no_data_layout);

            refresh(behaviorItem);
        }

        public View getPage()
        {
            return page;
        }

        public void refresh(final WellnessBehaviorItem behaviorItem)
        {
            // Stored before posting to the UI thread; the Runnable reads average, deviation, name
            // and values through this field.
            item = behaviorItem;

            // With no values there is nothing to score, so the else branch shows the no-data
            // layout and hides the average bar and text instead.
            if (behaviorItem.getBehaviorValues().size() > 0)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Only the last value is scored; the whole list is still passed to
                        // createGraph below.
                        int length = behaviorItem.getBehaviorValues().size();

                        //Get last value
                        final int value = behaviorItem.getBehaviorValues().get(length - 1);

                        //Get average and SD
                        double average = item.getBehaviorAverage();

                        double sd = item.getBehaviorStandardDeviation();

                        //Get SD of current value
                        double distance = average - value;
                        // Stays 0 when the deviation is 0, so every value then scores as average.
                        double sdValue = 0;

                        if (sd != 0)
                        {
                            // Positive means below average, because distance is average minus
                            // value; for example average 10, sd 2 and value 14 give -4 / 2 = -2.
                            sdValue = distance / sd;
                        }

                        //Clamp the current value to three standard deviations
                        if (sdValue > 3)
                        {
                            sdValue = 3;
                        }
                        else if (sdValue < -3)
                        {
                            sdValue = -3;
                        }

                        behaviorName.setText(item.getBehaviorName());

                        noDataLayout.setVisibility(View.GONE);
                        page.findViewById(R.id.card_average_bar).setVisibility(View.VISIBLE);
                        page.findViewById(R.id.card_wellness_average_text).setVisibility(View.VISIBLE);

                        // The same sdValue drives both color and text, so their bands agree: with
                        // -2, color is orange and text is above average.
                        int textColor = getBehaviorColor(sdValue);
                        behaviorText.setTextColor(getResources().getColor(textColor));
                        behaviorText.setText(getBehaviorText(sdValue));
                        behaviorAverage.setText(String.valueOf(average));
                        behaviorDescription.setText(item.getBehaviorDescription());
                        tooltip.setText(String.valueOf(value));
                        tooltip.getBackground().setColorFilter(getResources().getColor(textColor), PorterDuff.Mode.MULTIPLY);
                        graphRoot.addView(createGraph(item.getBehaviorValues()));

                        // Negated so values above average move the tooltip right: -2 becomes 2,
                        // and getTooltipPercentage(2) gives 5 / 6 ≈ 0.83 of the width.
                        sdValue = sdValue * -1;
                        double percAcross = getTooltipPercentage(sdValue);

                        LinearLayout tooltipContainer = (LinearLayout) page.findViewById(R.id.tooltip_container);

                        View one = new View(getMainActivity());
                        // Zero-size spacers with weights percAcross and 1 - percAcross split the
                        // space left next to the tooltip, pushing it that fraction of the way
                        // across.
                        LinearLayout.LayoutParams paramsOne = new LinearLayout.LayoutParams(0, 0, (float) percAcross);
                        one.setLayoutParams(paramsOne);

                        View two = new View(getMainActivity());
                        LinearLayout.LayoutParams paramsTwo = new LinearLayout.LayoutParams(0, 0, 1 - (float) percAcross);
                        two.setLayoutParams(paramsTwo);

                        // Clears the spacers added by the previous refresh, then re-adds the
                        // tooltip between the new pair in order: left spacer, tooltip, right
                        // spacer.
                        tooltipContainer.removeAllViews();

                        tooltipContainer.addView(one);
                        tooltipContainer.addView(tooltip);
                        tooltipContainer.addView(two);
                    }
                });
            }
            else
            {
                noDataLayout.setVisibility(View.VISIBLE);
                noDataLayout.findViewById(R.id.card_wellness_no_data_text).setVisibility(View.VISIBLE);
                page.findViewById(R.id.card_average_bar).setVisibility(View.GONE);
                page.findViewById(R.id.card_wellness_average_text).setVisibility(View.GONE);
            }
        }

        /**
         * Maps the clamped range -3..3 linearly onto 0..1, that is (sd + 3) / 6: -3 gives 0, 0
         * gives 0.5 and 3 gives 1.
         */
        private double getTooltipPercentage(double sd)
        {
            int oldMin = -3;
            int oldMax = 3;

            double newMin = 0;
            double newMax = 1;

            double value = (((sd - oldMin) * (newMax - newMin)) / (oldMax - oldMin));

            return value;
        }

        private String getBehaviorText(double sd)
        {
            String text;

            // Bands by deviation, where positive means below average: above 2 is well below, (1,
            // 2] below, [-1, 1] average, [-2, -1) above, and anything less is well above.
            if (sd > 2)
            {
                text = getResources().getString(R.string.wellness_well_below_average_text);
            }
            else if (sd <= 2 && sd > 1)
            {
                text = getResources().getString(R.string.wellness_below_average_text);
            }
            else if (sd <= 1 && sd >= -1)
            {
                text = getResources().getString(R.string.wellness_average_text);
            }
            else if (sd < -1 && sd >= -2)
            {
                text = getResources().getString(R.string.wellness_above_average_text);
            }
            else
            {
                text = getResources().getString(R.string.wellness_well_above_average_text);
            }

            return text;
        }

        /**
         * Builds a fake horizontal bar out of a chart, not a plot of the values: the stats list is
         * not read here.
         */
        private RadCartesianChartView createGraph(ArrayList<Integer> stats)
        {
            //Create a component for the faux graph display
            RadCartesianChartView radcartesianchartview = new RadCartesianChartView(getMainActivity());

            //Create a CategoricalAxis that can be used to display the data
            CategoricalAxis categoricalaxis1 = new CategoricalAxis();

            //Set various axis properties to achieve the appearance of a horizontal progress bar
            categoricalaxis1.setTickColor(Color.TRANSPARENT);
            categoricalaxis1.setLineColor(Color.TRANSPARENT);
            categoricalaxis1.setCanApplyPalette(false);
            categoricalaxis1.setShowLabels(false);

            radcartesianchartview.setChartPadding(0f, 0f, 0f, 0f);

            //Create a linearaxis that represents the values of the series to be added to the chart
            LinearAxis linearAxis = new LinearAxis();

            //Set various axis properties to achieve the appearance of a horizontal progress bar
            linearAxis.setTickColor(Color.TRANSPARENT);
            linearAxis.setLineColor(Color.TRANSPARENT);
            linearAxis.setCanApplyPalette(false);
            linearAxis.setShowLabels(false);

            //Use the linear axis horizontally and the categorical axis vertically
            radcartesianchartview.setHorizontalAxis(linearAxis);
            radcartesianchartview.setVerticalAxis(categoricalaxis1);

            //Create DataPointBindings for the BarSeries that will be used to display the data
            DataPointBinding categoryBinding = new FieldNameDataPointBinding("category");
            DataPointBinding valueBinding = new FieldNameDataPointBinding("value");

            // Six stacked series, each with the value 1 under STACK_100, so each fills one sixth
            // of the bar, the width of one SD unit in getTooltipPercentage.
            for (int i = 0; i < 6; i++)
            {
                BarSeries barSeries = new BarSeries();
                barSeries.setCategoryBinding(categoryBinding);
                barSeries.setValueBinding(valueBinding);

                //Set the BarSeries to combine the chart percentages based on how they stack against one another
                barSeries.setCombineMode(ChartSeriesCombineMode.STACK_100);

                ArrayList<DataClass> dataList1 = new ArrayList<>();
                dataList1.add(new DataClass("data", 1));

                barSeries.setData(dataList1);

                int resourceId;
                // Colors run red, orange, green, green, orange, red from left to right, matching
                // getBehaviorColor for the -3..3 range the tooltip is placed on.
                switch (i)
                {
                    case 0:
                    case 5:
                        resourceId = R.color.button_red;
                        break;
                    case 1:
                    case 4:
                        resourceId = R.color.button_orange;
                        break;
                    case 2:
                    case 3:
                    default:
                        resourceId = R.color.button_green;
                        break;
                }

                barSeries.setFillColor(getResources().getColor(resourceId));

                barSeries.setStrokeColor(getResources().getColor(resourceId));

                // Stroke uses the same color as the fill, so the border does not show between
                // bands.
                barSeries.setStrokeWidth(5);
                barSeries.setCanApplyPalette(false);
                barSeries.setShowLabels(false);

                //Add bar series to the components data series
                radcartesianchartview.getSeries().add(barSeries);
            }

            return radcartesianchartview;
        }

    }

    static class DataClass
    {
        /**
         * Field names must match the strings given to FieldNameDataPointBinding, "category" and
         * "value"; value2 is not bound by any series here.
         */
        public String category;
        public Float value;
        public Float value2;

        public DataClass()
        {
            super();
        }

        public DataClass(String category, float value)
        {
            this(category, value, 0.0f);
        }

        public DataClass(String category, float value, float value2)
        {
            this.category = category;
            this.value = value;
            this.value2 = value2;
        }
    }

    public static int getBehaviorColor(double sd)
    {
        int color;

        // Bands by absolute deviation: up to 1 is green, over 1 up to 2 orange, and beyond 2 red,
        // so the clamped ±3 is always red.
        if (sd <= 1 && sd >= -1)
        {
            color = R.color.button_green;
        }
        else if ((sd <= 2 && sd > 1) || (sd < -1 && sd >= -2))
        {
            color = R.color.button_orange;
        }
        else
        {
            color = R.color.button_red;
        }

        return color;
    }
}
