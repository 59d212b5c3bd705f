package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.GetDeviceListResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the "dlr" attributes and the "dl" device list from the children of the starting element.
 */
public class DeviceListResponseParser
		extends BaseResponseParser<GetDeviceListResponse>
{
	@Override
	protected GetDeviceListResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
		GetDeviceListResponse response = new GetDeviceListResponse();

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
                // A tag named something else is ignored and the loop moves on with nextTag.
                if(tagName.equals("dlr"))
                	parseAttributes(response, parser);
                else if(tagName.equals("dl"))
                	response.setDeviceList((new DeviceItemListParser()).parse(parser));
            }
            //if we're at the end of a tag and we're back to our depth, stop looking
            else if(eventType == XmlPullParser.END_TAG && parser.getDepth() == depth)
                break;
            
            parser.nextTag();
        }

		return response;
	}

	@Override
	protected void parseAttributes(GetDeviceListResponse response, XmlPullParser parser)
	{
		super.parseAttributes(response, parser);

		// "pt" must be present; the time zone and description may be null.
		response.setPanelType(Integer.parseInt(parser.getAttributeValue(null, "pt")));
		response.setUnitDescription(parser.getAttributeValue(null, "ud"));
		response.setZoneInfoTimeZone(parser.getAttributeValue(null, "zitz"));
	}
}
