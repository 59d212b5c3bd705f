/*
 * Lets ArrayListParser collect RecordingsListItem entries tagged rli, each built by
 * RecordingsListItemParser.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.RecordingsListItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RecordingsListItemListParser extends ArrayListParser<RecordingsListItem> {
    @Override
    protected RecordingsListItem doParseListElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        return new RecordingsListItemParser().parse(parser);
    }

    @Override
    protected String getListElementName() {
        // RecordingsListItemParser reads attributes when it sees this same rli tag, so the entry
        // tag also carries the item's own attributes.
        return "rli";
    }
}
