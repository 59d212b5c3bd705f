package com.lorvirio.alarmmobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.activity.MainActivity;
import com.lorvirio.alarmmobile.android.fragment.AlarmFragment;
import com.lorvirio.alarmmobile.android.fragment.ThermostatRemoteTemperatureSensorsFragment;
import com.lorvirio.alarmmobile.android.fragment.ThermostatsFragment;
import com.lorvirio.alarmmobile.android.fragment.WebViewSetupWizardFragment;
import com.lorvirio.alarmmobile.android.util.ThermostatsPollingManager;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.response.GetThermostatsListResponse;
import com.lorvirio.alarmmobile.android.webservice.response.ThermostatItem;
import com.lorvirio.alarmmobile.standin.State;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Thermostat jobs on the Thermostats screen and the dashboard card (jobs T1-T4, T9, T11): the
 * status with its polling, set points, HVAC and fan modes, remote sensors and the setup wizard,
 * against the stand-in's unit 1001 (Hallway 41 with the paired Bedroom sensor 51, Upstairs 42,
 * the unpaired Nursery sensor 52).
 */
@RunWith(RobolectricTestRunner.class)
public class ThermostatJobsTest {

    private static final int HALLWAY = 41;
    private static final int UPSTAIRS = 42;
    private static final int BEDROOM_SENSOR = 51;
    private static final int NURSERY_SENSOR = 52;

    @BeforeClass
    public static void startServer() {
        StandInServerTestSupport.start();
    }

    @Test
    public void t1_thermostatsScreenShowsTheStatusAndPullToRefreshReadsItAgain() {
        // Reset comes first because the server's state outlives each test and may hold another
        // test's changes.
        resetThermostats();
        // Both ids go into remoteSensorIds, the thermostat's own and the sensor's, so both
        // readings enter the average shown below.
        synchronized (StandInServerTestSupport.state()) {
            // The Hallway thermostat averages its own reading (71.2) and the Bedroom sensor's (66.5).
            StandInServerTestSupport.thermostat(HALLWAY).remoteSensorIds.addAll(Arrays.asList(HALLWAY, BEDROOM_SENSOR));
        }
        MainActivity main = AppTestSupport.logInDemo();

        AlarmFragment screen = openThermostats(main);
        View hallway = page(screen, "Hallway");
        // With two readings averaged, the page shows the +1 marker and titles the temperature as
        // an average.
        assertEquals("+1", AppTestSupport.text(hallway, R.id.thermostat_page_multi_sensor_indicator));
        assertEquals(main.getString(R.string.thermostats_current_avg), AppTestSupport.text(hallway, R.id.thermostats_current_temp_title));
        // (71.2 + 66.5) / 2 = 68.85, shown rounded as 69.
        assertEquals("69", AppTestSupport.text(hallway, R.id.thermostat_page_current_temp));
        // In heat mode the upper-bound field shows the heat set point, 68.
        assertEquals("68", AppTestSupport.text(hallway, R.id.thermostat_page_target_temp_upper_bound));
        assertEquals(main.getString(R.string.heat), AppTestSupport.text(hallway, R.id.thermostat_page_current_mode));
        assertEquals(main.getString(R.string.off), AppTestSupport.text(hallway, R.id.thermostat_page_schedule_state));
        assertEquals(main.getString(R.string.auto), AppTestSupport.text(hallway, R.id.thermostat_page_fan_state));
        View upstairs = page(screen, "Upstairs");
        // Upstairs starts in cool mode at 73 with a cool set point of 74, as resetThermostats()
        // leaves it.
        assertEquals(Arrays.asList("73", "74", main.getString(R.string.cool)), Arrays.asList(
                AppTestSupport.text(upstairs, R.id.thermostat_page_current_temp), AppTestSupport.text(upstairs, R.id.thermostat_page_target_temp_upper_bound),
                AppTestSupport.text(upstairs, R.id.thermostat_page_current_mode)));

        // The room warms up; a pull asks the thermostats for fresh readings (the stand-in's
        // thermostat then moves half a degree towards its set point: 75.2 -> 74.7).
        synchronized (StandInServerTestSupport.state()) {
            StandInServerTestSupport.thermostat(HALLWAY).currentTemperature = 75.2;
        }
        AppTestSupport.pullToRefresh(hallway);
        // The average of 74.7 and 66.5.
        waitForText(hallway, R.id.thermostat_page_current_temp, "71");
        // The server-side value proves that the pull reached the thermostat, not only the cached
        // list.
        assertEquals(74.7, StandInServerTestSupport.thermostat(HALLWAY).currentTemperature, 0.01);

        // The page the user swiped to is the one shown the next time.
        ViewPager pager = (ViewPager) screen.getView().findViewById(R.id.thermostats_pager);
        // Index 1 is the second page; the screen is left with Back and reopened to check that the
        // choice persisted.
        pager.setCurrentItem(1);
        main.onBackPressed();
        AppTestSupport.settle();
        screen = openThermostats(main);
        assertEquals(1, ((ViewPager) screen.getView().findViewById(R.id.thermostats_pager)).getCurrentItem());
    }

    @Test
    public void aThermostatWithoutFanDurationsIsListed() {
        resetThermostats();
        synchronized (StandInServerTestSupport.state()) {
            // An empty duration list must not stop the page from being built; its set point still
            // shows.
            StandInServerTestSupport.thermostat(UPSTAIRS).fanDurations = "";
        }
        MainActivity main = AppTestSupport.logInDemo();
        View upstairs = page(openThermostats(main), "Upstairs");
        assertEquals("74", AppTestSupport.text(upstairs, R.id.thermostat_page_target_temp_upper_bound));
    }

    @Test
    public void t2_setPointArrowsSendOnlyTheLastValueAndPollUntilItIsRead() {
        resetThermostats();
        MainActivity main = AppTestSupport.logInDemo();
        View hallway = page(openThermostats(main), "Hallway");
        View up = hallway.findViewById(R.id.thermostat_page_target_temp_upper_bound_up_button);

        // The list cached before the taps, so waitForTheReadBack can tell when a newer one
        // arrives.
        GetThermostatsListResponse before = cachedList(main);
        up.performClick();
        up.performClick();
        up.performClick();
        // Three taps raise heat from 68 to 71 on screen at once, while nothing has been sent yet.
        assertEquals("71", AppTestSupport.text(hallway, R.id.thermostat_page_target_temp_upper_bound));

        // Each tap restarts the 2 s wait: nothing is sent before it has passed since the last one.
        ShadowLooper.idleMainLooper(1999, TimeUnit.MILLISECONDS);
        AppTestSupport.settle();
        // Still 68 on the server: after 1999 ms the taps have only been shown, not sent.
        assertEquals(68, StandInServerTestSupport.thermostat(HALLWAY).heatSetpoint, 0);
        // The final millisecond completes 2000 ms since the last tap, which releases a single
        // command carrying 71.
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);

        waitForTheReadBack(main, before);
        // Server, cache and screen must all agree on 71 once the poll has read the list again.
        assertEquals(71, StandInServerTestSupport.thermostat(HALLWAY).heatSetpoint, 0);
        assertEquals(71, cachedThermostat(main, HALLWAY).getHeaterSetBack(), 0);
        assertEquals("71", AppTestSupport.text(hallway, R.id.thermostat_page_target_temp_upper_bound));
    }

    @Test
    public void setPointArrowsStopAtTheLimitsKeepTheAutoGapAndSendNoUnchangedValue() {
        resetThermostats();
        // Auto mode (3) at 70/74 with maxCool 75, so cool can rise by only one step.
        synchronized (StandInServerTestSupport.state()) {
            State.Thermostat upstairs = StandInServerTestSupport.thermostat(UPSTAIRS);
            upstairs.mode = 3;
            upstairs.heatSetpoint = 70;
            upstairs.coolSetpoint = 74;
            upstairs.maxCool = 75;
        }
        MainActivity main = AppTestSupport.logInDemo();
        // The dashboard card's arrows.
        View card = cardPage(main, "Upstairs");
        View lowerUp = card.findViewById(R.id.card_thermostat_page_lower_bound_up_button);
        View lowerDown = card.findViewById(R.id.card_thermostat_page_lower_bound_down_button);
        View upperUp = card.findViewById(R.id.card_thermostat_page_upper_bound_up_button);
        View upperDown = card.findViewById(R.id.card_thermostat_page_upper_bound_down_button);

        // Down and up again: the value is the thermostat's, so nothing is sent.
        GetThermostatsListResponse before = cachedList(main);
        // Down then up returns to 70, the thermostat's own value.
        lowerDown.performClick();
        lowerUp.performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        AppTestSupport.settle();
        // After the 2 s wait the cache still holds the same object, so no command and no poll
        // happened.
        assertSame(before, cachedList(main));

        upperUp.performClick();
        assertEquals("75", AppTestSupport.text(card, R.id.card_thermostat_page_upper_bound_value));
        // 74 → 75 reaches maxCool, so the up arrow is disabled.
        assertFalse("up at the maximum", upperUp.isEnabled());
        upperDown.performClick();
        upperDown.performClick();
        // Two steps from 75 reach 73 = 70 + 3; the third tap changes nothing.
        upperDown.performClick();
        // Auto mode keeps heat at least 3 degrees below cool: 73 is as low as cool goes over 70.
        assertEquals("73", AppTestSupport.text(card, R.id.card_thermostat_page_upper_bound_value));
        assertFalse(upperDown.isEnabled());
        lowerUp.performClick();
        assertEquals("70", AppTestSupport.text(card, R.id.card_thermostat_page_lower_bound_value));
        // Heat 70 cannot rise while cool is 73, since 71 would leave less than the 3 degree gap.
        assertFalse(lowerUp.isEnabled());

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitForTheReadBack(main, before);
        // Only the net change arrives: heat stays 70 and cool goes from 74 to 73.
        assertEquals(Arrays.asList(70.0, 73.0), Arrays.asList(StandInServerTestSupport.thermostat(UPSTAIRS).heatSetpoint, StandInServerTestSupport.thermostat(UPSTAIRS).coolSetpoint));
        assertEquals(73, cachedThermostat(main, UPSTAIRS).getAcSetBack(), 0);
    }

    @Test
    public void t2_cardSetPointGoesDownAfterTheModeLeftAuto() {
        resetThermostats();
        synchronized (StandInServerTestSupport.state()) {
            State.Thermostat upstairs = StandInServerTestSupport.thermostat(UPSTAIRS);
            upstairs.mode = 3;
            upstairs.heatSetpoint = 70;
            upstairs.coolSetpoint = 74;
        }
        final MainActivity main = AppTestSupport.logInDemo();
        // In auto mode the card's lower field shows the heat set point, 70.
        assertEquals("70", AppTestSupport.text(cardPage(main, "Upstairs"), R.id.card_thermostat_page_lower_bound_value));

        // The unit is switched to heat at 70 elsewhere; the card reads it on the next refresh.
        synchronized (StandInServerTestSupport.state()) {
            // Switched to heat (1) on the server only; the app learns of it only through the
            // refresh below.
            StandInServerTestSupport.thermostat(UPSTAIRS).mode = 1;
        }
        AppTestSupport.pullToRefresh(main.findViewById(R.id.main_scroll_view));
        // Waits until the card moves 70 into the upper field, which heat mode uses.
        AppTestSupport.waitUntil("the heat set point on the card", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return "70".equals(AppTestSupport.text(cardPage(main, "Upstairs"), R.id.card_thermostat_page_upper_bound_value));
            }
        });
        View card = cardPage(main, "Upstairs");
        View upperDown = card.findViewById(R.id.card_thermostat_page_upper_bound_down_button);
        // With auto mode left, the 3 degree gap no longer holds heat up, so 70 can go down to 69.
        assertTrue(upperDown.isEnabled());
        upperDown.performClick();
        assertEquals("69", AppTestSupport.text(card, R.id.card_thermostat_page_upper_bound_value));
    }

    @Test
    public void t9_cardNamesTheThermostatWhoseSelectedSensorIsNotListed() {
        resetThermostats();
        synchronized (StandInServerTestSupport.state()) {
            // A sensor that has since been removed from the unit.
            StandInServerTestSupport.thermostat(UPSTAIRS).remoteSensorIds.add(59);
        }
        // finally resets even when the assertion fails, so id 59 never reaches later tests through
        // the shared state.
        try {
            MainActivity main = AppTestSupport.logInDemo();
            // An id absent from the unit's sensors falls back to the thermostat's own name on the
            // card.
            assertEquals("Upstairs", AppTestSupport.text(cardPage(main, "Upstairs"), R.id.card_thermostat_page_thermostat_name));
        } finally {
            resetThermostats();
        }
    }

    @Test
    public void t3_modeDialogSetsTheModeKeepingTheAutoGap() {
        resetThermostats();
        synchronized (StandInServerTestSupport.state()) {
            // Cool lowered to 70, closer than 3 degrees to heat 68, so the switch to auto has to
            // widen the gap.
            StandInServerTestSupport.thermostat(HALLWAY).coolSetpoint = 70;
        }
        MainActivity main = AppTestSupport.logInDemo();
        View hallway = page(openThermostats(main), "Hallway");

        AppTestSupport.clickText(hallway, main.getString(R.string.mode));
        View dialog = AppTestSupport.dialogView(main);
        // The dialog must offer all four modes.
        assertTrue(AppTestSupport.visibleTexts(dialog).containsAll(Arrays.asList(main.getString(R.string.off),
                main.getString(R.string.heat), main.getString(R.string.cool), main.getString(R.string.auto))));
        GetThermostatsListResponse before = cachedList(main);
        AppTestSupport.clickText(dialog, main.getString(R.string.auto));
        AppTestSupport.clickText(dialog, main.getString(R.string.thermostats_set_mode_temp_dialog_positive_button_text));
        waitForTheReadBack(main, before);
        // Heat 68 is within 3 degrees of cool 70, so auto mode sends heat 67.
        State.Thermostat state = StandInServerTestSupport.thermostat(HALLWAY);
        assertEquals(Arrays.asList(3.0, 67.0, 70.0), Arrays.asList((double) state.mode, state.heatSetpoint, state.coolSetpoint));
        assertEquals(Arrays.asList(main.getString(R.string.auto), "67", "70"), Arrays.asList(
                AppTestSupport.text(hallway, R.id.thermostat_page_current_mode), AppTestSupport.text(hallway, R.id.thermostat_page_target_temp_lower_bound),
                AppTestSupport.text(hallway, R.id.thermostat_page_target_temp_upper_bound)));

        before = cachedList(main);
        AppTestSupport.clickText(hallway, main.getString(R.string.mode));
        AppTestSupport.clickText(AppTestSupport.dialogView(main), main.getString(R.string.off));
        AppTestSupport.clickText(AppTestSupport.dialogView(main),
                main.getString(R.string.thermostats_set_mode_temp_dialog_positive_button_text));
        waitForTheReadBack(main, before);
        // Off (0) must reach both the server and the cached list, and the page then shows "- -"
        // instead of a set point.
        assertEquals(0, StandInServerTestSupport.thermostat(HALLWAY).mode);
        assertEquals(0, cachedThermostat(main, HALLWAY).getTemperatureMode());
        assertEquals(Arrays.asList(main.getString(R.string.off), "- -"), Arrays.asList(
                AppTestSupport.text(hallway, R.id.thermostat_page_current_mode), AppTestSupport.text(hallway, R.id.thermostat_page_target_temp_upper_bound)));
    }

    @Test
    public void t4_fanDialogSetsTheFanModeAndSendsNothingWithoutAChoice() {
        resetThermostats();
        MainActivity main = AppTestSupport.logInDemo();
        View hallway = page(openThermostats(main), "Hallway");

        AppTestSupport.clickText(hallway, main.getString(R.string.fan));
        View dialog = AppTestSupport.dialogView(main);
        // The row label is built with the app's own format string, so the test matches whatever
        // wording the resource holds.
        String on30 = String.format(main.getString(R.string.fan_on_duration), 30);
        assertTrue(AppTestSupport.visibleTexts(dialog).containsAll(Arrays.asList(main.getString(R.string.auto),
                main.getString(R.string.on), on30, main.getString(R.string.fan_circulate))));
        GetThermostatsListResponse before = cachedList(main);
        AppTestSupport.clickText(dialog, on30);
        AppTestSupport.clickText(dialog, main.getString(R.string.thermostats_set_mode_temp_dialog_positive_button_text));
        waitForTheReadBack(main, before);
        // Choosing the 30-minute row sends fan mode 1 with duration 30, and the page then shows
        // plain On.
        assertEquals(Arrays.asList(1, 30), Arrays.asList(StandInServerTestSupport.thermostat(HALLWAY).fanMode, StandInServerTestSupport.thermostat(HALLWAY).fanDuration));
        assertEquals(main.getString(R.string.on), AppTestSupport.text(hallway, R.id.thermostat_page_fan_state));

        assertEquals(1, cachedThermostat(main, HALLWAY).getCurrentFanMode());

        // With the fan on, no row is chosen: Set only closes the dialog.
        before = cachedList(main);
        AppTestSupport.clickText(hallway, main.getString(R.string.fan));
        AppTestSupport.clickText(AppTestSupport.dialogView(main),
                main.getString(R.string.thermostats_set_mode_temp_dialog_positive_button_text));
        AppTestSupport.settle();
        assertNull(AppTestSupport.dialogView(main));
        // The cache still holds the same object, so no command went out and no poll read the list
        // again.
        assertSame(before, cachedList(main));
    }

    @Test
    public void t9_sensorScreenChoosesTheSensorsTheThermostatAverages() {
        resetThermostats();
        MainActivity main = AppTestSupport.logInDemo();
        AlarmFragment screen = openThermostats(main);
        // Tapping the sensor area replaces the Thermostats screen with the remote sensor screen.
        page(screen, "Hallway").findViewById(R.id.rts_layout).performClick();
        AppTestSupport.settle();
        final AlarmFragment sensors = main.getActiveContentFragment();
        assertEquals(ThermostatRemoteTemperatureSensorsFragment.class, sensors.getClass());
        // The sensor list arrives by request after the screen opens, so the test waits for it.
        AppTestSupport.waitUntil("the sensor list", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return AppTestSupport.visibleTexts(sensors.getView()).contains("Bedroom Sensor");
            }
        });
        // The thermostat itself and its paired sensor can be chosen; the unpaired one is listed apart.
        View list = sensors.getView().findViewById(R.id.select_remote_temp_sensors_list);
        // Readings are shown rounded: Hallway 71.2 as 71° and Bedroom 66.5 as 67°.
        assertEquals(Arrays.asList("Hallway", "71°", "Bedroom Sensor", "67°"), AppTestSupport.visibleTexts(list));
        assertTrue(AppTestSupport.visibleTexts(sensors.getView().findViewById(R.id.occupied_remote_temp_sensors_list))
                .contains("Nursery Sensor"));
        // The reset cleared remoteSensorIds, yet the thermostat's own row is checked.
        assertTrue(((CheckBox) row(list, "Hallway").findViewById(R.id.temp_sensor_check_box)).isChecked());

        AppTestSupport.clickText(list, "Bedroom Sensor");
        // Checking Bedroom recomputes the average on screen: (71.2 + 66.5) / 2 = 68.85, shown as
        // 69°.
        assertEquals("69°", AppTestSupport.text(sensors.getView(), R.id.current_avg));
        main.onBackPressed();
        AppTestSupport.waitUntil("the sensors to be sent", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return StandInServerTestSupport.thermostat(HALLWAY).remoteSensorIds.size() == 2;
            }
        });
        // Back sends the choice, and the server then holds both ids, Bedroom first.
        assertEquals(Arrays.asList(BEDROOM_SENSOR, HALLWAY), StandInServerTestSupport.thermostat(HALLWAY).remoteSensorIds);

        // Back on the Thermostats screen, the list read again shows the average of both readings.
        View hallway = page(main.getActiveContentFragment(), "Hallway");
        // Waits for a fresh read, since the page first shows the list cached before the change.
        waitForText(hallway, R.id.thermostat_page_current_temp, "69");
        assertEquals("+1", AppTestSupport.text(hallway, R.id.thermostat_page_multi_sensor_indicator));
    }

    @Test
    public void sensorScreenWhoseSettingsRequestFailsStillListsTheSensors() {
        resetThermostats();
        MainActivity main = AppTestSupport.logInDemo();
        AlarmFragment screen = openThermostats(main);
        synchronized (StandInServerTestSupport.state()) {
            // Set only after the Thermostats list has loaded, so only the requests that the sensor
            // screen makes meet the flag.
            StandInServerTestSupport.state().unreachable = true;
        }
        try {
            page(screen, "Hallway").findViewById(R.id.rts_layout).performClick();
            AppTestSupport.settle();
            final AlarmFragment sensors = main.getActiveContentFragment();
            assertEquals(ThermostatRemoteTemperatureSensorsFragment.class, sensors.getClass());
            // The list is built and the loading panel hidden even though the settings never came.
            AppTestSupport.waitUntil("the sensor list", new AppTestSupport.Condition() {
                @Override
                public boolean holds() {
                    return sensors.getView().findViewById(R.id.loading_panel).getVisibility() == View.GONE
                            && AppTestSupport.visibleTexts(sensors.getView()).contains("Bedroom Sensor");
                }
            });
        } finally {
            // Cleared in finally because the flag lives in the shared server state and would
            // otherwise reach every later test.
            synchronized (StandInServerTestSupport.state()) {
                StandInServerTestSupport.state().unreachable = false;
            }
        }
    }

    @Test
    public void sensorTroubleGlyphsExplainThemselves() {
        resetThermostats();
        synchronized (StandInServerTestSupport.state()) {
            // Bedroom becomes the chosen sensor with trouble value 2, which the screen explains as
            // a timeout. Nursery reports a malfunction, so each row carries a glyph.
            StandInServerTestSupport.thermostat(HALLWAY).remoteSensorIds.add(BEDROOM_SENSOR);
            StandInServerTestSupport.thermostat(HALLWAY).remoteSensorTrouble = 2;
            remoteSensor(NURSERY_SENSOR).malfunction = true;
        }
        MainActivity main = AppTestSupport.logInDemo();
        // The page is named after the sensor the thermostat uses.
        page(openThermostats(main), "Bedroom Sensor").findViewById(R.id.rts_layout).performClick();
        AppTestSupport.settle();
        final View sensors = main.getActiveContentFragment().getView();
        AppTestSupport.waitUntil("the sensor list", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return AppTestSupport.visibleTexts(sensors).contains("Nursery Sensor");
            }
        });

        row(sensors, "Bedroom Sensor").findViewById(R.id.temp_sensor_glyph).performClick();
        AppTestSupport.settle();
        // Each glyph explains itself with a toast; the latest toast is read right after each tap.
        assertEquals(main.getString(R.string.temp_sensor_timeout), ShadowToast.getTextOfLatestToast());
        row(sensors, "Nursery Sensor").findViewById(R.id.temp_sensor_glyph).performClick();
        AppTestSupport.settle();
        assertEquals(main.getString(R.string.temp_sensor_device_malfunction), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSelectedSensorMissingFromTheSensorListShowsTheThermostatsName() {
        resetThermostats();
        synchronized (StandInServerTestSupport.state()) {
            // The Hallway thermostat still names a sensor that is no longer in the unit's list.
            StandInServerTestSupport.thermostat(HALLWAY).remoteSensorIds.add(59);
        }
        MainActivity main = AppTestSupport.logInDemo();
        View hallway = page(openThermostats(main), "Hallway");
        // The missing id leaves only Hallway's own 71.2 in the reading, shown as 71.
        assertEquals("71", AppTestSupport.text(hallway, R.id.thermostat_page_current_temp));
    }

    @Test
    public void t11_setUpButtonOpensTheSetupWizardPage() {
        resetThermostats();
        synchronized (StandInServerTestSupport.state()) {
            // needsSetup makes the Thermostats screen offer the setup button used below.
            StandInServerTestSupport.thermostat(HALLWAY).needsSetup = true;
        }
        MainActivity main = AppTestSupport.logInDemo();
        AlarmFragment screen = openThermostats(main);

        screen.getView().findViewById(R.id.thermostat_setup_button).performClick();
        AppTestSupport.settle();
        AlarmFragment wizard = main.getActiveContentFragment();
        assertEquals(WebViewSetupWizardFragment.class, wizard.getClass());
        final WebView web = webView(wizard.getView());
        AppTestSupport.waitUntil("the setup page", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return Shadows.shadowOf(web).getLastLoadedUrl() != null;
            }
        });
        String url = Shadows.shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(StandInServerTestSupport.baseUrl() + "webview/thermostat-setup?id=12&customer=1001"));
        assertTrue(url, url.endsWith("&specificId=" + HALLWAY));

        // The wizard sets the thermostat up and its page asks to leave (AppAction=1).
        synchronized (StandInServerTestSupport.state()) {
            // Cleared before the page reports back, so the list read afterwards has the thermostat
            // already set up.
            StandInServerTestSupport.thermostat(HALLWAY).needsSetup = false;
        }
        // Calls the client's onPageStarted directly with AppAction=1 appended, as if the wizard
        // page had navigated there.
        Shadows.shadowOf(web).getWebViewClient().onPageStarted(web, url + "&AppAction=1", null);
        AppTestSupport.settle();
        screen = main.getActiveContentFragment();
        assertEquals(ThermostatsFragment.class, screen.getClass());
        // Back on the Thermostats screen, Hallway's page shows the set point again.
        assertEquals("68", AppTestSupport.text(page(screen, "Hallway"), R.id.thermostat_page_target_temp_upper_bound));
    }

    @Test
    public void pollStoppedWhileItWaitsStartsAgainOnAPull() throws InterruptedException {
        resetThermostats();
        MainActivity main = AppTestSupport.logInDemo();
        View hallway = page(openThermostats(main), "Hallway");

        // A set point change polls the thermostats after a wait of 5 s; logging out meanwhile
        // stops the poll (AlarmMobile.clearSession).
        polling().startPolling(false, true);
        polling().stopPolling();
        Thread.sleep(6000);

        synchronized (StandInServerTestSupport.state()) {
            StandInServerTestSupport.thermostat(HALLWAY).currentTemperature = 75.2;
        }
        AppTestSupport.pullToRefresh(hallway);
        // The new reading reaches the page only if the pull starts a read of its own after the
        // stopped poll.
        waitForText(hallway, R.id.thermostat_page_current_temp, "75");
    }

    // ------------------------------------------------------------------ helpers

    /** Puts unit 1001's thermostats and remote sensors in their starting state. */
    private static void resetThermostats() {
        // One lock around all the writes, so a server request never sees a half-reset thermostat;
        // house() locks the same object again without blocking.
        synchronized (StandInServerTestSupport.state()) {
            for (State.Thermostat t : house().thermostats) {
                boolean hallway = t.id == HALLWAY;
                // Hallway goes to heat mode 68/76 reading 71.2, and Upstairs to cool mode 66/74
                // reading 73. Every other field returns to one shared default.
                t.mode = hallway ? 1 : 2;
                t.heatSetpoint = hallway ? 68 : 66;
                t.coolSetpoint = hallway ? 76 : 74;
                t.currentTemperature = hallway ? 71.2 : 73;
                t.currentTemperatureTime = System.currentTimeMillis();
                t.programmingMode = 0;
                t.fanMode = 0;
                t.fanDuration = 0;
                t.minHeat = 45;
                t.maxHeat = 85;
                t.minCool = 60;
                t.maxCool = 90;
                // Emptied so that only the thermostat's own reading counts until a test adds ids.
                t.remoteSensorIds.clear();
                t.remoteSensorTrouble = 0;
                t.needsSetup = false;
                t.fanDurations = "0;15;30;60";
            }
            for (State.RemoteSensor sensor : house().remoteSensors) {
                // Only Bedroom is paired, to Hallway, at 66.5; the other sensors, Nursery among
                // them, are unpaired at 72.
                sensor.pairedThermostatId = sensor.id == BEDROOM_SENSOR ? HALLWAY : 0;
                sensor.temperature = sensor.id == BEDROOM_SENSOR ? 66.5 : 72;
                sensor.malfunction = false;
            }
        }
    }

    private static State.Customer house() {
        return StandInServerTestSupport.customer(StandInServerTestSupport.DEMO_USERNAME, 1001);
    }

    /**
     * Returns the live sensor object, so callers change it under state()'s lock.
     */
    private static State.RemoteSensor remoteSensor(int id) {
        synchronized (StandInServerTestSupport.state()) {
            for (State.RemoteSensor sensor : house().remoteSensors) {
                if (sensor.id == id) {
                    return sensor;
                }
            }
        }
        throw new AssertionError("No remote sensor " + id);
    }

    private static ThermostatsPollingManager polling() {
        return StandInServerTestSupport.application().getThermostatsPollingManager();
    }

    /**
     * Read from the list the app cached last, not from the server.
     */
    private static ThermostatItem cachedThermostat(MainActivity main, int id) {
        return cachedList(main).getThermostatsMap().get(id);
    }

    /** Opens the Thermostats screen from the menu and waits for the list it asks for. */
    private static AlarmFragment openThermostats(final MainActivity main) {
        // Captured before opening, so the wait can tell the screen's own request from an older
        // list.
        final GetThermostatsListResponse before = cachedList(main);
        final AlarmFragment screen = AppTestSupport.openMenuEntry(main, R.string.menu_thermostats);
        assertEquals(ThermostatsFragment.class, screen.getClass());
        AppTestSupport.waitUntil("the thermostats list", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // Both conditions are needed: a list newer than before, and a pager holding both
                // pages of unit 1001.
                return cachedList(main) != before
                        && ((ViewGroup) screen.getView().findViewById(R.id.thermostats_pager)).getChildCount() == 2;
            }
        });
        AppTestSupport.settle();
        return screen;
    }

    /** The Thermostats screen's page of the thermostat with that name. */
    private static View page(AlarmFragment screen, String name) {
        return pageIn((ViewGroup) screen.getView().findViewById(R.id.thermostats_pager), R.id.thermostat_page_thermostat_name, name);
    }

    /** The dashboard card's page of the thermostat with that name. */
    private static View cardPage(MainActivity main, String name) {
        return pageIn((ViewGroup) main.findViewById(R.id.card_thermostats_pager), R.id.card_thermostat_page_thermostat_name, name);
    }

    /**
     * Pages are matched by the name text they show, so a page named after its chosen sensor, such
     * as Bedroom Sensor, is found under that name.
     */
    private static View pageIn(ViewGroup pager, int nameId, String name) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView shown = (TextView) pager.getChildAt(i).findViewById(nameId);
            if (shown != null && name.equals(shown.getText().toString())) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("No page of " + name);
    }

    /** The sensor row that shows the name (the row holds the name under its check box). */
    private static View row(View root, String name) {
        // Depth-first search; the first name view that matches wins, and its grandparent is
        // returned as the row. Returns null when no view shows the name.
        if (root.getId() == R.id.temp_sensor_name && name.equals(((TextView) root).getText().toString())) {
            return (View) root.getParent().getParent();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void waitForText(final View root, final int id, final String text) {
        AppTestSupport.waitUntil("\"" + text + "\"", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return text.equals(AppTestSupport.text(root, id));
            }
        });
    }

    /**
     * Every read stores a new response object, which is why the tests compare cached lists by
     * identity.
     */
    private static GetThermostatsListResponse cachedList(MainActivity main) {
        return main.getResponseCache().getCachedResponse(GetThermostatsListResponse.class);
    }

    /**
     * Waits until the poll that follows a thermostat command has read the thermostats again: the
     * cached list is no longer the one cached before the command, and the poll has ended.
     */
    private static void waitForTheReadBack(final MainActivity main, final GetThermostatsListResponse before) {
        AppTestSupport.waitUntil("the thermostats to be read again", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // Waiting for the poll to end as well keeps a later read from replacing the list
                // after the test has asserted.
                return cachedList(main) != before && !polling().isPolling();
            }
        });
        AppTestSupport.settle();
    }

    /**
     * Depth-first search for the first WebView below the view; returns null when none is found.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
