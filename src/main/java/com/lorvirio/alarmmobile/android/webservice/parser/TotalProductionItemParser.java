/*
 * Reads a total production figure from the value attribute of the current element into a new item,
 * without moving the parser.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.TotalProductionItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TotalProductionItemParser extends BaseParser<TotalProductionItem> {

    @Override
    protected TotalProductionItem doParse(final XmlPullParser parser) throws XmlPullParserException, IOException {
        TotalProductionItem response = new TotalProductionItem();
        parseAttributes(response, parser);
        return response;
    }

    protected void parseAttributes(final TotalProductionItem response, final XmlPullParser parser) {
        // The value is a required double: "12.5" becomes 12.5, and a missing value makes
        // Double.parseDouble throw NullPointerException.
        response.setTotalProduction(Double.parseDouble(parser.getAttributeValue(null, "value")));
    }
}
