/*
 * Sends the CenterCamera action with a camera's MAC address and an x and y coordinate, and parses
 * the reply with CenterCameraResponseParser.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.CenterCameraResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.CenterCameraResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CenterCameraRequest extends BaseTokenRequest<CenterCameraResponse> {

    public CenterCameraRequest(final int customerId, final String macAddress, final int xCoord, final int yCoord) {
        super(customerId);
        // MacAddress is set here directly, because this class extends BaseTokenRequest rather than
        // BaseCameraRequest; the posted fields come out the same.
        setPostData("MacAddress", macAddress);
        setPostData("XCoordinate", Integer.toString(xCoord));
        setPostData("YCoordinate", Integer.toString(yCoord));
    }

    @Override
    protected String getAction() {
        return "CenterCamera";
    }

    @Override
    protected CenterCameraResponse doParseXml(final XmlPullParser parser) throws XmlPullParserException, IOException {
        final CenterCameraResponseParser parserClass = new CenterCameraResponseParser();
        return parserClass.parse(parser);
    }
}
