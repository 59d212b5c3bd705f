/*
 * Reads a refresh-login-parameters response by walking from the current element to its end tag. An
 * rlpr tag fills the login flags, messages, default customer id and setup URL from its attributes.
 * A cpl tag is parsed into the customer permission list by CustomerPermissionItemListParser, and
 * other tags are passed over.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.RefreshLoginParametersResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RefreshLoginParametersResponseParser extends BaseResponseParser<RefreshLoginParametersResponse> {
    @Override
    protected RefreshLoginParametersResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
        RefreshLoginParametersResponse response = new RefreshLoginParametersResponse();

        int startingDepth = parser.getDepth();
        while (true) {
            int eventType = parser.getEventType();
            if (eventType == XmlPullParser.END_TAG) {
                // Check to see if we've moved to or beyond the parent tag (this tag),
                // if so, we're done, return it.
                if (parser.getDepth() == startingDepth) {
                    return response;
                }
            } else if (eventType == XmlPullParser.START_TAG) {
                String tagName = parser.getName();

                if (tagName.equals("rlpr")) {
                    parseAttributes(response, parser);
                } else if (tagName.equals("cpl")) {
                    response.setCustomerPermissions(new CustomerPermissionItemListParser().parse(parser));
                }
            }

            parser.nextTag();
        }
    }

    @Override
    protected void parseAttributes(RefreshLoginParametersResponse response, XmlPullParser parser) {
        // This override does not call super.parseAttributes, so none of the attributes read by
        // BaseResponseParser are set on the response here.
        response.setHasAcceptedLegalAgreements(Boolean.parseBoolean(parser.getAttributeValue(null, "hala")));
        response.setChallengeCodeRequired(Boolean.parseBoolean(parser.getAttributeValue(null, "ccr")));
        response.setLegalAgreementMessage(parser.getAttributeValue(null, "lam"));
        response.setInsufficientServicePlanMessage(parser.getAttributeValue(null, "ispm"));
        // dcid must be present and numeric, otherwise Integer.parseInt throws
        // NumberFormatException; the hala and ccr flags instead fall back to false when missing.
        response.setDefaultCustomerId(Integer.parseInt(parser.getAttributeValue(null, "dcid")));
        response.setAccountSetupUrl(parser.getAttributeValue(null, "asu"));
    }
}
