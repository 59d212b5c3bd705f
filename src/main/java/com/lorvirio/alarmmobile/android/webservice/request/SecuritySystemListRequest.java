/*
 * Requests the list of security systems on the user's account and parses the XML reply into a
 * GetSecuritySystemListResponse.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.SecuritySystemListResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.GetSecuritySystemListResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SecuritySystemListRequest extends BaseTokenRequest<GetSecuritySystemListResponse>
{
    public SecuritySystemListRequest(int userId)
    {
        // No post data beyond what BaseTokenRequest adds for the user.
        super(userId);
    }

    @Override
    protected GetSecuritySystemListResponse doParseXml(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        return new SecuritySystemListResponseParser().parse(parser);
    }

    @Override
    protected String getAction()
    {
        return "GetSecuritySystemList";
    }

}
