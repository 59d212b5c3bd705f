/*
 * Shows a switch for the passcode lock and turns a user toggle into a child flow: the set/remove
 * screen, or a login screen first when no seamless login token is stored. Before starting a child,
 * it puts a TARGET code in the shared fragment-results bundle, and the child adds SUCCESS. On
 * resume both values are read, the bundle is cleared and the state is updated. onResume ends by
 * setting the switch from mPasscodeIsEnabled, and mUserClick separates user toggles from that
 * programmatic change.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.lorvirio.alarmmobile.android.permission.NoPermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.util.StringUtils;
import com.lorvirio.alarmmobile.android.vivint.R;

import java.util.logging.Logger;

public class PasscodeSettingsFragment extends AlarmFragment {
    private static Logger log = Logger.getLogger(PasscodeSettingsFragment.class.getCanonicalName());
    private boolean mPasscodeIsEnabled;
    private Switch mToggleSwitch;
    /**
     * Set by the touch listener and cleared after every checked change, so only a change that
     * follows a touch starts a flow, and setChecked in onResume does nothing.
     */
    private boolean mUserClick;
    private boolean mHasSeamlessLoginToken;

    @Override
    public boolean hasTitle() {
        return true;
    }

    @Override
    public int getTitleResource() {
        return R.string.menu_passcode;
    }

    @Override
    public PermissionsChecker getPermissionsChecker() {
        return new NoPermissionsChecker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.passcode_settings_fragment, container, false);
        mToggleSwitch = (Switch) view.findViewById(R.id.passcode_toggle_switch);
        mToggleSwitch.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mUserClick = true;
                // Returning false leaves the touch unconsumed, so the switch still toggles
                // normally and fires the checked-change listener.
                return false;
            }
        });
        mToggleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mUserClick) {
                    if (mHasSeamlessLoginToken) {
                        // Record which flow is starting so the result can be
                        // handled on resume (1 = disable, 0 = enable).
                        Bundle results = new Bundle();
                        // TARGET is taken from the state before the toggle: if the lock is
                        // enabled, the child is the removal flow (1), otherwise the setup flow
                        // (0).
                        results.putInt("TARGET", (mPasscodeIsEnabled ? 1 : 0));
                        setFragmentResults(results);

                        startNewFragment(new PasscodeSetFragment(), true);
                    } else {
                        // Record which flow is starting so the result can be
                        // handled on resume (2 = seamless login).
                        Bundle results = new Bundle();
                        results.putInt("TARGET", 2);
                        setFragmentResults(results);

                        startNewFragment(new PasscodeLoginFragment(), true);
                    }
                }

                // Cleared on every change, including programmatic ones, so a stale touch cannot
                // start a later flow.
                mUserClick = false;
            }
        });

        // Read only when the view is created; case 2 in onResume sets it after a successful login.
        mHasSeamlessLoginToken = !StringUtils.isNullOrEmpty(getApplicationInstance()
                .getSessionInfoAdapter().getSeamlessLoginToken());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        Bundle results = getFragmentResults();

        // No bundle means no child flow has returned, so the state comes from storage, where a
        // non-empty passcode means the lock is on.
        if (results == null) {
            mPasscodeIsEnabled = getApplicationInstance().getSessionInfoAdapter().getPasscode()
                    .length() > 0;
        } else {
            // Cleared first so the same result is not handled again on the next resume.
            clearFragmentResults();
            boolean success = results.getBoolean("SUCCESS", false);
            // A missing TARGET gives -1, which falls to the default branch and leaves
            // mPasscodeIsEnabled as it was.
            int targetFragment = results.getInt("TARGET", -1);

            switch (targetFragment) {
                case 0: // enable
                    // When SUCCESS is absent or false, the state stays unchanged and the switch
                    // returns to its old position at the end of onResume.
                    if (success) {
                        mPasscodeIsEnabled = true;
                        showGenericFragmentDialog(R.string.passcode_on_dialog_title,
                                R.string.passcode_on_dialog_text);
                    }
                    break;
                case 1: // disable
                    if (success) {
                        mPasscodeIsEnabled = false;
                    }
                    break;
                // After a successful login the enable or disable flow starts right away, reusing
                // the bundle with the matching TARGET and SUCCESS removed so the new flow must set it again.
                case 2: // seamless login
                    if (success) {
                        mHasSeamlessLoginToken = true;
                        // For example, with the lock off, TARGET becomes 0, so the set fragment's
                        // result is later handled by the enable case.
                        results.putInt("TARGET", (mPasscodeIsEnabled ? 1 : 0));
                        results.remove("SUCCESS");
                        setFragmentResults(results);
                        startNewFragment(new PasscodeSetFragment(), true);
                    }
                    break;
                default:
                    log.fine("Resumed passcode settings fragment with invalid results");
            }
        }

        // Undoes a user toggle whose flow did not succeed; the listener then only resets
        // mUserClick.
        mToggleSwitch.setChecked(mPasscodeIsEnabled);
    }
}
