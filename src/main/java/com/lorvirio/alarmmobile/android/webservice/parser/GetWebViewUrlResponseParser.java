/*
 * Turns the current element into a GetWebViewUrlResponse from its attributes alone, without moving
 * the parser to any child or closing tag.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.GetWebViewUrlResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetWebViewUrlResponseParser extends BaseResponseParser<GetWebViewUrlResponse> {

	@Override
	protected GetWebViewUrlResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException {

		GetWebViewUrlResponse response = new GetWebViewUrlResponse();

		parseAttributes(response, parser);

		return response;
	}

	@Override
	protected void parseAttributes(GetWebViewUrlResponse response, XmlPullParser parser) {
		super.parseAttributes(response, parser);

		// getAttributeValue returns null when u is absent, so the response then carries a null URL
		// rather than failing.
		response.setWebViewUrl(parser.getAttributeValue(null, "u"));
	}

}
