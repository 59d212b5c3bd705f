/*
 * Fills the start tracking phone response from the current tag's attributes: the base response
 * fields plus the geofence password from p, with no child tags read.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.StartTrackingPhoneResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StartTrackingPhoneResponseParser extends BaseResponseParser<StartTrackingPhoneResponse> {
	@Override
	protected StartTrackingPhoneResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
        StartTrackingPhoneResponse response = new StartTrackingPhoneResponse();

        parseAttributes(response, parser);

        return response;
    }

    @Override
    protected void parseAttributes(StartTrackingPhoneResponse response, XmlPullParser parser) {
        super.parseAttributes(response, parser);
        // getAttributeValue returns null when p is absent, so the password is then null rather
        // than an error.
        response.setGeoFencePassword(parser.getAttributeValue(null, "p"));
    }

}
