/*
 * Fills one thermostat item from about thirty attributes of the current element in one pass,
 * without moving the parser. Numbers are parsed strictly, flags default to false when absent, and
 * several list-like values are stored as raw text for later use. Only the last two attributes are
 * read through the inherited helper that takes a default value.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.ThermostatItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ThermostatItemParser extends BaseParser<ThermostatItem> {

    @Override
    protected ThermostatItem doParse(final XmlPullParser parser) throws XmlPullParserException, IOException {
        ThermostatItem response = new ThermostatItem();
        parseAttributes(response, parser);
        return response;
    }

    protected void parseAttributes(final ThermostatItem response, final XmlPullParser parser) {
        // Each Integer.parseInt or Double.parseDouble here needs its attribute present; a missing
        // did, asb or similar makes the whole parse throw.
        response.setDeviceId(Integer.parseInt(parser.getAttributeValue(null, "did")));
        response.setThermostatName(parser.getAttributeValue(null, "tn"));
        // Set-backs and the current temperature are parsed as doubles, so "72.5" keeps its
        // fraction.
        response.setAcSetBack(Double.parseDouble(parser.getAttributeValue(null, "asb")));
        response.setHeaterSetBack(Double.parseDouble(parser.getAttributeValue(null, "hsb")));
        response.setCurrentTemperature(Double.parseDouble(parser.getAttributeValue(null, "ct")));
        response.setTempUnits(Integer.parseInt(parser.getAttributeValue(null, "tu")));
        // The reading date is stored as the received text, with no date parsing here.
        response.setCurrentTemperatureDate(parser.getAttributeValue(null, "ctd"));
        response.setTemperatureMode(Integer.parseInt(parser.getAttributeValue(null, "tm")));
        response.setProgrammingMode(Integer.parseInt(parser.getAttributeValue(null, "pm")));
        // For every flag, Boolean.parseBoolean turns a missing attribute into false.
        response.setUpdateCommandWasSent(Boolean.parseBoolean(parser.getAttributeValue(null, "ucws")));
        response.setHasPendingChange(Boolean.parseBoolean(parser.getAttributeValue(null, "hpc")));
        response.setSupportsAutoMode(Boolean.parseBoolean(parser.getAttributeValue(null, "sam")));
        response.setSupportsCoolMode(Boolean.parseBoolean(parser.getAttributeValue(null, "scm")));
        response.setSupportsHeatMode(Boolean.parseBoolean(parser.getAttributeValue(null, "shm")));
        // The valid cool and heat ranges are parsed as integers, unlike the set-backs, so "60.5"
        // would throw NumberFormatException.
        response.setMinValidCoolTemp(Integer.parseInt(parser.getAttributeValue(null, "minvct")));
        response.setMaxValidCoolTemp(Integer.parseInt(parser.getAttributeValue(null, "maxvct")));
        response.setMinValidHeatTemp(Integer.parseInt(parser.getAttributeValue(null, "minvht")));
        response.setMaxValidHeatTemp(Integer.parseInt(parser.getAttributeValue(null, "maxvht")));
        response.setSupportsFanMode(Boolean.parseBoolean(parser.getAttributeValue(null, "sfm")));
        // Supported fan modes and durations, as well as both remote sensor id lists, are kept as
        // unsplit strings.
        response.setSupportedFanModes(parser.getAttributeValue(null, "sfmi"));
        response.setCurrentFanMode(Integer.parseInt(parser.getAttributeValue(null, "cfm")));
        response.setSupportedFanDurations(parser.getAttributeValue(null, "sfdi"));
        response.setSelectedRemoteTemperatureSensorIds(parser.getAttributeValue(null, "rtsid"));
        response.setEligibleRemoteTemperatureSensorIds(parser.getAttributeValue(null, "esid"));
        response.setSupportsSchedules(Boolean.parseBoolean(parser.getAttributeValue(null, "ss")));
        response.setIsInMalfunction(Boolean.parseBoolean(parser.getAttributeValue(null, "mal")));
        response.setNeedsSetup(Boolean.parseBoolean(parser.getAttributeValue(null, "ns")));
        response.setSupportsAdvancedConfiguration(Boolean.parseBoolean(parser.getAttributeValue(null, "sac")));
        response.setSupportsRemoteTempSensorPairing(Boolean.parseBoolean(parser.getAttributeValue(null, "srts")));
        // fat is required: a missing value makes Double.parseDouble throw NullPointerException.
        response.setForwardingAmbientTemperature(Double.parseDouble(parser.getAttributeValue(null, "fat")));
        // rtes and scsis go through the inherited helper with defaults 0 and false, unlike the
        // attributes above, which are read directly.
        response.setRemoteTemperatureEnableStatus(Integer.parseInt(getAttributeValue(parser, null, "rtes", 0)));
        response.setSupportsCustomSetpointInSchedules(Boolean.parseBoolean(getAttributeValue(parser, null, "scsis", false)));
    }
}
