/*
 * Drives push notifications with action buttons through Robolectric and checks the result against
 * the shared server state from StandInServerTestSupport. Each test sets the demo customer's
 * partition, lock or garage door while holding the State monitor, logs in, delivers a message with
 * PushJobsTest.receive and reads the single posted notification. The act helper presses a button
 * by starting ActionableNotificationService with that button's saved intent. waitUntilStopped then
 * polls until the service stops itself, and the test checks the server fields and the notification
 * tray. Server state lasts across tests, so any test that changes a field later tests rely on
 * restores it in a finally block.
 */
package com.lorvirio.alarmmobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Intent;

import com.lorvirio.alarmmobile.android.activity.MainActivity;
import com.lorvirio.alarmmobile.android.fragment.SecurityFragment;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.standin.State;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acting from a notification (job PN3): the buttons a push message gets, and
 * ActionableNotificationService carrying out and verifying the command against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationActionJobsTest {

    /**
     * Customer id that StandInServerTestSupport.customer uses to find the demo account's house,
     * whose partitions, locks, garage doors and sensors these tests read and change.
     */
    private static final int MAIN_HOUSE = 1001;

    @BeforeClass
    public static void startServer() {
        // Runs once for the whole class, so nothing here resets per-test state; each test sets the
        // fields it depends on before acting.
        StandInServerTestSupport.start();
    }

    @Test
    public void pn3_armStayFromTheNotification() {
        final State.Partition partition = partition(1);
        // Forces arming state 1 so that the later assertion of 2 proves the command took effect,
        // whatever earlier tests left behind.
        setArmingState(partition, 1);
        AppTestSupport.logInDemo();
        PushJobsTest.receive(disarmedMessage());
        Notification notification = PushJobsTest.onlyNotification();
        // A partition message gets two buttons in this order, so actions[0] is Arm Stay and
        // actions[1] is Arm Away; the failure test relies on that index.
        assertEquals(Arrays.asList("Arm Stay", "Arm Away"), actionTitles(notification));

        // act starts the service but returns before the command is verified, so only the removal
        // of the tapped notification can be checked right away.
        ServiceController<ActionableNotificationService> service = act(notification.actions[0]);
        // The notification goes at once; the command is then verified.
        assertTrue(Shadows.shadowOf(PushJobsTest.notificationManager()).getAllNotifications().isEmpty());
        // Verification runs off the test thread, and stopSelf is the only completion signal, so
        // state is read only after the service has stopped itself.
        waitUntilStopped(service);
        // The server thread writes these fields while holding the same State monitor, so reading
        // them under it gives the latest value.
        synchronized (StandInServerTestSupport.state()) {
            assertEquals(2, partition.armingState);
        }
        // A verified command leaves the tray empty; a failed one posts a new notification, as the
        // arming-failure test shows.
        assertTrue(Shadows.shadowOf(PushJobsTest.notificationManager()).getAllNotifications().isEmpty());
    }

    @Test
    public void pn3_lockFromTheNotification() {
        final State.Lock lock = lock(12);
        synchronized (StandInServerTestSupport.state()) {
            // Written under the State monitor so the server thread sees the new status before the
            // message arrives.
            lock.status = 3;
        }
        AppTestSupport.logInDemo();
        // DeviceId "12" matches the lock fetched above, and DeviceType "21" is the kind the app
        // accepts for a Lock button; the negative case in the button test pairs the same type "1"
        // with another device type.
        PushJobsTest.receive(PushJobsTest.message("Lock left unlocked", "Back Door is unlocked", "101", "1001")
                .putExtra("ActionableNotificationType", "1").putExtra("DeviceType", "21").putExtra("DeviceId", "12"));
        Notification notification = PushJobsTest.onlyNotification();
        assertEquals(Arrays.asList("Lock"), actionTitles(notification));

        waitUntilStopped(act(notification.actions[0]));
        synchronized (StandInServerTestSupport.state()) {
            // 2 is the status this test expects the lock to reach once the Lock command has run.
            assertEquals(2, lock.status);
        }
        assertTrue(Shadows.shadowOf(PushJobsTest.notificationManager()).getAllNotifications().isEmpty());
    }

    @Test
    public void pn3_closeTheGarageFromTheNotification() {
        final State.GarageDoor door = garageDoor(21);
        synchronized (StandInServerTestSupport.state()) {
            door.status = 3;
        }
        AppTestSupport.logInDemo();
        // DeviceId "21" matches the garage door fetched above; with ActionableNotificationType "2"
        // the notification offers a single Close button.
        PushJobsTest.receive(PushJobsTest.message("Garage door left open", "Garage is open", "101", "1001")
                .putExtra("ActionableNotificationType", "2").putExtra("DeviceType", "36").putExtra("DeviceId", "21"));
        Notification notification = PushJobsTest.onlyNotification();
        assertEquals(Arrays.asList("Close"), actionTitles(notification));

        waitUntilStopped(act(notification.actions[0]));
        synchronized (StandInServerTestSupport.state()) {
            assertEquals(2, door.status);
        }
        assertTrue(Shadows.shadowOf(PushJobsTest.notificationManager()).getAllNotifications().isEmpty());
    }

    @Test
    public void pn3_anArmingThatIsNotReachedIsReportedInANewNotification() {
        State.Partition partition = partition(1);
        setArmingState(partition, 1);
        // The first sensor of the house is the one the Arm Away attempt below trips over; it is
        // changed only under the State monitor.
        State.Sensor frontDoor = StandInServerTestSupport.customer("demo", MAIN_HOUSE).sensors.get(0);
        synchronized (StandInServerTestSupport.state()) {
            frontDoor.status = 3;
            // Clearing bypassed makes sure the open sensor is not skipped, so the arming cannot
            // succeed.
            frontDoor.bypassed = false;
        }
        try {
            MainActivity main = AppTestSupport.logInDemo();
            PushJobsTest.receive(disarmedMessage());
            // Arm Away with the front door open: the panel stays disarmed.
            waitUntilStopped(act(PushJobsTest.onlyNotification().actions[1]));
            synchronized (StandInServerTestSupport.state()) {
                // Arming state 1 is unchanged, which confirms that the panel never armed.
                assertEquals(1, partition.armingState);
            }
            // The tapped notification was removed and the failure report is posted in its place,
            // so it is again the only one in the tray.
            Notification failure = PushJobsTest.onlyNotification();
            assertEquals(main.getString(R.string.arming_command_not_verified), failure.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(main.getString(R.string.arming_polling_failed),
                    failure.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

            // Its tap opens the Security page of that unit.
            main = AppTestSupport.startMain(PushJobsTest.tapNotification(failure.contentIntent));
            assertEquals(SecurityFragment.class, main.getActiveContentFragment().getClass());
        } finally {
            // Puts the sensor back to status 2 so later arming tests can succeed; bypassed stays
            // false.
            synchronized (StandInServerTestSupport.state()) {
                frontDoor.status = 2;
            }
        }
    }

    @Test
    public void pn3_buttonsAreOfferedOnlyForTheDeviceTheMessageNames() {
        AppTestSupport.logInDemo();
        // With a "more options" page, arming is left to that page.
        PushJobsTest.receive(disarmedMessage().putExtra("ActionableNotificationType", "7"));
        assertEquals(Arrays.asList("More Options"), actionTitles(PushJobsTest.onlyNotification()));
        PushJobsTest.receive(PushJobsTest.message("Lock left unlocked", "Back Door is unlocked", "101", "1001")
                .putExtra("ActionableNotificationType", "5").putExtra("DeviceType", "21").putExtra("DeviceId", "12"));
        // Type "5" gives both the device button and More Options, while type "7" above dropped the
        // arming buttons and kept only More Options.
        assertEquals(Arrays.asList("Lock", "More Options"), actionTitles(PushJobsTest.onlyNotification()));
        // No device named, or a device of another kind: no button.
        Intent noDevice = disarmedMessage();
        // DeviceType is left in place, so only the missing device id accounts for the notification
        // having no buttons.
        noDevice.removeExtra("DeviceId");
        PushJobsTest.receive(noDevice);
        assertEquals(0, actionTitles(PushJobsTest.onlyNotification()).size());
        // Same ActionableNotificationType as the lock test, but DeviceType "36" and DeviceId "21"
        // name the garage door, so the mismatch gives no button.
        PushJobsTest.receive(PushJobsTest.message("Lock left unlocked", "Garage is open", "101", "1001")
                .putExtra("ActionableNotificationType", "1").putExtra("DeviceType", "36").putExtra("DeviceId", "21"));
        assertEquals(0, actionTitles(PushJobsTest.onlyNotification()).size());
    }

    @Test
    public void pn3_aSeamlessLoginThatNeedsTheCodeAsksForVerification() {
        State state = StandInServerTestSupport.state();
        State.Account demo = state.accounts.get("demo");
        setArmingState(partition(1), 1);
        AlarmMobile app = StandInServerTestSupport.application();
        AppTestSupport.logInDemo();
        PushJobsTest.receive(disarmedMessage());
        Notification notification = PushJobsTest.onlyNotification();
        // Later the session has ended, the app holds a seamless login token, and the account now asks
        // for a code on this (untrusted) phone.
        String seamless = "seamless-for-" + System.nanoTime();
        String phoneNumber = demo.phoneNumber;
        synchronized (state) {
            // Dropping the app's current session on the server makes the service's next request
            // fall back to the seamless token.
            state.sessions.remove(app.getRequestProcessor().getSessionToken());
            state.seamlessTokens.put(seamless, demo);
            // A non-null tfaCode on the account is what makes the server ask for a code instead of
            // finishing the seamless login.
            demo.tfaCode = "123456";
            demo.phoneNumber = "555-0101";
        }
        try {
            app.getSessionInfoAdapter().setSeamlessLoginToken(seamless);
            // The returned controller is not awaited; this path ends with a verification
            // notification, so the test waits for that notification instead of for a stop.
            act(notification.actions[0]);
            AppTestSupport.waitUntil("the verification notification", new AppTestSupport.Condition() {
                @Override
                public boolean holds() {
                    return !Shadows.shadowOf(PushJobsTest.notificationManager()).getAllNotifications().isEmpty();
                }
            });
            Notification verify = PushJobsTest.onlyNotification();
            assertEquals(app.getString(R.string.push_tfa_required_title), verify.extras.getString(Notification.EXTRA_TITLE));
            // The app records that a code check is pending, and the arming command must not have
            // been sent before it.
            assertTrue(app.isTfaInProgress());
            synchronized (state) {
                assertEquals(1, partition(1).armingState);
            }
        } finally {
            // Only the account fields are restored; the seamless token entry and the removed
            // session stay in the shared state.
            synchronized (state) {
                demo.tfaCode = null;
                demo.phoneNumber = phoneNumber;
            }
        }
    }

    // ------------------------------------------------------------------ helpers

    /** A push about the Main House being disarmed that offers arming partition 1 (device type 18). */
    private static Intent disarmedMessage() {
        return PushJobsTest.message("System disarmed", "Main House was disarmed", "74", "1001")
                .putExtra("ActionableNotificationType", "3").putExtra("DeviceType", "18").putExtra("DeviceId", "1");
    }

    /** Presses the notification button: the host starts the service with the button's intent. */
    private static ServiceController<ActionableNotificationService> act(Notification.Action action) {
        // The saved intent is the one wrapped by the button's PendingIntent; the assertion makes
        // sure the button starts the service and not an activity.
        Intent intent = Shadows.shadowOf(action.actionIntent).getSavedIntent();
        assertEquals(ActionableNotificationService.class.getName(), intent.getComponent().getClassName());
        // Calls create then onStartCommand with flags 0 and start id 1, which is how the system
        // would deliver the button's intent to a new service instance.
        return Robolectric.buildService(ActionableNotificationService.class, intent).create().startCommand(0, 1);
    }

    private static void waitUntilStopped(final ServiceController<ActionableNotificationService> service) {
        AppTestSupport.waitUntil("the command to be verified", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // True once the service has called stopSelf, which it does after it finishes
                // verifying the command.
                return Shadows.shadowOf(service.get()).isStoppedBySelf();
            }
        });
    }

    private static List<String> actionTitles(Notification notification) {
        List<String> titles = new ArrayList<String>();
        // actions is null when no button was added, so an empty list is returned and tests compare
        // its size with 0.
        if (notification.actions != null) {
            for (Notification.Action action : notification.actions) {
                titles.add(action.title.toString());
            }
        }
        return titles;
    }

    /**
     * Returns the live object from the server state, not a copy, so later writes through
     * setArmingState change what the server reports.
     */
    private static State.Partition partition(int id) {
        synchronized (StandInServerTestSupport.state()) {
            for (State.Partition partition : StandInServerTestSupport.customer("demo", MAIN_HOUSE).partitions) {
                if (partition.id == id) {
                    return partition;
                }
            }
        }
        // An unknown id fails the test with an AssertionError instead of returning null to the
        // caller.
        throw new AssertionError("No partition " + id);
    }

    private static void setArmingState(State.Partition partition, int state) {
        synchronized (StandInServerTestSupport.state()) {
            partition.armingState = state;
        }
    }

    /**
     * Same lookup as partition, over the house's locks; the returned object is shared, so writes
     * to it must hold the State monitor.
     */
    private static State.Lock lock(int id) {
        synchronized (StandInServerTestSupport.state()) {
            for (State.Lock lock : StandInServerTestSupport.customer("demo", MAIN_HOUSE).locks) {
                if (lock.id == id) {
                    return lock;
                }
            }
        }
        throw new AssertionError("No lock " + id);
    }

    /**
     * Same lookup as partition, over the house's garage doors.
     */
    private static State.GarageDoor garageDoor(int id) {
        synchronized (StandInServerTestSupport.state()) {
            for (State.GarageDoor door : StandInServerTestSupport.customer("demo", MAIN_HOUSE).garageDoors) {
                if (door.id == id) {
                    return door;
                }
            }
        }
        throw new AssertionError("No garage door " + id);
    }
}
