/*
 * Turns pausing of push notifications on or off for a customer, and parses the reply with
 * PausePushNotificationsResponseParser.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.PausePushNotificationsResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.PausePushNotificationsResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PausePushNotificationsRequest extends BaseTokenRequest<PausePushNotificationsResponse>{
    public PausePushNotificationsRequest(int customerId, boolean pauseOn) {
        super(customerId);
        // The flag is sent as the text "true" or "false"; true requests the pause and false lifts
        // it.
        setPostData("PauseOn", Boolean.toString(pauseOn));
    }

    @Override
    protected PausePushNotificationsResponse doParseXml(XmlPullParser xpp) throws XmlPullParserException, IOException {
        PausePushNotificationsResponseParser parser = new PausePushNotificationsResponseParser();
        return parser.parse(xpp);
    }

    @Override
    protected String getAction() {
        return "PausePushNotifications";
    }
}
