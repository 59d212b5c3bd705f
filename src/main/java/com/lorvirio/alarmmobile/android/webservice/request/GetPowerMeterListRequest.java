/*
 * Requests the power meter list from the GetPowerMeterList action, passing only the customer id to
 * BaseTokenRequest, and turns the XML reply into a GetPowerMeterListResponse through
 * MeterListResponseParser.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.MeterListResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.GetPowerMeterListResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetPowerMeterListRequest extends BaseTokenRequest<GetPowerMeterListResponse>
{
    public GetPowerMeterListRequest(int customerId)
    {
        super(customerId);
    }

    @Override
    protected String getAction()
    {
        return "GetPowerMeterList";
    }

    @Override
    protected GetPowerMeterListResponse doParseXml(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        // A new parser is created per reply.
        return new MeterListResponseParser().parse(parser);
    }
}
