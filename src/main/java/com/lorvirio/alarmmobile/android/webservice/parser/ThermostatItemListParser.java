/*
 * Supplies the two hooks of the inherited list parsing for thermostat items: each list element is
 * parsed by a fresh ThermostatItemParser, and ti is reported as the list element name.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.ThermostatItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ThermostatItemListParser extends ArrayListParser<ThermostatItem> {

    @Override
    protected ThermostatItem doParseListElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        return new ThermostatItemParser().parse(parser);
    }

    @Override
    protected String getListElementName() {
        return "ti";
    }
}
