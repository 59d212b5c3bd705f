/*
 * Drives the geofence features end to end under Robolectric against a shared in-process server
 * whose State holds trackers, fences and events. Each test seeds that state under its lock. It
 * then either logs in and works the app's screens, or builds a location service directly and feeds
 * it fixes through the shadow LocationManager. It then polls until the server state, a toast or a
 * view matches, because requests answer on other threads. The geofence password saved in the
 * session adapter is what ties this phone to its tracker on the server, so most tests set or check
 * it first.
 */
package com.lorvirio.alarmmobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.lorvirio.alarmmobile.android.activity.MainActivity;
import com.lorvirio.alarmmobile.android.database.LocationPreferencesAdapter;
import com.lorvirio.alarmmobile.android.database.RequestPreferencesAdapter;
import com.lorvirio.alarmmobile.android.fragment.AlarmFragment;
import com.lorvirio.alarmmobile.android.fragment.EditFenceFragment;
import com.lorvirio.alarmmobile.android.fragment.LocationFragment;
import com.lorvirio.alarmmobile.android.fragment.ManageFencesFragment;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.standin.State;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Geo services (jobs GF1 to GF7): tracking this phone, the fence list, map and editor,
 * and the background services that report fence crossings, driven through the app's screens and
 * the host's location updates against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofenceJobsTest {

    /**
     * Customer id under the "demo" account to which every tracker, fence and crossing event in
     * these tests is attached. clearTrackers removes only trackers of this customer, so trackers
     * of other customers survive across tests.
     */
    private static final int MAIN_HOUSE = 1001;

    @BeforeClass
    public static void startServer() {
        // The server is started once for the whole class, so its State carries over from test to
        // test. This is why tests clear or overwrite the trackers, fences and events they depend
        // on instead of assuming a fresh server.
        StandInServerTestSupport.start();
    }

    @Test
    public void gf1_turnTrackingOfThisPhoneOnAndOff() {
        // Removes any Main House tracker left by an earlier test, so the switch can start
        // unchecked as asserted below.
        clearTrackers();
        MainActivity main = AppTestSupport.logInDemo();
        AlarmFragment page = AppTestSupport.openMenuEntry(main, R.string.menu_geo_services);
        assertEquals(LocationFragment.class, page.getClass());
        final Switch toggle = (Switch) page.getView().findViewById(R.id.location_service_toggle_switch);
        assertFalse(toggle.isChecked());

        // On: confirmed in a dialog, then StartTrackingPhone gives this phone its geofence password.
        tap(toggle);
        // The dialog is matched by its message text before the positive button is pressed, so a
        // different dialog showing here fails the test instead of being confirmed.
        clickDialogButton(main.getString(R.string.location_dialog_confirmation_message_turn_on_subject),
                R.id.dialog_positive_button);
        waitForToast(main.getString(R.string.location_start_tracking_successful));
        // waitUntilChecked also waits for the switch to be enabled again, so this returns only
        // after the start request has answered, not merely after the tap flipped the switch.
        waitUntilChecked(toggle, true);
        State.PhoneTracker tracker = tracker(MAIN_HOUSE);
        assertNotNull(tracker);
        assertFalse(tracker.paused);
        // The password stored on the server for the new tracker must be exactly the one the app
        // saved locally. The location services later use that saved value.
        assertEquals(tracker.password, application().getSessionInfoAdapter().getGeoFencePassword());
        // Each call removes one intent from the shadow's queue of started services. Here it proves
        // that a successful start also launched FusedLocationService.
        assertEquals(FusedLocationService.class.getName(), nextStartedService().getComponent().getClassName());

        // Off: no question, the subscription is paused.
        int dialogs = ShadowDialog.getShownDialogs().size();
        tap(toggle);
        waitForToast(main.getString(R.string.location_stop_tracking_successful));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertTrue(tracker(MAIN_HOUSE).paused);
        waitUntilChecked(toggle, false);

        // On again: the paused subscription is resumed with the same password.
        tap(toggle);
        clickDialogButton(main.getString(R.string.location_dialog_confirmation_message_turn_on_subject),
                R.id.dialog_positive_button);
        waitForToast(main.getString(R.string.location_start_tracking_successful));
        // Compared with the password read before pausing, so a resume that created a fresh
        // subscription with a new token would fail here.
        assertEquals(tracker.password, tracker(MAIN_HOUSE).password);
        assertFalse(tracker(MAIN_HOUSE).paused);
        waitUntilChecked(toggle, true);
    }

    @Test
    public void gf1_turningOnIsConfirmedAndOnlyATouchCounts() {
        clearTrackers();
        MainActivity main = AppTestSupport.logInDemo();
        AlarmFragment page = AppTestSupport.openMenuEntry(main, R.string.menu_geo_services);
        Switch toggle = (Switch) page.getView().findViewById(R.id.location_service_toggle_switch);
        // Lets the screen finish its initial load, so the programmatic changes below are not mixed
        // up with the page setting its own switch state.
        AppTestSupport.settle();

        // A change that no finger made (the screen restoring itself) sends nothing.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // setChecked goes through no touch events. The unchanged dialog count afterwards shows
        // that the screen reacts only to changes that came from a tap.
        toggle.setChecked(true);
        toggle.setChecked(false);
        AppTestSupport.settle();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // Cancel puts the switch back; the switch is disabled while the question is open.
        tap(toggle);
        // Checked straight after the tap, while the dialog is still open and before any button is
        // pressed.
        assertFalse(toggle.isEnabled());
        clickDialogButton(main.getString(R.string.location_dialog_confirmation_message_turn_on_subject),
                R.id.dialog_negative_button);
        assertFalse(toggle.isChecked());
        assertTrue(toggle.isEnabled());
        AppTestSupport.settle();
        // Settling first lets any request a cancel might have sent reach the server. No tracker
        // means nothing was started.
        assertNull(tracker(MAIN_HOUSE));
    }

    @Test
    public void gf1_aRejectedResumeIsReportedWithItsCode() {
        clearTrackers();
        MainActivity main = AppTestSupport.logInDemo();
        // The server knows this phone's subscription as paused, but not the password the phone holds.
        String password = addTracker("demo", "This phone");
        // The server threads read phoneTrackers concurrently, so the flag is changed while holding
        // the same State lock they use.
        synchronized (StandInServerTestSupport.state()) {
            StandInServerTestSupport.state().phoneTrackers.get(password).paused = true;
        }
        // The app now holds a password that matches no tracker, so the resume request cannot find
        // this phone's subscription.
        application().getSessionInfoAdapter().setGeoFencePassword("not-the-password");
        AlarmFragment page = AppTestSupport.openMenuEntry(main, R.string.menu_geo_services);
        Switch toggle = (Switch) page.getView().findViewById(R.id.location_service_toggle_switch);
        // The paused subscription is shown as off. Waiting also lets the page's initial load
        // finish before the tap.
        waitUntilChecked(toggle, false);

        tap(toggle);
        clickDialogButton(main.getString(R.string.location_dialog_confirmation_message_turn_on_subject),
                R.id.dialog_positive_button);
        // The expected toast is the generic failure text with the server's code appended in
        // exactly this format; any other suffix or spacing will not match.
        waitForToast(main.getString(R.string.alert_dialog_request_failed) + " (Error code: 3)");
        // Tracking is still paused, and the switch says so again.
        waitUntilChecked(toggle, false);
        // tracker() finds the "demo" tracker added above, which must still be paused after the
        // rejected resume.
        assertTrue(tracker(MAIN_HOUSE).paused);
    }

    @Test
    public void gf2_stopTrackingOnAllDevices() {
        clearTrackers();
        MainActivity main = AppTestSupport.logInDemo();
        // This phone and another user's phone are tracked for the Main House.
        application().getSessionInfoAdapter().setGeoFencePassword(addTracker("demo", "This phone"));
        addTracker("tfa", "Other phone");
        // As AlarmMobile.onCreate does when a password is stored.
        application().startLocationService();
        // Consumes the start intent queued by startLocationService, so the shadow's queues hold
        // only what the stop action causes.
        nextStartedService();
        AlarmFragment page = AppTestSupport.openMenuEntry(main, R.string.menu_geo_services);
        final View stopButton = page.getView().findViewById(R.id.location_stop_tracking_phone_button);
        // The stop button appears only once the page has loaded the trackers, so clicking before
        // this would act on an unloaded page.
        waitUntilVisible(stopButton, View.VISIBLE);

        stopButton.performClick();
        clickDialogButton(main.getString(R.string.location_dialog_confirmation_message_turn_off_subject),
                R.id.dialog_positive_button);
        waitForToast(main.getString(R.string.location_stop_tracking_successful));
        waitUntilVisible(stopButton, View.GONE);

        State state = StandInServerTestSupport.state();
        synchronized (state) {
            for (State.PhoneTracker tracker : state.phoneTrackers.values()) {
                // Every Main House tracker must now be paused, whichever account added it. The
                // failure message names the device that was left running.
                assertTrue(tracker.deviceName, tracker.customer.id != MAIN_HOUSE || tracker.paused);
            }
        }
        // Stopping tracking on all devices also stops this phone's local service.
        assertEquals(FusedLocationService.class.getName(),
                Shadows.shadowOf(application()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void gf3_viewFencesOnTheMapAndInTheList() {
        // Only fences matter here, so trackers are left as earlier tests left them.
        setFences(fence(91, "Home", 39.7392, -104.9903, 2000), fence(92, "Gym", 39.7500, -104.9800, 2500),
                fence(93, "School", 39.7300, -105.0000, 3000));
        MainActivity main = AppTestSupport.logInDemo();
        ManageFencesFragment fences = openFences(main);

        ListView list = (ListView) fences.getView().findViewById(R.id.manage_fences_fence_list);
        // Rows keep the order in which the fences were stored on the server.
        assertEquals(java.util.Arrays.asList("Home", "Gym", "School"), AppTestSupport.visibleTexts(list));
        // Each row's swatch has its own colour, in the palette's order, as the fence's circle has.
        int[] swatches = {0xFFF26522, 0xFF007236, 0xFF0D004C};
        // Each row's swatch is read as a full ARGB int from its ColorDrawable background, and row
        // i must carry palette entry i.
        for (int i = 0; i < swatches.length; i++) {
            assertEquals(swatches[i], ((ColorDrawable) list.getChildAt(i).findViewById(R.id.fence_color).getBackground()).getColor());
        }
        com.google.android.gms.maps.GoogleMap map = map(fences);
        assertEquals(3, map.getMarkers().size());
        // Compared as the map's text form, where doubles print with trailing zeros dropped
        // (39.7500 becomes 39.75). Circle centres and radii in metres therefore come straight from
        // the fences, in list order.
        assertEquals("[Circle{center=lat/lng: (39.7392,-104.9903), radius=2000.0}, "
                + "Circle{center=lat/lng: (39.75,-104.98), radius=2500.0}, "
                + "Circle{center=lat/lng: (39.73,-105.0), radius=3000.0}]", map.getCircles().toString());
        // The camera takes in every circle.
        LatLng target = map.getCameraPosition().target;
        // The camera target is only required to lie strictly inside the box spanned by the three
        // centres (latitudes 39.73 to 39.75, longitudes -105.0 to -104.98), not at any exact
        // point.
        assertTrue(target.toString(), target.latitude > 39.73 && target.latitude < 39.75
                && target.longitude > -105.0 && target.longitude < -104.98);
    }

    @Test
    public void gf4_addAFenceWhereThePhoneIsAndRenameAnother() {
        setFences(fence(91, "Home", 39.7392, -104.9903, 2000), fence(92, "Gym", 39.7500, -104.9800, 2500));
        // Enables a provider, so the new fence's editor can ask for the phone's position.
        Shadows.shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        MainActivity main = AppTestSupport.logInDemo();
        openFences(main);

        // "+" opens an empty editor with a 3 km circle that asks the phone where it is.
        main.findViewById(R.id.main_action_bar_glyph).performClick();
        EditFenceFragment edit = editor(main);
        // A new fence has no name text yet, so the visible texts begin with the radius label,
        // which defaults to 3.0 km.
        assertEquals(java.util.Arrays.asList("Radius: 3.0 km", "Cancel", "Save"), AppTestSupport.visibleTexts(edit.getView()));
        // This fix becomes the new fence's centre; the assertions below check that latitude and
        // longitude reached the server to within 1e-6.
        Shadows.shadowOf(locationManager()).simulateLocation(location(LocationManager.NETWORK_PROVIDER, 39.7600, -104.9700, 50));
        AppTestSupport.settle();
        ((TextView) edit.getView().findViewById(R.id.edit_fence_fence_name)).setText("Park");
        edit.getView().findViewById(R.id.edit_fence_save_button).performClick();
        waitForToast(main.getString(R.string.edit_fence_success_toast));
        ManageFencesFragment fences = waitForFenceList(main, "Home", "Gym", "Park");
        State.GeoFence park = serverFence("Park");
        assertEquals(39.7600, park.latitude, 1e-6);
        assertEquals(-104.9700, park.longitude, 1e-6);
        // The 3.0 km shown in the editor is sent as 3000 m, and a 1 m tolerance is allowed.
        assertEquals(3000, park.insideRadius, 1);

        // A row opens its fence: its name, and its radius in the circle.
        AppTestSupport.clickText(fences.getView(), "Gym");
        edit = editor(main);
        assertEquals(java.util.Arrays.asList("Gym", "Radius: 2.5 km", "Cancel", "Save"),
                AppTestSupport.visibleTexts(edit.getView()));
        ((TextView) edit.getView().findViewById(R.id.edit_fence_fence_name)).setText("Gym and Pool");
        edit.getView().findViewById(R.id.edit_fence_save_button).performClick();
        waitForToast(main.getString(R.string.edit_fence_success_toast));
        waitForFenceList(main, "Home", "Gym and Pool", "Park");
        State.GeoFence gym = serverFence("Gym and Pool");
        // The renamed fence keeps id 92 and its 2500 m radius, so the editor updated the existing
        // fence rather than adding a new one.
        assertEquals(92, gym.id);
        assertEquals(2500, gym.insideRadius, 1);
    }

    @Test
    public void gf4_withoutALocationTheEditorStartsAtHomeAndNeedsAName() {
        setFences(fence(91, "Home", 39.7392, -104.9903, 2000));
        // No location provider at all: the centre button is hidden.
        Shadows.shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Shadows.shadowOf(locationManager()).setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
        MainActivity main = AppTestSupport.logInDemo();
        openFences(main);
        main.findViewById(R.id.main_action_bar_glyph).performClick();
        EditFenceFragment edit = editor(main);
        assertEquals(View.GONE, edit.getView().findViewById(R.id.edit_fence_center_button).getVisibility());
        // Without a fix, the camera starts at the first fence's centre, which is Home here.
        assertEquals(new LatLng(39.7392, -104.9903), map(edit).getCameraPosition().target);

        View save = edit.getView().findViewById(R.id.edit_fence_save_button);
        save.performClick();
        waitForToast(main.getString(R.string.edit_fence_missing_name_toast));
        // A missing name is rejected locally: Save stays usable and the server still has only
        // Home.
        assertTrue(save.isEnabled());
        assertEquals(1, fenceNames().size());

        // Save is disabled while the fence is being sent.
        ((TextView) edit.getView().findViewById(R.id.edit_fence_fence_name)).setText("Yard");
        save.performClick();
        // Checked immediately after the click, before the request thread has answered, to see the
        // in-flight state.
        assertFalse(save.isEnabled());
        waitForToast(main.getString(R.string.edit_fence_success_toast));
        // The new fence took the camera's starting point, Home's latitude, as its centre.
        assertEquals(39.7392, serverFence("Yard").latitude, 1e-6);
    }

    @Test
    public void gf4_withoutAnyFenceOrLocationTheEditorStillOpens() {
        // The first fence of a unit, with no location provider: there is no place to start from.
        setFences();
        Shadows.shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Shadows.shadowOf(locationManager()).setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
        MainActivity main = AppTestSupport.logInDemo();
        openFences(main);
        main.findViewById(R.id.main_action_bar_glyph).performClick();
        EditFenceFragment edit = editor(main);
        assertEquals(View.GONE, edit.getView().findViewById(R.id.edit_fence_center_button).getVisibility());
        // Only checks that the editor laid out; there is no camera position to assert without a
        // fence or a fix.
        assertTrue(AppTestSupport.visibleTexts(edit.getView()).contains("Save"));
    }

    @Test
    public void gf4_theRadiusStaysInItsLimitsAndFailuresAreReported() {
        setFences(fence(91, "Home", 39.7392, -104.9903, 2000), fence(92, "Pond", 39.7500, -104.9800, 200));
        MainActivity main = AppTestSupport.logInDemo();
        ManageFencesFragment fences = openFences(main);

        // A 200 m fence is shown at the smallest radius the editor allows.
        AppTestSupport.clickText(fences.getView(), "Pond");
        EditFenceFragment edit = editor(main);
        // The server fence is 200 m, but the editor shows its 1.5 km lower limit instead.
        assertTrue(AppTestSupport.visibleTexts(edit.getView()).contains("Radius: 1.5 km"));

        // No fix within 30 s: the search gives up and the button can be used again.
        View center = edit.getView().findViewById(R.id.edit_fence_center_button);
        center.performClick();
        assertFalse(center.isEnabled());
        // Advances the main looper's clock by 30 s, running the timeout the locate request
        // scheduled, since no fix is ever simulated.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitForToast(main.getString(R.string.edit_fence_locate_failed_toast));
        assertTrue(center.isEnabled());

        // Another phone deleted the fence meanwhile: the server's message is shown, and Save works again.
        setFences(fence(91, "Home", 39.7392, -104.9903, 2000));
        View save = edit.getView().findViewById(R.id.edit_fence_save_button);
        save.performClick();
        // The toast shows the server's own message text, not a string resource.
        waitForToast("The fence was not found.");
        assertTrue(save.isEnabled());
        // On failure the editor stays open, so the user can retry or cancel.
        assertEquals(EditFenceFragment.class, main.getActiveContentFragment().getClass());
    }

    @Test
    public void gf5_deleteAFence() {
        setFences(fence(91, "Home", 39.7392, -104.9903, 2000), fence(92, "Gym", 39.7500, -104.9800, 2500),
                fence(93, "School", 39.7300, -105.0000, 3000));
        MainActivity main = AppTestSupport.logInDemo();
        ManageFencesFragment fences = openFences(main);

        AppTestSupport.clickText(fences.getView(), "Gym");
        EditFenceFragment edit = editor(main);
        View delete = edit.getView().findViewById(R.id.edit_fence_delete_button);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        clickDialogButton(main.getString(R.string.edit_fence_delete_dialog_message), R.id.dialog_positive_button);
        fences = waitForFenceList(main, "Home", "School");
        // Counts the fences on the server, not the rows, so the delete is confirmed to have
        // reached the server.
        assertEquals(2, fenceNames().size());

        // The first fence is home: it cannot be deleted.
        AppTestSupport.clickText(fences.getView(), "Home");
        edit = editor(main);
        // Home is the first fence in the list, and its editor offers no delete button.
        assertEquals(View.GONE, edit.getView().findViewById(R.id.edit_fence_delete_button).getVisibility());
    }

    @Test
    public void gf6_theFusedServiceReportsCrossings() {
        setFences(fence(91, "Home", 39.7392, -104.9903, 2000), fence(93, "School", 39.8000, -105.1000, 1000));
        // Clears earlier trackers and crossing events, so waitForEvents below sees only what this
        // test causes.
        String password = trackThisPhone();
        // 600000 ms is ten minutes ago. An older fix inside Home gives the service a starting
        // position, so the live fix at School counts as a crossing out of Home and into School.
        long start = System.currentTimeMillis() - 600000L;
        Shadows.shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Shadows.shadowOf(locationManager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER,
                location(LocationManager.NETWORK_PROVIDER, 39.7392, -104.9903, 50, start));

        ServiceController<FusedLocationService> service = Robolectric.buildService(FusedLocationService.class).create()
                .startCommand(0, 1);
        waitForLocationUpdates(LocationManager.NETWORK_PROVIDER);
        // The stored starting fix inside Home produces no event on its own.
        assertTrue(events().isEmpty());
        // The service keeps a Flurry session open while it runs; destroy must close it, as checked
        // below.
        assertTrue(FlurryAgent.isSessionOpen());

        // Driving from home to school: home is left, school is reached.
        Shadows.shadowOf(locationManager()).simulateLocation(location(LocationManager.NETWORK_PROVIDER, 39.8000, -105.1000, 50,
                System.currentTimeMillis()));
        // The order of the two events is not checked; waitForEvents compares them as sets plus a
        // size check.
        waitForEvents("This phone left Home", "This phone arrived at School");

        // Standing still stops the updates; moving starts them again.
        service.withIntent(activity(3, 100)).startCommand(0, 2);
        assertTrue(Shadows.shadowOf(locationManager()).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
        service.withIntent(activity(0, 80)).startCommand(0, 3);
        assertEquals(20000, Shadows.shadowOf(locationManager()).getLocationRequests(LocationManager.NETWORK_PROVIDER).get(0)
                .getIntervalMillis());
        service.destroy();
        assertFalse(FlurryAgent.isSessionOpen());
        // Destroying the service leaves the tracking password in place, so tracking can resume on
        // the next start.
        assertEquals(password, application().getSessionInfoAdapter().getGeoFencePassword());
    }

    @Test
    public void gf6_aPhoneWithoutAnyEarlierLocationTakesItsFirstFix() {
        // No fix stored by the app and none known to the phone: the first fix is taken as it is.
        setFences(fence(91, "Home", 39.7392, -104.9903, 2000));
        // No last known location is set here, unlike the test above.
        trackThisPhone();
        Shadows.shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ServiceController<FusedLocationService> service = Robolectric.buildService(FusedLocationService.class).create()
                .startCommand(0, 1);
        waitForLocationUpdates(LocationManager.NETWORK_PROVIDER);

        Shadows.shadowOf(locationManager()).simulateLocation(location(LocationManager.NETWORK_PROVIDER, 39.7392, -104.9903, 50));
        // With no earlier position, the first fix inside Home is reported as arriving there, and
        // nothing is reported as left.
        waitForEvents("This phone arrived at Home");
        service.destroy();
    }

    @Test
    public void gf6_theLegacyServiceReportsCrossings() {
        setFences(fence(91, "Home", 39.7392, -104.9903, 2000), fence(93, "School", 39.8000, -105.1000, 1000));
        // The same scenario on LocationService, with the starting fix at School this time, so the
        // expected events run the other way.
        trackThisPhone();
        long start = System.currentTimeMillis() - 600000L;
        Shadows.shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Shadows.shadowOf(locationManager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER,
                location(LocationManager.NETWORK_PROVIDER, 39.8000, -105.1000, 50, start));

        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create()
                .startCommand(0, 1);
        waitForLocationUpdates(LocationManager.NETWORK_PROVIDER);

        Shadows.shadowOf(locationManager()).simulateLocation(location(LocationManager.NETWORK_PROVIDER, 39.7392, -104.9903, 50,
                System.currentTimeMillis()));
        waitForEvents("This phone left School", "This phone arrived at Home");
        service.destroy();
    }

    @Test
    public void gf6_aStoppedFusedServiceNoLongerFetchesTheFences() {
        setFences(fence(91, "Home", 39.7392, -104.9903, 2000));
        trackThisPhone();
        Shadows.shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ServiceController<FusedLocationService> service = Robolectric.buildService(FusedLocationService.class).create()
                .startCommand(0, 1);
        waitForLocationUpdates(LocationManager.NETWORK_PROVIDER);
        // Lets the service's first fence request finish and be stored before it is destroyed, so
        // the count at the end reflects that first list.
        AppTestSupport.waitForRequestThreads();

        // Tracking is stopped; a fence is added later.
        service.destroy();
        setFences(fence(91, "Home", 39.7392, -104.9903, 2000), fence(92, "Gym", 39.7500, -104.9800, 2500));

        // An hour on, when the list was due again, the stopped service has not asked for it.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        AppTestSupport.waitForRequestThreads();
        AppTestSupport.settle();
        LocationPreferencesAdapter stored = new LocationPreferencesAdapter(application());
        // Fences are stored split into in and out lists; together they must still hold only the
        // single fence fetched before the stop.
        assertEquals(1, stored.getInGeoFences().size() + stored.getOutGeoFences().size());
    }

    @Test
    public void gf6_aCrossingThatCannotBeSentIsKeptAndSentLater() throws Exception {
        setFences(fence(91, "Home", 39.7392, -104.9903, 2000), fence(93, "School", 39.8000, -105.1000, 1000));
        trackThisPhone();
        long start = System.currentTimeMillis() - 600000L;
        Shadows.shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Shadows.shadowOf(locationManager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER,
                location(LocationManager.NETWORK_PROVIDER, 39.7392, -104.9903, 50, start));
        // The service learns the fences while the server can be reached.
        ServiceController<FusedLocationService> service = Robolectric.buildService(FusedLocationService.class).create()
                .startCommand(0, 1);
        waitForLocationUpdates(LocationManager.NETWORK_PROVIDER);
        // This first run only serves to fetch and store the fences while the server can be
        // reached.
        service.destroy();

        // Then it runs where nothing answers: the crossing is postponed and saved.
        String baseUrl = System.getProperty("alarmmobile.baseUrl");
        // Binds a free loopback port and closes it at once, so that port refuses connections.
        java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        closed.close();
        System.setProperty("alarmmobile.baseUrl", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        try {
            service = Robolectric.buildService(FusedLocationService.class).create();
        } finally {
            // The property is restored right after create, so only a value read while the service
            // is being created sees the unreachable address.
            System.setProperty("alarmmobile.baseUrl", baseUrl);
        }
        service.startCommand(0, 1);
        waitForLocationUpdates(LocationManager.NETWORK_PROVIDER);
        Shadows.shadowOf(locationManager()).simulateLocation(location(LocationManager.NETWORK_PROVIDER, 39.8000, -105.1000, 50,
                System.currentTimeMillis()));
        final RequestPreferencesAdapter saved = new RequestPreferencesAdapter(application());
        AppTestSupport.waitUntil("the postponed crossings to be saved", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // Two saved requests: one for leaving Home and one for arriving at School.
                return saved.getRequests().size() == 2;
            }
        });
        service.destroy();
        // Nothing reached the server while it was unreachable.
        assertTrue(events().isEmpty());

        // The next start of the service restores them and sends them.
        service = Robolectric.buildService(FusedLocationService.class).create().startCommand(0, 1);
        waitForEvents("This phone left Home", "This phone arrived at School");
        service.destroy();
    }

    @Test
    public void gf6_aRejectedPasswordEndsTracking() {
        setFences(fence(91, "Home", 39.7392, -104.9903, 2000));
        // This password matches no tracker on the server, so the service's requests are refused.
        application().getSessionInfoAdapter().setGeoFencePassword("not-the-password");
        ServiceController<FusedLocationService> service = Robolectric.buildService(FusedLocationService.class).create()
                .startCommand(0, 1);
        final FusedLocationService running = service.get();
        AppTestSupport.waitUntil("the service to stop", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // True once the service has stopped itself, rather than being stopped by this
                // test.
                return Shadows.shadowOf(running).isStoppedBySelf();
            }
        });
        // The rejected password is cleared as well, so tracking does not restart later.
        assertNull(application().getSessionInfoAdapter().getGeoFencePassword());
    }

    @Test
    public void gf7_trackingRestartsAfterBoot() {
        application().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        // Null means no service was queued: without tracking, the boot broadcast starts nothing.
        assertNull(nextStartedService());

        trackThisPhone();
        application().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals(FusedLocationService.class.getName(), nextStartedService().getComponent().getClassName());
    }

    // ------------------------------------------------------------------ helpers

    private static AlarmMobile application() {
        return StandInServerTestSupport.application();
    }

    private static ManageFencesFragment openFences(MainActivity main) {
        AlarmFragment page = AppTestSupport.openMenuEntry(main, R.string.menu_geo_services);
        // Opens the fence list by clicking the entry whose text is the manage fences title.
        AppTestSupport.clickText(page.getView(), main.getString(R.string.manage_fences_title));
        AppTestSupport.settle();
        final AlarmFragment fences = main.getActiveContentFragment();
        assertEquals(ManageFencesFragment.class, fences.getClass());
        // The loading layout goes away only after the fences have been fetched, so callers get a
        // page whose list and map are filled.
        AppTestSupport.waitUntil("the fences on the map", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return fences.getView().findViewById(R.id.manage_fences_loading_layout).getVisibility() == View.GONE;
            }
        });
        return (ManageFencesFragment) fences;
    }

    private static EditFenceFragment editor(MainActivity main) {
        // The first settle lets the fragment transaction run, so the editor becomes the active
        // page.
        AppTestSupport.settle();
        AlarmFragment page = main.getActiveContentFragment();
        assertEquals(EditFenceFragment.class, page.getClass());
        // The map is set up at the first layout, and reports its camera afterwards.
        AppTestSupport.settle();
        return (EditFenceFragment) page;
    }

    private static com.google.android.gms.maps.GoogleMap map(AlarmFragment page) {
        // The two fragments keep their map views under different ids, so the id is chosen from the
        // page's type.
        return ((MapView) page.getView().findViewById(page instanceof EditFenceFragment ? R.id.edit_fence_map
                : R.id.manage_fences_map)).getMap();
    }

    /** Waits for the fence list to come back after an editor closed, showing these fences. */
    private static ManageFencesFragment waitForFenceList(final MainActivity main, String... names) {
        final List<String> expected = java.util.Arrays.asList(names);
        AppTestSupport.waitUntil("the fences " + expected, new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // Inside the poll, the active page may still be the editor or a fragment whose
                // view is not yet created, so both are checked before reading the rows.
                AlarmFragment page = main.getActiveContentFragment();
                return page instanceof ManageFencesFragment && page.getView() != null
                        && expected.equals(AppTestSupport.visibleTexts(page.getView().findViewById(R.id.manage_fences_fence_list)));
            }
        });
        return (ManageFencesFragment) main.getActiveContentFragment();
    }

    /** This phone tracked for the Main House, as StartTrackingPhone leaves it: returns the password. */
    private static String trackThisPhone() {
        // Clears trackers and crossing events together, so an event test starts with exactly one
        // tracker and no old crossings.
        clearTrackers();
        clearEvents();
        String password = addTracker("demo", "This phone");
        // Saves the same password the server tracker holds, as a successful start would leave it.
        application().getSessionInfoAdapter().setGeoFencePassword(password);
        return password;
    }

    /** An activity-recognition result as Play services delivers it to the service. */
    private static Intent activity(int type, int confidence) {
        // Addressed to FusedLocationService with the two extras under these exact keys; the tests
        // deliver it to the service through startCommand.
        return new Intent(application(), FusedLocationService.class)
                .putExtra("com.google.android.gms.location.ActivityRecognitionResult.type", type)
                .putExtra("com.google.android.gms.location.ActivityRecognitionResult.confidence", confidence);
    }

    private static void waitForLocationUpdates(final String provider) {
        AppTestSupport.waitUntil("location updates from " + provider, new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // A non-empty list means the service has registered for updates from this
                // provider, so simulated fixes will reach it.
                return !Shadows.shadowOf(locationManager()).getLocationRequests(provider).isEmpty();
            }
        });
    }

    private static List<String> events() {
        State.Customer customer = StandInServerTestSupport.customer("demo", MAIN_HOUSE);
        List<String> events = new ArrayList<String>();
        synchronized (StandInServerTestSupport.state()) {
            for (State.Event event : customer.events) {
                // Only events with these two type ids are collected, so other events on the shared
                // customer do not affect the comparisons.
                if (event.typeId == 150 || event.typeId == 151) {
                    events.add(event.description);
                }
            }
        }
        return events;
    }

    private static void clearEvents() {
        State.Customer customer = StandInServerTestSupport.customer("demo", MAIN_HOUSE);
        synchronized (StandInServerTestSupport.state()) {
            // Removal goes through the iterator, so the list can be changed while it is being
            // walked.
            for (Iterator<State.Event> i = customer.events.iterator(); i.hasNext();) {
                int type = i.next().typeId;
                if (type == 150 || type == 151) {
                    i.remove();
                }
            }
        }
    }

    private static void waitForEvents(String... descriptions) {
        final List<String> expected = java.util.Arrays.asList(descriptions);
        AppTestSupport.waitUntil("the events " + expected, new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // Set equality ignores order and repeats, so the size check after the wait catches
                // a crossing reported twice.
                return new java.util.HashSet<String>(events()).equals(new java.util.HashSet<String>(expected));
            }
        });
        assertEquals(expected.size(), events().size());
    }

    private static LocationManager locationManager() {
        return (LocationManager) application().getSystemService(Context.LOCATION_SERVICE);
    }

    private static Location location(String provider, double latitude, double longitude, float accuracy) {
        // Stamps the fix with the current wall-clock time.
        return location(provider, latitude, longitude, accuracy, System.currentTimeMillis());
    }

    private static Location location(String provider, double latitude, double longitude, float accuracy, long time) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(time);
        // Elapsed realtime is always set to now, even when the time argument is in the past, so
        // only the wall time reflects the requested age.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private static Intent nextStartedService() {
        // Returns null when nothing was started; each call removes the intent it returns.
        return Shadows.shadowOf(application()).getNextStartedService();
    }

    /** Taps the view as a finger does: a down and an up at its centre. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Centre in view-local pixels; for example, a 200 by 100 view is tapped at (100, 50).
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        // The up comes 50 ms after the down, well under the long-press timeout, so the pair reads
        // as a tap.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        // Runs the click handling the touch events posted, such as showing a dialog, before the
        // caller checks the result.
        ShadowLooper.idleMainLooper();
    }

    /** Clicks a button of the dialog now showing, after checking the dialog's title. */
    private static void clickDialogButton(String title, int buttonId) {
        // Idles first, so a dialog posted by the preceding action is already showing.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        assertTrue(dialog.isShowing());
        assertTrue(AppTestSupport.visibleTexts(dialog.getWindow().getDecorView()).contains(title));
        dialog.findViewById(buttonId).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void waitForToast(final String text) {
        AppTestSupport.waitUntil("the toast \"" + text + "\"", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Clearing the latest toast means a later wait for the same text needs a new toast, not
        // this one.
        ShadowToast.reset();
    }

    private static void waitUntilChecked(final Switch toggle, final boolean checked) {
        AppTestSupport.waitUntil("the switch to show " + checked, new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // Requiring the switch to be enabled too means the wait ends only after any
                // pending request has finished.
                return toggle.isChecked() == checked && toggle.isEnabled();
            }
        });
    }

    private static State.PhoneTracker tracker(int customerId) {
        State state = StandInServerTestSupport.state();
        synchronized (state) {
            for (State.PhoneTracker tracker : state.phoneTrackers.values()) {
                // Returns the first Main House tracker owned by "demo", ignoring trackers of other
                // accounts, or null when there is none.
                if (tracker.customer.id == customerId && tracker.account.username.equals("demo")) {
                    return tracker;
                }
            }
            return null;
        }
    }

    /** A phone tracked for the Main House by the account; returns its geofence password. */
    private static String addTracker(String username, String deviceName) {
        State state = StandInServerTestSupport.state();
        synchronized (state) {
            State.PhoneTracker tracker = new State.PhoneTracker();
            // The token is both the password and the key in phoneTrackers, so lookups by password
            // find this tracker.
            tracker.password = state.newToken();
            tracker.account = state.accounts.get(username);
            // The customer is always taken from the demo account, whatever username is given, so
            // every tracker added here belongs to the Main House.
            tracker.customer = state.accounts.get("demo").customer(MAIN_HOUSE);
            tracker.twoFactorId = deviceName;
            tracker.deviceName = deviceName;
            state.phoneTrackers.put(tracker.password, tracker);
            return tracker.password;
        }
    }

    private static void waitUntilVisible(final View view, final int visibility) {
        AppTestSupport.waitUntil("the visibility " + visibility, new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return view.getVisibility() == visibility;
            }
        });
    }

    private static void clearTrackers() {
        State state = StandInServerTestSupport.state();
        synchronized (state) {
            for (Iterator<State.PhoneTracker> i = state.phoneTrackers.values().iterator(); i.hasNext();) {
                // Trackers of other customers are left alone.
                if (i.next().customer.id == MAIN_HOUSE) {
                    i.remove();
                }
            }
        }
    }

    private static State.GeoFence fence(long id, String name, double latitude, double longitude, int radius) {
        State.GeoFence fence = new State.GeoFence();
        fence.id = id;
        fence.name = name;
        fence.latitude = latitude;
        fence.longitude = longitude;
        fence.insideRadius = radius;
        // Integer arithmetic with the multiply first: 2000 gives 3000, 2500 gives 3750, and 200
        // gives 300. An odd radius such as 201 gives 301, where dividing first would give 300.
        fence.outsideRadius = radius * 3 / 2;
        return fence;
    }

    private static void setFences(State.GeoFence... fences) {
        State.Customer customer = StandInServerTestSupport.customer("demo", MAIN_HOUSE);
        synchronized (StandInServerTestSupport.state()) {
            // Replaces the whole list under the lock, keeping the given ids and order, so the
            // server then returns exactly these fences.
            customer.geoFences.clear();
            for (State.GeoFence fence : fences) {
                customer.geoFences.add(fence);
            }
        }
    }

    private static State.GeoFence serverFence(String name) {
        State.Customer customer = StandInServerTestSupport.customer("demo", MAIN_HOUSE);
        synchronized (StandInServerTestSupport.state()) {
            for (State.GeoFence fence : customer.geoFences) {
                if (fence.name.equals(name)) {
                    return fence;
                }
            }
        }
        // The message lists every fence on the server, to show what was there instead.
        throw new AssertionError("No fence " + name + " on the server: " + fenceNames());
    }

    private static List<String> fenceNames() {
        State.Customer customer = StandInServerTestSupport.customer("demo", MAIN_HOUSE);
        List<String> names = new ArrayList<String>();
        synchronized (StandInServerTestSupport.state()) {
            for (State.GeoFence fence : customer.geoFences) {
                // Each entry reads as name@latitude,longitude/radius, enough to count fences and
                // to explain a failed lookup.
                names.add(fence.name + "@" + fence.latitude + "," + fence.longitude + "/" + fence.insideRadius);
            }
        }
        return names;
    }
}
