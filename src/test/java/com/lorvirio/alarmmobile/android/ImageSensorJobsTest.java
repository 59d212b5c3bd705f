/*
 * Robolectric tests drive MainActivity against a server that StandInServerTestSupport starts once
 * per class, and they edit its shared State while holding the lock on
 * StandInServerTestSupport.state(). Each test seeds its own uploads, motion events, quota or
 * peek-in flags, then logs in the demo user. It drives the dashboard card, the gallery, the
 * dialogs or the details fragment by clicks, and waits with AppTestSupport.waitUntil for the
 * asynchronous loads. Afterwards it marks its events deleted so later tests see only their own.
 * Tests that change the quota or hide uploads restore them in finally, and the helpers read
 * results back from the server state and the adapters as well as from the views.
 */
package com.lorvirio.alarmmobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.activity.MainActivity;
import com.lorvirio.alarmmobile.android.fragment.CardImageSensorFragment;
import com.lorvirio.alarmmobile.android.fragment.ImageSensorDetailsFragment;
import com.lorvirio.alarmmobile.android.fragment.ImageSensorFragment;
import com.lorvirio.alarmmobile.android.util.StringUtils;
import com.lorvirio.alarmmobile.android.view.ImageGalleryAdapterItem;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.standin.State;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Image-sensor jobs IS1-IS5: the dashboard card, the gallery with its filters, peek-in, asking for
 * a full upload, and an image's frames with delete.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageSensorJobsTest {

    /**
     * One hour in milliseconds (60 * 60 * 1000), used by addUpload to back-date uploads.
     */
    private static final long HOUR = 3600000L;
    /**
     * Both names must match image sensors of the demo customer exactly, or sensor() throws an
     * AssertionError.
     */
    private static final String YARD = "Back Yard Camera";
    private static final String GARAGE = "Garage Camera";

    /**
     * The server starts once before all tests, so its state carries over between them, and every
     * test has to undo what it adds.
     */
    @BeforeClass
    public static void startServer() {
        StandInServerTestSupport.start();
    }

    @Test
    public void is1_theCardShowsTheLastUploadAndOpensItsFrames() {
        // hoursAgo 0 makes this the newest event, so the card shows it, and two frames fill both
        // card pictures.
        State.Event upload = addUpload(GARAGE, "Car arrived", 2, 0);
        MainActivity main = AppTestSupport.logInDemo();
        View card = imageCard(main).getView();

        List<String> texts = AppTestSupport.visibleTexts(card);
        assertTrue(texts.toString(), texts.contains(GARAGE));
        // The card's timestamp is expected in the same StringUtils format, and addUpload rounds
        // the time to a whole second so the formatted texts can match.
        assertTrue(texts.contains(StringUtils.getImageSensorDetailDateFormatted(main, upload.time)));
        final ImageView first = (ImageView) card.findViewById(R.id.card_image_sensor_image_1);
        final ImageView second = (ImageView) card.findViewById(R.id.card_image_sensor_image_2);
        // Frames download asynchronously, so the test waits until both views replace the 96x72
        // placeholder that showsFrame rejects.
        AppTestSupport.waitUntil("both frames", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return showsFrame(first) && showsFrame(second);
            }
        });

        // The second picture opens the image's details at its frame.
        second.performClick();
        AppTestSupport.settle();
        ImageSensorDetailsFragment details = (ImageSensorDetailsFragment) main.getActiveContentFragment();
        assertEquals(GARAGE, AppTestSupport.text(details.getView(), R.id.image_sensor_details_content_page_name));
        // The pager's current item is zero-based, so 1 means the second frame, the one that was
        // clicked.
        assertEquals(1, ((ViewPager) details.getView().findViewById(R.id.imagesensor_details_image)).getCurrentItem());
        deleteEvent(upload);
    }

    @Test
    public void is1_aNewerSingleFrameUploadLeavesNoSecondPictureOnTheCard() {
        // The upload is one hour old, so the YARD upload added later at 0 hours is newer and takes
        // over the card.
        State.Event older = addUpload(GARAGE, "Car arrived", 2, 1);
        final MainActivity main = AppTestSupport.logInDemo();
        final View card = imageCard(main).getView();
        final ImageView first = (ImageView) card.findViewById(R.id.card_image_sensor_image_1);
        final ImageView second = (ImageView) card.findViewById(R.id.card_image_sensor_image_2);
        AppTestSupport.waitUntil("both frames", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return showsFrame(first) && showsFrame(second);
            }
        });

        State.Event newer = addUpload(YARD, "Cat", 1, 0);
        // A pull-to-refresh on the dashboard scroll view makes the card load the newer upload.
        AppTestSupport.pullToRefresh(main.findViewById(R.id.main_scroll_view));
        AppTestSupport.waitUntil("the newer upload", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // The wait covers the camera name and the first frame only, because the second
                // slot never changes and so cannot be waited for.
                return AppTestSupport.visibleTexts(card).contains(YARD) && showsFrame(first);
            }
        });
        // The older upload's second frame is neither shown nor opened.
        assertFalse(showsFrame(second));
        // Without a click listener, tapping the empty second slot cannot open the older upload's
        // frame.
        assertFalse(second.hasOnClickListeners());
        deleteEvent(newer);
        deleteEvent(older);
    }

    @Test
    public void is1_anUploadAfterNoneShowsItsCameraOnTheCard() {
        // Uploads are hidden before login so the card loads its empty state; the list is kept so
        // finally can restore exactly those events.
        List<State.Event> hidden = hideUploads();
        // Stays null until the upload exists, so finally deletes an upload only if one was added.
        State.Event upload = null;
        try {
            final MainActivity main = AppTestSupport.logInDemo();
            final View card = imageCard(main).getView();
            // The empty-state text shows before the refresh, which proves the card then switches
            // from it to the camera view.
            assertEquals(View.VISIBLE, card.findViewById(R.id.card_no_recent_uploads).getVisibility());

            upload = addUpload(GARAGE, "Car arrived", 1, 0);
            AppTestSupport.pullToRefresh(main.findViewById(R.id.main_scroll_view));
            AppTestSupport.waitUntil("the upload's camera name", new AppTestSupport.Condition() {
                @Override
                public boolean holds() {
                    return GARAGE.equals(AppTestSupport.text(card, R.id.card_imagesensor_camera_name));
                }
            });
            assertEquals(View.VISIBLE, card.findViewById(R.id.card_imagesensor_camera_name).getVisibility());
            assertEquals(View.VISIBLE, card.findViewById(R.id.card_imagesensor_timestamp).getVisibility());
            assertEquals(View.GONE, card.findViewById(R.id.card_no_recent_uploads).getVisibility());
        } finally {
            // Runs even when an assertion fails; otherwise every later test would see no uploads.
            showAgain(hidden);
            if (upload != null) {
                deleteEvent(upload);
            }
        }
    }

    /** Without uploads the card says so and still offers peek-in. */
    @Test
    public void withoutUploadsTheCardSaysSoAndOffersPeekIn() {
        List<State.Event> hidden = hideUploads();
        try {
            MainActivity main = AppTestSupport.logInDemo();
            View card = imageCard(main).getView();
            assertEquals(View.VISIBLE, card.findViewById(R.id.card_no_recent_uploads).getVisibility());
            assertEquals(View.GONE, card.findViewById(R.id.card_imagesensor_camera_name).getVisibility());
            assertEquals(View.VISIBLE, card.findViewById(R.id.card_imagesensor_peekin_button).getVisibility());
            card.findViewById(R.id.card_imagesensor_peekin_button).performClick();
            // The peek-in dialog still lists the cameras, here YARD, when there are no uploads.
            assertTrue(AppTestSupport.visibleTexts(dialogView(main)).contains(YARD));
        } finally {
            showAgain(hidden);
        }
    }

    @Test
    public void is2_theGalleryShowsUploadsOfTheChosenTimeFrame() {
        // 72 hours is three days: outside the time frame the gallery opens with, as the assertion
        // below shows, but inside "Last 7 days".
        State.Event older = addUpload(GARAGE, "Older", 3, 72);
        State.Event recent = addUpload(YARD, "Recent", 3, 0);
        MainActivity main = AppTestSupport.logInDemo();
        final ImageSensorFragment images = (ImageSensorFragment) AppTestSupport.openMenuEntry(main, R.string.menu_images);
        final String recentDate = StringUtils.getImageSensorGalleryDateFormatted(main, recent.time);
        final String olderDate = StringUtils.getImageSensorGalleryDateFormatted(main, older.time);
        // Waiting for the recent upload first means the gallery has loaded, so the absence check
        // below cannot pass on an empty grid.
        waitForText(images, recentDate);
        // galleryDates reads the adapter's items, so pictures scrolled off screen count too.
        assertFalse(galleryDates(images).contains(olderDate));

        // Filters: the last 7 days, applied, stored and named above the grid.
        images.getView().findViewById(R.id.image_sensor_filters_button).performClick();
        AppTestSupport.settle();
        AppTestSupport.clickText(images.getView(), "Last 7 days");
        images.getView().findViewById(R.id.image_sensor_images_filters_apply_button).performClick();
        AppTestSupport.waitUntil("the older image in the gallery", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return galleryDates(images).contains(olderDate);
            }
        });
        assertTrue(galleryDates(images).contains(recentDate));
        // After "Last 7 days" is applied, the preference image_sensor_upload_time_frame must hold
        // "1".
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(main)
                .getString("image_sensor_upload_time_frame", null));
        // The label above the grid joins the type_of_filter string with the event filter and the
        // time frame, separated by "; ".
        assertEquals(main.getString(R.string.type_of_filter) + " All image sensor events; Last 7 days",
                AppTestSupport.text(images.getView(), R.id.image_sensor_fragment_filter));

        // Cancel leaves the stored filter as it was.
        images.getView().findViewById(R.id.image_sensor_filters_button).performClick();
        AppTestSupport.settle();
        // A different time frame is picked but then cancelled, so the stored "1" must survive.
        AppTestSupport.clickText(images.getView(), "Last 24 hours");
        images.getView().findViewById(R.id.image_sensor_images_filters_cancel_button).performClick();
        AppTestSupport.settle();
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(main)
                .getString("image_sensor_upload_time_frame", null));
        deleteEvent(recent);
        deleteEvent(older);
    }

    @Test
    public void is3_peekInNowAndAtTheNextMotion() {
        // sensor() returns the live State objects, so the flags read at the end of the test
        // reflect what the server did.
        State.ImageSensor yard = sensor(YARD);
        State.ImageSensor garage = sensor(GARAGE);
        // The lock is held while writing, because the server reads the same State from its own
        // threads.
        synchronized (StandInServerTestSupport.state()) {
            // Setting the quota to 10 fixes the title text ("10 uploads remaining") and the 9
            // expected after one peek-in now.
            house().remainingImageUploads = 10;
            // The flag is cleared first, so the later assertTrue shows that this test set it.
            yard.peekOnNextMotion = false;
        }
        MainActivity main = AppTestSupport.logInDemo();
        View card = imageCard(main).getView();
        // The count is taken before acting, so the check stays relative to Peek-In uploads left
        // over from earlier runs.
        int garageUploads = uploadCount(GARAGE, "Peek-In");

        // Both cameras are offered, none ticked: "Now" asks to pick one.
        card.findViewById(R.id.card_imagesensor_peekin_button).performClick();
        View dialog = dialogView(main);
        List<String> texts = AppTestSupport.visibleTexts(dialog);
        // The dialog shows its title and the quota in one text, split by a newline.
        assertTrue(texts.toString(), texts.contains(main.getString(R.string.card_image_sensor_peek_in_dialog_title)
                + "\n" + "10 uploads remaining"));
        assertTrue(texts.containsAll(java.util.Arrays.asList(YARD, GARAGE)));
        // Pressing "now" with no camera ticked opens a warning dialog instead of sending anything.
        AppTestSupport.clickText(dialog, main.getString(R.string.peek_in_now));
        assertTrue(AppTestSupport.visibleTexts(dialogView(main))
                .contains(main.getString(R.string.peek_in_select_at_least_one_camera)));
        // Dismissing the warning lets the next dialogView find the next dialog under the same tag.
        AppTestSupport.clickText(dialogView(main), main.getString(R.string.generic_dialog_dismiss));

        // Now: a picture of the garage, one upload fewer.
        card.findViewById(R.id.card_imagesensor_peekin_button).performClick();
        // Clicking the camera's name ticks it in the dialog.
        AppTestSupport.clickText(dialogView(main), GARAGE);
        AppTestSupport.clickText(dialogView(main), main.getString(R.string.peek_in_now));
        dialog = dialogView(main);
        assertTrue(AppTestSupport.visibleTexts(dialog).contains(main.getString(R.string.peek_in_now_confirmation)));
        AppTestSupport.clickText(dialog, main.getString(R.string.peek_in_dialog_confirmation_button_positive));
        waitForToast(main.getString(R.string.peek_in_command_was_sent));
        // The server records exactly one new Peek-In upload for the garage.
        assertEquals(garageUploads + 1, uploadCount(GARAGE, "Peek-In"));
        assertEquals(9, remainingUploads());

        // Next motion: the yard camera is armed for it.
        card.findViewById(R.id.card_imagesensor_peekin_button).performClick();
        AppTestSupport.clickText(dialogView(main), YARD);
        AppTestSupport.clickText(dialogView(main), main.getString(R.string.peek_in_next_motion));
        dialog = dialogView(main);
        assertTrue(AppTestSupport.visibleTexts(dialog).contains(main.getString(R.string.peek_in_next_motion_confirmation)));
        // The previous command left the same toast text as the latest, so without a reset
        // waitForToast would return at once.
        ShadowToast.reset();
        AppTestSupport.clickText(dialog, main.getString(R.string.peek_in_dialog_confirmation_button_positive));
        waitForToast(main.getString(R.string.peek_in_command_was_sent));
        synchronized (StandInServerTestSupport.state()) {
            assertTrue(yard.peekOnNextMotion);
            // The flag is cleared again so later tests and runs start with it unset.
            yard.peekOnNextMotion = false;
        }
        // Arming for the next motion uses no upload; the quota stays at the 9 left after the "now"
        // peek-in.
        assertEquals(9, remainingUploads());
        // The garage was not ticked this time, so its flag stays false.
        assertFalse(garage.peekOnNextMotion);
    }

    /** With no uploads left, a peek-in is refused by the service and the app says why. */
    @Test
    public void aPeekInOverTheUploadLimitIsRefused() {
        synchronized (StandInServerTestSupport.state()) {
            // With a quota of 0, the server refuses the peek-in.
            house().remainingImageUploads = 0;
        }
        try {
            MainActivity main = AppTestSupport.logInDemo();
            View card = imageCard(main).getView();
            int uploads = uploadCount(GARAGE, "Peek-In");
            card.findViewById(R.id.card_imagesensor_peekin_button).performClick();
            AppTestSupport.clickText(dialogView(main), GARAGE);
            AppTestSupport.clickText(dialogView(main), main.getString(R.string.peek_in_now));
            AppTestSupport.clickText(dialogView(main), main.getString(R.string.peek_in_dialog_confirmation_button_positive));
            // The app must show the over-limit failure toast, not the command-sent one.
            waitForToast(main.getString(R.string.peek_in_command_failed_over_upload_limit));
            // A refused peek-in adds no Peek-In upload on the server.
            assertEquals(uploads, uploadCount(GARAGE, "Peek-In"));
        } finally {
            synchronized (StandInServerTestSupport.state()) {
                // The quota goes back to 10 even on failure, because other tests expect uploads
                // left.
                house().remainingImageUploads = 10;
            }
        }
    }

    @Test
    public void is4_theFullUploadOfACapturedEventIsAskedFor() {
        // addMotion makes an available event with no uploaded pictures, which the Uploads tab
        // lists as able to be uploaded.
        State.Event gate = addMotion(YARD, "Motion at the gate");
        synchronized (StandInServerTestSupport.state()) {
            house().remainingImageUploads = 10;
        }
        MainActivity main = AppTestSupport.logInDemo();
        final ImageSensorFragment images = (ImageSensorFragment) AppTestSupport.openMenuEntry(main, R.string.menu_images);
        // The Uploads tab is picked by its visible label.
        AppTestSupport.clickText(images.getView(), "Uploads");
        waitForText(images, "Motion at the gate");
        assertEquals("10 uploads remaining", AppTestSupport.text(images.getView(), R.id.image_sensor_fragment_uploads));

        AppTestSupport.clickText(images.getView(), "Motion at the gate");
        View dialog = dialogView(main);
        String message = AppTestSupport.visibleTexts(dialog).toString();
        // The confirmation message names the camera after the is_upload_dialog_camera label.
        assertTrue(message, message.contains(main.getString(R.string.is_upload_dialog_camera) + " " + YARD));
        AppTestSupport.clickText(dialog, main.getString(R.string.upload_confirmation_dialog_upload_button));
        waitForToast(main.getString(R.string.upload_command_was_sent));
        synchronized (StandInServerTestSupport.state()) {
            // Asked for: pending until the stand-in finishes it.
            assertTrue(gate.uploadDoneAt > 0);
        }
        // The page reloads: the quota line follows the service.
        AppTestSupport.waitUntil("the new quota", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // The app reloads the page after sending, and the quota line must drop from 10 to
                // 9.
                return "9 uploads remaining".equals(AppTestSupport.text(images.getView(), R.id.image_sensor_fragment_uploads));
            }
        });
        deleteEvent(gate);
    }

    /** An upload row reused for an event that cannot be opened no longer opens the upload. */
    @Test
    public void aReusedUploadRowOpensNothingForAnUnavailableEvent() {
        State.Event porch = addUpload(YARD, "Porch light", 1, 0);
        // This event is made unavailable under the lock, before the app first loads the list.
        State.Event gone = addMotion(GARAGE, "Gone by now");
        synchronized (StandInServerTestSupport.state()) {
            gone.available = false;
        }
        MainActivity main = AppTestSupport.logInDemo();
        final ImageSensorFragment images = (ImageSensorFragment) AppTestSupport.openMenuEntry(main, R.string.menu_images);
        AppTestSupport.clickText(images.getView(), "Uploads");
        final ListView list = (ListView) images.getView().findViewById(R.id.image_sensor_image_list);
        // row() builds fresh row views from the adapter, so both rows can be found even if the
        // list has not laid them out.
        AppTestSupport.waitUntil("both rows", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return row(list, "Porch light") >= 0 && row(list, "Gone by now") >= 0;
            }
        });

        // The list hands the upload's row back for the unavailable event, as when scrolling.
        View reused = list.getAdapter().getView(row(list, "Gone by now"),
                list.getAdapter().getView(row(list, "Porch light"), null, list), list);
        // The inner getView builds the Porch light row with its click behaviour, and the outer
        // call rebinds that same view to the unavailable event. Clicking it must leave the gallery
        // fragment active rather than open the porch upload.
        reused.performClick();
        AppTestSupport.settle();
        assertTrue(main.getActiveContentFragment() instanceof ImageSensorFragment);
        deleteEvent(gone);
        deleteEvent(porch);
    }

    /** With no uploads left the service refuses the upload and the app says why. */
    @Test
    public void anUploadOverTheLimitIsRefused() {
        // A motion event that could be uploaded, which the service will refuse because the quota
        // is set to 0.
        State.Event shed = addMotion(GARAGE, "Motion at the shed");
        synchronized (StandInServerTestSupport.state()) {
            house().remainingImageUploads = 0;
        }
        try {
            MainActivity main = AppTestSupport.logInDemo();
            ImageSensorFragment images = (ImageSensorFragment) AppTestSupport.openMenuEntry(main, R.string.menu_images);
            AppTestSupport.clickText(images.getView(), "Uploads");
            waitForText(images, "Motion at the shed");
            // With no uploads left, the quota line shows the peek_in_uploads_remaining_none text
            // rather than a count.
            assertEquals(main.getString(R.string.peek_in_uploads_remaining_none),
                    AppTestSupport.text(images.getView(), R.id.image_sensor_fragment_uploads));
            AppTestSupport.clickText(images.getView(), "Motion at the shed");
            AppTestSupport.clickText(dialogView(main), main.getString(R.string.upload_confirmation_dialog_upload_button));
            waitForToast(main.getString(R.string.upload_failed_over_upload_limit));
            synchronized (StandInServerTestSupport.state()) {
                // A refused upload leaves the event without a pending upload on the server.
                assertFalse(shed.pendingUpload);
            }
        } finally {
            synchronized (StandInServerTestSupport.state()) {
                house().remainingImageUploads = 10;
            }
            // The event is deleted in finally, so a failed test does not leave a stray row for the
            // others.
            deleteEvent(shed);
        }
    }

    @Test
    public void is5_anImageShowsAllItsFramesAndIsDeleted() {
        // final because the waiting conditions read porch.id from inner classes.
        final State.Event porch = addUpload(YARD, "Porch", 3, 0);
        MainActivity main = AppTestSupport.logInDemo();
        final ImageSensorFragment images = (ImageSensorFragment) AppTestSupport.openMenuEntry(main, R.string.menu_images);
        ImageSensorDetailsFragment details = openFromGallery(main, images, porch);
        View view = details.getView();
        assertEquals(YARD, AppTestSupport.text(view, R.id.image_sensor_details_content_page_name));
        // A dot and a picture for each of the three frames.
        assertEquals(3, ((ViewGroup) view.findViewById(R.id.page_indicator_layout)).getChildCount());
        final ViewPager pager = (ViewPager) view.findViewById(R.id.imagesensor_details_image);
        // The adapter reports all three pages even though the pager builds child views only for
        // some of them.
        assertEquals(3, pager.getAdapter().getCount());
        AppTestSupport.waitUntil("the frames", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // Only pages the pager has built exist as children, so just those are checked.
                // Requiring at least one child keeps an empty pager from passing by default.
                for (int i = 0; i < pager.getChildCount(); i++) {
                    if (!showsFrame((ImageView) pager.getChildAt(i).findViewById(R.id.image_sensor_details_content_page_image))) {
                        return false;
                    }
                }
                return pager.getChildCount() > 0;
            }
        });

        view.findViewById(R.id.image_sensor_details_content_page_delete_button).performClick();
        View dialog = dialogView(main);
        assertTrue(AppTestSupport.visibleTexts(dialog).contains(main.getString(R.string.is_image_dialog_delete_message)));
        AppTestSupport.clickText(dialog, main.getString(R.string.is_image_dialog_delete_confirm));
        // A final copy of main, so the anonymous Condition can read it.
        final MainActivity activity = main;
        AppTestSupport.waitUntil("the gallery", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // Confirming the delete returns the app to the gallery.
                return activity.getActiveContentFragment() instanceof ImageSensorFragment;
            }
        });
        synchronized (StandInServerTestSupport.state()) {
            // The server's event must be marked deleted by the app's request, not by the test.
            assertTrue(porch.deleted);
        }
        AppTestSupport.waitUntil("the gallery without the image", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                List<Long> ids = galleryIds(images);
                // The non-empty check keeps the wait from passing while the gallery is still
                // reloading with no items.
                return !ids.isEmpty() && !ids.contains(porch.id);
            }
        });
    }

    /** An upload without frames opens its details with no page dots. */
    @Test
    public void anUploadWithoutFramesOpensWithoutDots() {
        // Zero frames and six hours old; openFromGallery waits until the gallery lists it before
        // opening it.
        final State.Event blank = addUpload(YARD, "Blank", 0, 6);
        MainActivity main = AppTestSupport.logInDemo();
        final ImageSensorFragment images = (ImageSensorFragment) AppTestSupport.openMenuEntry(main, R.string.menu_images);
        ImageSensorDetailsFragment details = openFromGallery(main, images, blank);
        // With no frames, the page-indicator row is hidden entirely rather than left empty.
        assertEquals(View.GONE, details.getView().findViewById(R.id.page_indicator_layout).getVisibility());
        deleteEvent(blank);
    }

    /** A tapped image notification (ACTIVITY_TO_LAUNCH 4) opens the image after the dashboard. */
    @Test
    public void anImageNotificationOpensTheImage() {
        final State.Event visitor = addUpload(YARD, "Visitor", 1, 0);
        // Builds the intent the login step would pass to MainActivity for the demo account.
        Intent fromLogin = AppTestSupport.logInIntent(StandInServerTestSupport.DEMO_USERNAME,
                StandInServerTestSupport.DEMO_PASSWORD);
        // A copy of the login intent carries ACTIVITY_TO_LAUNCH 4, the event's id as
        // CORRELATED_ID, the sensor name and a preformatted date.
        MainActivity main = AppTestSupport.startMain(new Intent(fromLogin).putExtra("ACTIVITY_TO_LAUNCH", 4)
                .putExtra("CORRELATED_ID", visitor.id).putExtra("SENSOR_NAME", YARD).putExtra("DATE", "Today 9:15 AM"));

        // After startup the details page is already the active content, with no navigation by the
        // test.
        ImageSensorDetailsFragment details = (ImageSensorDetailsFragment) main.getActiveContentFragment();
        assertEquals(YARD, AppTestSupport.text(details.getView(), R.id.image_sensor_details_content_page_name));
        // The date from the intent is shown as given, not reformatted from the event's time.
        assertEquals("Today 9:15 AM", AppTestSupport.text(details.getView(), R.id.image_sensor_details_content_page_date_taken));
        final ViewPager pager = (ViewPager) details.getView().findViewById(R.id.imagesensor_details_image);
        AppTestSupport.waitUntil("the picture", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return pager.getChildCount() > 0
                        && showsFrame((ImageView) pager.getChildAt(0).findViewById(R.id.image_sensor_details_content_page_image));
            }
        });
        deleteEvent(visitor);
    }

    // ------------------------------------------------------------------ helpers

    private static State.Customer house() {
        // Every helper reads and writes this one customer of the server state, looked up by the
        // demo username and 1001.
        return StandInServerTestSupport.customer(StandInServerTestSupport.DEMO_USERNAME, 1001);
    }

    /**
     * Matches the exact sensor name and returns the live object; an unknown name fails the test
     * with an AssertionError.
     */
    private static State.ImageSensor sensor(String name) {
        synchronized (StandInServerTestSupport.state()) {
            for (State.ImageSensor sensor : house().imageSensors) {
                if (sensor.name.equals(name)) {
                    return sensor;
                }
            }
        }
        throw new AssertionError("No image sensor " + name);
    }

    /**
     * Adds uploaded pictures of the sensor, hours old (0: the newest event), on a whole second as the
     * service reports times.
     */
    private static State.Event addUpload(String sensorName, String description, int frames, int hoursAgo) {
        State state = StandInServerTestSupport.state();
        // hoursAgo * HOUR is computed as a long, so large offsets do not overflow int. Integer
        // division then drops the milliseconds; for example, 10,000,500 ms with hoursAgo 0 becomes
        // 10,000,000.
        long time = (System.currentTimeMillis() - hoursAgo * HOUR) / 1000L * 1000L;
        synchronized (state) {
            // The upload is created under the state lock so the server never sees it half built.
            return state.imageUpload(house(), sensor(sensorName), description, frames, time);
        }
    }

    /** Adds a captured motion event of the sensor, the newest event, whose pictures can still be uploaded. */
    private static State.Event addMotion(String sensorName, String description) {
        State state = StandInServerTestSupport.state();
        // The sensor is looked up before taking the state lock; sensor() takes that lock itself.
        State.ImageSensor sensor = sensor(sensorName);
        synchronized (state) {
            // Timestamped now, so it becomes the newest event, and tied to the camera by its id
            // and name; 55 and "I" are passed as they stand.
            State.Event event = state.event(house(), System.currentTimeMillis(), 55, "I", description, sensor.id,
                    sensor.name);
            // Marked available so the app offers to upload its pictures.
            event.available = true;
            return event;
        }
    }

    /** Marks every upload deleted, so the card and gallery see none; returns them for showAgain. */
    private static List<State.Event> hideUploads() {
        List<State.Event> hidden = new ArrayList<State.Event>();
        synchronized (StandInServerTestSupport.state()) {
            for (State.Event event : house().events) {
                // Skipping events already deleted keeps showAgain from bringing back events that
                // other tests deleted.
                if (event.typeId == 99 && !event.deleted) {
                    event.deleted = true;
                    hidden.add(event);
                }
            }
        }
        return hidden;
    }

    private static void showAgain(List<State.Event> hidden) {
        synchronized (StandInServerTestSupport.state()) {
            for (State.Event event : hidden) {
                // Only the events hideUploads collected are restored.
                event.deleted = false;
            }
        }
    }

    private static void deleteEvent(State.Event event) {
        synchronized (StandInServerTestSupport.state()) {
            // The event stays in memory but is both deleted and unavailable, so the card, the
            // gallery and the upload list all drop it.
            event.deleted = true;
            event.available = false;
        }
    }

    private static int uploadCount(String sensorName, String description) {
        int count = 0;
        synchronized (StandInServerTestSupport.state()) {
            for (State.Event event : house().events) {
                // Counts by exact sensor name and description, deleted events included, so
                // before-and-after counts stay comparable.
                if (event.typeId == 99 && sensorName.equals(event.deviceDescription)
                        && description.equals(event.description)) {
                    count++;
                }
            }
        }
        return count;
    }

    private static int remainingUploads() {
        synchronized (StandInServerTestSupport.state()) {
            return house().remainingImageUploads;
        }
    }

    private static CardImageSensorFragment imageCard(MainActivity main) {
        // The card is a child fragment of the active content, so this works only while the
        // dashboard is showing.
        for (Fragment fragment : main.getActiveContentFragment().getChildFragmentManager().getFragments()) {
            if (fragment instanceof CardImageSensorFragment) {
                return (CardImageSensorFragment) fragment;
            }
        }
        throw new AssertionError("No image-sensor card on the dashboard");
    }

    /** The position of the upload list's row whose text starts with the text, or -1. */
    private static int row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds a fresh row for each position with no view to reuse; rows without the text
            // view are skipped.
            TextView description = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.event_history_row_text);
            // startsWith is used because the row's text may go on after the event's description.
            if (description != null && description.getText().toString().startsWith(text)) {
                return i;
            }
        }
        return -1;
    }

    /** The dates of the gallery's pictures, in order (the grid makes views only for those on screen). */
    private static List<String> galleryDates(ImageSensorFragment images) {
        GridView grid = (GridView) images.getView().findViewById(R.id.image_sensor_gallery_grid);
        List<String> dates = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Reads the adapter items, so off-screen pictures are included and in adapter order.
            dates.add(((ImageGalleryAdapterItem) grid.getAdapter().getItem(i)).getEventDateFormatted());
        }
        return dates;
    }

    /** The event ids of the gallery's pictures, in order. */
    private static List<Long> galleryIds(ImageSensorFragment images) {
        GridView grid = (GridView) images.getView().findViewById(R.id.image_sensor_gallery_grid);
        List<Long> ids = new ArrayList<Long>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            ids.add(((ImageGalleryAdapterItem) grid.getAdapter().getItem(i)).getCorrelatedId());
        }
        return ids;
    }

    /**
     * True once the view shows a downloaded frame rather than the bundled 96x72 stub that the image
     * downloader shows until the frame arrives.
     */
    private static boolean showsFrame(ImageView image) {
        if (!(image.getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        android.graphics.Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Any other size counts as a downloaded frame; for example 96x96 passes, while exactly
        // 96x72 does not.
        return bitmap.getWidth() != 96 || bitmap.getHeight() != 72;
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
                // Only the latest toast is compared, so an earlier toast with the same text can
                // satisfy the wait.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static View dialogView(MainActivity main) {
        // settle first lets a dialog that is being shown attach under the FRAGMENT_DIALOG tag
        // before the lookup.
        AppTestSupport.settle();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("FRAGMENT_DIALOG");
        assertNotNull("no dialog", dialog);
        // The window's decor view holds the dialog's texts and buttons, so clickText and
        // visibleTexts can search it.
        return dialog.getDialog().getWindow().getDecorView();
    }

    /** Waits for the upload in the gallery and opens its details. */
    private static ImageSensorDetailsFragment openFromGallery(MainActivity main, final ImageSensorFragment images,
            final State.Event upload) {
        AppTestSupport.waitUntil("the image in the gallery", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return galleryIds(images).contains(upload.id);
            }
        });
        GridView grid = (GridView) images.getView().findViewById(R.id.image_sensor_gallery_grid);
        // Grid children exist only for visible positions, so the child index is the adapter
        // position minus the first visible one; for example, position 5 with first visible 3 is
        // child 2.
        grid.getChildAt(galleryIds(images).indexOf(upload.id) - grid.getFirstVisiblePosition()).performClick();
        AppTestSupport.settle();
        // Clicking a gallery picture makes the details fragment the active content.
        return (ImageSensorDetailsFragment) main.getActiveContentFragment();
    }
}
