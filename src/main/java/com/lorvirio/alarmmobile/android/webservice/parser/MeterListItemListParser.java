/*
 * Parses each pm element into a MeterListItem by delegating to a fresh MeterListItemParser, so the
 * same tag name marks both the list entries and the item parser's attribute source.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.MeterListItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MeterListItemListParser extends ArrayListParser<MeterListItem> {

	@Override
	protected MeterListItem doParseListElement(XmlPullParser parser) throws XmlPullParserException, IOException {
		return new MeterListItemParser().parse(parser);
	}

	@Override
	protected String getListElementName() {
		return "pm";
	}

}
