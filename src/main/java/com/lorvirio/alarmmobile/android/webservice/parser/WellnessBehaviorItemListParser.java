/*
 * Tells ArrayListParser that list elements are named wbi and gives it the per-element step. In
 * that step a new WellnessBehaviorItemParser reads each element's attributes into a
 * WellnessBehaviorItem.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.WellnessBehaviorItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WellnessBehaviorItemListParser extends ArrayListParser<WellnessBehaviorItem>
{
    /**
     * Kept as an instance field rather than a literal; getListElementName is its only reader.
     */
    private String listElementName = "wbi";

    @Override
    protected WellnessBehaviorItem doParseListElement(final XmlPullParser parser)
            throws XmlPullParserException, IOException
    {
        return new WellnessBehaviorItemParser().parse(parser);
    }

    @Override
    protected String getListElementName()
    {
        return this.listElementName;
    }
}
