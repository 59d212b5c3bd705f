/*
 * Reads one garage door item entirely from the attributes of the current element. No child
 * elements are visited and the parser is not advanced.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.GarageDoorItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GarageDoorItemParser extends BaseParser<GarageDoorItem>
{
    @Override
    protected GarageDoorItem doParse(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        GarageDoorItem response = new GarageDoorItem();

        // Parse attributes for this element
        parseAttributes(response, parser);

        return response;
    }

    /**
     * This function retrieves attributes for this item.
     */
    protected void parseAttributes(GarageDoorItem response, XmlPullParser parser)
    {
        // A missing or non-numeric "did" or "gds" makes Integer.parseInt throw
        // NumberFormatException, so both attributes are required.
        response.setGarageDoorId(Integer.parseInt(parser.getAttributeValue(null, "did")));
        response.setGarageDoorName(parser.getAttributeValue(null, "dn"));
        response.setGarageDoorStatus(Integer.parseInt(parser.getAttributeValue(null, "gds")));
        // Boolean.parseBoolean yields true only for "true" in any letter case, so an absent "src"
        // reads as false rather than failing.
        response.setSupportsRemoteControl(Boolean.parseBoolean(parser.getAttributeValue(null, "src")));
    }
}
