/*
 * Dispatches a login response in two stages: client version status first, then login result. A
 * version status of 3 is handled as a login error. A status of 2 passes the new version's download
 * URL to its hook. A status of 0 or 1 goes on to the login result, where 0 means success, 1 bad
 * credentials, 4 lockout and 2 an error.
 */
package com.lorvirio.alarmmobile.android.webservice.listener;

import com.lorvirio.alarmmobile.android.webservice.request.RequestListener;
import com.lorvirio.alarmmobile.android.webservice.response.BaseLoginResponse;

public abstract class BaseLoginRequestListener<T extends BaseLoginResponse> implements RequestListener<T> {

    @Override
    public void notifyHttpRequestComplete(T response) {
        switch (response.getClientVersionStatus()) {
            case 3:
                doLoginError();

                break;
            case 0:
            case 1:
                // A login result outside 0, 1, 2 and 4 matches no case and calls no hook; the same
                // holds for a version status outside 0 to 3.
                switch (response.getLoginResult()) {
                    case 0:
                        doLoginSuccess(response);
                        break;
                    case 1:
                        doLoginBadCredentials();
                        break;

                    case 4:
                        doLockedOut();
                        break;

                    case 2:
                        doLoginError();
                        break;
                }
                break;
            case 2:
                doCurrentClientVersionTooOld(response.getNewVersionDownloadUrl());
            }
        
    }

    abstract protected void doLoginSuccess(T response);

    abstract protected void doLoginBadCredentials();

    abstract protected void doLockedOut();

    abstract protected void doLoginError();

    abstract protected void doCurrentClientVersionTooOld(String newVersionDownloadUrl);
}
