/*
 * Collects EventHistoryItem objects: ArrayListParser selects elements named ehi and hands each to
 * a new EventHistoryItemParser, which reads only that element's attributes.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.EventHistoryItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EventHistoryItemListParser extends ArrayListParser<EventHistoryItem>
{
	@Override
	protected EventHistoryItem doParseListElement(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		return new EventHistoryItemParser().parse(parser);
	}

	@Override
	protected String getListElementName()
	{
		return "ehi";
	}
}
