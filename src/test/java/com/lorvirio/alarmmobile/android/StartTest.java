package com.lorvirio.alarmmobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Toast;

import com.lorvirio.alarmmobile.android.activity.LoginActivity;
import com.lorvirio.alarmmobile.android.activity.MainActivity;
import com.lorvirio.alarmmobile.android.fragment.GarageDoorsFragment;
import com.lorvirio.alarmmobile.android.fragment.LocksFragment;
import com.lorvirio.alarmmobile.android.fragment.PowerOutageMapFragment;
import com.lorvirio.alarmmobile.android.fragment.SecurityFragment;
import com.lorvirio.alarmmobile.android.vivint.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The app's start: log in on LoginActivity, the main screen with its dashboard and menu, Back, and
 * the routes MainActivity takes to a page or back to the login screen. Run on its own it prints
 * what the main screen shows (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Static, so JUnit runs it once for the class; a server started earlier by another class is
     * reused.
     */
    @BeforeClass
    public static void startServer() {
        StandInServerTestSupport.start();
    }

    @Test
    public void logInShowsTheDashboardAndTheMenu() {
        MainActivity main = AppTestSupport.logInDemo();

        // All the texts the dashboard layout shows, as one list; the assertions below use its
        // first entry and membership.
        List<String> dashboard = AppTestSupport.visibleTexts(main.findViewById(R.id.dashboard_linear_layout));
        // The rows of the side menu, as its drawer shows them when opened.
        List<String> menu = AppTestSupport.visibleTexts(main.getFragmentById(R.id.fragment_menu).getView());
        // Printed so that running this test alone shows the main screen's contents on the console.
        System.out.println("Dashboard: " + dashboard);
        System.out.println("Menu: " + menu);

        // The demo account's first unit, its disarmed system and its locks as the stand-in holds them.
        assertEquals("Main House", dashboard.get(0));
        assertTrue(dashboard.contains("Disarmed"));
        assertTrue(dashboard.containsAll(java.util.Arrays.asList("Front Door", "Back Door", "Locked")));
        // Every permission but the solar dashboard's is granted: the menu offers every page.
        for (int entry : new int[] {R.string.menu_security, R.string.menu_locks, R.string.menu_thermostats,
                R.string.menu_logout}) {
            // The resolved string doubles as the assertion message, so a failure names the missing
            // menu entry.
            assertTrue(main.getString(entry), menu.contains(main.getString(entry)));
        }
        // Opening the Locks entry must put LocksFragment in the content area, which proves the row
        // works and is not only shown.
        assertEquals(LocksFragment.class, AppTestSupport.openMenuEntry(main, R.string.menu_locks).getClass());
    }

    @Test
    public void backOnTheDashboardLeavesTheApp() {
        MainActivity main = AppTestSupport.logInDemo();

        // On the dashboard, Back is expected to start LoginActivity with action code 104 rather
        // than simply closing.
        main.onBackPressed();

        Intent login = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(104, login.getIntExtra("ACTION_CODE", 0));
        // A LoginActivity taken through its lifecycle with setup() receives the intent, as the
        // running login screen would.
        ActivityController<LoginActivity> loginActivity = Robolectric.buildActivity(LoginActivity.class).setup();
        deliver(loginActivity, login);
        // With action code 104 the login screen finishes, which ends the app.
        assertTrue(loginActivity.get().isFinishing());
    }

    @Test
    public void aNotificationsPageOpensAfterTheDashboard() {
        Intent fromLogin = AppTestSupport.logInIntent(StandInServerTestSupport.DEMO_USERNAME,
                StandInServerTestSupport.DEMO_PASSWORD);
        // pages and opened are parallel arrays: each ACTIVITY_TO_LAUNCH value must open the
        // fragment at the same index, e.g. 5 opens PowerOutageMapFragment.
        int[] pages = {2, 5, 6, 7};
        Class<?>[] opened = {SecurityFragment.class, PowerOutageMapFragment.class, GarageDoorsFragment.class,
                LocksFragment.class};
        for (int i = 0; i < pages.length; i++) {
            // Each round copies the login intent, so no extra carries over from the previous page,
            // and starts a new MainActivity.
            MainActivity main = AppTestSupport.startMain(new Intent(fromLogin).putExtra("ACTIVITY_TO_LAUNCH", pages[i]));
            assertEquals("ACTIVITY_TO_LAUNCH=" + pages[i], opened[i], main.getActiveContentFragment().getClass());
        }
    }

    @Test
    public void actionCodesReturnToTheLoginScreenWithTheirMessage() {
        MainActivity main = AppTestSupport.logInDemo();
        // One LoginActivity receives every intent in turn, as a single-top login screen would
        // across repeated returns.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        // codes and messages are parallel arrays: 100 must toast the token-expired text, 101 the
        // bad-credentials text and 102 the insufficient-permissions text.
        int[] codes = {100, 101, 102};
        int[] messages = {R.string.generic_dialog_token_expired, R.string.generic_dialog_seamless_login_bad_credentials,
                R.string.login_dialog_insufficient_permissions};
        for (int i = 0; i < codes.length; i++) {
            main.launchLoginActivity(codes[i]);
            deliver(login, nextLoginIntent(main, codes[i]));
            assertEquals(main.getString(messages[i]), ShadowToast.getTextOfLatestToast());
        }

        // Code 105 carries its own message, which is shown as given instead of a resource string.
        main.launchLoginActivity(105, "Logged out");
        deliver(login, nextLoginIntent(main, 105));
        assertEquals("Logged out", ShadowToast.getTextOfLatestToast());
        // After a logout by button, an expired token is not announced.
        ShadowToast.reset();
        main.launchLoginActivity(100);
        deliver(login, nextLoginIntent(main, 100));
        // After 105, a following 100 shows no toast and leaves the login screen open instead of
        // finishing it.
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(login.get().isFinishing());
    }

    private static Intent nextLoginIntent(MainActivity main, int actionCode) {
        // Idles first, so a start that launchLoginActivity posted has happened before the shadow
        // is asked for it.
        ShadowLooper.idleMainLooper();
        // getNextStartedActivity removes the intent from the queue, so each launch is read exactly
        // once and in order.
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(actionCode, intent.getIntExtra("ACTION_CODE", 0));
        return intent;
    }

    /** Hands the intent to the running LoginActivity as CLEAR_TOP | SINGLE_TOP does. */
    private static void deliver(ActivityController<LoginActivity> login, Intent intent) {
        login.newIntent(intent);
        // Idles so that toasts and finish() calls caused by onNewIntent have run before the caller
        // asserts.
        ShadowLooper.idleMainLooper();
    }
}
