/*
 * Builds a DashboardCardListItem from the current start tag's attributes: the card type number and
 * a selected flag. The parser does not advance.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.DashboardCardListItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DashboardCardItemParser extends BaseParser<DashboardCardListItem> {
    @Override
    protected DashboardCardListItem doParse(XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {
        DashboardCardListItem response = new DashboardCardListItem();
        parseAttributes(response, xmlPullParser);
        return response;
    }

    protected void parseAttributes(DashboardCardListItem response, XmlPullParser xmlPullParser){
        // "dct" must be numeric or parsing throws. "s" becomes false when absent.
        response.setCardType(Integer.parseInt(xmlPullParser.getAttributeValue(null, "dct")));
        response.setSelected(Boolean.parseBoolean(xmlPullParser.getAttributeValue(null, "s")));
    }
}
