/*
 * Supplies ArrayListParser with the entry tag name rci and a way to build one
 * RecordingsListCameraItem, delegating each entry to RecordingsListCameraItemParser.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.RecordingsListCameraItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RecordingsListCameraItemListParser extends ArrayListParser<RecordingsListCameraItem> {
    @Override
    protected RecordingsListCameraItem doParseListElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        // A new item parser is created for each entry, so no parser state carries over between
        // entries.
        return new RecordingsListCameraItemParser().parse(parser);
    }

    @Override
    protected String getListElementName() {
        return "rci";
    }
}
