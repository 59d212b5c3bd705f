/*
 * Requests the water device list from the GetWaterList action, passing only the customer id to
 * BaseTokenRequest, and turns the XML reply into a GetWaterListResponse through
 * WaterListResponseParser.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.WaterListResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.GetWaterListResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetWaterListRequest extends BaseTokenRequest<GetWaterListResponse>
{
    public GetWaterListRequest(int customerId)
    {
        super(customerId);
    }

    @Override
    protected GetWaterListResponse doParseXml(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        // A new parser is created per reply.
        return new WaterListResponseParser().parse(parser);
    }

    @Override
    protected String getAction()
    {
        return "GetWaterList";
    }
}
