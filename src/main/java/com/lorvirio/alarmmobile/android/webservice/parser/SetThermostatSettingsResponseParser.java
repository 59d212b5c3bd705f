/*
 * Produces the set thermostat settings response from the current tag's attributes alone, through
 * the base thermostat parser, with no child tags read.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.SetThermostatSettingsResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SetThermostatSettingsResponseParser extends BaseThermostatResponseParser<SetThermostatSettingsResponse> {
	@Override
	protected SetThermostatSettingsResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
		SetThermostatSettingsResponse response = new SetThermostatSettingsResponse();
        parseAttributes(response, parser);
        return response;
    }

    /**
     * Adds nothing beyond the super call, so the response holds only the base thermostat fields.
     */
    @Override
	protected void parseAttributes(SetThermostatSettingsResponse response, XmlPullParser parser) {
		super.parseAttributes(response, parser);
	}

}
