/*
 * Adds CustomerId and the device's two-factor id at construction, and lets a session token be
 * attached later through setSessionToken.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.AlarmMobile;
import com.lorvirio.alarmmobile.android.util.VersionUtils;
import com.lorvirio.alarmmobile.android.webservice.response.BaseResponse;

public abstract class BaseTokenRequest<T extends BaseResponse> extends BaseGzippedXmlRequest<T> implements TokenRequest {
    public BaseTokenRequest(final int customerId) {
        setPostData("CustomerId", Integer.toString(customerId));
        setPostData("TwoFactorId", VersionUtils.getTfaUid(AlarmMobile.getApplicationInstance()));
    }

    @Override
    public void setSessionToken(final String sessionToken) {
        // Each call replaces any earlier SessionToken value in the post table.
        setPostData("SessionToken", sessionToken);
    }
}
