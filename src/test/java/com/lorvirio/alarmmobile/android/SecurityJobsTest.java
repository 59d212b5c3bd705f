/*
 * Drives the dashboard's security card and the Security page under Robolectric, against a server
 * whose State object the tests edit and read directly. Each test logs in as the demo user, taps
 * views through AppTestSupport, and waits for a toast or a visible text. It then checks the
 * partition and sensor fields while holding the State's lock. restoreMainHouse runs before and
 * after every test, so each one starts from a single disarmed Main partition with night support
 * and all sensors closed. addGaragePartition adds a second partition where a test needs one, and
 * aSecondPasses moves the main looper's clock on between taps.
 */
package com.lorvirio.alarmmobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.activity.MainActivity;
import com.lorvirio.alarmmobile.android.fragment.DashboardFragment;
import com.lorvirio.alarmmobile.android.fragment.SecurityFragment;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.standin.State;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Security jobs S1-S3: arming and disarming from the security card and from the Security page
 * (with options, several partitions, the confirmation dialog), and the open sensors.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityJobsTest {

    /**
     * The server is started once for the whole class, so every test shares one State; that is why
     * restoreMainHouse runs around each test.
     */
    @BeforeClass
    public static void startServer() {
        StandInServerTestSupport.start();
    }

    /** The server reachable, Main House with one disarmed partition and every sensor closed. */
    @Before
    @After
    public void restoreMainHouse() {
        // s1_aDismissedNoConnectionDialogPutsTheOldStateBack goes offline and does not come back
        // online itself, so the next test depends on this call.
        AppTestSupport.setOnline(true);
        State state = StandInServerTestSupport.state();
        // The State is shared with the server, so it is changed only while holding its monitor, as
        // every other access in these tests does.
        synchronized (state) {
            State.Customer house = customer();
            // Removes index 1 repeatedly, so only the first partition survives; for example, the
            // Garage added by addGaragePartition sits at index 1 and is dropped here.
            while (house.partitions.size() > 1) {
                house.partitions.remove(1);
            }
            // The list is empty after s2_anEmptyPartitionListReturnsToTheDashboard clears it, so
            // Main is rebuilt with id 1.
            if (house.partitions.isEmpty()) {
                State.Partition main = new State.Partition();
                main.id = 1;
                main.name = "Main";
                house.partitions.add(main);
            }
            // armingState 1 is the value the tests read back as Disarmed; silent and night support
            // are put back because the s1 and s2 tests change them through the server.
            State.Partition main = house.partitions.get(0);
            main.armingState = 1;
            main.silent = false;
            main.supportsNight = true;
            // Status 2 is the closed value; the s1 and s3 tests set some sensors to 3 to open
            // them, and arming with bypass sets bypassed.
            for (State.Sensor sensor : house.sensors) {
                sensor.status = 2;
                sensor.bypassed = false;
            }
        }
    }

    @Test
    public void s1_armAwaySilentlyAndDisarmFromTheSecurityCard() {
        // logInDemo returns the MainActivity with the dashboard already shown.
        MainActivity main = AppTestSupport.logInDemo();
        View card = main.findViewById(R.id.dashboard_card_security);
        assertTrue(AppTestSupport.visibleTexts(card).containsAll(Arrays.asList("System", "Disarmed")));

        // While disarmed, a tap on "System" opens the overlay with both arm buttons and all five
        // options.
        AppTestSupport.clickText(card, "System");
        View overlay = card.findViewById(R.id.card_buttons_overlay);
        assertEquals(Arrays.asList("System", "Arm Stay", "Arm Away", "Silent arming", "Night arming",
                "Bypass open sensors", "No entry delay"), AppTestSupport.visibleTexts(overlay));
        // The card ignores a tap within a second of the last one, counted from the device's start.
        aSecondPasses();
        ((CheckBox) overlay.findViewById(R.id.overlay_arming_options_silent_arming_checkbox)).performClick();
        // Silent arming is ticked first, so the command carries it; the card shows "Armed Away" at
        // once, before the server's answer.
        AppTestSupport.clickText(overlay, "Arm Away");
        assertTrue(AppTestSupport.visibleTexts(card).contains("Armed Away"));
        // The toast arrives only after the arming finishes, so the State is read after it.
        waitForToast(main.getString(R.string.arming_confirmation_message_armed_away));
        // armingState 3 is what Arm Away leaves on the server, and silent true shows that the
        // option went with the command.
        synchronized (StandInServerTestSupport.state()) {
            assertEquals(3, customer().partitions.get(0).armingState);
            assertTrue(customer().partitions.get(0).silent);
        }

        // A further second passes so that this tap on the card counts.
        aSecondPasses();
        AppTestSupport.clickText(card, "System");
        // Once armed, the overlay offers only Disarm.
        assertEquals(Arrays.asList("System", "Disarm"), AppTestSupport.visibleTexts(overlay));
        AppTestSupport.clickText(overlay, "Disarm");
        assertTrue(AppTestSupport.visibleTexts(card).contains("Disarmed"));
        waitForToast(main.getString(R.string.arming_confirmation_message_disarmed));
        synchronized (StandInServerTestSupport.state()) {
            assertEquals(1, customer().partitions.get(0).armingState);
        }
        // Checked again after the toast, so a refresh that followed the disarm did not undo it.
        assertTrue(AppTestSupport.visibleTexts(card).contains("Disarmed"));
    }

    @Test
    public void s1_aSecondTapWithinASecondIsIgnored() {
        MainActivity main = AppTestSupport.logInDemo();
        View card = main.findViewById(R.id.dashboard_card_security);
        View overlay = card.findViewById(R.id.card_buttons_overlay);
        // The clock is moved on once, so the first of the four taps is accepted.
        aSecondPasses();
        // Four taps in a row, with no time for anything else: arm stay, then disarm at once.
        View page = clickable(card.findViewById(R.id.card_security_page_partition_name));
        View firstButton = overlay.findViewById(R.id.card_buttons_overlay_first_button);
        page.performClick();
        // While the system is disarmed, the overlay's first button is Arm Stay.
        firstButton.performClick();
        page.performClick();
        // After the arm stay tap, the same first button now reads Disarm.
        assertEquals(Arrays.asList("System", "Disarm"), AppTestSupport.visibleTexts(overlay));
        // This tap falls within the same second as the previous ones, so only the arm stay command
        // reaches the server and armingState ends at 2.
        firstButton.performClick();
        waitForToast(main.getString(R.string.arming_confirmation_message_armed_stay));
        assertTrue(AppTestSupport.visibleTexts(card).contains("Armed Stay"));
        synchronized (StandInServerTestSupport.state()) {
            assertEquals(2, customer().partitions.get(0).armingState);
        }

        // A second later the Disarm tap is accepted.
        aSecondPasses();
        AppTestSupport.clickText(overlay, "Disarm");
        waitForToast(main.getString(R.string.arming_confirmation_message_disarmed));
        synchronized (StandInServerTestSupport.state()) {
            assertEquals(1, customer().partitions.get(0).armingState);
        }
    }

    @Test
    public void s1_nightArmingNeedsThePartitionsSupport() {
        synchronized (StandInServerTestSupport.state()) {
            // Set before login, so the first dashboard load already sees a partition without night
            // support.
            customer().partitions.get(0).supportsNight = false;
        }
        MainActivity main = AppTestSupport.logInDemo();
        View card = main.findViewById(R.id.dashboard_card_security);
        View overlay = card.findViewById(R.id.card_buttons_overlay);
        CheckBox night = (CheckBox) overlay.findViewById(R.id.overlay_arming_options_night_arming_checkbox);
        AppTestSupport.clickText(card, "System");
        // Night arming stays disabled for a partition without support.
        assertFalse(night.isEnabled());
        // The overlay is closed so that the next tap on "System" opens it fresh after the refresh.
        overlay.findViewById(R.id.card_buttons_overlay_close).performClick();

        // The app sees this change only after the pull to refresh below.
        synchronized (StandInServerTestSupport.state()) {
            customer().partitions.get(0).supportsNight = true;
        }
        AppTestSupport.pullToRefresh(main.findViewById(R.id.main_scroll_view));
        AppTestSupport.settle();
        AppTestSupport.clickText(card, "System");
        assertTrue(night.isEnabled());
        // Night plus Arm Stay gives "Armed Night" and armingState 4; its toast is the generic
        // confirmation, not the armed-stay one.
        night.performClick();
        aSecondPasses();
        AppTestSupport.clickText(overlay, "Arm Stay");
        assertTrue(AppTestSupport.visibleTexts(card).contains("Armed Night"));
        waitForToast(main.getString(R.string.arming_confirmation_message_generic));
        synchronized (StandInServerTestSupport.state()) {
            assertEquals(4, customer().partitions.get(0).armingState);
        }
    }

    @Test
    public void s1_anOpenSensorIsArmedOnlyWithBypass() {
        synchronized (StandInServerTestSupport.state()) {
            // Opened before login, so the sensor is already open when Arm Stay is sent without
            // bypass.
            customer().sensors.get(2).status = 3;
        }
        MainActivity main = AppTestSupport.logInDemo();
        View card = main.findViewById(R.id.dashboard_card_security);
        View overlay = card.findViewById(R.id.card_buttons_overlay);
        aSecondPasses();
        AppTestSupport.clickText(card, "System");
        // Bypass is not ticked, so the server refuses to arm.
        AppTestSupport.clickText(overlay, "Arm Stay");
        // The panel keeps the system disarmed; the card goes back to what it was.
        waitForToast(main.getString(R.string.arming_polling_failed));
        // settle lets the card finish going back to Disarmed before it is read.
        AppTestSupport.settle();
        assertTrue(AppTestSupport.visibleTexts(card).contains("Disarmed"));
        synchronized (StandInServerTestSupport.state()) {
            assertEquals(1, customer().partitions.get(0).armingState);
        }

        aSecondPasses();
        AppTestSupport.clickText(card, "System");
        ((CheckBox) overlay.findViewById(R.id.overlay_arming_options_bypass_open_zones)).performClick();
        AppTestSupport.clickText(overlay, "Arm Stay");
        waitForToast(main.getString(R.string.arming_confirmation_message_armed_stay));
        assertTrue(AppTestSupport.visibleTexts(card).contains("Armed Stay"));
        synchronized (StandInServerTestSupport.state()) {
            assertEquals(2, customer().partitions.get(0).armingState);
            assertTrue(customer().sensors.get(2).bypassed);
        }
    }

    @Test
    public void s1_aDismissedNoConnectionDialogPutsTheOldStateBack() {
        MainActivity main = AppTestSupport.logInDemo();
        View card = main.findViewById(R.id.dashboard_card_security);
        View overlay = card.findViewById(R.id.card_buttons_overlay);
        aSecondPasses();
        AppTestSupport.clickText(card, "System");
        // Goes offline only after the overlay is open, so the page loaded normally and only the
        // arm command is lost.
        AppTestSupport.setOnline(false);
        // The partition pulses until an answer comes, which never does. Robolectric would draw
        // that pulse for ever while idling, so frames are drawn only as the clock is moved on.
        ShadowChoreographer.setPaused(true);
        AppTestSupport.clickText(overlay, "Arm Stay");
        // The card shows the requested state at once, before any answer.
        assertTrue(AppTestSupport.visibleTexts(card).contains("Armed Stay"));

        // One silent retry after five seconds, then the user is asked.
        long deadline = System.currentTimeMillis() + StandInServerTestSupport.TIMEOUT_MILLIS;
        View dialog;
        while ((dialog = AppTestSupport.dialogView(main)) == null
                || !AppTestSupport.visibleTexts(dialog).contains(main.getString(R.string.alert_dialog_no_connection))) {
            assertTrue("Timed out waiting for the no-connection dialog", System.currentTimeMillis() < deadline);
            // Each frame moves the paused clock on, which lets the retry timer fire and the dialog
            // appear.
            AppTestSupport.aFramePasses();
        }
        // Dismissing puts the card back to Disarmed; the server never got the command, so it still
        // holds 1.
        AppTestSupport.clickText(dialog, "Dismiss");
        AppTestSupport.aFramePasses();
        assertTrue(AppTestSupport.visibleTexts(card).contains("Disarmed"));
        synchronized (StandInServerTestSupport.state()) {
            assertEquals(1, customer().partitions.get(0).armingState);
        }
    }

    @Test
    public void s2_armAndDisarmSeveralPartitionsFromTheSecurityPage() {
        // Added before login, so the Security page lists both partitions from its first load.
        addGaragePartition();
        MainActivity main = AppTestSupport.logInDemo();
        final SecurityFragment security = (SecurityFragment) AppTestSupport.openMenuEntry(main, R.string.menu_security);
        final View page = security.getView();
        List<String> texts = AppTestSupport.visibleTexts(page);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Main", "Garage")));

        // Both ticked, armed away with the silent option.
        AppTestSupport.clickText(page, "Main");
        AppTestSupport.clickText(page, "Garage");
        AppTestSupport.clickText(page, "Arm Away");
        // Arm Away on the page asks first through a dialog, whose visible texts are read in order.
        View dialog = AppTestSupport.dialogView(main);
        // The garage cannot arm at night, so night arming is not offered.
        assertEquals(Arrays.asList("Arm the system away?", "Silent arming", "No entry delay", "Bypass open sensors",
                "Cancel", "Confirm"), AppTestSupport.visibleTexts(dialog));
        AppTestSupport.clickText(dialog, "Silent arming");
        AppTestSupport.clickText(dialog, "Confirm");
        waitForToast(main.getString(R.string.arming_confirmation_message_armed_away));
        // showedToast looks at every toast shown so far, so it finds the command-sent toast that
        // came before the confirmation.
        assertTrue(ShadowToast.showedToast(main.getString(R.string.arming_dialog_command_sent_arm_away)));
        synchronized (StandInServerTestSupport.state()) {
            // Both partitions took the command, each armed away and silent.
            for (State.Partition partition : customer().partitions) {
                assertEquals(3, partition.armingState);
                assertTrue(partition.silent);
            }
        }
        texts = AppTestSupport.visibleTexts(page);
        // visibleTexts lists each partition's state right after its name, so index plus one gives
        // that partition's state.
        assertEquals("Armed Away", texts.get(texts.indexOf("Main") + 1));
        assertEquals("Armed Away", texts.get(texts.indexOf("Garage") + 1));

        // Only the garage disarmed.
        AppTestSupport.clickText(page, "Garage");
        AppTestSupport.clickText(page, "Disarm");
        dialog = AppTestSupport.dialogView(main);
        // The disarm dialog offers no options, only Cancel and Confirm.
        assertEquals(Arrays.asList("Disarm the system?", "Cancel", "Confirm"), AppTestSupport.visibleTexts(dialog));
        AppTestSupport.clickText(dialog, "Confirm");
        waitForToast(main.getString(R.string.arming_confirmation_message_disarmed));
        synchronized (StandInServerTestSupport.state()) {
            assertEquals(3, customer().partitions.get(0).armingState);
            assertEquals(1, customer().partitions.get(1).armingState);
        }
        texts = AppTestSupport.visibleTexts(page);
        assertEquals("Armed Away", texts.get(texts.indexOf("Main") + 1));
        assertEquals("Disarmed", texts.get(texts.indexOf("Garage") + 1));
    }

    @Test
    public void s2_theDialogNeedsATickedPartitionAndOpensOnce() {
        addGaragePartition();
        MainActivity main = AppTestSupport.logInDemo();
        View page = AppTestSupport.openMenuEntry(main, R.string.menu_security).getView();

        // With nothing ticked, Disarm opens only a warning instead of the confirmation.
        AppTestSupport.clickText(page, "Disarm");
        View dialog = AppTestSupport.dialogView(main);
        assertEquals(Arrays.asList(main.getString(R.string.arming_mp_you_must_select_a_partition), "Dismiss"),
                AppTestSupport.visibleTexts(dialog));
        AppTestSupport.clickText(dialog, "Dismiss");

        // Two quick taps open one dialog; with only the main partition ticked it offers night arming.
        AppTestSupport.clickText(page, "Main");
        View armStay = page.findViewById(R.id.arming_arm_stay_button);
        // Two taps with no looper run between them; only one dialog may be opened.
        armStay.performClick();
        armStay.performClick();
        AppTestSupport.settle();
        int dialogs = 0;
        // Counts DialogFragments in the fragment manager; two would mean the second tap opened
        // another.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            dialogs += fragment instanceof DialogFragment ? 1 : 0;
        }
        assertEquals(1, dialogs);
        dialog = AppTestSupport.dialogView(main);
        // Night arming is offered because Main supports it and Garage, which does not, is not
        // ticked.
        assertTrue(AppTestSupport.visibleTexts(dialog).contains("Night arming"));
        // Cancel sends nothing, so the partition stays at 1.
        AppTestSupport.clickText(dialog, "Cancel");
        AppTestSupport.settle();
        synchronized (StandInServerTestSupport.state()) {
            assertEquals(1, customer().partitions.get(0).armingState);
        }
    }

    @Test
    public void s2_anEmptyPartitionListReturnsToTheDashboard() {
        MainActivity main = AppTestSupport.logInDemo();
        synchronized (StandInServerTestSupport.state()) {
            // Cleared after login, so the dashboard has already loaded and only the Security
            // page's load finds no partition.
            customer().partitions.clear();
        }
        AppTestSupport.openMenuEntry(main, R.string.menu_security);
        // The page's failure shows as this toast with the error code appended.
        waitForToast(main.getString(R.string.generic_dialog_network_error) + " (Error code: 8)");
        AppTestSupport.settle();
        assertTrue(main.getActiveContentFragment() instanceof DashboardFragment);
    }

    @Test
    public void s3_theOpenSensorsOnTheCardAndTheSecurityPage() {
        synchronized (StandInServerTestSupport.state()) {
            // Sensors 0 and 3 are opened before login; the card should count and list just these
            // two.
            customer().sensors.get(0).status = 3;
            customer().sensors.get(3).status = 3;
        }
        MainActivity main = AppTestSupport.logInDemo();
        View card = main.findViewById(R.id.dashboard_card_security);
        View footer = card.findViewById(R.id.footer_content_linear_layout);
        assertEquals("2", ((TextView) card.findViewById(R.id.footer_header_sensors_count)).getText().toString());
        // The footer starts collapsed even when there are open sensors.
        assertEquals(View.GONE, footer.getVisibility());

        // Tapping the footer header expands the list.
        card.findViewById(R.id.footer_header_linear_layout).performClick();
        AppTestSupport.settle();
        assertEquals(View.VISIBLE, footer.getVisibility());
        // Only open or active sensors are listed, in sensor order.
        assertEquals(Arrays.asList("Front Door Open", "Hallway Motion Active"),
                AppTestSupport.visibleTexts(card.findViewById(R.id.footer_content_list)));

        View page = AppTestSupport.openMenuEntry(main, R.string.menu_security).getView();
        // The Security page lists every sensor with its state, closed ones included.
        assertEquals(Arrays.asList("Front Door Open", "Back Door Closed", "Living Room Window Closed",
                "Hallway Motion Active"), AppTestSupport.visibleTexts(page.findViewById(R.id.sensor_list)));
    }

    @Test
    public void s3_withNoOpenSensorTheFooterStaysClosed() {
        MainActivity main = AppTestSupport.logInDemo();
        View card = main.findViewById(R.id.dashboard_card_security);
        assertTrue(AppTestSupport.visibleTexts(card).contains("No active sensors"));
        // With no open sensor, a tap on the header leaves the footer collapsed.
        card.findViewById(R.id.footer_header_linear_layout).performClick();
        AppTestSupport.settle();
        assertEquals(View.GONE, card.findViewById(R.id.footer_content_linear_layout).getVisibility());
    }

    @Test
    public void s3_aSensorOpenedSinceTheLastRefreshIsCountedOnTheCard() {
        final MainActivity main = AppTestSupport.logInDemo();
        final View card = main.findViewById(R.id.dashboard_card_security);
        assertTrue(AppTestSupport.visibleTexts(card).contains("No active sensors"));

        // Opened after the first dashboard load, so only a refresh can show it.
        synchronized (StandInServerTestSupport.state()) {
            customer().sensors.get(0).status = 3;
        }
        AppTestSupport.pullToRefresh(main.findViewById(R.id.main_scroll_view));
        // Polls until the refreshed answer has updated the count to 1.
        AppTestSupport.waitUntil("the open sensor's count", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return "1".equals(((TextView) card.findViewById(R.id.footer_header_sensors_count)).getText().toString());
            }
        });
        AppTestSupport.settle();
        assertFalse(AppTestSupport.visibleTexts(card).contains("No active sensors"));
        // The count view, hidden while the card read "No active sensors", is now shown.
        assertEquals(View.VISIBLE, card.findViewById(R.id.footer_header_sensors_count).getVisibility());
        card.findViewById(R.id.footer_header_linear_layout).performClick();
        AppTestSupport.settle();
        assertEquals(Arrays.asList("Front Door Open"),
                AppTestSupport.visibleTexts(card.findViewById(R.id.footer_content_list)));
    }

    @Test
    public void s1_aPartitionGoneSinceTheLastRefreshLeavesOnePageOnTheCard() {
        addGaragePartition();
        final MainActivity main = AppTestSupport.logInDemo();
        final ViewPager pager = (ViewPager) main.findViewById(R.id.dashboard_card_security)
                .findViewById(R.id.card_security_pager);
        // The card's pager has one page per partition.
        assertEquals(2, pager.getAdapter().getCount());

        synchronized (StandInServerTestSupport.state()) {
            customer().partitions.remove(1);
        }
        // The old adapter's pages are destroyed after the card's list has shrunk.
        AppTestSupport.pullToRefresh(main.findViewById(R.id.main_scroll_view));
        AppTestSupport.waitUntil("the card with one partition", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // Waits until the refreshed adapter has a single page; the remaining page then
                // belongs to Main.
                return pager.getAdapter().getCount() == 1;
            }
        });
        AppTestSupport.settle();
        assertTrue(AppTestSupport.visibleTexts(pager).contains("Disarmed"));
    }

    /**
     * Garage has id 2 and no night support, so any selection that includes it hides night arming.
     */
    private static void addGaragePartition() {
        synchronized (StandInServerTestSupport.state()) {
            State.Partition garage = new State.Partition();
            garage.id = 2;
            garage.name = "Garage";
            garage.supportsNight = false;
            customer().partitions.add(garage);
        }
    }

    /** The view a tap on the given one reaches: itself or its nearest clickable parent. */
    private static View clickable(View view) {
        // Stops at the first clickable view, which may be the given view itself.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Lets a second go by on the main looper's clock (and runs what falls due meanwhile). */
    private static void aSecondPasses() {
        // Advances the main looper's clock by 1000 ms and runs the tasks that fall due in that
        // time.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
    }

    /**
     * The demo account's customer 1001, whose partitions and sensors these tests change and check;
     * callers hold the state's lock.
     */
    private static State.Customer customer() {
        return StandInServerTestSupport.state().accounts.get("demo").customer(1001);
    }

    /**
     * Compares only the latest toast, so an earlier toast with the same text counts only while no
     * later toast has replaced it.
     */
    private static void waitForToast(final String text) {
        AppTestSupport.waitUntil("the toast " + text, new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
