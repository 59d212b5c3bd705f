/*
 * Reads the send two-factor code response from the current tag's attributes alone: the base
 * response fields, then a message, a status code and a phone number.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.SendTwoFactorCodeResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SendTwoFactorCodeResponseParser extends BaseResponseParser<SendTwoFactorCodeResponse> {
    @Override
    protected SendTwoFactorCodeResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
        SendTwoFactorCodeResponse response = new SendTwoFactorCodeResponse();

        parseAttributes(response, parser);

        return response;
    }

    @Override
    protected void parseAttributes(SendTwoFactorCodeResponse response, XmlPullParser parser) {
        super.parseAttributes(response, parser);
        response.setMessage(parser.getAttributeValue(null, "m"));
        // tfas must be present and an integer or Integer.parseInt throws, whereas a missing m or
        // pn simply leaves that field null.
        response.setTwoFactorStatus(Integer.parseInt(parser.getAttributeValue(null, "tfas")));
        response.setPhoneNumber(parser.getAttributeValue(null, "pn"));
    }
}
