/*
 * Shows the customer's geofences as a colored list next to a fixed map, with one marker and one
 * shaded circle per fence in matching colors. Each onStart queues a fence request, and the
 * response listener copies the fences into mFences on the UI thread and then calls initMap.
 * Drawing needs two signals: the first layout pass that gives the map a width, and a fence
 * response. These are tracked by mMapInitialized and mMapReady, and whichever signal arrives first
 * only arms the other. Tapping a row or the add glyph opens EditFenceFragment with that fence's
 * palette color.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.permission.MobileLocationPermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.util.GeoUtils;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseMainActivityTokenRequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.GetAllFencesForCustomerRequest;
import com.lorvirio.alarmmobile.android.webservice.response.GeoFenceItem;
import com.lorvirio.alarmmobile.android.webservice.response.GetAllFencesForCustomerResponse;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.logging.Logger;

public class ManageFencesFragment extends AlarmFragment
{
    private static final Logger log = Logger.getLogger(ManageFencesFragment.class.getCanonicalName());

    /**
     * Palette cycled by fence index. The list swatch, the map marker and circle, and the color
     * passed to EditFenceFragment all use the index modulo the length (10), so fence index 10
     * reuses the first color.
     */
    private static final int[] FENCE_COLORS =   // @formatter:off
            {
                    Color.parseColor("#F26522"),
                    Color.parseColor("#007236"),
                    Color.parseColor("#0D004C"),
                    Color.parseColor("#FF0000"),
                    Color.parseColor("#FFCD05"),

                    Color.parseColor("#00A14B"),
                    Color.parseColor("#4BC4D5"),
                    Color.parseColor("#9E0B0F"),
                    Color.parseColor("#818181"),
                    Color.parseColor("#630460")
            };  // @formatter:on

    /**
     * Set when Play services setup fails; initMap then does nothing and the error text stays
     * visible.
     */
    private boolean mInitError;
    /**
     * Set by the first initMap call, which draws nothing; only a later call can draw.
     */
    private boolean mMapReady;
    /**
     * Set once a layout pass has given the map view a nonzero width.
     */
    private boolean mMapInitialized;
    /**
     * True when the inflated layout contains the landscape indicator view; the list height is then
     * left to the layout.
     */
    private boolean mLandscape;

    /**
     * Markers and circles added to mMap are kept here so clearMap can remove them before each
     * redraw.
     */
    private ArrayList<Marker> mMarkers;
    private ArrayList<Circle> mCircles;
    /**
     * Four edge points per fence, collected for the camera bounds and rebuilt on every draw.
     */
    private ArrayList<LatLng> mAllGeoPointsBounds;

    /**
     * Backing list of FenceAdapter, so refilling it changes the rows once notifyDataSetChanged
     * runs.
     */
    private ArrayList<GeoFenceItem> mFences;
    private FenceAdapter mAdapter;

    /**
     * Fetched on the first drawing pass and set to null in onDestroyView.
     */
    private GoogleMap mMap;
    private RelativeLayout mLoadingLayout;
    private ListView mFenceList;
    private MapView mMapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.manage_fences_fragment, container, false);

        mFenceList = (ListView)view.findViewById(R.id.manage_fences_fence_list);
        mMapView = (MapView)view.findViewById(R.id.manage_fences_map);
        mLoadingLayout = (RelativeLayout)view.findViewById(R.id.manage_fences_loading_layout);

        final ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.manage_fences_progress_bar);
        final TextView mapsErrorText = (TextView)view.findViewById(R.id.manage_fences_map_error_text);

        mLandscape = view.findViewById(R.id.manage_fences_landscape_indicator) != null;
        // Reset for each new view, so a recreated view again waits for both layout and data before
        // drawing.
        mMapReady = mMapInitialized = false;

        mMarkers = new ArrayList<>();
        mCircles = new ArrayList<>();
        mAllGeoPointsBounds = new ArrayList<>();

        mFences = new ArrayList<>();
        mAdapter = new FenceAdapter(mFences);
        mFenceList.setAdapter(mAdapter);

        // Set up map
        final int connectionResult = MapsInitializer.initialize(getActivity());

        // MapView lifecycle calls are forwarded from this fragment's own callbacks: onCreate here,
        // then onResume, onPause, onSaveInstanceState, onLowMemory and onDestroy below.
        mMapView.onCreate(savedInstanceState);

        switch (connectionResult)
        {
            // Play services missing, disabled, invalid, outdated or unavailable
            case 16:
            case 3:
            case 9:
            case 1:
            case 2:
                // With the error flag set, initMap returns at once and never hides the loading
                // layout; only the progress bar is hidden here.
                mInitError = true;

                progressBar.setVisibility(View.GONE);

                mapsErrorText.setVisibility(View.VISIBLE);
                mapsErrorText.setText(R.string.tagg_maps_error_unavailable);

                break;

            case 0:
                mInitError = false;

                // newLatLngBounds with padding needs a measured map view, so drawing waits for a
                // layout pass that gives the map a width.
                mMapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        if (mMapView.getWidth() > 0)
                        {
                            mMapInitialized = true;
                            initMap();

                            // Removing the listener after the first sized pass makes this run once
                            // per view; passes with zero width leave it registered.
                            mMapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });

                break;

            default:
                // Any result code not listed above is logged and shown with the generic error
                // text.
                log.severe("Map init failed on ManageFencesFragment, connection result=" + connectionResult);

                mInitError = true;

                progressBar.setVisibility(View.GONE);

                mapsErrorText.setVisibility(View.VISIBLE);
                mapsErrorText.setText(R.string.tagg_maps_error_other);

                break;
        }

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Fences are fetched again each time the fragment starts, so the list and map are redrawn
        // from fresh data.
        doRefresh();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        mMapView.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        mMapView.onPause();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        mMapView.onDestroy();

        // Clearing the map and dropping mMap makes the next drawing pass fetch the map from the
        // new MapView instead of the destroyed one.
        clearMap();
        mMap = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Only save the map state while this is the active fragment
        if (isActiveFragment())
        {
            mMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    public PermissionsChecker getPermissionsChecker()
    {
        return new MobileLocationPermissionsChecker();
    }

    @Override
    public boolean hasTitle()
    {
        return true;
    }

    @Override
    public int getTitleResource()
    {
        return R.string.manage_fences_title;
    }

    @Override
    public int getMenuTitleResource()
    {
        return R.string.menu_geo_services;
    }

    @Override
    public boolean hasGlyph()
    {
        return true;
    }

    @Override
    public int glyphColor()
    {
        return getApplicationInstance().getBrandingColor();
    }

    @Override
    public char fragmentGlyph()
    {
        return '\uf067';
    }

    @Override
    public int glyphAccessibilityResource()
    {
        return R.string.manage_fences_add_fence;
    }

    @Override
    public View.OnClickListener glyphListener()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final EditFenceFragment frag = new EditFenceFragment();
                final Bundle args = new Bundle();

                // A new fence will sit at index mFences.size(), so it gets the color it will have
                // in the list; with 3 fences it gets FENCE_COLORS[3].
                args.putInt("FENCE_COLOR", FENCE_COLORS[mFences.size() % FENCE_COLORS.length]);
                frag.setArguments(args);

                startNewFragment(frag, true);
            }
        };
    }

    @Override
    public void doRefresh()
    {
        // The response arrives on a worker thread. The listener fills mFences and calls initMap
        // on the UI thread.
        GetAllFencesForCustomerRequest request = new GetAllFencesForCustomerRequest(getSelectedCustomerId());
        request.setListener(new GetAllFencesForCustomerRequestListener(request));
        getApplicationInstance().getRequestProcessor().queueRequest(request);
    }

    /**
     * Draws the list and map from mFences, gated so the first call only sets mMapReady. If layout
     * comes first, it sets mMapInitialized and calls in, which marks the map ready; the response
     * then draws. If the response comes first, it marks ready; the layout pass then sets
     * mMapInitialized and draws. Later refreshes draw directly.
     */
    private void initMap()
    {
        if (!mInitError)
        {
            if (!mMapReady)
            {
                mMapReady = true;
            }
            else if (mMapInitialized)
            {
                if (mMap == null)
                {
                    // The map is set up once per view. Gestures and the toolbar are turned off so
                    // it stays fixed, and the marker listener returns true to consume taps so the
                    // default marker behavior does not run.
                    mMap = mMapView.getMap();

                    mMap.getUiSettings().setAllGesturesEnabled(false);
                    mMap.getUiSettings().setMapToolbarEnabled(false);
                    mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
                    {
                        @Override
                        public boolean onMarkerClick(Marker marker)
                        {
                            return true;
                        }
                    });
                }

                if (!mLandscape)
                {
                    // In portrait, more than 3 fences caps the list at 143dp so it scrolls (at
                    // density 2.0 that is 286 pixels). Three or fewer wrap their content.
                    if (mFences.size() > 3)
                    {
                        mFenceList.getLayoutParams().height = Math.round(143 * getResources().getDisplayMetrics().density);
                    }
                    else
                    {
                        mFenceList.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                }

                mAdapter.notifyDataSetChanged();

                // Clearing first keeps repeated draws from stacking markers, circles and bound
                // points from earlier responses.
                clearMap();

                for (int i = 0, j = 0; i < mFences.size(); i++)
                {
                    GeoFenceItem fence = mFences.get(i);
                    // j follows i modulo the palette length, the same index the adapter uses, so
                    // each map color matches its row swatch.
                    final int baseColor = FENCE_COLORS[j++];
                    j %= FENCE_COLORS.length;
                    final float[] hsv = new float[3];
                    // Only the hue, hsv[0] in degrees 0 to 360, goes to the marker because default
                    // markers are tinted by hue alone; the circle uses the full color.
                    Color.colorToHSV(baseColor, hsv);

                    LatLng position = new LatLng(fence.getCenterLatitude(), fence.getCenterLongitude());

                    Marker marker = mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.defaultMarker(hsv[0])).position(position));
                    mMarkers.add(marker);

                    // The stroke is 1dp, and the fill keeps the base RGB at alpha 63 of 255,
                    // roughly a quarter opacity.
                    Circle circle = mMap.addCircle(new CircleOptions().center(position)
                                                               .radius(fence.getInsideRadiusMeters())
                                                               .strokeColor(baseColor)
                                                               .strokeWidth(1 * getResources().getDisplayMetrics().density)
                                                               .fillColor(Color.argb(63, Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor))));
                    mCircles.add(circle);

                    // Add the circle's outer bounds for zoom.
                    mAllGeoPointsBounds.add(GeoUtils.computeOffsetPosition(position, fence.getInsideRadiusMeters(), 000d));
                    // Points on the circle's edge in four directions make the bounds cover the
                    // whole circle rather than just its center.
                    mAllGeoPointsBounds.add(GeoUtils.computeOffsetPosition(position, fence.getInsideRadiusMeters(), 090d));
                    mAllGeoPointsBounds.add(GeoUtils.computeOffsetPosition(position, fence.getInsideRadiusMeters(), 180d));
                    mAllGeoPointsBounds.add(GeoUtils.computeOffsetPosition(position, fence.getInsideRadiusMeters(), 270d));
                }

                CameraUpdate update = null;

                // With no fences there are no points, so no bounds are built (an empty
                // LatLngBounds.Builder cannot build) and the camera stays where it was.
                if (mAllGeoPointsBounds.size() > 0)
                {
                    final LatLngBounds.Builder builder = new LatLngBounds.Builder();

                    for (LatLng pos : mAllGeoPointsBounds)
                    {
                        builder.include(pos);
                    }

                    // The 40dp padding keeps circle edges off the map border; at density 3.0 that
                    // is 120 pixels.
                    update = CameraUpdateFactory.newLatLngBounds(builder.build(), Math.round(40 * getResources().getDisplayMetrics().density));
                }

                if (update != null)
                {
                    mMap.moveCamera(update);
                }

                // The loading overlay is hidden only after a real draw.
                mLoadingLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Removes each tracked marker and circle, empties all three lists, and then clears the map
     * itself if one exists. Before mMap is set, only the list steps run.
     */
    private void clearMap()
    {
        for (Marker marker : mMarkers)
        {
            marker.remove();
        }

        mMarkers.clear();

        for (Circle circle : mCircles)
        {
            circle.remove();
        }

        mCircles.clear();
        mAllGeoPointsBounds.clear();

        if (mMap != null)
        {
            mMap.clear();
        }
    }

    /**
     * Handles the fence list response by caching it and then posting the view and map work to the
     * UI thread.
     */
    private class GetAllFencesForCustomerRequestListener extends BaseMainActivityTokenRequestListener<GetAllFencesForCustomerResponse>
    {
        public GetAllFencesForCustomerRequestListener(GetAllFencesForCustomerRequest request)
        {
            super(ManageFencesFragment.this.getApplicationInstance(), ManageFencesFragment.this.getMainActivity(), request);
        }

        @Override
        protected void notifyTokenValid(final GetAllFencesForCustomerResponse response)
        {
            // Caching happens on the listener's own thread, before the UI work is posted.
            ManageFencesFragment.this.cacheResponse(response);

            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // mFences is changed only on the UI thread, where the adapter reads it.
                    mFences.clear();

                    for (GeoFenceItem item : response.getGeoFencesList())
                    {
                        mFences.add(item);
                    }

                    mAdapter.notifyDataSetChanged();

                    initMap();
                }
            });
        }

        /**
         * Nothing runs here; the loading layout is hidden by initMap, not when the request ends.
         */
        @Override
        protected void doRequestFinished()
        {
        }
    }

    /**
     * Rows read mFences directly, and each row's swatch uses position modulo the palette length,
     * matching the map colors.
     */
    private class FenceAdapter extends ArrayAdapter<GeoFenceItem>
    {
        private LayoutInflater mmInflater;

        public FenceAdapter(ArrayList<GeoFenceItem> fences)
        {
            super(ManageFencesFragment.this.getMainActivity(), R.layout.geo_fence_list_item, fences);

            mmInflater = LayoutInflater.from(ManageFencesFragment.this.getMainActivity());
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // A recycled row view is reused; only a missing one is inflated.
            if (convertView == null)
            {
                convertView = mmInflater.inflate(R.layout.geo_fence_list_item, parent, false);
            }

            final View fenceColor = convertView.findViewById(R.id.fence_color);
            final TextView fenceName = (TextView)convertView.findViewById(R.id.fence_name);
            final TextView fenceGlyph = (TextView)convertView.findViewById(R.id.fence_glyph);

            final GeoFenceItem fence = getItem(position);

            fenceColor.setBackgroundColor(FENCE_COLORS[position % FENCE_COLORS.length]);
            fenceName.setText(fence.getFenceName());
            setGlyph(fenceGlyph, '\ue601');

            // The listener is bound again on each getView, so a recycled row opens the fence now
            // at this position with its id and color.
            convertView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    final EditFenceFragment frag = new EditFenceFragment();
                    final Bundle args = new Bundle();

                    args.putLong("FENCE_ID", fence.getFenceId());
                    args.putInt("FENCE_COLOR", FENCE_COLORS[position % FENCE_COLORS.length]);
                    frag.setArguments(args);

                    startNewFragment(frag, true);
                }
            });

            return convertView;
        }
    }
}
