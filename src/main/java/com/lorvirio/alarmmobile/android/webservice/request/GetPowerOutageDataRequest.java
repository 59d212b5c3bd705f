/*
 * Requests power outage data for a radius from the GetPowerOutageData action and turns the XML
 * reply into a GetPowerOutageDataResponse through PowerOutageDataResponseParser.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.PowerOutageDataResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.GetPowerOutageDataResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetPowerOutageDataRequest extends BaseTokenRequest<GetPowerOutageDataResponse>
{
    public GetPowerOutageDataRequest(int customerId, int radius)
    {
        super(customerId);

        // The radius is posted as a plain decimal integer, exactly as passed in; no range check
        // happens here.
        setPostData("Radius", Integer.toString(radius));
    }

    @Override
    protected String getAction()
    {
        return "GetPowerOutageData";
    }

    @Override
    protected GetPowerOutageDataResponse doParseXml(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        return new PowerOutageDataResponseParser().parse(parser);
    }
}
