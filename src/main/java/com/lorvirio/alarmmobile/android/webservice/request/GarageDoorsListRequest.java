/*
 * Requests the garage door list from the GetGarageDoorList action, passing only the customer id to
 * BaseTokenRequest, and turns the XML reply into a GetGarageDoorsListResponse with
 * GarageDoorsListResponseParser.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.GarageDoorsListResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.GetGarageDoorsListResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GarageDoorsListRequest extends BaseTokenRequest<GetGarageDoorsListResponse>
{
    public GarageDoorsListRequest(int customerId)
    {
        super(customerId);
    }

    @Override
    protected String getAction()
    {
        return "GetGarageDoorList";
    }

    @Override
    protected GetGarageDoorsListResponse doParseXml(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        // A new parser is created for each reply, so requests share no parser state.
        return new GarageDoorsListResponseParser().parse(parser);
    }
}
