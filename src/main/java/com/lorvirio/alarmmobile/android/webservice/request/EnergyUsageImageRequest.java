/*
 * Builds a GetEnergyUsageGraph call that posts the device, image height and width, time zone, date
 * range and comparison dates, and turns the reply into a response carrying the parsed legend, the
 * token status and the raw image bytes held by the base class. The constructor arguments also
 * derive a cache file name inside the given cache directory. cacheRequest writes the received
 * bytes to that file unless setCached(true) was called before it runs.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.EnergyUsageResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.GetEnergyUsageImageResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetEnergyUsageResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EnergyUsageImageRequest extends BaseRawBytesRequest<GetEnergyUsageImageResponse> {

    private int mCustomerId;
    private int mDeviceId;
    private int mHeight;
    private int mWidth;
    private String mStart;
    private String mEnd;
    private String mCompareDates;

    private File mCacheDir;

    /**
     * Starts false, so the received bytes are written to the cache file unless setCached(true) is
     * called before the base class invokes cacheRequest.
     */
    private boolean mCached = false;

    public EnergyUsageImageRequest(int customerId, int deviceId, int h, int w, String tz, String start, String end, String compareDates, File cacheDir) {
        super(customerId);

        mCustomerId = customerId;
        mDeviceId = deviceId;
        mStart = start;
        mEnd = end;
        mCompareDates = compareDates;

        mCacheDir = cacheDir;

        mHeight = h;
        mWidth = w;

        setPostData("DeviceId", Integer.toString(deviceId));
        setPostData("H", Integer.toString(h));
        setPostData("W", Integer.toString(w));
        setPostData("tz", tz);
        setPostData("start", start);
        setPostData("end", end);

        // A null compareDates is still posted, as an empty value, so the parameter is always
        // present; getCacheFileName instead leaves its segment out when it is null.
        if (compareDates != null)
        {
            setPostData("compareDates", compareDates);
        }
        else
        {
            setPostData("compareDates", "");
        }
    }

    @Override
    protected GetEnergyUsageImageResponse doParseXml(XmlPullParser parser) throws XmlPullParserException, IOException {
        // The XML yields only the legend and token status; the image comes from getRawBytes(), so
        // the base class must already hold the raw bytes when this runs.
        GetEnergyUsageResponse parsedResponse = new EnergyUsageResponseParser().parse(parser);
        GetEnergyUsageImageResponse response = new GetEnergyUsageImageResponse();
        response.setLegend(parsedResponse.getLegend());
        response.setRawBytes(getRawBytes());
        response.setTokenStatus(parsedResponse.getTokenStatus());

        return response;
    }

    public String getCacheFileName()
    {
        // mStart and mEnd must be non-null because replace is called on them. Colons become dashes
        // so the name holds no ':'. Example: customer 5, device 7, start "10:00", end "11:30", no
        // compareDates, h 200, w 300 gives "EnergyUsage_5_7_10-00_11-30_200x300", with height
        // before width.
        return "EnergyUsage" +
                "_" + mCustomerId +
                "_" + mDeviceId +
                "_" + mStart.replace(":", "-") +
                "_" + mEnd.replace(":", "-") +
                (mCompareDates == null ? "" : "_" + mCompareDates.replace(":", "-") ) +
                "_" + mHeight +
                "x" + mWidth;
    }

    public File getCacheFile()
    {
        return new File(mCacheDir, this.getCacheFileName());
    }

    public String getEndDate() {
        return mEnd;
    }

    public void setCached(boolean cached) {
        this.mCached = cached;
    }

    @Override
    protected void cacheRequest(byte[] bytes) {
        if (!mCached) {
            try
            {
                // Replaces any existing file with the same name; an IOException is only logged, so
                // a failed write does not stop the request.
                FileOutputStream fos = new FileOutputStream(getCacheFile());
                fos.write(bytes);
                fos.flush();
                fos.close();

                log.fine("New cache file created: " + this.getCacheFileName());
            }
            catch (IOException e)
            {
                log.severe (e.getMessage());
            }
        }
    }

    @Override
    protected String getAction() {
        return "GetEnergyUsageGraph";
    }

}
