/*
 * Builds an ImageSensorUploadResponse from the current element's attributes without advancing the
 * parser. It adds the event status to whatever the base response attribute handling sets.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.ImageSensorUploadResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This parser parses the image sensor upload response.
 */
public class ImageSensorUploadResponseParser extends BaseResponseParser<ImageSensorUploadResponse> {

	@Override
	protected ImageSensorUploadResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
		ImageSensorUploadResponse response = new ImageSensorUploadResponse();

		parseAttributes(response, parser);

		return response;
	}

	@Override
	protected void parseAttributes(ImageSensorUploadResponse response, XmlPullParser parser) {
		super.parseAttributes(response, parser);

		// A missing or non-numeric ises makes Integer.parseInt throw NumberFormatException, so
		// this attribute is mandatory.
		response.setImageSensorEventStatus(Integer.parseInt(parser.getAttributeValue(null, "ises")));
	}

}
