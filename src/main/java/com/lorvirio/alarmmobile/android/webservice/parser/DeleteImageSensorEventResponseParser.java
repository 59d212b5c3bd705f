/*
 * Builds a DeleteImageSensorEventResponse from the current element's attributes. The base class
 * reads its share first, then the image sensor event status is read as an integer; no child
 * elements are read.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.DeleteImageSensorEventResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the response when we tell the server to delete an image sensor event
 */
public class DeleteImageSensorEventResponseParser
		extends BaseResponseParser<DeleteImageSensorEventResponse>
{
	@Override
	protected DeleteImageSensorEventResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
		DeleteImageSensorEventResponse response = new DeleteImageSensorEventResponse();

		parseAttributes(response, parser);

		return response;
	}

	@Override
	protected void parseAttributes(DeleteImageSensorEventResponse response, XmlPullParser parser) {
		super.parseAttributes(response, parser);

		// Throws NumberFormatException if ises is absent or is not a decimal integer.
		response.setImageSensorEventStatus(Integer.parseInt(parser.getAttributeValue(null, "ises")));
	}
}
