/*
 * Builds a DeleteSavedClipsResponse from the attributes of the current element, adding one
 * saved-clips flag to whatever the base class reads.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.DeleteSavedClipsResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DeleteSavedClipsResponseParser
		extends BaseResponseParser<DeleteSavedClipsResponse>
{
	@Override
	protected DeleteSavedClipsResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		DeleteSavedClipsResponse retVal = new DeleteSavedClipsResponse();
		parseAttributes(retVal, parser);

		return retVal;
	}

	@Override
	protected void parseAttributes(DeleteSavedClipsResponse response, XmlPullParser parser)
	{
		super.parseAttributes(response, parser);
		// The flag is true only for the text true in any letter case; a missing attribute gives
		// false.
		response.setSavedClipsFound(Boolean.parseBoolean(parser.getAttributeValue(null, "scf")));
	}
}
