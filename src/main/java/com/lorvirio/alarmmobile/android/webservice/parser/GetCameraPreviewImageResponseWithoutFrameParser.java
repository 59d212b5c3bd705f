package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.GetCameraPreviewImageResponseWithoutFrame;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses a GetCameraPreviewImage service response
 */
public class GetCameraPreviewImageResponseWithoutFrameParser extends
        BaseResponseParser<GetCameraPreviewImageResponseWithoutFrame>
{
    @Override
    protected GetCameraPreviewImageResponseWithoutFrame doParse(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        // The parser reads attributes only, so it stays on the start tag and does not move to the
        // end tag.
        GetCameraPreviewImageResponseWithoutFrame response = new GetCameraPreviewImageResponseWithoutFrame();

        // Parse attributes for this element
        parseAttributes(response, parser);

        // None of these elements have inner elements, so just return the response
        return response;
    }

    /**
     * This function retrieves attributes for this object.
     */
    @Override
    protected void parseAttributes(GetCameraPreviewImageResponseWithoutFrame response, XmlPullParser parser)
    {
        // Inherit attributes from base class first
        super.parseAttributes(response, parser);

        // "pif" is false when absent or when its text is not "true".
        response.setPreviewImageFound(Boolean.parseBoolean(parser.getAttributeValue(null, "pif")));
    }
}
