/*
 * Builds the GetRawVideoFrame webservice request for one camera, posting its MAC address, quality
 * and resolution as form fields, and turns the reply into a VideoFrameResponse. The XML part of
 * the reply supplies only the camera request status and token status. These are joined with the
 * raw bytes held by the BaseRawBytesRequest parent. The MAC address is kept both in a field and in
 * the post data, and setMacAddress updates both so the getter and the sent request agree.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.VideoFrameResponseWithoutFrameParser;
import com.lorvirio.alarmmobile.android.webservice.response.VideoFrameResponse;
import com.lorvirio.alarmmobile.android.webservice.response.VideoFrameResponseWithoutFrame;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Webservice request for a single raw video frame from a camera.
 */
public class VideoFrameRequest extends BaseRawBytesRequest<VideoFrameResponse> {

    private String macAddress;

    public VideoFrameRequest(int customerId, String macAddress, int quality, int resolution) {
        super(customerId);
        this.macAddress = macAddress;
        setPostData("MacAddress", macAddress);
        setPostData("Quality", Integer.toString(quality));
        setPostData("Resolution", Integer.toString(resolution));
    }

    @Override
    protected VideoFrameResponse doParseXml(XmlPullParser parser) throws XmlPullParserException, IOException {
        VideoFrameResponseWithoutFrame responseWithoutFrame = new VideoFrameResponseWithoutFrameParser().parse(parser);

        VideoFrameResponse videoFrameResponse = new VideoFrameResponse();
        // The frame bytes come from the parent's stored raw bytes, not from the parser, which
        // yields only the two statuses copied below.
        videoFrameResponse.setRawBytes(getRawBytes());
        videoFrameResponse.setCameraRequestStatus(responseWithoutFrame.getCameraRequestStatus());
        videoFrameResponse.setTokenStatus(responseWithoutFrame.getTokenStatus());

        return videoFrameResponse;
    }

    @Override
    protected String getAction() {
        return "GetRawVideoFrame";
    }

    @Override
    protected void cacheRequest(byte[] responseBytes) {
        // Video frames are not cached.
    }

    /**
     * use this to set or change the macAddress
     */
    public void setMacAddress(String macAddress) {
        // The field and the MacAddress post value are set together so getMacAddress reports what
        // will be sent.
        this.macAddress = macAddress;
        setPostData("MacAddress", macAddress);
    }

    public String getMacAddress() {
        return macAddress;
    }
}
