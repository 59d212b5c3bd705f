/*
 * Tells ArrayListParser that list elements are named wsi and gives it the per-element step. In
 * that step a new WaterSensorItemParser turns each element into a WaterSensorItem for the
 * resulting list.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.WaterSensorItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WaterSensorItemListParser extends ArrayListParser<WaterSensorItem>
{
    @Override
    protected WaterSensorItem doParseListElement(final XmlPullParser parser) throws XmlPullParserException, IOException
    {
        return new WaterSensorItemParser().parse(parser);
    }

    @Override
    protected String getListElementName()
    {
        return "wsi";
    }
}
