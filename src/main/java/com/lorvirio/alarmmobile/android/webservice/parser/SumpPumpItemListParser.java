/*
 * Supplies the two hooks of the inherited list parsing for sump pump items: each list element is
 * parsed by a fresh SumpPumpItemParser, and spi is reported as the list element name.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.SumpPumpItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SumpPumpItemListParser extends ArrayListParser<SumpPumpItem> {

    @Override
    protected SumpPumpItem doParseListElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        return new SumpPumpItemParser().parse(parser);
    }

    @Override
    protected String getListElementName() {
        return "spi";
    }
}
