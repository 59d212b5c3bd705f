/*
 * Reads the start tracking pet response by walking nested tags until the closing tag at the depth
 * where parsing began, taking attributes from the srpt tag alone. It reads the base response
 * fields, then whether the pet was found and whether it has a tracker.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.StartTrackingPetResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the start tracking pet response.
 */
public class StartTrackingPetResponseParser extends BaseResponseParser<StartTrackingPetResponse> {

    @Override
	protected StartTrackingPetResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
    	StartTrackingPetResponse response = new StartTrackingPetResponse();
        int startingDepth = parser.getDepth();

        while (true) {
            switch (parser.getEventType()) {
                case XmlPullParser.START_TAG:
                    String tag = parser.getName();
                    // Only srpt carries data; any other tag and its children are stepped through
                    // by nextTag and ignored.
                    if (tag.equals("srpt")) {
                        parseAttributes(response, parser);
                    }

                    break;

                case XmlPullParser.END_TAG:
                    if (parser.getDepth() == startingDepth) {
                        return response;
                    }

                    break;
            }

            parser.nextTag();
        }
    }

    @Override
	protected void parseAttributes(StartTrackingPetResponse response, XmlPullParser parser) {
		super.parseAttributes(response, parser);
        // pf and pat default to false when missing, since Boolean.parseBoolean(null) is false.
        response.setPetFound(Boolean.parseBoolean(parser.getAttributeValue(null, "pf")));
        response.setPetHasTracker(Boolean.parseBoolean(parser.getAttributeValue(null, "pat")));
	}	
}
