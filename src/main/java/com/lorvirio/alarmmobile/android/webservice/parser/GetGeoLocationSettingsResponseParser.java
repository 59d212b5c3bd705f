package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.GetGeoLocationSettingsResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses a GetGeoLocationSettings service response
 */
public class GetGeoLocationSettingsResponseParser extends BaseResponseParser<GetGeoLocationSettingsResponse>
{
    @Override
    protected GetGeoLocationSettingsResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        // The parser reads attributes only and never moves off the start tag.
        GetGeoLocationSettingsResponse response = new GetGeoLocationSettingsResponse();

        // Parse attributes for this element
        parseAttributes(response, parser);

        // None of these elements have inner elements, so just return the response
        return response;
    }

    /**
     * This function retrieves attributes for this object.
     */
    @Override
    protected void parseAttributes(GetGeoLocationSettingsResponse response, XmlPullParser parser)
    {
        // Inherit attributes from base class first
        super.parseAttributes(response, parser);

        // Each flag is parsed independently; a missing attribute reads as false instead of
        // failing.
        response.setSelfSubscribedToGeoLocation(Boolean.parseBoolean(parser.getAttributeValue(null, "sel")));
        response.setOthersSubscribedToGeoLocation(Boolean.parseBoolean(parser.getAttributeValue(null, "other")));
        response.setSelfPausedGeoLocation(Boolean.parseBoolean(parser.getAttributeValue(null, "pause")));
        response.setOthersPausedGeoLocation(Boolean.parseBoolean(parser.getAttributeValue(null, "pauseother")));
        response.setAnyLiveGeoLocation(Boolean.parseBoolean(parser.getAttributeValue(null, "any")));
        response.setAnyOtherGeoLocation(Boolean.parseBoolean(parser.getAttributeValue(null, "anyother")));
    }
}
