/*
 * Assembles the security system list response from three kinds of child tag. sslr gives the
 * response's own attributes, asl gives arming states through ArmingStateItemListParser, and ssil
 * gives sensor statuses through SensorStatusItemListParser. Any other tag matches no case and is
 * passed over. The walk stops on the closing tag at the starting depth.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.GetSecuritySystemListResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses security system list response messages sent back from the web server.
 */
public class SecuritySystemListResponseParser extends BaseResponseParser<GetSecuritySystemListResponse> {

    @Override
    protected GetSecuritySystemListResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
        GetSecuritySystemListResponse response = new GetSecuritySystemListResponse();
        int startingDepth = parser.getDepth();

        while (true) {
            switch (parser.getEventType()) {
                case XmlPullParser.START_TAG:
                    String tag = parser.getName();

                    // A String switch compares with equals after a hash lookup and throws on null;
                    // on a START_TAG, getName always returns the element name.
                    switch (tag) {
                        case "sslr":
                            parseAttributes(response, parser);
                            break;
                        case "asl":
                            response.setArmingStateItems(new ArmingStateItemListParser().parse(parser));
                            break;
                        case "ssil":
                            response.setSensorStatusItems(new SensorStatusItemListParser().parse(parser));
                            break;
                    }
                    break;

                case XmlPullParser.END_TAG:
                    if (parser.getDepth() == startingDepth) {
                        return response;
                    }
                    break;
            }

            parser.nextTag();
        }
    }

    @Override
    protected void parseAttributes(GetSecuritySystemListResponse response, XmlPullParser parser) {
        super.parseAttributes(response, parser);

        // pt is required: Integer.parseInt throws NumberFormatException when it is missing or not
        // a whole number, so for example "2" gives panel type 2.
        response.setPanelType(Integer.parseInt(parser.getAttributeValue(null, "pt")));
    }
}
