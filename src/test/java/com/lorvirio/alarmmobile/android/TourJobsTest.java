/*
 * Robolectric tests that log in against a test server started once for the class, then follow the
 * tour, the first-run, schedule and pet tutorials and the what's new dialog that the login and
 * main screens launch. Launches are caught through Robolectric's record of started intents:
 * startNext takes the next recorded intent, checks its target class and builds that activity from
 * it, so it is called right after the action that should launch something. Installed-version state
 * is written into the session adapter before a login, because the login decides from it what to
 * offer. Pages are read by matching each pager child's layout position to the current item, and
 * dialogs are found under the tag FRAGMENT_DIALOG.
 */
package com.lorvirio.alarmmobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.activity.LoginActivity;
import com.lorvirio.alarmmobile.android.activity.MainActivity;
import com.lorvirio.alarmmobile.android.activity.ScheduleTutorialActivity;
import com.lorvirio.alarmmobile.android.activity.TaggTutorialActivity;
import com.lorvirio.alarmmobile.android.activity.TourActivity;
import com.lorvirio.alarmmobile.android.activity.TutorialActivity;
import com.lorvirio.alarmmobile.android.database.SessionInfoAdapter;
import com.lorvirio.alarmmobile.android.fragment.PetsFragment;
import com.lorvirio.alarmmobile.android.fragment.ThermostatEditSchedulesNewFragment;
import com.lorvirio.alarmmobile.android.fragment.ThermostatsFragment;
import com.lorvirio.alarmmobile.android.vivint.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The tour, the tutorials and the what's new dialog (TU1-TU5): the pages they show, how they are
 * reached, and when the app offers them on its own.
 */
@RunWith(RobolectricTestRunner.class)
public class TourJobsTest {

    /**
     * Runs once before any test in the class, so every test logs in against the same server.
     */
    @BeforeClass
    public static void startServer() {
        StandInServerTestSupport.start();
    }

    @Test
    public void tu1_takeTheTourFromTheLoginScreenAndFromTheMenu() {
        LoginActivity login = AppTestSupport.startLogin();
        login.findViewById(R.id.take_a_tour).performClick();
        // The click only records an intent; startNext builds the tour from that recorded intent,
        // so the tour gets exactly the extras the login screen put in.
        TourActivity tour = startNext(login, TourActivity.class);

        ViewPager pager = (ViewPager) tour.findViewById(R.id.tour_pager);
        ViewGroup dots = (ViewGroup) tour.findViewById(R.id.tour_page_indicator_layout);
        assertEquals(Arrays.asList("Security", "Arm and disarm your system from anywhere."), currentPageTexts(pager));
        // Jumping straight to index 3, the last page, then idling so the pager lays that page out
        // before its texts are read.
        pager.setCurrentItem(3);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Notifications", "Get alerts when something happens at home."),
                currentPageTexts(pager));
        // Four pages, one dot each; the dot of the page shown is the selected one.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, dots.getChildCount());
        // Dot index 3 matches current item 3, so it alone of the two checked dots uses the
        // selected drawable.
        assertEquals(R.drawable.page_circle_tutorial_selected, drawableId(dots.getChildAt(3)));
        assertEquals(R.drawable.page_circle_tutorial_not_selected, drawableId(dots.getChildAt(0)));

        MainActivity main = AppTestSupport.logInDemo();
        AppTestSupport.openMenuEntry(main, R.string.menu_app_tour);
        // Here the intent is only inspected; no tour activity is built from it.
        Intent fromMenu = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(TourActivity.class.getName(), fromMenu.getComponent().getClassName());
        // The default passed is true, so false comes back only if the menu put the extra in and
        // set it to false.
        assertFalse(fromMenu.getBooleanExtra(TourActivity.EXTRA_SHOW_LAST_PAGE, true));
    }

    @Test
    public void theTourIsOfferedInEnglishOnly() {
        Locale english = Locale.getDefault();
        try {
            // Both the JVM default locale and the resource qualifiers are set, so code that checks
            // either one sees French.
            Locale.setDefault(Locale.FRANCE);
            RuntimeEnvironment.setQualifiers("fr-rFR");

            LoginActivity login = AppTestSupport.startLogin();
            // INVISIBLE rather than GONE, so the button keeps its place in the login layout.
            assertEquals(View.INVISIBLE, login.findViewById(R.id.take_a_tour).getVisibility());
            MainActivity main = AppTestSupport.logInDemo();
            // The what's new entry stays in the menu while the tour entry is left out.
            List<String> menu = AppTestSupport.visibleTexts(main.getFragmentById(R.id.fragment_menu).getView());
            assertTrue(menu.contains(main.getString(R.string.menu_whats_new)));
            assertFalse(menu.contains(main.getString(R.string.menu_app_tour)));
        } finally {
            Locale.setDefault(english);
        }
    }

    @Test
    public void tu2_theFirstRunTutorialFollowsTheLoginAfterAnUpgradeFromAnOldVersion() {
        // Code 40 is below 45 and the test runs in English, so the login offers the first-run
        // tutorial.
        storeInstalledVersion(40, "2.9.1");
        MainActivity main = AppTestSupport.logInDemo();
        TutorialActivity tutorial = startNext(main, TutorialActivity.class);
        // The flag is already set when the tutorial has just opened, before any page is turned.
        assertTrue(StandInServerTestSupport.application().getSessionInfoAdapter().isFirstTimeTutorialCompleted());

        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.tutorial_pager);
        TextView next = (TextView) tutorial.findViewById(R.id.tutorial_next_button);
        assertEquals(Arrays.asList("Welcome", "Here is a quick look around the app."), currentPageTexts(pager));
        assertEquals(4, ((ViewGroup) tutorial.findViewById(R.id.tutorial_page_indicator_layout)).getChildCount());
        // Two Next clicks from page 0 reach page 2, the Menu page.
        next.performClick();
        next.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Menu", "Swipe from the left to open the menu."), currentPageTexts(pager));
        // Back goes one page back, from page 2 to page 1, the Dashboard page.
        tutorial.onBackPressed();
        assertEquals("Dashboard", currentPageTexts(pager).get(0));
        // Two more Next clicks from page 1 reach page 3, the last of the four, where the button
        // reads Done.
        next.performClick();
        next.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("History", currentPageTexts(pager).get(0));
        assertEquals("Done", next.getText().toString());
        // Done on the last page finishes the tutorial.
        next.performClick();
        assertTrue(tutorial.isFinishing());
    }

    /**
     * LoginActivity.performUpdateCheck: the tutorial after an upgrade from a build below 45 in
     * English, what's new after an upgrade to another major version (the first three characters
     * of the version name, 3.2 now).
     */
    @Test
    public void theTutorialAndWhatsNewFollowTheInstalledVersion() {
        // Worked cases: 0 and "" is a first installation, so neither is shown; 60 and "3.1.4" is
        // at least 45, so no tutorial, but "3.1" differs from "3.2", so what's new; 40 and "2.9.1"
        // gives both in English but only what's new in German.
        Object[][] cases = {
                // installed code, installed name, English, shows the tutorial, shows what's new
                {0, "", true, false, false},
                {80, "3.2.1", true, false, false},
                {60, "3.1.4", true, false, true},
                {40, "2.9.1", true, true, true},
                {40, "2.9.1", false, false, true},
        };
        Locale english = Locale.getDefault();
        try {
            for (Object[] c : cases) {
                // Logged out since the last case, as after LS8.
                StandInServerTestSupport.application().clearSession();
                Locale.setDefault((Boolean) c[2] ? english : Locale.GERMANY);
                storeInstalledVersion((Integer) c[0], (String) c[1]);
                // logInIntent returns the intent the login produces instead of opening the main
                // screen, so its extras can be checked directly.
                Intent intent = AppTestSupport.logInIntent(StandInServerTestSupport.DEMO_USERNAME,
                        StandInServerTestSupport.DEMO_PASSWORD);
                // The case's values become the assertion message, so a failure names the row.
                String which = Arrays.toString(c);
                assertEquals(which, c[3], intent.getBooleanExtra("SHOW_TUTORIAL", false));
                assertEquals(which, c[4], intent.getBooleanExtra("SHOW_WHATS_NEW", false));
                SessionInfoAdapter session = StandInServerTestSupport.application().getSessionInfoAdapter();
                // Each login overwrites the stored version with the running one, 84 and "3.2.9";
                // the next case therefore writes its own values again.
                assertEquals(84, session.getVersionCode());
                assertEquals("3.2.9", session.getVersionName());
            }
        } finally {
            Locale.setDefault(english);
        }
    }

    @Test
    public void tu3_theScheduleTutorialOpensOnTheFirstVisitToTheScheduleEditor() {
        MainActivity main = AppTestSupport.logInDemo();
        openHeatSchedule(main);
        ScheduleTutorialActivity tutorial = startNext(main, ScheduleTutorialActivity.class);
        // The completion flag is already set on the first visit, when the tutorial has just
        // opened.
        assertTrue(main.hasCompletedScheduleTutorial());

        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.tutorial_pager);
        TextView next = (TextView) tutorial.findViewById(R.id.tutorial_next_button);
        assertEquals(Arrays.asList(main.getString(R.string.schedule_tutorial_description_1)), currentPageTexts(pager));
        // Back on the first page stays; Back on a later page goes to the page before.
        tutorial.onBackPressed();
        assertFalse(tutorial.isFinishing());
        // From page 0, two Next clicks reach page 2 and Back returns to page 1, whose text is
        // description_2.
        next.performClick();
        next.performClick();
        tutorial.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(main.getString(R.string.schedule_tutorial_description_2)), currentPageTexts(pager));
        // Skip finishes the tutorial from a middle page.
        tutorial.findViewById(R.id.tutorial_skip_button).performClick();
        assertTrue(tutorial.isFinishing());

        // The second visit goes straight to the editor.
        main.onBackPressed();
        AppTestSupport.settle();
        openHeatSchedule(main);
        // No intent is recorded this time because the flag set on the first visit holds.
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void tu4_thePetTrackerTutorialOpensOnTheFirstVisitToThePetsScreen() {
        MainActivity main = AppTestSupport.logInDemo();
        // openMenuEntry returns the fragment it put on screen, checked here to be the Pets screen.
        assertEquals(PetsFragment.class, AppTestSupport.openMenuEntry(main, R.string.menu_pets).getClass());
        TaggTutorialActivity tutorial = startNext(main, TaggTutorialActivity.class);
        assertTrue(StandInServerTestSupport.application().getSessionInfoAdapter().isTaggTutorialCompleted());

        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.tutorial_pager);
        TextView next = (TextView) tutorial.findViewById(R.id.tutorial_next_button);
        assertEquals(Arrays.asList(main.getString(R.string.tagg_tutorial_description_1)), currentPageTexts(pager));
        // Four Next clicks from page 0 reach index 4, the fifth and last page.
        for (int i = 0; i < 4; i++) {
            next.performClick();
        }
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(main.getString(R.string.tagg_tutorial_description_5)), currentPageTexts(pager));
        assertEquals("Done", next.getText().toString());
        next.performClick();
        assertTrue(tutorial.isFinishing());

        // The next visit to the Pets screen does not start the tutorial again.
        AppTestSupport.openMenuEntry(main, R.string.menu_pets);
        // Nothing is recorded because the tutorial flag was set on the first visit.
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void tu5_whatsNewAfterAMajorUpdateAndFromTheMenu() {
        // "3.1.4" differs from the running "3.2" prefix, so what's new is due, while code 60 is
        // not below 45, so no tutorial.
        storeInstalledVersion(60, "3.1.4");
        MainActivity main = AppTestSupport.logInDemo();
        List<String> shown = AppTestSupport.visibleTexts(dialogView(main));
        assertEquals(Arrays.asList("What's New", "Bug Fixes", "This version fixes bugs and improves stability.",
                "Dismiss"), shown);
        AppTestSupport.clickText(dialogView(main), "Dismiss");
        // Dismissing removes the dialog fragment from the manager, not just its view.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("FRAGMENT_DIALOG"));
        // The first-run tutorial is only for upgrades from before the redesign.
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());

        AppTestSupport.openMenuEntry(main, R.string.menu_whats_new);
        // Opening it from the menu shows the same texts as the automatic dialog.
        assertEquals(shown, AppTestSupport.visibleTexts(dialogView(main)));
    }

    @Test
    public void tu5_whatsNewStaysOpenThroughARotationAndARestore() {
        storeInstalledVersion(60, "3.1.4");
        MainActivity main = AppTestSupport.logInDemo();
        List<String> shown = AppTestSupport.visibleTexts(dialogView(main));

        // rotateMain and restoreMain return a new activity instance, so the dialog is looked up
        // again by tag in its fragment manager.
        main = AppTestSupport.rotateMain();
        assertEquals(shown, AppTestSupport.visibleTexts(dialogView(main)));
        main = AppTestSupport.restoreMain();
        assertEquals(shown, AppTestSupport.visibleTexts(dialogView(main)));
    }

    // ---------------------------------------------------------------- helpers

    /** What an earlier installation stored as its version (0 and "" for a first installation). */
    private static void storeInstalledVersion(int versionCode, String versionName) {
        // Written into the same session adapter the login reads when it decides what to offer.
        SessionInfoAdapter session = StandInServerTestSupport.application().getSessionInfoAdapter();
        session.setVersionCode(versionCode);
        session.setVersionName(versionName);
    }

    /** Thermostats screen, its schedule row, then Heat in the schedules dialog. */
    private static void openHeatSchedule(MainActivity main) {
        assertEquals(ThermostatsFragment.class,
                AppTestSupport.openMenuEntry(main, R.string.menu_thermostats).getClass());
        // The schedule row opens a dialog; idling lets its fragment attach before dialogView looks
        // for it.
        main.findViewById(R.id.thermostat_page_schedule_layout).performClick();
        ShadowLooper.idleMainLooper();
        dialogView(main).findViewById(R.id.heat_schedules_layout).performClick();
        AppTestSupport.settle();
        // Reaching the editor fragment is what makes the schedule tutorial due on a first visit.
        assertEquals(ThermostatEditSchedulesNewFragment.class, main.getActiveContentFragment().getClass());
    }

    /** Starts the activity the given one asked for, checking its class. */
    private static <T extends Activity> T startNext(Activity from, Class<T> type) {
        // Idling first lets a launch posted to the main looper reach the record before it is read.
        ShadowLooper.idleMainLooper();
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup carries the activity through create, start and resume, so its views exist.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idling again lets the pager lay out its first pages before tests read them.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static View dialogView(FragmentActivity activity) {
        // Every dialog in these tests is looked up under this one tag.
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_DIALOG");
        assertNotNull("no dialog shown", dialog);
        // The decor view covers the whole dialog window, title and buttons included, so
        // visibleTexts sees all of its text.
        return ((DialogFragment) dialog).getDialog().getWindow().getDecorView();
    }

    /** The texts of the pager's page at its current position. */
    private static List<String> currentPageTexts(ViewPager pager) {
        // The pager keeps neighbouring pages as children too, so child order does not tell which
        // page is shown; each child's position in its layout params is compared with the current
        // item instead.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The position field of the pager's layout params is not public, so it is read through
            // reflection.
            int position = ReflectionHelpers.getField(page.getLayoutParams(), "position");
            if (position == pager.getCurrentItem()) {
                return AppTestSupport.visibleTexts(page);
            }
        }
        // Reached when the current page has not been laid out yet, such as after a page change
        // without idling.
        throw new AssertionError("page " + pager.getCurrentItem() + " is not in the pager");
    }

    private static int drawableId(View imageView) {
        // The shadow keeps the resource id the drawable was created from, which can be compared
        // with the R.drawable constants.
        return Shadows.shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
    }
}
