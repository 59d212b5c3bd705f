// Stand-in for Google Play services maps' GoogleMap (the library is not served), written from the
// app's calls. It keeps the markers and circles added to it, a camera position and the listeners.
// Camera updates take effect at once; as with the real map, the camera change listener hears of a
// move afterwards, from the main looper. A tap on the MapView reaches the marker click listener
// when it lands within 24dp of a marker, and the map click listener otherwise.
package com.google.android.gms.maps;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        /**
         * @return true when the click is consumed; otherwise the map centres on the marker
         */
        boolean onMarkerClick(Marker marker);
    }

    static final float MIN_ZOOM = 2.0f;
    static final float MAX_ZOOM = 21.0f;
    /** Width and height of the Web Mercator world at zoom 0, in pixels. */
    static final double WORLD_SIZE = 256.0;
    private static final float MARKER_TOUCH_RADIUS_DP = 24.0f;

    private final MapView mView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final List<Circle> mCircles = new ArrayList<Circle>();
    private CameraPosition mCamera;
    private OnCameraChangeListener mOnCameraChangeListener;
    private OnMapClickListener mOnMapClickListener;
    private OnMarkerClickListener mOnMarkerClickListener;

    private final Runnable mReportCameraChange = new Runnable() {
        @Override
        public void run() {
            if (mOnCameraChangeListener != null) {
                mOnCameraChangeListener.onCameraChange(mCamera);
            }
        }
    };

    GoogleMap(MapView view, CameraPosition camera) {
        mView = view;
        mCamera = camera;
    }

    public Marker addMarker(MarkerOptions options) {
        // A marker without a position is accepted here, whereas the Play services map rejects
        // MarkerOptions that have no position by throwing an IllegalArgumentException.
        final Marker marker = new Marker(options, mMarkers);
        mMarkers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        final Circle circle = new Circle(options, mCircles);
        mCircles.add(circle);
        return circle;
    }

    /**
     * Removes every marker and circle.
     */
    public void clear() {
        mMarkers.clear();
        mCircles.clear();
    }

    /**
     * The markers on the map, oldest first (a copy).
     */
    public List<Marker> getMarkers() {
        // The Play services GoogleMap offers no way to list its markers or circles; getMarkers and
        // getCircles exist only in this class.
        return Collections.unmodifiableList(new ArrayList<Marker>(mMarkers));
    }

    /**
     * The circles on the map, oldest first (a copy).
     */
    public List<Circle> getCircles() {
        return Collections.unmodifiableList(new ArrayList<Circle>(mCircles));
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        final CameraPosition next = update.apply(mCamera, mView.getWidth(), mView.getHeight());
        mCamera = new CameraPosition(next.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom)));
        mView.invalidate();
        mHandler.post(mReportCameraChange);
    }

    /**
     * The plain map has nothing to animate through, so the camera lands at once, as with
     * moveCamera.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    /**
     * A tap on the map view at (x, y) in view pixels.
     */
    void onTap(float x, float y) {
        final float touchRadius = MARKER_TOUCH_RADIUS_DP * mView.getResources().getDisplayMetrics().density;
        // The newest marker is on top, so it is tested first.
        for (int i = mMarkers.size() - 1; i >= 0; i--) {
            final Marker marker = mMarkers.get(i);
            final PointF point = toScreen(marker.getPosition());
            if (Math.hypot(point.x - x, point.y - y) <= touchRadius) {
                if (mOnMarkerClickListener == null || !mOnMarkerClickListener.onMarkerClick(marker)) {
                    // An unconsumed click only centres the camera here; the Play services map also
                    // opens the marker's info window.
                    animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                }
                return;
            }
        }
        if (mOnMapClickListener != null) {
            mOnMapClickListener.onMapClick(fromScreen(x, y));
        }
    }

    /**
     * Drops the listeners, the shapes and any camera report still queued.
     */
    void destroy() {
        mHandler.removeCallbacks(mReportCameraChange);
        mOnCameraChangeListener = null;
        mOnMapClickListener = null;
        mOnMarkerClickListener = null;
        clear();
    }

    private PointF toScreen(LatLng point) {
        final double scale = Math.pow(2, mCamera.zoom);
        double dx = worldX(point.longitude) - worldX(mCamera.target.longitude);
        // The shorter way round the world
        if (dx > WORLD_SIZE / 2) {
            dx -= WORLD_SIZE;
        } else if (dx < -WORLD_SIZE / 2) {
            dx += WORLD_SIZE;
        }
        final double dy = worldY(point.latitude) - worldY(mCamera.target.latitude);
        return new PointF((float)(mView.getWidth() / 2.0 + dx * scale), (float)(mView.getHeight() / 2.0 + dy * scale));
    }

    private LatLng fromScreen(float x, float y) {
        final double scale = Math.pow(2, mCamera.zoom);
        return fromWorld(worldX(mCamera.target.longitude) + (x - mView.getWidth() / 2.0) / scale,
                worldY(mCamera.target.latitude) + (y - mView.getHeight() / 2.0) / scale);
    }

    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0 * WORLD_SIZE;
    }

    static double worldY(double latitude) {
        final double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * WORLD_SIZE;
    }

    static LatLng fromWorld(double x, double y) {
        final double longitude = x / WORLD_SIZE * 360.0 - 180.0;
        final double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / WORLD_SIZE))));
        return new LatLng(latitude, longitude);
    }
}
