/*
 * Token-request listener for any BaseActivity that turns each token failure into a UI action.
 * Permission, seamless-login, session and version failures open the login activity with codes 102,
 * 101, 100 and 103. Server errors show a toast. Unexpected errors are checked against
 * connectivity: with no connection the request queue is cleared, the request is retried once after
 * five seconds on a background thread, and a later failure shows a non-cancelable dialog offering
 * a manual retry. Unexpected errors while connected only show a toast.
 */
package com.lorvirio.alarmmobile.android.webservice.listener;

import android.view.View;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.AlarmMobile;
import com.lorvirio.alarmmobile.android.activity.BaseActivity;
import com.lorvirio.alarmmobile.android.fragment.AlarmDialogFragment;
import com.lorvirio.alarmmobile.android.util.Connectivity;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.request.BaseTokenRequest;
import com.lorvirio.alarmmobile.android.webservice.response.BaseResponse;

public abstract class  BaseLoggedInActivityTokenRequestListener<T extends BaseResponse> extends BaseTokenRequestListener<T> {
    
    private BaseActivity mActivity;
    /**
     * Allows one automatic retry for the life of this listener; after it is set, connection
     * failures go to the dialog.
     */
    private boolean mHasRetried;
    
    public BaseLoggedInActivityTokenRequestListener(AlarmMobile applicationInstance, BaseActivity activity, BaseTokenRequest<T> request) {
        super(applicationInstance, request);
        mActivity = activity;
        mHasRetried = false;
    }
    
    @Override
    protected void notifyInsufficientPermissions() {
        BaseActivity.launchLoginActivity(mActivity, 102);
    }
    
    @Override
    protected void notifyUnexpectedError() {
        // Counts as a connection problem when the device reports no network or the base class's
        // hasNoConnection returns true.
        if (mActivity != null && (!Connectivity.isConnected(mActivity) || hasNoConnection())) {
            // Pending requests are dropped before this one is retried.
            mActivity.getApplicationInstance().getRequestProcessor().clearQueue();
            if (!mHasRetried) {
                mHasRetried = true;
                //wait 5 seconds and retry request
                new Thread(new Runnable() {
                    // The sleep runs on a new thread rather than the caller's; an interrupt only
                    // ends the wait early, and the retry still happens.
                    public void run() {
                        try {
                            Thread.sleep(5000);
                        }
                        catch (InterruptedException e) {
                        }
                        retryRequest();
                    }
                }).start();
            }
            else {
                // Later failures ask the user instead; Retry does not reset mHasRetried, so
                // another failure comes back to this dialog.
                mActivity.showFragmentDialog(new AlarmDialogFragment() {

                    @Override
                    protected String getMessage() {
                        return mActivity.getString(R.string.alert_dialog_no_connection);
                    }

                    @Override
                    protected void initPositiveButton(TextView positiveButton) {
                        positiveButton.setText(R.string.launch_retry_seamless_login_button_positive);
                        positiveButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                retryRequest();
                                getDialog().dismiss();
                            }

                        });
                    }

                    @Override
                    protected void initNegativeButton(TextView negativeButton) {
                        negativeButton.setText(R.string.generic_dialog_dismiss);
                        negativeButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                getDialog().dismiss();
                            }

                        });

                    }

                    // Returns false so the dialog is not cancelable; it is closed from the button
                    // handlers.
                    @Override
                    protected boolean getCancelable() {
                        return false;
                    }

                });
            }
        }
        else {
            // Connected but failed: only a toast with error code 5, and no retry.
            mActivity.showToastFromBackground(mActivity.getString(R.string.alert_dialog_request_failed) + " (Error code: 5)");
        }
    }
    
    @Override
    protected void notifySeamlessLoginFailed() {
        BaseActivity.launchLoginActivity(mActivity, 101);
    }

    @Override
    protected void notifyServerError() {
        mActivity.showToastFromBackground(mActivity.getString(R.string.generic_dialog_token_error) + " (Error code: 9)");
    }

    @Override
    protected void notifySessionExpired() {
        BaseActivity.launchLoginActivity(mActivity, 100);       
    }

    @Override
    protected void notifyVersionTooOld(String newVersionDownloadUrl) {
        // Only this code carries the new version's download URL to the login activity.
        BaseActivity.launchLoginActivity(mActivity, 103, newVersionDownloadUrl);
    }
}
