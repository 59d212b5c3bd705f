/*
 * Builds a GetImageSensorFrameResponseWithoutFrame from the attributes of the current element only
 * and reads no child content. The base response attributes are read first, then the event status.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.GetImageSensorFrameResponseWithoutFrame;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This parser parses the getImageSensorFrame response WITHOUT parsing the actual image bytes.
 */
public class ImageSensorFrameResponseWithoutFrameParser extends BaseResponseParser<GetImageSensorFrameResponseWithoutFrame> {

	@Override
	protected GetImageSensorFrameResponseWithoutFrame doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
		GetImageSensorFrameResponseWithoutFrame response = new GetImageSensorFrameResponseWithoutFrame();

		parseAttributes(response, parser);

		return response;
	}

	@Override
	protected void parseAttributes(GetImageSensorFrameResponseWithoutFrame response, XmlPullParser parser) {
		super.parseAttributes(response, parser);

		// ises is required as an integer. If it is absent, getAttributeValue gives null and
		// Integer.parseInt throws NumberFormatException, which aborts the parse after the base
		// attributes were set.
		response.setImageSensorEventStatus(Integer.parseInt(parser.getAttributeValue(null, "ises")));
	}

}
