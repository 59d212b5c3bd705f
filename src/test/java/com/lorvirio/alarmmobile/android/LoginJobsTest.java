/*
 * Runs the login screen under Robolectric against the shared server state and checks where each
 * attempt ends: a started activity, a toast, a dialog or a session token. Tests set server fields
 * such as build numbers, reachability, lockout and the setup page under the state monitor, type
 * credentials with typeAndLogIn, then wait on waitForToast, waitForDialog or waitForStart, since
 * the login finishes off the main thread. resetAccounts runs before and after every test, so no
 * test sees another's server changes. The dialog helpers find the shown dialog by its fragment tag
 * and tell a new dialog from an earlier one by identity.
 */
package com.lorvirio.alarmmobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.activity.AlarmWebViewActivity;
import com.lorvirio.alarmmobile.android.activity.LoginActivity;
import com.lorvirio.alarmmobile.android.activity.MainActivity;
import com.lorvirio.alarmmobile.android.fragment.AlarmTfaDialogFragment;
import com.lorvirio.alarmmobile.android.fragment.AlarmTfaLockoutDialogFragment;
import com.lorvirio.alarmmobile.android.util.VersionUtils;
import com.lorvirio.alarmmobile.android.vivint.R;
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
import org.robolectric.shadows.ShadowWebView;

/**
 * Login jobs on the login screen against the stand-in: LS1 (log in), LS2 (two-factor
 * authentication), LS5 (new version / too old), LS6 (account setup web flow) and LS11 (login help).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * Username of the account that asks for a second factor, and the code ls2 shows being
     * accepted; other codes are refused.
     */
    private static final String TFA_USERNAME = "tfa";
    private static final String TFA_CODE = "123456";

    @BeforeClass
    public static void startServer() {
        StandInServerTestSupport.start();
    }

    /**
     * Running both before and after each test gives every test the same account state even if an
     * earlier test class changed it, and leaves nothing behind for the next one.
     */
    @Before
    @After
    public void resetAccounts() {
        State state = StandInServerTestSupport.state();
        synchronized (state) {
            // Every test but the ls5 ones runs with both build numbers at 0; setBuilds raises them
            // only for those tests.
            state.latestBuild = 0;
            state.minimumBuild = 0;
            state.unreachable = false;
            // Every account is reset, including tfa, whose trustedDevices must be empty or a later
            // two-factor test would log in without a code.
            for (State.Account account : state.accounts.values()) {
                account.lockedOut = false;
                account.accountSetupPage = null;
                account.hasAcceptedLegalAgreements = true;
                account.tfaFailures = 0;
                account.trustedDevices.clear();
            }
        }
    }

    // ------------------------------------------------------------------ LS1

    @Test
    public void ls1_logInKeepingMeLoggedInOpensTheDashboard() {
        LoginActivity login = AppTestSupport.startLogin();
        ((CheckBox) login.findViewById(R.id.login_checkbox_remember_me)).setChecked(true);
        AppTestSupport.typeAndLogIn(login, StandInServerTestSupport.DEMO_USERNAME, StandInServerTestSupport.DEMO_PASSWORD);

        // waitForStart returns the intent that started MainActivity, and FROM_LOGIN is true when
        // the login screen started it.
        Intent started = AppTestSupport.waitForStart(MainActivity.class);
        assertTrue(started.getBooleanExtra("FROM_LOGIN", false));
        // "Keep me logged in": the seamless token the stand-in issued is kept on the device.
        String seamlessToken = app().getSessionInfoAdapter().getSeamlessLoginToken();
        State state = StandInServerTestSupport.state();
        synchronized (state) {
            assertSame(state.accounts.get("demo"), state.seamlessTokens.get(seamlessToken));
        }
        // The dashboard's first visible text is the unit's name.
        MainActivity main = AppTestSupport.startMain(started);
        assertEquals("Main House",
                AppTestSupport.visibleTexts(main.findViewById(R.id.dashboard_linear_layout)).get(0));
    }

    @Test
    public void logInWithoutKeepMeLoggedInKeepsNoSeamlessToken() {
        // logInIntent logs in without ticking the box, so the app keeps a session token but no
        // seamless token.
        AppTestSupport.logInIntent(StandInServerTestSupport.DEMO_USERNAME, StandInServerTestSupport.DEMO_PASSWORD);

        assertNull(app().getSessionInfoAdapter().getSeamlessLoginToken());
        assertNotNull(app().getRequestProcessor().getSessionToken());
    }

    @Test
    public void emptyFieldsAreToastedWithoutARequest() {
        // The server's login count for demo before the attempts; the same count afterwards shows
        // no request reached it.
        int logins = demoLogins();
        LoginActivity login = AppTestSupport.startLogin();

        // Each input pair matches the warning at the same index: both fields empty, only the
        // username empty, only the password empty.
        String[][] inputs = {{"", ""}, {"", "demo1234"}, {"demo", ""}};
        int[] warnings = {R.string.login_username_and_password_empty_warning, R.string.login_username_empty_warning,
                R.string.passcode_toast_empty_password};
        for (int i = 0; i < inputs.length; i++) {
            AppTestSupport.typeAndLogIn(login, inputs[i][0], inputs[i][1]);
            // Running the main looper lets the toast be posted before its text is read.
            ShadowLooper.idleMainLooper();
            assertEquals(login.getString(warnings[i]), ShadowToast.getTextOfLatestToast());
        }
        AppTestSupport.settle();
        assertEquals(logins, demoLogins());
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void refusedLoginsAreToastedAndTheFormStays() {
        LoginActivity login = AppTestSupport.startLogin();

        // A wrong password gives the bad-credentials toast.
        AppTestSupport.typeAndLogIn(login, "demo", "wrong-password");
        waitForToast(login.getString(R.string.login_dialog_bad_credentials));

        // With the right password but the account locked out, the toast names the lockout; the
        // flag is cleared right after so the account can log in again.
        setDemoLockedOut(true);
        AppTestSupport.typeAndLogIn(login, "demo", "demo1234");
        waitForToast(login.getString(R.string.login_dialog_locked_out));
        setDemoLockedOut(false);

        AppTestSupport.settle();
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
        // Neither refused attempt stored a seamless token.
        assertNull(app().getSessionInfoAdapter().getSeamlessLoginToken());
        // The form is ready for another try.
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_button_login).getVisibility());
        assertNull(dialog(login));
    }

    @Test
    public void logInWithoutConnectionOffersDismissOnly() {
        // The server refuses connections before the login screen even starts.
        setUnreachable(true);
        LoginActivity login = AppTestSupport.startLogin();
        AppTestSupport.typeAndLogIn(login, "demo", "demo1234");

        Dialog noConnection = waitForDialogWithMessage(login, R.string.alert_dialog_no_connection);
        // Reachability comes back once the dialog is up, so the retry at the end reaches the
        // server.
        setUnreachable(false);
        // The no-connection dialog hides its positive button, leaving only the negative one.
        assertEquals(View.GONE, noConnection.findViewById(R.id.dialog_positive_button).getVisibility());
        AppTestSupport.clickButton(noConnection, R.id.dialog_negative_button);
        assertNull(dialog(login));

        // Once reachable again, the same form logs in.
        AppTestSupport.typeAndLogIn(login, "demo", "demo1234");
        AppTestSupport.waitForStart(MainActivity.class);
    }

    // ------------------------------------------------------------------ LS2

    @Test
    public void ls2_twoFactorCodeIsResentCheckedAndAccepted() {
        LoginActivity login = AppTestSupport.startLogin();
        // The tfa account asks for a code, so the login stops at the two-factor dialog instead of
        // starting MainActivity.
        AppTestSupport.typeAndLogIn(login, TFA_USERNAME, StandInServerTestSupport.DEMO_PASSWORD);

        AlarmTfaDialogFragment tfa = waitForDialog(login, AlarmTfaDialogFragment.class);
        Dialog dialog = tfa.getDialog();
        assertTrue(AppTestSupport.text(dialog, R.id.tfa_dialog_message).startsWith("Enter the code sent to the phone ending in"));

        // "Did not get a code?" asks for another one.
        dialog.findViewById(R.id.tfa_dialog_missing_code).performClick();
        waitForToast("A code was sent to your phone.");

        // A wrong code is toasted and the dialog asks again.
        submitCode(tfa, "000000");
        waitForToast("The code is not correct.");
        // A refused code brings a new dialog instance; waiting for one other than tfa keeps the
        // test from typing into the old, closing dialog.
        tfa = waitForOtherDialog(login, AlarmTfaDialogFragment.class, tfa);

        submitCode(tfa, TFA_CODE);
        AppTestSupport.waitForStart(MainActivity.class);
        // Once the right code lets the login finish, no two-factor step is in progress.
        assertFalse(app().isTfaInProgress());
        // The device asked to be trusted: the next login needs no code.
        State state = StandInServerTestSupport.state();
        synchronized (state) {
            // The device's id from VersionUtils.getTfaUid is now among the account's trusted
            // devices.
            assertTrue(state.accounts.get(TFA_USERNAME).trustedDevices.contains(VersionUtils.getTfaUid(login)));
        }
    }

    @Test
    public void ls2_tooManyWrongCodesLockOutAndDialHandsTheNumberOver() {
        LoginActivity login = AppTestSupport.startLogin();
        AppTestSupport.typeAndLogIn(login, TFA_USERNAME, StandInServerTestSupport.DEMO_PASSWORD);
        AlarmTfaDialogFragment tfa = waitForDialog(login, AlarmTfaDialogFragment.class);
        String phone;
        State state = StandInServerTestSupport.state();
        // The number is read from the server so the lockout message and the dial intent can be
        // checked against it.
        synchronized (state) {
            phone = state.accounts.get(TFA_USERNAME).phoneNumber;
        }

        // The first two wrong codes each bring a fresh dialog; the third brings the lockout dialog
        // instead.
        submitCode(tfa, "111111");
        tfa = waitForOtherDialog(login, AlarmTfaDialogFragment.class, tfa);
        submitCode(tfa, "222222");
        tfa = waitForOtherDialog(login, AlarmTfaDialogFragment.class, tfa);
        submitCode(tfa, "333333");

        AlarmTfaLockoutDialogFragment lockout = waitForDialog(login, AlarmTfaLockoutDialogFragment.class);
        assertTrue(AppTestSupport.text(lockout.getDialog(), R.id.dialog_body_message).contains(phone));
        // The positive button hands the number to the dialer as a tel: URI, and the session is
        // dropped.
        AppTestSupport.clickButton(lockout.getDialog(), R.id.dialog_positive_button);
        ShadowLooper.idleMainLooper();

        Intent dial = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:" + phone), dial.getData());
        assertNull(app().getRequestProcessor().getSessionToken());
    }

    @Test
    public void cancellingTheTwoFactorDialogLogsOut() {
        LoginActivity login = AppTestSupport.startLogin();
        ((CheckBox) login.findViewById(R.id.login_checkbox_remember_me)).setChecked(true);
        AppTestSupport.typeAndLogIn(login, TFA_USERNAME, StandInServerTestSupport.DEMO_PASSWORD);
        AlarmTfaDialogFragment tfa = waitForDialog(login, AlarmTfaDialogFragment.class);

        // Cancelling leaves no session, no two-factor step in progress, empty fields, an unticked
        // box and no started activity.
        AppTestSupport.clickButton(tfa.getDialog(), R.id.dialog_negative_button);
        ShadowLooper.idleMainLooper();

        assertNull(app().getRequestProcessor().getSessionToken());
        assertFalse(app().isTfaInProgress());
        assertEquals("", text(login, R.id.login_edittext_username));
        assertEquals("", text(login, R.id.login_edittext_password));
        assertFalse(((CheckBox) login.findViewById(R.id.login_checkbox_remember_me)).isChecked());
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ LS5

    @Test
    public void ls5_aNewerVersionIsOfferedThenTheAppOpens() {
        // A latest build one above the app's version code with a minimum of 0 means an optional
        // update, so the login goes on.
        setBuilds(app().getVersionCode() + 1, 0);
        LoginActivity login = AppTestSupport.startLogin();
        AppTestSupport.typeAndLogIn(login, "demo", "demo1234");

        Dialog offer = waitForDialogWithMessage(login, R.string.login_dialog_new_version_available_message);
        AppTestSupport.clickButton(offer, R.id.dialog_positive_button);
        ShadowLooper.idleMainLooper();

        // "Update" opens the main screen and hands the download address to the store or browser.
        Intent store = Shadows.shadowOf(login).getNextStartedActivity();
        // Two activities are started; the test reads the store intent first and the MainActivity
        // intent second.
        Intent menu = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store intent carries the server's download path.
        assertEquals(Uri.parse(StandInServerTestSupport.baseUrl() + "download"), store.getData());
    }

    @Test
    public void ls5_aTooOldVersionOnlyOffersTheUpdateOrClosing() {
        // A minimum above the app's version code makes it too old: Update opens only the store,
        // and no session is kept.
        setBuilds(app().getVersionCode() + 1, app().getVersionCode() + 1);
        LoginActivity login = AppTestSupport.startLogin();
        AppTestSupport.typeAndLogIn(login, "demo", "demo1234");

        Dialog tooOld = waitForDialogWithMessage(login, R.string.login_dialog_version_too_old_message);
        AppTestSupport.clickButton(tooOld, R.id.dialog_positive_button);
        ShadowLooper.idleMainLooper();
        Intent store = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse(StandInServerTestSupport.baseUrl() + "download"), store.getData());
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
        assertNull(app().getRequestProcessor().getSessionToken());

        // A second try shows the same dialog, and its negative button finishes the login screen.
        AppTestSupport.typeAndLogIn(login, "demo", "demo1234");
        tooOld = waitForDialogWithMessage(login, R.string.login_dialog_version_too_old_message);
        AppTestSupport.clickButton(tooOld, R.id.dialog_negative_button);
        assertTrue(login.isFinishing());
    }

    // ------------------------------------------------------------------ LS6

    @Test
    public void ls6_accountSetupRunsInTheWebViewThenTheLoginGoesOn() {
        // With agreements not accepted and a setup page holding {0}, the app fills {0} with the
        // screen size, 320x480 here, and opens the page in AlarmWebViewActivity.
        setDemoSetup(false, "account/setup?size={0}");
        // The controller is kept so the intent coming back from the web activity can be delivered
        // to this same login screen.
        ActivityController<LoginActivity> loginController = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = loginController.get();
        AppTestSupport.typeAndLogIn(login, "demo", "demo1234");

        Intent setup = AppTestSupport.waitForStart(AlarmWebViewActivity.class);
        String setupUrl = StandInServerTestSupport.baseUrl() + "account/setup?size=320x480";
        assertEquals(Uri.parse(setupUrl), setup.getData());
        AlarmWebViewActivity web = Robolectric.buildActivity(AlarmWebViewActivity.class, setup).setup().get();
        WebView webView = (WebView) web.findViewById(R.id.web_view);
        ShadowWebView shadowWebView = Shadows.shadowOf(webView);
        assertEquals(setupUrl, shadowWebView.getLastLoadedUrl());

        // The user accepts the agreements on the page, which then asks the app to finish the setup.
        setDemoSetup(true, null);
        // Calling onPageStarted directly acts as the page moving to the done address, and
        // AppAction=2 makes the web activity start LoginActivity with ACTION_CODE 106.
        shadowWebView.getWebViewClient().onPageStarted(webView,
                StandInServerTestSupport.baseUrl() + "account/done?AppAction=2", null);
        Intent back = Shadows.shadowOf(web).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(106, back.getIntExtra("ACTION_CODE", 0));
        // newIntent hands that intent to the existing LoginActivity; since the server now reports
        // the agreements accepted, the login reaches MainActivity with customer 1001 selected.
        loginController.newIntent(back);

        AppTestSupport.waitForStart(MainActivity.class);
        assertEquals(1001, app().getCustomerPermissionsPreferencesAdapter().getSelectedCustomerSessionInfo().getCustomerId());
    }

    @Test
    public void unacceptedAgreementsWithoutSetupPageAreToastedAndTheSessionEnds() {
        // With agreements not accepted and no setup page, the login ends in a toast and the
        // session token is cleared.
        setDemoSetup(false, null);
        LoginActivity login = AppTestSupport.startLogin();
        AppTestSupport.typeAndLogIn(login, "demo", "demo1234");

        waitForToast("Please accept the terms of service on the dealer web site.");
        AppTestSupport.settle();
        assertNull(app().getRequestProcessor().getSessionToken());
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void theSetupPageCanCloseItselfOrLogOut() {
        setDemoSetup(false, "account/setup?size={0}");
        LoginActivity login = AppTestSupport.startLogin();
        AppTestSupport.typeAndLogIn(login, "demo", "demo1234");
        Intent setup = AppTestSupport.waitForStart(AlarmWebViewActivity.class);

        AlarmWebViewActivity web = Robolectric.buildActivity(AlarmWebViewActivity.class, setup).setup().get();
        WebView webView = (WebView) web.findViewById(R.id.web_view);
        // The session token before the page acts, compared after AppAction=1 to show it is kept.
        String session = app().getRequestProcessor().getSessionToken();
        Shadows.shadowOf(webView).getWebViewClient().onPageStarted(webView,
                StandInServerTestSupport.baseUrl() + "account/later?AppAction=1", null);
        // AppAction=1 only finishes the web activity.
        assertTrue(web.isFinishing());
        assertEquals(session, app().getRequestProcessor().getSessionToken());

        // A second web activity from the same intent covers AppAction=0: it returns to login with
        // ACTION_CODE 105, AppMsg decoded from Setup+cancelled to Setup cancelled, and the session
        // cleared.
        web = Robolectric.buildActivity(AlarmWebViewActivity.class, setup).setup().get();
        webView = (WebView) web.findViewById(R.id.web_view);
        Shadows.shadowOf(webView).getWebViewClient().onPageStarted(webView,
                StandInServerTestSupport.baseUrl() + "account/cancel?AppAction=0&AppMsg=Setup+cancelled", null);
        Intent back = Shadows.shadowOf(web).getNextStartedActivity();
        assertEquals(105, back.getIntExtra("ACTION_CODE", 0));
        assertEquals("Setup cancelled", back.getStringExtra("ACTION_CODE_EXTRAS"));
        assertNull(app().getRequestProcessor().getSessionToken());
    }

    // ------------------------------------------------------------------ LS11

    @Test
    public void ls11_loginHelpOpensTheHelpPageInTheWebView() {
        LoginActivity login = AppTestSupport.startLogin();

        // The help link is found by its text anywhere in the content view.
        AppTestSupport.clickText(login.findViewById(android.R.id.content), login.getString(R.string.login_help_link));

        // The page is handed over, not loaded: its address is outside.
        Intent help = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(AlarmWebViewActivity.class.getName(), help.getComponent().getClassName());
        // The intent opens loginHelpUrl from AlarmMobileSettings in AlarmWebViewActivity.
        assertEquals(Uri.parse(AlarmMobileSettings.loginHelpUrl), help.getData());
    }

    // ------------------------------------------------------------------ helpers

    private static AlarmMobile app() {
        return StandInServerTestSupport.application();
    }

    private static int demoLogins() {
        State state = StandInServerTestSupport.state();
        // The lock is held while reading the count, as for every other server field.
        synchronized (state) {
            return state.accounts.get("demo").logins;
        }
    }

    private static void setDemoLockedOut(boolean lockedOut) {
        State state = StandInServerTestSupport.state();
        synchronized (state) {
            state.accounts.get("demo").lockedOut = lockedOut;
        }
    }

    private static void setDemoSetup(boolean accepted, String setupPage) {
        State state = StandInServerTestSupport.state();
        synchronized (state) {
            state.accounts.get("demo").hasAcceptedLegalAgreements = accepted;
            state.accounts.get("demo").accountSetupPage = setupPage;
        }
    }

    private static void setBuilds(int latest, int minimum) {
        State state = StandInServerTestSupport.state();
        synchronized (state) {
            state.latestBuild = latest;
            state.minimumBuild = minimum;
        }
    }

    private static void setUnreachable(boolean unreachable) {
        State state = StandInServerTestSupport.state();
        synchronized (state) {
            state.unreachable = unreachable;
        }
    }

    private static void waitForToast(final String text) {
        // Waits until the latest toast has exactly this text; the reset afterwards keeps the next
        // wait from matching it, so two waits in a row for the same text do not both pass on one
        // toast.
        AppTestSupport.waitUntil("the toast \"" + text + "\"", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        ShadowToast.reset();
    }

    /** The dialog the activity shows (BaseActivity.showFragmentDialog), or null. */
    private static DialogFragment dialog(FragmentActivity activity) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_DIALOG");
        // A fragment under the tag that has no dialog, or one no longer showing, counts as none,
        // so a dismissed dialog reads as null.
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing() ? dialog : null;
    }

    private static <T extends DialogFragment> T waitForDialog(FragmentActivity activity, Class<T> type) {
        // A null previous accepts any shown dialog of the type.
        return waitForOtherDialog(activity, type, null);
    }

    private static <T extends DialogFragment> T waitForOtherDialog(final FragmentActivity activity, final Class<T> type,
            final DialogFragment previous) {
        AppTestSupport.waitUntil("a " + type.getSimpleName(), new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                DialogFragment shown = dialog(activity);
                // Compared by identity, so the same fragment still showing after a wrong code does
                // not count as the new one.
                return type.isInstance(shown) && shown != previous;
            }
        });
        // The dialog is looked up again after the wait, since the condition only returns whether
        // it held.
        return type.cast(dialog(activity));
    }

    private static Dialog waitForDialogWithMessage(final FragmentActivity activity, int messageResId) {
        final String message = activity.getString(messageResId);
        AppTestSupport.waitUntil("the dialog \"" + message + "\"", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                DialogFragment shown = dialog(activity);
                // dialog returns only fragments whose dialog is showing, so getDialog is not null
                // here; a dialog without a body message view never matches.
                View body = shown != null ? shown.getDialog().findViewById(R.id.dialog_body_message) : null;
                return body instanceof TextView && message.equals(((TextView) body).getText().toString());
            }
        });
        // Returns the Dialog rather than the fragment, so callers can click its buttons.
        return dialog(activity).getDialog();
    }

    private static void submitCode(AlarmTfaDialogFragment tfa, String code) {
        ((TextView) tfa.getDialog().findViewById(R.id.tfa_dialog_code)).setText(code);
        // The code is typed into the field first, then the positive button submits it.
        AppTestSupport.clickButton(tfa.getDialog(), R.id.dialog_positive_button);
    }

    private static String text(FragmentActivity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }
}
