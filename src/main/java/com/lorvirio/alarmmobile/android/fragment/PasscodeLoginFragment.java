/*
 * Asks the user for their account password and checks it with a login-with-session request. The
 * click handler rejects an empty field with a toast; otherwise it shows a progress dialog that
 * cannot be canceled and queues the request. PasscodeLoginListener acts on the result code and
 * dismisses the dialog when the request finishes. On success it hides the keyboard, stores the
 * returned seamless login token, marks SUCCESS in the fragment results if a results bundle exists,
 * and closes the fragment.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.lorvirio.alarmmobile.android.permission.NoPermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.util.StringUtils;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseMainActivityTokenRequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.LoginWithSessionRequest;
import com.lorvirio.alarmmobile.android.webservice.request.RequestFactory;
import com.lorvirio.alarmmobile.android.webservice.response.LoginWithSessionResponse;

public class PasscodeLoginFragment extends AlarmFragment
{
    private EditText mPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.passcode_login_fragment, container, false);
        mPassword = (EditText)view.findViewById(R.id.passcode_login_password);
        final Button loginButton = (Button)view.findViewById(R.id.passcode_login_button);

        mPassword.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // The main activity's footer image is hidden while the password field has focus
                // and shown again when focus leaves.
                toggleFooter(hasFocus);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only an empty string is rejected; whitespace-only text is sent as typed.
                if (mPassword.getText().toString().isEmpty())
                {
                    showToastFromBackground(getResources().getString(R.string.passcode_toast_empty_password));
                }
                else
                {
                    final Bundle args = new Bundle();
                    args.putInt("MSG_RESOURCE_ID", R.string.login_progress_dialog_logging_in_message);
                    // The dialog cannot be canceled, so it stays until doRequestFinished dismisses
                    // it.
                    args.putBoolean("CANCELABLE", false);

                    AlarmProgressDialogFragment dialog = new AlarmProgressDialogFragment();
                    dialog.setArguments(args);

                    showFragmentDialog(dialog);

                    // The request carries the selected customer id, the app version code, the
                    // culture string and the typed password.
                    LoginWithSessionRequest request =
                            RequestFactory.createLoginWithSessionRequest(getMainActivity(), getSelectedCustomerId(),
                                    getApplicationInstance().getVersionCode(),
                                    StringUtils.buildCultureString(getApplicationInstance()), mPassword.getText().toString());
                    request.setListener(new PasscodeLoginListener(request));
                    getApplicationInstance().getRequestProcessor().queueRequest(request);
                }
            }
        });

        return view;
    }

    @Override
    public PermissionsChecker getPermissionsChecker()
    {
        return new NoPermissionsChecker();
    }

    @Override
    public boolean hasTitle()
    {
        return true;
    }

    @Override
    public int getTitleResource()
    {
        return R.string.menu_passcode;
    }

    private void toggleFooter(boolean hasFocus)
    {
        if (hasFocus)
        {
            getMainActivity().getFooterImage().setVisibility(View.GONE);
        }
        else
        {
            getMainActivity().getFooterImage().setVisibility(View.VISIBLE);
        }
    }

    private class PasscodeLoginListener extends
            BaseMainActivityTokenRequestListener<LoginWithSessionResponse>
    {
        public PasscodeLoginListener(LoginWithSessionRequest request)
        {
            super(PasscodeLoginFragment.this.getApplicationInstance(),
                    PasscodeLoginFragment.this.getMainActivity(), request);
        }

        @Override
        protected void notifyTokenValid(LoginWithSessionResponse response)
        {
            // Any code other than 0, 1 or 4 falls through to the generic error toast, and only 0
            // closes the fragment.
            switch (response.getLoginResult())
            {
                // Success
                case 0:
                    InputMethodManager imm =
                            (InputMethodManager)getMainActivity().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    // The keyboard is closed before finishing, using the password field's window
                    // token.
                    imm.hideSoftInputFromWindow(mPassword.getApplicationWindowToken(), 0);

                    getApplicationInstance().getSessionInfoAdapter()
                            .setSeamlessLoginToken(response.getSeamlessLoginToken());

                    final Bundle results = getFragmentResults();

                    // Results are written only when a bundle already exists; without one the
                    // fragment still finishes but reports nothing.
                    if (results != null)
                    {
                        results.putBoolean("SUCCESS", true);
                        setFragmentResults(results);
                    }

                    finishFragment();
                    break;
                // Bad credentials
                case 1:
                    showToastFromBackground(R.string.passcode_login_dialog_bad_credentials);
                    break;
                // Locked out
                case 4:
                    showToastFromBackground(R.string.login_dialog_locked_out);
                    break;
                default:
                    showToastFromBackground(R.string.login_dialog_error);
                    break;
            }
        }

        @Override
        protected void doRequestFinished()
        {
            // Runs when the request ends and closes the progress dialog shown on click.
            PasscodeLoginFragment.this.dismissActiveDialog();
        }
    }
}
