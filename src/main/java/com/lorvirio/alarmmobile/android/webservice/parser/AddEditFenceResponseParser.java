/*
 * Builds an AddEditFenceResponse from the attributes of the current start tag without moving the
 * parser. The base class reads the token status, and this class then adds the success flag and the
 * error message.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.AddEditFenceResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AddEditFenceResponseParser extends
		BaseResponseParser<AddEditFenceResponse> {

	@Override
	protected AddEditFenceResponse doParse(XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {
		AddEditFenceResponse response = new AddEditFenceResponse();
        parseAttributes(response, xmlPullParser);
		return response;
	}

    @Override
    protected void parseAttributes(AddEditFenceResponse response, XmlPullParser xmlPullParser){
        super.parseAttributes(response, xmlPullParser);
        // Boolean.parseBoolean yields false when "s" is missing or not "true" (ignoring case). A
        // missing "em" leaves the error message null.
        response.setSuccess(Boolean.parseBoolean(xmlPullParser.getAttributeValue(null, "s")));
        response.setErrorMessage(xmlPullParser.getAttributeValue(null, "em"));

    }

}
