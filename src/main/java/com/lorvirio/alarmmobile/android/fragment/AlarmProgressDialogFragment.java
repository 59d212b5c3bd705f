/*
 * Builds an AlertDialog around an inflated spinner layout, with its message and cancelability
 * taken from the fragment arguments. onCreate runs before onCreateDialog, so the cancelable flag
 * set there is already in place when the dialog's touch-outside behaviour is set from it.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.vivint.R;

/**
 * Modal progress dialog: a spinner with a message. It is shown while logging in, during seamless
 * login and during passcode login, and closed by its host with dismissActiveDialog().
 *
 * Arguments: "MSG_RESOURCE_ID" (int, string resource of the message) and "CANCELABLE" (boolean).
 * It may be hosted by any activity, so it never casts its host.
 */
public class AlarmProgressDialogFragment extends DialogFragment {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Missing arguments or a missing key leave the dialog non-cancelable, so the back key does
        // not close it.
        setCancelable(args != null && args.getBoolean("CANCELABLE", false));
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Inflated without a parent because setView supplies the container, which is why the
        // InflateParams lint check is suppressed.
        final View body = LayoutInflater.from(getActivity()).inflate(R.layout.alarm_progress_dialog_fragment, null, false);

        TextView message = (TextView) body.findViewById(R.id.alarm_progress_dialog_message);

        Bundle args = getArguments();
        int messageResId = args != null ? args.getInt("MSG_RESOURCE_ID", 0) : 0;
        // 0 is never a valid resource id, so it means "no message", and the text view is removed
        // from the layout instead of showing empty text.
        if (messageResId != 0) {
            message.setText(messageResId);
        } else {
            message.setVisibility(View.GONE);
        }

        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(body).create();
        // isCancelable() returns the flag set in onCreate, so tapping outside closes the dialog
        // only when CANCELABLE was true.
        dialog.setCanceledOnTouchOutside(isCancelable());
        return dialog;
    }
}
