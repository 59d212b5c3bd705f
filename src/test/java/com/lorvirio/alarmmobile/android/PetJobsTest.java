/*
 * Robolectric tests of the pets features of MainActivity. They run against the server State from
 * StandInServerTestSupport, which is started once per class and shared by every test. Each test
 * first resets Main House to Rex and Luna through putPets, and afterwards puts back Rex alone with
 * no troubles. Every read or write of State holds the State's monitor because the server threads
 * use it too. A test logs in, navigates through views, and polls for conditions with
 * AppTestSupport.waitUntil. Once a pulsing marker appears, the Choreographer is paused and time
 * moves only through step, which sleeps in real time and advances the main looper's clock by the
 * same amount.
 */
package com.lorvirio.alarmmobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.lorvirio.alarmmobile.android.activity.MainActivity;
import com.lorvirio.alarmmobile.android.activity.TaggTutorialActivity;
import com.lorvirio.alarmmobile.android.businessobject.CatBreedEnum;
import com.lorvirio.alarmmobile.android.fragment.AlarmFragment;
import com.lorvirio.alarmmobile.android.fragment.PetSettingsFragment;
import com.lorvirio.alarmmobile.android.fragment.PetsFragment;
import com.lorvirio.alarmmobile.android.fragment.TrackerIssueFragment;
import com.lorvirio.alarmmobile.android.fragment.WebViewCallDealerFragment;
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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Pet jobs P1-P8: the pets card, the pet map with its info bar (locate, track, directions), the
 * activity page, the pet settings and the tracker issues, against the stand-in's pets of Main
 * House: Rex inside the Home fence and Luna, a cat 0.7 mi away whose last fix is 2 hours old.
 */
@RunWith(RobolectricTestRunner.class)
public class PetJobsTest {

    /**
     * The customer id that house() uses to find Main House in the State. It is also sent as the
     * customer parameter of the activity page URL that p6 checks.
     */
    private static final int CUSTOMER = 1001;

    /** Where the pets are: Luna 0.7 mi north-east of the Home fence, Max further north. */
    private static final LatLng LUNA = new LatLng(39.7492, -104.9853);
    /**
     * MAX has LUNA's longitude and 0.01° more latitude. Tests compare marker positions with these
     * exact values, so they must stay equal to what putPets writes into the State.
     */
    private static final LatLng MAX = new LatLng(39.7592, -104.9853);

    /** The stand-in's own pet of Main House. */
    private static State.Pet sRex;

    /**
     * Runs once for the class, so the State lives across all tests and every test must leave Main
     * House as putRexBack expects. If no pet has id 81, sRex stays null, and putPets and pet()
     * then fail on it.
     */
    @BeforeClass
    public static void startServer() {
        State state = StandInServerTestSupport.start().getState();
        // The server's threads share this State; every access in this class holds its monitor.
        synchronized (state) {
            for (State.Pet pet : house().pets) {
                if (pet.id == 81) {
                    sRex = pet;
                }
            }
        }
    }

    /**
     * Every test starts from Rex and Luna only. p4 calls putPets(true) again to add Max.
     */
    @Before
    public void putRexAndLuna() {
        putPets(false);
    }

    /**
     * Leaves only the Rex object and no troubles. Rex's own fields keep whatever a test set, but
     * putPets resets them before the next test.
     */
    @After
    public void putRexBack() {
        State state = StandInServerTestSupport.state();
        synchronized (state) {
            State.Customer house = house();
            house.pets.clear();
            house.pets.add(sRex);
            house.troubles.clear();
            house.troubleTypes.clear();
        }
    }

    /**
     * Checks the pets card's texts and waits for both pictures. It then opens Luna's location and
     * expects the map at zoom 17 on her.
     */
    @Test
    public void p1_petsCardShowsEachPetAndOpensItsLocation() {
        MainActivity main = AppTestSupport.logInDemo();
        tutorialSeen();
        final View card = main.findViewById(R.id.dashboard_card_pets);

        // Luna's 25 is consistent with pet(): battery 25, and activityToday 1000 of a 4000 goal.
        // Rex's figures come from his server data, which this class does not set.
        assertTrue(AppTestSupport.visibleTexts(card).containsAll(Arrays.asList(
                "Rex", main.getString(R.string.tagg_card_home), main.getString(R.string.tagg_card_activity, 50),
                "Luna", main.getString(R.string.tagg_card_away), main.getString(R.string.tagg_card_activity, 25))));
        // Each page shows the picture GetPetImage brought.
        final ViewPager pager = (ViewPager) card.findViewById(R.id.card_pets_pager);
        // The condition fails as soon as one created page lacks a BitmapDrawable. It passes only
        // with exactly two pages, so a pager that has built only one page keeps the wait going.
        AppTestSupport.waitUntil("the pet pictures", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                for (int i = 0; i < pager.getChildCount(); i++) {
                    ImageView image = (ImageView) pager.getChildAt(i).findViewById(R.id.pets_card_pet_image);
                    if (!(image.getDrawable() instanceof BitmapDrawable)) {
                        return false;
                    }
                }
                return pager.getChildCount() == 2;
            }
        });

        // Luna's page is clicked before the card's Location action; the wait below then expects
        // her info bar, not Rex's.
        pageOf(pager, "Luna").performClick();
        AppTestSupport.clickText(card, main.getString(R.string.tagg_location));
        AppTestSupport.settle();

        final PetsFragment page = (PetsFragment) main.getActiveContentFragment();
        AppTestSupport.waitUntil("Luna's info bar", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return infoBar(page).contains("Luna");
            }
        });
        // withoutTime drops the fix time, which depends on the clock, and asserts the bar has five
        // entries.
        assertEquals(Arrays.asList("Luna", outside(main), "Get Directions", "Track Lost Pet"),
                withoutTime(infoBar(page)));
        // Only the camera's longitude is compared with Luna's, within 1e-6 degrees.
        CameraPosition camera = map(page).getMap().getCameraPosition();
        assertEquals(17.0f, camera.zoom, 0.01f);
        assertEquals(lunaPosition().longitude, camera.target.longitude, 1e-6);
    }

    @Test
    public void p1_aPetGoneSinceTheLastRefreshLeavesOnePageOnTheCard() {
        MainActivity main = AppTestSupport.logInDemo();
        final ViewPager pager = (ViewPager) main.findViewById(R.id.dashboard_card_pets).findViewById(R.id.card_pets_pager);
        assertEquals(2, pager.getAdapter().getCount());

        // Removes index 1, which is Luna, directly from the State after login. The app still has
        // two pages until the pull-to-refresh fetches the pets again.
        synchronized (StandInServerTestSupport.state()) {
            house().pets.remove(1);
        }
        // The old adapter's pages are destroyed after the card's list has shrunk.
        AppTestSupport.pullToRefresh(main.findViewById(R.id.main_scroll_view));
        // Polls the adapter count. The settle below then runs the remaining main-looper work
        // before Rex's text is searched for.
        AppTestSupport.waitUntil("the card with one pet", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return pager.getAdapter().getCount() == 1;
            }
        });
        AppTestSupport.settle();
        assertTrue(AppTestSupport.visibleTexts(pager).contains("Rex"));
    }

    @Test
    public void p2_petMapShowsPetsFencesAndTheInfoBar() {
        MainActivity main = AppTestSupport.logInDemo();

        // The first visit shows the pet tutorial, which marks itself seen.
        AppTestSupport.openMenuEntry(main, R.string.menu_pets);
        // This test does not call tutorialSeen before opening Pets, and the next started activity
        // must be TaggTutorialActivity. setup() runs that activity through its lifecycle.
        Intent tutorial = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(TaggTutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        Robolectric.buildActivity(TaggTutorialActivity.class, tutorial).setup();

        PetsFragment page = openPetMap(main);
        MapView map = map(page);
        // The home marker holds Rex; Luna, outside, has her own marker and fix circle.
        assertEquals(Arrays.asList(homePosition(), lunaPosition()), positions(map.getMap().getMarkers()));
        assertEquals("[Circle{center=" + homePosition() + ", radius=100.0}, Circle{center=" + lunaPosition()
                + ", radius=10.0}]", map.getMap().getCircles().toString());

        // tapMarker hits Luna's marker at its computed pixel. Her bar then has five lines, and the
        // third, the time, is dropped by withoutTime.
        tapMarker(map, lunaPosition());
        assertEquals(Arrays.asList("Luna", outside(main), "Get Directions", "Track Lost Pet"), withoutTime(infoBar(page)));

        // The centre button brings both back into view; the home marker then shows who is home.
        page.getView().findViewById(R.id.pets_center_button).performClick();
        AppTestSupport.settle();
        // After centring, the home marker must be inside the view; tapMarker asserts this before
        // it taps.
        tapMarker(map, homePosition());
        List<String> bar = infoBar(page);
        assertEquals("Rex", bar.get(0));
        assertEquals(main.getString(R.string.tagg_pet_inside_fence), bar.get(1));
        // bar.get(2) is passed as the message, so a failing check shows the actual line.
        assertTrue(bar.get(2), bar.get(2).startsWith("Returned at "));
    }

    /**
     * With no pets, the no-trackers view shows and the map has no markers. openPetMap is not used
     * because it waits for markers that would never come.
     */
    @Test
    public void petMapWithoutTrackersSaysSo() {
        State state = StandInServerTestSupport.state();
        synchronized (state) {
            house().pets.clear();
        }
        MainActivity main = AppTestSupport.logInDemo();
        tutorialSeen();
        PetsFragment page = (PetsFragment) AppTestSupport.openMenuEntry(main, R.string.menu_pets);
        AppTestSupport.settle();

        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.pets_no_trackers).getVisibility());
        assertTrue(map(page).getMap().getMarkers().isEmpty());
    }

    @Test
    public void petMapOpensBeforeThePetsAreKnown() {
        MainActivity main = AppTestSupport.logInDemo();
        // Waits for the login's requests to finish before the cache is cleared, so no late answer
        // refills it.
        AppTestSupport.waitForRequestThreads();
        // As switching the unit does, the answers kept so far are dropped.
        main.getResponseCache().clearCache();
        // The map is opened with an empty cache, so the pets must be fetched while the page is
        // already open before the markers appear.
        PetsFragment page = openPetMap(main);
        assertEquals(Arrays.asList(homePosition(), lunaPosition()), positions(map(page).getMap().getMarkers()));
    }

    @Test
    public void p3_locatePetBringsANewFix() {
        MainActivity main = AppTestSupport.logInDemo();
        tutorialSeen();
        PetsFragment page = openPetMap(main);
        tapMarker(map(page), lunaPosition());
        // Wall-clock time of the tap. Luna's fine fix time in the State must not be older than
        // this.
        long asked = System.currentTimeMillis();

        // Paused before the click because the locating marker pulses. From here on, frames come
        // only from step.
        pauseAnimations();
        page.getView().findViewById(R.id.pet_bar_item_refresh_layout).performClick();
        // Right after the click the bar shows the locating text instead of a distance and has no
        // time line, so it is compared whole.
        assertEquals(Arrays.asList("Luna", main.getString(R.string.tagg_locating_pet), "Get Directions", "Track Lost Pet"),
                infoBar(page));
        // Luna has moved on since her last fix.
        State state = StandInServerTestSupport.state();
        synchronized (state) {
            // Moves Luna 0.003° north in the State; at zoom 17 this is roughly 364 px upward on
            // the map. The fix the app gets next carries this position.
            house().pets.get(1).latitude = 39.7522;
        }

        final PetsFragment locating = page;
        // Built with the same string resource as outside(), with 0.9 in place of 0.7, so only the
        // distance argument has to match the bar.
        final String outside = main.getString(R.string.tagg_pet_outside_fence, 0.9);
        stepUntil("the new fix", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return infoBar(locating).contains(outside);
            }
        });
        synchronized (state) {
            // Shows that the server recorded a fine fix at or after the tap.
            assertTrue(house().pets.get(1).fineLocationTime >= asked);
        }
        // The marker has moved to the new fix and the map is on it.
        assertEquals(Arrays.asList(homePosition(), new LatLng(39.7522, LUNA.longitude)),
                positions(map(page).getMap().getMarkers()));
        // The camera stays at zoom 17, as in p1.
        assertEquals(17.0f, map(page).getMap().getCameraPosition().zoom, 0.01f);
    }

    @Test
    public void p4_trackLostPetStartsPollsAndStops() {
        // Re-puts the pets with Max, overriding the @Before setup. This happens before login, so
        // the app sees three pets from the start.
        putPets(true);
        MainActivity main = AppTestSupport.logInDemo();
        tutorialSeen();
        final PetsFragment page = openPetMap(main);
        tapMarker(map(page), lunaPosition());

        pauseAnimations();
        // clickAndStep runs 400 ms of frames after the tap, so the dialog appears and any bar
        // animation ends.
        clickAndStep(page.getView(), main.getString(R.string.tagg_track_lost_pet));
        assertEquals(Arrays.asList(main.getString(R.string.tagg_tracking_confirmation_message, "Luna"), "Cancel", "Track"),
                AppTestSupport.visibleTexts(dialog(main)));
        clickAndStep(dialog(main), main.getString(R.string.tagg_tracking_confirm));
        final State state = StandInServerTestSupport.state();
        // The condition reads both the State's tracking flag and the info bar under the monitor.
        // It passes only when the server and the app agree.
        stepUntil("tracking to start", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                synchronized (state) {
                    return house().pets.get(1).tracking && infoBar(page).contains("Stop Tracking");
                }
            }
        });

        // A second lost pet cannot be tracked at the same time.
        ShadowToast.reset();
        page.getView().findViewById(R.id.pets_center_button).performClick();
        frames();
        // After centring, Max's marker is tapped. The click on "Track Lost Pet" is scoped to the
        // info bar.
        tapMarker(map(page), maxPosition());
        clickAndStep(page.getView().findViewById(R.id.pets_info_bar), main.getString(R.string.tagg_track_lost_pet));
        assertEquals(main.getString(R.string.tagg_already_tracking_pet, "Luna"), ShadowToast.getTextOfLatestToast());

        // While tracking, the app polls the pets; each poll brings one more fix of Luna's trail.
        stepUntil(25000, "the tracking poll", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // Before the poll there are three markers: home, Luna and Max. A fourth means a
                // trail fix has arrived. The 25000 ms limit is wall-clock time, and each step also
                // moves the looper clock by 20 ms.
                return map(page).getMap().getMarkers().size() > 3;
            }
        });
        // The trail holds the fix of the start and the one of this poll; the newest has the circle.
        assertEquals(Arrays.asList(homePosition(), LUNA, new LatLng(39.7493, LUNA.longitude), MAX),
                positions(map(page).getMap().getMarkers()));
        // The fence circle is 100 m. The 10 m circles sit on the newest trail fix and on Max,
        // while the start fix at LUNA keeps its marker but has no circle.
        assertEquals("[Circle{center=" + homePosition() + ", radius=100.0}, Circle{center=" + new LatLng(39.7493, LUNA.longitude)
                + ", radius=10.0}, Circle{center=" + MAX + ", radius=10.0}]", map(page).getMap().getCircles().toString());

        // Centring again and tapping Luna's start fix brings her bar back with Stop Tracking.
        page.getView().findViewById(R.id.pets_center_button).performClick();
        frames();
        tapMarker(map(page), lunaPosition());
        clickAndStep(page.getView().findViewById(R.id.pets_info_bar), main.getString(R.string.tagg_stop_tracking));
        assertEquals(Arrays.asList(main.getString(R.string.tagg_stop_tracking_confirmation_message), "Cancel", "Stop"),
                AppTestSupport.visibleTexts(dialog(main)));
        clickAndStep(dialog(main), main.getString(R.string.tagg_stop_tracking_confirm));
        // Done only when the State's flag has cleared and the bar offers tracking again.
        stepUntil("tracking to stop", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                synchronized (state) {
                    return !house().pets.get(1).tracking && infoBar(page).contains("Track Lost Pet");
                }
            }
        });
    }

    /**
     * Stops tracking before its first poll, then lets the poll's time pass. Any uncaught exception
     * on any thread fails the test.
     */
    @Test
    public void trackingStoppedRightAfterItsStartEnds() {
        final List<Throwable> crashes = new ArrayList<Throwable>();
        // Uncaught exceptions from every thread are collected in crashes. The previous handler is
        // restored in finally, so later tests get it back even if this one fails.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                crashes.add(e);
            }
        });
        try {
            MainActivity main = AppTestSupport.logInDemo();
            tutorialSeen();
            final PetsFragment page = openPetMap(main);
            tapMarker(map(page), lunaPosition());
            pauseAnimations();
            clickAndStep(page.getView(), main.getString(R.string.tagg_track_lost_pet));
            clickAndStep(dialog(main), main.getString(R.string.tagg_tracking_confirm));
            final State state = StandInServerTestSupport.state();
            stepUntil("tracking to start", new AppTestSupport.Condition() {
                @Override
                public boolean holds() {
                    return infoBar(page).contains("Stop Tracking");
                }
            });
            // Wall-clock start of tracking. The wait below runs until more than 16000 ms have
            // passed since this point, not since the wait began.
            final long started = System.currentTimeMillis();

            // Stopped before the first tracking poll, 15 s after the start.
            clickAndStep(page.getView().findViewById(R.id.pets_info_bar), main.getString(R.string.tagg_stop_tracking));
            clickAndStep(dialog(main), main.getString(R.string.tagg_stop_tracking_confirm));
            stepUntil("tracking to stop", new AppTestSupport.Condition() {
                @Override
                public boolean holds() {
                    synchronized (state) {
                        return !house().pets.get(1).tracking && infoBar(page).contains("Track Lost Pet");
                    }
                }
            });
            // The first poll's time comes and goes without a pet to poll for.
            stepUntil(20000, "the time of the first poll", new AppTestSupport.Condition() {
                @Override
                public boolean holds() {
                    // Time spent stopping counts toward the 16 s, because it is measured from
                    // started.
                    return System.currentTimeMillis() - started > 16000;
                }
            });
            // Comparing with an empty list makes a failure print every collected throwable.
            assertEquals(new ArrayList<Throwable>(), crashes);
            assertTrue(infoBar(page).contains("Track Lost Pet"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void p5_directionsToAPetWithAnOldFixAskFirst() {
        MainActivity main = AppTestSupport.logInDemo();
        tutorialSeen();
        PetsFragment page = openPetMap(main);
        tapMarker(map(page), lunaPosition());

        // Luna's fix is 2 h 1 min old because of pet()'s locationTime, so the app asks first, with
        // 2 as the hours argument.
        page.getView().findViewById(R.id.pet_bar_item_directions_layout).performClick();
        AppTestSupport.settle();
        assertEquals(Arrays.asList(main.getString(R.string.tagg_confirm_directions_message_hours, 2), "Locate", "Get Directions"),
                AppTestSupport.visibleTexts(dialog(main)));
        // Choosing Get Directions in the dialog leads straight to the directions intent checked
        // below.
        AppTestSupport.clickText(dialog(main), main.getString(R.string.tagg_get_directions));

        Intent directions = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The expected data string holds Luna's coordinates, her name in parentheses and the
        // driving mode.
        assertEquals("http://maps.google.com/maps?daddr=" + lunaPosition().latitude + "," + lunaPosition().longitude
                + "(Luna)&mode=driving", directions.getDataString());
    }

    @Test
    public void directionsToAFreshFixNeedNoQuestion() {
        State state = StandInServerTestSupport.state();
        synchronized (state) {
            // A fix one minute old, set before login so the app loads it.
            house().pets.get(1).locationTime = System.currentTimeMillis() - 60000L;
        }
        MainActivity main = AppTestSupport.logInDemo();
        tutorialSeen();
        PetsFragment page = openPetMap(main);
        tapMarker(map(page), lunaPosition());

        page.getView().findViewById(R.id.pet_bar_item_directions_layout).performClick();
        AppTestSupport.settle();

        // No fragment under the dialog tag means no question was asked before the intent started.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("FRAGMENT_DIALOG"));
        assertTrue(Shadows.shadowOf(main).getNextStartedActivity().getDataString().contains("(Luna)&mode=driving"));
    }

    @Test
    public void p6_petActivityPageIsThePetsWebPage() {
        MainActivity main = AppTestSupport.logInDemo();
        tutorialSeen();
        View card = main.findViewById(R.id.dashboard_card_pets);
        pageOf((ViewPager) card.findViewById(R.id.card_pets_pager), "Luna").performClick();
        AppTestSupport.clickText(card, main.getString(R.string.tagg_activity));
        AppTestSupport.settle();

        final PetsFragment page = (PetsFragment) main.getActiveContentFragment();
        final WebView web = (WebView) page.getView().findViewById(R.id.pets_activity_web_view);
        // The expected URL is the server's base URL, the page path, its fixed id and CUSTOMER. The
        // pet's id is then added as petid: 82 for Luna and 81 for Rex.
        final String activityPage = StandInServerTestSupport.baseUrl() + "webview/pet-activity?id=11&customer=" + CUSTOMER;
        AppTestSupport.waitUntil("Luna's activity page", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // Compared with the last URL the WebView shadow loaded, so an earlier load alone
                // does not satisfy the wait.
                return (activityPage + "&petid=82").equals(Shadows.shadowOf(web).getLastLoadedUrl());
            }
        });
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.pets_activity_web_view_layout).getVisibility());
        assertEquals("Luna", textOf(page.getView(), R.id.pets_activity_dropdown_pet_name));

        // With two pets the drop-down picks whose activity is shown.
        page.getView().findViewById(R.id.pets_activity_dropdown_layout).performClick();
        AppTestSupport.settle();
        // The dialog lists the pets in the State's order, so row 0 is Rex.
        ListView pets = (ListView) dialog(main).findViewById(R.id.dialog_body_item_list);
        assertEquals(Arrays.asList("Rex", "Luna"), AppTestSupport.visibleTexts(pets));
        pets.performItemClick(pets.getChildAt(0), 0, 0);
        AppTestSupport.waitUntil("Rex's activity page", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return (activityPage + "&petid=81").equals(Shadows.shadowOf(web).getLastLoadedUrl());
            }
        });
        assertEquals("Rex", textOf(page.getView(), R.id.pets_activity_dropdown_pet_name));
    }

    @Test
    public void petActivityPageAskingToLeaveKeepsThePets() {
        MainActivity main = AppTestSupport.logInDemo();
        tutorialSeen();
        View card = main.findViewById(R.id.dashboard_card_pets);
        pageOf((ViewPager) card.findViewById(R.id.card_pets_pager), "Luna").performClick();
        AppTestSupport.clickText(card, main.getString(R.string.tagg_activity));
        AppTestSupport.settle();
        PetsFragment page = (PetsFragment) main.getActiveContentFragment();
        final WebView web = (WebView) page.getView().findViewById(R.id.pets_activity_web_view);
        AppTestSupport.waitUntil("Luna's activity page", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // Any loaded URL is enough; the test only needs a page to extend.
                return Shadows.shadowOf(web).getLastLoadedUrl() != null;
            }
        });

        // AppAction=1 (leave the web view) in the pets' page, which is no web view page of its own.
        Shadows.shadowOf(web).getWebViewClient().onPageStarted(web, Shadows.shadowOf(web).getLastLoadedUrl() + "&AppAction=1", null);
        // The WebView client's onPageStarted was called directly with the loaded URL plus
        // AppAction=1. The check below expects the pets fragment to stay active.
        AppTestSupport.settle();
        assertEquals(page, main.getActiveContentFragment());
    }

    @Test
    public void p7_editPetSettingsSavesThemToTheService() {
        MainActivity main = AppTestSupport.logInDemo();
        final PetSettingsFragment settings = openPetSettings(main);
        // clickText on Luna's name in the list opens her form.
        AppTestSupport.clickText(settings.getView(), "Luna");

        View form = settings.getView().findViewById(R.id.pet_settings_pet_layout);
        assertEquals(View.VISIBLE, form.getVisibility());
        assertEquals("Luna", textOf(form, R.id.pet_settings_pet_name));
        // The form shows the values pet() wrote for Luna: breed Persian and weight 10.
        assertEquals("Persian", textOf(form, R.id.pet_settings_pet_breed_text));
        assertEquals("10 lbs", textOf(form, R.id.pet_settings_pet_weight_text));

        ((EditText) form.findViewById(R.id.pet_settings_pet_name)).setText("Bella");
        // Luna is a cat: the breed list is the cats' one, in name order.
        form.findViewById(R.id.pet_settings_pet_breed).performClick();
        AppTestSupport.settle();
        // The row is found by Siamese's index in CatBreedEnum.VALUES. pickItem asserts that this
        // row reads "Siamese", so a list out of that order fails there.
        int siamese = Arrays.asList(CatBreedEnum.VALUES).indexOf(CatBreedEnum.SIAMESE);
        pickItem(main, siamese, "Siamese");
        form.findViewById(R.id.pet_settings_pet_weight).performClick();
        AppTestSupport.settle();
        // Row 11 is asserted to read "12 lbs".
        pickItem(main, 12 - 1, "12 lbs");
        ((EditText) form.findViewById(R.id.pet_settings_pet_activity_goal)).setText("6000");
        assertEquals("Siamese", textOf(form, R.id.pet_settings_pet_breed_text));

        ShadowToast.reset();
        settings.getView().findViewById(R.id.pet_settings_save_button).performClick();
        // Waits on the toast count because the save's answer arrives from a request thread.
        AppTestSupport.waitUntil("the save", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return ShadowToast.shownToastCount() > 0;
            }
        });
        // The form is closed by what the answer posts after its toasts.
        AppTestSupport.settle();
        assertEquals(main.getString(R.string.tagg_settings_toast_settings_saved_detail, "Bella"),
                ShadowToast.getTextOfLatestToast());
        State state = StandInServerTestSupport.state();
        synchronized (state) {
            // The State's Luna now holds the form's values: name Bella, Siamese's id, weight 12
            // and the goal 6000 read from the text field.
            State.Pet luna = house().pets.get(1);
            assertEquals("Bella", luna.name);
            assertEquals(CatBreedEnum.SIAMESE.id(), luna.breed);
            assertEquals(12.0, luna.weight, 0.0);
            assertEquals(6000.0, luna.dailyActivityGoal, 0.0);
        }
        // With two pets the list comes back, with the new name.
        assertEquals(View.GONE, form.getVisibility());
        assertTrue(AppTestSupport.visibleTexts(settings.getView()).containsAll(Arrays.asList("Rex", "Bella")));
    }

    @Test
    public void petSettingsCheckTheNameAndReportARefusedSave() {
        MainActivity main = AppTestSupport.logInDemo();
        PetSettingsFragment settings = openPetSettings(main);
        AppTestSupport.clickText(settings.getView(), "Luna");
        View form = settings.getView().findViewById(R.id.pet_settings_pet_layout);
        EditText name = (EditText) form.findViewById(R.id.pet_settings_pet_name);
        View save = settings.getView().findViewById(R.id.pet_settings_save_button);

        name.setText("");
        save.performClick();
        AppTestSupport.settle();
        // Checked after settle alone, with no wait on a request thread.
        assertEquals(main.getString(R.string.tagg_settings_toast_missing_name), ShadowToast.getTextOfLatestToast());

        name.setText("Rex");
        save.performClick();
        AppTestSupport.settle();
        // Rex is the other pet's name, so the save reports it as a duplicate.
        assertEquals(main.getString(R.string.tagg_settings_toast_duplicate_name, "Rex"), ShadowToast.getTextOfLatestToast());

        // A goal that is not a number goes out as 0, which the service refuses.
        name.setText("Bella");
        ((EditText) form.findViewById(R.id.pet_settings_pet_activity_goal)).setText("lots");
        // Reset so the wait below counts only this save's toast.
        ShadowToast.reset();
        save.performClick();
        AppTestSupport.waitUntil("the refused save", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return ShadowToast.shownToastCount() > 0;
            }
        });
        assertEquals(main.getString(R.string.tagg_settings_toast_settings_error), ShadowToast.getTextOfLatestToast());
        // After the refusal the form stays open, and the State keeps Luna's old name.
        assertEquals(View.VISIBLE, form.getVisibility());
        State state = StandInServerTestSupport.state();
        synchronized (state) {
            assertEquals("Luna", house().pets.get(1).name);
        }
    }

    @Test
    public void petSettingsSavedThenLeftStillReachTheList() {
        MainActivity main = AppTestSupport.logInDemo();
        PetSettingsFragment settings = openPetSettings(main);
        AppTestSupport.clickText(settings.getView(), "Luna");
        View form = settings.getView().findViewById(R.id.pet_settings_pet_layout);
        ((EditText) form.findViewById(R.id.pet_settings_pet_name)).setText("Bella");

        ShadowToast.reset();
        State state = StandInServerTestSupport.state();
        // The service answers only once the form has been left with Cancel.
        synchronized (state) {
            // Cancel is clicked before the monitor is released, so the form has already been left
            // when the save's toast appears.
            settings.getView().findViewById(R.id.pet_settings_save_button).performClick();
            settings.getView().findViewById(R.id.pet_settings_cancel_button).performClick();
        }
        AppTestSupport.waitUntil("the save", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return ShadowToast.shownToastCount() > 0;
            }
        });
        AppTestSupport.settle();
        // Expects the plain saved message, not the detailed one with the name that p7 sees.
        assertEquals(main.getString(R.string.tagg_settings_toast_settings_saved), ShadowToast.getTextOfLatestToast());
        synchronized (state) {
            assertEquals("Bella", house().pets.get(1).name);
        }
        // The list reached through Cancel shows the saved name.
        assertEquals(Arrays.asList("Rex", "Bella"),
                AppTestSupport.visibleTexts(settings.getView().findViewById(R.id.pet_settings_pet_list)));
    }

    @Test
    public void p8_trackerIssuesListTheTroublesAndEachTracker() {
        String trouble = "Luna's tracker is not responding";
        State state = StandInServerTestSupport.state();
        synchronized (state) {
            house().troubles.add(trouble);
            // The trouble text is also its key in troubleTypes, mapped to 7. The house then
            // reports it with its troubles.
            house().troubleTypes.put(trouble, 7);
            // Luna's tracker is marked as not responding, which both the card and the issue page
            // show for her.
            house().pets.get(1).trackerResponding = false;
        }
        MainActivity main = AppTestSupport.logInDemo();
        tutorialSeen();
        // The pets card tells of it too.
        View luna = pageOf((ViewPager) main.findViewById(R.id.card_pets_pager), "Luna");
        // card_pets_pager is looked up from the activity's root view, and Luna's page must be
        // among the pages already created.
        assertTrue(AppTestSupport.visibleTexts(luna).contains(main.getString(R.string.tagg_card_issue)));
        View issues = main.findViewById(R.id.dashboard_card_issues);
        AppTestSupport.clickText(issues, trouble);
        AppTestSupport.settle();

        // getActiveContentFragment returns an AlarmFragment here; its class is compared with
        // TrackerIssueFragment.
        AlarmFragment page = main.getActiveContentFragment();
        assertEquals(TrackerIssueFragment.class, page.getClass());
        // Rex's battery of 80 comes from his server data, not from putPets.
        assertEquals(Arrays.asList(main.getString(R.string.tracker_issue_title), trouble, main.getString(R.string.tagg_your_pets),
                "Rex", main.getString(R.string.tracker_issue_battery, 80),
                "Luna", main.getString(R.string.tracker_issue_not_responding),
                main.getString(R.string.menu_pets), main.getString(R.string.live_video_cant_connect_contact_support)),
                AppTestSupport.visibleTexts(page.getView()));

        AppTestSupport.clickText(page.getView(), main.getString(R.string.live_video_cant_connect_contact_support));
        AppTestSupport.settle();
        assertEquals(WebViewCallDealerFragment.class, main.getActiveContentFragment().getClass());
        // Back from the support page returns to the issue page, whose Pets entry then opens
        // PetsFragment.
        main.onBackPressed();
        AppTestSupport.settle();
        AppTestSupport.clickText(main.getActiveContentFragment().getView(), main.getString(R.string.menu_pets));
        AppTestSupport.settle();
        assertEquals(PetsFragment.class, main.getActiveContentFragment().getClass());
    }

    // ------------------------------------------------------------------ helpers

    private static State.Customer house() {
        // Looks the customer up by the demo user and CUSTOMER on every call, so callers that read
        // or change pets or troubles must hold the State monitor.
        return StandInServerTestSupport.customer(StandInServerTestSupport.DEMO_USERNAME, CUSTOMER);
    }

    /** Rex inside the Home fence, Luna 0.7 mi away with a 2 hours old fix, and Max too when asked. */
    private static void putPets(boolean withMax) {
        State state = StandInServerTestSupport.state();
        synchronized (state) {
            State.Customer house = house();
            long now = System.currentTimeMillis();
            // The Rex object is reused and reset field by field, so tracking, session or locate
            // values left by an earlier test do not carry over.
            State.Pet rex = sRex;
            house.pets.clear();
            rex.name = "Rex";
            rex.hasTracker = true;
            rex.trackerResponding = true;
            rex.tracking = false;
            rex.trackingSessionId = "";
            rex.locateDoneAt = 0;
            // Rex is 0.0002° of latitude north of the house point, about 22 m away.
            rex.latitude = house.latitude + 0.0002;
            rex.longitude = house.longitude;
            house.pets.add(rex);
            // Luna gets kind 2, the Persian breed and 25% battery. Max gets kind 1, breed 0 and
            // 70% battery.
            house.pets.add(pet(82, "Luna", 2, CatBreedEnum.PERSIAN.id(), "Persian", LUNA, 25, now));
            if (withMax) {
                house.pets.add(pet(83, "Max", 1, 0, "Mixed", MAX, 70, now));
            }
        }
    }

    /**
     * Builds a pet with a 2 h 1 min old fix and Rex's fence. sRex must already be set.
     */
    private static State.Pet pet(int id, String name, int kind, int breed, String breedName, LatLng position,
                                 int battery, long now) {
        State.Pet pet = new State.Pet();
        pet.id = id;
        pet.name = name;
        pet.pawColor = "3366CC";
        pet.kind = kind;
        pet.breed = breed;
        pet.breedDescription = breedName;
        pet.gender = 2;
        pet.weight = 10;
        pet.height = 10;
        // The birthday is three 365-day years before now.
        pet.birthday = now - 3L * 365 * 86400000L;
        pet.dailyActivityGoal = 4000;
        // activityToday is battery percent of the 4000 goal: 25 gives 1000 and 70 gives 2800. The
        // multiplication comes first, so integer division does not cut it to 0.
        pet.activityToday = 4000 * battery / 100;
        pet.battery = battery;
        pet.latitude = position.latitude;
        pet.longitude = position.longitude;
        // Two hours plus 60 s before now, so the fix is already more than two hours old when the
        // test starts. The fine fix and sync times share this value.
        pet.locationTime = now - 2 * 3600000L - 60000L;
        pet.fineLocationTime = pet.locationTime;
        pet.syncTime = pet.locationTime;
        pet.batteryStatusTime = now;
        // Shares Rex's fence object rather than copying it.
        pet.fence = sRex.fence;
        return pet;
    }

    private static LatLng homePosition() {
        // The home marker and fence circle are centred on the house's first pet fence, so that
        // fence must exist.
        State.PetFence fence = house().petFences.get(0);
        return new LatLng(fence.latitude, fence.longitude);
    }

    private static LatLng lunaPosition() {
        return LUNA;
    }

    private static LatLng maxPosition() {
        return MAX;
    }

    private static String outside(MainActivity main) {
        // 0.7 is the distance argument of Luna's outside-fence line.
        return main.getString(R.string.tagg_pet_outside_fence, 0.7);
    }

    private static void tutorialSeen() {
        // Sets the session flag that the tutorial sets for itself in p2.
        StandInServerTestSupport.application().getSessionInfoAdapter().setTaggTutorialCompleted(true);
    }

    /** Opens Pets from the menu and waits for the markers of the pets and every answer. */
    private static PetsFragment openPetMap(MainActivity main) {
        // With the flag set, the menu entry shows the map rather than starting the tutorial.
        tutorialSeen();
        final PetsFragment page = (PetsFragment) AppTestSupport.openMenuEntry(main, R.string.menu_pets);
        AppTestSupport.waitUntil("the pet markers", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // getMap() is checked for null before its markers are read.
                return map(page).getMap() != null && !map(page).getMap().getMarkers().isEmpty();
            }
        });
        // Another answer of the pets may still be on its way; it draws the map anew.
        AppTestSupport.waitForRequestThreads();
        AppTestSupport.settle();
        return page;
    }

    private static PetSettingsFragment openPetSettings(MainActivity main) {
        // Goes through the map's settings button and asserts that both pets are listed.
        PetsFragment page = openPetMap(main);
        page.getView().findViewById(R.id.pets_settings_button).performClick();
        AppTestSupport.settle();
        PetSettingsFragment settings = (PetSettingsFragment) main.getActiveContentFragment();
        assertEquals(Arrays.asList("Rex", "Luna"),
                AppTestSupport.visibleTexts(settings.getView().findViewById(R.id.pet_settings_pet_list)));
        return settings;
    }

    private static MapView map(PetsFragment page) {
        return (MapView) page.getView().findViewById(R.id.pets_map_view);
    }

    private static List<String> infoBar(PetsFragment page) {
        return AppTestSupport.visibleTexts(page.getView().findViewById(R.id.pets_info_bar));
    }

    /** The info bar without its third line, the time of the fix. */
    private static List<String> withoutTime(List<String> bar) {
        // The size is checked first, with the bar as the message, so a locating or shorter bar
        // fails here rather than on an index.
        assertEquals(bar.toString(), 5, bar.size());
        return Arrays.asList(bar.get(0), bar.get(1), bar.get(3), bar.get(4));
    }

    private static List<LatLng> positions(List<Marker> markers) {
        // Keeps the order of getMarkers, since the tests compare positions as ordered lists.
        LatLng[] positions = new LatLng[markers.size()];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = markers.get(i).getPosition();
        }
        return Arrays.asList(positions);
    }

    private static View pageOf(ViewPager pager, String petName) {
        // Only pages the pager has already created are searched. Otherwise the method throws an
        // AssertionError naming the pet.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (AppTestSupport.visibleTexts(pager.getChildAt(i)).contains(petName)) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("No page of " + petName);
    }

    private static String textOf(View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }

    /** The view of the dialog on screen. */
    private static View dialog(MainActivity main) {
        // Finds the dialog by the tag FRAGMENT_DIALOG. Its decor view holds both message and
        // buttons for visibleTexts and clickText.
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("FRAGMENT_DIALOG");
        assertNotNull("no dialog", dialog);
        return dialog.getDialog().getWindow().getDecorView();
    }

    /** Taps the row of the dialog's list at the position, checking that it shows the text. */
    private static void pickItem(MainActivity main, int position, String text) {
        ListView list = (ListView) dialog(main).findViewById(R.id.dialog_body_item_list);
        // getView(position, null, list) builds the row anew from the adapter, so rows off screen
        // can be checked and clicked. position serves as both position and id.
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(text, ((android.widget.TextView) row.findViewById(android.R.id.text1)).getText().toString());
        list.performItemClick(row, position, position);
        AppTestSupport.settle();
    }

    /** Taps the map view where the marker at that position is drawn. */
    private static void tapMarker(MapView view, LatLng position) {
        // The camera target sits at the view's centre, and offsets in 256-unit world coordinates
        // are scaled by 2^zoom. At zoom 17 the scale is 131072, so 0.0001° of longitude becomes
        // 0.0001/360*256*131072, about 9.3 px.
        CameraPosition camera = view.getMap().getCameraPosition();
        double scale = Math.pow(2, camera.zoom);
        float x = (float) (view.getWidth() / 2.0 + (worldX(position.longitude) - worldX(camera.target.longitude)) * scale);
        float y = (float) (view.getHeight() / 2.0 + (worldY(position.latitude) - worldY(camera.target.latitude)) * scale);
        // Fails rather than tapping a point outside the view.
        assertTrue("marker off the map at " + x + "," + y, x >= 0 && y >= 0 && x < view.getWidth() && y < view.getHeight());
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms later at the same point make a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Lets the info bar slide in before the caller reads it.
        frames();
    }

    /** Web Mercator, 256 units round the world, as the map draws. */
    private static double worldX(double longitude) {
        // Maps -180° to 0 and 180° to 256; Luna's -104.9853 gives (75.0147/360)*256, about 53.34.
        return (longitude + 180.0) / 360.0 * 256.0;
    }

    private static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        // The equator maps to 128, and north gives smaller values. Near 39.75°, 0.001° of latitude
        // is about 9.25e-4 units, about 121 px at zoom 17.
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256.0;
    }

    /**
     * A marker that pulses (a pet being located or tracked) animates for ever, and an endless
     * animation keeps Robolectric's frames coming in a single idle of the main looper. From here on
     * frames only come when step() moves the clock on.
     */
    private static void pauseAnimations() {
        // Stays paused for the rest of the test run unless it is unset.
        ShadowChoreographer.setPaused(true);
    }

    /** One frame: what the request thread posted, then 20 ms of the main looper's clock. */
    private static void step() {
        try {
            // The real 20 ms sleep gives the server and request threads time to post their work.
            // The looper's clock then moves 20 ms and runs what is due.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of dropping it.
            Thread.currentThread().interrupt();
        }
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }

    /** Enough frames for the info bar to slide in or out (250 ms). */
    private static void frames() {
        // 20 steps give 400 ms of looper time, more than the 250 ms slide.
        for (int i = 0; i < 20; i++) {
            step();
        }
    }

    private static void clickAndStep(View root, String text) {
        AppTestSupport.clickText(root, text);
        frames();
    }

    private static void stepUntil(String what, AppTestSupport.Condition condition) {
        stepUntil(StandInServerTestSupport.TIMEOUT_MILLIS, what, condition);
    }

    private static void stepUntil(long millis, String what, AppTestSupport.Condition condition) {
        // The deadline is wall-clock time. The condition is checked before each step, so no step
        // runs if it already holds, and a timeout throws an AssertionError naming what was
        // awaited.
        long deadline = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            step();
        }
    }
}
