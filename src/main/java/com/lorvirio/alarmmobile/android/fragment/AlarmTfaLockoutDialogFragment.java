/*
 * Shows a non-cancelable lockout notice whose message and support phone number come from the
 * subclass. The dial button dismisses the dialog, notifies the subclass through
 * positiveButtonPressed, and then opens the phone dialer with that number filled in. The close
 * button dismisses the dialog and notifies the subclass through negativeButtonPressed.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.AlarmMobile;
import com.lorvirio.alarmmobile.android.vivint.R;

abstract public class AlarmTfaLockoutDialogFragment extends AlarmDialogFragment
{
    @Override
    protected String getTitle()
    {
        return getString(R.string.tfa_lockout_dialog_title);
    }

    protected abstract String getMessageText();

    @Override
    protected String getMessage()
    {
        // The subclass text goes into the base dialog's standard message area rather than into a
        // custom view.
        return getMessageText();
    }

    @Override
    protected void initPositiveButton(TextView button)
    {
        button.setText(R.string.tfa_lockout_dialog_dial);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getDialog().dismiss();
                // The subclass is notified before the dialer starts, while this fragment can still
                // call startActivity.
                positiveButtonPressed();

                Intent intent = new Intent(Intent.ACTION_DIAL);
                // The number is appended unchanged after "tel:", and ACTION_DIAL only fills in the
                // dialer, so the user still places the call.
                intent.setData(Uri.parse("tel:" + getPhoneNumber()));
                startActivity(intent);
            }
        });
    }

    protected abstract String getPhoneNumber();
    protected abstract void positiveButtonPressed();

    @Override
    protected abstract AlarmMobile getApplicationInstance();

    @Override
    protected void initNegativeButton(TextView button)
    {
        button.setText(R.string.tfa_lockout_dialog_close);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getDialog().dismiss();
                negativeButtonPressed();
            }
        });
    }

    @Override
    protected boolean getCancelable()
    {
        return false;
    }

    protected abstract void negativeButtonPressed();
}
