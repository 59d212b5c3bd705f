/*
 * Requests the geolocation settings from the GetGeoLocationSettings action, passing only the
 * customer id to BaseTokenRequest, and turns the XML reply into a GetGeoLocationSettingsResponse
 * through GetGeoLocationSettingsResponseParser.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.GetGeoLocationSettingsResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.GetGeoLocationSettingsResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetGeoLocationSettingsRequest extends BaseTokenRequest<GetGeoLocationSettingsResponse>
{
    public GetGeoLocationSettingsRequest(int customerId)
    {
        super(customerId);
    }

    @Override
    protected String getAction()
    {
        return "GetGeoLocationSettings";
    }

    @Override
    protected GetGeoLocationSettingsResponse doParseXml(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        // A new parser is built for each reply, so no parser state carries over.
        return new GetGeoLocationSettingsResponseParser().parse(parser);
    }
}
