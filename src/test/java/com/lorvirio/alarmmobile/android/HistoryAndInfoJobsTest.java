/*
 * Runs Robolectric UI tests of the power-outage map, the weather and contact cards and the event
 * history against a server started once per class by StandInServerTestSupport. Each test first
 * edits the shared State under its lock and then logs in with AppTestSupport.logInDemo, so the app
 * loads the edited data. It then drives the views and polls with AppTestSupport.waitUntil for
 * results that arrive asynchronously. putHouseBack undoes the trouble and permission edits after
 * every test, and tests that change outagePercentByRadius copy it first and restore it in a
 * finally block. The helpers at the end find views, rows and dialogs and turn them into lists of
 * text for the assertions.
 */
package com.lorvirio.alarmmobile.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.lorvirio.alarmmobile.android.activity.MainActivity;
import com.lorvirio.alarmmobile.android.businessobject.TemperatureUnitEnum;
import com.lorvirio.alarmmobile.android.fragment.AlarmFragment;
import com.lorvirio.alarmmobile.android.fragment.DashboardFragment;
import com.lorvirio.alarmmobile.android.fragment.HistoryFragment;
import com.lorvirio.alarmmobile.android.fragment.ImageSensorDetailsFragment;
import com.lorvirio.alarmmobile.android.fragment.PowerOutageMapFragment;
import com.lorvirio.alarmmobile.android.fragment.SavedClipPlaybackFragment;
import com.lorvirio.alarmmobile.android.fragment.WebViewCallDealerFragment;
import com.lorvirio.alarmmobile.android.view.PullToRefreshListView;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.standin.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The power-outage map (PO1), the weather and contact cards (WX1, C1) and the event history
 * panel (H1, H2), against the stand-in's Main House and Lake Cabin.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryAndInfoJobsTest {

    /**
     * Trouble text added to the home's troubles; it is also the key in troubleTypes and the text
     * clicked on the dashboard issues card.
     */
    private static final String OUTAGE = "Power outage nearby";

    @BeforeClass
    public static void startServer() {
        // Started once for the whole class, so every test shares one State and must leave it as it
        // found it.
        StandInServerTestSupport.start();
    }

    @After
    public void putHouseBack() {
        // Every edit of the shared State is made while holding its monitor, so the server never
        // reads a half-changed customer.
        State state = StandInServerTestSupport.state();
        synchronized (state) {
            // Removing an absent entry does nothing, so this cleanup is also harmless after tests
            // that added no trouble.
            house().troubles.remove(OUTAGE);
            house().troubleTypes.remove(OUTAGE);
            // clear drops every permission override, not only the ones a test put in.
            house().permissionValues.clear();
        }
    }

    @Test
    public void po1_powerOutageMapShowsTheShareWithoutPowerAroundTheHome() {
        State state = StandInServerTestSupport.state();
        synchronized (state) {
            // The trouble needs both its text and a type entry before login so the dashboard's
            // issues card lists it.
            house().troubles.add(OUTAGE);
            house().troubleTypes.put(OUTAGE, 1);
        }
        MainActivity main = AppTestSupport.logInDemo();
        AppTestSupport.clickText(main.findViewById(R.id.dashboard_card_issues), OUTAGE);
        AppTestSupport.settle();
        // Clicking the trouble replaces the active content fragment with the map page.
        AlarmFragment page = main.getActiveContentFragment();
        assertEquals(PowerOutageMapFragment.class, page.getClass());
        final View view = page.getView();
        final MapView map = (MapView) view.findViewById(R.id.power_outage_map_map);
        // The first circle comes from the first offered radius; the radius is in metres while the
        // spinner label is in miles, so 8047 pairs with "5 miles".
        waitForCircle(map, 8047);

        // The offered radii, in miles.
        Spinner radii = (Spinner) view.findViewById(R.id.power_outage_map_radius_spinner);
        assertEquals(Arrays.asList("5 miles", "10 miles", "25 miles"), items(radii));
        assertEquals("Few homes within 5 miles are without power.", textOf(view, R.id.power_outage_map_text));
        LatLng home = new LatLng(house().latitude, house().longitude);
        assertEquals(1, map.getMap().getMarkers().size());
        assertEquals(home, map.getMap().getMarkers().get(0).getPosition());

        // Index 2 selects the third entry, "25 miles", which redraws the circle at 40234 m.
        radii.setSelection(2);
        waitForCircle(map, 40234);
        // Comparing the whole circles list shows that only one circle is left after the change and
        // that it is centred on the home.
        assertEquals("[Circle{center=" + home + ", radius=40234.0}]", map.getMap().getCircles().toString());
        assertEquals("About 5% of homes within 25 miles are without power.", textOf(view, R.id.power_outage_map_text));

        // The About entry opens a dialog that dialog() finds by its fragment tag.
        AppTestSupport.clickText(view, main.getString(R.string.menu_about));
        assertTrue(AppTestSupport.visibleTexts(dialog(main)).containsAll(Arrays.asList(
                main.getString(R.string.power_outage_map_about_dialog_title),
                main.getString(R.string.power_outage_map_about_dialog_text))));
    }

    @Test
    public void powerOutageRadiusOfThreeMilesSaysThreeMiles() {
        State state = StandInServerTestSupport.state();
        // A LinkedHashMap keeps the copied radii in their original order for the restore in the
        // finally block.
        Map<Integer, Integer> radii = new LinkedHashMap<Integer, Integer>();
        synchronized (state) {
            // Copy before clearing, then leave a single radius of 4828 m at 2 percent, so the
            // spinner can offer only that one entry.
            radii.putAll(house().outagePercentByRadius);
            house().outagePercentByRadius.clear();
            house().outagePercentByRadius.put(4828, 2);
            house().troubles.add(OUTAGE);
            house().troubleTypes.put(OUTAGE, 1);
        }
        try {
            MainActivity main = AppTestSupport.logInDemo();
            AppTestSupport.clickText(main.findViewById(R.id.dashboard_card_issues), OUTAGE);
            AppTestSupport.settle();
            View view = main.getActiveContentFragment().getView();
            waitForCircle((MapView) view.findViewById(R.id.power_outage_map_map), 4828);

            // One key gives one spinner entry, and 4828 m is labelled "3 miles".
            assertEquals(Arrays.asList("3 miles"), items((Spinner) view.findViewById(R.id.power_outage_map_radius_spinner)));
            // At 2 percent the text uses the "Few homes" wording and names the 3-mile radius.
            assertEquals("Few homes within 3 miles are without power.", textOf(view, R.id.power_outage_map_text));
        } finally {
            synchronized (state) {
                // Clearing before putAll keeps the 4828 entry from lingering next to the restored
                // radii.
                house().outagePercentByRadius.clear();
                house().outagePercentByRadius.putAll(radii);
            }
        }
    }

    @Test
    public void powerOutageMapWithoutDataCloses() {
        State state = StandInServerTestSupport.state();
        Map<Integer, Integer> radii = new LinkedHashMap<Integer, Integer>();
        synchronized (state) {
            radii.putAll(house().outagePercentByRadius);
            // An empty radius map leaves the page with no data to draw, which is the case under
            // test.
            house().outagePercentByRadius.clear();
            house().troubles.add(OUTAGE);
            house().troubleTypes.put(OUTAGE, 1);
        }
        try {
            // Opened from a notification, it closes without a word.
            Intent fromLogin = AppTestSupport.logInIntent(StandInServerTestSupport.DEMO_USERNAME,
                    StandInServerTestSupport.DEMO_PASSWORD);
            // The app is started from the login intent with ACTIVITY_TO_LAUNCH set to 5 instead of
            // through the issues card, and it must fall back to the dashboard without showing a
            // toast.
            MainActivity main = AppTestSupport.startMain(fromLogin.putExtra("ACTIVITY_TO_LAUNCH", 5));
            waitForDashboard(main);
            assertEquals(0, ShadowToast.shownToastCount());

            // Opened from the issues card, it says why.
            AppTestSupport.clickText(main.findViewById(R.id.dashboard_card_issues), OUTAGE);
            // The toast appears only after the asynchronous outage request fails to return data,
            // so the test polls for it.
            AppTestSupport.waitUntil("the no-data toast", new AppTestSupport.Condition() {
                @Override
                public boolean holds() {
                    return ShadowToast.shownToastCount() > 0;
                }
            });
            assertEquals(main.getString(R.string.power_outage_map_no_data_toast), ShadowToast.getTextOfLatestToast());
            waitForDashboard(main);
        } finally {
            synchronized (state) {
                // The map was left empty, so putting the copy back restores it.
                house().outagePercentByRadius.putAll(radii);
            }
        }
    }

    @Test
    public void wx1_weatherCardShowsTheUnitsForecast() {
        final MainActivity main = AppTestSupport.logInDemo();
        View card = main.findViewById(R.id.dashboard_card_weather);
        // Sunny, 65 and 40 are the server's forecast for Main House, the customer selected after
        // login.
        assertTrue(AppTestSupport.visibleTexts(card).containsAll(Arrays.asList("Main House", "Sunny", "65", "40")));
        assertEquals(R.drawable.sun, iconOf(card));
        // The glyph beside the high temperature must equal TemperatureUnitEnum's glyph for unit 1.
        assertEquals(Character.toString(TemperatureUnitEnum.getTemperatureUnitGlyph(1)),
                textOf(card, R.id.card_weather_temperature_high_glyph));

        // Another unit, another forecast.
        View menu = main.getFragmentById(R.id.fragment_menu).getView();
        // Opening the customer list in the menu and clicking Lake Cabin switches the active
        // customer.
        menu.findViewById(R.id.menu_customer_button).performClick();
        AppTestSupport.settle();
        AppTestSupport.clickText(menu.findViewById(R.id.menu_customer_list), "Lake Cabin");
        // The wait ends once main.hasCustomerChanged() returns false; settle then lets the new
        // dashboard finish drawing.
        AppTestSupport.waitUntil("Lake Cabin's dashboard", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return !main.hasCustomerChanged();
            }
        });
        AppTestSupport.settle();
        // The card is looked up again after the switch instead of reusing the earlier view.
        card = main.findViewById(R.id.dashboard_card_weather);
        // The message argument prints the card's texts if the assertion fails.
        assertTrue(AppTestSupport.visibleTexts(card).toString(),
                AppTestSupport.visibleTexts(card).containsAll(Arrays.asList("Lake Cabin", "Snow flurries", "31", "18")));
        assertEquals(R.drawable.snow_flurries, iconOf(card));
    }

    @Test
    public void c1_contactCardOpensTheDealersPage() {
        MainActivity main = AppTestSupport.logInDemo();
        View card = main.findViewById(R.id.dashboard_card_contact_us);
        assertTrue(AppTestSupport.visibleTexts(card).contains("Call us at 555-0100"));

        AppTestSupport.clickText(card, "Call us at 555-0100");
        AppTestSupport.settle();
        AlarmFragment page = main.getActiveContentFragment();
        assertEquals(WebViewCallDealerFragment.class, page.getClass());
        final WebView web = webViewIn(page.getView());
        // The expected URL is the server base plus the dealer path with id=3 and customer=1001,
        // the same customer house() returns.
        final String dealerPage = StandInServerTestSupport.baseUrl() + "webview/call-dealer?id=3&customer=1001";
        // The page loads asynchronously, so the test polls the shadow's last loaded URL.
        AppTestSupport.waitUntil("the dealer's page", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return dealerPage.equals(Shadows.shadowOf(web).getLastLoadedUrl());
            }
        });

        // A phone link of the page goes to the dialer, not into the page.
        assertTrue(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:555-0100"));
        // shouldOverrideUrlLoading returned true for the tel: link, and the client started an
        // ACTION_VIEW activity, which is read back here.
        Intent dial = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:555-0100", dial.getDataString());
        // An ordinary page link returns false, so the WebView loads it itself.
        assertFalse(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, dealerPage + "&page=2"));
    }

    @Test
    public void h1_historyListsTheEventsByDayWithFilters() {
        MainActivity main = AppTestSupport.logInDemo();
        // The history button alone does not load rows under Robolectric, so pullHistory loads
        // them.
        main.findViewById(R.id.main_action_bar_history_button).performClick();
        HistoryFragment history = pullHistory(main);

        // Each row is its list of visible texts; eventTexts keeps the first text of rows with
        // exactly two texts.
        List<List<String>> rows = rows(history);
        List<String> events = eventTexts(rows);
        assertTrue(events.toString(), events.containsAll(Arrays.asList("Motion detected", "Video clip: Delivery",
                "Image upload", "Front Door Closed", "Front Door Opened", "Disarmed")));
        // Only the last 24 hours.
        assertFalse(events.contains("Armed Away"));
        // A day header starts the list; each event shows its type's glyph.
        assertEquals(1, rows.get(0).size());
        // Each event row's glyph is compared as a raw character with the value expected for its
        // type.
        assertEquals('\ue63d', glyphOf(history, "Disarmed"));
        assertEquals('\ue630', glyphOf(history, "Video clip: Delivery"));
        assertEquals('\ue63b', glyphOf(history, "Front Door Opened"));

        // Filters: arming and disarming of the last 7 days.
        View view = history.getView();
        // The filters panel must be open before its radio buttons are clicked.
        view.findViewById(R.id.history_filters_button).performClick();
        AppTestSupport.settle();
        radio(view, R.id.history_time_filters_list, "Last 7 days").performClick();
        radio(view, R.id.history_type_filters_list, "Arming and disarming").performClick();
        // Apply reloads the list, so the test waits for the new rows before reading them.
        view.findViewById(R.id.history_filters_apply_button).performClick();
        waitForRows(history);

        events = eventTexts(rows(history));
        assertTrue(events.toString(), events.containsAll(Arrays.asList("Armed Away", "Disarmed")));
        assertFalse(events.contains("Front Door Opened"));
        // The chosen filters are stored in the default SharedPreferences as the strings "1" and
        // "2".
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(main).getString("event_history_time_frame", null));
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(main).getString("event_history_event_types", null));
    }

    @Test
    public void historyFiltersFollowThePermissions() {
        State state = StandInServerTestSupport.state();
        synchronized (state) {
            // Permission 1511 is set to 0 before login, and only two type filters are expected to
            // remain.
            house().permissionValues.put(1511, 0);
        }
        MainActivity main = AppTestSupport.logInDemo();
        // The filter list is read straight from the history fragment's view, without pulling the
        // list to load rows.
        View view = main.getFragmentById(R.id.fragment_history).getView();

        assertEquals(Arrays.asList("All events", "Video clips"),
                AppTestSupport.visibleTexts(view.findViewById(R.id.history_type_filters_list)));
    }

    @Test
    public void h2_historyRowsOpenTheClipOrAskForTheUpload() {
        State state = StandInServerTestSupport.state();
        State.Event motion;
        State.Event clip;
        synchronized (state) {
            // A new event for the first image sensor, dated one minute ago so it is inside the
            // default time frame; its description is replaced so its row can be found by text.
            motion = state.imageEvent(house(), house().imageSensors.get(0), System.currentTimeMillis() - 60000L);
            motion.description = "Motion at the gate";
            // The clip event already exists in the house's events; eventNamed fails the test if it
            // does not.
            clip = eventNamed("Video clip: Delivery");
        }
        MainActivity main = AppTestSupport.logInDemo();
        HistoryFragment history = pullHistory(main);

        rowOf(history, "Video clip: Delivery").performClick();
        AppTestSupport.settle();
        AlarmFragment page = main.getActiveContentFragment();
        assertEquals(SavedClipPlaybackFragment.class, page.getClass());
        // The playback page receives exactly that clip's id in CLIP_IDS.
        assertArrayEquals(new long[] {clip.clip.id}, page.getArguments().getLongArray("CLIP_IDS"));

        // An image-sensor event whose pictures were not sent yet: the upload is asked for.
        rowOf(history, "Motion at the gate").performClick();
        AppTestSupport.settle();
        assertTrue(AppTestSupport.visibleTexts(dialog(main)).containsAll(Arrays.asList(
                main.getString(R.string.upload_confirmation_dialog_title),
                main.getString(R.string.upload_confirmation_dialog_upload_button))));
        // Clearing earlier toasts means a count above zero can only come from the upload.
        ShadowToast.reset();
        AppTestSupport.clickText(dialog(main), main.getString(R.string.upload_confirmation_dialog_upload_button));
        AppTestSupport.waitUntil("the upload", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return ShadowToast.shownToastCount() > 0;
            }
        });
        assertEquals(main.getString(R.string.upload_command_was_sent), ShadowToast.getTextOfLatestToast());
        synchronized (state) {
            // Either flag is accepted, since the server may already have finished the upload when
            // this check runs.
            assertTrue(motion.pendingUpload || motion.uploadDoneAt > 0);
        }
    }

    @Test
    public void withoutThePeekInRightAnUploadedImageOpensInstead() {
        State state = StandInServerTestSupport.state();
        State.Event snapshot;
        synchronized (state) {
            house().permissionValues.put(1149, 1);
            // A three-frame upload from the first image sensor, one minute old; FRAME_COUNT below
            // must echo the 3.
            snapshot = state.imageUpload(house(), house().imageSensors.get(0), "Gate snapshot", 3,
                    System.currentTimeMillis() - 60000L);
        }
        MainActivity main = AppTestSupport.logInDemo();
        HistoryFragment history = pullHistory(main);
        // Without write access to 1149 no upload is offered.
        assertFalse(rowOf(history, "Motion detected").hasOnClickListeners());

        // With the permission set to 1, the uploaded image opens its details page instead of an
        // upload dialog.
        rowOf(history, "Gate snapshot").performClick();
        AppTestSupport.settle();
        AlarmFragment page = main.getActiveContentFragment();
        assertEquals(ImageSensorDetailsFragment.class, page.getClass());
        Bundle args = page.getArguments();
        // The details page gets the event id and frame count, starts at frame 0 and names the
        // first image sensor, "Back Yard Camera".
        assertEquals(snapshot.id, args.getLong("EVENT_ID"));
        assertEquals(3, args.getInt("FRAME_COUNT"));
        assertEquals(0, args.getInt("CURRENT_FRAME"));
        assertEquals("Back Yard Camera", args.getString("SENSOR_NAME"));
    }

    // ------------------------------------------------------------------ helpers

    private static State.Customer house() {
        // Customer 1001 of the demo user, the house every test reads and edits; callers hold the
        // state lock when changing it.
        return StandInServerTestSupport.customer(StandInServerTestSupport.DEMO_USERNAME, 1001);
    }

    private static State.Event eventNamed(String description) {
        // Linear scan returning the first event whose description matches; the caller holds the
        // lock.
        for (State.Event event : house().events) {
            if (description.equals(event.description)) {
                return event;
            }
        }
        // Throwing AssertionError fails the test with the missing description instead of returning
        // null.
        throw new AssertionError("No event " + description);
    }

    private static String textOf(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int iconOf(View weatherCard) {
        ImageView icon = (ImageView) weatherCard.findViewById(R.id.card_weather_image);
        // getCreatedFromResId returns the resource id the drawable was built from, so it can be
        // compared with R.drawable ids.
        return Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < spinner.getCount(); i++) {
            // Items are read through the adapter's toString, which gives the labels the spinner
            // shows.
            items.add(spinner.getItemAtPosition(i).toString());
        }
        return items;
    }

    private static void waitForCircle(final MapView map, final int radius) {
        AppTestSupport.waitUntil("the outage circle of " + radius + " m", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // getMap may be null before the map is ready; the radius is a double, so its text
                // ends in ".0", as in "radius=8047.0".
                return map.getMap() != null && map.getMap().getCircles().toString().contains("radius=" + radius + ".0");
            }
        });
    }

    private static void waitForDashboard(final MainActivity main) {
        AppTestSupport.waitUntil("the dashboard again", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // The wait succeeds only once the dashboard fragment is active again; settle then
                // runs the remaining queued work.
                return main.getActiveContentFragment() instanceof DashboardFragment;
            }
        });
        AppTestSupport.settle();
    }

    private static View dialog(MainActivity main) {
        // Dialogs are shown under the tag FRAGMENT_DIALOG; the decor view covers the title, text
        // and buttons for visibleTexts and clickText.
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("FRAGMENT_DIALOG");
        assertNotNull("no dialog", dialog);
        return dialog.getDialog().getWindow().getDecorView();
    }

    private static WebView webViewIn(View view) {
        // Depth-first search that returns the first WebView found, or null when the tree has none.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView web = webViewIn(((ViewGroup) view).getChildAt(i));
                if (web != null) {
                    return web;
                }
            }
        }
        return null;
    }

    /**
     * Pulls the history list down, as its user does to load it (the drawer that loads it on
     * opening does not open under Robolectric), and waits for the rows.
     */
    private static HistoryFragment pullHistory(MainActivity main) {
        HistoryFragment history = (HistoryFragment) main.getFragmentById(R.id.fragment_history);
        PullToRefreshListView list = (PullToRefreshListView) history.getView().findViewById(R.id.history_item_list);
        // Pulling half the screen height moves the list far enough to trigger a refresh; all four
        // events share downTime now, so they form one gesture.
        float pull = main.getResources().getDisplayMetrics().heightPixels * 0.5f;
        long now = SystemClock.uptimeMillis();
        // Down at y 10, a short move to 40, then a move by the full pull and release at the same
        // point.
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 40, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 10, 40 + pull, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 10, 40 + pull, 0));
        // Rows arrive asynchronously after the refresh, so the pull is followed by a wait.
        waitForRows(history);
        return history;
    }

    private static void waitForRows(final HistoryFragment history) {
        final View view = history.getView();
        AppTestSupport.waitUntil("the history rows", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // Both checks are needed: the progress bar must be hidden and the adapter must
                // hold at least one row, which is either a header or an event.
                return view.findViewById(R.id.history_loading_progress_bar).getVisibility() != View.VISIBLE
                        && ((PullToRefreshListView) view.findViewById(R.id.history_item_list)).getAdapter().getCount() > 0;
            }
        });
    }

    private static ListAdapter adapter(HistoryFragment history) {
        return ((PullToRefreshListView) history.getView().findViewById(R.id.history_item_list)).getAdapter();
    }

    /** The texts of each row: a day header has one, an event its description and time. */
    private static List<List<String>> rows(HistoryFragment history) {
        ListAdapter adapter = adapter(history);
        List<List<String>> rows = new ArrayList<List<String>>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // getView with null convertView and parent builds a fresh view for each position to
            // read its texts.
            rows.add(AppTestSupport.visibleTexts(adapter.getView(i, null, null)));
        }
        return rows;
    }

    private static List<String> eventTexts(List<List<String>> rows) {
        List<String> events = new ArrayList<String>();
        for (List<String> row : rows) {
            // Day headers show one text and events show two, so only two-text rows count as
            // events.
            if (row.size() == 2) {
                events.add(row.get(0));
            }
        }
        return events;
    }

    /** The row view of the event, as the list shows it. */
    private static View rowOf(HistoryFragment history, String description) {
        ListAdapter adapter = adapter(history);
        for (int i = 0; i < adapter.getCount(); i++) {
            // A freshly built row carries the click listener the adapter sets, so clicking it acts
            // as tapping the list; the first row containing the text wins.
            View row = adapter.getView(i, null, null);
            if (AppTestSupport.visibleTexts(row).contains(description)) {
                return row;
            }
        }
        throw new AssertionError("No history row " + description);
    }

    private static char glyphOf(HistoryFragment history, String description) {
        // The first character of the glyph TextView; an empty glyph text throws and fails the
        // test.
        return textOf(rowOf(history, description), R.id.event_history_glyph).charAt(0);
    }

    private static RadioButton radio(View history, int listId, String text) {
        ViewGroup list = (ViewGroup) history.findViewById(listId);
        // Only direct children are searched, so the radio buttons must sit directly in the list.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof RadioButton && text.equals(((RadioButton) child).getText().toString())) {
                return (RadioButton) child;
            }
        }
        throw new AssertionError("No filter " + text);
    }
}
