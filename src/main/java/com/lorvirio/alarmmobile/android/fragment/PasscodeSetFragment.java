/*
 * Lets the user either set a new passcode by typing it twice or remove the stored one by typing it
 * once, with the mode chosen in onCreateView from whether the stored passcode is empty. The keypad
 * holds one listener at a time, and the fragment swaps listeners to move between first entry,
 * confirmation and restarting after a mismatch. On success it saves or clears the passcode through
 * the session adapter, adds SUCCESS to the caller's fragment-results bundle if there is one, and
 * finishes. Removal attempts are counted across visits, and reaching five clears the session and
 * opens the login screen.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.permission.NoPermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.view.PasscodeKeypadView;
import com.lorvirio.alarmmobile.android.vivint.R;

public class PasscodeSetFragment extends AlarmFragment {

    private TextView mAbovePasscodeText;

    private TextView mErrorText;

    private PasscodeKeypadView mKeypad;

    /**
     * Holds the first entry until the confirmation arrives; it is set back to null after a
     * mismatch.
     */
    private String mNewPasscode;

    private String mExistingPasscode;

    /**
     * Loaded from the session adapter in onCreateView and written back in onPause, so the count
     * carries over when the user leaves and returns.
     */
    private int mAttempts;

    private PasscodeKeypadView.OnPasscodeEnteredListener mFirstPasscodeListener = new PasscodeKeypadView.OnPasscodeEnteredListener() {

        @Override
        public void onPasscodeEntered(String passcode) {
            mNewPasscode = passcode;

            mAbovePasscodeText.setText(R.string.passcode_reenter);
            // After the swap, the next full entry goes to the confirmation check instead of
            // overwriting mNewPasscode.
            mKeypad.setOnPasscodeEnteredListener(mSecondPasscodeListener);
        }
    };

    private PasscodeKeypadView.OnPasscodeEnteredListener mSecondPasscodeListener = new PasscodeKeypadView.OnPasscodeEnteredListener() {

        @Override
        public void onPasscodeEntered(String passcode) {
            if (passcode.equals(mNewPasscode)) {
                trackAction("Passcode lock enabled");
                getApplicationInstance().getSessionInfoAdapter().setPasscode(passcode);

                Bundle results = getFragmentResults();

                // A bundle exists only if the caller set one before starting this fragment, as the
                // settings fragment does with TARGET; without one the passcode is still saved, but
                // no result is reported.
                if (results != null) {
                    results.putBoolean("SUCCESS", true);
                    setFragmentResults(results);
                }

                finishFragment();

            } else {
                showToastFromBackground(R.string.passcode_toast_no_match);

                // On a mismatch both entries are discarded and the flow starts again from the
                // first entry.
                mNewPasscode = null;
                mAbovePasscodeText.setText(R.string.passcode_enter_new);
                mKeypad.setOnPasscodeEnteredListener(mFirstPasscodeListener);
            }
        }
    };

    private PasscodeKeypadView.OnPasscodeEnteredListener existingPasscodeListener = new PasscodeKeypadView.OnPasscodeEnteredListener() {
        @Override
        public void onPasscodeEntered(String passcode) {
            // The count goes up before the comparison, so a correct entry is counted too, but it
            // is then reset to 0.
            mAttempts++;

            if (passcode.equals(mExistingPasscode)) {
                // Disabled passcode.
                trackAction("Passcode lock disabled");

                mAttempts = 0;
                getApplicationInstance().getSessionInfoAdapter().clearPasscode();

                Bundle results = getFragmentResults();

                if (results != null) {
                    results.putBoolean("SUCCESS", true);
                    setFragmentResults(results);
                }

                finishFragment();
            } else if (mAttempts == 5) {
                // Log out.
                trackAction("Passcode failure caused logout");

                // Reached only when the count is exactly 5, for example after four stored failures
                // plus this wrong entry.
                showToastFromBackground(R.string.passcode_toast_too_many_failures);

                getApplicationInstance().clearSession();
                // Request code for a logout caused by too many passcode failures.
                getMainActivity().launchLoginActivity(105);
            } else {
                // Other wrong entries only show the error text, and nothing here hides it again.
                mErrorText.setVisibility(View.VISIBLE);
            }
        }
    };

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

        View view = inflater.inflate(R.layout.passcode_set_fragment, container, false);

        mAbovePasscodeText = (TextView) view.findViewById(R.id.passcode_above_text);

        mErrorText = (TextView) view.findViewById(R.id.passcode_error_text);

        mKeypad = (PasscodeKeypadView) view.findViewById(R.id.passcode_keypad);

        mExistingPasscode = getApplicationInstance().getSessionInfoAdapter().getPasscode();

        mAttempts = getApplicationInstance().getSessionInfoAdapter().getPasscodeAttempts();

        // An empty stored passcode means no lock is set, so the screen offers setup; otherwise it
        // asks for the current passcode in order to remove it.
        if (mExistingPasscode.length() == 0) {
            mAbovePasscodeText.setText(R.string.passcode_enter_new);
            mKeypad.setOnPasscodeEnteredListener(mFirstPasscodeListener);
        } else {
            mAbovePasscodeText.setText(R.string.passcode_enter_disable);
            mKeypad.setOnPasscodeEnteredListener(existingPasscodeListener);
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Persist the number of failed attempts.
        getApplicationInstance().getSessionInfoAdapter().setPasscodeAttempts(mAttempts);
    }
}
