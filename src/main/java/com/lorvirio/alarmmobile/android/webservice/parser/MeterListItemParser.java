/*
 * Builds one MeterListItem by walking its element until the END_TAG at the starting depth and
 * reading attributes from pm tags.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.MeterListItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MeterListItemParser extends BaseParser<MeterListItem> {

	@Override
	protected MeterListItem doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
		MeterListItem response = new MeterListItem();
		
		final int startingDepth = parser.getDepth();
		while (!(parser.getEventType() == XmlPullParser.END_TAG && parser.getDepth() == startingDepth)) {
			switch (parser.getEventType()) {
				case XmlPullParser.START_TAG:

					// Only pm tags feed attributes. When parsing starts on a pm START_TAG, its own
					// attributes are read on the first pass of the loop.
					if (parser.getName().equals("pm")) {
						parseAttributes(response, parser);
					} 
					
					break;
			}
			
			parser.nextTag();
		}

		return response;
	}

	/**
	 * id and pid must be present integers or Integer.parseInt throws NumberFormatException, while
	 * a missing mn gives a null meter name.
	 */
	protected void parseAttributes(MeterListItem response, final XmlPullParser parser) {
		// Set the attribute values.
		response.setMeterId(Integer.parseInt(parser.getAttributeValue(null, "id")));
		response.setParentId(Integer.parseInt(parser.getAttributeValue(null, "pid")));
		response.setMeterName(parser.getAttributeValue(null, "mn"));
		response.setIsGenerator(Boolean.parseBoolean(parser.getAttributeValue(null, "mn")));
	}
}
