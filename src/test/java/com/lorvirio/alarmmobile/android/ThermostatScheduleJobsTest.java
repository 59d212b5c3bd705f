package com.lorvirio.alarmmobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.activity.MainActivity;
import com.lorvirio.alarmmobile.android.activity.ScheduleTutorialActivity;
import com.lorvirio.alarmmobile.android.fragment.AlarmFragment;
import com.lorvirio.alarmmobile.android.fragment.TemperatureModesFragment;
import com.lorvirio.alarmmobile.android.fragment.ThermostatEditScheduleSettingsFragment;
import com.lorvirio.alarmmobile.android.fragment.ThermostatEditSchedulesNewFragment;
import com.lorvirio.alarmmobile.android.fragment.ThermostatRemoteTemperatureSensorsFragment;
import com.lorvirio.alarmmobile.android.fragment.ThermostatsFragment;
import com.lorvirio.alarmmobile.android.view.ThermostatScheduleTempBar;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.response.GetThermostatsListResponse;
import com.lorvirio.alarmmobile.standin.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Thermostat schedule jobs (jobs T5-T8, and T9 for a schedule's set point): the schedule
 * dialog, the weekly schedule editor with its day bars, its settings and the set-point screen of
 * a period, against the stand-in's Hallway thermostat (41, heat 68, cool 76) of unit 1001. The
 * stand-in hands out its template schedule until one is saved: sleep until 6:00, home until 8:00,
 * away until 17:00 and home until 22:00 every day, with heat set points 62, 68, 60 and 68.
 */
@RunWith(RobolectricTestRunner.class)
public class ThermostatScheduleJobsTest {

    private static final int HALLWAY = 41;
    private static final int BEDROOM_SENSOR = 51;
    /**
     * Key of the heat schedule in a thermostat's schedules, passed to savedSchedule.
     */
    private static final int HEAT = 1;
    /**
     * Set-point types carried by saved transitions, as compared in transition() and the loop that
     * checks saved set points.
     */
    private static final int AWAY = 1;
    private static final int HOME = 2;
    private static final int SLEEP = 3;

    /** The main screen of the running test. */
    private MainActivity mMain;

    @BeforeClass
    public static void startServer() {
        StandInServerTestSupport.start();
    }

    /**
     * Leaves the screens a test opened, as the app does when it ends: the schedule editor listens
     * to the (process-wide) local broadcasts of its day bars until it is destroyed.
     */
    @After
    public void closeTheScreens() {
        // Null when a test failed before logging in. Clearing the back stack destroys the editor,
        // so its receivers stop hearing bar broadcasts before the next test; settle lets those
        // destroy callbacks run.
        if (mMain != null) {
            mMain.clearBackStack();
            AppTestSupport.settle();
        }
    }

    private MainActivity logIn() {
        // Kept in the field so the teardown can unwind this activity's screens.
        mMain = AppTestSupport.logInDemo();
        return mMain;
    }

    @Test
    public void t5_scheduleDialogSetsTheProgrammingModeAndOpensTheChosenSchedule() {
        resetThermostats();
        MainActivity main = logIn();
        View hallway = page(openThermostats(main), "Hallway");

        // The dialog lists the programming modes and, below them, one row per schedule to edit.
        AppTestSupport.clickText(hallway, main.getString(R.string.schedule));
        assertTrue(AppTestSupport.visibleTexts(AppTestSupport.dialogView(main)).containsAll(Arrays.asList(
                main.getString(R.string.off), main.getString(R.string.basic_schedules), main.getString(R.string.smart_schedules),
                "Cool Schedule", "Heat Schedule")));
        chooseInScheduleDialog(main, main.getString(R.string.smart_schedules));
        waitForProgrammingMode(2);
        assertEquals(main.getString(R.string.smart), AppTestSupport.text(hallway, R.id.thermostat_page_schedule_state));

        AppTestSupport.clickText(hallway, main.getString(R.string.schedule));
        chooseInScheduleDialog(main, main.getString(R.string.basic_schedules));
        // Basic is mode 1.
        waitForProgrammingMode(1);

        // Read back: the screen opened again shows what the thermostats list says.
        main.onBackPressed();
        AppTestSupport.settle();
        // openThermostats waits for a fresh list response, so this label comes from the server's
        // reply, not from the page left behind.
        hallway = page(openThermostats(main), "Hallway");
        assertEquals(main.getString(R.string.basic), AppTestSupport.text(hallway, R.id.thermostat_page_schedule_state));

        // The cool row opens the cool schedule: its periods have the cool set points (home 76,
        // away 82, sleep 80).
        AppTestSupport.clickText(hallway, main.getString(R.string.schedule));
        AppTestSupport.clickText(AppTestSupport.dialogView(main), "Cool Schedule");
        AlarmFragment editor = waitForEditor(main);
        // Index 1 is Monday since the bars start with Sunday; between its second and third
        // boundaries lies the away period, 8:00 to 17:00 in the template.
        ThermostatScheduleTempBar monday = bars(editor).get(1);
        tapPeriod(monday, monday.getNormalizedTwoValue(), monday.getNormalizedThreeValue());
        AlarmFragment modes = main.getActiveContentFragment();
        assertEquals(TemperatureModesFragment.class, modes.getClass());
        // The screen's order is away, home, sleep, so the cool values read 82, 76, 80.
        assertEquals(Arrays.asList("82°", "76°", "80°"), Arrays.asList(AppTestSupport.text(modes.getView(), R.id.away_setpoint),
                AppTestSupport.text(modes.getView(), R.id.home_setpoint), AppTestSupport.text(modes.getView(), R.id.sleep_setpoint)));
    }

    @Test
    public void t6_draggedPeriodEndsAreSavedAndReadBack() {
        resetThermostats();
        MainActivity main = logIn();
        AlarmFragment editor = openHeatSchedule(main);
        // The first visit shows the schedule tutorial.
        assertEquals(ScheduleTutorialActivity.class.getName(),
                Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        List<ThermostatScheduleTempBar> bars = bars(editor);
        // Seven bars, because the template is a seven-day schedule.
        assertEquals(7, bars.size());
        // Monday's away period now ends at 18:00, Tuesday's sleep period at 7:00.
        dragBoundary(bars.get(1), bars.get(1).getNormalizedThreeValue(), 108);
        // MinValue is Tuesday's first boundary, the 6:00 end of sleep; 42 is 7:00, at (14 - 8) /
        // 48 = 0.125.
        dragBoundary(bars.get(2), bars.get(2).getNormalizedMinValue(), 42);
        editor.getView().findViewById(R.id.edit_schedules_save_button).performClick();
        waitForThermostatsScreen(main);

        List<State.Transition> saved = savedSchedule(HEAT).transitions;
        assertEquals(108, transition(saved, 1, AWAY).endTime);
        assertEquals(42, transition(saved, 2, SLEEP).endTime);
        // Wednesday was not dragged and keeps the template's 17:00 (102), so a drag changes only
        // its own day.
        assertEquals(102, transition(saved, 3, AWAY).endTime);

        // Reopening loads the schedule again. A bar's normalized value is (endTime - 24) / 144,
        // the 24 hours from 4:00 in ten-minute steps, so 108 reads back as 84 / 144, the same
        // 0.583 the drag aimed at.
        bars = bars(openHeatSchedule(main));
        assertEquals((108 - 24) / 144.0, bars.get(1).getNormalizedThreeValue(), 1e-9);
        assertEquals((42 - 24) / 144.0, bars.get(2).getNormalizedMinValue(), 1e-9);
        assertEquals((102 - 24) / 144.0, bars.get(3).getNormalizedThreeValue(), 1e-9);
    }

    @Test
    public void scheduleSaveErrorKeepsTheEditorWithTheServersMessage() {
        resetThermostats();
        MainActivity main = logIn();
        final AlarmFragment editor = openHeatSchedule(main);
        // Taken before saving, to show afterwards that the failed save stored nothing new.
        State.Schedule stored = savedSchedule(HEAT);
        // The thermostat's heat range shrinks meanwhile: the home set point 68 is now out of it.
        synchronized (StandInServerTestSupport.state()) {
            StandInServerTestSupport.thermostat(HALLWAY).maxHeat = 65;
        }

        final View save = editor.getView().findViewById(R.id.edit_schedules_save_button);
        save.performClick();
        // The button is disabled right after the click, so no second save goes out while the first
        // is pending; its re-enabling is the sign that the answer came back.
        assertFalse("Save while the request is on its way", save.isEnabled());
        AppTestSupport.waitUntil("the error", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return save.isEnabled();
            }
        });
        // Lets the toast posted with the error be shown before it is read.
        AppTestSupport.settle();
        assertEquals("A set point is outside the thermostat's range.", ShadowToast.getTextOfLatestToast());
        // The editor stays on screen instead of going back to the Thermostats screen as a
        // successful save does.
        assertSame(editor, main.getActiveContentFragment());
        assertSame(stored, savedSchedule(HEAT));
    }

    @Test
    public void t7_scheduleSettingsSwitchToAFiveTwoScheduleWithTwoSetPoints() {
        resetThermostats();
        MainActivity main = logIn();
        AlarmFragment editor = openHeatSchedule(main);

        editor.getView().findViewById(R.id.edit_schedules_settings_glyph).performClick();
        AppTestSupport.settle();
        AlarmFragment settings = main.getActiveContentFragment();
        assertEquals(ThermostatEditScheduleSettingsFragment.class, settings.getClass());
        // Type toggles, then set-point toggles: 7-day with 4 set points is the template's shape.
        assertEquals(Arrays.asList(false, true, false, true), toggles(settings));
        AppTestSupport.clickText(settings.getView(), main.getString(R.string.five_two));
        // Picks two set points per day.
        AppTestSupport.clickText(settings.getView(), "2");
        // Back returns to the same editor instance, which rebuilds its bars from the new settings.
        main.onBackPressed();
        AppTestSupport.settle();

        // A weekday and a weekend bar, each with two periods.
        assertSame(editor, main.getActiveContentFragment());
        assertEquals(2, bars(editor).size());
        editor.getView().findViewById(R.id.edit_schedules_save_button).performClick();
        waitForThermostatsScreen(main);

        State.Schedule saved = savedSchedule(HEAT);
        assertTrue(saved.twoDay);
        // Seven days with two transitions each: the 5-2 schedule is still stored day by day.
        assertEquals(14, saved.transitions.size());
        // Day 3 follows the weekday bar, 6:00 (36) and 22:00 (132); day 6 follows the weekend bar,
        // whose first period ends at 8:00 (48).
        assertEquals(Arrays.asList(36, 132), endTimes(saved.transitions, 3));
        assertEquals(Arrays.asList(48, 132), endTimes(saved.transitions, 6));

        editor = openHeatSchedule(main);
        assertEquals(2, bars(editor).size());
        editor.getView().findViewById(R.id.edit_schedules_settings_glyph).performClick();
        AppTestSupport.settle();
        // The settings are read back from the saved schedule: 5-2 and 2 set points.
        assertEquals(Arrays.asList(true, false, true, false), toggles(main.getActiveContentFragment()));
    }

    @Test
    public void t8_periodScreenChangesTheSetPointsAndSensorsOfTheModes() {
        resetThermostats();
        MainActivity main = logIn();
        AlarmFragment editor = openHeatSchedule(main);
        ThermostatScheduleTempBar monday = bars(editor).get(1);

        // Monday's away period.
        tapPeriod(monday, monday.getNormalizedTwoValue(), monday.getNormalizedThreeValue());
        AlarmFragment modes = main.getActiveContentFragment();
        assertEquals(TemperatureModesFragment.class, modes.getClass());
        View screen = modes.getView();
        // Template heat set points in the screen's order away, home, sleep: 60, 68, 62.
        assertEquals(Arrays.asList("60°", "68°", "62°"), Arrays.asList(AppTestSupport.text(screen, R.id.away_setpoint),
                AppTestSupport.text(screen, R.id.home_setpoint), AppTestSupport.text(screen, R.id.sleep_setpoint)));
        // Away's arrows show on opening, the tapped period being away; the sleep row is tapped
        // before its arrow is used.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.away_arrow_up_glyph).getVisibility());
        screen.findViewById(R.id.away_arrow_up_glyph).performClick();
        screen.findViewById(R.id.away_arrow_up_glyph).performClick();
        screen.findViewById(R.id.sleep_images_layout).performClick();
        screen.findViewById(R.id.sleep_arrow_down_glyph).performClick();
        // 60 + 2 = 62 and 62 - 1 = 61.
        assertEquals(Arrays.asList("62°", "61°"), Arrays.asList(AppTestSupport.text(screen, R.id.away_setpoint),
                AppTestSupport.text(screen, R.id.sleep_setpoint)));

        // The sleep periods also read the Bedroom sensor.
        screen.findViewById(R.id.schedule_temp_sensors_layout).performClick();
        AppTestSupport.settle();
        final AlarmFragment sensors = main.getActiveContentFragment();
        assertEquals(ThermostatRemoteTemperatureSensorsFragment.class, sensors.getClass());
        // The sensor list comes from the server, so the test waits for its row to appear.
        AppTestSupport.waitUntil("the sensor list", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return AppTestSupport.visibleTexts(sensors.getView()).contains("Bedroom Sensor");
            }
        });
        AppTestSupport.clickText(sensors.getView(), "Bedroom Sensor");
        main.onBackPressed();
        AppTestSupport.settle();
        // One sensor beyond the thermostat's own.
        assertEquals("(+1)", AppTestSupport.text(main.getActiveContentFragment().getView(), R.id.multi_sensors_text));
        // Back once more to the editor, whose save sends the period screen's changes with the
        // schedule.
        main.onBackPressed();
        AppTestSupport.settle();
        assertSame(editor, main.getActiveContentFragment());
        editor.getView().findViewById(R.id.edit_schedules_save_button).performClick();
        waitForThermostatsScreen(main);

        // Every period of each mode changed, not only Monday's: away 62, sleep 61 and home left at
        // 68. Sleep periods list the Bedroom sensor then the thermostat (51;41), and the other
        // periods list none.
        for (State.Transition saved : savedSchedule(HEAT).transitions) {
            int expected = saved.setpointType == AWAY ? 62 : saved.setpointType == SLEEP ? 61 : 68;
            assertEquals(saved.dayOfWeek + "/" + saved.endTime, expected, saved.setpoint);
            assertEquals(saved.setpointType == SLEEP ? BEDROOM_SENSOR + ";" + HALLWAY : "", saved.remoteSensorIds);
        }

        // The period screen of the reopened schedule shows the stored values.
        monday = bars(openHeatSchedule(main)).get(1);
        tapPeriod(monday, monday.getNormalizedTwoValue(), monday.getNormalizedThreeValue());
        screen = main.getActiveContentFragment().getView();
        assertEquals(Arrays.asList("62°", "68°", "61°"), Arrays.asList(AppTestSupport.text(screen, R.id.away_setpoint),
                AppTestSupport.text(screen, R.id.home_setpoint), AppTestSupport.text(screen, R.id.sleep_setpoint)));
    }

    @Test
    public void periodSetPointArrowsStopAtTheThermostatsLimits() {
        resetThermostats();
        // Set before login so the screens load them: away 60 is one above the new minimum 59, and
        // home 68 one below the new maximum 69.
        synchronized (StandInServerTestSupport.state()) {
            StandInServerTestSupport.thermostat(HALLWAY).minHeat = 59;
            StandInServerTestSupport.thermostat(HALLWAY).maxHeat = 69;
        }
        MainActivity main = logIn();
        ThermostatScheduleTempBar monday = bars(openHeatSchedule(main)).get(1);
        tapPeriod(monday, monday.getNormalizedTwoValue(), monday.getNormalizedThreeValue());
        View screen = main.getActiveContentFragment().getView();

        View awayDown = screen.findViewById(R.id.away_arrow_down_glyph);
        awayDown.performClick();
        assertEquals("59°", AppTestSupport.text(screen, R.id.away_setpoint));
        // At the limit the arrow is disabled, and a further click leaves the value unchanged.
        assertFalse(awayDown.isEnabled());
        awayDown.performClick();
        assertEquals("59°", AppTestSupport.text(screen, R.id.away_setpoint));

        // Selecting the home row makes the arrows act on home.
        screen.findViewById(R.id.home_images_layout).performClick();
        View homeUp = screen.findViewById(R.id.home_arrow_up_glyph);
        homeUp.performClick();
        assertEquals("69°", AppTestSupport.text(screen, R.id.home_setpoint));
        assertFalse(homeUp.isEnabled());
        // The opposite arrow stays usable at a limit.
        assertTrue(screen.findViewById(R.id.home_arrow_down_glyph).isEnabled());
    }

    // ------------------------------------------------------------------ helpers

    /** Puts unit 1001's thermostats in their starting state, with the stand-in's template schedules. */
    private static void resetThermostats() {
        synchronized (StandInServerTestSupport.state()) {
            for (State.Thermostat t : house().thermostats) {
                boolean hallway = t.id == HALLWAY;
                t.mode = hallway ? 1 : 2;
                t.heatSetpoint = hallway ? 68 : 66;
                t.coolSetpoint = hallway ? 76 : 74;
                t.programmingMode = 0;
                t.minHeat = 45;
                t.maxHeat = 85;
                t.minCool = 60;
                t.maxCool = 90;
                t.remoteSensorIds.clear();
                t.needsSetup = false;
                t.schedules.clear();
            }
            for (State.RemoteSensor sensor : house().remoteSensors) {
                // Only the Bedroom sensor is paired, to the Hallway; 0 leaves a sensor unpaired.
                sensor.pairedThermostatId = sensor.id == BEDROOM_SENSOR ? HALLWAY : 0;
            }
        }
    }

    private static State.Customer house() {
        // Unit 1001 of the demo login.
        return StandInServerTestSupport.customer(StandInServerTestSupport.DEMO_USERNAME, 1001);
    }

    /** The Hallway schedule the stand-in holds for the temperature mode. */
    private static State.Schedule savedSchedule(int mode) {
        synchronized (StandInServerTestSupport.state()) {
            return StandInServerTestSupport.thermostat(HALLWAY).schedules.get(mode);
        }
    }

    /** The transition of the day with the set-point type (the first one when there are two). */
    private static State.Transition transition(List<State.Transition> transitions, int day, int setpointType) {
        // Scans in stored order, so with the template's two home periods a day the earlier one is
        // returned; a missing match fails the test, naming the day and type.
        for (State.Transition transition : transitions) {
            if (transition.dayOfWeek == day && transition.setpointType == setpointType) {
                return transition;
            }
        }
        throw new AssertionError("No transition of type " + setpointType + " on day " + day);
    }

    private static List<Integer> endTimes(List<State.Transition> transitions, int day) {
        List<Integer> endTimes = new ArrayList<Integer>();
        // Keeps the stored order, which the assertions expect to run from the earliest end time to
        // the latest.
        for (State.Transition transition : transitions) {
            if (transition.dayOfWeek == day) {
                endTimes.add(transition.endTime);
            }
        }
        return endTimes;
    }

    private static void waitForProgrammingMode(final int mode) {
        AppTestSupport.waitUntil("programming mode " + mode, new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // Read without the lock, as a poll that is repeated until it holds.
                return StandInServerTestSupport.thermostat(HALLWAY).programmingMode == mode;
            }
        });
        // Lets the page update from the server's reply before its label is checked.
        AppTestSupport.settle();
    }

    private static void chooseInScheduleDialog(MainActivity main, String option) {
        // Picking a row, then the positive button, is what sends the chosen mode or opens the
        // chosen schedule.
        AppTestSupport.clickText(AppTestSupport.dialogView(main), option);
        AppTestSupport.clickText(AppTestSupport.dialogView(main),
                main.getString(R.string.thermostats_set_mode_temp_dialog_positive_button_text));
    }

    /** Opens the Thermostats screen from the menu and waits for the list it asks for. */
    private static AlarmFragment openThermostats(final MainActivity main) {
        // Captured first: the wait compares references, so a list cached by an earlier visit does
        // not count as the answer to this one.
        final GetThermostatsListResponse before = main.getResponseCache().getCachedResponse(GetThermostatsListResponse.class);
        final AlarmFragment screen = AppTestSupport.openMenuEntry(main, R.string.menu_thermostats);
        assertEquals(ThermostatsFragment.class, screen.getClass());
        AppTestSupport.waitUntil("the thermostats list", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // Needs both a new response object and two pages in the pager, one per thermostat
                // of the unit.
                return main.getResponseCache().getCachedResponse(GetThermostatsListResponse.class) != before
                        && ((ViewGroup) screen.getView().findViewById(R.id.thermostats_pager)).getChildCount() == 2;
            }
        });
        AppTestSupport.settle();
        return screen;
    }

    /** The Thermostats screen's page of the thermostat with that name. */
    private static View page(AlarmFragment screen, String name) {
        ViewPager pager = (ViewPager) screen.getView().findViewById(R.id.thermostats_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView shown = (TextView) pager.getChildAt(i).findViewById(R.id.thermostat_page_thermostat_name);
            // Children without a name view are skipped, and the match is on the shown text.
            if (shown != null && name.equals(shown.getText().toString())) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("No page of " + name);
    }

    /** Opens the Hallway heat schedule: the Thermostats screen (unless shown), its schedule row, "Heat Schedule". */
    private static AlarmFragment openHeatSchedule(MainActivity main) {
        AlarmFragment screen = main.getActiveContentFragment();
        // After a save the app is already back on this screen, so the second visit reuses its
        // pager.
        if (!(screen instanceof ThermostatsFragment)) {
            screen = openThermostats(main);
        }
        AppTestSupport.clickText(page(screen, "Hallway"), main.getString(R.string.schedule));
        AppTestSupport.clickText(AppTestSupport.dialogView(main), "Heat Schedule");
        return waitForEditor(main);
    }

    private static AlarmFragment waitForEditor(MainActivity main) {
        AppTestSupport.settle();
        final AlarmFragment editor = main.getActiveContentFragment();
        assertEquals(ThermostatEditSchedulesNewFragment.class, editor.getClass());
        AppTestSupport.waitUntil("the schedule", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // The footer becomes visible once the schedule has loaded; until then there are no
                // bars to read.
                return editor.getView().findViewById(R.id.footer_layout).getVisibility() == View.VISIBLE;
            }
        });
        AppTestSupport.settle();
        return editor;
    }

    private static void waitForThermostatsScreen(final MainActivity main) {
        AppTestSupport.waitUntil("the Thermostats screen", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return main.getActiveContentFragment() instanceof ThermostatsFragment;
            }
        });
        AppTestSupport.settle();
    }

    /** The editor's day bars, Sunday (or the weekdays) first. */
    private static List<ThermostatScheduleTempBar> bars(AlarmFragment editor) {
        List<ThermostatScheduleTempBar> bars = new ArrayList<ThermostatScheduleTempBar>();
        // Walks the schedule view depth first, so bars come in layout order and index 1 is Monday
        // in a seven-day schedule.
        collectBars(editor.getView().findViewById(R.id.schedule_view), bars);
        return bars;
    }

    private static void collectBars(View view, List<ThermostatScheduleTempBar> bars) {
        // A bar is collected whole; its children are not searched.
        if (view instanceof ThermostatScheduleTempBar) {
            bars.add((ThermostatScheduleTempBar) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectBars(((ViewGroup) view).getChildAt(i), bars);
            }
        }
    }

    /**
     * Drags the boundary of a day bar at the position given (0 at the top, 4:00, to 1 at the
     * bottom, 4:00 the next day) to the end time (ten-minute steps after midnight, 24 to 168), as
     * a finger does: down on the boundary, a move well past the touch slop, then up where the bar
     * reads that time. The bar reads a finger over its height between its top and bottom padding,
     * in half hours.
     */
    private static void dragBoundary(ThermostatScheduleTempBar bar, double from, int endTime) {
        // Middle of the bar horizontally; the bar itself maps from to pixels.
        float x = bar.getWidth() / 2f;
        float y = bar.normalizedToScreen(from);
        float padding = bar.normalizedToScreen(0);
        // endTime / 3 is integer division into half hours; subtracting 8 for the 4:00 start and
        // dividing by 48 half hours gives 108 → (36 - 8) / 48 = 0.583. An end time not a multiple
        // of 3 rounds down to its half hour.
        double position = (endTime / 3 - 8) / 48.0;
        // Scaled into the span between the paddings: with padding p and height h, the target is p
        // + 0.583 × (h - 2p).
        float target = (float) (padding + position * (bar.getHeight() - 2 * padding));
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The first move lands 40 px beyond the target, away from the start, so it clears the slop
        // even when the target is close to the boundary; the next move comes back to the target
        // before lifting.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x,
                target + (target > y ? 40 : -40), 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, x, target, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, x, target, 0));
        AppTestSupport.settle();
    }

    /** Taps a day bar halfway between two of its boundaries, which opens that period's screen. */
    private static void tapPeriod(ThermostatScheduleTempBar bar, double from, double to) {
        float x = bar.getWidth() / 2f;
        // Halfway in pixels between the two boundaries; down and up at the same point with no move
        // make a tap, not a drag.
        float y = (bar.normalizedToScreen(from) + bar.normalizedToScreen(to)) / 2;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppTestSupport.settle();
    }

    /** Which of the schedule settings' toggles are chosen: 5-2, 7-day, 2 and 4 set points. */
    private static List<Boolean> toggles(AlarmFragment settings) {
        // Each group holds a first and second item: type 5-2 then 7-day, set points 2 then 4.
        View type = settings.getView().findViewById(R.id.thermostat_edit_schedules_type_layout);
        View setpoints = settings.getView().findViewById(R.id.thermostat_edit_schedules_setpoints_layout);
        return Arrays.asList(type.findViewById(R.id.first_item).isSelected(), type.findViewById(R.id.second_item).isSelected(),
                setpoints.findViewById(R.id.first_item).isSelected(), setpoints.findViewById(R.id.second_item).isSelected());
    }

}
