/*
 * Builds a LoginNewResponse from the login element. The lnr tag's attributes go through the base
 * login handling and then the fields read here, and a cpl child is parsed by
 * CustomerPermissionItemListParser into the customer permissions.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.LoginNewResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LoginNewResponseParser extends BaseLoginResponseParser<LoginNewResponse> {

	@Override
	protected LoginNewResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
		LoginNewResponse response = new LoginNewResponse();
		
		final int startingDepth = parser.getDepth();
		while (!(parser.getEventType() == XmlPullParser.END_TAG && parser.getDepth() == startingDepth)) {
			switch (parser.getEventType()) {
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name.equals("lnr")) {
						parseAttributes(response, parser);
					} else if (name.equals("cpl")) {
						response.setCustomerPermissions(new CustomerPermissionItemListParser().parse(parser));
					}
					
					break;
			}
			
			parser.nextTag();
		}
		
		return response;
	}
	
	@Override
	protected void parseAttributes(LoginNewResponse response, XmlPullParser parser) {
		// Base attributes are read first, then the token, legal agreement flag, default customer
		// id and setup URL. A missing slt or asu gives null and a missing hala gives false, but
		// dcid must be an integer or Integer.parseInt throws NumberFormatException.
		super.parseAttributes(response, parser);

		response.setSeamlessLoginToken(parser.getAttributeValue(null, "slt"));
		response.setHasAcceptedLegalAgreements(Boolean.parseBoolean(parser.getAttributeValue(null, "hala")));
		response.setDefaultCustomerId(Integer.parseInt(parser.getAttributeValue(null, "dcid")));
		response.setAccountSetupUrl(parser.getAttributeValue(null, "asu"));
	}

}
