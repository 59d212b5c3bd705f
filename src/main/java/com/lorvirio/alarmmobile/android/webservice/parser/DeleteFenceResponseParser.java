/*
 * Builds a DeleteFenceResponse from the current element's attributes using only the inherited
 * parseAttributes; this class adds no attributes of its own and reads no children.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.DeleteFenceResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DeleteFenceResponseParser
		extends BaseResponseParser<DeleteFenceResponse>
{
	@Override
	protected DeleteFenceResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
		DeleteFenceResponse response = new DeleteFenceResponse();

		parseAttributes(response, parser);

		return response;
	}
}
