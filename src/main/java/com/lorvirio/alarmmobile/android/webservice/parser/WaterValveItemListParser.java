/*
 * Tells ArrayListParser that list elements are named wvi and gives it the per-element step. In
 * that step a new WaterValveItemParser turns each element into a WaterValveItem for the resulting
 * list.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.WaterValveItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WaterValveItemListParser extends ArrayListParser<WaterValveItem>
{
    @Override
    protected WaterValveItem doParseListElement(final XmlPullParser parser) throws XmlPullParserException, IOException
    {
        return new WaterValveItemParser().parse(parser);
    }

    @Override
    protected String getListElementName()
    {
        return "wvi";
    }
}
