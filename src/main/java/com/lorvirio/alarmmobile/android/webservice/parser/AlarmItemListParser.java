/*
 * Collects every "ai" element beneath the current element into a list. Each one is handed to a
 * fresh AlarmItemParser, while ArrayListParser walks the tags and stops at the container's end
 * tag.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.AlarmItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AlarmItemListParser extends ArrayListParser<AlarmItem> {
    @Override
    protected AlarmItem doParseListElement(XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {
        return new AlarmItemParser().parse(xmlPullParser);
    }

    @Override
    protected String getListElementName() {
        return "ai";
    }
}
