/*
 * Shows and edits one thermostat's configuration across three screens in one layout: user settings
 * (screen 1), advanced settings (screen 2) and installation settings (screen 3). mCurrentScreen
 * tracks the screen and initSettings switches between them. The settings come as a
 * GetThermostatSettingsResponse whose configuration map, keyed by numeric configuration ids, is
 * the shared store. Init methods read their starting values from that map, and edit handlers write
 * back through setValueInMap; the fan-on switch uses a separate field of the same settings item
 * instead. Each edit also raises its screen's dirty flag, and those flags decide whether Save
 * shows a warning and whether Cancel or Back asks before leaving. On pause and on save the map is
 * flattened into the response's list and cached; saving queues a SetThermostatSettingsRequest
 * whose success clears the cached settings and closes the fragment.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.activity.MainActivity;
import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.ThermostatBasicHvacConfigurationPermissionsChecker;
import com.lorvirio.alarmmobile.android.util.BrandedDrawables;
import com.lorvirio.alarmmobile.android.util.SlideUpDownAnimationHelper;
import com.lorvirio.alarmmobile.android.view.RangeSeekBar;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseMainActivityTokenRequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.BaseTokenRequest;
import com.lorvirio.alarmmobile.android.webservice.request.GetThermostatSettingsRequest;
import com.lorvirio.alarmmobile.android.webservice.request.SetThermostatSettingsRequest;
import com.lorvirio.alarmmobile.android.webservice.response.GetThermostatSettingsResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetThermostatsListResponse;
import com.lorvirio.alarmmobile.android.webservice.response.SetThermostatSettingsResponse;
import com.lorvirio.alarmmobile.android.webservice.response.ThermostatSettingsConfigurationItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * The Fragment that displays the settings of a specific thermostat.
 */
public class ThermostatSettingsFragment extends AlarmFragment
{
    /**
     * Root of the inflated settings layout. View lookups start here or in one of the three screen
     * frames found inside it, and the configuration rows are re-found on every rebuild, so no row
     * view is kept beyond the fields below.
     */
    private View mLayout;

    /**
     * Full-screen loading panel. onStart shows it only when a fresh download is queued, and
     * hideProgressBar hides it when the settings arrive.
     */
    private RelativeLayout mProgressBar;
    /**
     * The save button's label and spinner are swapped by sendSettings while a request is pending
     * and swapped back by hideProgressSpinner when the send fails.
     */
    private TextView mSaveButtonText;
    private ProgressBar mSaveButtonProgress;

    /**
     * Thermostat list taken from the cache in onCreateView; the per-thermostat settings edited on
     * these screens come from mResponse instead.
     */
    private GetThermostatsListResponse response;
    /**
     * Working copy of the thermostat settings. Init methods read their starting values here and
     * edits land in its configuration map, so this object is what onPause caches and what
     * sendSettings turns into the save request.
     */
    private GetThermostatSettingsResponse mResponse;

    /**
     * Thermostat id from the fragment arguments; doRefresh downloads this thermostat's settings
     * and glyphListener passes it to the help page.
     */
    private int mSelectedThermostatId;
    /**
     * Height of the thermostat-lock dropdown list, captured once by a global layout listener and
     * handed to mDropdownAnim before each toggle. It stays 0 until the first layout pass has
     * measured the list.
     */
    private int mViewHeight;

    /**
     * Visible screen: 1 user, 2 advanced, 3 installation. It drives initSettings,
     * getTitleResource, Back navigation and the help page id, and onSaveInstanceState stores it so
     * recreation returns to the same screen.
     */
    private int mCurrentScreen = 1;

    private LinearLayout mThermostatLockOptions;
    private LinearLayout mSwingOptions;
    private LinearLayout mOvershootOptions;
    private LinearLayout mHeatSetpointOptions;
    private LinearLayout mCoolSetpointOptions;
    private LinearLayout mRecoverySettingLayout;
    private LinearLayout mHvacTypeLayout;
    private LinearLayout mHeatTypeLayout;
    private LinearLayout mThermostatFunctionLayout;
    private LinearLayout mDualFuelLayout;
    private LinearLayout thermostatLockDropdownOptionsLayout;
    private LinearLayout mConfigurableTerminalLayout;
    /**
     * Animation helper for the thermostat-lock dropdown. It is rebuilt on each pass through
     * initThermostatLockOptions, and the dropdown rows read this field when clicked, so they
     * always act on the newest helper.
     */
    private SlideUpDownAnimationHelper mDropdownAnim;
    /**
     * Branding color read in onStart before initSettings runs; the init methods use it to tint
     * controls and build branded backgrounds.
     */
    private int mBrandingColor;
    /**
     * Unit code from the arguments. usesF treats 1 as Fahrenheit, and any other value selects the
     * Celsius label in the setting titles.
     */
    private int mTemperatureUnits;
    /**
     * Pump-stage count last shown by its stepper. The click handlers step this field rather than
     * re-reading the map, and the result is stored under configuration key 3.
     */
    private float mPumpStages;
    private FrameLayout mUserFrameLayout;
    private FrameLayout mAdvancedFrameLayout;
    private FrameLayout mInstallationFrameLayout;

    private FrameLayout mSaveButton;
    /**
     * Values last shown by the swing, overshoot and two differential steppers. Click handlers step
     * these fields and then write them to the map, so each init method reloads its field from the
     * item before wiring the buttons.
     */
    private float overshoot;
    private float swing;
    private float heatingDifferential;
    private float coolingDifferential;
    /**
     * Stage counts last shown by the installation steppers. mHeatStages and mCoolStages are also
     * read together by the heat and cool minus handlers, which refuse to step down while their sum
     * is 1 or less.
     */
    private float mAuxHeatStages;
    private float mCoolStages;
    private float mHeatStages;

    /**
     * Per-screen dirty flags raised by edit handlers. When Save decides which warning to show,
     * installation outranks advanced. Any of the three makes Cancel and Back ask before leaving,
     * and all three survive recreation through the saved state.
     */
    private boolean mChangedUserSettings;
    private boolean mChangedAdvancedSettings;
    private boolean mChangedInstallationSettings;

    private LinearLayout mObTerminalLayout;

    /**
     * Map from sensor id to RtsItem. It is saved and restored across recreation, sendSettings
     * sends the ids of entries marked selected, and leaving through Back sets it to null.
     */
    private HashMap<Integer, RtsItem> mEligibleRtsMap;
    /**
     * Animation helper for the configurable-terminal dropdown, rebuilt on each unlocked pass
     * through initConfigurableTerminalLayout and also used by the locked branch to collapse an
     * open list.
     */
    private SlideUpDownAnimationHelper mConfigDropdownAnim;
    private LinearLayout mConfigDropdownOptionsLayout;
    /**
     * Measured height of the configurable-terminal dropdown list. It is filled the same way as
     * mViewHeight and passed to mConfigDropdownAnim before every open, close or forced collapse.
     */
    private int mConfigViewHeight;
    private LinearLayout mThermostatEnableFanOnLayout;

    /**
     * Inflates the layout and wires Save and Cancel, but loads no settings; onStart does that once
     * the views exist. Restored state (screen, dirty flags, sensor map) replaces the field
     * defaults, so after a rotation the same screen returns with the same pending-change status.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        mLayout = inflater.inflate(R.layout.thermostat_user_settings_fragment, container, false);

        // Arguments may be absent, in which case the thermostat id and unit code keep their
        // default of 0, and usesF then reports Celsius.
        Bundle args = getArguments();

        if (args != null)
        {
            mSelectedThermostatId = args.getInt("SELECTED_THERMOSTAT_ID");
            mTemperatureUnits = args.getInt("TEMPERATURE_UNITS");
        }

        // The keys read here must match those written in onSaveInstanceState. The map cast is
        // unchecked, so whatever was stored under TEMP_SENSORS_LIST has to be a HashMap of
        // RtsItem, or null.
        if (savedInstanceState != null)
        {
            mEligibleRtsMap = (HashMap<Integer, RtsItem>) savedInstanceState.getSerializable("TEMP_SENSORS_LIST");
            mCurrentScreen = savedInstanceState.getInt("CURRENT_SCREEN");
            mChangedUserSettings = savedInstanceState.getBoolean("USER_SETTINGS_CHANGED");
            mChangedAdvancedSettings = savedInstanceState.getBoolean("ADVANCED_SETTINGS_CHANGED");
            mChangedInstallationSettings = savedInstanceState.getBoolean("INSTALLATION_SETTINGS_CHANGED");
        }

        mUserFrameLayout = (FrameLayout) mLayout.findViewById(R.id.user_settings_layout);
        mAdvancedFrameLayout = (FrameLayout) mLayout.findViewById(R.id.advanced_settings_layout);
        mInstallationFrameLayout = (FrameLayout) mLayout.findViewById(R.id.installation_settings_layout);
        mSaveButtonText = (TextView) mLayout.findViewById(R.id.thermostat_settings_apply_button_text);
        mSaveButtonProgress = (ProgressBar) mLayout.findViewById(R.id.thermostat_settings_apply_button_progress);
        mSaveButton = (FrameLayout) mLayout.findViewById(R.id.thermostat_settings_apply_button);
        // Save shows at most one warning. Installation changes take priority, then advanced
        // changes. User-only changes, or no changes at all, go straight to sendSettings without a
        // dialog.
        mSaveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only ask for confirmation if the user has made setting changes on those pages.
                if (mChangedInstallationSettings)
                {
                    // The installation warning's Proceed button calls sendSettings, so the send
                    // waits for the user's confirmation.
                    showFragmentDialog(createInstallationSettingsDialog());
                }
                else if (mChangedAdvancedSettings)
                {
                    showFragmentDialog(createAdvancedSettingsDialog());
                }
                else
                {
                    // No warning is needed here. sendSettings itself closes the fragment when no
                    // settings were ever loaded.
                    sendSettings();
                }
            }
        });

        // Cancel leaves at once when nothing was edited; otherwise it opens the same confirm-leave
        // dialog that Back uses from screen 1.
        TextView mCancelButton = (TextView) mLayout.findViewById(R.id.thermostat_settings_cancel_button);
        mCancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cancel checks all three flags, so an edit made on any screen triggers the
                // confirmation, whichever screen is currently showing.
                if (mChangedUserSettings || mChangedAdvancedSettings || mChangedInstallationSettings)
                {
                    showFragmentDialog(createConfirmLeaveDialog());
                }
                else
                {
                    finishFragment();
                }
            }
        });

        response = getCachedResponse(GetThermostatsListResponse.class);

        mProgressBar = (RelativeLayout) mLayout.findViewById(R.id.loading_panel);

        return mLayout;
    }

    /**
     * Chooses between the network and the cache each time the fragment starts. A download is
     * queued only when the base class reports the cached settings as stale and none are cached.
     * Any cached response, including the edited copy onPause stores, is reused, so unsaved edits
     * reappear after recreation.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        // Read before initSettings, because the init methods tint controls and build branded
        // drawables from this color.
        mBrandingColor = getApplicationInstance().getBrandingColor();

        GetThermostatSettingsResponse cachedResponse = getCachedResponse(GetThermostatSettingsResponse.class);
        if (shouldRefreshCachedResponse(GetThermostatSettingsResponse.class) && cachedResponse == null)
        {
            // The panel stays up until GetThermostatSettingsRequestListener hides it and redraws
            // the screen with the downloaded settings.
            mProgressBar.setVisibility(View.VISIBLE);
            doRefresh();
        }
        else
        {
            // The cached response becomes the working copy directly, so edits continue on the same
            // object that was cached.
            mResponse = cachedResponse;
            initSettings();
        }
    }

    /**
     * Back first walks down the screens (3 to 2, 2 to 1) and rebuilds the one it lands on; only on
     * screen 1 does it consider leaving. Returning false reports that this fragment did not
     * consume the press.
     */
    @Override
    public boolean handleBackButton()
    {
        boolean handled;

        if (mCurrentScreen == 2)
        {
            // The dirty flags are left as they are, so edits made on the deeper screen still count
            // for the Save warning and the leave confirmation.
            mCurrentScreen = 1;
            handled = true;

            initSettings();
        }
        else if (mCurrentScreen == 3)
        {
            mCurrentScreen = 2;
            handled = true;

            initSettings();
        }
        // Only ask for confirmation if the user has made setting changes.
        else if (mChangedUserSettings || mChangedAdvancedSettings || mChangedInstallationSettings)
        {
            handled = true;

            showFragmentDialog(createConfirmLeaveDialog());
        }
        else
        {
            handled = false;

            // The fragment is being left without edits, so the sensor selection is dropped and a
            // later onSaveInstanceState stores null instead of an old selection.
            mEligibleRtsMap = null;
        }

        return handled;
    }

    /**
     * Writes the five values onCreateView reads back. The settings themselves are not stored in
     * the bundle; onPause caches them as a response instead.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putSerializable("TEMP_SENSORS_LIST", mEligibleRtsMap);
        outState.putInt("CURRENT_SCREEN", mCurrentScreen);
        outState.putBoolean("USER_SETTINGS_CHANGED", mChangedUserSettings);
        outState.putBoolean("ADVANCED_SETTINGS_CHANGED", mChangedAdvancedSettings);
        outState.putBoolean("INSTALLATION_SETTINGS_CHANGED", mChangedInstallationSettings);
        super.onSaveInstanceState(outState);
    }

    /**
     * Maps the screen number to its title resource. Any value other than 1 or 2 gets the
     * installation title.
     */
    @Override
    public int getTitleResource()
    {
        return mCurrentScreen == 1 ? R.string.thermostat_user_settings
                : (mCurrentScreen == 2 ? R.string.thermostat_advanced_settings
                        : R.string.thermostat_installation_settings);
    }

    /**
     * Queues a download of the selected thermostat's settings; the listener stores, caches and
     * displays the result. When the selected customer id is -1, nothing is queued.
     */
    @Override
    public void doRefresh()
    {
        int customerId = getSelectedCustomerId();
        if (customerId != -1)
        {
            GetThermostatSettingsRequest request = new GetThermostatSettingsRequest(customerId, mSelectedThermostatId);
            // The listener keeps a reference to its request, as the base listener constructor
            // takes both.
            request.setListener(new GetThermostatSettingsRequestListener(request));

            getApplicationInstance().getRequestProcessor().queueRequest(request);
        }
    }

    /**
     * Cache the existing response on pause, so the same data is displayed again when the fragment is recreated.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        // The map holds the edits, so it is copied into the list before caching to keep the cached
        // list in step with them. Without a loaded response there is nothing to cache.
        if (mResponse != null)
        {
            mResponse.getThermostatSettingsItem().setThermostatSettingsConfigurationList(hashMapToArrayList());
            cacheResponse(mResponse);
        }
    }

    @Override
    public boolean hasGlyph()
    {
        return true;
    }

    /**
     * Fixed glyph character for this fragment; glyphListener supplies what tapping it does and
     * glyphAccessibilityResource its description.
     */
    @Override
    public char fragmentGlyph()
    {
        return '\ue608';
    }

    @Override
    public int glyphAccessibilityResource()
    {
        return R.string.thermostat_settings_help;
    }

    /**
     * Opens the help web page for the screen that is showing: SETTINGS_PAGE_ID carries
     * mCurrentScreen (1 to 3) and THERMOSTAT_ID the selected thermostat. A new listener and help
     * fragment are created for each call and tap.
     */
    @Override
    public View.OnClickListener glyphListener()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                WebViewThermostatSettingsHelpFragment frag = new WebViewThermostatSettingsHelpFragment();

                Bundle args = new Bundle();
                args.putInt("THERMOSTAT_ID", mSelectedThermostatId);
                args.putInt("SETTINGS_PAGE_ID", mCurrentScreen);
                frag.setArguments(args);

                startNewFragment(frag, true);
            }
        };
    }

    @Override
    public boolean hasTitle()
    {
        return true;
    }

    /**
     * A new checker is created on each call; it is the basic HVAC configuration permission checker
     * for this fragment.
     */
    @Override
    public PermissionsChecker getPermissionsChecker()
    {
        return new ThermostatBasicHvacConfigurationPermissionsChecker();
    }

    @Override
    public int getMenuTitleResource()
    {
        return R.string.menu_thermostats;
    }

    /**
     * Marks the first option of a two-option toggle as chosen: white text and selected state on
     * first_item, card text color and unselected on second_item. It only changes appearance;
     * callers write the value to the map themselves.
     */
    protected void setFirstButtonClicked(LinearLayout layout)
    {
        TextView firstButton = (TextView) layout.findViewById(R.id.first_item);
        TextView secondButton = (TextView) layout.findViewById(R.id.second_item);

        firstButton.setTextColor(Color.WHITE);
        firstButton.setSelected(true);
        secondButton.setTextColor(getResources().getColor(R.color.card_text_color));
        secondButton.setSelected(false);
    }

    /**
     * Mirror of setFirstButtonClicked for the second option. It is used both when showing the
     * loaded value and inside click handlers, so the highlighted button follows the last click.
     */
    protected void setSecondButtonClicked(LinearLayout layout)
    {
        TextView firstButton = (TextView) layout.findViewById(R.id.first_item);
        TextView secondButton = (TextView) layout.findViewById(R.id.second_item);

        secondButton.setTextColor(Color.WHITE);
        secondButton.setSelected(true);
        firstButton.setTextColor(getResources().getColor(R.color.card_text_color));
        firstButton.setSelected(false);
    }

    /**
     * Will check if thermostat current setting fits between acceptable min and max, clamps it if not
     *
     * @param selectedValue thermostat current setting value
     * @param minValue acceptable min value
     * @param maxValue acceptable max value
     * @return max if selected value is above both bounds, min if it is below both, the selected value otherwise
     */
    protected float ensureValueInBounds(float selectedValue, float minValue, float maxValue)
    {
        // Each test needs the value to lie beyond both bounds, and the result is returned
        // unchanged otherwise; the init methods use it so sliders and steppers start inside the
        // item's range.
        float valueToReturn;

        // make sure current value is between the min and max values for the range seekbar
        if (selectedValue > minValue && selectedValue > maxValue)
        {
            // Example with min 40 and max 90: a selected value of 95 exceeds both and becomes 90.
            valueToReturn = maxValue;
        }
        else if (selectedValue < minValue && selectedValue < maxValue)
        {
            // With the same bounds, 30 is below both and becomes 40, while 60 passes both tests
            // and is returned as 60.
            valueToReturn = minValue;
        }
        else
        {
            valueToReturn = selectedValue;
        }

        return valueToReturn;
    }

    /**
     * Adds to the value provided in 'value' if add is true, subtracts if add is false. The step size is provided as 'step'.
     * Only steps up while below max and only steps down while above min. Send the value to the given TextView
     *
     * @param value current value
     * @param min minimum possible value
     * @param max maximum possible value
     * @param step size by which value should be increased/decreased
     * @param add true to increase value by step, false to decrease value by step
     * @param viewToModify view that displays the new value
     * @param isFloat param to tell us whether or not the view uses float or ints
     * @return new value after addition of subtraction
     */
    protected float addSubtractPoint(float value, float min, float max, float step, boolean add, TextView viewToModify,
            boolean isFloat)
    {
        // The bound is compared with the value before the step is applied. With min 0, max 3 and
        // step 1, a value of 2 becomes 3 on add, a further add leaves 3, and a subtract from 0
        // leaves 0.
        if (add)
        {
            if (value < max)
            {
                value = value + step;
            }
        }
        else
        {
            if (value > min)
            {
                value = value - step;
            }
        }

        // The text is refreshed on every call, even when no step was taken. The integer form
        // truncates through an int cast, so 2.0 shows as "2"; the float form uses Float.toString,
        // so 1.5 shows as "1.5".
        if (isFloat)
        {
            viewToModify.setText(Float.toString(value));
        }
        else
        {
            viewToModify.setText(Integer.toString((int) value));
        }

        return value;
    }

    /**
     * Reads the item's read/write code: 1 and 2 allow writing, while 0 and any other code do not.
     * A null item counts as not writable, so its control is greyed out or left without listeners.
     */
    protected boolean itemHasWritePermission(ThermostatSettingsConfigurationItem item)
    {
        boolean hasReadWritePermission = false;

        if (item != null)
        {
            switch (item.getReadWrite())
            {
                case 1:
                case 2:
                    hasReadWritePermission = true;
                    break;
            }
        }

        return hasReadWritePermission;
    }

    /**
     * Read counterpart: codes 0 and 2 allow reading, so code 1 passes the write check but not this
     * one. Init methods test this before building a map-backed control, and a null item gives
     * false, so the control is not built.
     */
    protected boolean itemHasReadPermission(ThermostatSettingsConfigurationItem item)
    {
        boolean hasReadPermission = false;

        if (item != null)
        {
            switch (item.getReadWrite())
            {
                case 0:
                case 2:
                    hasReadPermission = true;
                    break;
            }
        }

        return hasReadPermission;
    }

    /**
     * True only for unit code 1. The title builders use it to append the Fahrenheit label instead
     * of the Celsius one.
     */
    protected boolean usesF()
    {
        return mTemperatureUnits == 1;
    }

    /**
     * Collects the map's items into a new list in the map's key iteration order, so the list
     * carries whatever setValueInMap wrote. onPause and sendSettings call it right before caching,
     * and mResponse must be non-null.
     */
    protected ArrayList<ThermostatSettingsConfigurationItem> hashMapToArrayList()
    {
        Set<Integer> keys = mResponse.getThermostatSettingsItem().getThermostatSettingsConfigurationMap().keySet();
        ArrayList<ThermostatSettingsConfigurationItem> list = new ArrayList<ThermostatSettingsConfigurationItem>();

        for (Integer key : keys)
        {
            ThermostatSettingsConfigurationItem item =
                    mResponse.getThermostatSettingsItem().getThermostatSettingsConfigurationMap().get(key);
            list.add(item);
        }

        return list;
    }

    /**
     * Set the selected value of the item inside the HashMap
     *
     * @param key configuration key of the item
     * @param value Value to replace the old selected value
     */
    protected void setValueInMap(int key, float value)
    {
        // The key must be present, because the looked-up item is used without a null check. The
        // edit lands on the item held by the map, which hashMapToArrayList later gathers for
        // caching and sending.
        ThermostatSettingsConfigurationItem itemToEdit =
                mResponse.getThermostatSettingsItem().getThermostatSettingsConfigurationMap().get(key);
        itemToEdit.setSelectedValue(value);
    }

    /*
     * hides the spinner for loading data
     */
    private void hideProgressBar()
    {
        // Posted to the UI thread because it changes a view and is called from the settings
        // download listener.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Central redraw entry, reached from onStart, the download listener, Back handling and the two
     * screen-entry rows. Each screen builder re-finds its views and replaces listeners, so calling
     * it again redraws from the map without losing edits. Unknown screen values draw nothing.
     */
    private void initSettings()
    {
        switch (mCurrentScreen)
        {
            case 1:
                initUserSettings();
                break;
            case 2:
                initAdvancedSettings();
                break;
            case 3:
                initInstallationSettings();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the user-screen controls from mResponse, then shows only the user frame. Running it
     * again after returning from screen 2 rebuilds each row from the map, which still holds
     * earlier edits.
     */
    private void initUserSettings()
    {
        initThermostatLockOptions();
        initSwingOptions();
        initOvershootOptions();
        initHeatSetpointOptions();
        initCoolSetpointOptions();
        initAdvancedSettingsLayout();
        // Refreshes the title after mCurrentScreen has been set, so getTitleResource reports the
        // user title.
        updateTitle();

        mUserFrameLayout.setVisibility(View.VISIBLE);
        mAdvancedFrameLayout.setVisibility(View.GONE);
        mInstallationFrameLayout.setVisibility(View.GONE);
    }

    /**
     * Builds the advanced screen. Several rows depend on the HVAC type (key 1) and stage counts
     * (keys 2 and 3) edited on the installation screen, so going Back from screen 3 rebuilds this
     * screen with those edits applied.
     */
    private void initAdvancedSettings()
    {
        initHeatingDifferentialLayout();
        initCoolingDifferentialLayout();
        initRecoverySettingsLayout();
        initCalibrationTemperatureLayout();
        initHeatStagingDelayLayout();
        initCoolStagingDelayLayout();
        initFanCirculationPeriodLayout();
        initFanCirculationDutyCycleLayout();
        initFanPurgeTimeLayout();
        initFanOnControlLayout();
        initCompressorDelayLayout();
        initThermostatFunctionLayout();
        initDualFuelLayout();
        initInstallationSettingsLayout();
        updateTitle();

        mUserFrameLayout.setVisibility(View.GONE);
        mAdvancedFrameLayout.setVisibility(View.VISIBLE);
        mInstallationFrameLayout.setVisibility(View.GONE);
    }

    /**
     * Builds the installation screen. The stage rows are grouped in initStages because HVAC-type
     * and stage clicks call it again to re-decide which rows are visible.
     */
    private void initInstallationSettings()
    {
        initHeatTypeLayout();
        initHvacTypeLayout();
        initStages();
        updateTitle();

        mUserFrameLayout.setVisibility(View.GONE);
        mAdvancedFrameLayout.setVisibility(View.GONE);
        mInstallationFrameLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The configurable terminal runs last, so its lock test on key 2 sees the stage values that
     * the stage rows above it have just clamped and written back.
     */
    private void initStages()
    {
        initHeatStagesLayout();
        initCoolStagesLayout();
        initPumpStagesLayout();
        initAuxHeatStagesLayout();
        initOBTerminalLayout();
        initConfigurableTerminalLayout();
    }

    /**
     * Will inflate the set the default options of the Thermostat Lock to the 'value_item' textview and
     * create the dropdown options to select from.
     */
    private void initThermostatLockOptions()
    {
        // Key 19 backs the lock setting. Without read permission on it, this method changes
        // nothing, and the row keeps the visibility it was inflated with.
        final ThermostatSettingsConfigurationItem item =
                mResponse.getThermostatSettingsItem().getThermostatSettingsConfigurationMap()
                        .get(19);
        mThermostatLockOptions = (LinearLayout) mLayout.findViewById(R.id.thermostat_thermostat_lock_options_layout);

        if (itemHasReadPermission(item))
        {
            mThermostatLockOptions.setVisibility(View.VISIBLE);

            TextView title = (TextView) mThermostatLockOptions.findViewById(R.id.settings_title);
            title.setText(getString(R.string.thermostat_lock));

            thermostatLockDropdownOptionsLayout =
                    (LinearLayout) mThermostatLockOptions.findViewById(R.id.list_layout);

            final TextView arrowGlyph = (TextView) mThermostatLockOptions.findViewById(R.id.arrow_glyph);
            final LinearLayout arrowGlyphLayout =
                    (LinearLayout) mThermostatLockOptions.findViewById(R.id.arrow_glyph_layout);
            setGlyph(arrowGlyph, '\ue65c');

            final TextView valueItem = (TextView) mThermostatLockOptions.findViewById(R.id.value_item);

            // Maps the stored code to its label: 0, 1 and 2 each have one, and any other code
            // leaves the label's previous text in place.
            switch((int)item.getSelectedValue()){

                case 0:
                    valueItem.setText(getString(R.string.disabled));
                    break;

                case 1:
                    valueItem.setText(getString(R.string.full));
                    break;

                case 2:
                    valueItem.setText(getString(R.string.partial));
                    break;

            }
            valueItem.setSelected(true);
            arrowGlyph.setSelected(true);
            // The arrow gets the branded right-toggle shape and the value the branded left-button
            // shape; the open animation later swaps the value to a dropdown-top shape.
            arrowGlyphLayout.setBackgroundDrawable(BrandedDrawables
                    .getBackgroundButtonToggleRightBrandedDrawable(getResources(),mBrandingColor));
            valueItem.setBackgroundDrawable(BrandedDrawables
                    .getBackgroundButtonLeftBrandedDrawable(getResources(),mBrandingColor));
            thermostatLockDropdownOptionsLayout.setBackgroundDrawable(BrandedDrawables
                    .getBackgroundButtonDropdownBrandedDrawable(getResources(),mBrandingColor));
            // measurements for thermostat lock
            ScrollView scroll = (ScrollView) mUserFrameLayout.findViewById(R.id.user_settings_scrollview);
            // add everything to the animation helper so it knows what to open and close
            mDropdownAnim = new SlideUpDownAnimationHelper(thermostatLockDropdownOptionsLayout, arrowGlyph,
                    arrowGlyph, scroll, mThermostatLockOptions);

            // measures the dropdown options for thermostat lock
            if (thermostatLockDropdownOptionsLayout.getChildCount() == 0)
            {
                // Only on the first build: the list is made visible so the next layout pass
                // measures it, and the listener records that height, unregisters itself and hides
                // the list again. The rows are added at the end of this method, before that pass
                // runs, so the measured height includes them.
                thermostatLockDropdownOptionsLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener()
                        {
                            @Override
                            public void onGlobalLayout()
                            {
                                // Passes that report zero height are ignored, so the listener
                                // waits for a real measurement instead of storing 0 and detaching.
                                if (thermostatLockDropdownOptionsLayout.getHeight() > 0)
                                {
                                    mViewHeight = thermostatLockDropdownOptionsLayout.getHeight();

                                    // Removing the listener inside its own callback keeps later
                                    // layouts from re-measuring and hiding the list after it has
                                    // been opened.
                                    thermostatLockDropdownOptionsLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                                    thermostatLockDropdownOptionsLayout.setVisibility(View.GONE);
                                }
                            }
                        });
                // Must follow the listener registration. A GONE view is not laid out and keeps
                // zero height, so the listener would never record a size.
                thermostatLockDropdownOptionsLayout.setVisibility(View.VISIBLE);
            }

            // 'selects' the linear layout to initiate the arrow glyph changes (font color)
            thermostatLockDropdownOptionsLayout.setSelected(true);

            // create the listeners for the animations to open and close the dropdown views
            Animation.AnimationListener openListener = new Animation.AnimationListener()
            {
                // The value switches to the dropdown-top background as soon as opening starts; the
                // close listener restores the left-button background only once closing has
                // finished.
                @Override
                public void onAnimationStart(Animation animation)
                {
                    valueItem.setBackgroundDrawable(BrandedDrawables
                            .getBackgroundButtonDropdownTopBrandedDrawable(getResources(),mBrandingColor));
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {

                }

            };
            Animation.AnimationListener closeListener = new Animation.AnimationListener()
            {

                @Override
                public void onAnimationStart(Animation animation)
                {

                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    valueItem.setBackgroundDrawable(BrandedDrawables
                            .getBackgroundButtonLeftBrandedDrawable(getResources(),mBrandingColor));
                }
            };

            // allocates the open and close listeners to the animation helper
            mDropdownAnim.setOpenAnimationListener(openListener);
            mDropdownAnim.setCloseAnimationListener(closeListener);

            // set the arrow glyph visible and white font with white border
            arrowGlyph.setTextColor(Color.WHITE);
            arrowGlyph.setVisibility(View.VISIBLE);
            arrowGlyphLayout.setSelected(true);

            // Opening the list depends on hasWritePermission(16) alone. When it fails, the arrow
            // gets no click listener, so the list stays closed and the greyed styling below only
            // shows that.
            if(hasWritePermission(16)) {
                //click listener for the arrow glyph that will open and close the dropdown (slide down, slide up)
                arrowGlyph.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // set the height of the collapsed view
                        mDropdownAnim.setHeight(mViewHeight);

                        // perform either the open or close animation
                        mDropdownAnim.performAnimation();
                    }
                });
            }else{
                //Disable everything if the user does not have thermostat settings write permission
                valueItem.setEnabled(false);
                arrowGlyphLayout.setEnabled(false);
                valueItem.setTextColor(getResources().getColor(R.color.disabled_unselected_gray_text));
                arrowGlyphLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_toggle_button_right_dark));
            }

            // Rows are added once. On later rebuilds the existing rows and their listeners are
            // kept, and since those listeners read mDropdownAnim when clicked, they drive the
            // helper created by the latest rebuild.
            if (thermostatLockDropdownOptionsLayout.getChildCount() == 0)
            {
                initThermostatLockDropdownOptions();
            }
        }
    }

    /**
     * Adds one row per code from 0 up to the item's max value inclusive; a max of 2 gives three
     * rows. Codes 0 to 2 get labels, and a higher code gets a row with no text set that still
     * stores its own number. Picking a row closes the list, copies its text to the value label,
     * writes the code to key 19 and marks user settings changed.
     */
    private void initThermostatLockDropdownOptions()
    {
        final ThermostatSettingsConfigurationItem item =
                mResponse.getThermostatSettingsItem().getThermostatSettingsConfigurationMap()
                        .get(19);
        LayoutInflater inflater =
                (LayoutInflater) getMainActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // add the appropriate amount of views to the list layout to hold the dropdown options
        for (int i = 0; i <= (int)item.getMaxValue(); i++)
        {
            // Each row gets its own final copy of the code, so each click handler stores the value
            // of the row that was tapped.
            final int value;
            final TextView view =
                    (TextView) inflater.inflate(R.layout.thermostat_dropdown_text_layout,
                            thermostatLockDropdownOptionsLayout, false);

            //Each setting corresponds to a value to be uploaded
            switch (i){
                case 0:
                    view.setText(getString(R.string.disabled));
                    value = 0;
                    break;

                case 1:
                    view.setText(getString(R.string.full));
                    value = 1;
                    break;

                case 2:
                    view.setText(getString(R.string.partial));
                    value = 2;
                    break;

                default:
                    value = i;
                    break;
            }

            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // opens and closes the dropdown menu
                    mDropdownAnim.setHeight(mViewHeight);
                    // The tap toggles the list, which is open at that moment, so it closes; the
                    // height is set again because the helper may have been rebuilt since the last
                    // toggle.
                    mDropdownAnim.performAnimation();

                    // initiates the setter function for the dropdown text value
                    setThermostatLockText(String.valueOf(view.getText()));
                    // Stores the numeric code, not the label text, so the map receives 0, 1 or 2
                    // for the labelled rows.
                    setValueInMap(19, value);

                    // sets settings changed flag as TRUE
                    mChangedUserSettings = true;
                }
            });

            // add the view to the list layout that holds the dropdown options
            thermostatLockDropdownOptionsLayout.addView(view);
        }
    }

    /**
     * Updates the collapsed label only; the caller writes the matching code to the map separately.
     */
    private void setThermostatLockText(String text)
    {
        TextView valueItem = (TextView) mThermostatLockOptions.findViewById(R.id.value_item);
        valueItem.setText(text);
    }

    /**
     * Builds the swing stepper from key 6. The shown value is clamped into the item's range, but
     * the clamped value reaches the map only on the first click. Each click steps by the item's
     * increment, stores the result under key 6 and marks user settings changed.
     */
    private void initSwingOptions()
    {
        final ThermostatSettingsConfigurationItem item =
                mResponse.getThermostatSettingsItem().getThermostatSettingsConfigurationMap()
                        .get(6);
        mSwingOptions = (LinearLayout) mLayout.findViewById(R.id.thermostat_swing_options_layout);

        if (itemHasReadPermission(item))
        {
            mSwingOptions.setVisibility(View.VISIBLE);

            initSwingText();

            final TextView valueItem = (TextView) mSwingOptions.findViewById(R.id.value_item);

            //check if the swing value is within the min and max parameters
            swing = ensureValueInBounds(item.getSelectedValue(), item.getMinValue(), item.getMaxValue());
            valueItem.setText(Float.toString(swing));

            final TextView minusButton = (TextView) mSwingOptions.findViewById(R.id.minus_item);
            final TextView plusButton = (TextView) mSwingOptions.findViewById(R.id.plus_item);
            final View divider = mSwingOptions.findViewById(R.id.plus_minus_divider);

            // The value gets a single-button background and the minus and plus buttons left and
            // right shapes, so together they look like one three-part control.
            valueItem.setBackgroundDrawable(BrandedDrawables.getBackgroundButtonSingleBrandedDrawable(getResources(),
                    mBrandingColor));
            minusButton.setBackgroundDrawable(BrandedDrawables.getBackgroundButtonLeftBrandedDrawable(getResources(),
                    mBrandingColor));
            plusButton.setBackgroundDrawable(BrandedDrawables.getBackgroundButtonRightBrandedDrawable(getResources(),
                    mBrandingColor));
            divider.setBackgroundColor(getApplicationInstance().getBrandingColor());

            // Editing needs both the item's own write code and the fragment-level check. If either
            // fails, the buttons, value and divider are greyed and no listeners are attached, so
            // the value cannot change.
            if (itemHasWritePermission(item) && hasWritePermission(16))
            {
                minusButton.setTextColor(getApplicationInstance().getBrandingColor());
                minusButton.setSelected(true);
                plusButton.setTextColor(getApplicationInstance().getBrandingColor());
                plusButton.setSelected(true);

                minusButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Example with min 0.5, max 3, step 0.5 and swing 1.0: minus gives 0.5 and
                        // shows "0.5"; another minus leaves 0.5 because it is not above min.
                        swing =
                                addSubtractPoint(swing, item.getMinValue(), item.getMaxValue(),
                                        item.getStepIncrementValue(), false, valueItem, true);

                        setValueInMap(6, swing);

                        mChangedUserSettings = true;
                    }
                });
                plusButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        swing =
                                addSubtractPoint(swing, item.getMinValue(), item.getMaxValue(),
                                        item.getStepIncrementValue(), true, valueItem, true);

                        setValueInMap(6, swing);

                        mChangedUserSettings = true;
                    }
                });
            }
            else
            {
                valueItem.setEnabled(false);
                plusButton.setEnabled(false);
                minusButton.setEnabled(false);
                plusButton.setTextColor(getResources().getColor(R.color.disabled_unselected_gray_text));
                minusButton.setTextColor(getResources().getColor(R.color.disabled_unselected_gray_text));
                valueItem.setTextColor(getResources().getColor(R.color.disabled_unselected_gray_text));
                divider.setBackgroundColor(getResources().getColor(R.color.sliding_history_row_background));
            }
        }
    }

    /**
     * Builds the title as the swing label, then the unit label chosen by usesF in parentheses. The
     * overshoot, setpoint, differential and calibration titles follow the same pattern.
     */
    private void initSwingText()
    {
        TextView v = (TextView) mSwingOptions.findViewById(R.id.settings_title);

        StringBuilder sb = new StringBuilder();

        sb.append(getString(R.string.swing)).append(" (");

        if (usesF())
        {
            sb.append(getString(R.string.display_units_f)).append(")");
        }
        else
        {
            sb.append(getString(R.string.display_units_c)).append(")");
        }

        v.setText(sb.toString());
    }

    /**
     * Same stepper pattern as swing, backed by key 7 and the overshoot field. The value shown is
     * clamped, and edits mark user settings changed.
     */
    private void initOvershootOptions()
    {
        final ThermostatSettingsConfigurationItem item =
                mResponse.getThermostatSettingsItem().getThermostatSettingsConfigurationMap()
                        .get(7);
        mOvershootOptions = (LinearLayout) mLayout.findViewById(R.id.thermostat_overshoot_options_layout);

        if (itemHasReadPermission(item))
        {
            mOvershootOptions.setVisibility(View.VISIBLE);

            initOvershootText();

            final TextView valueItem = (TextView) mOvershootOptions.findViewById(R.id.value_item);

            // Example with range 0 to 2: a stored 2.5 is clamped and shown as "2.0" until the
            // first click writes it back.
            overshoot = ensureValueInBounds(item.getSelectedValue(), item.getMinValue(), item.getMaxValue());
            valueItem.setText(Float.toString(overshoot));

            final TextView minusButton = (TextView) mOvershootOptions.findViewById(R.id.minus_item);
            final TextView plusButton = (TextView) mOvershootOptions.findViewById(R.id.plus_item);
            final View divider = mOvershootOptions.findViewById(R.id.plus_minus_divider);

            valueItem.setBackgroundDrawable(BrandedDrawables.getBackgroundButtonSingleBrandedDrawable(getResources(),
                    mBrandingColor));
            minusButton.setBackgroundDrawable(BrandedDrawables.getBackgroundButtonLeftBrandedDrawable(getResources(),
                    mBrandingColor));
            plusButton.setBackgroundDrawable(BrandedDrawables.getBackgroundButtonRightBrandedDrawable(getResources(),
                    mBrandingColor));
            divider.setBackgroundColor(getApplicationInstance().getBrandingColor());

            // As with swing, both the item's write code and the fragment-level check are required;
            // otherwise the row is greyed and inert.
            if (itemHasWritePermission(item) && hasWritePermission(16))
            {
                minusButton.setSelected(true);
                minusButton.setTextColor(getApplicationInstance().getBrandingColor());
                plusButton.setSelected(true);
                plusButton.setTextColor(getApplicationInstance().getBrandingColor());

                minusButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        overshoot =
                                addSubtractPoint(overshoot, item.getMinValue(), item.getMaxValue(),
                                        item.getStepIncrementValue(), false, valueItem, true);

                        setValueInMap(7, overshoot);

                        mChangedUserSettings = true;
                    }
                });
                plusButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        overshoot =
                                addSubtractPoint(overshoot, item.getMinValue(), item.getMaxValue(),
                                        item.getStepIncrementValue(), true, valueItem, true);

                        setValueInMap(7, overshoot);

                        mChangedUserSettings = true;
                    }
                });
            }
            else
            {
                valueItem.setEnabled(false);
                plusButton.setEnabled(false);
                minusButton.setEnabled(false);
                plusButton.setTextColor(getResources().getColor(R.color.disabled_unselected_gray_text));
                minusButton.setTextColor(getResources().getColor(R.color.disabled_unselected_gray_text));
                valueItem.setTextColor(getResources().getColor(R.color.disabled_unselected_gray_text));
                divider.setBackgroundColor(getResources().getColor(R.color.sliding_history_row_background));
            }
        }
    }

    private void initOvershootText()
    {
        TextView v = (TextView) mOvershootOptions.findViewById(R.id.settings_title);

        StringBuilder sb = new StringBuilder();

        sb.append(getString(R.string.overshoot)).append(" (");

        if (usesF())
        {
            sb.append(getString(R.string.display_units_f)).append(")");
        }
        else
        {
            sb.append(getString(R.string.display_units_c)).append(")");
        }

        v.setText(sb.toString());
    }

    /**
     * Builds a two-thumb seek bar from two items. Key 16 supplies the lower thumb and the bar's
     * minimum, and key 15 the upper thumb and the bar's maximum. Both must be readable to fill the
     * row, and both writable, plus the fragment-level check, to edit it.
     */
    private void initHeatSetpointOptions()
    {
        final ThermostatSettingsConfigurationItem minItem =
                mResponse.getThermostatSettingsItem().getThermostatSettingsConfigurationMap()
                        .get(16);
        ThermostatSettingsConfigurationItem maxItem =
                mResponse.getThermostatSettingsItem().getThermostatSettingsConfigurationMap()
                        .get(15);
        mHeatSetpointOptions = (LinearLayout) mLayout.findViewById(R.id.thermostat_heat_setpoint_layout);

        if (itemHasReadPermission(minItem) && itemHasReadPermission(maxItem))
        {
            mHeatSetpointOptions.setVisibility(View.VISIBLE);

            initHeatSetpointText();

            final RangeSeekBar<Integer> rsb =
                    (RangeSeekBar<Integer>) mHeatSetpointOptions.findViewById(R.id.range_seekbar);

            // The bar spans from the lower item's minimum to the upper item's maximum, truncated
            // to int; a minimum of 40.5 becomes 40.
            rsb.setRangeValues((int) minItem.getMinValue(), (int) maxItem.getMaxValue());

            rsb.setTextColor(getResources().getColor(R.color.card_text_color));
            rsb.setColor(mBrandingColor);

            // Both thumbs are clamped against the combined range. With a bar of 40 to 90, a stored
            // lower value of 35 starts at 40 and an upper value of 95 starts at 90.
            int selectedMinValue =
                    (int) ensureValueInBounds(minItem.getSelectedValue(), minItem.getMinValue(), maxItem.getMaxValue());
            int selectedMaxValue =
                    (int) ensureValueInBounds(maxItem.getSelectedValue(), minItem.getMinValue(), maxItem.getMaxValue());

            rsb.setSelectedMinValue(selectedMinValue);
            rsb.setSelectedMaxValue(selectedMaxValue);
            if (itemHasWritePermission(minItem) && itemHasWritePermission(maxItem)
                    && hasWritePermission(16))
            {
                // Values are written only when the finger lifts. The listener returns false, so
                // the seek bar still gets every event and moves its thumbs. It runs before the bar
                // handles that same release, so the values it reads are those left by the last
                // move.
                rsb.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        if (event.getAction() == MotionEvent.ACTION_UP)
                        {
                            // The upper thumb goes to key 15 and the lower to key 16, matching the
                            // way the range was built.
                            setValueInMap(15, (float) rsb.getSelectedMaxValue());
                            setValueInMap(16, (float) rsb.getSelectedMinValue());

                            mChangedUserSettings = true;
                        }
                        return false;
                    }
                });
            }
            else
            {
                // A disabled bar keeps the loaded thumbs but ignores touches, so no listener is
                // needed in this branch.
                rsb.setEnabled(false);
            }

            rsb.invalidate();
        }
    }

    private void initHeatSetpointText()
    {
        TextView v = (TextView) mHeatSetpointOptions.findViewById(R.id.settings_title);

        StringBuilder sb = new StringBuilder();

        sb.append(getString(R.string.heat_setpoint)).append(" (");

        if (usesF())
        {
            sb.append(getString(R.string.display_units_f)).append(")");
        }
        else
        {
            sb.append(getString(R.string.display_units_c)).append(")");
        }

        v.setText(sb.toString());
    }

    /**
     * Same two-thumb bar as the heat setpoint, built from key 18 (lower thumb and bar minimum) and
     * key 17 (upper thumb and bar maximum), with edits marking user settings changed.
     */
    private void initCoolSetpointOptions()
    {
        final ThermostatSettingsConfigurationItem minItem =
                mResponse.getThermostatSettingsItem().getThermostatSettingsConfigurationMap()
                        .get(18);
        ThermostatSettingsConfigurationItem maxItem =
                mResponse.getThermostatSettingsItem().getThermostatSettingsConfigurationMap()
                        .get(17);
        mCoolSetpointOptions = (LinearLayout) mLayout.findViewById(R.id.thermostat_cool_setpoint_layout);

        if (itemHasReadPermission(minItem) && itemHasReadPermission(maxItem))
        {
            mCoolSetpointOptions.setVisibility(View.VISIBLE);

            initCoolSetpointText();

            final RangeSeekBar<Integer> rsb =
                    (RangeSeekBar<Integer>) mCoolSetpointOptions.findViewById(R.id.range_seekbar);

            rsb.setRangeValues((int) minItem.getMinValue(), (int) maxItem.getMaxValue());

            rsb.setTextColor(getResources().getColor(R.color.card_text_color));
            rsb.setColor(mBrandingColor);

            // Thumbs are clamped against the bar's combined range in the same way as the heat
            // setpoint, then truncated to int.
            int selectedMinValue =
                    (int) ensureValueInBounds(minItem.getSelectedValue(), minItem.getMinValue(), maxItem.getMaxValue());
            int selectedMaxValue =
                    (int) ensureValueInBounds(maxItem.getSelectedValue(), minItem.getMinValue(), maxItem.getMaxValue());

            rsb.setSelectedMinValue(selectedMinValue);
            rsb.setSelectedMaxValue(selectedMaxValue);

            if (itemHasWritePermission(minItem) && itemHasWritePermission(maxItem)
                    && hasWritePermission(16))
            {
                rsb.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        if (event.getAction() == MotionEvent.ACTION_UP)
                        {
                            // performClick reports the release as a click, the usual companion to
                            // a custom OnTouchListener so accessibility services see the gesture.
                            v.performClick();

                            // Key 17 receives the upper thumb and key 18 the lower, matching how
                            // the bar's range was set up.
                            setValueInMap(17, (float) rsb.getSelectedMaxValue());
                            setValueInMap(18, (float) rsb.getSelectedMinValue());

                            mChangedUserSettings = true;
                        }
                        return false;
                    }
                });
            }
            else
            {
                rsb.setEnabled(false);
            }

            rsb.invalidate();
        }
    }

    private void initCoolSetpointText()
    {
        TextView v = (TextView) mCoolSetpointOptions.findViewById(R.id.settings_title);

        StringBuilder sb = new StringBuilder();

        sb.append(getString(R.string.cool_setpoint)).append(" (");

        if (usesF())
        {
            sb.append(getString(R.string.display_units_f)).append(")");
        }
        else
        {
            sb.append(getString(R.string.display_units_c)).append(")");
        }

        v.setText(sb.toString());
    }

    /*
     * Inflates the layout for the advanced settings of the specific thermostat and switches to the advanced
     * settings screen if the layout is pressed
     */
    private void initAdvancedSettingsLayout()
    {
        // Visibility depends on hasReadPermission(1304), but the click listener is attached either
        // way; a hidden row simply cannot be tapped.
        RelativeLayout mAdvancedSettingsLayout = (RelativeLayout) mLayout.findViewById(R.id.thermostat_advanced_settings_layout);

        if (hasReadPermission(1304))
        {
            mAdvancedSettingsLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            mAdvancedSettingsLayout.setVisibility(View.GONE);
        }

        final TextView advancedSettingsGlyph = (TextView) mAdvancedSettingsLayout.findViewById(R.id.advanced_settings_glyph);
        // Sets the row's fixed glyph character through the base helper.
        setGlyph(advancedSettingsGlyph, '\ue601');

        //Go to the advanced settings screen on click
        mAdvancedSettingsLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Switching screens only changes mCurrentScreen and redraws. No data is reloaded,
                // so edits made on screen 1 remain in the map while screen 2 is shown.
                mCurrentScreen = 2;

                initSettings();
            }
        });
    }

    /**
     * Called by each screen builder after mCurrentScreen has changed, so the activity can refresh
     * this fragment's properties, including the title from getTitleResource.
     */
    private void updateTitle()
    {
        getMainActivity().updateForFragmentProperties(this, false);
    }

    /**
     * Warning shown by Save when advanced settings changed but installation settings did not.
     * Proceed sends the settings and dismisses the dialog; the negative button only dismisses, and
     * every edit stays in place.
     */
    private AlarmDialogFragment createAdvancedSettingsDialog()
    {
        return new AlarmDialogFragment()
        {
            @Override
            protected String getMessage()
            {
                return getString(R.string.thermostat_advanced_settings_warning);
            }

            @Override
            protected String getTitle()
            {
                return getString(R.string.warning);
            }

            @Override
            protected void initPositiveButton(TextView button)
            {
                button.setText(R.string.proceed);

                button.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The send starts before the dialog is dismissed; sendSettings disables
                        // the save button, so Save cannot start a second request.
                        sendSettings();
                        getDialog().dismiss();
                    }
                });
            }

            @Override
            protected void initNegativeButton(TextView button)
            {
                button.setText(R.string.logout_confirmation_button_negative);
                button.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        getDialog().dismiss();
                    }
                });
            }
        };
    }

    /**
     * Shared by Cancel and by Back on screen 1 whenever a dirty flag is set. Proceed closes the
     * fragment without sending, and the negative button leaves the user on the current screen.
     */
    private AlarmDialogFragment createConfirmLeaveDialog()
    {
        return new AlarmDialogFragment()
        {
            @Override
            protected String getMessage()
            {
                return getString(R.string.thermostat_settings_unsaved_changes);
            }

            @Override
            protected void initPositiveButton(TextView button)
            {
                button.setText(R.string.proceed);

                button.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        getDialog().dismiss();
                        // Qualified with the outer class, so finishFragment runs on the settings
                        // fragment and not on the anonymous dialog.
                        ThermostatSettingsFragment.this.finishFragment();
                    }

                });
            }

            @Override
            protected void initNegativeButton(TextView button)
            {
                button.setText(R.string.cancel);
                button.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        getDialog().dismiss();
                    }
                });
            }
        };
    }

    /**
     * Builds the heating-differential stepper from key 31, but only for equipment setups read from
     * the HVAC type (key 1) and heat stages (key 2); otherwise the row is hidden.
     */
    private void initHeatingDifferentialLayout()
    {

        final ThermostatSettingsConfigurationItem item =
                mResponse.getThermostatSettingsItem().getThermostatSettingsConfigurationMap()
                        .get(31);
        LinearLayout mHeatingDifferentialOptions =
                (LinearLayout) mAdvancedFrameLayout.findViewById(R.id.thermostat_heating_differential_options_layout);

        if (itemHasReadPermission(item))
        {
            ThermostatSettingsConfigurationItem hvacItem =
                    mResponse.getThermostatSettingsItem().getThermostatSettingsConfigurationMap()
                            .get(1);
            ThermostatSettingsConfigurationItem heatStagesItem =
                    mResponse.getThermostatSettingsItem().getThermostatSettingsConfigurationMap()
                            .get(2);

            // Shown when key 1 is 1, or when key 1 is 0 and key 2 is at least 2. For example, key
            // 1 = 0 with two heat stages shows the row, and with one heat stage hides it.
            if ((itemHasReadPermission(hvacItem) && hvacItem.getSelectedValue() == 1.0F)
                    || (itemHasReadPermission(hvacItem)
                            && itemHasReadPermission(heatStagesItem)
                            && hvacItem.getSelectedValue() == 0.0F && heatStagesItem
                            .getSelectedValue() >= 2.0F))
            {
                mHeatingDifferentialOptions.setVisibility(View.VISIBLE);

                TextView v = (TextView) mHeatingDifferentialOptions.findViewById(R.id.settings_title);

                StringBuilder sb = new StringBuilder();

                sb.append(getString(R.string.heating_differential)).append(" (");

                if (usesF())
                {
                    sb.append(getString(R.string.display_units_f)).append(")");
                }
                else
                {
                    sb.append(getString(R.string.display_units_c)).append(")");
                }

                v.setText(sb.toString());

                final TextView valueItem = (TextView) mHeatingDifferentialOptions.findViewById(R.id.value_item);

                // Clamped into the item's range for display; the map keeps the stored value until
                // the first click writes the stepped one.
                heatingDifferential =
                        ensureValueInBounds(item.getSelectedValue(), item.getMinValue(), item.getMaxValue());
                valueItem.setText(Float.toString(heatingDifferential));

                final TextView minusButton = (TextView) mHeatingDifferentialOptions.findViewById(R.id.minus_item);
                final TextView plusButton = (TextView) mHeatingDifferentialOptions.findViewById(R.id.plus_item);
                final View divider = mHeatingDifferentialOptions.findViewById(R.id.plus_minus_divider);

                valueItem.setBackgroundDrawable(BrandedDrawables.getBackgroundButtonSingleBrandedDrawable(
                        getResources(), mBrandingColor));
                minusButton.setBackgroundDrawable(BrandedDrawables.getBackgroundButtonLeftBrandedDrawable(
                        getResources(), mBrandingColor));
                plusButton.setBackgroundDrawable(BrandedDrawables.getBackgroundButtonRightBrandedDrawable(
                        getResources(), mBrandingColor));
                divider.setBackgroundColor(mBrandingColor);

                if (itemHasWritePermission(item) && hasWritePermission(16))
                {
                    minusButton.setTextColor(mBrandingColor);
                    minusButton.setSelected(true);
                    plusButton.setTextColor(mBrandingColor);
                    plusButton.setSelected(true);

                    minusButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            heatingDifferential =
                                    addSubtractPoint(heatingDifferential, item.getMinValue(), item.getMaxValue(),
                                            item.getStepIncrementValue(), false, valueItem, true);

                            setValueInMap(31, heatingDifferential);

                            // Edits here raise the advanced flag, so Save shows the advanced
                            // warning unless installation settings changed too.
                            mChangedAdvancedSettings = true;
                        }
                    });
                    plusButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            heatingDifferential =
                                    addSubtractPoint(heatingDifferential, item.getMinValue(), item.getMaxValue(),
                                            item.getStepIncrementValue(), true, valueItem, true);

                            setValueInMap(31, heatingDifferential);

                            mChangedAdvancedSettings = true;
                        }
                    });
                }
                else
                {
                    valueItem.setEnabled(false);
                    plusButton.setEnabled(false);
                    minusButton.setEnabled(false);
                    plusButton.setTextColor(getResources().getColor(R.color.disabled_unselected_gray_text));
                    minusButton.setTextColor(getResources().getColor(R.color.disabled_unselected_gray_text));
                    valueItem.setTextColor(getResources().getColor(R.color.disabled_unselected_gray_text));
                    divider.setBackgroundColor(getResources().getColor(R.color.sliding_history_row_background));
                }
            }
            else
            {
                // Hidden explicitly so a row shown before an installation change disappears when
                // the screen is rebuilt.
                mHeatingDifferentialOptions.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Cooling-differential stepper for key 32, shown only when key 3 (cool stages) is exactly 2
     * and key 1 is 0 or 1. Both halves of the condition require the same two items to be readable.
     */
    private void initCoolingDifferentialLayout()
    {

        final ThermostatSettingsConfigurationItem item =
                mResponse.getThermostatSettingsItem().getThermostatSettingsConfigurationMap()
                        .get(32);
        LinearLayout mCoolingDifferentialOptions =
                (LinearLayout) mAdvancedFrameLayout.findViewById(R.id.thermostat_cooling_differential_options_layout);

        if (itemHasReadPermission(item))
        {
            ThermostatSettingsConfigurationItem hvacItem =
                    mResponse.getThermostatSettingsItem().getThermostatSettingsConfigurationMap()
                            .get(1);
            ThermostatSettingsConfigurationItem coolStagesItem =
                    mResponse.getThermostatSettingsItem().getThermostatSettingsConfigurationMap()
                            .get(3);
            // Example: key 1 = 1 with key 3 = 2 shows the row, while key 3 = 1 hides it whatever
            // key 1 holds.
            if ((itemHasReadPermission(hvacItem) && itemHasReadPermission(coolStagesItem)
                    && hvacItem.getSelectedValue() == 1.0F && coolStagesItem
                    .getSelectedValue() == 2.0F)
                    || (itemHasReadPermission(hvacItem) && itemHasReadPermission(coolStagesItem)
                            && hvacItem.getSelectedValue() == 0.0F && coolStagesItem
                            .getSelectedValue() == 2.0F))
            {
                mCoolingDifferentialOptions.setVisibility(View.VISIBLE);

                TextView v = (TextView) mCoolingDifferentialOptions.findViewById(R.id.settings_title);

                StringBuilder sb = new StringBuilder();

                sb.append(getString(R.string.cooling_differential)).append(" (");

                if (usesF())
                {
                    sb.append(getString(R.string.display_units_f)).append(")");
                }
                else
                {
                    sb.append(getString(R.string.display_units_c)).append(")");
                }

                v.setText(sb.toString());

                final TextView valueItem = (TextView) mCoolingDifferentialOptions.findViewById(R.id.value_item);

                valueItem.setText(Float.toString(item.getSelectedValue()));
                // The field is seeded from the stored value so the first click steps from what is
                // displayed.
                coolingDifferential = item.getSelectedValue();

                final TextView minusButton = (TextView) mCoolingDifferentialOptions.findViewById(R.id.minus_item);
                final TextView plusButton = (TextView) mCoolingDifferentialOptions.findViewById(R.id.plus_item);
                final View divider = mCoolingDifferentialOptions.findViewById(R.id.plus_minus_divider);

                valueItem.setBackgroundDrawable(BrandedDrawables.getBackgroundButtonSingleBrandedDrawable(
                        getResources(), mBrandingColor));
                minusButton.setBackgroundDrawable(BrandedDrawables.getBackgroundButtonLeftBrandedDrawable(
                        getResources(), mBrandingColor));
                plusButton.setBackgroundDrawable(BrandedDrawables.getBackgroundButtonRightBrandedDrawable(
                        getResources(), mBrandingColor));
                divider.setBackgroundColor(mBrandingColor);

                if (itemHasWritePermission(item) && hasWritePermission(16))
                {
                    minusButton.setTextColor(mBrandingColor);
                    minusButton.setSelected(true);

                    minusButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            coolingDifferential =
                                    addSubtractPoint(coolingDifferential, item.getMinValue(), item.getMaxValue(),
                                            item.getStepIncrementValue(), false, valueItem, true);

                            setValueInMap(32, coolingDifferential);

                            mChangedAdvancedSettings = true;
                        }
                    });
                    plusButton.setTextColor(mBrandingColor);
                    plusButton.setSelected(true);
                    plusButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            coolingDifferential =
                                    addSubtractPoint(coolingDifferential, item.getMinValue(), item.getMaxValue(),
                                            item.getStepIncrementValue(), true, valueItem, true);

                            setValueInMap(32, coolingDifferential);

                            // Like the heating differential, edits raise the advanced flag rather
                            // than the user one.
                            mChangedAdvancedSettings = true;
                        }
                    });
                }
                else
                {
                    valueItem.setEnabled(false);
                    plusButton.setEnabled(false);
                    minusButton.setEnabled(false);
                    plusButton.setTextColor(getResources().getColor(R.color.disabled_unselected_gray_text));
                    minusButton.setTextColor(getResources().getColor(R.color.disabled_unselected_gray_text));
                    valueItem.setTextColor(getResources().getColor(R.color.disabled_unselected_gray_text));
                    divider.setBackgroundColor(getResources().getColor(R.color.sliding_history_row_background));
                }
            }
            else
            {
                mCoolingDifferentialOptions.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Two-option toggle for key 11. The first button (economy) stores 1 and the second (comfort)
     * stores 0, and edits mark advanced settings changed.
     */
    private void initRecoverySettingsLayout()
    {

        final ThermostatSettingsConfigurationItem item =
                mResponse.getThermostatSettingsItem().getThermostatSettingsConfigurationMap()
                        .get(11);
        mRecoverySettingLayout =
                (LinearLayout) mAdvancedFrameLayout.findViewById(R.id.thermostat_recovery_setting_layout);
        if (itemHasReadPermission(item))
        {
            ThermostatSettingsConfigurationItem hvacItem =
                    mResponse.getThermostatSettingsItem().getThermostatSettingsConfigurationMap()
                            .get(1);
            ThermostatSettingsConfigurationItem heatStagesItem =
                    mResponse.getThermostatSettingsItem().getThermostatSettingsConfigurationMap()
                            .get(2);
            ThermostatSettingsConfigurationItem coolStagesItem =
                    mResponse.getThermostatSettingsItem().getThermostatSettingsConfigurationMap()
                            .get(3);
            // For key 1 = 1 the row is shown when cool stages (key 3) are 2, or are 1 with heat
            // stages (key 2) at least 1. For key 1 = 0 the same two cases apply, plus cool stages
            // 0 with heat stages at least 2. Example: key 1 = 0, cool 0, heat 2 shows it; cool 0,
            // heat 1 does not.
            if ((itemHasReadPermission(hvacItem)
                    && hvacItem.getSelectedValue() == 1.0F
                    && ((itemHasReadPermission(coolStagesItem) && coolStagesItem.getSelectedValue() == 2.0F) || (itemHasReadPermission(coolStagesItem)
                            && itemHasReadPermission(heatStagesItem)
                            && coolStagesItem.getSelectedValue() == 1.0F
                            && heatStagesItem.getSelectedValue() >= 1.0F)))
                    || (itemHasReadPermission(hvacItem)
                            && hvacItem.getSelectedValue() == 0.0F
                            && ((itemHasReadPermission(coolStagesItem) && coolStagesItem.getSelectedValue() == 2.0F) || (itemHasReadPermission(coolStagesItem)
                                    && itemHasReadPermission(heatStagesItem)
                                    && coolStagesItem.getSelectedValue() == 1.0F
                                    && heatStagesItem.getSelectedValue() >= 1.0F) || (itemHasReadPermission(coolStagesItem)
                                    && itemHasReadPermission(heatStagesItem)
                                    && coolStagesItem.getSelectedValue() == 0.0F
                                    && heatStagesItem.getSelectedValue() >= 2.0F))))
            {

                mRecoverySettingLayout.setVisibility(View.VISIBLE);

                TextView title = (TextView) mRecoverySettingLayout.findViewById(R.id.settings_title);
                title.setText(getString(R.string.recovery_setting));

                // Codes other than 1 or 0 leave both buttons in their inflated state in the
                // editable case.
                if (item.getSelectedValue() == 1.0F)
                {
                    setFirstButtonClicked(mRecoverySettingLayout);
                }
                else if (item.getSelectedValue() == 0.0F)
                {
                    setSecondButtonClicked(mRecoverySettingLayout);
                }

                TextView firstButton = (TextView) mRecoverySettingLayout.findViewById(R.id.first_item);
                TextView secondButton = (TextView) mRecoverySettingLayout.findViewById(R.id.second_item);

                firstButton.setBackgroundDrawable(BrandedDrawables.getBackgroundButtonSingleBrandedDrawable(
                        getResources(), mBrandingColor));
                secondButton.setBackgroundDrawable(BrandedDrawables.getBackgroundButtonSingleBrandedDrawable(
                        getResources(), mBrandingColor));

                firstButton.setText(getString(R.string.economy));
                secondButton.setText(getString(R.string.comfort));

                if (itemHasWritePermission(item) && hasWritePermission(16))
                {
                    firstButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            setFirstButtonClicked(mRecoverySettingLayout);
                            setValueInMap(11, 1.0F);
                            mChangedAdvancedSettings = true;
                        }
                    });
                    secondButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            setSecondButtonClicked(mRecoverySettingLayout);
                            setValueInMap(11, 0.0F);
                            mChangedAdvancedSettings = true;
                        }
                    });
                }
                else
                {
                    // Read-only: both buttons are disabled, the stored option is painted with the
                    // dark single background and white text, and the other option is greyed.
                    firstButton.setEnabled(false);
                    secondButton.setEnabled(false);

                    if ((int) item.getSelectedValue() == 1)
                    {
                        firstButton
                                .setBackgroundDrawable(getResources().getDrawable(R.drawable.background_button_single_dark));
                        firstButton.setTextColor(Color.WHITE);
                        secondButton.setTextColor(getResources().getColor(R.color.disabled_unselected_gray_text));
                    }
                    else if ((int) item.getSelectedValue() == 0)
                    {
                        secondButton
                                .setBackgroundDrawable(getResources().getDrawable(R.drawable.background_button_single_dark));
                        secondButton.setTextColor(Color.WHITE);
                        firstButton.setTextColor(getResources().getColor(R.color.disabled_unselected_gray_text));
                    }
                }
            }

        }
    }

    /**
     * Single-thumb calibration bar for key 5 that uses only the bar's upper thumb as its value.
     * The step size picks the bar type: steps of 1 or more use an Integer bar with truncated
     * bounds, and smaller steps use a Float bar with half mode switched on.
     */
    private void initCalibrationTemperatureLayout()
    {

        final ThermostatSettingsConfigurationItem item =
                mResponse.getThermostatSettingsItem().getThermostatSettingsConfigurationMap()
                        .get(5);
        LinearLayout mCalibrationTemperatureLayout =
                (LinearLayout) mAdvancedFrameLayout.findViewById(R.id.thermostat_calibration_temperature_layout);
        if (itemHasReadPermission(item))
        {

            mCalibrationTemperatureLayout.setVisibility(View.VISIBLE);

            TextView title = (TextView) mCalibrationTemperatureLayout.findViewById(R.id.settings_title);

            StringBuilder sb = new StringBuilder();

            sb.append(getString(R.string.calibration_temperature)).append(" (");

            if (usesF())
            {
                sb.append(getString(R.string.display_units_f)).append(')');
            }
            else
            {
                sb.append(getString(R.string.display_units_c)).append(')');
            }

            title.setText(sb.toString());

            // Example: step 0.5 takes the Float branch and keeps fractional values, while step 1
            // takes the Integer branch, where a stored 1.5 is truncated to 1.
            if (item.getStepIncrementValue() >= 1.0f)
            {

                final RangeSeekBar<Integer> rsb =
                        (RangeSeekBar<Integer>) mCalibrationTemperatureLayout.findViewById(R.id.range_seekbar);

                int selectedValue =
                        (int) ensureValueInBounds(item.getSelectedValue(), item.getMinValue(), item.getMaxValue());

                rsb.setRangeValues((int) item.getMinValue(), (int) item.getMaxValue());
                // Only the upper thumb is set, and the listener reads only that thumb, so the bar
                // serves as a single-value slider.
                rsb.setSelectedMaxValue(selectedValue);

                rsb.setTextColor(getResources().getColor(R.color.card_text_color));
                rsb.setColor(mBrandingColor);

                if (itemHasWritePermission(item) && hasWritePermission(16))
                {
                    rsb.setOnTouchListener(new View.OnTouchListener()
                    {
                        @Override
                        public boolean onTouch(View v, MotionEvent event)
                        {
                            if (event.getAction() == MotionEvent.ACTION_UP)
                            {

                                // The integer position is widened to float before storing, so a
                                // position of 2 becomes 2.0 under key 5.
                                setValueInMap(5, (float) rsb.getSelectedMaxValue());
                                mChangedAdvancedSettings = true;
                            }
                            return false;
                        }
                    });
                }
                else
                {
                    rsb.setEnabled(false);
                }

                rsb.invalidate();
            }

            else
            {

                final RangeSeekBar<Float> rsb =
                        (RangeSeekBar<Float>) mCalibrationTemperatureLayout.findViewById(R.id.range_seekbar);

                float selectedValue =
                        ensureValueInBounds(item.getSelectedValue(), item.getMinValue(), item.getMaxValue());

                rsb.setRangeValues(item.getMinValue(), item.getMaxValue());
                rsb.setSelectedMaxValue(selectedValue);
                rsb.setHalf(true);

                rsb.setTextColor(getResources().getColor(R.color.card_text_color));
                rsb.setColor(mBrandingColor);

                // The listener reads the upper thumb through this reference and converts it with
                // floatValue before storing it under key 5.
                final RangeSeekBar finalRsb = rsb;
                if (itemHasWritePermission(item) && hasWritePermission(16))
                {
                    rsb.setOnTouchListener(new View.OnTouchListener()
                    {
                        @Override
                        public boolean onTouch(View v, MotionEvent event)
                        {
                            if (event.getAction() == MotionEvent.ACTION_UP)
                            {

                                setValueInMap(5, finalRsb.getSelectedMaxValue().floatValue());

                                mChangedAdvancedSettings = true;
                            }
                            return false;
                        }
                    });
                }
                else
                {
                    rsb.setEnabled(false);
                }

                rsb.invalidate();
            }
        }
    }

    /**
     * Integer bar for key 8, shown under the same rule as the heating differential (key 1 = 1, or
     * key 1 = 0 with at least two heat stages). The title names the auxiliary staging delay for
     * key 1 = 1 and the heat staging delay otherwise.
     */
    private void initHeatStagingDelayLayout()
    {

        final ThermostatSettingsConfigurationItem item =
                mResponse.getThermostatSettingsItem().getThermostatSettingsConfigurationMap()
                        .get(8);
        LinearLayout mHeatStagingDelayLayout =
                (LinearLayout) mAdvancedFrameLayout.findViewById(R.id.thermostat_heat_staging_delay_layout);
        if (itemHasReadPermission(item))
        {

            ThermostatSettingsConfigurationItem hvacItem =
                    mResponse.getThermostatSettingsItem().getThermostatSettingsConfigurationMap()
                            .get(1);
            ThermostatSettingsConfigurationItem heatStagesItem =
                    mResponse.getThermostatSettingsItem().getThermostatSettingsConfigurationMap()
                            .get(2);

            if ((itemHasReadPermission(hvacItem) && hvacItem.getSelectedValue() == 1.0F)
                    || (itemHasReadPermission(hvacItem)
                            && itemHasReadPermission(heatStagesItem)
                            && hvacItem.getSelectedValue() == 0.0F && heatStagesItem
                            .getSelectedValue() >= 2.0F))
            {

                mHeatStagingDelayLayout.setVisibility(View.VISIBLE);

                TextView title = (TextView) mHeatStagingDelayLayout.findViewById(R.id.settings_title);

                if (hvacItem.getSelectedValue() == 1.0F)
                {
                    title.setText(getString(R.string.aux_staging_delay));
                }
                else
                {
                    title.setText(getString(R.string.heat_staging_delay));
                }

                final RangeSeekBar<Integer> rsb =
                        (RangeSeekBar<Integer>) mHeatStagingDelayLayout.findViewById(R.id.range_seekbar);

                int selectedValue =
                        (int) ensureValueInBounds(item.getSelectedValue(), item.getMinValue(), item.getMaxValue());

                rsb.setRangeValues((int) item.getMinValue(), (int) item.getMaxValue());
                // Single-value use of the bar: the clamped stored value sits on the upper thumb,
                // and the listener reads only that thumb back.
                rsb.setSelectedMaxValue(selectedValue);

                rsb.setTextColor(getResources().getColor(R.color.card_text_color));
                rsb.setColor(mBrandingColor);

                if (itemHasWritePermission(item) && hasWritePermission(16))
                {
                    rsb.setOnTouchListener(new View.OnTouchListener()
                    {
                        @Override
                        public boolean onTouch(View v, MotionEvent event)
                        {
                            if (event.getAction() == MotionEvent.ACTION_UP)
                            {
                                v.performClick();

                                setValueInMap(8, (float) rsb.getSelectedMaxValue());

                                mChangedAdvancedSettings = true;
                            }

                            return false;
                        }
                    });
                }
                else
                {
                    rsb.setEnabled(false);
                }

                rsb.invalidate();
            }
            else
            {
                // Hidden when the HVAC setup no longer qualifies, so a rebuild after an
                // installation change removes it.
                mHeatStagingDelayLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Integer bar for key 9, shown under the same rule as the cooling differential (cool stages
     * exactly 2, key 1 either 0 or 1). The title names the pump staging delay when key 1 is 1 and
     * the cool staging delay otherwise.
     */
    private void initCoolStagingDelayLayout()
    {

        final ThermostatSettingsConfigurationItem item =
                mResponse.getThermostatSettingsItem().getThermostatSettingsConfigurationMap()
                        .get(9);
        LinearLayout mCoolStagingDelayLayout =
                (LinearLayout) mAdvancedFrameLayout.findViewById(R.id.thermostat_cool_staging_delay_layout);
        if (itemHasReadPermission(item))
        {

            ThermostatSettingsConfigurationItem hvacItem =
                    mResponse.getThermostatSettingsItem().getThermostatSettingsConfigurationMap()
                            .get(1);
            ThermostatSettingsConfigurationItem coolStagesItem =
                    mResponse.getThermostatSettingsItem().getThermostatSettingsConfigurationMap()
                            .get(3);

            if ((itemHasReadPermission(hvacItem) && itemHasReadPermission(coolStagesItem)
                    && hvacItem.getSelectedValue() == 1.0F && coolStagesItem
                    .getSelectedValue() == 2.0F)
                    || (itemHasReadPermission(hvacItem) && itemHasReadPermission(coolStagesItem)
                            && hvacItem.getSelectedValue() == 0.0F && coolStagesItem
                            .getSelectedValue() == 2.0F))
            {

                mCoolStagingDelayLayout.setVisibility(View.VISIBLE);

                TextView title = (TextView) mCoolStagingDelayLayout.findViewById(R.id.settings_title);

                if (hvacItem.getSelectedValue() == 1.0F)
                {
                    title.setText(getString(R.string.pump_staging_delay));
                }
                else
                {
                    title.setText(getString(R.string.cool_staging_delay));
                }

                final RangeSeekBar<Integer> rsb =
                        (RangeSeekBar<Integer>) mCoolStagingDelayLayout.findViewById(R.id.range_seekbar);

                int selectedValue =
                        (int) ensureValueInBounds(item.getSelectedValue(), item.getMinValue(), item.getMaxValue());

                rsb.setRangeValues((int) item.getMinValue(), (int) item.getMaxValue());
                rsb.setSelectedMaxValue(selectedValue);

                rsb.setTextColor(getResources().getColor(R.color.card_text_color));
                rsb.setColor(mBrandingColor);

                if (itemHasWritePermission(item) && hasWritePermission(16))
                {
                    rsb.setOnTouchListener(new View.OnTouchListener()
                    {
                        @Override
                        public boolean onTouch(View v, MotionEvent event)
                        {
                            if (event.getAction() == MotionEvent.ACTION_UP)
                            {
                                v.performClick();
                                // Stores the upper thumb's integer position under key 9 and raises
                                // the advanced flag.
                                setValueInMap(9, (float) rsb.getSelectedMaxValue());
                                mChangedAdvancedSettings = true;
                            }
                            return false;
                        }
                    });
                }
                else
                {
                    rsb.setEnabled(false);
                }

                rsb.invalidate();
            }
            else
            {
                mCoolStagingDelayLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Integer bar for key 12 that works in step units rather than raw values, so every stored
     * result is a whole multiple of the item's increment.
     */
    private void initFanCirculationPeriodLayout()
    {

        final ThermostatSettingsConfigurationItem item =
                mResponse.getThermostatSettingsItem().getThermostatSettingsConfigurationMap()
                        .get(12);
        LinearLayout mFanCirculationPeriodLayout =
                (LinearLayout) mAdvancedFrameLayout.findViewById(R.id.thermostat_fan_circulation_period_layout);
        if (itemHasReadPermission(item))
        {

            mFanCirculationPeriodLayout.setVisibility(View.VISIBLE);

            TextView title = (TextView) mFanCirculationPeriodLayout.findViewById(R.id.settings_title);
            title.setText(getString(R.string.fan_circulation_period));

            final RangeSeekBar<Integer> rsb =
                    (RangeSeekBar<Integer>) mFanCirculationPeriodLayout.findViewById(R.id.range_seekbar);
            rsb.setStepValue((int) item.getStepIncrementValue());

            int selectedValue =
                    (int) ensureValueInBounds(item.getSelectedValue(), item.getMinValue(), item.getMaxValue());

            // Example with range 0 to 60, step 5 and a stored 25: the bar spans 0 to 12 and starts
            // at 5. Integer division truncates, so a stored 27 would also start at 5. The
            // increment must truncate to at least 1, or these divisions throw ArithmeticException.
            int newSelectedValue = selectedValue / (int) item.getStepIncrementValue();

            rsb.setRangeValues((int) item.getMinValue() / (int) item.getStepIncrementValue(),
                    (int) item.getMaxValue() / (int) item.getStepIncrementValue());
            rsb.setSelectedMaxValue(newSelectedValue);

            rsb.setTextColor(getResources().getColor(R.color.card_text_color));
            rsb.setColor(mBrandingColor);

            if (itemHasWritePermission(item) && hasWritePermission(16))
            {
                rsb.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        if (event.getAction() == MotionEvent.ACTION_UP)
                        {
                            v.performClick();

                            // Converted back on release: position 5 times step 5 stores 25.0 under
                            // key 12.
                            setValueInMap(12,
                                    ((float) rsb.getSelectedMaxValue() * item.getStepIncrementValue()));
                            mChangedAdvancedSettings = true;
                        }

                        return false;
                    }
                });
            }
            else
            {
                rsb.setEnabled(false);
            }

            rsb.invalidate();
        }
    }

    /**
     * Same step-unit bar as the circulation period, for key 13. With step 10 and range 0 to 100
     * the bar spans 0 to 10, and a release at position 4 stores 40.
     */
    private void initFanCirculationDutyCycleLayout()
    {

        final ThermostatSettingsConfigurationItem item =
                mResponse.getThermostatSettingsItem().getThermostatSettingsConfigurationMap()
                        .get(13);
        LinearLayout mFanCirculationDutyCycleLayout =
                (LinearLayout) mAdvancedFrameLayout.findViewById(R.id.thermostat_fan_circulation_duty_cycle_layout);
        if (itemHasReadPermission(item))
        {

            mFanCirculationDutyCycleLayout.setVisibility(View.VISIBLE);

            TextView title = (TextView) mFanCirculationDutyCycleLayout.findViewById(R.id.settings_title);
            title.setText(getString(R.string.fan_circulation_duty_cycle));

            final RangeSeekBar<Integer> rsb =
                    (RangeSeekBar<Integer>) mFanCirculationDutyCycleLayout.findViewById(R.id.range_seekbar);
            rsb.setStepValue((int) item.getStepIncrementValue());

            int selectedValue =
                    (int) ensureValueInBounds(item.getSelectedValue(), item.getMinValue(), item.getMaxValue());

            // The stored value becomes a bar position by integer division by the increment; a
            // stored 45 with step 10 starts at position 4.
            int newSelectedValue = selectedValue / (int) item.getStepIncrementValue();

            rsb.setRangeValues((int) item.getMinValue() / (int) item.getStepIncrementValue(),
                    (int) item.getMaxValue() / (int) item.getStepIncrementValue());
            rsb.setSelectedMaxValue(newSelectedValue);

            rsb.setTextColor(getResources().getColor(R.color.card_text_color));
            rsb.setColor(mBrandingColor);

            if (itemHasWritePermission(item) && hasWritePermission(16))
            {

                rsb.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        if (event.getAction() == MotionEvent.ACTION_UP)
                        {
                            v.performClick();

                            setValueInMap(13,
                                    ((float) rsb.getSelectedMaxValue() * item.getStepIncrementValue()));

                            mChangedAdvancedSettings = true;
                        }

                        return false;
                    }
                });
            }
            else
            {
                rsb.setEnabled(false);
            }

            rsb.invalidate();
        }
    }

    /**
     * Integer bar for key 14 that uses raw values: no step scaling is applied, and the position is
     * stored unchanged on release.
     */
    private void initFanPurgeTimeLayout()
    {

        final ThermostatSettingsConfigurationItem item =
                mResponse.getThermostatSettingsItem().getThermostatSettingsConfigurationMap()
                        .get(14);
        LinearLayout mFanPurgeTimeLayout =
                (LinearLayout) mAdvancedFrameLayout.findViewById(R.id.thermostat_fan_purge_time_layout);
        if (itemHasReadPermission(item))
        {

            mFanPurgeTimeLayout.setVisibility(View.VISIBLE);

            TextView title = (TextView) mFanPurgeTimeLayout.findViewById(R.id.settings_title);
            title.setText(getString(R.string.fan_purge_time));

            final RangeSeekBar<Integer> rsb = (RangeSeekBar<Integer>) mFanPurgeTimeLayout.findViewById(R.id.range_seekbar);

            int selectedValue =
                    (int) ensureValueInBounds(item.getSelectedValue(), item.getMinValue(), item.getMaxValue());

            rsb.setRangeValues((int) item.getMinValue(), (int) item.getMaxValue());
            rsb.setSelectedMaxValue(selectedValue);

            rsb.setTextColor(getResources().getColor(R.color.card_text_color));
            rsb.setColor(mBrandingColor);

            if (itemHasWritePermission(item) && hasWritePermission(16))
            {
                rsb.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        if (event.getAction() == MotionEvent.ACTION_UP)
                        {
                            v.performClick();

                            setValueInMap(14, ((float) rsb.getSelectedMaxValue()));

                            mChangedAdvancedSettings = true;
                        }

                        return false;
                    }
                });
            }
            else
            {
                rsb.setEnabled(false);
            }
            rsb.invalidate();
        }
    }

    /**
     * Enable/disable toggle for the fan-on control, which is a separate field of the settings item
     * rather than a configuration map entry. It has no read/write code, so it is always shown and
     * only the fragment-level write check decides whether it can change. Clicks write 1 or 0
     * straight to that field, which sendSettings passes to the request.
     */
    private void initFanOnControlLayout()
    {

        final int enableFanOnControl = mResponse.getThermostatSettingsItem().getEnableFanOnControl();

        mThermostatEnableFanOnLayout =
                (LinearLayout) mAdvancedFrameLayout.findViewById(R.id.thermostat_enable_fan_on_layout);

        mThermostatEnableFanOnLayout.setVisibility(View.VISIBLE);

        TextView v = (TextView) mThermostatEnableFanOnLayout.findViewById(R.id.settings_title);
        v.setText(getString(R.string.thermostat_fan_on_enable));

        // 1 selects Enabled and 0 Disabled. Other values leave both buttons in their inflated
        // state here, while the read-only branch below paints Disabled for any value other than 1.
        if (enableFanOnControl == 1)
        {
            setFirstButtonClicked(mThermostatEnableFanOnLayout);
        }
        else if (enableFanOnControl == 0)
        {
            setSecondButtonClicked(mThermostatEnableFanOnLayout);
        }

        TextView firstButton = (TextView) mThermostatEnableFanOnLayout.findViewById(R.id.first_item);
        TextView secondButton = (TextView) mThermostatEnableFanOnLayout.findViewById(R.id.second_item);

        firstButton.setBackgroundDrawable(BrandedDrawables.getBackgroundButtonSingleBrandedDrawable(getResources(),
                mBrandingColor));
        secondButton.setBackgroundDrawable(BrandedDrawables.getBackgroundButtonSingleBrandedDrawable(getResources(),
                mBrandingColor));

        firstButton.setText(getString(R.string.enabled));
        secondButton.setText(getString(R.string.disabled));

        if (hasWritePermission(16))
        {
            firstButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    setFirstButtonClicked(mThermostatEnableFanOnLayout);
                    // Written to the settings item, not through setValueInMap, so
                    // hashMapToArrayList does not carry it; sendSettings reads it separately.
                    mResponse.getThermostatSettingsItem().setEnableFanOnControl(1);
                    mChangedAdvancedSettings = true;
                }
            });
            secondButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    setSecondButtonClicked(mThermostatEnableFanOnLayout);
                    mResponse.getThermostatSettingsItem().setEnableFanOnControl(0);
                    mChangedAdvancedSettings = true;
                }
            });
        }
        else
        {
            firstButton.setEnabled(false);
            secondButton.setEnabled(false);

            if (enableFanOnControl == 1)
            {
                // selected state
                firstButton
                        .setBackgroundDrawable(getResources().getDrawable(R.drawable.background_button_single_dark));
                firstButton.setTextColor(Color.WHITE);
                secondButton.setTextColor(getResources().getColor(R.color.disabled_unselected_gray_text));
            }
            else
            {
                secondButton
                        .setBackgroundDrawable(getResources().getDrawable(R.drawable.background_button_single_dark));
                secondButton.setTextColor(Color.WHITE);
                firstButton.setTextColor(getResources().getColor(R.color.disabled_unselected_gray_text));
            }
        }
    }

    /**
     * Integer bar for key 20 with raw values. It is shown whenever the item is readable, whatever
     * the HVAC setup.
     */
    private void initCompressorDelayLayout()
    {

        final ThermostatSettingsConfigurationItem item =
                mResponse.getThermostatSettingsItem().getThermostatSettingsConfigurationMap()
                        .get(20);
        LinearLayout mCompressorDelayLayout =
                (LinearLayout) mAdvancedFrameLayout.findViewById(R.id.thermostat_compressor_delay_layout);
        if (itemHasReadPermission(item))
        {

            mCompressorDelayLayout.setVisibility(View.VISIBLE);

            TextView title = (TextView) mCompressorDelayLayout.findViewById(R.id.settings_title);
            title.setText(getString(R.string.compressor_delay));

            final RangeSeekBar<Integer> rsb =
                    (RangeSeekBar<Integer>) mCompressorDelayLayout.findViewById(R.id.range_seekbar);

            int selectedValue =
                    (int) ensureValueInBounds(item.getSelectedValue(), item.getMinValue(), item.getMaxValue());

            rsb.setRangeValues((int) item.getMinValue(), (int) item.getMaxValue());
            rsb.setSelectedMaxValue(selectedValue);

            rsb.setTextColor(getResources().getColor(R.color.card_text_color));
            rsb.setColor(mBrandingColor);

            if (itemHasWritePermission(item) && hasWritePermission(16))
            {
                rsb.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        if (event.getAction() == MotionEvent.ACTION_UP)
                        {
                            v.performClick();
                            setValueInMap(20, (float) rsb.getSelectedMaxValue());

                            mChangedAdvancedSettings = true;
                        }

                        return false;
                    }
                });
            }
            else
            {
                rsb.setEnabled(false);
            }

            rsb.invalidate();
        }
    }

    /**
     * Toggle for key 40 with non-sequential codes: the first button (thermostat) stores 20 and the
     * second (temperature sensor) stores 41. Any other stored code leaves both buttons
     * unhighlighted in the editable case, while the read-only branch paints the second button for
     * anything but 20.
     */
    private void initThermostatFunctionLayout()
    {

        final ThermostatSettingsConfigurationItem item =
                mResponse.getThermostatSettingsItem().getThermostatSettingsConfigurationMap()
                        .get(40);
        mThermostatFunctionLayout =
                (LinearLayout) mAdvancedFrameLayout.findViewById(R.id.thermostat_function_layout);
        if (itemHasReadPermission(item))
        {

            mThermostatFunctionLayout.setVisibility(View.VISIBLE);

            TextView v = (TextView) mThermostatFunctionLayout.findViewById(R.id.settings_title);
            v.setText(getString(R.string.thermostat_function));

            if (item.getSelectedValue() == 20.0F)
            {
                setFirstButtonClicked(mThermostatFunctionLayout);
            }
            else if (item.getSelectedValue() == 41.0F)
            {
                setSecondButtonClicked(mThermostatFunctionLayout);
            }

            TextView firstButton = (TextView) mThermostatFunctionLayout.findViewById(R.id.first_item);
            TextView secondButton = (TextView) mThermostatFunctionLayout.findViewById(R.id.second_item);

            firstButton.setBackgroundDrawable(BrandedDrawables.getBackgroundButtonSingleBrandedDrawable(
                    getResources(), mBrandingColor));
            secondButton.setBackgroundDrawable(BrandedDrawables.getBackgroundButtonSingleBrandedDrawable(
                    getResources(), mBrandingColor));

            firstButton.setText(getString(R.string.thermostat));
            secondButton.setText(getString(R.string.temp_sensor));

            if (itemHasWritePermission(item) && hasWritePermission(16))
            {
                firstButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        setFirstButtonClicked(mThermostatFunctionLayout);
                        // Stores the code 20, not an index, so the map always holds one of the two
                        // codes this toggle knows after a click.
                        setValueInMap(40, 20.0F);
                        mChangedAdvancedSettings = true;
                    }
                });
                secondButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        setSecondButtonClicked(mThermostatFunctionLayout);
                        setValueInMap(40, 41.0F);
                        mChangedAdvancedSettings = true;
                    }
                });
            }
            else
            {
                firstButton.setEnabled(false);
                secondButton.setEnabled(false);

                if ((int) item.getSelectedValue() == 20)
                {
                    // selected state
                    firstButton.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.background_button_single_dark));
                    firstButton.setTextColor(Color.WHITE);
                    secondButton.setTextColor(getResources().getColor(R.color.disabled_unselected_gray_text));
                }
                else
                {
                    secondButton
                            .setBackgroundDrawable(getResources()
                                    .getDrawable(R.drawable.background_button_single_dark));
                    secondButton.setTextColor(Color.WHITE);
                    firstButton.setTextColor(getResources().getColor(R.color.disabled_unselected_gray_text));
                }
            }
        }
    }

    /**
     * Enable/disable toggle for key 41, offered only when key 1 is 1; 1 means enabled and 0
     * disabled. When key 1 is not 1, this method leaves the layout's visibility unchanged.
     */
    private void initDualFuelLayout()
    {
        final ThermostatSettingsConfigurationItem item =
                mResponse.getThermostatSettingsItem().getThermostatSettingsConfigurationMap()
                        .get(41);
        mDualFuelLayout = (LinearLayout) mAdvancedFrameLayout.findViewById(R.id.thermostat_dual_fuel_layout);
        if (itemHasReadPermission(item))
        {

            ThermostatSettingsConfigurationItem hvacItem =
                    mResponse.getThermostatSettingsItem().getThermostatSettingsConfigurationMap()
                            .get(1);

            if (itemHasReadPermission(hvacItem)
                    && hvacItem.getSelectedValue() == 1.0F)
            {

                mDualFuelLayout.setVisibility(View.VISIBLE);

                TextView v = (TextView) mDualFuelLayout.findViewById(R.id.settings_title);
                v.setText(getString(R.string.dual_fuel));

                if (item.getSelectedValue() == 1.0F)
                {
                    setFirstButtonClicked(mDualFuelLayout);
                }
                else if (item.getSelectedValue() == 0.0F)
                {
                    setSecondButtonClicked(mDualFuelLayout);
                }

                TextView firstButton = (TextView) mDualFuelLayout.findViewById(R.id.first_item);
                TextView secondButton = (TextView) mDualFuelLayout.findViewById(R.id.second_item);

                firstButton.setBackgroundDrawable(BrandedDrawables.getBackgroundButtonSingleBrandedDrawable(
                        getResources(), mBrandingColor));
                secondButton.setBackgroundDrawable(BrandedDrawables.getBackgroundButtonSingleBrandedDrawable(
                        getResources(), mBrandingColor));

                firstButton.setText(getString(R.string.enabled));
                secondButton.setText(getString(R.string.disabled));

                if (itemHasWritePermission(item) && hasWritePermission(16))
                {
                    firstButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            setFirstButtonClicked(mDualFuelLayout);
                            setValueInMap(41, 1.0F);
                            mChangedAdvancedSettings = true;
                        }
                    });
                    secondButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            setSecondButtonClicked(mDualFuelLayout);
                            setValueInMap(41, 0.0F);
                            mChangedAdvancedSettings = true;
                        }
                    });
                }
                else
                {
                    firstButton.setEnabled(false);
                    secondButton.setEnabled(false);

                    // Read-only styling treats any code other than 1 as disabled, so an unexpected
                    // code paints the second button.
                    if ((int) item.getSelectedValue() == 1)
                    {
                        // selected state
                        firstButton.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.background_button_single_dark));
                        firstButton.setTextColor(Color.WHITE);
                        secondButton.setTextColor(getResources().getColor(R.color.disabled_unselected_gray_text));
                    }
                    else
                    {
                        secondButton
                                .setBackgroundDrawable(getResources().getDrawable(
                                        R.drawable.background_button_single_dark));
                        secondButton.setTextColor(Color.WHITE);
                        firstButton.setTextColor(getResources().getColor(R.color.disabled_unselected_gray_text));
                    }
                }
            }
        }
    }

    /**
     * Entry row on the advanced screen that moves to screen 3. Unlike the advanced entry row, it
     * is shown without a permission check.
     */
    private void initInstallationSettingsLayout()
    {
        RelativeLayout mInstallationSettingsLayout =
                (RelativeLayout) mAdvancedFrameLayout.findViewById(R.id.thermostat_installation_settings_layout);

        mInstallationSettingsLayout.setVisibility(View.VISIBLE);

        final TextView installationSettingsGlyph = (TextView) mInstallationSettingsLayout.findViewById(R.id.installation_settings_glyph);
        setGlyph(installationSettingsGlyph, '\ue601');

        //Go to the installation settings screen on click
        mInstallationSettingsLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Moves to screen 3 without reloading data; Back from there returns to screen 2
                // and rebuilds it.
                mCurrentScreen = 3;
                initSettings();
            }
        });
    }

    /**
     * Warning shown by Save whenever installation settings changed, even when advanced settings
     * changed too. Proceed sends and dismisses, and the negative button only dismisses.
     */
    private AlarmDialogFragment createInstallationSettingsDialog()
    {
        return new AlarmDialogFragment()
        {
            @Override
            protected String getMessage()
            {
                return getString(R.string.thermostat_installation_settings_warning);
            }

            @Override
            protected String getTitle()
            {
                return getString(R.string.warning);
            }

            @Override
            protected void initPositiveButton(TextView button)
            {
                button.setText(R.string.proceed);

                button.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        sendSettings();
                        getDialog().dismiss();
                    }
                });
            }

            @Override
            protected void initNegativeButton(TextView button)
            {
                button.setText(R.string.logout_confirmation_button_negative);
                button.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        getDialog().dismiss();
                    }
                });
            }
        };
    }

    /**
     * Toggle for key 4: the first button (fossil) stores 0 and the second (electric) stores 1, and
     * edits mark installation settings changed.
     */
    private void initHeatTypeLayout()
    {
        final ThermostatSettingsConfigurationItem item =
                mResponse.getThermostatSettingsItem().getThermostatSettingsConfigurationMap()
                        .get(4);
        mHeatTypeLayout = (LinearLayout) mInstallationFrameLayout.findViewById(R.id.thermostat_heat_type_layout);
        if (itemHasReadPermission(item))
        {

            mHeatTypeLayout.setVisibility(View.VISIBLE);

            TextView title = (TextView) mHeatTypeLayout.findViewById(R.id.settings_title);
            title.setText(getString(R.string.heat_type));

            if (item.getSelectedValue() == 0.0F)
            {
                setFirstButtonClicked(mHeatTypeLayout);
            }
            else if (item.getSelectedValue() == 1.0F)
            {
                setSecondButtonClicked(mHeatTypeLayout);
            }

            TextView firstButton = (TextView) mHeatTypeLayout.findViewById(R.id.first_item);
            TextView secondButton = (TextView) mHeatTypeLayout.findViewById(R.id.second_item);

            firstButton.setBackgroundDrawable(BrandedDrawables.getBackgroundButtonSingleBrandedDrawable(
                    getResources(), mBrandingColor));
            secondButton.setBackgroundDrawable(BrandedDrawables.getBackgroundButtonSingleBrandedDrawable(
                    getResources(), mBrandingColor));

            firstButton.setText(getString(R.string.fossil));
            secondButton.setText(getString(R.string.electric));

            if (itemHasWritePermission(item) && hasWritePermission(16))
            {
                firstButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        setFirstButtonClicked(mHeatTypeLayout);
                        setValueInMap(4, 0.0F);
                        mChangedInstallationSettings = true;
                    }
                });
                secondButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        setSecondButtonClicked(mHeatTypeLayout);
                        setValueInMap(4, 1.0F);
                        mChangedInstallationSettings = true;
                    }
                });
            }
            else
            {
                firstButton.setEnabled(false);
                secondButton.setEnabled(false);

                if ((int) item.getSelectedValue() == 0)
                {
                    // selected state
                    firstButton
                            .setBackgroundDrawable(getResources().getDrawable(R.drawable.background_button_single_dark));
                    firstButton.setTextColor(Color.WHITE);
                    secondButton.setTextColor(getResources().getColor(R.color.disabled_unselected_gray_text));
                }
                else if ((int) item.getSelectedValue() == 1)
                {
                    secondButton
                            .setBackgroundDrawable(getResources().getDrawable(R.drawable.background_button_single_dark));
                    secondButton.setTextColor(Color.WHITE);
                    firstButton.setTextColor(getResources().getColor(R.color.disabled_unselected_gray_text));
                }
            }
        }
    }

    /**
     * Toggle for key 1, which many other rows read to decide what to show. 0 is the normal option
     * (first button) and 1 the heat-pump option (second).
     */
    private void initHvacTypeLayout()
    {
        final ThermostatSettingsConfigurationItem item =
                mResponse.getThermostatSettingsItem().getThermostatSettingsConfigurationMap()
                        .get(1);
        mHvacTypeLayout = (LinearLayout) mInstallationFrameLayout.findViewById(R.id.thermostat_hvac_type_layout);
        if (itemHasReadPermission(item))
        {

            mHvacTypeLayout.setVisibility(View.VISIBLE);

            TextView title = (TextView) mHvacTypeLayout.findViewById(R.id.settings_title);
            title.setText(getString(R.string.hvac_type));

            if (item.getSelectedValue() == 0.0F)
            {
                setFirstButtonClicked(mHvacTypeLayout);
            }
            else if (item.getSelectedValue() == 1.0F)
            {
                setSecondButtonClicked(mHvacTypeLayout);
            }

            TextView firstButton = (TextView) mHvacTypeLayout.findViewById(R.id.first_item);
            TextView secondButton = (TextView) mHvacTypeLayout.findViewById(R.id.second_item);

            firstButton.setBackgroundDrawable(BrandedDrawables.getBackgroundButtonSingleBrandedDrawable(
                    getResources(), mBrandingColor));
            secondButton.setBackgroundDrawable(BrandedDrawables.getBackgroundButtonSingleBrandedDrawable(
                    getResources(), mBrandingColor));

            firstButton.setText(getString(R.string.normal));
            secondButton.setText(getString(R.string.heat_pump));

            if (itemHasWritePermission(item) && hasWritePermission(16))
            {
                firstButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        setFirstButtonClicked(mHvacTypeLayout);
                        setValueInMap(1, 0.0F);
                        mChangedInstallationSettings = true;
                        // Rebuilds the stage rows at once, so the heat and cool steppers (key 1 =
                        // 0) or the pump, auxiliary and O/B rows (key 1 = 1) swap in. The advanced
                        // screen picks up the change when Back rebuilds it.
                        initStages();
                    }
                });
                secondButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        setSecondButtonClicked(mHvacTypeLayout);
                        setValueInMap(1, 1.0F);
                        mChangedInstallationSettings = true;
                        initStages();
                    }
                });
            }
            else
            {
                firstButton.setEnabled(false);
                secondButton.setEnabled(false);

                if ((int) item.getSelectedValue() == 0)
                {
                    // selected state
                    firstButton
                            .setBackgroundDrawable(getResources().getDrawable(R.drawable.background_button_single_dark));
                    firstButton.setTextColor(Color.WHITE);
                    secondButton.setTextColor(getResources().getColor(R.color.disabled_unselected_gray_text));
                }
                else if ((int) item.getSelectedValue() == 1)
                {
                    secondButton
                            .setBackgroundDrawable(getResources().getDrawable(R.drawable.background_button_single_dark));
                    secondButton.setTextColor(Color.WHITE);
                    firstButton.setTextColor(getResources().getColor(R.color.disabled_unselected_gray_text));
                }
            }
        }
    }

    /**
     * Heat-stage stepper on key 2, shown only for key 1 = 0. It shares key 2 with the
     * auxiliary-heat stepper that appears for key 1 = 1.
     */
    private void initHeatStagesLayout()
    {
        final ThermostatSettingsConfigurationItem item =
                mResponse.getThermostatSettingsItem().getThermostatSettingsConfigurationMap()
                        .get(2);

        LinearLayout mHeatStagesLayout =
                (LinearLayout) mInstallationFrameLayout.findViewById(R.id.thermostat_heat_stages_layout);

        if (itemHasReadPermission(item))
        {
            ThermostatSettingsConfigurationItem hvacItem =
                    mResponse.getThermostatSettingsItem().getThermostatSettingsConfigurationMap()
                            .get(1);

            if (itemHasReadPermission(hvacItem)
                    && hvacItem.getSelectedValue() == 0.0F)
            {

                mHeatStagesLayout.setVisibility(View.VISIBLE);

                TextView title = (TextView) mHeatStagesLayout.findViewById(R.id.settings_title);
                title.setText(getString(R.string.heat_stages));
                final TextView valueItem = (TextView) mHeatStagesLayout.findViewById(R.id.value_item);
                // Clamped to 0..3 and written straight into the item, so an out-of-range stored
                // count is corrected in the map even without a click; a stored 5 becomes 3.
                mHeatStages = ensureValueInBounds(item.getSelectedValue(), 0, 3);
                item.setSelectedValue(mHeatStages);
                valueItem.setText(Integer.toString((int) mHeatStages));

                final TextView minusButton = (TextView) mHeatStagesLayout.findViewById(R.id.minus_item);
                final TextView plusButton = (TextView) mHeatStagesLayout.findViewById(R.id.plus_item);
                final View divider = mHeatStagesLayout.findViewById(R.id.plus_minus_divider);

                valueItem.setBackgroundDrawable(BrandedDrawables.getBackgroundButtonSingleBrandedDrawable(
                        getResources(), mBrandingColor));
                minusButton.setBackgroundDrawable(BrandedDrawables.getBackgroundButtonLeftBrandedDrawable(
                        getResources(), mBrandingColor));
                plusButton.setBackgroundDrawable(BrandedDrawables.getBackgroundButtonRightBrandedDrawable(
                        getResources(), mBrandingColor));
                divider.setBackgroundColor(mBrandingColor);

                if (itemHasWritePermission(item) && hasWritePermission(16))
                {
                    minusButton.setTextColor(mBrandingColor);
                    minusButton.setSelected(true);
                    minusButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The minus is refused while heat plus cool stages total 1 or less, so
                            // the two cannot both reach zero. With heat 1 and cool 0 the click
                            // does nothing; with heat 1 and cool 1, heat drops to 0.
                            if (mHeatStages + mCoolStages > 1)
                            {
                                mHeatStages = addSubtractPoint(mHeatStages, 0, 3, item.getStepIncrementValue(), false, valueItem, false);

                                setValueInMap(2, mHeatStages);

                                mChangedInstallationSettings = true;

                                // Re-runs every stage row so dependent rows, such as the
                                // configurable terminal lock at three heat stages, reflect the new
                                // count at once.
                                initStages();
                            }
                        }
                    });
                    plusButton.setTextColor(mBrandingColor);
                    plusButton.setSelected(true);
                    plusButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // No sum check is needed on the way up; addSubtractPoint stops adding
                            // once the count has reached 3.
                            mHeatStages = addSubtractPoint(mHeatStages, 0, 3, item.getStepIncrementValue(), true, valueItem, false);

                            setValueInMap(2, mHeatStages);

                            mChangedInstallationSettings = true;

                            initStages();
                        }
                    });
                }
                else
                {
                    valueItem.setEnabled(false);
                    plusButton.setEnabled(false);
                    minusButton.setEnabled(false);
                    plusButton.setTextColor(getResources().getColor(R.color.disabled_unselected_gray_text));
                    minusButton.setTextColor(getResources().getColor(R.color.disabled_unselected_gray_text));
                    valueItem.setTextColor(getResources().getColor(R.color.disabled_unselected_gray_text));
                    divider.setBackgroundColor(getResources().getColor(R.color.sliding_history_row_background));
                }
            }
            else if (mHeatStagesLayout != null)
            {
                // Hidden when key 1 is not 0, so switching to a heat pump removes the row during
                // the initStages call made by the click.
                mHeatStagesLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Cool-stage stepper on key 3 for key 1 = 0, bounded 0..2, with the same rule as heat stages:
     * a minus needs heat plus cool above 1.
     */
    private void initCoolStagesLayout()
    {
        final ThermostatSettingsConfigurationItem item =
                mResponse.getThermostatSettingsItem().getThermostatSettingsConfigurationMap()
                        .get(3);

        LinearLayout mCoolStagesLayout =
                (LinearLayout) mInstallationFrameLayout.findViewById(R.id.thermostat_cool_stages_layout);

        if (itemHasReadPermission(item))
        {
            ThermostatSettingsConfigurationItem hvacItem =
                    mResponse.getThermostatSettingsItem().getThermostatSettingsConfigurationMap()
                            .get(1);

            if (itemHasReadPermission(hvacItem)
                    && hvacItem.getSelectedValue() == 0.0F)
            {

                mCoolStagesLayout.setVisibility(View.VISIBLE);

                TextView title = (TextView) mCoolStagesLayout.findViewById(R.id.settings_title);
                title.setText(getString(R.string.cool_stages));

                final TextView valueItem = (TextView) mCoolStagesLayout.findViewById(R.id.value_item);
                // A stored 3 is clamped to 2 and written back into the item before any click.
                mCoolStages = ensureValueInBounds(item.getSelectedValue(), 0, 2);
                item.setSelectedValue(mCoolStages);
                valueItem.setText(Integer.toString((int) mCoolStages));

                final TextView minusButton = (TextView) mCoolStagesLayout.findViewById(R.id.minus_item);
                final TextView plusButton = (TextView) mCoolStagesLayout.findViewById(R.id.plus_item);
                final View divider = mCoolStagesLayout.findViewById(R.id.plus_minus_divider);

                valueItem.setBackgroundDrawable(BrandedDrawables.getBackgroundButtonSingleBrandedDrawable(
                        getResources(), mBrandingColor));
                minusButton.setBackgroundDrawable(BrandedDrawables.getBackgroundButtonLeftBrandedDrawable(
                        getResources(), mBrandingColor));
                plusButton.setBackgroundDrawable(BrandedDrawables.getBackgroundButtonRightBrandedDrawable(
                        getResources(), mBrandingColor));
                divider.setBackgroundColor(mBrandingColor);

                if (itemHasWritePermission(item) && hasWritePermission(16))
                {
                    minusButton.setTextColor(mBrandingColor);
                    minusButton.setSelected(true);
                    minusButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Same sum rule as the heat stepper: with heat 0 and cool 1 the minus
                            // does nothing, which keeps at least one stage configured.
                            if (mHeatStages + mCoolStages > 1)
                            {
                                mCoolStages = addSubtractPoint(mCoolStages, 0, 2, item.getStepIncrementValue(), false, valueItem, false);

                                setValueInMap(3, mCoolStages);

                                mChangedInstallationSettings = true;

                                initStages();
                            }
                        }
                    });
                    plusButton.setTextColor(mBrandingColor);
                    plusButton.setSelected(true);
                    plusButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            mCoolStages = addSubtractPoint(mCoolStages, 0, 2, item.getStepIncrementValue(), true, valueItem, false);

                            setValueInMap(3, mCoolStages);

                            mChangedInstallationSettings = true;

                            initStages();
                        }
                    });
                }
                else
                {
                    valueItem.setEnabled(false);
                    plusButton.setEnabled(false);
                    minusButton.setEnabled(false);
                    plusButton.setTextColor(getResources().getColor(R.color.disabled_unselected_gray_text));
                    minusButton.setTextColor(getResources().getColor(R.color.disabled_unselected_gray_text));
                    valueItem.setTextColor(getResources().getColor(R.color.disabled_unselected_gray_text));
                    divider.setBackgroundColor(getResources().getColor(R.color.sliding_history_row_background));
                }
            }

            else if (mCoolStagesLayout != null)
            {
                mCoolStagesLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Pump-stage stepper for key 1 = 1. It edits key 3, the same item the cool-stage stepper uses
     * for key 1 = 0, but within 1..2, so a stored 0 is raised to 1 when this row is built.
     */
    private void initPumpStagesLayout()
    {
        final ThermostatSettingsConfigurationItem item =
                mResponse.getThermostatSettingsItem().getThermostatSettingsConfigurationMap()
                        .get(3);

        LinearLayout mPumpStagesLayout =
                (LinearLayout) mInstallationFrameLayout.findViewById(R.id.thermostat_pump_stages_layout);

        if (itemHasReadPermission(item))
        {

            ThermostatSettingsConfigurationItem hvacItem =
                    mResponse.getThermostatSettingsItem().getThermostatSettingsConfigurationMap()
                            .get(1);

            if (itemHasReadPermission(hvacItem)
                    && hvacItem.getSelectedValue() == 1.0F)
            {

                mPumpStagesLayout.setVisibility(View.VISIBLE);

                TextView title = (TextView) mPumpStagesLayout.findViewById(R.id.settings_title);
                title.setText(getString(R.string.pump_stages));

                final TextView valueItem = (TextView) mPumpStagesLayout.findViewById(R.id.value_item);
                // The lower bound of 1 means the minus stops at one pump stage; with value 1 a
                // further minus leaves 1.
                mPumpStages = ensureValueInBounds(item.getSelectedValue(), 1, 2);
                item.setSelectedValue(mPumpStages);
                valueItem.setText(Integer.toString((int) mPumpStages));

                final TextView minusButton = (TextView) mPumpStagesLayout.findViewById(R.id.minus_item);
                final TextView plusButton = (TextView) mPumpStagesLayout.findViewById(R.id.plus_item);
                final View divider = mPumpStagesLayout.findViewById(R.id.plus_minus_divider);

                valueItem.setBackgroundDrawable(BrandedDrawables.getBackgroundButtonSingleBrandedDrawable(
                        getResources(), mBrandingColor));
                minusButton.setBackgroundDrawable(BrandedDrawables.getBackgroundButtonLeftBrandedDrawable(
                        getResources(), mBrandingColor));
                plusButton.setBackgroundDrawable(BrandedDrawables.getBackgroundButtonRightBrandedDrawable(
                        getResources(), mBrandingColor));
                divider.setBackgroundColor(mBrandingColor);

                if (itemHasWritePermission(item) && hasWritePermission(16))
                {
                    minusButton.setTextColor(mBrandingColor);
                    minusButton.setSelected(true);
                    minusButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            mPumpStages =
                                    addSubtractPoint(mPumpStages, 1, 2, item.getStepIncrementValue(), false, valueItem, false);

                            setValueInMap(3, mPumpStages);

                            mChangedInstallationSettings = true;

                            initStages();
                        }
                    });
                    plusButton.setTextColor(mBrandingColor);
                    plusButton.setSelected(true);
                    plusButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            mPumpStages =
                                    addSubtractPoint(mPumpStages, 1, 2, item.getStepIncrementValue(), true, valueItem, false);

                            setValueInMap(3, mPumpStages);

                            mChangedInstallationSettings = true;

                            initStages();
                        }
                    });
                }
                else
                {
                    valueItem.setEnabled(false);
                    plusButton.setEnabled(false);
                    minusButton.setEnabled(false);
                    plusButton.setTextColor(getResources().getColor(R.color.disabled_unselected_gray_text));
                    minusButton.setTextColor(getResources().getColor(R.color.disabled_unselected_gray_text));
                    valueItem.setTextColor(getResources().getColor(R.color.disabled_unselected_gray_text));
                    divider.setBackgroundColor(getResources().getColor(R.color.sliding_history_row_background));
                }
            }

            else if (mPumpStagesLayout != null)
            {
                mPumpStagesLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Auxiliary-heat stepper for key 1 = 1, editing key 2 (the heat-stage item) within 0..3.
     * Because the configurable terminal also reads key 2, three auxiliary stages lock that
     * terminal too.
     */
    private void initAuxHeatStagesLayout()
    {
        final ThermostatSettingsConfigurationItem item =
                mResponse.getThermostatSettingsItem().getThermostatSettingsConfigurationMap()
                        .get(2);

        LinearLayout mAuxHeatStagesLayout =
                (LinearLayout) mInstallationFrameLayout.findViewById(R.id.thermostat_aux_heat_stages_layout);

        if (itemHasReadPermission(item))
        {

            ThermostatSettingsConfigurationItem hvacItem =
                    mResponse.getThermostatSettingsItem().getThermostatSettingsConfigurationMap()
                            .get(1);

            if (itemHasReadPermission(hvacItem)
                    && hvacItem.getSelectedValue() == 1.0F)
            {

                mAuxHeatStagesLayout.setVisibility(View.VISIBLE);

                TextView title = (TextView) mAuxHeatStagesLayout.findViewById(R.id.settings_title);
                title.setText(getString(R.string.aux_heat));

                final TextView valueItem = (TextView) mAuxHeatStagesLayout.findViewById(R.id.value_item);
                // Clamped to 0..3 and written back into the shared key 2 item immediately, the
                // same as the heat-stage row does.
                mAuxHeatStages = ensureValueInBounds(item.getSelectedValue(), 0, 3);
                item.setSelectedValue(mAuxHeatStages);
                valueItem.setText(Integer.toString((int) mAuxHeatStages));

                final TextView minusButton = (TextView) mAuxHeatStagesLayout.findViewById(R.id.minus_item);
                final TextView plusButton = (TextView) mAuxHeatStagesLayout.findViewById(R.id.plus_item);
                final View divider = mAuxHeatStagesLayout.findViewById(R.id.plus_minus_divider);

                valueItem.setBackgroundDrawable(BrandedDrawables.getBackgroundButtonSingleBrandedDrawable(
                        getResources(), mBrandingColor));
                minusButton.setBackgroundDrawable(BrandedDrawables.getBackgroundButtonLeftBrandedDrawable(
                        getResources(), mBrandingColor));
                plusButton.setBackgroundDrawable(BrandedDrawables.getBackgroundButtonRightBrandedDrawable(
                        getResources(), mBrandingColor));
                divider.setBackgroundColor(mBrandingColor);

                if (itemHasWritePermission(item) && hasWritePermission(16))
                {
                    minusButton.setTextColor(mBrandingColor);
                    minusButton.setSelected(true);
                    minusButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            mAuxHeatStages =
                                    addSubtractPoint(mAuxHeatStages, 0, 3, item.getStepIncrementValue(), false, valueItem, false);

                            setValueInMap(2, mAuxHeatStages);

                            mChangedInstallationSettings = true;

                            // The rebuild lets the configurable terminal lock or unlock as soon as
                            // the count reaches or leaves 3.
                            initStages();
                        }
                    });
                    plusButton.setTextColor(mBrandingColor);
                    plusButton.setSelected(true);
                    plusButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            mAuxHeatStages =
                                    addSubtractPoint(mAuxHeatStages, 0, 3, item.getStepIncrementValue(), true, valueItem, false);

                            setValueInMap(2, mAuxHeatStages);

                            mChangedInstallationSettings = true;

                            initStages();
                        }
                    });
                }
                else
                {
                    valueItem.setEnabled(false);
                    plusButton.setEnabled(false);
                    minusButton.setEnabled(false);
                    plusButton.setTextColor(getResources().getColor(R.color.disabled_unselected_gray_text));
                    minusButton.setTextColor(getResources().getColor(R.color.disabled_unselected_gray_text));
                    valueItem.setTextColor(getResources().getColor(R.color.disabled_unselected_gray_text));
                    divider.setBackgroundColor(getResources().getColor(R.color.sliding_history_row_background));
                }
            }
            else if (mAuxHeatStagesLayout != null)
            {
                mAuxHeatStagesLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * O/B toggle for key 39, shown for key 1 = 1: the first button (O) stores 1 and the second (B)
     * stores 0, and edits mark installation settings changed.
     */
    private void initOBTerminalLayout()
    {
        final ThermostatSettingsConfigurationItem item =
                mResponse.getThermostatSettingsItem().getThermostatSettingsConfigurationMap()
                        .get(39);
        mObTerminalLayout = (LinearLayout) mInstallationFrameLayout.findViewById(R.id.thermostat_ob_terminal_layout);

        if (itemHasReadPermission(item))
        {

            ThermostatSettingsConfigurationItem hvacItem =
                    mResponse.getThermostatSettingsItem().getThermostatSettingsConfigurationMap()
                            .get(1);

            if (itemHasReadPermission(hvacItem)
                    && hvacItem.getSelectedValue() == 1.0F)
            {

                mObTerminalLayout.setVisibility(View.VISIBLE);

                TextView title = (TextView) mObTerminalLayout.findViewById(R.id.settings_title);
                title.setText(getString(R.string.ob_terminal));

                if (item.getSelectedValue() == 1.0F)
                {
                    setFirstButtonClicked(mObTerminalLayout);
                }
                else if (item.getSelectedValue() == 0.0F)
                {
                    setSecondButtonClicked(mObTerminalLayout);
                }

                TextView firstButton = (TextView) mObTerminalLayout.findViewById(R.id.first_item);
                TextView secondButton = (TextView) mObTerminalLayout.findViewById(R.id.second_item);

                firstButton.setBackgroundDrawable(BrandedDrawables.getBackgroundButtonSingleBrandedDrawable(
                        getResources(), mBrandingColor));
                secondButton.setBackgroundDrawable(BrandedDrawables.getBackgroundButtonSingleBrandedDrawable(
                        getResources(), mBrandingColor));

                firstButton.setText(getString(R.string.o_terminal));
                secondButton.setText(getString(R.string.b_terminal));

                if (itemHasWritePermission(item) && hasWritePermission(16))
                {
                    firstButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            setFirstButtonClicked(mObTerminalLayout);
                            setValueInMap(39, 1.0F);
                            mChangedInstallationSettings = true;
                        }
                    });
                    secondButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            setSecondButtonClicked(mObTerminalLayout);
                            setValueInMap(39, 0.0F);
                            mChangedInstallationSettings = true;
                        }
                    });
                }
                else
                {
                    firstButton.setEnabled(false);
                    secondButton.setEnabled(false);

                    if ((int) item.getSelectedValue() == 1)
                    {
                        // selected state
                        firstButton.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.background_button_single_dark));
                        firstButton.setTextColor(Color.WHITE);
                        secondButton.setTextColor(getResources().getColor(R.color.disabled_unselected_gray_text));
                    }
                    else if ((int) item.getSelectedValue() == 0)
                    {
                        secondButton
                                .setBackgroundDrawable(getResources().getDrawable(
                                        R.drawable.background_button_single_dark));
                        secondButton.setTextColor(Color.WHITE);
                        firstButton.setTextColor(getResources().getColor(R.color.disabled_unselected_gray_text));
                    }
                }
            }
            else if (mObTerminalLayout != null)
            {
                // Hidden for key 1 other than 1, so switching back to the normal HVAC type removes
                // the row during the click's initStages call.
                mObTerminalLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Dropdown for key 25 on the installation screen. When the HVAC type and heat stages are
     * readable, key 1 is not -1 and key 2 is 3, the dropdown is locked: collapsed if open,
     * disabled, labelled as the third stage, with key 25 set to 1. Otherwise it works like the
     * thermostat-lock dropdown, with its own height field and animation helper.
     */
    private void initConfigurableTerminalLayout()
    {
        final ThermostatSettingsConfigurationItem item =
                mResponse.getThermostatSettingsItem().getThermostatSettingsConfigurationMap()
                        .get(25);

        mConfigurableTerminalLayout =
                (LinearLayout) mInstallationFrameLayout.findViewById(R.id.thermostat_configurable_terminal_layout);

        if (itemHasReadPermission(item))
        {
            // Visible whenever the item is readable; the lock below only disables the row and does
            // not hide it.
            mConfigurableTerminalLayout.setVisibility(View.VISIBLE);

            ThermostatSettingsConfigurationItem hvacItem =
                    mResponse.getThermostatSettingsItem().getThermostatSettingsConfigurationMap()
                            .get(1);

            ThermostatSettingsConfigurationItem heatStagesItem =
                    mResponse.getThermostatSettingsItem().getThermostatSettingsConfigurationMap()
                            .get(2);

            final TextView arrowGlyph = (TextView) mConfigurableTerminalLayout.findViewById(R.id.arrow_glyph);
            final LinearLayout arrowGlyphLayout =(LinearLayout) mConfigurableTerminalLayout.findViewById(R.id.arrow_glyph_layout);
            final TextView valueItem = (TextView) mConfigurableTerminalLayout.findViewById(R.id.value_item);
            TextView title = (TextView) mConfigurableTerminalLayout.findViewById(R.id.settings_title);
            setGlyph(arrowGlyph, '\ue65c');

            arrowGlyph.setTextColor(Color.WHITE);
            arrowGlyphLayout.setSelected(true);
            arrowGlyph.setVisibility(View.VISIBLE);

            title.setText(getString(R.string.configurable_terminal));

            // with three heat stages the terminal is fixed to the third stage
            if (!(itemHasReadPermission(hvacItem) && itemHasReadPermission(heatStagesItem)
                    && hvacItem.getSelectedValue() != -1.0F
                    && heatStagesItem.getSelectedValue() == 3.0F))
            {

                mConfigDropdownOptionsLayout =
                        (LinearLayout) mConfigurableTerminalLayout.findViewById(R.id.list_layout);

                // Codes 0 to 3 have labels; any other code leaves the label's previous text.
                switch((int)item.getSelectedValue()){
                    case 0:
                        valueItem.setText(getString(R.string.none));
                        break;

                    case 1:
                        valueItem.setText(getString(R.string.w3_third_stage));
                        break;

                    case 2:
                        valueItem.setText(getString(R.string.humidifier));
                        break;

                    case 3:
                        valueItem.setText(getString(R.string.dehumidifier));
                        break;
                }

                valueItem.setSelected(true);
                valueItem.setBackgroundDrawable(BrandedDrawables
                        .getBackgroundButtonLeftBrandedDrawable(getResources(),mBrandingColor));
                arrowGlyphLayout.setBackgroundDrawable(BrandedDrawables
                        .getBackgroundButtonToggleRightBrandedDrawable(getResources(),mBrandingColor));
                mConfigDropdownOptionsLayout.setBackgroundDrawable(BrandedDrawables
                        .getBackgroundButtonDropdownBrandedDrawable(getResources(),mBrandingColor));
                // Re-enabled explicitly, because an earlier pass through the locked branch may
                // have disabled these same views before the heat stages dropped below 3.
                valueItem.setEnabled(true);
                arrowGlyphLayout.setEnabled(true);
                arrowGlyph.setEnabled(true);
                arrowGlyph.setSelected(true);
                // measurements for configurable terminal
                ScrollView scroll =
                        (ScrollView) mInstallationFrameLayout.findViewById(R.id.installation_settings_scrollview);
                // add everything to the animation helper so it knows what to open and close
                mConfigDropdownAnim = new SlideUpDownAnimationHelper(mConfigDropdownOptionsLayout, arrowGlyph,
                        arrowGlyph, scroll, mConfigurableTerminalLayout);

                // measures the dropdown options for configurable terminal
                if (mConfigDropdownOptionsLayout.getChildCount() == 0)
                {
                    // Same one-time measuring as the lock dropdown: the listener stores the list's
                    // first nonzero height in mConfigViewHeight, unregisters itself and hides the
                    // list.
                    mConfigDropdownOptionsLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener()
                            {
                                @Override
                                public void onGlobalLayout()
                                {
                                    if (mConfigDropdownOptionsLayout.getHeight() > 0)
                                    {
                                        mConfigViewHeight = mConfigDropdownOptionsLayout.getHeight();

                                        mConfigDropdownOptionsLayout
                                                .getViewTreeObserver()
                                                .removeGlobalOnLayoutListener(this);

                                        mConfigDropdownOptionsLayout.setVisibility(View.GONE);
                                    }
                                }
                            });

                }
                // Shown only on the first build so the pending measurement can happen; rows are
                // added at the end of this branch, before that layout pass.
                if (mConfigDropdownOptionsLayout.getChildCount() == 0)
                {
                    mConfigDropdownOptionsLayout.setVisibility(View.VISIBLE);
                }

                // 'selects' the linear layout to initiate the arrow glyph changes (font color)
                mConfigDropdownOptionsLayout.setSelected(true);

                // create the listeners for the animations to open and close the dropdown views
                Animation.AnimationListener openListener = new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {
                        // As with the lock dropdown, the value takes the dropdown-top shape while
                        // the list opens and returns to the left-button shape after it closes.
                        valueItem.setBackgroundDrawable(BrandedDrawables
                                .getBackgroundButtonDropdownTopBrandedDrawable(getResources(),mBrandingColor));
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {

                    }

                };
                Animation.AnimationListener closeListener = new Animation.AnimationListener()
                {

                    @Override
                    public void onAnimationStart(Animation animation)
                    {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        valueItem.setBackgroundDrawable(BrandedDrawables
                                .getBackgroundButtonLeftBrandedDrawable(getResources(),mBrandingColor));
                    }
                };

                // allocates the open and close listeners to the animation helper
                mConfigDropdownAnim.setOpenAnimationListener(openListener);
                mConfigDropdownAnim.setCloseAnimationListener(closeListener);

                // set the arrow glyph visible and white font with white border
                arrowGlyph.setTextColor(Color.WHITE);
                arrowGlyphLayout.setSelected(true);
                arrowGlyph.setVisibility(View.VISIBLE);

                // As with the lock dropdown, the arrow gets its click listener only when
                // hasWritePermission(16) passes.
                if(hasWritePermission(16)) {
                    //click listener for the arrow glyph that will open and close the dropdown (slide down, slide up)
                    arrowGlyph.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // set the height of the collapsed view
                            mConfigDropdownAnim.setHeight(mConfigViewHeight);

                            // perform either the open or close animation
                            mConfigDropdownAnim.performAnimation();
                        }
                    });
                }else{
                    //Disable everything if the user does not have thermostat settings write permission
                    valueItem.setEnabled(false);
                    arrowGlyphLayout.setEnabled(false);
                    arrowGlyph.setEnabled(false);
                    arrowGlyphLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_toggle_button_right_dark));
                }

                // Rows are created once. Their handlers read mConfigDropdownAnim when clicked, so
                // they use the helper from the latest rebuild.
                if(mConfigDropdownOptionsLayout.getChildCount() == 0) {
                    initConfigurableTerminalsDropdownOptions();
                }

            }else{
                // collapse the dropdown if it is open
                if (mConfigDropdownAnim != null)
                {
                    // A list left open while the heat stages went to 3 is closed with the last
                    // measured height before the controls are disabled.
                    if (mConfigDropdownAnim.isExpanded())
                    {
                        mConfigDropdownAnim.setHeight(mConfigViewHeight);
                        mConfigDropdownAnim.performAnimation();
                    }
                }

                valueItem.setEnabled(false);
                arrowGlyphLayout.setEnabled(false);
                arrowGlyph.setEnabled(false);
                arrowGlyphLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_toggle_button_right_dark));
                setConfigurableTerminalText(getString(R.string.w3_third_stage));
                // Writes the forced value directly. Example: with key 1 = 0 and three heat stages,
                // an earlier choice such as humidifier is replaced by 1 in the map.
                setValueInMap(25, 1.0F);

            }
        }

    }

    /**
     * Adds rows for codes 0 up to the item's max inclusive, with labels for 0 to 3. Picking one
     * marks installation settings changed, toggles the list closed, shows the row's text and
     * stores its code under key 25.
     */
    private void initConfigurableTerminalsDropdownOptions()
    {
        final ThermostatSettingsConfigurationItem item =
                mResponse.getThermostatSettingsItem().getThermostatSettingsConfigurationMap()
                        .get(25);

        LayoutInflater inflater =
                (LayoutInflater) getMainActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (int i = 0; i <= (int)item.getMaxValue(); i++)
        {
            // Each row gets its own final copy of the code, so its handler stores that row's
            // value.
            final int value;
            final TextView view =
                    (TextView) inflater.inflate(R.layout.thermostat_dropdown_text_layout,
                            mConfigDropdownOptionsLayout, false);

            switch (i)
            {
                case 0:
                    view.setText(getString(R.string.none));
                    value = 0;
                    break;

                case 1:
                    view.setText(getString(R.string.w3_third_stage));
                    value = 1;
                    break;

                case 2:
                    view.setText(getString(R.string.humidifier));
                    value = 2;
                    break;

                case 3:
                    view.setText(getString(R.string.dehumidifier));
                    value = 3;
                    break;

                default:
                    value = i;
                    break;
            }

            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mChangedInstallationSettings = true;
                    // opens and closes the dropdown menu
                    mConfigDropdownAnim.setHeight(mConfigViewHeight);
                    mConfigDropdownAnim.performAnimation();

                    // initiates the setter function for the dropdown text value
                    setConfigurableTerminalText(String.valueOf(view.getText()));
                    setValueInMap(25, value);
                }
            });

            // add the view to the list layout that holds the dropdown options
            mConfigDropdownOptionsLayout.addView(view);
        }
    }

    /**
     * Updates the collapsed label; used both by row clicks and by the locked branch, which forces
     * the third-stage label.
     */
    private void setConfigurableTerminalText(String text)
    {
        TextView valueItem = (TextView) mConfigurableTerminalLayout.findViewById(R.id.value_item);
        valueItem.setText(text);
    }

    /**
     * Restores the save button after a failed send: label back, spinner hidden, button clickable
     * again. The error callbacks post it to the UI thread because it changes views.
     */
    private void hideProgressSpinner()
    {
        mSaveButtonProgress.setVisibility(View.GONE);
        mSaveButtonText.setVisibility(View.VISIBLE);
        mSaveButton.setEnabled(true);
    }

    /**
     * Serializable so mEligibleRtsMap can be put in the saved-state bundle. sendSettings reads
     * only the selected flag, and a false flag keeps the sensor out of the request.
     */
    static class RtsItem implements Serializable
    {
        private boolean selected;

        public boolean isSelected()
        {
            return selected;
        }
    }

    /**
     * Receives the downloaded settings. It hides the loading panel, makes the response the working
     * copy, caches it and redraws the current screen on the UI thread.
     */
    private class GetThermostatSettingsRequestListener extends BaseMainActivityTokenRequestListener<GetThermostatSettingsResponse>
    {
        public GetThermostatSettingsRequestListener(GetThermostatSettingsRequest request)
        {
            super(ThermostatSettingsFragment.this.getApplicationInstance(),
                    ThermostatSettingsFragment.this.getMainActivity(), request);
        }

        @Override
        public void notifyTokenValid(GetThermostatSettingsResponse response)
        {
            hideProgressBar();

            // mResponse is set before the redraw is posted, because every screen builder reads
            // from it.
            mResponse = response;

            // Caching the response lets a later onStart find it in the cache and reuse it instead
            // of queuing another download.
            cacheResponse(response);

            // initSettings changes views, so it is posted to the UI thread, just as
            // hideProgressBar posts its own change.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    initSettings();
                }
            });
        }

        /**
         * Nothing else is needed when the request finishes; all the work happens in
         * notifyTokenValid.
         */
        @Override
        protected void doRequestFinished()
        {
        }
    }

    /**
     * Pushes the edited settings to the server. With no loaded settings there is nothing to send,
     * and the fragment simply closes.
     */
    private void sendSettings()
    {
        if (mResponse != null)
        {
            // Swapping in the spinner and disabling the button keeps further taps from queuing
            // another request while this one is pending; hideProgressSpinner undoes it on failure.
            mSaveButtonProgress.setVisibility(View.VISIBLE);
            mSaveButtonText.setVisibility(View.GONE);
            mSaveButton.setEnabled(false);

            // The map is flattened into the list and cached, then the request is built from the
            // response read back from that cache, so it carries the same list onPause would store.
            mResponse.getThermostatSettingsItem().setThermostatSettingsConfigurationList(hashMapToArrayList());
            cacheResponse(mResponse);
            GetThermostatSettingsResponse newResponse =
                    getCachedResponse(GetThermostatSettingsResponse.class);

            // Only sensors marked selected are sent. A null map gives an empty list, so the
            // request is still built.
            ArrayList<Integer> associatedRtsList = new ArrayList<>();

            if (mEligibleRtsMap != null)
            {
                for (Integer key : mEligibleRtsMap.keySet())
                {
                    if (mEligibleRtsMap.get(key).isSelected())
                    {
                        associatedRtsList.add(key);
                    }
                }
            }

            // The request carries the customer, the device id, the configuration list, the
            // selected sensor ids, the combo logic and the fan-on flag set by
            // initFanOnControlLayout.
            SetThermostatSettingsRequest request =
                    new SetThermostatSettingsRequest(getSelectedCustomerId(), newResponse
                            .getThermostatSettingsItem().getDeviceId(), false, newResponse
                            .getThermostatSettingsItem().getThermostatSettingsConfigurationList(), associatedRtsList,
                            newResponse.getThermostatSettingsItem().getComboLogic(),
                            newResponse.getThermostatSettingsItem().getEnableFanOnControl());

            request.setListener(new SetThermostatSettingsRequestListener(request));
            getApplicationInstance().getRequestProcessor().queueRequest(request);
        }
        else
        {
            finishFragment();
        }
    }

    /**
     * Handles the save result. Success shows a toast, drops the cached settings that onPause and
     * sendSettings had filled with the edited copy, and closes the fragment. Both error callbacks
     * keep the fragment open and only restore the save button.
     */
    private class SetThermostatSettingsRequestListener extends
            BaseMainActivityTokenRequestListener<SetThermostatSettingsResponse>
    {
        /**
         * The activity is captured when sendSettings creates the listener; the null check skips
         * the toast if no activity was attached at that time.
         */
        private MainActivity activityReference = ThermostatSettingsFragment.this.getMainActivity();

        public SetThermostatSettingsRequestListener(
                BaseTokenRequest<SetThermostatSettingsResponse> request)
        {
            super(ThermostatSettingsFragment.this.getApplicationInstance(),
                    ThermostatSettingsFragment.this.getMainActivity(), request);
        }

        @Override
        protected void notifyTokenValid(SetThermostatSettingsResponse response)
        {
            if (activityReference != null)
            {
                activityReference.showToastFromBackground(R.string.thermostat_settings_sent_success);
            }

            // The edited copy is no longer in the cache after a successful save, so a later
            // onStart cannot reuse it.
            clearCachedResponse(GetThermostatSettingsResponse.class);

            finishFragment();
        }

        @Override
        protected void doRequestFinished()
        {
            // No op, we finish by displaying toast/navigating.
        }

        /**
         * Base handling runs first, then the button reset is posted to the UI thread because it
         * changes views; the edits stay in mResponse, so the user can retry Save.
         */
        @Override
        protected void notifyUnexpectedError()
        {
            super.notifyUnexpectedError();

            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    hideProgressSpinner();
                }
            });
        }

        /**
         * Same recovery as for an unexpected error: base handling first, then the save button is
         * restored on the UI thread.
         */
        @Override
        protected void notifyServerError()
        {
            super.notifyServerError();

            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    hideProgressSpinner();
                }
            });
        }
    }
}
