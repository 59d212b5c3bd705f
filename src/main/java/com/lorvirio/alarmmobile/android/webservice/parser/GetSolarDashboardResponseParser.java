package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.GetSolarDashboardResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the solar dashboard: root attributes from "SolarResponse" plus weather and four
 * date-range children.
 */
public class GetSolarDashboardResponseParser extends BaseResponseParser<GetSolarDashboardResponse>
{
    @Override
    public GetSolarDashboardResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        GetSolarDashboardResponse response = new GetSolarDashboardResponse();

        // Remember the tag depth
        int startingDepth = parser.getDepth();

        while (true)
        {
            switch (parser.getEventType())
            {
                case XmlPullParser.START_TAG:
                    // Parse nested elements and set them into the response
                    // To make this work, we need to make sure we call nextTag()
                    // at the end of this loop iteration.
                    String elementName = parser.getName();
                    // A string switch calls elementName.hashCode(), so a null name would throw;
                    // START_TAG always has a name.
                    switch (elementName)
                    {
                        case "weather":
                            response.setCurrentWeather(new WeatherItemParser().parse(parser));
                            break;
                        // The four date ranges share one parser type and differ only in the
                        // element name that routes them.
                        case "today":
                            response.setTodayResponse(new DateResponseParser().parse(parser));
                            break;
                        case "yesterday":
                            response.setYesterdayResponse(new DateResponseParser().parse(parser));
                            break;
                        case "thirtyDays":
                            response.setThirtyDayResponse(new DateResponseParser().parse(parser));
                            break;
                        case "twelveMonths":
                            response.setTwelveMonthResponse(new DateResponseParser().parse(parser));
                            break;
                        case "SolarResponse":
                            parseAttributes(response, parser);
                            break;
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // If this is the end tag of our response element, then we're done
                    if (parser.getDepth() == startingDepth)
                    {
                        // Return the fully parsed response object
                        return response;
                    }
                    break;
            }
            // Move to the next xml tag
            parser.nextTag();
        }
    }

    @Override
    protected void parseAttributes(GetSolarDashboardResponse response, XmlPullParser parser)
    {
        super.parseAttributes(response, parser);
    }
}
