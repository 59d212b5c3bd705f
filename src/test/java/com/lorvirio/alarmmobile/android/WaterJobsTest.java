/*
 * Tests the dashboard's water card and the Water page through the logged-in demo app while editing
 * the shared server State directly. Each test seeds valves, leak sensors and sump pumps under the
 * State's lock, logs in, and compares the visible texts of the card or page with the expected row
 * order. A change made after login only shows after a refresh, so the helpers snapshot the cached
 * response and wait until a different response object replaces it, then settle. Devices a test
 * adds are removed in finally, and the @After hook puts the first valve, sensor and pump back, so
 * the tests can run in any order against one server.
 */
package com.lorvirio.alarmmobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.activity.MainActivity;
import com.lorvirio.alarmmobile.android.fragment.AlarmFragment;
import com.lorvirio.alarmmobile.android.fragment.WaterFragment;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.listener.GetWaterListWithPollingRequestListener;
import com.lorvirio.alarmmobile.android.webservice.response.GetDashboardResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetWaterListResponse;
import com.lorvirio.alarmmobile.standin.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Water (jobs WA1, WA2): the water card's valves, leak sensors and sump pumps, and opening and
 * closing valves on the Water page against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WaterJobsTest {

    /**
     * Key for MainActivity.getSlowListener; confirm waits until nothing is registered under this
     * name, meaning the valve command's polling has ended.
     */
    private static final String POLLING = GetWaterListWithPollingRequestListener.class.getCanonicalName();

    @BeforeClass
    public static void startServer() {
        // Every test in the class works on the same server State, which is why each one undoes
        // what it changed.
        StandInServerTestSupport.start();
    }

    /** Leaves the demo unit's valve, leak sensor and pump as the stand-in starts them. */
    @After
    public void restoreTheDevices() {
        // Every access to the server State in these tests synchronizes on the State object itself,
        // and the restore follows the same rule.
        synchronized (StandInServerTestSupport.state()) {
            // These are the at-rest values the other assertions rely on: valve status 3 shows as
            // Open, sensor status 2 as dry, and pump alert 115 as Normal operation.
            customer().valves.get(0).status = 3;
            customer().waterSensors.get(0).status = 2;
            customer().sumpPumps.get(0).alert = 115;
        }
    }

    @Test
    public void wa1_waterCardShowsPumpsLeaksAndValves() {
        // A second pump in critical state; the basement sensor is wet and its pump sees a
        // possible issue.
        State.WaterDevice well = device(104, "Well Pump", 2);
        // Alert 118 is expected to show as Critical issue, and the card lists this pump before the
        // Sump Pump.
        well.alert = 118;
        synchronized (StandInServerTestSupport.state()) {
            customer().valves.get(0).status = 3;
            customer().waterSensors.get(0).status = 3;
            customer().sumpPumps.get(0).alert = 116;
            // Added to the live list, so the finally block has to remove this same instance.
            customer().sumpPumps.add(well);
        }
        try {
            // Logging in after seeding means the first dashboard load already carries these
            // values, so no refresh is needed yet.
            MainActivity main = AppTestSupport.logInDemo();
            View card = main.findViewById(R.id.dashboard_card_water);
            // Expected order is the header, then the pumps (well pump first), then the sensor,
            // then the valve; each device adds its name followed by its status text.
            assertEquals(Arrays.asList("Water", "Well Pump", "Critical issue", "Sump Pump", "Possible issue",
                    "Basement Sensor", "Water detected", "Main Valve", "Open"), AppTestSupport.visibleTexts(card));
            // The colour can't be checked from the text list, so this finds the status TextView
            // that sits beside the sensor's name.
            TextView sensorStatus = status(card, "Basement Sensor");
            // A wet sensor uses the sump_pump_possible_issue colour, the same colour resource as
            // the pump warning.
            assertEquals(main.getResources().getColor(R.color.sump_pump_possible_issue),
                    sensorStatus.getCurrentTextColor());

            // Once the sensor is dry and the pump fine again, a refresh shows the "no leaks" row.
            synchronized (StandInServerTestSupport.state()) {
                customer().waterSensors.get(0).status = 2;
                customer().sumpPumps.get(0).alert = 115;
            }
            // The card is fetched again by the helper after the refresh rather than reusing the
            // earlier view.
            card = refreshDashboard(main, R.id.dashboard_card_water);
            // Once the sensor is dry, its own row is replaced by a single No leaks detected line,
            // so the list is one entry shorter than before.
            assertEquals(Arrays.asList("Water", "Well Pump", "Critical issue", "Sump Pump", "Normal operation",
                    "No leaks detected", "Main Valve", "Open"), AppTestSupport.visibleTexts(card));

            // The header opens the Water page.
            AppTestSupport.clickText(card, "Water");
            AppTestSupport.settle();
            assertEquals(WaterFragment.class, main.getActiveContentFragment().getClass());
        } finally {
            synchronized (StandInServerTestSupport.state()) {
                customer().sumpPumps.remove(well);
            }
        }
    }

    @Test
    public void wa2_openAndCloseValvesOnTheWaterPage() {
        // Status 2 makes this valve start Closed, next to the Main Valve at status 3 (Open).
        State.WaterDevice garden = device(105, "Garden Valve", 2);
        synchronized (StandInServerTestSupport.state()) {
            customer().valves.get(0).status = 3;
            customer().valves.add(garden);
        }
        try {
            MainActivity main = AppTestSupport.logInDemo();
            AlarmFragment page = AppTestSupport.openMenuEntry(main, R.string.menu_water);
            assertEquals(WaterFragment.class, page.getClass());
            View view = page.getView();
            // The trailing Open and Close are the two command buttons, which are listed after the
            // valve rows.
            assertEquals(Arrays.asList("Control", "Monitoring", "Main Valve", "Open", "Garden Valve", "Closed", "Open",
                    "Close"), AppTestSupport.visibleTexts(view));

            // Nothing ticked: the page asks for a valve and sends nothing.
            click(view.findViewById(R.id.open_button));
            // The check runs before any request is sent: the dialog holds only the must-select
            // message and its Dismiss button.
            assertEquals(Arrays.asList(main.getString(R.string.water_you_must_select_one_valve), "Dismiss"),
                    AppTestSupport.visibleTexts(dialog(main)));
            AppTestSupport.clickText(dialog(main), "Dismiss");

            // With only the closed Garden Valve ticked, Open is enabled and Close is not.
            AppTestSupport.clickText(view, "Garden Valve");
            assertTrue(view.findViewById(R.id.open_button).isEnabled());
            assertFalse(view.findViewById(R.id.close_button).isEnabled());
            confirm(main, view.findViewById(R.id.open_button), R.string.water_valve_dialog_confirmation_message_open);
            assertEquals(main.getString(R.string.water_valve_confirmation_message_open),
                    ShadowToast.getTextOfLatestToast());
            // The command changed the server State itself: 3 is the status the Main Valve shows as
            // Open.
            assertEquals(3, garden.status);
            assertEquals(Arrays.asList("Control", "Monitoring", "Main Valve", "Open", "Garden Valve", "Open", "Open",
                    "Close"), AppTestSupport.visibleTexts(view));

            // Garden Valve is clicked again here and is still closed below, so the tick from the
            // open command must have been cleared once that command completed.
            AppTestSupport.clickText(view, "Main Valve");
            AppTestSupport.clickText(view, "Garden Valve");
            // Both ticked valves are already open, so only Close stays enabled.
            assertFalse(view.findViewById(R.id.open_button).isEnabled());
            confirm(main, view.findViewById(R.id.close_button), R.string.water_valve_dialog_confirmation_message_close);
            assertEquals(main.getString(R.string.water_valve_confirmation_message_closed),
                    ShadowToast.getTextOfLatestToast());
            // A single confirmation closes both ticked valves in the server State.
            assertEquals(2, customer().valves.get(0).status);
            assertEquals(2, garden.status);
            assertEquals(Arrays.asList("Control", "Monitoring", "Main Valve", "Closed", "Garden Valve", "Closed", "Open",
                    "Close"), AppTestSupport.visibleTexts(view));

            // The monitoring side and its sump-pump help: one row per pump state.
            AppTestSupport.clickText(view, "Monitoring");
            // Monitoring lists the pumps and then the sensors; sensor status 2 reads Dry here,
            // where the card shows a No leaks row instead.
            assertEquals(Arrays.asList("Control", "Monitoring", "Sump Pumps", "Sump Pump", "Normal operation",
                    "Water Sensors", "Basement Sensor", "Dry"), AppTestSupport.visibleTexts(view));
            click(view.findViewById(R.id.sump_pump_help_glyph));
            assertEquals(main.getString(R.string.water_sump_pump_help), AppTestSupport.visibleTexts(dialog(main)).get(0));
            ListView list = (ListView) dialog(main).findViewById(R.id.sump_pump_help_dialog_item_list);
            String[] titles = main.getResources().getStringArray(R.array.water_sump_pump_titles);
            // The count is fixed at 5 while the loop runs over the titles array, so the two must
            // agree for every row to be compared.
            assertEquals(5, list.getAdapter().getCount());
            for (int i = 0; i < titles.length; i++) {
                View row = list.getAdapter().getView(i, null, list);
                assertEquals(titles[i], ((TextView) row.findViewById(R.id.whats_new_item_title)).getText().toString());
                // Each row's glyph view holds exactly one character.
                assertEquals(1, ((TextView) row.findViewById(R.id.whats_new_item_glyph)).getText().length());
            }
        } finally {
            synchronized (StandInServerTestSupport.state()) {
                customer().valves.remove(garden);
            }
        }
    }

    @Test
    public void wa2_aRestoredValvePageSavesItsStateAfterMoreValvesCome() {
        State.WaterDevice garden = device(105, "Garden Valve", 2);
        // Created now but added only after the page has been restored, so the list grows from two
        // valves to three.
        State.WaterDevice lawn = device(106, "Lawn Valve", 2);
        synchronized (StandInServerTestSupport.state()) {
            customer().valves.add(garden);
        }
        try {
            final MainActivity main = AppTestSupport.logInDemo();
            AlarmFragment page = AppTestSupport.openMenuEntry(main, R.string.menu_water);
            // Ticking the second row gives the saved state a check mark to carry.
            AppTestSupport.clickText(page.getView(), "Garden Valve");

            // The page is saved with two valve rows and shown again from that state, as after a
            // rotation; the saved check mark comes back.
            WaterFragment restored = new WaterFragment();
            // saveFragmentInstanceState captures the live page, and setInitialSavedState hands
            // that state to a fresh instance before it is attached, with no real configuration
            // change.
            restored.setInitialSavedState(main.getSupportFragmentManager().saveFragmentInstanceState(page));
            main.attachFragment(restored, false, false);
            AppTestSupport.settle();
            // Equality here is identity: the new instance must be the content now shown.
            assertEquals(restored, main.getActiveContentFragment());

            // A third valve comes with the next refresh, so the rows are rebuilt for three.
            synchronized (StandInServerTestSupport.state()) {
                customer().valves.add(lawn);
            }
            // The wait below compares references, so any new response object ends it, even one
            // with equal content.
            final GetWaterListResponse before = main.getResponseCache().getCachedResponse(GetWaterListResponse.class);
            // The restored page refreshes itself, so the three-valve list reaches it.
            restored.performRefresh();
            AppTestSupport.waitUntil("a new valve list", new AppTestSupport.Condition() {
                @Override
                public boolean holds() {
                    return main.getResponseCache().getCachedResponse(GetWaterListResponse.class) != before;
                }
            });
            AppTestSupport.settle();
            assertEquals(Arrays.asList("Control", "Monitoring", "Main Valve", "Open", "Garden Valve", "Closed",
                    "Lawn Valve", "Closed", "Open", "Close"), AppTestSupport.visibleTexts(restored.getView()));

            // Saved again with three rows (which must not overrun the two saved check marks) and
            // shown again: all three valves are there.
            WaterFragment again = new WaterFragment();
            // This save captures three rows while the restored selection came from two, which is
            // the size mismatch the test exercises.
            again.setInitialSavedState(main.getSupportFragmentManager().saveFragmentInstanceState(restored));
            main.attachFragment(again, false, false);
            AppTestSupport.settle();
            assertEquals(Arrays.asList("Control", "Monitoring", "Main Valve", "Open", "Garden Valve", "Closed",
                    "Lawn Valve", "Closed", "Open", "Close"), AppTestSupport.visibleTexts(again.getView()));
        } finally {
            synchronized (StandInServerTestSupport.state()) {
                customer().valves.remove(garden);
                customer().valves.remove(lawn);
            }
        }
    }

    /** Pulls the dashboard to refresh, waits for the new answer and returns the card. */
    private static View refreshDashboard(final MainActivity main, int cardId) {
        // Snapshot of the cached reference; waitUntil polls until the cache holds a different
        // object, which shows that the refresh answer has arrived.
        final GetDashboardResponse before = main.getResponseCache().getCachedResponse(GetDashboardResponse.class);
        main.getActiveContentFragment().performRefresh();
        AppTestSupport.waitUntil("a new dashboard", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return main.getResponseCache().getCachedResponse(GetDashboardResponse.class) != before;
            }
        });
        // Lets the UI apply the new response before the card is looked up.
        AppTestSupport.settle();
        return main.findViewById(cardId);
    }

    /** Taps the page's command button, confirms its dialog and waits for the polling to end. */
    private static void confirm(final MainActivity main, View button, int messageResId) {
        // click idles the main looper, so the confirmation dialog is showing before its text is
        // read.
        click(button);
        assertEquals(main.getString(messageResId), AppTestSupport.visibleTexts(dialog(main)).get(0));
        // The positive button sends the command; the dialog is expected to be gone after settling.
        dialog(main).findViewById(R.id.dialog_positive_button).performClick();
        AppTestSupport.settle();
        assertNull(dialog(main));
        AppTestSupport.waitUntil("the valve polling to end", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // While the command is polling, a listener is registered under POLLING; null means
                // polling has finished, so the State and the toast can be checked.
                return main.getSlowListener(POLLING) == null;
            }
        });
        AppTestSupport.settle();
    }

    private static void click(View view) {
        view.performClick();
        // Runs whatever the click queued on the main looper before the caller makes its
        // assertions.
        ShadowLooper.idleMainLooper();
    }

    /** The status of the card row that shows the name. */
    private static TextView status(View card, String name) {
        ArrayList<View> views = new ArrayList<View>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the name, ignoring case; the
        // first match's parent is taken as the row, and the call throws if the name isn't shown.
        card.findViewsWithText(views, name, View.FIND_VIEWS_WITH_TEXT);
        return (TextView) ((View) views.get(0).getParent()).findViewById(R.id.card_water_water_status);
    }

    private static State.WaterDevice device(int id, String name, int status) {
        // Only id, name and status are set; other fields such as alert keep their defaults, which
        // is why wa1 sets alert on its pump itself.
        State.WaterDevice device = new State.WaterDevice();
        device.id = id;
        device.name = name;
        device.status = status;
        return device;
    }

    private static State.Customer customer() {
        // Customer 1001 of the demo account, whose devices the app shows after logInDemo.
        return StandInServerTestSupport.state().accounts.get("demo").customer(1001);
    }

    /** The view of the dialog the activity shows, or null. */
    private static View dialog(MainActivity main) {
        DialogFragment d = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("FRAGMENT_DIALOG");
        // Returns null when no fragment has the tag, when its dialog hasn't been created yet, or
        // when the dialog isn't showing; otherwise the decor view is the root to search for texts.
        return d == null || d.getDialog() == null || !d.getDialog().isShowing() ? null
                : d.getDialog().getWindow().getDecorView();
    }
}
