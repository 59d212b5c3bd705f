/*
 * Exercises the lighting screens against the state held by StandInServerTestSupport. Tests log in
 * as the demo user, click buttons or drag seek bars on the dashboard's lights card and on the
 * pages reached from the lights menu, and then poll until the server's State.Light records show
 * the expected level or last command. They then refresh the screen and compare the texts it shows.
 * Several tests edit the demo customer's light groups before logging in and undo the edit in a
 * finally block, always under the state lock the server's threads also take. resetLights runs
 * before and after every test, so levels and commands start the same whatever order the tests run
 * in. The helpers find a light's row from its label, send synthetic touch drags and poll through
 * AppTestSupport.waitUntil.
 */
package com.lorvirio.alarmmobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.activity.MainActivity;
import com.lorvirio.alarmmobile.android.fragment.AlarmFragment;
import com.lorvirio.alarmmobile.android.fragment.FavouritesFragment;
import com.lorvirio.alarmmobile.android.fragment.KeyPadDevicesFragment;
import com.lorvirio.alarmmobile.android.fragment.KeypadPicoGroupsFragment;
import com.lorvirio.alarmmobile.android.fragment.LightsMainGroupChooser;
import com.lorvirio.alarmmobile.android.fragment.ShadesFragment;
import com.lorvirio.alarmmobile.android.fragment.SwitchesAndDimmersFragment;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.response.GetDashboardResponse;
import com.lorvirio.alarmmobile.standin.State;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lights, switches, keypads and shades (jobs LT1 to LT5): commands from the lights card and the
 * lighting pages change the stand-in's lights, and a refresh shows the levels it reads back.
 */
@RunWith(RobolectricTestRunner.class)
public class LightsJobsTest {

    /**
     * Ids of the demo customer's lights; light() looks them up against State.Light.id.
     */
    private static final int PORCH = 31;
    private static final int KITCHEN = 32;
    private static final int LAMP = 33;
    private static final int SHADE = 34;
    private static final int GOODNIGHT = 35;

    @BeforeClass
    public static void startServer() {
        StandInServerTestSupport.start();
    }

    /** Puts the demo unit's lights as the stand-in starts them: all off, the shade open. */
    @Before
    @After
    public void resetLights() {
        // The lock is needed because the server's request threads change these lights while the
        // app sends commands.
        synchronized (StandInServerTestSupport.state()) {
            for (State.Light light : customer().lights) {
                // The shade starts at 100, fully open, and every other light starts at 0, off.
                light.level = light.id == SHADE ? 100 : 0;
                light.onLevel = 100;
                // -1 is neither 0 nor 1, the commands the tests wait for, so waitForCommand can't
                // match before a click has been sent.
                light.lastCommand = -1;
            }
        }
    }

    @Test
    public void lt1_switchAndDimLightsFromTheCard() {
        final MainActivity main = AppTestSupport.logInDemo();
        // The card lists its three lights, with a percentage shown only for the two dimmers, and
        // then "See All".
        View card = main.findViewById(R.id.dashboard_card_lights);
        assertEquals(Arrays.asList("Lutron Lights", "Porch Light", "0%", "Kitchen", "0%", "Living Room Lamp", "See All"),
                AppTestSupport.visibleTexts(card));

        // A dimmer's "on" asks for 100, which goes out as 99.
        click(row(card, "Porch Light").findViewById(R.id.lights_on_button));
        // Only the porch light waits for 99.
        waitForLevel(PORCH, 99);
        click(row(card, "Living Room Lamp").findViewById(R.id.lights_on_button));
        // The lamp's on arrives as 100, unchanged.
        waitForLevel(LAMP, 100);
        drag(seekBar(card, "Kitchen"), 40);
        waitForLevel(KITCHEN, 40);

        // The old Kitchen row is kept, to show below that the refresh replaces the row instead of
        // updating it.
        View kitchen = row(card, "Kitchen");
        card = refreshDashboard(main);
        // The rows are built anew from the levels read back; the app reads a level of 99 as 100.
        assertNotSame(kitchen, row(card, "Kitchen"));
        // The porch light's 99 now reads 100%, the kitchen keeps 40%, and the lamp, which has no
        // percentage, shows as on by its button.
        assertEquals(Arrays.asList("Lutron Lights", "Porch Light", "100%", "Kitchen", "40%", "Living Room Lamp", "See All"),
                AppTestSupport.visibleTexts(card));
        assertTrue(isOn(row(card, "Living Room Lamp")));

        click(row(card, "Porch Light").findViewById(R.id.lights_off_button));
        waitForLevel(PORCH, 0);
        card = refreshDashboard(main);
        // The row is found by climbing to the parent that holds the dimming value, so the
        // percentage read is the Porch Light's own.
        assertEquals("0%",
                ((TextView) row(card, "Porch Light", R.id.lights_dimming_value).findViewById(R.id.lights_dimming_value)).getText().toString());
        assertFalse(isOn(row(card, "Porch Light")));
    }

    @Test
    public void lt2_browseTheLightingCategories() {
        MainActivity main = AppTestSupport.logInDemo();
        // The card's header opens the categories, as does the menu entry.
        AppTestSupport.clickText(main.findViewById(R.id.dashboard_card_lights), "Lutron Lights");
        // settle lets the fragment change finish before the active content fragment is read.
        AppTestSupport.settle();
        assertEquals(LightsMainGroupChooser.class, main.getActiveContentFragment().getClass());

        AlarmFragment chooser = AppTestSupport.openMenuEntry(main, R.string.menu_lights_lutron);
        assertEquals(LightsMainGroupChooser.class, chooser.getClass());
        // The empty Picos category has no row.
        assertEquals(Arrays.asList("Favorites", "Switches and Dimmers", "Keypads", "Shades"),
                AppTestSupport.visibleTexts(chooser.getView()));
        // Parallel arrays: each row label is paired with the page class its click must open.
        String[] rows = {"Favorites", "Switches and Dimmers", "Keypads", "Shades"};
        Class<?>[] pages = {FavouritesFragment.class, SwitchesAndDimmersFragment.class, KeyPadDevicesFragment.class,
                ShadesFragment.class};
        for (int i = 0; i < rows.length; i++) {
            // The row name is the assertion message, so a failure says which category opened the
            // wrong page.
            assertEquals(rows[i], pages[i], openRow(main, chooser, rows[i]).getClass());
            // The loop keeps clicking in the first chooser's view, so it relies on going back to
            // that same fragment each time.
            main.onBackPressed();
            AppTestSupport.settle();
        }
    }

    @Test
    public void lt3_switchAndDimSwitchesDimmersAndFavourites() {
        MainActivity main = AppTestSupport.logInDemo();
        AlarmFragment chooser = AppTestSupport.openMenuEntry(main, R.string.menu_lights_lutron);
        AlarmFragment page = openRow(main, chooser, "Switches and Dimmers");
        View view = page.getView();
        assertEquals(Arrays.asList("All", "Porch Light", "0%", "Kitchen", "0%", "Living Room Lamp"),
                AppTestSupport.visibleTexts(view));

        // Cleared, so the latest toast can only come from the drag below.
        ShadowToast.reset();
        drag(seekBar(view, "Kitchen"), 60);
        waitForLevel(KITCHEN, 60);
        assertEquals(main.getString(R.string.command_was_sent), ShadowToast.getTextOfLatestToast());
        // "All on" turns every light of the group on; the dimmers come back at their last level.
        click(view.findViewById(R.id.lights_on_button_all));
        // Through "All on" the porch dimmer reaches 100, not the 99 that the card's on button gave
        // in lt1.
        waitForLevel(LAMP, 100);
        waitForLevel(PORCH, 100);
        // The kitchen keeps the 60 set by the drag instead of jumping to 100.
        assertEquals(60, light(KITCHEN).level);

        page.performRefresh();
        // Polls until the refreshed page shows the kitchen at 60%.
        waitForText(page, "60%");
        assertEquals(Arrays.asList("All", "Porch Light", "100%", "Kitchen", "60%", "Living Room Lamp"),
                AppTestSupport.visibleTexts(page.getView()));
        assertTrue(isOn(row(page.getView(), "Living Room Lamp")));

        main.onBackPressed();
        AppTestSupport.settle();
        // Going back leaves the chooser as the active fragment, and Favorites is opened from it.
        AlarmFragment favourites = openRow(main, main.getActiveContentFragment(), "Favorites");
        // The favourites mix lights with a keypad button, Goodnight, and only the porch dimmer
        // shows a percentage.
        assertEquals(Arrays.asList("Porch Light", "100%", "Living Room Lamp", "Goodnight"),
                AppTestSupport.visibleTexts(favourites.getView()));
        click(row(favourites.getView(), "Living Room Lamp").findViewById(R.id.lights_off_button));
        waitForLevel(LAMP, 0);
        drag(seekBar(favourites.getView(), "Porch Light"), 30);
        waitForLevel(PORCH, 30);
        favourites.performRefresh();
        waitForText(favourites, "30%");
        assertFalse(isOn(row(favourites.getView(), "Living Room Lamp")));
    }

    @Test
    public void lt3_theFavouritesPageTakesARefreshWithoutFavourites() {
        MainActivity main = AppTestSupport.logInDemo();
        AlarmFragment chooser = AppTestSupport.openMenuEntry(main, R.string.menu_lights_lutron);
        AlarmFragment favourites = openRow(main, chooser, "Favorites");
        assertEquals(FavouritesFragment.class, favourites.getClass());
        State.LightGroup myFavourites;
        synchronized (StandInServerTestSupport.state()) {
            // The favourites group's first sub-group is removed under the lock and put back in
            // finally at the same index, so later tests see the usual groups.
            myFavourites = customer().lightGroups.get(0).groups.remove(0);
        }
        try {
            // The favourites group has lost its only sub-group; the page stays up on refresh.
            favourites.performRefresh();
            // Waiting for the request threads makes sure the refresh's answer has arrived before
            // the main looper is settled and the page checked.
            AppTestSupport.waitForRequestThreads();
            AppTestSupport.settle();
            assertEquals(FavouritesFragment.class, main.getActiveContentFragment().getClass());
        } finally {
            synchronized (StandInServerTestSupport.state()) {
                customer().lightGroups.get(0).groups.add(0, myFavourites);
            }
        }
    }

    @Test
    public void lt4_pressKeypadAndPicoButtons() {
        // A pico remote with two buttons, and a second keypad; the entry keypad gains a toggle.
        State.Light away = newLight(36, "Away", 4, false);
        // Its last command starts at 0 (off), so the first click asks for 1 (on).
        away.lastCommand = 0;
        State.Light reading = newLight(37, "Reading", 1, false);
        State.Light night = newLight(38, "Night", 1, true);
        State.Light garageOff = newLight(39, "All Off", 4, true);
        // Index 2 of lightGroups is the Picos category and index 3 the Keypads category; the first
        // group in Keypads is the Entry Keypad.
        State.LightGroup pico = newGroup(12, "Bedroom Pico", 1, reading, night);
        State.LightGroup garageKeypad = newGroup(10, "Garage Keypad", 1, garageOff);
        synchronized (StandInServerTestSupport.state()) {
            customer().lights.addAll(Arrays.asList(away, reading, night, garageOff));
            customer().lightGroups.get(2).groups.add(pico);
            customer().lightGroups.get(3).groups.add(garageKeypad);
            customer().lightGroups.get(3).groups.get(0).lights.add(away);
        }
        try {
            MainActivity main = AppTestSupport.logInDemo();
            AlarmFragment chooser = AppTestSupport.openMenuEntry(main, R.string.menu_lights_lutron);
            // Picos gets a row now that the category holds a group.
            assertEquals(Arrays.asList("Favorites", "Switches and Dimmers", "Picos", "Keypads", "Shades"),
                    AppTestSupport.visibleTexts(chooser.getView()));

            AlarmFragment keypads = openRow(main, chooser, "Keypads");
            assertEquals(KeypadPicoGroupsFragment.class, keypads.getClass());
            assertEquals(Arrays.asList("Entry Keypad", "Garage Keypad"), AppTestSupport.visibleTexts(keypads.getView()));
            AlarmFragment entry = openRow(main, keypads, "Entry Keypad");
            assertEquals(KeyPadDevicesFragment.class, entry.getClass());
            assertEquals("Entry Keypad", ((TextView) main.findViewById(R.id.main_action_bar_title)).getText().toString());
            assertEquals(Arrays.asList("Goodnight", "Away"), AppTestSupport.visibleTexts(entry.getView()));

            // The toggle goes on, then off; its glyph follows.
            ShadowToast.reset();
            AppTestSupport.clickText(entry.getView(), "Away");
            // The toggle's first click sends 1, and the second click below sends 0.
            waitForCommand(away, 1);
            assertEquals(main.getString(R.string.command_was_sent), ShadowToast.getTextOfLatestToast());
            // The glyph takes the lights-on colour after the on command and dark gray after the
            // off.
            assertEquals(color(main, R.color.lights_on_checkbox), keypadGlyph(entry.getView(), "Away").getCurrentTextColor());
            AppTestSupport.clickText(entry.getView(), "Away");
            waitForCommand(away, 0);
            assertEquals(color(main, R.color.dark_gray), keypadGlyph(entry.getView(), "Away").getCurrentTextColor());

            // A push button only ever sends "on".
            setLastCommand(GOODNIGHT, 0);
            AppTestSupport.clickText(entry.getView(), "Goodnight");
            waitForCommand(light(GOODNIGHT), 1);
            setLastCommand(GOODNIGHT, 0);
            AppTestSupport.clickText(entry.getView(), "Goodnight");
            waitForCommand(light(GOODNIGHT), 1);

            // Two steps back: from the Entry Keypad page to the keypad list, then to the chooser.
            main.onBackPressed();
            AppTestSupport.settle();
            main.onBackPressed();
            AppTestSupport.settle();
            AlarmFragment picoPage = openRow(main, main.getActiveContentFragment(), "Picos");
            assertEquals(KeyPadDevicesFragment.class, picoPage.getClass());
            assertEquals(Arrays.asList("Reading", "Night"), AppTestSupport.visibleTexts(picoPage.getView()));
            AppTestSupport.clickText(picoPage.getView(), "Reading");
            waitForCommand(reading, 1);
            // The server turns the Reading button's on command into a level of 100.
            assertEquals(100, reading.level);
        } finally {
            synchronized (StandInServerTestSupport.state()) {
                // Undoes every addition made above, so the other tests see the usual groups and
                // lights.
                customer().lights.removeAll(Arrays.asList(away, reading, night, garageOff));
                customer().lightGroups.get(2).groups.remove(pico);
                customer().lightGroups.get(3).groups.remove(garageKeypad);
                customer().lightGroups.get(3).groups.get(0).lights.remove(away);
            }
        }
    }

    @Test
    public void lt4_aKeypadRemovedOnTheServerLeavesItsPageEmpty() {
        MainActivity main = AppTestSupport.logInDemo();
        AlarmFragment chooser = AppTestSupport.openMenuEntry(main, R.string.menu_lights_lutron);
        AlarmFragment entry = openRow(main, chooser, "Keypads");
        // With a single keypad, the Keypads row goes straight to that keypad's buttons instead of
        // the list of keypads that lt4_pressKeypadAndPicoButtons sees.
        assertEquals(KeyPadDevicesFragment.class, entry.getClass());
        assertEquals(Arrays.asList("Goodnight"), AppTestSupport.visibleTexts(entry.getView()));
        State.LightGroup entryKeypad;
        synchronized (StandInServerTestSupport.state()) {
            // Removes the only keypad under the lock; the finally block puts it back at index 0.
            entryKeypad = customer().lightGroups.get(3).groups.remove(0);
        }
        try {
            entry.performRefresh();
            AppTestSupport.waitForRequestThreads();
            AppTestSupport.settle();
            assertEquals(KeyPadDevicesFragment.class, main.getActiveContentFragment().getClass());
            // After the refresh the page stays up with no rows at all.
            assertTrue(AppTestSupport.visibleTexts(entry.getView()).isEmpty());
        } finally {
            synchronized (StandInServerTestSupport.state()) {
                customer().lightGroups.get(3).groups.add(0, entryKeypad);
            }
        }
    }

    @Test
    public void lt5_setTheShadePosition() {
        MainActivity main = AppTestSupport.logInDemo();
        AlarmFragment chooser = AppTestSupport.openMenuEntry(main, R.string.menu_lights_lutron);
        AlarmFragment shades = openRow(main, chooser, "Shades");
        assertEquals(Arrays.asList("Living Room Shade", "100%"), AppTestSupport.visibleTexts(shades.getView()));

        ShadowToast.reset();
        // The shade has its own seek bar id and its own toast text, unlike the lights.
        drag((SeekBar) shades.getView().findViewById(R.id.lights_shades_seek_bar), 40);
        waitForLevel(SHADE, 40);
        assertEquals(main.getString(R.string.lights_shades_command_was_sent), ShadowToast.getTextOfLatestToast());
        drag((SeekBar) shades.getView().findViewById(R.id.lights_shades_seek_bar), 0);
        // Dragging to 0 closes the shade, the opposite end from its starting level of 100.
        waitForLevel(SHADE, 0);

        shades.performRefresh();
        waitForText(shades, "0%");
        assertEquals(Arrays.asList("Living Room Shade", "0%"), AppTestSupport.visibleTexts(shades.getView()));
    }

    @Test
    public void lt2_withOnlyKeypadsTheLightsEntryOpensTheCategories() {
        // No favourite group, no switches or dimmers, no shades: of the categories only the
        // keypads hold anything.
        List<State.LightGroup> groups = customer().lightGroups;
        List<State.LightGroup> favourites;
        List<State.Light> switches;
        List<State.Light> shades;
        synchronized (StandInServerTestSupport.state()) {
            // The lists are copied before they are cleared, so finally can restore their contents;
            // index 0 holds favourites, 1 switches and dimmers, 4 shades.
            favourites = new ArrayList<State.LightGroup>(groups.get(0).groups);
            switches = new ArrayList<State.Light>(groups.get(1).lights);
            shades = new ArrayList<State.Light>(groups.get(4).lights);
            groups.get(0).groups.clear();
            groups.get(1).lights.clear();
            groups.get(4).lights.clear();
        }
        try {
            MainActivity main = AppTestSupport.logInDemo();
            AlarmFragment page = AppTestSupport.openMenuEntry(main, R.string.menu_lights_lutron);
            // With only keypads left, the menu entry still opens the chooser rather than the
            // keypads page.
            assertEquals(LightsMainGroupChooser.class, page.getClass());
        } finally {
            synchronized (StandInServerTestSupport.state()) {
                groups.get(0).groups.addAll(favourites);
                groups.get(1).lights.addAll(switches);
                groups.get(4).lights.addAll(shades);
            }
        }
    }

    @Test
    public void lt1_dashboardScenesWithoutLightsLeaveTheCardWithoutRows() {
        List<State.LightGroup> groups = customer().lightGroups;
        List<State.LightGroup> favourites;
        List<State.Light> dashboard;
        synchronized (StandInServerTestSupport.state()) {
            favourites = new ArrayList<State.LightGroup>(groups.get(0).groups);
            dashboard = new ArrayList<State.Light>(groups.get(5).lights);
            groups.get(0).groups.clear();
            groups.get(5).lights.clear();
            // Adds two groups, ids 71 and 72, with no lights to the dashboard group at index 5;
            // the card must then show no rows and hide "See All".
            for (int id = 71; id <= 72; id++) {
                State.LightGroup scene = new State.LightGroup();
                scene.id = id;
                scene.name = "Scene " + id;
                scene.type = 4;
                groups.get(5).groups.add(scene);
            }
        }
        try {
            MainActivity main = AppTestSupport.logInDemo();
            View card = main.findViewById(R.id.dashboard_card_lights);
            assertEquals(0, ((ViewGroup) card.findViewById(R.id.card_lights_light_list)).getChildCount());
            assertEquals(View.GONE, card.findViewById(R.id.card_lights_see_all).getVisibility());
        } finally {
            synchronized (StandInServerTestSupport.state()) {
                groups.get(0).groups.addAll(favourites);
                // Clears the scene groups this test added before the dashboard's lights are put
                // back.
                groups.get(5).groups.clear();
                groups.get(5).lights.addAll(dashboard);
            }
        }
    }

    @Test
    public void lt3_allOnInAGroupThatHoldsASubGroup() {
        // Downstairs holds the same Light objects as the switches category, so levels set through
        // it show up in light().
        State.LightGroup downstairs = addDownstairs();
        try {
            MainActivity main = AppTestSupport.logInDemo();
            AlarmFragment chooser = AppTestSupport.openMenuEntry(main, R.string.menu_lights_lutron);
            AlarmFragment page = openRow(main, openRow(main, chooser, "Switches and Dimmers"), "Downstairs");
            // Hall is listed as a row of its own, without a percentage, ahead of the two dimmers;
            // the lamp appears only inside Hall.
            assertEquals(Arrays.asList("All", "Hall", "Porch Light", "0%", "Kitchen", "0%"),
                    AppTestSupport.visibleTexts(page.getView()));
            // The sub-group's row comes first; both dimmers still get the command.
            click(page.getView().findViewById(R.id.lights_on_button_all));
            waitForLevel(PORCH, 100);
            waitForLevel(KITCHEN, 100);
        } finally {
            removeDownstairs(downstairs);
        }
    }

    @Test
    public void lt3_openASubGroupOfASubGroup() {
        State.LightGroup downstairs = addDownstairs();
        try {
            MainActivity main = AppTestSupport.logInDemo();
            AlarmFragment chooser = AppTestSupport.openMenuEntry(main, R.string.menu_lights_lutron);
            AlarmFragment page = openRow(main, openRow(main, chooser, "Switches and Dimmers"), "Downstairs");
            AlarmFragment hall = openRow(main, page, "Hall");
            assertEquals(SwitchesAndDimmersFragment.class, hall.getClass());
            // Opening the nested group shows only its own light, the lamp.
            assertEquals(Arrays.asList("Living Room Lamp"), AppTestSupport.visibleTexts(hall.getView()));
        } finally {
            removeDownstairs(downstairs);
        }
    }

    /** Adds "Downstairs" (porch and kitchen) to the switches and dimmers, holding "Hall" (the lamp). */
    private static State.LightGroup addDownstairs() {
        // The group gets the existing porch and kitchen Light objects rather than copies.
        State.LightGroup downstairs = newGroup(13, "Downstairs", 3, light(PORCH), light(KITCHEN));
        downstairs.groups.add(newGroup(14, "Hall", 3, light(LAMP)));
        synchronized (StandInServerTestSupport.state()) {
            customer().lightGroups.get(1).groups.add(downstairs);
        }
        return downstairs;
    }

    private static void removeDownstairs(State.LightGroup downstairs) {
        synchronized (StandInServerTestSupport.state()) {
            // Removes the very object addDownstairs returned, which undoes that addition.
            customer().lightGroups.get(1).groups.remove(downstairs);
        }
    }

    // ------------------------------------------------------------------ helpers

    /** Opens a row of a lighting list page and returns the page it shows. */
    private static AlarmFragment openRow(MainActivity main, AlarmFragment page, String row) {
        AppTestSupport.clickText(page.getView(), row);
        // settle lets the click's fragment change complete, so getActiveContentFragment returns
        // the new page.
        AppTestSupport.settle();
        return main.getActiveContentFragment();
    }

    /** Pulls the dashboard to refresh, waits for the new answer and returns the lights card. */
    private static View refreshDashboard(final MainActivity main) {
        final GetDashboardResponse before = main.getResponseCache().getCachedResponse(GetDashboardResponse.class);
        main.getActiveContentFragment().performRefresh();
        AppTestSupport.waitUntil("a new dashboard", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // The check compares references, so any new response object in the cache counts as
                // the refreshed answer, even one with equal contents.
                return main.getResponseCache().getCachedResponse(GetDashboardResponse.class) != before;
            }
        });
        AppTestSupport.settle();
        return main.findViewById(R.id.dashboard_card_lights);
    }

    private static void waitForText(final AlarmFragment page, final String text) {
        AppTestSupport.waitUntil("the page to show " + text, new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return AppTestSupport.visibleTexts(page.getView()).contains(text);
            }
        });
    }

    /** The row (the nearest parent holding the row's controls) of the light with that name. */
    private static View row(View root, String name) {
        // By default the climb stops at the parent that holds an on button.
        return row(root, name, R.id.lights_on_button);
    }

    private static View row(View root, String name, int controlId) {
        List<View> found = new java.util.ArrayList<View>();
        // findViewsWithText matches labels that contain the name, ignoring case, so the loop below
        // also requires a shown view whose text is exactly the name.
        root.findViewsWithText((java.util.ArrayList<View>) found, name, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown() && name.equals(((TextView) view).getText().toString())) {
                View row = view;
                // The climb goes from the label up through its parents until one holds controlId;
                // if none does, it stops at the topmost View and returns that.
                while (row.findViewById(controlId) == null && row.getParent() instanceof View) {
                    row = (View) row.getParent();
                }
                return row;
            }
        }
        // The message lists what is shown, so a missing row is easy to diagnose.
        throw new AssertionError("No row " + name + " in " + AppTestSupport.visibleTexts(root));
    }

    private static SeekBar seekBar(View root, String name) {
        return (SeekBar) row(root, name, R.id.lights_seek_bar).findViewById(R.id.lights_seek_bar);
    }

    /** The status glyph of a keypad button's row. */
    private static TextView keypadGlyph(View root, String name) {
        return (TextView) row(root, name, R.id.keypad_single_button_glyph).findViewById(R.id.keypad_single_button_glyph);
    }

    /** A row shows "on" by its pressed, white-lettered on button. */
    private static boolean isOn(View row) {
        // A light counts as on when its on button's text is white.
        return ((TextView) row.findViewById(R.id.lights_on_button)).getCurrentTextColor()
                == color(row.getContext(), R.color.white);
    }

    private static int color(android.content.Context context, int colorResId) {
        return context.getResources().getColor(colorResId);
    }

    private static void click(View view) {
        // A disabled control fails the test here instead of quietly ignoring the click.
        assertTrue(view.isEnabled());
        view.performClick();
        // Idles the main looper so work posted by the click runs before the caller goes on.
        ShadowLooper.idleMainLooper();
    }

    /** Drags the seek bar's thumb to the level (percent) and lets go, as a finger does. */
    private static void drag(SeekBar bar, int level) {
        assertTrue(bar.isEnabled());
        int width = bar.getWidth();
        assertNotEquals("the seek bar is laid out", 0, width);
        float y = bar.getHeight() / 2f;
        // The thumb's x comes from the padded track: x = paddingLeft + available × progress / max.
        // For example, width 300 with 20 px of padding on each side gives available 260, and level
        // 40 with max 100 gives 20 + 104 = 124.
        int available = width - bar.getPaddingLeft() - bar.getPaddingRight();
        float from = bar.getPaddingLeft() + available * bar.getProgress() / (float) bar.getMax();
        float to = bar.getPaddingLeft() + available * level / (float) bar.getMax();
        long time = SystemClock.uptimeMillis();
        // The events mimic a finger: down at the current thumb position, moves to the midpoint and
        // then to the target 50 ms apart, and up at the target.
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, from, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, to, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 150, MotionEvent.ACTION_UP, to, y, 0));
        ShadowLooper.idleMainLooper();
        // The progress must land exactly on the level; a rounding miss in the x calculation fails
        // the test here.
        assertEquals(level, bar.getProgress());
    }

    private static void waitForLevel(final int id, final int level) {
        AppTestSupport.waitUntil("light " + id + " at " + level, new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return light(id).level == level;
            }
        });
        // settle after the wait lets the app handle its answer before the caller checks the
        // screen.
        AppTestSupport.settle();
    }

    private static void waitForCommand(final State.Light light, final int command) {
        AppTestSupport.waitUntil(light.name + " to get " + command, new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // Read under the lock, because the server's threads write lastCommand.
                synchronized (StandInServerTestSupport.state()) {
                    return light.lastCommand == command;
                }
            }
        });
        AppTestSupport.settle();
    }

    private static void setLastCommand(int id, int command) {
        synchronized (StandInServerTestSupport.state()) {
            light(id).lastCommand = command;
        }
    }

    /**
     * Linear search of the customer's lights under the lock; an unknown id fails the test with an
     * AssertionError.
     */
    private static State.Light light(int id) {
        synchronized (StandInServerTestSupport.state()) {
            for (State.Light light : customer().lights) {
                if (light.id == id) {
                    return light;
                }
            }
        }
        throw new AssertionError("No light " + id);
    }

    private static State.Light newLight(int id, String name, int type, boolean pushButton) {
        // Only id, name, type and pushButton are set; the other fields keep the defaults
        // State.Light gives them.
        State.Light light = new State.Light();
        light.id = id;
        light.name = name;
        light.type = type;
        light.pushButton = pushButton;
        return light;
    }

    private static State.LightGroup newGroup(int id, String name, int type, State.Light... lights) {
        State.LightGroup group = new State.LightGroup();
        group.id = id;
        group.name = name;
        group.type = type;
        // The lights given are added to the group as the same objects, not copies.
        group.lights.addAll(Arrays.asList(lights));
        return group;
    }

    private static State.Customer customer() {
        // Every test here works on customer 1001 of the "demo" account, whose lightGroups indexes
        // are 0 favourites, 1 switches and dimmers, 2 picos, 3 keypads, 4 shades and 5 the
        // dashboard card.
        return StandInServerTestSupport.state().accounts.get("demo").customer(1001);
    }
}
