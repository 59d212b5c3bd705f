/*
 * Builds a PausePushNotificationsResponse from the attributes of the tag the parser is on. All of
 * the reading is delegated to BaseResponseParser.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.PausePushNotificationsResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PausePushNotificationsResponseParser extends BaseResponseParser<PausePushNotificationsResponse> {

    @Override
    protected PausePushNotificationsResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
        PausePushNotificationsResponse response = new PausePushNotificationsResponse();

        // Only the current tag's attributes are read here, and child elements are not visited by
        // this method.
        parseAttributes(response, parser);

        return response;
    }

    /**
     * Adds no fields of its own, so every value set on the response comes from the base class.
     */
    @Override
    protected void parseAttributes(PausePushNotificationsResponse response, XmlPullParser parser) {
        super.parseAttributes(response, parser);
    }
}
