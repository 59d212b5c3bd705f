/*
 * Serializes a thermostat's schedule transitions into one XML string and sends it, with the device
 * id and temperature mode, for the SetThermostatSchedules action. The constructor walks the list
 * in order, writing one tsti element per item inside tstl and stst wrappers, and
 * convertToFahrenheit supplies the spf value from each item's converted setpoint. Replies are
 * parsed by SetThermostatSchedulesResponseParser.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.SetThermostatSchedulesResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.SetThermostatSchedulesResponse;
import com.lorvirio.alarmmobile.android.webservice.response.ThermostatScheduleTransitionItem;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SetThermostatSchedulesRequest extends BaseTokenRequest<SetThermostatSchedulesResponse> {

    public SetThermostatSchedulesRequest(int pCustomerId, int pDeviceId, int pTemperatureMode,
            List<ThermostatScheduleTransitionItem> pThermostatScheduleTransitionItemList,
            int pTemperatureUnits) {
        super(pCustomerId);

        setPostData("DeviceId", Integer.toString(pDeviceId));
        setPostData("TemperatureMode", Integer.toString(pTemperatureMode));

        // An empty list still produces the wrapper tags, giving "<stst><tstl></tstl></stst>"; the
        // list itself must not be null or the for loop throws NullPointerException.
        StringBuilder mStringBuilder = new StringBuilder();
        mStringBuilder.append("<stst>");
        mStringBuilder.append("<tstl>");
        for (ThermostatScheduleTransitionItem item : pThermostatScheduleTransitionItemList) {
            // spf always carries the setpoint in Fahrenheit, regardless of display settings
            String rawString = "<tsti dow=\"%d\" et=\"%d\" spf=\"%d\" spc=\"%d\" spt=\"%d\" rtsids=\"%s\" cl=\"%d\"/>";
            mStringBuilder.append(String.format(Locale.US, rawString,
                    item.getDayOfWeek(),
                    item.getEndTime(),
                    convertToFahrenheit(item, pTemperatureUnits),
                    item.getSetpointConverted(),
                    item.getSetpointType(),
                    item.getRemoteTemperatureSensorIds(),
                    item.getComboLogic()));
        }
        mStringBuilder.append("</tstl>");
        mStringBuilder.append("</stst>");
        setPostData("ThermostatScheduleTransitionsList", mStringBuilder.toString());
    }

    @Override
    protected String getAction() {
        return "SetThermostatSchedules";
    }

    @Override
    protected SetThermostatSchedulesResponse doParseXml(XmlPullParser pResponseParser) throws XmlPullParserException, IOException {
        return new SetThermostatSchedulesResponseParser().parse(pResponseParser);
    }

    /**
     * When pTemperatureUnits is 1 the setpoint is returned unchanged; any other value is treated
     * as Celsius and run through F = C × 9/5 + 32, with the int cast truncating toward zero.
     * Example: 22 gives 39.6 + 32 = 71.6, sent as 71; -3 gives 26.6, sent as 26.
     */
    private int convertToFahrenheit(ThermostatScheduleTransitionItem pTransitionItem, int pTemperatureUnits) {
        if (pTemperatureUnits == 1) {
            return pTransitionItem.getSetpointConverted();
        }
        return (int) (pTransitionItem.getSetpointConverted() * 9d / 5d + 32d);
    }

}
