/*
 * Shows one swipeable page per thermostat, each with its current temperature, editable setpoints
 * and mode, schedule and fan rows, and sends the user's changes to the server as queued web
 * requests. Thermostat lists come from the cached list response in onStart and from the polling
 * manager, and both go through updateThermostats. That method copies the items into
 * mThermostatItems and either builds a new ThermostatPagerAdapter (when the count changed) or
 * refreshes the existing pages in place. Each content page keeps its own ThermostatItem and
 * redraws it in refresh(). Arrow taps are held back for 2 seconds and then sent, while the mode,
 * schedule and fan dialogs change the item, queue a request and refresh the page.
 * mTemperaturePulseAnimations, keyed by device id, is shared by pages, dialogs and the delayed
 * runnable so the setpoints pulse while a change is pending.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.businessobject.TemperatureUnitEnum;
import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.ThermostatsPermissionsChecker;
import com.lorvirio.alarmmobile.android.util.BrandedDrawables;
import com.lorvirio.alarmmobile.android.util.ProgressPulseAnimation;
import com.lorvirio.alarmmobile.android.util.StringUtils;
import com.lorvirio.alarmmobile.android.util.ThermostatsPollingManager;
import com.lorvirio.alarmmobile.android.view.PullToRefreshScrollView;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseMainActivityTokenRequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.SetThermostatFanModeRequest;
import com.lorvirio.alarmmobile.android.webservice.request.SetThermostatModeRequest;
import com.lorvirio.alarmmobile.android.webservice.response.GetThermostatSchedulesResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetThermostatSettingsResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetThermostatsListResponse;
import com.lorvirio.alarmmobile.android.webservice.response.RemoteTemperatureSensorItem;
import com.lorvirio.alarmmobile.android.webservice.response.SetThermostatFanModeResponse;
import com.lorvirio.alarmmobile.android.webservice.response.SetThermostatModeResponse;
import com.lorvirio.alarmmobile.android.webservice.response.ThermostatItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Logger;

/**
 * Registered as the polling manager's listener at the end of onStart and unregistered in onStop,
 * so poll results reach updateThermostats only while the fragment is started.
 */
public class ThermostatsFragment extends AlarmFragment
        implements ThermostatsPollingManager.ThermostatsPollingManagerListener
{
    /**
     * Used only for fine-level trace messages about whether polling is running.
     */
    private static Logger log = Logger.getLogger(ThermostatsFragment.class.getCanonicalName());

    // Non-static members
    private ViewPager mThermostatPager;
    /**
     * Holds the page-indicator dots, which initializePageIcons clears and rebuilds whenever the
     * adapter is replaced.
     */
    private LinearLayout mPageIconLayout;
    /**
     * Made visible, with the pager hidden, when updateThermostats receives an empty list.
     */
    private TextView mNoThermostatsText;

    /**
     * One list instance for the fragment's whole view life, refilled in place by
     * updateThermostats. Pager positions index into it directly (refreshPage reads it by
     * position), so its order must match the adapter's page order. The settings glyph listener
     * branches on its size.
     */
    private ArrayList<ThermostatItem> mThermostatItems;

    /**
     * Maps a thermostat device id to the pulse animation over that page's target-temperature
     * views. updateAnimations puts a fresh entry on every page refresh. The dialogs and the
     * delayed setpoint runnable look the entry up by id to start or restart pulsing after they
     * queue a change.
     */
    private SparseArray<ProgressPulseAnimation> mTemperaturePulseAnimations;

    /**
     * Null when there are fewer than two thermostats. Otherwise element i is the dot for pager
     * position i, which onPageSelected relies on when it recolors them.
     */
    private ImageView[] mPageIcons;

    /**
     * Read once in onCreateView. It decides whether the schedules dialog offers three choices
     * (off, basic, smart) or two (off, on).
     */
    private boolean mHasSmartSchedules;

    /**
     * Inflates the layout, binds the pager views and creates the empty item list and animation
     * map. Both must exist before onStart, because updateThermostats compares sizes against
     * mThermostatItems and pages write into the map.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.thermostats_fragment, container, false);

        mThermostatPager = (ViewPager) view.findViewById(R.id.thermostats_pager);
        mPageIconLayout = (LinearLayout) view.findViewById(R.id.thermostats_page_indicator_layout);
        mNoThermostatsText = (TextView) view.findViewById(R.id.thermostats_no_thermostats_found_text);

        // Starting empty means the first non-empty list always counts as a change of size and
        // builds the adapter. For example, two thermostats give 2 != 0, so an adapter with two
        // pages and two dots is created.
        mThermostatItems = new ArrayList<ThermostatItem>();
        mTemperaturePulseAnimations = new SparseArray<ProgressPulseAnimation>();

        // Only onPageSelected does any work. The scroll callbacks are required by the interface
        // and left empty.
        mThermostatPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            public void onPageScrollStateChanged(int state)
            {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            public void onPageSelected(int position)
            {
                // The cached schedules response is dropped every time another page is selected,
                // before the new selection is recorded.
                clearCachedResponse(GetThermostatSchedulesResponse.class);

                // The main activity stores the selection. updateThermostats reads it back through
                // getSelectedThermostat to restore the page after a rebuild.
                getMainActivity().setSelectedThermostat(position);
                // Dots exist only for two or more thermostats, so with one thermostat this loop is
                // skipped.
                if (mPageIcons != null)
                {
                    for (int i = 0; i < mPageIcons.length; i++)
                    {
                        // Exactly one dot is orange. For example, with three thermostats and
                        // position 1 selected, the dots become gray, orange, gray.
                        mPageIcons[i].setImageResource(position == i ? R.drawable.page_circle_orange : R.drawable.page_circle_gray);
                    }
                }
                ((ThermostatPagerAdapter) mThermostatPager.getAdapter()).refreshPage(position);
            }

        });

        // If a poll is already running when the view is recreated, the progress indicator is shown
        // right away instead of waiting for the next callback.
        if (isPerformingThermostatPolling())
        {
            showProgressIndicator(true);
        }

        // 1305: smart thermostat schedules read permission
        mHasSmartSchedules = hasReadPermission(1305);

        return view;
    }

    /**
     * Clears the cached settings and schedules responses. It then draws any cached thermostat list
     * at once, asks for a single update only when no poll is running, and finally registers for
     * polling callbacks.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        // Clear out stale response information, we'll be polling immediately if a poll is not already happening

        clearCachedResponse(GetThermostatSettingsResponse.class);
        clearCachedResponse(GetThermostatSchedulesResponse.class);

        // This is the cached thermostat list response, and it also carries the remote sensor list
        // used by each page. Drawing it first fills the pager before any network answer arrives.
        final GetThermostatsListResponse permissionsResponse = getCachedResponse(GetThermostatsListResponse.class);
        if (permissionsResponse != null)
        {
            //Post the cached data.
            updateThermostats(permissionsResponse.getThermostatsList());
        }

        // Skips the single request when a poll is already in flight, so two list fetches do not
        // overlap.
        if (!isPerformingThermostatPolling())
        {
            log.fine("Not polling, let's get the latest Thermostats List");

            requestSingleThermostatsUpdate(false);
        }

        // Registration comes last, after the cached data is drawn and the update is requested. It
        // is paired with the clearing in onStop.
        setThermostatsPollingManagerListener(this);
    }

    /**
     * Undoes the listener registration made in onStart, so no poll result is delivered to views of
     * a stopped fragment.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        clearThermostatsPollingManager();
    }

    /**
     * Each call returns a new checker instance.
     */
    @Override
    public PermissionsChecker getPermissionsChecker()
    {
        return new ThermostatsPermissionsChecker();
    }

    @Override
    public boolean hasTitle()
    {
        return true;
    }

    @Override
    public int getTitleResource()
    {
        return R.string.menu_thermostats;
    }

    /**
     * The first condition lets a missing cache through, but thermostatsSupportSettings returns
     * false without a cached list. The glyph therefore appears only when the list is cached,
     * non-empty, permission 1308 is granted and at least one thermostat supports advanced
     * configuration.
     */
    @Override
    public boolean hasGlyph()
    {
        final GetThermostatsListResponse permissionsResponse = getCachedResponse(GetThermostatsListResponse.class);

        return (permissionsResponse == null || permissionsResponse.getThermostatsList().size() != 0) && thermostatsSupportSettings();
    }

    /**
     * Matches the glyph to the application's branding color, the same color used for the setup
     * button background.
     */
    @Override
    public int glyphColor()
    {
        return getApplicationInstance().getBrandingColor();
    }

    @Override
    public char fragmentGlyph()
    {
        // The character drawn as the settings glyph. glyphColor supplies its color and
        // glyphAccessibilityResource its spoken description.
        return '\uf013';
    }

    @Override
    public int glyphAccessibilityResource()
    {
        return R.string.thermostat_settings;
    }

    /**
     * What the glyph opens depends on how many thermostats are shown. With more than one, a
     * thermostat chooser opens. With exactly one, the setup wizard opens if it needs setup,
     * otherwise the settings screen opens if it supports advanced configuration. With none, or one
     * supporting neither, the tap does nothing.
     */
    @Override
    public View.OnClickListener glyphListener()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mThermostatItems.size() > 1)
                {
                    AlarmFragment frag = new ThermostatSelectThermostatFragment();
                    startNewFragment(frag, true);
                }

                else if (mThermostatItems.size() == 1)
                {
                    if (mThermostatItems.get(0).getNeedsSetup())
                    {
                        WebViewSetupWizardFragment frag = new WebViewSetupWizardFragment();
                        Bundle args = new Bundle();
                        // The wizard and the settings fragment use different argument keys, and
                        // each key must match the one its target fragment reads.
                        args.putInt("THERMOSTAT_ID", mThermostatItems.get(0).getDeviceId());
                        frag.setArguments(args);
                        startNewFragment(frag, true);
                    }

                    else if (mThermostatItems.get(0).supportsAdvancedConfiguration())
                    {
                        AlarmFragment frag = new ThermostatSettingsFragment();
                        Bundle args = new Bundle();
                        args.putInt("SELECTED_THERMOSTAT_ID", mThermostatItems.get(0).getDeviceId());
                        // The settings screen also receives the thermostat's temperature unit
                        // code, taken from the same item.
                        args.putInt("TEMPERATURE_UNITS", mThermostatItems.get(0).getTempUnits());
                        frag.setArguments(args);
                        startNewFragment(frag, true);
                    }
                }
            }
        };
    }

    @Override
    public boolean canRefresh()
    {
        return true;
    }

    /**
     * A customer id of -1 skips the poll entirely, so pulling to refresh does nothing until a
     * customer is selected.
     */
    @Override
    public void doRefresh()
    {
        if (getSelectedCustomerId() != -1)
        {
            startThermostatsPolling(true, false);
        }
    }

    /**
     * Hides the fragment's progress indicator and ends the pull-to-refresh spinner on every
     * content page.
     */
    @Override
    public void clearRefreshing()
    {
        hideProgressIndicator();
        ThermostatPagerAdapter adapter = (ThermostatPagerAdapter) mThermostatPager.getAdapter();
        // The adapter is null when no non-empty list has been received yet, in which case there
        // are no pages to stop.
        if (adapter != null)
        {
            adapter.clearRefreshing();
        }
    }

    /**
     * Central entry point for new data, called from onStart with cached data and by the polling
     * manager. For example, 2 items followed by 2 refreshes the existing pages in place, 2
     * followed by 3 builds a new three-page adapter with three dots, and 2 followed by 0 hides the
     * pager and shows the message while keeping the old adapter.
     */
    @Override
    public void updateThermostats(ArrayList<ThermostatItem> items) 
    {
        // The count is compared before the list is cleared, since clearing would make every
        // comparison see zero.
        boolean countChanged = items.size() != mThermostatItems.size();

        // The list is refilled in place rather than replaced, because pages and dialogs reach it
        // through this field.
        mThermostatItems.clear();

        for (ThermostatItem item : items)
        {
            mThermostatItems.add(item);
        }

        if (mThermostatItems.size() > 0)
        {
            mThermostatPager.setVisibility(View.VISIBLE);
            mNoThermostatsText.setVisibility(View.GONE);

            if (countChanged)
            {
                // Page types (setup or content) are fixed when an adapter is built. A later list
                // of the same size only refreshes the existing pages. Dots are rebuilt after
                // setAdapter so initializePageIcons compares the pager's current item against the
                // new page count.
                mThermostatPager.setAdapter(new ThermostatPagerAdapter(mThermostatItems));
                initializePageIcons(mThermostatItems.size());
            }

            else
            {
                ((ThermostatPagerAdapter) mThermostatPager.getAdapter()).refreshPages(mThermostatItems);
            }
        }

        else
        {
            // The old adapter and dots stay in place while hidden. A later non-empty list differs
            // in size from zero, so it builds a fresh adapter.
            mThermostatPager.setVisibility(View.GONE);
            mNoThermostatsText.setVisibility(View.VISIBLE);
        }

        // Runs in every branch to restore the page remembered by the activity. ViewPager ignores
        // the call when it has no adapter or no pages and clamps an index past the last page. A
        // change of page fires onPageSelected, which recolors the dots.
        mThermostatPager.setCurrentItem(getMainActivity().getSelectedThermostat());
    }

    /**
     * Sensor updates from the polling manager are not used here. Pages read sensor data from the
     * cached list response in updateRemoteTemperatureSensors.
     */
    @Override
    public void updateRemoteTempSensors(ArrayList<ThermostatItem> thermostatItems, ArrayList<RemoteTemperatureSensorItem> items)
    {
    }

    /**
     * Recreates one dot per thermostat and highlights the current page. It always removes the old
     * dots first, so a drop to a single thermostat leaves no indicator at all.
     */
    private void initializePageIcons(int thermostatCount)
    {
        mPageIconLayout.removeAllViews();

        if (thermostatCount < 2)
        {
            mPageIcons = null;
        }

        else
        {
            mPageIcons = new ImageView[thermostatCount];

            // Padding is in pixels, so use display density to scale it
            final int padding = Math.round(8 * getResources().getDisplayMetrics().density);

            for (int i = 0; i < thermostatCount; i++)
            {
                final ImageView img = new ImageView(getMainActivity());

                img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                img.setPadding(padding, padding, padding, padding);
                img.setImageResource(R.drawable.page_circle_gray);

                mPageIconLayout.addView(img);
                mPageIcons[i] = img;
            }

            // Guards the array index when the pager still points past the new page count. For
            // example, if the pager was on page 4 and there are now three thermostats, dot 0 is
            // highlighted instead.
            int activePage = mThermostatPager.getCurrentItem();
            if (activePage >= mPageIcons.length)
            {
                activePage = 0;
            }

            mPageIcons[activePage].setImageResource(R.drawable.page_circle_orange);
        }
    }

    /**
     * Returns false when the list is not cached or permission 1308 is missing. It returns true as
     * soon as any cached thermostat supports advanced configuration, so two thermostats where only
     * the second supports it still give true.
     */
    private boolean thermostatsSupportSettings()
    {
        boolean fragHasGlyph = false;
        GetThermostatsListResponse typedResponse = getCachedResponse(GetThermostatsListResponse.class);
        // 1308: advanced thermostat settings read permission
        if (typedResponse != null && hasReadPermission(1308))
        {
            for (ThermostatItem item : typedResponse.getThermostatsList())
            {
                if (item.supportsAdvancedConfiguration())
                {
                    // As long as one of the thermostats support advanced settings, the menu item always shows
                    fragHasGlyph = true;
                    break;
                }
            }
        }
        return fragHasGlyph;
    }

    /**
     * Changes the item in place, and callers then read the setpoints back from it to build their
     * request. For example, with cool at 75 and heat at 73 in mode 3, heat becomes 72. With heat
     * at 70 nothing changes, and outside mode 3 nothing changes at all.
     */
    private void ensureAutoModeBuffer(ThermostatItem selectedThermostat)
    {
        // Mode 3 is auto; keep the heat setpoint at least 3 degrees below the cool setpoint
        if (selectedThermostat.getTemperatureMode() == 3 && selectedThermostat.getHeaterSetBack() >= selectedThermostat.getAcSetBack() - 3)
        {
            selectedThermostat.setHeaterSetBack(selectedThermostat.getAcSetBack() - 3);
        }
    }

    /**
     * Builds the schedules dialog for one thermostat. The cool and heat rows open the schedule
     * editor for schedule type 2 or 1, and the radio rows pick the programming mode. The positive
     * button sends a mode request carrying the chosen programming mode, stores that mode on the
     * item, redraws every page and refreshes the page that opened the dialog.
     */
    private AlarmDialogFragment createThermostatSchedulesDialog(final ThermostatItem selectedThermostat, final ThermostatPagerPage page)
    {
        return new AlarmDialogFragment()
        {
            // The radio buttons are created in getCustomView and read by the positive button.
            // smartSchedulesButton stays null when mHasSmartSchedules is false, which the positive
            // button checks.
            private RadioButton offButton;
            private RadioButton onButton;
            private RadioButton smartSchedulesButton;

            @Override
            protected String getTitle()
            {
                return getString(R.string.schedule);
            }

            @Override
            protected View getCustomView()
            {
                LayoutInflater inflater = LayoutInflater.from(getMainActivity());
                View v = inflater.inflate(R.layout.thermostats_schedules_dialog, null);
                // The rows and radio buttons are built only while this fragment is the active one.
                // Otherwise the inflated layout is returned without them.
                if(ThermostatsFragment.this.isActiveFragment())
                {
                    if(selectedThermostat.supportsCoolMode())
                    {
                        // Each schedule row starts hidden in the layout and is made visible only
                        // for a mode the thermostat supports, so a heat-only unit shows just the
                        // heat row.
                        final LinearLayout coolLayout = (LinearLayout) v.findViewById(R.id.cool_schedules_layout);
                        coolLayout.setVisibility(View.VISIBLE);
                        ThermostatsFragment.this.setButtonDim(coolLayout);
                        coolLayout.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // 2: cool schedules
                                ThermostatsFragment.this.startNewFragment(ThermostatEditSchedulesNewFragment.getFragment(selectedThermostat.getDeviceId(), 2,
                                        selectedThermostat.getTempUnits(), selectedThermostat.supportsCustomSetpointInSchedules()), true);
                                // The dialog is dismissed after the editor fragment is started, so
                                // the editor does not open underneath an open dialog.
                                getDialog().dismiss();
                            }
                        });
                    }
                    if((selectedThermostat.supportsHeatMode()))
                    {
                        final LinearLayout heatLayout = (LinearLayout) v.findViewById(R.id.heat_schedules_layout);
                        heatLayout.setVisibility(View.VISIBLE);
                        ThermostatsFragment.this.setButtonDim(heatLayout);
                        heatLayout.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // 1: heat schedules
                                ThermostatsFragment.this.startNewFragment(ThermostatEditSchedulesNewFragment.getFragment(selectedThermostat.getDeviceId(), 1,
                                        selectedThermostat.getTempUnits(), selectedThermostat.supportsCustomSetpointInSchedules()), true);
                                getDialog().dismiss();
                            }
                        });
                    }

                    // The cool and heat rows each get a mode glyph, colored with the matching
                    // thermostat color, and an arrow glyph.
                    TextView coolGlyph = (TextView)v.findViewById(R.id.cool_glyph);
                    TextView coolArrowGlyph = (TextView)v.findViewById(R.id.cool_arrow_glyph);
                    TextView heatGlyph = (TextView)v.findViewById(R.id.heat_glyph);
                    TextView heatArrowGlyph = (TextView) v.findViewById(R.id.heat_arrow_glyph);

                    ThermostatsFragment.this.setGlyph(coolGlyph, '\ue64f');
                    coolGlyph.setTextColor(getResources().getColor(R.color.thermostat_cool));
                    ThermostatsFragment.this.setGlyph(coolArrowGlyph, '\ue601');
                    ThermostatsFragment.this.setGlyph(heatGlyph, '\ue64e');
                    heatGlyph.setTextColor(getResources().getColor(R.color.thermostat_heat));
                    ThermostatsFragment.this.setGlyph(heatArrowGlyph, '\ue601');

                    LinearLayout schedulesListLayout = (LinearLayout) v.findViewById(R.id.schedules_list_layout);
                    // Each option is inflated into its own row without attaching, then added
                    // explicitly below, with a divider after each row.
                    LinearLayout offView = (LinearLayout) inflater.inflate(R.layout.dialog_radio_button_right_aligned, schedulesListLayout, false);
                    offButton = (RadioButton) offView.findViewById(android.R.id.text1);
                    offButton.setText(getString(R.string.off));
                    // With smart schedules, the three buttons map programming modes 0, 2 and
                    // anything else to off, smart and basic. For example, mode 1 checks basic.
                    if(mHasSmartSchedules)
                    {
                        LinearLayout basicView = (LinearLayout) inflater.inflate(R.layout.dialog_radio_button_right_aligned, schedulesListLayout, false);
                        onButton = (RadioButton) basicView.findViewById(android.R.id.text1);
                        onButton.setText(R.string.basic_schedules);
                        LinearLayout smartView = (LinearLayout) inflater.inflate(R.layout.dialog_radio_button_right_aligned, schedulesListLayout, false);
                        smartSchedulesButton = (RadioButton) smartView.findViewById(android.R.id.text1);
                        smartSchedulesButton.setText(R.string.smart_schedules);
                        // Programming mode: 0 = off, 1 = basic, 2 = smart
                        if (selectedThermostat.getProgrammingMode() == 0)
                        {
                            offButton.setChecked(true);
                        }
                        else if (selectedThermostat.getProgrammingMode() == 2)
                        {
                            smartSchedulesButton.setChecked(true);
                        }
                        else
                        {
                            onButton.setChecked(true);
                        }

                        // Each button sits inside its own row layout, so no RadioGroup links them.
                        // These listeners keep exactly one button checked: checking one unchecks
                        // the other two.
                        offButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                        {

                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                            {
                                // Only a change to checked is acted on. The unchecks made here
                                // re-enter the other listeners with false and stop there, so there
                                // is no loop.
                                if(isChecked)
                                {
                                    offButton.setChecked(isChecked);
                                    onButton.setChecked(false);
                                    smartSchedulesButton.setChecked(false);
                                }
                            }
                        });
                        onButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                        {

                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                            {
                                if(isChecked)
                                {
                                    offButton.setChecked(false);
                                    onButton.setChecked(isChecked);
                                    smartSchedulesButton.setChecked(false);
                                }
                            }
                        });
                        smartSchedulesButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                        {

                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                            {
                                if(isChecked)
                                {
                                    offButton.setChecked(false);
                                    onButton.setChecked(false);
                                    smartSchedulesButton.setChecked(isChecked);
                                }
                            }
                        });
                        schedulesListLayout.addView(offView);
                        schedulesListLayout.addView(ThermostatsFragment.this.createDivider());
                        schedulesListLayout.addView(basicView);
                        schedulesListLayout.addView(ThermostatsFragment.this.createDivider());
                        schedulesListLayout.addView(smartView);
                        schedulesListLayout.addView(ThermostatsFragment.this.createDivider());
                    }
                    else
                    {
                        LinearLayout onView = (LinearLayout) inflater.inflate(R.layout.dialog_radio_button_right_aligned, schedulesListLayout, false);
                        onButton = (RadioButton) onView.findViewById(android.R.id.text1);
                        onButton.setText(R.string.on);
                        // Without smart schedules, any programming mode other than 0 shows as On.
                        // For example, mode 2 checks On here.
                        if (selectedThermostat.getProgrammingMode() == 0)
                        {
                            offButton.setChecked(true);
                        }
                        else
                        {
                            onButton.setChecked(true);
                        }
                        // These two listeners keep the off and on buttons mutually exclusive, in
                        // the same way as the three-button case.
                        offButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                        {

                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                            {
                                if(isChecked)
                                {
                                    offButton.setChecked(isChecked);
                                    onButton.setChecked(false);
                                }
                            }
                        });
                        onButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                        {

                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                            {
                                if(isChecked)
                                {
                                    offButton.setChecked(false);
                                    onButton.setChecked(isChecked);
                                }
                            }
                        });
                        schedulesListLayout.addView(offView);
                        schedulesListLayout.addView(ThermostatsFragment.this.createDivider());
                        schedulesListLayout.addView(onView);
                        schedulesListLayout.addView(ThermostatsFragment.this.createDivider());
                    }

                }
                return v;
            }

            // Converts the checked button into a programming mode: On or basic gives 1, smart
            // gives 2, and anything else gives 0. The request re-sends the thermostat's current
            // temperature mode and setpoints together with the new programming mode.
            @Override
            protected void initPositiveButton(TextView button)
            {

                button.setText(R.string.thermostats_set_mode_temp_dialog_positive_button_text);

                button.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        int selectedProgrammingMode;
                        if(onButton.isChecked())
                        {
                            selectedProgrammingMode = 1;
                        }
                        else if (smartSchedulesButton != null && smartSchedulesButton.isChecked())
                        {
                            selectedProgrammingMode = 2;
                        }
                        else
                        {
                            selectedProgrammingMode = 0;
                        }
                        SetThermostatModeRequest request = null;

                        // Mode 1 is heat
                        if (selectedThermostat.getTemperatureMode() == 1)
                        {
                            // In heat mode both setpoint arguments carry the heater setback. In
                            // every other mode they carry the cool setback and then the heat
                            // setback. The int cast truncates, so 71.6 is sent as 71.
                            request = new SetThermostatModeRequest(ThermostatsFragment.this.getSelectedCustomerId(),
                                    selectedThermostat.getDeviceId(),
                                    selectedThermostat.getTemperatureMode(),
                                    selectedProgrammingMode,
                                    (int) selectedThermostat.getHeaterSetBack(),
                                    (int) selectedThermostat.getHeaterSetBack());
                        }
                        else
                        {
                            request = new SetThermostatModeRequest(ThermostatsFragment.this.getSelectedCustomerId(),
                                    selectedThermostat.getDeviceId(),
                                    selectedThermostat.getTemperatureMode(),
                                    selectedProgrammingMode,
                                    (int) selectedThermostat.getAcSetBack(),
                                    (int) selectedThermostat.getHeaterSetBack());
                        }
                        // The item is updated before the server answers, and all pages are redrawn
                        // from mThermostatItems so the new schedule state shows at once.
                        selectedThermostat.setProgrammingMode(selectedProgrammingMode);
                        ((ThermostatPagerAdapter) mThermostatPager.getAdapter()).refreshPages(mThermostatItems);

                        if (request != null)
                        {
                            // The schedules listener does not start a poll after the response,
                            // unlike the mode and fan listeners.
                            request.setListener(new SetThermostatSchedulesRequestListener(request, selectedThermostat.getDeviceId()));
                            getApplicationInstance().getRequestProcessor().queueRequest(request);

                            // The indicator is shown and the originating page is redrawn from the
                            // changed item right after the request is queued.
                            ThermostatsFragment.this.showProgressIndicator(false);
                            page.refresh(selectedThermostat);
                        }
                        getDialog().dismiss();
                    }
                });

            }

            @Override
            protected void initNegativeButton(TextView button)
            {
                button.setText(R.string.generic_dialog_cancel_button_negative);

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
     * Builds the mode dialog. It offers only the modes the thermostat supports and keeps a
     * parallel list of mode numbers for each row. For example, with no heat support the rows are
     * Off, Cool, Auto with numbers 0, 2, 3. A current mode of 2 checks row 1, and picking row 2
     * sends mode 3.
     */
    private AlarmDialogFragment createThermostatModeDialog(final ThermostatItem selectedThermostat, final ThermostatPagerPage page)
    {
        return new AlarmDialogFragment()
        {
            // Filled by getRightAlignedSingleChoiceItems. getCheckedItem and getModeFromIndex read
            // it, so they depend on that method having run first.
            private ArrayList<Integer> itemsPositionList;

            @Override
            protected String[] getRightAlignedSingleChoiceItems()
            {
                final ArrayList<String> itemsList = new ArrayList<String>();

                itemsPositionList = new ArrayList<Integer>();

                // Temperature modes: 0 = off, 1 = heat, 2 = cool, 3 = auto
                itemsList.add(getString(R.string.off));
                itemsPositionList.add(0);

                if (selectedThermostat.supportsHeatMode())
                {
                    itemsList.add(getString(R.string.heat));
                    itemsPositionList.add(1);
                }

                if (selectedThermostat.supportsCoolMode())
                {
                    itemsList.add(getString(R.string.cool));
                    itemsPositionList.add(2);
                }

                // Add auto mode, if supported
                if (selectedThermostat.getSupportsAutoMode())
                {
                    itemsList.add(getString(R.string.auto));
                    itemsPositionList.add(3);
                }

                return itemsList.toArray(new String[itemsList.size()]);
            }

            @Override
            protected int getCheckedItem()
            {
                // The row showing the current mode is looked up in itemsPositionList, so missing
                // modes do not shift the checked row.
                return itemsPositionList.indexOf(selectedThermostat.getTemperatureMode());
            }

            @Override
            protected String getTitle()
            {
                return getString(R.string.mode);
            }

            // Turns a row index back into the mode number through the same parallel list that
            // built the rows.
            private int getModeFromIndex(int position)
            {
                return itemsPositionList.get(position);
            }

            @Override
            protected void initPositiveButton(TextView button)
            {

                button.setText(R.string.thermostats_set_mode_temp_dialog_positive_button_text);

                button.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        final int selectedPosition = getSelectedIndex();
                        final int mode = getModeFromIndex(selectedPosition);

                        // The mode is set before ensureAutoModeBuffer, because the buffer applies
                        // only to mode 3. For example, switching to auto with cool at 74 and heat
                        // at 73 sends heat 71.
                        selectedThermostat.setTemperatureMode(mode);
                        ThermostatsFragment.this.ensureAutoModeBuffer(selectedThermostat);

                        SetThermostatModeRequest request = null;
                        // Heat mode sends the heater setback in both setpoint arguments, and every
                        // other mode sends cool then heat, as in the schedules dialog.
                        if (mode == 1)
                        {
                            request = new SetThermostatModeRequest(ThermostatsFragment.this.getSelectedCustomerId(),
                                    selectedThermostat.getDeviceId(),
                                    mode,
                                    selectedThermostat.getProgrammingMode(),
                                    (int) selectedThermostat.getHeaterSetBack(),
                                    (int) selectedThermostat.getHeaterSetBack());
                        }
                        else
                        {
                            request = new SetThermostatModeRequest(ThermostatsFragment.this.getSelectedCustomerId(),
                                    selectedThermostat.getDeviceId(),
                                    mode,
                                    selectedThermostat.getProgrammingMode(),
                                    (int) selectedThermostat.getAcSetBack(),
                                    (int) selectedThermostat.getHeaterSetBack());
                        }

                        if (request != null)
                        {
                            request.setListener(new SetThermostatModeRequestListener(request, selectedThermostat.getDeviceId()));
                            getApplicationInstance().getRequestProcessor().queueRequest(request);

                            ThermostatsFragment.this.showProgressIndicator(false);

                            // Removing the entry before page.refresh means updateAnimations finds
                            // no old animation to stop. It then registers a fresh animation for
                            // this device, which is fetched and started here so the setpoints
                            // pulse while the new mode is pending.
                            ProgressPulseAnimation anim = mTemperaturePulseAnimations.get(selectedThermostat.getDeviceId());
                            if (anim != null)
                            {
                                anim.stop(false);
                            }
                            mTemperaturePulseAnimations.delete(selectedThermostat.getDeviceId());

                            page.refresh(selectedThermostat);

                            anim = mTemperaturePulseAnimations.get(selectedThermostat.getDeviceId());
                            if (anim != null)
                            {
                                anim.start();
                            }
                        }
                        getDialog().dismiss();
                    }

                });

            }

            @Override
            protected void initNegativeButton(TextView button)
            {
                button.setText(R.string.generic_dialog_cancel_button_negative);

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
     * Builds the fan dialog. Each supported fan mode becomes a row, except the three on modes,
     * which become one row per supported duration. For example, modes [0, 1] with durations [0,
     * 30] give the rows Auto, On and the 30 label, backed by (0,0), (1,0), (1,30).
     */
    private AlarmDialogFragment createThermostatFanDialog(final ThermostatItem selectedThermostat, final ThermostatPagerPage page)
    {
        return new AlarmDialogFragment()
        {
            // Parallel to the row labels: row i sends modesList.get(i)'s mode and duration.
            private ArrayList<FanMode> modesList;

            // Pairs a fan mode number with a duration. Modes that have a single row use duration
            // 0.
            class FanMode
            {
                private int mmFanMode;
                private int mmFanDuration;

                public FanMode(int fanMode, int fanDuration)
                {
                    mmFanMode = fanMode;
                    mmFanDuration = fanDuration;
                }

                public FanMode(int fanMode)
                {
                    mmFanMode = fanMode;
                    mmFanDuration = 0;
                }

                public int getFanMode()
                {
                    return mmFanMode;
                }

                public int getFanDuration()
                {
                    return mmFanDuration;
                }
            }
            @Override
            protected String[] getRightAlignedSingleChoiceItems()
            {
                ArrayList<String> fanModesList = new ArrayList<String>();
                modesList = new ArrayList<FanMode>();

                for (Integer supportedMode : selectedThermostat.getSupportedFanModesList())
                {
                    // Mode numbers outside 0 to 7 add neither a label nor an entry, so labels and
                    // modesList stay aligned.
                    switch (supportedMode)
                    {
                        case 0: // auto
                            fanModesList.add(getString(R.string.auto));
                            modesList.add(new FanMode(0));
                            break;

                        case 1: // on (low)
                            // Allow for multiple low speed ON duration values
                            for (Integer duration : selectedThermostat.getSupportedFanDurationsList())
                            {
                                // Only low-speed On gives duration 0 a plain label. The high and
                                // medium on modes always format the duration into their label.
                                if (duration == 0)
                                {
                                    fanModesList.add(getString(R.string.on));
                                    modesList.add(new FanMode(1, duration));
                                }
                                else
                                {
                                    fanModesList.add(String.format(getString(R.string.fan_on_duration), duration));
                                    modesList.add(new FanMode(1, duration));
                                }
                            }
                            break;

                        case 2: // auto high
                            fanModesList.add(getString(R.string.auto_high));
                            modesList.add(new FanMode(2));
                            break;

                        case 3: // on high
                            // Allow for multiple ON_HIGH speed values
                            for (Integer duration : selectedThermostat.getSupportedFanDurationsList())
                            {
                                fanModesList.add(String.format(getString(R.string.fan_on_high_duration), duration));
                                modesList.add(new FanMode(3, duration));
                            }
                            break;

                        case 4: // auto medium
                            fanModesList.add(getString(R.string.auto_medium));
                            modesList.add(new FanMode(4));
                            break;

                        case 5: // on medium
                            // Allow for multiple ON_MEDIUM speed values
                            for (Integer duration : selectedThermostat.getSupportedFanDurationsList())
                            {
                                fanModesList.add(String.format(getString(R.string.fan_on_medium_duration), duration));
                                modesList.add(new FanMode(5, duration));
                            }
                            break;

                        case 6: // circulate
                            fanModesList.add(getString(R.string.fan_circulate));
                            modesList.add(new FanMode(6));
                            break;

                        case 7: // humidity
                            fanModesList.add(getString(R.string.fan_humidity));
                            modesList.add(new FanMode(7));
                            break;
                    }
                }

                return fanModesList.toArray(new String[fanModesList.size()]);
            }

            @Override
            protected int getCheckedItem()
            {
                // The "on" modes (1, 5, 3) have several duration entries, so none is preselected
                if (selectedThermostat.getCurrentFanMode() == 1 || selectedThermostat.getCurrentFanMode() == 5 || selectedThermostat.getCurrentFanMode() == 3)
                {
                    return -1;
                }

                // For the remaining modes the first row with a matching mode number is checked,
                // and -1 means no row matches. It reads modesList, so the items method must have
                // run first.
                for (int i = 0; i < modesList.size(); i++)
                {
                    if (modesList.get(i).getFanMode() == selectedThermostat.getCurrentFanMode())
                    {
                        return i;
                    }
                }

                return -1;
            }

            @Override
            protected String getTitle()
            {
                return getString(R.string.fan);
            }

            @Override
            protected void initPositiveButton(TextView button)
            {

                button.setText(R.string.thermostats_set_mode_temp_dialog_positive_button_text);

                button.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        // With no row chosen, for example when the current mode was an on mode and
                        // the user picked nothing, no request is sent but the dialog still closes.
                        if (getSelectedIndex() != -1)
                        {
                            SetThermostatFanModeRequest request = new SetThermostatFanModeRequest(ThermostatsFragment.this.getSelectedCustomerId(),
                                    selectedThermostat.getDeviceId(),
                                    modesList.get(getSelectedIndex()).getFanMode(),
                                    modesList.get(getSelectedIndex()).getFanDuration());

                            // Only the mode is stored on the item. The chosen duration is sent but
                            // not kept locally.
                            selectedThermostat.setCurrentFanMode(modesList.get(getSelectedIndex()).getFanMode());

                            if (request != null)
                            {
                                request.setListener(new SetThermostatFanModeRequestListener(request, selectedThermostat.getDeviceId()));
                                getApplicationInstance().getRequestProcessor().queueRequest(request);

                                ThermostatsFragment.this.showProgressIndicator(false);

                                // Same stop, remove, refresh and start sequence as the mode
                                // dialog, so the setpoints pulse while the fan change is pending.
                                ProgressPulseAnimation anim = mTemperaturePulseAnimations.get(selectedThermostat.getDeviceId());
                                if (anim != null)
                                {
                                    anim.stop(false);
                                }
                                mTemperaturePulseAnimations.delete(selectedThermostat.getDeviceId());

                                page.refresh(selectedThermostat);

                                anim = mTemperaturePulseAnimations.get(selectedThermostat.getDeviceId());
                                if (anim != null)
                                {
                                    anim.start();
                                }
                            }
                        }
                        getDialog().dismiss();
                    }

                });

            }

            @Override
            protected void initNegativeButton(TextView button)
            {
                button.setText(R.string.generic_dialog_cancel_button_negative);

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
     * A single pager page. The adapter uses the page object itself as ViewPager's item key and
     * compares its view in isViewFromObject.
     */
    public interface ThermostatPagerPage
    {
        public View getPage();
        public void refresh(ThermostatItem inItem);
    }

    /**
     * Builds one page per thermostat, in list order, when it is constructed. Pages are never added
     * or removed afterwards, only refreshed.
     */
    private class ThermostatPagerAdapter extends PagerAdapter
    {
        private ArrayList<ThermostatPagerPage> mmPages;

        public ThermostatPagerAdapter(ArrayList<ThermostatItem> inItems)
        {
            mmPages = new ArrayList<ThermostatPagerPage>();

            for (ThermostatItem item : inItems)
            {
                // 1351: thermostat setup write permission
                if (item.getNeedsSetup() && hasWritePermission(1351))
                {
                    // A thermostat that needs setup gets the setup page only with permission 1351.
                    // Without it, the thermostat gets a normal content page.
                    mmPages.add(new ThermostatSetupPagerPage(item));
                }

                else
                {
                    mmPages.add(new ThermostatContentPagerPage(item));
                }
            }
        }

        @Override
        public int getCount()
        {
            return mmPages.size();
        }

        @Override
        public int getItemPosition(Object object)
        {
            // POSITION_NONE makes ViewPager destroy and re-create every page whenever the data set
            // is reported as changed.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj)
        {
            return view == ((ThermostatPagerPage) obj).getPage();
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position)
        {
            ThermostatPagerPage page = mmPages.get(position);
            // Each page's view is created once, in its constructor, and reused. destroyItem must
            // remove it before instantiateItem adds it again, because a view can have only one
            // parent.
            collection.addView(page.getPage(), 0);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view)
        {
            collection.removeView(((ThermostatPagerPage) view).getPage());
        }

        /**
         * Matches pages and items by position, so inItems needs at least as many items as there
         * are pages. updateThermostats calls this only when the count is unchanged.
         */
        public void refreshPages(ArrayList<ThermostatItem> inItems)
        {
            for (int i = 0; i < mmPages.size(); i++)
            {
                mmPages.get(i).refresh(inItems.get(i));
            }
        }

        /**
         * Reads the fragment's mThermostatItems, not a list of its own, so it relies on that
         * list's order matching the pages.
         */
        public void refreshPage(int position)
        {
            mmPages.get(position).refresh(mThermostatItems.get(position));
        }

        /**
         * Ends the pull-to-refresh spinner on the pages that have one.
         */
        public void clearRefreshing()
        {
            // Only content pages use the pull-to-refresh view, so other pages are skipped.
            for (ThermostatPagerPage page : mmPages)
            {
                if (page.getPage() instanceof PullToRefreshScrollView)
                {
                    ((PullToRefreshScrollView) page.getPage()).refreshFinished();
                }
            }
        }
    }

    /**
     * Page for a thermostat that still needs setup. Its only control opens the setup wizard for
     * that device id, and refresh ignores new data.
     */
    public class ThermostatSetupPagerPage implements ThermostatPagerPage
    {
        private View mmPage;
        private TextView mmSetupButton;

        public ThermostatSetupPagerPage(final ThermostatItem thermostat)
        {
            mmPage = LayoutInflater.from(getMainActivity()).inflate(R.layout.card_thermostats_setup_content_page, mThermostatPager, false);

            mmSetupButton = (TextView) mmPage.findViewById(R.id.thermostat_setup_button);

            // The button background is drawn in the application's branding color.
            mmSetupButton.setBackgroundDrawable(BrandedDrawables.getBackgroundButtonSingleBrandedDrawable(getResources(), getApplicationInstance().getBrandingColor()));
            mmSetupButton.setSelected(true);

            mmSetupButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    WebViewSetupWizardFragment frag = new WebViewSetupWizardFragment();
                    Bundle args = new Bundle();
                    args.putInt("THERMOSTAT_ID", thermostat.getDeviceId());
                    frag.setArguments(args);
                    startNewFragment(frag, true);
                }
            });
        }

        @Override
        public View getPage()
        {
            return mmPage;
        }

        @Override
        public void refresh(ThermostatItem inItem)
        {

        }
    }

    /**
     * Page for a configured thermostat. It keeps the current ThermostatItem, redraws every part of
     * the page in refresh, and keeps local setpoint values that the arrow buttons change and the
     * delayed runnable sends.
     */
    public class ThermostatContentPagerPage implements ThermostatPagerPage
    {
        private PullToRefreshScrollView mmPage;

        /**
         * Replaced on every refresh. Click listeners read it when they run, so they always act on
         * the latest item.
         */
        private ThermostatItem mmItem;

        // View Attributes
        private TextView mmThermostatName;
        private TextView mmMultiSensorIndicator;
        private TextView mmLastUpdated;
        private TextView mmCurrentTempTitle;
        private TextView mmCurrentTemp, mmCurrentTempGlyph;
        private TextView mmTargetTempLabel;
        private TextView mmTargetTempLowerBoundUpButton, mmTargetTempLowerBoundDownButton, mmTargetTempLowerBoundValue, mmTargetTempLowerBoundGlyph, mmTargetTempHyphen;
        private TextView mmTargetTempUpperBoundValue, mmTargetTempUpperBoundGlyph, mmTargetTempUpperBoundUpButton, mmTargetTempUpperBoundDownButton;
        private LinearLayout mmModeLayout, mmScheduleLayout, mmFanLayout;
        private TextView mmThermostatMode;
        private View mmModeScheduleDivider;
        private TextView mmScheduleState;
        private TextView mmModeGlyph;
        private ImageView mmModeImageView;
        private TextView mmModeText;
        private TextView mmSchedulesGlyph;
        private TextView mmSchedulesText;
        private TextView mmFanGlyph;
        private View mmScheduleFanDivider;
        private TextView mmFanState;

        // Rts attributes
        private LinearLayout mmRtsLayout;
        /**
         * Sensor row, shown only when the thermostat supports pairing, permission 1309 is granted
         * and the cached list has sensors. Off mode hides it again.
         */
        private TextView mmRtsText;
        private TextView mmRtsGlyph;
        private View mmRtsDivider;

        /**
         * Unit glyph character taken from the item's temperature unit. It is used for the current
         * temperature and for both setpoint glyphs.
         */
        private char mmUnitGlyph;

        /**
         * Whole-degree setpoints being edited. In auto the lower value is heat and the upper value
         * is cool. In heat or cool mode only the upper value is used and the lower value is 0.
         * updateSetpoints sets them, the arrows change them and the runnable sends them.
         */
        private int mmLowerBound;
        private int mmUpperBound;

        /**
         * Set only in auto mode, by updateSetpoints. In other modes they keep their earlier
         * values, starting at 0.
         */
        private int mmMinLowerBound;
        private int mmMaxLowerBound;

        /**
         * Valid range for the upper setpoint, taken from the heat limits in heat mode and from the
         * cool limits in cool and auto modes.
         */
        private int mmMinUpperBound;
        private int mmMaxUpperBound;

        /**
         * Delays sending changes. Each arrow tap removes the pending runnable and posts it again
         * 2000 ms later.
         */
        private Handler mmTempCommandHandler;
        private Runnable mmTempCommandRunnable;

        private boolean mmShowTempSensorGlyph;
        /**
         * True when more than one sensor is selected. initAdditionalTempSensorLayout then switches
         * the title to the average label.
         */
        private boolean mmShowAdditionalTempSensorLayout;

        /**
         * Opens the remote sensor screen for whichever thermostat the page shows when the row is
         * tapped.
         */
        private View.OnClickListener mmTempSensorsClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AlarmFragment frag = new ThermostatRemoteTemperatureSensorsFragment();
                Bundle args = new Bundle();
                args.putInt("SELECTED_THERMOSTAT_ID", mmItem.getDeviceId());
                frag.setArguments(args);

                startNewFragment(frag, true);
            }
        };

        /**
         * Binds every view, wires the arrows and dialogs when the write permission allows it, and
         * ends by drawing the given thermostat.
         */
        public ThermostatContentPagerPage(ThermostatItem thermostat)
        {
            mmPage = (PullToRefreshScrollView) LayoutInflater.from(getMainActivity()).inflate(R.layout.thermostats_content_page, mThermostatPager, false);

            mmThermostatName = (TextView) mmPage.findViewById(R.id.thermostat_page_thermostat_name);
            mmMultiSensorIndicator = (TextView) mmPage.findViewById(R.id.thermostat_page_multi_sensor_indicator);
            mmLastUpdated = (TextView) mmPage.findViewById(R.id.thermostat_page_last_updated);
            mmCurrentTempTitle = (TextView) mmPage.findViewById(R.id.thermostats_current_temp_title);
            mmCurrentTemp = (TextView) mmPage.findViewById(R.id.thermostat_page_current_temp);
            mmCurrentTempGlyph = (TextView) mmPage.findViewById(R.id.thermostat_page_current_temp_glyph);
            mmTargetTempLabel = (TextView) mmPage.findViewById(R.id.thermostat_page_target_temp_label);
            mmTargetTempLowerBoundUpButton = (TextView) mmPage.findViewById(R.id.thermostat_page_target_temp_lower_bound_up_button);
            mmTargetTempLowerBoundDownButton = (TextView) mmPage.findViewById(R.id.thermostat_page_target_temp_lower_bound_down_button);
            mmTargetTempLowerBoundValue = (TextView) mmPage.findViewById(R.id.thermostat_page_target_temp_lower_bound);
            mmTargetTempLowerBoundGlyph = (TextView) mmPage.findViewById(R.id.thermostat_page_target_temp_lower_bound_glyph);
            mmTargetTempHyphen = (TextView) mmPage.findViewById(R.id.thermostat_page_target_temp_hyphen);
            mmTargetTempUpperBoundValue = (TextView) mmPage.findViewById(R.id.thermostat_page_target_temp_upper_bound);
            mmTargetTempUpperBoundGlyph = (TextView) mmPage.findViewById(R.id.thermostat_page_target_temp_upper_bound_glyph);
            mmTargetTempUpperBoundUpButton = (TextView) mmPage.findViewById(R.id.thermostat_page_target_temp_upper_bound_up_button);
            mmTargetTempUpperBoundDownButton = (TextView) mmPage.findViewById(R.id.thermostat_page_target_temp_upper_bound_down_button);
            mmModeLayout = (LinearLayout) mmPage.findViewById(R.id.thermostat_page_mode_layout);
            mmThermostatMode = (TextView) mmPage.findViewById(R.id.thermostat_page_current_mode);
            mmModeScheduleDivider = mmPage.findViewById(R.id.thermostat_page_mode_schedule_divider);
            mmScheduleLayout = (LinearLayout) mmPage.findViewById(R.id.thermostat_page_schedule_layout);
            mmScheduleState = (TextView) mmPage.findViewById(R.id.thermostat_page_schedule_state);
            mmModeGlyph = (TextView) mmPage.findViewById(R.id.thermostat_mode_glyph);
            mmModeImageView = (ImageView) mmPage.findViewById(R.id.thermostat_mode_image);
            mmModeText = (TextView) mmPage.findViewById(R.id.thermostat_mode_text);
            mmSchedulesGlyph = (TextView) mmPage.findViewById(R.id.thermostat_schedule_glyph);
            mmFanGlyph = (TextView) mmPage.findViewById(R.id.thermostat_fan_glyph);
            mmScheduleFanDivider = mmPage.findViewById(R.id.thermostat_page_schedule_fan_divider);
            mmFanLayout = (LinearLayout) mmPage.findViewById(R.id.thermostat_page_fan_layout);
            mmSchedulesText = (TextView) mmPage.findViewById(R.id.thermostat_page_schedules);
            mmFanState = (TextView) mmPage.findViewById(R.id.thermostat_page_fan_state);

            mmRtsLayout = (LinearLayout) mmPage.findViewById(R.id.rts_layout);
            mmRtsText = (TextView) mmPage.findViewById(R.id.rts_text);
            mmRtsGlyph = (TextView) mmPage.findViewById(R.id.rts_glyph);
            mmRtsDivider = mmPage.findViewById(R.id.rts_bottom_divider);

            setGlyph(mmRtsGlyph, '\ue6d8');

            // Pulling this page down calls back into the fragment's refresh handling.
            mmPage.setOnRefreshListener(ThermostatsFragment.this);
            // The spinner starts already shown if a poll is running when the page is built.
            if (isPerformingThermostatPolling())
            {
                mmPage.setRefreshing();
            }

            setButtonDim(mmModeLayout);
            setButtonDim(mmScheduleLayout);
            setButtonDim(mmFanLayout);

            mmUnitGlyph = 0;

            // Created in the constructor, so postDelayed runs the runnable on the looper of the
            // thread that built the page.
            mmTempCommandHandler = new Handler();
            mmTempCommandRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    // If the fragment is no longer active when the delay ends, nothing is sent and
                    // the local values stay unsent.
                    if (isActiveFragment())
                    {
                        SetThermostatModeRequest request = null;

                        // Sends only when the edited value differs from the item's setpoint. For
                        // example, in auto with heat 68 and cool 74, raising the lower value to 69
                        // sends cool 74 and heat 69 and stores both on the item. In off or any
                        // unlisted mode no request is made.
                        switch (mmItem.getTemperatureMode())
                        {
                            case 1: // heat
                                if (mmUpperBound != mmItem.getHeaterSetBack())
                                {
                                    request = new SetThermostatModeRequest(getSelectedCustomerId(),
                                            mmItem.getDeviceId(),
                                            mmItem.getTemperatureMode(),
                                            mmItem.getProgrammingMode(),
                                            mmUpperBound);
                                    // The item is updated right away, so the next refresh draws
                                    // the new value and a second run without further taps sends
                                    // nothing.
                                    mmItem.setHeaterSetBack(mmUpperBound);
                                }
                                break;
                            case 2: // cool
                                if (mmUpperBound != mmItem.getAcSetBack())
                                {
                                    request = new SetThermostatModeRequest(getSelectedCustomerId(),
                                            mmItem.getDeviceId(),
                                            mmItem.getTemperatureMode(),
                                            mmItem.getProgrammingMode(),
                                            mmUpperBound);
                                    mmItem.setAcSetBack(mmUpperBound);
                                }
                                break;
                            case 3: // auto
                                if (mmLowerBound != mmItem.getHeaterSetBack() || mmUpperBound != mmItem.getAcSetBack())
                                {
                                    request = new SetThermostatModeRequest(getSelectedCustomerId(),
                                            mmItem.getDeviceId(),
                                            mmItem.getTemperatureMode(),
                                            mmItem.getProgrammingMode(),
                                            mmUpperBound,
                                            mmLowerBound);
                                    mmItem.setHeaterSetBack(mmLowerBound);
                                    mmItem.setAcSetBack(mmUpperBound);
                                }
                                break;
                        }

                        if (request != null)
                        {
                            request.setListener(new SetThermostatModeRequestListener(request, mmItem.getDeviceId()));
                            getApplicationInstance().getRequestProcessor().queueRequest(request);

                            showProgressIndicator(false);

                            // Starts the pulse already registered for this device by the last
                            // refresh. The next refresh replaces it.
                            ProgressPulseAnimation anim = mTemperaturePulseAnimations.get(mmItem.getDeviceId());
                            if (anim != null)
                            {
                                anim.start();
                            }
                        }
                    }
                }
            };

            setGlyph(mmTargetTempLowerBoundUpButton, '\ue65b');
            setGlyph(mmTargetTempLowerBoundDownButton, '\ue65c');
            setGlyph(mmTargetTempUpperBoundUpButton, '\ue65b');
            setGlyph(mmTargetTempUpperBoundDownButton, '\ue65c');

            // 16: thermostat modify permission
            if (hasWritePermission(16))
            {
                setButtonFade(mmTargetTempLowerBoundUpButton);
                setButtonFade(mmTargetTempLowerBoundDownButton);
                setButtonFade(mmTargetTempUpperBoundUpButton);
                setButtonFade(mmTargetTempUpperBoundDownButton);

                // The mode, schedule and fan rows open their dialogs for the current item and this
                // page. Without write permission they get no click listeners at all.
                mmModeLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        showFragmentDialog(createThermostatModeDialog(mmItem, ThermostatContentPagerPage.this));
                    }
                });

                mmScheduleLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        showFragmentDialog(createThermostatSchedulesDialog(mmItem, ThermostatContentPagerPage.this));
                    }
                });

                mmFanLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        showFragmentDialog(createThermostatFanDialog(mmItem, ThermostatContentPagerPage.this));
                    }
                });

                mmTargetTempLowerBoundUpButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Keeps heat at least 3 below cool. For example, with cool 74, heat 70 may
                        // rise to 71, but 71 is refused because 71 < 71 is false.
                        if (mmLowerBound < mmMaxLowerBound && mmLowerBound < mmUpperBound - 3)
                        {
                            mmLowerBound++;
                            String newValue = Integer.toString(mmLowerBound);
                            mmTargetTempLowerBoundValue.setText(newValue);
                            // The new value, or the limit message when refused, is passed to
                            // speak.
                            speak(newValue);
                        }

                        else
                        {
                            speak(getString(R.string.limit_reached));
                        }

                        updateArrows();

                        // A burst of taps sends one request with the final value. For example,
                        // taps at 0, 0.5 and 1.0 seconds give a single send at about 3.0 seconds.
                        mmTempCommandHandler.removeCallbacks(mmTempCommandRunnable);
                        mmTempCommandHandler.postDelayed(mmTempCommandRunnable, 2000);
                    }
                });

                mmTargetTempLowerBoundDownButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Lowering heat only widens the gap to cool, so only the minimum is
                        // checked.
                        if (mmLowerBound > mmMinLowerBound)
                        {
                            mmLowerBound--;
                            String newValue = Integer.toString(mmLowerBound);
                            mmTargetTempLowerBoundValue.setText(newValue);
                            speak(newValue);
                        }

                        else
                        {
                            speak(getString(R.string.limit_reached));
                        }

                        updateArrows();

                        mmTempCommandHandler.removeCallbacks(mmTempCommandRunnable);
                        mmTempCommandHandler.postDelayed(mmTempCommandRunnable, 2000);
                    }
                });

                mmTargetTempUpperBoundUpButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Raising the upper value only widens the gap, so only the maximum is
                        // checked.
                        if (mmUpperBound < mmMaxUpperBound)
                        {
                            mmUpperBound++;
                            String newValue = Integer.toString(mmUpperBound);
                            mmTargetTempUpperBoundValue.setText(newValue);
                            speak(newValue);
                        }

                        else
                        {
                            speak(getString(R.string.limit_reached));
                        }

                        updateArrows();

                        mmTempCommandHandler.removeCallbacks(mmTempCommandRunnable);
                        mmTempCommandHandler.postDelayed(mmTempCommandRunnable, 2000);
                    }
                });

                mmTargetTempUpperBoundDownButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // In heat and cool modes the lower value is 0, so the gap test only
                        // matters in auto. For example, an upper value of 60 with a lower value of
                        // 0 passes the test.
                        if (mmUpperBound > mmMinUpperBound && mmUpperBound > mmLowerBound + 3)
                        {
                            mmUpperBound--;
                            String newValue = Integer.toString(mmUpperBound);
                            mmTargetTempUpperBoundValue.setText(newValue);
                            speak(newValue);
                        }

                        else
                        {
                            speak(getString(R.string.limit_reached));
                        }

                        updateArrows();

                        mmTempCommandHandler.removeCallbacks(mmTempCommandRunnable);
                        mmTempCommandHandler.postDelayed(mmTempCommandRunnable, 2000);
                    }
                });

                // The sensor row gets its click listener only with write permission.
                setButtonDim(mmRtsLayout);
                mmRtsLayout.setOnClickListener(mmTempSensorsClickListener);
            }

            else
            {
                // Without write permission the arrows are drawn gray and have no listeners, so
                // taps do nothing.
                int gray = getResources().getColor(R.color.thermostat_auto_50);

                mmTargetTempLowerBoundUpButton.setTextColor(gray);
                mmTargetTempLowerBoundDownButton.setTextColor(gray);
                mmTargetTempUpperBoundUpButton.setTextColor(gray);
                mmTargetTempUpperBoundDownButton.setTextColor(gray);
            }

            // Runs last, because refresh writes to every view bound above and needs the handler
            // and listeners already in place.
            refresh(thermostat);
        }

        @Override
        public View getPage()
        {
            return mmPage;
        }

        /**
         * The order matters. updateAnimations runs before mmItem is replaced, because it stops the
         * old item's animation by id. Name and glyph come before updateTargetTemp, which uses
         * mmUnitGlyph. Sensors come after the name, which they may overwrite. Mode comes after
         * target temperature and sensors, whose views it hides again. Schedules and fan come after
         * mode, which re-shows their rows. updateArrows is last, because it uses the bounds from
         * updateSetpoints.
         */
        @Override
        public void refresh(ThermostatItem inItem)
        {
            updateAnimations(inItem);

            mmItem = inItem;

            updateThermostatNameAndGlyph();
            updateSetpoints();
            updateDateTime();
            updateRemoteTemperatureSensors();
            updateTargetTemp();
            updateThermostatMode();
            updateFanLayout();
            updateSchedulesLayout();
            updateArrows();
        }

        /**
         * Keeps one animation per device in the shared map. The previous item's animation is
         * stopped and removed, a new one is registered over this page's setpoint views, and it is
         * started when that device is being polled.
         */
        private void updateAnimations(ThermostatItem inItem)
        {
            boolean isPollingThisDevice = ThermostatsFragment.this.isPerformingThermostatPolling(inItem.getDeviceId());

            // Stop old animation
            if (mmItem != null)
            {
                ProgressPulseAnimation oldAnimation = mTemperaturePulseAnimations.get(mmItem.getDeviceId());
                if (oldAnimation != null)
                {
                    // The stop argument is true when the incoming device is not being polled.
                    oldAnimation.stop(!isPollingThisDevice);
                    mTemperaturePulseAnimations.delete(mmItem.getDeviceId());
                }
            }

            if (!ThermostatsFragment.this.isPerformingThermostatPolling())
            {
                mmPage.refreshFinished();
            }

            mTemperaturePulseAnimations.put(inItem.getDeviceId(),
                    new ProgressPulseAnimation(new View[]{mmTargetTempLowerBoundValue,
                            mmTargetTempLowerBoundGlyph,
                            mmTargetTempUpperBoundValue,
                            mmTargetTempUpperBoundGlyph,
                            mmTargetTempHyphen}));

            if (isPollingThisDevice)
            {
                log.fine("Polling in progress for deviceid="+inItem.getDeviceId()+", starting animation");
                mTemperaturePulseAnimations.get(inItem.getDeviceId()).start();
            }
        }

        public void updateThermostatNameAndGlyph()
        {
            mmThermostatName.setText(mmItem.getThermostatName());

            // The unit glyph is stored for updateTargetTemp, which runs after this method in
            // refresh.
            mmUnitGlyph = TemperatureUnitEnum.getTemperatureUnitGlyph(mmItem.getTempUnits());
            setGlyph(mmCurrentTempGlyph, mmUnitGlyph);
        }

        /**
         * Rounds the item's setpoints to whole degrees, so 71.5 becomes 72. Heat and cool modes
         * set only the upper value and its range and set the lower value to 0. Off or any unlisted
         * mode leaves all bounds as they were. The current temperature is rounded the same way.
         */
        public void updateSetpoints()
        {
            switch (mmItem.getTemperatureMode())
            {
                case 1: // heat
                    mmLowerBound = 0;
                    mmUpperBound = (int) Math.round(mmItem.getHeaterSetBack());
                    mmMinUpperBound = mmItem.getMinValidHeatTemp();
                    mmMaxUpperBound = mmItem.getMaxValidHeatTemp();
                    break;
                case 2: // cool
                    mmLowerBound = 0;
                    mmUpperBound = (int) Math.round(mmItem.getAcSetBack());
                    mmMinUpperBound = mmItem.getMinValidCoolTemp();
                    mmMaxUpperBound = mmItem.getMaxValidCoolTemp();
                    break;
                case 3: // auto
                    mmLowerBound = (int) Math.round(mmItem.getHeaterSetBack());
                    mmMinLowerBound = mmItem.getMinValidHeatTemp();
                    mmMaxLowerBound = mmItem.getMaxValidHeatTemp();

                    mmUpperBound = (int) Math.round(mmItem.getAcSetBack());
                    mmMinUpperBound = mmItem.getMinValidCoolTemp();
                    mmMaxUpperBound = mmItem.getMaxValidCoolTemp();
                    break;
            }

            mmCurrentTemp.setText(String.valueOf(((int) Math.round(mmItem.getForwardingAmbientTemperature()))));
        }

        public void updateDateTime()
        {
            // The timestamp is shown only when both the parsed and raw dates exist and the raw
            // string is not empty. Otherwise the label is hidden.
            if (mmItem.getCurrentTemperatureDateParsed() != null && mmItem.getCurrentTemperatureDate() != null && !mmItem.getCurrentTemperatureDate().equals(""))
            {
                mmLastUpdated.setText(String.format(getResources().getString(R.string.last_updated_x), StringUtils.getRelativeTime(mmItem.getCurrentTemperatureDateParsed(), getResources())));
            }

            else
            {
                mmLastUpdated.setVisibility(View.GONE);
            }
        }

        /**
         * Shows the sensor row and picks the displayed name from the selected sensors. The
         * extra-sensor count is one less than the selection, so 3 selected sensors show 2. With 0
         * or 1 selected, the indicator stays hidden whatever number is passed.
         */
        public void updateRemoteTemperatureSensors()
        {
            final ArrayList<Integer> selectedIds = mmItem.getSelectedRemoteTemperatureSensorIdsList();
            // Computed on each refresh from the eligible sensor list.
            mmShowTempSensorGlyph = mmItem.getEligibleRemoteTemperatureSensorIdsList().size() > 0;
            mmShowAdditionalTempSensorLayout = selectedIds.size() > 1;

            final GetThermostatsListResponse permissionsResponse = getCachedResponse(GetThermostatsListResponse.class);

            // 1309: remote temperature sensor read permission
            if (mmItem.supportsRemoteTempSensorPairing() && hasReadPermission(1309)
                    && permissionsResponse != null && permissionsResponse.getRemoteTemperatureSensorsList().size() > 0)
            {
                mmRtsLayout.setVisibility(View.VISIBLE);
                mmRtsDivider.setVisibility(View.VISIBLE);

                if (selectedIds.size() > 0)
                {
                    // If the thermostat is among the selected devices, use its name.  Otherwise show the name of the
                    // first selected RTS
                    if (selectedIds.contains(mmItem.getDeviceId()))
                    {
                        mmThermostatName.setText(mmItem.getThermostatName());
                    }

                    else
                    {
                        // This expects the selected sensor id to be in the cached sensor list. A
                        // missing id keeps the thermostat name.
                        final RemoteTemperatureSensorItem rtsItem = getRtsItemById(selectedIds.get(0));
                        // Falls back to the thermostat's own name when the first selected id is
                        // not in the cached sensor list.
                        mmThermostatName.setText(rtsItem != null ? rtsItem.getDescription() : mmItem.getThermostatName());
                    }
                }

                // Default to showing thermostat
                else
                {
                    mmThermostatName.setText(mmItem.getThermostatName());
                }
            }

            else
            {
                mmRtsLayout.setVisibility(View.GONE);
                mmRtsDivider.setVisibility(View.GONE);
            }

            initAdditionalTempSensorLayout(selectedIds.size() - 1);
        }

        /**
         * With more than one selected sensor on a pairing-capable thermostat, the title reads as
         * an average and the indicator shows the extra count. Otherwise the single-temperature
         * title is restored.
         */
        private void initAdditionalTempSensorLayout(int additionalSensors)
        {
            if (mmShowAdditionalTempSensorLayout && mmItem.supportsRemoteTempSensorPairing())
            {
                mmMultiSensorIndicator.setVisibility(View.VISIBLE);
                mmMultiSensorIndicator.setText(getResources().getString(R.string.multi_sensor_indicator, additionalSensors));
                mmCurrentTempTitle.setText(getString(R.string.thermostats_current_avg));
            }

            else
            {
                mmMultiSensorIndicator.setVisibility(View.GONE);
                mmCurrentTempTitle.setText(getString(R.string.thermostats_current_temp));
            }
        }

        /**
         * Linear search of the cached sensor list that returns null when no id matches. The only
         * caller runs after confirming the cache is non-null.
         */
        private RemoteTemperatureSensorItem getRtsItemById(int id)
        {
            final GetThermostatsListResponse permissionsResponse = getCachedResponse(GetThermostatsListResponse.class);

            for (RemoteTemperatureSensorItem item : permissionsResponse.getRemoteTemperatureSensorsList())
            {
                if (item.getDeviceId() == id)
                {
                    return item;
                }
            }

            return null;
        }

        /**
         * First hides all lower-bound views and shows the upper ones, then each mode turns on what
         * it needs. Values come straight from the item's rounded setpoints, which match what
         * updateSetpoints stored. Off and unlisted modes show a placeholder with no glyph or
         * arrows.
         */
        public void updateTargetTemp()
        {
            final int heatSetBack = (int) Math.round(mmItem.getHeaterSetBack());
            final int acSetBack = (int) Math.round(mmItem.getAcSetBack());

            mmTargetTempLowerBoundUpButton.setVisibility(View.GONE);
            mmTargetTempLowerBoundDownButton.setVisibility(View.GONE);
            mmTargetTempLowerBoundValue.setVisibility(View.GONE);
            mmTargetTempLowerBoundGlyph.setVisibility(View.GONE);
            mmTargetTempHyphen.setVisibility(View.GONE);

            mmTargetTempUpperBoundValue.setVisibility(View.VISIBLE);
            mmTargetTempUpperBoundGlyph.setVisibility(View.VISIBLE);
            mmTargetTempUpperBoundUpButton.setVisibility(View.VISIBLE);
            mmTargetTempUpperBoundDownButton.setVisibility(View.VISIBLE);

            switch (mmItem.getTemperatureMode())
            {
                case 1: // heat
                    final int heatColor = getResources().getColor(R.color.thermostat_heat);

                    mmTargetTempLabel.setText(R.string.target_temp);

                    mmTargetTempUpperBoundValue.setText(String.valueOf(heatSetBack));
                    mmTargetTempUpperBoundValue.setTextColor(heatColor);

                    setGlyph(mmTargetTempUpperBoundGlyph, mmUnitGlyph);
                    mmTargetTempUpperBoundGlyph.setTextColor(heatColor);

                    mmTargetTempUpperBoundUpButton.setContentDescription(getString(R.string.increase_heating_temp));
                    mmTargetTempUpperBoundDownButton.setContentDescription(getString(R.string.decrease_heating_temp));

                    break;
                case 2: // cool
                    final int coolColor = getResources().getColor(R.color.thermostat_cool);

                    mmTargetTempLabel.setText(R.string.target_temp);

                    mmTargetTempUpperBoundValue.setText(String.valueOf(acSetBack));
                    mmTargetTempUpperBoundValue.setTextColor(coolColor);

                    setGlyph(mmTargetTempUpperBoundGlyph, mmUnitGlyph);
                    mmTargetTempUpperBoundGlyph.setTextColor(coolColor);

                    mmTargetTempUpperBoundUpButton.setContentDescription(getString(R.string.increase_cooling_temp));
                    mmTargetTempUpperBoundDownButton.setContentDescription(getString(R.string.decrease_cooling_temp));

                    break;
                case 3: // auto
                    final int autoColor = getResources().getColor(R.color.thermostat_auto);

                    mmTargetTempLabel.setText(R.string.target_temp);

                    mmTargetTempLowerBoundUpButton.setVisibility(View.VISIBLE);
                    mmTargetTempLowerBoundDownButton.setVisibility(View.VISIBLE);

                    mmTargetTempLowerBoundValue.setText(String.valueOf(heatSetBack));
                    mmTargetTempLowerBoundValue.setTextColor(autoColor);
                    mmTargetTempLowerBoundValue.setVisibility(View.VISIBLE);

                    setGlyph(mmTargetTempLowerBoundGlyph, mmUnitGlyph);
                    mmTargetTempLowerBoundGlyph.setTextColor(autoColor);
                    mmTargetTempLowerBoundGlyph.setVisibility(View.VISIBLE);

                    mmTargetTempHyphen.setTextColor(autoColor);
                    mmTargetTempHyphen.setVisibility(View.VISIBLE);

                    mmTargetTempUpperBoundValue.setText(String.valueOf(acSetBack));
                    mmTargetTempUpperBoundValue.setTextColor(autoColor);

                    setGlyph(mmTargetTempUpperBoundGlyph, mmUnitGlyph);
                    mmTargetTempUpperBoundGlyph.setTextColor(autoColor);

                    mmTargetTempUpperBoundUpButton.setContentDescription(getString(R.string.increase_heating_temp));
                    mmTargetTempUpperBoundDownButton.setContentDescription(getString(R.string.decrease_heating_temp));
                    break;

                default:
                    final int offColor = getResources().getColor(R.color.button_gray);

                    mmTargetTempLabel.setText(R.string.target_temp);

                    mmTargetTempUpperBoundValue.setText("- -");
                    mmTargetTempUpperBoundValue.setTextColor(offColor);
                    mmTargetTempUpperBoundGlyph.setVisibility(View.GONE);
                    mmTargetTempUpperBoundUpButton.setVisibility(View.GONE);
                    mmTargetTempUpperBoundDownButton.setVisibility(View.GONE);
                    break;
            }
        }

        /**
         * Colors the mode text and glyph for the current mode. Auto shows an image instead of the
         * glyph. Off hides the sensor row, the schedule row and the setpoint glyphs but leaves the
         * fan row to updateFanLayout.
         */
        public void updateThermostatMode()
        {
            switch (mmItem.getTemperatureMode())
            {
                case 1: // heat
                    mmThermostatMode.setTextColor(getResources().getColor(R.color.thermostat_heat));
                    mmThermostatMode.setText(R.string.heat);

                    mmModeGlyph.setVisibility(View.VISIBLE);
                    mmModeGlyph.setTextColor(getResources().getColor(R.color.thermostat_heat));
                    mmModeText.setTextColor(getResources().getColor(R.color.thermostat_heat));
                    setGlyph(mmModeGlyph, '\ue64e');
                    mmModeImageView.setVisibility(View.GONE);

                    // Each view's animation is cleared before it is hidden, because a view with an
                    // animation attached can keep drawing after being set to GONE.
                    mmTargetTempLowerBoundValue.clearAnimation();
                    mmTargetTempLowerBoundValue.setVisibility(View.GONE);
                    mmTargetTempLowerBoundGlyph.clearAnimation();
                    mmTargetTempLowerBoundGlyph.setVisibility(View.GONE);
                    mmTargetTempHyphen.clearAnimation();
                    mmTargetTempHyphen.setVisibility(View.GONE);


                    mmModeScheduleDivider.setVisibility(View.VISIBLE);
                    mmScheduleLayout.setVisibility(View.VISIBLE);
                    mmFanLayout.setVisibility(View.VISIBLE);
                    mmScheduleFanDivider.setVisibility(View.VISIBLE);

                    break;
                case 2: // cool
                    mmThermostatMode.setTextColor(getResources().getColor(R.color.thermostat_cool));
                    mmThermostatMode.setText(R.string.cool);

                    mmModeGlyph.setVisibility(View.VISIBLE);
                    mmModeGlyph.setTextColor(getResources().getColor(R.color.thermostat_cool));
                    mmModeText.setTextColor(getResources().getColor(R.color.thermostat_cool));
                    setGlyph(mmModeGlyph, '\ue64f');
                    mmModeImageView.setVisibility(View.GONE);

                    mmTargetTempLowerBoundValue.clearAnimation();
                    mmTargetTempLowerBoundValue.setVisibility(View.GONE);
                    mmTargetTempLowerBoundGlyph.clearAnimation();
                    mmTargetTempLowerBoundGlyph.setVisibility(View.GONE);
                    mmTargetTempHyphen.clearAnimation();
                    mmTargetTempHyphen.setVisibility(View.GONE);

                    mmModeScheduleDivider.setVisibility(View.VISIBLE);
                    mmScheduleLayout.setVisibility(View.VISIBLE);
                    mmFanLayout.setVisibility(View.VISIBLE);
                    mmScheduleFanDivider.setVisibility(View.VISIBLE);
                    break;
                case 3: // auto
                    mmThermostatMode.setTextColor(getResources().getColor(R.color.thermostat_auto));
                    mmModeText.setTextColor(getResources().getColor(R.color.thermostat_auto));

                    mmModeGlyph.setVisibility(View.GONE);
                    mmModeImageView.setVisibility(View.VISIBLE);
                    mmThermostatMode.setText(R.string.auto);

                    mmModeScheduleDivider.setVisibility(View.VISIBLE);
                    mmScheduleLayout.setVisibility(View.VISIBLE);
                    mmFanLayout.setVisibility(View.VISIBLE);
                    mmScheduleFanDivider.setVisibility(View.VISIBLE);
                    break;
                default:
                    mmThermostatMode.setTextColor(getResources().getColor(R.color.button_gray));
                    mmModeText.setTextColor(getResources().getColor(R.color.button_gray));
                    mmThermostatMode.setText(R.string.off);
                    setGlyph(mmModeGlyph, '\ue62e');
                    mmModeGlyph.setTextColor(getResources().getColor(R.color.button_gray));
                    mmModeGlyph.setVisibility(View.VISIBLE);
                    mmModeImageView.setVisibility(View.GONE);

                    mmRtsLayout.setVisibility(View.GONE);
                    mmRtsDivider.setVisibility(View.GONE);

                    mmTargetTempLowerBoundValue.clearAnimation();
                    mmTargetTempLowerBoundValue.setVisibility(View.GONE);
                    mmTargetTempLowerBoundGlyph.clearAnimation();
                    mmTargetTempLowerBoundGlyph.setVisibility(View.GONE);
                    mmTargetTempHyphen.clearAnimation();
                    mmTargetTempHyphen.setVisibility(View.GONE);
                    mmTargetTempUpperBoundGlyph.clearAnimation();
                    mmTargetTempUpperBoundGlyph.setVisibility(View.GONE);

                    mmModeScheduleDivider.setVisibility(View.GONE);
                    mmScheduleLayout.setVisibility(View.GONE);
                    break;
            }
        }

        /**
         * Hides the fan row when the thermostat has no fan support or lists no fan modes.
         * Otherwise it labels the row from the current fan mode, so modes 3 or 5, for example,
         * show On.
         */
        public void updateFanLayout()
        {
            if (!mmItem.getSupportsFanMode() || mmItem.getSupportedFanModesList().size() == 0)
            {
                mmFanLayout.setVisibility(View.GONE);
                mmScheduleFanDivider.setVisibility(View.GONE);
            }

            else
            {
                // Fan mode 0 is auto
                if (mmItem.getCurrentFanMode() == 0)
                {
                    mmFanState.setText(R.string.auto);
                    setGlyph(mmFanGlyph, '\ue6c8');
                    mmFanGlyph.setAlpha(1f);
                }

                // Fan mode 6 is circulate
                else if (mmItem.getCurrentFanMode() == 6)
                {
                    mmFanState.setText(R.string.fan_circulate);
                    setGlyph(mmFanGlyph, '\ue68a');
                    mmFanGlyph.setAlpha(1f);
                }

                // All remaining fan statuses
                else
                {
                    mmFanState.setText(R.string.on);
                    setGlyph(mmFanGlyph, '\ue68c');
                    mmFanGlyph.setAlpha(1f);
                }
            }

        }

        /**
         * Without permission 1305, only programming mode 1 counts as on. With it, modes 0, 1 and 2
         * each get their own glyph, colors and label, and any other value leaves the previous
         * text. The schedule row is hidden afterwards if the thermostat lacks schedule support.
         */
        public void updateSchedulesLayout()
        {
            if (!hasReadPermission(1305))
            {
                mmScheduleState.setText(mmItem.getProgrammingMode() == 1 ? R.string.on : R.string.off);
                setGlyph(mmSchedulesGlyph, '\ue6b6');
                mmSchedulesGlyph.setTextColor(mmItem.getProgrammingMode() == 1 ? getResources().getColor(R.color.open_sensor_glyph) :
                    getResources().getColor(R.color.button_gray));
                mmScheduleState.setTextColor(mmItem.getProgrammingMode() == 1 ? getResources().getColor(R.color.open_sensor_glyph) :
                    getResources().getColor(R.color.button_gray));
                mmSchedulesText.setTextColor(mmItem.getProgrammingMode() == 1 ? getResources().getColor(R.color.open_sensor_glyph) :
                    getResources().getColor(R.color.button_gray));
            }
            else
            {
                switch(mmItem.getProgrammingMode())
                {
                    case 0: // off
                        setGlyph(mmSchedulesGlyph, '\ue6b6');
                        mmScheduleState.setVisibility(View.VISIBLE);
                        mmScheduleState.setText(R.string.off);
                        mmSchedulesText.setText(R.string.schedule);
                        mmScheduleState.setTextColor(getResources().getColor(R.color.button_gray));
                        mmSchedulesText.setTextColor(getResources().getColor(R.color.button_gray));
                        mmSchedulesGlyph.setTextColor(getResources().getColor(R.color.button_gray));
                        
                        break;
                    case 1: // basic
                        setGlyph(mmSchedulesGlyph, '\ue6b6');
                        mmScheduleState.setTextColor(getResources().getColor(R.color.open_sensor_glyph));
                        mmSchedulesText.setTextColor(getResources().getColor(R.color.open_sensor_glyph));
                        mmSchedulesGlyph.setTextColor(getResources().getColor(R.color.open_sensor_glyph));
                        mmScheduleState.setText(R.string.basic);
                        mmSchedulesGlyph.setAlpha(1f);
                        break;
                    case 2: // smart
                        setGlyph(mmSchedulesGlyph, '\ue6b7');
                        mmScheduleState.setTextColor(getResources().getColor(R.color.smart_schedule));
                        mmSchedulesText.setTextColor(getResources().getColor(R.color.smart_schedule));
                        mmSchedulesGlyph.setTextColor(getResources().getColor(R.color.smart_schedule));
                        mmScheduleState.setText(R.string.smart);
                        mmSchedulesGlyph.setAlpha(1f);
                        break;
                }
            }
            if (!mmItem.getSupportsSchedules())
            {
                mmModeScheduleDivider.setVisibility(View.GONE);
                mmScheduleLayout.setVisibility(View.GONE);
            }
            else
            {
                // Only the divider is re-shown here. The row itself was made visible by
                // updateThermostatMode, which runs before this method.
                mmModeScheduleDivider.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Each arrow is disabled and drawn at half alpha at its limit. For example, in auto with a
         * lower value of 70 and an upper value of 73 the gap is 3, so both lowering cool and
         * raising heat are disabled.
         */
        public void updateArrows()
        {
            if (mmUpperBound >= mmMaxUpperBound)
            {
                mmTargetTempUpperBoundUpButton.setEnabled(false);
                mmTargetTempUpperBoundUpButton.setAlpha(0.5f);
            }

            else
            {
                mmTargetTempUpperBoundUpButton.setEnabled(true);
                mmTargetTempUpperBoundUpButton.setAlpha(1f);
            }

            // In auto mode (3) the setpoints must stay more than 3 degrees apart
            if (mmUpperBound <= mmMinUpperBound || (mmItem.getTemperatureMode() == 3 && mmUpperBound - mmLowerBound <= 3))
            {
                mmTargetTempUpperBoundDownButton.setEnabled(false);
                mmTargetTempUpperBoundDownButton.setAlpha(0.5f);
            }

            else
            {
                mmTargetTempUpperBoundDownButton.setEnabled(true);
                mmTargetTempUpperBoundDownButton.setAlpha(1f);
            }

            // In heat and cool modes the lower arrows are hidden, but their state is still
            // computed from whatever lower range was stored last.
            if (mmLowerBound >= mmMaxLowerBound || (mmItem.getTemperatureMode() == 3 && mmUpperBound - mmLowerBound <= 3))
            {
                mmTargetTempLowerBoundUpButton.setEnabled(false);
                mmTargetTempLowerBoundUpButton.setAlpha(0.5f);
            }

            else
            {
                mmTargetTempLowerBoundUpButton.setEnabled(true);
                mmTargetTempLowerBoundUpButton.setAlpha(1f);
            }

            if (mmLowerBound <= mmMinLowerBound)
            {
                mmTargetTempLowerBoundDownButton.setEnabled(false);
                mmTargetTempLowerBoundDownButton.setAlpha(0.5f);
            }

            else
            {
                mmTargetTempLowerBoundDownButton.setEnabled(true);
                mmTargetTempLowerBoundDownButton.setAlpha(1f);
            }
        }
    }

    /**
     * When the response comes back with a valid token, it starts polling only the thermostat that
     * was changed, so its page is redrawn from confirmed data.
     */
    private class SetThermostatModeRequestListener extends BaseMainActivityTokenRequestListener<SetThermostatModeResponse>
    {
        private ArrayList<Integer> mmPollingThermostats;

        public SetThermostatModeRequestListener(SetThermostatModeRequest request, int thermostatId)
        {
            super(ThermostatsFragment.this.getApplicationInstance(), ThermostatsFragment.this.getMainActivity(), request);

            mmPollingThermostats = new ArrayList<Integer>();
            mmPollingThermostats.add(thermostatId);
        }

        @Override
        protected void notifyTokenValid(SetThermostatModeResponse inResponse)
        {
            startThermostatsPolling(false, true, mmPollingThermostats);
        }

        @Override
        protected void doRequestFinished()
        {

        }
    }
    
    /**
     * Handles responses to the schedules dialog's request. It keeps the thermostat id but starts
     * no poll when the response arrives.
     */
    private class SetThermostatSchedulesRequestListener extends BaseMainActivityTokenRequestListener<SetThermostatModeResponse>
    {
        private ArrayList<Integer> mmPollingThermostats;

        public SetThermostatSchedulesRequestListener(SetThermostatModeRequest request, int thermostatId)
        {
            super(ThermostatsFragment.this.getApplicationInstance(), ThermostatsFragment.this.getMainActivity(), request);

            mmPollingThermostats = new ArrayList<Integer>();
            mmPollingThermostats.add(thermostatId);
        }

        @Override
        protected void notifyTokenValid(SetThermostatModeResponse inResponse)
        {
        }

        @Override
        protected void doRequestFinished()
        {

        }
    }

    /**
     * Like the mode listener, it polls only the changed thermostat after a valid fan-mode
     * response.
     */
    private class SetThermostatFanModeRequestListener extends BaseMainActivityTokenRequestListener<SetThermostatFanModeResponse>
    {
        private ArrayList<Integer> mmPollingThermostats;

        public SetThermostatFanModeRequestListener(SetThermostatFanModeRequest request, int thermostatId)
        {
            super(ThermostatsFragment.this.getApplicationInstance(), ThermostatsFragment.this.getMainActivity(), request);

            mmPollingThermostats = new ArrayList<Integer>();
            mmPollingThermostats.add(thermostatId);
        }

        @Override
        protected void notifyTokenValid(SetThermostatFanModeResponse inResponse)
        {
            startThermostatsPolling(false, true, mmPollingThermostats);
        }

        @Override
        protected void doRequestFinished()
        {

        }
    }

}
