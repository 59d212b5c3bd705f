/*
 * Adds to the token status a valid-thermostat flag from "vt" and a device id from "did". "did"
 * must be numeric, or parsing throws NumberFormatException.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.BaseThermostatResponse;

import org.xmlpull.v1.XmlPullParser;

public abstract class BaseThermostatResponseParser<T extends BaseThermostatResponse> extends BaseResponseParser<T>{
    protected void parseAttributes(T response, XmlPullParser xmlPullParser){
        super.parseAttributes(response,xmlPullParser);
        response.setValidThermostat(Boolean.parseBoolean(xmlPullParser.getAttributeValue(null,"vt")));
        response.setDeviceId(Integer.parseInt(xmlPullParser.getAttributeValue(null, "did")));
    }

}
