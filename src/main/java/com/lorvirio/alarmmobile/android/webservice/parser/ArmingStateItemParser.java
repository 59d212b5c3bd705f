/*
 * Fills an ArmingStateItem from the attributes of the current start tag: the partition number and
 * name, the arming state, and three capability flags. The parser is left on that start tag.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.ArmingStateItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ArmingStateItemParser extends BaseParser<ArmingStateItem> {

    @Override
    protected ArmingStateItem doParse(XmlPullParser xmlPullParser)
            throws XmlPullParserException, IOException {
        ArmingStateItem response = new ArmingStateItem();
        parseAttributes(response, xmlPullParser);
        return response;
    }

    protected void parseAttributes(ArmingStateItem response,
            XmlPullParser xmlPullParser) {
        // Integer.parseInt throws NumberFormatException when "p" or "as" is missing or
        // non-numeric, which aborts the whole parse. The boolean attributes below instead fall
        // back to false when absent.
        response.setPartition(Integer.parseInt(xmlPullParser.getAttributeValue(
                null, "p")));
        response.setPartitionName(xmlPullParser.getAttributeValue(null, "pn"));
        response.setArmingState(Integer.parseInt(xmlPullParser.getAttributeValue(
                null, "as")));
        response.setSilentArmStay(Boolean.parseBoolean(xmlPullParser
                .getAttributeValue(null, "sas")));
        response.setSilentArmAway(Boolean.parseBoolean(xmlPullParser
                .getAttributeValue(null, "saa")));
        // The night-arm support flag is read from "psna".
        response.setSupportsNightArm(Boolean.parseBoolean(xmlPullParser
                .getAttributeValue(null, "psna")));

    }

}
