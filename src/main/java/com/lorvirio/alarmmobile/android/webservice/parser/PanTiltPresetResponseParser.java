/*
 * Builds a PanTiltPresetResponse from the attributes of the current tag. All of the reading is
 * delegated to BaseCameraResponseParser.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.PanTiltPresetResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PanTiltPresetResponseParser extends BaseCameraResponseParser<PanTiltPresetResponse> {

    @Override
    protected PanTiltPresetResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
        PanTiltPresetResponse response = new PanTiltPresetResponse();

        // Only the current tag's attributes are read, and no child elements are visited.
        parseAttributes(response, parser);

        return response;
    }

    /**
     * Overrides only to call the camera base parser, so any attributes set here are the ones it
     * reads.
     */
    @Override
    protected void parseAttributes(PanTiltPresetResponse response, XmlPullParser parser) {
        super.parseAttributes(response, parser);
    }
}
