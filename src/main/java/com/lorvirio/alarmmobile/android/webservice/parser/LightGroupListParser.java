/*
 * Parses gl elements into LightGroupItem objects. It reads integer gid and gt and the gn name from
 * attributes, parses glil children into the lights, and hands glig children to
 * LightGroupItemListParser for the subgroups.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.LightGroupItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LightGroupListParser extends ArrayListParser<LightGroupItem> {
	
	@Override
	protected LightGroupItem doParseListElement(XmlPullParser parser) throws XmlPullParserException, IOException {
		LightGroupItem response = new LightGroupItem();
		
		// Set attribute values.
		response.setGroupId(Integer.parseInt(parser.getAttributeValue(null, "gid")));
		response.setGroupName(parser.getAttributeValue(null, "gn"));
		response.setGroupType(Integer.parseInt(parser.getAttributeValue(null, "gt")));
		
		final int startingDepth = parser.getDepth();
		int eventType;
		
		while (true) {
			// nextTag is called before any check so that the group's own START_TAG is stepped
			// past. It throws XmlPullParserException if anything other than whitespace text sits
			// between tags.
			eventType = parser.nextTag();
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("glil")) {

					response.setLights(new LightItemListParser().parse(parser));

				} else if (parser.getName().equals("glig")) {

					response.setGroups(new LightGroupItemListParser().parse(parser));
					
				}
			} else if (eventType == XmlPullParser.END_TAG && startingDepth == parser.getDepth()) {
				// Only the END_TAG at the starting depth ends the loop. Closing tags of glil, glig
				// or other children arrive one level deeper and are passed over.
				break;
			}
		}
		
		return response;
	}

	@Override
	protected String getListElementName() {
		return "gl";
	}
}
