/*
 * Reads the stop tracking pet response by walking nested tags until the closing tag at the
 * starting depth, taking attributes only from the sppt tag. After the base response fields it
 * records whether the pet was found and whether it has a tracker.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.StopTrackingPetResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the stop tracking pet response.
 */
public class StopTrackingPetResponseParser extends BaseResponseParser<StopTrackingPetResponse> {

    @Override
	protected StopTrackingPetResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
    	StopTrackingPetResponse response = new StopTrackingPetResponse();
        // Depth is taken before the loop so that this element's closing tag, at the same depth,
        // ends the walk; children close deeper and are passed.
        int startingDepth = parser.getDepth();

        while (true) {
            switch (parser.getEventType()) {
                case XmlPullParser.START_TAG:
                    String tag = parser.getName();
                    if (tag.equals("sppt")) {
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
	protected void parseAttributes(StopTrackingPetResponse response, XmlPullParser parser) {
		super.parseAttributes(response, parser);
        response.setPetFound(Boolean.parseBoolean(parser.getAttributeValue(null, "pf")));
        response.setPetHasTracker(Boolean.parseBoolean(parser.getAttributeValue(null, "pat")));
	}	
}
