/*
 * Takes the login and main screens under Robolectric through session events, by changing the
 * server's State between steps. The tests expire sessions, remove seamless tokens, raise build
 * numbers, make the server unreachable or take the device offline. They then wait for the intent,
 * dialog or dashboard text that the app should produce. The helpers follow a fixed order:
 * logInKeepingMe returns MainActivity's intent, startMain builds the activity and waits for the
 * first dashboard answer, and toBackground stops it. The server can then be changed before resume
 * sends the next requests. resetServer puts builds, reachability, the tfa account's trust and
 * failure count, and the front door lock back before and after each test.
 */
package com.lorvirio.alarmmobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.activity.LoginActivity;
import com.lorvirio.alarmmobile.android.activity.MainActivity;
import com.lorvirio.alarmmobile.android.fragment.AlarmTfaDialogFragment;
import com.lorvirio.alarmmobile.android.util.VersionUtils;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.response.GetDashboardResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetImageSensorCameraListResponse;
import com.lorvirio.alarmmobile.standin.State;

import org.junit.After;
import org.junit.Before;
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
import java.util.List;

/**
 * Session jobs: LS3 (seamless login at start), LS4 (silent re-login), LS7 (forced return to login
 * by action code), LS8 (log out), LS9 (switch unit) and LS10 (lost connection), driven from the
 * login and main screens against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {

    /**
     * Id of the demo unit's lock that the renewal tests unlock; lock() looks it up in customer
     * 1001.
     */
    private static final int FRONT_DOOR_LOCK = 11;

    @BeforeClass
    public static void startServer() {
        StandInServerTestSupport.start();
    }

    @Before
    @After
    public void resetServer() {
        State state = StandInServerTestSupport.state();
        synchronized (state) {
            // ls7 raises both build numbers past the app's version code, so both are set back to 0
            // here.
            state.latestBuild = 0;
            state.minimumBuild = 0;
            state.unreachable = false;
            // aRenewalThatNeedsTwoFactorAsksForTheCodeThenGoesOn adds this device as trusted, so
            // the list is emptied for the next test.
            state.accounts.get("tfa").trustedDevices.clear();
            state.accounts.get("tfa").tfaFailures = 0;
            // ls4 and ls10 set status 3 and then wait for "Unlocked"; 2 puts the lock back to the
            // state before that.
            lock(state, FRONT_DOOR_LOCK).status = 2;
        }
    }

    // ------------------------------------------------------------------ LS3

    @Test
    public void ls3_aKeptSeamlessTokenLogsInWhenTheAppStarts() {
        ActivityController<MainActivity> before = startMain(logInKeepingMe("demo"));
        // Read before the restart, to show that seamless login reuses the kept token instead of
        // replacing it.
        String seamlessToken = app().getSessionInfoAdapter().getSeamlessLoginToken();
        // Counted before the restart, so exactly one new server login can be checked.
        int logins = logins("demo");
        // Only in-memory state is cleared; the kept seamless token survives, as the check on it
        // below shows.
        restartProcess(before);

        // Only building LoginActivity is needed; with a kept token it logs in without user input.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();

        Intent started = AppTestSupport.waitForStart(MainActivity.class);
        assertEquals(logins + 1, logins("demo"));
        assertTrue(hasSession(app().getRequestProcessor().getSessionToken()));
        assertEquals(seamlessToken, app().getSessionInfoAdapter().getSeamlessLoginToken());
        // The login form was never shown.
        assertNull(login.get().findViewById(R.id.login_edittext_username));
        MainActivity main = AppTestSupport.startMain(started);
        assertEquals("Main House", dashboardTexts(main).get(0));
    }

    @Test
    public void anUnknownSeamlessTokenShowsTheLoginForm() {
        restartProcess(startMain(logInKeepingMe("demo")));
        State state = StandInServerTestSupport.state();
        synchronized (state) {
            // The server forgets the token while the client still holds it, so the seamless login
            // is refused.
            state.seamlessTokens.remove(app().getSessionInfoAdapter().getSeamlessLoginToken());
        }

        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        AppTestSupport.waitUntil("the login form", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                View username = login.findViewById(R.id.login_edittext_username);
                return username != null && username.getVisibility() == View.VISIBLE;
            }
        });
        // The refused token is dropped on the client, and no activity is started.
        assertNull(app().getSessionInfoAdapter().getSeamlessLoginToken());
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aSeamlessLoginWithoutConnectionOffersRetry() {
        restartProcess(startMain(logInKeepingMe("demo")));
        // Made unreachable after the restart, so only the seamless attempt fails.
        setUnreachable(true);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        Dialog retry = waitForDialogWithMessage(login, R.string.launch_retry_seamless_login_error_message);
        setUnreachable(false);
        // Reachable again before the positive button is tapped, so the retry succeeds and
        // MainActivity starts.
        AppTestSupport.clickButton(retry, R.id.dialog_positive_button);
        AppTestSupport.waitForStart(MainActivity.class);
    }

    // ------------------------------------------------------------------ LS4

    @Test
    public void ls4_anExpiredSessionIsRenewedWithoutTheUserNoticing() {
        ActivityController<MainActivity> main = startMain(logInKeepingMe("demo"));
        String oldSession = app().getRequestProcessor().getSessionToken();

        // The app stays in the background longer than the session lasts; the front door is
        // unlocked meanwhile.
        toBackground(main);
        // The session ends on the server while the app is stopped, so the first request after
        // resume meets an expired session.
        StandInServerTestSupport.expireSession(oldSession);
        State state = StandInServerTestSupport.state();
        synchronized (state) {
            lock(state, FRONT_DOOR_LOCK).status = 3;
        }
        // Toasts are reset so that any toast from the renewal would be counted below.
        ShadowToast.reset();
        main.start().resume();

        // "Unlocked" can come only from data fetched after the lock changed, so it shows that the
        // renewed session served the refresh.
        waitForDashboardText(main.get(), "Unlocked");
        String newSession = app().getRequestProcessor().getSessionToken();
        assertNotEquals(oldSession, newSession);
        assertTrue(hasSession(newSession));
        // The renewal shows no toast and starts no activity.
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(Shadows.shadowOf(main.get()).getNextStartedActivity());
        assertFalse(main.get().isFinishing());
    }

    @Test
    public void aRenewalThatNeedsTwoFactorAsksForTheCodeThenGoesOn() {
        State state = StandInServerTestSupport.state();
        synchronized (state) {
            // The code was given on an earlier login.
            state.accounts.get("tfa").trustedDevices.add(VersionUtils.getTfaUid(app()));
        }
        ActivityController<MainActivity> main = startMain(logInKeepingMe("tfa"));
        toBackground(main);
        StandInServerTestSupport.expireSession(app().getRequestProcessor().getSessionToken());
        // The service no longer trusts this device; an image upload is used up meanwhile.
        synchronized (state) {
            state.accounts.get("tfa").trustedDevices.clear();
            // Lowers the remaining uploads, so the cached image answer can match only if it was
            // fetched after the renewal.
            state.accounts.get("tfa").customer(2001).remainingImageUploads--;
        }
        // Copied into a final local while holding the lock, for use in the condition below.
        final int uploads;
        synchronized (state) {
            uploads = state.accounts.get("tfa").customer(2001).remainingImageUploads;
        }
        main.start().resume();

        // The image card's request, the first to meet the expired session, waits for the code.
        AlarmTfaDialogFragment tfa = waitForDialog(main.get(), AlarmTfaDialogFragment.class);
        // The app reports two-factor in progress while the dialog waits.
        assertTrue(app().isTfaInProgress());
        ((TextView) tfa.getDialog().findViewById(R.id.tfa_dialog_code)).setText("123456");
        AppTestSupport.clickButton(tfa.getDialog(), R.id.dialog_positive_button);

        // Then it is sent again with the new session.
        final MainActivity activity = main.get();
        // Waits for a cached image-list answer with the lowered count, which shows that the held
        // request was sent again.
        AppTestSupport.waitUntil("the image card's answer", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                GetImageSensorCameraListResponse answer =
                        activity.getResponseCache().getCachedResponse(GetImageSensorCameraListResponse.class);
                return answer != null && answer.getRemainingImageUploads() == uploads;
            }
        });
        // The two-factor flag is cleared once the request has gone through.
        assertFalse(app().isTfaInProgress());
        assertFalse(activity.isFinishing());
    }

    // ------------------------------------------------------------------ LS7

    @Test
    public void ls7_anExpiredSessionReturnsToLoginWithTheReason() {
        // Without "Keep me logged in" there is no seamless token: code 100.
        ActivityController<MainActivity> main = startMain(
                AppTestSupport.logInIntent(StandInServerTestSupport.DEMO_USERNAME, StandInServerTestSupport.DEMO_PASSWORD));
        toBackground(main);
        StandInServerTestSupport.expireSession(app().getRequestProcessor().getSessionToken());
        main.start().resume();

        Intent back = AppTestSupport.waitForStart(LoginActivity.class);
        // ACTION_CODE defaults to 0 here, so a missing extra fails the check.
        assertEquals(100, back.getIntExtra("ACTION_CODE", 0));
        assertTrue(main.get().isFinishing());
        // The session is cleared; a token request still queued then goes out with the literal
        // "NULL" in the token's place (RequestProcessor.ensureSessionToken).
        AppTestSupport.waitForRequestThreads();
        String token = app().getRequestProcessor().getSessionToken();
        assertTrue(token, token == null || "NULL".equals(token));

        // With a seamless token the service no longer accepts: code 101.
        main = startMain(logInKeepingMe("demo"));
        toBackground(main);
        State state = StandInServerTestSupport.state();
        synchronized (state) {
            // The server forgets the seamless token, so the renewal is refused and the client
            // drops its copy.
            state.seamlessTokens.remove(app().getSessionInfoAdapter().getSeamlessLoginToken());
        }
        StandInServerTestSupport.expireSession(app().getRequestProcessor().getSessionToken());
        main.start().resume();

        back = AppTestSupport.waitForStart(LoginActivity.class);
        assertEquals(101, back.getIntExtra("ACTION_CODE", 0));
        assertNull(app().getSessionInfoAdapter().getSeamlessLoginToken());

        // The renewal reports the client too old: code 103 with the download address, which the
        // login screen offers.
        main = startMain(logInKeepingMe("demo"));
        toBackground(main);
        StandInServerTestSupport.expireSession(app().getRequestProcessor().getSessionToken());
        synchronized (state) {
            // Both builds sit one above the app's version code, so the renewal reports the client
            // as too old.
            state.latestBuild = app().getVersionCode() + 1;
            state.minimumBuild = app().getVersionCode() + 1;
        }
        main.start().resume();

        back = AppTestSupport.waitForStart(LoginActivity.class);
        assertEquals(103, back.getIntExtra("ACTION_CODE", 0));
        assertEquals(StandInServerTestSupport.baseUrl() + "download", back.getStringExtra("ACTION_CODE_EXTRAS"));
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        // newIntent hands the returned intent to a fresh login screen, which then shows the
        // too-old dialog.
        login.newIntent(back);
        Dialog tooOld = waitForDialogWithMessage(login.get(), R.string.login_dialog_version_too_old_message);
        AppTestSupport.clickButton(tooOld, R.id.dialog_positive_button);
        // The dialog's positive button opens the download address with ACTION_VIEW.
        Intent store = Shadows.shadowOf(login.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(StandInServerTestSupport.baseUrl() + "download", store.getDataString());
    }

    // ------------------------------------------------------------------ LS8

    @Test
    public void ls8_logOutAsksThenEndsTheSession() {
        ActivityController<MainActivity> controller = startMain(logInKeepingMe("demo"));
        MainActivity main = controller.get();
        // The menu fragment's view holds the log out entry.
        View menu = main.getFragmentById(R.id.fragment_menu).getView();

        AppTestSupport.clickText(menu, main.getString(R.string.menu_logout));
        Dialog confirm = dialog(main).getDialog();
        assertEquals(main.getString(R.string.logout_confirmation_message), AppTestSupport.text(confirm, R.id.dialog_body_message));
        // The negative button keeps the session and starts nothing.
        AppTestSupport.clickButton(confirm, R.id.dialog_negative_button);
        assertNotNull(app().getRequestProcessor().getSessionToken());
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());

        // With a passcode set the question says it will be turned off.
        app().getSessionInfoAdapter().setPasscode("1234");
        AppTestSupport.clickText(menu, main.getString(R.string.menu_logout));
        confirm = dialog(main).getDialog();
        assertEquals(main.getString(R.string.logout_confirmation_passcode_message),
                AppTestSupport.text(confirm, R.id.dialog_body_message));
        AppTestSupport.clickButton(confirm, R.id.dialog_positive_button);

        Intent back = AppTestSupport.waitForStart(LoginActivity.class);
        // Logging out returns to login with code 105 and clears the session, the seamless token
        // and the passcode.
        assertEquals(105, back.getIntExtra("ACTION_CODE", 0));
        assertTrue(main.isFinishing());
        assertNull(app().getRequestProcessor().getSessionToken());
        assertNull(app().getSessionInfoAdapter().getSeamlessLoginToken());
        assertEquals("", app().getSessionInfoAdapter().getPasscode());

        // The login screen shows its form again, without a message.
        ShadowToast.reset();
        // The login screen gets the log-out intent and shows its form with no toast.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        login.newIntent(back);
        assertEquals(View.VISIBLE, login.get().findViewById(R.id.login_edittext_username).getVisibility());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    // ------------------------------------------------------------------ LS9

    @Test
    public void ls9_switchingTheUnitShowsItsDashboard() {
        final MainActivity main = AppTestSupport.logInDemo();
        View menu = main.getFragmentById(R.id.fragment_menu).getView();

        // The customer button opens the unit list; idling the looper lets it appear before the
        // tap.
        main.findViewById(R.id.menu_customer_button).performClick();
        ShadowLooper.idleMainLooper();
        AppTestSupport.clickText(menu.findViewById(R.id.menu_customer_list), "Lake Cabin");

        waitForDashboardText(main, "Lake Cabin");
        assertEquals("Lake Cabin", dashboardTexts(main).get(0));
        // The selected customer's id moves to 1002 with the unit's name.
        assertEquals(1002, app().getCustomerPermissionsPreferencesAdapter().getSelectedCustomerSessionInfo().getCustomerId());
        assertEquals("Lake Cabin", ((TextView) menu.findViewById(R.id.menu_customer_account_name)).getText().toString());

        // Tapping the unit already shown does nothing.
        GetDashboardResponse shown = main.getResponseCache().getCachedResponse(GetDashboardResponse.class);
        AppTestSupport.clickText(menu.findViewById(R.id.menu_customer_list), "Lake Cabin");
        // Two settles give any queued request time to run and replace the cache.
        AppTestSupport.settle();
        AppTestSupport.settle();
        assertSame(shown, main.getResponseCache().getCachedResponse(GetDashboardResponse.class));

        AppTestSupport.clickText(menu.findViewById(R.id.menu_customer_list), "Main House");
        // "Front Door" appears only on Main House's dashboard, so it marks the switch back as
        // done.
        waitForDashboardText(main, "Front Door");
        assertEquals("Main House", dashboardTexts(main).get(0));
    }

    // ------------------------------------------------------------------ LS10

    @Test
    public void ls10_aLostConnectionIsRetriedThenTheUserMayRetry() {
        ActivityController<MainActivity> main = startMain(logInKeepingMe("demo"));
        toBackground(main);
        State state = StandInServerTestSupport.state();
        synchronized (state) {
            // The lock changes while the app is stopped, so "Unlocked" below shows that the
            // retried refresh worked.
            lock(state, FRONT_DOOR_LOCK).status = 3;
        }
        // resetServer does not touch the device's connection, so the finally block turns it back
        // on even when the test fails.
        AppTestSupport.setOnline(false);
        try {
            main.start().resume();

            // One automatic retry after 5 s, then the question.
            Dialog noConnection = waitForDialogWithMessage(main.get(), R.string.alert_dialog_no_connection);
            // The negative button reads Dismiss; the positive one retries.
            assertEquals(main.get().getString(R.string.generic_dialog_dismiss),
                    AppTestSupport.text(noConnection, R.id.dialog_negative_button));
            // Back online before the retry, so the retry succeeds.
            AppTestSupport.setOnline(true);
            AppTestSupport.clickButton(noConnection, R.id.dialog_positive_button);

            waitForDashboardText(main.get(), "Unlocked");
            assertFalse(main.get().isFinishing());
        } finally {
            AppTestSupport.setOnline(true);
        }
    }

    // ------------------------------------------------------------------ helpers

    private static AlarmMobile app() {
        return StandInServerTestSupport.application();
    }

    /** Logs in with "Keep me logged in" and returns the intent for MainActivity; the login screen is left behind. */
    private static Intent logInKeepingMe(String username) {
        // Left as "NULL" by a request after the session ended (see ls7), the token would make
        // LoginActivity take it for a session and skip its form.
        AppTestSupport.waitForRequestThreads();
        if ("NULL".equals(app().getRequestProcessor().getSessionToken())) {
            app().getRequestProcessor().setSessionToken(null);
        }
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        ((CheckBox) login.get().findViewById(R.id.login_checkbox_remember_me)).setChecked(true);
        AppTestSupport.typeAndLogIn(login.get(), username, StandInServerTestSupport.DEMO_PASSWORD);
        Intent started = AppTestSupport.waitForStart(MainActivity.class);
        // MainActivity covers it.
        login.pause().stop();
        return started;
    }

    private static ActivityController<MainActivity> startMain(Intent intent) {
        // setup runs the activity up to resumed.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        final MainActivity main = controller.get();
        // Waits for the first dashboard answer in the activity's cache, so callers start from a
        // loaded dashboard.
        AppTestSupport.waitUntil("the dashboard", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return main.getResponseCache().getCachedResponse(GetDashboardResponse.class) != null;
            }
        });
        AppTestSupport.settle();
        return controller;
    }

    /** The app is closed and its process ends: nothing of the session stays in memory. */
    private static void restartProcess(ActivityController<MainActivity> main) {
        // The activity is destroyed and the request threads are drained first, so no running
        // request sets a session after clearQueueAndSession.
        main.pause().stop().destroy();
        AppTestSupport.waitForRequestThreads();
        app().getRequestProcessor().clearQueueAndSession();
    }

    private static void toBackground(ActivityController<MainActivity> main) {
        main.pause().stop();
        // Runs the main looper's tasks due in the next three seconds of its clock while the
        // activity is stopped.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static boolean hasSession(String token) {
        State state = StandInServerTestSupport.state();
        synchronized (state) {
            // A token is live only while the server's sessions map holds it; expireSession removes
            // it.
            return state.sessions.containsKey(token);
        }
    }

    private static int logins(String username) {
        State state = StandInServerTestSupport.state();
        synchronized (state) {
            // The server counts logins per account, so a test can see whether one more happened.
            return state.accounts.get(username).logins;
        }
    }

    private static State.Lock lock(State state, int id) {
        for (State.Lock lock : state.accounts.get("demo").customer(1001).locks) {
            if (lock.id == id) {
                return lock;
            }
        }
        // Fails the test and names the missing lock id instead of returning null.
        throw new AssertionError("No lock " + id);
    }

    private static void setUnreachable(boolean unreachable) {
        State state = StandInServerTestSupport.state();
        synchronized (state) {
            state.unreachable = unreachable;
        }
    }

    private static List<String> dashboardTexts(MainActivity main) {
        // The dashboard's visible texts in order; the first one is the unit's name.
        return AppTestSupport.visibleTexts(main.findViewById(R.id.dashboard_linear_layout));
    }

    private static void waitForDashboardText(final MainActivity main, final String text) {
        AppTestSupport.waitUntil("\"" + text + "\" on the dashboard", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return dashboardTexts(main).contains(text);
            }
        });
    }

    /** The dialog the activity shows (BaseActivity.showFragmentDialog), or null. */
    private static DialogFragment dialog(FragmentActivity activity) {
        // The looper is idled first, so a pending dialog transaction is committed before the
        // lookup.
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_DIALOG");
        // Only a dialog that is actually showing counts; a dismissed fragment still in the manager
        // gives null.
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing() ? dialog : null;
    }

    private static <T extends DialogFragment> T waitForDialog(final FragmentActivity activity, final Class<T> type) {
        AppTestSupport.waitUntil("a " + type.getSimpleName(), new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // isInstance is false for null, so the wait continues while no dialog shows.
                return type.isInstance(dialog(activity));
            }
        });
        return type.cast(dialog(activity));
    }

    private static Dialog waitForDialogWithMessage(final FragmentActivity activity, int messageResId) {
        final String message = activity.getString(messageResId);
        AppTestSupport.waitUntil("the dialog \"" + message + "\"", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                DialogFragment shown = dialog(activity);
                // A dialog without a body message view leaves body null, so the condition fails
                // and the wait goes on.
                View body = shown != null ? shown.getDialog().findViewById(R.id.dialog_body_message) : null;
                return body instanceof TextView && message.equals(((TextView) body).getText().toString());
            }
        });
        // Looked up again after the wait, which is the same showing dialog the condition matched.
        return dialog(activity).getDialog();
    }
}
