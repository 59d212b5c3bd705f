/*
 * Builds a list of SVRAssociatedCameraListItem from each "aci" element beneath the current
 * element. Each element is delegated to a new SVRAssociatedCameraListItemParser, and
 * ArrayListParser stops at the container's end tag.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.SVRAssociatedCameraListItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AssociatedCameraListItemListParser extends
		ArrayListParser<SVRAssociatedCameraListItem> {

	@Override
	protected SVRAssociatedCameraListItem doParseListElement(
			XmlPullParser xmlPullParser) throws XmlPullParserException,
			IOException {
		return new SVRAssociatedCameraListItemParser().parse(xmlPullParser);
	}

	@Override
	protected String getListElementName() {
		return "aci";
	}

}
