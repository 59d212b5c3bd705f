/*
 * Tests the app passcode flow with Robolectric-built LoginActivity and MainActivity talking to the
 * server from StandInServerTestSupport. logIn signs in with the "Keep me logged in" box set or
 * cleared, which decides whether a seamless login token exists and therefore whether turning the
 * passcode on or off first asks for the password. startMain opens MainActivity with the intent
 * LoginActivity produced and waits for the dashboard; tests then open the Passcode page and drive
 * it with touchSwitch and type. The PC4 tests use restartFromLauncher to drop the in-memory
 * session and reopen the app through seamless login, which lands on the lock screen. The passcode
 * is read from the application's SessionInfoAdapter, where an empty string means none is set. Many
 * steps finish on the main looper or on request threads, so the helpers idle the looper or poll
 * with AppTestSupport.waitUntil before asserting.
 */
package com.lorvirio.alarmmobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Switch;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.activity.LoginActivity;
import com.lorvirio.alarmmobile.android.activity.MainActivity;
import com.lorvirio.alarmmobile.android.fragment.AlarmFragment;
import com.lorvirio.alarmmobile.android.fragment.DashboardFragment;
import com.lorvirio.alarmmobile.android.fragment.PasscodeLockFragment;
import com.lorvirio.alarmmobile.android.fragment.PasscodeLoginFragment;
import com.lorvirio.alarmmobile.android.fragment.PasscodeSetFragment;
import com.lorvirio.alarmmobile.android.fragment.PasscodeSettingsFragment;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.response.GetDashboardResponse;
import com.lorvirio.alarmmobile.standin.State;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The app passcode: PC1 (turn it on), PC2 (turn it off), PC3 (password first, without a seamless
 * token) and PC4 (unlock the app), through the menu's Passcode page and the lock screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PasscodeJobsTest {

    @BeforeClass
    public static void startServer() {
        // Started once per class; account fields a test changes, such as lockedOut, are put back
        // in finally blocks.
        StandInServerTestSupport.start();
    }

    // ------------------------------------------------------------------ PC1

    @Test
    public void pc1_turningThePasscodeOnAsksForItTwice() {
        // Logging in with "Keep me logged in" leaves a seamless token, so the switch goes straight
        // to the keypad; PC3 shows the password page that appears without one.
        MainActivity main = startMain(logIn(true)).get();
        AlarmFragment settings = AppTestSupport.openMenuEntry(main, R.string.menu_passcode);
        assertEquals(PasscodeSettingsFragment.class, settings.getClass());

        // A plain click would not count as the user's change; touchSwitch sends a touch first so
        // the page reacts.
        touchSwitch(settings);
        AlarmFragment set = main.getActiveContentFragment();
        assertEquals(PasscodeSetFragment.class, set.getClass());
        assertEquals(main.getString(R.string.passcode_enter_new), aboveText(set));

        // The second entry differs: both are dropped.
        type(set, "1234");
        // Four digits complete one entry, so the page moves to the re-entry prompt without any
        // confirm button.
        assertEquals(main.getString(R.string.passcode_reenter), aboveText(set));
        type(set, "5678");
        assertEquals(main.getString(R.string.passcode_toast_no_match), ShadowToast.getTextOfLatestToast());
        // After the mismatch the flow starts over at the first prompt, and nothing is stored.
        assertEquals(main.getString(R.string.passcode_enter_new), aboveText(set));
        assertEquals("", app().getSessionInfoAdapter().getPasscode());

        // Two matching entries, for example "2580" then "2580", save the passcode and return to
        // the settings page.
        type(set, "2580");
        type(set, "2580");
        AppTestSupport.settle();

        // The same settings fragment instance comes back, which shows the set page was popped
        // rather than a new settings page opened.
        assertSame(settings, main.getActiveContentFragment());
        assertTrue(toggle(settings).isChecked());
        assertEquals("2580", app().getSessionInfoAdapter().getPasscode());
        // Turning the passcode on ends with an information dialog, found under the dialog tag by
        // the dialog helper.
        Dialog on = dialog(main).getDialog();
        assertEquals(main.getString(R.string.passcode_on_dialog_title), AppTestSupport.text(on, R.id.dialog_title));
        assertEquals(main.getString(R.string.passcode_on_dialog_text), AppTestSupport.text(on, R.id.dialog_body_message));
    }

    // ------------------------------------------------------------------ PC2

    @Test
    public void pc2_turningThePasscodeOffNeedsTheCode() {
        MainActivity main = startMain(logIn(true)).get();
        // Setting the passcode directly makes the switch show as on when the page opens, without
        // going through PC1.
        app().getSessionInfoAdapter().setPasscode("2580");
        AlarmFragment settings = AppTestSupport.openMenuEntry(main, R.string.menu_passcode);
        assertTrue(toggle(settings).isChecked());

        touchSwitch(settings);
        AlarmFragment set = main.getActiveContentFragment();
        assertEquals(main.getString(R.string.passcode_enter_disable), aboveText(set));
        // A wrong code shows the error text and keeps the page open; the right code on the next
        // try turns the passcode off.
        type(set, "1111");
        assertEquals(View.VISIBLE, set.getView().findViewById(R.id.passcode_error_text).getVisibility());
        type(set, "2580");
        AppTestSupport.settle();

        assertSame(settings, main.getActiveContentFragment());
        assertFalse(toggle(settings).isChecked());
        assertEquals("", app().getSessionInfoAdapter().getPasscode());
    }

    @Test
    public void fiveWrongCodesToTurnItOffLogOutEvenAcrossVisits() {
        MainActivity main = startMain(logIn(true)).get();
        app().getSessionInfoAdapter().setPasscode("2580");
        AlarmFragment settings = AppTestSupport.openMenuEntry(main, R.string.menu_passcode);

        touchSwitch(settings);
        // Each keypad entry goes to whatever fragment is active now, since touchSwitch replaced
        // the settings page.
        type(main.getActiveContentFragment(), "1111");
        type(main.getActiveContentFragment(), "2222");
        // Leaving the page keeps the count.
        main.onBackPressed();
        AppTestSupport.settle();
        assertTrue(toggle(settings).isChecked());
        touchSwitch(settings);
        type(main.getActiveContentFragment(), "3333");
        type(main.getActiveContentFragment(), "4444");
        // After four wrong codes, two on each visit, no activity has started yet; the fifth wrong
        // code in total causes the logout.
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
        type(main.getActiveContentFragment(), "5555");

        assertLoggedOutToLogin(main);
        assertEquals(main.getString(R.string.passcode_toast_too_many_failures), ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ PC3

    @Test
    public void pc3_withoutASeamlessTokenThePasswordComesFirst() {
        // Without "Keep me logged in" there is no seamless token, so touching the switch opens the
        // password page first.
        MainActivity main = startMain(logIn(false)).get();
        AlarmFragment settings = AppTestSupport.openMenuEntry(main, R.string.menu_passcode);

        touchSwitch(settings);
        AlarmFragment password = main.getActiveContentFragment();
        assertEquals(PasscodeLoginFragment.class, password.getClass());

        password.getView().findViewById(R.id.passcode_login_button).performClick();
        // The empty-password toast is posted on the main looper, so it is idled before reading the
        // latest toast.
        ShadowLooper.idleMainLooper();
        assertEquals(main.getString(R.string.passcode_toast_empty_password), ShadowToast.getTextOfLatestToast());

        typePassword(password, "wrong-password");
        // Password checks go to the server on a request thread, so the test polls for the toast,
        // and the page stays the same instance.
        waitForToast(main.getString(R.string.passcode_login_dialog_bad_credentials));
        assertSame(password, main.getActiveContentFragment());

        typePassword(password, StandInServerTestSupport.DEMO_PASSWORD);
        // The right password leads to the set page only after the server replies, so the test
        // waits for the fragment class.
        waitForActiveFragment(main, PasscodeSetFragment.class);

        // The new seamless token is one the service knows; the passcode is asked for next.
        State state = StandInServerTestSupport.state();
        synchronized (state) {
            // Confirming the password stores a new seamless token, which the server maps to the
            // demo account.
            assertSame(state.accounts.get("demo"),
                    state.seamlessTokens.get(app().getSessionInfoAdapter().getSeamlessLoginToken()));
        }
        AlarmFragment set = main.getActiveContentFragment();
        assertEquals(main.getString(R.string.passcode_enter_new), aboveText(set));
        type(set, "2580");
        type(set, "2580");
        AppTestSupport.settle();
        assertEquals("2580", app().getSessionInfoAdapter().getPasscode());
        assertTrue(toggle(main.getActiveContentFragment()).isChecked());
    }

    @Test
    public void pc3_withoutASeamlessTokenTurningThePasscodeOffAsksThePasswordThenTheCode() {
        MainActivity main = startMain(logIn(false)).get();
        app().getSessionInfoAdapter().setPasscode("2580");
        AlarmFragment settings = AppTestSupport.openMenuEntry(main, R.string.menu_passcode);
        assertTrue(toggle(settings).isChecked());

        touchSwitch(settings);
        AlarmFragment password = main.getActiveContentFragment();
        assertEquals(PasscodeLoginFragment.class, password.getClass());
        // When a passcode is already set, confirming the password leads to the code prompt that
        // turns it off instead of a new one.
        typePassword(password, StandInServerTestSupport.DEMO_PASSWORD);
        waitForActiveFragment(main, PasscodeSetFragment.class);
        AlarmFragment set = main.getActiveContentFragment();
        assertEquals(main.getString(R.string.passcode_enter_disable), aboveText(set));
        type(set, "2580");
        AppTestSupport.settle();

        // Entering the current code clears the passcode and goes back to the settings page with
        // the switch off.
        assertEquals("", app().getSessionInfoAdapter().getPasscode());
        assertEquals(PasscodeSettingsFragment.class, main.getActiveContentFragment().getClass());
        assertFalse(toggle(main.getActiveContentFragment()).isChecked());
    }

    @Test
    public void aLockedOutAccountCannotConfirmThePassword() {
        MainActivity main = startMain(logIn(false)).get();
        AlarmFragment settings = AppTestSupport.openMenuEntry(main, R.string.menu_passcode);
        touchSwitch(settings);
        // The account is locked out after the password page opens but before the password is sent,
        // so the server refuses this confirmation.
        setDemoLockedOut(true);
        try {
            typePassword(main.getActiveContentFragment(), StandInServerTestSupport.DEMO_PASSWORD);
            waitForToast(main.getString(R.string.login_dialog_locked_out));
        } finally {
            setDemoLockedOut(false);
        }
        // A refused confirmation stores no seamless token and leaves the password page in place.
        assertNull(app().getSessionInfoAdapter().getSeamlessLoginToken());
        assertEquals(PasscodeLoginFragment.class, main.getActiveContentFragment().getClass());
    }

    // ------------------------------------------------------------------ PC4

    @Test
    public void pc4_theAppOpensWithThePasscodeOnlyAndLocksAgainAfterTheBackground() {
        // Keeping the login gives the restart a seamless token to log in with.
        ActivityController<MainActivity> before = startMain(logIn(true));
        app().getSessionInfoAdapter().setPasscode("2580");

        ActivityController<MainActivity> controller = restartFromLauncher(before);
        final MainActivity main = controller.get();
        AlarmFragment lock = main.getActiveContentFragment();
        assertEquals(PasscodeLockFragment.class, lock.getClass());
        AppTestSupport.settle();
        // While the lock screen shows, the dashboard is not requested, so its cached response is
        // still empty.
        assertNull(main.getResponseCache().getCachedResponse(GetDashboardResponse.class));

        // A wrong code shows the error text; the right one lets the dashboard load and become the
        // active page.
        type(lock, "1111");
        assertEquals(View.VISIBLE, lock.getView().findViewById(R.id.passcode_error_text).getVisibility());
        type(lock, "2580");
        AppTestSupport.waitUntil("the dashboard", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return main.getResponseCache().getCachedResponse(GetDashboardResponse.class) != null;
            }
        });
        AppTestSupport.settle();
        assertEquals(DashboardFragment.class, main.getActiveContentFragment().getClass());
        assertEquals("Main House", AppTestSupport.visibleTexts(main.findViewById(R.id.dashboard_linear_layout)).get(0));

        // Back from the background, the lock comes first again.
        controller.pause().stop();
        // Advances the main looper's clock by three seconds while the activity is stopped, which
        // in this test is enough for the lock to show again on resume.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        controller.start().resume();
        AppTestSupport.settle();
        lock = main.getActiveContentFragment();
        assertEquals(PasscodeLockFragment.class, lock.getClass());
        type(lock, "2580");
        AppTestSupport.settle();
        assertEquals(DashboardFragment.class, main.getActiveContentFragment().getClass());
    }

    @Test
    public void fiveWrongPasscodesAtTheLockLogOut() {
        ActivityController<MainActivity> before = startMain(logIn(true));
        app().getSessionInfoAdapter().setPasscode("2580");
        MainActivity main = restartFromLauncher(before).get();
        AlarmFragment lock = main.getActiveContentFragment();

        // Four wrong codes at the lock do not log out yet; the fifth one does, just as on the
        // settings page.
        for (String code : new String[] {"1111", "2222", "3333", "4444"}) {
            type(lock, code);
        }
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
        type(lock, "5555");

        assertLoggedOutToLogin(main);
        assertEquals(main.getString(R.string.passcode_toast_too_many_failures), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logInWithPasswordInsteadEndsTheSession() {
        ActivityController<MainActivity> before = startMain(logIn(true));
        app().getSessionInfoAdapter().setPasscode("2580");
        MainActivity main = restartFromLauncher(before).get();
        AlarmFragment lock = main.getActiveContentFragment();

        // Choosing to log in with the password asks for confirmation first, in a dialog titled as
        // turning the passcode off.
        lock.getView().findViewById(R.id.passcode_login).performClick();
        Dialog confirm = dialog(main).getDialog();
        assertEquals(main.getString(R.string.passcode_off_dialog_title), AppTestSupport.text(confirm, R.id.dialog_title));
        // Cancelling keeps the session and the passcode.
        confirm.findViewById(R.id.dialog_negative_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("2580", app().getSessionInfoAdapter().getPasscode());

        lock.getView().findViewById(R.id.passcode_login).performClick();
        // Confirming ends the session, clears the seamless token and passcode, and returns to the
        // login screen.
        dialog(main).getDialog().findViewById(R.id.dialog_positive_button).performClick();

        assertLoggedOutToLogin(main);
    }

    // ------------------------------------------------------------------ helpers

    private static AlarmMobile app() {
        return StandInServerTestSupport.application();
    }

    /** Logs in on the login screen, with or without "Keep me logged in"; the screen is then covered. */
    private static Intent logIn(boolean keepMeLoggedIn) {
        // setup takes the activity through create, start and resume, so the checkbox and fields
        // exist before they are set.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        ((CheckBox) login.get().findViewById(R.id.login_checkbox_remember_me)).setChecked(keepMeLoggedIn);
        AppTestSupport.typeAndLogIn(login.get(), StandInServerTestSupport.DEMO_USERNAME,
                StandInServerTestSupport.DEMO_PASSWORD);
        // waitForStart returns the intent LoginActivity used to start MainActivity; startMain
        // builds the activity from that intent.
        Intent started = AppTestSupport.waitForStart(MainActivity.class);
        // Pausing and stopping LoginActivity stands for it being covered by MainActivity.
        login.pause().stop();
        return started;
    }

    private static ActivityController<MainActivity> startMain(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        final MainActivity main = controller.get();
        // A cached dashboard response is the sign that the session works and the main page has
        // loaded.
        AppTestSupport.waitUntil("the dashboard", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return main.getResponseCache().getCachedResponse(GetDashboardResponse.class) != null;
            }
        });
        AppTestSupport.settle();
        return controller;
    }

    /**
     * The app is closed, its process ends (no session in memory) and it is started again from the
     * launcher: the seamless login runs and MainActivity is started as it asks.
     */
    private static ActivityController<MainActivity> restartFromLauncher(ActivityController<MainActivity> before) {
        // The activity is destroyed and pending requests are allowed to finish before the session
        // is cleared, so a late reply cannot bring the session back.
        before.pause().stop().destroy();
        AppTestSupport.waitForRequestThreads();
        // Clearing the queue and session copies a new process with no session in memory; the
        // stored seamless token and passcode stay.
        app().getRequestProcessor().clearQueueAndSession();
        // A fresh LoginActivity finds the seamless token, logs in with it and starts MainActivity,
        // which then opens on the lock screen.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        Intent started = AppTestSupport.waitForStart(MainActivity.class);
        login.pause().stop();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, started).setup();
        AppTestSupport.settle();
        return main;
    }

    private static void assertLoggedOutToLogin(MainActivity main) {
        Intent back = AppTestSupport.waitForStart(LoginActivity.class);
        // 105 is the ACTION_CODE these tests expect on the logout intent; the three checks below
        // confirm the session, seamless token and passcode were all cleared.
        assertEquals(105, back.getIntExtra("ACTION_CODE", 0));
        assertNull(app().getRequestProcessor().getSessionToken());
        assertNull(app().getSessionInfoAdapter().getSeamlessLoginToken());
        assertEquals("", app().getSessionInfoAdapter().getPasscode());
    }

    private static void setDemoLockedOut(boolean lockedOut) {
        State state = StandInServerTestSupport.state();
        synchronized (state) {
            // Written under the State monitor because the server thread reads this flag while
            // handling logins.
            state.accounts.get("demo").lockedOut = lockedOut;
        }
    }

    private static Switch toggle(AlarmFragment settings) {
        return (Switch) settings.getView().findViewById(R.id.passcode_toggle_switch);
    }

    /** A finger on the switch: the touch marks the change as the user's, the tap flips it. */
    private static void touchSwitch(AlarmFragment settings) {
        Switch toggle = toggle(settings);
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, at point (1, 1) with metaState 0; the flip itself comes from
        // performClick.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
        toggle.dispatchTouchEvent(down);
        // recycle returns the event to the pool; it must come after dispatch.
        down.recycle();
        toggle.performClick();
        // settle lets the page change that the switch starts finish before the caller reads the
        // active fragment.
        AppTestSupport.settle();
    }

    private static String aboveText(AlarmFragment set) {
        return ((TextView) set.getView().findViewById(R.id.passcode_above_text)).getText().toString();
    }

    /** Taps the digits on the fragment's keypad. */
    private static void type(AlarmFragment fragment, String digits) {
        View keypad = fragment.getView().findViewById(R.id.passcode_keypad);
        for (char digit : digits.toCharArray()) {
            // Each digit is tapped by its button text on the keypad view.
            AppTestSupport.clickText(keypad, String.valueOf(digit));
        }
        // Idling once after all digits runs the code that reacts to the completed entry, so
        // callers can assert on toasts and pages right away.
        ShadowLooper.idleMainLooper();
    }

    private static void typePassword(AlarmFragment password, String text) {
        ((TextView) password.getView().findViewById(R.id.passcode_login_password)).setText(text);
        password.getView().findViewById(R.id.passcode_login_button).performClick();
    }

    private static void waitForActiveFragment(final MainActivity main, final Class<?> type) {
        AppTestSupport.waitUntil("the page " + type.getSimpleName(), new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return type.isInstance(main.getActiveContentFragment());
            }
        });
    }

    private static void waitForToast(final String text) {
        AppTestSupport.waitUntil("the toast \"" + text + "\"", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** The dialog the activity shows (BaseActivity.showFragmentDialog). */
    private static DialogFragment dialog(FragmentActivity activity) {
        // Idles first so the dialog fragment's pending transaction is committed before it is
        // looked up by its tag.
        ShadowLooper.idleMainLooper();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_DIALOG");
    }

}
