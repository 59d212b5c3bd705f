/*
 * Builds a GetDashboardResponse by walking every tag inside the starting element and sending each
 * known tag name to a list parser whose result is stored on the response. Attributes of the gdr
 * tag are read by parseAttributes, which lets the base class read first and then converts each
 * value with the standard parse methods. The loop and parseAttributes fill the same response
 * object, which is returned once the end tag at the starting depth is reached.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.GetDashboardResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the response when we ask for a users dashboard
 */
public class DashboardResponseParser extends BaseResponseParser<GetDashboardResponse> {
    /**
     * Stops only at an END_TAG whose depth equals the depth at entry, so it expects to start on
     * the response's own start tag. Tags with other names are not skipped whole: the loop steps
     * into them and still matches known names deeper down.
     */
    @Override
    protected GetDashboardResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
        GetDashboardResponse response = new GetDashboardResponse();
        // set the depth of the response so we can check it later
        final int depth = parser.getDepth();

        // keep going until we reach the closing tag at our starting depth
        while (true)
        {
            // get the event type
            int eventType = parser.getEventType();

            // if the event is the start of a tag, check the name for the leaf
			if (eventType == XmlPullParser.START_TAG)
            {
				// Each case calls a setter, so a repeated tag overwrites the earlier result; two
				// ail elements leave only the second list.
				switch (parser.getName()) {
					case "gdr":
						parseAttributes(response, parser);

						break;
					case "ail":
						response.setAlarmItems((new AlarmItemListParser()).parse(parser));

						break;
					case "til":
						response.setTroubleItems((new TroubleItemListParser()).parse(parser));

						break;
					case "asil":
						response.setArmingStateItems((new ArmingStateItemListParser()).parse(parser));

						break;
					case "ssil":
						response.setSensorStatusItems((new SensorStatusItemListParser()).parse(parser));

						break;
					case "loil":
						// This is the only list parser here that is given its element name, loi,
						// when it is built.
						response.setLockItems((new LockItemListParser("loi")).parse(parser));

						break;
					case "gdil":
						response.setGarageDoorItems((new GarageDoorItemListParser()).parse(parser));

						break;
					case "gill":
						response.setLightGroupItems((new LightGroupListParser()).parse(parser));

						break;
					case "tl":
						response.setThermostatItems((new ThermostatItemListParser()).parse(parser));

						break;
					case "rtsl":
						response.setRemoteTemperatureSensorItems((new RemoteTemperatureSensorItemListParser()).parse(parser));

						break;
					case "cl":
						response.setCameraItems((new CameraListItemListParser()).parse(parser));

						break;
					case "iscil":
						response.setImageSensorCameraItems((new ImageSensorCameraItemListParser()).parse(parser));

						break;
					case "lius":
						response.setLastImageUploads((new ImageSensorEventHistoryItemListParser()).parse(parser));

						break;
					case "lvcs":
						response.setLastVideoClips((new EventHistoryItemListParser()).parse(parser));

						break;
					case "dclio":
						response.setDashboardCardSettingsList((new DashboardCardListParser()).parse(parser));

						break;
					case "wvl":
						response.setWaterValvesItems((new WaterValveItemListParser()).parse(parser));

						break;
					case "wsl":
						response.setWaterSensorsItems((new WaterSensorItemListParser()).parse(parser));

						break;
					case "spl":
						response.setSumpPumpsItems((new SumpPumpItemListParser()).parse(parser));

						break;
					case "pets":
						response.setPetItems((new PetItemListParser()).parse(parser));

						break;
					case "fences":
						response.setFenceItems((new TaggFenceItemListParser()).parse(parser));

						break;
					case "wbl":
						response.setBehaviorList((new WellnessBehaviorItemListParser()).parse(parser));

						break;
				}
            }
            // if we're at the end of a tag and we're back to our depth, stop looking
            else if (eventType == XmlPullParser.END_TAG && parser.getDepth() == depth)
                break;

            // nextTag skips whitespace to the next start or end tag and throws
            // XmlPullParserException on any other content. Scanning resumes from wherever a child
            // parser left the position.
            parser.nextTag();
        }

        return response;
    }

    @Override
    protected void parseAttributes(GetDashboardResponse response, XmlPullParser parser)
    {
        super.parseAttributes(response, parser);
		// getAttributeValue returns null for a missing attribute. Boolean.parseBoolean turns null,
		// or any text other than true in any letter case, into false. The Integer and Short parses
		// below throw NumberFormatException on null or non-numeric text, which ends the whole
		// parse.
		response.setHasSearchRadius(Boolean.parseBoolean(parser.getAttributeValue(null, "hsr")));

		response.setPanelType(Integer.parseInt(parser.getAttributeValue(null, "pt")));

		response.setIsWeatherLoaded(Boolean.parseBoolean(parser.getAttributeValue(null, "wl")));
        response.setWeatherIcon(parser.getAttributeValue(null, "wi"));
        response.setWeatherDesc(parser.getAttributeValue(null, "wdesc"));
        // Short.parseShort accepts only -32768 to 32767, so a value of 40000 throws rather than
        // wrapping.
        response.setMinTemp(Short.parseShort(parser.getAttributeValue(null, "mit")));
        response.setMaxTemp(Short.parseShort(parser.getAttributeValue(null, "mat")));
        response.setWeatherUnit(Short.parseShort(parser.getAttributeValue(null, "wu")));
        response.setWeatherDate(parser.getAttributeValue(null, "wd"));

		response.setShouldPromptToRateApp(Boolean.parseBoolean(parser.getAttributeValue(null, "rta")));

		response.setContactUsText(parser.getAttributeValue(null, "cus"));

		response.setDistanceUnits(Integer.parseInt(parser.getAttributeValue(null, "du")));
    }
}
