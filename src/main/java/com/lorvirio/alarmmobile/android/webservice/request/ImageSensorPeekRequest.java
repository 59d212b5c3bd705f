/*
 * Asks one image sensor for a peek, given the sensor's id and a peek type number, and parses the
 * reply with ImageSensorPeekResponseParser.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.ImageSensorPeekResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.ImageSensorPeekResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ImageSensorPeekRequest extends BaseTokenRequest<ImageSensorPeekResponse> {
    public ImageSensorPeekRequest(int customerId, int imageSensorId, int imageSensorPeekType) {
        super(customerId);
        // The sensor id is posted under the generic key DeviceId, even though the parameter is
        // named imageSensorId.
        setPostData("DeviceId", Integer.toString(imageSensorId));
        // The peek type is sent as decimal text; the meaning of each number is not defined in this
        // class.
        setPostData("ImageSensorPeekType", Integer.toString(imageSensorPeekType));
    }

    @Override
    protected ImageSensorPeekResponse doParseXml(XmlPullParser xpp) throws XmlPullParserException, IOException {
        ImageSensorPeekResponseParser parser = new ImageSensorPeekResponseParser();
        return parser.parse(xpp);
    }

    @Override
    protected String getAction() {
        return "ImageSensorPeek";
    }
}
