/*
 * Walks the XML subtree rooted at the current element to build thermostat settings. It reads its
 * attributes from a tsi start tag and hands a tscl element to the configuration list parser. Other
 * elements are passed over. The loop ends on the end tag at the depth where it started.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.ThermostatSettingsItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ThermostatSettingsItemParser extends BaseParser<ThermostatSettingsItem> {

    @Override
    protected ThermostatSettingsItem doParse(final XmlPullParser parser) throws XmlPullParserException, IOException {

        ThermostatSettingsItem response = new ThermostatSettingsItem();

        // Start and end tags of one element report the same depth, so this value identifies the
        // closing tag that ends the walk.
        int startingDepth = parser.getDepth();

        while (true) {

            // The first pass examines the event the caller left the parser on, so the opening
            // element itself is checked by name before any advance.
            int event = parser.getEventType();

            if (event == XmlPullParser.START_TAG) {

                final String elementName = parser.getName();

                if (elementName.equals("tsi")) {
                    parseAttributes(response, parser);
                } else if (elementName.equals("tscl")) {
                    // The list parser works on the same parser and is not given the starting
                    // depth, so the end-tag check below continues from wherever it leaves off.
                    response.setThermostatSettingsConfigurationList(new ThermostatSettingsConfigurationListItemParser().parse(parser));
                }
            } else if (event == XmlPullParser.END_TAG) {
                // Deeper end tags are skipped. For example, in <tsi><tscl>…</tscl></tsi> entered
                // at depth 2, tsi fills the attributes, tscl is handed to the list parser, and the
                // loop stops at the depth-2 </tsi>.
                if (parser.getDepth() == startingDepth) {
                    break;
                }
            }

            // nextTag moves to the next start or end tag, skipping whitespace, and throws
            // XmlPullParserException if it meets other text.
            parser.nextTag();
        }

        return response;
    }

    protected void parseAttributes(final ThermostatSettingsItem response, final XmlPullParser parser) {
        response.setDeviceId(Integer.parseInt(parser.getAttributeValue(null, "id")));
        response.setSupportsLocalDisplayLocking(Boolean.parseBoolean(parser.getAttributeValue(null, "sldl")));
        response.setTemperatureUnits(Integer.parseInt(parser.getAttributeValue(null, "tu")));
        response.setComboLogic(Integer.parseInt(parser.getAttributeValue(null, "cl")));
        response.setEnableFanOnControl(Integer.parseInt(parser.getAttributeValue(null, "efoc")));
    }
}
