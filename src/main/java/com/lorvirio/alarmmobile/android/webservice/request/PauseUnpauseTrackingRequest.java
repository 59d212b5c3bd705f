/*
 * Pauses or resumes tracking through BaseGeoFenceRequest, which is built from a device id, haiku
 * and password instead of a customer id. The reply is parsed with
 * PauseUnpauseTrackingResponseParser.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.PauseUnpauseTrackingResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.PauseUnpauseTrackingResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PauseUnpauseTrackingRequest extends BaseGeoFenceRequest<PauseUnpauseTrackingResponse> {
    public PauseUnpauseTrackingRequest(String deviceId, String haiku, String password, int customerId, boolean togglePause) {
        super(deviceId, haiku, password);
        // The base constructor does not take the customer id, so it is added here as an ordinary
        // post field.
        setPostData("CustomerId", Integer.toString(customerId));
        // Despite its name, togglePause is posted exactly as given under Pause, as "true" or
        // "false"; it is not flipped.
        setPostData("Pause", Boolean.toString(togglePause));
    }

    @Override
    protected String getAction() {
        return "PauseUnpauseTracking";
    }

    @Override
    protected PauseUnpauseTrackingResponse doParseXml(XmlPullParser xpp) throws XmlPullParserException, IOException {
        PauseUnpauseTrackingResponseParser parser = new PauseUnpauseTrackingResponseParser();
        return parser.parse(xpp);
    }
}
