/*
 * Builds the three login requests, filling the device-identity arguments from VersionUtils so
 * callers supply only the login-specific values. Each method passes its arguments positionally to
 * a request constructor, so their order must match that constructor's parameter list exactly.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import android.content.Context;

import com.lorvirio.alarmmobile.android.util.VersionUtils;

public class RequestFactory
{
    public static LoginNewRequest createLoginRequest(Context context, int versionCode, String cultureString, String username, String password, boolean trustThisDevice)
    {
        // The arguments fill, in order, device uid, SDK, model, device type, app version, culture,
        // hash value and two-factor id, then the credentials and trust flag.
        return new LoginNewRequest(
                VersionUtils.getDeviceUid(context),
                VersionUtils.getSdk(),
                VersionUtils.getModel(),
                VersionUtils.getMobileDeviceType(),
                versionCode,
                cultureString,
                VersionUtils.getHaiku(),
                VersionUtils.getTfaUid(context),
                username,
                password,
                trustThisDevice);
    }

    public static SeamlessLoginNewRequest createSeamlessLoginRequest(Context context, int versionCode, String cultureString, String token)
    {
        // Same device fields as the password login, but a seamless-login token replaces the
        // username, password and trust flag.
        return new SeamlessLoginNewRequest(
                VersionUtils.getDeviceUid(context),
                VersionUtils.getSdk(),
                VersionUtils.getModel(),
                VersionUtils.getMobileDeviceType(),
                versionCode,
                cultureString,
                VersionUtils.getHaiku(),
                VersionUtils.getTfaUid(context),
                token);
    }

    public static LoginWithSessionRequest createLoginWithSessionRequest(Context context, int userId, int versionCode, String cultureString, String password)
    {
        // userId comes first, and unlike the other two factories no two-factor id is passed.
        return new LoginWithSessionRequest(
                userId,
                VersionUtils.getDeviceUid(context),
                VersionUtils.getSdk(),
                VersionUtils.getModel(),
                VersionUtils.getMobileDeviceType(),
                versionCode,
                cultureString,
                VersionUtils.getHaiku(),
                password);
    }
}
