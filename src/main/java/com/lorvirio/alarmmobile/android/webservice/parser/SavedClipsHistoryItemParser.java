/*
 * Builds one saved-clip history entry from the attributes of the tag the parser is on, without
 * moving the parser.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.SavedClipsHistoryItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses a saved clips history item.
 */
public class SavedClipsHistoryItemParser extends BaseParser<SavedClipsHistoryItem> {

    @Override
	protected SavedClipsHistoryItem doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
		SavedClipsHistoryItem response = new SavedClipsHistoryItem();
		
		parseAttributes(response, parser);
		
		return response;
    }
    
	protected void parseAttributes(SavedClipsHistoryItem response, XmlPullParser parser) {
		// getAttributeValue returns null for a missing attribute, so a missing or non-numeric eid
		// here, or fs below, makes the parse call throw NumberFormatException out of this method.
		response.setEventId(Long.parseLong(parser.getAttributeValue(null, "eid")));
		response.setClipDate(parser.getAttributeValue(null, "cda"));
		response.setCameraName(parser.getAttributeValue(null, "cn"));
		response.setClipDescription(parser.getAttributeValue(null, "cd"));
		response.setFileSizeKb(Integer.parseInt(parser.getAttributeValue(null, "fs")));
		// Boolean.parseBoolean is true only for "true" in any case, so a missing id or ip reads as
		// false.
		response.setIsDeleted(Boolean.parseBoolean(parser.getAttributeValue(null, "id")));
		response.setIsProtected(Boolean.parseBoolean(parser.getAttributeValue(null, "ip")));
	}
}
