package com.lorvirio.alarmmobile.android.webservice.listener;

import com.lorvirio.alarmmobile.android.AlarmMobile;
import com.lorvirio.alarmmobile.android.database.SessionInfoAdapter;
import com.lorvirio.alarmmobile.android.util.StringUtils;
import com.lorvirio.alarmmobile.android.webservice.client.RequestProcessor;
import com.lorvirio.alarmmobile.android.webservice.request.BaseTokenRequest;
import com.lorvirio.alarmmobile.android.webservice.request.RequestFactory;
import com.lorvirio.alarmmobile.android.webservice.request.RequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.SeamlessLoginNewRequest;
import com.lorvirio.alarmmobile.android.webservice.response.BaseResponse;
import com.lorvirio.alarmmobile.android.webservice.response.SeamlessLoginNewResponse;

/**
 * Provides the base logic needed for handling responses from
 * the server where a token expiration could take place.  Parses
 * the server response and gives the implementing class appropriate
 * callbacks when something happens.
 *
 * @param <T> a subclass of {@link BaseResponse}
 */
public abstract class BaseTokenRequestListener<T extends BaseResponse> implements RequestListener<T> {
    private AlarmMobile mApplicationInstance;
    private RequestProcessor mRequestProcessor;
    private BaseTokenRequest<T> mRequest;


    public BaseTokenRequestListener(AlarmMobile applicationInstance, BaseTokenRequest<T> request) {
        mRequest = request;
        mApplicationInstance = applicationInstance;
        mRequestProcessor = applicationInstance.getRequestProcessor();
    }

    /**
     * Handles when a request to the server is complete.
     * @param response the response from the server (already parsed)
     */
    @Override
    public void notifyHttpRequestComplete(T response) {
    	// Only statuses 0 to 3 are handled; any other value falls through the switch without
    	// calling doRequestFinished, so the caller's UI is never reset.
    	int token_status = response.getTokenStatus();
        switch (token_status) {
        case 0: // token valid
        	notifyTokenValid(response);
            doRequestFinished();
            break;
        case 1: // token expired

            SessionInfoAdapter sessionInfoAdapter = mApplicationInstance.getSessionInfoAdapter();

            String seamlessLoginToken = sessionInfoAdapter.getSeamlessLoginToken();

            // A missing seamless login token means the session cannot be renewed silently, so the
            // user must log in again.
            if (seamlessLoginToken == null) {
                //If we can't do a seamless login, clear everything and start over.
                mApplicationInstance.clearSession();
                notifySessionExpired();
                doRequestFinished();
            } else {

                // The culture string is stored before the login request is built, so the session
                // data and the new request carry the same value.
                String currentCultureString = StringUtils.buildCultureString(mApplicationInstance);
                mApplicationInstance.getSessionInfoAdapter().setCultureString(currentCultureString);

                //Send off the seamless login.  Once that has returned, resend this request.
                SeamlessLoginNewRequest request = RequestFactory.createSeamlessLoginRequest(mApplicationInstance, mApplicationInstance.getVersionCode(), currentCultureString, seamlessLoginToken);
                // The retry listener is registered with the application as well as on the request,
                // so the application can reach it while the login is still pending.
                SeamlessRetryListener retryListener = new SeamlessRetryListener();
                request.setListener(retryListener);
                mApplicationInstance.setSeamlessLoginRequestListener(retryListener);
                // Queued first so the new token arrives before any other queued request is sent
                // with the expired one; doRequestFinished is deliberately left until the retry
                // finishes.
                mRequestProcessor.queueRequestAsFirst(request);
            }

            break;
        case 2: // insufficient permissions
            //If we don't have the right level of access anymore, just clear everything.
            mApplicationInstance.clearSession();

            notifyInsufficientPermissions();
            doRequestFinished();
            break;
        case 3: // server error
            notifyServerError();
            doRequestFinished();
        }
    }

    /**
     * App-specific logic after a response is determined to be valid.
     * @param response the completed response
     */
    protected abstract void notifyTokenValid(T response);

    /**
     * Needs to inform the user that their session has timed out.
     */
    protected abstract void notifySessionExpired();
    
    /**
     * Needs to inform the user that their app version is too old and that they need to
     * update.
     * @param sURL the URL supplied by the server for the update
     */
    protected abstract void notifyVersionTooOld(String sURL);
    
    /**
     * Needs to inform the user that they don't have a high enough access level.
     */
    protected abstract void notifyInsufficientPermissions();
    
    /**
     * Notifies the user that a server error has occurred.
     */
    protected abstract void notifyServerError();

    /**
     * Determines when the Activity or Fragment should reset its animations/etc, and reset itself.
     */
    protected abstract void doRequestFinished();

    /**
     * Handles the HTTP request failing.
     */
    @Override
    public final void notifyHttpRequestFailed() {
        notifyUnexpectedError();
        doRequestFinished();
    }

    /**
     * Notify the user their seamless login token was not valid and therefore to resend
     * username/password.
     */
    protected abstract void notifySeamlessLoginFailed();

    /**
     * Something went wrong for the end user.
     */
    protected abstract void notifyUnexpectedError();

    /**
     * Called after a successful seamless login; by default resends the original request.
     * Subclasses may override to change the post seamless login behavior.
     */
    protected void postSeamlessLogin(boolean challengeCodeRequired, boolean tfaError, String TfaInstructions) {
        // Requeues the same request object at the front, so it is retried with the token set by
        // the seamless login.
        mRequestProcessor.queueRequestAsFirst(mRequest);
    }

    /**
     * @return true if the request found no connection available, false otherwise.
     */
    protected boolean hasNoConnection() {
        return mRequest.hasNoConnection();
    }

    /**
     * Resend the current request to the server.
     */
    protected void retryRequest() {
        mRequestProcessor.queueRequestAsFirst(mRequest);
    }

    /**
     * Handles the outcome of the seamless login started for an expired token; every path except
     * success ends the original request.
     */
    private class SeamlessRetryListener extends SeamlessLoginRequestListener {

        protected void doSeamlessLoginFailure() {
            // A failed seamless login leaves nothing to retry with, so the session is cleared
            // before the user is told.
            mApplicationInstance.clearSession();

            notifySeamlessLoginFailed();
            doRequestFinished();
        }

        protected void doCurrentClientVersionTooOld(String sURL) {
            mApplicationInstance.clearSession();

            notifyVersionTooOld(sURL);
            doRequestFinished();
        }

        protected void doLoginSuccess(SeamlessLoginNewResponse seamlessResponse) {
            super.doLoginSuccess(seamlessResponse);
            // The new session token must be set before postSeamlessLogin requeues the original
            // request, or the retry would go out with the expired token again.
            mRequestProcessor.setSessionToken(seamlessResponse.getSessionToken());

            mApplicationInstance.getCustomerPermissionsPreferencesAdapter().persist(seamlessResponse.getDefaultCustomerId(), seamlessResponse.getCustomerPermissions());

            // two factor status 3 is treated as a TFA error
            postSeamlessLogin(seamlessResponse.isChallengeCodeRequired(), seamlessResponse.getTwoFactorStatus() == 3, seamlessResponse.getTfaInstructionsText());
        }

        /**
         * A transport failure of the login request ends the original request the same way as a
         * failure of the request itself.
         */
        public void notifyHttpRequestFailed() {
            notifyUnexpectedError();
            doRequestFinished();
        }
    }
}
