/*
 * Fills a RecordingsListCameraItem from the ma, c and cd attributes of the current tag, without
 * reading any child elements or moving the parser.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.RecordingsListCameraItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RecordingsListCameraItemParser extends BaseParser<RecordingsListCameraItem> {
    @Override
    protected RecordingsListCameraItem doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
        RecordingsListCameraItem response = new RecordingsListCameraItem();
        parseAttributes(response, parser);
        return response;
    }

    protected void parseAttributes(RecordingsListCameraItem response, XmlPullParser parser) {
        response.setMacAddress(parser.getAttributeValue(null, "ma"));
        // Integer.parseInt throws NumberFormatException when c is missing or not a whole number,
        // so the parse fails instead of defaulting the channel.
        response.setChannel(Integer.parseInt(parser.getAttributeValue(null, "c")));
        response.setCameraDescription(parser.getAttributeValue(null, "cd"));
    }
}
