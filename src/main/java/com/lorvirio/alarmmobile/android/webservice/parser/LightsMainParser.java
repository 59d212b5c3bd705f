/*
 * Builds a GetLightsListResponse from the element the parser starts on. An llr tag supplies the
 * base response attributes, and a gill child is passed to LightGroupListParser to produce the
 * groups list.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.GetLightsListResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LightsMainParser extends BaseResponseParser<GetLightsListResponse> {

	@Override
	protected GetLightsListResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
		GetLightsListResponse response = new GetLightsListResponse();
		
		final int startingDepth = parser.getDepth();
		// The current event is checked before advancing, so a START_TAG the parser sits on at
		// entry is handled. Every other event, including END_TAGs of children, just advances with
		// nextTag until the END_TAG at the starting depth.
		while (!(parser.getEventType() == XmlPullParser.END_TAG && parser.getDepth() == startingDepth)) {
			switch (parser.getEventType()) {
				case XmlPullParser.START_TAG:

					String name = parser.getName();
					if (name.equals("llr")) {
						parseAttributes(response, parser);
					} else if (name.equals("gill")) {
						response.setGroupsList(new LightGroupListParser().parse(parser));
					}
					
					break;
			}
			
			parser.nextTag();
		}
		
		return response;
	}
	
	@Override
	protected void parseAttributes(GetLightsListResponse response, XmlPullParser parser) {
		super.parseAttributes(response, parser);
	}
	
}
