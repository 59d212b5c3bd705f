/*
 * Requests the push notification settings from the GetPushNotificationSettings action, passing
 * only the customer id to BaseTokenRequest, and turns the XML reply into a
 * GetPushNotificationSettingsResponse through GetPushNotificationSettingsResponseParser.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.GetPushNotificationSettingsResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.GetPushNotificationSettingsResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetPushNotificationSettingsRequest extends BaseTokenRequest<GetPushNotificationSettingsResponse>
{
    public GetPushNotificationSettingsRequest(int customerId)
    {
        super(customerId);
    }

    @Override
    protected String getAction()
    {
        return "GetPushNotificationSettings";
    }

    @Override
    protected GetPushNotificationSettingsResponse doParseXml(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        // A fresh parser per reply keeps requests from sharing parser state.
        return new GetPushNotificationSettingsResponseParser().parse(parser);
    }
}
