/*
 * Builds one EventHistoryItem from the attributes of the current element. Text attributes are
 * stored as strings and the event type id and device id are converted to integers; the parser is
 * not moved.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.EventHistoryItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EventHistoryItemParser extends BaseParser<EventHistoryItem>
{
	@Override
	protected EventHistoryItem doParse(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		EventHistoryItem response = new EventHistoryItem();

		parseAttributes(response, parser);

		return response;
	}

	protected void parseAttributes(EventHistoryItem response, XmlPullParser parser)
	{
		response.setEventDate(parser.getAttributeValue(null, "eda"));
		// Integer.parseInt throws NumberFormatException if etid or did is absent or not numeric,
		// which ends the parse of this item; a missing text attribute simply becomes null.
		response.setEventTypeId(Integer.parseInt(parser.getAttributeValue(null, "etid")));
		response.setEventSource(parser.getAttributeValue(null, "es"));
		response.setEventDescription(parser.getAttributeValue(null, "ed"));
		response.setDeviceId(Integer.parseInt(parser.getAttributeValue(null, "did")));
		response.setDeviceDescription(parser.getAttributeValue(null, "dd"));
		response.setEventComment(parser.getAttributeValue(null, "ec"));
	}
}
