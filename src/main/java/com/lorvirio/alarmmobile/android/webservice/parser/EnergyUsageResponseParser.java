package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.GetEnergyUsageResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the response when we get energy usage data
 */
public class EnergyUsageResponseParser extends BaseResponseParser<GetEnergyUsageResponse> {
	
	/**
	 * Reads the "gegrwi" attributes and the "l" legend list, ignoring any other child tags.
	 */
	@Override
	protected GetEnergyUsageResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
		GetEnergyUsageResponse response = new GetEnergyUsageResponse();
		   
        //set the depth of the response so we can check it later
        final int depth = parser.getDepth();
         
        //keep going until we reach the closing tag at our starting depth
        while(true)
        {
                //get the event type
                int eventType = parser.getEventType();
                        
                //if the event is the start of a tag, check the name for the leaf
                if(eventType == XmlPullParser.START_TAG)
                {
                        String tagName = parser.getName();

                        // The root tag only contributes base attributes, since parseAttributes
                        // here adds nothing of its own.
                        if (tagName.equals("gegrwi"))
                                parseAttributes(response, parser);
                        else if (tagName.equals("l"))
                                response.setLegend((new EnergyLegendListParser()).parse(parser));
                }
                //if we're at the end of a tag and we're back to our depth, stop looking
                else if(eventType == XmlPullParser.END_TAG && parser.getDepth() == depth)
                        break;
                         
                parser.nextTag();
        }
		
		return response;
	}
	
	/**
	 * Kept as an override point; it only reads the base attributes.
	 */
	@Override
	protected void parseAttributes(GetEnergyUsageResponse response, XmlPullParser parser) {
		super.parseAttributes(response, parser);
	}
}
