/*
 * Drives the thermostat settings screens through the UI of a logged-in demo session and checks the
 * results against the thermostat state held by StandInServerTestSupport. Each test first calls
 * resetSettings, so it starts from the same stored values whatever ran before. It then reaches the
 * settings with openSettings, which goes through the picker, and chooseThermostat, which also
 * waits for the loaded data. After a send or a discard the app returns to the picker;
 * waitForThePicker waits for that before the stored values are read with setting. Server state is
 * shared, so reads and writes here hold its lock.
 */
package com.lorvirio.alarmmobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;
import android.view.ViewGroup;

import com.lorvirio.alarmmobile.android.activity.MainActivity;
import com.lorvirio.alarmmobile.android.fragment.AlarmFragment;
import com.lorvirio.alarmmobile.android.fragment.ThermostatSelectThermostatFragment;
import com.lorvirio.alarmmobile.android.fragment.ThermostatSettingsFragment;
import com.lorvirio.alarmmobile.android.fragment.WebViewThermostatSettingsHelpFragment;
import com.lorvirio.alarmmobile.android.vivint.R;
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
 * Thermostat settings jobs (jobs T10, T12): the thermostat picker, the user, advanced and
 * installation settings screens with their warnings and unsaved-changes check, and the help page,
 * against the stand-in's Upstairs thermostat (42) of unit 1001: lock disabled, swing 2, overshoot
 * 3, fan-on control off, a normal HVAC system with one heat stage.
 */
@RunWith(RobolectricTestRunner.class)
public class ThermostatSettingsJobsTest {

    /**
     * The other constants are keys into a thermostat's settings map, used both to reset a stored
     * selection and to read it back. UPSTAIRS is the id passed to
     * StandInServerTestSupport.thermostat and expected in the help URL.
     */
    private static final int UPSTAIRS = 42;
    private static final int HVAC_TYPE = 1;
    private static final int HEAT_STAGES = 2;
    private static final int SWING = 6;
    private static final int OVERSHOOT = 7;
    private static final int LOCK = 19;

    @BeforeClass
    public static void startServer() {
        StandInServerTestSupport.start();
    }

    @Test
    public void t10_userSettingsAreSentAndReadBack() {
        // Reset before login, so the screen loads the selections resetSettings writes, which the
        // next assertion expects as the value texts.
        resetSettings();
        MainActivity main = AppTestSupport.logInDemo();
        View settings = openSettings(main, "Upstairs");
        View swing = settings.findViewById(R.id.thermostat_swing_options_layout);
        View overshoot = settings.findViewById(R.id.thermostat_overshoot_options_layout);
        View lock = settings.findViewById(R.id.thermostat_thermostat_lock_options_layout);
        assertEquals(Arrays.asList(main.getString(R.string.disabled), "2.0", "3.0"), Arrays.asList(
                AppTestSupport.text(lock, R.id.value_item), AppTestSupport.text(swing, R.id.value_item), AppTestSupport.text(overshoot, R.id.value_item)));

        // One step each way: swing goes from 2.0 to 3.0 and overshoot from 3.0 to 2.0, while the
        // arrow opens the lock's option list.
        swing.findViewById(R.id.plus_item).performClick();
        overshoot.findViewById(R.id.minus_item).performClick();
        lock.findViewById(R.id.arrow_glyph).performClick();
        // Advances the main looper by one second, so the work posted by the arrow click runs and
        // the list entries exist before one is clicked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AppTestSupport.clickText(lock.findViewById(R.id.list_layout), main.getString(R.string.full));
        assertEquals(Arrays.asList(main.getString(R.string.full), "3.0", "2.0"), Arrays.asList(
                AppTestSupport.text(lock, R.id.value_item), AppTestSupport.text(swing, R.id.value_item), AppTestSupport.text(overshoot, R.id.value_item)));

        // Clears earlier toasts so the count below sees only the one this send shows.
        ShadowToast.reset();
        settings.findViewById(R.id.thermostat_settings_apply_button).performClick();
        // User settings go without a warning.
        assertNull(AppTestSupport.dialogView(main));
        // The send is done once the app is back in the picker; only then are the toast and the
        // stored values checked.
        waitForThePicker(main);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(main.getString(R.string.thermostat_settings_sent_success), ShadowToast.getTextOfLatestToast());
        // Full is stored as selection 1, and the swing and overshoot selections hold the numbers
        // shown, 3 and 2.
        assertEquals(Arrays.asList(1f, 3f, 2f), Arrays.asList(setting(LOCK), setting(SWING), setting(OVERSHOOT)));

        // Choosing the thermostat again reloads its settings, so these texts come from what was
        // stored, not from what was typed.
        settings = chooseThermostat(main, "Upstairs");
        assertEquals(Arrays.asList(main.getString(R.string.full), "3.0", "2.0"), Arrays.asList(
                AppTestSupport.text(settings.findViewById(R.id.thermostat_thermostat_lock_options_layout), R.id.value_item),
                AppTestSupport.text(settings.findViewById(R.id.thermostat_swing_options_layout), R.id.value_item),
                AppTestSupport.text(settings.findViewById(R.id.thermostat_overshoot_options_layout), R.id.value_item)));
    }

    @Test
    public void advancedAndInstallationChangesAreSentOnlyAfterTheirWarning() {
        resetSettings();
        MainActivity main = AppTestSupport.logInDemo();
        View settings = openSettings(main, "Upstairs");

        AppTestSupport.clickText(settings, main.getString(R.string.thermostat_advanced_settings));
        // Picks the first option of the fan-on control, which the later check expects stored as 1.
        settings.findViewById(R.id.thermostat_enable_fan_on_layout).findViewById(R.id.first_item).performClick();
        settings.findViewById(R.id.thermostat_settings_apply_button).performClick();
        AppTestSupport.settle();
        assertTrue(AppTestSupport.visibleTexts(AppTestSupport.dialogView(main))
                .contains(main.getString(R.string.thermostat_advanced_settings_warning)));
        // Backs out of the advanced warning with its negative button: the settings screen stays
        // and the stored fan-on control is still 0, so nothing was sent.
        AppTestSupport.clickText(AppTestSupport.dialogView(main), main.getString(R.string.logout_confirmation_button_negative));
        AppTestSupport.settle();
        assertEquals(ThermostatSettingsFragment.class, main.getActiveContentFragment().getClass());
        assertEquals(0, StandInServerTestSupport.thermostat(UPSTAIRS).enableFanOnControl);

        // The change is still on the screen, so a second apply shows the warning again and Proceed
        // sends it.
        settings.findViewById(R.id.thermostat_settings_apply_button).performClick();
        AppTestSupport.settle();
        AppTestSupport.clickText(AppTestSupport.dialogView(main), main.getString(R.string.proceed));
        waitForThePicker(main);
        assertEquals(1, StandInServerTestSupport.thermostat(UPSTAIRS).enableFanOnControl);

        // Installation settings, two screens further: their own warning.
        settings = chooseThermostat(main, "Upstairs");
        AppTestSupport.clickText(settings, main.getString(R.string.thermostat_advanced_settings));
        AppTestSupport.clickText(settings, main.getString(R.string.thermostat_installation_settings));
        // Heat stages start at selection 1 after resetSettings, so one plus shows "2", and once
        // the installation warning is accepted the stored value is 2.
        View heatStages = settings.findViewById(R.id.thermostat_heat_stages_layout);
        heatStages.findViewById(R.id.plus_item).performClick();
        assertEquals("2", AppTestSupport.text(heatStages, R.id.value_item));
        settings.findViewById(R.id.thermostat_settings_apply_button).performClick();
        AppTestSupport.settle();
        assertTrue(AppTestSupport.visibleTexts(AppTestSupport.dialogView(main))
                .contains(main.getString(R.string.thermostat_installation_settings_warning)));
        AppTestSupport.clickText(AppTestSupport.dialogView(main), main.getString(R.string.proceed));
        waitForThePicker(main);
        assertEquals(2f, setting(HEAT_STAGES), 0);
    }

    @Test
    public void unsavedChangesAreConfirmedOnCancelAndBackStepsThroughTheScreens() {
        resetSettings();
        MainActivity main = AppTestSupport.logInDemo();
        View settings = openSettings(main, "Upstairs");
        AlarmFragment fragment = main.getActiveContentFragment();
        // Swing goes from 2.0 to 3.0, which makes the screen count as changed.
        settings.findViewById(R.id.thermostat_swing_options_layout).findViewById(R.id.plus_item).performClick();

        // Cancel with a change asks first; choosing Cancel in that dialog keeps the same fragment
        // instance in place, not a new one.
        settings.findViewById(R.id.thermostat_settings_cancel_button).performClick();
        AppTestSupport.settle();
        assertTrue(AppTestSupport.visibleTexts(AppTestSupport.dialogView(main))
                .contains(main.getString(R.string.thermostat_settings_unsaved_changes)));
        AppTestSupport.clickText(AppTestSupport.dialogView(main), main.getString(R.string.cancel));
        AppTestSupport.settle();
        assertSame(fragment, main.getActiveContentFragment());

        // Screens stack as user, advanced and installation settings. Each Back from a deeper
        // screen shows the one before without asking, and the swing change survives the trip.
        AppTestSupport.clickText(settings, main.getString(R.string.thermostat_advanced_settings));
        AppTestSupport.clickText(settings, main.getString(R.string.thermostat_installation_settings));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.installation_settings_layout).getVisibility());
        main.onBackPressed();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.advanced_settings_layout).getVisibility());
        main.onBackPressed();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.user_settings_layout).getVisibility());
        assertEquals("3.0", AppTestSupport.text(settings.findViewById(R.id.thermostat_swing_options_layout), R.id.value_item));
        // Back on the user screen, the first of the three, leaves the settings, so the unsaved
        // change is asked about.
        main.onBackPressed();
        AppTestSupport.settle();
        assertTrue(AppTestSupport.visibleTexts(AppTestSupport.dialogView(main))
                .contains(main.getString(R.string.thermostat_settings_unsaved_changes)));
        // Proceed here leaves without sending: the app returns to the picker and the stored swing
        // is still the reset value 2, not the 3 shown.
        AppTestSupport.clickText(AppTestSupport.dialogView(main), main.getString(R.string.proceed));
        waitForThePicker(main);
        assertEquals(2f, setting(SWING), 0);
    }

    @Test
    public void t12_helpGlyphOpensTheHelpPageOfTheSettingsScreenShown() {
        resetSettings();
        MainActivity main = AppTestSupport.logInDemo();
        View settings = openSettings(main, "Upstairs");
        // The advanced screen is the one shown when the help glyph is clicked, so the expected URL
        // carries settingsPage=2 along with the thermostat id and unit 1001.
        AppTestSupport.clickText(settings, main.getString(R.string.thermostat_advanced_settings));

        main.findViewById(R.id.main_action_bar_glyph).performClick();
        AppTestSupport.settle();
        AlarmFragment help = main.getActiveContentFragment();
        assertEquals(WebViewThermostatSettingsHelpFragment.class, help.getClass());
        final WebView web = webView(help.getView());
        // The web view loads its URL after the fragment is shown, so the test waits until the
        // shadow has recorded one.
        AppTestSupport.waitUntil("the help page", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return Shadows.shadowOf(web).getLastLoadedUrl() != null;
            }
        });
        assertEquals(StandInServerTestSupport.baseUrl() + "webview/thermostat-settings-help?id=13&customer=1001&specificId="
                + UPSTAIRS + "&settingsPage=2", Shadows.shadowOf(web).getLastLoadedUrl());
    }

    // ------------------------------------------------------------------ helpers

    /** Puts the settings of unit 1001's thermostats in their starting state. */
    private static void resetSettings() {
        // Holds the server state's lock for the whole loop so the reset does not interleave with
        // other access under that lock. Every thermostat of unit 1001 is reset, not only Upstairs,
        // and needsSetup is cleared.
        synchronized (StandInServerTestSupport.state()) {
            for (State.Thermostat t : house().thermostats) {
                t.settings.get(HVAC_TYPE).selected = 0;
                t.settings.get(HEAT_STAGES).selected = 1;
                t.settings.get(SWING).selected = 2;
                t.settings.get(OVERSHOOT).selected = 3;
                t.settings.get(LOCK).selected = 0;
                t.enableFanOnControl = 0;
                t.needsSetup = false;
            }
        }
    }

    /**
     * The customer record of unit 1001 under the demo user, whose thermostats resetSettings walks.
     */
    private static State.Customer house() {
        return StandInServerTestSupport.customer(StandInServerTestSupport.DEMO_USERNAME, 1001);
    }

    /** The selected value of an Upstairs setting as the stand-in holds it. */
    private static float setting(int id) {
        // Read under the same lock as resetSettings; the float is compared with expected values
        // such as 1f, 2f and 3f.
        synchronized (StandInServerTestSupport.state()) {
            return StandInServerTestSupport.thermostat(UPSTAIRS).settings.get(id).selected;
        }
    }

    /**
     * Opens the settings of a thermostat as the user does: the Thermostats screen, its action-bar
     * glyph (with two thermostats it opens the picker), then the thermostat's row.
     */
    private static View openSettings(MainActivity main, String thermostat) {
        // openMenuEntry shows the Thermostats screen; the glyph then opens the picker, which the
        // assertion requires before a row is clicked.
        AppTestSupport.openMenuEntry(main, R.string.menu_thermostats);
        main.findViewById(R.id.main_action_bar_glyph).performClick();
        AppTestSupport.settle();
        assertEquals(ThermostatSelectThermostatFragment.class, main.getActiveContentFragment().getClass());
        return chooseThermostat(main, thermostat);
    }

    /** Chooses the thermostat in the picker and waits for its settings. */
    private static View chooseThermostat(final MainActivity main, String thermostat) {
        // The row is found by its visible name within the picker's view.
        AppTestSupport.clickText(main.getActiveContentFragment().getView(), thermostat);
        AppTestSupport.settle();
        final AlarmFragment settings = main.getActiveContentFragment();
        assertEquals(ThermostatSettingsFragment.class, settings.getClass());
        // The settings fragment shows a loading panel until its data arrives. Waiting until the
        // panel is gone and the swing row is visible keeps later value reads from hitting an
        // unfilled layout, and the settle after it runs the remaining posted work.
        AppTestSupport.waitUntil("the settings", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return settings.getView().findViewById(R.id.loading_panel).getVisibility() != View.VISIBLE
                        && settings.getView().findViewById(R.id.thermostat_swing_options_layout).getVisibility() == View.VISIBLE;
            }
        });
        AppTestSupport.settle();
        return settings.getView();
    }

    private static void waitForThePicker(final MainActivity main) {
        // After an apply, or a Back that discards, the settings fragment is replaced by the
        // picker. Waiting for that and then settling lets the send finish before the server state
        // is read.
        AppTestSupport.waitUntil("the thermostat picker", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return main.getActiveContentFragment() instanceof ThermostatSelectThermostatFragment;
            }
        });
        AppTestSupport.settle();
    }

    /**
     * Depth-first search of the view tree that returns the first WebView found, or null if there
     * is none.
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
