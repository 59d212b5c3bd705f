package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.GetAllFencesForCustomerResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the response for all fences of a customer: the "gaffcr" element and its "gfl" fence list.
 */
public class GetAllFencesForCustomerResponseParser extends BaseResponseParser<GetAllFencesForCustomerResponse>
{
    @Override
    protected GetAllFencesForCustomerResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        GetAllFencesForCustomerResponse response = new GetAllFencesForCustomerResponse();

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
                    // Elements with any other name, including unexpected children, are ignored.
                    if (elementName.equals("gaffcr"))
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
    protected void parseAttributes(GetAllFencesForCustomerResponse response, XmlPullParser parser)
    {
        // There are no attributes in this call
    }
}
