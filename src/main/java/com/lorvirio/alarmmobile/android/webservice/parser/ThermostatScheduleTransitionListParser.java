/*
 * Supplies the two hooks of the inherited list parsing for schedule transitions: each list element
 * is parsed by a fresh ThermostatScheduleTransitionListItemParser, and tsti is reported as the
 * list element name.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.ThermostatScheduleTransitionItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ThermostatScheduleTransitionListParser extends ArrayListParser<ThermostatScheduleTransitionItem> {

    @Override
    protected ThermostatScheduleTransitionItem doParseListElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        return new ThermostatScheduleTransitionListItemParser().parse(parser);
    }

    @Override
    protected String getListElementName() {
        return "tsti";
    }
}
