/*
 * Turns a fence-crossed reply into a FenceCrossedResponse from the current element's attributes
 * alone. doParse never advances the parser, so no nested elements are consumed.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.FenceCrossedResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FenceCrossedResponseParser extends BaseGeoFenceResponseParser<FenceCrossedResponse>
{
    @Override
    protected FenceCrossedResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        FenceCrossedResponse response = new FenceCrossedResponse();

        // Parse attributes for this element
        parseAttributes(response, parser);

        return response;
    }

    @Override
    protected void parseAttributes(FenceCrossedResponse response, XmlPullParser parser)
    {
        // Every field comes from the geofence base parser, and nothing beyond it is read here.
        super.parseAttributes(response, parser);
    }
}
