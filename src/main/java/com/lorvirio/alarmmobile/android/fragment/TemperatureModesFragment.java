/*
 * Edits one slot of a thermostat's heating or cooling schedule: the user either picks which
 * standard mode (away, home or sleep) fills the slot or adjusts the slot's own custom setpoint.
 * All schedule data lives in the shared ThermostatScheduleManager instance, and the fragment reads
 * and writes setpoints there directly. Temperature bounds and names come from the cached
 * thermostat list response. Arguments packed by getFragment are read in onCreateView, and each
 * onStart rebuilds the screen through initLayout, whose steps run in a fixed order because later
 * steps use views and bounds set by earlier ones. The chosen mode is held in mCurrentMode, which
 * drives the mode circles, the day calendar, the setpoint arrows and the remote sensor row, and it
 * survives recreation through the saved state bundle.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.manager.ThermostatScheduleManager;
import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.ThermostatsPermissionsChecker;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.response.GetThermostatsListResponse;
import com.lorvirio.alarmmobile.android.webservice.response.ThermostatItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Mode codes used throughout are 0 for custom, 1 for away, 2 for home and 3 for sleep, as the
 * switch in setCurrentMode and the three selection listeners show.
 */
public class TemperatureModesFragment extends AlarmFragment {

    /**
     * Argument keys written by getFragment and read back in onCreateView.
     */
    private static final String EXTRA_DAY = "EXTRA_DAY";
    private static final String EXTRA_BOX = "EXTRA_BOX";
    private static final String SELECTED_THERMOSTAT_ID = "SELECTED_THERMOSTAT_ID";
    private static final String THERMOSTAT_TEMERATURE_MODE = "THERMOSTAT_TEMERATURE_MODE";
    /**
     * Saved-state key for mCurrentMode, written only once a mode has been chosen.
     */
    private static final String MODE_EXTRA = "MODE_EXTRA";
    /**
     * Root inflated in onCreateView; every init step looks up its views under it, so initLayout
     * must not run before onCreateView has set it.
     */
    private View view;
    private ThermostatScheduleManager manager;
    private GetThermostatsListResponse response;
    private int mSelectedThermostatId;
    /**
     * Calendar dots from the manager, indexed as [day column][row]; each value is a mode code
     * compared in updateCalendarForMode.
     */
    private int[][] mModesList;
    /**
     * Day column and slot row of the edited slot; together they select the custom setpoint, the
     * custom sensor list and the circles painted by updateCalendarForCustom.
     */
    private int mDay;
    private int mBox;
    /**
     * Mode the manager reports for this slot, used only when no earlier choice was restored.
     */
    private int mModeToStart;
    /**
     * -1 means no mode has been chosen yet; onCreateView replaces it with the restored or starting
     * mode.
     */
    private int mCurrentMode = -1;
    /**
     * Heat or cool selector from the arguments: drawables use the heat set only when it is 1,
     * while initMinMaxTemp uses cool bounds only when it is 2.
     */
    private int mScheduleMode;
    /**
     * 7 for one column per day, 2 for weekday and weekend columns.
     */
    private int mNumberOfDays;
    /**
     * 4 or 2; each day column shows this many plus one rows, numbered 0 through
     * mNumberOfSetpoints.
     */
    private int mNumberOfSetpoints;
    private ImageView mAwayHeatImage;
    private ImageView mAwayCoolImage;
    private ImageView mAwayDisabledImage;
    private ImageView mHomeHeatImage;
    private ImageView mHomeDisabledImage;
    private ImageView mHomeCoolImage;
    private ImageView mSleepHeatImage;
    private ImageView mSleepDisabledImage;
    private ImageView mSleepCoolImage;
    private ImageView mCustomHeatImage;
    private ImageView mCustomCoolImage;
    private LinearLayout mAwayImageLayout;
    private LinearLayout mHomeImageLayout;
    private LinearLayout mAwaySetpointLayout;
    private LinearLayout mHomeSetpointLayout;
    private LinearLayout mSleepImageLayout;
    private LinearLayout mSleepSetpointLayout;
    private LinearLayout mCustomImageLayout;
    private LinearLayout mCustomSetpointLayout;
    private TextView mAwayUpGlyph;
    private TextView mAwayDownGlyph;
    private TextView mHomeUpGlyph;
    private TextView mHomeDownGlyph;
    private TextView mSleepUpGlyph;
    private TextView mSleepDownGlyph;
    private TextView mCustomUpGlyph;
    private TextView mCustomDownGlyph;
    private TextView mAwaySetpoint;
    private TextView mHomeSetpoint;
    private TextView mSleepSetpoint;
    private TextView mCustomSetpoint;
    /**
     * Inflated day columns in display order; getCircleForPosition indexes into it by day column.
     */
    private ArrayList<LinearLayout> mCalendarList;
    /**
     * Inclusive bounds that every setpoint step respects, filled by initMinMaxTemp.
     */
    private int mMinTemp;
    private int mMaxTemp;
    private LinearLayout mAwayTitleLayout;
    private LinearLayout mHomeTitleLayout;
    private LinearLayout mSleepTitleLayout;
    private LinearLayout mCustomTitleLayout;
    private TextView mAwayTitle;
    private TextView mHomeTitle;
    private TextView mSleepTitle;
    private TextView mCustomTitle;
    private TextView mSensorGlyph;
    private TextView mTempSensorText;
    private TextView mMultiSensorText;

    /**
     * Static factory call
     *
     * @param thermostatId    - Selected thermostat for fragment
     * @param temperatureMode - Cool or heat
     * @param day             - Day column of the edited setpoint
     * @param box             - Setpoint position within the day
     * @return TemperatureModesFragment with given arguments
     */
    public static TemperatureModesFragment getFragment(int thermostatId, int temperatureMode, int day,
                                                       int box) {
        TemperatureModesFragment frag = new TemperatureModesFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_DAY, day);
        args.putInt(EXTRA_BOX, box);
        args.putInt(THERMOSTAT_TEMERATURE_MODE, temperatureMode);
        args.putInt(SELECTED_THERMOSTAT_ID, thermostatId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores a mode chosen before recreation so that onCreateView does not replace it with
        // the slot's starting mode.
        if (savedInstanceState != null) {
            mCurrentMode = savedInstanceState.getInt(MODE_EXTRA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.schedule_modes_layout, container, false);
        Bundle args = getArguments();

        // Setpoints are written straight into this shared manager; the fragment keeps no local
        // copy of them.
        manager = ThermostatScheduleManager.getInstance();
        // Without arguments the day, box, thermostat id and schedule mode all stay 0.
        if (args != null) {
            mDay = args.getInt(EXTRA_DAY);
            mBox = args.getInt(EXTRA_BOX);
            mSelectedThermostatId = args.getInt(SELECTED_THERMOSTAT_ID);
            mScheduleMode = args.getInt(THERMOSTAT_TEMERATURE_MODE);
        }
        // Read before the -1 check below so that a fresh fragment opens on the mode the slot
        // already has.
        mModeToStart = manager.getModeAtPosition(mDay, mBox);
        // Schedule type 1 means one column per weekday; any other type gives two columns.
        mNumberOfDays = manager.getScheduleType() == 1 ? 7 : 2;
        // Example: getNumberOfSetpoints() returning 1 gives 4, so each column has rows 0 to 4; any
        // other value gives 2 and rows 0 to 2.
        mNumberOfSetpoints = manager.getNumberOfSetpoints() == 1 ? 4 : 2;
        if (mCurrentMode == -1) {
            mCurrentMode = mModeToStart;
        }
        mModesList = manager.getCalendarDotsArray();
        // A saved mode overrides the starting mode chosen above.
        if (savedInstanceState != null) {
            mCurrentMode = savedInstanceState.getInt(MODE_EXTRA);
        }
        // Assumes the cached thermostat list is present and contains the selected id; otherwise
        // this chain throws NullPointerException.
        setActionBarText(getCachedResponse(GetThermostatsListResponse.class).getThermostatsMap().get
                (mSelectedThermostatId).getThermostatName());
        response = getCachedResponse(GetThermostatsListResponse.class);
        return view;
    }

    @Override
    public int getMenuTitleResource() {
        return R.string.menu_thermostats;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The layout is rebuilt on every start, not once per view, so the mode, setpoints and
        // sensor text are redrawn from the manager's current state each time the screen becomes
        // visible.
        initLayout();
    }

    @Override
    public void onDestroy() {
        getMainActivity().refreshBranding();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is saved while the mode is still -1, so a later onCreate keeps the default.
        if (mCurrentMode != -1) {
            outState.putInt(MODE_EXTRA, mCurrentMode);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Initialize all of the views and layout for the fragment
     */
    private void initLayout() {
        // Bounds come first because the arrow updates in setCurrentMode compare setpoints against
        // mMinTemp and mMaxTemp.
        initMinMaxTemp();
        // Day columns must exist before setCurrentMode paints circles through
        // getCircleForPosition.
        initCalendarBars();
        initModeImageLayout();
        initTemperatureLayout();
        // Listeners attach to the layouts and arrow views found by the two steps above, so this
        // call cannot move earlier.
        initOnClickListeners();
        initModeTextLayout();
        // Must run before setCurrentMode, which writes into the sensor text and glyph views found
        // here.
        initTempSensorSelector();
        setCurrentMode();
    }

    private void setCurrentMode() {
        // Codes outside 0 to 3 enable no mode, but the arrows below are still refreshed.
        switch (mCurrentMode) {
            case 0:
                setCustomModeEnabled();
                break;
            case 1:
                setAwayModeEnabled();
                break;
            case 2:
                setHomeModeEnabled();
                break;
            case 3:
                setSleepModeEnabled();
                break;
        }
        // All four arrow pairs are refreshed, not only the active one, so each arrow's enabled
        // state matches its own setpoint whichever mode is showing.
        updateAwayArrows();
        updateHomeArrows();
        updateSleepArrows();
        updateCustomArrows();
    }

    /**
     * Takes bounds from the selected thermostat's entry, using cool limits when mScheduleMode is 2
     * and heat limits otherwise. If the response is null or no entry has the selected device id,
     * the bounds keep their earlier values, which start at 0.
     */
    private void initMinMaxTemp() {
        GetThermostatsListResponse response = getCachedResponse(GetThermostatsListResponse.class);
        if (response != null) {
            for (ThermostatItem item : response.getThermostatsList()) {
                if (item.getDeviceId() == mSelectedThermostatId) {
                    if (mScheduleMode == 2) {
                        mMaxTemp = item.getMaxValidCoolTemp();
                        mMinTemp = item.getMinValidCoolTemp();
                    } else {
                        mMaxTemp = item.getMaxValidHeatTemp();
                        mMinTemp = item.getMinValidHeatTemp();
                    }
                    // The first entry with a matching device id wins and the search stops there.
                    break;
                }
            }
        }
    }

    private void initCalendarBars() {
        mCalendarList = new ArrayList<LinearLayout>();
        // This reads the field view; the local variable of the same name declared on the next line
        // shadows it for the rest of the method.
        LinearLayout mCalendarLayout = (LinearLayout) view.findViewById(R.id.calendar_layout);
        LinearLayout view;
        TextView title;
        LayoutInflater inflater = (LayoutInflater) getMainActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Clears columns left by an earlier onStart so that repeated starts do not stack duplicate
        // days.
        mCalendarLayout.removeAllViews();

        for (int i = 0; i < mNumberOfDays; i++) {
            // Inflated with attachToRoot false so that the call returns the day column itself,
            // which is then kept in mCalendarList and added explicitly.
            view = (LinearLayout) inflater.inflate(R.layout.day_layout, mCalendarLayout, false);
            title = (TextView) view.findViewById(R.id.day_label);
            title.setText(getTitleForPosition(i));
            // With two setpoints only rows 0 to 2 are shown; rows 3 and 4 are set to GONE but
            // still exist, so getCircleForPosition can still find them.
            if (mNumberOfSetpoints == 2) {
                view.findViewById(R.id.day_row_3).setVisibility(View.GONE);
                view.findViewById(R.id.day_row_4).setVisibility(View.GONE);
            }
            mCalendarList.add(view);
            mCalendarLayout.addView(view);
        }
    }

    /**
     * Initialize the images for each of the four modes. These are the colored circles in which
     * we overlay the temperatures and titles for each of the modes
     */
    private void initModeImageLayout() {
        LinearLayout mModesLayout = (LinearLayout) view.findViewById(R.id.modes_image_layout);

        // Each standard mode has heat, cool and disabled circles that the enable and disable
        // methods switch between; custom has only heat and cool circles, and setCustomModeEnabled
        // shows its layout while hiding the other three.
        mAwayImageLayout = (LinearLayout) mModesLayout.findViewById(R.id.away_images_layout);
        mAwayHeatImage = (ImageView) mModesLayout.findViewById(R.id.away_enabled_heat_image);
        mAwayDisabledImage = (ImageView) mModesLayout.findViewById(R.id.away_disabled_image);
        mAwayCoolImage = (ImageView) mModesLayout.findViewById(R.id.away_enabled_cool_image);

        mHomeImageLayout = (LinearLayout) mModesLayout.findViewById(R.id.home_images_layout);
        mHomeHeatImage = (ImageView) mModesLayout.findViewById(R.id.home_enabled_heat_image);
        mHomeDisabledImage = (ImageView) mModesLayout.findViewById(R.id.home_disabled_image);
        mHomeCoolImage = (ImageView) mModesLayout.findViewById(R.id.home_enabled_cool_image);

        mSleepImageLayout = (LinearLayout) mModesLayout.findViewById(R.id.sleep_images_layout);
        mSleepHeatImage = (ImageView) mModesLayout.findViewById(R.id.sleep_enabled_heat_image);
        mSleepDisabledImage = (ImageView) mModesLayout.findViewById(R.id.sleep_disabled_image);
        mSleepCoolImage = (ImageView) mModesLayout.findViewById(R.id.sleep_enabled_cool_image);

        mCustomImageLayout = (LinearLayout) mModesLayout.findViewById(R.id.custom_images_layout);
        mCustomHeatImage = (ImageView) mModesLayout.findViewById(R.id.custom_enabled_heat_image);
        mCustomCoolImage = (ImageView) mModesLayout.findViewById(R.id.custom_enabled_cool_image);
    }

    /**
     * Initialize the layout for each of the four modes. This is the text and setpoint for each of
     * the four modes.
     */
    private void initModeTextLayout() {
        LinearLayout mModesTextLayout = (LinearLayout) view.findViewById(R.id.modes_text_layout);
        mAwayTitleLayout = (LinearLayout) mModesTextLayout.findViewById(R.id.away_title_layout);
        mHomeTitleLayout = (LinearLayout) mModesTextLayout.findViewById(R.id.home_title_layout);
        mSleepTitleLayout = (LinearLayout) mModesTextLayout.findViewById(R.id.sleep_title_layout);
        mCustomTitleLayout = (LinearLayout) mModesTextLayout.findViewById(R.id.custom_title_layout);

        mAwayTitle = (TextView) mModesTextLayout.findViewById(R.id.away_title);
        mHomeTitle = (TextView) mModesTextLayout.findViewById(R.id.home_title);
        mSleepTitle = (TextView) mModesTextLayout.findViewById(R.id.sleep_title);
        mCustomTitle = (TextView) mModesTextLayout.findViewById(R.id.custom_title);
    }

    /**
     * Initialize the temperature sensor selection layout
     */
    private void initTempSensorSelector() {
        LinearLayout mTempSensorsLayout = (LinearLayout) view.findViewById(R.id.schedule_temp_sensors_layout);
        setButtonDim(mTempSensorsLayout);
        View tempSensorDivider = view.findViewById(R.id.schedule_sensors_divider);

        GetThermostatsListResponse response = getCachedResponse(GetThermostatsListResponse.class);

        // The row is hidden when the thermostat cannot pair remote sensors, when the response
        // lists no remote sensors, or when read permission 1309 is missing; with no cached
        // response it stays visible.
        if (response != null) {
            if (!response.getThermostatsMap().get(mSelectedThermostatId).supportsRemoteTempSensorPairing() ||
                    response.getRemoteTemperatureSensorsList().size() == 0
                    || !hasReadPermission(1309)) {
                mTempSensorsLayout.setVisibility(View.GONE);
                tempSensorDivider.setVisibility(View.GONE);
            }
        }

        // These views are looked up even when the row is hidden, because
        // updateRemoteTemperatureSensorsText writes to them whenever a mode is enabled.
        mSensorGlyph = (TextView) mTempSensorsLayout.findViewById(R.id.temp_sensors_glyph);
        TextView mArrowGlyph = (TextView) mTempSensorsLayout.findViewById(R.id.temp_sensors_arrow_glyph);
        mTempSensorText = (TextView) mTempSensorsLayout.findViewById(R.id.primary_device_text);
        mMultiSensorText = (TextView) mTempSensorsLayout.findViewById(R.id.multi_sensors_text);

        setGlyph(mArrowGlyph, '\ue601');
        setGlyph(mSensorGlyph, '\ue63f');

        // The click reads mCurrentMode at click time and passes it with day and box, so the sensor
        // screen opens for whichever mode is active at that moment.
        mTempSensorsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNewFragment(ThermostatRemoteTemperatureSensorsFragment.getFragmentForSchedules(mSelectedThermostatId,
                        mCurrentMode, mDay, mBox), true);
            }
        });
    }

    /**
     * Shows which sensors the active mode reads: each standard mode has one list keyed by its
     * code, while custom uses the list stored for this day and box.
     */
    private void updateRemoteTemperatureSensorsText() {
        GetThermostatsListResponse response = getCachedResponse(GetThermostatsListResponse.class);
        List<Integer> temperatureSensorsList = null;

        // temperatureSensorsList is assigned only for codes 0 to 3; the only callers are the four
        // mode-enable methods, which run with mCurrentMode set to one of those codes.
        switch (mCurrentMode) {
            case 1:
            case 2:
            case 3:
                temperatureSensorsList = manager.getStandardRtsList(mCurrentMode);
                break;
            case 0:
                temperatureSensorsList = manager.getCustomRtsList(mDay, mBox);
                break;
        }

        if (temperatureSensorsList.size() > 0) {

            // If the thermostat's own id is in the list, its name is shown even when remote
            // sensors are also listed; otherwise the description of the first remote sensor is
            // shown with a different glyph.
            if (temperatureSensorsList.contains(mSelectedThermostatId)) {
                mTempSensorText.setText(response.getThermostatsMap().get(mSelectedThermostatId).getThermostatName());
                setGlyph(mSensorGlyph, '\ue63f');
            } else {
                mTempSensorText.setText(response.getRemoteTemperatureSensorsMap().get(
                        temperatureSensorsList.get(0)).getDescription());
                setGlyph(mSensorGlyph, '\ue6d8');
            }

            // Example: a list of three ids shows "(+2)" next to the displayed name; a single id
            // hides the counter.
            if (temperatureSensorsList.size() > 1) {
                mMultiSensorText.setVisibility(View.VISIBLE);
                mMultiSensorText.setText("(+" + (temperatureSensorsList.size() - 1) + ")");
            } else {
                mMultiSensorText.setVisibility(View.GONE);
            }
        } else {
            // An empty list falls back to the thermostat's own name and the same glyph as the
            // thermostat case above.
            mTempSensorText.setText(response.getThermostatsMap().get(mSelectedThermostatId).getThermostatName());
            mMultiSensorText.setVisibility(View.GONE);
            setGlyph(mSensorGlyph, '\ue63f');
        }
    }

    /**
     * Builds the calendar column label for a day position.
     *
     * @return The title for a given day position
     */
    private String getTitleForPosition(int position) {
        String s;
        // Seven columns use the first letter of each localized day name, with Sunday at position
        // 0; positions outside 0 to 6 give an empty string.
        if (mNumberOfDays == 7) {
            switch (position) {
                case 0:
                    s = String.valueOf(getMainActivity().getResources().getString(R.string.sunday).charAt(0));
                    break;
                case 1:
                    s = String.valueOf(getMainActivity().getResources().getString(R.string.monday).charAt(0));
                    break;
                case 2:
                    s = String.valueOf(getMainActivity().getResources().getString(R.string.tuesday).charAt(0));
                    break;
                case 3:
                    s = String.valueOf(getMainActivity().getResources().getString(R.string.wednesday).charAt(0));
                    break;
                case 4:
                    s = String.valueOf(getMainActivity().getResources().getString(R.string.thursday).charAt(0));
                    break;
                case 5:
                    s = String.valueOf(getMainActivity().getResources().getString(R.string.friday).charAt(0));
                    break;
                case 6:
                    s = String.valueOf(getMainActivity().getResources().getString(R.string.saturday).charAt(0));
                    break;
                default:
                    s = "";
                    break;
            }
        } else {
            // With two columns, position 0 is labelled weekday and every other position weekend.
            s = position == 0 ?
                    getMainActivity().getResources().getString(R.string.weekday) :
                    getMainActivity().getResources().getString(R.string.weekend);
        }
        return s;
    }

    private void initTemperatureLayout() {
        LinearLayout mTemperatureLayout = (LinearLayout) view.findViewById(R.id.temperature_layout);
        mAwaySetpointLayout = (LinearLayout) mTemperatureLayout.findViewById(R.id.away_setpoint_layout);
        mHomeSetpointLayout = (LinearLayout) mTemperatureLayout.findViewById(R.id.home_setpoint_layout);
        mSleepSetpointLayout = (LinearLayout) mTemperatureLayout.findViewById(R.id.sleep_setpoint_layout);
        mCustomSetpointLayout = (LinearLayout) mTemperatureLayout.findViewById(R.id.custom_setpoint_layout);

        mAwayUpGlyph = (TextView) mTemperatureLayout.findViewById(R.id.away_arrow_up_glyph);
        mAwayDownGlyph = (TextView) mTemperatureLayout.findViewById(R.id.away_arrow_down_glyph);
        mHomeUpGlyph = (TextView) mTemperatureLayout.findViewById(R.id.home_arrow_up_glyph);
        mHomeDownGlyph = (TextView) mTemperatureLayout.findViewById(R.id.home_arrow_down_glyph);
        mSleepUpGlyph = (TextView) mTemperatureLayout.findViewById(R.id.sleep_arrow_up_glyph);
        mSleepDownGlyph = (TextView) mTemperatureLayout.findViewById(R.id.sleep_arrow_down_glyph);
        mCustomUpGlyph = (TextView) mTemperatureLayout.findViewById(R.id.custom_arrow_up_glyph);
        mCustomDownGlyph = (TextView) mTemperatureLayout.findViewById(R.id.custom_arrow_down_glyph);

        mAwaySetpoint = (TextView) mTemperatureLayout.findViewById(R.id.away_setpoint);
        mHomeSetpoint = (TextView) mTemperatureLayout.findViewById(R.id.home_setpoint);
        mSleepSetpoint = (TextView) mTemperatureLayout.findViewById(R.id.sleep_setpoint);
        mCustomSetpoint = (TextView) mTemperatureLayout.findViewById(R.id.custom_setpoint);

        // Standard setpoints are read from the manager by mode code, and the custom one is the
        // value stored for this day and box; each is shown with a degree sign appended.
        mAwaySetpoint.setText(manager.getStandardSetpoint(1) + String.valueOf('\u00B0'));
        mHomeSetpoint.setText(manager.getStandardSetpoint(2) + String.valueOf('\u00B0'));
        mSleepSetpoint.setText(manager.getStandardSetpoint(3) + String.valueOf('\u00B0'));
        mCustomSetpoint.setText(manager.getSetpointAtPosition(mDay, mBox) + String.valueOf('\u00B0'));

        setGlyph(mAwayUpGlyph, '\ue651');
        setGlyph(mHomeUpGlyph, '\ue651');
        setGlyph(mSleepUpGlyph, '\ue651');
        setGlyph(mCustomUpGlyph, '\ue651');

        setGlyph(mAwayDownGlyph, '\ue650');
        setGlyph(mHomeDownGlyph, '\ue650');
        setGlyph(mSleepDownGlyph, '\ue650');
        setGlyph(mCustomDownGlyph, '\ue650');

        setButtonFade(mAwayUpGlyph);
        setButtonFade(mAwayDownGlyph);
        setButtonFade(mHomeUpGlyph);
        setButtonFade(mHomeDownGlyph);
        setButtonFade(mSleepUpGlyph);
        setButtonFade(mSleepDownGlyph);
        setButtonFade(mCustomUpGlyph);
        setButtonFade(mCustomDownGlyph);
    }

    private void initOnClickListeners() {
        // Only the standard modes get selection listeners, on both their setpoint layouts and
        // their circle layouts; custom mode has arrow listeners only, so no tap here switches into
        // or out of custom.
        mAwaySetpointLayout.setOnClickListener(mAwayOnClickListener);
        mHomeSetpointLayout.setOnClickListener(mHomeOnClickListener);
        mSleepSetpointLayout.setOnClickListener(mSleepOnClickListener);

        mAwayImageLayout.setOnClickListener(mAwayOnClickListener);
        mHomeImageLayout.setOnClickListener(mHomeOnClickListener);
        mSleepImageLayout.setOnClickListener(mSleepOnClickListener);

        // Each arrow passes its mode code and its setpoint view; code 0 routes to the custom
        // setpoint at mDay and mBox.
        mAwayUpGlyph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addValue(1, mAwaySetpoint);
            }
        });

        mHomeUpGlyph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addValue(2, mHomeSetpoint);
            }
        });

        mSleepUpGlyph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addValue(3, mSleepSetpoint);
            }
        });

        mCustomUpGlyph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addValue(0, mCustomSetpoint);
            }
        });

        mAwayDownGlyph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subtractValue(1, mAwaySetpoint);
            }
        });

        mHomeDownGlyph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subtractValue(2, mHomeSetpoint);
            }
        });

        mSleepDownGlyph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subtractValue(3, mSleepSetpoint);
            }
        });

        mCustomDownGlyph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subtractValue(0, mCustomSetpoint);
            }
        });
    }

    /**
     * Lowers the setpoint by one only while it is above mMinTemp, then redisplays the manager's
     * value and refreshes that mode's arrows. Example: with mMinTemp at 60, a setpoint of 61
     * becomes 60 and updateArrows then disables the down arrow.
     */
    private void subtractValue(int mode, TextView textView) {
        switch (mode) {
            case 1:
            case 2:
            case 3:
                if (manager.getStandardSetpoint(mode) > mMinTemp) {
                    manager.setStandardSetpoint(mode, manager.getStandardSetpoint(mode) - 1);
                }
                // The text is rewritten even when the guard blocked the change, so the view always
                // shows the value held by the manager.
                textView.setText(String.valueOf(manager.getStandardSetpoint(mode) + String.valueOf('\u00B0')));
                break;
            case 0:
                if (manager.getSetpointAtPosition(mDay, mBox) > mMinTemp) {
                    manager.setCustomSetpoint(mDay, mBox, manager.getSetpointAtPosition(mDay, mBox) - 1);
                }
                // Custom edits go through setCustomSetpoint for this slot only and leave the
                // standard mode setpoints untouched.
                textView.setText(String.valueOf(manager.getSetpointAtPosition(mDay, mBox) + String.valueOf('\u00B0')));
                break;
        }
        updateArrows(mode);
    }

    /**
     * Raises the setpoint by one only while it is below mMaxTemp, then redisplays the stored value
     * and refreshes the arrows. Example: with mMaxTemp at 80, a setpoint of 79 becomes 80 and the
     * up arrow is disabled.
     */
    private void addValue(int mode, TextView textView) {
        switch (mode) {
            case 1:
            case 2:
            case 3:
                if (manager.getStandardSetpoint(mode) < mMaxTemp) {
                    manager.setStandardSetpoint(mode, manager.getStandardSetpoint(mode) + 1);
                }
                textView.setText(String.valueOf(manager.getStandardSetpoint(mode) + String.valueOf('\u00B0')));
                break;
            case 0:
                if (manager.getSetpointAtPosition(mDay, mBox) < mMaxTemp) {
                    manager.setCustomSetpoint(mDay, mBox, manager.getSetpointAtPosition(mDay, mBox) + 1);
                }
                textView.setText(String.valueOf(manager.getSetpointAtPosition(mDay, mBox) + String.valueOf('\u00B0')));
                break;
        }
        updateArrows(mode);
    }

    /**
     * Dims an arrow to half opacity and disables it when the setpoint equals the matching bound,
     * and restores full opacity otherwise. Because the test is exact equality, a value already
     * past a bound leaves that arrow enabled, but the guards in addValue and subtractValue still
     * prevent the step.
     */
    private void updateAwayArrows(){
        if (manager.getStandardSetpoint(1) == mMaxTemp) {
            mAwayUpGlyph.setAlpha(0.5f);
            mAwayUpGlyph.setEnabled(false);
        } else {
            mAwayUpGlyph.setAlpha(1);
            mAwayUpGlyph.setEnabled(true);
        }

        if (manager.getStandardSetpoint(1) == mMinTemp) {
            mAwayDownGlyph.setAlpha(0.5f);
            mAwayDownGlyph.setEnabled(false);
        } else {
            mAwayDownGlyph.setAlpha(1);
            mAwayDownGlyph.setEnabled(true);
        }
    }

    /**
     * Same rule as updateAwayArrows, applied to the home setpoint, code 2.
     */
    private void updateHomeArrows(){
        if (manager.getStandardSetpoint(2) == mMaxTemp) {
            mHomeUpGlyph.setAlpha(0.5f);
            mHomeUpGlyph.setEnabled(false);
        } else {
            mHomeUpGlyph.setAlpha(1);
            mHomeUpGlyph.setEnabled(true);
        }

        if (manager.getStandardSetpoint(2) == mMinTemp) {
            mHomeDownGlyph.setAlpha(0.5f);
            mHomeDownGlyph.setEnabled(false);
        } else {
            mHomeDownGlyph.setAlpha(1);
            mHomeDownGlyph.setEnabled(true);
        }
    }

    /**
     * Dispatches by mode code after a step; codes outside 0 to 3 do nothing.
     */
    public void updateArrows(int setpointType) {
        switch (setpointType) {
            case 0:
                updateCustomArrows();
                break;
            case 1:
                updateAwayArrows();
                break;
            case 2:
                updateHomeArrows();
                break;
            case 3:
                updateSleepArrows();
                break;
        }
    }

    /**
     * Same rule as updateAwayArrows, applied to the sleep setpoint, code 3.
     */
    private void updateSleepArrows(){
        if (manager.getStandardSetpoint(3) == mMaxTemp) {
            mSleepUpGlyph.setAlpha(0.5f);
            mSleepUpGlyph.setEnabled(false);
        } else {
            mSleepUpGlyph.setAlpha(1);
            mSleepUpGlyph.setEnabled(true);
        }

        if (manager.getStandardSetpoint(3) == mMinTemp) {
            mSleepDownGlyph.setAlpha(0.5f);
            mSleepDownGlyph.setEnabled(false);
        } else {
            mSleepDownGlyph.setAlpha(1);
            mSleepDownGlyph.setEnabled(true);
        }
    }

    /**
     * Same rule, applied to the custom setpoint stored at mDay and mBox.
     */
    private void updateCustomArrows() {
        if (manager.getSetpointAtPosition(mDay, mBox) == mMaxTemp) {
            mCustomUpGlyph.setAlpha(0.5f);
            mCustomUpGlyph.setEnabled(false);
        } else {
            mCustomUpGlyph.setAlpha(1);
            mCustomUpGlyph.setEnabled(true);
        }

        if (manager.getSetpointAtPosition(mDay, mBox) == mMinTemp) {
            mCustomDownGlyph.setAlpha(0.5f);
            mCustomDownGlyph.setEnabled(false);
        } else {
            mCustomDownGlyph.setAlpha(1);
            mCustomDownGlyph.setEnabled(true);
        }
    }

    /**
     * Highlights away by showing the heat circle when mScheduleMode is 1 and the cool circle
     * otherwise, showing the arrows and enlarging the text (41 and 18, against 24 and 14 when
     * disabled). It then repaints the calendar for code 1, dims home and sleep and updates the
     * sensor row.
     */
    private void setAwayModeEnabled() {
        if (mScheduleMode == 1) {
            mAwayHeatImage.setVisibility(View.VISIBLE);
        } else {
            mAwayCoolImage.setVisibility(View.VISIBLE);
        }
        mAwayDisabledImage.setVisibility(View.GONE);
        mAwayUpGlyph.setVisibility(View.VISIBLE);
        mAwayDownGlyph.setVisibility(View.VISIBLE);

        mAwaySetpoint.setTextSize(41f);
        mAwayTitle.setTextSize(18f);

        updateCalendarForMode(1);
        setSleepModeDisabled();
        setHomeModeDisabled();
        // Requires mCurrentMode to be 1 already, because the sensor lookup reads it.
        updateRemoteTemperatureSensorsText();
    }

    /**
     * Shows the grey circle and hides both arrows with INVISIBLE rather than GONE, so they keep
     * their space in the layout.
     */
    private void setAwayModeDisabled() {
        mAwayHeatImage.setVisibility(View.GONE);
        mAwayCoolImage.setVisibility(View.GONE);
        mAwayDisabledImage.setVisibility(View.VISIBLE);
        mAwayUpGlyph.setVisibility(View.INVISIBLE);
        mAwayDownGlyph.setVisibility(View.INVISIBLE);

        mAwayTitle.setTextSize(14.0f);
        mAwaySetpoint.setTextSize(24.0f);
    }

    /**
     * Same pattern as setAwayModeEnabled for home, code 2: the calendar is repainted for 2, and
     * away and sleep are dimmed.
     */
    private void setHomeModeEnabled() {
        if (mScheduleMode == 1) {
            mHomeHeatImage.setVisibility(View.VISIBLE);
        } else {
            mHomeCoolImage.setVisibility(View.VISIBLE);
        }
        mHomeDisabledImage.setVisibility(View.GONE);
        mHomeUpGlyph.setVisibility(View.VISIBLE);
        mHomeDownGlyph.setVisibility(View.VISIBLE);

        mHomeSetpoint.setTextSize(41f);
        mHomeTitle.setTextSize(18f);

        updateCalendarForMode(2);
        setAwayModeDisabled();
        setSleepModeDisabled();
        updateRemoteTemperatureSensorsText();
    }

    /**
     * Same pattern as setAwayModeDisabled for the home views.
     */
    private void setHomeModeDisabled() {
        mHomeHeatImage.setVisibility(View.GONE);
        mHomeCoolImage.setVisibility(View.GONE);
        mHomeDisabledImage.setVisibility(View.VISIBLE);
        mHomeUpGlyph.setVisibility(View.INVISIBLE);
        mHomeDownGlyph.setVisibility(View.INVISIBLE);

        mHomeTitle.setTextSize(14.0f);
        mHomeSetpoint.setTextSize(24.0f);
    }

    /**
     * Same pattern as setAwayModeEnabled for sleep, code 3: the calendar is repainted for 3, and
     * away and home are dimmed.
     */
    private void setSleepModeEnabled() {
        if (mScheduleMode == 1) {
            mSleepHeatImage.setVisibility(View.VISIBLE);
        } else {
            mSleepCoolImage.setVisibility(View.VISIBLE);
        }
        mSleepDisabledImage.setVisibility(View.GONE);
        mSleepUpGlyph.setVisibility(View.VISIBLE);
        mSleepDownGlyph.setVisibility(View.VISIBLE);

        mSleepSetpoint.setTextSize(41f);
        mSleepTitle.setTextSize(18f);

        updateCalendarForMode(3);
        setAwayModeDisabled();
        setHomeModeDisabled();
        updateRemoteTemperatureSensorsText();
    }

    /**
     * Same pattern as setAwayModeDisabled for the sleep views.
     */
    private void setSleepModeDisabled() {
        mSleepHeatImage.setVisibility(View.GONE);
        mSleepCoolImage.setVisibility(View.GONE);
        mSleepDisabledImage.setVisibility(View.VISIBLE);
        mSleepUpGlyph.setVisibility(View.INVISIBLE);
        mSleepDownGlyph.setVisibility(View.INVISIBLE);

        mSleepTitle.setTextSize(14.0f);
        mSleepSetpoint.setTextSize(24.0f);
    }

    /**
     * Custom mode replaces the mode picker: the three standard circles, setpoints and titles are
     * removed with GONE, and only the custom column is shown, with its arrows and larger text.
     */
    private void setCustomModeEnabled() {
        if (mScheduleMode == 1) {
            mCustomHeatImage.setVisibility(View.VISIBLE);
        } else {
            mCustomCoolImage.setVisibility(View.VISIBLE);
        }
        mAwayImageLayout.setVisibility(View.GONE);
        mHomeImageLayout.setVisibility(View.GONE);
        mSleepImageLayout.setVisibility(View.GONE);
        mCustomImageLayout.setVisibility(View.VISIBLE);

        mAwaySetpointLayout.setVisibility(View.GONE);
        mHomeSetpointLayout.setVisibility(View.GONE);
        mSleepSetpointLayout.setVisibility(View.GONE);

        mAwayTitleLayout.setVisibility(View.GONE);
        mHomeTitleLayout.setVisibility(View.GONE);
        mSleepTitleLayout.setVisibility(View.GONE);
        mCustomTitleLayout.setVisibility(View.VISIBLE);

        mCustomSetpointLayout.setVisibility(View.VISIBLE);
        mCustomUpGlyph.setVisibility(View.VISIBLE);
        mCustomDownGlyph.setVisibility(View.VISIBLE);
        mCustomSetpoint.setTextSize(41f);
        mCustomTitle.setTextSize(18f);

        // The calendar highlights only this slot and its linked slot instead of every slot of a
        // mode, and other circles keep their inflated drawables.
        updateCalendarForCustom();
        updateRemoteTemperatureSensorsText();
    }

    /**
     * Paints every calendar circle from the dots array: slots whose value equals the mode get that
     * mode's heat or cool drawable, and all others get the disabled one. Rows start at 1, so row 0
     * circles are not repainted here. mModesList must not have more columns than mCalendarList,
     * and no row may exceed 4, or the lookup or setImageDrawable fails.
     */
    private void updateCalendarForMode(int mode) {
        for (int col = 0; col < mModesList.length; col++) {
            for (int j = 1; j < mModesList[col].length; j++) {
                if (mModesList[col][j] == mode) {
                    setDrawableForMode(getCircleForPosition(col, j), mode);
                } else {
                    getCircleForPosition(col, j).setImageDrawable(getResources().
                            getDrawable(R.drawable.circle_drawable_disabled));
                }
            }
        }
    }

    private void updateCalendarForCustom() {
        ImageView box = getCircleForPosition(mDay, mBox);
        if (mScheduleMode == 1) {
            box.setImageDrawable(getResources().getDrawable(R.drawable.circle_drawable_custom_heat));
        } else {
            box.setImageDrawable(getResources().getDrawable(R.drawable.circle_drawable_custom_cool));
        }

        // The first slot of a day and the last slot of the previous day are marked together
        int day = mDay;
        // Example with seven columns: mDay 0 and mBox 0 move day from 0 to 7 and then to 6, so row
        // mNumberOfSetpoints of the Saturday column is painted as well. With two columns the day
        // is not shifted, so box 0 pairs with the last row of the same column.
        if (mBox == 0) {
            if (mNumberOfDays == 7) {
                if (day == 0) {
                    day = mNumberOfDays;
                }
                day--;
            }
            box = getCircleForPosition(day, mNumberOfSetpoints);
            if (mScheduleMode == 1) {
                box.setImageDrawable(getResources().getDrawable(R.drawable.circle_drawable_custom_heat));
            } else {
                box.setImageDrawable(getResources().getDrawable(R.drawable.circle_drawable_custom_cool));
            }
        } else if ((mBox == 4
                && mNumberOfSetpoints == 4) ||
                (mBox == 2
                        && mNumberOfSetpoints == 2)) {
            // The last row (4 with four setpoints, 2 with two) pairs forward with row 0 of the
            // next day. Example: mDay 6 in a seven-column calendar sets day to -1 and then to 0,
            // wrapping to the first column; with two columns the same column is used.
            if (mNumberOfDays == 7) {
                if (day == mNumberOfDays - 1) {
                    day = -1;
                }
                day++;
            }
            box = getCircleForPosition(day, 0);
            if (mScheduleMode == 1) {
                box.setImageDrawable(getResources().getDrawable(R.drawable.circle_drawable_custom_heat));
            } else {
                box.setImageDrawable(getResources().getDrawable(R.drawable.circle_drawable_custom_cool));
            }
        }
    }

    /**
     * Change visibility of modes
     */
    private View.OnClickListener mAwayOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // mCurrentMode is set before enabling because the enable method reads it for the
            // sensor row, and onSaveInstanceState saves it.
            mCurrentMode = 1;
            setAwayModeEnabled();
            setHomeModeDisabled();
            setSleepModeDisabled();
        }
    };
    private View.OnClickListener mHomeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same order as the away listener: the mode code is stored first, then home is shown
            // and the other two are dimmed.
            mCurrentMode = 2;
            setHomeModeEnabled();
            setAwayModeDisabled();
            setSleepModeDisabled();
        }
    };
    private View.OnClickListener mSleepOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same order as the away listener: the mode code is stored first, then sleep is shown
            // and the other two are dimmed.
            mCurrentMode = 3;
            setSleepModeEnabled();
            setAwayModeDisabled();
            setHomeModeDisabled();
        }
    };

    /**
     * Maps a row index to one of the five fixed circle ids in a day column. Rows outside 0 to 4
     * return null, and a column outside mCalendarList throws IndexOutOfBoundsException.
     */
    private ImageView getCircleForPosition(int column, int row) {
        LinearLayout layout = mCalendarList.get(column);
        ImageView view = null;
        switch (row) {
            case 0:
                view = (ImageView) layout.findViewById(R.id.day_row_0);
                break;
            case 1:
                view = (ImageView) layout.findViewById(R.id.day_row_1);
                break;
            case 2:
                view = (ImageView) layout.findViewById(R.id.day_row_2);
                break;
            case 3:
                view = (ImageView) layout.findViewById(R.id.day_row_3);
                break;
            case 4:
                view = (ImageView) layout.findViewById(R.id.day_row_4);
                break;
        }
        return view;
    }

    /**
     * Chooses the heat drawables when mScheduleMode is 1 and the cool ones otherwise; codes other
     * than 1 to 3, including custom 0, leave the image unchanged.
     */
    private void setDrawableForMode(ImageView image, int mode) {
        if (mScheduleMode == 1) {
            switch (mode) {
                case 1:
                    image.setImageDrawable(getResources().getDrawable(R.drawable.circle_drawable_away_heat));
                    break;
                case 2:
                    image.setImageDrawable(getResources().getDrawable(R.drawable.circle_drawable_home_heat));
                    break;
                case 3:
                    image.setImageDrawable(getResources().getDrawable(R.drawable.circle_drawable_sleep_heat));
                    break;
            }
        } else {
            switch (mode) {
                case 1:
                    image.setImageDrawable(getResources().getDrawable(R.drawable.circle_drawable_away_cool));
                    break;
                case 2:
                    image.setImageDrawable(getResources().getDrawable(R.drawable.circle_drawable_home_cool));
                    break;
                case 3:
                    image.setImageDrawable(getResources().getDrawable(R.drawable.circle_drawable_sleep_cool));
                    break;
            }
        }
    }

    @Override
    public PermissionsChecker getPermissionsChecker() {
        // A new ThermostatsPermissionsChecker is built on every call; none is cached in a field.
        return new ThermostatsPermissionsChecker();
    }
}
