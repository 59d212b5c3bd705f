/*
 * Reads the set thermostat schedules response by stepping through tags until the closing tag at
 * the starting depth, taking attributes from the stsr tag only. Unlike the fan mode, mode and
 * settings responses, it scans children. It also adds an error flag and message to the base
 * thermostat fields.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.SetThermostatSchedulesResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SetThermostatSchedulesResponseParser extends BaseThermostatResponseParser<SetThermostatSchedulesResponse> {
	
	@Override
	protected SetThermostatSchedulesResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
		SetThermostatSchedulesResponse response = new SetThermostatSchedulesResponse();
        // If the element starts at depth 1, a child's closing tag is at depth 2 and is skipped,
        // and the loop returns at the depth 1 close.
        int startingDepth = parser.getDepth();

        while (true) {
            switch (parser.getEventType()) {
                case XmlPullParser.START_TAG:
                    String tag = parser.getName();
                    if (tag.equals("stsr")) {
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
	protected void parseAttributes(SetThermostatSchedulesResponse response, XmlPullParser parser) {
		super.parseAttributes(response, parser);
        response.setHasError(Boolean.parseBoolean(parser.getAttributeValue(null, "he")));
        response.setErrorMessage(parser.getAttributeValue(null, "em"));
	}

}
