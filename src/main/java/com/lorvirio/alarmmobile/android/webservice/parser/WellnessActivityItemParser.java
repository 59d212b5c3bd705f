/*
 * Builds a WellnessActivityItem from a wai element: the element's own attributes describe the
 * sensor, and its nested oce and ne tags each hold a list of sensor events. Both lists go through
 * WellnessSensorActivityItemListParser, so they share one item format and differ only in the
 * setter that receives them. The walk runs tag by tag until the element it started on closes.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.WellnessActivityItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WellnessActivityItemParser extends BaseParser<WellnessActivityItem>
{
    @Override protected WellnessActivityItem doParse(XmlPullParser parser)
            throws XmlPullParserException, IOException
    {
        final WellnessActivityItem response = new WellnessActivityItem();

        // Depth where the walk began. An end tag at this depth is the walk's own closing tag,
        // while the end tags of oce, ne or their items sit deeper.
        final int startingDepth = parser.getDepth();
        while (true)
        {
            final int event = parser.getEventType();

            if (event == XmlPullParser.START_TAG)
            {
                final String name = parser.getName();
                if (name.equals("wai"))
                {
                    // Attributes are read only when the current tag is wai; any other unmatched
                    // tag is skipped.
                    parseAttributes(response, parser);
                }
                else if (name.equals("oce"))
                {
                    response.setOpenCloseEvents(new WellnessSensorActivityItemListParser().parse(parser));
                }
                else if (name.equals("ne"))
                {
                    response.setNotificationEvents(new WellnessSensorActivityItemListParser().parse(parser));
                }
            }
            else if (event == XmlPullParser.END_TAG)
            {
                if (parser.getDepth() == startingDepth)
                {
                    break;
                }
            }

            parser.nextTag();
        }

        return response;
    }

    protected void parseAttributes(final WellnessActivityItem response, final XmlPullParser parser)
    {
        // The sid, st and ss attributes go through Integer.parseInt, which throws
        // NumberFormatException if the attribute is absent. The sn and sl attributes are stored as
        // given, null included.
        response.setSensorId(Integer.parseInt(parser.getAttributeValue(null, "sid")));
        response.setSensorName(parser.getAttributeValue(null, "sn"));
        response.setSensorLocation(parser.getAttributeValue(null, "sl"));
        response.setSensorType(Integer.parseInt(parser.getAttributeValue(null, "st")));
        response.setSensorStatus(Integer.parseInt(parser.getAttributeValue(null, "ss")));
    }
}
