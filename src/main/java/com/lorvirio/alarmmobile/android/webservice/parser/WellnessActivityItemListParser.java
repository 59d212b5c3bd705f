/*
 * Tells ArrayListParser that list elements are named wai and gives it the per-element step. In
 * that step a new WellnessActivityItemParser builds each item, including that element's nested
 * event lists.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.WellnessActivityItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WellnessActivityItemListParser extends ArrayListParser<WellnessActivityItem>
{
    /**
     * Kept as an instance field rather than a literal; getListElementName is its only reader.
     */
    private String listElementName = "wai";

    @Override
    protected WellnessActivityItem doParseListElement(final XmlPullParser parser)
            throws XmlPullParserException, IOException
    {
        return new WellnessActivityItemParser().parse(parser);
    }

    @Override
    protected String getListElementName()
    {
        return this.listElementName;
    }
}
