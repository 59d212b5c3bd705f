/*
 * Drives the logged-in app under Robolectric against one shared in-process server, then checks
 * what the dashboard, its editor and the issues, alarms and review cards show and what they write
 * back to the server's State. Each test first edits the demo account's customer 1001 while holding
 * the State object's monitor, then logs in through AppTestSupport, so the first dashboard request
 * reads those edits. Later server-side changes reach the screen only through a pull-to-refresh, a
 * menu round trip or an Apply, and their results are awaited with waitUntil conditions.
 * restoreMainHouse runs before and after every test so that no test depends on the order the tests
 * run in.
 */
package com.lorvirio.alarmmobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.lorvirio.alarmmobile.android.activity.MainActivity;
import com.lorvirio.alarmmobile.android.fragment.CameraNotRespondingFragment;
import com.lorvirio.alarmmobile.android.fragment.DashboardFragment;
import com.lorvirio.alarmmobile.android.fragment.EditDashboardFragment;
import com.lorvirio.alarmmobile.android.fragment.PowerOutageMapFragment;
import com.lorvirio.alarmmobile.android.fragment.TrackerIssueFragment;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.response.DashboardCardListItem;
import com.lorvirio.alarmmobile.android.webservice.response.GetCurrentStatusNewResponse;
import com.lorvirio.alarmmobile.standin.State;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Dashboard jobs D1-D6: the dashboard and its refresh, editing the cards, and the add-cards,
 * alarms, issues and review-this-app cards.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardJobsTest {

    /**
     * Starts the server once for the whole class; tests then reach its live State through
     * StandInServerTestSupport.state().
     */
    @BeforeClass
    public static void startServer() {
        StandInServerTestSupport.start();
    }

    private final List<State.GarageDoor> mGarageDoors = new ArrayList<State.GarageDoor>();

    /** Puts Main House's cards, alarms, issues and the demo account's review state back. */
    @Before
    @After
    public void restoreMainHouse() {
        // Every test here edits the shared State while holding its monitor, and the restore does
        // the same.
        State state = StandInServerTestSupport.state();
        synchronized (state) {
            State.Customer house = state.accounts.get("demo").customer(1001);
            // Sorting by type gives back the ascending order 0 to 12 that d1's index move and d2's
            // expected string both start from. Subtracting the types cannot overflow for values
            // this small.
            Collections.sort(house.cards, new Comparator<State.Card>() {
                @Override
                public int compare(State.Card a, State.Card b) {
                    return a.type - b.type;
                }
            });
            // Re-ticks every card, undoing d2's unticked Images and Video and d3's choice of
            // Garage Doors alone.
            for (State.Card card : house.cards) {
                card.selected = true;
            }
            house.alarms.clear();
            house.troubles.clear();
            // addTrouble fills both troubles and troubleTypes, so both are cleared together.
            house.troubleTypes.clear();
            // d1 sets the front door to 3 (shown as Unlocked); 2 is the value d1 expects to read
            // as Locked.
            house.locks.get(0).status = 2;
            // Gives back any doors d3 cleared, so later tests see the house's garage door again.
            house.garageDoors.addAll(mGarageDoors);
            // d6 raises logins to 20 to bring up the review card and may record a review; both go
            // back so the card stays away in other tests.
            state.accounts.get("demo").appReviewed = false;
            state.accounts.get("demo").logins = 0;
        }
    }

    @Test
    public void d1_theDashboardShowsTheCardsInOrderAndPullingRefreshesThem() {
        State state = StandInServerTestSupport.state();
        synchronized (state) {
            // Locks first, then security; the rest in their usual order.
            List<State.Card> cards = customer().cards;
            // After the sort, index 7 holds type 7, so the order becomes 7, 0, 1, ... 6, 8, ...
            // 12.
            cards.add(0, cards.remove(7));
        }
        final MainActivity main = AppTestSupport.logInDemo();
        // dashboardTexts lists the visible texts top to bottom, so comparing indexOf positions
        // checks the order of the cards on screen.
        List<String> texts = dashboardTexts(main);
        assertEquals("Main House", texts.get(0));
        assertTrue(texts.toString(), texts.indexOf("Locks") < texts.indexOf("Security"));
        assertTrue(texts.indexOf("Security") < texts.indexOf("Thermostats"));
        // The lock's state text comes straight after its name in that list, so the entry after
        // Front Door is its status.
        assertEquals("Locked", texts.get(texts.indexOf("Front Door") + 1));

        synchronized (state) {
            // Status 3 is what the refreshed card must show as Unlocked.
            customer().locks.get(0).status = 3;
        }
        // Only a refresh makes the app read the changed lock; waitUntil then polls the condition
        // until it holds or fails on timeout.
        AppTestSupport.pullToRefresh(main.findViewById(R.id.main_scroll_view));
        AppTestSupport.waitUntil("the unlocked front door", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                List<String> now = dashboardTexts(main);
                return "Unlocked".equals(now.get(now.indexOf("Front Door") + 1));
            }
        });

        // The menu's Home row brings the dashboard back from another page.
        AppTestSupport.openMenuEntry(main, R.string.menu_locks);
        // openMenuEntry returns the fragment the menu row opened, so its class shows which page is
        // active.
        assertTrue(AppTestSupport.openMenuEntry(main, R.string.menu_home) instanceof DashboardFragment);
        assertTrue(dashboardTexts(main).contains("Unlocked"));
    }

    @Test
    public void d2_theEditedOrderAndChoiceOfCardsAreSavedAndShown() {
        MainActivity main = AppTestSupport.logInDemo();
        // openEditor taps the gear on the menu's Home row and returns the editor's drag-sort list.
        DragSortListView list = openEditor(main);
        // Every card with data is offered, the lights card too.
        assertEquals(13, list.getInputAdapter().getCount());

        // Locks to the top, Garage Doors second; Images and Video unticked.
        list.moveItem(rowOf(list, 7), 0);
        // rowOf runs after the first move, so it finds Garage Doors (type 8) at its current row
        // rather than a row counted before Locks moved.
        list.moveItem(rowOf(list, 8), 1);
        // settle runs the main looper's pending work so the moves reach the adapter before the
        // taps.
        AppTestSupport.settle();
        // A tap on a row toggles its tick; both rows start ticked after the restore, so these taps
        // untick them.
        AppTestSupport.clickText(list, "Images");
        AppTestSupport.clickText(list, "Video");
        // Apply sends the new order and choices to the server and returns to the dashboard.
        main.getActiveContentFragment().getView().findViewById(R.id.edit_dashboard_apply_button).performClick();
        AppTestSupport.settle();

        // The save happens on a request thread, so the test waits until type 7 heads the server's
        // list.
        AppTestSupport.waitUntil("the saved cards", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                synchronized (StandInServerTestSupport.state()) {
                    return customer().cards.get(0).type == 7;
                }
            }
        });
        synchronized (StandInServerTestSupport.state()) {
            // Each card appears as its type, then + for selected or - for not. Locks (7) and
            // Garage Doors (8) lead, the rest keep their type order, and the unticked Images and
            // Video show as 1- and 2-.
            assertEquals("7+ 8+ 0+ 1- 2- 3+ 4+ 5+ 6+ 9+ 10+ 11+ 12+ ", describe(customer().cards));
        }
        // Once saved, the dashboard must be showing again with the new order and without the
        // unticked cards.
        assertTrue(main.getActiveContentFragment() instanceof DashboardFragment);
        List<String> texts = dashboardTexts(main);
        assertTrue(texts.toString(), texts.indexOf("Locks") < texts.indexOf("Garage Doors"));
        assertTrue(texts.indexOf("Garage Doors") < texts.indexOf("Security"));
        assertFalse(texts.contains("Images"));
        assertFalse(texts.contains("Video"));
        assertTrue(texts.contains("Thermostats"));
    }

    @Test
    public void d2_cancelAndAnUnchangedListLeaveTheSavedCardsAlone() {
        MainActivity main = AppTestSupport.logInDemo();
        DragSortListView list = openEditor(main);
        // Unticks Security in the editor; Cancel must drop that edit.
        AppTestSupport.clickText(list, "Security");
        main.getActiveContentFragment().getView().findViewById(R.id.edit_dashboard_cancel_button).performClick();
        AppTestSupport.settle();
        assertTrue(main.getActiveContentFragment() instanceof DashboardFragment);
        assertTrue(dashboardTexts(main).contains("Security"));

        // Behind the app's back the server's order changes; Apply without an edit sends nothing.
        synchronized (StandInServerTestSupport.state()) {
            // Moves the first card, type 0 after the sort, to the end, so the server's list now
            // ends with type 0 at index 12.
            customer().cards.add(customer().cards.remove(0));
        }
        openEditor(main);
        main.getActiveContentFragment().getView().findViewById(R.id.edit_dashboard_apply_button).performClick();
        AppTestSupport.settle();
        assertTrue(main.getActiveContentFragment() instanceof DashboardFragment);
        synchronized (StandInServerTestSupport.state()) {
            // Type 0 still at index 12 shows that the app did not send its own copy of the order
            // over the server's.
            assertEquals(0, customer().cards.get(12).type);
        }
    }

    @Test
    public void d3_theAddCardsCardShowsWhileNoChosenCardHasDataAndOpensTheEditor() {
        State state = StandInServerTestSupport.state();
        synchronized (state) {
            // Only Garage Doors is chosen, and the house has no garage door.
            for (State.Card card : customer().cards) {
                // Only type 8 is selected, and with the doors cleared below, no chosen card has
                // anything to show.
                card.selected = card.type == 8;
            }
            // Kept so the @After restore can put the doors back.
            mGarageDoors.addAll(customer().garageDoors);
            customer().garageDoors.clear();
        }
        MainActivity main = AppTestSupport.logInDemo();
        View addCards = main.findViewById(R.id.dashboard_card_add_cards);
        // With no chosen card having data, the add-cards card takes their place.
        assertEquals(View.VISIBLE, addCards.getVisibility());
        assertFalse(dashboardTexts(main).contains("Security"));

        // The add-cards card's text opens the same editor as the menu's gear.
        AppTestSupport.clickText(addCards, "Add Cards");
        AppTestSupport.settle();
        assertTrue(main.getActiveContentFragment() instanceof EditDashboardFragment);
        DragSortListView list = (DragSortListView) main.getActiveContentFragment().getView()
                .findViewById(R.id.edit_dashboard_list);
        AppTestSupport.clickText(list, "Security");
        main.getActiveContentFragment().getView().findViewById(R.id.edit_dashboard_apply_button).performClick();
        AppTestSupport.settle();

        assertTrue(dashboardTexts(main).contains("Security"));
        // Once a chosen card has data again, the add-cards card goes back to GONE.
        assertEquals(View.GONE, main.findViewById(R.id.dashboard_card_add_cards).getVisibility());
    }

    @Test
    public void d4_theAlarmsCardListsEachAlarmWhileThereAreAny() {
        State state = StandInServerTestSupport.state();
        synchronized (state) {
            // Added before login so the first status request already carries both alarms.
            customer().alarms.add("Burglary: Back Door");
            customer().alarms.add("Fire: Kitchen Smoke Detector");
        }
        MainActivity main = AppTestSupport.logInDemo();
        View alarms = main.findViewById(R.id.dashboard_card_alarms);
        // The card's visible texts are exactly one line per alarm, in the order the server lists
        // them, with no header.
        assertEquals(Arrays.asList("Burglary: Back Door", "Fire: Kitchen Smoke Detector"),
                AppTestSupport.visibleTexts(alarms));

        synchronized (state) {
            customer().alarms.clear();
        }
        // After the server's alarms are cleared, only a refresh can hide the card.
        AppTestSupport.pullToRefresh(main.findViewById(R.id.main_scroll_view));
        AppTestSupport.waitUntil("the alarms card to go", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return main.findViewById(R.id.dashboard_card_alarms).getVisibility() == View.GONE;
            }
        });
    }

    @Test
    public void d4_theStatusTellsWhetherThePanelHasASearchRadius() {
        State state = StandInServerTestSupport.state();
        synchronized (state) {
            // The stand-in sends the flag for a unit with solar; without the solar dashboard's
            // permission the usual dashboard comes.
            customer().solar = new State.Solar();
            // Putting 0 under key 54 withholds the permission the comment above names.
            customer().permissionValues.put(54, 0);
        }
        try {
            MainActivity main = AppTestSupport.logInDemo();
            // Reads the flag from the cached status response rather than from the screen, since
            // the usual dashboard is shown.
            assertTrue(main.getResponseCache().getCachedResponse(GetCurrentStatusNewResponse.class).hasSearchRadius());
        } finally {
            // restoreMainHouse does not reset solar or permissions, so this test undoes its own
            // changes even when an assertion fails.
            synchronized (state) {
                customer().solar = null;
                customer().permissionValues.remove(54);
            }
        }
    }

    @Test
    public void d5_theIssuesCardOpensThePageOfEachIssue() {
        State state = StandInServerTestSupport.state();
        synchronized (state) {
            // As the later checks show, type 1 opens the outage map, 2 the camera page, 7 the
            // tracker page, and type 0 opens nothing.
            addTrouble("Power outage", 1);
            addTrouble("Camera not responding: Driveway", 2);
            addTrouble("Pet tracker not responding: Rex", 7);
            addTrouble("Low battery: Front Door", 0);
        }
        MainActivity main = AppTestSupport.logInDemo();
        View issues = main.findViewById(R.id.dashboard_card_issues);
        View list = issues.findViewById(R.id.card_issues_root);
        // With more than one issue, the card's first text is the count, and the list of rows stays
        // collapsed until the header is tapped.
        assertEquals("4 Issues", AppTestSupport.visibleTexts(issues).get(0));
        assertEquals(View.GONE, list.getVisibility());

        // Tapping the count expands the list, adding one row per trouble in the server's order.
        AppTestSupport.clickText(issues, "4 Issues");
        assertEquals(Arrays.asList("4 Issues", "Power outage", "Camera not responding: Driveway",
                "Pet tracker not responding: Rex", "Low battery: Front Door"), AppTestSupport.visibleTexts(issues));
        // A row of another type opens nothing.
        assertFalse(row(issues, "Low battery: Front Door").hasOnClickListeners());

        // Each page is read once loaded; the list stays open on the way back.
        openIssue(main, "Power outage", PowerOutageMapFragment.class);
        // The white pane covers the map until it has loaded; GONE means the page is ready.
        AppTestSupport.waitUntil("the outage map", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return main.findViewById(R.id.power_outage_map_white_pane).getVisibility() == View.GONE;
            }
        });
        main.onBackPressed();
        AppTestSupport.settle();
        // Back from the map, the issues list is still expanded, so the next rows can be tapped at
        // once.
        assertEquals(View.VISIBLE, main.findViewById(R.id.card_issues_root).getVisibility());
        openIssue(main, "Camera not responding: Driveway", CameraNotRespondingFragment.class);
        main.onBackPressed();
        AppTestSupport.settle();
        openIssue(main, "Pet tracker not responding: Rex", TrackerIssueFragment.class);
        // The tracker page is filled in after its own request, so the test waits for both the
        // issue text and the tracker's name.
        AppTestSupport.waitUntil("the tracker issue page", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                List<String> texts = AppTestSupport.visibleTexts(main.getActiveContentFragment().getView());
                return texts.contains("Pet tracker not responding: Rex") && texts.contains("Rex");
            }
        });
    }

    @Test
    public void d5_aSingleIssueIsTheCardsHeader() {
        synchronized (StandInServerTestSupport.state()) {
            addTrouble("Camera not responding: Driveway", 2);
        }
        MainActivity main = AppTestSupport.logInDemo();
        // With one issue, the card shows only that issue's text, with no count line.
        assertEquals(Arrays.asList("Camera not responding: Driveway"),
                AppTestSupport.visibleTexts(main.findViewById(R.id.dashboard_card_issues)));
        // That single header row is itself clickable and opens the camera page.
        openIssue(main, "Camera not responding: Driveway", CameraNotRespondingFragment.class);
    }

    @Test
    public void d5_aSingleIssueLeftAfterTheListWasOpenedIsTheCardsHeader() {
        synchronized (StandInServerTestSupport.state()) {
            addTrouble("Power outage", 1);
            addTrouble("Camera not responding: Driveway", 2);
        }
        final MainActivity main = AppTestSupport.logInDemo();
        // Expands the list while two issues exist, so the card's saved state is "open".
        AppTestSupport.clickText(main.findViewById(R.id.dashboard_card_issues), "2 Issues");
        AppTestSupport.settle();

        synchronized (StandInServerTestSupport.state()) {
            // Removing one trouble leaves a single issue for the next refresh to find.
            customer().troubles.remove("Power outage");
        }
        AppTestSupport.pullToRefresh(main.findViewById(R.id.main_scroll_view));
        AppTestSupport.waitUntil("the single issue", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // contains is used because, while the card is rebuilt, it may still show other
                // texts beside the remaining issue.
                return AppTestSupport.visibleTexts(main.findViewById(R.id.dashboard_card_issues))
                        .contains("Camera not responding: Driveway");
            }
        });
        // A new card built from the cached single issue, with the list still saved as open.
        AppTestSupport.openMenuEntry(main, R.string.menu_locks);
        // Coming back through the menu builds a new dashboard from the cached status.
        assertTrue(AppTestSupport.openMenuEntry(main, R.string.menu_home) instanceof DashboardFragment);
        AppTestSupport.settle();
        // Even with the list saved as open, a single issue shows as the header alone, with no
        // expanded rows.
        assertEquals(Arrays.asList("Camera not responding: Driveway"),
                AppTestSupport.visibleTexts(main.findViewById(R.id.dashboard_card_issues)));
    }

    /**
     * Taps the issue's row, lets the transaction run, then checks the exact class of the active
     * page, not a subclass.
     */
    private static void openIssue(MainActivity main, String text, Class<?> page) {
        row(main.findViewById(R.id.dashboard_card_issues), text).performClick();
        AppTestSupport.settle();
        assertEquals(page, main.getActiveContentFragment().getClass());
    }

    @Test
    public void d6_theReviewCardSendsTheAnswerAndOpensTheStore() {
        State state = StandInServerTestSupport.state();
        synchronized (state) {
            // 20 logins is enough to bring up the review card on this dashboard.
            state.accounts.get("demo").logins = 20;
        }
        final MainActivity main = AppTestSupport.logInDemo();
        View review = main.findViewById(R.id.dashboard_card_review_this_app);
        // Before the tap, the card shows only its title.
        assertEquals(Arrays.asList("Review This App"), AppTestSupport.visibleTexts(review));
        AppTestSupport.clickText(review, "Review This App");
        // The tap expands the card in place with the review prompt from the string resources.
        assertTrue(AppTestSupport.visibleTexts(review).contains(main.getString(R.string.settings_review_dialog_text)));

        review.findViewById(R.id.card_review_this_app_proceed_button).performClick();
        // Robolectric records activities the app starts; this takes the first such intent for
        // inspection.
        Intent store = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store intent is a market: link to the app's own package id.
        assertEquals("market://details?id=com.lorvirio.alarmmobile.android.vivint", store.getDataString());
        assertEquals(View.GONE, review.getVisibility());
        // The answer is sent on a request thread, so the test polls the server's flag.
        AppTestSupport.waitUntil("the server to record the review", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                synchronized (StandInServerTestSupport.state()) {
                    return StandInServerTestSupport.state().accounts.get("demo").appReviewed;
                }
            }
        });
    }

    @Test
    public void d6_cancelHidesTheReviewCardWithoutAReview() {
        State state = StandInServerTestSupport.state();
        synchronized (state) {
            state.accounts.get("demo").logins = 20;
        }
        MainActivity main = AppTestSupport.logInDemo();
        View review = main.findViewById(R.id.dashboard_card_review_this_app);
        AppTestSupport.clickText(review, "Review This App");
        // Dismiss hides the card without sending a review.
        review.findViewById(R.id.card_review_this_app_dismiss_button).performClick();
        AppTestSupport.settle();
        assertEquals(View.GONE, review.getVisibility());
        // No started activity means the store was never opened.
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
        synchronized (state) {
            assertFalse(state.accounts.get("demo").appReviewed);
        }
    }

    /**
     * Keeps the shown texts in troubles and their types in troubleTypes, keyed by the same text,
     * so the two must be filled together; a repeated text would overwrite its type. Callers hold
     * the State lock.
     */
    private static void addTrouble(String text, int type) {
        customer().troubles.add(text);
        customer().troubleTypes.put(text, type);
    }

    /** The whole row of the issues card that shows the text. */
    private static View row(View issues, String text) {
        // Of all views with the row id, in layout order, the first whose visible texts include the
        // given text is returned.
        for (View row : byId(issues, R.id.card_issue_item_all)) {
            if (AppTestSupport.visibleTexts(row).contains(text)) {
                return row;
            }
        }
        // Fails the test with the missing text rather than handing a null view to the caller.
        throw new AssertionError("No issue row shows " + text);
    }

    /**
     * Unlike findViewById, which stops at the first match, this collects every view with the id:
     * the view itself first, then each child's matches in child order.
     */
    private static List<View> byId(View view, int id) {
        List<View> found = new ArrayList<View>();
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(byId(group.getChildAt(i), id));
            }
        }
        return found;
    }

    /** Taps the gear of the menu's Home row and returns the editor's list. */
    private static DragSortListView openEditor(MainActivity main) {
        // The gear sits on the Home row of the menu fragment, not in the content area.
        main.getFragmentById(R.id.fragment_menu).getView().findViewById(R.id.sliding_menu_item_settings).performClick();
        AppTestSupport.settle();
        // The cast fails with a ClassCastException if the gear did not open the editor.
        return (DragSortListView) ((EditDashboardFragment) main.getActiveContentFragment()).getView()
                .findViewById(R.id.edit_dashboard_list);
    }

    /**
     * Reads the input adapter's current items, so after moveItem the index reflects the new order.
     */
    private static int rowOf(DragSortListView list, int cardType) {
        for (int i = 0; i < list.getInputAdapter().getCount(); i++) {
            if (((DashboardCardListItem) list.getInputAdapter().getItem(i)).getCardType() == cardType) {
                return i;
            }
        }
        throw new AssertionError("No row for card type " + cardType);
    }

    private static String describe(List<State.Card> cards) {
        StringBuilder text = new StringBuilder();
        for (State.Card card : cards) {
            // Every entry ends with a space, so the expected string in d2 ends with one too.
            text.append(card.type).append(card.selected ? "+ " : "- ");
        }
        return text.toString();
    }

    private static State.Customer customer() {
        // Customer 1001 is the house the dashboard shows as Main House. This does not take the
        // State lock itself; callers that edit or read the State hold it.
        return StandInServerTestSupport.state().accounts.get("demo").customer(1001);
    }

    private static List<String> dashboardTexts(MainActivity main) {
        // The dashboard's texts come from its linear layout, which holds the cards in display
        // order.
        return AppTestSupport.visibleTexts(main.findViewById(R.id.dashboard_linear_layout));
    }
}
