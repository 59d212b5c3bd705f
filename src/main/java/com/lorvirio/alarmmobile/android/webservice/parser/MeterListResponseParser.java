/*
 * Builds a GetPowerMeterListResponse by walking the element the parser is positioned on when
 * doParse starts. The gpmlr tag supplies the response attributes, and an l tag is handed to
 * MeterListItemListParser to produce the meter list. The walk ends at the end tag that closes the
 * starting element.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.GetPowerMeterListResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MeterListResponseParser extends BaseResponseParser<GetPowerMeterListResponse> {

    @Override
    protected GetPowerMeterListResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
        GetPowerMeterListResponse response = new GetPowerMeterListResponse();

        // This is the depth of the opening tag, and its matching end tag reports the same depth. A
        // deeper end tag, such as one closing a child of l, therefore does not stop the loop.
        int startingDepth = parser.getDepth();
        while (true) {
            int event = parser.getEventType();

            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();

                if (name.equals("gpmlr")) {
                    parseAttributes(response, parser);
                } else if (name.equals("l")) {
                    response.setMeterList(new MeterListItemListParser().parse(parser));
                }
            } else if (event == XmlPullParser.END_TAG) {
                if (parser.getDepth() == startingDepth) {
                    // The loop breaks before calling nextTag, so the parser is left on this
                    // element's end tag for the caller.
                    break;
                }
            }

            // nextTag skips whitespace but throws on any other text, so only tags may appear
            // between elements.
            parser.nextTag();
        }

        return response;
    }

    @Override
    protected void parseAttributes(GetPowerMeterListResponse response, XmlPullParser parser) {
        super.parseAttributes(response, parser);
    }
}
