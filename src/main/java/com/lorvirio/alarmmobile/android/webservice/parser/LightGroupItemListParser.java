/*
 * Parses g elements into LightGroupItem objects and recurses for nested groups. Each group's
 * attributes are read first. Its glil child is then parsed into lights, and its glig child is
 * parsed into subgroups by a new instance of this same class.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.LightGroupItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LightGroupItemListParser extends ArrayListParser<LightGroupItem> {
	
	@Override
	protected LightGroupItem doParseListElement(XmlPullParser parser) throws XmlPullParserException, IOException {
		LightGroupItem response = new LightGroupItem();
		
		// Set attribute values.
		response.setGroupId(Integer.parseInt(parser.getAttributeValue(null, "gid")));
		response.setGroupName(parser.getAttributeValue(null, "gn"));
		// gid and gt must be integers or Integer.parseInt throws, while a missing gn just gives a
		// null name.
		response.setGroupType(Integer.parseInt(parser.getAttributeValue(null, "gt")));
		
		// The depth is captured while still on the group's START_TAG, and the matching END_TAG
		// reports the same depth. So for an empty <g/>, the first nextTag returns that END_TAG and
		// the loop breaks at once.
		final int startingDepth = parser.getDepth();
		int eventType;
		
		while (true) {
			eventType = parser.nextTag();
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("glil")) {

					response.setLights(new LightItemListParser().parse(parser));

				} else if (parser.getName().equals("glig")) {

					response.setGroups(new LightGroupItemListParser().parse(parser));
					
				}
			} else if (eventType == XmlPullParser.END_TAG && startingDepth == parser.getDepth()) {
				break;
			}
		}
		
		return response;
	}

	@Override
	protected String getListElementName() {
		return "g";
	}
}
