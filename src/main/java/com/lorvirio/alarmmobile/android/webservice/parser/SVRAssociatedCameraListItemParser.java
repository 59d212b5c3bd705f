/*
 * Builds an SVRAssociatedCameraListItem by walking the current element tag by tag until its own
 * end tag. An aci tag provides the camera's connection and capability attributes. A ptp child is
 * parsed into pan-tilt presets by PanTiltPresetsListParser, and unrecognised tags are stepped into
 * and past.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.SVRAssociatedCameraListItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SVRAssociatedCameraListItemParser extends BaseParser<SVRAssociatedCameraListItem> {
    @Override
    protected SVRAssociatedCameraListItem doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
        SVRAssociatedCameraListItem response = new SVRAssociatedCameraListItem();

        // Start and end tags of one element share a depth, so equality here means the element the
        // parse began on has closed. Deeper children end at greater depths.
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

                if (tagName.equals("aci")) {
                    parseAttributes(response, parser);
                } else if (tagName.equals("ptp")) {
                    // Control comes back here, and nextTag continues from wherever
                    // PanTiltPresetsListParser left the cursor.
                    response.setPanTiltPresets(new PanTiltPresetsListParser().parse(parser));
                }
            }

            parser.nextTag();
        }
    }

    protected void parseAttributes(SVRAssociatedCameraListItem response, XmlPullParser parser) {
        // Endpoints, login and password are kept as the raw attribute strings, which are null when
        // absent. spt, lcmw, srn and scc are true only for "true" in any case.
        response.setMacAddress(parser.getAttributeValue(null, "ma"));
        response.setCameraDescription(parser.getAttributeValue(null, "cd"));
        response.setSupportsPanTilt(Boolean.parseBoolean(parser.getAttributeValue(null, "spt")));
        response.setLocalEndpoint(parser.getAttributeValue(null, "le"));
        response.setPublicEndpoint(parser.getAttributeValue(null, "pe"));
        response.setVpnEndpoint(parser.getAttributeValue(null, "ve"));
        response.setLogin(parser.getAttributeValue(null, "l"));
        response.setPassword(parser.getAttributeValue(null, "p"));
        response.setLocalConnectionMayWork(Boolean.parseBoolean(parser.getAttributeValue(null, "lcmw")));
        response.setSupportsRecordNow(Boolean.parseBoolean(parser.getAttributeValue(null, "srn")));
        response.setSupportsCenterCamera(Boolean.parseBoolean(parser.getAttributeValue(null, "scc")));
        // ch must be a whole number; a missing ch makes Integer.parseInt throw
        // NumberFormatException, which aborts the item.
        response.setChannel(Integer.parseInt(parser.getAttributeValue(null, "ch")));
    }
}
