/*
 * Builds one PetItem from a pet element. The pet tag's own attributes fill the scalar fields, and
 * each known child tag is handed to its own item or list parser. Child tags can come in any order,
 * and any unrecognised tag is skipped. The walk stops at the end tag whose depth matches the
 * starting tag, which leaves the parser there for the caller.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.PetItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PetItemParser extends BaseParser<PetItem> {
    @Override
    protected PetItem doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
        PetItem response = new PetItem();

        // Depth of the pet tag. End tags of nested children are deeper, so only pet's own end tag
        // breaks the loop.
        int startingDepth = parser.getDepth();
        while (true) {
            int event = parser.getEventType();

            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();

                // If a known child tag appears twice, the later one replaces the earlier result.
                switch (name) {
                    case "pet":
                        // The loop starts on the pet start tag itself, so its attributes are read
                        // on the first pass.
                        parseAttributes(response, parser);
                        break;
                    case "lkl":
                        // Each nested parser is handed the cursor while it is on that child's
                        // start tag.
                        response.setLastKnownLocation(
                                new GeoLocationFixItemParser().parse(parser));
                        break;
                    case "lfcts":
                        response.setLocationsForCurrentTrackingSession(
                                new GeoLocationFixItemListParser().parse(parser));
                        break;
                    case "pwui":
                        response.setPetWeightUnit(new PetWeightUnitItemParser().parse(parser));
                        break;
                    case "phui":
                        response.setPetHeightUnit(new PetHeightUnitItemParser().parse(parser));
                        break;
                    case "pki":
                        response.setPetKind(new PetKindItemParser().parse(parser));
                        break;
                    case "pbi":
                        response.setPetBreed(new PetBreedItemParser().parse(parser));
                        break;
                    case "pgi":
                        response.setPetGender(new PetGenderItemParser().parse(parser));
                        break;
                }
            } else if (event == XmlPullParser.END_TAG) {
                if (parser.getDepth() == startingDepth) {
                    break;
                }
            }

            // nextTag throws if non-whitespace text sits between tags.
            parser.nextTag();
        }

        return response;
    }

    /**
     * Integers, longs and doubles throw when their attribute is missing, while booleans become
     * false and strings stay null.
     */
    protected void parseAttributes(PetItem response, XmlPullParser parser) {
        response.setPetId(Integer.parseInt(parser.getAttributeValue(null, "pid")));
        // fid is read with Long.parseLong, so a value beyond int range such as 3000000000 still
        // parses, whereas pid would not.
        response.setFenceId(Long.parseLong(parser.getAttributeValue(null, "fid")));
        response.setDistanceFromFence(Double.parseDouble(parser.getAttributeValue(null, "dff")));
        response.setPetName(parser.getAttributeValue(null, "pn"));
        response.setPawColor(parser.getAttributeValue(null, "pc"));
        response.setBreachStatus(Integer.parseInt(parser.getAttributeValue(null, "bs")));
        response.setBatteryPercentage(Integer.parseInt(parser.getAttributeValue(null, "bp")));
        // Date and time values are kept as the raw attribute strings, and their format is not
        // checked here.
        response.setDateToShowOnMapUtc(parser.getAttributeValue(null, "dtsonmu"));
        response.setLastBreachStatusChangeDateTimeUtc(
                parser.getAttributeValue(null, "lbscdtu"));
        response.setLastFineLocationResponseDateTimeUtc(
                parser.getAttributeValue(null, "lflrdtu"));
        response.setLastSyncDateTimeUtc(parser.getAttributeValue(null, "lsdtu"));
        response.setPercentageToGoal(Integer.parseInt(parser.getAttributeValue(null, "ptg")));
        // Boolean.parseBoolean maps a missing attribute or any text other than "true" to false.
        response.setHasTracker(Boolean.parseBoolean(parser.getAttributeValue(null, "htk")));
        response.setIsTrackerResponding(
                Boolean.parseBoolean(parser.getAttributeValue(null, "itr")));
        response.setIsInTrackingSession(
                Boolean.parseBoolean(parser.getAttributeValue(null, "iits")));
        response.setLocateSessionId(parser.getAttributeValue(null, "lsi"));
        response.setTrackSessionId(parser.getAttributeValue(null, "tsi"));
        response.setLocateSessionStartDateUtc(
                parser.getAttributeValue(null, "lssdu"));
        response.setTrackSessionStartDateUtc(
                parser.getAttributeValue(null, "tssdu"));
        // Double.parseDouble throws NullPointerException if wt or ht is absent.
        response.setPetWeight(Double.parseDouble(parser.getAttributeValue(null, "wt")));
        response.setPetHeight(Double.parseDouble(parser.getAttributeValue(null, "ht")));
        // The possible weight and height bounds must be whole numbers, so for example "4.5" throws
        // NumberFormatException.
        response.setMinPossibleWeight(Integer.parseInt(parser.getAttributeValue(null, "mipw")));
        response.setMaxPossibleWeight(Integer.parseInt(parser.getAttributeValue(null, "mapw")));
        response.setMinPossibleHeight(Integer.parseInt(parser.getAttributeValue(null, "miph")));
        response.setMaxPossibleHeight(Integer.parseInt(parser.getAttributeValue(null, "maph")));
        response.setBirthDateUtc(parser.getAttributeValue(null, "dobu"));
        response.setDailyActivityGoal(Double.parseDouble(parser.getAttributeValue(null, "dag")));
    }
}
