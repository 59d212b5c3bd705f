/*
 * Parses one camera element. It starts on the "cli" start tag and walks its children until the
 * matching end tag. The attributes of "cli" fill the connection and capability fields, and a
 * nested "ptp" element is handed to PanTiltPresetsListParser.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.CameraListItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CameraListItemParser extends BaseParser<CameraListItem> {

    @Override
    protected CameraListItem doParse(XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {
        CameraListItem response = new CameraListItem();

        // Depth of the "cli" start tag. The loop returns only on the end tag at this depth.
        int startingDepth = xmlPullParser.getDepth();

        while(true){
            // The event is checked before advancing, so the first pass handles the "cli" start tag
            // itself.
            int event = xmlPullParser.getEventType();
            if(event == XmlPullParser.START_TAG){
                String name = xmlPullParser.getName();
                if(name.equals("cli")){
                    parseAttributes(response, xmlPullParser);
                }
                else if(name.equals("ptp")){
                    // The presets parser returns on the "ptp" end tag, which is deeper than
                    // startingDepth, so this loop continues afterwards.
                    response.setPanTiltPresets(new PanTiltPresetsListParser().parse(xmlPullParser));
                }
            }
            else if(event == XmlPullParser.END_TAG){
                if(xmlPullParser.getDepth() == startingDepth){
                    return response;
                }
            }

            // Advances at the bottom of the loop so each tag is examined once. nextTag throws if
            // text content sits between tags.
            xmlPullParser.nextTag();
        }
    }

    /**
     * The boolean attributes become false when missing. The strings become null.
     */
    protected void parseAttributes(CameraListItem response, XmlPullParser xmlPullParser){
        response.setMacAddress(xmlPullParser.getAttributeValue(null, "ma"));
        response.setCameraDescription(xmlPullParser.getAttributeValue(null, "cd"));
        response.setSupportsPanTilt(Boolean.parseBoolean(xmlPullParser.getAttributeValue(null, "spt")));
        response.setLocalEndpoint(xmlPullParser.getAttributeValue(null, "le"));
        response.setPublicEndpoint(xmlPullParser.getAttributeValue(null, "pe"));
        response.setVpnEndpoint(xmlPullParser.getAttributeValue(null, "ve"));
        response.setLogin(xmlPullParser.getAttributeValue(null, "l"));
        response.setPassword(xmlPullParser.getAttributeValue(null, "p"));
        response.setLocalConnectionMayWork(Boolean.parseBoolean(xmlPullParser.getAttributeValue(null, "lcmw")));
        response.setSupportsRecordNow(Boolean.parseBoolean(xmlPullParser.getAttributeValue(null, "srn")));
        response.setSupportsCenterCamera(Boolean.parseBoolean(xmlPullParser.getAttributeValue(null, "scc")));
    }

}
