/*
 * Asks the server to send the user a two-factor code and parses the reply with
 * SendTwoFactorCodeResponseParser.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.SendTwoFactorCodeResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.SendTwoFactorCodeResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SendTwoFactorCodeRequest extends BaseTokenRequest<SendTwoFactorCodeResponse>
{
    public SendTwoFactorCodeRequest(int userId)
    {
        // The user id is the only input; no extra post fields are set.
        super(userId);
    }

    @Override
    protected SendTwoFactorCodeResponse doParseXml(XmlPullParser parser)
            throws XmlPullParserException, IOException
    {
        return new SendTwoFactorCodeResponseParser().parse(parser);
    }

    @Override
    protected String getAction()
    {
        return "SendTwoFactorCode";
    }
}
