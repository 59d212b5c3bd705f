/*
 * Logs in again for a known customer id through BaseTokenRequest. It posts the device details and
 * password itself and always asks to be remembered. The reply is parsed with
 * LoginWithSessionResponseParser.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.LoginWithSessionResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.LoginWithSessionResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LoginWithSessionRequest extends BaseTokenRequest<LoginWithSessionResponse> {
    public LoginWithSessionRequest(int customerId,
                                   String deviceUid,
                                   String mobileDeviceOsVersion,
                                   String model,
                                   int deviceType,
                                   int applicationBuildNumber,
                                   String culture,
                                   String haiku,
                                   String password) {
        // BaseTokenRequest takes only the customer id, so unlike LoginNewRequest every device
        // field below is set here one at a time.
        super(customerId);


        setPostData("MobileDeviceUid", deviceUid);
        setPostData("MobileDeviceOsVersion", mobileDeviceOsVersion);
        setPostData("MobileDeviceModel", model);
        setPostData("MobileDeviceType", Integer.toString(deviceType));
        setPostData("ApplicationBuildNumber", Integer.toString(applicationBuildNumber));
        setPostData("Culture", culture);
        setPostData("Haiku", haiku);
        // Only the password is posted as a credential; no username field is sent.
        setPostData("Password", password);
        // RememberMe is fixed to true, so callers cannot turn it off for this login.
        setPostData("RememberMe", Boolean.toString(true));
    }

    @Override
    protected String getAction() {
        return "LoginWithSession";
    }

    @Override
    protected LoginWithSessionResponse doParseXml(XmlPullParser xpp) throws XmlPullParserException, IOException {
        LoginWithSessionResponseParser parser = new LoginWithSessionResponseParser();
        return parser.parse(xpp);
    }
}
