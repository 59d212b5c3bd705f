/*
 * Logs into the demo account, issues lock and garage-door commands from the dashboard's Locks and
 * Garage Doors cards and from the two menu pages, then checks both the server's State and the
 * texts the app shows. A command counts as finished when MainActivity no longer holds a slow
 * listener under the matching polling listener's canonical class name, which command and confirm
 * wait for. Device states are written to customer 1001 under the State monitor before login. For
 * locks 2 reads as Locked and 3 as Unlocked; for doors 2 reads as Closed and 3 as Open.
 * restoreTheDevices puts both locks and the first door back after each test. Some tests drive the
 * main looper's clock and the choreographer by hand to control when delayed taps and frames
 * happen.
 */
package com.lorvirio.alarmmobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.activity.MainActivity;
import com.lorvirio.alarmmobile.android.fragment.AlarmFragment;
import com.lorvirio.alarmmobile.android.fragment.GarageDoorsFragment;
import com.lorvirio.alarmmobile.android.fragment.LocksFragment;
import com.lorvirio.alarmmobile.android.fragment.WebViewCallDealerFragment;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.listener.GarageDoorsListPollingRequestListener;
import com.lorvirio.alarmmobile.android.webservice.listener.LocksListPollingRequestListener;
import com.lorvirio.alarmmobile.standin.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * Locks and garage doors (jobs LK1, LK2, G1, G2): commands from the dashboard cards and from the
 * Locks and Garage Doors pages change the stand-in's devices, and the pages show the states the
 * polling read back.
 */
@RunWith(RobolectricTestRunner.class)
public class LocksAndGarageJobsTest {

    /**
     * Keys under which MainActivity keeps the slow listener of a running command's polling;
     * waitForPolling waits for the key to clear.
     */
    private static final String LOCKS_POLLING = LocksListPollingRequestListener.class.getCanonicalName();
    private static final String DOORS_POLLING = GarageDoorsListPollingRequestListener.class.getCanonicalName();

    @BeforeClass
    public static void startServer() {
        StandInServerTestSupport.start();
    }

    /** Leaves the demo unit's locks and door as the stand-in starts them. */
    @After
    public void restoreTheDevices() {
        // Both locks go back to Locked, remotely controllable and securely enrolled, and the first
        // door to Closed and controllable. Added side doors are not handled here; their tests
        // remove them in their own finally blocks.
        setLock(0, 2, true, true);
        setLock(1, 2, true, true);
        setDoor(2, true);
    }

    @Test
    public void lk1_lockAndUnlockFromTheCard() {
        // restoreTheDevices runs only after a test, so each test sets the starting states it
        // relies on.
        setLock(0, 2, true, true);
        setLock(1, 2, true, true);
        MainActivity main = AppTestSupport.logInDemo();
        View card = main.findViewById(R.id.dashboard_card_locks);

        command(main, card, "Front Door", "Unlock", LOCKS_POLLING);
        // Only the front door changed; the back door kept its status.
        assertEquals(3, lock(0).status);
        assertEquals(2, lock(1).status);
        // The card's texts are its title, then each lock's name and state, with the back door
        // listed first.
        assertEquals(Arrays.asList("Locks", "Back Door", "Locked", "Front Door", "Unlocked"),
                AppTestSupport.visibleTexts(card));

        command(main, card, "Front Door", "Lock", LOCKS_POLLING);
        assertEquals(2, lock(0).status);
        assertEquals(Arrays.asList("Locks", "Back Door", "Locked", "Front Door", "Locked"),
                AppTestSupport.visibleTexts(card));
    }

    @Test
    public void lk1_aLockGoneSinceTheLastRefreshLeavesOnePageOnTheCard() {
        setLock(0, 2, true, true);
        setLock(1, 2, true, true);
        // A reference to the back door is kept so the finally block can add the same object back.
        State.Lock back;
        synchronized (StandInServerTestSupport.state()) {
            back = customer().locks.get(1);
        }
        final MainActivity main = AppTestSupport.logInDemo();
        assertEquals(Arrays.asList("Locks", "Back Door", "Locked", "Front Door", "Locked"),
                AppTestSupport.visibleTexts(main.findViewById(R.id.dashboard_card_locks)));
        try {
            synchronized (StandInServerTestSupport.state()) {
                customer().locks.remove(back);
            }
            // The new list is in place when the pager destroys the old adapter's pages.
            main.performDashboardRequest();
            AppTestSupport.waitUntil("the card with one lock", new AppTestSupport.Condition() {
                @Override
                public boolean holds() {
                    return Arrays.asList("Locks", "Front Door", "Locked")
                            .equals(AppTestSupport.visibleTexts(main.findViewById(R.id.dashboard_card_locks)));
                }
            });
        } finally {
            synchronized (StandInServerTestSupport.state()) {
                // add appends, which puts the back door back at index 1 because only the front
                // door remains before it.
                customer().locks.add(back);
            }
        }
    }

    @Test
    public void lk2_lockAndUnlockSeveralLocksOnTheLocksPage() {
        setLock(0, 2, true, true);
        setLock(1, 2, true, true);
        MainActivity main = AppTestSupport.logInDemo();
        // openMenuEntry returns the page the menu row opened.
        AlarmFragment page = AppTestSupport.openMenuEntry(main, R.string.menu_locks);
        assertEquals(LocksFragment.class, page.getClass());
        View view = page.getView();
        // Both lock rows come first, each as name then state, followed by the Unlock and Lock
        // buttons.
        assertEquals(Arrays.asList("Front Door", "Locked", "Back Door", "Locked", "Unlock", "Lock"),
                AppTestSupport.visibleTexts(view));

        // Nothing ticked: the page asks for a lock and sends nothing.
        AppTestSupport.clickText(view, "Unlock");
        // With no lock ticked, the page shows a dialog with the prompt and a Dismiss button
        // instead of sending a command.
        assertEquals(Arrays.asList(main.getString(R.string.locks_you_must_select_one_lock), "Dismiss"),
                AppTestSupport.visibleTexts(dialog(main)));
        AppTestSupport.clickText(dialog(main), "Dismiss");
        // The front door's status is unchanged, so nothing reached the server.
        assertEquals(2, lock(0).status);

        AppTestSupport.clickText(view, "Front Door");
        AppTestSupport.clickText(view, "Back Door");
        // With both ticked locks Locked, only Unlock applies, so only that button is enabled.
        assertTrue(view.findViewById(R.id.unlock_button).isEnabled());
        assertFalse(view.findViewById(R.id.lock_button).isEnabled());
        // confirm taps Unlock, checks the dialog's message, confirms it and waits for the polling
        // to end.
        confirm(main, view, "Unlock", R.string.locks_dialog_confirmation_message_unlock, LOCKS_POLLING);
        assertEquals(3, lock(0).status);
        assertEquals(3, lock(1).status);
        assertEquals(Arrays.asList("Front Door", "Unlocked", "Back Door", "Unlocked", "Unlock", "Lock"),
                AppTestSupport.visibleTexts(view));

        AppTestSupport.clickText(view, "Back Door");
        // The assertions below show that this Lock acts on the back door alone and leaves the
        // front door unlocked.
        confirm(main, view, "Lock", R.string.locks_dialog_confirmation_message_lock, LOCKS_POLLING);
        assertEquals(3, lock(0).status);
        assertEquals(2, lock(1).status);
        assertEquals(Arrays.asList("Front Door", "Unlocked", "Back Door", "Locked", "Unlock", "Lock"),
                AppTestSupport.visibleTexts(view));
    }

    @Test
    public void lk2_aDismissedNoConnectionDialogLeavesTheOtherLockAlone() {
        setLock(0, 2, true, true);
        setLock(1, 2, true, true);
        MainActivity main = AppTestSupport.logInDemo();
        View view = AppTestSupport.openMenuEntry(main, R.string.menu_locks).getView();
        try {
            // The front door takes the command but stays locked, so the polling goes on, and then
            // the connection is lost. The pulse runs until then, so frames are drawn only as the
            // clock is moved on.
            setLock(0, 2, false, true);
            AppTestSupport.clickText(view, "Front Door");
            // With the choreographer paused, frames run only when aFramePasses is called, which
            // keeps the endless pulse from stopping the looper from going idle.
            ShadowChoreographer.setPaused(true);
            AppTestSupport.clickText(view, "Unlock");
            dialog(main).findViewById(R.id.dialog_positive_button).performClick();
            // 50 frames let the confirmed command go out and its polling start before the
            // connection is cut.
            for (int i = 0; i < 50; i++) {
                AppTestSupport.aFramePasses();
            }
            // Going offline makes the next poll fail, which brings up the no-connection dialog.
            AppTestSupport.setOnline(false);

            // A hand-written loop advances one frame per pass while the choreographer is paused,
            // and fails once TIMEOUT_MILLIS of wall-clock time has passed.
            long deadline = System.currentTimeMillis() + StandInServerTestSupport.TIMEOUT_MILLIS;
            while (dialog(main) == null
                    || !AppTestSupport.visibleTexts(dialog(main)).contains(main.getString(R.string.alert_dialog_no_connection))) {
                assertTrue("Timed out waiting for the no-connection dialog", System.currentTimeMillis() < deadline);
                AppTestSupport.aFramePasses();
            }
            AppTestSupport.clickText(dialog(main), "Dismiss");
            // One more frame lets the dismissal redraw the list.
            AppTestSupport.aFramePasses();
            // The front door is put back, and the back door, not part of the command, keeps its state.
            assertEquals(Arrays.asList("Front Door", "Locked", "Back Door", "Locked", "Unlock", "Lock"),
                    AppTestSupport.visibleTexts(view));
        } finally {
            // The connection comes back even when an assertion fails, so later tests can reach the
            // server.
            AppTestSupport.setOnline(true);
        }
    }

    @Test
    public void g1_openAndCloseFromTheCard() {
        setDoor(2, true);
        MainActivity main = AppTestSupport.logInDemo();
        View card = main.findViewById(R.id.dashboard_card_garage_doors);

        // The card's page for the door is named Garage; the overlay offers Open while the door is
        // Closed.
        command(main, card, "Garage", "Open", DOORS_POLLING);
        assertEquals(3, door().status);
        // The card shows the title, then the door's name and its state.
        assertEquals(Arrays.asList("Garage Doors", "Garage", "Open"), AppTestSupport.visibleTexts(card));

        command(main, card, "Garage", "Close", DOORS_POLLING);
        assertEquals(2, door().status);
        assertEquals(Arrays.asList("Garage Doors", "Garage", "Closed"), AppTestSupport.visibleTexts(card));
    }

    @Test
    public void g2_openAndCloseDoorsOnTheGaragePage() {
        setDoor(2, true);
        // The second door starts open, so the page offers both states side by side.
        State.GarageDoor side = addSideDoor();
        try {
            MainActivity main = AppTestSupport.logInDemo();
            AlarmFragment page = AppTestSupport.openMenuEntry(main, R.string.menu_garage);
            assertEquals(GarageDoorsFragment.class, page.getClass());
            View view = page.getView();
            // Each row on this page joins the door's name and state in one text, followed by the
            // Open and Close buttons.
            assertEquals(Arrays.asList("Garage is closed", "Side Door is open", "Open", "Close"),
                    AppTestSupport.visibleTexts(view));

            // With no door ticked, Close brings up the select-a-door dialog and sends nothing.
            AppTestSupport.clickText(view, "Close");
            assertEquals(Arrays.asList(main.getString(R.string.garage_doors_you_must_select_one_garage_door),
                    "Dismiss"), AppTestSupport.visibleTexts(dialog(main)));
            AppTestSupport.clickText(dialog(main), "Dismiss");

            // A closed and an open door ticked: both commands are offered.
            AppTestSupport.clickText(view, "Garage is closed");
            // Ticking one closed and one open door enables both buttons.
            AppTestSupport.clickText(view, "Side Door is open");
            assertTrue(view.findViewById(R.id.garage_doors_open_button).isEnabled());
            assertTrue(view.findViewById(R.id.garage_doors_close_button).isEnabled());
            // Unticking the open side door leaves only the closed garage, so only Open is enabled.
            AppTestSupport.clickText(view, "Side Door is open");
            assertTrue(view.findViewById(R.id.garage_doors_open_button).isEnabled());
            assertFalse(view.findViewById(R.id.garage_doors_close_button).isEnabled());

            // Open acts on the ticked garage alone; the side door was already open.
            confirm(main, view, "Open", R.string.garage_doors_dialog_confirmation_message_open, DOORS_POLLING);
            assertEquals(3, door().status);
            assertEquals(Arrays.asList("Garage is open", "Side Door is open", "Open", "Close"),
                    AppTestSupport.visibleTexts(view));

            // The garage stays ticked; with the side door both open doors are ticked.
            AppTestSupport.clickText(view, "Side Door is open");
            // Both ticked doors are now open, so only Close is enabled.
            assertFalse(view.findViewById(R.id.garage_doors_open_button).isEnabled());
            assertTrue(view.findViewById(R.id.garage_doors_close_button).isEnabled());
            confirm(main, view, "Close", R.string.garage_doors_dialog_confirmation_message_close, DOORS_POLLING);
            assertEquals(2, door().status);
            // side is the same object the server holds, so its status shows what the Close command
            // did.
            assertEquals(2, side.status);
            assertEquals(Arrays.asList("Garage is closed", "Side Door is closed", "Open", "Close"),
                    AppTestSupport.visibleTexts(view));
        } finally {
            // The side door is taken off the server even when an assertion fails, since
            // restoreTheDevices does not remove it.
            synchronized (StandInServerTestSupport.state()) {
                customer().garageDoors.remove(side);
            }
        }
    }

    @Test
    public void g1_aDoorGoneSinceTheLastRefreshLeavesOnePageOnTheCard() {
        setDoor(2, true);
        State.GarageDoor side = addSideDoor();
        try {
            final MainActivity main = AppTestSupport.logInDemo();
            // containsAll is used because this check does not depend on the order in which the
            // card lists the two doors.
            assertTrue(AppTestSupport.visibleTexts(main.findViewById(R.id.dashboard_card_garage_doors))
                    .containsAll(Arrays.asList("Side Door", "Open", "Garage", "Closed")));
            synchronized (StandInServerTestSupport.state()) {
                // Removing the door on the server before the refresh leaves the app holding a page
                // for a door that no longer exists.
                customer().garageDoors.remove(side);
            }
            // The new list is in place when the pager destroys the old adapter's pages.
            main.performDashboardRequest();
            AppTestSupport.waitUntil("the card with one door", new AppTestSupport.Condition() {
                @Override
                public boolean holds() {
                    return Arrays.asList("Garage Doors", "Garage", "Closed")
                            .equals(AppTestSupport.visibleTexts(main.findViewById(R.id.dashboard_card_garage_doors)));
                }
            });
        } finally {
            synchronized (StandInServerTestSupport.state()) {
                // List.remove returns false when the door is already gone, so this is harmless
                // after the removal above.
                customer().garageDoors.remove(side);
            }
        }
    }

    @Test
    public void g2_noOpenOrCloseOnceTheDoorsAreGone() {
        setDoor(2, true);
        // Kept so the finally block can rebuild the list with just the house's original door.
        State.GarageDoor garage = door();
        State.GarageDoor side = addSideDoor();
        try {
            MainActivity main = AppTestSupport.logInDemo();
            AlarmFragment page = AppTestSupport.openMenuEntry(main, R.string.menu_garage);
            View view = page.getView();
            // With doors present, the Open button is on screen.
            assertTrue(view.findViewById(R.id.garage_doors_open_button).isShown());

            synchronized (StandInServerTestSupport.state()) {
                customer().garageDoors.clear();
            }
            // The page's own refresh reads the now empty door list; the test waits for the request
            // thread, then runs the UI work it posted.
            page.performRefresh();
            AppTestSupport.waitForRequestThreads();
            AppTestSupport.settle();
            // No door is left for Open or Close to act on.
            assertFalse(view.findViewById(R.id.garage_doors_open_button).isShown());
            assertFalse(view.findViewById(R.id.garage_doors_close_button).isShown());
        } finally {
            synchronized (StandInServerTestSupport.state()) {
                // clear then add puts the original garage back as the only door, whatever the test
                // left behind.
                customer().garageDoors.clear();
                customer().garageDoors.add(garage);
            }
        }
    }

    @Test
    public void cardPagesOfferCommandsOnlyForDevicesThatTakeThem() {
        // The front door cannot be locked remotely, the back door is not securely enrolled, the
        // garage door cannot be controlled remotely.
        setLock(0, 2, false, true);
        // The lock that is not securely enrolled shows a warning on its card page instead of the
        // command.
        setLock(1, 2, true, false);
        // A door that cannot be controlled remotely gets no overlay at all.
        setDoor(2, false);
        MainActivity main = AppTestSupport.logInDemo();
        View locks = main.findViewById(R.id.dashboard_card_locks);
        AppTestSupport.clickText(locks, "Front Door");
        // The front door's page offers no overlay, since the lock cannot be controlled remotely.
        assertFalse(locks.findViewById(R.id.card_buttons_overlay).isShown());

        AppTestSupport.clickText(locks, "Back Door");
        List<String> texts = AppTestSupport.visibleTexts(locks.findViewById(R.id.card_buttons_overlay));
        // The warning string holds HTML markup; stripping the tags gives the plain text the
        // TextView shows.
        assertTrue(texts.toString(), texts.contains(main.getString(R.string.locks_insecure_warning)
                .replaceAll("<[^>]*>", "")));
        assertFalse(texts.contains("Unlock"));

        View doors = main.findViewById(R.id.dashboard_card_garage_doors);
        AppTestSupport.clickText(doors, "Garage");
        assertFalse(doors.findViewById(R.id.card_buttons_overlay).isShown());
        // Nothing was sent, so the door keeps status 2.
        assertEquals(2, door().status);
    }

    @Test
    public void lk2_theNoLockDialogStaysOpenThroughARotationAndARestore() {
        MainActivity main = AppTestSupport.logInDemo();
        // Unlock with nothing ticked brings up the select-a-lock dialog to be carried across the
        // rebuilds.
        AppTestSupport.clickText(AppTestSupport.openMenuEntry(main, R.string.menu_locks).getView(), "Unlock");
        List<String> shown = AppTestSupport.visibleTexts(dialog(main));

        // rotateMain returns the new activity after the rotation, so the dialog must be looked up
        // on that one.
        main = AppTestSupport.rotateMain();
        assertEquals(shown, AppTestSupport.visibleTexts(dialog(main)));
        // After a save and restore of the activity, the dialog shows the same texts again.
        main = AppTestSupport.restoreMain();
        assertEquals(shown, AppTestSupport.visibleTexts(dialog(main)));
    }

    @Test
    public void theLocksPageOffersOnlyLocksThatTakeCommands() {
        setLock(0, 2, false, true);
        setLock(1, 2, true, false);
        MainActivity main = AppTestSupport.logInDemo();
        View view = AppTestSupport.openMenuEntry(main, R.string.menu_locks).getView();
        ViewGroup list = (ViewGroup) view.findViewById(R.id.locks_list);
        // Neither lock can be ticked: the unsupported one has a hidden box, the insecure one
        // shows the warning with its link to the dealer.
        for (int i = 0; i < 2; i++) {
            // The lock rows sit at even child indexes, 0 and 2, of the list.
            View row = list.getChildAt(2 * i);
            // INVISIBLE rather than GONE keeps the row's layout while hiding the box.
            assertEquals(View.INVISIBLE, row.findViewById(R.id.lock_check_box).getVisibility());
        }
        // Tapping a row whose box is hidden does not tick it, so Unlock still finds no lock
        // ticked.
        AppTestSupport.clickText(view, "Front Door");
        AppTestSupport.clickText(view, "Unlock");
        assertEquals(main.getString(R.string.locks_you_must_select_one_lock),
                AppTestSupport.visibleTexts(dialog(main)).get(0));
        AppTestSupport.clickText(dialog(main), "Dismiss");

        // Child 2 is the back door's row, the lock that is not securely enrolled.
        TextView warning = (TextView) list.getChildAt(2).findViewById(R.id.lock_insecure_warning_text);
        assertEquals(View.VISIBLE, warning.getVisibility());
        // The warning's text is a Spanned holding exactly one clickable span, its link to the
        // dealer.
        ClickableSpan[] links = ((Spanned) warning.getText()).getSpans(0, warning.getText().length(),
                ClickableSpan.class);
        assertEquals(1, links.length);
        // Calling the span's onClick directly stands in for a tap on the link text.
        links[0].onClick(warning);
        AppTestSupport.settle();
        assertEquals(WebViewCallDealerFragment.class, main.getActiveContentFragment().getClass());
        // Neither lock changed, so no command went out.
        assertEquals(2, lock(0).status);
        assertEquals(2, lock(1).status);
    }

    /** Taps a card page, then its overlay's command button, and waits for the polling to end. */
    private static void command(MainActivity main, View card, String page, String button, String pollingKey) {
        // Tapping the page's name on the card brings up its overlay of command buttons.
        AppTestSupport.clickText(card, page);
        // The overlay button ignores taps within a second of the last command.
        idle(1000);
        AppTestSupport.clickText(card.findViewById(R.id.card_buttons_overlay), button);
        waitForPolling(main, pollingKey);
    }

    /** Taps the page's command button, confirms its dialog and waits for the polling to end. */
    private static void confirm(MainActivity main, View page, String button, int messageResId, String pollingKey) {
        // The page's button opens a confirmation dialog whose first text is the message for that
        // command.
        AppTestSupport.clickText(page, button);
        assertEquals(main.getString(messageResId), AppTestSupport.visibleTexts(dialog(main)).get(0));
        dialog(main).findViewById(R.id.dialog_positive_button).performClick();
        AppTestSupport.settle();
        // The positive button must close the dialog before polling is awaited.
        assertNull(dialog(main));
        waitForPolling(main, pollingKey);
    }

    private static void waitForPolling(final MainActivity main, final String key) {
        AppTestSupport.waitUntil("the command's polling to end", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // getSlowListener returns null once no polling listener is registered under the
                // key, meaning the command's polling has ended.
                return main.getSlowListener(key) == null;
            }
        });
        // The final poll's UI update is posted to the main looper, so it is run before the caller
        // asserts on the screen.
        AppTestSupport.settle();
    }

    private static State.Customer customer() {
        // Customer 1001 is the demo account's house; callers hold the State lock when editing
        // through it.
        return StandInServerTestSupport.state().accounts.get("demo").customer(1001);
    }

    private static State.Lock lock(int index) {
        synchronized (StandInServerTestSupport.state()) {
            // The lock is held only while the list is read; callers then read the returned
            // object's status.
            return customer().locks.get(index);
        }
    }

    private static State.GarageDoor door() {
        synchronized (StandInServerTestSupport.state()) {
            // Index 0 is the house's own garage door; added doors follow it.
            return customer().garageDoors.get(0);
        }
    }

    private static void setLock(int index, int status, boolean supportsRemote, boolean securelyEnrolled) {
        synchronized (StandInServerTestSupport.state()) {
            State.Lock lock = customer().locks.get(index);
            // Status, remote control and secure enrolment together decide what the card and the
            // page offer for the lock.
            lock.status = status;
            lock.supportsRemote = supportsRemote;
            lock.securelyEnrolled = securelyEnrolled;
        }
    }

    /** Adds an open second door, Side Door (22), beside the house's garage door. */
    private static State.GarageDoor addSideDoor() {
        // Status 3 makes the door show as open.
        State.GarageDoor side = new State.GarageDoor();
        side.id = 22;
        side.name = "Side Door";
        side.status = 3;
        synchronized (StandInServerTestSupport.state()) {
            customer().garageDoors.add(side);
        }
        return side;
    }

    private static void setDoor(int status, boolean supportsRemote) {
        synchronized (StandInServerTestSupport.state()) {
            // Only the first door is set; added doors keep their own values.
            State.GarageDoor door = customer().garageDoors.get(0);
            door.status = status;
            door.supportsRemote = supportsRemote;
        }
    }

    /** The view of the dialog the activity shows, or null. */
    private static View dialog(MainActivity main) {
        // The activity shows its dialogs under the tag FRAGMENT_DIALOG.
        DialogFragment d = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("FRAGMENT_DIALOG");
        // Null when there is no dialog fragment, it has no dialog, or the dialog is not showing,
        // so assertNull after a confirm passes once it closes. The decor view holds the message
        // and buttons, so visibleTexts can read them.
        return d == null || d.getDialog() == null || !d.getDialog().isShowing() ? null
                : d.getDialog().getWindow().getDecorView();
    }

    private static void idle(long millis) {
        // idleFor moves the paused main looper's clock forward and runs each task that falls due
        // in that time.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
