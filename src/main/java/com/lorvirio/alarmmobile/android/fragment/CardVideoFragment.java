package com.lorvirio.alarmmobile.android.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.businessobject.PermissionsManager;
import com.lorvirio.alarmmobile.android.permission.DirectStreamingPermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.LiveVideoPermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.util.Connectivity;
import com.lorvirio.alarmmobile.android.util.DirectStreamRequester;
import com.lorvirio.alarmmobile.android.util.FrameRequester;
import com.lorvirio.alarmmobile.android.util.SlidingDropdownAnimationHelper;
import com.lorvirio.alarmmobile.android.util.VideoRequester;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseMainActivityTokenRequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.GetCameraPreviewImageRequest;
import com.lorvirio.alarmmobile.android.webservice.request.PanTiltPresetRequest;
import com.lorvirio.alarmmobile.android.webservice.request.RecordNowRequest;
import com.lorvirio.alarmmobile.android.webservice.response.BaseResponse;
import com.lorvirio.alarmmobile.android.webservice.response.CameraListItem;
import com.lorvirio.alarmmobile.android.webservice.response.GetCameraListResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetCameraPreviewImageResponse;
import com.lorvirio.alarmmobile.android.webservice.response.PanTiltPresetResponse;
import com.lorvirio.alarmmobile.android.webservice.response.RecordNowResponse;

import java.util.ArrayList;
import java.util.logging.Logger;

public class CardVideoFragment extends AlarmCardFragment implements ReorderableCard {

    private static Logger log = Logger.getLogger(AlarmCardFragment.class.getCanonicalName());

    private GetCameraListResponse mLastResponse;

    // Currently selected camera.
    private int mSelectedCameraIndex;
    private CameraListItem mCameraItem;
    private ArrayList<CameraListItem> mCameraItems;
    private RadioGroup mCameraSelector;
    private TextView mCameraGlyph;
    private TextView mCameraName;

    private SlidingDropdownAnimationHelper mCameraDropdownAnim;

    // Height of mCameraFrameLayout, set in onGlobalLayout.
    private int mMeasuredFrameLayoutHeight;

    // Height of mCameraSelector, measured in onGlobalLayout.
    private int mMeasuredSelectorListHeight;

    // Frame for the current live view image.
    private ImageView mCameraFrame;

    // Streaming start elements.
    private FrameLayout mCameraFrameLayout;
    private RelativeLayout mCameraStartLayout;

    // If true, we can try to get a camera frame.  This is used to ensure that we don't draw a
    // frame before the frame layout has been correctly measured.
    private boolean mReadyForFrames;

    // Handles live view frames and state updates.
    private VideoRequester.ImageFrameHandler mCameraFrameHandler;

    // Camera info and troubleshooting.
    private LinearLayout mCameraCantConnectLayout;
    private ProgressBar mCameraProgressBar;
    private TextView mCameraPresetsButton;
    private TextView mCameraRecordNowButton;

    // Current video requester, stopped when replaced or on stop.
    private VideoRequester mCameraVideoRequester;

    // The camera is connecting.
    private static final int CAMERA_LOADING = 1;

    // Live view frames are being displayed.
    private static final int CAMERA_LOADED = 2;

    // The camera could not connect, display the troubleshooting panel.
    private static final int CAMERA_ERROR = 3;

    // If video streaming is not yet started, we can make this card display a "start streaming" tap button.
    private static final int CAMERA_SPLASH = 4;

    // Current live view state (one of the CAMERA_ constants).
    private int mCameraState;

    // Keeps track of whether current camera supports pan-tilt
    private boolean mCameraIsPanTilt;

    // Keeps track of whether current camera supports record now
    private boolean mCameraSupportsRecordNow;

    // True if a card swipe is in progress.
    private boolean mSwiping;

    @Override
    protected void init(View view) {
        // Frame elements.
        mCameraFrameLayout =  (FrameLayout)view.findViewById(R.id.video_card_camera_frame_layout);
        mCameraFrame = (ImageView)view.findViewById(R.id.video_card_camera_frame);
        mCameraStartLayout = (RelativeLayout)view.findViewById(R.id.video_card_camera_start_layout);
        TextView mCameraStartGlyph = (TextView)view.findViewById(R.id.video_card_camera_start_glyph);
        mCameraPresetsButton = (TextView)view.findViewById(R.id.video_card_camera_presets_button);

        // Error elements.
        mCameraCantConnectLayout = (LinearLayout)view.findViewById(R.id.video_card_camera_cant_connect_layout);
        TextView mCameraTroubleshootButton = (TextView)view.findViewById(R.id.video_card_troubleshoot);

        // Progress bar for initial video load.
        mCameraProgressBar = (ProgressBar)view.findViewById(R.id.video_card_camera_progress_bar);

        // Camera selector dropdown.
        View mCameraSelectorShadowOverlay = view.findViewById(R.id.video_card_camera_selector_shadow_overlay);
        mCameraSelector = (RadioGroup)view.findViewById(R.id.video_card_camera_selector);

        // Top bar.
        mCameraName = (TextView)view.findViewById(R.id.video_card_camera_name);
        mCameraGlyph = (TextView)view.findViewById(R.id.video_card_camera_glyph);
        View mCameraSpacer = view.findViewById(R.id.video_card_camera_spacer);

        // Camera actions.
        mCameraPresetsButton = (TextView) view.findViewById(R.id.video_card_camera_presets_button);
        mCameraRecordNowButton = (TextView) view.findViewById(R.id.video_card_camera_record_now_button);
        TextView mCameraFullscreenButton = (TextView) view.findViewById(R.id.video_card_camera_fullscreen_button);

        // Apply custom branding if applicable
        if(getApplicationInstance().hasCustomBrandingColor()) {
            int color = getApplicationInstance().getBrandingColor();
            mCameraPresetsButton.setTextColor(color);
            mCameraRecordNowButton.setTextColor(color);
            mCameraFullscreenButton.setTextColor(color); }

        // Apply glyphs.
        setGlyph(mCameraStartGlyph, '\ue630');
        setGlyph(mCameraGlyph, '\ue65b');
        setGlyph(mCameraPresetsButton, '\ue64c');
        setGlyph(mCameraRecordNowButton, '\ue64d');
        setGlyph(mCameraFullscreenButton, '\ue693');

        // Set button fade effects.
        setButtonFade(mCameraGlyph);
        setButtonFade(mCameraPresetsButton);
        setButtonFade(mCameraRecordNowButton);
        setButtonFade(mCameraFullscreenButton);

        mCameraStartGlyph.setContentDescription(getString(R.string.play_live_video));
        mCameraFullscreenButton.setContentDescription(getString(R.string.fullscreen_live_video));
        mCameraRecordNowButton.setContentDescription(getString(R.string.record_video_clip));

        // Do not attempt to draw with video requester until card layout is finished.
        mReadyForFrames = false;

        // Listen for the frame layout to have been measured and sized so we can maintain its
        // proportions. Do not request a frame until measured.
        ViewTreeObserver frameViewTreeObserver = mCameraFrameLayout.getViewTreeObserver();
        frameViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mCameraFrameLayout.getWidth() > 0) {
                    // Set the height based on the current width.
                    mMeasuredFrameLayoutHeight = Math.round(mCameraFrameLayout.getWidth() * .5625f);
                    log.fine("Setting mMeasuredFrameLayoutHeight=" + mMeasuredFrameLayoutHeight);
                    mCameraFrameLayout.getLayoutParams().height = mMeasuredFrameLayoutHeight;
                    // Stop measuring.
                    mCameraFrameLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    // Try to get a preview frame.
                    getPreviewFrame();
                }
            }});

        mCameraStartGlyph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startStreaming();
            }});

        // There is a consistent tap action for the top bar elements that toggles the selector.
        View.OnClickListener dropdownListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With zero or one camera there is nothing to choose, so the tap does nothing.
                if ((mCameraItems != null) && (mCameraItems.size() > 1)) {
                    // If the dropdown is too tall, launch the dialog instead.
                    if ((mMeasuredSelectorListHeight >= mMeasuredFrameLayoutHeight)) {
                        showFragmentDialog(createCameraSelectorDialog()); } else {
                        // Show the dropdown.
                        mCameraDropdownAnim.performAnimation(); } } } };

        mCameraName.setOnClickListener(dropdownListener);
        mCameraGlyph.setOnClickListener(dropdownListener);
        mCameraSpacer.setOnClickListener(dropdownListener);

        // Show a troubleshoot dialog on tap.
        mCameraTroubleshootButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFragmentDialog(createTroubleshootDialog());
            }});

        // Show pan tilt presets dialog
        mCameraPresetsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both checks are needed. The flags are only set when a frame is shown, and
                // mCameraItem is null until the first refresh.
                if(mCameraItem != null && mCameraIsPanTilt) {
                    showFragmentDialog(createPanTiltPresetsDialog(mCameraItem)); }
            }});

        // Show camera record now dialog
        mCameraRecordNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mCameraItem != null && mCameraSupportsRecordNow) {
                    showFragmentDialog(createRecordNowDialog(mCameraItem)); }
            }});

        // Show a fullscreen live view on tap.
        mCameraFullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FullscreenLiveVideoFragment fullscreenLiveVideoFragment = new FullscreenLiveVideoFragment();
                Bundle args = new Bundle();
                // This requires a selected camera; the fullscreen view is given the camera's MAC
                // address, not its index.
                args.putString("SELECTED_CAMERA_MAC", mCameraItem.getMacAddress());
                fullscreenLiveVideoFragment.setArguments(args);
                startNewFragment(fullscreenLiveVideoFragment, true);
            }});

        // Handles live view frames and state updates.
        mCameraFrameHandler = new VideoRequester.ImageFrameHandler() {

            // Abstract function implementation to get the selected camera.
            public CameraListItem getSelectedCamera() {
                return mCameraItem;
            }

            // Abstract function implementation to set the current state.
            public void setCurrentState(int state) {
                mCameraState = state;
            }

            // Abstract function implementation to update the live view elements (progress, buttons,
            // troubleshooting panel).
            public void updateLiveViewElementVisibility() {
                // Hide elements that are not relevant.
                mCameraFrame.setVisibility(View.GONE);
                mCameraStartLayout.setVisibility(View.GONE);
                mCameraPresetsButton.setVisibility(View.GONE);
                mCameraRecordNowButton.setVisibility(View.GONE);
                mCameraCantConnectLayout.setVisibility(View.GONE);
                mCameraProgressBar.setVisibility(View.GONE);
                // Bring back relevant elements.
                switch (mCameraState) {
                    // A live view is loading.
                    case CAMERA_LOADING:
                        mCameraFrame.setVisibility(View.VISIBLE);
                        mCameraProgressBar.setVisibility(View.VISIBLE);
                        break;
                    // The live view is complete.
                    case CAMERA_LOADED:
                        mCameraFrame.setVisibility(View.VISIBLE);
                        mCameraFrame.setAlpha(1f);
                        break;
                    // The camera did not successfully connect.
                    case CAMERA_ERROR:
                        // In the error state the frame stays laid out but fully transparent, so
                        // the troubleshooting panel replaces it without changing the card height.
                        mCameraFrame.setAlpha(0f);
                        mCameraCantConnectLayout.setVisibility(View.VISIBLE);
                        break;
                    // The live view is not yet started during splash.
                    case CAMERA_SPLASH:
                        mCameraFrame.setVisibility(View.VISIBLE);
                        // The last frame is shown at half opacity under the start button.
                        mCameraFrame.setAlpha(.5f);
                        mCameraStartLayout.setVisibility(View.VISIBLE);
                        break; } }

            // Abstract function implementation to update the live view itself.
            public void updateImageFrame(byte[] rawBytes) {
                // Don't set frames during swipes or while the dropdown is animating.
                if (!mSwiping && !mCameraDropdownAnim.isAnimating()) {
                    // Decode and resize the byte arrays.
                    final Bitmap frame = createResizedBitmap(rawBytes);
                    if (frame != null) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // Always show the live view elements based on the current state.
                                updateLiveViewElementVisibility();
                                // Set the active live view frame.
                                setImageFrame(mCameraFrame, frame);
                                // Display selected camera elements.
                                CameraListItem camera = getSelectedCamera();
                                // Pan-tilt and record-now buttons follow the camera that is
                                // selected when the frame is shown. The click handlers check these
                                // same flags.
                                if (camera != null) {
                                    mCameraIsPanTilt = camera.getSupportsPanTilt();
                                    mCameraSupportsRecordNow = camera.getSupportsRecordNow();
                                    mCameraPresetsButton.setVisibility(mCameraIsPanTilt ? View.VISIBLE : View.GONE);
                                    mCameraRecordNowButton.setVisibility(!mCameraSupportsRecordNow ? View.GONE : View.VISIBLE);
                                } else {
                                    mCameraIsPanTilt = false;
                                    mCameraSupportsRecordNow = false;
                                    mCameraPresetsButton.setVisibility(View.GONE);
                                    mCameraRecordNowButton.setVisibility(View.GONE);
                                } } }); } } } };

        mCameraDropdownAnim = new SlidingDropdownAnimationHelper(mCameraSelector,
                mCameraSelectorShadowOverlay,
                new View[]{mCameraName, mCameraGlyph, mCameraSpacer},
                mCameraGlyph,
                1);

        // The camera starts unselected until doRefreshCard picks one from the list.
        mCameraItem = null;
        mCameraItems = new ArrayList<>();
        // mLastResponse is cleared so the first shouldRefreshCard after init always reports a
        // refresh.
        mLastResponse = null;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stopping here ends streaming whenever the fragment is not visible. onResume does not
        // restart it; it returns to the splash state instead.
        if (mCameraVideoRequester != null) {
            mCameraVideoRequester.stop(); }

        // Store the selected camera index in the parent.
        ((DashboardFragment)getParentFragment()).setSelectedCameraIndex(mSelectedCameraIndex);
    }

    @Override
    public boolean canRefresh() {
        return true;
    }

    /**
     * Returns true on the first cached response and whenever the cached response no longer equals
     * the last one. mLastResponse is updated on every call, so the same change is reported only
     * once. If there is no cached response, mLastResponse is left as it was.
     */
    @Override
    protected boolean shouldRefreshCard() {
        boolean shouldRefresh = false;

        GetCameraListResponse currentResponse = getCachedResponse(GetCameraListResponse.class);

        // Nothing to refresh without a cached response.
        if (currentResponse == null) {
            shouldRefresh = false; }
        // A non-null response can be assessed for being new or not.
        else {
            if (mLastResponse == null) {
                mLastResponse = currentResponse;
                shouldRefresh = true; }
            else {
                // If the response has not changed, don't refresh.
                if(!mLastResponse.equals(currentResponse)) {
                    shouldRefresh = true; }
                mLastResponse = currentResponse; } }

        return shouldRefresh;
    }

    /**
     * The card is toggled off when shouldShowCard says no, but the camera list is still applied
     * afterwards if a response exists.
     */
    @Override
    protected void doRefreshCard() {
        // Hide the card if it should not be shown.
        if (!shouldShowCard(this)) {
            toggleCard(false); }
        if (mLastResponse != null) {
            mCameraItems = mLastResponse.getCameraList();
            // An empty list hides the card and leaves mCameraItem at its previous value, so no
            // preview is requested.
            if (mCameraItems.size() == 0) {
                toggleCard(false); }
            else {
                // The saved index may no longer exist in a shorter camera list.
                if (mSelectedCameraIndex >= mCameraItems.size()) {
                    mSelectedCameraIndex = 0; }
                // Reset the selected camera to its current index.
                mCameraItem = mCameraItems.get(mSelectedCameraIndex);
                // Reset the dropdown to clear items and any listener.
                mCameraSelector.removeAllViews();
                mCameraSelector.setOnCheckedChangeListener(null);
                // Set the currently selected camera name on top.
                mCameraName.setText(mCameraItem.getCameraDescription());
                // If there is only one camera, just display its name and nothing else.
                if (mCameraItems.size() == 1) {
                    mCameraName.setClickable(false);
                    mCameraGlyph.setVisibility(View.GONE); }
                else {
                    mCameraName.setClickable(true);
                    mCameraGlyph.setVisibility(View.VISIBLE);

                    // Initialize a layout inflater.
                    LayoutInflater layoutInflater = LayoutInflater.from(getMainActivity());
                    // Create the buttons and dividers for the camera selector.
                    for (int i = 0; i <  mCameraItems.size(); ++i) {
                        final CameraListItem camera = mCameraItems.get(i);

                        // Reusing the event history radio button layout.
                        RadioButton radioButton = (RadioButton)layoutInflater.inflate(R.layout.event_history_radio_button,
                                mCameraSelector, false);
                        // Use the description as the camera name.
                        radioButton.setText(camera.getCameraDescription());
                        // Each radio button's id is its index in mCameraItems. onCheckedChanged
                        // relies on this to map checkedId straight back to a list position.
                        radioButton.setId(i);
                        radioButton.setButtonDrawable(R.drawable.radio_grey);

                        // A divider is added before every unchecked button. The checked button
                        // gets none, so the row count is larger than the camera count.
                        if (i == mSelectedCameraIndex) {
                            // The button is checked before the checked-change listener is attached
                            // below, so restoring the selection does not start streaming.
                            radioButton.setChecked(true); }
                        // Only create separators for unchecked buttons
                        else {
                            mCameraSelector.addView(createDivider()); }

                        mCameraSelector.addView(radioButton); }

                    // React to a change in the selector group.
                    mCameraSelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            mSelectedCameraIndex = checkedId;
                            // Set the currently selected camera name on top.
                            mCameraItem = mCameraItems.get(mSelectedCameraIndex);
                            mCameraName.setText(mCameraItem.getCameraDescription());
                            // Always close the selector once a value is picked.
                            if (mCameraDropdownAnim.isDropdownShowing()) {
                                // The dropdown closes only if it is open, since performAnimation
                                // toggles it.
                                mCameraDropdownAnim.performAnimation(); }

                            // Start streaming on the newly selected camera.
                            mCameraFrame.setAlpha(0f);
                            startStreaming(); }}); }

                // Measure the selector list layout so we know if we can use the dropdown.
                ViewTreeObserver selectorListObserver = mCameraSelector.getViewTreeObserver();
                selectorListObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The selector must be laid out visible once so its full height can be
                        // read. After that it is hidden, and the listener removes itself so the
                        // height is taken only once per refresh.
                        if (mCameraSelector.getHeight() > 0) {
                            // Save the total height of all selector items.
                            mMeasuredSelectorListHeight = mCameraSelector.getHeight();
                            log.fine("Setting mMeasuredSelectorListHeight=" + mMeasuredSelectorListHeight);
                            // Close the dropdown since we do not need to show it at launch.
                            mCameraSelector.setVisibility(View.GONE);
                            // Stop measuring.
                            mCameraSelector.getViewTreeObserver().removeGlobalOnLayoutListener(this); }}});

                // Try to get a preview frame.
                getPreviewFrame(); } } }

    @Override
    public int getCardTitleResource() {
        return R.string.menu_video;
    }

    @Override
    public Class getCardDataClass() {
        return GetCameraListResponse.class;
    }

    @Override
    public <T extends BaseResponse> boolean cardHasData(T baseResponse) {
        return (baseResponse instanceof GetCameraListResponse)
                && (((GetCameraListResponse) baseResponse).getCameraList().size() > 0);
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.card_video_fragment;
    }

    @Override
    public int getContainerId() {
        return R.id.video_card_layout_id;
    }

    @Override
    public int getContainerParentId() {
        return R.id.dashboard_card_video;
    }

    @Override
    public int getCardTypeEnum() {
        return 2;
    }

    @Override
    public int getCardTitleResource(PermissionsManager permissionsManager) {
        return getCardTitleResource();
    }

    @Override
    protected AlarmFragment getFragmentToLaunch() {
        return new VideoFragment();
    }

    @Override
    public PermissionsChecker getPermissionsChecker() {
        return new LiveVideoPermissionsChecker();
    }

    /**
     * While swiping, incoming live frames are dropped.
     */
    public void setSwiping(boolean swiping) {
        mSwiping = swiping;
    }

    /**
     * Takes effect on the next doRefreshCard, which clamps an index that is out of range.
     */
    public void setSelectedCameraIndex(int cameraIndex) {
        mSelectedCameraIndex = cameraIndex; }

    /**
     * Outside the loaded state this always returns true. Only while live frames are shown does the
     * result depend on the frame being on screen; it also fills localRect.
     */
    public boolean isFrameVisible(Rect localRect) {
        return (mCameraState != CAMERA_LOADED) || (mCameraFrame.getLocalVisibleRect(localRect));
    }

    /**
     * Frames need two calls before anything is requested. The first call only sets
     * mReadyForFrames, and every later call does the work. The two callers are the frame layout's
     * onGlobalLayout and doRefreshCard, and either may run first. So a preview is fetched only
     * after the frame height is measured and a camera list has been applied, which means
     * mCameraItem is set by then.
     */
    private synchronized void getPreviewFrame() {
        // Do not attempt to draw with video requester until card layout is finished.
        // This is used to ensure own frame layout has finished laying out before fetching the first frame.
        if (!mReadyForFrames) {
            mReadyForFrames = true; }
        else {
            if (Connectivity.isConnected(getMainActivity())) {
                // We are now loading.
                mCameraFrameHandler.setCurrentState(CAMERA_LOADING);
                // Request a single preview frame.
                GetCameraPreviewImageRequest getCameraPreviewImageRequest =
                        new GetCameraPreviewImageRequest(getSelectedCustomerId(), mCameraItem.getMacAddress());
                // Register a callback.
                getCameraPreviewImageRequest.setListener(new GetCameraPreviewImageRequestListener(getCameraPreviewImageRequest));
                // Use the request processor.
                getApplicationInstance().getRequestProcessor().queueRequest(getCameraPreviewImageRequest); }
            // With no connection, we won't be able to actually make the call.
            else {
                // Display the splash screen.
                mCameraFrameHandler.setCurrentState(CAMERA_SPLASH); }

            // Make sure we update the elements as needed.
            mCameraFrameHandler.updateLiveViewElementVisibility(); } }

    /**
     * The old requester is stopped before it is replaced, so two requesters never feed frames into
     * the same handler.
     */
    private void startStreaming() {
        // Stop any currently loading or streaming camera.
        if (mCameraVideoRequester != null) {
            mCameraVideoRequester.stop(); }

        mCameraVideoRequester = createVideoRequester();
        // We are now loading.
        mCameraFrameHandler.setCurrentState(CAMERA_LOADING);
        // The loading state is shown before start(), so the progress bar is visible before the
        // first frame arrives.
        mCameraFrameHandler.updateLiveViewElementVisibility();

        // Start streaming.
        mCameraVideoRequester.start(); }

    /**
     * Every resume returns to the splash state, so the user must tap to start streaming again.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Reset state to splash on resume.
        mCameraFrameHandler.setCurrentState(CAMERA_SPLASH);
        mCameraFrameHandler.updateLiveViewElementVisibility();
    }

    /**
     * Uses direct streaming with the camera's endpoints and credentials when the selected
     * permissions manager allows it. Otherwise it falls back to a FrameRequester keyed only by MAC
     * address. This requires mCameraItem to be set.
     */
    private VideoRequester createVideoRequester() {
        // Fall back to a single frame requests if the selected permissions manager does not have
        // sufficient permissions for streaming video.
        DirectStreamingPermissionsChecker permissionsChecker = new DirectStreamingPermissionsChecker();
        PermissionsManager manager = getApplicationInstance()
                .getCustomerPermissionsPreferencesAdapter().getSelectedPermissionsManager();
        return permissionsChecker.hasSufficientPermissions(manager) ?
                new DirectStreamRequester(this, mCameraFrameHandler, mCameraItem.getLocalEndpoint(), mCameraItem.getPublicEndpoint(),
                        mCameraItem.getVpnEndpoint(), mCameraItem.getLogin(), mCameraItem.getPassword(),
                        mCameraItem.getMacAddress(), -1) :
                new FrameRequester(this, mCameraFrameHandler, mCameraItem.getMacAddress()); }

    /**
     * Returns null when the bytes cannot be decoded or memory runs out. Callers drop null frames.
     */
    private Bitmap createResizedBitmap(byte[] rawBytes) {
        Bitmap bitmap;
        // Decode a bitmap from the raw bytes.
        log.fine("Size in bytes=" + rawBytes.length);
        try {
            bitmap = BitmapFactory.decodeByteArray(rawBytes, 0, rawBytes.length); }
        // Decoding may run out of memory.
        catch (OutOfMemoryError outOfMemoryError) {
            log.warning("Image frame could not be decoded - out of memory.");
            return null; }

        // Resize the bitmap and return it.
        return createResizedBitmap(bitmap); }

    private Bitmap createResizedBitmap(Bitmap bitmap) {
        Bitmap newBitmap;

        // If the bitmap couldn't be decoded, the raw bytes must be bad.
        if ((bitmap == null) || (bitmap.getWidth() <= 0) || (bitmap.getHeight() <= 0)) {
            log.warning("Image frame could not be decoded");
            newBitmap = null; }
        else {
            // Resize the frame to the card content size.
            int outgoingFrameWidth = bitmap.getWidth();
            // The scale maps the decoded frame's width onto the card container's width, and the
            // same factor is used for height. For example, a 640x480 frame in a 1080 px container
            // gives scale 1.6875 and a 1080x810 bitmap.
            int incomingFrameWidth = mContainer.getWidth();
            float scale = (float)incomingFrameWidth / (float)outgoingFrameWidth;
            log.fine("Scaling width: " + outgoingFrameWidth +
                    " to " + incomingFrameWidth +
                    ", scale=" + scale);
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            try {
                newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true); }
            // If the bitmap couldn't be resized due to memory, handle that.
            catch (OutOfMemoryError outOfMemoryError) {
                log.warning("Image frame could not be resized - out of memory.");
                newBitmap = null; }
            catch (IllegalArgumentException argumentException) {
                log.severe("Image frame with width or height of zero");
                newBitmap = null; } }

        // Null is acceptable input for setImageFrame.
        return newBitmap; }

    /**
     * The previous bitmap is recycled before the new one is set. Nothing else may hold on to a
     * bitmap once it has been passed here. The frame's drawable must be a BitmapDrawable or null.
     */
    private void setImageFrame(final ImageView frame, final Bitmap newBitmap) {
        // Recycle the old bitmap, if there is one.
        BitmapDrawable bitmapDrawable = (BitmapDrawable)frame.getDrawable();
        if(bitmapDrawable != null) {
            bitmapDrawable.getBitmap().recycle(); }
        // Set the frame image to the result.
        frame.setImageBitmap(newBitmap); }

    private AlarmDialogFragment createTroubleshootDialog() {
        return new AlarmDialogFragment() {
            protected String getMessage() {
                return getString(R.string.card_video_troubleshoot_dialog_message);
            }

            @Override
            protected void initPositiveButton(TextView positiveButton) {
                positiveButton.setText(R.string.live_video_cant_connect_retry);

                // Retry the selected camera on tap.
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Retry reuses the existing requester rather than creating a new one. If
                        // none has been created yet, the dialog just closes.
                        if (mCameraVideoRequester != null) {
                            mCameraVideoRequester.start();
                            // We are now loading.
                            mCameraState = CAMERA_LOADING;
                            mCameraFrameHandler.updateLiveViewElementVisibility(); }

                        getDialog().dismiss();
                    }});
            }

            @Override
            protected void initNegativeButton(TextView negativeButton) {
                negativeButton.setText(R.string.generic_dialog_cancel_button_negative);

                // Close the dialog.
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getDialog().dismiss();
                    }});
            }

            @Override
            protected void initNeutralButton(TextView neutralButton) {
                neutralButton.setText(R.string.live_video_cant_connect_contact_support);

                // Show the "contact support" window and dismiss.
                neutralButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CardVideoFragment.this.startNewFragment(new WebViewCallDealerFragment(), true);
                        getDialog().dismiss();
                    }});
            }
        };
    }

    private AlarmDialogFragment createPanTiltPresetsDialog(final CameraListItem cameraItem) {
        // Presets are copied into an array so that the clicked position indexes the same name that
        // is sent in the request.
        final ArrayList<String> arr = cameraItem.getPanTiltPresets();
        final String[] items = new String[arr.size()];
        for (int i = 0; i < arr.size(); i++) {
            items[i] = arr.get(i); }

        return new AlarmDialogFragment() {
            @Override
            protected String[] getItems() {
                return items;
            }

            @Override
            protected AdapterView.OnItemClickListener getOnItemClickListener() {
                return new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The request is queued and the dialog is closed without waiting. The
                        // listener ignores the response.
                        String item = items[position];
                        PanTiltPresetRequest presetRequest = new PanTiltPresetRequest(CardVideoFragment.this.getSelectedCustomerId(),
                                cameraItem.getMacAddress(), item);
                        presetRequest.setListener(new PanTiltPresetsRequestListener(presetRequest));
                        getApplicationInstance().getRequestProcessor().queueRequest(presetRequest);

                        getDialog().dismiss();
                    }};
            }
        };
    }

    private AlarmDialogFragment createRecordNowDialog(final CameraListItem selectedCamera) {
        return new AlarmDialogFragment() {
            @Override
            protected String getTitle() {
                return getString(R.string.live_video_recording_dialog_title);
            }
            @Override
            protected String getMessage() {
                return getString(R.string.live_video_recording_dialog_message);
            }

            @Override
            protected void initPositiveButton(TextView positiveButton) {
                positiveButton.setText(R.string.generic_dialog_dismiss);

                // Start video recording request.
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The toast is shown as soon as the request is queued, not when it
                        // succeeds.
                        RecordNowRequest recordNowRequest = new RecordNowRequest(CardVideoFragment.this.getSelectedCustomerId(),
                                selectedCamera.getMacAddress());
                        recordNowRequest.setListener(new RecordNowRequestListener(recordNowRequest));
                        getApplicationInstance().getRequestProcessor().queueRequest(recordNowRequest);

                        CardVideoFragment.this.showToastFromBackground(R.string.live_video_recording_toast);
                        getDialog().dismiss();
                    }});
            }

            @Override
            protected void initNegativeButton(TextView negativeButton) {
                negativeButton.setText(R.string.generic_dialog_cancel_button_negative);

                // Close the dialog.
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getDialog().dismiss();
                    }});
            }
        };
    }

    private AlarmDialogFragment createCameraSelectorDialog() {
        final String[] cameras = new String[mCameraItems.size()];
        int foundIndex = 0;
        // The checked item is found by MAC address, not by mSelectedCameraIndex. If no MAC
        // matches, the first entry is checked.
        for (int i = 0; i < mCameraItems.size(); i++) {
            CameraListItem camera = mCameraItems.get(i);
            cameras[i] = camera.getCameraDescription();
            if (camera.getMacAddress().equals(mCameraItem.getMacAddress())) {
                foundIndex = i; } }
        final int finalIndex = foundIndex;

        return new AlarmDialogFragment() {
            @Override
            protected String[] getSingleChoiceItems() {
                return cameras;
            }

            @Override
            protected AdapterView.OnItemClickListener getOnItemClickListener() {
                return new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Dialog positions line up with mCameraItems because the choices are built
                        // from it in order.
                        mSelectedCameraIndex = position;
                        mCameraItem = mCameraItems.get(position);
                        mCameraName.setText(mCameraItem.getCameraDescription());

                        // The old camera's frame is hidden until the new stream loads.
                        mCameraFrame.setAlpha(0f);
                        startStreaming();

                        getDialog().dismiss(); }};
            }

            @Override
            protected int getCheckedItem() {
                return finalIndex;
            }
        };
    }

    private class GetCameraPreviewImageRequestListener extends BaseMainActivityTokenRequestListener<GetCameraPreviewImageResponse> {

        public GetCameraPreviewImageRequestListener(final GetCameraPreviewImageRequest request) {
            super(CardVideoFragment.this.getApplicationInstance(), CardVideoFragment.this.getMainActivity(), request);
        }

        /**
         * Every branch ends in the splash state: the preview is shown dimmed behind the start
         * button. A missing or undecodable preview is replaced by the bundled default image.
         */
        @Override
        protected void notifyTokenValid(GetCameraPreviewImageResponse response) {
            // Update the image if the response was real.
            if (response.getPreviewImageFound()) {
                // Decoding happens off the UI thread, and only the view update is posted.
                final Bitmap frame = createResizedBitmap(response.getRawBytes());
                if (frame != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Now that we're not loading, show our current state.
                            mCameraFrameHandler.setCurrentState(CAMERA_SPLASH);
                            mCameraFrameHandler.updateLiveViewElementVisibility();
                            setImageFrame(mCameraFrame, frame); } }); }
                // If the image is broken, set the default preview.
                else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Now that we're not loading, show our current state.
                            mCameraFrameHandler.setCurrentState(CAMERA_SPLASH);
                            mCameraFrameHandler.updateLiveViewElementVisibility();
                            if (isAdded()) {
                                setImageFrame(mCameraFrame, createResizedBitmap(BitmapFactory.decodeResource(getResources(),
                                        R.drawable.video_card_default_camera_preview))); } } }); } }
            // If no preview image was found, set the default preview.
            else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Now that we're not loading, show our current state.
                        mCameraFrameHandler.setCurrentState(CAMERA_SPLASH);
                        mCameraFrameHandler.updateLiveViewElementVisibility();
                        if (isAdded()) {
                            setImageFrame(mCameraFrame, createResizedBitmap(BitmapFactory.decodeResource(getResources(),
                                    R.drawable.video_card_default_camera_preview))); } } }); } }

        @Override
        protected void doRequestFinished() {
        }
    }

    private class PanTiltPresetsRequestListener extends BaseMainActivityTokenRequestListener<PanTiltPresetResponse> {

        public PanTiltPresetsRequestListener(final PanTiltPresetRequest request) {
            super(CardVideoFragment.this.getApplicationInstance(), CardVideoFragment.this.getMainActivity(), request);
        }

        @Override
        protected void notifyTokenValid(PanTiltPresetResponse response) {}

        @Override
        protected void doRequestFinished() {}
    }

    private class RecordNowRequestListener extends BaseMainActivityTokenRequestListener<RecordNowResponse> {

        public RecordNowRequestListener(final RecordNowRequest request) {
            super(CardVideoFragment.this.getApplicationInstance(), CardVideoFragment.this.getMainActivity(), request);
        }

        @Override
        protected void notifyTokenValid(RecordNowResponse response) {}

        @Override
        protected void doRequestFinished() {}
    }
}
