/*
 * Reads a recording-schedules response by stepping tag by tag through the current element until
 * its own end tag. An rsr tag supplies the base response attributes. An rl tag is handed to
 * RecordingsListItemListParser, whose entries come from RecordingsListItemParser and, beneath
 * those, from the camera item parsers.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.GetRecordingSchedulesResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RecordingSchedulesResponseParser extends BaseResponseParser<GetRecordingSchedulesResponse> {
    @Override
    protected GetRecordingSchedulesResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
        GetRecordingSchedulesResponse response = new GetRecordingSchedulesResponse();

        // Captured on the opening tag; the matching END_TAG has the same depth, which is how the
        // loop knows the element is finished.
        int startingDepth = parser.getDepth();
        while (true) {
            int eventType = parser.getEventType();

            if (eventType == XmlPullParser.END_TAG) {
                // Check to see if we've moved to or beyond the parent tag (this tag),
                // if so, we're done, return it.
                if (parser.getDepth() == startingDepth) {
                    return response;
                }
            } else if (eventType == XmlPullParser.START_TAG) {
                String tagName = parser.getName();

                if (tagName.equals("rsr")) {
                    parseAttributes(response, parser);
                } else if (tagName.equals("rl")) {
                    response.setRecordingsList(new RecordingsListItemListParser().parse(parser));
                }
            }

            // nextTag skips whitespace but throws XmlPullParserException if it meets text content
            // between tags.
            parser.nextTag();
        }
    }

    @Override
    protected void parseAttributes(GetRecordingSchedulesResponse response, XmlPullParser parser) {
        super.parseAttributes(response, parser);
    }
}
