// Stand-in for Google Play services maps' MapView (the library is not served), written from the
// app's calls. A FrameLayout with a plain background and no tiles; its GoogleMap keeps markers,
// circles, camera and listeners. The hosting fragment forwards its lifecycle, as with the real view.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class MapView extends FrameLayout {

    private static final int BACKGROUND_COLOR = 0xFFE8E4D8;
    private static final String STATE_CAMERA = "com.google.android.gms.maps.MapView.camera";

    private GoogleMap mMap;
    private float mDownX;
    private float mDownY;

    public MapView(Context context) {
        super(context);
        init();
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (getBackground() == null) {
            setBackgroundColor(BACKGROUND_COLOR);
        }
    }

    /**
     * @return the map, or null before onCreate and after onDestroy
     */
    public GoogleMap getMap() {
        return mMap;
    }

    /**
     * Makes the map, with the camera saved by onSaveInstanceState if there is one.
     */
    public void onCreate(Bundle savedInstanceState) {
        CameraPosition camera = new CameraPosition(new LatLng(0, 0), GoogleMap.MIN_ZOOM);
        final double[] saved = (savedInstanceState != null ? savedInstanceState.getDoubleArray(STATE_CAMERA) : null);
        if (saved != null && saved.length == 3) {
            camera = new CameraPosition(new LatLng(saved[0], saved[1]), (float)saved[2]);
        }
        mMap = new GoogleMap(this, camera);
    }

    /**
     * Nothing runs in the background while the map is shown, so there is nothing to resume.
     */
    public void onResume() {
    }

    /**
     * Nothing runs in the background while the map is shown, so there is nothing to pause.
     */
    public void onPause() {
    }

    public void onDestroy() {
        if (mMap != null) {
            mMap.destroy();
            mMap = null;
        }
    }

    /**
     * The plain map holds no tiles or caches to give back.
     */
    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
        if (mMap != null) {
            final CameraPosition camera = mMap.getCameraPosition();
            outState.putDoubleArray(STATE_CAMERA, new double[] { camera.target.latitude, camera.target.longitude, camera.zoom });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                final int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (mMap != null && Math.abs(event.getX() - mDownX) <= slop && Math.abs(event.getY() - mDownY) <= slop) {
                    mMap.onTap(event.getX(), event.getY());
                }
                return true;
            default:
                return true;
        }
    }
}
