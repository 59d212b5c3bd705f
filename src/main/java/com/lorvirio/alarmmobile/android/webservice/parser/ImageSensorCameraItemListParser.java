/*
 * Supplies the list parser with the isci element name and parses each list element into an
 * ImageSensorCameraItem by delegating to a fresh ImageSensorCameraItemParser.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.ImageSensorCameraItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ImageSensorCameraItemListParser extends ArrayListParser<ImageSensorCameraItem> {

	@Override
	protected ImageSensorCameraItem doParseListElement(XmlPullParser parser) throws XmlPullParserException, IOException {
		return new ImageSensorCameraItemParser().parse(parser);
	}

	@Override
	protected String getListElementName() {
		return "isci";
	}
}
