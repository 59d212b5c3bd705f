/*
 * Turns a push notification settings reply into its response object from the current element's
 * attributes alone. The base response parser first fills its shared fields, then the subscription
 * flag, pause flag and bit-field value are added.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.GetPushNotificationSettingsResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetPushNotificationSettingsResponseParser extends BaseResponseParser<GetPushNotificationSettingsResponse>
{
    @Override
    protected GetPushNotificationSettingsResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        GetPushNotificationSettingsResponse response = new GetPushNotificationSettingsResponse();
        parseAttributes(response, parser);
        return response;
    }

    @Override
    protected void parseAttributes(GetPushNotificationSettingsResponse response, XmlPullParser parser)
    {
        super.parseAttributes(response, parser);

        // An absent "stpn" or "pnp" reads as false, since Boolean.parseBoolean returns true only
        // for "true" in any letter case.
        response.setSubscribedToPushNotifications(Boolean.parseBoolean(parser.getAttributeValue(null, "stpn")));
        response.setPushNotificationsPaused(Boolean.parseBoolean(parser.getAttributeValue(null, "pnp")));
        // Unlike the two flags, "npb" is required: a missing value throws NumberFormatException.
        response.setNotificationsPausedBits(Integer.parseInt(parser.getAttributeValue(null, "npb")));
    }
}
