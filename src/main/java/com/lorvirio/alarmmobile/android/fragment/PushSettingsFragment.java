/*
 * Lets the user turn push notifications on, pause or resume them, and choose how alarm,
 * silent-alarm and other events sound on this device. Turning the switch on for an unsubscribed
 * user starts a GCM registration, and the subscribe request is sent only from
 * gcmRegistrationReceiver once a result arrives. Pausing and resuming queue a pause request
 * directly. Every request listener posts its UI work to the UI thread and calls doRefresh, which
 * fetches the settings into mLatestResponse for refreshView to mirror onto the switch. Sound
 * choices are saved locally in the session info adapter, and the rows built once by
 * setStatusItemList are retitled by updateStatusItemList after each pick.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.database.SessionInfoAdapter;
import com.lorvirio.alarmmobile.android.permission.GCMPermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.util.VersionUtils;
import com.lorvirio.alarmmobile.android.view.PullToRefreshScrollView;
import com.lorvirio.alarmmobile.android.view.PullToRefreshView;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseMainActivityTokenRequestListener;
import com.lorvirio.alarmmobile.android.webservice.listener.GCMRegistrationChecker;
import com.lorvirio.alarmmobile.android.webservice.request.GetPushNotificationSettingsRequest;
import com.lorvirio.alarmmobile.android.webservice.request.PausePushNotificationsRequest;
import com.lorvirio.alarmmobile.android.webservice.request.SubscribeToPushNotificationsRequest;
import com.lorvirio.alarmmobile.android.webservice.response.GetPushNotificationSettingsResponse;
import com.lorvirio.alarmmobile.android.webservice.response.PausePushNotificationsResponse;
import com.lorvirio.alarmmobile.android.webservice.response.SubscribeToPushNotificationsResponse;

import java.util.ArrayList;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * The GCM receiver is registered in onCreate and unregistered in onDestroy, so it lives as long as
 * the fragment rather than its view.
 */
public class PushSettingsFragment extends AlarmFragment {
    private static final Logger log = Logger.getLogger(PushSettingsFragment.class.getCanonicalName());

    /**
     * Server-reported subscription state; it decides whether turning the switch on resumes a
     * paused subscription or starts a new GCM registration.
     */
    private boolean mPushSubscribed;

    private PullToRefreshScrollView mScrollView;
    private Switch mToggleSwitch;
    /**
     * Set by any touch on the switch and cleared once the resulting change is handled, so
     * setChecked calls from refreshView never send requests.
     */
    private boolean mToggleSwitchTouched;
    private LinearLayout mPushSettingsLayout;
    /**
     * Rows in display order; updateStatusItemList addresses them by index, so their order must
     * match setStatusItemList.
     */
    private ArrayList<PushSettingsViewItem> mPushSettingsItems;

    private RingtoneManager mRingtoneManager;
    /**
     * Device notification tones, read once in onCreateView; getFullList copies them after the
     * fixed choices.
     */
    private PushRingtone[] mActualRingtones;

    /**
     * Last settings fetched from the server, null until the first fetch returns; while it is null,
     * refreshView leaves the switch alone.
     */
    private GetPushNotificationSettingsResponse mLatestResponse;

    /**
     * The error extra is checked first, so an intent carrying both error and registration_id is
     * treated as a failure.
     */
    private BroadcastReceiver gcmRegistrationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("error") != null) {
                // Handle error
                log.fine("There was an error registering");
                // Puts the switch back to the last server state, undoing the user's toggle, and
                // re-enables the controls that togglePush disabled.
                refreshView();
                toggleControls(true);
                showToastFromBackground(R.string.push_toast_register_error);
            } else if (intent.getStringExtra("unregistered") != null) {
                // An unregistration is reported to the server as a subscription of false; the
                // listener then updates mPushSubscribed and refetches.
                SubscribeToPushNotificationsRequest subscribeToPushNotificationsRequest = new SubscribeToPushNotificationsRequest(
                        getSelectedCustomerId(), false);
                subscribeToPushNotificationsRequest.setListener(new SubscribeToPushNotificationsRequestListener(
                        subscribeToPushNotificationsRequest, false));
                getApplicationInstance().getRequestProcessor().queueRequest(subscribeToPushNotificationsRequest);
                showProgressIndicator(false);
            } else if (intent.getStringExtra("registration_id") != null) {
                String regId = intent.getStringExtra("registration_id");
                // The new registration id is sent together with the phone description for this
                // device.
                SubscribeToPushNotificationsRequest subscribeToPushNotificationsRequest = new SubscribeToPushNotificationsRequest(
                        getSelectedCustomerId(), true, regId, VersionUtils.getPhoneDescription());
                subscribeToPushNotificationsRequest.setListener(new SubscribeToPushNotificationsRequestListener(
                        subscribeToPushNotificationsRequest, true));
                getApplicationInstance().getRequestProcessor().queueRequest(subscribeToPushNotificationsRequest);
                showProgressIndicator(false);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here rather than with the view, matching the unregister call in onDestroy.
        GCMRegistrationChecker.registerRegistrationReceiver(getMainActivity(), gcmRegistrationReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.push_settings_fragment, container, false);
        mScrollView = (PullToRefreshScrollView) view.findViewById(R.id.push_scroll_view);
        mToggleSwitch = (Switch) view.findViewById(R.id.push_toggle_switch);
        mPushSettingsLayout = (LinearLayout) view.findViewById(R.id.push_settings_option_list);

        LinearLayout manageNotificationsButton = (LinearLayout) view.findViewById(R.id.push_manage_notifications_button);
        TextView manageNotificationsGlyph = (TextView) view.findViewById(R.id.push_manage_notifications_glyph);

        // The spinner stays up until refreshView calls refreshFinished after the first fetch.
        mScrollView.setRefreshing();

        setGlyph(manageNotificationsGlyph, '\ue601');
        setButtonDim(manageNotificationsButton, getResources().getColor(R.color.manage_notifications_bar_color));

        // Initialize RingtoneList
        mRingtoneManager = new RingtoneManager(getMainActivity());
        mRingtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
        Cursor cursor = mRingtoneManager.getCursor();
        cursor.moveToFirst();

        // Matches a uri that already ends in a numeric id segment.
        Pattern urlPattern = Pattern.compile("/[0-9]+$");

        // Sized from the cursor count; the loop fills one slot per row until the cursor moves past
        // the last row.
        mActualRingtones = new PushRingtone[cursor.getCount()];
        for (int i = 0; !cursor.isAfterLast(); i++) {
            // In RingtoneManager's cursor, columns 0, 1 and 2 hold the id, title and uri.
            String title = cursor.getString(1);
            String uri = cursor.getString(2);
            String id = cursor.getString(0);

            if (!urlPattern.matcher(uri).find()) {
                uri += "/" + id;
            }

            // Device tones get type 0, the same type as the Default entry; only the non-null uri
            // tells them apart.
            mActualRingtones[i] = new PushRingtone(0, title, Uri.parse(uri));

            cursor.moveToNext();
        }

        // Set up prop list
        mPushSettingsItems = new ArrayList<PushSettingsViewItem>();
        setStatusItemList();

        // Returning false lets the switch still handle the touch and toggle normally.
        mToggleSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mToggleSwitchTouched = true;
                return false;
            }
        });

        mToggleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ignores changes that no touch preceded, such as setChecked from refreshView.
                if (mToggleSwitchTouched) {
                    // Switching on resumes when already subscribed and otherwise starts a GCM
                    // registration. Switching off always pauses and never unsubscribes.
                    if (buttonView.isChecked()) {
                        if (mPushSubscribed) {
                            PushSettingsFragment.this.togglePause(false);
                        } else {
                            PushSettingsFragment.this.togglePush(true);
                        }
                    } else {
                        PushSettingsFragment.this.togglePause(true);
                    }
                    mToggleSwitchTouched = false;
                }
            }
        });

        manageNotificationsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startNewFragment(new WebViewManageNotificationsFragment(), true);
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fetches every time the fragment starts, so the switch reflects the server after
        // returning from another screen.
        doRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getMainActivity().unregisterReceiver(gcmRegistrationReceiver);
    }

    @Override
    public PermissionsChecker getPermissionsChecker() {
        return new GCMPermissionsChecker();
    }

    @Override
    public boolean hasTitle() {
        return true;
    }

    @Override
    public int getTitleResource() {
        return R.string.menu_push;
    }

    @Override
    public boolean canRefresh() {
        return true;
    }

    @Override
    public void doRefresh() {
        // The controls stay disabled until the fetch listener re-enables them. With no selected
        // customer (-1) no request is queued, so they stay disabled.
        toggleControls(false);

        int selectedCustomerId = getSelectedCustomerId();
        if (selectedCustomerId != -1) {
            GetPushNotificationSettingsRequest getPushRequest = new GetPushNotificationSettingsRequest(
                    selectedCustomerId);
            getPushRequest.setListener(new GetPushNotificationSettingsRequestListener(getPushRequest));

            getApplicationInstance().getRequestProcessor().queueRequest(getPushRequest);
        }
    }

    @Override
    public PullToRefreshView getRefreshableView() {
        return mScrollView;
    }


    /**
     * Builds the rows once. Users with write permission for the checked permission id get alarm,
     * silent-alarm and non-alarm rows; everyone else gets only the non-alarm row.
     */
    private void setStatusItemList() {
        SessionInfoAdapter sessionInfoAdapter = getApplicationInstance().getSessionInfoAdapter();

        if (getApplicationInstance().getCustomerPermissionsPreferencesAdapter().getSelectedPermissionsManager()
                .hasWritePermissions(1511)) {
            mPushSettingsItems.add(new PushSettingsViewItem(getString(R.string.push_settings_alarm_sounds),
                    getRingtoneDescription(sessionInfoAdapter.getAlarmSoundOption(),
                            sessionInfoAdapter.getAlarmSoundUri()), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Computes the dialog's preselected index. The alarm list from
                            // getFullList(1) has four fixed entries before the device tones, so a
                            // saved tone at device position 2 becomes index 6, and a null uri
                            // gives -4 + 4 = 0, the Default entry. Options 1 to 3 already equal
                            // the indexes of Vibrate, Silent and Siren.
                            int checked = 0;
                            switch (getApplicationInstance().getSessionInfoAdapter().getAlarmSoundOption()) {
                                case 0:
                                    String uriString = getApplicationInstance().getSessionInfoAdapter().getAlarmSoundUri();
                                    if (uriString != null) {
                                        Uri uri = Uri.parse(uriString);
                                        checked = mRingtoneManager.getRingtonePosition(uri);
                                    } else {
                                        checked = -4;
                                    }
                                    checked += 4;
                                    break;

                                case 1:
                                    checked = 1;
                                    break;

                                case 2:
                                    checked = 2;
                                    break;

                                case 3:
                                    checked = 3;
                                    break;
                            }

                            // The last argument 0 makes updateSoundOption save into the alarm
                            // settings.
                            showFragmentDialog(createSoundOptionDialog(getFullList(1),
                                    checked, 0));
                        }
                    }));

            mPushSettingsItems.add(new PushSettingsViewItem(getString(R.string.push_settings_silent_alarm_sounds),
                    getRingtoneDescription(sessionInfoAdapter.getSilentAlarmSoundOption(),
                            sessionInfoAdapter.getSilentAlarmSoundUri()), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The silent-alarm list has three fixed entries and no Siren, so
                            // device positions are offset by 3 and a null uri maps to index 0,
                            // Default.
                            int checked = 0;
                            switch (getApplicationInstance().getSessionInfoAdapter().getSilentAlarmSoundOption()) {
                                case 0:
                                    String uriString = getApplicationInstance().getSessionInfoAdapter().getSilentAlarmSoundUri();
                                    if (uriString != null) {
                                        Uri uri = Uri.parse(uriString);
                                        checked = mRingtoneManager.getRingtonePosition(uri);
                                    } else {
                                        checked = -3;
                                    }
                                    checked += 3;
                                    break;

                                case 1:
                                    checked = 1;
                                    break;

                                case 2:
                                    checked = 2;
                                    break;
                            }

                            // Uses the three-entry list from getFullList(2) and saves with sound
                            // type 1.
                            showFragmentDialog(createSoundOptionDialog(getFullList(2),
                                    checked, 1));
                        }
                    }));

            mPushSettingsItems.add(new PushSettingsViewItem(getString(R.string.push_settings_non_alarm_sounds),
                    getRingtoneDescription(sessionInfoAdapter.getNonAlarmSoundOption(),
                            sessionInfoAdapter.getNonAlarmSoundUri()), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same mapping as the silent-alarm row: an offset of 3, with a null
                            // uri mapping to Default.
                            int checked = 0;
                            switch (getApplicationInstance().getSessionInfoAdapter().getNonAlarmSoundOption()) {
                                case 0:
                                    String uriString = getApplicationInstance().getSessionInfoAdapter().getNonAlarmSoundUri();
                                    if (uriString != null) {
                                        Uri uri = Uri.parse(uriString);
                                        checked = mRingtoneManager.getRingtonePosition(uri);
                                    } else {
                                        checked = -3;
                                    }
                                    checked += 3;
                                    break;

                                case 1:
                                    checked = 1;
                                    break;

                                case 2:
                                    checked = 2;
                                    break;
                            }

                            // getFullList(0) also gives the three-entry list; sound type 2 saves
                            // into the non-alarm settings.
                            showFragmentDialog(createSoundOptionDialog(getFullList(0),
                                    checked, 2));
                        }
                    }));
        } else {
            // Without write permission this is the only row, at index 0, which
            // updateStatusItemList relies on.
            mPushSettingsItems.add(new PushSettingsViewItem(getString(R.string.push_settings_non_alarm_sounds),
                    getRingtoneDescription(sessionInfoAdapter.getNonAlarmSoundOption(),
                            sessionInfoAdapter.getNonAlarmSoundUri()), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int checked = 0;
                            switch (getApplicationInstance().getSessionInfoAdapter().getNonAlarmSoundOption()) {
                                case 0:
                                    String uriString = getApplicationInstance().getSessionInfoAdapter().getNonAlarmSoundUri();
                                    if (uriString != null) {
                                        Uri uri = Uri.parse(uriString);
                                        checked = mRingtoneManager.getRingtonePosition(uri);
                                    } else {
                                        checked = -3;
                                    }
                                    checked += 3;
                                    break;

                                case 1:
                                    checked = 1;
                                    break;

                                case 2:
                                    checked = 2;
                                    break;
                            }

                            showFragmentDialog(createSoundOptionDialog(getFullList(0),
                                    checked, 2));
                        }
                    }));
        }

        int padding = (int) getResources().getDisplayMetrics().density;
        // Each row is followed by a divider, the last one included.
        for (PushSettingsViewItem psvi : mPushSettingsItems) {
            mPushSettingsLayout.addView(psvi.getRow());
            mPushSettingsLayout.addView(createDivider());
        }
    }

    /**
     * Must branch on the same permission check as setStatusItemList, because rows are found by
     * position: 0 to 2 with the permission, only 0 without it.
     */
    private void updateStatusItemList() {
        SessionInfoAdapter sessionInfoAdapter = getApplicationInstance().getSessionInfoAdapter();

        if (getApplicationInstance().getCustomerPermissionsPreferencesAdapter().getSelectedPermissionsManager()
                .hasWritePermissions(1511)) {
            mPushSettingsItems.get(0).setCurrentSetting(
                    getRingtoneDescription(sessionInfoAdapter.getAlarmSoundOption(),
                            sessionInfoAdapter.getAlarmSoundUri()));
            mPushSettingsItems.get(1).setCurrentSetting(
                    getRingtoneDescription(sessionInfoAdapter.getSilentAlarmSoundOption(),
                            sessionInfoAdapter.getSilentAlarmSoundUri()));
            mPushSettingsItems.get(2).setCurrentSetting(
                    getRingtoneDescription(sessionInfoAdapter.getNonAlarmSoundOption(),
                            sessionInfoAdapter.getNonAlarmSoundUri()));
        } else {
            mPushSettingsItems.get(0).setCurrentSetting(
                    getRingtoneDescription(sessionInfoAdapter.getNonAlarmSoundOption(),
                            sessionInfoAdapter.getNonAlarmSoundUri()));
        }
    }

    /**
     * Turns a stored option id and uri into the text shown on a row; unknown option ids fall into
     * the tone branch.
     */
    private String getRingtoneDescription(int optionId, String uriString) {
        String value = "";

        switch (optionId) {
            case 2:
                value = getString(R.string.push_sounds_silent);
                break;

            case 1:
                value = getString(R.string.push_sounds_vibrate);
                break;

            case 3:
                value = getString(R.string.push_sounds_siren);
                break;

            case 0:
            default:
                try {
                    if (uriString == null) {
                        value = getString(R.string.push_sounds_default);
                    } else {
                        Uri uri = Uri.parse(uriString);
                        // Finds the tone through its position in the device tone cursor. Any
                        // failure here, such as a uri that is not in the list, falls back to the
                        // Default label.
                        Ringtone ringtone = mRingtoneManager.getRingtone(mRingtoneManager.getRingtonePosition(uri));
                        value = ringtone.getTitle(getMainActivity().getApplicationContext());
                    }
                } catch (Exception e) {
                    value = getString(R.string.push_sounds_default);
                }
                break;
        }

        return value;
    }

    /**
     * Builds a single-choice dialog listing the names of pushTones with selectedOption checked.
     * Picking an entry saves it under soundType and closes the dialog.
     */
    private AlarmDialogFragment createSoundOptionDialog(PushRingtone[] pushTones, int selectedOption,
            final int soundType) {

        // Copied into finals so the anonymous dialog can use them.
        final PushRingtone[] ringtones = pushTones;
        final int initialSelection = selectedOption;
        String[] ringtoneNames = new String[ringtones.length];

        for (int i = 0; i < ringtoneNames.length; i++) {
            ringtoneNames[i] = ringtones[i].getName();
        }

        return new AlarmDialogFragment() {
            @Override
            protected String[] getSingleChoiceItems() {
                return ringtoneNames;
            }

            @Override
            protected AdapterView.OnItemClickListener getOnItemClickListener() {
                return new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // position indexes the same array the names were built from, so the chosen
                        // name and the saved tone always match.
                        PushSettingsFragment.this.updateSoundOption(soundType, ringtones[position]);
                        getDialog().dismiss();
                    }
                };
            }

            @Override
            protected int getCheckedItem() {
                return initialSelection;
            }
        };
    }

    /**
     * soundType 0, 1 and 2 select the alarm, silent-alarm and non-alarm settings. The new type and
     * uri are saved first. The choice is then previewed once: a tone or siren plays, vibrate runs
     * for 500 ms, and silent makes no sound. The action is tracked in every case.
     */
    private void updateSoundOption(int soundType, final PushRingtone newOption) {
        switch (soundType) {
            case 0:
                getApplicationInstance().getSessionInfoAdapter().setAlarmSoundOption(newOption.getType());
                // Stores null for Default, Vibrate and Silent, since those entries carry no uri.
                getApplicationInstance().getSessionInfoAdapter().setAlarmSoundUri(newOption.getUriString());

                switch (newOption.getType()) {
                    case 0:
                    case 3:
                        try {
                            Uri uri;

                            // A null uri means Default, so the system's default notification tone
                            // is played as the preview.
                            if (newOption.getUri() == null) {
                                uri = RingtoneManager.getActualDefaultRingtoneUri(getMainActivity()
                                        .getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION);
                            } else {
                                uri = newOption.getUri();
                            }

                            Ringtone ringtone = RingtoneManager.getRingtone(getMainActivity()
                                    .getApplicationContext(), uri);
                            // Preview failures are swallowed; the setting is already saved and
                            // tracking still runs.
                            ringtone.play();
                        } catch (Exception e) {
                        }

                        trackAction("Custom ringtone set for alarm events");
                        break;
                    case 1:
                        Vibrator v = (Vibrator) getMainActivity().getSystemService(Context.VIBRATOR_SERVICE);
                        v.vibrate(500);
                        trackAction("Vibration set for alarm events");
                        break;

                    case 2:
                        trackAction("Silent alarm events");
                        break;
                }
                break;

            case 1:
                getApplicationInstance().getSessionInfoAdapter().setSilentAlarmSoundOption(newOption.getType());
                getApplicationInstance().getSessionInfoAdapter().setSilentAlarmSoundUri(newOption.getUriString());

                // Only types 0, 1 and 2 are handled here; the three-entry list this row offers has
                // no Siren.
                switch (newOption.getType()) {
                    case 0:
                        try {
                            Uri uri;

                            if (newOption.getUri() == null) {
                                uri = RingtoneManager.getActualDefaultRingtoneUri(getMainActivity()
                                        .getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION);
                            } else {
                                uri = newOption.getUri();
                            }

                            Ringtone ringtone = RingtoneManager.getRingtone(getMainActivity()
                                    .getApplicationContext(), uri);
                            ringtone.play();
                        } catch (Exception e) {
                        }

                        trackAction("Custom ringtone set for silent alarm events");
                        break;

                    case 1:
                        Vibrator v = (Vibrator) getMainActivity().getSystemService(Context.VIBRATOR_SERVICE);
                        v.vibrate(500);
                        trackAction("Vibration set for silent alarm events");
                        break;

                    case 2:
                        trackAction("Silent silent alarm events");
                        break;
                }
                break;

            case 2:
                getApplicationInstance().getSessionInfoAdapter().setNonAlarmSoundOption(newOption.getType());
                getApplicationInstance().getSessionInfoAdapter().setNonAlarmSoundUri(newOption.getUriString());

                switch (newOption.getType()) {
                    case 0:
                        try {
                            Uri uri;

                            if (newOption.getUri() == null) {
                                uri = RingtoneManager.getActualDefaultRingtoneUri(getMainActivity()
                                        .getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION);
                            } else {
                                uri = newOption.getUri();
                            }

                            Ringtone ringtone = RingtoneManager.getRingtone(getMainActivity()
                                    .getApplicationContext(), uri);
                            ringtone.play();
                        } catch (Exception e) {
                        }

                        trackAction("Custom ringtone set for non-alarm events");

                        break;

                    case 1:
                        Vibrator v = (Vibrator) getMainActivity().getSystemService(Context.VIBRATOR_SERVICE);
                        v.vibrate(500);

                        trackAction("Vibration set for non-alarm events");

                        break;

                    case 2:
                        trackAction("Silent non-alarm events");
                        break;
                }
                break;
        }

        // Refreshes the row texts from the saved values so the dialog's choice shows at once.
        updateStatusItemList();
    }

    /**
     * The switch is on only when subscribed and not paused. setChecked is called only on a real
     * change, and mToggleSwitchTouched is false at that point, so the change listener ignores it.
     */
    private void refreshView() {
        if (mLatestResponse != null) {
            if (mLatestResponse.getSubscribedToPushNotifications()) {
                if (mLatestResponse.getPushNotificationsPaused()) {
                    // Subscribed but paused
                    if (mToggleSwitch.isChecked()) {
                        mToggleSwitch.setChecked(false);
                    }
                } else {
                    // Subscribed but not paused
                    if (!mToggleSwitch.isChecked()) {
                        mToggleSwitch.setChecked(true);
                    }
                }
            } else {
                // Not subscribed
                if (mToggleSwitch.isChecked()) {
                    mToggleSwitch.setChecked(false);
                }
            }
        }

        // Always ends the pull-to-refresh spinner, even when no response has arrived yet.
        mScrollView.refreshFinished();
    }

    /**
     * Each request disables the controls, so a second toggle can't be sent while one is pending.
     */
    private void toggleControls(boolean shouldEnable) {
        mToggleSwitch.setEnabled(shouldEnable);
        mPushSettingsLayout.setEnabled(shouldEnable);
    }

    // turn push on or off
    private void togglePush(boolean desiredState) {
        toggleControls(false);
        // No request is queued here; gcmRegistrationReceiver either re-enables the controls on an
        // error or sends the subscribe request.
        GCMRegistrationChecker.performRegistration(getMainActivity(), desiredState);
    }

    // turn pause on or off
    private void togglePause(boolean isPausing) {
        toggleControls(false);
        // isPausing true pauses delivery and false resumes it. The listener shows a toast, patches
        // the cached response and refetches.
        PausePushNotificationsRequest pausePushNotificationsRequest = new PausePushNotificationsRequest(
                getSelectedCustomerId(), isPausing);
        pausePushNotificationsRequest.setListener(new PausePushNotificationsRequestListener(
                pausePushNotificationsRequest, isPausing));
        getApplicationInstance().getRequestProcessor().queueRequest(pausePushNotificationsRequest);
        showProgressIndicator(false);
    }

    /**
     * Returns the dialog entries: fixed choices whose types match the option ids read by
     * getRingtoneDescription, followed by every device tone. soundType 1 adds Default, Vibrate,
     * Silent and Siren; 0 and 2 add only the first three; any other value gives just the device
     * tones. For example, with 10 device tones, soundType 1 gives 14 entries with the tones at
     * indexes 4 to 13.
     */
    private PushRingtone[] getFullList(int soundType) {
        PushRingtone[] pushTones;
        int startIndex = 0;
        switch (soundType) {
            case 1:
                startIndex = 4;

                pushTones = new PushRingtone[mActualRingtones.length + startIndex];

                pushTones[0] = new PushRingtone(0,
                        getString(R.string.push_sounds_default), null);

                pushTones[1] = new PushRingtone(1,
                        getString(R.string.push_sounds_vibrate), null);

                pushTones[2] = new PushRingtone(2,
                        getString(R.string.push_sounds_silent), null);

                // Siren points at a sound resource in this app's own package rather than at a
                // device tone.
                pushTones[3] = new PushRingtone(3,
                        getString(R.string.push_sounds_siren),
                        Uri.parse("android.resource://" + getMainActivity().getPackageName() + "/2131099648"));
                break;
            case 0:
            case 2:
                startIndex = 3;

                pushTones = new PushRingtone[mActualRingtones.length + startIndex];

                pushTones[0] = new PushRingtone(0,
                        getString(R.string.push_sounds_default), null);

                pushTones[1] = new PushRingtone(1,
                        getString(R.string.push_sounds_vibrate), null);

                pushTones[2] = new PushRingtone(2,
                        getString(R.string.push_sounds_silent), null);
                break;

            default:
                pushTones = new PushRingtone[mActualRingtones.length];
                break;
        }

        // startIndex equals the number of fixed entries, so the device tones go right after them
        // and fill the array exactly.
        System.arraycopy(mActualRingtones, 0, pushTones, startIndex, mActualRingtones.length);

        return pushTones;
    }

    private class GetPushNotificationSettingsRequestListener extends
            BaseMainActivityTokenRequestListener<GetPushNotificationSettingsResponse> {

        public GetPushNotificationSettingsRequestListener(GetPushNotificationSettingsRequest request) {
            super(PushSettingsFragment.this.getApplicationInstance(), PushSettingsFragment.this.getMainActivity(),
                    request);
        }

        @Override
        protected void notifyTokenValid(final GetPushNotificationSettingsResponse response) {
            // Set before posting to the UI thread; the switch listener reads it to choose between
            // resuming and subscribing.
            mPushSubscribed = response.getSubscribedToPushNotifications();

            // The view updates are posted to the UI thread rather than run in the listener
            // callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLatestResponse = response;
                    refreshView();
                    toggleControls(true);
                }
            });
        }

        @Override
        protected void doRequestFinished() {
            // Hides the progress indicator that the toggle flows showed, once the fetch ends.
            hideProgressIndicator();
        }
    }

    private class PausePushNotificationsRequestListener extends
            BaseMainActivityTokenRequestListener<PausePushNotificationsResponse> {

        /**
         * True when the request paused notifications, false when it resumed them.
         */
        private boolean desiredState;

        public PausePushNotificationsRequestListener(PausePushNotificationsRequest request, boolean desiredState) {
            super(PushSettingsFragment.this.getApplicationInstance(), PushSettingsFragment.this.getMainActivity(),
                    request);

            this.desiredState = desiredState;
        }

        @Override
        protected void notifyTokenValid(final PausePushNotificationsResponse response) {
            // A pause is reported as push turned off, and a resume as push turned on.
            if (desiredState) {
                showToastFromBackground(R.string.push_turned_off_message);
            } else {
                showToastFromBackground(R.string.push_turned_on_message);
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mLatestResponse != null) {
                        mLatestResponse.setPushNotificationsPaused(desiredState);
                    }
                    // Patches the cached response at once, then doRefresh fetches the server's
                    // settings, which replace it.
                    doRefresh();
                    toggleControls(true);
                }
            });

            // Tracked after the UI work is posted, so it does not wait for the refresh.
            trackAction(desiredState ? "Push subscription paused" : "Push subscription resumed");
        }

        @Override
        protected void doRequestFinished() {
        }
    }

    private class SubscribeToPushNotificationsRequestListener extends
            BaseMainActivityTokenRequestListener<SubscribeToPushNotificationsResponse> {

        /**
         * True for a subscribe after a registration, false after an unregistration.
         */
        private boolean desiredState;

        public SubscribeToPushNotificationsRequestListener(SubscribeToPushNotificationsRequest request,
                boolean desiredState) {
            super(PushSettingsFragment.this.getApplicationInstance(), PushSettingsFragment.this.getMainActivity(),
                    request);

            this.desiredState = desiredState;
        }

        @Override
        protected void notifyTokenValid(final SubscribeToPushNotificationsResponse response) {
            // Taken from the requested state rather than from the response.
            mPushSubscribed = desiredState;

            if (mPushSubscribed) {
                showToastFromBackground(R.string.push_turned_on_message);
            } else {
                showToastFromBackground(R.string.push_turned_off_message);
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mLatestResponse != null) {
                        mLatestResponse.setPushNotificationsPaused(desiredState);
                    }
                    // Refetching replaces the patched cached response with the server's settings
                    // and re-syncs the switch.
                    doRefresh();
                    toggleControls(true);
                }
            });
            trackAction(desiredState ? "Push subscription started" : "Push subscription stopped");

        }

        @Override
        protected void doRequestFinished() {
        }
    }

    /**
     * One tappable row showing a setting's name and its current value; setCurrentSetting changes
     * the value text later.
     */
    private class PushSettingsViewItem {
        private View row;
        private TextView rowDesc;
        private TextView rowName;

        public PushSettingsViewItem(String propName, String curSetting, View.OnClickListener listener) {
            row = LayoutInflater.from(getMainActivity()).inflate(R.layout.push_settings_item, mPushSettingsLayout,
                    false);
            rowDesc = (TextView) row.findViewById(R.id.row_text);
            // rowName holds the current-setting text and rowDesc holds the setting's name.
            rowName = (TextView) row.findViewById(R.id.row_current_setting);

            rowDesc.setText(propName);
            rowName.setText(curSetting);

            TextView rowImage = (TextView) row.findViewById(R.id.row_image_arrow);
            setGlyph(rowImage, '\ue601');

            if (getApplicationInstance().hasCustomBrandingColor()) {
                rowImage.setTextColor(getApplicationInstance().getBrandingColor());
            }

            // A null listener leaves the row without a click handler or dim effect.
            if (listener != null) {
                setButtonDim(row);
                row.setOnClickListener(listener);
            }
        }

        public void setCurrentSetting(String curSetting) {
            rowName.setText(curSetting);
        }

        public View getRow() {
            return row;
        }
    }

    /**
     * One dialog entry. type uses the option ids 0 (Default or a device tone), 1 vibrate, 2 silent
     * and 3 siren. uri is null for Default, Vibrate and Silent.
     */
    public class PushRingtone {
        private int type;
        private String name;
        private Uri uri;

        public PushRingtone(int type, String name, Uri uri) {
            super();
            this.type = type;
            this.name = name;
            this.uri = uri;
        }

        public int getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public Uri getUri() {
            return uri;
        }

        public String getUriString() {
            // Returns null when there is no uri, so uri-less entries are saved with a null uri,
            // which getRingtoneDescription shows as Default.
            return uri == null ? null : uri.toString();
        }

        @Override
        public String toString() {
            // Lets anything that calls toString on an entry show its name.
            return getName();
        }
    }
}
