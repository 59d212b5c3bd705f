/*
 * Sends a new device push token for the UpdatePushDeviceToken action and parses the reply with
 * UpdatePushDeviceTokenResponseParser. Unlike SubscribeToPushNotificationsRequest it sends only
 * the token, with no on/off flag or description.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.UpdatePushDeviceTokenResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.UpdatePushDeviceTokenResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UpdatePushDeviceTokenRequest extends BaseTokenRequest<UpdatePushDeviceTokenResponse> {

    public UpdatePushDeviceTokenRequest(int pCustomerId, String pDevicePushToken) {
        super(pCustomerId);
        // The token string is stored as given, with no null or empty check.
        setPostData("DevicePushToken", pDevicePushToken);
    }

    @Override
    protected UpdatePushDeviceTokenResponse doParseXml(XmlPullParser pResponseParser) throws XmlPullParserException, IOException {
        return new UpdatePushDeviceTokenResponseParser().parse(pResponseParser);
    }
    
    @Override
    protected String getAction() {
        return "UpdatePushDeviceToken";
    }
}
