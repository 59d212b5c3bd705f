/*
 * Builds a video frame response that carries no frame data. It reads only the attributes that the
 * camera response base parser handles from the current element, so this reply goes through the
 * camera-specific base rather than the general response base.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.VideoFrameResponseWithoutFrame;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VideoFrameResponseWithoutFrameParser extends BaseCameraResponseParser<VideoFrameResponseWithoutFrame> {

    @Override
    protected VideoFrameResponseWithoutFrame doParse(final XmlPullParser parser) throws XmlPullParserException, IOException {

        VideoFrameResponseWithoutFrame response = new VideoFrameResponseWithoutFrame();

        parseAttributes(response, parser);

        return response;
    }

    @Override
    protected void parseAttributes(final VideoFrameResponseWithoutFrame response, final XmlPullParser parser) {
        // No frame or other extra attributes are read here; every field of the result comes from
        // the camera base parsing.
        super.parseAttributes(response, parser);
    }
}
