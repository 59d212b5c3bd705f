/*
 * Fills one trouble item from the current element, taking its description text and a numeric
 * trouble type.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.TroubleItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TroubleItemParser extends BaseParser<TroubleItem> {

    @Override
    protected TroubleItem doParse(final XmlPullParser parser) throws XmlPullParserException, IOException {
        TroubleItem response = new TroubleItem();
        parseAttributes(response, parser);
        return response;
    }

    protected void parseAttributes(final TroubleItem response, final XmlPullParser parser) {
        response.setTroubleDescription(parser.getAttributeValue(null, "td"));
        String tt = parser.getAttributeValue(null, "tt");
        // A missing tt becomes type 0 instead of an exception; a present but non-numeric value
        // still makes Integer.parseInt throw NumberFormatException.
        if (tt == null) {
            tt = "0";
        }
        response.setTroubleType(Integer.parseInt(tt));
    }
}
