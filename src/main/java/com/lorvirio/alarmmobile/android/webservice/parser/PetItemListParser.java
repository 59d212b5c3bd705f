/*
 * Tells ArrayListParser to collect pet elements, with each one parsed into a PetItem.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.PetItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PetItemListParser extends ArrayListParser<PetItem> {
    @Override
    protected PetItem doParseListElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        // A new PetItemParser is created for every pet element, so each item starts from an empty
        // PetItem.
        return new PetItemParser().parse(parser);
    }

    @Override
    protected String getListElementName() {
        return "pet";
    }
}
