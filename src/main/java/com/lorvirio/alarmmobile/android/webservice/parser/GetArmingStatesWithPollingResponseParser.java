package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.GetArmingStatesWithPollingResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses arming states with polling: the "gaswpr" attributes and the "asl" arming state list.
 */
public class GetArmingStatesWithPollingResponseParser extends BaseResponseParser<GetArmingStatesWithPollingResponse>
{
    @Override
    protected GetArmingStatesWithPollingResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        GetArmingStatesWithPollingResponse response = new GetArmingStatesWithPollingResponse();

        // Remember the tag depth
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
                    if (elementName.equals("gaswpr"))
                    {
                        parseAttributes(response, parser);
                    }
                    else if (elementName.equals("asl"))
                    {
                        response.setArmingStatesList(new ArmingStateItemListParser().parse(parser));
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
    protected void parseAttributes(GetArmingStatesWithPollingResponse response, XmlPullParser parser)
    {
        // Inherit attributes from base class
        super.parseAttributes(response, parser);
        // A missing "pt" throws NumberFormatException, while a missing "ps" just reads as false.
        response.setPanelType(Integer.parseInt(parser.getAttributeValue(null, "pt")));
        response.setPollingSucceeded(Boolean.parseBoolean(parser.getAttributeValue(null, "ps")));
    }
}
