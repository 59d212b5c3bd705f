/*
 * Reads one WellnessSensorActivityItem from the attributes of the current start tag: the event
 * date as a raw string, plus an integer event type and an integer priority. doParse leaves the
 * parser position unchanged.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.WellnessSensorActivityItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WellnessSensorActivityItemParser extends BaseParser<WellnessSensorActivityItem>
{
    @Override protected WellnessSensorActivityItem doParse(XmlPullParser parser)
            throws XmlPullParserException, IOException
    {
        final WellnessSensorActivityItem response = new WellnessSensorActivityItem();

        parseAttributes(response, parser);
        return response;
    }

    protected void parseAttributes(final WellnessSensorActivityItem response, final XmlPullParser parser)
    {
        // The date is not parsed here, so the text passes through in whatever format it arrives; a
        // missing ed stores null.
        response.setEventDate(parser.getAttributeValue(null, "ed"));
        // A missing et or p attribute makes Integer.parseInt throw NumberFormatException.
        response.setEventType(Integer.parseInt(parser.getAttributeValue(null, "et")));
        response.setPriority(Integer.parseInt(parser.getAttributeValue(null, "p")));
    }
}
