/*
 * Reads one AlarmItem from the attributes of the current start tag. The description and date are
 * both stored as the raw strings the server sent.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.AlarmItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AlarmItemParser extends BaseParser<AlarmItem> {
    @Override
    protected AlarmItem doParse(XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {
        AlarmItem response = new AlarmItem();
        parseAttributes(response, xmlPullParser);
        return response;
    }

    protected void parseAttributes(AlarmItem response, XmlPullParser xmlPullParser){
        response.setAlarmDescription(xmlPullParser.getAttributeValue(null, "ad"));
        // No date parsing happens here. If "ad" or "ada" is absent, the matching field is set to
        // null.
        response.setAlarmDate(xmlPullParser.getAttributeValue(null, "ada"));
    }
}
