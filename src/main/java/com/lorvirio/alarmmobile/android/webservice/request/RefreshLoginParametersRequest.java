/*
 * Calls "RefreshLoginParameters" for a user and turns the XML reply into a
 * RefreshLoginParametersResponse through its parser.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.RefreshLoginParametersResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.RefreshLoginParametersResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RefreshLoginParametersRequest extends BaseTokenRequest<RefreshLoginParametersResponse>
{

    public RefreshLoginParametersRequest(int userId)
    {
        // Only the user id is supplied, so the request carries nothing beyond what
        // BaseTokenRequest adds.
        super(userId);
    }

    @Override
    protected String getAction()
    {
        return "RefreshLoginParameters";
    }

    @Override
    protected RefreshLoginParametersResponse doParseXml(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        return new RefreshLoginParametersResponseParser().parse(parser);
    }

}
