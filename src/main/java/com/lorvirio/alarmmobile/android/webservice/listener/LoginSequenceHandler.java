/*
 * Runs login as a chain of queued requests whose listeners trigger the next step.
 * startLoginSequence sends the login request; its listener keeps the response, stores the session
 * token and customer id, then either hands two-factor work to the LoginSequenceListener or calls
 * resumeLoginSequence. resumeLoginSequence queues a dealer branding request whose listener updates
 * the branding table and then picks the outcome: account setup web view, success, insufficient
 * service plan or legal agreements. refreshLoginParameters reaches the same branding step with a
 * response merged from refreshed values. Both of those entry points read mSavedLoginNewResponse,
 * so a login success or the second constructor must have set it first.
 */
package com.lorvirio.alarmmobile.android.webservice.listener;

import android.content.Intent;
import android.net.Uri;

import com.lorvirio.alarmmobile.android.AlarmMobile;
import com.lorvirio.alarmmobile.android.activity.AlarmWebViewActivity;
import com.lorvirio.alarmmobile.android.activity.BaseActivity;
import com.lorvirio.alarmmobile.android.database.BrandingAdapter;
import com.lorvirio.alarmmobile.android.util.StringUtils;
import com.lorvirio.alarmmobile.android.webservice.request.BaseTokenRequest;
import com.lorvirio.alarmmobile.android.webservice.request.DealerBrandingRequest;
import com.lorvirio.alarmmobile.android.webservice.request.LoginNewRequest;
import com.lorvirio.alarmmobile.android.webservice.request.RefreshLoginParametersRequest;
import com.lorvirio.alarmmobile.android.webservice.request.RequestFactory;
import com.lorvirio.alarmmobile.android.webservice.response.BaseResponse;
import com.lorvirio.alarmmobile.android.webservice.response.CustomerPermissionItem;
import com.lorvirio.alarmmobile.android.webservice.response.GetDealerBrandingResponse;
import com.lorvirio.alarmmobile.android.webservice.response.LoginNewResponse;
import com.lorvirio.alarmmobile.android.webservice.response.PermissionItem;
import com.lorvirio.alarmmobile.android.webservice.response.RefreshLoginParametersResponse;

import java.net.URLDecoder;
import java.util.ArrayList;

public class LoginSequenceHandler 
{
    /**
     * Stored branding; its hash code goes out with every branding request and is overwritten when
     * the server returns new branding.
     */
    private BrandingAdapter mBrandingTableAdapter;
    /**
     * Replaced through updateActivityReference; it is the context used to start the account setup
     * web view.
     */
    private BaseActivity mActivity;
    private AlarmMobile mApplicationInstance;
    private LoginSequenceListener mLoginSequenceListener;
    
    /**
     * Set by the second constructor or by a login success; resumeLoginSequence dereferences it and
     * refreshLoginParameters passes it on to be dereferenced.
     */
    private LoginNewResponse mSavedLoginNewResponse;

    /**
     * Set only by a login success in this instance and read only when notifySuccess is called; a
     * handler built from a saved response keeps false and null here until it logs in.
     */
    private boolean mNewVersionAvailable;
    private String mNewVersionDownloadUrl;
    
    public LoginSequenceHandler(LoginSequenceListener loginFragment, AlarmMobile applicationInstance, BaseActivity activity)
    {
        mLoginSequenceListener = loginFragment;
        mApplicationInstance = applicationInstance;
        mActivity = activity;
        mBrandingTableAdapter = mApplicationInstance.getBrandingAdapter();
    }

    /**
     * Lets resumeLoginSequence or refreshLoginParameters continue from an earlier login response
     * without sending a new login request.
     */
    public LoginSequenceHandler(LoginSequenceListener loginFragment, AlarmMobile applicationInstance, BaseActivity activity, LoginNewResponse savedLoginResponse)
    {
        mSavedLoginNewResponse = savedLoginResponse;
        mLoginSequenceListener = loginFragment;
        mApplicationInstance = applicationInstance;
        mActivity = activity;
        mBrandingTableAdapter = mApplicationInstance.getBrandingAdapter();
    }
    
    public LoginNewResponse getSavedLoginNewResponse()
    {
        return mSavedLoginNewResponse;
    }
    
    public void updateActivityReference(BaseActivity activity)
    {
        mActivity = activity;
    }
    
    /**
     * Clears the session before queuing, then builds the request with the app version code and
     * culture string; replies arrive on LoginRequestListener.
     */
    public void startLoginSequence(String username, String password, boolean rememberMeChecked)
    {
        mApplicationInstance.clearSession();
        LoginNewRequest request = RequestFactory.createLoginRequest(mApplicationInstance, mApplicationInstance.getVersionCode(), 
                StringUtils.buildCultureString(mApplicationInstance), username, password, rememberMeChecked);
        request.setListener(new LoginRequestListener());
        mApplicationInstance.getRequestProcessor().queueRequest(request);
    }
    
    public void resumeLoginSequence()
    {
        // Sends the default customer id with the stored branding hash; the listener rewrites the
        // branding table only when the response reports new branding.
        DealerBrandingRequest request = new DealerBrandingRequest(mSavedLoginNewResponse.getDefaultCustomerId(), mBrandingTableAdapter.getHashCode());
        request.setListener(new DealerBrandingRequestListener(request, mSavedLoginNewResponse));
        mApplicationInstance.getRequestProcessor().queueRequest(request);
    }
    
    public void refreshLoginParameters()
    {
        // Takes the customer id from the session info adapter, where a login success stored it,
        // not from the saved response.
        RefreshLoginParametersRequest request = new RefreshLoginParametersRequest(mApplicationInstance.getSessionInfoAdapter().getCustomerId());
        request.setListener(new RefreshLoginParametersRequestListener(mSavedLoginNewResponse, request));
        mApplicationInstance.getRequestProcessor().queueRequest(request);
    }
    
    private class LoginRequestListener extends BaseLoginRequestListener<LoginNewResponse>
    {
        @Override
        protected void doLoginSuccess(LoginNewResponse response) 
        {
            mSavedLoginNewResponse = response;
            // A client version status of 1 is the only value that marks a new version as
            // available.
            mNewVersionAvailable = response.getClientVersionStatus() == 1;
            mNewVersionDownloadUrl = response.getNewVersionDownloadUrl();
            
            // Preserve token values obtained from a successful login call
            mApplicationInstance.getRequestProcessor().setSessionToken(response.getSessionToken());
            // Token and customer id are stored before the challenge check, so both the two-factor
            // and the no-challenge paths have them.
            mApplicationInstance.getSessionInfoAdapter().setCustomerId(response.getDefaultCustomerId());
            
            // When a challenge is required, two-factor status 3 sends the instructions text as an
            // error; any other status asks for confirmation with the default customer id.
            if (response.isChallengeCodeRequired())
            {
                // We have successfully authenticated.  Start the TFA sequence.
                if (response.getTwoFactorStatus() == 3)
                {
                    mLoginSequenceListener.notifyTfaError(response.getTfaInstructionsText());
                }
                else
                {
                    mLoginSequenceListener.notifyTfaConfirmationRequired(response.getDefaultCustomerId(), response.getTfaInstructionsText());
                }
            }
            else
            {
                // If no challenge is required, resume the login sequence.
                LoginSequenceHandler.this.resumeLoginSequence();
            }
        }
        
        @Override
        protected void doLockedOut() 
        {
            mLoginSequenceListener.notifyLockedOut();
        }

        @Override
        protected void doLoginBadCredentials() 
        {
            mLoginSequenceListener.notifyBadCredentials();
        }

        @Override
        protected void doLoginError() 
        {
            mLoginSequenceListener.notifyError();
        }

        @Override
        protected void doCurrentClientVersionTooOld(String url) 
        {
            mLoginSequenceListener.notifyVersionTooOld(url);
        }

        /**
         * A failed HTTP call is reported as a connection error, kept apart from the notifyError
         * used for login errors.
         */
        @Override
        public void notifyHttpRequestFailed() 
        {
            mLoginSequenceListener.notifyConnectionError();
        }
    }
    
    /**
     * Final step of both the login and the refresh paths; it works on the response it was given,
     * not mSavedLoginNewResponse, so the refresh path sees its merged values.
     */
    private class DealerBrandingRequestListener extends BaseLoggedOutTokenRequestListener<GetDealerBrandingResponse>
    {
        private LoginNewResponse mPreviousLoginResponse;
        
        public DealerBrandingRequestListener(DealerBrandingRequest request, LoginNewResponse previousLoginResponse) 
        {
            super(request, mApplicationInstance);
            mPreviousLoginResponse = previousLoginResponse;
        }
        
        @Override
        protected void doRequestFinished() { }

        @Override
        protected void notifyTokenValid(GetDealerBrandingResponse response) 
        {
            // With no new branding the table is left as it is, and the messages read below come
            // from what was stored before.
            if (response.getFoundNewBranding())
            {
                String androidLoginLogo = response.getAndroidLoginLogo();

                // Each logo follows the same rule: a null or empty value clears the stored logo,
                // otherwise the hex text is converted by StringUtils.fromHex and stored.
                if (StringUtils.isNullOrEmpty(androidLoginLogo))
                {
                    mBrandingTableAdapter.clearLoginLogo();
                }
                else
                {
                    mBrandingTableAdapter.setLoginLogo(StringUtils.fromHex(androidLoginLogo));
                }
                
                String applicationLogo = response.getApplicationLogo();

                if (StringUtils.isNullOrEmpty(applicationLogo))
                {
                    mBrandingTableAdapter.clearHeaderLogo();
                }
                else
                {
                    mBrandingTableAdapter.setHeaderLogo(StringUtils.fromHex(applicationLogo));
                }
                
                String footerLogo = response.getAndroidFooterLogo();

                if (StringUtils.isNullOrEmpty(footerLogo))
                {
                    mBrandingTableAdapter.clearFooterLogo();
                }
                else
                {
                    mBrandingTableAdapter.setFooterLogo(StringUtils.fromHex(footerLogo));
                }
                
                // Saving the new hash means the next branding request sends this value.
                mBrandingTableAdapter.setLegalAgreementsMessage(response.getLegalAgreementsMessage());
                mBrandingTableAdapter.setInsufficientServicePlanMessage(response.getInsufficientServicePlanMessage());
                mBrandingTableAdapter.setDealerId(response.getDealerId());
                mBrandingTableAdapter.setPrimaryColor(response.getPrimaryColor());
                mBrandingTableAdapter.setHashCode(response.getHashCode());
            }

            
            // Once the agreements are accepted, the token and permissions are saved first, and a
            // non-empty account setup URL takes precedence over the permission check.
            if (mPreviousLoginResponse.hasAcceptedLegalAgreements())
            {
                persistSeamlessLoginTokenAndPermissions(mPreviousLoginResponse);

                if (!StringUtils.isNullOrEmpty(mPreviousLoginResponse.getAccountSetupUrl()))
                {        
                    Intent intent = new Intent(mActivity, AlarmWebViewActivity.class);
                    
                    // fixed width and height substituted into the account setup url
                    String widthHeight = "320x480";
                    // The URL is decoded and "{0}" is replaced, so "setup?size={0}" becomes
                    // "setup?size=320x480".
                    intent.setData(Uri.parse(URLDecoder.decode(mPreviousLoginResponse.getAccountSetupUrl()).replace("{0}", widthHeight)));
                    
                    // Clear the seamless login token so that it is refreshed on the next app load.
                    mApplicationInstance.getSessionInfoAdapter().clearSeamlessLoginToken();
                    // Only the seamless token was cleared, so the session stays; the sequence
                    // listener gets no callback on this path.
                    mActivity.startActivity(intent);
                }
                else
                {
                    // Success needs at least one customer holding the permission; otherwise the
                    // session is cleared and the stored insufficient-plan message is shown.
                    if (hasOneMobileWebServicesPermission(mPreviousLoginResponse.getCustomerPermissions()))
                    {         
                        new GCMRegistrationChecker(mApplicationInstance, mActivity, null).doGcmPausedByFeedbackCheck();
                         
                        // Passes the version flags recorded at login.
                        mLoginSequenceListener.notifySuccess(mNewVersionAvailable, mNewVersionDownloadUrl);           
                    }
                    else
                    {
                        mApplicationInstance.clearSession();
                        mLoginSequenceListener.notifyServicePlanInsufficient(mBrandingTableAdapter.getInsufficientServicePlanMessage());
                    }
                }
            }
            else
            {
                // Only a null URL clears the session; an empty URL keeps it, and either value is
                // passed on to the listener.
                if (mPreviousLoginResponse.getAccountSetupUrl() == null)
                {
                    mApplicationInstance.clearSession();
                }
                
                mLoginSequenceListener.notifyLegalAgreementsRequired(mBrandingTableAdapter.getLegalAgreementsMessage(), mPreviousLoginResponse.getAccountSetupUrl());
            }
        }

        /**
         * Returns true at the first customer that has the permission; an empty list gives false.
         */
        private boolean hasOneMobileWebServicesPermission(ArrayList<CustomerPermissionItem> customerPermissions)
        {
            for (CustomerPermissionItem customerPermissionItem : customerPermissions)
            {    
                if (hasMobileWebServicesPermission(customerPermissionItem.getPermissions()))
                {
                    return true;
                }
            }
            
            return false;
        }
        
        /**
         * Stops at the first matching entry; an empty permission list gives false.
         */
        private boolean hasMobileWebServicesPermission(ArrayList<PermissionItem> permissions)
        {
            for (PermissionItem permission : permissions)
            {
                // mobile web services permission with an allowed value
                if (permission.getPermissionId() == 1139 &&
                        permission.getPermissionValueId() == 2)
                {
                    return true;
                }
            }
            
            return false;
        }

        /**
         * An empty or null token leaves any stored token in place; permissions are always saved
         * under the default customer id.
         */
        private void persistSeamlessLoginTokenAndPermissions(LoginNewResponse response)
        {
            String seamlessLoginToken = response.getSeamlessLoginToken();
            if (!StringUtils.isNullOrEmpty(seamlessLoginToken))
            {
                mApplicationInstance.getSessionInfoAdapter().setSeamlessLoginToken(seamlessLoginToken);
            }

            mApplicationInstance.getCustomerPermissionsPreferencesAdapter().persist(response.getDefaultCustomerId(), response.getCustomerPermissions());
        }
    }
    
    /**
     * Turns refreshed login parameters into a login response and sends it through the same
     * branding step as a normal login.
     */
    private class RefreshLoginParametersRequestListener extends BaseLoggedOutTokenRequestListener<RefreshLoginParametersResponse>
    {
        private LoginNewResponse mPreviousLoginResponse;
        
        public RefreshLoginParametersRequestListener(LoginNewResponse loginNewResponse, RefreshLoginParametersRequest request)
        {
            super(request, mApplicationInstance);
            mPreviousLoginResponse = loginNewResponse;
        }

        @Override
        protected void doRequestFinished(){}

        @Override
        protected void notifyTokenValid(RefreshLoginParametersResponse response)
        {
            // Build a login response from the refreshed parameters
            LoginNewResponse mockLoginNewResponce = new LoginNewResponse();
            // Customer id, permissions, setup URL and agreement status come from the refresh; the
            // fields below come from the earlier login.
            mockLoginNewResponce.setAccountSetupUrl(response.getAccountSetupUrl());
            mockLoginNewResponce.setCustomerPermissions(response.getCustomerPermissions());
            mockLoginNewResponce.setDefaultCustomerId(response.getDefaultCustomerId());
            mockLoginNewResponce.setHasAcceptedLegalAgreements(response.hasAcceptedLegalAgreements());
            
            // The remaining values, including the seamless login token, are carried over from
            // the previous login response.
            mockLoginNewResponce.setClientVersionStatus(mPreviousLoginResponse.getClientVersionStatus());
            mockLoginNewResponce.setLoginResult(mPreviousLoginResponse.getLoginResult());
            mockLoginNewResponce.setNewVersionDownloadUrl(mPreviousLoginResponse.getNewVersionDownloadUrl());
            mockLoginNewResponce.setSeamlessLoginToken(mPreviousLoginResponse.getSeamlessLoginToken());
            mockLoginNewResponce.setSessionToken(mPreviousLoginResponse.getSessionToken());
            // Uses the refreshed default customer id; the merged response goes to the branding
            // listener, and mSavedLoginNewResponse is not updated.
            DealerBrandingRequest request = new DealerBrandingRequest(response.getDefaultCustomerId(), mBrandingTableAdapter.getHashCode());
            request.setListener(new DealerBrandingRequestListener(request, mockLoginNewResponce));
            mApplicationInstance.getRequestProcessor().queueRequest(request);
        }
    }

    /**
     * A TokenRequestListener that's specific to logins.
     */
    private abstract class BaseLoggedOutTokenRequestListener<T extends BaseResponse> extends BaseTokenRequestListener<T>
    {
        /**
         * Shared failure handling for the branding and refresh listeners, whose only callbacks
         * reach the sequence listener.
         */
        public BaseLoggedOutTokenRequestListener(BaseTokenRequest<T> request, AlarmMobile applicationInstance)
        {
            super(applicationInstance, request);
        }

        /**
         * Every failure here clears the session before notifying, so no partial login remains.
         * Insufficient permissions, seamless login failure, server error and session expiry report
         * notifyError, an unexpected error reports a connection error, and version-too-old passes
         * on the download URL.
         */
        @Override
        protected void notifyInsufficientPermissions()
        {
            mApplicationInstance.clearSession();
            mLoginSequenceListener.notifyError();
        }

        @Override
        protected void notifyUnexpectedError()
        {
            mApplicationInstance.clearSession();
            mLoginSequenceListener.notifyConnectionError();            
        }
        
        @Override
        protected void notifySeamlessLoginFailed()
        {
            mApplicationInstance.clearSession();
            mLoginSequenceListener.notifyError();
        }
        
        @Override
        protected void notifyServerError()
        {
            mApplicationInstance.clearSession();
            mLoginSequenceListener.notifyError();
        }
        
        @Override
        protected void notifySessionExpired()
        {
            mApplicationInstance.clearSession();
            mLoginSequenceListener.notifyError();
        }
        
        @Override
        protected void notifyVersionTooOld(String newVersionDownloadUrl)
        {
            mApplicationInstance.clearSession();
            mLoginSequenceListener.notifyVersionTooOld(newVersionDownloadUrl);
        }
    }    
}
