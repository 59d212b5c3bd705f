/*
 * Builds a LoginWithSessionResponse by walking the starting element and reading attributes only
 * from an lwsr tag. Other tags are passed over until the END_TAG at the starting depth.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.LoginWithSessionResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LoginWithSessionResponseParser extends BaseResponseParser<LoginWithSessionResponse> {

	@Override
	protected LoginWithSessionResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
		LoginWithSessionResponse response = new LoginWithSessionResponse();
		
		final int startingDepth = parser.getDepth();
		while (!(parser.getEventType() == XmlPullParser.END_TAG && parser.getDepth() == startingDepth)) {
			switch (parser.getEventType()) {
				case XmlPullParser.START_TAG:
					// Parser the lwsr element attributes.
					if (parser.getName().equals("lwsr")) {
						parseAttributes(response, parser);
					}
					
					break;
			}
			
			parser.nextTag();
		}
		
		return response;
	}
	
	@Override
	protected void parseAttributes(LoginWithSessionResponse response, XmlPullParser parser) {
		// The login result lr is required as an integer, while a missing slt leaves the token
		// null. If no lwsr tag appears, this method is never called and the response keeps
		// whatever its constructor set.
		super.parseAttributes(response, parser);

		response.setSeamlessLoginToken(parser.getAttributeValue(null, "slt"));
		response.setLoginResult(Integer.parseInt(parser.getAttributeValue(null, "lr")));
	}
}
