/*
 * Builds the two-factor sign-in dialog on top of AlarmDialogFragment: a title, a message from the
 * subclass, a code entry field and a link that asks the server to send a new code. Subclasses
 * supply the customer id, the context, the application instance and the listeners that handle each
 * request's response. This class only builds the requests and queues them on the application's
 * request processor. The code field is captured when getCustomView inflates the layout and is read
 * later by the submit button, so the custom view must be built before submit is pressed.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.AlarmMobile;
import com.lorvirio.alarmmobile.android.util.VersionUtils;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.request.RequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.SendTwoFactorCodeRequest;
import com.lorvirio.alarmmobile.android.webservice.request.SubmitTwoFactorChallengeCodeRequest;
import com.lorvirio.alarmmobile.android.webservice.response.SendTwoFactorCodeResponse;
import com.lorvirio.alarmmobile.android.webservice.response.SubmitTwoFactorChallengeCodeResponse;

/**
 * Dialog builder class for TFA sign-in.
 */
abstract public class AlarmTfaDialogFragment extends AlarmDialogFragment
{
    /**
     * Assigned in getCustomView and read by the submit handler, so it stays null until the custom
     * view has been inflated.
     */
    private EditText mCode;

    @Override
    protected String getTitle()
    {
        return getString(R.string.tfa_dialog_title);
    }

    protected abstract String getMessageText();

    @Override
    protected View getCustomView()
    {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.tfa_confirmation_dialog, null);

        mCode = (EditText)v.findViewById(R.id.tfa_dialog_code);
        final TextView missingCode = (TextView)v.findViewById(R.id.tfa_dialog_missing_code);

        final TextView message = (TextView)v.findViewById(R.id.tfa_dialog_message);
        message.setText(getMessageText());
        // The missing-code string is passed through Html.fromHtml, so markup in the resource shows
        // as styled text in the link.
        missingCode.setText(Html.fromHtml(getString(R.string.tfa_dialog_missing_code)));

        missingCode.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Asking for a new code leaves the dialog open, so the user can type the new code
                // into the same field.
                SendTwoFactorCodeRequest request = new SendTwoFactorCodeRequest(getCustomerId());
                request.setListener(getSendTfaCodeListener(request));
                getApplicationInstance().getRequestProcessor().queueRequest(request);
            }
        });

        return v;
    }

    protected abstract int getCustomerId();

    @Override
    protected void initPositiveButton(TextView button)
    {
        button.setText(R.string.tfa_dialog_submit);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final String code = mCode.getText().toString();
                // The field text is sent as typed, with no trimming or empty check, together with
                // the device's two-factor id and model from VersionUtils.
                final SubmitTwoFactorChallengeCodeRequest request = new SubmitTwoFactorChallengeCodeRequest(getCustomerId(), code, VersionUtils.getTfaUid(getContext()), true, VersionUtils.getModel());
                request.setListener(getSubmitTfaCodeListener(request));
                getApplicationInstance().getRequestProcessor().queueRequest(request);

                // The dialog is dismissed right after the request is queued, so the result is
                // handled only by the listener from getSubmitTfaCodeListener.
                getDialog().dismiss();
            }
        });
    }

    @Override
    protected abstract AlarmMobile getApplicationInstance();

    public abstract Activity getContext();

    protected abstract RequestListener<SendTwoFactorCodeResponse> getSendTfaCodeListener(SendTwoFactorCodeRequest request);

    protected abstract RequestListener<SubmitTwoFactorChallengeCodeResponse> getSubmitTfaCodeListener(SubmitTwoFactorChallengeCodeRequest request);

    @Override
    protected void initNegativeButton(TextView button)
    {
        button.setText(R.string.generic_dialog_cancel_button_negative);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog is dismissed before negativeButtonPressed runs, so the subclass
                // reacts with the dialog already closed.
                getDialog().dismiss();
                negativeButtonPressed();
            }
        });
    }

    @Override
    protected boolean getCancelable()
    {
        // Returning false blocks back-press and outside-touch cancellation, so only the submit and
        // cancel buttons close the dialog.
        return false;
    }

    protected abstract void negativeButtonPressed();
}
