/*
 * Token-request listener bound to MainActivity that handles token failures, connection retries and
 * two-factor authentication after seamless login. Failures map to login launches or toasts.
 * Unexpected errors without connectivity clear the queue and go to handleNoConnection, which
 * retries once after five seconds and then shows a retry dialog, or runs the cancel hook when the
 * task is in the background. When postSeamlessLogin reports two-factor in progress, the
 * application is flagged and a code dialog is shown. Its requests use the two inner listeners,
 * which resume the original post-login path, show the prompt again, show a lockout dialog or log
 * the user out.
 */
package com.lorvirio.alarmmobile.android.webservice.listener;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.AlarmMobile;
import com.lorvirio.alarmmobile.android.activity.MainActivity;
import com.lorvirio.alarmmobile.android.fragment.AlarmDialogFragment;
import com.lorvirio.alarmmobile.android.fragment.AlarmTfaDialogFragment;
import com.lorvirio.alarmmobile.android.fragment.AlarmTfaLockoutDialogFragment;
import com.lorvirio.alarmmobile.android.util.Connectivity;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.request.BaseTokenRequest;
import com.lorvirio.alarmmobile.android.webservice.request.RequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.SendTwoFactorCodeRequest;
import com.lorvirio.alarmmobile.android.webservice.request.SubmitTwoFactorChallengeCodeRequest;
import com.lorvirio.alarmmobile.android.webservice.response.BaseResponse;
import com.lorvirio.alarmmobile.android.webservice.response.SendTwoFactorCodeResponse;
import com.lorvirio.alarmmobile.android.webservice.response.SubmitTwoFactorChallengeCodeResponse;

import java.util.logging.Logger;

public abstract class BaseMainActivityTokenRequestListener<T extends BaseResponse> extends BaseTokenRequestListener<T> {

   /**
    * Shared by both inner listeners to log two-factor statuses they do not recognize.
    */
   private static final Logger log = Logger.getLogger(BaseMainActivityTokenRequestListener.class.getCanonicalName());

   private MainActivity mActivity;
    /**
     * One automatic retry per listener instance; see handleNoConnection.
     */
    private boolean mHasRetried;
    
    public BaseMainActivityTokenRequestListener(AlarmMobile application, MainActivity activity, BaseTokenRequest<T> request) {
        super(application, request);
        mActivity = activity;
        mHasRetried = false;
    }

    @Override
    protected void notifyInsufficientPermissions() {
        // Code 102 here; the other login launches use 100 for an expired session, 101 for a failed
        // seamless login, 103 with a URL for an old version, and 105 for leaving two-factor.
        mActivity.launchLoginActivity(102);
    }

    @Override
    protected void notifyUnexpectedError() {
        // Counts as a connection problem when the device reports no network or the base class's
        // hasNoConnection returns true.
        if (mActivity != null && (!Connectivity.isConnected(mActivity) || hasNoConnection())) {
            mActivity.getApplicationInstance().getRequestProcessor().clearQueue();
            handleNoConnection();
        }
        else {
            // Connected failure: a toast with error code 6, then refreshing is cleared and the
            // cancel hook runs, as if the retry dialog had been dismissed.
            mActivity.showToastFromBackground(mActivity.getString(R.string.alert_dialog_request_failed) + " (Error code: 6)");
            clearRefreshing();
            onDialogCanceled();
        }
    }

    @Override
    protected void notifySeamlessLoginFailed() {
        mActivity.launchLoginActivity(101);
        
    }

    @Override
    protected void notifyServerError() {
        // Server errors only show a toast with code 10; refreshing is not cleared and nothing is
        // retried.
        mActivity.showToastFromBackground(mActivity.getString(R.string.generic_dialog_token_error) + " (Error code: 10)");
    }

    @Override
    protected void notifySessionExpired() {
        mActivity.launchLoginActivity(100);
    }

    @Override
    protected void notifyVersionTooOld(String newVersionDownloadUrl) {
        mActivity.launchLoginActivity(103, newVersionDownloadUrl);
    }
    
    @Override
    protected void postSeamlessLogin(boolean tfaInProgress, boolean tfaError, String message) {
        // tfaError is checked before tfaInProgress. For example, (true, true, msg) shows msg as a
        // toast and logs out without showing the code dialog.
        if (tfaError) {
            mActivity.showToastFromBackground(message);
            logoutFromTfa();
        }
        else if (tfaInProgress) {
            // The queue is emptied and the application flagged before the code dialog appears; a
            // submit result of status 0 clears the flag again.
            mActivity.getApplicationInstance().getRequestProcessor().clearQueue();
            mActivity.getApplicationInstance().setTfaInProgress(true);
            mActivity.showFragmentDialog(createTfaConfirmationDialog(message));
        }
        else {
            // Neither flag is set, so the base class's normal post-login path runs with no
            // message.
            super.postSeamlessLogin(false, false, null);
        }
    }

   /**
    * Swaps the activity used by later handlers, and by dialogs and inner listeners built from this
    * listener afterwards.
    */
   public void updateActivityReference(MainActivity context) {
       mActivity = context;
   }

   protected void handleNoConnection() {
      // Captured before the wait, so the progress indicator is restarted on retry only if it was
      // showing when the failure arrived.
      final boolean animating = isProgressIndicatorShowing();
      
      if (!mHasRetried) {
         // Registered with the application while the retry is pending, and set back to null once
         // the automatic retry is used up.
         mActivity.getApplicationInstance().setActiveListener(this);
         
         mHasRetried = true;
         //wait 5 seconds and retry request
         new Thread(new Runnable() {
            // Runs on a new thread so the five-second sleep does not block the caller; an
            // interrupt shortens the wait, but the retry still happens.
            public void run() {
               try {
                  Thread.sleep(5000);
               }
               catch (InterruptedException e) {}
               if (animating) {
                  restartProgressIndicator();
               }
               retryRequest();
            }
        }).start();
      }
      else {
         // Second failure: this listener stops being the active one and refreshing is cleared
         // before the user is asked.
         mActivity.getApplicationInstance().setActiveListener(null);
         clearRefreshing();
         // The dialog is shown only while the app is in the foreground; otherwise the cancel hook
         // runs directly, as Dismiss would.
         if (!mActivity.getApplicationInstance().isTaskInBackground()) {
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
                        // A manual retry does not reset mHasRetried, so a further failure comes
                        // straight back to this branch.
                        if (animating) {
                           restartProgressIndicator();
                        }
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
                        onDialogCanceled();
                        getDialog().dismiss();
                     }
                     
                  });
                  
               }
               
               @Override
               protected boolean getCancelable() {
                  // Returns false so the dialog is not cancelable; it closes through the button
                  // handlers.
                  return false;
               }
               
            });
         }
         else {
            onDialogCanceled();
         }
      }
   }
   
   protected boolean isProgressIndicatorShowing() {
      return mActivity.isProgressIndicatorShowing();
   }
   
   protected void clearRefreshing() {
      // The active content fragment may be null, and then nothing is cleared.
      if (mActivity.getActiveContentFragment() != null) {
         mActivity.getActiveContentFragment().clearRefreshing();   
      }
   }
   
   protected void restartProgressIndicator() {
      mActivity.showProgressIndicator(true);
   }

   protected void onDialogCanceled() {
      //default no-op, sub class can override if necessary
   }
   
   /**
    * Shared by every two-factor exit path: ends the session, clears the selected thermostat and
    * dashboard position, then opens login with code 105.
    */
   private void logoutFromTfa() {
       mActivity.getApplicationInstance().clearSession();
       mActivity.clearSelectedThermostat();
       mActivity.clearDashboardPosition();
       mActivity.launchLoginActivity(105);
   }
   
   /**
    * The prompt text is captured so that a wrong code (status 1) can show a new dialog with the
    * same text.
    */
   private AlarmDialogFragment createTfaConfirmationDialog(final String messageText) {
       return new AlarmTfaDialogFragment() {
           @Override
           public Activity getContext() {
               return mActivity;
           }

           @Override
           protected AlarmMobile getApplicationInstance() {
               return mActivity.getApplicationInstance();
           }
           
           @Override
           protected int getCustomerId() {
               // Looked up on each call from the selected customer session stored in preferences.
               return getApplicationInstance().getCustomerPermissionsPreferencesAdapter().getSelectedCustomerSessionInfo().getCustomerId();
           }

           @Override
           protected String getMessageText() {
               return messageText;
           }

           @Override
           protected void negativeButtonPressed() {
               logoutFromTfa();
           }

           @Override
           protected RequestListener<SubmitTwoFactorChallengeCodeResponse> getSubmitTfaCodeListener(SubmitTwoFactorChallengeCodeRequest request) {
               // Each submit gets a new listener that carries the original prompt text.
               return new SubmitTwoFactorChallengeCodeRequestListener(request, messageText);
           }

           @Override
           protected RequestListener<SendTwoFactorCodeResponse> getSendTfaCodeListener(SendTwoFactorCodeRequest request) {
               return new SendTwoFactorCodeRequestListener(request);
           }   
       };
   }
   
   /**
    * Either button on the lockout dialog logs the user out.
    */
   private AlarmDialogFragment createLockedOutDialog(final String message, final String phoneNumber){
       return new AlarmTfaLockoutDialogFragment() {
           
           @Override
           protected AlarmMobile getApplicationInstance() {
               return mActivity.getApplicationInstance();
           }

           @Override
           protected String getMessageText() {
               return message;
           }

           @Override
           protected String getPhoneNumber() {
               return phoneNumber;
           }

           @Override
           protected void positiveButtonPressed() {
               logoutFromTfa();
           }

           @Override
           protected void negativeButtonPressed() {
               logoutFromTfa();
               
           }
       };
   }

   /**
    * Inner listeners extend this class and so inherit its failure and retry handling. Because
    * mActivity is private to the base class, each mActivity reference inside them resolves to the
    * enclosing listener's field.
    */
   private class SendTwoFactorCodeRequestListener extends BaseMainActivityTokenRequestListener<SendTwoFactorCodeResponse> {

       public SendTwoFactorCodeRequestListener(SendTwoFactorCodeRequest request) {
           super(mActivity.getApplicationInstance(), mActivity, request);
       }

       @Override
       protected void doRequestFinished() {

       }

       @Override
       protected void notifyTokenValid(SendTwoFactorCodeResponse response) {
           // Status 1 only shows the message as a toast, 2 shows the lockout dialog with the
           // returned phone number, and 3 shows a toast and logs out.
           switch(response.getTwoFactorStatus()) {
               case 1: {
                   mActivity.showToastFromBackground(response.getMessage());
               }
               break;
               case 2: {
                   mActivity.showFragmentDialog(createLockedOutDialog(response.getMessage(), response.getPhoneNumber()));
               }
               break;
               // Unknown statuses are logged and then fall through into case 3; for example,
               // status 7 logs a severe message, shows a toast and returns to login.
               default:
                   log.severe("Unexpected TFA status in SendTwoFactorCodeRequestListener, status=" + response.getTwoFactorStatus());
               case 3: {
                   // Toast a message and throw them out.
                   mActivity.showToastFromBackground(response.getMessage());
                   logoutFromTfa();
               }
               break;
           }
       }
   }

   private class SubmitTwoFactorChallengeCodeRequestListener extends BaseMainActivityTokenRequestListener<SubmitTwoFactorChallengeCodeResponse> {
       private String mmMessageText;
       public SubmitTwoFactorChallengeCodeRequestListener(SubmitTwoFactorChallengeCodeRequest request, String messageText) {
           super(mActivity.getApplicationInstance(), mActivity, request);
           mmMessageText = messageText;
       }

       @Override
       protected void doRequestFinished() {
       }

       @Override
       protected void notifyTokenValid(SubmitTwoFactorChallengeCodeResponse response) {
           // Status 0 clears the in-progress flag and calls the enclosing listener's inherited
           // postSeamlessLogin, so the original request that hit two-factor continues, not this
           // submit request.
           switch(response.getTwoFactorStatus()) {
               case 0: {
                   // Notate the change and proceed as normal.
                   mActivity.getApplicationInstance().setTfaInProgress(false);
                   BaseMainActivityTokenRequestListener.super.postSeamlessLogin(false, false, null);
               }
               break;
               case 1: {
                   // Show the message and ask for the code again.
                   mActivity.showToastFromBackground(response.getMessage());
                   // A wrong code opens a new code dialog with the original prompt kept in
                   // mmMessageText.
                   mActivity.showFragmentDialog(createTfaConfirmationDialog(mmMessageText));
               }
               break;
               case 2: {
                   mActivity.showFragmentDialog(createLockedOutDialog(response.getMessage(), response.getPhoneNumber()));
               }
               break;
               default:
                   // Unknown statuses fall through into case 3 after logging, so they also show a
                   // toast and log the user out.
                   log.severe("Unexpected TFA status in SubmitTwoFactorChallengeCodeRequestListener, status=" + response.getTwoFactorStatus());
               case 3: {
                   // Toast a message and throw them out.
                   mActivity.showToastFromBackground(response.getMessage());
                   logoutFromTfa();
               }
               break;
           }
       }
   }
}
