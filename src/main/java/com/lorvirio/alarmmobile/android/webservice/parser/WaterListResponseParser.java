/*
 * Builds a GetWaterListResponse by walking start and end tags from the parser's current element
 * until that element closes. The wlr tag supplies the response-level attributes through
 * BaseResponseParser. The wvl, wsl and spl tags are each handed to their own list parser, and the
 * result is stored as the valve, sensor or sump-pump list. Any other tag is passed over without
 * effect.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.GetWaterListResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WaterListResponseParser extends BaseResponseParser<GetWaterListResponse>
{
    @Override
    protected GetWaterListResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        final GetWaterListResponse response = new GetWaterListResponse();
        // Depth of the element the walk starts on. XmlPullParser reports the same depth for a
        // start tag and its matching end tag, so this value marks the closing tag that must end
        // the loop.
        final int startingDepth = parser.getDepth();

        while (true)
        {
            final int event = parser.getEventType();

            if (event == XmlPullParser.START_TAG)
            {
                final String name = parser.getName();
                switch (name)
                {
                    case "wlr":
                        parseAttributes(response, parser);
                        break;

                    case "wvl":

                        response.setWaterValvesList(new WaterValveItemListParser().parse(parser));
                        break;

                    case "wsl":
                        response.setWaterSensorsList(new WaterSensorItemListParser().parse(parser));
                        break;

                    case "spl":
                        response.setSumpPumpsList(new SumpPumpItemListParser().parse(parser));
                        break;
                }
            }
            else if (event == XmlPullParser.END_TAG)
            {
                // An end tag deeper down does not stop the walk. For example, a closing wvl at
                // depth 2 under a root at depth 1 lets the loop continue.
                if (parser.getDepth() == startingDepth)
                {
                    break;
                }
            }

            // nextTag skips whitespace and moves to the next start or end tag. It throws
            // XmlPullParserException if it meets other content.
            parser.nextTag();
        }
        return response;
    }

    @Override protected void parseAttributes(final GetWaterListResponse response, final XmlPullParser parser)
    {
        super.parseAttributes(response, parser);
    }
}
