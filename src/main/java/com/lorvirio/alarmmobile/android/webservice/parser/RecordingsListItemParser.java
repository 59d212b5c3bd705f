/*
 * Builds one RecordingsListItem by walking from its rli tag to that tag's end. The rli attributes
 * fill the schedule fields, and an rcl child is parsed into the camera list by
 * RecordingsListCameraItemListParser. Other tags are stepped over, and the loop ends at the
 * END_TAG whose depth equals the starting depth.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.RecordingsListItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RecordingsListItemParser extends BaseParser<RecordingsListItem> {
    @Override
    protected RecordingsListItem doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
        RecordingsListItem response = new RecordingsListItem();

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

                if (tagName.equals("rli")) {
                    parseAttributes(response, parser);
                } else if (tagName.equals("rcl")) {
                    response.setCameraList(new RecordingsListCameraItemListParser().parse(parser));
                }
            }

            parser.nextTag();
        }
    }

    protected void parseAttributes(RecordingsListItem response, XmlPullParser parser) {
        // si and t go through Integer.parseInt and throw NumberFormatException if absent. e and ex
        // go through Boolean.parseBoolean, where anything but "true" in any case, including a
        // missing attribute, gives false.
        response.setScheduleId(Integer.parseInt(parser.getAttributeValue(null, "si")));
        response.setType(Integer.parseInt(parser.getAttributeValue(null, "t")));
        response.setRecordingDescription(parser.getAttributeValue(null, "rd"));
        // rd and tf are stored as raw strings, which are null when the attribute is absent.
        response.setTimeframe(parser.getAttributeValue(null, "tf"));
        response.setEnabled(Boolean.parseBoolean(parser.getAttributeValue(null, "e")));
        response.setException(Boolean.parseBoolean(parser.getAttributeValue(null, "ex")));
    }
}
