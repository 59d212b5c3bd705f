/*
 * Locks the app behind a passcode entered on a keypad and compares each entry with the passcode
 * stored in the session. The failure count is loaded from the session in onCreateView, raised on
 * each entry, reset to zero on a match and saved back in onPause, so it survives leaving and
 * reopening the screen. A match unlocks and closes the fragment, and also starts the dashboard
 * request when it was opened from login. The fifth counted failure, or confirming the logout
 * dialog, clears the session and opens the login activity.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.permission.NoPermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.view.PasscodeKeypadView;
import com.lorvirio.alarmmobile.android.vivint.R;

public class PasscodeLockFragment extends AlarmFragment
{
    /**
     * Counts entries since the last match, including the current one; loaded from the session and
     * saved back to it.
     */
    private int mAttempts;

    /**
     * Read from the FROM_LOGIN argument; stays false when there are no arguments.
     */
    private boolean mFromLogin;

    private String mExistingPasscode;
    private TextView mErrorText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        final View view = inflater.inflate(R.layout.passcode_lock_fragment, container, false);

        mErrorText = (TextView) view.findViewById(R.id.passcode_error_text);
        final PasscodeKeypadView keypad = (PasscodeKeypadView) view.findViewById(R.id.passcode_keypad);
        final Button loginButton = (Button) view.findViewById(R.id.passcode_login);
        // Applies only with a custom branding color: text is black while pressed and the branding
        // color otherwise. ColorStateList uses the first matching state set, so the pressed entry
        // must come first.
        if (getApplicationInstance().hasCustomBrandingColor())
        {
            int brandingColor = getApplicationInstance().getBrandingColor();

            int[][] states = new int[][]
                    {
                            new int[]{android.R.attr.state_pressed},
                            new int[]{-android.R.attr.state_pressed},
                    };

            int[] colors = new int[]
                    {
                            Color.BLACK,
                            brandingColor,
                    };

            ColorStateList colorStateList = new ColorStateList(states, colors);
            loginButton.setTextColor(colorStateList);
        }

        // Html.fromHtml lets the string resource carry markup.
        loginButton.setText(Html.fromHtml(getString(R.string.passcode_login)));

        loginButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showFragmentDialog(createLogoutConfirmationDialog());
            }
        });

        keypad.setOnPasscodeEnteredListener(new PasscodeKeypadView.OnPasscodeEnteredListener()
        {
            @Override
            public void onPasscodeEntered(String passcode)
            {
                // The count rises before the comparison, so a match also adds one before it is
                // reset to 0.
                mAttempts++;

                if (passcode.equals(mExistingPasscode))
                {
                    mAttempts = 0;

                    getMainActivity().setPasscodeFragmentIsActive(false);

                    // When opened from login, unlocking also starts the dashboard request and
                    // clears the launch flag.
                    if (mFromLogin)
                    {
                        getMainActivity().performDashboardRequest();
                        getMainActivity().setLaunch(false);
                    }

                    finishFragment();
                }
                else
                {
                    // Example with a saved count of 3: the next wrong entry makes 4 and shows the
                    // error, and the one after makes 5 and logs out.
                    if (mAttempts >= 5)
                    {
                        trackAction("Passcode failure caused logout");
                        showToastFromBackground(R.string.passcode_toast_too_many_failures);

                        getApplicationInstance().clearSession();

                        getMainActivity().launchLoginActivity(105);
                    }
                    else
                    {
                        mErrorText.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // These are loaded after the keypad listener is set; the listener reads them only when an
        // entry is made.
        mExistingPasscode = getApplicationInstance().getSessionInfoAdapter().getPasscode();
        mAttempts = getApplicationInstance().getSessionInfoAdapter().getPasscodeAttempts();

        Bundle args = getArguments();

        if (args != null)
        {
            mFromLogin = args.getBoolean("FROM_LOGIN", false);
        }

        return view;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);

        // Drop any dialog that was showing before the state was restored
        dismissActiveDialog();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Saving here keeps the failure count across pauses, so backgrounding the app does not
        // reset the limit.
        getApplicationInstance().getSessionInfoAdapter().setPasscodeAttempts(mAttempts);
    }

    @Override
    public PermissionsChecker getPermissionsChecker()
    {
        return new NoPermissionsChecker();
    }

    @Override
    public boolean allowsSlidingMenu()
    {
        return false;
    }

    /**
     * Builds the dialog shown by the login button. Proceed does the same session clear and login
     * launch as too many failures, and cancel only dismisses.
     */
    private AlarmDialogFragment createLogoutConfirmationDialog()
    {
        return new AlarmDialogFragment()
        {
            @Override
            protected String getTitle()
            {
                return getString(R.string.passcode_off_dialog_title);
            }

            @Override
            protected String getMessage()
            {
                return getString(R.string.passcode_off_dialog_text);
            }

            @Override
            protected void initPositiveButton(TextView button)
            {
                button.setText(R.string.passcode_dialog_proceed);
                button.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        getApplicationInstance().clearSession();

                        getMainActivity().launchLoginActivity(105);

                        getDialog().dismiss();
                    }
                });
            }

            @Override
            protected void initNegativeButton(TextView button)
            {
                button.setText(R.string.passcode_dialog_cancel);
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
}
