/*
 * Reads one LockItem from the current element's attributes, leaving the parser in place.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.LockItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LockItemParser extends BaseParser<LockItem> {

	@Override
	protected LockItem doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
		LockItem response = new LockItem();
		
		parseAttributes(response, parser);
		
		return response;
	}
	
	protected void parseAttributes(final LockItem response, final XmlPullParser parser) {
		// Set attribute values.
		response.setLockId(Integer.parseInt(parser.getAttributeValue(null, "lid")));
		response.setLockName(parser.getAttributeValue(null, "ln"));
		
		response.setLockStatus(Integer.parseInt(parser.getAttributeValue(null, "ls")));

		// A missing srl gives false through Boolean.parseBoolean, whereas a missing lid or ls
		// makes Integer.parseInt throw NumberFormatException.
		response.setSupportsRemoteLocking(Boolean.parseBoolean(parser.getAttributeValue(null, "srl")));

		// A missing ise counts as securely enrolled. Otherwise only the text true in any case
		// gives true, so ise="TRUE" yields true and ise="no" yields false.
		String secureEnrollString = parser.getAttributeValue(null, "ise");

		// Is secure by default until proven otherwise via a false attribute.
		response.setIsSecurelyEnrolled(secureEnrollString == null || Boolean.parseBoolean(secureEnrollString));
	}

	
}
