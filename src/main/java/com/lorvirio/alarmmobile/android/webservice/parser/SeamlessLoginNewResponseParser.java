/*
 * Reads the seamless login response. Its attributes come from the slnr tag: first the base login
 * parser's own fields, then three more. A cpl tag is handed to CustomerPermissionItemListParser to
 * build the permission list. Tags are walked with nextTag until the closing tag at the depth where
 * parsing began.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.SeamlessLoginNewResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SeamlessLoginNewResponseParser extends BaseLoginResponseParser<SeamlessLoginNewResponse> {
    @Override
	protected SeamlessLoginNewResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
		SeamlessLoginNewResponse response = new SeamlessLoginNewResponse();
        int startingDepth = parser.getDepth();

        while (true) {
            switch (parser.getEventType()) {
                case XmlPullParser.START_TAG:
                    String tag = parser.getName();

                    if (tag.equals("slnr")) {
                        parseAttributes(response, parser);
                    }
					else if (tag.equals("cpl"))
					{
						response.setCustomerPermissions(new CustomerPermissionItemListParser().parse(parser));
					}

                    break;

                case XmlPullParser.END_TAG:
                    if (parser.getDepth() == startingDepth) {
                        return response;
                    }

                    break;
            }

            parser.nextTag();
        }
	}
    
    @Override
	protected void parseAttributes(SeamlessLoginNewResponse response, XmlPullParser parser) {
		super.parseAttributes(response, parser);
		
		// super runs first so the base fields are set before these. Integer.parseInt throws if
		// dcid is absent, while a missing hala reads as false and a missing asu leaves null.
		response.setDefaultCustomerId(Integer.parseInt(parser.getAttributeValue(null, "dcid")));
        response.setAccountSetupUrl(parser.getAttributeValue(null, "asu"));
		response.setHasAcceptedLegalAgreements(Boolean.parseBoolean(parser.getAttributeValue(null, "hala")));
	}
}
