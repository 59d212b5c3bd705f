/*
 * Requests the available power outage radii from the GetPowerOutageRadii action, passing only the
 * customer id to BaseTokenRequest, and turns the XML reply into a GetPowerOutageRadiiResponse
 * through PowerOutageRadiiResponseParser.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.PowerOutageRadiiResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.GetPowerOutageRadiiResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetPowerOutageRadiiRequest extends BaseTokenRequest<GetPowerOutageRadiiResponse>
{
    public GetPowerOutageRadiiRequest(int customerId)
    {
        super(customerId);
    }

    @Override
    protected String getAction()
    {
        return "GetPowerOutageRadii";
    }

    @Override
    protected GetPowerOutageRadiiResponse doParseXml(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        // A new parser is created for each reply.
        return new PowerOutageRadiiResponseParser().parse(parser);
    }
}
