/*
 * Builds a PetHeightUnitItem from the phui and phua attributes of the current tag, reading phui as
 * an integer id and phua as an abbreviation string.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.PetHeightUnitItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PetHeightUnitItemParser extends BaseParser<PetHeightUnitItem> {
    @Override
    protected PetHeightUnitItem doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
        PetHeightUnitItem response = new PetHeightUnitItem();

        parseAttributes(response, parser);

        return response;
    }

    protected void parseAttributes(PetHeightUnitItem response, XmlPullParser parser) {
        // A missing or non-integer phui throws NumberFormatException.
        response.setPetHeightUnitId(Integer.parseInt(parser.getAttributeValue(null, "phui")));
        // phua is stored unchanged and stays null when the attribute is absent, unlike phui.
        response.setPetHeightUnitAbbreviation(parser.getAttributeValue(null, "phua"));
    }
}
