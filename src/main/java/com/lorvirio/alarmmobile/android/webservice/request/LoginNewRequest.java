/*
 * Logs in with a username and password. It extends BaseLoginRequest rather than BaseTokenRequest,
 * so it is built from device details instead of a customer id. The base constructor receives the
 * device fields and twoFactorId. This class adds the credentials and the remember-me flag, and
 * parses the reply with LoginNewResponseParser.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.LoginNewResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.LoginNewResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LoginNewRequest extends BaseLoginRequest<LoginNewResponse> {

    public LoginNewRequest(String deviceUid,
                           String mobileDeviceOsVersion,
                           String model,
                           int deviceType,
                           int applicationBuildNumber,
                           String culture,
                           String haiku,
                           String twoFactorId,
                           String username,
                           String password,
                           boolean rememberMe
    ) {
        // The device details and two-factor id go to the base constructor before the credentials
        // are added here.
        super(deviceUid, mobileDeviceOsVersion, model, deviceType, applicationBuildNumber, culture, haiku, twoFactorId);
        setPostData("Username", username);
        setPostData("Password", password);
        // rememberMe is posted as the text "true" or "false", leaving the choice to the caller.
        setPostData("RememberMe", Boolean.toString(rememberMe));
    }

    @Override
    protected String getAction() {
        return "LoginNew";
    }

    @Override
    protected LoginNewResponse doParseXml(XmlPullParser xpp) throws XmlPullParserException, IOException {
        LoginNewResponseParser parser = new LoginNewResponseParser();
        return parser.parse(xpp);
    }
}
