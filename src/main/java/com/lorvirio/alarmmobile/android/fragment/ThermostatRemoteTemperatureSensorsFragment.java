/*
 * Shows the remote temperature sensors for one thermostat and lets the user choose which sensors,
 * plus the thermostat itself, feed its reading, with a live average of the chosen readings.
 * onCreateView inflates the views and reads the arguments. onStart loads the cached thermostat
 * list and, if needed, fetches settings. initList then builds one RemoteTempSensorViewItem per
 * sensor, split into a selectable list and an occupied list, and updateAvg recomputes the average
 * whenever a checkbox changes. In normal mode the selection comes from the thermostat item and
 * handleBackButton sends it in a save request. In schedule mode the selection is read from and
 * written to the ThermostatScheduleManager singleton, and no average is shown.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.manager.ThermostatScheduleManager;
import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.ThermostatsPermissionsChecker;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseMainActivityTokenRequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.BaseTokenRequest;
import com.lorvirio.alarmmobile.android.webservice.request.GetThermostatSettingsRequest;
import com.lorvirio.alarmmobile.android.webservice.request.SetThermostatTemperatureSensorsRequest;
import com.lorvirio.alarmmobile.android.webservice.response.GetThermostatSettingsResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetThermostatsListResponse;
import com.lorvirio.alarmmobile.android.webservice.response.RemoteTemperatureSensorItem;
import com.lorvirio.alarmmobile.android.webservice.response.SetThermostatTemperatureSensorsResponse;
import com.lorvirio.alarmmobile.android.webservice.response.ThermostatItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ThermostatRemoteTemperatureSensorsFragment extends AlarmFragment {

    private LinearLayout mSelectRemoteTempSensorsListLayout;
    private LinearLayout mOccupiedRemoteTempSensorListLayout;
    /**
     * Row for the thermostat itself, built from the same row layout as the sensors;
     * updateRemoteTempSensorListUi re-adds it as the first child of the selectable list on every
     * rebuild.
     */
    private LinearLayout mThermostatNameLayout;
    private TextView mThermostatName;
    private TextView mThermostatGlyph;
    private CheckBox mThermostatCheckbox;
    private TextView mThermostatTemp;

    /**
     * Cached thermostat list; it supplies the selected thermostat, every sensor, and the names of
     * the thermostats that occupied sensors are paired with.
     */
    private GetThermostatsListResponse mResponse;
    /**
     * Settings response; its combo logic value goes into the save request, and handleBackButton
     * skips saving in normal mode while this is null.
     */
    private GetThermostatSettingsResponse mSettingsResponse;
    private ThermostatItem mSelectedThermostatItem;

    private View mOccupiedHeadingDivider;

    private TextView mSelectRemoteTempSensorHeading;
    private TextView mOccupiedRemoteTempSensorHeading;
    private TextView mCurrentAvgTitle;
    private TextView mCurrentAvg;
    private TextView mAvgEnabledHeader;
    /**
     * Rows for sensors the thermostat lists as eligible; only these have checkboxes, count toward
     * the average and are saved.
     */
    private ArrayList<RemoteTempSensorViewItem> mRemoteTempSensorViewItems;
    /**
     * Rows for sensors that are not eligible; they are shown with the checkbox hidden and the row
     * disabled.
     */
    private ArrayList<RemoteTempSensorViewItem> mOccupiedRemoteTempSensorViewItems;

    /**
     * True only when set through the getFragmentForSchedules arguments; it switches loading and
     * saving from the thermostat item and a web request to ThermostatScheduleManager.
     */
    private boolean mScheduleMode;

    /**
     * Device ids to preselect when the list is built; the thermostat's own device id may be among
     * them, which checks the thermostat row.
     */
    private List<Integer> mSelectedRtsIds;
    private int mSelectedThermostatId;

    /**
     * Schedule coordinates: setpointType picks the custom list (0) or a standard list (1 to 3),
     * and scheduleDay and scheduleBox address a custom setpoint.
     */
    private int setpointType;
    private int scheduleDay;
    private int scheduleBox;
    private ThermostatScheduleManager manager;

    private RelativeLayout mProgressBar;

    /**
     * Arguments are read back in onCreateView under these same keys, so a key must change in both
     * places. A fragment built with the plain constructor and no arguments keeps mScheduleMode
     * false and mSelectedThermostatId at 0.
     */
    public static ThermostatRemoteTemperatureSensorsFragment getFragmentForSchedules(int selectedThermostatId, int setpointType, int day, int box) {
        ThermostatRemoteTemperatureSensorsFragment frag = new ThermostatRemoteTemperatureSensorsFragment();
        Bundle extras = new Bundle();
        extras.putInt("SELECTED_THERMOSTAT_ID", selectedThermostatId);
        extras.putInt("SETPOINT_MODE", setpointType);
        extras.putInt("EXTRA_DAY", day);
        extras.putInt("EXTRA_BOX", box);
        extras.putBoolean("SCHEDULE_MODE", true);
        frag.setArguments(extras);
        return frag;
    }

    public ThermostatRemoteTemperatureSensorsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        final View mLayout = inflater.inflate(R.layout.thermostat_remote_temp_sensor_layout,
                container, false);

        // Initialize vars
        mSelectRemoteTempSensorsListLayout = (LinearLayout) mLayout.findViewById(R.id.select_remote_temp_sensors_list);
        mOccupiedRemoteTempSensorListLayout = (LinearLayout) mLayout.findViewById(R.id.occupied_remote_temp_sensors_list);
        // Inflated with the list as parent for layout params but not attached, so
        // updateRemoteTempSensorListUi can add it itself after clearing the list.
        mThermostatNameLayout = (LinearLayout) LayoutInflater.from(getMainActivity()).inflate(R.layout.thermostat_remote_temp_sensor_row, mSelectRemoteTempSensorsListLayout, false);
        mThermostatName = (TextView) mThermostatNameLayout.findViewById(R.id.temp_sensor_name);
        mThermostatCheckbox = (CheckBox) mThermostatNameLayout.findViewById(R.id.temp_sensor_check_box);
        mThermostatTemp = (TextView) mThermostatNameLayout.findViewById(R.id.temp_sensor_temp);
        mThermostatGlyph = (TextView) mThermostatNameLayout.findViewById(R.id.temp_sensor_glyph);
        mSelectRemoteTempSensorHeading = (TextView) mLayout.findViewById(R.id.select_remote_temp_sensors_heading);
        mOccupiedRemoteTempSensorHeading = (TextView) mLayout.findViewById(R.id.occupied_remote_temp_sensors_heading);
        mOccupiedHeadingDivider = mLayout.findViewById(R.id.occupied_heading_divider);
        mCurrentAvgTitle = (TextView) mLayout.findViewById(R.id.current_avg_title);
        mCurrentAvg = (TextView) mLayout.findViewById(R.id.current_avg);
        mAvgEnabledHeader = (TextView) mLayout.findViewById(R.id.averaging_enabled_header);
        mProgressBar = (RelativeLayout) mLayout.findViewById(R.id.loading_panel);

        // Need to update average when thermostat list item is toggled on/off
        mThermostatCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateAvg();
            }
        });

        Bundle extras = getArguments();
        if (extras != null) {
            mSelectedThermostatId = extras.getInt("SELECTED_THERMOSTAT_ID");

            mScheduleMode = extras.getBoolean("SCHEDULE_MODE");

            // Type 0 reads the list stored for one day and box, and types 1 to 3 read a list keyed
            // by the type alone; any other type leaves mSelectedRtsIds unset.
            if (mScheduleMode) {
                setpointType = extras.getInt("SETPOINT_MODE");
                scheduleDay = extras.getInt("EXTRA_DAY");
                scheduleBox = extras.getInt("EXTRA_BOX");

                manager = ThermostatScheduleManager.getInstance();

                switch (setpointType) {
                    case 0: {
                        mSelectedRtsIds = manager.getCustomRtsList(scheduleDay, scheduleBox);

                        break;
                    }

                    case 1:
                    case 2:
                    case 3: {
                        mSelectedRtsIds = manager.getStandardRtsList(setpointType);
                        break;
                    }

                    default:
                        break;
                }

            }
        }

        // A restored list replaces the one taken from the manager; in normal mode initList
        // replaces it again from the thermostat item.
        if (savedInstanceState != null) {
            mSelectedRtsIds = (List) savedInstanceState.getSerializable("SELECTED_RTS_IDS");
        }

        // Set onCLick listener
        if (hasWritePermission(16)) {
            // Tapping the thermostat row toggles its checkbox only when the user has write
            // permission; without it no click listener is set. The glyph alpha is set here because
            // the checkbox listener only refreshes the average.
            mThermostatNameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mThermostatCheckbox.isEnabled()) {
                        mThermostatCheckbox.toggle();
                    }

                    // Same rule as the sensor rows in initGlyph: fully opaque when checked, half
                    // transparent otherwise.
                    if (mThermostatCheckbox.isChecked()) {
                        mThermostatGlyph.setAlpha(1);
                    } else {
                        mThermostatGlyph.setAlpha((float) .5);
                    }
                }
            });
        }

        // Set up data structures
        mRemoteTempSensorViewItems = new ArrayList<ThermostatRemoteTemperatureSensorsFragment.RemoteTempSensorViewItem>();
        // Both lists start empty and are filled by initList, which clears them before each fill,
        // so repeated onStart calls do not duplicate rows.
        mOccupiedRemoteTempSensorViewItems = new ArrayList<ThermostatRemoteTemperatureSensorsFragment.RemoteTempSensorViewItem>();

        return mLayout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored under the key that onCreateView reads back; nothing is written when no list was
        // loaded.
        if (mSelectedRtsIds != null) {
            outState.putSerializable("SELECTED_RTS_IDS", (Serializable) mSelectedRtsIds);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The thermostat list is dereferenced at once to find the thermostat by the id from the
        // arguments, so it must already be in the cache when this screen starts.
        mResponse = getCachedResponse(GetThermostatsListResponse.class);
        mSettingsResponse = getCachedResponse(GetThermostatSettingsResponse.class);
        mSelectedThermostatItem = mResponse.getThermostatsMap().get(mSelectedThermostatId);

        // A fetch happens only when the settings cache is both due for refresh and empty.
        // Otherwise the list is built at once, even with null settings, and in that case
        // handleBackButton does not save in normal mode.
        if (shouldRefreshCachedResponse(GetThermostatSettingsResponse.class) && mSettingsResponse == null) {
            mProgressBar.setVisibility(View.VISIBLE);
            doRefresh();
        } else {
            initList();
            updateAvg();
        }
    }

    @Override
    public void doRefresh() {
        int customerId = getSelectedCustomerId();

        // With a customer id of -1 no request is queued.
        if (customerId != -1) {
            GetThermostatSettingsRequest request =
                    new GetThermostatSettingsRequest(customerId, mSelectedThermostatId);
            GetThermostatSettingsRequestListener listener = new GetThermostatSettingsRequestListener(request);
            request.setListener(listener);
            getApplicationInstance().getRequestProcessor().queueRequest(request);
        }
    }

    /**
     * Both callbacks post their view work through runOnUiThread, and each one hides the progress
     * bar.
     */
    private class GetThermostatSettingsRequestListener extends BaseMainActivityTokenRequestListener<GetThermostatSettingsResponse> {
        public GetThermostatSettingsRequestListener(GetThermostatSettingsRequest request) {
            super(getApplicationInstance(), getMainActivity(), request);
        }

        /**
         * The settings are kept in the field and in the cache before the list is built, so a later
         * onStart finds them and skips the fetch.
         */
        public void notifyTokenValid(GetThermostatSettingsResponse response) {
            hideProgressBar();

            mSettingsResponse = response;
            cacheResponse(mSettingsResponse);

            runOnUiThread(new Runnable() {
                public void run() {
                    initList();
                    updateAvg();
                }
            });
        }

        protected void doRequestFinished() {
            hideProgressBar();

            // The list is rebuilt here only when no settings arrived, so a failed fetch still
            // shows the sensors from the thermostat list, while a successful one is not built
            // twice by this callback.
            if (mSettingsResponse == null) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        initList();
                        updateAvg();
                    }
                });
            }
        }
    }

    /**
     * Fills the thermostat row, picks the preselected ids, and sorts every sensor into the
     * selectable or occupied list by the thermostat's eligible ids. Example: eligible [5, 7],
     * sensors 5, 6 and 7, selected [7] gives selectable rows 5 (unchecked) and 7 (checked), and
     * occupied row 6.
     */
    private void initList() {
        mThermostatName.setText(mSelectedThermostatItem.getThermostatName());
        // The reading is rounded to the nearest whole degree, e.g. 71.5 shows as 72.
        mThermostatTemp.setText((int) Math.round(mSelectedThermostatItem.getCurrentTemperature()) + getString(R.string.degrees));
        setGlyph(mThermostatGlyph, '\ue63f');

        if(!mScheduleMode) {
            mSelectedRtsIds = mSelectedThermostatItem.getSelectedRemoteTemperatureSensorIdsList();
        }

        // Initialize Thermostat checkbox
        if ((mSelectedRtsIds.size() < 1 || mSelectedRtsIds.contains(mSelectedThermostatItem.getDeviceId()))
                && !mThermostatCheckbox.isChecked()) {
            // The thermostat row is checked when no ids are selected at all or its own id is among
            // them, e.g. [] or [thermostatId, 5]. It is only ever set here and never cleared, so a
            // checked state from an earlier call stays.
            mThermostatCheckbox.setChecked(true);
        }

        if (mResponse != null) {
            ArrayList<RemoteTemperatureSensorItem> items = mResponse.getRemoteTemperatureSensorsList();

            // With no sensors at all, the selectable heading and list are hidden, and the
            // thermostat row inside the list is hidden with them.
            if (items.size() > 0) {
                mRemoteTempSensorViewItems.clear();
                mOccupiedRemoteTempSensorViewItems.clear();

                for (RemoteTemperatureSensorItem item : items) {
                    if (mSelectedThermostatItem.getEligibleRemoteTemperatureSensorIdsList().contains(item.getDeviceId())) {
                        RemoteTempSensorViewItem viewItem = new RemoteTempSensorViewItem(item, mSelectRemoteTempSensorsListLayout);

                        // Pre-select the ones that are checked
                        if (mSelectedRtsIds.contains(item.getDeviceId())) {
                            // setChecked also runs updateAvg once for each preselected row;
                            // onStart and the settings callbacks run it again afterwards.
                            viewItem.setChecked(true);
                        }
                        mRemoteTempSensorViewItems.add(viewItem);
                    } else {
                        RemoteTempSensorViewItem viewItem = new RemoteTempSensorViewItem(item, mOccupiedRemoteTempSensorListLayout);
                        // INVISIBLE keeps the checkbox's space in the row, unlike GONE.
                        viewItem.showCheckbox(false);
                        mOccupiedRemoteTempSensorViewItems.add(viewItem);
                    }
                }

                mSelectRemoteTempSensorHeading.setVisibility(View.VISIBLE);
                mSelectRemoteTempSensorsListLayout.setVisibility(View.VISIBLE);

                updateRemoteTempSensorListUi();
            } else {
                mSelectRemoteTempSensorHeading.setVisibility(View.GONE);
                mSelectRemoteTempSensorsListLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Scans only the selectable rows and returns the device ids of the checked ones in list order.
     * The thermostat's own id is never included; the callers add it when the thermostat row is
     * checked.
     */
    private ArrayList<Integer> getCheckedSensorIds() {
        ArrayList<Integer> checkedSensorIds = new ArrayList<Integer>();
        for (RemoteTempSensorViewItem viewItem : mRemoteTempSensorViewItems) {
            if (viewItem.isChecked()) {
                checkedSensorIds.add(viewItem.getRemoteTemperatureSensorItem().getDeviceId());
            }
        }
        return checkedSensorIds;
    }

    /**
     * Rebuilds both lists from scratch: the thermostat row first, then each eligible row, each
     * followed by a divider. Clearing first is required, since Android refuses to add a view that
     * still has a parent. The method does nothing while the fragment is not added.
     */
    private void updateRemoteTempSensorListUi() {
        if (isAdded()) {
            mSelectRemoteTempSensorsListLayout.removeAllViews();

            mSelectRemoteTempSensorsListLayout.addView(mThermostatNameLayout);
            mSelectRemoteTempSensorsListLayout.addView(createDivider());

            for (RemoteTempSensorViewItem viewItem : mRemoteTempSensorViewItems) {
                mSelectRemoteTempSensorsListLayout.addView(viewItem.getRow());
                mSelectRemoteTempSensorsListLayout.addView(createDivider());
            }

            mOccupiedRemoteTempSensorListLayout.removeAllViews();
            // The occupied heading and its divider appear only when at least one occupied row
            // exists.
            if (mOccupiedRemoteTempSensorViewItems.size() > 0) {
                for(RemoteTempSensorViewItem viewItem: mOccupiedRemoteTempSensorViewItems) {
                    viewItem.getRow().setEnabled(false);
                    mOccupiedRemoteTempSensorListLayout.addView(viewItem.getRow());
                    mOccupiedRemoteTempSensorListLayout.addView(createDivider());
                }
                mOccupiedHeadingDivider.setVisibility(View.VISIBLE);
                mOccupiedRemoteTempSensorHeading.setVisibility(View.VISIBLE);
            }else{
                mOccupiedHeadingDivider.setVisibility(View.GONE);
                mOccupiedRemoteTempSensorHeading.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sums the checked selectable sensors that have a real value, plus the thermostat when its row
     * is checked, and shows the rounded mean only when at least two readings count. Example:
     * thermostat 70, sensors 73 and 74 all checked gives 217 / 3 = 72.33, shown as 72. A checked
     * sensor without a real value is left out of both the sum and the count.
     */
    private void updateAvg() {

        if (!mScheduleMode) {
            int numChecked = 0;
            double average = 0.0;

            for (RemoteTempSensorViewItem viewItem : mRemoteTempSensorViewItems) {
                if (viewItem.isChecked() && viewItem.getRemoteTemperatureSensorItem().hasRealValue()) {
                    average += viewItem.getRemoteTemperatureSensorItem().getCurrentTempConverted();
                    numChecked++;
                }
            }

            if (mThermostatCheckbox.isChecked()) {
                average += mSelectedThermostatItem.getCurrentTemperature();
                numChecked++;
            }

            // A single reading, or none, hides the average and both headers.
            if (numChecked > 1) {
                int computedAverage = computeAverage(average, numChecked);

                mCurrentAvg.setText(String.valueOf(computedAverage) + getString(R.string.degrees));
                mCurrentAvg.setVisibility(View.VISIBLE);
                mCurrentAvgTitle.setVisibility(View.VISIBLE);
                mAvgEnabledHeader.setVisibility(View.VISIBLE);
            } else {
                mCurrentAvg.setVisibility(View.GONE);
                mCurrentAvgTitle.setVisibility(View.GONE);
                mAvgEnabledHeader.setVisibility(View.GONE);
            }
        } else {
            // Schedule mode always hides the average, whatever is checked.
            mCurrentAvg.setVisibility(View.GONE);
            mCurrentAvgTitle.setVisibility(View.GONE);
            mAvgEnabledHeader.setVisibility(View.GONE);
        }
    }

    /**
     * Math.round rounds halves up, e.g. 143 / 2 = 71.5 gives 72 and 142 / 2 gives 71.
     */
    private int computeAverage(double total, double count) {
        return (int) Math.round(total / count);
    }

    /**
     * Owns one inflated sensor row. mmChecked is the state that getCheckedSensorIds and updateAvg
     * read, and setChecked keeps the CheckBox in step with it.
     */
    private class RemoteTempSensorViewItem {

        RemoteTemperatureSensorItem mmRtsItem;
        private boolean mmChecked;
        private LinearLayout mLayout;
        private View mmRow;
        private TextView mmTitle;
        private CheckBox mmCheckbox;
        private TextView mmTemp;
        private TextView mmGlyph;

        public RemoteTempSensorViewItem(RemoteTemperatureSensorItem item, LinearLayout layout) {
            mmChecked = false;
            mmRtsItem = item;
            mLayout = layout;

            mmRow = LayoutInflater.from(getMainActivity()).inflate(R.layout.thermostat_remote_temp_sensor_row, mLayout, false);
            mmTitle = (TextView) mmRow.findViewById(R.id.temp_sensor_name);
            mmCheckbox = (CheckBox) mmRow.findViewById(R.id.temp_sensor_check_box);
            mmTemp = (TextView) mmRow.findViewById(R.id.temp_sensor_temp);
            mmGlyph = (TextView) mmRow.findViewById(R.id.temp_sensor_glyph);

            // A row tap toggles the box and then passes the new state to setChecked, which
            // refreshes the glyph and the average; without write permission the row has no tap
            // action.
            if (hasWritePermission(16)) {
                mmRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mmCheckbox.isEnabled()) {
                            mmCheckbox.toggle();
                            setChecked(mmCheckbox.isChecked());
                        }
                    }
                });
            }

            // The glyph's current text picks the message. The glyph set for a malfunctioning
            // sensor shows one toast. The orange glyph shows a toast chosen by thermostat status 3
            // or 2, and nothing for other statuses. This listener is set whether or not the user
            // has write permission.
            mmGlyph.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mmGlyph.getText().equals(String.valueOf('\ue608'))) {
                        showToastFromBackground(R.string.temp_sensor_device_malfunction);
                    } else if (mmGlyph.getText().equals(String.valueOf('\ue6e4'))) {
                        if (mSelectedThermostatItem.getRemoteTemperatureEnableStatus() == 3) {
                            showToastFromBackground(R.string.temp_sensor_differntial);
                        } else if (mSelectedThermostatItem.getRemoteTemperatureEnableStatus() == 2) {
                            showToastFromBackground(R.string.temp_sensor_timeout);
                        }
                    }
                }
            });

            // Runs once at construction so the row has its text and glyph before it is added; with
            // mmChecked still false, the glyph starts half transparent.
            refreshView(mmRtsItem);
        }

        /**
         * Stores the item, then sets the title, the temperature text and the glyph from it.
         */
        public void refreshView(RemoteTemperatureSensorItem item) {

            mmRtsItem = item;

            mmTitle.setText(item.getDescription());

            StringBuilder tempText = new StringBuilder();
            // A real value is shown rounded with the degree sign, e.g. 68.6 as 69; otherwise the
            // not-applicable string is shown.
            if (item.hasRealValue()) {
                tempText.append((int) Math.round(item.getCurrentTempConverted()));
                tempText.append(getString(R.string.degrees));
            } else {
                tempText.append(getString(R.string.not_applicable));
            }

            // Comparing layout references is the only way this item tells an occupied row from a
            // selectable one: rows built for the occupied list show which thermostat the sensor is
            // paired with, when it is paired with one (an unpaired sensor has none).
            if (mLayout == mOccupiedRemoteTempSensorListLayout) {
                ThermostatItem thermostatItem = mResponse.getThermostatsMap().get(item.getPairedDeviceId());
                if (thermostatItem != null) {
                    tempText.append(", " + thermostatItem.getThermostatName());
                }
            }

            mmTemp.setText(tempText.toString());

            initGlyph();
        }

        private void initGlyph() {
            // Only a sensor paired with this thermostat can get the orange glyph, and only while
            // its row is checked and the thermostat's status is neither 0 nor 1. A malfunction
            // takes precedence in both branches.
            if (mmRtsItem.getPairedDeviceId() == mSelectedThermostatId) {
                if (mmRtsItem.isInMalfunction()) {
                    setGlyph(mmGlyph, '\ue608');
                    mmGlyph.setTextColor(getResources().getColor(R.color.card_text_color));
                } else if (isTroubleCondition(mSelectedThermostatItem.getRemoteTemperatureEnableStatus())
                        && mmChecked) {
                    setGlyph(mmGlyph, '\ue6e4');
                    mmGlyph.setTextColor(getResources().getColor(R.color.alert_orange));
                } else{
                    setGlyph(mmGlyph, '\ue6d8');
                    mmGlyph.setTextColor(getResources().getColor(R.color.card_text_color));
                }
            } else {
                if (mmRtsItem.isInMalfunction()) {
                    setGlyph(mmGlyph, '\ue608');
                    mmGlyph.setTextColor(getResources().getColor(R.color.card_text_color));
                }else{
                    setGlyph(mmGlyph, '\ue6d8');
                    mmGlyph.setTextColor(getResources().getColor(R.color.card_text_color));
                }
            }
            // Alpha follows mmChecked, so initGlyph must run after every change to it, as
            // setChecked does.
            if (mmChecked) {
                mmGlyph.setAlpha(1);
            } else {
                mmGlyph.setAlpha((float) .5);
            }

        }

        public RemoteTemperatureSensorItem getRemoteTemperatureSensorItem() {
            return mmRtsItem;
        }

        /**
         * The CheckBox has no change listener, so setting it here does not call back in. The glyph
         * and the average of the whole fragment are refreshed afterwards.
         */
        public void setChecked(boolean checked) {
            mmChecked = checked;
            mmCheckbox.setChecked(mmChecked);
            initGlyph();
            updateAvg();
        }

        public void showCheckbox(boolean show) {
            if (!show) {
                mmCheckbox.setVisibility(View.INVISIBLE);
            } else {
                mmCheckbox.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Only statuses 0 and 1 are free of trouble; any other value, including the 2 and 3
         * handled by the glyph toast, counts as trouble.
         */
        private boolean isTroubleCondition(int statusEnum) {
            return (statusEnum != 1 &&
                    statusEnum != 0);
        }

        public boolean isChecked() {
            return mmChecked;
        }

        public View getRow() {
            return mmRow;
        }
    }

    /**
     * Ignores the response body; when the request ends it clears any cached
     * SetThermostatTemperatureSensorsResponse.
     */
    private class SetThermostatTemperatureSensorsRequestListener extends BaseMainActivityTokenRequestListener<SetThermostatTemperatureSensorsResponse> {
        public SetThermostatTemperatureSensorsRequestListener(BaseTokenRequest<SetThermostatTemperatureSensorsResponse> request) {
            super(getApplicationInstance(), getMainActivity(), request);
        }

        @Override
        protected void notifyTokenValid(SetThermostatTemperatureSensorsResponse response) {
        }

        @Override
        protected void doRequestFinished() {
            clearCachedResponse(SetThermostatTemperatureSensorsResponse.class);
        }
    }

    @Override
    public PermissionsChecker getPermissionsChecker() {
        return new ThermostatsPermissionsChecker();
    }

    @Override
    public int getTitleResource() {
        return R.string.temp_sensors;
    }

    @Override
    public int getMenuTitleResource() {
        return R.string.menu_thermostats;
    }

    /**
     * Saves the selection on back and returns false in every case. Both modes build the same list:
     * the checked sensor ids, then the thermostat's device id when its row is checked.
     */
    @Override
    public boolean handleBackButton() {

        if (!mScheduleMode) {
            // Normal mode saves only with write permission and loaded settings; the request is
            // queued without waiting for its result.
            if (hasWritePermission(16) && mSettingsResponse != null) {
                ArrayList<Integer> checkedSensorIds = getCheckedSensorIds();

                if (mThermostatCheckbox.isChecked()) {
                    checkedSensorIds.add(mSelectedThermostatItem.getDeviceId());
                }

                int mode = mSettingsResponse.getThermostatSettingsItem().getComboLogic();
                SetThermostatTemperatureSensorsRequest request =
                        new SetThermostatTemperatureSensorsRequest(getSelectedCustomerId(), mSelectedThermostatItem.getDeviceId(), checkedSensorIds, mode);
                SetThermostatTemperatureSensorsRequestListener listener = new SetThermostatTemperatureSensorsRequestListener(request);
                request.setListener(listener);
                getApplicationInstance().getRequestProcessor().queueRequest(request);

                // Joins the ids with semicolons and no trailing separator, e.g. [5, 7, 12] becomes
                // "5;7;12" and an empty list becomes "".
                StringBuilder selectedRemoteTemperatureSensorIds = new StringBuilder();

                for (int i = 0; i < checkedSensorIds.size(); i++) {
                    selectedRemoteTemperatureSensorIds.append(checkedSensorIds.get(i));
                    if (i < checkedSensorIds.size() - 1) {
                        selectedRemoteTemperatureSensorIds.append(";");
                    }
                }

                // Writes the new selection into the cached thermostat item, which initList reads
                // back when this screen is built again.
                mSelectedThermostatItem.setSelectedRemoteTemperatureSensorIds(selectedRemoteTemperatureSensorIds.toString());
            }

        } else {
            ArrayList<Integer> checkedSensorIds = getCheckedSensorIds();

            if (mThermostatCheckbox.isChecked()) {
                checkedSensorIds.add(mSelectedThermostatItem.getDeviceId());
            }

            // Mirrors the read in onCreateView: type 0 stores by day and box, and types 1 to 3
            // store by type; other types store nothing.
            switch (setpointType) {
                case 0:
                    manager.setRtsForCustomSetpoint(scheduleDay, scheduleBox, checkedSensorIds);
                    break;
                case 1:
                case 2:
                case 3:
                    manager.setStandardRtsList(setpointType, checkedSensorIds);
                default:
                    break;
            }

        }
        return false;
    }

    /**
     * Posted to the UI thread because both request callbacks call it.
     */
    private void hideProgressBar(){
        runOnUiThread(new Runnable() {
            public void run() {
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }
}
