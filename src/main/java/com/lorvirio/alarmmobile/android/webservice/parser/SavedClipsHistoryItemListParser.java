/*
 * Supplies ArrayListParser with the entry tag schi and parses each entry into a
 * SavedClipsHistoryItem, using a new SavedClipsHistoryItemParser for each entry.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.SavedClipsHistoryItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SavedClipsHistoryItemListParser extends ArrayListParser<SavedClipsHistoryItem> {
    @Override
    protected SavedClipsHistoryItem doParseListElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        return new SavedClipsHistoryItemParser().parse(parser);
    }

    @Override
    protected String getListElementName() {
        return "schi";
    }
}
