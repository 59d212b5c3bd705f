/*
 * Builds a PetGenderItem from the pgi and pgd attributes of the current tag, reading pgi as an
 * integer id and pgd as text.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.PetGenderItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PetGenderItemParser extends BaseParser<PetGenderItem> {
    @Override
    protected PetGenderItem doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
        PetGenderItem response = new PetGenderItem();

        parseAttributes(response, parser);

        return response;
    }

    protected void parseAttributes(PetGenderItem response, XmlPullParser parser) {
        // A missing or non-integer pgi throws NumberFormatException.
        response.setPetGenderId(Integer.parseInt(parser.getAttributeValue(null, "pgi")));
        // pgd is stored unchanged and stays null when the attribute is absent, unlike pgi.
        response.setPetGenderDescription(parser.getAttributeValue(null, "pgd"));
    }
}
