/*
 * Tells ArrayListParser that list elements are named wsai and gives it the per-element step. In
 * that step a new WellnessSensorActivityItemParser reads each element. WellnessActivityItemParser
 * uses this class for both its open/close and notification event lists.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.WellnessSensorActivityItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WellnessSensorActivityItemListParser extends ArrayListParser<WellnessSensorActivityItem>
{
    /**
     * Kept as an instance field rather than a literal; getListElementName is its only reader.
     */
    private String listElementName = "wsai";

    @Override
    protected WellnessSensorActivityItem doParseListElement(final XmlPullParser parser)
            throws XmlPullParserException, IOException
    {
        return new WellnessSensorActivityItemParser().parse(parser);
    }

    @Override
    protected String getListElementName()
    {
        return this.listElementName;
    }
}
