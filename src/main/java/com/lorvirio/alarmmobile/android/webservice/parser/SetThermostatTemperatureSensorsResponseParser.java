/*
 * Builds the set thermostat temperature sensors response from the current tag's attributes. It
 * extends BaseResponseParser, not the thermostat base, so only the common response fields are
 * read.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.SetThermostatTemperatureSensorsResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SetThermostatTemperatureSensorsResponseParser extends BaseResponseParser<SetThermostatTemperatureSensorsResponse> {
	
	@Override
	protected SetThermostatTemperatureSensorsResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
		SetThermostatTemperatureSensorsResponse response = new SetThermostatTemperatureSensorsResponse();
		parseAttributes(response, parser);
        return response;
	}

    /**
     * This is a pure pass-through, and the parser is never moved by this class.
     */
    @Override
	protected void parseAttributes(SetThermostatTemperatureSensorsResponse response, XmlPullParser parser) {
		super.parseAttributes(response, parser);
	}

}
