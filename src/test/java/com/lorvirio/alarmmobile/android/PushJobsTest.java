/*
 * Drives the app's push handling end to end under Robolectric, against the server that
 * StandInServerTestSupport starts. Messages are built as GCM RECEIVE intents and passed to
 * AlarmGCMBroadcastReceiver, then to GCMIntentService, and the single notification they leave is
 * inspected and tapped. A tap replays the saved PendingIntent through LoginActivity, and the
 * MainActivity intent that LoginActivity starts then opens a page. The registration and settings
 * tests read and write the demo customer's push settings on the server, keyed by the phone's
 * TfaUid and always under the lock on the server state.
 */
package com.lorvirio.alarmmobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.lorvirio.alarmmobile.android.activity.LoginActivity;
import com.lorvirio.alarmmobile.android.activity.MainActivity;
import com.lorvirio.alarmmobile.android.fragment.AlarmFragment;
import com.lorvirio.alarmmobile.android.fragment.DashboardFragment;
import com.lorvirio.alarmmobile.android.fragment.LocksFragment;
import com.lorvirio.alarmmobile.android.fragment.PushSettingsFragment;
import com.lorvirio.alarmmobile.android.fragment.WebViewAberrationEngineFragment;
import com.lorvirio.alarmmobile.android.fragment.WebViewManageNotificationsFragment;
import com.lorvirio.alarmmobile.android.util.StringUtils;
import com.lorvirio.alarmmobile.android.util.VersionUtils;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.standin.State;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.util.List;

/**
 * Push notifications (jobs PN1, PN2 and PN4 to PN8): GCM messages delivered as the host
 * delivers them (the GCM receiver, then GCMIntentService), the notification they leave, the pages a
 * tap opens, registration with the GCM stand-in and the push settings page, against the stand-in
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    /** The resource id PushSettingsFragment names the siren by. */
    private static final int SIREN_ID = 0x7f060000;

    /**
     * Runs once before any test in the class, so every test logs in to and talks to the same
     * started server.
     */
    @BeforeClass
    public static void startServer() {
        StandInServerTestSupport.start();
    }

    /**
     * The title, text, big text and time must come from the Subject, Body and Date extras. The
     * notification must cancel itself when tapped, and a second message must replace the first,
     * because onlyNotification demands exactly one notification, with id 1.
     */
    @Test
    public void pn1_aPushMessageBecomesTheOnlyNotification() {
        AppTestSupport.logInDemo();

        // Sound "1" selects the alarm-sound setting, which pn7 also uses. Here the test expects
        // that setting's defaults.
        receive(message("Alarm at Main House", "Burglary alarm, Front Door", "74", "1001").putExtra("Sound", "1"));
        Notification alarm = onlyNotification();
        assertEquals("Alarm at Main House", alarm.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Burglary alarm, Front Door", alarm.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Burglary alarm, Front Door", alarm.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // The notification time is the message's Date parsed by StringUtils.parseGmtXmlDate, not
        // the time the message was delivered.
        assertEquals(StringUtils.parseGmtXmlDate("2026-12-14T10:00:00").getTime(), alarm.when);
        assertTrue((alarm.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // Alarm sounds are at their default: the phone's notification sound, and vibration.
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, alarm.defaults);

        // A second message replaces the first.
        receive(message("Power outage", "The power is out at Lake Cabin", "5", "1002"));
        Notification outage = onlyNotification();
        assertEquals("Power outage", outage.extras.getString(Notification.EXTRA_TITLE));
        // getSavedIntent returns the Intent the PendingIntent was built from, so the tap target
        // can be checked without firing it.
        Intent tap = Shadows.shadowOf(outage.contentIntent).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), tap.getComponent().getClassName());
        // Event type "5" comes through as ACTIVITY_TO_LAUNCH 5, and CustomerId "1002" is parsed to
        // the int 1002.
        assertEquals(5, tap.getIntExtra("ACTIVITY_TO_LAUNCH", -1));
        assertEquals(1002, tap.getIntExtra("CUSTOMER_ID", -1));
    }

    /**
     * For each required extra in turn, a message lacking only that one must add no notification.
     * The other fields stay valid, so the missing field alone is the cause.
     */
    @Test
    public void pn1_aMessageWithoutSubjectBodyOrDateIsDropped() {
        AppTestSupport.logInDemo();
        for (String required : new String[] {"Subject", "Body", "Date"}) {
            Intent message = message("Alarm at Main House", "Burglary alarm", "74", "1001");
            // Each pass builds a fresh intent, so exactly one field is missing at a time.
            message.removeExtra(required);
            receive(message);
            assertTrue(required, Shadows.shadowOf(notificationManager()).getAllNotifications().isEmpty());
        }
    }

    @Test
    public void pn2_tappingTheNotificationOpensItsPageForItsUnit() {
        AppTestSupport.logInDemo();
        // Event type "101" with DeviceType "21" is the combination this test expects to land on
        // LocksFragment.
        receive(message("Lock left unlocked", "Back Door is unlocked", "101", "1002").putExtra("DeviceType", "21"));

        // tapNotification runs LoginActivity with the notification's intent and returns the
        // MainActivity intent it starts. startMain then opens the page that intent names.
        MainActivity main = AppTestSupport.startMain(tapNotification(onlyNotification().contentIntent));
        assertEquals(LocksFragment.class, main.getActiveContentFragment().getClass());
        // The selected unit switches to the message's 1002, not the login's default 1001.
        assertEquals(1002, selectedCustomer());
    }

    @Test
    public void pn2_aUnitThisLoginCannotOpenShowsTheDashboard() {
        AppTestSupport.logInDemo();
        // 4242 is a unit the demo login does not hold.
        receive(message("Alarm", "Burglary alarm", "74", "4242"));
        Intent tap = Shadows.shadowOf(onlyNotification().contentIntent).getSavedIntent();
        // For such a unit, the tap intent carries 2 instead of the event type, and MainActivity
        // falls back to the dashboard of 1001.
        assertEquals(2, tap.getIntExtra("ACTIVITY_TO_LAUNCH", -1));

        MainActivity main = AppTestSupport.startMain(tapNotification(onlyNotification().contentIntent));
        assertEquals(DashboardFragment.class, main.getActiveContentFragment().getClass());
        assertEquals(1001, selectedCustomer());

        // With a seamless login the notification itself opens the default unit's dashboard.
        StandInServerTestSupport.application().getSessionInfoAdapter().setSeamlessLoginToken("token");
        receive(message("Alarm", "Burglary alarm", "74", "4242"));
        tap = Shadows.shadowOf(onlyNotification().contentIntent).getSavedIntent();
        assertEquals(8, tap.getIntExtra("ACTIVITY_TO_LAUNCH", -1));
        assertEquals(1001, tap.getIntExtra("CUSTOMER_ID", -1));
    }

    @Test
    public void pn4_moreOptionsOpensThePageForThisPush() throws Exception {
        AppTestSupport.logInDemo();
        // ActionableNotificationType "4" adds a More Options action. collapse_key is passed
        // through and is checked below in the page's payload.
        receive(message("Garage door left open", "Garage has been open for 30 minutes", "101", "1001")
                .putExtra("ActionableNotificationType", "4").putExtra("collapse_key", "garage"));
        Notification.Action moreOptions = onlyNotification().actions[0];
        assertEquals("More Options", moreOptions.title.toString());

        // This taps the action, not the notification body. Its actionIntent goes through the same
        // LoginActivity path.
        MainActivity main = AppTestSupport.startMain(tapNotification(moreOptions.actionIntent));
        // Opening the page removes the notification.
        assertTrue(Shadows.shadowOf(notificationManager()).getAllNotifications().isEmpty());
        AlarmFragment page = main.getActiveContentFragment();
        assertEquals(WebViewAberrationEngineFragment.class, page.getClass());
        // The page loads after the fragment appears, so waitForPage waits until the WebView has a
        // URL.
        String url = waitForPage((WebView) page.getView().findViewById(R.id.web_view));
        // The check uses startsWith because the URL continues with the specificId parameter.
        assertTrue(url, url.startsWith(StandInServerTestSupport.baseUrl() + "webview/aberration-engine?id=14&customer=1001"));
        // The page is told about the push: its whole payload.
        String payload = URLDecoder.decode(url.substring(url.indexOf("specificId=") + "specificId=".length()), "UTF-8");
        org.json.JSONObject json = new org.json.JSONObject(payload);
        assertEquals("garage", json.getString("collapse_key"));
        assertEquals("Garage door left open", json.getJSONObject("data").getString("Subject"));

        // Back from this page leads to the dashboard.
        main.onBackPressed();
        AppTestSupport.settle();
        assertEquals(DashboardFragment.class, main.getActiveContentFragment().getClass());
    }

    @Test
    public void pn5_afterAnUpdateTheDeviceRegistersAfresh() {
        // Version 83 of the app registered with GCM and subscribed this phone.
        PackageInfo installed = Shadows.shadowOf(StandInServerTestSupport.application().getPackageManager())
                .getInternalMutablePackageInfo(StandInServerTestSupport.application().getPackageName());
        // getInternalMutablePackageInfo changes the versionCode the app reads for itself. The
        // first login and registration happen as version 83.
        installed.versionCode = 83;
        AppTestSupport.logInDemo();
        // The test registers and then writes the server subscription directly, as if version 83
        // had subscribed with that id.
        String oldId = registerWithGcm();
        subscribe(oldId, false);

        // Version 84 is installed; the next login notices the update.
        installed.versionCode = 84;
        // Clearing the session token forces a full login, during which the changed versionCode is
        // noticed.
        StandInServerTestSupport.application().getRequestProcessor().setSessionToken(null);
        AppTestSupport.logInIntent(StandInServerTestSupport.DEMO_USERNAME, StandInServerTestSupport.DEMO_PASSWORD);
        // The update check asks GCM to unregister and register again; the host answers both.
        AppTestSupport.waitUntil("the new registration id on the server", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // Each poll runs the GCMIntentService intents the app has started since the last
                // poll, because the unregister and the register answers each arrive there.
                runGcmHost();
                String id = GCMRegistrar.getRegistrationId(StandInServerTestSupport.application());
                // An empty id means the app is between unregistering and registering again. The
                // condition holds only once the new id is also on the server.
                return !id.isEmpty() && id.equals(pushSettings().deviceToken);
            }
        });
        String newId = GCMRegistrar.getRegistrationId(StandInServerTestSupport.application());
        assertFalse(newId.isEmpty());
        // A differing id shows that a fresh registration happened rather than the old one being
        // kept.
        assertFalse(newId.equals(oldId));
        assertEquals(newId, pushSettings().deviceToken);
        assertTrue(pushSettings().subscribed);
    }

    @Test
    public void pn5_pushesPausedByFeedbackAreRenewedAtTheNextSeamlessLogin() {
        LoginActivity login = AppTestSupport.startLogin();
        ((android.widget.CheckBox) login.findViewById(R.id.login_checkbox_remember_me)).setChecked(true);
        // Remember me is checked first, so this login stores the seamless login token asserted
        // below.
        AppTestSupport.typeAndLogIn(login, StandInServerTestSupport.DEMO_USERNAME, StandInServerTestSupport.DEMO_PASSWORD);
        waitForMainActivity(login);
        assertTrue(StandInServerTestSupport.application().getSessionInfoAdapter().getSeamlessLoginToken() != null);
        String id = registerWithGcm();
        // The subscription is written with pausedByFeedback set, the state this test expects the
        // next login to clear.
        subscribe(id, true);

        // The app starts again: no session, but the seamless login token.
        StandInServerTestSupport.application().getRequestProcessor().setSessionToken(null);
        waitForMainActivity(AppTestSupport.startLogin());
        AppTestSupport.waitUntil("the subscription to be renewed", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return !pushSettings().pausedByFeedback;
            }
        });
        // Renewal keeps the existing registration id rather than registering again.
        assertEquals(id, pushSettings().deviceToken);
        assertTrue(pushSettings().subscribed);
    }

    @Test
    public void pn6_turnPushOnPauseAndResume() {
        // Removing this phone's settings makes the switch start off whatever earlier tests left
        // behind.
        clearPushSettings();
        MainActivity main = AppTestSupport.logInDemo();
        AlarmFragment page = AppTestSupport.openMenuEntry(main, R.string.menu_push);
        assertEquals(PushSettingsFragment.class, page.getClass());
        Switch toggle = (Switch) page.getView().findViewById(R.id.push_toggle_switch);
        waitUntilChecked(toggle, false);

        // On: the phone registers with GCM, then subscribes with its registration id.
        tap(toggle);
        // The switch stays disabled while the request runs. waitUntilChecked also waits for it to
        // be enabled again.
        assertFalse(toggle.isEnabled());
        // Delivers the registration answer, after which the app subscribes with the id.
        runGcmHost();
        waitForToast(main.getString(R.string.push_turned_on_message));
        waitUntilChecked(toggle, true);
        String id = GCMRegistrar.getRegistrationId(StandInServerTestSupport.application());
        assertFalse(id.isEmpty());
        assertTrue(pushSettings().subscribed);
        assertEquals(id, pushSettings().deviceToken);

        // Off pauses the subscription, on resumes it.
        tap(toggle);
        waitForToast(main.getString(R.string.push_turned_off_message));
        waitUntilChecked(toggle, false);
        // Turning push off marks the subscription paused instead of removing it.
        assertTrue(pushSettings().paused);
        tap(toggle);
        waitForToast(main.getString(R.string.push_turned_on_message));
        waitUntilChecked(toggle, true);
        assertFalse(pushSettings().paused);
        assertTrue(pushSettings().subscribed);
    }

    @Test
    public void pn6_aFailedRegistrationIsReported() {
        clearPushSettings();
        MainActivity main = AppTestSupport.logInDemo();
        AlarmFragment page = AppTestSupport.openMenuEntry(main, R.string.menu_push);
        Switch toggle = (Switch) page.getView().findViewById(R.id.push_toggle_switch);
        waitUntilChecked(toggle, false);

        tap(toggle);
        // The tap's queued work runs first. The registration it started is then discarded, so only
        // the error answer below reaches GCMIntentService.
        ShadowLooper.idleMainLooper();
        Shadows.shadowOf(StandInServerTestSupport.application()).clearStartedServices();
        // GCM cannot be reached: it answers the registration with an error.
        runGcmService(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
        waitForToast(main.getString(R.string.push_toast_register_error));
        // After the error, the switch can be used again and the server holds no subscription.
        assertTrue(toggle.isEnabled());
        assertFalse(pushSettings().subscribed);
    }

    @Test
    public void pn7_chooseNotificationSounds() {
        MainActivity main = AppTestSupport.logInDemo();
        AlarmFragment page = AppTestSupport.openMenuEntry(main, R.string.menu_push);
        View rows = page.getView().findViewById(R.id.push_settings_option_list);

        // Alarms: the siren, the raw sound at its fixed id.
        AppTestSupport.clickText(rows, main.getString(R.string.push_settings_alarm_sounds));
        // chooseSound picks from the dialog that the click on the row just opened.
        chooseSound(main.getString(R.string.push_sounds_siren));
        List<String> texts = AppTestSupport.visibleTexts(rows);
        // The chosen name shows as the visible text right after the row's title.
        assertEquals(main.getString(R.string.push_sounds_siren),
                texts.get(texts.indexOf(main.getString(R.string.push_settings_alarm_sounds)) + 1));
        // SIREN_ID must name the raw resource "siren", since the alarm sound URI checked below is
        // built from that id.
        assertEquals("siren", main.getResources().getResourceEntryName(SIREN_ID));
        assertEquals("raw", main.getResources().getResourceTypeName(SIREN_ID));

        // Other events: vibration only, tried at once for half a second.
        AppTestSupport.clickText(rows, main.getString(R.string.push_settings_non_alarm_sounds));
        chooseSound(main.getString(R.string.push_sounds_vibrate));
        // Choosing vibrate runs the vibrator once as a preview. The shadow records 500 ms.
        assertEquals(500, Shadows.shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE))
                .getMilliseconds());

        receive(message("Alarm", "Burglary alarm", "74", "1001").putExtra("Sound", "1"));
        Notification alarm = onlyNotification();
        // Sound "1" uses the alarm setting: the siren as an android.resource URI of package and
        // id. Only vibration is left in defaults, so the default sound does not override it.
        assertEquals(Uri.parse("android.resource://" + main.getPackageName() + "/" + SIREN_ID), alarm.sound);
        assertEquals(Notification.DEFAULT_VIBRATE, alarm.defaults);
        receive(message("Door opened", "Front Door opened", "15", "1001").putExtra("Sound", "0"));
        Notification door = onlyNotification();
        // Sound "0" uses the other-events setting, vibrate only, so there is no sound.
        assertNull(door.sound);
        assertEquals(Notification.DEFAULT_VIBRATE, door.defaults);
    }

    @Test
    public void pn8_manageWhichEventsNotify() {
        MainActivity main = AppTestSupport.logInDemo();
        AlarmFragment push = AppTestSupport.openMenuEntry(main, R.string.menu_push);
        // The button on the push settings page opens the manage notifications page in a WebView.
        push.getView().findViewById(R.id.push_manage_notifications_button).performClick();
        AppTestSupport.settle();
        AlarmFragment page = main.getActiveContentFragment();
        assertEquals(WebViewManageNotificationsFragment.class, page.getClass());
        WebView web = (WebView) page.getView().findViewById(R.id.web_view);
        String url = waitForPage(web);
        // This URL is compared exactly: id 7 and customer 1001 with nothing after them.
        assertEquals(StandInServerTestSupport.baseUrl() + "webview/manage-notifications?id=7&customer=1001", url);

        // A link into a sub-page; Back returns to the main page first, then to the push settings.
        Shadows.shadowOf(web).pushEntryToHistory(url);
        Shadows.shadowOf(web).pushEntryToHistory(StandInServerTestSupport.baseUrl() + "webview/manage-notifications/alarms");
        // The first Back goes back inside the WebView and keeps the fragment.
        main.onBackPressed();
        assertEquals(url, web.getUrl());
        assertEquals(WebViewManageNotificationsFragment.class, main.getActiveContentFragment().getClass());
        // With no history left, the second Back leaves the fragment for push settings.
        main.onBackPressed();
        AppTestSupport.settle();
        assertEquals(PushSettingsFragment.class, main.getActiveContentFragment().getClass());
    }

    // ------------------------------------------------------------------ helpers (also NotificationActionJobsTest's)

    static Intent message(String subject, String body, String eventType, String customerId) {
        // The five string extras the tests vary. Date is fixed so pn1 can check the time, and
        // callers chain putExtra on the result for optional fields.
        return new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("Subject", subject)
                .putExtra("Body", body)
                .putExtra("Date", "2026-12-14T10:00:00")
                .putExtra("EventTypeId", eventType)
                .putExtra("CustomerId", customerId);
    }

    /** Delivers a GCM message as the host does: to the app's GCM receiver, which starts the intent service. */
    static void receive(Intent message) {
        AlarmMobile app = StandInServerTestSupport.application();
        // Clearing started services first means runGcmHost sees only what this message causes.
        Shadows.shadowOf(app).clearStartedServices();
        // The receiver is called directly with the app as context instead of through a broadcast.
        new AlarmGCMBroadcastReceiver().onReceive(app, message);
        runGcmHost();
    }

    /** Runs GCMIntentService for every intent the GCM receiver passed on, oldest first. */
    private static void runGcmHost() {
        AlarmMobile app = StandInServerTestSupport.application();
        // Runs the receiver's queued main-thread work before the started services are read.
        ShadowLooper.idleMainLooper();
        // getNextStartedService removes each intent it returns, so the loop ends on an empty list
        // and no intent runs twice. Intents for other services are skipped.
        for (Intent intent; (intent = Shadows.shadowOf(app).getNextStartedService()) != null;) {
            if (GCMIntentService.class.getName().equals(intent.getComponent().getClassName())) {
                runGcmService(intent);
            }
        }
    }

    private static void runGcmService(Intent intent) {
        // The intent is delivered through onStartCommand with flags 0 and start id 1. The handling
        // can finish after this returns, so the test waits until the service stops itself.
        final ServiceController<GCMIntentService> service = Robolectric.buildService(GCMIntentService.class, intent)
                .create().startCommand(0, 1);
        AppTestSupport.waitUntil("GCMIntentService to handle " + intent, new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return Shadows.shadowOf(service.get()).isStoppedBySelf();
            }
        });
        // The service is destroyed, then the main looper idles so results such as toasts and
        // switch updates are in place for the caller.
        service.destroy();
        ShadowLooper.idleMainLooper();
    }

    /** Registers with the GCM stand-in as the app does, and returns the registration id. */
    private static String registerWithGcm() {
        AlarmMobile app = StandInServerTestSupport.application();
        Shadows.shadowOf(app).clearStartedServices();
        // The id is only known once GCM's answer has passed through GCMIntentService, so it is
        // read after runGcmHost.
        GCMRegistrar.register(app, AlarmMobileSettings.GCM_SENDER_ID);
        runGcmHost();
        return GCMRegistrar.getRegistrationId(app);
    }

    static Notification onlyNotification() {
        List<Notification> all = Shadows.shadowOf(notificationManager()).getAllNotifications();
        assertEquals(1, all.size());
        // The single notification must also be the one under id 1, which is how a new message
        // replaces the old one instead of adding to it.
        assertEquals(all.get(0), Shadows.shadowOf(notificationManager()).getNotification(1));
        return all.get(0);
    }

    /** Starts LoginActivity as the notification's PendingIntent does and returns the MainActivity intent it sends. */
    static Intent tapNotification(android.app.PendingIntent pendingIntent) {
        // setup() runs the activity through create, start and resume with the saved intent, as
        // firing the PendingIntent would.
        return waitForMainActivity(Robolectric.buildActivity(LoginActivity.class,
                Shadows.shadowOf(pendingIntent).getSavedIntent()).setup().get());
    }

    /** Waits for the login screen to start MainActivity, and returns the intent. */
    private static Intent waitForMainActivity(final LoginActivity login) {
        // A one-element array lets the anonymous Condition hand the intent back, since captured
        // locals must be final.
        final Intent[] started = new Intent[1];
        AppTestSupport.waitUntil("MainActivity to be started", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // getNextStartedActivity removes what it returns, so the first activity started
                // must be MainActivity.
                started[0] = Shadows.shadowOf(login).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    private static int selectedCustomer() {
        // Reads which unit the app has selected, to check which unit a tap opened.
        return StandInServerTestSupport.application().getCustomerPermissionsPreferencesAdapter()
                .getSelectedCustomerSessionInfo().getCustomerId();
    }

    private static String waitForPage(final WebView web) {
        AppTestSupport.waitUntil("the web page", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // The URL stays null until the WebView is told to load a page.
                return web.getUrl() != null;
            }
        });
        return web.getUrl();
    }

    static NotificationManager notificationManager() {
        return (NotificationManager) StandInServerTestSupport.application().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** This phone's push settings on the server (the phone is known by its TwoFactorId). */
    private static State.PushSettings pushSettings() {
        State.Customer customer = StandInServerTestSupport.customer("demo", 1001);
        // The state lock is held while reading the server's state. With no entry, a fresh
        // PushSettings is returned, so checks see its defaults instead of null.
        synchronized (StandInServerTestSupport.state()) {
            State.PushSettings settings = customer.pushSettings.get(VersionUtils.getTfaUid(StandInServerTestSupport.application()));
            return settings != null ? settings : new State.PushSettings();
        }
    }

    private static void clearPushSettings() {
        State.Customer customer = StandInServerTestSupport.customer("demo", 1001);
        synchronized (StandInServerTestSupport.state()) {
            // Without an entry, the phone has no subscription on the server.
            customer.pushSettings.remove(VersionUtils.getTfaUid(StandInServerTestSupport.application()));
        }
    }

    /** This phone subscribed on the server with the token. */
    private static void subscribe(String token, boolean pausedByFeedback) {
        State.Customer customer = StandInServerTestSupport.customer("demo", 1001);
        synchronized (StandInServerTestSupport.state()) {
            // A whole new object replaces any earlier settings for this phone, so paused stays at
            // its default.
            State.PushSettings settings = new State.PushSettings();
            settings.subscribed = true;
            settings.deviceToken = token;
            settings.pausedByFeedback = pausedByFeedback;
            customer.pushSettings.put(VersionUtils.getTfaUid(StandInServerTestSupport.application()), settings);
        }
    }

    /** Picks a sound in the sound dialog now showing. */
    private static void chooseSound(String name) {
        // Lets the click's queued work show the dialog before it is looked up.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = (ListView) dialog.findViewById(R.id.dialog_body_item_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built from the adapter, and the test clicks its text1 view whose text
            // matches the name.
            TextView choice = (TextView) list.getAdapter().getView(i, null, list).findViewById(android.R.id.text1);
            if (name.equals(choice.getText().toString())) {
                choice.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // With no matching row, the test fails and names the missing sound.
        throw new AssertionError("No sound " + name);
    }

    private static void waitUntilChecked(final Switch toggle, final boolean checked) {
        AppTestSupport.waitUntil("the switch to show " + checked, new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // Enabled is required too, because the switch can show its new state while the
                // request still holds it disabled.
                return toggle.isChecked() == checked && toggle.isEnabled();
            }
        });
    }

    private static void waitForToast(final String text) {
        AppTestSupport.waitUntil("the toast \"" + text + "\"", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // Only the latest toast is compared.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Resetting stops a later wait for the same text from matching this toast.
        ShadowToast.reset();
    }

    /** Taps the view as a finger does: a down and an up at its centre. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        // The up comes 50 ms after the down at the same point, which makes a short tap.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        // Both events are returned to MotionEvent's pool once they have been dispatched.
        down.recycle();
        up.recycle();
        // Runs the work the touch handling posted, such as the click.
        ShadowLooper.idleMainLooper();
    }
}
