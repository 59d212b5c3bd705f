/*
 * Moves a camera to a named pan/tilt preset. The camera's MAC address is passed to
 * BaseCameraRequest, and the reply is parsed with PanTiltPresetResponseParser.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.PanTiltPresetResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.PanTiltPresetResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PanTiltPresetRequest extends BaseCameraRequest<PanTiltPresetResponse> {
    public PanTiltPresetRequest(int customerId, String cameraMac, String presetName) {
        super(customerId, cameraMac);
        // The preset is picked by its name, which is posted exactly as given.
        setPostData("PresetName", presetName);
    }

    @Override
    protected PanTiltPresetResponse doParseXml(XmlPullParser xpp)
        throws XmlPullParserException, IOException {
        PanTiltPresetResponseParser parser = new PanTiltPresetResponseParser();
        return parser.parse(xpp);
    }

    @Override
    protected String getAction() {
        return "PanTiltPreset";
    }
}
