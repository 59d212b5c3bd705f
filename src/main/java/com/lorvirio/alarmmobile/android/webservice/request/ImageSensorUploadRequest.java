/*
 * Sends the ImageSensorUpload action for one event and parses the reply with
 * ImageSensorUploadResponseParser. The only field this class adds is EventId.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.ImageSensorUploadResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.ImageSensorUploadResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ImageSensorUploadRequest extends BaseTokenRequest<ImageSensorUploadResponse> {

    public ImageSensorUploadRequest(int customerId, long eventId) {
        super(customerId);
        // Long.toString keeps the full 64-bit id; for example, 5000000000 is posted unchanged,
        // while an int would have overflowed.
        setPostData("EventId", Long.toString(eventId));
    }

    @Override
    protected ImageSensorUploadResponse doParseXml(XmlPullParser xpp) throws XmlPullParserException, IOException {
        ImageSensorUploadResponseParser parser = new ImageSensorUploadResponseParser();
        return parser.parse(xpp);
    }

    @Override
    protected String getAction() {
        return "ImageSensorUpload";
    }
}
