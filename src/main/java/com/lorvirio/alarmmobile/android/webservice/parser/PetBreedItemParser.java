/*
 * Builds a PetBreedItem from the pbi and pbd attributes of the current tag, reading pbi as an
 * integer id and pbd as text.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.PetBreedItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PetBreedItemParser extends BaseParser<PetBreedItem> {
    @Override
    protected PetBreedItem doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
        PetBreedItem response = new PetBreedItem();

        parseAttributes(response, parser);

        return response;
    }

    protected void parseAttributes(PetBreedItem response, XmlPullParser parser) {
        // A missing or non-integer pbi throws NumberFormatException.
        response.setPetBreedId(Integer.parseInt(parser.getAttributeValue(null, "pbi")));
        // pbd is stored unchanged and stays null when the attribute is absent, unlike pbi.
        response.setPetBreedDescription(parser.getAttributeValue(null, "pbd"));
    }
}
