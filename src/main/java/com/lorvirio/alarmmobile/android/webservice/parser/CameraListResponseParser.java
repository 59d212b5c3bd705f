/*
 * Parses a camera list response, starting on its "clr" start tag and reading until the matching
 * end tag. The "clr" attributes give the token status, the "cl" child becomes the camera list and
 * the "sl" child becomes the SVR list. Other elements are walked through without being stored.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.GetCameraListResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CameraListResponseParser extends BaseResponseParser<GetCameraListResponse> {

    @Override
    protected GetCameraListResponse doParse(XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {
        GetCameraListResponse response = new GetCameraListResponse();
        // Depth of the root start tag. The nested list parsers return on end tags deeper than
        // this, so only the root's end tag returns.
        int startingDepth = xmlPullParser.getDepth();

        while(true){
            int event = xmlPullParser.getEventType();
            if(event == XmlPullParser.START_TAG){
                // getName is non-null on a start tag, so the string switch is safe here. Names
                // other than the three cases do nothing.
                switch(xmlPullParser.getName()){
                    case "clr":
                        parseAttributes(response, xmlPullParser);
                        break;
                    case "cl":
                        response.setCameraList(new CameraListItemListParser().parse(xmlPullParser));
                        break;
                    case "sl":
                        response.setSvrList(new SVRListItemListParser().parse(xmlPullParser));
                        break;
                }
            }
            else if (event == XmlPullParser.END_TAG)
            {
                if(xmlPullParser.getDepth() == startingDepth){
                    return response;
                }
            }
            // Moves to the next start or end tag after handling the current one. The nested list
            // parsers leave the parser on their own end tags.
            xmlPullParser.nextTag();
        }
    }

    /**
     * Only the token status is read from "clr". This override adds nothing beyond the base.
     */
    @Override
    protected void parseAttributes(GetCameraListResponse response, XmlPullParser xmlPullParser) {
        super.parseAttributes(response, xmlPullParser);
    }
}
