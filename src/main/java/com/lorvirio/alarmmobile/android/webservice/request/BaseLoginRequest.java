/*
 * Posts device identity, OS version, model, type, build number, culture, Haiku and two-factor id
 * for a login-style request. Unlike token requests, it sends no CustomerId or SessionToken.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

public abstract class BaseLoginRequest<T> extends BaseGzippedXmlRequest<T> {
    public BaseLoginRequest(final String mobileDeviceUid, final String mobileDeviceOsVersion, final String mobileDeviceModel,
                            final int mobileDeviceType, final int versionCode, final String culture, final String haiku,
                            final String twoFactorId) {
        setPostData("MobileDeviceUid", mobileDeviceUid);
        setPostData("MobileDeviceOsVersion", mobileDeviceOsVersion);
        setPostData("MobileDeviceModel", mobileDeviceModel);
        setPostData("MobileDeviceType", Integer.toString(mobileDeviceType));
        setPostData("ApplicationBuildNumber", Integer.toString(versionCode));
        setPostData("Culture", culture);
        setPostData("Haiku", haiku);
        // twoFactorId comes from the caller here, whereas BaseTokenRequest looks the value up
        // itself.
        setPostData("TwoFactorId", twoFactorId);
    }
}
