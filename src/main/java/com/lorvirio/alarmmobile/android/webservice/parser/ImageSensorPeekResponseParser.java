/*
 * Builds an ImageSensorPeekResponse from the current element's attributes: the base response
 * attributes first, then the peek status.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.ImageSensorPeekResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This parser parses the ImageSensorPeek response.
 */
public class ImageSensorPeekResponseParser extends BaseResponseParser<ImageSensorPeekResponse> {

	@Override
	protected ImageSensorPeekResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
		ImageSensorPeekResponse response = new ImageSensorPeekResponse();

		parseAttributes(response, parser);

		return response;
	}

	@Override
	protected void parseAttributes(ImageSensorPeekResponse response, XmlPullParser parser) {
		super.parseAttributes(response, parser);

		// ispr must be present and numeric, since Integer.parseInt throws NumberFormatException on
		// null or on non-digit text.
		response.setImageSensorPeekStatus(Integer.parseInt(parser.getAttributeValue(null, "ispr")));
	}

}
