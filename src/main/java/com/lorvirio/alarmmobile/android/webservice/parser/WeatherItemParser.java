/*
 * Collects a WeatherItem from the child tags of the current element, walking start and end tags
 * until the element the walk began on closes. Each of the sunrise, sunset, forecast and icon tags
 * carries its data in a value attribute. The private helper reads that attribute and passes it
 * straight to the matching setter. Any other tag is passed over.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.WeatherItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WeatherItemParser extends BaseParser<WeatherItem>
{
    @Override
    protected WeatherItem doParse(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        final WeatherItem response = new WeatherItem();
        // Start and matching end tags share a depth, so this marks the closing tag that ends the
        // walk.
        final int startingDepth = parser.getDepth();
        while (true)
        {
            final int event = parser.getEventType();
            if (event == XmlPullParser.START_TAG)
            {
                final String tagName = parser.getName();
                switch (tagName)
                {
                    case "sunrise":
                        response.setSunrise(getValue(parser));
                        break;
                    case "sunset":
                        response.setSunset(getValue(parser));
                        break;
                    case "forecast":
                        response.setForecast(getValue(parser));
                        break;
                    case "icon":
                        response.setIcon(getValue(parser));
                        break;
                }
            }
            else if (event == XmlPullParser.END_TAG)
            {
                // A closing sunrise or icon tag sits one level deeper and does not stop the loop.
                if (parser.getDepth() == startingDepth)
                {
                    break;
                }
            }

            parser.nextTag();
        }
        return response;
    }

    private String getValue(final XmlPullParser parser)
    {
        // Returns null when the tag has no value attribute, and the setter then stores null.
        return parser.getAttributeValue(null, "value");
    }
}
