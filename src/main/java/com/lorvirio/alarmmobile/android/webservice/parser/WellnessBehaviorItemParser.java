/*
 * Reads one WellnessBehaviorItem from the attributes of the current start tag: a mean and a
 * standard deviation as doubles, an integer subtype, and a name, description and value as raw
 * strings. doParse only reads attributes and does not advance the parser.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.WellnessBehaviorItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WellnessBehaviorItemParser extends BaseParser<WellnessBehaviorItem>
{
    @Override protected WellnessBehaviorItem doParse(XmlPullParser parser)
            throws XmlPullParserException, IOException
    {
        final WellnessBehaviorItem response = new WellnessBehaviorItem();
        parseAttributes(response, parser);
        return response;
    }

    protected void parseAttributes(final WellnessBehaviorItem response, final XmlPullParser parser)
    {
        // Double.parseDouble throws NullPointerException on a missing ba or bsd attribute, and
        // Integer.parseInt throws NumberFormatException on a missing bst. A missing bn, bd or wbv
        // stores null.
        response.setBehaviorAverage(Double.parseDouble(parser.getAttributeValue(null, "ba")));
        response.setBehaviorStandardDeviation(Double.parseDouble(parser.getAttributeValue(null, "bsd")));
        response.setBehaviorSubType(Integer.parseInt(parser.getAttributeValue(null, "bst")));
        response.setBehaviorName(parser.getAttributeValue(null, "bn"));
        response.setBehaviorDescription(parser.getAttributeValue(null, "bd"));
        // The value comes from the wbv attribute and is kept as text, not converted to a number.
        response.setBehaviorValueString(parser.getAttributeValue(null, "wbv"));
    }
}
