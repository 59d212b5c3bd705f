/*
 * Tells ArrayListParser to collect p elements, turning each one into its text content, which gives
 * a list of preset strings.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PanTiltPresetsListParser extends ArrayListParser<String> {
    @Override
    protected String doParseListElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        // nextText leaves the parser on p's end tag, and an empty p yields "".
        return parser.nextText();
    }

    @Override
    protected String getListElementName() {
        return "p";
    }
}
