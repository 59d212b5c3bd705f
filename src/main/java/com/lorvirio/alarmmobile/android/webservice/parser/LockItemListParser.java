/*
 * Parses lock list entries into LockItem objects through LockItemParser, with the element name for
 * entries fixed per instance.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.LockItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LockItemListParser extends ArrayListParser<LockItem> {
	
	/**
	 * Element name each list entry uses. The no-argument constructor sets li; the other
	 * constructor takes any name, so the same class can read lists whose entries carry a different
	 * tag.
	 */
	private String listElementName;

	public LockItemListParser() {
		listElementName = "li";
	}

	public LockItemListParser(String listElementName) {
		this.listElementName = listElementName;
	}

	@Override
	protected LockItem doParseListElement(XmlPullParser parser) throws XmlPullParserException, IOException {
		return new LockItemParser().parse(parser);
	}
	
	@Override
	protected String getListElementName() {
		return listElementName;
	}

}
