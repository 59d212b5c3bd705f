/*
 * Fetches one frame of an image sensor event, either full size or as a thumbnail, through
 * BaseRawBytesRequest. The XML part of the reply is read only for its statuses, using
 * ImageSensorFrameResponseWithoutFrameParser. doParseXml then merges those statuses with the raw
 * bytes held by this request into one GetImageSensorFrameResponse. The event id is also stored so
 * that a caller can match a reply to its event.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.ImageSensorFrameResponseWithoutFrameParser;
import com.lorvirio.alarmmobile.android.webservice.response.GetImageSensorFrameResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetImageSensorFrameResponseWithoutFrame;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ImageSensorFrameRequest extends BaseRawBytesRequest<GetImageSensorFrameResponse> {

    /**
     * The same value is posted as EventId; this field only serves getEventId.
     */
    private long eventId;

    public ImageSensorFrameRequest(int customerId, long eventId, int frameIndex, boolean isThumbNail) {
        super(customerId);
        this.eventId = eventId;
        setPostData("EventId", Long.toString(eventId));
        setPostData("FrameIndex", Integer.toString(frameIndex));
        setPostData("Thumbnail", Boolean.toString(isThumbNail));
    }

    @Override
    protected void cacheRequest(byte[] requestBytes) {
        // frame responses are not cached
    }

    @Override
    protected GetImageSensorFrameResponse doParseXml(XmlPullParser xpp) throws XmlPullParserException, IOException {
        ImageSensorFrameResponseWithoutFrameParser parser = new ImageSensorFrameResponseWithoutFrameParser();
        GetImageSensorFrameResponseWithoutFrame intermediate = parser.parse(xpp);

        GetImageSensorFrameResponse response = new GetImageSensorFrameResponse();
        // The image data comes from the request's raw bytes, not from the XML, so this depends on
        // those bytes being stored before doParseXml runs.
        response.setRawBytes(this.getRawBytes());
        // Only the event status and token status are copied from the intermediate result; anything
        // else it holds is dropped.
        response.setImageSensorEventStatus(intermediate.getImageSensorEventStatus());
        response.setTokenStatus(intermediate.getTokenStatus());
        return response;
    }

    @Override
    protected String getAction() {
        return "GetImageSensorFrame";
    }

    public long getEventId() {
        return this.eventId;
    }
}
