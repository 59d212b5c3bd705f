/*
 * Requests the GetCameraList action for a customer and parses the gzipped XML reply with
 * CameraListResponseParser.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.CameraListResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.GetCameraListResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CameraListRequest extends BaseTokenRequest<GetCameraListResponse> {

    public CameraListRequest(final int customerId) {
        super(customerId);
    }

    public CameraListRequest(final int customerId, final boolean hasSvrPerms) {
        super(customerId);

        // When hasSvrPerms is false, the IncludeSVRs field is left out entirely rather than sent
        // as false, the same as with the one-argument constructor.
        if (hasSvrPerms) {
            setPostData("IncludeSVRs", Boolean.TRUE.toString());
        }
    }

    @Override
    protected String getAction() {
        return "GetCameraList";
    }

    @Override
    protected GetCameraListResponse doParseXml(final XmlPullParser parser) throws XmlPullParserException, IOException {
        // A new parser instance is made for each response.
        final CameraListResponseParser parserClass = new CameraListResponseParser();
        return parserClass.parse(parser);
    }
}
