/*
 * Builds the result of submitting a two-factor challenge code from the attributes of the XML
 * element the parser is currently on. doParse creates an empty response and passes it to
 * parseAttributes, which lets the base response parser fill the shared fields first and then reads
 * the two-factor attributes from the same tag without advancing the parser.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.SubmitTwoFactorChallengeCodeResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parse the response when submitting the two factor authentication
 * challenge code.
 */
public class SubmitTwoFactorChallengeCodeResponseParser extends BaseResponseParser<SubmitTwoFactorChallengeCodeResponse> {

    @Override
    protected SubmitTwoFactorChallengeCodeResponse doParse(final XmlPullParser parser) throws XmlPullParserException, IOException {
        SubmitTwoFactorChallengeCodeResponse response = new SubmitTwoFactorChallengeCodeResponse();
        parseAttributes(response, parser);
        return response;
    }

    @Override
    protected void parseAttributes(final SubmitTwoFactorChallengeCodeResponse response, final XmlPullParser parser) {

        super.parseAttributes(response, parser);

        // Boolean.parseBoolean returns false when ccr or sad is missing, and also for any text
        // other than a case-insensitive "true".
        response.setChallengeCodeRequired(Boolean.parseBoolean(parser.getAttributeValue(null, "ccr")));
        response.setShouldAuthorizeDevice(Boolean.parseBoolean(parser.getAttributeValue(null, "sad")));
        response.setTwoFactorId(parser.getAttributeValue(null, "tfid"));
        response.setMessage(parser.getAttributeValue(null, "m"));
        // tfas is read as a required integer: a missing or non-numeric value makes
        // Integer.parseInt throw NumberFormatException, so the response is not returned.
        response.setTwoFactorStatus(Integer.parseInt(parser.getAttributeValue(null, "tfas")));
        response.setPhoneNumber(parser.getAttributeValue(null, "pn"));
    }
}
