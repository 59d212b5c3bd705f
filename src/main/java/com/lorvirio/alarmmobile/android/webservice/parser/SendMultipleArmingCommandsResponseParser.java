/*
 * Builds the send multiple arming commands response only from the current tag's attributes,
 * without reading child elements or advancing the parser.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.SendMultipleArmingCommandsResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the send multiple arming commands response.
 */
public class SendMultipleArmingCommandsResponseParser extends BaseResponseParser<SendMultipleArmingCommandsResponse> {

    @Override
	protected SendMultipleArmingCommandsResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		SendMultipleArmingCommandsResponse response = new SendMultipleArmingCommandsResponse();
		parseAttributes(response, parser);
		
		return response;
	}
	
    /**
     * Only passes through to the base class, so the fields set are exactly those the base response
     * parser reads.
     */
    @Override
	protected void parseAttributes(SendMultipleArmingCommandsResponse response, XmlPullParser parser) {
		super.parseAttributes(response, parser);
	}
}
