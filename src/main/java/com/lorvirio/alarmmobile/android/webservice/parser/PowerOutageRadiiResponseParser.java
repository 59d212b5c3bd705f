/*
 * Builds a GetPowerOutageRadiiResponse by walking the element the parser starts on. The gporr tag
 * supplies the response attributes, and an rl child is turned into the radius list by
 * RadiusListParser. The walk stops at the end tag that closes the starting element.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.GetPowerOutageRadiiResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PowerOutageRadiiResponseParser extends BaseResponseParser<GetPowerOutageRadiiResponse> {

    @Override
    protected GetPowerOutageRadiiResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
        GetPowerOutageRadiiResponse response = new GetPowerOutageRadiiResponse();

        // This is the depth of the starting tag, which its own end tag shares. End tags inside rl
        // are deeper and do not stop the loop.
        int startingDepth = parser.getDepth();
        while (true) {
            int event = parser.getEventType();

            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();

                if (name.equals("gporr")) {
                    parseAttributes(response, parser);
                } else if (name.equals("rl")) {
                    // RadiusListParser receives the cursor on the rl start tag, and a second rl
                    // would replace the first list.
                    response.setRadiusList(new RadiusListParser().parse(parser));
                }
            } else if (event == XmlPullParser.END_TAG) {
                if (parser.getDepth() == startingDepth) {
                    // The loop breaks before advancing, so the caller finds the parser on this
                    // element's end tag.
                    break;
                }
            }

            // nextTag skips whitespace between tags and throws on any other text.
            parser.nextTag();
        }

        return response;
    }

    /**
     * Adds nothing to the base class, so the response fields set here are only those the base
     * reads.
     */
    @Override
    protected void parseAttributes(GetPowerOutageRadiiResponse response, XmlPullParser parser) {
        super.parseAttributes(response, parser);
    }
}
