/*
 * Parses a list of integers in which each dts element holds its value as text.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DeviceTypesListParser extends ArrayListParser<Integer> {
    @Override
    protected Integer doParseListElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        // nextText returns the text and leaves the parser on the end tag; parseInt does not trim,
        // so " 5" throws.
        String text = parser.nextText();
        return Integer.parseInt(text);
    }

    @Override
    protected String getListElementName() {
        return "dts";
    }
}
