/*
 * Drives the application's process-level jobs under Robolectric against the server that
 * StandInServerTestSupport starts. The jobs are the first start and a later start on the same
 * stored data, the backup agent and a restore of the installation id, a locale broadcast that
 * drops the session, and the clean-up of clip files once the activities stop. The helpers at the
 * end build an AlarmMobile on the existing base context, count the backup manager's data-changed
 * calls, write a preference snapshot back, create small files and advance the main looper's clock.
 * Because every restart shares the first app's base context, preferences and files carry over
 * between starts within a test. The backup counts asserted across restarts show that the count
 * covers every instance.
 */
package com.lorvirio.alarmmobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.backup.BackupManager;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import com.flurry.android.FlurryAgent;
import com.lorvirio.alarmmobile.android.activity.LoginActivity;
import com.lorvirio.alarmmobile.android.activity.MainActivity;
import com.lorvirio.alarmmobile.android.database.SessionInfoAdapter;
import com.lorvirio.alarmmobile.android.fragment.LocksFragment;
import com.lorvirio.alarmmobile.android.util.VersionUtils;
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
import org.robolectric.android.controller.BackupAgentController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Map;

/**
 * What the host starts: the application's start (HO1), the backup of the installation id (HO2),
 * a locale change (HO3) and the clean-up when the app goes to the background (HO4).
 */
@RunWith(RobolectricTestRunner.class)
public class LifecycleJobsTest {

    private static final String SESSION_PREFERENCES = "SESSION_INFO_PREFERENCE_KEY";

    @BeforeClass
    public static void startServer() {
        // Started once for the class; each test either logs in against this server or reads its
        // state.
        StandInServerTestSupport.start();
    }

    @Test
    public void ho1_theApplicationStartMakesItsIdsOnceAndRestartsTracking() {
        // The ids are read straight away without any further call, so the start itself must have
        // made them.
        AlarmMobile app = StandInServerTestSupport.application();
        SessionInfoAdapter session = app.getSessionInfoAdapter();
        String installationUid = session.getInstallationUid();
        assertFalse(installationUid.isEmpty());
        assertFalse(session.getTfaUid().isEmpty());
        assertNotEquals(installationUid, session.getTfaUid());
        // A new installation id is handed to the backup at once.
        assertEquals(1, backupRequests(app));
        assertEquals(84, app.getVersionCode());
        // On this first start no service has been started; the tracking service shows up only on
        // the following start.
        assertNull(Shadows.shadowOf(app).getNextStartedService());
        // The start is announced to the analytics agent.
        assertTrue(FlurryAgent.getEventNames().contains("com.lorvirio.alarmmobile.android.vivint started"));

        // The next start keeps both ids, restarts tracking (a geofence password is kept) and
        // forgets the thermostat and dashboard position of the run before.
        session.setGeoFencePassword("geofence-password");
        // Non-default values, so the restart below can show that it resets them to 0.
        session.setSelectedThermostat(2);
        session.setDashboardPosition(0.5f);
        // The new instance reads the same preference files, so the ids must be found rather than
        // made again.
        AlarmMobile next = startApplicationAgain(app);
        SessionInfoAdapter nextSession = next.getSessionInfoAdapter();
        assertEquals(installationUid, nextSession.getInstallationUid());
        assertEquals(session.getTfaUid(), nextSession.getTfaUid());
        // Still 1: a start that only finds the existing id does not ask for another backup.
        assertEquals(1, backupRequests(app));
        // getNextStartedService takes the oldest started intent from the shadow's queue, which was
        // empty before, so this intent comes from the second start.
        Intent tracking = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(FusedLocationService.class.getName(), tracking.getComponent().getClassName());
        assertEquals(0, nextSession.getSelectedThermostat());
        assertEquals(0f, nextSession.getDashboardPosition(), 0f);
    }

    @Test
    public void ho2_theInstallationIdIsBackedUpAndSurvivesAReinstall() {
        AlarmMobile app = StandInServerTestSupport.application();
        String installationUid = app.getSessionInfoAdapter().getInstallationUid();

        // The agent backs up the preferences file that holds the installation id, under "inst_id".
        ADCBackupAgent agent = BackupAgentController.of(new ADCBackupAgent()).create().get();
        // The helper map is read by reflection from the platform's backup dispatcher to see which
        // key and file the agent registered.
        Map<String, ?> helpers = ReflectionHelpers.getField(ReflectionHelpers.getField(agent, "mDispatcher"), "mHelpers");
        assertEquals(1, helpers.size());
        SharedPreferencesBackupHelper helper = (SharedPreferencesBackupHelper) helpers.get("inst_id");
        // mPrefGroups holds the preference file names given to the helper; the file is then opened
        // by that name, so the test does not hard-code it.
        String[] files = ReflectionHelpers.getField(helper, "mPrefGroups");
        assertEquals(1, files.length);
        SharedPreferences backedUp = app.getSharedPreferences(files[0], Context.MODE_PRIVATE);
        assertTrue(backedUp.getAll().containsValue(installationUid));
        // Snapshot of the file's contents, used below as the "backup" that restore writes back.
        Map<String, ?> backup = backedUp.getAll();

        // Reinstalled: the restore puts the file back before the app starts, and the id is kept.
        backedUp.edit().clear().commit();
        // The file is written back before startApplicationAgain, matching a restore that runs
        // ahead of the first start.
        restore(backedUp, backup);
        AlarmMobile restored = startApplicationAgain(app);
        assertEquals(installationUid, restored.getSessionInfoAdapter().getInstallationUid());
        // The device id the service sees is the Android id joined with the installation id (the
        // app reads the Android id through Settings.System, where Robolectric keeps it apart).
        Settings.System.putString(app.getContentResolver(), Settings.System.ANDROID_ID, "4f2a9c11d0e5b7a3");
        assertEquals("4f2a9c11d0e5b7a3:" + installationUid, VersionUtils.getDeviceUid(restored));
        // Restoring and finding the id is not a data change, so the count stays at 1.
        assertEquals(1, backupRequests(app));

        // Without a backup, a reinstalled app makes a new id.
        backedUp.edit().clear().commit();
        // With the file emptied the start finds no id and makes a new one.
        assertNotEquals(installationUid, startApplicationAgain(app).getSessionInfoAdapter().getInstallationUid());
        // The new id is handed to the backup again, which brings the count to 2.
        assertEquals(2, backupRequests(app));
    }

    @Test
    public void ho3_aLocaleChangeEndsTheSessionAndTheNextPageLogsInAgain() {
        MainActivity main = AppTestSupport.logInKeepingMeLoggedIn(StandInServerTestSupport.DEMO_USERNAME,
                StandInServerTestSupport.DEMO_PASSWORD);
        // The session token before the locale change, kept to show that a different one replaces
        // it.
        String session = StandInServerTestSupport.requestProcessor().getSessionToken();
        final State.Account account = StandInServerTestSupport.state().accounts.get(StandInServerTestSupport.DEMO_USERNAME);
        int logins;
        // The counter is read under the state lock, because the server's request threads update
        // it.
        synchronized (StandInServerTestSupport.state()) {
            logins = account.logins;
        }

        StandInServerTestSupport.application().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        // Broadcast receivers run on the main looper, so it has to be idled before the session can
        // be checked.
        ShadowLooper.idleMainLooper();
        // The request processor no longer holds a session token.
        assertNull(StandInServerTestSupport.requestProcessor().getSessionToken());

        // The next page's request finds no session: the app logs in again by itself and shows the page.
        final LocksFragment locks = (LocksFragment) AppTestSupport.openMenuEntry(main, R.string.menu_locks);
        AppTestSupport.waitUntil("the locks", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return AppTestSupport.visibleTexts(locks.getView()).contains("Front Door");
            }
        });
        String newSession = StandInServerTestSupport.requestProcessor().getSessionToken();
        assertNotNull(newSession);
        assertNotEquals(session, newSession);
        synchronized (StandInServerTestSupport.state()) {
            // Exactly one extra login: the page request led to a single automatic login.
            assertEquals(logins + 1, account.logins);
        }
    }

    @Test
    public void ho4_goingToTheBackgroundDeletesDownloadedClips() throws IOException {
        AlarmMobile app = StandInServerTestSupport.application();
        // Two files named as clips and one that is not, so the test can show that deletion picks
        // files by name.
        File clip = file(app, "clip_1001_1.mov");
        File otherClip = file(app, "clip_1001_2.mov");
        File notAClip = file(app, "notes.txt");

        // A launcher intent, as the home screen sends it.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        AppTestSupport.typeAndLogIn(login.get(), StandInServerTestSupport.DEMO_USERNAME,
                StandInServerTestSupport.DEMO_PASSWORD);
        final LoginActivity loginActivity = login.get();
        // One-element holder, because the anonymous Condition can only capture final locals but
        // has to hand the intent out.
        final Intent[] started = new Intent[1];
        AppTestSupport.waitUntil("MainActivity", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // getNextStartedActivity consumes the intent, so it is kept in started[0] on the
                // poll that finds it.
                started[0] = Shadows.shadowOf(loginActivity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        // MainActivity covers the login screen.
        login.pause().stop();
        // MainActivity is built from the captured intent, so it gets whatever extras the login put
        // there.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, started[0]).setup();
        final MainActivity mainActivity = main.get();
        // Waiting for the dashboard to be cached lets the post-login loading finish before the
        // activity is paused.
        AppTestSupport.waitUntil("the dashboard", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return mainActivity.getResponseCache().getCachedResponse(GetDashboardResponse.class) != null;
            }
        });

        // Away for less than 2 s: nothing is deleted.
        main.pause();
        // 1500 ms is under the 2 s delay, so the resume comes before the clean-up is due.
        idleFor(1500);
        main.resume();
        // With this step the main looper's clock has run 2500 ms since the pause, which shows the
        // resume cancelled the clean-up rather than only putting it off.
        idleFor(1000);
        assertTrue(clip.exists());
        assertFalse(app.isTaskInBackground());

        // Away for good: the clips go, other files stay.
        main.pause().stop();
        // 1999 ms after the stop, one millisecond short of the delay, the clip is still there.
        idleFor(1999);
        assertTrue(clip.exists());
        // The last millisecond brings the clock to 2000 ms, and the pending clean-up runs.
        idleFor(1);
        assertFalse(clip.exists());
        assertFalse(otherClip.exists());
        // notes.txt survives, so only files named like the clips are deleted.
        assertTrue(notAClip.exists());
        assertTrue(app.isTaskInBackground());
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Starts the application once more on the same data, as after the process was killed: a new
     * AlarmMobile on the same base context, then onCreate.
     */
    private static AlarmMobile startApplicationAgain(AlarmMobile app) {
        AlarmMobile next = new AlarmMobile();
        // Application.attach is hidden from app code, so it is called by reflection; it binds the
        // new instance to the old base context, which holds the same preference files and files
        // directory.
        ReflectionHelpers.callInstanceMethod(Application.class, next, "attach",
                ClassParameter.from(Context.class, app.getBaseContext()));
        // onCreate then runs the start logic that the first instance ran.
        next.onCreate();
        return next;
    }

    /** How often the app told the backup manager that its data changed. */
    private static int backupRequests(Context context) {
        // A fresh BackupManager is enough to read the count, because the assertions in this class
        // rely on it covering the calls from every instance.
        return Shadows.shadowOf(new BackupManager(context)).getDataChangedCount();
    }

    @SuppressWarnings("unchecked")
    private static void restore(SharedPreferences preferences, Map<String, ?> backup) {
        // Each value is written back with its own put method; the final else covers the one type
        // SharedPreferences stores that the other branches don't, a string set.
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, ?> entry : backup.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof String) {
                editor.putString(entry.getKey(), (String) value);
            } else if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(entry.getKey(), (Float) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else {
                editor.putStringSet(entry.getKey(), (java.util.Set<String>) value);
            }
        }
        // commit writes synchronously, so a start right after this sees the restored values.
        editor.commit();
    }

    private static File file(Context context, String name) throws IOException {
        File file = new File(context.getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        // The bytes don't matter; the tests only check whether the file exists.
        out.write(new byte[] {1, 2, 3});
        out.close();
        return file;
    }

    private static void idleFor(long millis) {
        // Advances the paused main looper's clock by the given time and runs every task that falls
        // due within it, which is how the 2 s delay is stepped through.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
