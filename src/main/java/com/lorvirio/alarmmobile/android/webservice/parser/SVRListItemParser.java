/*
 * Builds one SVRListItem by stepping through the current element until its own end tag. The sli
 * tag carries the recorder's connection, capability and status attributes. A ptp child becomes
 * pan-tilt presets via PanTiltPresetsListParser, and an ac child becomes the associated camera
 * list via AssociatedCameraListItemListParser. Tags that match none of the cases are walked
 * through, together with their descendants.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.SVRListItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SVRListItemParser extends BaseParser<SVRListItem> {
    @Override
    protected SVRListItem doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
        SVRListItem response = new SVRListItem();

        // Recorded on the opening tag so that only this element's END_TAG, which has the same
        // depth, ends the loop.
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

                // A switch on a String compares with equals, so tag names are case-sensitive and
                // SLI would not match.
                switch (tagName) {
                    case "sli":
                        parseAttributes(response, parser);
                        break;

                    case "ptp":
                        response.setPanTiltPresets(new PanTiltPresetsListParser().parse(parser));
                        break;

                    case "ac":
                        response.setAssociatedCameras(new AssociatedCameraListItemListParser().parse(parser));
                        break;
                }
            }

            // nextTag moves to the next start or end tag, skipping whitespace, and throws
            // XmlPullParserException if it meets text content instead.
            parser.nextTag();
        }
    }

    protected void parseAttributes(SVRListItem response, XmlPullParser parser) {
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
        // sid, ind and re are stored as strings, null when missing. ir becomes true only for
        // "true" in any case, so an absent ir reads as not responding.
        response.setSvrId(parser.getAttributeValue(null, "sid"));
        response.setInstallDate(parser.getAttributeValue(null, "ind"));
        response.setRtspEndpoint(parser.getAttributeValue(null, "re"));
        response.setResponding(Boolean.parseBoolean(parser.getAttributeValue(null, "ir")));
    }
}
