/*
 * Sends the DeleteImageSensorEvent action for one event id and parses the reply with
 * DeleteImageSensorEventResponseParser.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.DeleteImageSensorEventResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.DeleteImageSensorEventResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DeleteImageSensorEventRequest extends BaseTokenRequest<DeleteImageSensorEventResponse> {
    public DeleteImageSensorEventRequest(final int customerId, final Long eventToDelete) {
        super(customerId);
        // The boxed Long is unboxed for Long.toString(long), so a null eventToDelete throws
        // NullPointerException while the request is being built.
        setPostData("EventId", Long.toString(eventToDelete));
    }

    @Override
    protected String getAction() {
        return "DeleteImageSensorEvent";
    }

    @Override
    protected DeleteImageSensorEventResponse doParseXml(final XmlPullParser parser)
            throws XmlPullParserException, IOException {
        // A new parser is created for each response.
        return new DeleteImageSensorEventResponseParser().parse(parser);
    }
}
