/*
 * Parses each li element of a lights list into a LightItem by delegating to a fresh
 * LightItemParser.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.LightItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LightItemListParser extends ArrayListParser<LightItem> {
	
	@Override
	protected LightItem doParseListElement(XmlPullParser parser) throws XmlPullParserException, IOException {
		return new LightItemParser().parse(parser);
	}

	@Override
	protected String getListElementName() {
		return "li";
	}
}
