/*
 * Builds a PetKindItem from the pki and pkd attributes of the current tag, reading pki as an
 * integer id and pkd as text.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.PetKindItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PetKindItemParser extends BaseParser<PetKindItem> {
    @Override
    protected PetKindItem doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
        PetKindItem response = new PetKindItem();

        parseAttributes(response, parser);

        return response;
    }

    protected void parseAttributes(PetKindItem response, XmlPullParser parser) {
        // A missing or non-integer pki throws NumberFormatException.
        response.setPetKindId(Integer.parseInt(parser.getAttributeValue(null, "pki")));
        // pkd is stored unchanged and stays null when the attribute is absent, unlike pki.
        response.setPetKindDescription(parser.getAttributeValue(null, "pkd"));
    }
}
