package com.lorvirio.alarmmobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lorvirio.alarmmobile.android.activity.MainActivity;
import com.lorvirio.alarmmobile.android.fragment.CameraNotRespondingFragment;
import com.lorvirio.alarmmobile.android.fragment.CardVideoFragment;
import com.lorvirio.alarmmobile.android.fragment.DashboardFragment;
import com.lorvirio.alarmmobile.android.fragment.FullscreenLiveVideoFragment;
import com.lorvirio.alarmmobile.android.fragment.VideoFragment;
import com.lorvirio.alarmmobile.android.fragment.WebViewCallDealerFragment;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.standin.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Live video jobs V1-V4 and V9: the dashboard video card, full-screen live video, pan/tilt,
 * record now and the camera-not-responding screen. Without direct-streaming permission (1208,
 * withheld by the stand-in) the app streams through FrameRequester, one GetRawVideoFrame after
 * another; the stand-in counts the frames it sends per camera.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {

    private static final String DRIVEWAY = "Driveway";
    private static final String BACK_YARD = "Back Yard";

    /**
     * Runs once for the class, so every test shares one server and one State; whatever a test
     * changes in State carries into the tests after it unless it is undone.
     */
    @BeforeClass
    public static void startServer() {
        StandInServerTestSupport.start();
    }

    /** A stream left running would keep requesting frames through the tests that follow. */
    @After
    public void stopStreaming() {
        // Runs even when a test fails, so a failed test does not leave frame requests running that
        // would move another test's frame counts.
        AppTestSupport.stopMain();
    }

    @Test
    public void v1_theVideoCardStreamsTheChosenCamera() {
        // The card view is fetched once here and reused, so every later lookup in this test reads
        // the same dashboard instance.
        MainActivity main = AppTestSupport.logInDemo();
        final View card = videoCard(main).getView();
        ImageView frame = (ImageView) card.findViewById(R.id.video_card_camera_frame);
        // The preview arrives asynchronously, so the test first waits for the splash layout
        // instead of asserting right after login.
        AppTestSupport.waitUntil("the video card's splash", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return card.findViewById(R.id.video_card_camera_start_layout).getVisibility() == View.VISIBLE;
            }
        });

        // The splash: the first camera's preview (the stand-in's 4:3 picture, not the bundled 16:9
        // default), dimmed under the play button.
        assertEquals(DRIVEWAY, AppTestSupport.text(card, R.id.video_card_camera_name));
        assertEquals(View.VISIBLE, card.findViewById(R.id.video_card_camera_start_layout).getVisibility());
        android.graphics.Bitmap preview = ((BitmapDrawable) frame.getDrawable()).getBitmap();
        // Integer arithmetic checks a 4:3 bitmap, e.g. a width of 320 gives 320*3/4 = 240 and the
        // height must be exactly 240; a 16:9 picture of width 320 (height 180) would fail.
        assertEquals(preview.getWidth() * 3 / 4, preview.getHeight());
        // Half alpha is the dimmed splash; the same frame view must return to alpha 1 once frames
        // are streaming.
        assertEquals(0.5f, frame.getAlpha(), 0.01f);

        card.findViewById(R.id.video_card_camera_start_glyph).performClick();
        // Waiting for two frames rather than one means the stream has gone past its first
        // response, so the later visibility checks see steady streaming rather than the start-up
        // state.
        waitForFrames(main, DRIVEWAY, 2);
        assertEquals(View.GONE, card.findViewById(R.id.video_card_camera_start_layout).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.video_card_camera_progress_bar).getVisibility());
        assertEquals(1f, frame.getAlpha(), 0.01f);
        // Frames are drawn across the card's width (the stand-in's 320x240 frames, scaled).
        BitmapDrawable drawn = (BitmapDrawable) frame.getDrawable();
        // The drawn bitmap's width equals the frame layout's width, e.g. a 1080-pixel card gives a
        // 1080x810 bitmap under the 3/4 check that follows.
        assertEquals(card.findViewById(R.id.video_card_camera_frame_layout).getWidth(), drawn.getBitmap().getWidth());
        assertEquals(drawn.getBitmap().getWidth() * 3 / 4, drawn.getBitmap().getHeight());
        assertTrue(keepsScreenOn(main));

        // The camera drop-down: choosing the other camera streams that one instead.
        AppTestSupport.clickText(card, DRIVEWAY);
        // The first click opens the drop-down under the current camera's name and the second picks
        // the other entry; both go through on-screen text, so the names must be visible.
        AppTestSupport.clickText(card, BACK_YARD);
        assertEquals(BACK_YARD, AppTestSupport.text(card, R.id.video_card_camera_name));
        // Waiting for Back Yard frames before reading the Driveway count lets any Driveway request
        // still in flight at the switch land first, so it cannot be blamed on the new stream.
        waitForFrames(main, BACK_YARD, 2);
        int drivewayFrames = framesSent(DRIVEWAY);
        waitForFrames(main, BACK_YARD, 2);
        // The Driveway count must not move at all while two more Back Yard frames arrive, which
        // shows that switching cameras ended the old stream rather than running two streams.
        assertEquals(drivewayFrames, framesSent(DRIVEWAY));

        // Leaving the dashboard stops the stream and lets the screen sleep again.
        AppTestSupport.openMenuEntry(main, R.string.menu_locks);
        assertStreamStopped(BACK_YARD);
        assertFalse(keepsScreenOn(main));
    }

    @Test
    public void v2_fullScreenLiveVideoStreamsAndSwitchesCameras() {
        MainActivity main = AppTestSupport.logInDemo();
        // The full-screen button sits on the dashboard card, so this must happen while the
        // dashboard is the active content fragment.
        videoCard(main).getView().findViewById(R.id.video_card_camera_fullscreen_button).performClick();
        AppTestSupport.settle();
        // The cast fails with ClassCastException if the button opened anything other than the
        // full-screen page, so it doubles as a check.
        FullscreenLiveVideoFragment fullscreen = (FullscreenLiveVideoFragment) main.getActiveContentFragment();
        View page = fullscreen.getView();

        waitForFrames(main, DRIVEWAY, 2);
        // Full screen hides the activity's own action bar; the dashboard test does not check this
        // bar.
        assertEquals(View.GONE, main.findViewById(R.id.main_action_bar).getVisibility());
        assertEquals(DRIVEWAY, AppTestSupport.text(page, R.id.fullscreen_video_camera_selector_camera_name));
        ImageView frame = (ImageView) page.findViewById(R.id.fullscreen_video_image_frame);
        assertEquals(View.VISIBLE, frame.getVisibility());
        // Frames fill the height of the screen.
        assertEquals(frame.getHeight(), ((BitmapDrawable) frame.getDrawable()).getBitmap().getHeight());

        // Same two-click drop-down as on the card, but on the full-screen page's own selector.
        AppTestSupport.clickText(page, DRIVEWAY);
        AppTestSupport.clickText(page, BACK_YARD);
        waitForFrames(main, BACK_YARD, 2);
        assertEquals(BACK_YARD, AppTestSupport.text(page, R.id.fullscreen_video_camera_selector_camera_name));

        // Minimize returns to the dashboard and the full-screen stream stops.
        page.findViewById(R.id.fullscreen_video_minimize_button).performClick();
        AppTestSupport.settle();
        assertTrue(main.getActiveContentFragment() instanceof DashboardFragment);
        assertStreamStopped(BACK_YARD);
    }

    @Test
    public void v3_presetsAndTapToCentreMoveThePanTiltCamera() {
        // The camera object returned is the live one inside State, so writes to it change what the
        // server reports.
        State.Camera driveway = camera(DRIVEWAY);
        // Centring the camera at 50,50 before login gives a known start, so every later target
        // (80,50, then 25,75, then 20,50) is a change that can be observed.
        synchronized (StandInServerTestSupport.state()) {
            driveway.x = 50;
            driveway.y = 50;
        }
        MainActivity main = AppTestSupport.logInDemo();
        View card = videoCard(main).getView();
        card.findViewById(R.id.video_card_camera_start_glyph).performClick();
        waitForFrames(main, DRIVEWAY, 1);

        // Presets from the card: the camera turns to "Street", the second of its two presets.
        card.findViewById(R.id.video_card_camera_presets_button).performClick();
        AppTestSupport.clickListItem(dialogView(main), "Street");
        // Street is expected at 80,50: only x differs from the start, so a wrong preset or no move
        // leaves the wait unmet.
        waitUntilCamera("the Street preset", DRIVEWAY, 80, 50);

        // In full screen a tap on the picture centres the camera there.
        card.findViewById(R.id.video_card_camera_fullscreen_button).performClick();
        AppTestSupport.settle();
        View page = main.getActiveContentFragment().getView();
        waitForFrames(main, DRIVEWAY, 2);
        ImageView frame = (ImageView) page.findViewById(R.id.fullscreen_video_image_frame);
        // The tap lands a quarter across and three quarters down the frame; the expected camera
        // position of 25,75 matches those fractions on the 0..100 scale the other expected
        // positions use.
        tap(frame, frame.getWidth() / 4f, frame.getHeight() * 3 / 4f);
        View target = page.findViewById(R.id.fullscreen_video_pan_tilt_click_target);
        // The click-target mark must show right after the touch, before the camera has moved.
        assertEquals(View.VISIBLE, target.getVisibility());
        waitUntilCamera("the tap's point", DRIVEWAY, 25, 75);
        // The target mark fades out and is gone after two seconds.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, target.getVisibility());

        // Full-screen presets as well.
        page.findViewById(R.id.fullscreen_video_presets_button).performClick();
        AppTestSupport.clickListItem(dialogView(main), "Door");
        // Door is expected at 20,50, so this preset swings x back past the centre from the tap's
        // 25.
        waitUntilCamera("the Door preset", DRIVEWAY, 20, 50);
        page.findViewById(R.id.fullscreen_video_minimize_button).performClick();
        // Minimizing before the test ends stops the full-screen stream in addition to the @After
        // cleanup.
        AppTestSupport.settle();
    }

    @Test
    public void v4_recordNowSavesAClipAfterTheConfirmation() {
        MainActivity main = AppTestSupport.logInDemo();
        View card = videoCard(main).getView();
        card.findViewById(R.id.video_card_camera_start_glyph).performClick();
        waitForFrames(main, DRIVEWAY, 1);
        // Only clips described "Record Now" are counted, and the baseline is taken before any
        // dialog, so clips left by earlier tests or of other kinds do not affect the checks.
        int clips = clipCount("Record Now");

        // Cancel records nothing.
        card.findViewById(R.id.video_card_camera_record_now_button).performClick();
        View dialog = dialogView(main);
        assertTrue(AppTestSupport.visibleTexts(dialog).contains(main.getString(R.string.live_video_recording_dialog_title)));
        // The negative button is found by its string resource text, so the check holds in whatever
        // language the resources provide.
        AppTestSupport.clickText(dialog, main.getString(R.string.generic_dialog_cancel_button_negative));
        AppTestSupport.settle();
        // The count is compared right after the cancel, with no wait, which checks that cancel
        // sends nothing rather than waiting for a clip that never comes.
        assertEquals(clips, clipCount("Record Now"));

        card.findViewById(R.id.video_card_camera_record_now_button).performClick();
        // The confirming button is labelled "Dismiss".
        AppTestSupport.clickText(dialogView(main), main.getString(R.string.generic_dialog_dismiss));
        AppTestSupport.settle();
        // The toast appears at once, while the clip is written on the server side, hence the
        // separate wait that follows.
        assertEquals(main.getString(R.string.live_video_recording_toast), ShadowToast.getTextOfLatestToast());
        // The wait uses >=, so one extra clip beyond the expected one does not fail the test.
        waitUntilClips(clips + 1);
        // Leaving the dashboard ends the stream started in this test.
        AppTestSupport.openMenuEntry(main, R.string.menu_locks);
    }

    @Test
    public void v9_cameraNotRespondingOffersLiveVideoAndSupport() {
        State state = StandInServerTestSupport.state();
        // The demo customer is looked up through the same helper the other tests use, so the
        // trouble is added to the house the app logs into.
        State.Customer house = StandInServerTestSupport.customer(StandInServerTestSupport.DEMO_USERNAME, 1001);
        String trouble = "Camera not responding: Driveway";
        // The trouble is added before login so the dashboard lists it when first built; type 2 is
        // stored against the same text key.
        synchronized (state) {
            house.troubles.add(trouble);
            house.troubleTypes.put(trouble, 2);
        }
        try {
            MainActivity main = AppTestSupport.logInDemo();
            // The trouble is clicked by its text inside the dashboard layout, so the string must
            // match exactly what was stored.
            AppTestSupport.clickText(main.findViewById(R.id.dashboard_linear_layout), trouble);
            AppTestSupport.settle();
            CameraNotRespondingFragment help = (CameraNotRespondingFragment) main.getActiveContentFragment();

            help.getView().findViewById(R.id.camera_not_responding_live_video).performClick();
            AppTestSupport.settle();
            final VideoFragment video = (VideoFragment) main.getActiveContentFragment();
            // The live-video button opens VideoFragment with SAVED_VIDEO_MODE false, i.e. the live
            // view rather than saved clips.
            assertFalse(video.getArguments().getBoolean("SAVED_VIDEO_MODE"));
            // The wait is on Back Yard, and Driveway is asserted afterwards, so both cameras must
            // be listed, including the one named in the trouble.
            AppTestSupport.waitUntil("the live cameras", new AppTestSupport.Condition() {
                @Override
                public boolean holds() {
                    return AppTestSupport.visibleTexts(video.getView()).contains(BACK_YARD);
                }
            });
            assertTrue(AppTestSupport.visibleTexts(video.getView()).contains(DRIVEWAY));

            // Back returns to the camera-not-responding page, and its view is fetched again
            // because the active fragment changed.
            main.onBackPressed();
            AppTestSupport.settle();
            main.getActiveContentFragment().getView().findViewById(R.id.camera_not_responding_contact_support)
                    .performClick();
            AppTestSupport.settle();
            assertTrue(main.getActiveContentFragment() instanceof WebViewCallDealerFragment);
        } finally {
            // Both the list entry and its type mapping are removed so the next login shows no
            // trouble card.
            synchronized (state) {
                house.troubles.remove(trouble);
                house.troubleTypes.remove(trouble);
            }
        }
    }

    /**
     * A camera that sends no frame shows "can't connect"; the troubleshoot dialog retries (and the
     * camera, answering again, streams) or opens the support page.
     */
    @Test
    public void aCameraThatDoesNotAnswerCanBeRetriedOrReportedToSupport() {
        MainActivity main = AppTestSupport.logInDemo();
        View card = videoCard(main).getView();
        State.Camera driveway = camera(DRIVEWAY);
        // The real mac is saved before it is replaced so the finally block can always put it back.
        String mac = driveway.mac;
        State state = StandInServerTestSupport.state();
        synchronized (state) {
            driveway.mac = "00:00:00:00:00:00";
        }
        try {
            card.findViewById(R.id.video_card_camera_start_glyph).performClick();
            final View cantConnect = card.findViewById(R.id.video_card_camera_cant_connect_layout);
            AppTestSupport.waitUntil("can't connect", new AppTestSupport.Condition() {
                @Override
                public boolean holds() {
                    return cantConnect.getVisibility() == View.VISIBLE;
                }
            });
            // While the camera cannot be reached the screen is allowed to sleep, unlike during
            // streaming.
            assertFalse(keepsScreenOn(main));

            card.findViewById(R.id.video_card_troubleshoot).performClick();
            View dialog = dialogView(main);
            assertTrue(AppTestSupport.visibleTexts(dialog).contains(
                    main.getString(R.string.card_video_troubleshoot_dialog_message)));
            // The mac is restored before Retry is clicked, so the retried request finds the camera
            // and streams.
            synchronized (state) {
                driveway.mac = mac;
            }
            AppTestSupport.clickText(dialog, main.getString(R.string.live_video_cant_connect_retry));
            waitForFrames(main, DRIVEWAY, 2);
            // A successful retry must hide the can't-connect layout again.
            assertEquals(View.GONE, cantConnect.getVisibility());

            // Contact support from the same dialog.
            card.findViewById(R.id.video_card_troubleshoot).performClick();
            AppTestSupport.clickText(dialogView(main), main.getString(R.string.live_video_cant_connect_contact_support));
            AppTestSupport.settle();
            assertTrue(main.getActiveContentFragment() instanceof WebViewCallDealerFragment);
        } finally {
            synchronized (state) {
                driveway.mac = mac;
            }
        }
    }

    /**
     * A single camera without pan/tilt or record-now: no camera selector, no presets and no record
     * button, even while it streams.
     */
    @Test
    public void aSingleCameraWithoutPanTiltOrRecordingHasNoSuchControls() {
        State state = StandInServerTestSupport.state();
        State.Customer house = StandInServerTestSupport.customer(StandInServerTestSupport.DEMO_USERNAME, 1001);
        State.Camera driveway = camera(DRIVEWAY);
        State.Camera backYard = camera(BACK_YARD);
        synchronized (state) {
            // Removing Driveway leaves Back Yard as the only camera, and with recordNow off it
            // offers no recording.
            house.cameras.remove(driveway);
            backYard.recordNow = false;
        }
        try {
            MainActivity main = AppTestSupport.logInDemo();
            View card = videoCard(main).getView();
            // The camera glyph is hidden before streaming starts, unlike the presets and record
            // buttons, which are only checked once streaming.
            assertEquals(View.GONE, card.findViewById(R.id.video_card_camera_glyph).getVisibility());
            card.findViewById(R.id.video_card_camera_start_glyph).performClick();
            waitForFrames(main, BACK_YARD, 1);
            assertEquals(View.GONE, card.findViewById(R.id.video_card_camera_presets_button).getVisibility());
            assertEquals(View.GONE, card.findViewById(R.id.video_card_camera_record_now_button).getVisibility());

            // The name label must be neither clickable nor open a dialog when clicked, and the
            // selector must hold no entries, so no route to another camera exists.
            assertFalse(card.findViewById(R.id.video_card_camera_name).isClickable());
            card.findViewById(R.id.video_card_camera_name).performClick();
            AppTestSupport.settle();
            // FRAGMENT_DIALOG is the tag dialogView looks up; its absence means no camera chooser
            // was shown.
            assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("FRAGMENT_DIALOG"));
            assertEquals(0, ((ViewGroup) card.findViewById(R.id.video_card_camera_selector)).getChildCount());
            AppTestSupport.openMenuEntry(main, R.string.menu_locks);
        } finally {
            synchronized (state) {
                backYard.recordNow = true;
                // Clearing and re-adding in this order restores Driveway as the first camera,
                // which the other tests rely on for the splash and the default stream.
                house.cameras.clear();
                house.cameras.add(driveway);
                house.cameras.add(backYard);
            }
        }
    }

    /** With more cameras than the card's drop-down can hold, the camera is chosen in a dialog. */
    @Test
    public void manyCamerasAreChosenInADialog() {
        State state = StandInServerTestSupport.state();
        State.Customer house = StandInServerTestSupport.customer(StandInServerTestSupport.DEMO_USERNAME, 1001);
        // The added cameras carry only a mac and a name; every other State.Camera field keeps its
        // default.
        State.Camera gate = new State.Camera();
        gate.mac = "00:11:22:33:44:81";
        gate.name = "Side Gate";
        State.Camera pool = new State.Camera();
        pool.mac = "00:11:22:33:44:82";
        pool.name = "Pool";
        synchronized (state) {
            // Two extra cameras bring the house to four, enough for the app to use the chooser
            // dialog instead of the drop-down.
            house.cameras.add(gate);
            house.cameras.add(pool);
        }
        try {
            MainActivity main = AppTestSupport.logInDemo();
            View card = videoCard(main).getView();
            // Clicking the name opens the dialog, so the test reads it through dialogView rather
            // than the card.
            card.findViewById(R.id.video_card_camera_name).performClick();
            View dialog = dialogView(main);
            assertTrue(AppTestSupport.visibleTexts(dialog).containsAll(
                    java.util.Arrays.asList(DRIVEWAY, BACK_YARD, "Side Gate", "Pool")));
            AppTestSupport.clickText(dialog, "Pool");
            // Frames for Pool prove the chosen camera streams, not just that its name is shown.
            waitForFrames(main, "Pool", 2);
            assertEquals("Pool", AppTestSupport.text(card, R.id.video_card_camera_name));
            AppTestSupport.openMenuEntry(main, R.string.menu_locks);
        } finally {
            synchronized (state) {
                house.cameras.remove(gate);
                house.cameras.remove(pool);
            }
        }
    }

    /** Without a network the card asks for no preview and shows only its play button. */
    @Test
    public void offlineTheCardShowsOnlyItsSplash() {
        MainActivity main = AppTestSupport.logInDemo();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Setting the active network info to null makes the ConnectivityManager report no
        // connection to the app from here on.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);

        // The dashboard, shown again, builds its cards anew.
        AppTestSupport.openMenuEntry(main, R.string.menu_locks);
        // Going to another entry and back makes the dashboard rebuild, so the new card reads the
        // offline state when it is created.
        main.onBackPressed();
        AppTestSupport.settle();
        View card = videoCard(main).getView();
        assertEquals(View.VISIBLE, card.findViewById(R.id.video_card_camera_start_layout).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.video_card_camera_progress_bar).getVisibility());
        // A null drawable shows that no preview was fetched or set, not merely hidden.
        assertEquals(null, ((ImageView) card.findViewById(R.id.video_card_camera_frame)).getDrawable());
    }

    /** In full screen a stream whose frames stop offers Restart, which streams again. */
    @Test
    public void inFullScreenAStoppedStreamIsRestarted() {
        MainActivity main = AppTestSupport.logInDemo();
        videoCard(main).getView().findViewById(R.id.video_card_camera_fullscreen_button).performClick();
        AppTestSupport.settle();
        View page = main.getActiveContentFragment().getView();
        // One frame is enough to show the stream started before the camera is silenced.
        waitForFrames(main, DRIVEWAY, 1);
        State.Camera driveway = camera(DRIVEWAY);
        String mac = driveway.mac;
        State state = StandInServerTestSupport.state();
        synchronized (state) {
            // Swapping the mac after streaming began makes the frames stop mid-stream, the case
            // the Restart button covers.
            driveway.mac = "00:00:00:00:00:00";
        }
        try {
            final View restart = page.findViewById(R.id.fullscreen_video_restart_button);
            AppTestSupport.waitUntil("the restart button", new AppTestSupport.Condition() {
                @Override
                public boolean holds() {
                    return restart.getVisibility() == View.VISIBLE;
                }
            });
            // The last frame stays on screen behind the button.
            assertEquals(View.VISIBLE, page.findViewById(R.id.fullscreen_video_image_frame).getVisibility());
            synchronized (state) {
                // The mac goes back before Restart is pressed, so the restarted stream gets
                // frames.
                driveway.mac = mac;
            }
            restart.performClick();
            waitForFrames(main, DRIVEWAY, 2);
            // Fresh frames must hide the Restart button again.
            assertEquals(View.GONE, restart.getVisibility());
            page.findViewById(R.id.fullscreen_video_minimize_button).performClick();
            AppTestSupport.settle();
        } finally {
            synchronized (state) {
                driveway.mac = mac;
            }
        }
    }

    // ------------------------------------------------------------------ helpers

    private static CardVideoFragment videoCard(MainActivity main) {
        // Looks only among the active content fragment's children, so this works only while the
        // dashboard is showing; otherwise it throws an AssertionError.
        for (Fragment fragment : main.getActiveContentFragment().getChildFragmentManager().getFragments()) {
            if (fragment instanceof CardVideoFragment) {
                return (CardVideoFragment) fragment;
            }
        }
        throw new AssertionError("No video card on the dashboard");
    }

    /** The view of the dialog on show, after the main looper ran. */
    private static View dialogView(MainActivity main) {
        // Settling first lets the pending fragment transaction run, so a dialog just requested is
        // attached before the lookup.
        AppTestSupport.settle();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("FRAGMENT_DIALOG");
        assertNotNull("no dialog", dialog);
        // The decor view is returned so text searches cover the whole dialog window, title and
        // buttons included.
        return dialog.getDialog().getWindow().getDecorView();
    }

    private static boolean keepsScreenOn(MainActivity main) {
        // Tests the FLAG_KEEP_SCREEN_ON bit in the window's attributes, which streaming sets and
        // stopping clears.
        return (main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is dispatched, with down time and event time both now; the test's
        // expectations rely on the frame reacting to the down.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(down);
        // The obtained event is returned to the pool once the view has handled it.
        down.recycle();
    }

    /**
     * Linear search by exact name under the State monitor, returning the first match as the live
     * object; a missing name fails the test with an AssertionError.
     */
    private static State.Camera camera(String name) {
        State.Customer house = StandInServerTestSupport.customer(StandInServerTestSupport.DEMO_USERNAME, 1001);
        synchronized (StandInServerTestSupport.state()) {
            for (State.Camera camera : house.cameras) {
                if (camera.name.equals(name)) {
                    return camera;
                }
            }
        }
        throw new AssertionError("No camera " + name);
    }

    /**
     * The counter is read under the same monitor the other helpers hold while reading State.
     */
    private static int framesSent(String cameraName) {
        State.Camera camera = camera(cameraName);
        synchronized (StandInServerTestSupport.state()) {
            return camera.framesSent;
        }
    }

    /** Waits until the stand-in sent this many more frames of the camera and the app drew one. */
    private static void waitForFrames(MainActivity main, final String cameraName, int count) {
        // The target is relative to the count at call time, e.g. 7 frames so far and count 2 gives
        // until 9, so successive calls each wait for new frames.
        final int until = framesSent(cameraName) + count;
        AppTestSupport.waitUntil(count + " frames of " + cameraName, new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // The comparison is >=, so a burst that passes the target still ends the wait.
                return framesSent(cameraName) >= until;
            }
        });
        // Settling afterwards runs the main looper so the arrived frame is drawn before the caller
        // checks views.
        AppTestSupport.settle();
    }

    /** Over a second (three frames of a running stream) the camera sends at most one more frame. */
    private static void assertStreamStopped(String cameraName) {
        // The count is read before the settles, and one extra frame is allowed for a request
        // already in flight when the stream stopped, e.g. 12 before means at most 13 after.
        int frames = framesSent(cameraName);
        for (int i = 0; i < 10; i++) {
            AppTestSupport.settle();
        }
        assertTrue(framesSent(cameraName) <= frames + 1);
    }

    /**
     * Polls the live camera object until both coordinates match exactly, reading them under the
     * State monitor.
     */
    private static void waitUntilCamera(String what, String cameraName, final int x, final int y) {
        final State.Camera camera = camera(cameraName);
        AppTestSupport.waitUntil("the camera to turn to " + what, new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                synchronized (StandInServerTestSupport.state()) {
                    return camera.x == x && camera.y == y;
                }
            }
        });
    }

    /**
     * Counts clips by exact description under the State monitor; zero when the house has no such
     * clip.
     */
    private static int clipCount(String description) {
        State.Customer house = StandInServerTestSupport.customer(StandInServerTestSupport.DEMO_USERNAME, 1001);
        int count = 0;
        synchronized (StandInServerTestSupport.state()) {
            for (State.Clip clip : house.clips) {
                if (clip.description.equals(description)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Passes once at least count "Record Now" clips exist, as the waits above do with frames.
     */
    private static void waitUntilClips(final int count) {
        AppTestSupport.waitUntil(count + " recorded clips", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return clipCount("Record Now") >= count;
            }
        });
    }
}
