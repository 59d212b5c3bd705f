/*
 * Fills one thermostat setting description from the attributes of the current element: setting id,
 * read/write value, and the minimum, maximum, step and selected values, all read from the same tag
 * without moving the parser.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.ThermostatSettingsConfigurationItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ThermostatSettingsConfigurationItemParser extends BaseParser<ThermostatSettingsConfigurationItem> {
    @Override
    protected ThermostatSettingsConfigurationItem doParse(final XmlPullParser parser) throws XmlPullParserException, IOException {
        ThermostatSettingsConfigurationItem response = new ThermostatSettingsConfigurationItem();
        parseAttributes(response, parser);
        return response;
    }

    protected void parseAttributes(final ThermostatSettingsConfigurationItem response, final XmlPullParser parser) {
        // id and rw are required integers; if either is missing, Integer.parseInt throws
        // NumberFormatException.
        response.setSettingID(Integer.parseInt(parser.getAttributeValue(null, "id")));
        response.setReadWrite(Integer.parseInt(parser.getAttributeValue(null, "rw")));
        // The range values are floats, so "0.5" becomes 0.5f; a missing min, max, sv or sel makes
        // Float.parseFloat throw NullPointerException.
        response.setMinValue(Float.parseFloat(parser.getAttributeValue(null, "min")));
        response.setMaxValue(Float.parseFloat(parser.getAttributeValue(null, "max")));
        response.setStepIncrementValue(Float.parseFloat(parser.getAttributeValue(null, "sv")));
        response.setSelectedValue(Float.parseFloat(parser.getAttributeValue(null, "sel")));
    }
}
