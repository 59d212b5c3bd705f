/*
 * Reads one ImageSensorCameraItem from the attributes of the current element, leaving the parser
 * where it is.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.ImageSensorCameraItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ImageSensorCameraItemParser extends BaseParser<ImageSensorCameraItem> {
	@Override
	protected ImageSensorCameraItem doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
		ImageSensorCameraItem response = new ImageSensorCameraItem();

		parseAttributes(response, parser);

		return response;
	}

	/**
	 * did must hold a decimal integer: a missing attribute, or text such as 12a, makes
	 * Integer.parseInt throw NumberFormatException. A missing dd just leaves the description null.
	 */
	protected void parseAttributes(final ImageSensorCameraItem response, final XmlPullParser parser) {
		// Set attribute values.
		response.setDeviceId(Integer.parseInt(parser.getAttributeValue(null, "did")));
		response.setDeviceDescription(parser.getAttributeValue(null, "dd"));
	}
}
