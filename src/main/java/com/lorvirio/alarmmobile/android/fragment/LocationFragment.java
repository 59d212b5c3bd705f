/*
 * Shows whether this phone's location tracking is on and lets the user turn it on or off, or stop
 * tracking on every device, through requests queued on the app's request processor. doRefresh
 * loads three flags, either from a settings request or by clearing them when no geofence password
 * is stored, and updateView draws the switch and the stop button from those flags. User changes on
 * the switch or the stop button lead to start, unpause or pause requests, mostly behind a
 * confirmation dialog, and the controls stay disabled while a request is pending. The listeners'
 * success paths call doRefresh again, so the screen always redraws from server state rather than
 * from the local switch position.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.permission.MobileLocationPermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.util.VersionUtils;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseGeoFenceRequestListener;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseMainActivityTokenRequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.GetGeoLocationSettingsRequest;
import com.lorvirio.alarmmobile.android.webservice.request.PauseUnpauseTrackingRequest;
import com.lorvirio.alarmmobile.android.webservice.request.StartTrackingPhoneRequest;
import com.lorvirio.alarmmobile.android.webservice.response.GetGeoLocationSettingsResponse;
import com.lorvirio.alarmmobile.android.webservice.response.PauseUnpauseTrackingResponse;
import com.lorvirio.alarmmobile.android.webservice.response.StartTrackingPhoneResponse;

import java.util.logging.Logger;

public class LocationFragment extends AlarmFragment
{
    /**
     * Shared by the inner listeners for fine and warning messages about the geofence requests.
     */
    private static Logger log = Logger.getLogger(LocationFragment.class.getCanonicalName());

    private Switch mToggleSwitch;
    private TextView mDisableText;
    private LinearLayout mStopTrackingButton;

    /**
     * Filled by the settings listener. The switch reads on only when mSelfEnabled is true and
     * mSelfPaused is false; for example enabled=true and paused=true shows it off, and a later
     * start unpauses instead of subscribing again.
     */
    private boolean mSelfEnabled;
    private boolean mSelfPaused;
    /**
     * When true, the disable text and the stop-tracking button are shown; otherwise both are GONE.
     */
    private boolean mAnyOther;
    /**
     * Set by the stop-tracking button and read both when the confirmation is accepted (customer id
     * 0 instead of the selected one) and when the pause succeeds (the location service is
     * stopped).
     */
    private boolean mDisableAll;
    /**
     * Set only by a touch on the switch and cleared after each check change, so setChecked calls
     * made by code send no request.
     */
    private boolean mShowTogglePrompt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.location_fragment, container, false);

        mToggleSwitch = (Switch) view.findViewById(R.id.location_service_toggle_switch);
        mDisableText = (TextView) view.findViewById(R.id.location_service_disable_text);
        mStopTrackingButton = (LinearLayout) view.findViewById(R.id.location_stop_tracking_phone_button);

        TextView stopTrackingGlyph = (TextView) view.findViewById(R.id.location_stop_tracking_phone_glyph);
        LinearLayout manageFencesButton = (LinearLayout) view.findViewById(R.id.location_manage_fences_button);
        TextView manageFencesCaret = (TextView) view.findViewById(R.id.location_manage_fences_caret);

        // Returning false lets the switch still handle the touch, so the flag is already set when
        // the resulting check change arrives.
        mToggleSwitch.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // mark the next check change as coming from the user
                mShowTogglePrompt = true;
                return false;
            }
        });

        mToggleSwitch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // disable the controls while the change is processed
                toggleControls(false);
            }
        });

        // Check changes arrive both from the user and from updateView or the dialog's negative
        // button; only the first kind has mShowTogglePrompt set.
        mToggleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // prompt for confirmation unless triggered via restore of UI state
                if (mShowTogglePrompt)
                {
                    turnTrackingOnOff(isChecked);
                }

                // once triggered, it's consumed
                mShowTogglePrompt = false;
            }
        });

        mStopTrackingButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Set before the dialog opens so its positive button sends the stop with customer
                // id 0.
                mDisableAll = true;
                // Reuses the turn-off dialog texts; the switch itself is not changed by this
                // button.
                showFragmentDialog(createCommandConfirmationDialog(false));
            }
        });

        manageFencesButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                startNewFragment(new ManageFencesFragment(), true);
            }
        });

        setGlyph(stopTrackingGlyph, '\ue6e5');
        setGlyph(manageFencesCaret, '\ue601');

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Reloads the state each time the fragment starts, so changes made elsewhere show up on
        // return.
        doRefresh();
    }

    @Override
    public PermissionsChecker getPermissionsChecker() { return new MobileLocationPermissionsChecker(); }

    @Override
    public boolean hasTitle() { return true; }

    @Override
    public int getTitleResource() { return R.string.menu_geo_services; }

    @Override
    public void doRefresh()
    {
        // skip request if no password as we know nothing is enabled
        if (getApplicationInstance().getSessionInfoAdapter().getGeoFencePassword() == null)
        {
            // Without a stored password nothing can be subscribed, so the flags are cleared and
            // the view shows the switch off and the stop button hidden.
            mSelfEnabled = false;
            mSelfPaused = false;
            mAnyOther = false;

            updateView();
            toggleControls(true);
        }
        else
        {
            // Kept disabled until GetGeoLocationSettingsRequestListener receives the settings and
            // enables them again.
            toggleControls(false);

            GetGeoLocationSettingsRequest request =
                    new GetGeoLocationSettingsRequest(getSelectedCustomerId());
            request.setListener(new GetGeoLocationSettingsRequestListener(request));
            getApplicationInstance().getRequestProcessor().queueRequest(request);
        }
    }

    /** Enables or disables the tracking controls. */
    private void toggleControls(boolean enabled)
    {
        mToggleSwitch.setEnabled(enabled);
        mStopTrackingButton.setEnabled(enabled);
    }

    /** Update view state from backing data. */
    private void updateView()
    {
        // Posted to the UI thread because listeners on background threads reach this path;
        // setChecked here leaves mShowTogglePrompt false, so no request follows.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (mSelfEnabled && !mSelfPaused)
                {
                    mToggleSwitch.setChecked(true);
                }
                else
                {
                    mToggleSwitch.setChecked(false);
                }

                if (mAnyOther)
                {
                    mDisableText.setVisibility(View.VISIBLE);
                    mStopTrackingButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    mDisableText.setVisibility(View.GONE);
                    mStopTrackingButton.setVisibility(View.GONE);
                }
            }
        });
    }

    /** Asks for confirmation before turning tracking on, or stops it right away. */
    private void turnTrackingOnOff(boolean isConnected)
    {
        // isConnected is the new switch position: on asks for confirmation first, while off pauses
        // at once for the selected customer.
        if (isConnected)
        {
            showFragmentDialog(createCommandConfirmationDialog(true));
        }
        else
        {
            stopTracking(getSelectedCustomerId());
        }
    }

    /** Sends request to start tracking. */
    private void startTracking()
    {
        // A paused subscription is resumed with a pause/unpause request carrying false; otherwise
        // a new subscription is started, whose response supplies the geofence password.
        if (mSelfPaused)
        {
            PauseUnpauseTrackingRequest request =
                    new PauseUnpauseTrackingRequest(
                            VersionUtils.getDeviceUid(getMainActivity()),
                            VersionUtils.getHaiku(),
                            getApplicationInstance().getSessionInfoAdapter().getGeoFencePassword(),
                            getSelectedCustomerId(),
                            false);
            request.setListener(new UnpauseTrackingRequestListener());
            getApplicationInstance().getRequestProcessor().queueRequest(request);
        }
        else
        {
            StartTrackingPhoneRequest request = new StartTrackingPhoneRequest(
                        getSelectedCustomerId(),
                        VersionUtils.getPhoneDescription());
            request.setListener(new StartTrackingPhoneRequestListener(request));
            getApplicationInstance().getRequestProcessor().queueRequest(request);
        }
    }

    /** Sends request to stop tracking. */
    private void stopTracking(int customerId)
    {
        // A customer id of -1 sends no request at all.
        if (customerId != -1)
        {
            PauseUnpauseTrackingRequest request =
                    new PauseUnpauseTrackingRequest(
                            VersionUtils.getDeviceUid(getMainActivity()),
                            VersionUtils.getHaiku(),
                            getApplicationInstance().getSessionInfoAdapter().getGeoFencePassword(),
                            customerId,
                            true);
            request.setListener(new PauseTrackingRequestListener());
            getApplicationInstance().getRequestProcessor().queueRequest(request);
        }
    }

    /** Creates the confirmation dialog for turning tracking on or off. */
    private AlarmDialogFragment createCommandConfirmationDialog(final boolean turnOn)
    {
        return new AlarmDialogFragment()
        {
            @Override
            protected String getTitle()
            {
                // turnOn picks the title, message and positive-button texts, so one dialog class
                // serves both directions.
                return getString(turnOn
                        ? R.string.location_dialog_confirmation_message_turn_on_subject
                        : R.string.location_dialog_confirmation_message_turn_off_subject);
            }

            @Override
            protected String getMessage()
            {
                return getString(turnOn
                        ? R.string.location_dialog_confirmation_message_turn_on_body
                        : R.string.location_dialog_confirmation_message_turn_off_body);
            }

            @Override
            protected void initPositiveButton(TextView view)
            {
                view.setText(turnOn
                        ? R.string.location_dialog_confirmation_button_positive_turn_on
                        : R.string.location_dialog_confirmation_button_positive_turn_off);
                view.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Controls stay disabled until a request listener re-enables them or
                        // refreshes.
                        toggleControls(false);

                        if (turnOn)
                        {
                            startTracking();
                        }
                        else
                        {
                            // With mDisableAll set, 0 is sent in place of the selected customer
                            // id.
                            stopTracking(mDisableAll ? 0 : LocationFragment.this.getSelectedCustomerId());
                        }

                        getDialog().dismiss();
                    }
                });
            }

            @Override
            protected void initNegativeButton(TextView view)
            {
                view.setText(R.string.location_dialog_confirmation_button_negative);
                view.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // restore the switch to the current tracking state
                        mToggleSwitch.setChecked(mSelfEnabled && !mSelfPaused);

                        // The controls were disabled by the switch click, so cancelling must
                        // enable them again.
                        toggleControls(true);

                        getDialog().dismiss();
                    }
                });
            }

            // Not cancelable, so the dialog closes only through one of its two buttons, each of
            // which restores or hands over the controls' state.
            @Override
            protected boolean getCancelable() { return false; }
        };
    }


    /** Listener for the start tracking request. */
    private class StartTrackingPhoneRequestListener
            extends BaseMainActivityTokenRequestListener<StartTrackingPhoneResponse>
    {
        public StartTrackingPhoneRequestListener(StartTrackingPhoneRequest request)
        {
            super(getApplicationInstance(), getMainActivity(), request);
        }

        @Override
        protected void notifyTokenValid(StartTrackingPhoneResponse response)
        {
            // Runs on a valid-token success; the toast is shown from the background thread through
            // showToastFromBackground.
            showToastFromBackground(R.string.location_start_tracking_successful);
            trackAction("Location tracking started");

            // Storing the returned password makes the following doRefresh take the
            // settings-request path instead of clearing the flags.
            getApplicationInstance().getSessionInfoAdapter()
                    .setGeoFencePassword(response.getGeoFencePassword());
            log.fine("Geofence password updated");

            // The location service is started before the refresh, which then redraws the switch
            // from the server's flags.
            getApplicationInstance().startLocationService();
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    doRefresh();
                }
            });
        }

        @Override
        protected void doRequestFinished()
        {
        }
    }

    /** Listener for the get settings request. */
    private class GetGeoLocationSettingsRequestListener
            extends BaseMainActivityTokenRequestListener<GetGeoLocationSettingsResponse>
    {
        public GetGeoLocationSettingsRequestListener(GetGeoLocationSettingsRequest request)
        {
            super(getApplicationInstance(), getMainActivity(), request);
        }

        @Override
        protected void notifyTokenValid(GetGeoLocationSettingsResponse response)
        {
            // Flags are written on the listener thread and only read on the UI thread inside the
            // posted runnable.
            mSelfEnabled = response.getSelfSubscribedToGeoLocation();
            mSelfPaused = response.getSelfPausedGeoLocation();
            mAnyOther = response.getAnyOtherGeoLocation();

            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // updateView posts another runnable of its own, so the switch and stop button
                    // are drawn after the controls are enabled here.
                    updateView();
                    toggleControls(true);
                }
            });
        }

        @Override
        protected void doRequestFinished()
        {
        }
    }

    /** Listener for the unpause tracking request. */
    private class UnpauseTrackingRequestListener
            extends BaseGeoFenceRequestListener<PauseUnpauseTrackingResponse>
    {
        @Override
        protected void notifySuccess(PauseUnpauseTrackingResponse response)
        {
            // Same toast and tracking event as a fresh start, followed by the same service start
            // and refresh.
            showToastFromBackground(R.string.location_start_tracking_successful);
            trackAction("Location tracking started");
            getApplicationInstance().startLocationService();
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    doRefresh();
                }
            });
        }

        @Override
        protected void notifyAuthenticationFailure(PauseUnpauseTrackingResponse response)
        {
            // The error code in the toast tells the four failure paths apart: 1 and 2 for pause, 3
            // and 4 for unpause.
            showToastFromBackground(getString(R.string.alert_dialog_request_failed)
                    + " (Error code: 3)");
            log.fine("UnpauseTrackingResponse: " + response.toString());
            log.warning("UnpauseTracking authentication failed");
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // tracking stays paused: the switch shows it again
                    mToggleSwitch.setChecked(mSelfEnabled && !mSelfPaused);
                    toggleControls(true);
                }
            });
        }

        @Override
        public void notifyHttpRequestFailed()
        {
            // The base listener handles the failure first, then the toast and controls are handled
            // here.
            super.notifyHttpRequestFailed();
            showToastFromBackground(getString(R.string.alert_dialog_request_failed)
                    + " (Error code: 4)");
            log.warning("UnpauseTracking request failed");
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Only the controls are enabled; the switch keeps the position the user gave
                    // it.
                    toggleControls(true);
                }
            });
        }
    }

    /** Listener for the pause tracking request. */
    private class PauseTrackingRequestListener
            extends BaseGeoFenceRequestListener<PauseUnpauseTrackingResponse>
    {
        @Override
        protected void notifySuccess(PauseUnpauseTrackingResponse response)
        {
            showToastFromBackground(R.string.location_stop_tracking_successful);
            trackAction("Location tracking stopped");
            // Only the stop-all path stops the location service; a pause of this device alone
            // keeps it running.
            if (mDisableAll)
            {
                getApplicationInstance().stopLocationService();
            }
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Refresh picks up the paused flag, which turns the switch off and lets a
                    // later start unpause.
                    doRefresh();
                }
            });
        }

        @Override
        protected void notifyAuthenticationFailure(PauseUnpauseTrackingResponse response)
        {
            showToastFromBackground(getString(R.string.alert_dialog_request_failed)
                    + " (Error code: 1)");
            log.fine("PauseTrackingResponse: " + response.toString());
            log.warning("PauseTracking authentication failed");
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Controls are enabled again without a refresh, so the switch keeps its last
                    // position.
                    toggleControls(true);
                }
            });
        }

        @Override
        public void notifyHttpRequestFailed()
        {
            super.notifyHttpRequestFailed();
            showToastFromBackground(getString(R.string.alert_dialog_request_failed)
                    + " (Error code: 2)");
            log.warning("PauseTracking request failed");
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    toggleControls(true);
                }
            });
        }
    }
}
