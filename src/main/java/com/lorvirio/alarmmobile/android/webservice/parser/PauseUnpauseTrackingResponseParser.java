/*
 * Builds a PauseUnpauseTrackingResponse from the attributes of the current tag. All of the reading
 * is delegated to BaseGeoFenceResponseParser.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.PauseUnpauseTrackingResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PauseUnpauseTrackingResponseParser
        extends BaseGeoFenceResponseParser<PauseUnpauseTrackingResponse> {

    @Override
    protected PauseUnpauseTrackingResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
        PauseUnpauseTrackingResponse response = new PauseUnpauseTrackingResponse();

        // Only the current tag's attributes are read here, and child elements are not visited by
        // this method.
        parseAttributes(response, parser);

        return response;
    }

    /**
     * Adds no fields of its own, so every value set on the response comes from the geofence base
     * class.
     */
    @Override
    protected void parseAttributes(PauseUnpauseTrackingResponse response, XmlPullParser parser) {
        super.parseAttributes(response, parser);
    }
}
