/*
 * Reads one LightItem from the attributes of the current element without moving the parser.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.LightItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LightItemParser extends BaseParser<LightItem> {
	
	@Override
	protected LightItem doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
		LightItem response = new LightItem();
		parseAttributes(response, parser);
		
		return response;
	}
	
	/**
	 * The integer attributes lid, ll, tl and lc throw NumberFormatException when absent or
	 * non-numeric. Boolean.parseBoolean turns a missing sd, ips or ss into false and gives true
	 * only for the text true in any letter case, so TRUE gives true and 1 gives false.
	 */
	protected void parseAttributes(final LightItem response, final XmlPullParser parser) {
		// Set attribute values.
		response.setLightId(Integer.parseInt(parser.getAttributeValue(null, "lid")));
		response.setLightName(parser.getAttributeValue(null, "ln"));
		response.setSupportsDimming(Boolean.parseBoolean(parser.getAttributeValue(null, "sd")));	
		response.setLightLevel(Integer.parseInt(parser.getAttributeValue(null, "ll")));
		response.setIsPushButton(Boolean.parseBoolean(parser.getAttributeValue(null, "ips"))); 
		response.setLightType(Integer.parseInt(parser.getAttributeValue(null, "tl")));
		response.setSupportsStatus(Boolean.parseBoolean(parser.getAttributeValue(null, "ss")));
		response.setLastCommand(Integer.parseInt(parser.getAttributeValue(null, "lc")));
	}
}
