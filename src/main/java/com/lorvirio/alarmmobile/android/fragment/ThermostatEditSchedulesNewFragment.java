/*
 * Lets the user view and edit a thermostat's weekly schedule and save it to the server. The
 * schedule data lives in ThermostatScheduleManager. onStart either builds the view from what the
 * manager already holds or fetches the schedule with GetThermostatSchedulesRequest, whose listener
 * fills the manager, caches the response and then runs completeScheduleLoad. Edits made in the
 * schedule view arrive as local broadcasts keyed by day and box and are written into the manager.
 * Save sends the manager's sendable list in SetThermostatSchedulesRequest. On success the cache
 * and manager are cleared and the fragment finishes. On failure the save button is restored.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.activity.ScheduleTutorialActivity;
import com.lorvirio.alarmmobile.android.manager.ThermostatScheduleManager;
import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.ThermostatsPermissionsChecker;
import com.lorvirio.alarmmobile.android.view.HorizontalBarContainer;
import com.lorvirio.alarmmobile.android.view.ThermostatScheduleView;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseMainActivityTokenRequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.BaseTokenRequest;
import com.lorvirio.alarmmobile.android.webservice.request.GetThermostatSchedulesRequest;
import com.lorvirio.alarmmobile.android.webservice.request.SetThermostatSchedulesRequest;
import com.lorvirio.alarmmobile.android.webservice.response.GetThermostatSchedulesResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetThermostatsListResponse;
import com.lorvirio.alarmmobile.android.webservice.response.SetThermostatSchedulesResponse;
import com.lorvirio.alarmmobile.android.webservice.response.ThermostatItem;

public class ThermostatEditSchedulesNewFragment extends AlarmFragment
{
    //View variables
    private View mView;
    /**
     * The save button's text, progress bar and enabled state are swapped while a save request is
     * in flight and restored by hideProgressSpinner.
     */
    private FrameLayout mSaveButton;
    private ProgressBar mSaveButtonProgress;
    private TextView mSaveButtonText;
    private ThermostatScheduleView mScheduleView;
    private RelativeLayout mProgressBar;

    //Data passed
    private int mSelectedThermostatId;
    /**
     * Defaults to 1 when absent from the arguments. The schedule view is set to cold only when
     * this equals 2.
     */
    private int mThermostatTemperatureMode;

    private int mTemperatureUnits;
    private boolean mSupportsCustomSetpointInSchedules;

    //Freeze state holding variables
    private int mScrollPosition = 0;

    //Local Variables
    private ThermostatScheduleManager mManager;


    /**
     * Clearing the manager here, rather than in onCreate or onStart, means it is reset only when
     * the screen is first opened. Returning from the settings or modes child fragments keeps the
     * in-progress edits, because onStart then finds the schedule already loaded.
     */
    public static ThermostatEditSchedulesNewFragment getFragment(int thermostatId, int temperatureMode,
            int temperatureUnits, boolean supportsCustomSetpointInSchedules)
    {
        ThermostatEditSchedulesNewFragment frag = new ThermostatEditSchedulesNewFragment();

        Bundle args = new Bundle();
        args.putInt("SELECTED_THERMOSTAT_ID", thermostatId);
        args.putInt("THERMOSTAT_TEMERATURE_MODE", temperatureMode);
        args.putInt("THERMOSTAT_TEMPERATURE_UNITS", temperatureUnits);
        args.putBoolean("SUPPORTS_CUSTOM_SETPOINT_IN_SCHEDULES", supportsCustomSetpointInSchedules);

        frag.setArguments(args);
        // Start from a freshly loaded schedule
        ThermostatScheduleManager.clear();
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Receivers are registered in onCreate and removed in onDestroy, not tied to the view
        // lifecycle. They therefore stay active while a child fragment is on top and its
        // broadcasts still reach the manager.
        registerReceivers();
    }

    @Override
    public void onDestroy()
    {
        unregisterReceivers();
        if(mScheduleView != null)
        {
            mScheduleView.unregisterReceivers();
        }
        // Branding is refreshed before super.onDestroy.
        getMainActivity().refreshBranding();

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        mView = inflater.inflate(R.layout.thermostat_edit_schedules_layout, container, false);
        mManager = ThermostatScheduleManager.getInstance();
        
        // Load bundle data
        Bundle args = getArguments();
        if(args != null)
        {
        	
            this.mSelectedThermostatId = args.getInt("SELECTED_THERMOSTAT_ID");
            // Missing arguments fall back to mode 1, units 0 and no custom setpoint support.
            this.mThermostatTemperatureMode = args.getInt("THERMOSTAT_TEMERATURE_MODE", 1);
            this.mTemperatureUnits = args.getInt("THERMOSTAT_TEMPERATURE_UNITS", 0);
            this.mSupportsCustomSetpointInSchedules = args.getBoolean("SUPPORTS_CUSTOM_SETPOINT_IN_SCHEDULES", false);
       }

        if(savedInstanceState != null)
        {
            mScrollPosition = savedInstanceState.getInt("SCROLL_POSITION");
        }

        mProgressBar = (RelativeLayout) mView.findViewById(R.id.loading_panel);

        GetThermostatsListResponse response = getCachedResponse(GetThermostatsListResponse.class);
        // Relies on a cached GetThermostatsListResponse that has an entry for the selected
        // thermostat id.
        setActionBarText(response.getThermostatsMap().get(mSelectedThermostatId).getThermostatName());

        return mView;
    }

    @Override
    public void onStart()
    {
        super.onStart();


        // The tutorial is started on top whenever the main activity reports it incomplete. The
        // schedule load below still proceeds.
        if(!getMainActivity().hasCompletedScheduleTutorial())
        {
            startActivity(new Intent(getMainActivity(), ScheduleTutorialActivity.class));
        }

        // A network fetch happens only when the cached schedule response needs refreshing and the
        // manager holds no loaded schedule. Otherwise the view is built straight from the manager,
        // which keeps unsaved edits after returning from a child fragment.
        if(!shouldRefreshCachedResponse(GetThermostatSchedulesResponse.class) || mManager.isScheduleLoaded())
        {
            initLayout();
            completeScheduleLoad();
        }
        else
            doRefresh();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {

        // Only the scroll offset is saved. The schedule edits themselves are held in the manager.
        outState.putInt("SCROLL_POSITION", mScrollPosition);
        super.onSaveInstanceState(outState);
    }

    private void registerReceivers()
    {
        // The action strings here must match those the schedule view components broadcast. An
        // unmatched name means those edits are silently dropped.
        LocalBroadcastManager.getInstance(getMainActivity()).registerReceiver(endTimeChangedReceiver,
                new IntentFilter("END_TIME"));
        LocalBroadcastManager.getInstance(getMainActivity()).registerReceiver(modeChangedReceiver,
                new IntentFilter("CHANGE_MODE"));
        LocalBroadcastManager.getInstance(getMainActivity()).registerReceiver(tempBarClickedReceiver,
                new IntentFilter("LAUNCH_MODE_FRAGMENT"));
        LocalBroadcastManager.getInstance(getMainActivity()).registerReceiver(scrolledReceiver,
                new IntentFilter("TEMP_BARS_SCROLLED"));
    }

    private void unregisterReceivers()
    {
        LocalBroadcastManager.getInstance(getMainActivity()).unregisterReceiver(endTimeChangedReceiver);
        LocalBroadcastManager.getInstance(getMainActivity()).unregisterReceiver(modeChangedReceiver);
        LocalBroadcastManager.getInstance(getMainActivity()).unregisterReceiver(tempBarClickedReceiver);
        LocalBroadcastManager.getInstance(getMainActivity()).unregisterReceiver(scrolledReceiver);
    }

    /*
    BROADCAST RECEIVERS --------------------------------------------------
     */

    private BroadcastReceiver tempBarClickedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Missing extras default to day 0 and box 0.
            int day = intent.getIntExtra("EXTRA_DAY", 0);
            int box = intent.getIntExtra("EXTRA_BOX", 0);
            
            startModesFragment(day, box);
            
        }
    };

    private BroadcastReceiver scrolledReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // completeScheduleLoad leaves the schedule view invisible, and it is shown only when
            // this broadcast arrives.
            mScheduleView.setVisibility(View.VISIBLE);
        }
    };

    private BroadcastReceiver endTimeChangedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            int position = intent.getIntExtra(HorizontalBarContainer.HOUR_ACTION_EXTRA_DAY, 0);
            int box = intent.getIntExtra(HorizontalBarContainer.HOUR_ACTION_EXTRA_BOX, 0);
            int increments = intent.getIntExtra(HorizontalBarContainer.HOUR_ACTION_EXTRA_INCREMENTS, 0);
            // A day of -1 is ignored. A missing day extra defaults to 0 and is applied.
            if(position != -1)
            {
            	mManager.updateEndTime(position,box,increments);
            }
        }
    };

    private BroadcastReceiver modeChangedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        	
        	int mode = intent.getIntExtra("EXTRA_MODE",0);
        	int day = intent.getIntExtra("EXTRA_DAY",0);
        	int box = intent.getIntExtra("EXTRA_BOX", 0);
            
        	// Missing extras default to 0, so a broadcast without them changes mode 0 on day 0,
        	// box 0.
        	mManager.setMode(day,box,mode);

        }
    };

    /*
    VIEW INITIALIZATION ------------------------------------------------
    */
    private void initLayout()
    {
        // Shows the loading panel. On the direct path it is hidden again almost at once by
        // updateUiReady, called from completeScheduleLoad.
        mProgressBar.setVisibility(View.VISIBLE);
        initSettingsButton();
        initSaveButton();
    }

    private void initSettingsButton()
    {
        TextView mSettingsButton = (TextView) mView.findViewById(R.id.edit_schedules_settings_glyph);
        // Sets the settings glyph through the base class's setGlyph helper.
        setGlyph(mSettingsButton, '\uf013');

        mSettingsButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
            	// The scroll offset is recorded before leaving, so completeScheduleLoad can
            	// restore it when this fragment starts again.
            	mScrollPosition = mScheduleView.getScrollPosition();
                startNewFragment(ThermostatEditScheduleSettingsFragment.getFragment(mSelectedThermostatId), true);
            }
        });

    }

    private void initSaveButton()
    {
        mSaveButton = (FrameLayout) mView.findViewById(R.id.edit_schedules_save_button);
        mSaveButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Send the save schedule request
                SetThermostatSchedulesRequest request = new SetThermostatSchedulesRequest(getSelectedCustomerId(),
                		mSelectedThermostatId,
                        mThermostatTemperatureMode,
                        mManager.getSendableList(),
                        mTemperatureUnits);
                
                
                
                request.setListener(new SetThermostatSchedulesRequestListener(request));
                getApplicationInstance().getRequestProcessor().queueRequest(request);

                // Update UI
                mSaveButtonText.setVisibility(View.GONE);
                mSaveButtonProgress.setVisibility(View.VISIBLE);
                // Disabling the button before the response arrives prevents duplicate save
                // requests. The listener re-enables it through hideProgressSpinner on any failure.
                mSaveButton.setEnabled(false); // Disallow any additional clicks during processing

            }
        });

        // These views are looked up after the click listener is set but before any click can
        // happen, so the listener can use them safely.
        mSaveButtonText = (TextView) mView.findViewById(R.id.edit_schedules_save_button_text);
        mSaveButtonProgress= (ProgressBar) mView.findViewById(R.id.edit_schedules_save_button_progress);
    }

    private void initCancelButton()
    {
    	TextView mCancelButton = (TextView) mView.findViewById(R.id.edit_schedules_cancel_button);
    	mCancelButton.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v) 
			{
				// Clearing the manager discards every unsaved edit, so the next time this screen
				// opens it starts from a fresh load.
				ThermostatScheduleManager.clear();
				finishFragment();
			}
        });
    }

    /**
     * Must run only after the manager holds a schedule, because every setter below reads from it.
     * The view is hidden until TEMP_BARS_SCROLLED arrives, and setScroll restores the last
     * recorded offset.
     */
    private void completeScheduleLoad()
    {
        updateUiReady();
        mScheduleView = (ThermostatScheduleView) mView.findViewById(R.id.schedule_view);
        mScheduleView.setVisibility(View.INVISIBLE);
        mScheduleView.setCold(mThermostatTemperatureMode == 2);
        mScheduleView.setSupportsCustomSetpoint(mSupportsCustomSetpointInSchedules);
        mScheduleView.setNumberOfSetpoints(mManager.getNumberOfSetpoints());
        mScheduleView.setScheduleType(mManager.getScheduleType());
        mScheduleView.setResponse(mManager.getScheduleAsListOfList());
        mScheduleView.setScroll(mScrollPosition);

    }

    /**
     * Wires the footer buttons, hides the loading panel and shows the footer. Settings and save
     * are wired again here after initLayout, so each listener is simply replaced.
     */
    private void updateUiReady()
    {
        mProgressBar = (RelativeLayout) mView.findViewById(R.id.loading_panel);
        LinearLayout mFooterLayout = (LinearLayout) mView.findViewById(R.id.footer_layout);

        initSettingsButton();
        initSaveButton();
        initCancelButton();

        mProgressBar.setVisibility(View.GONE);
        mFooterLayout.setVisibility(View.VISIBLE);
    }

    public void startModesFragment(int day, int box)
    {	
    	// Records the scroll offset before opening the modes fragment for the tapped day and box.
    	// Any mode chosen there comes back through the CHANGE_MODE broadcast.
    	mScrollPosition = mScheduleView.getScrollPosition();
        startNewFragment(TemperatureModesFragment.getFragment(mSelectedThermostatId, mThermostatTemperatureMode, day, box), true);
    }

    /*
    SERVER CALLS ------------------------------------------------
     */

    @Override
    public void doRefresh()
    {
        int selectedCustomerId = this.getSelectedCustomerId();
        // A customer id of -1 skips the fetch entirely, which leaves the loading state in place.
        if (selectedCustomerId != -1)
        {
            // Get the thermostat schedules from the server
            GetThermostatSchedulesRequest request = new GetThermostatSchedulesRequest(selectedCustomerId,
            		mSelectedThermostatId,
                    mThermostatTemperatureMode);

            request.setListener(new GetThermostatSchedulesRequestListener(request));
            getApplicationInstance().getRequestProcessor().queueRequest(request);
        }
    }


    /*
    SERVER LISTENERS ------------------------------------------------------------
     */

    private void hideProgressSpinner()
    {
        // Swap the button text back and make the button live again
        mSaveButtonProgress.setVisibility(View.GONE);
        mSaveButtonText.setVisibility(View.VISIBLE);
        mSaveButton.setEnabled(true);
    }

    private class SetThermostatSchedulesRequestListener extends BaseMainActivityTokenRequestListener<SetThermostatSchedulesResponse>
    {

        public SetThermostatSchedulesRequestListener(BaseTokenRequest<SetThermostatSchedulesResponse> request)
        {
            super(getApplicationInstance(), getMainActivity(), request);
        }

        @Override
        protected void notifyTokenValid(SetThermostatSchedulesResponse response)
        {
            // On success the cached schedule response is cleared, so the next open fetches fresh
            // data. The manager is cleared before finishing.
            if (!response.isHasError())
            {
                clearCachedResponse(GetThermostatSchedulesResponse.class);
                ThermostatScheduleManager.clear();
                finishFragment();
            }
            else
            {
                // Error message response
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        hideProgressSpinner();
                    }
                });
                showToastFromBackground(response.getErrorMessage());
            }
        }

        @Override
        protected void doRequestFinished()
        {
            // This section left intentionally blank.

            // noinspection deliberately empty on the surface, as all operations we perform are done in the
            // override methods for the results we receive.
        }

        @Override
        protected void notifyUnexpectedError()
        {
            // The base class handles the error first. This override only restores the save button
            // so the user can try again.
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

        @Override
        protected void notifyServerError()
        {
            // Same recovery as for an unexpected error: the base handling runs first, then the
            // save button is restored.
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
    
    private class GetThermostatSchedulesRequestListener extends BaseMainActivityTokenRequestListener<GetThermostatSchedulesResponse>
    {

        public GetThermostatSchedulesRequestListener(GetThermostatSchedulesRequest request)
        {
            super(getApplicationInstance(), getMainActivity(), request);
        }

        @Override
        protected void doRequestFinished()
        {
            // This section left intentionally blank.

            // noinspection deliberately empty on the surface, as all operations we perform are done in the
            // override methods for the results we receive.
        }

        @Override
        public void notifyTokenValid(GetThermostatSchedulesResponse response)
        {
            // The manager is filled before the response is cached and before completeScheduleLoad
            // runs, since completeScheduleLoad reads the schedule, type and setpoint count from
            // the manager.
            mManager.init(response,mTemperatureUnits);

            cacheResponse(response);

            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {

                    // completeScheduleLoad touches views, so it is posted to the UI thread.
                    completeScheduleLoad();
                    
                }
            });
        }

    }

    /*
    GENERAL METHODS --------------------------------------------------------------
     */

    @Override
    public int getMenuTitleResource()
    {
        return R.string.menu_thermostats;
    }

    @Override
    public PermissionsChecker getPermissionsChecker()
    {
        return new ThermostatsPermissionsChecker();
    }
}
