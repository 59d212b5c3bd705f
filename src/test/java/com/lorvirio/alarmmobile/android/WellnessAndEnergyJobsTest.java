/*
 * Drives the logged-in app under Robolectric against a local server that is started once for the
 * whole class. It checks the wellness dashboard card, the week-by-week behaviour charts, the
 * day-by-day sensor activity list, the energy usage graphs, and the switch between the solar
 * dashboard and the usual one. Tests that need different data edit the server's shared State while
 * holding its lock, run their checks inside try, and restore the edited lists or flags in finally,
 * so every later test sees the starting data. The helpers walk view trees to find pager pages,
 * charts and texts. The waits poll AppTestSupport.waitUntil until asynchronous loads have filled
 * in the views.
 */
package com.lorvirio.alarmmobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.activity.LoginActivity;
import com.lorvirio.alarmmobile.android.activity.MainActivity;
import com.lorvirio.alarmmobile.android.fragment.AlarmFragment;
import com.lorvirio.alarmmobile.android.fragment.DashboardFragment;
import com.lorvirio.alarmmobile.android.fragment.EnergyUsageFragment;
import com.lorvirio.alarmmobile.android.fragment.MenuFragment;
import com.lorvirio.alarmmobile.android.fragment.SolarDashboardFragment;
import com.lorvirio.alarmmobile.android.fragment.SolarMenuFragment;
import com.lorvirio.alarmmobile.android.fragment.WebViewCallDealerFragment;
import com.lorvirio.alarmmobile.android.fragment.WellnessActivityFragment;
import com.lorvirio.alarmmobile.android.fragment.WellnessBehaviorFragment;
import com.lorvirio.alarmmobile.android.util.StringUtils;
import com.lorvirio.alarmmobile.android.view.EnergyUsageView;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.response.GetSolarDashboardResponse;
import com.lorvirio.alarmmobile.standin.State;
import com.telerik.widget.chart.engine.dataPoints.CategoricalDataPoint;
import com.telerik.widget.chart.engine.dataPoints.DataPoint;
import com.telerik.widget.chart.visualization.cartesianChart.RadCartesianChartView;
import com.telerik.widget.chart.visualization.cartesianChart.series.categorical.BarSeries;
import com.telerik.widget.chart.visualization.common.ChartSeries;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Wellness (WE1-WE3), energy usage (E1) and the solar dashboard (E2), against the stand-in's Main
 * House (two behaviours of 14 days, two sensors, two power meters) and Office (solar).
 */
@RunWith(RobolectricTestRunner.class)
public class WellnessAndEnergyJobsTest {

    /**
     * The server is started only once per class, so no test may leave its data changed; every test
     * logs in afresh through AppTestSupport.logInDemo.
     */
    @BeforeClass
    public static void startServer() {
        StandInServerTestSupport.start();
    }

    @Test
    public void we1_wellnessCardShowsHowTheLastDayCompares() {
        MainActivity main = AppTestSupport.logInDemo();
        View card = main.findViewById(R.id.dashboard_card_wellness);

        // pageOf searches only the pager's attached children, so the Sleep page must already be
        // laid out; if no page has the title, the test fails with an AssertionError.
        View sleep = pageOf((ViewPager) card.findViewById(R.id.card_wellness_pager), "Sleep");
        // The last night, 433 min, against an average of 426.7.
        assertEquals(Arrays.asList("Sleep", main.getString(R.string.wellness_average_text), "433", "Average:", "426.7",
                "Total sleep time"), AppTestSupport.visibleTexts(sleep));
        // The scale behind it: six equal bands, one per standard deviation.
        List<ChartSeries> bands = charts(sleep).get(0).getSeries();
        // Six series, each a single bar of value 1.0, so the bands split the scale evenly whatever
        // the average and deviation are.
        assertEquals(6, bands.size());
        for (ChartSeries band : bands) {
            assertTrue(band instanceof BarSeries);
            assertEquals(1.0, ((CategoricalDataPoint) band.model().dataPoints().get(0)).getValue(), 0.0);
        }

        // The header opens the behaviour charts.
        AppTestSupport.clickText(card, main.getString(R.string.menu_wellness));
        // settle lets the fragment change started by the click run before the active content
        // fragment is read.
        AppTestSupport.settle();
        assertEquals(WellnessBehaviorFragment.class, main.getActiveContentFragment().getClass());
    }

    @Test
    public void we1_wellnessCardHasAPageForEachBehaviour() {
        MainActivity main = AppTestSupport.logInDemo();
        ViewPager pager = (ViewPager) main.findViewById(R.id.dashboard_card_wellness).findViewById(R.id.card_wellness_pager);
        // There is one page per behaviour in customer 1001's data, so this count follows the size
        // of its wellnessBehaviors list.
        assertEquals(2, pager.getAdapter().getCount());
        View kitchen = pageOf(pager, "Kitchen activity");
        assertTrue(AppTestSupport.visibleTexts(kitchen).contains("Kitchen visits per day"));
    }

    @Test
    public void wellnessCardSaysHowFarFromAverage() {
        State state = StandInServerTestSupport.state();
        // Takes the live list of the first behaviour, not a copy, so setting an element changes
        // what the server sends.
        List<Integer> values = house().wellnessBehaviors.get(0).values;
        int last;
        // Every edit to the shared data in this class holds the lock on the State object.
        synchronized (state) {
            // Sets the last night to 300, far under the other nights, so the card must choose the
            // well-below text in red; set returns the old value, which the finally block puts
            // back.
            last = values.set(values.size() - 1, 300);
        }
        try {
            MainActivity main = AppTestSupport.logInDemo();
            View card = main.findViewById(R.id.dashboard_card_wellness);
            View sleep = pageOf((ViewPager) card.findViewById(R.id.card_wellness_pager), "Sleep");

            TextView text = (TextView) sleep.findViewById(R.id.card_wellness_behavior_text);
            assertEquals(main.getString(R.string.wellness_well_below_average_text), text.getText().toString());
            assertEquals(main.getResources().getColor(R.color.button_red), text.getCurrentTextColor());
            // The tooltip shows the edited last value itself, so the card was built from the
            // changed data.
            assertEquals("300", ((TextView) sleep.findViewById(R.id.tooltip_text)).getText().toString());
        } finally {
            // This restores the value even when an assertion above fails, because every later test
            // reads the same State.
            synchronized (state) {
                values.set(values.size() - 1, last);
            }
        }
    }

    @Test
    public void we2_wellnessChartsGoWeekByWeek() {
        MainActivity main = AppTestSupport.logInDemo();
        // openMenuEntry returns the fragment that the menu entry opened, and settle then lets it
        // load and draw.
        AlarmFragment page = AppTestSupport.openMenuEntry(main, R.string.menu_wellness);
        AppTestSupport.settle();
        View view = page.getView();
        View previous = view.findViewById(R.id.wellness_prev_arrow);
        View next = view.findViewById(R.id.wellness_next_arrow);

        List<String> texts = AppTestSupport.visibleTexts(view);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(main.getString(R.string.wellness_last_week),
                "Sleep", "Average:  7 hrs 6 min", "Kitchen activity", "Average:  13.2  Kitchen visits per day",
                main.getString(R.string.wellness_unusual), main.getString(R.string.wellness_notable),
                main.getString(R.string.wellness_routine))));
        // Last week: the seven days before today, one point each.
        assertEquals(days(main, -7), categories(sleepChart(view)));
        // On the newest week the chart can only go back, so just the previous arrow shows.
        assertEquals(View.VISIBLE, previous.getVisibility());
        assertEquals(View.INVISIBLE, next.getVisibility());

        previous.performClick();
        AppTestSupport.settle();
        List<String> weekBefore = days(main, -14);
        assertEquals(weekBefore, categories(sleepChart(view)));
        // An earlier week is labelled by its first and last day: the seven labels from 14 to 8
        // days ago give "first - seventh".
        assertEquals(weekBefore.get(0) + " - " + weekBefore.get(6), textOf(view, R.id.wellness_time_frame));
        // Fourteen days are two weeks: there is no week before this one.
        assertEquals(View.INVISIBLE, previous.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());
        // performClick still fires on an invisible view, so this checks that the fragment itself
        // refuses to go back past the oldest week.
        previous.performClick();
        AppTestSupport.settle();
        assertEquals(weekBefore, categories(sleepChart(view)));

        // Going forward from the oldest week returns to the newest one, which is labelled as last
        // week again.
        next.performClick();
        AppTestSupport.settle();
        assertEquals(days(main, -7), categories(sleepChart(view)));
        assertEquals(main.getString(R.string.wellness_last_week), textOf(view, R.id.wellness_time_frame));
        assertEquals(View.INVISIBLE, next.getVisibility());
    }

    @Test
    public void aBehaviourWithLessThanAWeekOfValuesSaysSo() {
        State state = StandInServerTestSupport.state();
        // The second behaviour is kitchen activity; its list is copied whole under the lock before
        // it is cut.
        List<Integer> values = house().wellnessBehaviors.get(1).values;
        List<Integer> all;
        synchronized (state) {
            all = new ArrayList<Integer>(values);
            // Keeps only the first three values, fewer than a week.
            values.subList(3, values.size()).clear();
        }
        try {
            MainActivity main = AppTestSupport.logInDemo();
            AlarmFragment page = AppTestSupport.openMenuEntry(main, R.string.menu_wellness);
            AppTestSupport.settle();
            View view = page.getView();

            // Sleep keeps its week; the three days of kitchen activity draw no chart.
            assertEquals(days(main, -7), categories(sleepChart(view)));
            ViewPager pager = (ViewPager) view.findViewById(R.id.wellness_view_pager);
            // charts searches the whole pager, so finding one chart means the kitchen page holds
            // no chart view at all.
            assertEquals(1, charts(pager).size());
            // The page without a chart can still be selected and becomes current.
            pager.setCurrentItem(1);
            AppTestSupport.settle();
            assertEquals(1, pager.getCurrentItem());
        } finally {
            synchronized (state) {
                // Refills the same list object instead of replacing it, so the customer keeps its
                // reference to the restored values.
                values.clear();
                values.addAll(all);
            }
        }
    }

    @Test
    public void we3_sensorActivityDetailsGoDayByDay() {
        MainActivity main = AppTestSupport.logInDemo();
        AlarmFragment behaviour = AppTestSupport.openMenuEntry(main, R.string.menu_wellness);
        AppTestSupport.settle();
        // The details button replaces the behaviour charts with the activity fragment as the
        // active content.
        behaviour.getView().findViewById(R.id.wellness_sensor_activity_details_button_layout).performClick();
        AppTestSupport.settle();
        final AlarmFragment page = main.getActiveContentFragment();
        assertEquals(WellnessActivityFragment.class, page.getClass());
        final View view = page.getView();
        // waitForRows waits until loading has ended and the list holds exactly two rows, one for
        // each sensor.
        waitForRows(view);
        assertEquals(main.getString(R.string.wellness_activity_today), textOf(view, R.id.wellness_activity_date));
        // Today is the newest day shown, so the next-day arrow is hidden.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.wellness_activity_next_day).getVisibility());

        view.findViewById(R.id.wellness_activity_prev_day).performClick();
        waitForRows(view);
        assertEquals(main.getString(R.string.yesterday), textOf(view, R.id.wellness_activity_date));
        // Yesterday's whole day: three times of the motion sensor, two of the fridge door.
        List<String> rows = AppTestSupport.visibleTexts(view.findViewById(R.id.wellness_activity_list));
        // Two sensor rows of four visible texts each make eight.
        assertEquals(8, rows.size());
        assertEquals(Arrays.asList("Kitchen Motion", "Kitchen"), rows.subList(0, 2));
        // The motion row's third text lists its times separated by ", ", and yesterday has three
        // of them.
        assertEquals(3, rows.get(2).split(", ").length);
        // The motion row has no notification events, so its count is formatted with "-".
        assertEquals(main.getString(R.string.wellness_activity_notification_events, "-"), rows.get(3));
        assertEquals(Arrays.asList("Fridge Door", "Kitchen"), rows.subList(4, 6));
        assertEquals(2, rows.get(6).split(", ").length);
        // Formatting the open/close label with an empty argument gives its fixed leading text, and
        // the fridge row's times text must start with it.
        assertTrue(rows.get(6), rows.get(6).startsWith(main.getString(R.string.wellness_activity_open_close_events, "")));

        View nextDay = view.findViewById(R.id.wellness_activity_next_day);
        // After stepping back a day, the next-day arrow shows again.
        assertEquals(View.VISIBLE, nextDay.getVisibility());
        nextDay.performClick();
        waitForRows(view);
        assertEquals(main.getString(R.string.wellness_activity_today), textOf(view, R.id.wellness_activity_date));
        assertEquals(View.INVISIBLE, nextDay.getVisibility());
    }

    @Test
    public void e1_energyUsageShowsEachMetersGraph() {
        MainActivity main = AppTestSupport.logInDemo();
        // Tapping the card's title text opens the energy usage page.
        AppTestSupport.clickText(main.findViewById(R.id.dashboard_card_energy), main.getString(R.string.energy_card_title));
        AppTestSupport.settle();
        AlarmFragment page = main.getActiveContentFragment();
        assertEquals(EnergyUsageFragment.class, page.getClass());
        final View view = page.getView();
        final EnergyUsageView usage = (EnergyUsageView) view.findViewById(R.id.energy_usage_view);

        // The graph and legend load asynchronously, and the first meter shown is Whole House.
        waitForLegend(usage, "Whole House");
        Spinner meters = (Spinner) view.findViewById(R.id.energy_usage_meter_spinner);
        assertEquals(2, meters.getCount());
        // Two meters are listed, the second at position 1.
        assertEquals("Air Conditioning", meters.getItemAtPosition(1).toString());
        // The graph is drawn for the size of the view.
        Bitmap graph = graph(usage);
        assertEquals(usage.getMeasuredWidth(), graph.getWidth());
        assertEquals(usage.getMeasuredHeight(), graph.getHeight());

        meters.setSelection(1);
        waitForLegend(usage, "Air Conditioning");
        ListView legend = (ListView) usage.findViewById(R.id.energy_usage_sliding_drawer_content);
        // The adapter builds a fresh row for position 0, whose swatch background must be a
        // ColorDrawable of exactly this ARGB value.
        View swatch = legend.getAdapter().getView(0, null, legend).findViewById(R.id.row_color);
        assertEquals(0xFFDC3912, ((ColorDrawable) swatch.getBackground()).getColor());

        // The week: a graph from seven days before the end of this hour.
        final Bitmap dayGraph = graph(usage);
        AppTestSupport.clickText(view, main.getString(R.string.energy_usage_week));
        AppTestSupport.waitUntil("the week's graph", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return graph(usage) != dayGraph;
            }
        });
        // The expected start is one hour later than now, then seven days back, formatted to the
        // hour: at 14:20 the hour field reads 15, seven days earlier.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.HOUR_OF_DAY, 1);
        start.add(Calendar.DAY_OF_YEAR, -7);
        String weekStart = new SimpleDateFormat("yyyy-MM-dd'T'HH", Locale.US).format(start.getTime());
        // The cache file name holds customer 1001, meter 2 and that start hour, and it is matched
        // as a substring of all the listed names.
        assertTrue(graphsAsked(main).toString(), graphsAsked(main).toString().contains("EnergyUsage_1001_2_" + weekStart));

        // A graph asked for again within the hour comes from the cache, even with no connection.
        State state = StandInServerTestSupport.state();
        Bitmap weekGraph = graph(usage);
        // The unreachable flag is set under the lock and cleared in finally, so a failed assertion
        // cannot leave later tests without a server.
        synchronized (state) {
            state.unreachable = true;
        }
        try {
            AppTestSupport.clickText(view, main.getString(R.string.energy_usage_day));
            // A bitmap other than the week's shows that the day graph was set again while the
            // server could not be reached.
            assertTrue(graph(usage) != weekGraph);
            assertEquals(usage.getMeasuredWidth(), graph(usage).getWidth());
        } finally {
            synchronized (state) {
                state.unreachable = false;
            }
        }
    }

    @Test
    public void energyUsageWithoutMetersSaysSo() {
        State state = StandInServerTestSupport.state();
        List<State.Meter> meters = new ArrayList<State.Meter>();
        synchronized (state) {
            // Moves the meters into a local list so the house has none; the finally block adds
            // them back.
            meters.addAll(house().meters);
            house().meters.clear();
        }
        try {
            MainActivity main = AppTestSupport.logInDemo();
            final View view = AppTestSupport.openMenuEntry(main, R.string.menu_energy).getView();
            AppTestSupport.waitUntil("the empty meter list", new AppTestSupport.Condition() {
                @Override
                public boolean holds() {
                    return view.findViewById(R.id.energy_usage_empty_text).getVisibility() == View.VISIBLE;
                }
            });
            assertEquals(main.getString(R.string.energy_usage_no_meters), textOf(view, R.id.energy_usage_empty_text));
            // With no meters, both the graph view and the meter spinner are GONE, not just
            // invisible.
            assertEquals(View.GONE, view.findViewById(R.id.energy_usage_view).getVisibility());
            assertEquals(View.GONE, view.findViewById(R.id.energy_usage_meter_spinner).getVisibility());
        } finally {
            synchronized (state) {
                house().meters.addAll(meters);
            }
        }
    }

    @Test
    public void e2_switchingToTheSolarUnitShowsTheSolarDashboardAndMenu() {
        final MainActivity main = AppTestSupport.logInDemo();
        // switchUnit picks the unit by its visible name in the side menu's unit list.
        switchUnit(main, "Office");
        AppTestSupport.waitUntil("the solar dashboard", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // Both must hold: the solar response is in the activity's response cache and the
                // solar fragment is the active content.
                return main.getResponseCache().getCachedResponse(GetSolarDashboardResponse.class) != null
                        && main.getActiveContentFragment() instanceof SolarDashboardFragment;
            }
        });
        AppTestSupport.settle();

        GetSolarDashboardResponse solar = main.getResponseCache().getCachedResponse(GetSolarDashboardResponse.class);
        assertEquals("06:48", solar.getCurrentWeather().getSunrise());
        assertEquals("Partly cloudy", solar.getCurrentWeather().getForecast());
        assertEquals(18.5, solar.getTodayResponse().getTotalProductionItem().getTotalProduction(), 0.0);
        // Twelve-month production is checked against 18.5 a day times 365, which is 6752.5, within
        // 0.01.
        assertEquals(18.5 * 365, solar.getTwelveMonthDayResponse().getTotalProductionItem().getTotalProduction(), 0.01);

        View menu = main.getFragmentById(R.id.fragment_menu).getView();
        assertEquals(SolarMenuFragment.class, main.getFragmentById(R.id.fragment_menu).getClass());
        List<String> entries = AppTestSupport.visibleTexts(menu);
        // Only the last five menu entries are compared, so the entries above them are not checked
        // here.
        assertEquals(Arrays.asList(main.getString(R.string.menu_home), main.getString(R.string.menu_support),
                main.getString(R.string.menu_review), main.getString(R.string.menu_about), main.getString(R.string.menu_logout)),
                entries.subList(entries.size() - 5, entries.size()));

        AppTestSupport.clickText(menu, main.getString(R.string.menu_support));
        AppTestSupport.settle();
        assertEquals(WebViewCallDealerFragment.class, main.getActiveContentFragment().getClass());

        // Back to a unit without solar: the usual dashboard and menu.
        switchUnit(main, "Main House");
        AppTestSupport.waitUntil("the dashboard", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // hasCustomerChanged must be back to false, so the switch has finished before the
                // dashboard is checked.
                return main.getActiveContentFragment() instanceof DashboardFragment && !main.hasCustomerChanged();
            }
        });
        AppTestSupport.settle();
        assertEquals(MenuFragment.class, main.getFragmentById(R.id.fragment_menu).getClass());
        // A Main House device name on the dashboard shows that the unit's own data was loaded.
        assertTrue(AppTestSupport.visibleTexts(main.findViewById(R.id.dashboard_linear_layout)).contains("Front Door"));
    }

    @Test
    public void aSolarUnitChosenByANotificationOpensTheSolarDashboard() {
        // The CUSTOMER_ID extra of 1003 picks the unit before login, as a notification would.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(Intent.ACTION_MAIN).putExtra("CUSTOMER_ID", 1003)).setup().get();
        AppTestSupport.typeAndLogIn(login, StandInServerTestSupport.DEMO_USERNAME, StandInServerTestSupport.DEMO_PASSWORD);
        final LoginActivity loggingIn = login;
        // A one-element array lets the anonymous Condition hand the started intent out of the
        // wait.
        final Intent[] started = new Intent[1];
        AppTestSupport.waitUntil("MainActivity", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                started[0] = Shadows.shadowOf(loggingIn).getNextStartedActivity();
                return started[0] != null;
            }
        });

        // Robolectric records the started intent but does not launch the activity, so MainActivity
        // is built here from that intent.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
        AppTestSupport.waitUntil("the solar dashboard", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return main.getResponseCache().getCachedResponse(GetSolarDashboardResponse.class) != null;
            }
        });
        assertEquals(SolarDashboardFragment.class, main.getActiveContentFragment().getClass());
        assertEquals(SolarMenuFragment.class, main.getFragmentById(R.id.fragment_menu).getClass());
    }

    // ------------------------------------------------------------------ helpers

    private static State.Customer house() {
        // Customer 1001 of the demo user is the house whose behaviours and meters the tests edit
        // and restore.
        return StandInServerTestSupport.customer(StandInServerTestSupport.DEMO_USERNAME, 1001);
    }

    private static View pageOf(ViewPager pager, String title) {
        // Returns the first attached child whose visible texts include the title.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (AppTestSupport.visibleTexts(pager.getChildAt(i)).contains(title)) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("No page " + title);
    }

    private static List<RadCartesianChartView> charts(View view) {
        List<RadCartesianChartView> charts = new ArrayList<RadCartesianChartView>();
        collectCharts(view, charts);
        return charts;
    }

    /**
     * Depth-first search that stops at each chart, so the children of a chart are never searched.
     */
    private static void collectCharts(View view, List<RadCartesianChartView> charts) {
        if (view instanceof RadCartesianChartView) {
            charts.add((RadCartesianChartView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectCharts(((ViewGroup) view).getChildAt(i), charts);
            }
        }
    }

    /** The chart of the Sleep page of the behaviour pager. */
    private static RadCartesianChartView sleepChart(View page) {
        ViewPager pager = (ViewPager) page.findViewById(R.id.wellness_view_pager);
        return charts(pageOf(pager, "Sleep")).get(0);
    }

    /** The categories of the chart's line, one point a day. */
    private static List<String> categories(RadCartesianChartView chart) {
        // Fails unless the chart has exactly one series, whose points are then read in order.
        assertEquals(1, chart.getSeries().size());
        List<String> categories = new ArrayList<String>();
        for (DataPoint point : chart.getSeries().get(0).model().dataPoints()) {
            categories.add(String.valueOf(((CategoricalDataPoint) point).getCategory()));
        }
        return categories;
    }

    /** The seven days from the given day on (-7: a week ago), as the charts label them. */
    private static List<String> days(MainActivity main, int from) {
        List<String> days = new ArrayList<String>();
        Calendar day = Calendar.getInstance();
        // Labels are built from the current time, so they match only if the charts use the same
        // clock; starting at -7 gives the days from 7 to 1 days ago, leaving today out.
        day.add(Calendar.DATE, from);
        for (int i = 0; i < 7; i++) {
            days.add(StringUtils.getWellnessDateFormatted(main, day.getTimeInMillis()));
            day.add(Calendar.DATE, 1);
        }
        return days;
    }

    private static String textOf(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void waitForRows(final View view) {
        AppTestSupport.waitUntil("the sensor rows", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // Both must hold, so a list still loading, or one holding another day's rows, is
                // not taken as ready.
                return view.findViewById(R.id.wellness_activity_loading).getVisibility() != View.VISIBLE
                        && ((ViewGroup) view.findViewById(R.id.wellness_activity_list)).getChildCount() == 2;
            }
        });
    }

    private static Bitmap graph(EnergyUsageView usage) {
        ImageView image = (ImageView) usage.findViewById(R.id.energy_usage_graph);
        // Null while the image holds no BitmapDrawable, which waitForLegend treats as not loaded
        // yet.
        return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
    }

    private static void waitForLegend(final EnergyUsageView usage, final String meter) {
        AppTestSupport.waitUntil("the graph of " + meter, new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                ListView legend = (ListView) usage.findViewById(R.id.energy_usage_sliding_drawer_content);
                // Ready once a bitmap exists and the legend has exactly one row whose first
                // visible text is the meter's name.
                return graph(usage) != null && legend.getAdapter().getCount() == 1
                        && meter.equals(AppTestSupport.visibleTexts(legend.getAdapter().getView(0, null, legend)).get(0));
            }
        });
    }

    /** The graphs the app asked for: the names of its graph cache, customer_meter_start_end_size. */
    private static List<String> graphsAsked(MainActivity main) {
        List<String> names = new ArrayList<String>();
        // Lists both the external and the internal cache directory; a null directory or a missing
        // EnergyUsageCache folder adds nothing, since listFiles then returns null.
        for (File dir : new File[] {main.getExternalCacheDir(), main.getCacheDir()}) {
            File[] files = dir != null ? new File(dir, "EnergyUsageCache").listFiles() : null;
            for (int i = 0; files != null && i < files.length; i++) {
                names.add(files[i].getName());
            }
        }
        return names;
    }

    /** Opens the unit list of the side menu and picks the unit. */
    private static void switchUnit(MainActivity main, String unit) {
        View menu = main.getFragmentById(R.id.fragment_menu).getView();
        // The customer button opens the unit list, and settle lets it show before the unit is
        // clicked.
        menu.findViewById(R.id.menu_customer_button).performClick();
        AppTestSupport.settle();
        AppTestSupport.clickText(menu.findViewById(R.id.menu_customer_list), unit);
        AppTestSupport.settle();
        // This only checks that some content fragment is active; callers wait for the fragment
        // they expect.
        assertNotNull(main.getActiveContentFragment());
    }
}
