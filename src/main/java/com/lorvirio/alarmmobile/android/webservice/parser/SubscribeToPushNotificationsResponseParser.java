/*
 * Turns the reply to a push notification subscription into its response object, reading only the
 * attributes common to all responses from the current element through the base response parser.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.SubscribeToPushNotificationsResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SubscribeToPushNotificationsResponseParser extends BaseResponseParser<SubscribeToPushNotificationsResponse> {

    @Override
    protected SubscribeToPushNotificationsResponse doParse(final XmlPullParser parser) throws XmlPullParserException, IOException {

        SubscribeToPushNotificationsResponse response = new SubscribeToPushNotificationsResponse();
        parseAttributes(response, parser);
        return response;
    }

    @Override
    protected void parseAttributes(final SubscribeToPushNotificationsResponse response, final XmlPullParser parser) {
        // The override adds no attributes of its own, so the response carries only what the
        // inherited parsing reads.
        super.parseAttributes(response, parser);
    }
}
