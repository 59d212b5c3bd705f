package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.EventHistoryItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This parser parses the list of event history items for image sensor frames.
 */
public class ImageSensorEventHistoryItemListParser extends ArrayListParser<EventHistoryItem> {

	/**
	 * Each "liu" element is read by EventHistoryItemParser.
	 */
	@Override
	protected EventHistoryItem doParseListElement(XmlPullParser parser) throws XmlPullParserException, IOException {
		return new EventHistoryItemParser().parse(parser);
	}

	@Override
	protected String getListElementName() {
		// Only elements with this name become list entries.
		return "liu";
	}
}
