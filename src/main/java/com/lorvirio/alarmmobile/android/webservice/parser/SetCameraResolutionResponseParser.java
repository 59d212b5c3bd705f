/*
 * Builds the set camera resolution response from the current tag's attributes through the base
 * camera response parser, reading no children and not moving the parser.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.SetCameraResolutionResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SetCameraResolutionResponseParser extends BaseCameraResponseParser<SetCameraResolutionResponse> {

    @Override
	protected SetCameraResolutionResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		SetCameraResolutionResponse response = new SetCameraResolutionResponse();
		parseAttributes(response, parser);
		
		return response;
	}
	
    /**
     * Only passes through to super, so the response carries just the fields
     * BaseCameraResponseParser reads.
     */
    @Override
	protected void parseAttributes(SetCameraResolutionResponse response, XmlPullParser parser) {
		super.parseAttributes(response, parser);
	}

}
