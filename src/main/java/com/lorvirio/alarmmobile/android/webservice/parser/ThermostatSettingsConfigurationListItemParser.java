/*
 * Supplies the two hooks of the inherited list parsing for setting descriptions: each list element
 * is parsed by a fresh ThermostatSettingsConfigurationItemParser, and tsci is reported as the list
 * element name.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.ThermostatSettingsConfigurationItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ThermostatSettingsConfigurationListItemParser extends ArrayListParser<ThermostatSettingsConfigurationItem> {

    @Override
    protected ThermostatSettingsConfigurationItem doParseListElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        return new ThermostatSettingsConfigurationItemParser().parse(parser);
    }

    @Override
    protected String getListElementName() {
        return "tsci";
    }
}
