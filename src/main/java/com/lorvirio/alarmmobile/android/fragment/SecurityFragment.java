/*
 * Shows the arming state of a security system's partitions and a list of sensor statuses inside a
 * pull-to-refresh view, and lets the user arm or disarm them. A GetSecuritySystemListResponse
 * comes from the cache in onStart or from a queued SecuritySystemListRequest. setArmingStates and
 * setSensorStatuses render it as either a single-partition panel or one checkable row per
 * partition. The three arming buttons are enabled by desiredArmingStateIsValid and open a
 * confirmation dialog whose options depend on write permissions. On confirm, sendArmingCommand
 * queues the command, whose listener then queues a polling request registered as the slow
 * listener, while the views are updated optimistically.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.businessobject.Converter;
import com.lorvirio.alarmmobile.android.permission.ArmingPermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.util.ProgressPulseAnimation;
import com.lorvirio.alarmmobile.android.view.PullToRefreshPseudoScrollView;
import com.lorvirio.alarmmobile.android.view.PullToRefreshView;
import com.lorvirio.alarmmobile.android.view.RobotoLightCheckBox;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseMainActivityTokenRequestListener;
import com.lorvirio.alarmmobile.android.webservice.listener.GetArmingStatesWithPollingRequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.GetArmingStatesWithPollingRequest;
import com.lorvirio.alarmmobile.android.webservice.request.SecuritySystemListRequest;
import com.lorvirio.alarmmobile.android.webservice.request.SendMultipleArmingCommandsRequest;
import com.lorvirio.alarmmobile.android.webservice.response.ArmingStateItem;
import com.lorvirio.alarmmobile.android.webservice.response.GetSecuritySystemListResponse;
import com.lorvirio.alarmmobile.android.webservice.response.SendMultipleArmingCommandsResponse;
import com.lorvirio.alarmmobile.android.webservice.response.SensorStatusItem;

import java.util.ArrayList;

public class SecurityFragment extends AlarmFragment {

    private PullToRefreshPseudoScrollView mScrollView;

    /*The following elements are shown only if there are multiple partitions */
    private LinearLayout mArmingStatesLayout;
    /**
     * Row models for the multi-partition list; setArmingStates rebuilds this list only when the
     * partition count changes, and otherwise refreshes the existing rows in place.
     */
    private ArrayList<ArmingStateViewItem> mArmingStateViewItems;

    /**
     * Gates the automatic refresh in onStart. A fresh instance starts true, but
     * onSaveInstanceState always stores false, so a fragment recreated from saved state shows
     * cached data without refetching on start.
     */
    private boolean mFirstTime = true;

    /*The following elements are shown only if there is a single partition */
    private LinearLayout mSingleArmingStateLayout;
    private TextView mSingleArmingStateImage;
    private TextView mSingleArmingStateText;
    /**
     * The sole partition's state in single-partition mode; the confirmation dialog overwrites its
     * arming state with the desired one before the panel confirms it.
     */
    private ArmingStateItem mSingleArmingStateItem;

    private TextView mDisarmButtonText;
    private TextView mArmStayButtonText;
    private TextView mArmAwayButtonText;

    private LinearLayout mDisarmButton;
    private LinearLayout mArmStayButton;
    private LinearLayout mArmAwayButton;

    /**
     * Panel type from the last rendered response; only the value 5 changes the rule in
     * desiredArmingStateIsValidForSinglePartition.
     */
    private int mPanelType;
    /**
     * Set by setArmingStates from the partition count, true when exactly one item arrived;
     * selection, validation and dialog helpers all branch on it.
     */
    private boolean mSinglePartitionMode;

    private boolean mDialogVisible;
    /**
     * The three button handlers test and set mDialogVisible under this lock, and each dialog's
     * onDismiss clears it, so repeated taps open at most one dialog until it is dismissed.
     */
    private final Object mDialogLock = new Object();

    /** The following are used to handle the options for the arming button once clicked */
    private boolean mIsSilentArmingStay;
    /**
     * Silent arming is remembered separately for stay and away, because the dialog writes the
     * silent checkbox result only to the field matching the command type.
     */
    private boolean mIsSilentArmingAway;
    /**
     * Reset to false whenever a stay or away dialog is opened, so the no-entry-delay option always
     * starts unchecked, unlike the other remembered options.
     */
    private boolean mIsNoEntryDelayArming;
    private boolean mIsForceBypassArming;
    /**
     * Kept across dialogs as the initial state of the night checkbox; when true, the positive
     * button sends command 3 instead of the base stay or away command.
     */
    private boolean mIsNightArming;

    /*The following elements are shown only if there is content in the sensor status list */
    private TextView mSensorHeadingText;
    private LinearLayout mSensorStatusLayout;
    private ArrayList<SensorStatusViewItem> mSensorStatusViewItems;
    private View mSensorSeparator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The outer layout holds the pull-to-refresh view; the scrollable content is inflated
        // separately and handed to it with setChild below.
        final View rootView = inflater.inflate(R.layout.security_fragment, container, false);
        mScrollView = (PullToRefreshPseudoScrollView)rootView.findViewById(R.id.security_scroll_view);

        /** Now we inflate the content of the scroll view */
        final LinearLayout scrollableLayout = (LinearLayout) inflater.inflate(R.layout.security_fragment_scrollable_content, mScrollView, false);

        /** Now we grab all the various elements managed by the fragment  from the scrollable layout */  
        mArmingStatesLayout = (LinearLayout)scrollableLayout.findViewById(R.id.arming_states_list);
        mSingleArmingStateLayout = (LinearLayout)scrollableLayout.findViewById(R.id.arming_state_layout);

        mSingleArmingStateImage = (TextView)scrollableLayout.findViewById(R.id.arming_current_state_icon);
        mSingleArmingStateText = (TextView)scrollableLayout.findViewById(R.id.arming_current_state_text);

        /** This portion brings in the button options */
        final ViewStub buttonStub = (ViewStub)scrollableLayout.findViewById(R.id.arming_buttons_stub);
        // The stub must be inflated before the button views can be found, because they live in the
        // stub's layout, not in the scrollable layout itself.
        buttonStub.inflate();

        mDisarmButton = (LinearLayout) scrollableLayout.findViewById(R.id.arming_disarm_button);
        mArmStayButton = (LinearLayout) scrollableLayout.findViewById(R.id.arming_arm_stay_button);
        mArmAwayButton = (LinearLayout) scrollableLayout.findViewById(R.id.arming_arm_away_button);

        final TextView disarmGlyph = (TextView)scrollableLayout.findViewById(R.id.arming_disarm_button_glyph);
        final TextView armStayGlyph = (TextView)scrollableLayout.findViewById(R.id.arming_arm_stay_button_glyph);
        final TextView armAwayGlyph = (TextView)scrollableLayout.findViewById(R.id.arming_arm_away_button_glyph);

        mDisarmButtonText = (TextView)scrollableLayout.findViewById(R.id.arming_button_disarm_text);
        mArmStayButtonText = (TextView)scrollableLayout.findViewById(R.id.arming_button_arm_stay_text);
        mArmAwayButtonText = (TextView)scrollableLayout.findViewById(R.id.arming_button_arm_away_text);

        /** This portion brings in the sensor status list */
        mSensorHeadingText = (TextView) scrollableLayout.findViewById(R.id.security_sensors_heading_text);
        mSensorSeparator = scrollableLayout.findViewById(R.id.security_sensors_heading_separator);
        mSensorStatusLayout = (LinearLayout) scrollableLayout.findViewById(R.id.sensor_list);

        // Created here so each new view hierarchy starts with empty row lists that match its empty
        // layouts.
        mArmingStateViewItems = new ArrayList<ArmingStateViewItem>();
        mSensorStatusViewItems = new ArrayList<SensorStatusViewItem>();

        /** Then set the scrollable layout as the child of the actual utility scroll-view class */
        mScrollView.setChild(scrollableLayout);
        // Shows the refreshing state from the start; setArmingStates calls refreshFinished once
        // data has been rendered.
        mScrollView.setRefreshing();
        
        // Restores the flag written by onSaveInstanceState; without a saved state the field keeps
        // its initial true.
        if (savedInstanceState != null) {
            mFirstTime = savedInstanceState.getBoolean("FIRST_TIME");
        }

        // Command type 2 is disarm, per the convention documented on showArmingConfirmationDialog;
        // the flag is checked and set inside the lock so only the first tap opens a dialog.
        mDisarmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                synchronized (mDialogLock) {
                    if (!mDialogVisible) {
                        mDialogVisible = true;
                        showArmingConfirmationDialog(2);
                        trackAction("Disarm");
                    }
                }
            }
        });
        
        mArmStayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                synchronized (mDialogLock) {
                    if (!mDialogVisible) {
                        mDialogVisible = true;
                        showArmingConfirmationDialog(0);
                        trackAction("Arm Stay");
                    }
                }
            }
        });
        
        mArmAwayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                synchronized (mDialogLock) {
                    if (!mDialogVisible) {
                        mDialogVisible = true;
                        showArmingConfirmationDialog(1);
                        trackAction("Arm Away");
                    }
                }
            }
        });
        
        // The same three glyphs are used for the disarmed, stay and away states in
        // updateSinglePartitionUi and ArmingStateViewItem.refreshView, so buttons and state
        // displays match.
        setGlyph(disarmGlyph, '\ue63d');
        setGlyph(armStayGlyph, '\ue6d2');
        setGlyph(armAwayGlyph, '\ue63c');

        mDisarmButtonText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Equalizes the label heights: if any label wraps, all three get the largest line
                // count. For example, counts of 1, 2 and 1 make every label two lines tall,
                // keeping the buttons aligned.
                if (mDisarmButtonText.getLineCount() > 1 || mArmStayButtonText.getLineCount() > 1 || mArmAwayButtonText.getLineCount() > 1) {
                    int numOfLines = Math.max(Math.max(mDisarmButtonText.getLineCount(), mArmStayButtonText.getLineCount()), mArmAwayButtonText.getLineCount());
                    
                    mDisarmButtonText.setLines(numOfLines);
                    mArmStayButtonText.setLines(numOfLines);
                    mArmAwayButtonText.setLines(numOfLines);
                }
            }
        });

        // A command listener created by an earlier instance of this fragment may still be active
        // after recreation; pointing it at this instance lets its cancel handling update the views
        // now on screen.
        final BaseMainActivityTokenRequestListener<?> listener = getApplicationInstance().getActiveListener();

        if (listener != null && listener instanceof SendMultipleArmingCommandsRequestListener) {
            final SendMultipleArmingCommandsRequestListener slowListener = (SendMultipleArmingCommandsRequestListener)listener;
            slowListener.updateFragRef(this);
        }
        
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Always false, so any restored instance skips the start-up refresh in onStart.
        outState.putBoolean("FIRST_TIME", false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cached data is rendered immediately if present; otherwise the loading bar stays until a
        // response arrives.
        GetSecuritySystemListResponse saved = getCachedResponse(GetSecuritySystemListResponse.class);

        if (saved != null) {
            setArmingStates(saved);
            setSensorStatuses(saved);
            hideLoadingBar();
        } else {
            showLoadingBar();
        }

        // Refreshes only when no arming poll is registered, the cache is due for refresh and this
        // is the first start, so no list request is queued while an arming command is being
        // polled.
        if (mSlowListener == null &&
            shouldRefreshCachedResponse(GetSecuritySystemListResponse.class) &&
                mFirstTime) {
            doRefresh();
        }
    }

    @Override
    public PermissionsChecker getPermissionsChecker() {
        return new ArmingPermissionsChecker();
    }

    @Override
    public boolean hasTitle() {
        return true;
    }

    @Override
    public int getTitleResource() {
        return R.string.menu_security;
    }

    @Override
    public boolean canRefresh() {
        return true;
    }

    @Override
    public void doRefresh() {
        // A customer id of -1 means none is selected, and then no request is queued at all.
        int customerId = getSelectedCustomerId();

        if (customerId != -1) {
            SecuritySystemListRequest req = new SecuritySystemListRequest(customerId);
            req.setListener(new SecuritySystemListRequestListener(req));
            getApplicationInstance().getRequestProcessor().queueRequest(req);
        }
    }

    @Override
    public PullToRefreshView getRefreshableView() {
        return mScrollView;
    }

    @Override
    protected boolean usesLoadingBar() {
        return true;
    }

    @Override
    protected String getSlowListenerKey() {
        // Ties the base class's slow listener lookup to the polling listener type that
        // sendArmingCommand creates.
        return GetArmingStatesWithPollingRequestListener.class.getCanonicalName();
    }

    @Override
    public void slowListenerFinished() {
        // Called when the polling listener is done; it re-renders both lists from the cache on the
        // UI thread and does nothing if no response is cached.
        final GetSecuritySystemListResponse saved = getCachedResponse(GetSecuritySystemListResponse.class);

        if (saved != null) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    setArmingStates(saved);
                    setSensorStatuses(saved);
                }
            });
        }
    }

    /**
     * Records panel type and mode, renders the partition states, then re-evaluates the buttons.
     * With an empty partition list it reports error code 8 and switches to the dashboard instead.
     * refreshFinished runs in every case.
     */
    private void setArmingStates(GetSecuritySystemListResponse response) {
        mPanelType = response.getPanelType();
        ArrayList<ArmingStateItem> responses = response.getArmingStateItems();

        if (responses.size() > 0) {
            if (responses.size() > 1) {
                mSinglePartitionMode = false;
                // Rows are rebuilt only when the partition count differs. With the same count,
                // each existing row is matched to a response item by partition id and refreshed in
                // place, which keeps its checked state.
                boolean refreshAll = responses.size() != mArmingStateViewItems.size();

                if (refreshAll) {
                    mArmingStateViewItems.clear();

                    for (ArmingStateItem item : responses) {
                        mArmingStateViewItems.add(new ArmingStateViewItem(false, item, item.supportsNightArm()));
                    }

                    updateMultiPartitionUi();
                } else {
                    for (ArmingStateViewItem asvItem : mArmingStateViewItems) {
                        for (ArmingStateItem asItem : responses) {
                            if (asvItem.getArmingState().getPartition() == asItem.getPartition()) {
                                asvItem.refreshView(asItem);
                                break;
                            }
                        }
                    }
                }

                mArmingStatesLayout.setVisibility(View.VISIBLE);
                mSingleArmingStateLayout.setVisibility(View.GONE);
            } else {
                mSinglePartitionMode = true;
                mSingleArmingStateItem = responses.get(0);
                // A new pulse animation is registered for the partition on each render; it is
                // started only while a poll is running.
                ProgressPulseAnimation anim = new ProgressPulseAnimation(mSingleArmingStateImage, mSingleArmingStateText);
                registerAnimation(mSingleArmingStateItem.getPartition(), anim);

                // While polling, the displayed state is replaced by the state the command should
                // reach, so a re-render during the poll keeps showing the target.
                if (mSlowListener != null && mSlowListener.isPolling()) {
                    anim.start();
                    mSingleArmingStateItem.setArmingState(mSlowListener.getDesiredState(mSingleArmingStateItem.getPartition()));
                }

                updateSinglePartitionUi(mSingleArmingStateItem.getArmingState());
                mArmingStatesLayout.setVisibility(View.GONE);
                mSingleArmingStateLayout.setVisibility(View.VISIBLE);
            }

            // Runs after mSinglePartitionMode and the state items are set, since button validity
            // depends on both.
            updateArmingButtons();
        } else {
            showToastFromBackground(getString(R.string.generic_dialog_network_error) + " (Error code: 8)");
            startNewFragment(new DashboardFragment(), false);
        }

        mScrollView.refreshFinished();
    }

    private void setSensorStatuses(GetSecuritySystemListResponse response) {
        // The row models are rebuilt from scratch on every call, and updateSensorStatusUi then
        // replaces all rows in the layout.
        mSensorStatusViewItems.clear();

        char glyph;
        int color;
        int deviceStatus;

        for (SensorStatusItem item : response.getSensorStatusItems()) {
            // Each sensor starts with no glyph (character 0, which SensorStatusViewItem leaves
            // hidden) and the closed color; only the cases below change them.
            glyph = 0;
            color = R.color.closed_sensor_glyph;

            deviceStatus = item.getDeviceStatus();
            final int deviceType = item.getDeviceType();

            // Status 3 always gets the open color, but a glyph only for device types 1, 2 and 30;
            // for example, status 3 with type 5 shows only colored text.
            if (deviceStatus == 3) {
                if (deviceType == 1) {
                    glyph = '\ue63b';
                } else if (deviceType == 2 ||
                        deviceType == 30) {
                    glyph = '\ue61d';
                }
                
                color = R.color.open_sensor_glyph;
            } else if (deviceStatus == 2) {
                // Status 2 gets a glyph for types 1, 2 and 30, but only types 2 and 30 switch to
                // the idle color; type 1 keeps the closed color.
                if (deviceType == 1) {
                    glyph = '\ue63a';
                } else if (deviceType == 2 ||
                        deviceType == 30) {
                    glyph = '\ue637';
                    color = R.color.idle_sensor_glyph;
                }
            }

            // getResources().getColor resolves the resource id into the color value the row
            // applies to its text and glyph.
            mSensorStatusViewItems.add(new SensorStatusViewItem(item.getDeviceStatusDescription(), getResources().getColor(color), glyph));
        }

        updateSensorStatusUi();
    }

    /**
     * Caches the list response and renders it on the UI thread; the progress indicator is hidden
     * when the request finishes.
     */
    private class SecuritySystemListRequestListener extends BaseMainActivityTokenRequestListener<GetSecuritySystemListResponse> {

        public SecuritySystemListRequestListener(SecuritySystemListRequest request) {
            super(SecurityFragment.this.getApplicationInstance(), SecurityFragment.this.getMainActivity(), request);
        }

        @Override
        protected void notifyTokenValid(final GetSecuritySystemListResponse response) {
            // Cached before rendering so onStart and slowListenerFinished can redraw the same data
            // later.
            SecurityFragment.this.cacheResponse(response);

            SecurityFragment.this.runOnUiThread(new Runnable() {
    
                @Override
                public void run() {
                    setArmingStates(response);
                    setSensorStatuses(response);
                    SecurityFragment.this.hideLoadingBar();
                }
            });
        }

        @Override
        protected void doRequestFinished() {
            SecurityFragment.this.hideProgressIndicator();
        }
    }

    /** Arming states: 1 disarmed, 2 armed stay, 3 armed away */
    private void updateArmingButtons() {
        // Each button is tied to the target state it would produce (1, 2 or 3 by the convention
        // above) and is dimmed when that target is not allowed for the current selection.
        updateButton(mDisarmButton, desiredArmingStateIsValid(1));
        updateButton(mArmStayButton, desiredArmingStateIsValid(2));
        updateButton(mArmAwayButton, desiredArmingStateIsValid(3));
    }

    /**
     * Expects the button's first child to be the glyph and its second the label, both TextViews.
     */
    private void updateButton(LinearLayout button, boolean enabled) {
        button.setEnabled(enabled);
        TextView glyph = (TextView)button.getChildAt(0);
        TextView text = (TextView)button.getChildAt(1);

        final int originalColor = glyph.getCurrentTextColor();
        // Only the alpha is replaced, so repeated calls never compound: a color 0xFF336699 becomes
        // 0x7F336699 when disabled and 0xFF336699 again when enabled.
        final int newColor = Color.argb(enabled ? 255 : 127, Color.red(originalColor), Color.green(originalColor), Color.blue(originalColor));
        
        glyph.setTextColor(newColor);
        text.setTextColor(newColor);
    }

    private void updateSinglePartitionUi(int state) {
        // Skips all work when the fragment is not attached, since getString and getColor need a
        // host.
        if (isAdded()) {
            char glyph;
            String text;
            int color;
    
            // State 4 reuses the stay glyph and color with its own label; any other unlisted value
            // shows the disarmed glyph in gray with the unknown label.
            switch (state) {
            case 1:
                glyph = '\ue63d';
                text = getString(R.string.disarmed);
                color = getColor(R.color.system_disarmed);
                break;
            case 2:
                glyph = '\ue6d2';
                text = getString(R.string.armed_stay);
                color = getColor(R.color.system_armed_stay);
                break;
            case 3:
                glyph = '\ue63c';
                text = getString(R.string.armed_away);
                color = getColor(R.color.system_armed_away);
                break;
            case 4:
                glyph = '\ue6d2';
                text = getString(R.string.armed_night);
                color = getColor(R.color.system_armed_stay);
                break;
            default:
                glyph = '\ue63d';
                text = getString(R.string.unknown);
                color = getResources().getColor(R.color.button_gray);
                break;
            }
    
            mSingleArmingStateText.setText(text);
            mSingleArmingStateText.setTextColor(color);
            setGlyph(mSingleArmingStateImage, glyph);
            mSingleArmingStateImage.setTextColor(color);
        }
    }

    private void updateMultiPartitionUi() {
        if (isAdded()) {
            // The layout is cleared and repopulated with one row followed by one divider per
            // partition, including a divider after the last row.
            mArmingStatesLayout.removeAllViews();
    
            for (ArmingStateViewItem item : mArmingStateViewItems) {
                mArmingStatesLayout.addView(item.getRow());
                mArmingStatesLayout.addView(createDivider());
            }
        }
    }

    private void updateSensorStatusUi() {
        if (isAdded()) {
            mSensorStatusLayout.removeAllViews();
    
            // With no sensors, the heading and separator become INVISIBLE, which hides them but
            // keeps their space in the layout.
            if (mSensorStatusViewItems.size() != 0) {
                for (SensorStatusViewItem item : mSensorStatusViewItems) {
                    mSensorStatusLayout.addView(item.getRow());
                    mSensorStatusLayout.addView(createDivider());
                }
            } else {
                mSensorHeadingText.setVisibility(View.INVISIBLE);
                mSensorSeparator.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Decides whether the button for target state compositeState (1, 2 or 3) is enabled. Without
     * write permission 5 nothing is valid; with it, target 1 is always valid and arming depends on
     * the selection. Example: two checked partitions in states 1 and 2 give false for targets 2
     * and 3, since all must be in state 1.
     */
    private boolean desiredArmingStateIsValid(int compositeState) {
        boolean valid = false;

        if (hasWritePermission(5)) {
            if (compositeState == 1) {
                valid = true;
            } else if (mSinglePartitionMode) {
                // A missing item counts as state 0, which the single-partition rule treats as
                // invalid.
                int currentArmingState = mSingleArmingStateItem != null ? mSingleArmingStateItem.getArmingState() : 0;
                valid = desiredArmingStateIsValidForSinglePartition(compositeState, currentArmingState);
            } else {
                /** We branch on how many partitions are selected, if only one, then the one path is the same as above, else...*/
                ArrayList<Integer> selectedPartitionIds = getSelectedPartitions();

                // With several partitions and exactly one checked, that partition is judged by the
                // single-partition rule. With none checked, valid stays false, so the arming
                // buttons are dimmed.
                if (selectedPartitionIds.size() == 1) {
                    ArmingStateItem asItem = getPartitionById(selectedPartitionIds.get(0));
                    int currentArmingState = asItem != null ? asItem.getArmingState() : 0;
                    valid = desiredArmingStateIsValidForSinglePartition(compositeState, currentArmingState);
                } else if (selectedPartitionIds.size() > 1) {
                    ArrayList<Integer> selectedArmingStates = getArmingStatesForSelectedPartitions();
                    valid = allStatesAreTargetState(selectedArmingStates, 1);
                }
            }
        }

        return valid;
    }

    /**
     * Applies the transition rules for one partition. From state 1, panel type 5 allows only
     * target 3, and other panels allow any target except 1. From state 2 or 3, only target 1 is
     * allowed. Any other current state, such as 0 or 4, allows nothing. Example: panel type 2 in
     * state 1 gives true for targets 2 and 3.
     */
    private boolean desiredArmingStateIsValidForSinglePartition(int compositeState, int currentArmingState) {
        boolean valid = true;

        if (currentArmingState == 1) {
            if (mPanelType == 5) {
                if (compositeState != 3) {
                    valid = false;
                }
            } else {
                if (compositeState == 1) {
                    valid = false;
                }
            }
        } else if (currentArmingState == 2 ||
                currentArmingState == 3) {
            if (compositeState != 1) {
                valid = false;
            }
        } else {
            valid = false;
        }
        return valid;
    }

    /**
     * In single-partition mode the id is ignored and the single item is returned; otherwise the
     * first row with a matching partition id wins, or null if none matches.
     */
    private ArmingStateItem getPartitionById(int id) {
        ArmingStateItem item = null;

        if (!mSinglePartitionMode) {
            for (ArmingStateViewItem viewItem : mArmingStateViewItems) {
                if (viewItem.getArmingState().getPartition() == id) {
                    item = viewItem.getArmingState();
                    break;
                }
            }
        } else {
            item = mSingleArmingStateItem;
        }

        return item;
    }

    /**
     * Returns checked partition ids in row order. getArmingStatesForSelectedPartitions walks the
     * rows with the same filter, so index i of both lists refers to the same partition, which
     * SendMultipleArmingCommandsRequestListener relies on.
     */
    private ArrayList<Integer> getSelectedPartitions() {
        ArrayList<Integer> selectedPartitionIds = new ArrayList<Integer>();

        if (mSinglePartitionMode) {
            // In single mode the sole partition always counts as selected, so the no-partition
            // dialog cannot appear there.
            selectedPartitionIds.add(mSingleArmingStateItem.getPartition());
        } else {
            for (ArmingStateViewItem item : mArmingStateViewItems) {
                if (item.isChecked()) {
                    selectedPartitionIds.add(item.getArmingState().getPartition());
                }
            }
        }

        return selectedPartitionIds;
    }

    private ArrayList<Integer> getArmingStatesForSelectedPartitions() {
        ArrayList<Integer> armingStates = new ArrayList<Integer>();

        if (mSinglePartitionMode) {
            armingStates.add(mSingleArmingStateItem.getArmingState());
        } else {
            for (ArmingStateViewItem item : mArmingStateViewItems) {
                if (item.isChecked()) {
                    armingStates.add(item.getArmingState().getArmingState());
                }
            }
        }

        return armingStates;
    }

    /**
     * Returns true for an empty list; each Integer is unboxed, so values are compared numerically
     * rather than by reference.
     */
    private boolean allStatesAreTargetState(ArrayList<Integer> states, int targetState) {
        boolean equal = true;

        for (int i = 0; i < states.size(); i++) {
            if (states.get(i) != targetState) {
                equal = false;
                break;
            }
        }

        return equal;
    }

    /** Command types: 0 arm stay, 1 arm away, 2 disarm */
    private void showArmingConfirmationDialog(int armingCommandType) {
        // With nothing selected, the no-partition dialog is shown instead and no confirmation
        // dialog is built.
        ArrayList<Integer> selectedPartitionIds = getSelectedPartitions();
        int dialogMessageResourceId;

        if (selectedPartitionIds.size() > 0) {
            switch (armingCommandType) {
            case 0:
                dialogMessageResourceId = R.string.arming_dialog_confirmation_message_arm_stay;
                // Clearing the flag here makes the no-entry-delay checkbox start unchecked each
                // time the stay or away dialog opens; disarm leaves it as it was.
                mIsNoEntryDelayArming = false;
                showFragmentDialog(createArmingConfirmationDialog(armingCommandType, dialogMessageResourceId));
                break;
            case 1:
                dialogMessageResourceId = R.string.arming_dialog_confirmation_message_arm_away;
                mIsNoEntryDelayArming = false;
                showFragmentDialog(createArmingConfirmationDialog(armingCommandType, dialogMessageResourceId));
                break;
            case 2:
                dialogMessageResourceId = R.string.arming_dialog_confirmation_message_disarm;
                showFragmentDialog(createArmingConfirmationDialog(armingCommandType, dialogMessageResourceId));
                break;
            // Only the three button command types are accepted; any other value throws.
            default:
                throw new IllegalArgumentException("Unexpected armingCommandType=" + armingCommandType);
            }

        } else {
            final int messageResourceId = R.string.arming_mp_you_must_select_a_partition;
            showFragmentDialog(createNoPartitionsDialog(messageResourceId));
        }
    }

    /**
     * The polling listener is built and registered as the slow listener before the command is
     * queued, using the selection and states captured now. The command listener queues the polling
     * request only after the command succeeds.
     */
    private void sendArmingCommand(int armingCommand) {
        ArrayList<Integer> selectedPartitionIds = getSelectedPartitions();
        ArrayList<Integer> currentArmingStates = getArmingStatesForSelectedPartitions();

        // strip the option bit flags (4, 8, 16) to get the base command type
        int desiredArmingState = Converter.desiredArmingStateFromArmingCommandType(armingCommand & ~0x1c);
        // Example: stay with night, no delay and silent is 3|4|16 = 23, and 23 & ~0x1c gives 3
        // before conversion to a desired state.
        GetArmingStatesWithPollingRequest getArmingStatesWithPollingRequest = new GetArmingStatesWithPollingRequest(getSelectedCustomerId(), selectedPartitionIds, desiredArmingState);
        GetArmingStatesWithPollingRequestListener listener = new GetArmingStatesWithPollingRequestListener(getArmingStatesWithPollingRequest, getMainActivity(), 
                this,
                selectedPartitionIds,
                currentArmingStates,
                desiredArmingState);
        getArmingStatesWithPollingRequest.setListener(listener);
        registerSlowListener(listener);

        SendMultipleArmingCommandsRequest sendMultipleArmingCommandsRequest = new SendMultipleArmingCommandsRequest(getSelectedCustomerId(), selectedPartitionIds, armingCommand);
        // The pre-command states travel with the listener so a canceled command can put them back.
        sendMultipleArmingCommandsRequest.setListener(new SendMultipleArmingCommandsRequestListener(sendMultipleArmingCommandsRequest, getArmingStatesWithPollingRequest, selectedPartitionIds, currentArmingStates));

        getApplicationInstance().getRequestProcessor().queueRequest(sendMultipleArmingCommandsRequest);
        // The toast is shown as soon as the command is queued, not when the panel responds.
        showToastFromBackground(getCommandSentMessageResourceId(armingCommand));
    }

    private int getCommandSentMessageResourceId(int armingCommandType) {
        final int messageResourceId;

        // Flags are stripped first, so 0 and 3 both produce the stay message; for example, away
        // with night sends 3 and also shows the stay message.
        switch (armingCommandType & ~0x1c) {
        case 2:
            messageResourceId = R.string.arming_dialog_command_sent_disarm;
            break;
        case 0:
        case 3:
            messageResourceId = R.string.arming_dialog_command_sent_arm_stay;
            break;
        case 1:
            messageResourceId = R.string.arming_dialog_command_sent_arm_away;
            break;
        default:
            throw new IllegalArgumentException("Unexpected armingCommandType=" + armingCommandType);
        }
        return messageResourceId;
    }

    /**
     * Created since if there are no partitions chosen, we should not allow the user to arm/disarm
     * the panel. So instead of going directly to the screen where the arm/disarm choices appear,
     * we pop out a window notifying the user that a partition needs to be selected.
     */
    private AlarmDialogFragment createNoPartitionsDialog(final int messageResourceId) {
        // Offers only a dismiss button; dismissing clears mDialogVisible so the arming buttons can
        // open dialogs again.
        return new AlarmDialogFragment() {
            @Override
            protected String getMessage() {
                return getString(messageResourceId);
            }

            @Override
            protected void initPositiveButton(TextView button) {
                button.setText(R.string.generic_dialog_dismiss);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getDialog().dismiss();
                    }
                });
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
                super.onDismiss(dialog);
                synchronized (mDialogLock) {
                    mDialogVisible = false;
                }
            }
        };
    }

    /**
     * Asks the user to confirm their arming action by displaying a dialog, listing the arming
     * options that the account's write permissions allow for the given command.
     * @param commandType - type of command being sent with this dialog activated
     * @param commandMessageResourceId - the text that should show above the options
     */
    private AlarmDialogFragment createArmingConfirmationDialog(final int commandType,
            final int commandMessageResourceId) {
        // Whether an option list is shown. Every term needs command type 0 or 1, so a disarm
        // dialog never shows options and presents only the message.
        final boolean showOptions = commandType == 0 && hasWritePermission(1524) ||
                                   (commandType == 1 && hasWritePermission(1525)) ||
                                   (commandType != 2 && hasWritePermission(1528)) ||
                                   (commandType == 0 && hasWritePermission(1529)) ||
                                   (commandType == 1 && hasWritePermission(1529)) ||
                                   (commandType == 0 && hasWritePermission(1534)) ||
                                   (commandType == 1 && hasWritePermission(1535)) ||
                                   (commandType == 1 && hasWritePermission(1537)) ||
                                   (commandType == 1 && hasWritePermission(1536));
        // Single-choice mode applies only to stay with permissions 1529 and 1537 and without 1530.
        // It hides the multi-choice list and reads the custom view's checkboxes, of which at most
        // one stays checked.
        final boolean useRadio = (commandType == 0 && hasWritePermission(1529) && 
                                   !hasWritePermission(1530) && hasWritePermission(1537));
        final ArrayList<String> listItems = new ArrayList<String>();
        final ArrayList<Boolean> itemStates = new ArrayList<Boolean>();

        // listItems and itemStates are built side by side; the positive button later maps results
        // back to fields by label text, not by position.
        if (hasWritePermission(1528)) {
            listItems.add(getString(R.string.arming_dialog_silent_arming_checkbox));

            // Silent arming always starts unchecked for stay and away, regardless of the
            // remembered silent fields.
            if (commandType == 0) {
                itemStates.add(false);
            } else if (commandType == 1) {
                itemStates.add(false);
            }
        }

        // No-delay is offered for stay with 1524 or away with 1525, pre-checked from
        // mIsNoEntryDelayArming, which opening the dialog has just reset.
        if ((commandType == 0 && hasWritePermission(1524)) ||
            (commandType == 1 && hasWritePermission(1525))) {
            listItems.add(getString(R.string.arming_dialog_arming_no_delay_checkbox));
            itemStates.add(mIsNoEntryDelayArming);
        }

        // Bypass is offered for stay with 1534 or away with 1535 and starts from the remembered
        // mIsForceBypassArming.
        if ((commandType == 0 && hasWritePermission(1534)) ||
            (commandType == 1 && hasWritePermission(1535))) {
            listItems.add(getString(R.string.arming_dialog_arming_bypass_open_zones));
            itemStates.add(mIsForceBypassArming);
        }

        // Equivalent to stay with 1529, or away with both 1529 and 1537. Night arming is then
        // offered only if every checked partition supports it, or if the single partition does.
        if ((commandType == 0 || commandType == 1) &&
                hasWritePermission(1529) &&
                (hasWritePermission(1537) ||
                    (commandType == 0 &&
                        !hasWritePermission(1537)))) {
            // The multi-partition branch also covers single mode with no item; if no row is
            // checked, allPartitionsSupportNightArm stays true.
            if (!mSinglePartitionMode || mSingleArmingStateItem == null) {
                boolean allPartitionsSupportNightArm = true;

                for (ArmingStateViewItem armingStateViewItem : mArmingStateViewItems) {
                    if (armingStateViewItem.isChecked() && !armingStateViewItem.mmSupportsNightArm) {
                        allPartitionsSupportNightArm = false;
                        break;
                    }
                }

                if (allPartitionsSupportNightArm) {
                    listItems.add(getString(R.string.arming_dialog_night_arming_checkbox));
                    itemStates.add(mIsNightArming);
                }
            } else {
                if (mSingleArmingStateItem.supportsNightArm()) {
                    listItems.add(getString(R.string.arming_dialog_night_arming_checkbox));
                    itemStates.add(mIsNightArming);
                }
            }
        }

        return new AlarmDialogFragment() {
            private ArrayList<CheckBox> mmCustomCheckBoxes;

            @Override
            protected String getTitle() {
                // With options, the command message becomes the title above the list; without
                // options, it is the body message instead.
                return showOptions ? getString(commandMessageResourceId) : null;
            }

            @Override
            protected String getMessage() {
                return showOptions ? null : getString(commandMessageResourceId);
            }

            @Override
            protected String[] getMultiChoiceItems() {
                // In single-choice mode no multi-choice list is returned, so the selection comes
                // from the custom checkboxes.
                return showOptions && !useRadio ? listItems.toArray(new String[listItems.size()]) : null;
            }

            @Override
            protected boolean[] getCheckedItems() {
                // Converter turns the Boolean list into a primitive array parallel to listItems.
                return showOptions ? Converter.toPrimitiveArray(itemStates) : null;
            }

            @Override
            protected AdapterView.OnItemClickListener getOnItemClickListener() {
                // Applies only with permission 1536 and without 1537, and only when the list has
                // exactly three children. While the first or third row's checkbox is checked, the
                // other one is disabled, and unchecking either re-enables both.
                return new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                        if (SecurityFragment.this.hasWritePermission(1536) && !SecurityFragment.this.hasWritePermission(1537)) {
                            // The clicked view's grandparent is taken to be the ListView;
                            // checkboxes are matched to the clicked view by tag identity (==), not
                            // equals.
                            ListView parentLayout = (ListView) view.getParent().getParent();
                            if (parentLayout.getChildCount() == 3) {
                                LinearLayout childFirst = (LinearLayout) parentLayout.getChildAt(0);
                                LinearLayout childSecond = (LinearLayout) parentLayout.getChildAt(2);

                                if (childFirst.getChildAt(0) instanceof RobotoLightCheckBox &&
                                        childSecond.getChildAt(0) instanceof RobotoLightCheckBox) {
                                    RobotoLightCheckBox noEntryDelayCheckBox = (RobotoLightCheckBox) childFirst.getChildAt(0);
                                    RobotoLightCheckBox nightArmCheckBox = (RobotoLightCheckBox) childSecond.getChildAt(0);

                                    if (noEntryDelayCheckBox.getTag() == view.getTag() && ((RobotoLightCheckBox) view).isChecked()) {
                                        noEntryDelayCheckBox.setEnabled(true);
                                        nightArmCheckBox.setEnabled(false);
                                    } else if (nightArmCheckBox.getTag() == view.getTag() && ((RobotoLightCheckBox) view).isChecked()) {
                                        noEntryDelayCheckBox.setEnabled(false);
                                        nightArmCheckBox.setEnabled(true);
                                    } else if ((nightArmCheckBox.getTag() == view.getTag() && !((RobotoLightCheckBox)view).isChecked()) ||
                                            (noEntryDelayCheckBox.getTag() == view.getTag() && !((RobotoLightCheckBox)view).isChecked())) {
                                        noEntryDelayCheckBox.setEnabled(true);
                                        nightArmCheckBox.setEnabled(true);
                                    }
                                }
                            }
                        }
                    }
                };
            }

            @Override
            protected View getCustomView() {
                // The checkbox list is recreated on every call so it matches the rows just
                // inflated; getCustomViewSelectedIndex reads from it.
                mmCustomCheckBoxes = new ArrayList<>();
                LayoutInflater inflater = LayoutInflater.from(getMainActivity());
                View viewDialog = inflater.inflate(R.layout.dialog_arm_stay_impassa, null, false);
                LinearLayout mainLayout = (LinearLayout) viewDialog.findViewById(R.id.dialog_arm_impassa_linear_layout);

                //if the fragment is in the process of being removed, we should not continue
                if (SecurityFragment.this.isActiveFragment()) {
                    // One checkbox row plus divider per option label, in listItems order, so
                    // checkbox indices line up with listItems indices.
                    for (String item : listItems) {
                        View viewOneCheckBox = inflater.inflate(R.layout.dialog_checkbox, mainLayout, false);
                        CheckBox extendedArmingCheckBox = (CheckBox) viewOneCheckBox.findViewById(android.R.id.text1);
                        extendedArmingCheckBox.setText(item);

                        extendedArmingCheckBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Clicking a box unchecks all the others and leaves the clicked
                                // one as the click set it, so at most one option is checked.
                                // Example: checking the second box after the first leaves only the
                                // second checked.
                                for (CheckBox currentCheckBox : mmCustomCheckBoxes) {
                                    if (currentCheckBox.equals(v)) {
                                        currentCheckBox.setChecked(currentCheckBox.isChecked());
                                    } else {
                                        currentCheckBox.setChecked(false);
                                    }
                                }
                            }
                        });

                        mainLayout.addView(viewOneCheckBox);
                        mainLayout.addView(SecurityFragment.this.createDivider());
                        mmCustomCheckBoxes.add(extendedArmingCheckBox);
                    }
                }

                return viewDialog;
            }

            // Returns the index of the first checked custom checkbox, or -1 when none is checked.
            public int getCustomViewSelectedIndex() {
                int index = 0;
                int returnValue = -1;

                for (CheckBox checkItem : mmCustomCheckBoxes) {
                    if (checkItem.isChecked()) {
                        returnValue = index;
                        break;
                    }

                    index++;
                }

                return returnValue;
            }

            @Override
            protected void initPositiveButton(TextView button) {
                button.setText(R.string.arming_dialog_confirmation_button_positive);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts from the dialog's base command; disarm is sent unchanged as 2.
                        int updatedCommandType = commandType;
                        String[] items = null;
                        boolean[] states;

                        // In single-choice mode, a boolean array is built with only the chosen
                        // index true, or null when nothing is chosen; otherwise the base dialog's
                        // multi-choice results are used.
                        if (useRadio) {
                            if (showOptions) {
                                items = listItems.toArray(new String[listItems.size()]);
                            }

                            if (items == null || getCustomViewSelectedIndex() == -1) {
                                states = null;
                            } else {
                                states = new boolean[items.length];
                                states[getCustomViewSelectedIndex()] = true;
                            }
                        } else {
                            items = getMultiChoiceItems();
                            states = getSelectedIndices();
                        }

                        // Results are matched to the remembered fields by label text, ignoring
                        // case, so option order does not matter. When states are null, the fields
                        // keep their earlier values.
                        if (items != null && states != null) {
                            for (int i = 0; i < items.length; i++) {
                                if (items[i].equalsIgnoreCase(getString(R.string.arming_dialog_night_arming_checkbox))) {
                                    mIsNightArming = states[i];
                                } else if (items[i].equalsIgnoreCase(getString(R.string.arming_dialog_silent_arming_checkbox))) {
                                    
                                    if (commandType == 0) {
                                        mIsSilentArmingStay = states[i];
                                    } else if (commandType == 1) {
                                        mIsSilentArmingAway = states[i];
                                    }

                                } else if (items[i].equalsIgnoreCase(getString(R.string.arming_dialog_arming_no_delay_checkbox))) {
                                    mIsNoEntryDelayArming = states[i];
                                } else if (items[i].equalsIgnoreCase(getString(R.string.arming_dialog_arming_bypass_open_zones))) {
                                    mIsForceBypassArming = states[i];
                                }
                            }
                        }

                        // flags: 4 no entry delay, 8 force bypass, 16 silent arming; 3 is night arming
                        switch (commandType) {
                        // Stay example: night off, no delay on, silent off, bypass on gives 0|4|8
                        // = 12. Night arming replaces the base command with 3 for both stay and
                        // away.
                        case 0:
                            updatedCommandType = mIsNightArming ? 3 : 0;
                            updatedCommandType |= mIsNoEntryDelayArming ? 4 : 0;
                            updatedCommandType |= mIsSilentArmingStay ? 16 : 0;
                            updatedCommandType |= mIsForceBypassArming ? 8 : 0;
                            sendArmingCommand(updatedCommandType);
                            break;
                        case 1:
                            updatedCommandType = mIsNightArming ? 3 : 1;
                            updatedCommandType |= mIsNoEntryDelayArming ? 4 : 0;
                            updatedCommandType |= mIsSilentArmingAway ? 16 : 0;
                            updatedCommandType |= mIsForceBypassArming ? 8 : 0;
                            sendArmingCommand(updatedCommandType);
                            break;
                        // Disarm ignores every option field and sends 2.
                        case 2:
                            sendArmingCommand(updatedCommandType);
                            break;
                        }

                        // The desired state is derived the same way sendArmingCommand derives it,
                        // so the optimistic display matches what the poll waits for.
                        final int desiredArmingState = Converter.desiredArmingStateFromArmingCommandType(updatedCommandType & ~0x1c);
                        final ArrayList<Integer> selectedPartitionIds = getSelectedPartitions();

                        /** Here, a check is done to see if only a single partition is set for the panel. If more than one is there,
                        * then as the user chooses the type of arming-mode required, the dialog also removes any check-marks that were
                        * selected before.
                        */
                        if (mSinglePartitionMode) {
                            // Optimistic update: the views show the desired state at once, and
                            // selected rows are unchecked, before the panel confirms. The command
                            // listener's onDialogCanceled can restore the old states.
                            mSingleArmingStateItem.setArmingState(desiredArmingState);
                            updateSinglePartitionUi(desiredArmingState);
                        } else {
                            for (ArmingStateViewItem item : mArmingStateViewItems) {
                                /**If the partition id is contained in the selectedPartitionIds array, then the arming state is set...
                                * else, nothing should happen.
                                */
                                if (selectedPartitionIds.contains(item.getArmingState().getPartition())) {
                                    item.getArmingState().setArmingState(desiredArmingState);
                                    item.setChecked(false);
                                    item.refreshView();
                                }
                            }
                        }

                        // Buttons are re-evaluated against the optimistic states, then the pulse
                        // animations start and the progress indicator is shown before the dialog
                        // closes.
                        updateArmingButtons();
                        SecurityFragment.this.startAnimations();
                        SecurityFragment.this.showProgressIndicator(false);
                        getDialog().dismiss();
                    }
                });
            }

            @Override
            protected void initNegativeButton(TextView button) {
                button.setText(R.string.arming_dialog_confirmation_button_negative);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getDialog().dismiss();
                    }
                });
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
                super.onDismiss(dialog);
                // Runs on every dismissal, including the negative button and the positive button's
                // own dismiss, so the arming buttons become usable again.
                synchronized (mDialogLock) {
                    mDialogVisible = false;
                }
            }
        };
    }

    /**
     * One sensor row, inflated with mSensorStatusLayout for layout parameters but not attached;
     * updateSensorStatusUi adds it to the layout.
     */
    private class SensorStatusViewItem {
        private View mmRow = LayoutInflater.from(getMainActivity()).inflate(R.layout.sensor_status_item, mSensorStatusLayout, false);

        public SensorStatusViewItem(String statusDescription, int textColor, char glyph) {
            TextView rowText = (TextView)mmRow.findViewById(R.id.row_text);
            TextView rowGlyph = (TextView)mmRow.findViewById(R.id.row_glyph);

            rowText.setText(statusDescription);
            rowText.setTextColor(textColor);

            // Character 0 means no glyph; the glyph view then keeps its layout-defined visibility
            // and color.
            if (glyph != '\0') {
                setGlyph(rowGlyph, glyph);
                rowGlyph.setVisibility(View.VISIBLE);
                rowGlyph.setTextColor(textColor);
            }
        }

        public View getRow() {
            return mmRow;
        }
    }

    /**
     * One checkable partition row holding the partition's ArmingStateItem and its own checked
     * flag, which survives refreshView calls.
     */
    private class ArmingStateViewItem {
        private View mmRow;

        private CheckBox mmPartitionCheckBox;
        private TextView mmPartitionName;
        private TextView mmPartitionArmingState;

        private TextView mmPartitionArmingStateGlyph;

        private ArmingStateItem mmArmingState;
        private boolean mmChecked;
        /**
         * Read directly by the confirmation dialog to decide whether night arming can be offered
         * for the checked partitions.
         */
        private boolean mmSupportsNightArm;

        public ArmingStateViewItem(boolean checked, ArmingStateItem armingState, boolean supportsNightArm) {
            mmChecked = checked;
            mmSupportsNightArm = supportsNightArm;
            mmRow = LayoutInflater.from(getMainActivity()).inflate(R.layout.arming_mp_row, mArmingStatesLayout, false);

            mmPartitionCheckBox = (CheckBox)mmRow.findViewById(R.id.partition_check_box);
            mmPartitionName = (TextView)mmRow.findViewById(R.id.partition_name);
            mmPartitionArmingState = (TextView)mmRow.findViewById(R.id.partition_arming_state);

            mmPartitionArmingStateGlyph = (TextView)mmRow.findViewById(R.id.partition_arming_image);
            ProgressPulseAnimation anim = new ProgressPulseAnimation(mmPartitionArmingStateGlyph, mmPartitionArmingState);
            // Each row registers a pulse animation for its partition; it starts at once if the
            // running poll includes this partition.
            registerAnimation(armingState.getPartition(), anim);

            if (mSlowListener != null && mSlowListener.isPolling() && mSlowListener.getIds().contains(armingState.getPartition())) {
                anim.start();
            }

            // Tapping anywhere on the row toggles the checkbox, mirrors it into mmChecked and
            // re-evaluates which buttons are enabled.
            mmRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mmPartitionCheckBox.toggle();
                    mmChecked = mmPartitionCheckBox.isChecked();
                    updateArmingButtons();
                }                    
            });

            refreshView(armingState);
        }

        /**
         * Redraws from the current item; the confirmation dialog calls it after changing the
         * item's state.
         */
        public void refreshView() {
            refreshView(mmArmingState);
        }

        public void refreshView(ArmingStateItem item) {
            mmArmingState = item;

            // While a poll covers this partition, the item's state is overwritten with the desired
            // state, so a refresh during polling keeps showing the target.
            if (mSlowListener != null && mSlowListener.isPolling() && mSlowListener.getIds().contains(mmArmingState.getPartition())) {
                mmArmingState.setArmingState(mSlowListener.getDesiredState(mmArmingState.getPartition()));
            }

            String state;
            char glyph;
            int color;

            mmPartitionName.setText(mmArmingState.getPartitionName());

            switch (mmArmingState.getArmingState()) {
            case 1:
                state = getString(R.string.disarmed);
                color = getColor(R.color.system_disarmed);
                glyph = '\ue63d';
                break;
            case 2:
                state = getString(R.string.armed_stay);
                color = getColor(R.color.system_armed_stay);
                glyph = '\ue6d2';
                break;
            case 3:
                state = getString(R.string.armed_away);
                color = getColor(R.color.system_armed_away);
                glyph = '\ue63c';
                break;
            case 4:
                state = getString(R.string.armed_night);
                color = getColor(R.color.system_armed_stay);
                glyph = '\ue6d2';
                break;
            // Unknown states use the card text color here, while the single-partition display uses
            // gray.
            default:
                state = getString(R.string.unknown);
                color = getResources().getColor(R.color.card_text_color);
                glyph = '\ue63d';
                break;
            }

            mmPartitionArmingState.setText(state);
            mmPartitionArmingState.setTextColor(color);
            setGlyph(mmPartitionArmingStateGlyph, glyph);
            mmPartitionArmingStateGlyph.setTextColor(color);
            // Reapplies the stored checked flag so a refresh never clears the user's selection.
            mmPartitionCheckBox.setChecked(mmChecked);
        }

        public boolean isChecked() {
            return mmChecked;
        }

        public ArmingStateItem getArmingState() {
            return mmArmingState;
        }
        
        public View getRow() {
            return mmRow;
        }

        /**
         * Keeps mmChecked and the checkbox in step; the selection helpers read only mmChecked.
         */
        public void setChecked(boolean value) {
            mmChecked = value;
            mmPartitionCheckBox.setChecked(value);
        }
    }

    /**
     * Handles the arming command response: success queues the prepared polling request, and
     * canceling its dialog undoes the optimistic update.
     */
    private class SendMultipleArmingCommandsRequestListener extends BaseMainActivityTokenRequestListener<SendMultipleArmingCommandsResponse> {
        private GetArmingStatesWithPollingRequest mmCompletedRequest;
        private ArrayList<Integer> mmPartitions;
        private ArrayList<Integer> mmOriginalStates;

        /**
         * Starts as the creating fragment and can be redirected by updateFragRef, so cancel
         * handling reaches the fragment currently displayed after recreation.
         */
        private SecurityFragment mmFragRef;

        public SendMultipleArmingCommandsRequestListener(SendMultipleArmingCommandsRequest request, GetArmingStatesWithPollingRequest completedRequest, ArrayList<Integer> partitions, ArrayList<Integer> originalStates) {
            super(SecurityFragment.this.getApplicationInstance(), SecurityFragment.this.getMainActivity(), request);
            mmCompletedRequest = completedRequest;
            mmPartitions = partitions;
            mmOriginalStates = originalStates;

            mmFragRef = SecurityFragment.this;
        }

        @Override
        protected void notifyTokenValid(SendMultipleArmingCommandsResponse response) {
            // Polling starts only once the command request reports success, using the request
            // built in sendArmingCommand.
            SecurityFragment.this.getApplicationInstance().getRequestProcessor().queueRequest(mmCompletedRequest);
        }

        @Override
        protected void doRequestFinished() {
            return;
        }

        @Override
        protected void onDialogCanceled() {
            // Stops the animations and unregisters the polling listener before restoring, so later
            // renders no longer substitute desired states.
            mmFragRef.stopAnimations();
            mmFragRef.unregisterSlowListener();
            final GetSecuritySystemListResponse response = mmFragRef.getCachedResponse(GetSecuritySystemListResponse.class);

            if (response != null) {
                // mmPartitions and mmOriginalStates are parallel lists, so index i pairs a
                // partition id with its state before the command; the Integer is unboxed for the
                // comparison.
                for (ArmingStateItem item : response.getArmingStateItems()) {
                    for (int i = 0; i < mmPartitions.size(); i++) {
                        if (item.getPartition() == mmPartitions.get(i)) {
                            item.setArmingState(mmOriginalStates.get(i));
                        }
                    }
                }

                // Once the cache holds the old states again, both lists are redrawn on the UI
                // thread.
                mmFragRef.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mmFragRef.setArmingStates(response);
                        mmFragRef.setSensorStatuses(response);
                    }
                });
            }
        }

        public void updateFragRef(SecurityFragment newFrag) {
            mmFragRef = newFrag;
        }
    }
}
