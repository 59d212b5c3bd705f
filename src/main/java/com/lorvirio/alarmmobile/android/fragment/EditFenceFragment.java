/*
 * Lets the user place a geofence by panning and zooming a map under a fixed circle overlay, then
 * saves or deletes it through queued web requests. onCreateView binds the views, starts map
 * initialization, picks a location provider and reads the fence, home location, color and distance
 * units from the arguments and cached responses. The map itself is configured later in initMap,
 * once the MapView has a width. Each camera move stores the camera in mCurrentLocation, clamps the
 * zoom and shows the radius the circle covers, and Save turns that camera into a center and a
 * radius in meters. A single location update with a 30-second timeout recenters the map, and the
 * listener inner classes restore the buttons or close the fragment when requests finish.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.permission.MobileLocationPermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseMainActivityTokenRequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.AddEditFenceRequest;
import com.lorvirio.alarmmobile.android.webservice.request.DeleteFenceRequest;
import com.lorvirio.alarmmobile.android.webservice.response.AddEditFenceResponse;
import com.lorvirio.alarmmobile.android.webservice.response.DeleteFenceResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GeoFenceItem;
import com.lorvirio.alarmmobile.android.webservice.response.GetAllFencesForCustomerResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetDashboardResponse;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.logging.Logger;

/**
 * Fragment that allows the user to add or modify geofences.
 */
public class EditFenceFragment extends AlarmFragment implements LocationListener {
    /**
     * Used as the fill and border color of the circle when the arguments carry no FENCE_COLOR.
     */
    private static final int DEFAULT_FENCE_COLOR = Color.parseColor("#F26522");

    private static final Logger log = Logger.getLogger(EditFenceFragment.class.getCanonicalName());

    /**
     * Dividing a natural log by LN_2 gives a base-2 log, the scale in which map zoom levels are
     * counted.
     */
    private static final double LN_2 = Math.log(2);
    /**
     * Equals 40075000 * 120 / 256 from calculateFenceRadius, so radius = BASE_LOG_VALUE *
     * cos(latitude) / 2^zoom and zoom = log2(BASE_LOG_VALUE * cos(latitude) / radius) are inverses
     * of each other.
     */
    private final static double BASE_LOG_VALUE = 1.878515625E07;
    /**
     * Zoom limits at the equator. The max levels make the circle cover a 1609.34 m (one mile) or
     * 1500 m radius, and the min levels cover 160934 m (100 miles) or 150000 m; getMaxZoomLevel
     * and getMinZoomLevel shift them by latitude.
     */
    private static final float MAX_ZOOM_MI = (float)(Math.log(BASE_LOG_VALUE / (16093.4 / 10.0)) / LN_2);
    private static final float MAX_ZOOM_KM = (float)(Math.log(BASE_LOG_VALUE / (15000.0 / 10.0)) / LN_2);
    private static final float MIN_ZOOM_MI = (float)(Math.log(BASE_LOG_VALUE / 160934.0) / LN_2);
    private static final float MIN_ZOOM_KM = (float)(Math.log(BASE_LOG_VALUE / 150000.0) / LN_2);

    private MapView mMapView;
    private GoogleMap mMap;
    private LocationManager mLocationManager;
    private String mProvider;
    /**
     * Home fence center, used to position the map for a new fence when the provider has no last
     * known location.
     */
    private LatLng mDefaultLocation;

    private View mFenceCircle;
    private EditText mFenceName;
    private TextView mFenceRadius;
    /**
     * Color passed to BorderedOvalDrawable; it is set from the FENCE_COLOR argument.
     */
    private int mFenceColor;
    /**
     * True when MapsInitializer did not return 0. initMap then does nothing, so no camera listener
     * is set and mCurrentLocation stays null, which makes Save return without sending a request.
     */
    private boolean mInitError;
    /**
     * True when the dashboard reports distance units 1; it switches the radius text, the default
     * zoom and the zoom limits to kilometers.
     */
    private boolean mMetric;

    private FrameLayout mCenterButton;
    private TextView mCenterButtonGlyph;
    private ProgressBar mCenterButtonProgressBar;
    /**
     * Posts the locate timeout on the thread that created the fragment; onLocationChanged cancels
     * it.
     */
    private final Handler mHandler = new Handler();
    /**
     * Runs 30 seconds after requestNewLocation if no fix has arrived. It stops the pending single
     * update, shows a failure toast and restores the center button from its spinner state.
     */
    private final Runnable mLocateTimeoutRunnable = new Runnable() {
        public void run() {
            mLocationManager.removeUpdates(EditFenceFragment.this);
            showToastFromBackground(R.string.edit_fence_locate_failed_toast);
            mCenterButton.setEnabled(true);
            mCenterButtonGlyph.setVisibility(View.VISIBLE);
            mCenterButtonProgressBar.setVisibility(View.INVISIBLE);
        }
    };

    private TextView mDeleteButton;
    /**
     * False when creating a fence or editing the first fence of the cached list, which is treated
     * as home; initMap hides the delete button in both cases.
     */
    private boolean mShowDeleteButton;
    private FrameLayout mSaveButton;
    private TextView mSaveButtonText;
    private ProgressBar mSaveButtonProgressBar;

    /**
     * Last camera position reported by the map; null until the first camera change. Save uses its
     * target and zoom as the fence center and radius.
     */
    private CameraPosition mCurrentLocation;
    /**
     * Fence being edited, looked up by FENCE_ID in the cached fence list. It is null for a new
     * fence or when no cached entry matches, in which case Save sends id -1.
     */
    private GeoFenceItem mFence;

    /**
     * Inflates and wires the views, then reads the arguments and cached responses; the map is only
     * configured later, once it has been laid out.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View v = inflater.inflate(R.layout.edit_fence_fragment, container, false);

        mMapView = (MapView)v.findViewById(R.id.edit_fence_map);

        mFenceCircle = v.findViewById(R.id.edit_fence_circle);
        mFenceRadius = (TextView)v.findViewById(R.id.edit_fence_radius);
        mFenceName = (EditText)v.findViewById(R.id.edit_fence_fence_name);
        mCenterButton = (FrameLayout)v.findViewById(R.id.edit_fence_center_button);
        mCenterButtonGlyph = (TextView)v.findViewById(R.id.edit_fence_center_button_glyph);
        mCenterButtonProgressBar = (ProgressBar)v.findViewById(R.id.edit_fence_center_button_progress_bar);
        mDeleteButton = (TextView)v.findViewById(R.id.edit_fence_delete_button);
        mSaveButton = (FrameLayout)v.findViewById(R.id.edit_fence_save_button);
        mSaveButtonText = (TextView)v.findViewById(R.id.edit_fence_save_button_text);
        mSaveButtonProgressBar = (ProgressBar)v.findViewById(R.id.edit_fence_save_button_progress);
        final TextView mCancelButton = (TextView)v.findViewById(R.id.edit_fence_cancel_button);

        setGlyph(mDeleteButton, '\uf014');
        setGlyph(mCenterButtonGlyph, '\ue689');

        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showFragmentDialog(createDeleteFenceConfirmationDialog());
            }
        });
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final String name = mFenceName.getText().toString();
                // An empty name is rejected with a toast before any request is built.
                if (name.length() == 0) {
                    showToastFromBackground(R.string.edit_fence_missing_name_toast);
                    return;
                }
                // Null until the map reports a camera change, so a click before the map is ready
                // is silently ignored.
                if (mCurrentLocation == null) {
                    return;
                }
                
                // Disabling the button and showing the spinner blocks a double submit.
                // hideSaveProgressSpinner undoes this on failure, and success closes the fragment.
                mSaveButton.setEnabled(false);
                mSaveButtonText.setVisibility(View.INVISIBLE);
                mSaveButtonProgressBar.setVisibility(View.VISIBLE);
                
                // The radius is recomputed from the stored zoom and latitude and rounded to whole
                // meters. For example, zoom 13 at the equator gives 18785156.25 / 8192, about 2293
                // m. A fence id of -1 marks a new fence.
                final AddEditFenceRequest request = new AddEditFenceRequest(getSelectedCustomerId(), (mFence != null ? mFence.getFenceId() : -1L), name, mCurrentLocation.target.latitude, mCurrentLocation.target.longitude, (int)Math.round(calculateFenceRadius(mCurrentLocation.zoom, mCurrentLocation.target.latitude)));
                request.setListener(new AddEditFenceRequestListener(request));
                getApplicationInstance().getRequestProcessor().queueRequest(request);
            }
        });

        mCenterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                requestNewLocation();
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finishFragment();
            }
        });

        // The map view's onCreate runs whatever the result. Only code 0 goes on to schedule
        // initMap; every listed or unknown code sets mInitError.
        final int err = MapsInitializer.initialize(EditFenceFragment.this.getActivity());
        mMapView.onCreate(savedInstanceState);
        // Google Play services connection result codes
        switch (err) {
            case 1:
            case 2:
            case 3:
            case 9:
            case 16:
                mInitError = true;
                break;
            case 0:
                mInitError = false;
                // initMap needs a measured map, so the listener waits for a layout pass with a
                // positive width, then removes itself so initMap runs once per view.
                mMapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (mMapView.getWidth() > 0) {
                            initMap();
                            mMapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });
                break;
            default:
                log.severe("Map init failed on EditFenceFragment, connection result=" + err);
                mInitError = true;
                break;
        }

        // Picks the best enabled provider that meets coarse accuracy and low power; null means no
        // provider matches.
        mLocationManager = (LocationManager)getMainActivity().getSystemService(Context.LOCATION_SERVICE);
        final Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        mProvider = mLocationManager.getBestProvider(criteria, true);
        log.fine("Using mProvider=" + mProvider);

        // Without a provider the center button is hidden, and getLastKnownLocation and
        // requestNewLocation do nothing.
        if (mProvider == null) {
            mCenterButton.setVisibility(View.GONE);
        }

        mShowDeleteButton = false;
        final Bundle args = getArguments();
        if (args != null) {
            // A FENCE_ID of zero or more means an existing fence is being edited; an absent or
            // negative id means a new one is being created.
            final long fenceId = args.getLong("FENCE_ID", -1);
            if (fenceId >= 0) {
                final GetAllFencesForCustomerResponse getAllFencesResponse = getCachedResponse(GetAllFencesForCustomerResponse.class);
                if (getAllFencesResponse != null) {
                    for (final GeoFenceItem fence: getAllFencesResponse.getGeoFencesList()) {
                        if (fence.getFenceId() == fenceId) {
                            mFence = fence;
                            break;
                        }
                    }
                    // The first fence in the cached list serves as home: it cannot be deleted, and
                    // its center becomes the default location.
                    mShowDeleteButton = fenceId != getAllFencesResponse.getGeoFencesList().get(0).getFenceId();
                    final GeoFenceItem home = getAllFencesResponse.getGeoFencesList().get(0);
                    mDefaultLocation = new LatLng(home.getCenterLatitude(), home.getCenterLongitude());
                }
            } else {
                // A new fence needs the home center too, when no location fix is known.
                final GetAllFencesForCustomerResponse getAllFencesResponse = getCachedResponse(GetAllFencesForCustomerResponse.class);
                if (getAllFencesResponse != null && !getAllFencesResponse.getGeoFencesList().isEmpty()) {
                    final GeoFenceItem home = getAllFencesResponse.getGeoFencesList().get(0);
                    mDefaultLocation = new LatLng(home.getCenterLatitude(), home.getCenterLongitude());
                }
            }
            mFenceColor = args.getInt("FENCE_COLOR", DEFAULT_FENCE_COLOR);
        }

        final GetDashboardResponse dashboardResponse = getCachedResponse(GetDashboardResponse.class);
        // Unit code 1 selects metric; any other value uses miles.
        mMetric = dashboardResponse.getDistanceUnits() == 1;

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // doRefresh runs on every start, not only the first one.
        doRefresh();
    }
    
    @Override
    public void onResume() {
        super.onResume();

        // MapView needs its lifecycle callbacks forwarded from the host, which this and the
        // following overrides do.
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        mMapView.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mMapView.onDestroy();
        clearMap();
        // Clearing mMap lets initMap fetch the map and register the camera listener again when a
        // new view is created.
        mMap = null;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // The map state is saved only while this fragment is the active one.
        if (isActiveFragment()) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        mMapView.onLowMemory();
    }

    @Override
    public PermissionsChecker getPermissionsChecker() {
        return new MobileLocationPermissionsChecker();
    }

    @Override
    public int getMenuTitleResource() {
        return R.string.menu_geo_services;
    }

    @Override
    public void onLocationChanged(final Location location) {
        // Cancelling the timeout first keeps it from showing a failure toast after a fix has
        // already been delivered.
        mHandler.removeCallbacks(mLocateTimeoutRunnable);
        centerMap(location);
    }

    @Override
    public void onStatusChanged(final String provider, final int status, final Bundle extras) {
        // NO OP
    }

    @Override
    public void onProviderEnabled(final String provider) {
        // NO OP
    }

    @Override
    public void onProviderDisabled(final String provider) {
        // NO OP
    }

    /**
     * Configures the map once per view. It locks rotation, hides the toolbar and installs the
     * camera listener, then positions the camera on the edited fence or, for a new fence, on the
     * best known location and asks for a fresh fix.
     */
    private void initMap() {
        if (!mInitError) {
            // The null check keeps the listener from being registered twice if initMap runs again
            // on the same map.
            if (mMap == null) {
                mMap = mMapView.getMap();
                mMap.getUiSettings().setRotateGesturesEnabled(false);
                mMap.getUiSettings().setMapToolbarEnabled(false);

                mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(final CameraPosition cameraPosition) {
                        // Stored before clamping, so Save always sees the latest camera even while
                        // a corrective zoom is animating.
                        mCurrentLocation = cameraPosition;
                        final float maxLevel = getMaxZoomLevel(cameraPosition.target.latitude);
                        final float minLevel = getMinZoomLevel(cameraPosition.target.latitude);
                        // An out-of-range zoom is animated back to the nearest limit. The
                        // animation raises another camera change, so the radius text is only
                        // updated once the zoom is in range.
                        if (cameraPosition.zoom > maxLevel) {
                            mMap.animateCamera(CameraUpdateFactory.zoomTo(maxLevel));
                        } else if (cameraPosition.zoom < minLevel) {
                            mMap.animateCamera(CameraUpdateFactory.zoomTo(minLevel));
                        } else {
                            mFenceRadius.setText(getRadiusText(calculateFenceRadius(cameraPosition.zoom, cameraPosition.target.latitude)));
                        }
                    }
                });
            }

            // ShapeDrawable doesn't support borders, so create a derived class which implements the border
            mFenceCircle.setBackgroundDrawable(new BorderedOvalDrawable(mFenceColor));

            if (mFence != null) {
                // getZoomLevel inverts calculateFenceRadius, so the circle shows the fence's
                // stored inside radius around its center.
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mFence.getCenterLatitude(), mFence.getCenterLongitude()), getZoomLevel(mFence.getCenterLatitude(), mFence.getInsideRadiusMeters())));

                mFenceName.setText(mFence.getFenceName());
                
                // The delete button stays visible only for a fence other than the home fence.
                if (!mShowDeleteButton) {
                    mDeleteButton.setVisibility(View.GONE);
                }
            } else {
                // A last known fix wins over the home center; with neither, the camera is not
                // moved.
                LatLng center = mDefaultLocation;
                final Location lastKnown = getLastKnownLocation();
                if (lastKnown != null) {
                    center = new LatLng(lastKnown.getLatitude(), lastKnown.getLongitude());
                }
                
                if (center != null) {
                    // New fences start at a 3000 m radius, or 3218.68 m (two miles) when not
                    // metric.
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, getZoomLevel(center.latitude, mMetric ? 3000 : 3218.68)));
                }

                mDeleteButton.setVisibility(View.GONE);
                
                // A fresh fix recenters the map when it arrives and keeps the current zoom.
                requestNewLocation();
            }
        }
    }

    /**
     * Called from onDestroyView; it has nothing to release.
     */
    private void clearMap() {
        // NO OP
    }

    /**
     * Returns the radius in meters that the circle covers at a given zoom and latitude. Each zoom
     * step halves it, and cos(latitude) shrinks it toward the poles; at latitude 60 it is half the
     * equator value.
     */
    private double calculateFenceRadius(final float zoomLevel, final double latitude) {
        final double equatorLength = 40075000; // in meters
        final double scale = Math.cos(Math.PI * latitude / 180);

        return equatorLength * scale * 120 / (256 * Math.pow(2, zoomLevel));
    }

    /**
     * Inverse of calculateFenceRadius: a 2293 m radius at the equator gives log2(18785156.25 /
     * 2293), about 13.
     */
    private float getZoomLevel(final double latitude, final double radius) {
        // cos(latitude) accounts for Mercator scale, so higher latitudes need less zoom for the
        // same radius.
        return (float)(Math.log(BASE_LOG_VALUE * Math.cos(Math.PI * latitude / 180) / radius) / LN_2);
    }

    /**
     * log2(cos(latitude)) is zero at the equator and negative elsewhere, for example -1 at
     * latitude 60. The limit drops one level there, which keeps the same minimum radius in meters.
     */
    private float getMaxZoomLevel(final double latitude) {
        final double latitudeFactor = Math.log(Math.cos(Math.PI * latitude / 180)) / LN_2;
        return (float)((mMetric ? MAX_ZOOM_KM : MAX_ZOOM_MI) + latitudeFactor);
    }

    /**
     * Applies the same latitude shift as getMaxZoomLevel to the 100-mile or 150 km limit.
     */
    private float getMinZoomLevel(final double latitude) {
        final double latitudeFactor = Math.log(Math.cos(Math.PI * latitude / 180)) / LN_2;
        return (float)((mMetric ? MIN_ZOOM_KM : MIN_ZOOM_MI) + latitudeFactor);
    }

    /**
     * Converts meters to kilometers (divide by 1000) or miles (divide by 1609.34) and formats the
     * value with the matching string resource.
     */
    private String getRadiusText(final double radiusMeters) {
        return (mMetric ? getString(R.string.edit_fence_radius_km, radiusMeters / 1000.0) : getString(R.string.edit_fence_radius_mi, radiusMeters / 1609.34));
    }

    private Location getLastKnownLocation() {
        return (mProvider != null ? mLocationManager.getLastKnownLocation(mProvider) : null);
    }

    /**
     * Starts one location request and a 30-second timeout; the center button shows a spinner until
     * onLocationChanged or the timeout runnable restores it.
     */
    private void requestNewLocation() {
        if (mProvider != null) {
            mCenterButton.setEnabled(false);
            mCenterButtonGlyph.setVisibility(View.INVISIBLE);
            mCenterButtonProgressBar.setVisibility(View.VISIBLE);
            
            // Dropping any earlier registration first keeps at most one pending request for this
            // listener.
            mLocationManager.removeUpdates(this);
            // A null looper makes the callback arrive on the calling thread's looper.
            mLocationManager.requestSingleUpdate(mProvider, this, null);
            mHandler.postDelayed(mLocateTimeoutRunnable, 30 * 1000);
        }
    }
    
    /**
     * Moves the camera to the fix without changing the zoom, then restores the center button, even
     * when the map is not ready.
     */
    private void centerMap(final Location location) {
        if (mMap != null) {
            mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
        }
        mCenterButton.setEnabled(true);
        mCenterButtonGlyph.setVisibility(View.VISIBLE);
        mCenterButtonProgressBar.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Restores the save button after a failed save so the user can retry.
     */
    private void hideSaveProgressSpinner() {
        mSaveButton.setEnabled(true);
        mSaveButtonText.setVisibility(View.VISIBLE);
        mSaveButtonProgressBar.setVisibility(View.GONE);
    }
    
    /**
     * Closes the fragment when the delete request returns with a valid token.
     */
    private class DeleteFenceRequestListener extends BaseMainActivityTokenRequestListener<DeleteFenceResponse> {
        public DeleteFenceRequestListener(final DeleteFenceRequest request) {
            super(EditFenceFragment.this.getApplicationInstance(), EditFenceFragment.this.getMainActivity(), request);
        }

        @Override
        protected void doRequestFinished() {
            // NO OP
        }

        @Override
        protected void notifyTokenValid(final DeleteFenceResponse response) {
            finishFragment();
        }
    }
    
    /**
     * Handles the save response. Success shows a toast and closes the fragment, while an error
     * response, an unexpected error or a server error restores the save button.
     */
    private class AddEditFenceRequestListener extends BaseMainActivityTokenRequestListener<AddEditFenceResponse> {
        public AddEditFenceRequestListener(final AddEditFenceRequest request) {
            super(EditFenceFragment.this.getApplicationInstance(), EditFenceFragment.this.getMainActivity(), request);
        }

        @Override
        protected void doRequestFinished() {
            // NO OP
        }

        @Override
        protected void notifyTokenValid(final AddEditFenceResponse response) {
            if (response.isSuccess()) {
                showToastFromBackground(R.string.edit_fence_success_toast);
                finishFragment();
            } else {
                // The view changes are posted through runOnUiThread, and the response's error text
                // is shown as a toast.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideSaveProgressSpinner();
                        showToastFromBackground(response.getErrorMessage());
                    }
                });
            }
        }

        /**
         * Runs the base handling first, then restores the save button on the UI thread.
         */
        @Override
        protected void notifyUnexpectedError() {
            super.notifyUnexpectedError();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideSaveProgressSpinner();
                }
            });
        }

        /**
         * Same handling as notifyUnexpectedError, applied to server errors.
         */
        @Override
        protected void notifyServerError() {
            super.notifyServerError();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideSaveProgressSpinner();
                }
            });
        }
    }

    /**
     * Builds the confirmation dialog. Confirming queues a delete for mFence and dismisses the
     * dialog; cancelling only dismisses it.
     */
    private AlarmDialogFragment createDeleteFenceConfirmationDialog() {
        return new AlarmDialogFragment() {
            @Override
            protected String getMessage() {
                return getString(R.string.edit_fence_delete_dialog_message);
            }

            @Override
            protected void initPositiveButton(final TextView positiveButton) {
                positiveButton.setText(R.string.edit_fence_delete_dialog_confirm);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // mFence is non-null here because initMap hides the delete button whenever
                        // mFence is null.
                        final DeleteFenceRequest request = new DeleteFenceRequest(EditFenceFragment.this.getSelectedCustomerId(), mFence.getFenceId());
                        request.setListener(new DeleteFenceRequestListener(request));
                        getApplicationInstance().getRequestProcessor().queueRequest(request);
                        getDialog().dismiss();
                    }
                });
            }

            @Override
            protected void initNegativeButton(final TextView negativeButton) {
                negativeButton.setText(R.string.generic_dialog_cancel_button_negative);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        getDialog().dismiss();
                    }
                });
            }
        };
    }

    /**
     * Draws the fence circle as a translucent fill with a solid two-pixel border in the same
     * color.
     */
    private static class BorderedOvalDrawable extends ShapeDrawable {
        private Paint mFillPaint;
        private Paint mStrokePaint;

        public BorderedOvalDrawable(final int strokeColor) {
            super(new OvalShape());

            mFillPaint = getPaint();
            // An alpha of 63 out of 255 makes the fill about 25% opaque, and only the RGB of the
            // given color is kept.
            mFillPaint.setARGB(63, Color.red(strokeColor), Color.green(strokeColor), Color.blue(strokeColor));
            mStrokePaint = new Paint(mFillPaint);
            // The copied paint gets the full color, including its own alpha, for the border.
            mStrokePaint.setColor(strokeColor);
            mStrokePaint.setStyle(Paint.Style.STROKE);
            mStrokePaint.setStrokeWidth(2);
        }

        /**
         * Ignores the passed paint and draws the fill first so the border sits on top.
         */
        @Override
        protected void onDraw(final Shape shape, final Canvas canvas, final Paint paint) {
            shape.draw(canvas, mFillPaint);
            shape.draw(canvas, mStrokePaint);
        }
    };
}
