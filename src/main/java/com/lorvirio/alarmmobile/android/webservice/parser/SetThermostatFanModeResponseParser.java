/*
 * Builds the set thermostat fan mode response from the current tag's attributes through the base
 * thermostat response parser, without reading children or advancing.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.SetThermostatFanModeResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SetThermostatFanModeResponseParser extends BaseThermostatResponseParser<SetThermostatFanModeResponse> {
	@Override
	protected SetThermostatFanModeResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
		SetThermostatFanModeResponse response = new SetThermostatFanModeResponse();
        parseAttributes(response, parser);
        return response;
    }

    /**
     * Forwards to BaseThermostatResponseParser only; this response reads no attributes of its own.
     */
    @Override
	protected void parseAttributes(SetThermostatFanModeResponse response, XmlPullParser parser) {
		super.parseAttributes(response, parser);
	}

}
