/*
 * Fills the set thermostat mode response from the current tag's attributes in one step, leaving
 * the parser where doParse found it.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.SetThermostatModeResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SetThermostatModeResponseParser extends BaseThermostatResponseParser<SetThermostatModeResponse> {
	@Override
	protected SetThermostatModeResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
		SetThermostatModeResponse response = new SetThermostatModeResponse();
        parseAttributes(response, parser);
        return response;
    }

    /**
     * This is a pass-through override: every field set comes from BaseThermostatResponseParser.
     */
    @Override
	protected void parseAttributes(SetThermostatModeResponse response, XmlPullParser parser) {
		super.parseAttributes(response, parser);
	}

}
