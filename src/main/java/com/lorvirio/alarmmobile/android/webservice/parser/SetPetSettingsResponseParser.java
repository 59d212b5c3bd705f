/*
 * Reads the set pet settings response by walking nested tags until the closing tag at the starting
 * depth, taking attributes only from the spsr tag. The base response fields come first. Then come
 * whether the pet was found, whether it has a tracker, and an error flag with its message.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.SetPetSettingsResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the set pet settings response.
 */
public class SetPetSettingsResponseParser extends BaseResponseParser<SetPetSettingsResponse> {

    @Override
	protected SetPetSettingsResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
    	SetPetSettingsResponse response = new SetPetSettingsResponse();
        int startingDepth = parser.getDepth();

        while (true) {
            switch (parser.getEventType()) {
                case XmlPullParser.START_TAG:
                    String tag = parser.getName();
                    // Other tags are passed over; a second spsr would run parseAttributes again
                    // and set every field from it.
                    if (tag.equals("spsr")) {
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
	protected void parseAttributes(SetPetSettingsResponse response, XmlPullParser parser) {
		super.parseAttributes(response, parser);
        // All three flags use Boolean.parseBoolean, so a missing attribute reads as false rather
        // than throwing; em stays null when absent.
        response.setPetFound(Boolean.parseBoolean(parser.getAttributeValue(null, "pf")));
        response.setPetHasTracker(Boolean.parseBoolean(parser.getAttributeValue(null, "pat")));
        response.setHasError(Boolean.parseBoolean(parser.getAttributeValue(null, "he")));
        response.setErrorMessage(parser.getAttributeValue(null, "em"));
	}	
}
