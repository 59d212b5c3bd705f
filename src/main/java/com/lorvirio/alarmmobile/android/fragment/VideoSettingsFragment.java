/*
 * Shows two collapsible sections: one holds per-camera live video resolution choices and the other
 * holds recording schedules with on/off switches. onStart fills the resolution rows from a cached
 * camera list, or queues a camera list request if none is cached, and always queues a fresh
 * recording schedules request; the request listeners cache each response and build the rows on the
 * UI thread. Each section's full height is measured once after its first layout, and its header
 * click animates only once that height is known. Resolution choices live in a VideoResolutionMap
 * built from session info on create and written back as a preference string on stop. Flipping a
 * schedule switch by touch sends an enable/disable request, and a failed reply reverts the item
 * and rebuilds the rows from the cached schedules.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.VideoPermissionsChecker;
import com.lorvirio.alarmmobile.android.util.SlideUpDownAnimationHelper;
import com.lorvirio.alarmmobile.android.util.VideoResolutionMap;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseMainActivityTokenRequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.CameraListRequest;
import com.lorvirio.alarmmobile.android.webservice.request.EnableDisableRecordingScheduleRequest;
import com.lorvirio.alarmmobile.android.webservice.request.GetRecordingSchedulesRequest;
import com.lorvirio.alarmmobile.android.webservice.response.CameraListItem;
import com.lorvirio.alarmmobile.android.webservice.response.EnableDisableRecordingScheduleResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetCameraListResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetRecordingSchedulesResponse;
import com.lorvirio.alarmmobile.android.webservice.response.RecordingsListCameraItem;
import com.lorvirio.alarmmobile.android.webservice.response.RecordingsListItem;

import java.util.ArrayList;

public class VideoSettingsFragment extends AlarmFragment {
    private LinearLayout mResolutionLayout;
    private LinearLayout mSchedulesLayout;
    /**
     * Measured expanded heights of the two sections, 0 until the first global layout with a
     * positive height; while 0, header clicks do nothing.
     */
    private int mResolutionLayoutHeight;
    private int mSchedulesLayoutHeight;
    private SlideUpDownAnimationHelper mResolutionAnimation;
    private SlideUpDownAnimationHelper mSchedulesAnimation;
    private VideoResolutionMap mResolutionMap;

    private ProgressBar mSchedulesProgressBar;

    private TextView mSchedulesButtonGlyph;

    /**
     * Row picked most recently, set by the row click just before the resolution dialog opens and
     * read by the dialog's item click to know which camera and label to update.
     */
    private CameraListItem mCurrentCamera;
    private TextView mCurrentCameraSetting;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.video_settings_fragment, container, false);

        LinearLayout resolutionButton = (LinearLayout) view.findViewById(R.id.video_settings_resolution_button);
        TextView resolutionButtonGlyph = (TextView) view.findViewById(R.id.video_settings_resolution_button_glyph);
        mResolutionLayout = (LinearLayout) view.findViewById(R.id.video_settings_resolution_layout);

        LinearLayout schedulesButton = (LinearLayout) view.findViewById(R.id.video_settings_schedules_button);
        mSchedulesButtonGlyph = (TextView) view.findViewById(R.id.video_settings_schedules_button_glyph);
        mSchedulesProgressBar = (ProgressBar) view.findViewById(R.id.video_settings_schedules_progress_bar);
        mSchedulesLayout = (LinearLayout) view.findViewById(R.id.video_settings_schedules_layout);

        // Built from the stored preference string; changes made in the dialog reach session info
        // only through toPrefString in onStop.
        mResolutionMap = new VideoResolutionMap(getApplicationInstance().getSessionInfoAdapter().getVideoResolutions());

        mResolutionAnimation = new SlideUpDownAnimationHelper(mResolutionLayout, resolutionButton, resolutionButtonGlyph);
        mSchedulesAnimation = new SlideUpDownAnimationHelper(mSchedulesLayout, schedulesButton, mSchedulesButtonGlyph);

        setGlyph(resolutionButtonGlyph, '\ue65c');
        setGlyph(mSchedulesButtonGlyph, '\ue65c');

        resolutionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A height of 0 means the rows are not built or not yet laid out, so the click is
                // ignored instead of animating to zero height.
                if (mResolutionLayoutHeight > 0) {
                    mResolutionAnimation.setHeight(mResolutionLayoutHeight);
                    mResolutionAnimation.performAnimation();
                }
            }
        });

        schedulesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSchedulesLayoutHeight > 0) {
                    mSchedulesAnimation.setHeight(mSchedulesLayoutHeight);
                    mSchedulesAnimation.performAnimation();
                }
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // A cached camera list skips the network round trip; CameraListRequestListener fills this
        // cache the first time.
        GetCameraListResponse cachedCameraList = getCachedResponse(GetCameraListResponse.class);
        if (cachedCameraList != null) {
            initResolutionLayout(cachedCameraList.getCameraList());
        } else {
            CameraListRequest cameraListRequest = new CameraListRequest(getSelectedCustomerId());
            cameraListRequest.setListener(new CameraListRequestListener(cameraListRequest));
            getApplicationInstance().getRequestProcessor().queueRequest(cameraListRequest);
        }

        // Schedules are requested on every start, even when a cached response exists, so the
        // switches show the server's current state.
        GetRecordingSchedulesRequest schedRequest = new GetRecordingSchedulesRequest(getSelectedCustomerId());
        schedRequest.setListener(new GetRecordingSchedulesRequestListener(schedRequest));
        getApplicationInstance().getRequestProcessor().queueRequest(schedRequest);
    }

    @Override
    public void onStop() {
        super.onStop();

        getApplicationInstance().getSessionInfoAdapter().setVideoResolutions(mResolutionMap.toPrefString());
    }

    @Override
    public PermissionsChecker getPermissionsChecker() {
        return new VideoPermissionsChecker();
    }

    @Override
    public boolean hasTitle() {
        return true;
    }

    @Override
    public int getTitleResource() {
        return R.string.menu_video;
    }

    private void initResolutionLayout(ArrayList<CameraListItem> cameraList) {
        // Clearing first keeps repeated builds, for example on each onStart, from stacking
        // duplicate rows.
        mResolutionLayout.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getMainActivity());
        for (final CameraListItem item : cameraList) {
            View view = inflater.inflate(R.layout.video_settings_item, mResolutionLayout, false);
            TextView cameraName = (TextView) view.findViewById(R.id.row_camera_name);
            final TextView setting = (TextView) view.findViewById(R.id.row_setting);
            TextView glyph = (TextView) view.findViewById(R.id.row_glyph);

            cameraName.setText(item.getCameraDescription());
            // The map is keyed by MAC address; a camera without a stored value gets a number
            // outside 0..2, which shows the auto label.
            setting.setText(getResolutionResourceIdFromValue(mResolutionMap.getResolution(item.getMacAddress())));
            setGlyph(glyph, '\ue601');

            // Without this write permission the row still shows its setting but has no click
            // listener, so it cannot be changed.
            if (hasWritePermission(1131)) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCurrentCamera = item;
                        mCurrentCameraSetting = setting;
                        showFragmentDialog(getResolutionDialog());
                    }
                });
            }
            
            mResolutionLayout.addView(view);
            mResolutionLayout.addView(createDivider());
        }

        // Waits for the first layout pass that gives a positive height, stores it as the expanded
        // height, then hides the section unless the helper reports it expanded. The listener then
        // removes itself so later layouts driven by the animation cannot overwrite the height.
        // With an empty camera list the height stays 0 and the listener stays attached.
        mResolutionLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mResolutionLayout.getHeight() > 0) {
                    mResolutionLayoutHeight = mResolutionLayout.getHeight();
                    mResolutionLayout
                            .setVisibility(mResolutionAnimation != null && mResolutionAnimation.isExpanded() ? View.VISIBLE
                                    : View.GONE);
                    mResolutionLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    private void initSchedulesLayout(ArrayList<RecordingsListItem> recordingsList) {
        // Clearing first matters because this also runs again after a failed toggle to redraw
        // every row.
        mSchedulesLayout.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getMainActivity());
        for (final RecordingsListItem item : recordingsList) {
            View view = inflater.inflate(R.layout.recordings_list_item, mSchedulesLayout, false);
            TextView desc = (TextView) view.findViewById(R.id.recordings_list_item_desc);
            TextView timeframe = (TextView) view.findViewById(R.id.recordings_list_item_timeframe);
            TextView cameras = (TextView) view.findViewById(R.id.recordings_list_item_cameras);
            TextView atHome = (TextView) view.findViewById(R.id.recordings_list_item_at_home);
            Switch toggleSwitch = (Switch) view.findViewById(R.id.recordings_list_item_toggle_switch);

            if (getApplicationInstance().hasCustomBrandingColor()) {
                atHome.setTextColor(getApplicationInstance().getBrandingColor());
            }

            desc.setText(item.getRecordingDescription());
            timeframe.setText(item.getTimeframe());
            // Cameras are joined one per line, and channels are shown 1-based: a camera with
            // channel 0 appears as "Name-1", while a negative channel adds no suffix.
            StringBuilder camList = new StringBuilder();
            boolean firstPass = true;
            for (RecordingsListCameraItem cam : item.getCameraList()) {
                if (firstPass)
                    firstPass = false;
                else
                    camList.append("\n");
                camList.append(cam.getCameraDescription());
                if (cam.getChannel() >= 0) {
                    camList.append("-");
                    camList.append(String.valueOf(cam.getChannel() + 1));
                }
            }
            cameras.setText(camList.toString());
            atHome.setVisibility(item.isException() ? View.VISIBLE : View.INVISIBLE);

            // Returning false leaves the touch to the switch itself, so it still toggles normally.
            toggleSwitch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Mark the switch as touched so the checked change
                    // listener only reacts to changes made by the user.
                    v.setTag(new Object());
                    return false;
                }
            });

            if (hasWritePermission(1131)) {
                toggleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Only changes that follow a touch carry a tag, so the programmatic
                        // setChecked below and the rebuild after a failure send no request. The
                        // tag is cleared after every change so the next programmatic change is
                        // ignored again.
                        if (buttonView.getTag() != null) {
                            String macAddress = "";
                            int channelNumber = -1;
                            // Type 0 schedules send the first camera's MAC and channel; every
                            // other type, or a type 0 schedule with no cameras, sends an empty MAC
                            // and channel -1.
                            if (item.getType() == 0 && item.getCameraList().size() > 0) {
                                macAddress = item.getCameraList().get(0).getMacAddress();
                                channelNumber = item.getCameraList().get(0).getChannel();
                            }

                            // The item is updated before the server answers;
                            // EnableDisableRecordingScheduleRequestListener reverts it if the
                            // request fails.
                            item.setEnabled(isChecked);

                            EnableDisableRecordingScheduleRequest enableDisableRequest = new EnableDisableRecordingScheduleRequest(
                                    getSelectedCustomerId(), item.getScheduleId(), channelNumber, item.getType(),
                                    isChecked, macAddress);
                            enableDisableRequest.setListener(new EnableDisableRecordingScheduleRequestListener(
                                    enableDisableRequest, isChecked, item));
                            getApplicationInstance().getRequestProcessor().queueRequest(enableDisableRequest);
                        }
                        buttonView.setTag(null);
                    }
                });
            }

            // This runs after the listener is attached, but the tag is null here, so setting the
            // initial state sends no request.
            toggleSwitch.setChecked(item.isEnabled());

            // A switch is enabled only with the write permission for its item's type; types other
            // than 0 and 1 are always disabled.
            if ((item.getType() == 0 && hasWritePermission(1128))
                    || (item.getType() == 1 && hasWritePermission(1130))) {
                toggleSwitch.setEnabled(true);
            } else
                toggleSwitch.setEnabled(false);

            mSchedulesLayout.addView(view);
            mSchedulesLayout.addView(createDivider());
        }

        mSchedulesLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mSchedulesLayout.getHeight() > 0) {
                    mSchedulesLayoutHeight = mSchedulesLayout.getHeight();
                    mSchedulesLayout
                            .setVisibility(mSchedulesAnimation != null && mSchedulesAnimation.isExpanded() ? View.VISIBLE
                                    : View.GONE);
                    mSchedulesLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        // The progress bar is replaced by the glyph only once the schedules have been drawn.
        mSchedulesButtonGlyph.setVisibility(View.VISIBLE);
        mSchedulesProgressBar.setVisibility(View.GONE);
    }

    /**
     * Dialog positions are shifted down by one: position 0 gives -1, which clears the camera's
     * setting, position 1 gives 0 and position 3 gives 2.
     */
    private int spinnerPositionToResolutionSetting(int spinnerPosition) {
        return spinnerPosition - 1;
    }

    /**
     * Any value outside 0..2, including the -1 from a cleared setting, shows the auto label.
     */
    private int getResolutionResourceIdFromValue(int value) {
        switch (value) {
            case 0: return R.string.live_video_res_low;
            case 1: return R.string.live_video_res_medium;
            case 2: return R.string.live_video_res_high;
            default: return R.string.live_video_res_auto;
        }
    }

    private AlarmDialogFragment getResolutionDialog() {
        return new AlarmDialogFragment() {
            @Override
            protected String[] getItems() {
                return getResources().getStringArray(R.array.live_video_resolutions);
            }

            @Override
            protected AdapterView.OnItemClickListener getOnItemClickListener() {
                return new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // If no row was picked, the dialog closes without changing anything.
                        if (mCurrentCamera != null && mCurrentCameraSetting != null) {
                            int newValue = spinnerPositionToResolutionSetting(position);

                            // A negative value removes the camera's entry instead of storing -1,
                            // and the label passes -1 to the lookup below, which shows auto.
                            if (newValue >= 0) {
                                mResolutionMap.setResolution(mCurrentCamera.getMacAddress(), newValue);
                            } else {
                                mResolutionMap.clearResolutionSetting(mCurrentCamera.getMacAddress());
                            }
                            
                            mCurrentCameraSetting.setText(getResolutionResourceIdFromValue(newValue));
                        }
                        getDialog().dismiss();
                    }
                };
            }
        };
    }

    /**
     * Caches the camera list so later starts skip the request, then builds the rows through
     * runOnUiThread because views must be touched on the UI thread.
     */
    private class CameraListRequestListener extends BaseMainActivityTokenRequestListener<GetCameraListResponse> {
        public CameraListRequestListener(CameraListRequest requestToListen) {
            super(getApplicationInstance(), getMainActivity(), requestToListen);
        }

        @Override
        protected void notifyTokenValid(final GetCameraListResponse response) {
            cacheResponse(response);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initResolutionLayout(response.getCameraList());
                }
            });
        }

        @Override
        protected void doRequestFinished() {
        }
    }

    private class GetRecordingSchedulesRequestListener extends BaseMainActivityTokenRequestListener<GetRecordingSchedulesResponse>  {

        public GetRecordingSchedulesRequestListener(GetRecordingSchedulesRequest requestToListen) {
            super(getApplicationInstance(), getMainActivity(), requestToListen);
        }

        @Override
        protected void notifyTokenValid(final GetRecordingSchedulesResponse response) {
            // This cached copy is what the failure path of a schedule toggle rebuilds the rows
            // from.
            cacheResponse(response);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initSchedulesLayout(response.getRecordingsList());
                }
            });
        }

        @Override
        protected void doRequestFinished() {
        }
    }

    /**
     * Carries the requested state and the schedule item so the reply can be reported and, on
     * failure, undone.
     */
    private class EnableDisableRecordingScheduleRequestListener extends BaseMainActivityTokenRequestListener<EnableDisableRecordingScheduleResponse> {
        private RecordingsListItem mmRecording;
        private boolean mmEnable;

        public EnableDisableRecordingScheduleRequestListener(EnableDisableRecordingScheduleRequest requestToListen, boolean enable, RecordingsListItem recording) {
            super(getApplicationInstance(), getMainActivity(), requestToListen);
            mmEnable = enable;
            mmRecording = recording;
        }

        @Override
        protected void notifyTokenValid(final EnableDisableRecordingScheduleResponse response) {
            // On success only a toast is needed, because the item and switch already hold the new
            // state.
            if (response.getSuccess()) {
                showToastFromBackground(mmEnable ? R.string.recordings_schedule_turned_on : R.string.recordings_schedule_turned_off);
            } else {
                showToastFromBackground(mmEnable ? R.string.recordings_schedule_turn_on_failed : R.string.recordings_schedule_turn_off_failed);
                // Restores the item's previous state, then rebuilds all schedule rows on the UI
                // thread from the cached schedules response. Because the rebuild calls setChecked
                // without a touch tag, it sends no new request.
                mmRecording.setEnabled(!mmEnable);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initSchedulesLayout(getCachedResponse(GetRecordingSchedulesResponse.class).getRecordingsList());
                    }
                });
            }
        }

        @Override
        protected void doRequestFinished() {
            // No action needed.
        }
    }
}
