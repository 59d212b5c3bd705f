/*
 * Reports a geofence crossing to the FenceCrossed action with fence id, direction, position,
 * location precision and crossing time, and parses the reply with FenceCrossedResponseParser. The
 * no-argument constructor posts no parameters. A failed request calls postpone() from the base
 * class, and getTimeStamp reads back the crossing time that was posted.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.util.StringUtils;
import com.lorvirio.alarmmobile.android.webservice.parser.FenceCrossedResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.FenceCrossedResponse;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FenceCrossedRequest extends BaseGeoFenceRequest<FenceCrossedResponse> {

    public FenceCrossedRequest() {

    }

    public FenceCrossedRequest(String deviceId, String uid, String password, long fenceId,
                               int direction, double latitudeAtCrossing, double longitudeAtCrossing,
                               double locationPrecisionAtCrossingMeters, Date crossingTimeUtc)
    {
        super(deviceId, uid, password);

        setPostData("Direction", Integer.toString(direction));
        setPostData("FenceId", Long.toString(fenceId));
        setPostData("LatitudeAtCrossing", Double.toString(latitudeAtCrossing));
        setPostData("LongitudeAtCrossing", Double.toString(longitudeAtCrossing));
        setPostData("LocationPrecisionAtCrossingMeters", Double.toString(locationPrecisionAtCrossingMeters));
        // format is the shared StringUtils.GMT_DATE_FORMAT object itself, not a copy, so setting
        // its time zone to UTC here also changes it for every other user of that constant.
        DateFormat format = StringUtils.GMT_DATE_FORMAT;
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        setPostData("CrossingTimeUtc", format.format(crossingTimeUtc));
   }

    @Override
    protected String getAction() {
        return "FenceCrossed";
    }

    @Override
    protected FenceCrossedResponse doParseXml(XmlPullParser parser) throws XmlPullParserException, IOException {
        return new FenceCrossedResponseParser().parse(parser);
    }

    /**
     * Overrides the base failure hook so that a failed crossing report calls postpone() rather
     * than being left as it is.
     */
    @Override
    protected void onFailure()
    {
        postpone();
    }

    /**
     * Returns the UTC text posted as CrossingTimeUtc, which the no-argument constructor never
     * sets.
     */
    public String getTimeStamp() {
            return getPostData("CrossingTimeUtc");
    }
}
