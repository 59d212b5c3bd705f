/*
 * Builds a LocatePetsResponse by scanning the current element's tags. An lpsr tag supplies the
 * base response attributes, and a pets child is parsed by PetItemListParser into the pets list.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.LocatePetsResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LocatePetsResponseParser extends BaseResponseParser<LocatePetsResponse> {

	@Override
	protected LocatePetsResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
		LocatePetsResponse response = new LocatePetsResponse();
		
		final int startingDepth = parser.getDepth();
		// The event is tested before nextTag, so the START_TAG held at entry is processed. For a
		// self-closing root, a single nextTag reaches its END_TAG at the starting depth and ends
		// the loop.
		while (!(parser.getEventType() == XmlPullParser.END_TAG && parser.getDepth() == startingDepth)) {
			switch (parser.getEventType()) {
				case XmlPullParser.START_TAG:

					String name = parser.getName();
					if (name.equals("lpsr")) {
						parseAttributes(response, parser);
					} else if (name.equals("pets")) {
						response.setPets(new PetItemListParser().parse(parser));
					}
					
					break;
			}
			
			parser.nextTag();
		}
		
		return response;
	}
	
	@Override
	protected void parseAttributes(LocatePetsResponse response, XmlPullParser parser) {
		super.parseAttributes(response, parser);
	}
}
