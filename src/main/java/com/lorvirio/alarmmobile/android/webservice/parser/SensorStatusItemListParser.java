/*
 * Gives ArrayListParser the element name ssi and turns each such element into a sensor status item
 * through a fresh SensorStatusItemParser.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.SensorStatusItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SensorStatusItemListParser extends ArrayListParser<SensorStatusItem> {
	
	@Override
	protected SensorStatusItem doParseListElement(XmlPullParser xpp) throws XmlPullParserException, IOException {
		return new SensorStatusItemParser().parse(xpp);
	}

	@Override
	protected String getListElementName() {
		return "ssi";
	}

}
