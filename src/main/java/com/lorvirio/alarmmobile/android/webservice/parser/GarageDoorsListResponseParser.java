package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.GetGarageDoorsListResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the garage door list response. It reads the attributes of "gdlr" and the item list under
 * "gdil".
 */
public class GarageDoorsListResponseParser extends BaseResponseParser<GetGarageDoorsListResponse>
{
    @Override
    protected GetGarageDoorsListResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        GetGarageDoorsListResponse response = new GetGarageDoorsListResponse();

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
                    // Tag names that match neither branch are skipped without error. Their
                    // children are still visited by nextTag().
                    if (elementName.equals("gdlr"))
                    {
                        parseAttributes(response, parser);
                    }
                    else if (elementName.equals("gdil"))
                    {
                        // Get the parsed item list
                        response.setGarageDoorsList(new GarageDoorItemListParser().parse(parser));
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // If this is the end tag of our response element, then we're done
                    if (parser.getDepth() == startingDepth)
                    {
                        // Return the fully parsed response object
                        return response;
                    }
                    // nextTag() throws XmlPullParserException on text content, so the response
                    // must contain only whitespace between tags.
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
    protected void parseAttributes(GetGarageDoorsListResponse response, XmlPullParser parser)
    {
        // Inherit attributes from base class
        super.parseAttributes(response, parser);
    }
}
