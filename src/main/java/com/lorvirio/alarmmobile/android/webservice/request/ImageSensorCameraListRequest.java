/*
 * Requests the customer's image sensor camera list, posting nothing beyond what the
 * BaseTokenRequest constructor is given, and parses the reply with
 * GetImageSensorCameraListResponseParser.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.GetImageSensorCameraListResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.GetImageSensorCameraListResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ImageSensorCameraListRequest extends BaseTokenRequest<GetImageSensorCameraListResponse>
{
    public ImageSensorCameraListRequest(int customerId) {
        super(customerId);
    }

    @Override
    protected String getAction() {
        return "GetImageSensorCameraList";
    }

    @Override
    protected GetImageSensorCameraListResponse doParseXml(XmlPullParser xpp)
            throws XmlPullParserException, IOException
    {
        // A new parser is made for each reply, so no parser state carries over between calls.
        GetImageSensorCameraListResponseParser parser = new GetImageSensorCameraListResponseParser();
        return parser.parse(xpp);
    }
}
