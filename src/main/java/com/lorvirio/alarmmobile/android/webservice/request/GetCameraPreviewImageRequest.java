/*
 * Fetches a camera's preview image via the GetCameraPreviewImage action, posting its MAC address.
 * The XML part yields the found flag and token status, the image bytes come from the base class,
 * and nothing is written to a cache.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.GetCameraPreviewImageResponseWithoutFrameParser;
import com.lorvirio.alarmmobile.android.webservice.response.GetCameraPreviewImageResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetCameraPreviewImageResponseWithoutFrame;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetCameraPreviewImageRequest extends BaseRawBytesRequest<GetCameraPreviewImageResponse> {

    public GetCameraPreviewImageRequest(int customerId, String macAddress) {
        super(customerId);

        setPostData("MacAddress", macAddress);
    }

    @Override
    protected GetCameraPreviewImageResponse doParseXml(XmlPullParser parser) throws XmlPullParserException, IOException {
        // The parser reads everything except the frame; the picture is taken from getRawBytes(),
        // so the base class must hold the bytes before this runs.
        GetCameraPreviewImageResponseWithoutFrame parsedResponse = new GetCameraPreviewImageResponseWithoutFrameParser().parse(parser);
        GetCameraPreviewImageResponse response = new GetCameraPreviewImageResponse();
        response.setRawBytes(getRawBytes());
        response.setPreviewImageFound(parsedResponse.getPreviewImageFound());
        response.setTokenStatus(parsedResponse.getTokenStatus());

        return response;
    }

    @Override
    protected void cacheRequest(byte[] responseBytes) {
        // Don't cache.
    }

    @Override
    protected String getAction() {
        return "GetCameraPreviewImage";
    }
}
