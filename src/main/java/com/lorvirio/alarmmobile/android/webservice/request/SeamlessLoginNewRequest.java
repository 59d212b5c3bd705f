/*
 * Logs in with a seamless-login token instead of a password. BaseLoginRequest carries the
 * device-identity fields, and this class adds only the token, the action name and its parser.
 * Instances are normally made through RequestFactory.createSeamlessLoginRequest.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.SeamlessLoginNewResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.SeamlessLoginNewResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SeamlessLoginNewRequest extends BaseLoginRequest<SeamlessLoginNewResponse>
{
    public SeamlessLoginNewRequest(String mobileDeviceUid, String mobileDeviceOSVersion, String mobileDeviceModel, int mobileDeviceType,
                                   int mobileAppVersion, String cultureSetting, String hashValue, String twoFactorAuthenticationId, String seamlessLoginToken)
    {
        // The eight device and app values go to BaseLoginRequest in exactly this order.
        super(mobileDeviceUid, mobileDeviceOSVersion, mobileDeviceModel, mobileDeviceType, mobileAppVersion, cultureSetting, hashValue, twoFactorAuthenticationId);
        // The token is the only field added here.
        setPostData("SeamlessLoginToken", seamlessLoginToken);
    }



    @Override
    protected String getAction()
    {
        return "SeamlessLoginNew";
    }

    @Override
    protected SeamlessLoginNewResponse doParseXml(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        return new SeamlessLoginNewResponseParser().parse(parser);
    }

}
