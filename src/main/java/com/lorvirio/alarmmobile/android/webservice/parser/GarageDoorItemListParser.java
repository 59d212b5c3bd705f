/*
 * Supplies a list parser with "gdi" as its element name and a fresh GarageDoorItemParser for each
 * element it is given.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.GarageDoorItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GarageDoorItemListParser extends ArrayListParser<GarageDoorItem>
{
    @Override
    protected GarageDoorItem doParseListElement(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        // Because a new parser is made per element, no state carries over between items.
        return new GarageDoorItemParser().parse(parser);
    }

    @Override
    protected String getListElementName()
    {
        return "gdi";
    }
}
