/*
 * Reads a list of integers whose entries are r elements, each converted from its text content.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RadiusListParser extends ArrayListParser<Integer> {
    @Override
    protected Integer doParseListElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        // For <r>150</r> this yields 150; non-numeric text throws NumberFormatException.
        return Integer.parseInt(parser.nextText());
    }

    @Override
    protected String getListElementName() {
        return "r";
    }
}
