/*
 * Gathers each "dcli" element under the current element into a list of DashboardCardListItem. Each
 * element is delegated to a new DashboardCardItemParser, with ArrayListParser doing the traversal.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.DashboardCardListItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DashboardCardListParser extends ArrayListParser<DashboardCardListItem> {

    @Override
    protected DashboardCardListItem doParseListElement(XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {
        return new DashboardCardItemParser().parse(xmlPullParser);
    }

    @Override
    protected String getListElementName() {
        return "dcli";
    }
}
