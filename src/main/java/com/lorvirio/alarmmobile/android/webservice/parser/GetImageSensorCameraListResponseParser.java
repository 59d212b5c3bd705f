package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.GetImageSensorCameraListResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses a GetImageSensorCameraList service response
 */
public class GetImageSensorCameraListResponseParser extends BaseResponseParser<GetImageSensorCameraListResponse>
{
    @Override
    protected GetImageSensorCameraListResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        // The parser reads "isclr" attributes and the "iscil" camera item list.
        GetImageSensorCameraListResponse response = new GetImageSensorCameraListResponse();

        // Remember the parent tag depth
        int startingDepth = parser.getDepth();

        while (true)
        {
            switch (parser.getEventType())
            {
                case XmlPullParser.START_TAG:
                    // Parse nested elements and set them into the response
                    // To make this work, we need to make sure we call nextTag()
                    // at the end of this loop iteration.
                    String elementName = parser.getName();
                    if (elementName.equals("isclr"))
                    {
                        parseAttributes(response, parser);
                    }
                    else if (elementName.equals("iscil"))
                    {
                        // Get the parsed item list
                        response.setImageSensorCameraItems(new ImageSensorCameraItemListParser().parse(parser));
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // If this is the end tag of our response element, then we're done
                    if (parser.getDepth() == startingDepth)
                    {
                        // Return the fully parsed response object
                        return response;
                    }
                    // End tags of nested elements reach here and fall through to nextTag().
                    break;
            }
            // Move to the next xml tag
            parser.nextTag();
        }
    }

    /**
     * This function retrieves attributes for this object.
     */
    @Override
    protected void parseAttributes(GetImageSensorCameraListResponse response, XmlPullParser parser)
    {
        // Inherit attributes from base class
        super.parseAttributes(response, parser);

        // "riu" is required; if it is absent or not numeric, Integer.parseInt throws and the whole
        // response fails.
        response.setRemainingImageUploads(Integer.parseInt(parser.getAttributeValue(null, "riu")));
    }
}
