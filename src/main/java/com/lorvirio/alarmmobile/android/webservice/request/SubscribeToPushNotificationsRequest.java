/*
 * Turns push notifications on or off for the SubscribeToPushNotifications action, parsing the
 * reply with SubscribeToPushNotificationsResponseParser. The two constructors do not chain: each
 * calls the base constructor and sets TurnOn itself, and only the longer one adds the device push
 * token and contact description.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.SubscribeToPushNotificationsResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.SubscribeToPushNotificationsResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SubscribeToPushNotificationsRequest extends BaseTokenRequest<SubscribeToPushNotificationsResponse> {

    public SubscribeToPushNotificationsRequest(int pCustomerId, boolean pTurnOn) {
        super(pCustomerId);
        setPostData("TurnOn", Boolean.toString(pTurnOn));
    }

    /**
     * The two-argument form sends TurnOn alone, so any change to how TurnOn is written must be
     * made in both constructors.
     */
    public SubscribeToPushNotificationsRequest(int pCustomerId, boolean pTurnOn, String pDevicePushToken, String pContactDescription) {
        super(pCustomerId);
        setPostData("TurnOn", Boolean.toString(pTurnOn));
        setPostData("DevicePushToken", pDevicePushToken);
        setPostData("ContactDescription", pContactDescription);
    }

    @Override
    protected SubscribeToPushNotificationsResponse doParseXml(XmlPullParser pResponseParser) throws XmlPullParserException, IOException {
        return new SubscribeToPushNotificationsResponseParser().parse(pResponseParser);
    }

    @Override
    protected String getAction() {
        return "SubscribeToPushNotifications";
    }
}
