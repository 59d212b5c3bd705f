/*
 * Builds an EnableDisableRecordingScheduleResponse from the current element's attributes without
 * reading any child elements.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.EnableDisableRecordingScheduleResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the response when we disable or enable a recording schedule
 */
public class EnableDisableRecordingScheduleResponseParser
		extends BaseResponseParser<EnableDisableRecordingScheduleResponse>
{
	@Override
	protected EnableDisableRecordingScheduleResponse doParse(XmlPullParser parser)
			throws XmlPullParserException, IOException
	{
		EnableDisableRecordingScheduleResponse response = new EnableDisableRecordingScheduleResponse();
		parseAttributes(response, parser);
		return response;
	}

	/**
	 * This override does not call super.parseAttributes, so the base class reads nothing here and
	 * only the s flag is set. The flag is true only for the text true in any letter case.
	 */
	@Override
	protected void parseAttributes(EnableDisableRecordingScheduleResponse response, XmlPullParser parser)
	{
		response.setSuccess(Boolean.parseBoolean(parser.getAttributeValue(null, "s")));
	}
}
