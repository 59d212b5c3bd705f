/*
 * Builds a GetWaterListWithPollingResponse with the same depth-based tag walk as the other
 * response parsers, stopping when the starting element closes. The gwlwpr tag supplies the
 * response attributes plus a polling flag. The wvi tag is handed to WaterValveItemListParser to
 * fill the valve list, and other tags are ignored.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.GetWaterListWithPollingResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WaterListWithPollingResponseParser extends BaseResponseParser<GetWaterListWithPollingResponse>
{
    @Override
    protected GetWaterListWithPollingResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        final GetWaterListWithPollingResponse response = new GetWaterListWithPollingResponse();
        final int startingDepth = parser.getDepth();

        while (true)
        {
            final int event = parser.getEventType();

            if (event == XmlPullParser.START_TAG)
            {
                final String name = parser.getName();
                if (name.equals("gwlwpr"))
                {
                    parseAttributes(response, parser);
                }
                else if (name.equals("wvi"))
                {
                    response.setWaterValvesList(new WaterValveItemListParser().parse(parser));
                }
            }
            else if (event == XmlPullParser.END_TAG)
            {
                // Only the end tag at the starting depth ends the walk; closing tags of nested
                // list elements sit deeper and let it continue.
                if (parser.getDepth() == startingDepth)
                {
                    break;
                }
            }

            parser.nextTag();
        }
        return response;
    }

    @Override protected void parseAttributes(final GetWaterListWithPollingResponse response, final XmlPullParser parser)
    {
        super.parseAttributes(response, parser);
        // Boolean.parseBoolean gives true only for "true" in any letter case. A missing ps
        // attribute (null) or a value such as "1" yields false.
        response.setPollingSucceeded(Boolean.parseBoolean(parser.getAttributeValue(null, "ps")));
    }
}
