/*
 * Turns the current tag's dsd, dt and ds attributes into one sensor status item without moving the
 * parser past that tag.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.SensorStatusItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SensorStatusItemParser extends BaseParser<SensorStatusItem> {
	
	@Override
	protected SensorStatusItem doParse(XmlPullParser xpp) throws XmlPullParserException, IOException {
		
		SensorStatusItem response = new SensorStatusItem();
		
		parseAttributes(response, xpp);
		
		return response;
	}

	protected void parseAttributes(SensorStatusItem response, XmlPullParser xpp) {
		response.setDeviceStatusDescription(xpp.getAttributeValue(null, "dsd"));
		// dt and ds are parsed as integers, so either one missing or non-numeric throws
		// NumberFormatException; dsd may be absent and stays null.
		response.setDeviceType(Integer.parseInt(xpp.getAttributeValue(null, "dt")));
		response.setDeviceStatus(Integer.parseInt(xpp.getAttributeValue(null, "ds")));
	}

}
