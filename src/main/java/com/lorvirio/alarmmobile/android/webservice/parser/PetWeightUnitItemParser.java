/*
 * Builds a PetWeightUnitItem from the pwui and pwua attributes of the current tag, reading pwui as
 * an integer id and pwua as an abbreviation string.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.PetWeightUnitItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PetWeightUnitItemParser extends BaseParser<PetWeightUnitItem> {
    @Override
    protected PetWeightUnitItem doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
        PetWeightUnitItem response = new PetWeightUnitItem();

        parseAttributes(response, parser);

        return response;
    }

    protected void parseAttributes(PetWeightUnitItem response, XmlPullParser parser) {
        // A missing or non-integer pwui throws NumberFormatException.
        response.setPetWeightUnitId(Integer.parseInt(parser.getAttributeValue(null, "pwui")));
        // pwua is stored unchanged and stays null when the attribute is absent, unlike pwui.
        response.setPetWeightUnitAbbreviation(parser.getAttributeValue(null, "pwua"));
    }
}
