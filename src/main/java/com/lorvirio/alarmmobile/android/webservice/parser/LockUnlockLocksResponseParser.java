/*
 * Builds a LockUnlockLocksResponse from the current element's attributes only, leaving the parser
 * where it stands.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.LockUnlockLocksResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LockUnlockLocksResponseParser extends BaseResponseParser<LockUnlockLocksResponse> {

	@Override
	protected LockUnlockLocksResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
		LockUnlockLocksResponse response = new LockUnlockLocksResponse();
		
		parseAttributes(response, parser);
		
		return response;
	}
	
	@Override
	protected void parseAttributes(LockUnlockLocksResponse response, XmlPullParser parser) {
		// The override only defers to the base class, so this response gets exactly what the base
		// attribute handling sets.
		super.parseAttributes(response, parser);
	}
}
