/*
 * Declares one method through which a request receives a session token string.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

public interface TokenRequest {

    public void setSessionToken(String pSessionToken);
}
