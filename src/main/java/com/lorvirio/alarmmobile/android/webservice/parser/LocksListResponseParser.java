/*
 * Builds a GetLocksListResponse from the element the parser starts on. An llr tag supplies the
 * base response attributes, and a lil child is parsed into the locks list.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.GetLocksListResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LocksListResponseParser extends BaseResponseParser<GetLocksListResponse> {

	@Override
	protected GetLocksListResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
		GetLocksListResponse response = new GetLocksListResponse();
		
		final int startingDepth = parser.getDepth();
		// The loop ends at the END_TAG with the starting depth. Tags other than llr and lil are
		// stepped over by nextTag.
		while (!(parser.getEventType() == XmlPullParser.END_TAG && parser.getDepth() == startingDepth)) {
			switch (parser.getEventType()) {
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name.equals("llr")) {
						parseAttributes(response, parser);
					} else if (name.equals("lil")) {
						// Uses the no-argument LockItemListParser, whose list element name is li.
						response.setLocksList(new LockItemListParser().parse(parser));
					}
					
					break;
			}
			
			parser.nextTag();
		}
		
		return response;
	}
	
	@Override
	protected void parseAttributes(GetLocksListResponse response, XmlPullParser parser) {
		super.parseAttributes(response, parser);
	}

}
