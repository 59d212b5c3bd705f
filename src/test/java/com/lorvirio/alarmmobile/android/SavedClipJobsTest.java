package com.lorvirio.alarmmobile.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.VideoView;

import com.lorvirio.alarmmobile.android.activity.LoginActivity;
import com.lorvirio.alarmmobile.android.activity.MainActivity;
import com.lorvirio.alarmmobile.android.fragment.FullscreenLiveVideoFragment;
import com.lorvirio.alarmmobile.android.fragment.SavedClipDetailsFragment;
import com.lorvirio.alarmmobile.android.fragment.SavedClipPlaybackFragment;
import com.lorvirio.alarmmobile.android.fragment.VideoFragment;
import com.lorvirio.alarmmobile.android.fragment.VideoSettingsFragment;
import com.lorvirio.alarmmobile.android.util.VideoResolutionMap;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.standin.State;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * Saved-clip and video-page jobs V5-V8: the video page with its live cameras and saved clips, a
 * clip's details (protect, rename, delete), playback, and the video settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedClipJobsTest {

    /**
     * One minute in milliseconds. It back-dates clips so that their ages set the list order.
     */
    private static final long MINUTE = 60000L;

    @BeforeClass
    public static void startServer() {
        StandInServerTestSupport.start();
    }

    @Test
    public void v5_theVideoPageListsSavedClipsAndLiveCameras() {
        // Ladder is two minutes old and parcel one, so parcel is the newer clip and must be listed
        // first.
        State.Clip ladder = addClip("Driveway", "Ladder moved", 2);
        State.Clip parcel = addClip("Back Yard", "Parcel on the step", 1);
        MainActivity main = AppTestSupport.logInDemo();

        final VideoFragment video = (VideoFragment) AppTestSupport.openMenuEntry(main, R.string.menu_video);
        // Clips arrive from a request thread, so the test polls until the newest one shows before
        // it reads the page's texts.
        waitForText(video, "Parcel on the step");
        List<String> texts = AppTestSupport.visibleTexts(video.getView());
        // Newest first; each clip row names its camera and date under its description.
        assertTrue(texts.toString(), texts.indexOf("Parcel on the step") < texts.indexOf("Ladder moved"));
        // Only the prefix is checked, because the date part depends on when the test runs.
        assertTrue(texts.get(texts.indexOf("Parcel on the step") + 1).startsWith("Back Yard "));

        // The live tab swaps the clip rows for camera rows. Back Yard is awaited before checking,
        // since the rows are polled for, not read at once.
        AppTestSupport.clickText(video.getView(), main.getString(R.string.video_tab_live));
        waitForText(video, "Back Yard");
        assertFalse(AppTestSupport.visibleTexts(video.getView()).contains("Parcel on the step"));
        assertTrue(AppTestSupport.visibleTexts(video.getView()).contains("Driveway"));

        // A camera opens its full-screen live video.
        AppTestSupport.clickListItem(video.getView(), "Back Yard");
        AppTestSupport.settle();
        FullscreenLiveVideoFragment live = (FullscreenLiveVideoFragment) main.getActiveContentFragment();
        assertEquals(camera("Back Yard").mac, live.getArguments().getString("SELECTED_CAMERA_MAC"));
        // Minimizing must return to the video page rather than leave it.
        live.getView().findViewById(R.id.fullscreen_video_minimize_button).performClick();
        AppTestSupport.settle();
        assertTrue(main.getActiveContentFragment() instanceof VideoFragment);
        // The clips are marked deleted so that later tests on the shared server do not list them.
        removeClip(parcel);
        removeClip(ladder);
    }

    @Test
    public void v6_aClipIsProtectedRenamedAndDeleted() {
        // Gate is the newer clip. It stays after Garage is deleted, so the reloaded list is
        // expected to show it.
        State.Clip garage = addClip("Driveway", "Garage", 2);
        State.Clip gate = addClip("Back Yard", "Gate", 1);
        final MainActivity main = AppTestSupport.logInDemo();

        // From the video card's header to the clip list, and to the clip.
        main.findViewById(R.id.dashboard_card_video).findViewById(R.id.card_main_layer).performClick();
        AppTestSupport.settle();
        VideoFragment video = (VideoFragment) main.getActiveContentFragment();
        waitForText(video, "Garage");
        AppTestSupport.clickListItem(video.getView(), "Garage");
        AppTestSupport.settle();
        SavedClipDetailsFragment details = (SavedClipDetailsFragment) main.getActiveContentFragment();
        // The pager can hold several clip pages. The rename and description checks below need the
        // page that shows Garage.
        View page = page(details, "Garage");
        TextView protect = (TextView) details.getView().findViewById(R.id.saved_clip_details_protect_text);
        assertEquals(main.getString(R.string.saved_video_context_menu_protect), protect.getText().toString());

        details.getView().findViewById(R.id.saved_clip_details_protect_button).performClick();
        // The protect request completes on a request thread, so the toast is polled for. The
        // progress indicator must already be hidden by the time it shows.
        waitForToast(main.getString(R.string.saved_video_clip_toast_protected));
        assertFalse(main.isProgressIndicatorShowing());
        assertTrue(read(garage).protectedClip);
        assertEquals(main.getString(R.string.saved_video_context_menu_protected), protect.getText().toString());
        details.getView().findViewById(R.id.saved_clip_details_protect_button).performClick();
        waitForToast(main.getString(R.string.saved_video_clip_toast_unprotected));
        assertFalse(read(garage).protectedClip);

        // Rename: an empty description is refused and the dialog stays; a new one is saved.
        page.findViewById(R.id.saved_clip_details_clip_desc_edit).performClick();
        // The rename dialog must open prefilled with the current description.
        View dialog = dialogView(main);
        EditText description = findEditText(dialog);
        assertEquals("Garage", description.getText().toString());
        // The same EditText is filled again for the second attempt, because the refused dialog
        // stays open.
        description.setText("");
        AppTestSupport.clickText(dialog, main.getString(R.string.generic_dialog_dismiss));
        AppTestSupport.settle();
        // This is checked right after settle without polling, so the refusal is expected to need
        // no request-thread round trip.
        assertEquals(main.getString(R.string.saved_video_clip_toast_no_desc), ShadowToast.getTextOfLatestToast());
        assertTrue(dialogFragment(main).getDialog().isShowing());
        description.setText("Garage door");
        AppTestSupport.clickText(dialog, main.getString(R.string.generic_dialog_dismiss));
        waitForToast(main.getString(R.string.saved_video_clip_toast_desc_saved));
        assertEquals("Garage door", read(garage).description);
        assertEquals("Garage door", ((TextView) page.findViewById(R.id.saved_clip_details_clip_desc)).getText().toString());

        // Delete asks first, then the list is shown again without the clip.
        details.getView().findViewById(R.id.saved_clip_details_delete_button).performClick();
        // dialogView settles first, so the confirmation dialog exists before its confirm button is
        // clicked.
        AppTestSupport.clickText(dialogView(main), main.getString(R.string.saved_video_clip_dialog_delete_confirm));
        // The delete runs on a request thread, so the test polls until the list fragment is active
        // again.
        AppTestSupport.waitUntil("the clip list", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return main.getActiveContentFragment() instanceof VideoFragment;
            }
        });
        assertTrue(read(garage).deleted);
        assertFalse(main.isProgressIndicatorShowing());
        final VideoFragment list = (VideoFragment) main.getActiveContentFragment();
        // The rows are awaited separately, because the fragment can be active before its rows hold
        // the remaining clip.
        AppTestSupport.waitUntil("the list without the clip", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                List<String> texts = AppTestSupport.visibleTexts(list.getView());
                return texts.contains("Gate") && !texts.contains("Garage door");
            }
        });
        removeClip(gate);
    }

    @Test
    public void v7_aClipIsDownloadedAndHandedToTheVideoView() throws Exception {
        State.Clip porch = addClip("Driveway", "Porch", 1);
        MainActivity main = AppTestSupport.logInDemo();
        SavedClipDetailsFragment details = openClip(main, "Porch");

        // Tapping the thumbnail opens playback. The clip is downloaded before its path reaches the
        // video view.
        page(details, "Porch").findViewById(R.id.saved_clip_details_thumbnail).performClick();
        AppTestSupport.settle();
        SavedClipPlaybackFragment playback = (SavedClipPlaybackFragment) main.getActiveContentFragment();
        VideoView videoView = (VideoView) playback.getView().findViewById(R.id.saved_clip_playback_video);
        final ShadowVideoView video = Shadows.shadowOf(videoView);
        // The path is set only after the download, which runs off the main thread, so it is polled
        // for.
        AppTestSupport.waitUntil("the clip in the video view", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return video.getVideoPath() != null;
            }
        });
        // The clip as the stand-in sent it: a QuickTime movie, kept in the app's files.
        File file = new File(main.getFilesDir(), "vid" + porch.id + ".mov");
        assertEquals(file.getAbsolutePath(), video.getVideoPath());
        byte[] movie = Files.readAllBytes(file.toPath());
        // copyOfRange excludes its end index, so this takes the four bytes at offsets 4 to 7,
        // where a QuickTime file names its ftyp box.
        assertArrayEquals("ftyp".getBytes("US-ASCII"), java.util.Arrays.copyOfRange(movie, 4, 8));
        // START shows that the view was told to play.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // Once prepared the cover goes; at the end of the only clip the page closes.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, playback.getView().findViewById(R.id.saved_clip_playback_progress).getVisibility());
        video.getOnCompletionListener().onCompletion(null);
        AppTestSupport.settle();
        // Completion returns to the details page, not to the list.
        assertTrue(main.getActiveContentFragment() instanceof SavedClipDetailsFragment);
        removeClip(porch);
    }

    /** A clip deleted elsewhere after the list was loaded: playback says so and closes. */
    @Test
    public void aClipThatIsGoneCannotBePlayed() {
        State.Clip shed = addClip("Back Yard", "Shed", 1);
        MainActivity main = AppTestSupport.logInDemo();
        SavedClipDetailsFragment details = openClip(main, "Shed");
        // Setting the flag under the State lock after the list has loaded mimics a delete made
        // elsewhere.
        synchronized (StandInServerTestSupport.state()) {
            shed.deleted = true;
        }

        page(details, "Shed").findViewById(R.id.saved_clip_details_thumbnail).performClick();
        waitForToast(main.getString(R.string.saved_video_clip_not_found_message));
        AppTestSupport.settle();
        assertTrue(main.getActiveContentFragment() instanceof SavedClipDetailsFragment);
        // The refused download must leave no movie file in the app's files.
        assertFalse(new File(main.getFilesDir(), "vid" + shed.id + ".mov").exists());
    }

    /** A delete the service refuses, here for a session that ran out, still hides the progress indicator. */
    @Test
    public void aFailedDeleteHidesTheProgressIndicator() {
        State.Clip hedge = addClip("Back Yard", "Hedge", 1);
        MainActivity main = AppTestSupport.logInDemo();
        SavedClipDetailsFragment details = openClip(main, "Hedge");
        StandInServerTestSupport.expireSession(main.getApplicationInstance().getRequestProcessor().getSessionToken());

        details.getView().findViewById(R.id.saved_clip_details_delete_button).performClick();
        AppTestSupport.clickText(dialogView(main), main.getString(R.string.saved_video_clip_dialog_delete_confirm));
        // The refused session must start LoginActivity with ACTION_CODE 100. The 0 is only the
        // default returned when the extra is absent.
        assertEquals(100, AppTestSupport.waitForStart(LoginActivity.class).getIntExtra("ACTION_CODE", 0));
        // The indicator is checked only after every request thread has ended, so a late hide from
        // the failing request is counted.
        AppTestSupport.waitForRequestThreads();
        assertFalse(main.isProgressIndicatorShowing());
        assertFalse(read(hedge).deleted);
        removeClip(hedge);
    }

    @Test
    public void v8_videoSettingsChooseResolutionAndSwitchSchedules() {
        // Mornings on and night off give a known start, in which the night switch begins
        // unchecked.
        setSchedules(true, false);
        MainActivity main = AppTestSupport.logInDemo();
        AppTestSupport.openMenuEntry(main, R.string.menu_video);
        // The action bar glyph on the video page opens the video settings.
        main.findViewById(R.id.main_action_bar_glyph).performClick();
        AppTestSupport.settle();
        final VideoSettingsFragment settings = (VideoSettingsFragment) main.getActiveContentFragment();
        final View view = settings.getView();

        // Resolution: a row per camera, "Auto" until chosen; the choice is kept by the app.
        view.findViewById(R.id.video_settings_resolution_button).performClick();
        AppTestSupport.settle();
        View driveway = row(view.findViewById(R.id.video_settings_resolution_layout), "Driveway");
        // No resolution has been chosen yet, so the Driveway row reads Auto.
        assertEquals(main.getString(R.string.live_video_res_auto), AppTestSupport.text(driveway, R.id.row_setting));
        driveway.performClick();
        // After High is picked in the dialog, the row must show it at once, with no wait.
        AppTestSupport.clickListItem(dialogView(main), main.getString(R.string.live_video_res_high));
        assertEquals(main.getString(R.string.live_video_res_high), AppTestSupport.text(driveway, R.id.row_setting));

        // Schedules: switching one on tells the stand-in and confirms.
        AppTestSupport.waitUntil("the schedules", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return AppTestSupport.visibleTexts(view).contains("Motion at night")
                        || ((ViewGroup) view.findViewById(R.id.video_settings_schedules_layout)).getChildCount() > 0;
            }
        });
        view.findViewById(R.id.video_settings_schedules_button).performClick();
        AppTestSupport.settle();
        Switch night = (Switch) row(view.findViewById(R.id.video_settings_schedules_layout), "Motion at night")
                .findViewById(R.id.recordings_list_item_toggle_switch);
        assertFalse(night.isChecked());
        toggle(night);
        waitForToast(main.getString(R.string.recordings_schedule_turned_on));
        assertTrue(schedule("Motion at night").enabled);

        main.onBackPressed();
        AppTestSupport.settle();
        VideoResolutionMap resolutions = new VideoResolutionMap(
                StandInServerTestSupport.application().getSessionInfoAdapter().getVideoResolutions());
        assertEquals(2, resolutions.getResolution(camera("Driveway").mac));
        assertEquals(-1, resolutions.getResolution(camera("Back Yard").mac));
        assertTrue(main.getActiveContentFragment() instanceof VideoFragment);
        // This restores the starting flags for the tests that follow.
        setSchedules(true, false);
    }

    /** A schedule the stand-in no longer has: the switch reports the failure and flips back. */
    @Test
    public void aScheduleThatCannotBeSwitchedFlipsBack() {
        setSchedules(true, false);
        MainActivity main = AppTestSupport.logInDemo();
        AppTestSupport.openMenuEntry(main, R.string.menu_video);
        main.findViewById(R.id.main_action_bar_glyph).performClick();
        AppTestSupport.settle();
        final View view = main.getActiveContentFragment().getView();
        AppTestSupport.waitUntil("the schedules", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return ((ViewGroup) view.findViewById(R.id.video_settings_schedules_layout)).getChildCount() > 0;
            }
        });
        State.RecordingSchedule mornings = schedule("Weekday mornings");
        int id = mornings.id;
        synchronized (StandInServerTestSupport.state()) {
            mornings.id = 99;
        }
        // finally restores the id so later tests find the schedule again, even when an assertion
        // here fails.
        try {
            view.findViewById(R.id.video_settings_schedules_button).performClick();
            AppTestSupport.settle();
            Switch weekday = (Switch) row(view.findViewById(R.id.video_settings_schedules_layout), "Weekday mornings")
                    .findViewById(R.id.recordings_list_item_toggle_switch);
            toggle(weekday);
            waitForToast(main.getString(R.string.recordings_schedule_turn_off_failed));
            AppTestSupport.settle();
            // The row is looked up again after the failure, and its switch must be back on.
            Switch rebuilt = (Switch) row(view.findViewById(R.id.video_settings_schedules_layout), "Weekday mornings")
                    .findViewById(R.id.recordings_list_item_toggle_switch);
            assertTrue(rebuilt.isChecked());
            assertTrue(mornings.enabled);
        } finally {
            synchronized (StandInServerTestSupport.state()) {
                mornings.id = id;
            }
        }
    }

    // ------------------------------------------------------------------ helpers

    private static State.Customer house() {
        return StandInServerTestSupport.customer(StandInServerTestSupport.DEMO_USERNAME, 1001);
    }

    private static State.Camera camera(String name) {
        // The search holds the State lock. An unknown name fails the test with an AssertionError
        // instead of returning null.
        synchronized (StandInServerTestSupport.state()) {
            for (State.Camera camera : house().cameras) {
                if (camera.name.equals(name)) {
                    return camera;
                }
            }
        }
        throw new AssertionError("No camera " + name);
    }

    /** Adds a clip of the camera, the given number of minutes old, as the service records one. */
    private static State.Clip addClip(String cameraName, String description, int minutesAgo) {
        State state = StandInServerTestSupport.state();
        synchronized (state) {
            // The time is now minus minutesAgo times MINUTE, and it is computed as a long because
            // MINUTE is long. For example, 2 gives now minus 120000 ms.
            return state.clip(house(), camera(cameraName), description, System.currentTimeMillis() - minutesAgo * MINUTE);
        }
    }

    /**
     * Deleting only sets the flag, and the clip stays in State.
     */
    private static void removeClip(State.Clip clip) {
        synchronized (StandInServerTestSupport.state()) {
            clip.deleted = true;
        }
    }

    /**
     * Returns the same object. Taking the lock first makes writes that were made under that lock,
     * before its release, visible to the field reads that follow.
     */
    private static State.Clip read(State.Clip clip) {
        synchronized (StandInServerTestSupport.state()) {
            return clip;
        }
    }

    private static State.RecordingSchedule schedule(String description) {
        synchronized (StandInServerTestSupport.state()) {
            for (State.RecordingSchedule schedule : house().recordingSchedules) {
                if (schedule.description.equals(description)) {
                    return schedule;
                }
            }
        }
        throw new AssertionError("No schedule " + description);
    }

    /**
     * Both schedules are looked up first, each under its own hold of the lock, and then both flags
     * are set in a single hold.
     */
    private static void setSchedules(boolean mornings, boolean night) {
        State.RecordingSchedule weekday = schedule("Weekday mornings");
        State.RecordingSchedule motion = schedule("Motion at night");
        synchronized (StandInServerTestSupport.state()) {
            weekday.enabled = mornings;
            motion.enabled = night;
        }
    }

    /** Opens the video page from the menu and the clip with that description. */
    private static SavedClipDetailsFragment openClip(MainActivity main, String description) {
        // Clips load off the main thread, so the description is awaited before its row is clicked.
        VideoFragment video = (VideoFragment) AppTestSupport.openMenuEntry(main, R.string.menu_video);
        waitForText(video, description);
        AppTestSupport.clickListItem(video.getView(), description);
        AppTestSupport.settle();
        return (SavedClipDetailsFragment) main.getActiveContentFragment();
    }

    /** The details pager's page of the clip with that description. */
    private static View page(SavedClipDetailsFragment details, String description) {
        // Only the pages the pager holds as child views right now are searched.
        ViewPager pager = (ViewPager) details.getView().findViewById(R.id.saved_clip_details_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (description.equals(AppTestSupport.text(page, R.id.saved_clip_details_clip_desc))) {
                return page;
            }
        }
        throw new AssertionError("No page of " + description);
    }

    /** The row under the layout whose texts include the text. */
    private static View row(View layout, String text) {
        // The first child whose texts contain the text is returned. The error lists the layout's
        // texts to help diagnose a miss.
        ViewGroup group = (ViewGroup) layout;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (AppTestSupport.visibleTexts(group.getChildAt(i)).contains(text)) {
                return group.getChildAt(i);
            }
        }
        throw new AssertionError("No row " + text + " in " + AppTestSupport.visibleTexts(layout));
    }

    private static void waitForText(final Fragment fragment, final String text) {
        AppTestSupport.waitUntil("\"" + text + "\"", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return AppTestSupport.visibleTexts(fragment.getView()).contains(text);
            }
        });
    }

    private static void waitForToast(final String text) {
        AppTestSupport.waitUntil("the toast \"" + text + "\"", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // Only the latest toast is compared, so the wait ends only while the wanted text
                // is the newest toast.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static DialogFragment dialogFragment(MainActivity main) {
        // Dialogs are found by the FRAGMENT_DIALOG tag, and a missing one fails the test.
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("FRAGMENT_DIALOG");
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    private static View dialogView(MainActivity main) {
        // Settles first, so that a dialog just requested has been added before it is looked up.
        AppTestSupport.settle();
        return dialogFragment(main).getDialog().getWindow().getDecorView();
    }

    /**
     * A depth-first search that returns the first EditText found, or null when there is none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Flips a switch with a finger: the touch marks it as the user's, the click toggles it. */
    private static void toggle(Switch toggle) {
        // The down event uses the same down and event time and the point 1,1. It is recycled after
        // dispatch because MotionEvent instances are pooled.
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
        toggle.dispatchTouchEvent(down);
        down.recycle();
        // Only a down event is sent, with no up. performClick does the toggling, and settle runs
        // whatever that posts.
        toggle.performClick();
        AppTestSupport.settle();
    }
}
