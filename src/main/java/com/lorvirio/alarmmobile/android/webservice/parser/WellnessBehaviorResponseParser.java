/*
 * Builds a GetWellnessBehaviorResponse by walking tags until the starting element closes. The wbr
 * tag supplies the response-level attributes through BaseResponseParser. The wbl tag is handed to
 * WellnessBehaviorItemListParser, whose wbi items become the behavior list. Other tags are
 * ignored.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.GetWellnessBehaviorResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WellnessBehaviorResponseParser extends BaseResponseParser<GetWellnessBehaviorResponse>
{
    @Override protected GetWellnessBehaviorResponse doParse(XmlPullParser parser) throws XmlPullParserException,
            IOException
    {
        final GetWellnessBehaviorResponse response = new GetWellnessBehaviorResponse();

        final int startingDepth = parser.getDepth();
        while (true)
        {
            final int event = parser.getEventType();
            if (event == XmlPullParser.START_TAG)
            {
                final String tagName = parser.getName();
                if (tagName.equals("wbr"))
                {
                    parseAttributes(response, parser);
                }
                else if (tagName.equals("wbl"))
                {
                    response.setBehaviorList(new WellnessBehaviorItemListParser().parse(parser));
                }
            }
            else if (event == XmlPullParser.END_TAG)
            {
                // Only the end tag at the starting depth stops the loop; a closing wbl or wbi one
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

    @Override protected void parseAttributes(final GetWellnessBehaviorResponse response, final XmlPullParser parser)
    {
        super.parseAttributes(response, parser);
    }
}
