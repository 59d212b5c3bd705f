/*
 * Builds a GetWellnessActivityResponse by walking tags until the starting element closes. The war
 * tag supplies the response-level attributes through BaseResponseParser. The wsal tag is handed to
 * WellnessActivityItemListParser, whose wai items become the activity list. Other tags are
 * ignored.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.GetWellnessActivityResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WellnessActivityResponseParser extends BaseResponseParser<GetWellnessActivityResponse>
{
    @Override protected GetWellnessActivityResponse doParse(XmlPullParser parser)
            throws XmlPullParserException, IOException

    {
        final GetWellnessActivityResponse response = new GetWellnessActivityResponse();

        final int startingDepth = parser.getDepth();
        while (true)
        {
            final int event = parser.getEventType();

            if (event == XmlPullParser.START_TAG)
            {
                final String name = parser.getName();
                if (name.equals("war"))
                {
                    parseAttributes(response, parser);
                }
                else if (name.equals("wsal"))
                {
                    response.setActivityList(new WellnessActivityItemListParser().parse(parser));
                }
            }
            else if (event == XmlPullParser.END_TAG)
            {
                // Only the end tag at the starting depth stops the loop; a closing wsal or wai one
                // level down lets it continue.
                if (parser.getDepth() == startingDepth)
                {
                    break;
                }
            }

            // Advances to the next start or end tag, skipping whitespace. Non-whitespace text here
            // makes nextTag throw XmlPullParserException.
            parser.nextTag();
        }

        return response;
    }

    @Override protected void parseAttributes(final GetWellnessActivityResponse response, final XmlPullParser parser)
    {
        super.parseAttributes(response, parser);
    }
}
