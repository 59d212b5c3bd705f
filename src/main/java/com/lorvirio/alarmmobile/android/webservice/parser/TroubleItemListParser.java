/*
 * Supplies the two hooks of the inherited list parsing for trouble items: each list element is
 * parsed by a fresh TroubleItemParser, and ti is reported as the list element name, which is the
 * same name the thermostat item list uses.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.TroubleItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TroubleItemListParser extends ArrayListParser<TroubleItem> {

    @Override
    protected TroubleItem doParseListElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        return new TroubleItemParser().parse(parser);
    }

    @Override
    protected String getListElementName() {
        return "ti";
    }
}
