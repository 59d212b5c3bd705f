/*
 * Sends the "RecordNow" action for one camera and parses the reply with RecordNowResponseParser.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.RecordNowResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.RecordNowResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RecordNowRequest extends BaseCameraRequest<RecordNowResponse>
{
    public RecordNowRequest (int userId, String macAddress)
    {
        // No post data is added here; the user id and camera MAC address are both handed to
        // BaseCameraRequest.
        super(userId, macAddress);
    }

    @Override
    protected RecordNowResponse doParseXml(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        return new RecordNowResponseParser().parse(parser);
    }

    @Override
    protected String getAction()
    {
        return "RecordNow";
    }

}
