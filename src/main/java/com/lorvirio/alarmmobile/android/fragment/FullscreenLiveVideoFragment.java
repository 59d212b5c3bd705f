/*
 * Shows a full-screen live view of one camera on the account. On its first start it queues a
 * camera-list request. When that response arrives while the fragment is started, completeInit
 * builds the camera selector and starts a VideoRequester. The requester feeds encoded frames to
 * updateImageFrame, which scales each frame and posts it to the UI thread; there, the selected
 * camera's capabilities decide which controls appear. An integer mCurrentState (0 no cameras, 1
 * requesting, 2 streaming, 3 can't connect, 4 frame request failed) drives
 * updateLiveViewElementVisibility. Tap-to-center, presets and record-now act only while the state
 * is streaming.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.permission.DirectStreamingPermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.LiveVideoPermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.util.DirectStreamRequester;
import com.lorvirio.alarmmobile.android.util.FrameRequester;
import com.lorvirio.alarmmobile.android.util.SlidingDropdownAnimationHelper;
import com.lorvirio.alarmmobile.android.util.VideoRequester;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseMainActivityTokenRequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.CameraListRequest;
import com.lorvirio.alarmmobile.android.webservice.request.CenterCameraRequest;
import com.lorvirio.alarmmobile.android.webservice.request.PanTiltPresetRequest;
import com.lorvirio.alarmmobile.android.webservice.request.RecordNowRequest;
import com.lorvirio.alarmmobile.android.webservice.response.CameraListItem;
import com.lorvirio.alarmmobile.android.webservice.response.CenterCameraResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetCameraListResponse;
import com.lorvirio.alarmmobile.android.webservice.response.PanTiltPresetResponse;
import com.lorvirio.alarmmobile.android.webservice.response.RecordNowResponse;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * Fragment to display live video in full screen, with presets if pan/tilt is supported.
 */
public class FullscreenLiveVideoFragment extends AlarmFragment implements VideoRequester.ImageFrameHandler {

    private static Logger log = Logger.getLogger(FullscreenLiveVideoFragment.class.getCanonicalName());

    /**
     * Kept from onCreateView so that initCameraSelectorMenu can inflate radio buttons later, once
     * the camera list response arrives.
     */
    private LayoutInflater mInflater;

    /**
     * mInitStarted is set on the first onStart, so the camera list is requested once per retained
     * instance. mInitFinished is set when the list response arrives, and onStop only tears down
     * the requester after that.
     */
    private boolean mInitStarted;
    private boolean mInitFinished;
    /**
     * True between onStart and onStop. The camera-list callback checks it, so completeInit runs
     * only while started; otherwise the next onStart runs it.
     */
    private boolean mStarted;
    /**
     * Null until the camera-list response arrives. List positions double as the ids of the
     * selector's radio buttons.
     */
    private ArrayList<CameraListItem> mCameraList;
    /**
     * MAC of the camera to show first. It is seeded from the SELECTED_CAMERA_MAC argument and
     * updated whenever a camera is chosen, so a rebuilt selector reselects the same camera.
     */
    private String mLastStreamingCameraMac;

    // State management
    private int mCurrentState;

    // Views
    private SlidingDropdownAnimationHelper mFullscreenVideoDropdownAnim;
    /**
     * Shows the latest scaled frame and also receives the touches that drive tap-to-center.
     */
    private ImageView mFullscreenVideoImageFrame;
    private LinearLayout mFullscreenVideoCantConnect;
    private TextView mFullscreenVideoNoCamerasText;
    private ProgressBar mFullscreenVideoProgressBar;
    private LinearLayout mFullscreenVideoCameraSelectorLayout;
    /**
     * Visible only in state 4, where it sits over the last frame.
     */
    private ImageView mFullscreenVideoRestartButton;
    private TextView mFullscreenVideoCameraSelectorCameraName;
    private TextView mFullscreenVideoCameraSelectorGlyph;
    private TextView mFullscreenVideoPresetsButton;
    private TextView mFullscreenVideoRecordNowButton;
    /**
     * Holds the radio buttons and the spacer views between them. Radio ids equal list positions,
     * which is how getSelectedCamera maps the checked button back to a camera.
     */
    private RadioGroup mFullscreenVideoCameraSelectorList;
    /**
     * The active frame source. It is replaced on every camera switch and cleared in onStop once
     * init has finished.
     */
    private VideoRequester mVideoRequester;

    // Pan tilt components
    private ImageView mFullscreenVideoPanTiltClickTarget;
    /**
     * Rebuilt by initPanTiltPresetsDialog for each newly selected camera. It stays null until the
     * camera list has been processed.
     */
    private AlarmDialogFragment mPresetsDialog;
    /**
     * Set for the 2-second tap-to-center sequence, so taps during it don't restart the fade.
     */
    private boolean mAnimatingTapToCenter;
    /**
     * These three capability flags are refreshed from the selected camera on every displayed
     * frame. They gate the touch handler, the presets button and the record-now button.
     */
    private boolean mIsPanTilt;
    private boolean mSupportsCenterCamera;
    private boolean mSupportsRecordNow;

    /*================================== Android activity lifecycle methods & overrides =============================*/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance and its fields, including the camera list and init flags, across
        // activity re-creation. onStart relies on them to skip a second list request.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mInflater = inflater;

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fullscreen_live_video_fragment, container, false);

        // Hook up controls
        mFullscreenVideoImageFrame = (ImageView) rootView.findViewById(R.id.fullscreen_video_image_frame);
        mFullscreenVideoRestartButton = (ImageView) rootView.findViewById(R.id.fullscreen_video_restart_button);
        mFullscreenVideoPanTiltClickTarget = (ImageView) rootView.findViewById(R.id.fullscreen_video_pan_tilt_click_target);
        mFullscreenVideoCantConnect = (LinearLayout) rootView.findViewById(R.id.fullscreen_video_cant_connect);
        TextView fullscreenVideoCantConnectRestartButton = (TextView) rootView.findViewById(R.id.fullscreen_video_cant_connect_restart_button);
        TextView fullscreenVideoCantConnectContactSupportButton =
                (TextView) rootView.findViewById(R.id.fullscreen_video_cant_connect_contact_support_button);
        mFullscreenVideoNoCamerasText =  (TextView) rootView.findViewById(R.id.fullscreen_video_no_cameras_text);
        mFullscreenVideoProgressBar = (ProgressBar) rootView.findViewById(R.id.fullscreen_video_progress_bar);

        mFullscreenVideoCameraSelectorLayout =  (LinearLayout) rootView.findViewById(R.id.fullscreen_video_camera_selector_layout);
        mFullscreenVideoCameraSelectorCameraName = (TextView) rootView.findViewById(R.id.fullscreen_video_camera_selector_camera_name);
        mFullscreenVideoCameraSelectorGlyph = (TextView) rootView.findViewById(R.id.fullscreen_video_camera_selector_glyph);
        View fullscreenVideoCameraSpacer = rootView.findViewById(R.id.fullscreen_video_camera_spacer);
        mFullscreenVideoPresetsButton = (TextView) rootView.findViewById(R.id.fullscreen_video_presets_button);
        mFullscreenVideoRecordNowButton = (TextView) rootView.findViewById(R.id.fullscreen_video_record_now_button);
        TextView fullscreenVideoMinimizeButton = (TextView) rootView.findViewById(R.id.fullscreen_video_minimize_button);

        View fullscreenVideoShadowOverlay = rootView.findViewById(R.id.fullscreen_video_camera_selector_shadow_overlay);
        ScrollView fullscreenVideoCameraSelector = (ScrollView) rootView.findViewById(R.id.fullscreen_video_camera_selector);
        mFullscreenVideoCameraSelectorList = (RadioGroup) rootView.findViewById(R.id.fullscreen_video_camera_selector_list);

        // Only the three action buttons take the custom branding color; the selector text keeps
        // its layout color.
        if (getApplicationInstance().hasCustomBrandingColor()) {
            int brandingColor = getApplicationInstance().getBrandingColor();
            mFullscreenVideoPresetsButton.setTextColor(brandingColor);
            mFullscreenVideoRecordNowButton.setTextColor(brandingColor);
            fullscreenVideoMinimizeButton.setTextColor(brandingColor);
        }

        /* Do some setup */
        // Animation helper
        mFullscreenVideoDropdownAnim = new SlidingDropdownAnimationHelper(fullscreenVideoCameraSelector,
                fullscreenVideoShadowOverlay,
                new View[] {mFullscreenVideoCameraSelectorCameraName,mFullscreenVideoCameraSelectorGlyph,
            fullscreenVideoCameraSpacer}, mFullscreenVideoCameraSelectorGlyph, 1);

        // Get selected camera MAC
        Bundle args = getArguments();

        // The camera MAC argument is optional. Without it, mLastStreamingCameraMac stays null, no
        // camera matches it, and the selector falls back to the first camera.
        if (args != null) {
            mLastStreamingCameraMac = args.getString("SELECTED_CAMERA_MAC");
        }

        // Control glyphs
        setGlyph(mFullscreenVideoCameraSelectorGlyph, '\ue65b');
        setGlyph(mFullscreenVideoPresetsButton, '\ue64c');
        setGlyph(mFullscreenVideoRecordNowButton, '\ue64d');
        setGlyph(fullscreenVideoMinimizeButton, '\ue692');

        // Provide visual feedback to buttons
        setButtonFade(mFullscreenVideoCameraSelectorGlyph);
        setButtonFade(mFullscreenVideoPresetsButton);
        setButtonFade(mFullscreenVideoRecordNowButton);
        setButtonFade(fullscreenVideoMinimizeButton);

        // Set control listeners
        View.OnClickListener cameraListListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Show dropdown only if user has more than 1 DVR/Camera
                if (mCameraList != null && mCameraList.size() > 1) {
                    // With zero or one camera there is nothing to choose, so taps on the name,
                    // glyph or spacer do nothing.
                    mFullscreenVideoDropdownAnim.performAnimation();
                }
            }

        };
        // The name, glyph and spacer all share one toggle listener. For a single camera,
        // initCameraSelectorMenu also makes the name non-clickable and hides the glyph.
        mFullscreenVideoCameraSelectorCameraName.setOnClickListener(cameraListListener);
        mFullscreenVideoCameraSelectorGlyph.setOnClickListener(cameraListListener);
        fullscreenVideoCameraSpacer.setOnClickListener(cameraListListener);

        mFullscreenVideoImageFrame.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean eventHandled = false;

                // Only ACTION_DOWN is consumed, and only for a streaming pan/tilt camera that
                // supports centering. Every other event returns false, so the image view handles
                // it normally.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && mIsPanTilt && mSupportsCenterCamera && isStreaming()) {
                    final CameraListItem selectedCamera = getSelectedCamera();
                    if (selectedCamera != null) {
                        // Center click target on touch
                        final int clickTargetX = (int) event.getX() - mFullscreenVideoPanTiltClickTarget.getWidth() / 2 + mFullscreenVideoImageFrame.getLeft();
                        final int clickTargetY = (int) event.getY() - mFullscreenVideoPanTiltClickTarget.getHeight() / 2 + mFullscreenVideoImageFrame.getTop();
                        FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        // Top-left gravity makes the margins absolute offsets from the parent's
                        // corner, which places the target exactly under the touch.
                        parms.gravity = Gravity.TOP | Gravity.LEFT;
                        parms.setMargins(clickTargetX, clickTargetY, 0, 0);
                        mFullscreenVideoPanTiltClickTarget.setLayoutParams(parms);

                        // Display and fade out
                        doTapToCenterAnimation();

                        // Send center request
                        int centerX = (int) (event.getX() / v.getWidth() * 100);
                        int centerY = (int) (event.getY() / v.getHeight() * 100);
                        // The request is queued asynchronously. Its listener ignores the response,
                        // so the animation is the only feedback the user gets.
                        final CenterCameraRequest request = new CenterCameraRequest(
                                getSelectedCustomerId(), selectedCamera.getMacAddress(), centerX, centerY);
                        request.setListener(new CenterCameraRequestListener(request));
                        getApplicationInstance().getRequestProcessor().queueRequest(request);
                    }
                    // The down event counts as handled whenever the streaming and capability
                    // checks passed, even if no camera was found.
                    eventHandled = true;
                }
                return eventHandled;
            }
        });

        // Presets button
        mFullscreenVideoPresetsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // mPresetsDialog is null until a camera list has been processed, so this check
                // also guards against taps before init.
                if (mIsPanTilt && isStreaming() && mPresetsDialog != null) {
                    showFragmentDialog(mPresetsDialog);
                }
            }
        });

        // Record Now button
        mFullscreenVideoRecordNowButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isStreaming() && mSupportsRecordNow) {
                    // A new dialog is built on each tap, so it captures whichever camera is
                    // selected at that moment.
                    showFragmentDialog(createRecordNowDialog());
                }
            }
        });
        // Minimize button
        fullscreenVideoMinimizeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishFragment();
            }
        });

        // Restart button
        mFullscreenVideoRestartButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mVideoRequester != null) {
                    // Restarts the existing requester from the failed-frame state and shows the
                    // progress bar (state 1) again.
                    mVideoRequester.start();
                    mCurrentState = 1;
                    updateLiveViewElementVisibility();
                }
            }
        });

        // Can't connect restart button
        fullscreenVideoCantConnectRestartButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same restart as the overlay button, but reached from the can't-connect panel in
                // state 3.
                if (mVideoRequester != null) {
                    mVideoRequester.start();
                    mCurrentState = 1;
                    updateLiveViewElementVisibility();
                }
            }
        });

        // Can't connect contact support button
        fullscreenVideoCantConnectContactSupportButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startNewFragment(new WebViewCallDealerFragment(), true);
            }

        });

        return rootView;
    }

    
    @Override
    public void onStart() {
        super.onStart();
        mStarted = true;

        // Request camera list only if not yet initialized
        if (!mInitStarted) {
            // Set before the request is queued, so a later onStart never queues a duplicate list
            // request.
            mInitStarted = true;

            // Send CameraListRequest to get active cameras
            int customerId = getSelectedCustomerId();
            // A customer id of -1 means no customer is selected. In that case no request is sent,
            // and the fragment stays in the requesting state set below.
            if (customerId != -1) {
                CameraListRequest cameraListRequest = new CameraListRequest(customerId);
                cameraListRequest.setListener(new CameraListRequestListener(cameraListRequest));
                getApplicationInstance().getRequestProcessor().queueRequest(cameraListRequest);
            }
            // The state change is posted to the UI thread because it touches views.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mCurrentState = 1;
                    updateLiveViewElementVisibility();
                }

            });
        } else if (mCameraList != null) { // Started once before, and have enough data to complete init
            // The list is already loaded, either because its callback arrived while stopped and
            // skipped completeInit, or because onStop released the requester. Either way,
            // completeInit rebuilds the selector and starts a fresh stream.
            completeInit();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mStarted = false;
        // Only stop this requester if we actually finished initialization before shutting down
        if (mInitFinished && mVideoRequester != null) {
            mVideoRequester.stop();
            mVideoRequester = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public PermissionsChecker getPermissionsChecker() {
        return new LiveVideoPermissionsChecker();
    }

    /**
     * Live video fragment has a title.
     */
    @Override
    public int getTitleResource() {
        return R.string.menu_video;
    }

    @Override
    public boolean isFullscreen() {
        return true;
    }

    @Override
    public boolean locksToLandscape() {
        return true;
    }

    /*===================== Getters ========================== */

    /***
     * @return the currently selected camera
     */
    @Override
    public CameraListItem getSelectedCamera() {
        // With one camera no radio buttons exist, so index 0 is used. Otherwise the checked radio
        // id is the list position, because initCameraSelectorMenu assigns ids 0..n-1. This expects
        // mCameraList to be loaded and non-empty, which holds on every path that reaches
        // streaming.
        return mCameraList.size() == 1 ? mCameraList.get(0) : mCameraList.get(mFullscreenVideoCameraSelectorList
                .getCheckedRadioButtonId());
    }

    @Override
    public void setCurrentState(int state) {
        // Only stores the state; the views change only after updateLiveViewElementVisibility is
        // called.
        mCurrentState = state;
    }

    @Override
    public void updateLiveViewElementVisibility() {
        // First hide everything
        mFullscreenVideoImageFrame.setVisibility(View.INVISIBLE);
        mFullscreenVideoRestartButton.setVisibility(View.GONE);
        mFullscreenVideoPresetsButton.setVisibility(View.GONE);
        mFullscreenVideoRecordNowButton.setVisibility(View.GONE);
        mFullscreenVideoCantConnect.setVisibility(View.GONE);
        mFullscreenVideoNoCamerasText.setVisibility(View.GONE);
        mFullscreenVideoProgressBar.setVisibility(View.GONE);

        // Now show relevant components
        switch (mCurrentState) {
        case 1: // requesting
            mFullscreenVideoProgressBar.setVisibility(View.VISIBLE);
            break;
        case 2: // streaming
            mFullscreenVideoImageFrame.setVisibility(View.VISIBLE);
            break;
        case 3: // can't connect
            mFullscreenVideoCantConnect.setVisibility(View.VISIBLE);
            break;
        case 4: // frame request failed
            // A failed frame request keeps the last frame on screen, with the restart button over
            // it.
            mFullscreenVideoImageFrame.setVisibility(View.VISIBLE);
            mFullscreenVideoRestartButton.setVisibility(View.VISIBLE);
            break;
        case 0: // no cameras available
            mFullscreenVideoNoCamerasText.setVisibility(View.VISIBLE);
        default:
            break;
        }
    }

    @Override
    public void updateImageFrame(byte[] imageBytes) {
        // Frames that arrive while the selector dropdown animates are dropped entirely, not
        // queued.
        if (!mFullscreenVideoDropdownAnim.isAnimating()) {

            // Set image frame to bitmap
            log.fine("Size in bytes=" + imageBytes.length);
            Bitmap imageBitmap;
            try {
                // decodeByteArray returns null for bytes it can't decode, which the check below
                // catches. Running out of memory just drops this one frame.
                imageBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            } catch (OutOfMemoryError e) {
                log.warning("Image frame could not be decoded - out of memory.");
                return;
            }

            // Zero-size bitmaps are rejected, which also keeps the scale division below from using
            // a zero height.
            if (imageBitmap != null && imageBitmap.getWidth() > 0 && imageBitmap.getHeight() > 0) {
                // Make sure image is sized appropriately for the phone that's displaying it
                final int initialHeight = imageBitmap.getHeight();
                final int finalHeight = mFullscreenVideoImageFrame.getHeight();
                // Scaling by height keeps the aspect ratio and fills the frame vertically. A
                // 640x480 frame shown in a 720px-tall view gives scale 1.5 and a 960x720 bitmap.
                float scale = (float) finalHeight / (float) initialHeight;
                log.fine("Scaling height: " + initialHeight + " to " + finalHeight + ", scale=" + scale);
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                Bitmap resizedBitmap;
                try {
                    // The filter flag is true, so upscaled frames are smoothed rather than
                    // pixelated.
                    resizedBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.getWidth(),
                            imageBitmap.getHeight(), matrix, true);
                } catch (OutOfMemoryError e) {
                    log.warning("Image frame could not be resized - out of memory.");
                    return;
                }

                final Bitmap finalResizedBitmap = resizedBitmap;
                // Decoding and scaling happen on the calling thread; only the view updates are
                // posted to the UI thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Make sure only approriate components are being shown
                        updateLiveViewElementVisibility();

                        setImageFrame(finalResizedBitmap);

                        CameraListItem selectedCamera = getSelectedCamera();
                        // Only show controls if there's a camera to be controlled
                        if (selectedCamera != null) {
                            // The flags are read from the selected camera on every frame, so after
                            // a camera switch the controls match the new camera as soon as its
                            // first frame is shown.
                            mIsPanTilt = selectedCamera.getSupportsPanTilt();
                            mSupportsRecordNow = selectedCamera.getSupportsRecordNow();
                            mSupportsCenterCamera = selectedCamera.getSupportsCenterCamera();
                            mFullscreenVideoPresetsButton.setVisibility(mIsPanTilt ? View.VISIBLE : View.GONE);
                            mFullscreenVideoRecordNowButton.setVisibility(mSupportsRecordNow ? View.VISIBLE
                                    : View.GONE);
                        } else {
                            mIsPanTilt = false;
                            mSupportsRecordNow = false;
                            mSupportsCenterCamera = false;
                            mFullscreenVideoPresetsButton.setVisibility(View.GONE);
                            mFullscreenVideoRecordNowButton.setVisibility(View.GONE);
                        }
                    }

                });
            } else {
                log.warning("Image frame could not be decoded");
            }
        }
    }

    /*===================== UI Tasks ===========================*/

    private void setImageFrame(Bitmap imageBitmap) {
        // Recycle existing bitmap, if it exists, so old live view image frame doesn't hang around in memory
        BitmapDrawable existingDrawable = (BitmapDrawable) mFullscreenVideoImageFrame.getDrawable();
        // The previous frame's bitmap is recycled before the new one is set, so a stream of frames
        // doesn't keep old pixel buffers alive.
        if (existingDrawable != null) {
            existingDrawable.getBitmap().recycle();
        }

        mFullscreenVideoImageFrame.setImageBitmap(imageBitmap);
    }

    /**
     * Finishes fragment initialization after we get a camera list response.
     */
    private void completeInit() {
        // completeInit is also reached from onStart and the list callback, so it does nothing
        // until a list is available.
        if (mCameraList != null) {
            initCameraSelectorMenu();

            // Start video for the selected camera
            if (mCameraList.size() > 0) {
                // With no cameras, no requester is created; state 0 shows the no-cameras text
                // instead.
                startVideoStream(getSelectedCamera());
            } else {
                mCurrentState = 0;
                updateLiveViewElementVisibility();
            }
        }
    }

    /**
     * Starts/restarts a video stream for the given camera.
     */
    private void startVideoStream(CameraListItem camera) {
        // Stop old camera if it exists (e.g. switching to new camera)
        if (mVideoRequester != null) {
            // The old requester is stopped first, so two streams never feed updateImageFrame at
            // once.
            mVideoRequester.stop();
        }

        // Create new VideoRequester
        mVideoRequester = createVideoRequester(camera);

        // The requester starts before the requesting state is posted, so frames may start arriving
        // while the progress bar is still being shown.
        mVideoRequester.start();

        // Set fragment to requesting state
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mCurrentState = 1;
                updateLiveViewElementVisibility();
            }
        });
    }

    /*================================ Helpers and utility methods =================================*/
    /**
     * Get appropriate VideoRequester for the current camera (based on account permissions).
     */
    private VideoRequester createVideoRequester(CameraListItem camera) {
        // Accounts that pass the direct-streaming permission check get a DirectStreamRequester
        // built from the camera's endpoints and credentials. All other accounts get a
        // FrameRequester that needs only the MAC.
        DirectStreamingPermissionsChecker checker = new DirectStreamingPermissionsChecker();
        return checker.hasSufficientPermissions(getApplicationInstance().getCustomerPermissionsPreferencesAdapter()
                        .getSelectedPermissionsManager()) ? new DirectStreamRequester(this, this,
                        camera.getLocalEndpoint(), camera.getPublicEndpoint(), camera.getVpnEndpoint(),
                        camera.getLogin(), camera.getPassword(), camera.getMacAddress(), -1) :
                new FrameRequester(this, this, camera.getMacAddress());

    }

    private boolean isStreaming() {
        // Streaming is state 2; the touch, presets and record-now handlers all check this.
        return mCurrentState == 2;
    }

    /**
     * Animates the pan tilt click target image.
     */
    private void doTapToCenterAnimation() {
        // Timeline: a fade-in to 75% alpha over 500ms, a hold, a fade-out starting at 1500ms that
        // ends at 2000ms, then the target is hidden and the guard flag cleared. setFillAfter keeps
        // each animation's final alpha while it holds.
        if (!mAnimatingTapToCenter) {

            mAnimatingTapToCenter = true;

            // A Handler created this way binds to the calling thread's looper. Since this runs
            // from the touch handler on the UI thread, both delayed runnables touch views on that
            // thread.
            final Handler handler = new Handler();

            Animation fadeInAnimation = new AlphaAnimation(0, 0.75f);
            fadeInAnimation.setDuration(500);
            fadeInAnimation.setFillAfter(true);

            final Animation fadeOutAnimation = new AlphaAnimation(0.75f, 0);
            fadeOutAnimation.setDuration(500);
            fadeOutAnimation.setFillAfter(true);

            mFullscreenVideoPanTiltClickTarget.startAnimation(fadeInAnimation);
            mFullscreenVideoPanTiltClickTarget.setVisibility(View.VISIBLE);

            // Set a timer to fade off
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mFullscreenVideoPanTiltClickTarget.startAnimation(fadeOutAnimation);
                }
            }, 1500);

            // Set a timer to hide image
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mFullscreenVideoPanTiltClickTarget.setVisibility(View.GONE);
                    mAnimatingTapToCenter = false;
                }
            }, 2000);
        }
    }

    /**
     * Initialize the camera selector menu based on the camera list.
     */
    private void initCameraSelectorMenu() {

        // Radio buttons and spacers from an earlier build are removed, because completeInit can
        // run again on each onStart.
        mFullscreenVideoCameraSelectorList.removeAllViews();
        // No cameras on account - hide this menu
        if (mCameraList.size() == 0) {
            mFullscreenVideoCameraSelectorLayout.setVisibility(View.GONE);
        } else if (mCameraList.size() == 1) {
            // A single camera gets no radio buttons, and getSelectedCamera uses index 0 directly.
            final CameraListItem camera = mCameraList.get(0);

            // Set last streaming camera to default camera (user has not specified one yet)
            mLastStreamingCameraMac = camera.getMacAddress();

            // Setup pan/tilt presets (if any)
            initPanTiltPresetsDialog(camera.getPanTiltPresets());

            // Only one camera, so display its name without a dropdown
            mFullscreenVideoCameraSelectorLayout.setVisibility(View.VISIBLE);
            mFullscreenVideoCameraSelectorCameraName.setText(mCameraList.get(0).getCameraDescription());
            // The name is made non-clickable and the glyph hidden, so no dropdown can open. The
            // spacer keeps its listener, but that listener's size check blocks the dropdown
            // anyway.
            mFullscreenVideoCameraSelectorCameraName.setClickable(false);
            mFullscreenVideoCameraSelectorGlyph.setVisibility(View.GONE);
        } else {
            // Determine which camera to display first by looking at the last streaming camera
            int cameraToDisplay = 0;

            // Finds the first camera whose MAC matches the remembered one and falls back to index
            // 0 if none does. A null remembered MAC never matches, because equals(null) is false.
            for (int i = 0; i < mCameraList.size(); i++) {
                if (mCameraList.get(i).getMacAddress().equals(mLastStreamingCameraMac))  {
                    // Stops at the first match, so duplicate MACs resolve to the earliest camera.
                    cameraToDisplay = i;
                    break;
                }
            }

            final CameraListItem selectedCamera = mCameraList.get(cameraToDisplay);
            // Set last streaming camera if it hasn't been set yet
            mLastStreamingCameraMac = selectedCamera.getMacAddress();

            // Setup pan/tilt presets (if any)
            initPanTiltPresetsDialog(selectedCamera.getPanTiltPresets());

            // More than 1 camera, so display dropdown menu and format the list items accordingly
            mFullscreenVideoCameraSelectorLayout.setVisibility(View.VISIBLE);
            mFullscreenVideoCameraSelectorCameraName.setText(mCameraList.get(cameraToDisplay).getCameraDescription());
            mFullscreenVideoCameraSelectorCameraName.setClickable(true);
            mFullscreenVideoCameraSelectorGlyph.setVisibility(View.VISIBLE);
            // Initialize list items
            for (int i = 0; i < mCameraList.size(); i++) {
                final CameraListItem item = mCameraList.get(i);

                // A divider goes before every row except the first. Its height is one
                // density-independent pixel, rounded; on a density of 2.0 that is 2px. Dividers
                // get no id, so the radio ids 0..n-1 stay unique.
                if (i > 0) {
                    // Need to add spacer
                    View spacer = new View(getMainActivity());
                    spacer.setLayoutParams(
                            new SlidingPaneLayout.LayoutParams(SlidingPaneLayout.LayoutParams.MATCH_PARENT, Math.round(
                                    getResources().getDisplayMetrics().density)));
                    spacer.setBackgroundColor(
                            getResources().getColor(R.color.sliding_history_row_background));
                    mFullscreenVideoCameraSelectorList.addView(spacer);
                }


                // Set up radio button components with standard layout
                RadioButton rb = (RadioButton) mInflater.inflate(R.layout.event_history_radio_button,
                        mFullscreenVideoCameraSelectorList, false);
                rb.setText(item.getCameraDescription());
                rb.setButtonDrawable(R.drawable.radio_grey);
                // The id equals the list position, which getSelectedCamera and onCheckedChanged
                // both use to look up the camera.
                rb.setId(i);
                if (i == cameraToDisplay) {
                    rb.setChecked(true);
                }
                mFullscreenVideoCameraSelectorList.addView(rb);
            }

            // Set listener for dropdown menu
            mFullscreenVideoCameraSelectorList
                    .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            // Switching cameras restarts the stream, rebuilds the presets dialog,
                            // updates the shown name and remembered MAC, and closes the dropdown
                            // if it is open.
                            CameraListItem camera = mCameraList.get(checkedId);
                            startVideoStream(camera);
                            initPanTiltPresetsDialog(camera.getPanTiltPresets());
                            mFullscreenVideoCameraSelectorCameraName.setText(camera.getCameraDescription());
                            mLastStreamingCameraMac = camera.getMacAddress();
                            // If the dropdown is open now, close it
                            if (mFullscreenVideoDropdownAnim.isDropdownShowing()) {
                                mFullscreenVideoDropdownAnim.performAnimation();
                            }
                        }
                    });
        }
    }

    private void initPanTiltPresetsDialog(ArrayList<String> presets) {
        // The presets are copied into an array that the dialog captures, so its items stay fixed
        // for the camera it was built for.
        final String items[] = new String[presets.size()];
        for (int i = 0; i < presets.size(); i++) {
            items[i] = presets.get(i);
        }

        mPresetsDialog = new AlarmDialogFragment() {
            @Override
            protected String[] getItems() {
                return items;
            }

            @Override
            protected AdapterView.OnItemClickListener getOnItemClickListener() {
                return new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        // The clicked position indexes the same captured array the dialog shows,
                        // so it always names a listed preset.
                        String preset = items[position];
                        // The camera is looked up at click time, so the preset goes to whichever
                        // camera is selected then.
                        CameraListItem selectedCamera = FullscreenLiveVideoFragment.this.getSelectedCamera();
                        // Send pan/tilt request
                        if (selectedCamera != null) {
                            final PanTiltPresetRequest request = new PanTiltPresetRequest(
                                    FullscreenLiveVideoFragment.this.getSelectedCustomerId(),
                                    selectedCamera.getMacAddress(), preset);
                            request.setListener(new PanTiltPresetsRequestListener(request));
                            getApplicationInstance().getRequestProcessor().queueRequest(request);
                        }
                        // The dialog closes whether or not a request was sent.
                        getDialog().dismiss();
                    }
                };
            }
        };
    }

    /**
     * Create a dialog which lets the user know that they are being recorded.
     */
    private AlarmDialogFragment createRecordNowDialog() {
        // The camera is captured when the dialog is built, so the record request targets that
        // camera even if the selection changes while the dialog is open.
        final CameraListItem selectedCamera = getSelectedCamera();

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
            protected void initPositiveButton(TextView button) {
                // The positive button carries the dismiss label, and pressing it is what sends the
                // record-now request.
                button.setText(R.string.generic_dialog_dismiss);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Send record now request
                        RecordNowRequest request = new RecordNowRequest(
                                FullscreenLiveVideoFragment.this.getSelectedCustomerId(), selectedCamera
                                .getMacAddress());
                        request.setListener(new RecordNowRequestListener(request));
                        getApplicationInstance().getRequestProcessor().queueRequest(request);
                        // The toast appears as soon as the request is queued, not when a response
                        // comes back.
                        FullscreenLiveVideoFragment.this.showToastFromBackground(R.string.live_video_recording_toast);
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

    /*============================ PRIVATE WEBSERVICE CALLBACKS =========================*/
    private class CenterCameraRequestListener extends BaseMainActivityTokenRequestListener<CenterCameraResponse> {

        /**
         * The base listener gets the application, activity and request. Neither callback here acts
         * on the center-camera result.
         */
        public CenterCameraRequestListener(CenterCameraRequest request) {
            super(FullscreenLiveVideoFragment.this.getApplicationInstance(),
                    FullscreenLiveVideoFragment.this.getMainActivity(), request);
        }

        @Override
        protected void notifyTokenValid(CenterCameraResponse response) {
            // Empty, nothing happens
        }

        @Override
        protected void doRequestFinished() {
            // Nothing to do here
        }
    }

    private class RecordNowRequestListener extends BaseMainActivityTokenRequestListener<RecordNowResponse> {

        /**
         * Record-now results are also ignored; the toast shown on queueing is the only feedback.
         */
        public RecordNowRequestListener(RecordNowRequest request) {
            super(FullscreenLiveVideoFragment.this.getApplicationInstance(),
                    FullscreenLiveVideoFragment.this.getMainActivity(), request);
        }

        @Override
        protected void notifyTokenValid(RecordNowResponse response) {
            // Empty, nothing happens
        }

        @Override
        protected void doRequestFinished() {
            // Empty, we are done here
        }
    }

    private class PanTiltPresetsRequestListener extends BaseMainActivityTokenRequestListener<PanTiltPresetResponse> {

        /**
         * Preset moves give no feedback either; both callbacks leave the fragment unchanged.
         */
        public PanTiltPresetsRequestListener(PanTiltPresetRequest request) {
            super(FullscreenLiveVideoFragment.this.getApplicationInstance(),
                    FullscreenLiveVideoFragment.this.getMainActivity(), request);
        }

        @Override
        protected void notifyTokenValid(PanTiltPresetResponse response) {
            // Nothing happens
        }

        @Override
        protected void doRequestFinished() {
            // Nothing to do here
        }
    }

    private class CameraListRequestListener extends BaseMainActivityTokenRequestListener<GetCameraListResponse> {
        public CameraListRequestListener(CameraListRequest request) {
            super(FullscreenLiveVideoFragment.this.getApplicationInstance(),
                    FullscreenLiveVideoFragment.this.getMainActivity(), request);
        }

        @Override
        public void notifyTokenValid(final GetCameraListResponse response) {
            // The response is cached before its list is stored, and the list and init flag are set
            // on the callback's thread before the UI work is posted.
            FullscreenLiveVideoFragment.this.cacheResponse(response);
            mCameraList = response.getCameraList();
            mInitFinished = true;

            // completeInit touches views, so it is posted to the UI thread. It is skipped while
            // stopped, and onStart's mCameraList check finishes it later.
            FullscreenLiveVideoFragment.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Update fragment with valid response; if stopped, onStart completes it later
                    if (mStarted) {
                        completeInit();
                    }
                }
            });
        }

        @Override
        protected void doRequestFinished() {
            // Nothing to do here
        }
    }
}
