/*
 * Requests the recording schedules from the GetRecordingSchedules action, passing only the
 * customer id to BaseTokenRequest, and turns the XML reply into a GetRecordingSchedulesResponse
 * through RecordingSchedulesResponseParser.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.RecordingSchedulesResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.GetRecordingSchedulesResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetRecordingSchedulesRequest extends BaseTokenRequest<GetRecordingSchedulesResponse>
{
    public GetRecordingSchedulesRequest (int customerId)
    {
        super(customerId);
    }

    @Override
    protected String getAction()
    {
        return "GetRecordingSchedules";
    }

	@Override
	protected GetRecordingSchedulesResponse doParseXml(XmlPullParser parser)
		throws XmlPullParserException, IOException
	{
		// A new parser is created for each reply.
		return new RecordingSchedulesResponseParser().parse(parser);
	}
}
