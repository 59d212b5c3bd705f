package com.lorvirio.alarmmobile.android.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.activity.TaggTutorialActivity;
import com.lorvirio.alarmmobile.android.businessobject.BreachStatusEnum;
import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.PetsPermissionsChecker;
import com.lorvirio.alarmmobile.android.util.AlarmWebViewClient;
import com.lorvirio.alarmmobile.android.util.GeoUtils;
import com.lorvirio.alarmmobile.android.util.MarkerPulseAnimation;
import com.lorvirio.alarmmobile.android.util.StringUtils;
import com.lorvirio.alarmmobile.android.view.AlarmWebView;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseGetPetsWithPollingRequestListener;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseMainActivityTokenRequestListener;
import com.lorvirio.alarmmobile.android.webservice.listener.GetPetsWithPollingRequestListener;
import com.lorvirio.alarmmobile.android.webservice.listener.LocatePetWithPollingRequestListener;
import com.lorvirio.alarmmobile.android.webservice.listener.SeamlessLoginRequestListener;
import com.lorvirio.alarmmobile.android.webservice.listener.TrackPetWithPollingRequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.GetPetsRequest;
import com.lorvirio.alarmmobile.android.webservice.request.GetWebViewUrlRequest;
import com.lorvirio.alarmmobile.android.webservice.request.LocatePetsRequest;
import com.lorvirio.alarmmobile.android.webservice.request.StartTrackingPetRequest;
import com.lorvirio.alarmmobile.android.webservice.request.StopTrackingPetRequest;
import com.lorvirio.alarmmobile.android.webservice.response.GeoLocationFixItem;
import com.lorvirio.alarmmobile.android.webservice.response.GetPetsResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetWebViewUrlResponse;
import com.lorvirio.alarmmobile.android.webservice.response.LocatePetsResponse;
import com.lorvirio.alarmmobile.android.webservice.response.PetItem;
import com.lorvirio.alarmmobile.android.webservice.response.SeamlessLoginNewResponse;
import com.lorvirio.alarmmobile.android.webservice.response.StartTrackingPetResponse;
import com.lorvirio.alarmmobile.android.webservice.response.StopTrackingPetResponse;
import com.lorvirio.alarmmobile.android.webservice.response.TaggFenceItem;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class PetsFragment extends AlarmFragment {

    private static Logger log = Logger.getLogger(PetsFragment.class.getCanonicalName());

    private TextView mLocationButton;
    private TextView mActivityButton;
    private MapView mMapView;
    private TextView mCenterButton;
    private LinearLayout mInfoBar;
    private RelativeLayout mWebViewLayout;
    private TextView mWebViewDropdownGlyph;
    private TextView mWebViewDropdownPetName;
    private TextView mWebViewDropdownCaret;
    private AlarmWebView mWebView;
    private ProgressBar mWebViewProgressBar;
    private TextView mNoTrackersText;
    private TextView mMapsErrorText;

    private ArrayList<PetItem> mPets;
    private ArrayList<TaggFenceItem> mFences;

    private boolean mRefreshing;
    private int mLocatingPet;

    private ArrayList<Marker> mMarkers;
    private HashMap<Marker, Object> mMarkerMap;

    private long mClickedFenceId;
    private int mClickedPetId;

    private ArrayList<Circle> mCircles;
    private HashMap<Marker, Circle> mCircleMap;

    private ArrayList<LatLng> mAllGeoPointsBounds;

    private boolean mInitError;
    private boolean mMapInitialized;
    private boolean mMapReady;
    private static final int CENTERED_NOT_ANIMATED = 0;
    private static final int ANIMATING = 1;
    private static final int CENTERED_AND_ANIMATED = 2;
    private int mCenterStatus;

    private GoogleMap mMap;

    private int mSelectedLocationPetId;
    private int mSelectedActivityPetId;

    private PetItem mTrackedPet;

    private Marker mSelectedMarker;
    private MarkerPulseAnimation mMarkerAnimation;
    private SparseArray<MarkerPulseAnimation> mMarkerAnimations;

    private ArrayList<PetBarItem> mPetBars;
    private boolean mInfoBarAnimating;
    private Animation mInfoBarInAnim;
    private Animation mInfoBarOutAnim;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View viewToReturn = null;

        viewToReturn = inflater.inflate(R.layout.pets_fragment, container, false);

        mLocationButton = (TextView) viewToReturn.findViewById(R.id.pets_location_button);
        mActivityButton = (TextView) viewToReturn.findViewById(R.id.pets_activity_button);
        mMapView = (MapView) viewToReturn.findViewById(R.id.pets_map_view);
        mCenterButton = (TextView) viewToReturn.findViewById(R.id.pets_center_button);
        mInfoBar = (LinearLayout) viewToReturn.findViewById(R.id.pets_info_bar);
        mWebViewLayout = (RelativeLayout) viewToReturn.findViewById(R.id.pets_activity_web_view_layout);
        mWebViewDropdownGlyph = (TextView) viewToReturn.findViewById(R.id.pets_activity_dropdown_glyph);
        mWebViewDropdownPetName = (TextView) viewToReturn.findViewById(R.id.pets_activity_dropdown_pet_name);
        mWebViewDropdownCaret = (TextView) viewToReturn.findViewById(R.id.pets_activity_dropdown_caret);
        mWebView = (AlarmWebView) viewToReturn.findViewById(R.id.pets_activity_web_view);
        mWebViewProgressBar = (ProgressBar) viewToReturn.findViewById(R.id.pets_activity_web_view_progress_bar);
        mNoTrackersText = (TextView) viewToReturn.findViewById(R.id.pets_no_trackers);
        mMapsErrorText = (TextView) viewToReturn.findViewById(R.id.pets_maps_error_text);

        TextView settingsButton = (TextView) viewToReturn.findViewById(R.id.pets_settings_button);

        LinearLayout webViewDropdown = (LinearLayout) viewToReturn.findViewById(R.id.pets_activity_dropdown_layout);

        mLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchToLocationView();
            }
        });

        mActivityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchToActivityView();
            }
        });

        setGlyph(settingsButton, '\uf013');

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startNewFragment(new PetSettingsFragment(), true);
            }
        });

        setGlyph(mCenterButton, '\ue689');

        mCenterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                centerMap(true);
                mPetBars.clear();
                mClickedFenceId = -1;
                mClickedPetId = -1;
                dismissPetInfoBar();
            }
        });

        webViewDropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPets.size() > 1) {
                    showFragmentDialog(createSelectPetForActivityDialog());
                }
            }
        });

        setGlyph(mWebViewDropdownGlyph, '\ue600');
        setGlyph(mWebViewDropdownCaret, '\ue65c');
        mWebViewDropdownCaret.setTextColor(getApplicationInstance().getBrandingColor());

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new PetsWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWebViewProgressBar.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });

        mSelectedLocationPetId = 0;
        mSelectedActivityPetId = 0;

        Bundle args = getArguments();

        if (args != null) {
            mSelectedLocationPetId = args.getInt("LOCATION_PET_ID", 0);
            mSelectedActivityPetId = args.getInt("ACTIVITY_PET_ID", 0);
        }

        if (mSelectedActivityPetId > 0) {
            switchToActivityView();
        }
        else {
            switchToLocationView();
        }

            mRefreshing = false;
            mLocatingPet = -1;

            mMarkers = new ArrayList<Marker>();
            mMarkerMap = new HashMap<Marker, Object>();
            mClickedPetId = -1;
            mClickedFenceId = -1;

            mCircles = new ArrayList<Circle>();
            mCircleMap = new HashMap<Marker, Circle>();

            mAllGeoPointsBounds = new ArrayList<LatLng>();

            mInitError = false;
            mMapInitialized = false;
            mMapReady = false;
            mCenterStatus = CENTERED_NOT_ANIMATED;
            mTrackedPet = null;

            mSelectedMarker = null;
            mMarkerAnimation = null;
            mMarkerAnimations = new SparseArray<MarkerPulseAnimation>();

            mPetBars = new ArrayList<PetBarItem>();
            mInfoBarAnimating = false;

            int googlePlayStatus = MapsInitializer.initialize(getActivity());
            mMapView.onCreate(savedInstanceState);

            switch(googlePlayStatus) {
                case ConnectionResult.SUCCESS:
                    mInitError = false;
                    mMapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (mMapView.getWidth() > 0) {
                                mMapInitialized = true;
                                initMap(true);
                                mMapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        }
                    });
                    break;
                case ConnectionResult.SERVICE_MISSING:
                case ConnectionResult.SERVICE_DISABLED:
                case ConnectionResult.SERVICE_INVALID:
                case ConnectionResult.API_UNAVAILABLE:
                case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                    mInitError = true;
                    mMapsErrorText.setVisibility(View.VISIBLE);
                    mMapsErrorText.setText(R.string.tagg_maps_error_unavailable);
                    break;
                default:
                    log.severe("Map init failed on PetsFragment, connection result="+googlePlayStatus);
                    mInitError = true;
                    mMapsErrorText.setVisibility(View.VISIBLE);
                    mMapsErrorText.setText(R.string.tagg_maps_error_other);
                    break;
            }

            mInfoBarInAnim = AnimationUtils.loadAnimation(getMainActivity(), R.anim.slide_in_from_bottom);
            mInfoBarInAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation anim) {
                    mInfoBarAnimating = false;
                }

                @Override public void onAnimationRepeat(Animation anim) {}
                @Override public void onAnimationStart(Animation anim) {}
            });

            mInfoBarOutAnim = AnimationUtils.loadAnimation(getMainActivity(), R.anim.slide_out_from_bottom);
            mInfoBarOutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation anim) {
                    mInfoBarAnimating = false;
                    mInfoBar.removeAllViews();
                    if (mPetBars.size() > 0) {
                        populatePetInfoBar();
                    }
                }


                @Override public void onAnimationRepeat(Animation anim) {}
                @Override public void onAnimationStart(Animation anim) {}
            });

        return viewToReturn;

    }

    @Override
    public void onStart() {
        super.onStart();
        if (!getApplicationInstance().getSessionInfoAdapter().isTaggTutorialCompleted()) {
            startActivity(new Intent(getMainActivity(), TaggTutorialActivity.class));
        }
        else {
            if (mSlowListener == null) {
                if (shouldRefreshCachedResponse(GetPetsResponse.class)) {
                    mRefreshing = true;
                    doRefresh();
                }
            }
            GetPetsResponse response = getCachedResponse(GetPetsResponse.class);
            if (response != null) {
                mPets = response.getPets();
                mFences = response.getTaggFences();
                initMap(true);
            }

            performActivityPageRequest();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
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
            mMap = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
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
        return new PetsPermissionsChecker();
    }

    @Override
    public boolean hasTitle() {
        return true;
    }

    @Override
    public int getTitleResource() {
        return R.string.menu_pets;
    }

    @Override
    public void doRefresh() {
        int selectedCustomerId = getSelectedCustomerId();
        if (selectedCustomerId != -1) {
            GetPetsRequest request = new GetPetsRequest(selectedCustomerId, true);
            request.setListener(new GetPetsRequestListener(request, true));
            getApplicationInstance().getRequestProcessor().queueRequest(request);
        }
    }

    public void registerSlowListener(BaseGetPetsWithPollingRequestListener<?> listener) {
        if (isActiveFragment()) {
            if (mSlowListener != null && mSlowListener instanceof BaseGetPetsWithPollingRequestListener) {
                listener.merge((BaseGetPetsWithPollingRequestListener<?>)mSlowListener);
                mSlowListener.cancel();
            }
            mSlowListener = listener;
            getMainActivity().registerSlowListener(getSlowListenerKey(), listener);
        }
    }

    @Override
    protected String getSlowListenerKey() {
        return BaseGetPetsWithPollingRequestListener.class.getCanonicalName();
    }

    @Override
    public void slowListenerFinished() {
        GetPetsResponse response = getCachedResponse(GetPetsResponse.class);
        mPets = response.getPets();
        mFences = response.getTaggFences();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initMap(false);
            }
        });
    }


    @Override
    public void slowListenerFinished(int petId) {
        runOnUiThread(new PollingPetsFinishedRunnable(petId));
    }

    private class PollingPetsFinishedRunnable implements Runnable {

        final int mmPetId;

        PollingPetsFinishedRunnable(int petId) {
            mmPetId = petId;
        }

        @Override
        public void run() {

            // stop pulse animation if necessary
            MarkerPulseAnimation pulseAnimation = mMarkerAnimations.get(mmPetId);
            if (pulseAnimation != null) {
                pulseAnimation.stopAnimation();
                mMarkerAnimations.remove(mmPetId);
            }

            GetPetsResponse response = getCachedResponse(GetPetsResponse.class);

            // find the old and the current state of the pet
            PetItem oldPet = null;
            PetItem currentPet = null;
            int petIndex = 0;
            for (PetItem pet : mPets) {
                if (pet.getPetId() == mmPetId) {
                    oldPet = pet;
                    break;
                }
                petIndex++;
            }

            for (PetItem pet : response.getPets()) {
                if (pet.getPetId() == mmPetId) {
                    currentPet = pet;
                    break;
                }
            }

            if (oldPet == null || currentPet == null || !BreachStatusEnum.isValidStatus(oldPet.getBreachStatus())) {
                return;
            }

            mPets.remove(petIndex);
            mPets.add(petIndex, currentPet);

            // remove old home marker/circle if necessary
            TaggFenceItem petFence = null;
            for (TaggFenceItem fence : mFences) {
                if (fence.getFenceId() == oldPet.getFenceId()) {
                    petFence = fence;
                    break;
                }
            }

            Marker oldHomeMarker = null;
            Circle oldHomeCircle = null;
            if (petFence != null) {
                for (Map.Entry<Marker, Object> entry : mMarkerMap.entrySet()) {
                    if (petFence.equals(entry.getValue())) {
                        oldHomeMarker = entry.getKey();
                        oldHomeCircle = mCircleMap.get(oldHomeMarker);
                        break;
                    }
                }
            }

            if (BreachStatusEnum.isInsideFence(oldPet.getBreachStatus())) {
                if (BreachStatusEnum.isOutsideFence(currentPet.getBreachStatus()) && oldHomeMarker != null) {

                    // new stat is outside, so remove home marker/circle and add pet marker/circle

                    oldHomeMarker.remove();
                    mMarkers.remove(oldHomeMarker);
                    mMarkerMap.remove(oldHomeMarker);

                    oldHomeCircle.remove();
                    mCircles.remove(oldHomeCircle);
                    mCircleMap.remove(oldHomeMarker);

                    addPetMarker(currentPet, currentPet.getLastKnownLocation(), currentPet.getPawColorParsed(), 255, true, false);
                    addHomeMarker(petFence, getPetsAtFence(petFence));

                }

                // new stat is still inside, make no changes

                return;
            }

            if (BreachStatusEnum.isOutsideFence(oldPet.getBreachStatus())) {

                Marker oldPetMarker = null;
                Circle oldPetCircle = null;
                for (Map.Entry<Marker, Object> entry : mMarkerMap.entrySet()) {
                    if (oldPet.equals(entry.getValue())) {
                        oldPetMarker = entry.getKey();
                        oldPetCircle = mCircleMap.get(oldPetMarker);
                        break;
                    }
                }

                // remove old pet marker/circle
                if (oldPetMarker != null) {
                    oldPetMarker.remove();
                    mMarkers.remove(oldPetMarker);
                    mMarkerMap.remove(oldPetMarker);

                    oldPetCircle.remove();
                    mCircles.remove(oldPetCircle);
                    mCircleMap.remove(oldPetMarker);
                }

                if (BreachStatusEnum.isInsideFence(currentPet.getBreachStatus())) {
                    // new status is inside, so remove pet marker/circle and add home marker/circle

                    if (oldHomeMarker != null) {
                        oldHomeMarker.remove();
                        mMarkers.remove(oldHomeMarker);
                        mMarkerMap.remove(oldHomeMarker);

                        oldHomeCircle.remove();
                        mCircles.remove(oldHomeCircle);
                        mCircleMap.remove(oldHomeMarker);

                        addHomeMarker(petFence, getPetsAtFence(petFence));
                    }

                }
                else if (BreachStatusEnum.isOutsideFence(currentPet.getBreachStatus())) {
                    // new status is still outside, so update pet marker

                    addPetMarker(currentPet, currentPet.getLastKnownLocation(), currentPet.getPawColorParsed(), 255, true, false);

                    for (PetBarItem bar : mPetBars) {
                        if (bar.getPetId() == currentPet.getPetId()) {
                            bar.refreshBar(currentPet);
                        }
                    }
                }

            }

        }

    }

    private void switchToLocationView() {

        mLocationButton.setEnabled(false);
        mLocationButton.setTextColor(getResources().getColor(R.color.white));
        mActivityButton.setEnabled(true);
        mActivityButton.setTextColor(getApplicationInstance().getBrandingColor());
        mWebViewLayout.setVisibility(View.GONE);

    }

    private void switchToActivityView() {

        mLocationButton.setEnabled(true);
        mLocationButton.setTextColor(getApplicationInstance().getBrandingColor());
        mActivityButton.setEnabled(false);
        mActivityButton.setTextColor(getResources().getColor(R.color.white));
        mWebViewLayout.setVisibility(View.VISIBLE);

    }

    private void initMap(boolean centerWhenDone) {

        // check if there are no pets
        if ((mPets == null || mPets.size() == 0) && getApplicationInstance().getSessionInfoAdapter().isTaggTutorialCompleted()) {
            mNoTrackersText.setVisibility(View.VISIBLE);
        }

        if (mInitError) {
            // no map, so don't create/update any markers
            return;
        }

        if (!mMapReady) {
            // map is not ready yet, so don't create/update any markers
            mMapReady = true;
            return;
        }

        // onGlobalLayout() may still be working, so don't create/update any markers until it's done
        if (!mMapInitialized) {
            return;
        }

        // Set up the map the first time
        try {
            if (mMap == null) {
                mMap = mMapView.getMap();
                mMap.getUiSettings().setRotateGesturesEnabled(false);
                mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition position) {
                        if (mCenterStatus == ANIMATING) {
                            mCenterStatus = CENTERED_AND_ANIMATED;
                            mCenterButton.setVisibility(View.GONE);
                        }
                        else {
                            mCenterStatus = CENTERED_NOT_ANIMATED;
                            mCenterButton.setVisibility(View.VISIBLE);
                        }
                    }
                });
                mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {

                        // update selected marker
                        mSelectedMarker = marker;

                        // update pet info bar
                        Object object = mMarkerMap.get(marker);
                        if (object != null) {
                            if (object instanceof PetItem) {
                                mPetBars.clear();
                                mClickedFenceId = -1;
                                PetItem pet = (PetItem) object;
                                if (pet.getPetId() != mClickedPetId) {
                                    mPetBars.add(new PetBarItem(pet));
                                    mClickedPetId = pet.getPetId();
                                }
                                else {
                                    mClickedPetId = -1;
                                }
                            }
                            else if (object instanceof TaggFenceItem) {
                                mPetBars.clear();
                                mClickedPetId = -1;
                                TaggFenceItem fence = (TaggFenceItem) object;
                                if (fence.getFenceId() != mClickedFenceId) {
                                    for (PetItem pet : getPetsAtFence((TaggFenceItem) object)) {
                                        mPetBars.add(new PetBarItem(pet));
                                    }
                                    mClickedFenceId = fence.getFenceId();
                                }
                                else {
                                    mClickedFenceId = -1 ;
                                }
                            }
                        }
                        if (mInfoBar.getVisibility() == View.VISIBLE) {
                            dismissPetInfoBar();
                        }
                        else {
                            populatePetInfoBar();
                        }
                        if (mPetBars.size() > 0) {
                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(adjustLatitudeForInfoBar(marker.getPosition()), 17.0F));
                        }
                        return true;
                    }
                });
                mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        // dismiss pet info box
                        if (!mInfoBarAnimating && (mClickedPetId != -1 || mClickedFenceId != -1)) {
                            mPetBars.clear();
                            mClickedPetId = -1;
                            mClickedFenceId = -1;
                            mInfoBarAnimating = true;
                            mInfoBar.startAnimation(mInfoBarOutAnim);
                            mInfoBar.setVisibility(View.INVISIBLE);
                            mSelectedMarker = null;
                        }
                    }
                });
            }

            if (mPets.size() > 0) {

                // hide trackers not present text/remove existing markers/circles
                mNoTrackersText.setVisibility(View.GONE);
                clearMap();

                TaggFenceItem locatedPetFence = null;
                PetItem locatedPet = null;

                for (TaggFenceItem fence : mFences) {
                    ArrayList<PetItem> petsAtFence = getPetsAtBeacon(fence);
                    addHomeMarker(fence, petsAtFence);
                    for (PetItem pet : petsAtFence) {
                        if (pet.getPetId() == mLocatingPet) {
                            locatedPetFence = fence;
                            mLocatingPet = -1;
                        }
                    }
                }

                for (PetItem pet : mPets) {

                    if (pet.getIsInTrackingSession()) {

                        // Tracking Pet
                        ArrayList<GeoLocationFixItem> adHocLocations = pet.getLocationsForCurrentTrackingSession();
                        if (adHocLocations.size() > 0) {
                            // fade older ad-hoc locations
                            for (int i = adHocLocations.size() - 1; i > 0; i--) {
                                addPetMarker(pet, adHocLocations.get(i), pet.getPawColorParsed(), (175 - (i*15)), false, false);
                            }
                            // most recent ad-hoc location gets a circle and the pulse animation
                            addPetMarker(pet, adHocLocations.get(0), pet.getPawColorParsed(), 255, true, true);
                        }
                        else {
                            // no locations for the tracking session, use lastKnownLocation
                            addPetMarker(pet, pet.getLastKnownLocation(), pet.getPawColorParsed(), 255, true, true);
                        }

                        // store reference to the tracked pet in the fragment
                        mTrackedPet = pet;
                        // kick off tracking polling if necessary
                        if (mSlowListener == null) {
                            startTrackingPolling();
                        }

                    }
                    else if (BreachStatusEnum.isOutsideBeacon(pet.getBreachStatus())) {

                        // Normal Pets
                        addPetMarker(pet, pet.getLastKnownLocation(), pet.getPawColorParsed(), 255, true, false);

                    }
                    for (PetBarItem bar : mPetBars) {
                        if (bar.getPetId() == pet.getPetId()) {
                            bar.refreshBar(pet);
                        }
                    }
                    if (pet.getPetId() == mLocatingPet) {
                        locatedPet = pet;
                        mLocatingPet = -1;
                    }
                }

                if (locatedPetFence != null) {
                    if (locatedPetFence.getFenceId() != mClickedFenceId) {
                        Marker fenceMarker = null;
                        for (Map.Entry<Marker, Object> entry : mMarkerMap.entrySet()) {
                            if (locatedPetFence.equals(entry.getValue())) {
                                fenceMarker = entry.getKey();
                                break;
                            }
                        }
                        if (fenceMarker == null) {
                            return;
                        }
                        mSelectedMarker = fenceMarker;
                        mPetBars.clear();
                        mClickedFenceId = locatedPetFence.getFenceId();
                        mClickedPetId = -1;
                        for (PetItem pet : getPetsAtFence(locatedPetFence)) {
                            mPetBars.add(new PetBarItem(pet));
                        }
                        if (mInfoBar.getVisibility() == View.VISIBLE) {
                            dismissPetInfoBar();
                        }
                        else {
                            populatePetInfoBar();
                        }
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(adjustLatitudeForInfoBar(new LatLng(locatedPetFence.getCenterLatitude(), locatedPetFence.getCenterLongitude())), 17.0F));
                    }
                    else {
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(adjustLatitudeForInfoBar(new LatLng(locatedPetFence.getCenterLatitude(),locatedPetFence.getCenterLongitude())), 17.0F));
                    }
                }
                else if (locatedPet != null) {
                    if (locatedPet.getPetId() != mClickedPetId) {
                        Marker petMarker = null;
                        for (Map.Entry<Marker, Object> entry : mMarkerMap.entrySet()) {
                            if (locatedPet.equals(entry.getValue())) {
                                petMarker = entry.getKey();
                                break;
                            }
                        }
                        if (petMarker == null) {
                            return;
                        }
                        mSelectedMarker = petMarker;
                        mPetBars.clear();
                        mClickedFenceId = -1;
                        mClickedPetId = locatedPet.getPetId();
                        mPetBars.add(new PetBarItem(locatedPet));
                        if (mInfoBar.getVisibility() == View.VISIBLE) {
                            dismissPetInfoBar();
                        }
                        else {
                            populatePetInfoBar();
                        }
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(adjustLatitudeForInfoBar(new LatLng(locatedPet.getLastKnownLocation().getLatitude(), locatedPet.getLastKnownLocation().getLongitude())), 17.0F));
                    }
                    else {
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(adjustLatitudeForInfoBar(new LatLng(locatedPet.getLastKnownLocation().getLatitude(), locatedPet.getLastKnownLocation().getLongitude())), 17.0F));
                    }
                }
                else if (!mRefreshing && mSelectedLocationPetId > 0) {
                    // select the pet passed in the arguments
                    PetItem selectedPet = null;
                    for (PetItem pet : mPets) {
                        if (pet.getPetId() == mSelectedLocationPetId) {
                            for (Map.Entry<Marker, Object> entry : mMarkerMap.entrySet()) {
                                if (pet.equals(entry.getValue())) {
                                    mSelectedMarker = entry.getKey();
                                    break;
                                }
                            }
                            mPetBars.add(new PetBarItem(pet));
                            mClickedPetId = pet.getPetId();
                            selectedPet = pet;
                            break;
                        }
                    }
                    if (selectedPet != null) {
                        populatePetInfoBar();
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(adjustLatitudeForInfoBar(new LatLng(selectedPet.getLastKnownLocation().getLatitude(), selectedPet.getLastKnownLocation().getLongitude())), 17.0F));
                    }

                    // only move the camera to the selected pet once
                    mSelectedLocationPetId = 0;
                }
                else if (centerWhenDone) {
                    if (mInfoBar.getVisibility() == View.VISIBLE) {
                        // dismiss the bar
                        mPetBars.clear();
                        dismissPetInfoBar();
                    }
                    centerMap(false);
                }
            }

        }
        // outside portrait mode the map may be too small to initialize
        catch (IllegalStateException ise) {
            log.fine("IllegalStateException during map init: "+ise.getMessage());
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // throw the exception, error is not expected in portrait mode
                throw ise;
            }
            else {
                mInitError = true;
                mMapsErrorText.setVisibility(View.VISIBLE);
                mMapsErrorText.setText(R.string.tagg_maps_error_too_small);
            }
        }

    }

    private void populatePetInfoBar() {

        if (mInfoBarAnimating) {
            return;
        }

        for (PetBarItem bar : mPetBars) {
            mInfoBar.addView(bar);
        }
        mInfoBarAnimating = true;
        mInfoBar.startAnimation(mInfoBarInAnim);
        mInfoBar.setVisibility(View.VISIBLE);


    }

    private void dismissPetInfoBar() {

        if (mInfoBarAnimating) {
            return;
        }

        mInfoBarAnimating = true;
        mInfoBar.startAnimation(mInfoBarOutAnim);
        mInfoBar.setVisibility(View.INVISIBLE);

    }

    private void clearMap() {

        // remove markers/circles from map but not mPets data
            if (mMarkerAnimation != null) {
                mMarkerAnimation.stopAnimation();
                mMarkerAnimation = null;
            }

            for (int i=0; i<mMarkerAnimations.size(); i++) {
                mMarkerAnimations.valueAt(i).stopAnimation();
            }
            mMarkerAnimations.clear();

            for (Marker marker : mMarkers) {
                marker.remove();
            }
            mMarkers.clear();
            mMarkerMap.clear();

            for (Circle circle : mCircles) {
                circle.remove();
            }
            mCircles.clear();
            mCircleMap.clear();

            mAllGeoPointsBounds.clear();
            if (mMap != null) {
                mMap.clear();
            }

    }

    private void centerMap(boolean animateMapMovement) {

        CameraUpdate cameraUpdate = null;
        if (mAllGeoPointsBounds.size() == 1) {
            cameraUpdate = CameraUpdateFactory.newLatLngZoom(mAllGeoPointsBounds.get(0), 17.0F);
        }
        else if (mAllGeoPointsBounds.size() > 1) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng point : mAllGeoPointsBounds) {
                builder.include(point);
            }
            cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), Math.round(75.0F * getResources().getDisplayMetrics().density));
        }

        if (cameraUpdate != null) {
            mCenterStatus = ANIMATING;
            if (animateMapMovement) {
                mMap.animateCamera(cameraUpdate);
            }
            else {
                mMap.moveCamera(cameraUpdate);
            }
        }
    }

    private ArrayList<PetItem> getPetsAtBeacon(TaggFenceItem fence) {
        ArrayList<PetItem> petsAtFence = new ArrayList<PetItem>();
        for (PetItem pet : mPets) {
            if (pet.getFenceId() == fence.getFenceId() && BreachStatusEnum.isInsideBeacon(pet.getBreachStatus())) {
                petsAtFence.add(pet);
            }
        }
        return petsAtFence;
    }

    private ArrayList<PetItem> getPetsAtFence(TaggFenceItem fence) {
        ArrayList<PetItem> petsAtFence = new ArrayList<PetItem>();
        for (PetItem pet : mPets) {
            if (pet.getFenceId() == fence.getFenceId() && BreachStatusEnum.isInsideFence(pet.getBreachStatus())) {
                petsAtFence.add(pet);
            }
        }
        return petsAtFence;
    }

    private void addHomeMarker(TaggFenceItem fence, ArrayList<PetItem> petsAtFence) {

        LatLng position = new LatLng(fence.getCenterLatitude(), fence.getCenterLongitude());
        Bitmap markerBitmap = createHomeMarkerBitmap(petsAtFence);

        Marker marker = mMap.addMarker(new MarkerOptions()
            .position(position)
            .anchor(petsAtFence.size() == 0 ? .5f : .39f, .7f) // logic here adjusts the pin anchor for the home symbol
            .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap))
        );

        mMarkers.add(marker);
        mMarkerMap.put(marker, fence);

        Circle circle = mMap.addCircle(new CircleOptions()
            .center(position)
            .radius(fence.getRadiusMeters())
            .fillColor(getResources().getColor(R.color.tagg_gray_50))
            .strokeColor(getResources().getColor(R.color.tagg_gray))
            .strokeWidth(getResources().getDisplayMetrics().density) // 1dp
        );

        mCircles.add(circle);
        mCircleMap.put(marker, circle);

        // add points of circle at 90 intervals for bounds calculating
        mAllGeoPointsBounds.add(GeoUtils.computeOffsetPosition(position, fence.getRadiusMeters(), 0.0));
        mAllGeoPointsBounds.add(GeoUtils.computeOffsetPosition(position, fence.getRadiusMeters(), 90.0));
        mAllGeoPointsBounds.add(GeoUtils.computeOffsetPosition(position, fence.getRadiusMeters(), 180.0));
        mAllGeoPointsBounds.add(GeoUtils.computeOffsetPosition(position, fence.getRadiusMeters(), 270.0));

    }

    private Bitmap createHomeMarkerBitmap(ArrayList<PetItem> petsAtFence) {

        final View markerContainer = LayoutInflater.from(getMainActivity()).inflate(R.layout.home_marker_layout, mMapView, false);

        TextView homeMarker = (TextView) markerContainer.findViewById(R.id.pets_home_marker_home);
        setGlyph(homeMarker, '\ue681');

        TextView numMarker = (TextView) markerContainer.findViewById(R.id.pet_marker_number);
        TextView iconMarker = (TextView) markerContainer.findViewById(R.id.pet_marker_balloon);
        TextView iconBackground = (TextView) markerContainer.findViewById(R.id.pet_marker_background);

        switch(petsAtFence.size()) {
            case 0: // 0 pets - Hide all elements except home balloon
                numMarker.setVisibility(View.GONE);
                iconMarker.setVisibility(View.GONE);
                iconBackground.setVisibility(View.GONE);
                break;
            case 1: // 1 pet - Show pet in home balloon
                numMarker.setVisibility(View.GONE);
                iconMarker.setVisibility(View.VISIBLE);
                iconMarker.setTextColor(petsAtFence.get(0).getPawColorParsed());
                setGlyph(iconMarker, '\ue67f');
                iconBackground.setVisibility(View.VISIBLE);
                setGlyph(iconBackground, '\ue688');
                break;
            default: // 2 or more pets - Show number of pets and paw marker over home
                numMarker.setVisibility(View.VISIBLE);
                numMarker.setText(String.valueOf(petsAtFence.size()));
                iconMarker.setVisibility(View.VISIBLE);
                setGlyph(iconMarker, '\ue684');
                iconBackground.setVisibility(View.GONE);
                break;
        }

        return createBitmapFromView(markerContainer);
    }

    private void addPetMarker(PetItem pet, GeoLocationFixItem location, int parsedColor, int alphaValue, boolean shouldAddCircle, boolean shouldAnimateAndDropPin) {

        if (location == null) {
            return;
        }

        LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
        Bitmap markerBitmap = createPetMarkerBitmap(parsedColor, alphaValue);

        Marker marker = mMap.addMarker(new MarkerOptions()
            .position(position)
            .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap))
        );

        mMarkers.add(marker);
        if (pet != null) {
            mMarkerMap.put(marker, pet);
        }
        mAllGeoPointsBounds.add(position);

        if (shouldAddCircle) {
            Circle circle = mMap.addCircle(new CircleOptions()
                .center(position)
                .radius(location.getFixRadius())
                .fillColor(Color.argb(63, Color.red(parsedColor), Color.green(parsedColor), Color.blue(parsedColor)))
                .strokeColor(parsedColor)
                .strokeWidth(getResources().getDisplayMetrics().density) // 1dp
            );

            mCircles.add(circle);
            mCircleMap.put(marker, circle);
        }

        if (shouldAnimateAndDropPin) {
            mMarkerAnimation = new MarkerPulseAnimation(marker);
            mMarkerAnimation.startAnimation();
        }

    }

    private Bitmap createPetMarkerBitmap(int parsedColor, int alphaValue) {

        final View markerContainer = LayoutInflater.from(getMainActivity()).inflate(R.layout.pet_marker_layout, mMapView, false);

        TextView numMarker = (TextView) markerContainer.findViewById(R.id.pet_marker_number);
        TextView iconMarker = (TextView) markerContainer.findViewById(R.id.pet_marker_balloon);
        TextView iconBackground = (TextView) markerContainer.findViewById(R.id.pet_marker_background);

        numMarker.setVisibility(View.GONE);
        iconMarker.setVisibility(View.VISIBLE);
        iconMarker.setTextColor(Color.argb(alphaValue, Color.red(parsedColor), Color.green(parsedColor), Color.blue(parsedColor)));
        setGlyph(iconMarker, '\ue67f');
        iconBackground.setVisibility(View.VISIBLE);
        setGlyph(iconBackground, '\ue688');

        return createBitmapFromView(markerContainer);
    }

    private Bitmap createBitmapFromView(View view) {

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getMainActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(displaymetrics.widthPixels, displaymetrics.heightPixels);
        view.layout(0, 0, displaymetrics.widthPixels, displaymetrics.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    /**
     * Offset latitude by approximate amount to prevent the new marker position from being hidden by the opening info bar
     * @param latLng - Marker LatLng
     * @return - Adjusted LatLng
     */
    private LatLng adjustLatitudeForInfoBar(LatLng latLng) {

        if (mPetBars.size() == 0) {
            return latLng;
        }
        else {
            float barHeight = 0;
            for(PetBarItem bar : mPetBars) {
                // pets outside the fence have a taller bar
                barHeight += (BreachStatusEnum.isOutsideFence(bar.getPetBreachStatus())) ? 137.5F : 95.0F;
            }
            double adjustLat = (180.0F*barHeight) / (256.0 * Math.pow(2.0, 17.0));
            return new LatLng(latLng.latitude - adjustLat, latLng.longitude);
        }
    }

    private void startTrackingPolling() {
        ArrayList<PetItem> trackingPetList = new ArrayList<PetItem>();
        trackingPetList.add(mTrackedPet);
        GetPetsRequest request = new GetPetsRequest(getSelectedCustomerId(), false);
        TrackPetWithPollingRequestListener listener = new TrackPetWithPollingRequestListener(request, getMainActivity(), this, trackingPetList);
        registerSlowListener(listener);
        request.setListener(listener);
        getApplicationInstance().getRequestProcessor().queueRequest(request);
        if (mSelectedMarker != null && mMarkerAnimation == null) {
            mMarkerAnimation = new MarkerPulseAnimation(mSelectedMarker);
            mMarkerAnimation.startAnimation();
        }
    }

    private void performActivityPageRequest() {

        GetWebViewUrlRequest request = new GetWebViewUrlRequest(getSelectedCustomerId(), 11);
        request.setListener(new GetWebViewUrlRequestListener(request, mSelectedActivityPetId));
        getApplicationInstance().getRequestProcessor().queueRequest(request);

        if (mPets == null) {
            return;
        }

        if (mSelectedActivityPetId == 0 && mPets.size() > 0) {
            // no pet selected yet, default to the first pet
            mSelectedActivityPetId = mPets.get(0).getPetId();
        }

        for (PetItem pet : mPets) {
            if (pet.getPetId() == mSelectedActivityPetId) {
                mWebViewDropdownGlyph.setTextColor(pet.getPawColorParsed());
                mWebViewDropdownPetName.setText(pet.getPetName());
            }
        }

        mWebViewDropdownCaret.setVisibility((mPets.size() > 1) ? View.VISIBLE : View.GONE);

    }

    // Displays loading view
    private class PetsWebViewClient extends AlarmWebViewClient {

        public PetsWebViewClient() {
            super(PetsFragment.this, mWebViewProgressBar);
        }

        @Override
        protected SeamlessLoginRequestListener getSeamlessLoginRequestListener() {
            return new PetsSeamlessLoginRequestListener();
        }

        private class PetsSeamlessLoginRequestListener extends SeamlessLoginRequestListener {

            @Override
            public void notifyHttpRequestFailed() {
                // do nothing on purpose
            }
            @Override
            protected void doSeamlessLoginFailure() {
                // do nothing on purpose
            }
            @Override
            protected void doCurrentClientVersionTooOld(String versionString) {
                // do nothing on purpose
            }
            @Override
            protected void doLoginSuccess(SeamlessLoginNewResponse responseObject) {
                super.doLoginSuccess(responseObject);
                mWebView.reload();
            }

        }

    }

    private class GetWebViewUrlRequestListener extends BaseMainActivityTokenRequestListener<GetWebViewUrlResponse> {

        private int mmPetId;

        public GetWebViewUrlRequestListener(GetWebViewUrlRequest request, int petId) {
            super(getApplicationInstance(), getMainActivity(), request);
            mmPetId = petId;
        }

        @Override
        protected void doRequestFinished() {}

        @Override
        protected void notifyTokenValid(GetWebViewUrlResponse responseObject) {
            String s = "";
            if (mmPetId > 0) {
                s = "&petid=" + mmPetId;
            }

            final String url = responseObject.getWebViewUrl() + s;
            log.fine("Browsing to URL="+url);
            final PetsFragment petsFragment = PetsFragment.this;
            petsFragment.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    petsFragment.mWebViewProgressBar.setVisibility(View.VISIBLE);
                    petsFragment.mWebView.loadUrl(url);
                }
            });
        }

    }

    private class StartTrackingPetRequestListener extends BaseMainActivityTokenRequestListener<StartTrackingPetResponse> {

        public StartTrackingPetRequestListener(StartTrackingPetRequest request) {
            super(getApplicationInstance(), getMainActivity(), request);
        }

        @Override
        protected void doRequestFinished() {}

        @Override
        protected void notifyTokenValid(StartTrackingPetResponse responseObject) {

            if (responseObject.getPetFound() && responseObject.getPetHasTracker()) {

                mTrackedPet.setIsInTrackingSession(true);

                Thread t = new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(15000L);
                        }
                        catch (InterruptedException ie) {
                            // do nothing
                        }
                        // not when the tracking was stopped meanwhile
                        if (mTrackedPet != null) {
                            startTrackingPolling();
                        }
                    }
                };

                t.start();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // stop pulse animation and re-init pulse animation
                        if (mSelectedMarker != null) {
                            if (mMarkerAnimation != null) {
                                mMarkerAnimation.stopAnimation();
                            }
                            mMarkerAnimation = new MarkerPulseAnimation(mSelectedMarker);
                            mMarkerAnimation.startAnimation();
                        }
                        for (PetBarItem bar : mPetBars) {
                            bar.refreshBar();
                        }
                    }
                });

            }
            else {
                // pet error, clear tracked pet reference
                mTrackedPet = null;
            }
        }

        @Override
        protected void onDialogCanceled() {
            mTrackedPet = null;
        }
    }

    private class StopTrackingPetRequestListener extends BaseMainActivityTokenRequestListener<StopTrackingPetResponse> {

        public StopTrackingPetRequestListener(StopTrackingPetRequest request) {
            super(getApplicationInstance(), getMainActivity(), request);
        }

        @Override
        protected void doRequestFinished() {}

        @Override
        protected void notifyTokenValid(StopTrackingPetResponse responseObject) {

            if (responseObject.getPetFound() && responseObject.getPetHasTracker()) {

                mTrackedPet.setIsInTrackingSession(false);
                mTrackedPet = null;

                // stop pulse animation, then unregister slow listener
                if (mMarkerAnimation != null) {
                    mMarkerAnimation.stopAnimation();
                }
                // no polling yet when stopped within the first 15 s
                if (mSlowListener != null) {
                    mSlowListener.cancel();
                }
                unregisterSlowListener();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        for (PetBarItem bar : mPetBars) {
                            bar.refreshBar();
                            initMap(false);
                        }
                    }
                });
            }
        }

    }

    private class GetPetsRequestListener extends BaseMainActivityTokenRequestListener<GetPetsResponse> {

        private boolean mmCenterWhenDone;

        public GetPetsRequestListener(GetPetsRequest request, boolean centerWhenDone) {
            super(getApplicationInstance(), getMainActivity(), request);
            mmCenterWhenDone = centerWhenDone;
        }

        @Override
        protected void doRequestFinished() {}

        @Override
        protected void notifyTokenValid(GetPetsResponse responseObject) {

            cacheResponse(responseObject);

            mPets = responseObject.getPets();
            mFences = responseObject.getTaggFences();

            if (responseObject.getShouldPollGetPets()) {
                GetPetsRequest request = new GetPetsRequest(getSelectedCustomerId(), true);
                GetPetsWithPollingRequestListener listener = new GetPetsWithPollingRequestListener(request, getMainActivity(), PetsFragment.this, mPets);
                registerSlowListener(listener);
                request.setListener(listener);
                getApplicationInstance().getRequestProcessor().queueRequest(request);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (PetBarItem bar : mPetBars) {
                            bar.refreshBar();
                        }
                    }
                });
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRefreshing = false;
                    initMap(mmCenterWhenDone);
                }
            });
        }
    }

    private class LocatePetsRequestListener extends BaseMainActivityTokenRequestListener<LocatePetsResponse> {

        private ArrayList<PetItem> mmPets;

        public LocatePetsRequestListener(LocatePetsRequest request, ArrayList<PetItem> pets) {
            super(getApplicationInstance(), getMainActivity(), request);
            mmPets = pets;
        }

        @Override
        protected void doRequestFinished() {}

        @Override
        protected void notifyTokenValid(LocatePetsResponse responseObject) {
            GetPetsRequest request = new GetPetsRequest(getSelectedCustomerId(), false);
            LocatePetWithPollingRequestListener listener = new LocatePetWithPollingRequestListener(request, getMainActivity(), PetsFragment.this, mmPets);
            registerSlowListener(listener);
            request.setListener(listener);
            getApplicationInstance().getRequestProcessor().queueRequest(request);
            // poll requests only locate one pet at a time
            mLocatingPet = mmPets.get(0).getPetId();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (PetBarItem bar : mPetBars) {
                        bar.refreshBar();
                    }
                }
            });
        }

    }

    private class PetBarItem extends LinearLayout {

        private PetItem mmPet;

        private TextView mmPetGlyph;
        private TextView mmPetName;
        private TextView mmPetBattery;
        private TextView mmPetLocation;
        private TextView mmPetTimestamp;
        private LinearLayout mmRefreshLayout;
        private TextView mmRefreshGlyph;
        private View mmHiddenLayoutDivider;
        private LinearLayout mmHiddenLayout;

        private LinearLayout mmDirectionsLayout;
        private TextView mmDirectionsGlyph;
        private LinearLayout mmTrackLayout;
        private TextView mmTrackGlyph;
        private TextView mmTrackText;

        private Animation mmRotateAnim;
        private boolean mmPseudoPollingFlag;

        public PetBarItem(PetItem pet) {
            super(getMainActivity());
            mmPet = pet;
            mmRotateAnim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_clockwise);
            mmPseudoPollingFlag = false;
            init();
        }

        private void init() {

            inflate(getContext(), R.layout.pet_bar_item, this);

            mmPetGlyph = (TextView) findViewById(R.id.pet_bar_item_pet_glyph);
            mmPetName = (TextView) findViewById(R.id.pet_bar_item_pet_name);
            mmPetBattery = (TextView) findViewById(R.id.pet_bar_item_pet_battery);
            mmPetLocation = (TextView) findViewById(R.id.pet_bar_item_pet_location);
            mmPetTimestamp = (TextView) findViewById(R.id.pet_bar_item_pet_timestamp);

            mmRefreshLayout = (LinearLayout) findViewById(R.id.pet_bar_item_refresh_layout);
            mmRefreshGlyph = (TextView) findViewById(R.id.pet_bar_item_refresh_glyph);

            mmHiddenLayoutDivider = findViewById(R.id.pet_bar_item_hidden_layout_divider);
            mmHiddenLayout = (LinearLayout) findViewById(R.id.pet_bar_item_hidden_layout);

            mmDirectionsLayout = (LinearLayout) findViewById(R.id.pet_bar_item_directions_layout);
            mmDirectionsGlyph = (TextView) findViewById(R.id.pet_bar_item_directions_glyph);
            mmTrackLayout = (LinearLayout) findViewById(R.id.pet_bar_item_track_layout);
            mmTrackGlyph = (TextView) findViewById(R.id.pet_bar_item_track_glyph);
            mmTrackText = (TextView) findViewById(R.id.pet_bar_item_track_text);

            setGlyph(mmPetGlyph, '\ue600');
            setGlyph(mmDirectionsGlyph, '\ue683');
            setGlyph(mmTrackGlyph, '\ue685');

            mmRefreshLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isPollingForLocatePet() && !mmPet.getIsInTrackingSession()) {
                        sendLocateRequest();
                    }
                }
            });

            mmDirectionsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // check pet fix timestamp, prompt user to confirm launching directions if older than 5 minutes
                    long fixTime = mmPet.getLastKnownLocation().getLocationUpdatedDateTimeUtcParsed().getTime();
                    long dateDiff = System.currentTimeMillis() - fixTime;
                    if (dateDiff > 300000L) {
                        showFragmentDialog(createDirectionsConfirmationDialog(dateDiff));
                    }
                    else {
                        launchDirectionsActivity();
                    }

                }
            });

            mmTrackLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mmPet.getIsInTrackingSession()) {  // pet is being tracked, so stop tracking
                        showFragmentDialog(createStopTrackingConfirmationDialog());
                    }
                    else if (mTrackedPet == null) {  // if no pet is tracked, show dialog
                        showFragmentDialog(createTrackingConfirmationDialog(mmPet));
                    }
                    else {
                        showToastFromBackground(getString(R.string.tagg_already_tracking_pet, mTrackedPet.getPetName()));
                    }
                }
            });

            refreshBar();

        }

        public void refreshBar() {
            refreshBar(mmPet);
        }

        public void refreshBar(PetItem pet) {

            mmPet = pet;
            mmPetName.setText(mmPet.getPetName());
            mmPetGlyph.setTextColor(mmPet.getPawColorParsed());
            mmTrackText.setText(R.string.tagg_track_lost_pet);

            if (pet.getBatteryPercentage() < 12) {
                setGlyph(mmPetBattery, '\ue611');
            }
            else if (pet.getBatteryPercentage() <= 25) {
                setGlyph(mmPetBattery, '\ue610');
            }
            else {
                setGlyph(mmPetBattery, '\u0000');
            }

            if (mmPet.getIsInTrackingSession()) {

                if (!mmRotateAnim.hasStarted()) {
                    setGlyph(mmRefreshGlyph, '\ue682');
                    mmRefreshGlyph.startAnimation(mmRotateAnim);
                }
                mmPetLocation.setText(getString(R.string.tagg_pet_outside_fence, mmPet.getDistanceFromFence()/1609.34));
                mmPetTimestamp.setVisibility(View.VISIBLE);
                if (mmPet.getLocationsForCurrentTrackingSession().size() > 0) {
                    mmPetTimestamp.setText(StringUtils.getPetsDateFormatted(getContext(), mmPet.getLocationsForCurrentTrackingSession().get(0).getFixDateTimeUtcParsed().getTime()));
                }
                else if (mmPet.getLastKnownLocation() != null) {
                    mmPetTimestamp.setText(StringUtils.getPetsDateFormatted(getContext(), mmPet.getLastKnownLocation().getFixDateTimeUtcParsed().getTime()));
                }
                else {
                    mmPetTimestamp.setText(R.string.unknown);
                }
                mmTrackText.setText(R.string.tagg_stop_tracking);
                mmHiddenLayoutDivider.setVisibility(VISIBLE);
                mmHiddenLayout.setVisibility(VISIBLE);

            }
            else if (isPollingForLocatePet() || mmPseudoPollingFlag) {

                mmPseudoPollingFlag = false;
                if (!mmRotateAnim.hasStarted()) {
                    setGlyph(mmRefreshGlyph, '\ue682');
                    mmRefreshGlyph.startAnimation(mmRotateAnim);
                }
                mmPetLocation.setText(R.string.tagg_locating_pet);
                mmPetTimestamp.setVisibility(View.INVISIBLE);
                int visibilityInt = BreachStatusEnum.isInsideFence(mmPet.getBreachStatus()) ? View.GONE : View.VISIBLE;
                mmHiddenLayoutDivider.setVisibility(visibilityInt);
                mmHiddenLayout.setVisibility(visibilityInt);

            }
            else {

                if (BreachStatusEnum.isInsideFence(mmPet.getBreachStatus())) {
                    setGlyph(mmRefreshGlyph, '\ue680');
                    mmRefreshGlyph.clearAnimation();
                    mmPetLocation.setText(R.string.tagg_pet_inside_fence);
                    mmPetTimestamp.setVisibility(View.VISIBLE);
                    if (!StringUtils.isNullOrEmpty(mmPet.getDateToShowOnMapUtc())) {
                        mmPetTimestamp.setText(getString(R.string.tagg_pet_returned_at, StringUtils.getPetsDateFormatted(getContext(), mmPet.getDateToShowOnMapUtcParsed().getTime())));
                    }
                    else {
                        mmPetTimestamp.setText(R.string.unknown);
                    }
                    mmHiddenLayoutDivider.setVisibility(View.GONE);
                    mmHiddenLayout.setVisibility(View.GONE);
                }
                else if (BreachStatusEnum.isOutsideFence(mmPet.getBreachStatus())) {
                    setGlyph(mmRefreshGlyph, '\ue680');
                    mmRefreshGlyph.clearAnimation();
                    mmPetLocation.setText(getString(R.string.tagg_pet_outside_fence, mmPet.getDistanceFromFence()/1609.34));
                    mmPetTimestamp.setVisibility(View.VISIBLE);
                    if (!StringUtils.isNullOrEmpty(mmPet.getDateToShowOnMapUtc())) {
                        mmPetTimestamp.setText(StringUtils.getPetsDateFormatted(getContext(), mmPet.getDateToShowOnMapUtcParsed().getTime()));
                    }
                    else {
                        mmPetTimestamp.setText(R.string.unknown);
                    }
                    mmHiddenLayoutDivider.setVisibility(View.VISIBLE);
                    mmHiddenLayout.setVisibility(View.VISIBLE);
                }
                else { // unknown status
                    setGlyph(mmRefreshGlyph, '\ue680');
                    mmRefreshGlyph.clearAnimation();
                    mmPetLocation.setText(R.string.unknown);
                    mmPetTimestamp.setVisibility(View.INVISIBLE);
                    mmHiddenLayoutDivider.setVisibility(View.GONE);
                    mmHiddenLayout.setVisibility(View.GONE);
                }
            }

        }

        public int getPetId() {
            return mmPet.getPetId();
        }

        public int getPetBreachStatus() {
            return  mmPet.getBreachStatus();
        }

        private boolean isPollingForLocatePet() {
            return mSlowListener != null && mSlowListener instanceof LocatePetWithPollingRequestListener &&
                    mSlowListener.isPolling() && mSlowListener.getIds().contains(mmPet.getPetId());
        }

        private void sendLocateRequest() {
            ArrayList<PetItem> petList = new ArrayList<PetItem>();
            ArrayList<Integer> idList = new ArrayList<Integer>();
            petList.add(mmPet);
            idList.add(mmPet.getPetId());
            LocatePetsRequest request = new LocatePetsRequest(getSelectedCustomerId(), idList);
            request.setListener(new LocatePetsRequestListener(request, petList));
            getApplicationInstance().getRequestProcessor().queueRequest(request);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mmPseudoPollingFlag = true;
                    refreshBar();
                    if (mSelectedMarker != null) {
                        MarkerPulseAnimation markerAnim = new MarkerPulseAnimation(mSelectedMarker);
                        markerAnim.startAnimation();
                        mMarkerAnimations.put(mmPet.getPetId(), markerAnim);
                    }
                }
            });
        }

        private void launchDirectionsActivity() {
            Intent navIntent = new Intent(android.content.Intent.ACTION_VIEW);
            Uri googleNavigationUri = Uri.parse("http://maps.google.com/maps?daddr="+mmPet.getLastKnownLocation().getLatitude()+","+mmPet.getLastKnownLocation().getLongitude()+"("+mmPet.getPetName()+")&mode=driving");
            navIntent.setData(googleNavigationUri);
            getActivity().startActivity(navIntent);
        }

        private AlarmDialogFragment createDirectionsConfirmationDialog(final long dateDiff) {
            return new AlarmDialogFragment() {

                @Override
                protected String getMessage() {
                    if (dateDiff < 3600000L) {
                        return getString(R.string.tagg_confirm_directions_message_minutes, dateDiff/60/1000);
                    }
                    else if (dateDiff < 7200000L) {
                        return getString(R.string.tagg_confirm_directions_message_hour);
                    }
                    else if (dateDiff < 86400000L) {
                        return getString(R.string.tagg_confirm_directions_message_hours, dateDiff/60/60/1000);
                    }
                    else if (dateDiff < 172800000L) {
                        return getString(R.string.tagg_confirm_directions_message_day);
                    }
                    else {
                        long days = dateDiff/24/60/60/1000;
                        return getString(R.string.tagg_confirm_directions_message_days, days);
                    }
                }

                @Override
                protected void initPositiveButton(TextView button) {
                    button.setText(R.string.tagg_get_directions);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            launchDirectionsActivity();
                            getDialog().dismiss();
                        }
                    });
                }

                @Override
                protected void initNegativeButton(TextView button) {
                    button.setText(R.string.tagg_confirm_directions_locate);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendLocateRequest();
                            getDialog().dismiss();
                        }
                    });
                }

            };
        }

    }

    private AlarmDialogFragment createTrackingConfirmationDialog(final PetItem pet) {
        return new AlarmDialogFragment() {

            @Override
            protected String getMessage() {
                return getString(R.string.tagg_tracking_confirmation_message, pet.getPetName());
            }

            @Override
            protected void initPositiveButton(TextView button) {
                button.setText(R.string.tagg_tracking_confirm);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTrackedPet = pet;
                        StartTrackingPetRequest request = new StartTrackingPetRequest(PetsFragment.this.getSelectedCustomerId(), pet.getPetId());
                        request.setListener(new StartTrackingPetRequestListener(request));
                        getApplicationInstance().getRequestProcessor().queueRequest(request);
                        getDialog().dismiss();
                    }
                });
            }

            @Override
            protected void initNegativeButton(TextView button) {
                button.setText(R.string.generic_dialog_cancel_button_negative);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getDialog().dismiss();
                    }
                });
            }

        };
    }

    private AlarmDialogFragment createStopTrackingConfirmationDialog() {
        return new AlarmDialogFragment() {

            @Override
            protected String getMessage() {
                return getString(R.string.tagg_stop_tracking_confirmation_message);
            }

            @Override
            protected void initPositiveButton(TextView button) {
                button.setText(R.string.tagg_stop_tracking_confirm);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StopTrackingPetRequest request = new StopTrackingPetRequest(PetsFragment.this.getSelectedCustomerId(), mTrackedPet.getPetId());
                        request.setListener(new StopTrackingPetRequestListener(request));
                        getApplicationInstance().getRequestProcessor().queueRequest(request);
                        getDialog().dismiss();
                    }
                });
            }

            @Override
            protected void initNegativeButton(TextView button) {
                button.setText(R.string.generic_dialog_cancel_button_negative);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getDialog().dismiss();
                    }
                });
            }

        };
    }

    private AlarmDialogFragment createSelectPetForActivityDialog() {

        final String[] petNames = new String[mPets.size()];
        final int[] petIds = new int[mPets.size()];
        for (int i = 0; i < mPets.size(); i++) {
            PetItem pet = mPets.get(i);
            petNames[i] = pet.getPetName();
            petIds[i] = pet.getPetId();
        }

        return new AlarmDialogFragment() {

            @Override
            protected String[] getItems() {
                return petNames;
            }

            @Override
            protected AdapterView.OnItemClickListener getOnItemClickListener() {
                return new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                        mSelectedActivityPetId = petIds[pos];
                        performActivityPageRequest();
                        getDialog().dismiss();
                    }
                };
            }

        };

    }

}
