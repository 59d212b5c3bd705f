package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.GetAllFencesResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parser for the GetAllFences web method.
 */
public class GetAllFencesResponseParser extends BaseGeoFenceResponseParser<GetAllFencesResponse>
{
    /**
     * Same loop as the customer variant, but it expects a "gafr" root and reads the base geo-fence
     * attributes.
     */
    @Override
    protected GetAllFencesResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        GetAllFencesResponse response = new GetAllFencesResponse();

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
                    if (elementName.equals("gafr"))
                    {
                        parseAttributes(response, parser);
                    }
                    else if (elementName.equals("gfl"))
                    {
                        // Get the parsed item list
                        response.setGeoFencesList(new GeoFenceItemListParser().parse(parser));
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // If this is the end tag of our response element, then we're done
                    if (parser.getDepth() == startingDepth)
                    {
                        // Return the fully parsed response object
                        return response;
                    }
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
    protected void parseAttributes(GetAllFencesResponse response, XmlPullParser parser)
    {
        // Inherit attributes from base class
        super.parseAttributes(response, parser);
    }
}
