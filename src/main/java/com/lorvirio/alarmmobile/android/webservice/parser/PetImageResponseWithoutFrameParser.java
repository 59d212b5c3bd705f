/*
 * Builds a GetPetImageResponseWithoutImage from the current tag's attributes. The base response
 * fields come first, followed by two boolean flags, pf and pat.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.GetPetImageResponseWithoutImage;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PetImageResponseWithoutFrameParser extends BaseResponseParser<GetPetImageResponseWithoutImage> {
    @Override
    protected GetPetImageResponseWithoutImage doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
        GetPetImageResponseWithoutImage response = new GetPetImageResponseWithoutImage();

        // Only attributes are read, and no child element is visited.
        parseAttributes(response, parser);

        return response;
    }

    @Override
    protected void parseAttributes(GetPetImageResponseWithoutImage response, XmlPullParser parser) {
        super.parseAttributes(response, parser);

        // Boolean.parseBoolean gives true only for "true" in any letter case. A missing pf, or a
        // value like "1", gives false instead of an error.
        response.setPetFound(Boolean.parseBoolean(parser.getAttributeValue(null, "pf")));
        response.setPetHasTracker(Boolean.parseBoolean(parser.getAttributeValue(null, "pat")));
    }
}
