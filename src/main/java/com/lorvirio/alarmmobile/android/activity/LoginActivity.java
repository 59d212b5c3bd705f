/*
 * Runs sign-in and picks a path on every resume. With no session and no seamless token it shows
 * the credential form, with only a seamless token it queues a seamless login, with a pending
 * two-factor step it shows the code dialog again, and with a live session it forwards to
 * MainActivity. Form logins run through a LoginSequenceHandler that reports to LoginListener,
 * while seamless logins report to LaunchSeamlessLoginRequestListener. Both paths share the
 * mLoginInProgress and mDialogVisible flags and end in launchMenuActivity. After success,
 * performUpdateCheck compares stored and installed version data to decide on push re-registration
 * and which intro screens MainActivity gets.
 */
package com.lorvirio.alarmmobile.android.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvirio.alarmmobile.android.AlarmMobile;
import com.lorvirio.alarmmobile.android.AlarmMobileSettings;
import com.lorvirio.alarmmobile.android.database.SessionInfoAdapter;
import com.lorvirio.alarmmobile.android.fragment.AlarmDialogFragment;
import com.lorvirio.alarmmobile.android.fragment.AlarmProgressDialogFragment;
import com.lorvirio.alarmmobile.android.fragment.AlarmTfaDialogFragment;
import com.lorvirio.alarmmobile.android.fragment.AlarmTfaLockoutDialogFragment;
import com.lorvirio.alarmmobile.android.util.StringUtils;
import com.lorvirio.alarmmobile.android.util.VersionUtils;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseLoggedInActivityTokenRequestListener;
import com.lorvirio.alarmmobile.android.webservice.listener.GCMRegistrationChecker;
import com.lorvirio.alarmmobile.android.webservice.listener.LoginSequenceHandler;
import com.lorvirio.alarmmobile.android.webservice.listener.LoginSequenceListener;
import com.lorvirio.alarmmobile.android.webservice.listener.SeamlessLoginRequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.RequestFactory;
import com.lorvirio.alarmmobile.android.webservice.request.RequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.SeamlessLoginNewRequest;
import com.lorvirio.alarmmobile.android.webservice.request.SendTwoFactorCodeRequest;
import com.lorvirio.alarmmobile.android.webservice.request.SubmitTwoFactorChallengeCodeRequest;
import com.lorvirio.alarmmobile.android.webservice.request.SubscribeToPushNotificationsRequest;
import com.lorvirio.alarmmobile.android.webservice.request.UpdatePushDeviceTokenRequest;
import com.lorvirio.alarmmobile.android.webservice.response.LoginNewResponse;
import com.lorvirio.alarmmobile.android.webservice.response.SeamlessLoginNewResponse;
import com.lorvirio.alarmmobile.android.webservice.response.SendTwoFactorCodeResponse;
import com.lorvirio.alarmmobile.android.webservice.response.SubmitTwoFactorChallengeCodeResponse;
import com.lorvirio.alarmmobile.android.webservice.response.SubscribeToPushNotificationsResponse;
import com.lorvirio.alarmmobile.android.webservice.response.UpdatePushDeviceTokenResponse;

import java.net.URLDecoder;
import java.util.Locale;
import java.util.logging.Logger;

/**
 * Implements DeviceNotSubscribedListener so that a GCMRegistrationChecker built with this activity
 * can call onDeviceNotSubscribed, which drops any pending registration receiver.
 */
public class LoginActivity extends BaseActivity implements GCMRegistrationChecker.DeviceNotSubscribedListener {

    private static final Logger log = Logger.getLogger(LoginActivity.class.getCanonicalName());

    /**
     * True while a dialog shown by this activity is on screen. onBackPressed lets back through
     * when it is set, and init dismisses the active dialog when it is set.
     */
    private boolean mDialogVisible;
    /**
     * Guards against a second concurrent login. It is set when the login button or seamlessLogin
     * starts a request, and cleared by every result path and by launchMenuActivity.
     */
    private boolean mLoginInProgress;
    /**
     * The next three flags are written only by performUpdateCheck; they feed the push
     * re-registration choice and the SHOW_WHATS_NEW and SHOW_TUTORIAL extras.
     */
    private boolean mUpdated = false;
    private boolean mToRedesign = false;
    private boolean mToNewMajorRev = false;

    /**
     * The most recent launch intent, from onCreate or onNewIntent. launchMenuActivity forwards its
     * deep-link extras and then resets them on this object.
     */
    private Intent mLatestIntent;
    /**
     * Set once MainActivity has been started, so repeated launchMenuActivity calls start it only
     * once and onSaveInstanceState stops saving the form. onPostResume clears it.
     */
    private boolean mLaunchingMenu;

    /**
     * Set by action code 105 and cleared when the login button starts a login; while set, action
     * code 100 shows no token-expired toast.
     */
    private boolean mUserLoggedOutByButton = false;

    /**
     * Form values restored from the saved instance state; init copies them into the views, and
     * launchMenuActivity nulls them.
     */
    private String mUsername = null;
    private String mPassword = null;
    private boolean mKeepMeLoggedIn = false;

    /**
     * Re-read from SessionInfoAdapter on every onPostResume; an empty value means there is no
     * seamless login path.
     */
    private String mSeamlessLoginToken;
    /**
     * Set by action code 106 and cleared at the end of each onPostResume, so it affects exactly
     * one resume: with a session present, a progress dialog is shown instead of launching
     * MainActivity.
     */
    private boolean mRefreshingLoginParams;
    /**
     * The seamless listener in use. Two-factor success calls finishSeamlessLogin on it, and
     * onDestroy marks it as exiting.
     */
    private LaunchSeamlessLoginRequestListener mLastSeamlessListener;

    /**
     * Also stored on the application instance so that a recreated activity can fetch it again and
     * rebind it with updateActivityReference.
     */
    private LoginSequenceHandler mLoginSequenceHandler;

    private EditText mEditTextUsername;
    private EditText mEditTextPassword;
    private CheckBox mChkKeepMeLoggedIn;

    /**
     * Created by initGcmRegistrationReceiver and nulled by unregisterGcmRegistrationReceiver.
     */
    private BroadcastReceiver mGcmRegistrationReceiver;

    // ================ LIFECYCLE METHODS ================

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // themeApplication has an empty body.
        themeApplication();
        mLatestIntent = getIntent();

        mLoginInProgress = false;
        mDialogVisible = false;
        mLastSeamlessListener = null;

        // Clears image caches and the saved dashboard and thermostat selections so a new login
        // starts without state left from an earlier session.
        getApplicationInstance().getEnergyUsageImageDownloader().clearCache();
        getApplicationInstance().getImageDownloader().clearCache();
        getApplicationInstance().getSessionInfoAdapter().clearDashboardPosition();
        getApplicationInstance().getSessionInfoAdapter().clearSelectedThermostat();

        // Only restores the fields; the views do not exist until init runs, and init copies these
        // values in.
        if (savedInstanceState != null) {
            mUsername = savedInstanceState.getString("USERNAME");
            mPassword = savedInstanceState.getString("PASSWORD");
            mKeepMeLoggedIn = savedInstanceState.getBoolean("KEEP_ME_LOGGED_IN");

        }

    }

    @Override
    protected void onPostResume() {

        super.onPostResume();
        // Reset so that coming back to this activity can launch MainActivity again.
        mLaunchingMenu = false;

        // A finishing activity, for example after action code 104, neither builds UI nor starts a
        // login.
        if (!isFinishing()) {
            String sessionToken = getApplicationInstance().getRequestProcessor().getSessionToken();
            getApplicationInstance().getSessionInfoAdapter().clearDashboardPosition();
            getApplicationInstance().getSessionInfoAdapter().clearSelectedThermostat();
            mSeamlessLoginToken = getApplicationInstance().getSessionInfoAdapter().getSeamlessLoginToken();

            // Session token empty: take the seamless path if a seamless token exists, otherwise
            // show the form. Session token present: re-show the two-factor dialog if one is
            // pending, otherwise continue to the menu.
            if (StringUtils.isNullOrEmpty(sessionToken)) {
                if (StringUtils.isNullOrEmpty(mSeamlessLoginToken)) {
                    log.fine("No session or seamless login token found, initializing UI");
                    init();
                } else {
                    log.fine("No session found, but seamless login token found, performing seamless login");
                    seamlessLogin();
                }
            } else if (getApplicationInstance().isTfaInProgress()) {
                log.fine("Resuming session with 2FA in progress, showing dialog");

                // An empty seamless token means the pending two-factor step came from a form
                // login, so the handler kept on the application is reattached to this possibly new
                // activity.
                if (StringUtils.isNullOrEmpty(mSeamlessLoginToken)) {
                    mLoginSequenceHandler = getApplicationInstance().getLoginSequenceHandler();
                    mLoginSequenceHandler.updateActivityReference(this);

                    // The saved response supplies the customer id and instructions needed to
                    // rebuild the same code dialog.
                    LoginNewResponse savedResponse = mLoginSequenceHandler.getSavedLoginNewResponse();

                    showFragmentDialog(createTfaConfirmationDialog(
                            false,
                            savedResponse.getDefaultCustomerId(),
                            savedResponse.getTfaInstructionsText()));
                } else {
                    // Wraps the listener stored on the application through the copying
                    // constructor, so the earlier seamless state carries over while callbacks now
                    // reach this instance.
                    mLastSeamlessListener = new LaunchSeamlessLoginRequestListener(
                            getApplicationInstance().getSeamlessLoginRequestListener());

                    showFragmentDialog(createTfaConfirmationDialog(
                            true,
                            mLastSeamlessListener.getDefaultCustomerId(),
                            mLastSeamlessListener.getTfaInstructions()));
                }
            } else {
                if (mRefreshingLoginParams) {
                    log.fine("Session token found, but login params are being refreshed");
                    displayLoginProgressDialog();
                } else {
                    log.fine("Found session in memory, launching MainActivity");
                    launchMenuActivity();
                }
            }
        }
        // Cleared on every resume, whichever branch ran, so action code 106 holds for a single
        // resume.
        mRefreshingLoginParams = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {

        // Stored before the extras are handled so that a later launchMenuActivity sees the new
        // deep-link extras.
        mLatestIntent = intent;

        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Bundle.getInt returns 0 when ACTION_CODE is missing, and 0 matches no case, so such
            // an intent only replaces mLatestIntent.
            int actionCode = extras.getInt("ACTION_CODE");
            log.fine("Found actionCode=" + actionCode);
            switch (actionCode) {
                case 100:
                    // Suppressed after a button logout, which action code 105 records.
                    if (!mUserLoggedOutByButton) {
                        Toast.makeText(this, getString(R.string.generic_dialog_token_expired), Toast.LENGTH_LONG).show();
                    }
                    break;
                case 101:
                    Toast.makeText(this, getString(R.string.generic_dialog_seamless_login_bad_credentials), Toast.LENGTH_LONG).show();
                    break;
                case 102:
                    Toast.makeText(this, getString(R.string.login_dialog_insufficient_permissions), Toast.LENGTH_LONG).show();
                    break;
                case 103:
                    String newVersionDownloadUrl = extras.getString("ACTION_CODE_EXTRAS");
                    // The dialog only offers opening the given URL or finishing; it has no path to
                    // MainActivity.
                    showMarketLauncherCurrentVersionTooOld(newVersionDownloadUrl);
                    break;
                case 104:
                    // Finishing here makes the following onPostResume skip all work because
                    // isFinishing is true.
                    finish();
                    break;
                case 105:
                    // Recorded so that a later action code 100 does not also show the
                    // token-expired toast.
                    mUserLoggedOutByButton = true;
                    String message = extras.getString("ACTION_CODE_EXTRAS");
                    if (!StringUtils.isNullOrEmpty(message)) {
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    }
                    break;
                case 106:
                    // Consumed by the next onPostResume, which clears it again.
                    mRefreshingLoginParams = true;
                    break;
            }
        }

        super.onNewIntent(intent);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the GCM receiver if one is still registered.
        unregisterGcmRegistrationReceiver();

        if (mLastSeamlessListener != null) {
            // After this, finishSeamlessLogin does nothing, so a late response cannot start
            // screens from a destroyed activity.
            mLastSeamlessListener.notifyApplicationExiting();
        }

    }

    @Override
    public void onBackPressed() {

        // back is ignored while a login is in progress and no dialog is shown
        if (!mLoginInProgress || mDialogVisible) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Skipped once a menu launch has begun, which launchMenuActivity pairs with clearing the
        // cached values, and before init has found the views. Otherwise the current username,
        // password and checkbox go into the bundle that onCreate reads back.
        if (!mLaunchingMenu &&
                (mEditTextUsername != null && mEditTextPassword != null && mChkKeepMeLoggedIn != null)) {
            outState.putString("USERNAME", mEditTextUsername.getText().toString());
            outState.putString("PASSWORD", mEditTextPassword.getText().toString());
            outState.putBoolean("KEEP_ME_LOGGED_IN", mChkKeepMeLoggedIn.isChecked());
        }
    }

    // ================ MENU METHODS ================

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;
        // The base class gets the first chance. Item id 4 is then consumed with no further action,
        // and any other id returns false.
        if (super.onOptionsItemSelected(item)) {
            result = true;
        } else {
            switch (item.getItemId()) {
                case 4:
                    result = true;
                    break;
                default:
                    result = false;
                    break;
            }
        }
        return result;

    }

    // ================ CONTROLLER METHODS ================

    public void onCLSLinkClicked(View v) {
        // Opens the in-app web view on AlarmMobileSettings.clsUrl after logging the action.
        trackAction("CLS application started");
        Intent intent = new Intent(this, AlarmWebViewActivity.class);
        intent.setData(Uri.parse(AlarmMobileSettings.clsUrl));
        startActivity(intent);
    }

    public void onLoginHelpLinkClicked(View v) {
        trackAction("LoginHelp application started");
        Intent intent = new Intent(this, AlarmWebViewActivity.class);

        // loginHelpUrl is used as a format string, with the integer 9 filled into its placeholder.
        intent.setData(Uri.parse(String.format(AlarmMobileSettings.loginHelpUrl, 9)));
        startActivity(intent);
    }

    public void onTourLinkClicked(View v) {
        Intent intent = new Intent(this, TourActivity.class);
        startActivity(intent);
    }

    // ================ UI METHODS ================

    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager)
                    this.getSystemService(Context.INPUT_METHOD_SERVICE);

            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void init() {

        // Can run more than once, after a failed seamless login or a seamless two-factor logout,
        // so the layout is set again and every view reference is looked up again.
        setContentView(R.layout.login_activity);
        mLoginInProgress = false;

        // The customer lead link is always hidden and made unclickable here, even though its text
        // is set further down.
        TextView clsButton = (TextView) findViewById(R.id.customer_lead_system_link);
        clsButton.setVisibility(View.GONE);
        clsButton.setClickable(false);

        // Removes a dialog that is still showing, such as the seamless progress dialog, before the
        // form is shown.
        if (mDialogVisible) {
            dismissActiveDialog();
            mDialogVisible = false;
        }

        getApplicationInstance().getBrandingAdapter().getLoginLogo();

        // The logo is visible on tablets in either orientation and on phones only in portrait.
        setLogoVisibility(getResources().getBoolean(R.bool.isTablet) ||
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);

        mEditTextUsername = (EditText) findViewById(R.id.login_edittext_username);
        mEditTextPassword = (EditText) findViewById(R.id.login_edittext_password);
        mChkKeepMeLoggedIn = (CheckBox) findViewById(R.id.login_checkbox_remember_me);

        if (mUsername != null) {
            mEditTextUsername.setText(mUsername);
        }

        if (mPassword != null) {
            mEditTextPassword.setText(mPassword);
        }

        mChkKeepMeLoggedIn.setChecked(mKeepMeLoggedIn);

        Button button = (Button) findViewById(R.id.login_button_login);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while a login runs. Validation checks both fields empty first,
                // then each field alone, so only one warning appears.
                if (!mLoginInProgress) {
                    if (mEditTextUsername.getText().toString().isEmpty() && mEditTextPassword.getText().toString().isEmpty()) {
                        showToastFromBackground(getResources().getString(R.string.login_username_and_password_empty_warning));
                    } else if (mEditTextUsername.getText().toString().isEmpty()) {
                        showToastFromBackground(getResources().getString(R.string.login_username_empty_warning));
                    } else if (mEditTextPassword.getText().toString().isEmpty()) {
                        showToastFromBackground(getResources().getString(R.string.passcode_toast_empty_password));
                    } else {
                        // Set before anything else so that a second tap during this attempt is
                        // ignored.
                        mLoginInProgress = true;
                        mUserLoggedOutByButton = false;

                        Bundle bundle = new Bundle();
                        bundle.putInt("MSG_RESOURCE_ID", R.string.login_progress_dialog_logging_in_message);
                        bundle.putBoolean("CANCELABLE", false);

                        AlarmProgressDialogFragment dialog = new AlarmProgressDialogFragment();
                        dialog.setArguments(bundle);

                        LoginActivity.this.showFragmentDialog(dialog);
                        mDialogVisible = true;

                        String username = mEditTextUsername.getText().toString();
                        String password = mEditTextPassword.getText().toString();
                        boolean rememberMe = mChkKeepMeLoggedIn.isChecked();

                        // Each attempt gets a new handler reporting to a new LoginListener.
                        // Storing it on the application lets onPostResume reattach it if a
                        // two-factor step outlives this activity instance.
                        mLoginSequenceHandler = new LoginSequenceHandler(new LoginListener(), getApplicationInstance(), LoginActivity.this);
                        getApplicationInstance().setLoginSequenceHandler(mLoginSequenceHandler);
                        mLoginSequenceHandler.startLoginSequence(username, password, rememberMe);

                        hideKeyboard();
                    }
                }
            }
        });

        Button tourButton = (Button) findViewById(R.id.take_a_tour);
        // The tour button is shown only for English locales; INVISIBLE rather than GONE keeps its
        // layout space.
        if (Locale.getDefault().getLanguage().startsWith("en")) {
            tourButton.setText(Html.fromHtml(getString(R.string.take_a_tour)));
        } else {
            tourButton.setVisibility(View.INVISIBLE);
        }

        TextView cls = (TextView) findViewById(R.id.customer_lead_system_link);
        cls.setText(Html.fromHtml(getString(R.string.customer_lead_system_link_text)));
    }

    private void seamlessLogin() {

        // No-op while any login is already running, so repeated resumes cannot queue duplicate
        // seamless requests.
        if (!mLoginInProgress) {

            mLoginInProgress = true;

            // The culture string is both stored in session info and sent with the request.
            String cultureString = StringUtils.buildCultureString(getApplicationInstance());
            getApplicationInstance().getSessionInfoAdapter().setCultureString(cultureString);

            SeamlessLoginNewRequest seamlessLoginRequest = RequestFactory.createSeamlessLoginRequest(
                    this,
                    getApplicationInstance().getVersionCode(),
                    cultureString,
                    mSeamlessLoginToken);

            // Kept on the application as well, so a recreated activity can wrap it in onPostResume
            // and get the same two-factor data.
            mLastSeamlessListener = new LaunchSeamlessLoginRequestListener();
            getApplicationInstance().setSeamlessLoginRequestListener(mLastSeamlessListener);
            seamlessLoginRequest.setListener(mLastSeamlessListener);

            displayLoginProgressDialog();

            getApplicationInstance().getRequestProcessor().queueRequest(seamlessLoginRequest);
        }
    }

    /**
     * Non-cancelable progress dialog with the seamless login message; it is also used after a
     * correct two-factor code and for action code 106.
     */
    private void displayLoginProgressDialog() {
        Bundle bundle = new Bundle();
        bundle.putInt("MSG_RESOURCE_ID", R.string.launch_progress_dialog_seamless_login_message);
        bundle.putBoolean("CANCELABLE", false);

        AlarmProgressDialogFragment dialog = new AlarmProgressDialogFragment();
        dialog.setArguments(bundle);

        LoginActivity.this.showFragmentDialog(dialog);
        mDialogVisible = true;
    }

    /**
     * Shown after a network failure of the seamless request. Retry calls seamlessLogin again and
     * the other button finishes the activity; the dialog cannot be cancelled, so one of the two
     * must be picked.
     */
    private void displaySeamlessRetryDialog(final int messageResId) {
        showFragmentDialog(new AlarmDialogFragment() {

            @Override
            protected String getMessage() {
                return getString(messageResId);
            }

            @Override
            protected void initPositiveButton(TextView button) {
                button.setText(R.string.launch_retry_seamless_login_button_positive);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialogVisible = true;
                        seamlessLogin();
                        getDialog().dismiss();
                    }
                });
            }

            @Override
            protected void initNegativeButton(TextView button) {
                button.setText(R.string.launch_retry_seamless_login_button_negative);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialogVisible = true;
                        finish();
                        getDialog().dismiss();
                    }
                });
            }

            @Override
            protected boolean getCancelable() {
                return false;
            }
        });

        mDialogVisible = true;
    }

    /**
     * Shown only after a successful login. Both buttons continue to MainActivity, and the positive
     * one also opens marketUrl through ACTION_VIEW.
     */
    private void showMarketLauncherNewVersionAvailable(final String marketUrl) {
        showFragmentDialog(new AlarmDialogFragment() {

            @Override
            protected String getMessage() {
                return getString(R.string.login_dialog_new_version_available_message);
            }

            @Override
            protected void initPositiveButton(TextView button) {
                button.setText(R.string.login_dialog_new_version_available_button_positive);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialogVisible = false;
                        launchMenuActivity();

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
                        startActivity(intent);

                        getDialog().dismiss();
                    }
                });
            }

            @Override
            protected void initNegativeButton(TextView button) {
                button.setText(R.string.login_dialog_new_version_available_button_negative);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialogVisible = false;
                        launchMenuActivity();
                        getDialog().dismiss();
                    }
                });
            }
        });

        mDialogVisible = true;
    }

    /**
     * Unlike the new-version dialog, neither button reaches MainActivity: the positive one opens
     * marketUrl and the negative one finishes. mDialogVisible stays true so back still works.
     */
    private void showMarketLauncherCurrentVersionTooOld(final String marketUrl) {
        showFragmentDialog(new AlarmDialogFragment() {

            @Override
            protected String getMessage() {
                return getString(R.string.login_dialog_version_too_old_message);
            }

            @Override
            protected void initPositiveButton(TextView button) {
                button.setText(R.string.login_dialog_version_too_old_button_positive);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialogVisible = true;
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
                        startActivity(intent);
                        getDialog().dismiss();
                    }
                });
            }

            @Override
            protected void initNegativeButton(TextView button) {
                button.setText(R.string.login_dialog_version_too_old_button_negative);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialogVisible = true;
                        finish();
                        getDialog().dismiss();
                    }
                });
            }
        });

        mDialogVisible = true;
    }

    /**
     * The seamless flag, customer id and text are captured so the listeners it creates can send
     * results to the right flow and can rebuild this same dialog after a rejected code.
     */
    private AlarmDialogFragment createTfaConfirmationDialog(
            final boolean seamless,
            final int customerId,
            final String messageText) {

        return new AlarmTfaDialogFragment() {

            @Override
            public Activity getContext() {
                return LoginActivity.this;
            }

            @Override
            protected AlarmMobile getApplicationInstance() {
                return LoginActivity.this.getApplicationInstance();
            }

            @Override
            protected int getCustomerId() {
                return customerId;
            }

            @Override
            protected String getMessageText() {
                return messageText;
            }

            @Override
            protected void negativeButtonPressed() {
                // Cancelling the code entry ends the login the same way as a failed two-factor
                // step.
                logoutFromTfa(seamless);
            }

            @Override
            protected RequestListener<SubmitTwoFactorChallengeCodeResponse> getSubmitTfaCodeListener(SubmitTwoFactorChallengeCodeRequest request) {
                return new SubmitTwoFactorChallengeCodeRequestListener(
                        request,
                        seamless,
                        customerId,
                        messageText);
            }

            @Override
            protected RequestListener<SendTwoFactorCodeResponse> getSendTfaCodeListener(SendTwoFactorCodeRequest request) {
                return new SendTwoFactorCodeRequestListener(
                        request,
                        seamless);
            }
        };
    }

    /**
     * Lockout dialog for either flow. The positive button only clears the session, and the
     * negative button runs the full logoutFromTfa.
     */
    private AlarmDialogFragment createLockedOutDialog(
            final boolean seamless,
            final String message,
            final String phoneNumber) {

        return new AlarmTfaLockoutDialogFragment() {

            @Override
            protected AlarmMobile getApplicationInstance() {
                return LoginActivity.this.getApplicationInstance();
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
                getApplicationInstance().clearSession();
            }

            @Override
            protected void negativeButtonPressed() {
                logoutFromTfa(seamless);
            }
        };
    }

    private void launchMenuActivity() {
        launchMenuActivity(false, false);
    }

    private void launchMenuActivity(boolean showWhatsNew, boolean showTutorial) {

        // These resets run before the guard, so every call clears the login state and cached
        // credentials even when MainActivity is already launching.
        mLoginInProgress = false;

        // clear out in-memory caches of login info
        mUsername = null;
        mPassword = null;
        mKeepMeLoggedIn = false;

        if (!mLaunchingMenu) {

            mLaunchingMenu = true;
            dismissActiveDialog();

            Intent i = new Intent(LoginActivity.this, MainActivity.class);
            i.putExtra("FROM_LOGIN", true);
            i.putExtra("SHOW_WHATS_NEW", showWhatsNew);
            // The tutorial flag is passed only for English locales and is forced to false
            // otherwise, the same rule as the tour button.
            if (Locale.getDefault().getLanguage().startsWith("en")) {
                i.putExtra("SHOW_TUTORIAL", showTutorial);
            } else {
                i.putExtra("SHOW_TUTORIAL", false);
            }

            // Deep-link extras are copied from the latest intent, with -1 and 0 as the values when
            // they are absent.
            i.putExtra("ACTIVITY_TO_LAUNCH", mLatestIntent.getIntExtra("ACTIVITY_TO_LAUNCH", -1));
            i.putExtra("CORRELATED_ID", mLatestIntent.getLongExtra("CORRELATED_ID", 0));

            int customerId = mLatestIntent.getIntExtra("CUSTOMER_ID", -1);
            // A customer id from the intent is selected when accessible; otherwise
            // ACTIVITY_TO_LAUNCH is replaced with 8. For example, CUSTOMER_ID 42 without access
            // gives the new intent 8 whatever value it carried before.
            if (customerId > -1) {
                if (getApplicationInstance().getCustomerPermissionsPreferencesAdapter().hasAccessToCustomer(customerId)) {
                    getApplicationInstance().getCustomerPermissionsPreferencesAdapter().selectCustomer(customerId);
                } else {
                    i.putExtra("ACTIVITY_TO_LAUNCH", 8);
                }
            }

            // These checks read the original value from mLatestIntent, not the possibly replaced
            // one, so sensor extras are still copied when the target was changed to 8.
            if (mLatestIntent.getIntExtra("ACTIVITY_TO_LAUNCH", -1) == 4) {
                i.putExtra("SENSOR_NAME", mLatestIntent.getStringExtra("SENSOR_NAME"));
                i.putExtra("DATE", mLatestIntent.getStringExtra("DATE"));
            }

            if (mLatestIntent.getIntExtra("ACTIVITY_TO_LAUNCH", -1) == 9) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // For target 9, all of the app's notifications are cancelled before the payload is
                // forwarded.
                notificationManager.cancelAll();
                i.putExtra("JSON_PAYLOAD", mLatestIntent.getStringExtra("JSON_PAYLOAD"));
            }

            // Resetting the extras on the stored intent stops a later launch from replaying the
            // same deep link.
            mLatestIntent.putExtra("ACTIVITY_TO_LAUNCH", -1);
            mLatestIntent.putExtra("CORRELATED_ID", 0);
            mLatestIntent.putExtra("CUSTOMER_ID", -1);

            startActivity(i);
        }

    }

    /**
     * The parameter receives the tablet-or-portrait result, not orientation alone. The view is
     * null-checked because the layout only exists after init.
     */
    private void setLogoVisibility(boolean portrait) {
        ImageView loginLogoView = (ImageView) findViewById(R.id.logo_login);
        if (loginLogoView != null) {
            loginLogoView.setVisibility(portrait ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the same tablet-or-portrait rule that init applies.
        setLogoVisibility(getResources().getBoolean(R.bool.isTablet) ||
                newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    private void initGcmRegistrationReceiver(final int customerId) {
        // A one-shot receiver: it handles a single broadcast, queues at most one push request for
        // the captured customerId, and then unregisters itself.
        mGcmRegistrationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // On an unregistered broadcast without an update, push is unsubscribed by sending
                // subscribe=false.
                if (intent.getStringExtra("unregistered") != null) {
                    if (mUpdated) {
                        // after an update the receiver is left registered
                        return;
                    } else {
                        SubscribeToPushNotificationsRequest request = new SubscribeToPushNotificationsRequest(
                                customerId,
                                false);
                        request.setListener(new DummySubscribeToPushNotificationsRequestListener());
                        getApplicationInstance().getRequestProcessor().queueRequest(request);
                    }
                } else if (intent.getStringExtra("registration_id") != null) {
                    String registrationId = intent.getStringExtra("registration_id");

                    // After an app update only the device token is replaced; otherwise a new
                    // subscription is created with the registration id and phone description.
                    if (mUpdated) {

                        UpdatePushDeviceTokenRequest request = new UpdatePushDeviceTokenRequest(
                                customerId,
                                registrationId);

                        request.setListener(new DummyUpdatePushDeviceTokenRequestListener());

                        getApplicationInstance().getRequestProcessor().queueRequest(request);
                    } else {

                        SubscribeToPushNotificationsRequest request = new SubscribeToPushNotificationsRequest(
                                customerId,
                                true,
                                registrationId,
                                VersionUtils.getPhoneDescription());

                        request.setListener(new DummySubscribeToPushNotificationsRequestListener());

                        getApplicationInstance().getRequestProcessor().queueRequest(request);
                    }
                }

                unregisterGcmRegistrationReceiver();
            }
        };
    }

    private void unregisterGcmRegistrationReceiver() {
        // Called from onDestroy, onDeviceNotSubscribed and the receiver itself, so the receiver
        // may already be removed or null; any exception from unregisterReceiver is discarded, and
        // the field is nulled either way.
        try {
            unregisterReceiver(mGcmRegistrationReceiver);
        } catch (Exception e) {
        }
        mGcmRegistrationReceiver = null;
    }

    private void performUpdateCheck() {
        try {
            SessionInfoAdapter adapter = getApplicationInstance().getSessionInfoAdapter();

            // Reads the installed versionCode and versionName to compare with what session info
            // stored at the last check.
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);

            int newCode = pi.versionCode;
            int oldCode = adapter.getVersionCode();
            String newName = pi.versionName;
            String oldName = adapter.getVersionName();

            // The new values are stored before the flags are computed from the old ones, so only
            // the first successful login after an update sees mUpdated as true.
            adapter.setVersionCode(newCode);
            adapter.setVersionName(newName);

            // A stored code of 0 counts as no earlier version. Example: old 40, new 46 gives
            // mUpdated and mToRedesign true; old 45, new 46 gives mUpdated true but mToRedesign
            // false.
            mUpdated = (oldCode != 0) &&
                    newCode > oldCode;

            mToRedesign = oldCode > 0 && oldCode < 45 && newCode > oldCode;

            // Compares the first three characters of the two names, and a name shorter than three
            // gives false. Example: "3.2.1" to "3.3.0" compares "3.2" with "3.3" and gives true,
            // while "3.2.1" to "3.2.5" gives false.
            mToNewMajorRev = oldName.length() < 3 || newName.length() < 3
                    || oldName.substring(0, 3).equals(newName.substring(0, 3)) ? false : true;

            if (mToRedesign) {
                // Runs only when crossing the code 45 boundary: option 0 with an android.resource
                // sound URI is changed to option 3.
                if (adapter.getAlarmSoundOption() == 0 &&
                        adapter.getAlarmSoundUri() != null &&
                        adapter.getAlarmSoundUri().startsWith("android.resource")) {
                    adapter.setAlarmSoundOption(3);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be looked up, all three flags are false, so no update
            // behaviour follows.
            mUpdated = false;
            mToRedesign = false;
            mToNewMajorRev = false;
        }
    }

    private void themeApplication() {
    }

    @Override
    public void onDeviceNotSubscribed() {
        // Called by GCMRegistrationChecker; the pending registration receiver is no longer needed.
        unregisterGcmRegistrationReceiver();
    }

    /**
     * Receives the results of a form login from LoginSequenceHandler. Every failure callback ends
     * in dismissLoginProgressDialog, which also allows a new attempt.
     */
    private class LoginListener implements LoginSequenceListener {
        @Override
        public void notifyBadCredentials() {
            showToast(getString(R.string.login_dialog_bad_credentials));
            dismissLoginProgressDialog();
        }

        @Override
        public void notifyConnectionError() {
            handleNoConnection();
            dismissLoginProgressDialog();
        }

        @Override
        public void notifyError() {
            showToast(getString(R.string.login_dialog_error));
            dismissLoginProgressDialog();
        }

        @Override
        public void notifyLegalAgreementsRequired(String agreementsMessage, final String accountSetupUrl) {
            dismissLoginProgressDialog();
            // With a setup URL, the URL-decoded address has "{0}" replaced by "320x480" and opens
            // in the web view; without one, only the message is shown.
            if (accountSetupUrl != null) {
                trackAction("First Time Login account started");
                Intent intent = new Intent(LoginActivity.this, AlarmWebViewActivity.class);
                intent.setData(Uri.parse(URLDecoder.decode(accountSetupUrl).replace("{0}", "320x480")));
                startActivity(intent);
            } else {
                showToast(agreementsMessage);
            }
        }

        @Override
        public void notifyLockedOut() {
            showToast(getString(R.string.login_dialog_locked_out));
            dismissLoginProgressDialog();
        }

        @Override
        public void notifyServicePlanInsufficient(String servicePlanInsufficientMessage) {
            showToast(servicePlanInsufficientMessage);
            dismissLoginProgressDialog();
        }

        @Override
        public void notifySuccess(final boolean newVersionAvailable, final String newVersionDownloadUrl) {

            dismissLoginProgressDialog();

            // When a newer version exists, the dialog's buttons launch the menu, so the update
            // check and GCM setup below are skipped on this path.
            if (newVersionAvailable) {
                showMarketLauncherNewVersionAvailable(newVersionDownloadUrl);

            } else {
                GCMRegistrationChecker gcmRegistrationChecker = new GCMRegistrationChecker(
                        getApplicationInstance(),
                        LoginActivity.this,
                        LoginActivity.this);

                // Runs before the receiver decision because it sets mUpdated. Unlike the seamless
                // path, the receiver is registered only after an update.
                performUpdateCheck();

                if (mUpdated) {
                    initGcmRegistrationReceiver(getApplicationInstance().getSessionInfoAdapter().getCustomerId());

                    GCMRegistrationChecker.registerRegistrationReceiver(LoginActivity.this, mGcmRegistrationReceiver);
                    gcmRegistrationChecker.doGcmNeedsToReregisterCheck();
                }

                // Example: moving from code 40 "2.9.x" to code 46 "3.0.y" sends SHOW_WHATS_NEW
                // true and SHOW_TUTORIAL true.
                launchMenuActivity(
                        mUpdated && mToNewMajorRev,
                        mToRedesign);
            }
        }

        @Override
        public void notifyVersionTooOld(String newVersionDownloadUrl) {
            showMarketLauncherCurrentVersionTooOld(newVersionDownloadUrl);
            dismissLoginProgressDialog();
        }

        @Override
        public void notifyTfaConfirmationRequired(int customerId, String messageText) {
            dismissLoginProgressDialog();
            // The application-level flag lets onPostResume show this dialog again if the activity
            // is recreated before a code is entered.
            getApplicationInstance().setTfaInProgress(true);
            showFragmentDialog(createTfaConfirmationDialog(false, customerId, messageText));
        }

        @Override
        public void notifyTfaError(final String messageText) {
            dismissLoginProgressDialog();
            showToast(messageText);
            // A form-login two-factor error clears the session and blanks the form fields.
            logoutFromTfa(false);
        }

        private void showToast(String alertMessage) {
            log.fine("Showing alertDialog=" + alertMessage);
            showToastFromBackground(alertMessage);
        }

        /**
         * Used by every outcome, so its flag resets let the user retry and let back work again.
         */
        private void dismissLoginProgressDialog() {

            try {
                dismissActiveDialog();
            } catch (IllegalStateException e) {
                // window is already dead, doesn't matter
            }

            mLoginInProgress = false;
            mDialogVisible = false;
        }

        protected void handleNoConnection() {

            // Only a dismiss button is offered, and the dialog cannot be cancelled by back or an
            // outside tap.
            showFragmentDialog(new AlarmDialogFragment() {

                @Override
                protected String getMessage() {
                    return getString(R.string.alert_dialog_no_connection);
                }

                @Override
                protected void initNegativeButton(TextView button) {
                    button.setText(R.string.generic_dialog_dismiss);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getDialog().dismiss();
                        }
                    });
                }

                @Override
                protected boolean getCancelable() {
                    return false;
                }
            });
        }
    }

    /**
     * Seamless login listener that adds UI handling to the base hooks. The copying constructor
     * lets onPostResume carry the state of the instance kept on the application into a new
     * activity.
     */
    private class LaunchSeamlessLoginRequestListener extends SeamlessLoginRequestListener {

        /**
         * Set by notifyApplicationExiting; once true, finishSeamlessLogin does nothing.
         */
        private boolean mmExiting;

        public LaunchSeamlessLoginRequestListener() {
            super();
            mmExiting = false;
        }

        public LaunchSeamlessLoginRequestListener(SeamlessLoginRequestListener listener) {
            super(listener);
            mmExiting = false;
        }

        @Override
        public void notifyHttpRequestComplete(SeamlessLoginNewResponse response) {

            // The progress dialog and flags are reset before the base class processes the
            // response.
            dismissActiveDialog();
            mDialogVisible = false;

            mLoginInProgress = false;

            super.notifyHttpRequestComplete(response);
        }

        @Override
        public void notifyHttpRequestFailed() {

            dismissActiveDialog();
            mDialogVisible = false;

            mLoginInProgress = false;

            // A network failure keeps the seamless token and offers a retry instead of the form.
            displaySeamlessRetryDialog(R.string.launch_retry_seamless_login_error_message);
        }

        @Override
        protected void doSeamlessLoginFailure() {

            // A rejected seamless login clears the session, and the form is rebuilt on the UI
            // thread because init changes views.
            getApplicationInstance().clearSession();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    init();
                }
            });
        }

        @Override
        protected void doCurrentClientVersionTooOld(String url) {
            // The session is cleared so a later resume does not forward to MainActivity; the
            // dialog offers only the download or finishing.
            getApplicationInstance().clearSession();

            showMarketLauncherCurrentVersionTooOld(url);
        }

        @Override
        protected void doLoginSuccess(SeamlessLoginNewResponse response) {

            // The base handling runs first; then permissions are persisted and the session token
            // is set, so later requests, including two-factor ones, carry it.
            super.doLoginSuccess(response);

            getApplicationInstance().getCustomerPermissionsPreferencesAdapter().persist(
                    response.getDefaultCustomerId(),
                    response.getCustomerPermissions());

            getApplicationInstance().getRequestProcessor().setSessionToken(response.getSessionToken());

            mLoginInProgress = false;

            // When a challenge is required, finishSeamlessLogin is deferred until
            // SubmitTwoFactorChallengeCodeRequestListener sees status 0.
            if (response.isChallengeCodeRequired()) {

                getApplicationInstance().setTfaInProgress(true);

                showFragmentDialog(createTfaConfirmationDialog(
                        true,
                        response.getDefaultCustomerId(),
                        response.getTfaInstructionsText()));
            } else {
                finishSeamlessLogin();
            }
        }

        public void finishSeamlessLogin() {

            // Does nothing after onDestroy or when mLastResponse, kept by the base class, is
            // missing.
            if (!mmExiting && mLastResponse != null) {

                // Client version status 1 shows the new-version dialog, whose buttons lead to
                // MainActivity.
                if (mLastResponse.getClientVersionStatus() == 1) {
                    showMarketLauncherNewVersionAvailable(mLastResponse.getNewVersionDownloadUrl());
                } else if (!StringUtils.isNullOrEmpty(mLastResponse.getAccountSetupUrl())) {
                    LoginNewResponse mock = new LoginNewResponse();
                    mock.setClientVersionStatus(mLastResponse.getClientVersionStatus());
                    mock.setNewVersionDownloadUrl(mLastResponse.getNewVersionDownloadUrl());
                    mock.setAccountSetupUrl(null);
                    mock.setHasAcceptedLegalAgreements(mLastResponse.hasAcceptedLegalAgreements());
                    mock.setLoginResult(mLastResponse.getLoginResult());
                    mock.setSessionToken(mLastResponse.getSessionToken());
                    mock.setSeamlessLoginToken(mSeamlessLoginToken);
                    mock.setDefaultCustomerId(mLastResponse.getDefaultCustomerId());
                    mock.setCustomerPermissions(mLastResponse.getCustomerPermissions());

                    mLoginSequenceHandler = new LoginSequenceHandler(
                            new LoginListener(),
                            getApplicationInstance(),
                            LoginActivity.this,
                            mock);
                    getApplicationInstance().setLoginSequenceHandler(mLoginSequenceHandler);

                    Intent intent = new Intent(LoginActivity.this, AlarmWebViewActivity.class);
                    intent.setData(Uri.parse(URLDecoder.decode(mLastResponse.getAccountSetupUrl())
                            .replace("{0}", "320x480")));
                    startActivity(intent);
                } else {

                    // On this path the receiver is always registered. An update triggers the
                    // re-register check, and otherwise the paused-by-feedback check runs.
                    initGcmRegistrationReceiver(mLastResponse.getDefaultCustomerId());

                    GCMRegistrationChecker.registerRegistrationReceiver(LoginActivity.this, mGcmRegistrationReceiver);

                    GCMRegistrationChecker gcmRegistrationChecker = new GCMRegistrationChecker(
                            getApplicationInstance(),
                            LoginActivity.this,
                            LoginActivity.this);

                    performUpdateCheck();

                    if (mUpdated) {
                        gcmRegistrationChecker.doGcmNeedsToReregisterCheck();
                    } else {
                        gcmRegistrationChecker.doGcmPausedByFeedbackCheck();
                    }

                    launchMenuActivity(
                            mUpdated && mToNewMajorRev,
                            mToRedesign);
                }
            }
        }

        public void notifyApplicationExiting() {
            mmExiting = true;
        }
    }

    private class SubmitTwoFactorChallengeCodeRequestListener extends BaseLoggedInActivityTokenRequestListener<SubmitTwoFactorChallengeCodeResponse> {

        /**
         * The seamless flag, customer id and text are kept so a rejected code can rebuild the same
         * dialog.
         */
        private boolean mmSeamless;
        private int mmCustomerId;
        private String mmMessageText;

        public SubmitTwoFactorChallengeCodeRequestListener(
                SubmitTwoFactorChallengeCodeRequest request,
                boolean seamless,
                int customerId,
                String messageText) {
            super(LoginActivity.this.getApplicationInstance(), LoginActivity.this, request);
            this.mmSeamless = seamless;
            this.mmCustomerId = customerId;
            this.mmMessageText = messageText;
        }

        @Override
        protected void notifyTokenValid(SubmitTwoFactorChallengeCodeResponse response) {
            // Status 0 accepts the code, 1 and 4 re-show the dialog after a toast, and 2 shows the
            // lockout dialog. Any other value is logged and then falls through to status 3, which
            // shows the message and logs out.
            switch (response.getTwoFactorStatus()) {
                case 0:

                    getApplicationInstance().setTfaInProgress(false);

                    // The interrupted flow resumes where it stopped: finishSeamlessLogin for
                    // seamless, resumeLoginSequence for the form. The progress dialog is shown
                    // afterwards.
                    if (mmSeamless) {
                        mLastSeamlessListener.finishSeamlessLogin();
                    } else {
                        mLoginSequenceHandler.resumeLoginSequence();
                    }
                    displayLoginProgressDialog();
                    break;

                case 1:
                case 4:

                    showToastFromBackground(response.getMessage());
                    showFragmentDialog(createTfaConfirmationDialog(
                            mmSeamless,
                            mmCustomerId,
                            mmMessageText));

                    break;

                case 2:

                    showFragmentDialog(createLockedOutDialog(
                            mmSeamless,
                            response.getMessage(),
                            response.getPhoneNumber()));

                    break;

                default:
                    log.severe("Unexpected TFA status in SubmitTwoFactorChallengeCodeRequestListener, status=" +
                            response.getTwoFactorStatus());
                case 3:

                    showToastFromBackground(response.getMessage());
                    logoutFromTfa(mmSeamless);

                    break;
            }
        }

        @Override
        protected void doRequestFinished() {
        }
    }

    /**
     * Handles the result of asking for a new code; it never resumes a login.
     */
    private class SendTwoFactorCodeRequestListener extends BaseLoggedInActivityTokenRequestListener<SendTwoFactorCodeResponse> {

        private boolean mmSeamless;

        public SendTwoFactorCodeRequestListener(SendTwoFactorCodeRequest request, boolean seamless) {
            super(LoginActivity.this.getApplicationInstance(), LoginActivity.this, request);
            this.mmSeamless = seamless;
        }

        @Override
        protected void notifyTokenValid(SendTwoFactorCodeResponse response) {
            // Status 1 only shows the message and 2 shows lockout. Any other value, including 0,
            // is logged and falls through to status 3, which logs out.
            switch (response.getTwoFactorStatus()) {
                case 1:

                    showToastFromBackground(response.getMessage());
                    break;

                case 2:

                    showFragmentDialog(createLockedOutDialog(
                            mmSeamless,
                            response.getMessage(),
                            response.getPhoneNumber()));

                    break;

                default:
                    log.severe("Unexpected TFA status in SendTwoFactorCodeRequestListener, status=" +
                            response.getTwoFactorStatus());
                case 3:

                    showToastFromBackground(response.getMessage());
                    logoutFromTfa(mmSeamless);

                    break;
            }
        }

        @Override
        protected void doRequestFinished() {
        }
    }

    private void logoutFromTfa(final boolean seamless) {

        // The session is cleared first so that no later resume forwards to MainActivity.
        getApplicationInstance().clearSession();

        // Posted to the UI thread because request callbacks call it. A seamless logout rebuilds
        // the whole form, while a form logout only blanks the fields and unticks the checkbox.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (seamless) {
                    init();
                } else {
                    mEditTextUsername.setText("");
                    mEditTextPassword.setText("");
                    mChkKeepMeLoggedIn.setChecked(false);
                }
            }
        });
    }

    /**
     * Push subscription results are only logged; neither outcome changes the login flow.
     */
    private class DummySubscribeToPushNotificationsRequestListener implements RequestListener<SubscribeToPushNotificationsResponse> {

        @Override
        public void notifyHttpRequestComplete(SubscribeToPushNotificationsResponse response) {
            log.fine("SubscribeToPushNotificationsRequest complete.");
        }

        @Override
        public void notifyHttpRequestFailed() {
            log.warning("SubscribeToPushNotificationsRequest failed.");
        }
    }

    /**
     * Token update results are only logged, like the subscription results.
     */
    private class DummyUpdatePushDeviceTokenRequestListener implements RequestListener<UpdatePushDeviceTokenResponse> {

        @Override
        public void notifyHttpRequestComplete(UpdatePushDeviceTokenResponse response) {
            log.fine("UpdatePushDeviceTokenRequest complete.");
        }

        @Override
        public void notifyHttpRequestFailed() {
            log.warning("UpdatePushDeviceTokenRequest failed.");
        }
    }
}
