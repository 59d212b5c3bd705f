/*
 * Builds a GetPetsResponse by walking the element the parser starts on. The gpr tag supplies
 * attributes, a pets child becomes a list through PetItemListParser, and a fences child becomes a
 * list through TaggFenceItemListParser. The walk stops at the starting element's end tag, leaving
 * the parser there.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.GetPetsResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PetsResponseParser extends BaseResponseParser<GetPetsResponse> {
    @Override
    protected GetPetsResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
        GetPetsResponse response = new GetPetsResponse();

        // Only an end tag at this depth ends the loop, so end tags inside pets or fences are
        // passed over.
        int startingDepth = parser.getDepth();
        while (true) {
            int event = parser.getEventType();

            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();

                // Unknown tags are skipped. A repeated pets or fences tag replaces the earlier
                // list.
                switch (name) {
                    case "gpr":
                        parseAttributes(response, parser);
                        break;
                    case "pets":
                        response.setPets(new PetItemListParser().parse(parser));
                        break;
                    case "fences":
                        response.setTaggFences(new TaggFenceItemListParser().parse(parser));
                        break;
                }
            } else if (event == XmlPullParser.END_TAG) {
                if (parser.getDepth() == startingDepth) {
                    break;
                }
            }

            // nextTag throws if text other than whitespace appears between tags.
            parser.nextTag();
        }

        return response;
    }

    @Override
    protected void parseAttributes(GetPetsResponse response, XmlPullParser parser) {
        super.parseAttributes(response, parser);

        // spgp is false when it is missing or when it holds any text other than "true" in any
        // letter case.
        response.setShouldPollGetPets(Boolean.parseBoolean(parser.getAttributeValue(null, "spgp")));
    }
}
