/*
 * Every display call first cancels the view's earlier request, then tries a cache file located
 * through a throwaway request with the same parameters, and only on a miss queues a real request.
 * That request is recorded in mPendingRequests under its view. Its listener decodes the bitmap,
 * deletes a cache file it cannot decode and posts the view update. When it finishes, it removes
 * its own map entry unless a newer request has replaced it. The map is shared between the UI
 * thread and the listener threads, so every access synchronizes on it.
 */
package com.lorvirio.alarmmobile.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.lorvirio.alarmmobile.android.activity.MainActivity;
import com.lorvirio.alarmmobile.android.view.EnergyUsageView;
import com.lorvirio.alarmmobile.android.webservice.client.RequestProcessor;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseMainActivityTokenRequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.EnergyUsageImageRequest;
import com.lorvirio.alarmmobile.android.webservice.response.EnergyLegendListItem;
import com.lorvirio.alarmmobile.android.webservice.response.GetEnergyUsageImageResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Loads energy usage graphs (GetEnergyUsageGraph) into an EnergyUsageView, reading a file cache
 * first and queuing an EnergyUsageImageRequest on a miss. The request itself writes the whole
 * response (XML legend and image) to its cache file, so a cached graph is read back through the
 * same request and shows the same legend. Each view has at most one pending request; a new call
 * for the same view cancels the older one.
 */
public class EnergyUsageImageDownloader {
    private static final Logger log = Logger.getLogger(EnergyUsageImageDownloader.class.getCanonicalName());

    private final RequestProcessor mRequestProcessor;

    /**
     * Null when the system gives no cache directory; graphs are then fetched every time.
     */
    private final File mCacheDir;

    /**
     * One entry per view at most; a newer request for the same view replaces and cancels the older
     * one.
     */
    private final Map<EnergyUsageView, EnergyUsageImageRequest> mPendingRequests =
            new HashMap<EnergyUsageView, EnergyUsageImageRequest>();

    public EnergyUsageImageDownloader(Context context, RequestProcessor requestProcessor) {
        mRequestProcessor = requestProcessor;

        // A directory of its own, so clearCache deletes only energy graphs.
        File baseDir = null;
        // External cache storage is used only while it is mounted; otherwise, or if it gives no
        // directory, the internal cache directory is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            baseDir = context.getExternalCacheDir();
        }
        if (baseDir == null) {
            baseDir = context.getCacheDir();
        }

        if (baseDir == null) {
            log.severe("Failed getting a cache directory from the system.");
            mCacheDir = null;
        } else {
            mCacheDir = new File(baseDir, "EnergyUsageCache");

            // Created once here; displayEnergyUsageImage creates it again if it has been deleted
            // since.
            if (!mCacheDir.exists()) {
                log.fine("Creating cache directory " + mCacheDir.getAbsolutePath());
                mCacheDir.mkdirs();
            }
        }
    }

    /**
     * Shows the graph and legend for one meter and period in the view: at once from the cache, or
     * when the request returns. Call on the UI thread. The arguments are the fields of
     * EnergyUsageImageRequest (height and width of the graph in pixels, time zone, start and end,
     * optional compare dates); start and end must not be null.
     */
    public void displayEnergyUsageImage(MainActivity activity,
                                        int customerId,
                                        int deviceId,
                                        int height,
                                        int width,
                                        String timeZone,
                                        String start,
                                        String end,
                                        String compareDates,
                                        EnergyUsageView energyUsageView) {
        // Cancelled first, so an older request for this view cannot overwrite it after this call.
        cancelPendingRequest(energyUsageView);

        // Without external storage the ImageDownloader keeps its files in the app's cache directory
        // and clears it at each login, this folder with it; the request writes into it.
        if (mCacheDir != null && !mCacheDir.exists()) {
            mCacheDir.mkdirs();
        }

        // Without a cache directory the graph is always requested.
        if (mCacheDir != null && displayFromCache(customerId, deviceId, height, width, timeZone, start, end, compareDates, energyUsageView)) {
            return;
        }

        final EnergyUsageImageRequest request = new EnergyUsageImageRequest(customerId, deviceId, height, width,
                timeZone, start, end, compareDates, mCacheDir);
        request.setListener(new EnergyUsageImageRequestListener(activity, request, energyUsageView));

        // Recorded before queuing, so a request that finishes very quickly still finds its own
        // entry in doRequestFinished and removes it.
        synchronized (mPendingRequests) {
            mPendingRequests.put(energyUsageView, request);
        }

        mRequestProcessor.queueRequest(request);
    }

    /**
     * @return false when there is no usable cache file; a file that cannot be read is deleted
     */
    private boolean displayFromCache(int customerId, int deviceId, int height, int width, String timeZone,
                                     String start, String end, String compareDates, EnergyUsageView energyUsageView) {
        // Equal parameters give the same cache file name, so this request is used only to locate
        // and parse the file and is never queued.
        final EnergyUsageImageRequest cacheRequest = new EnergyUsageImageRequest(customerId, deviceId, height, width,
                timeZone, start, end, compareDates, mCacheDir);
        final File cacheFile = cacheRequest.getCacheFile();

        if (!cacheFile.exists()) {
            return false;
        }

        // Marked as cached, so reading the file does not write it again.
        cacheRequest.setCached(true);

        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(cacheFile);
            final GetEnergyUsageImageResponse response = cacheRequest.doExtractResponse(inputStream);
            // decode returns null for missing or empty bytes and for data that is not an image.
            final Bitmap bitmap = decode(response.getRawBytes());

            if (bitmap != null) {
                log.fine("Energy usage graph read from cache: " + cacheRequest.getCacheFileName());
                // Runs on the caller's thread, which the method contract requires to be the UI
                // thread.
                energyUsageView.updateGraphAndLegend(bitmap, legendOf(response));
                return true;
            }
        } catch (IOException e) {
            log.warning("Could not read cached energy usage graph: " + e.getMessage());
        } catch (XmlPullParserException e) {
            log.warning("Could not parse cached energy usage graph: " + e.getMessage());
        } catch (OutOfMemoryError e) {
            log.warning("Cached energy usage graph couldn't be loaded due to OutOfMemoryError");
            // The file is kept after running out of memory, since it may be readable later; read
            // and parse failures fall through and delete it.
            return false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }

        // Reached after a read or parse error or an undecodable image, so a bad file is not tried
        // again.
        cacheFile.delete();
        return false;
    }

    private static Bitmap decode(byte[] rawBytes) {
        if (rawBytes == null || rawBytes.length == 0) {
            return null;
        }
        // BitmapFactory returns null instead of throwing when the bytes cannot be decoded.
        return BitmapFactory.decodeByteArray(rawBytes, 0, rawBytes.length);
    }

    /**
     * EnergyUsageView needs a list, so a missing legend becomes an empty one.
     */
    private static ArrayList<EnergyLegendListItem> legendOf(GetEnergyUsageImageResponse response) {
        return response.getLegend() != null ? response.getLegend() : new ArrayList<EnergyLegendListItem>();
    }

    private void cancelPendingRequest(EnergyUsageView energyUsageView) {
        synchronized (mPendingRequests) {
            // Removing the entry before cancelling means the old listener's doRequestFinished no
            // longer finds itself and leaves the map alone.
            final EnergyUsageImageRequest pendingRequest = mPendingRequests.remove(energyUsageView);

            if (pendingRequest != null) {
                log.fine("Canceling energy usage graph request " + pendingRequest.getCacheFileName());
                pendingRequest.cancel();
            }
        }
    }

    /**
     * Cancels the pending requests and deletes every cached graph.
     */
    public void clearCache() {
        synchronized (mPendingRequests) {
            for (EnergyUsageImageRequest request : mPendingRequests.values()) {
                request.cancel();
            }
            mPendingRequests.clear();
        }

        if (mCacheDir != null) {
            // listFiles returns null when the directory cannot be listed; only files directly
            // inside the folder are deleted, and failed deletions are ignored.
            final File[] fileList = mCacheDir.listFiles();

            if (fileList != null) {
                for (File file : fileList) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Each instance serves one request and one view, and outlives neither.
     */
    private class EnergyUsageImageRequestListener extends BaseMainActivityTokenRequestListener<GetEnergyUsageImageResponse> {
        private final MainActivity mmActivity;
        private final EnergyUsageImageRequest mmRequest;
        private final EnergyUsageView mmView;

        public EnergyUsageImageRequestListener(MainActivity activity, EnergyUsageImageRequest request, EnergyUsageView view) {
            super(activity.getApplicationInstance(), activity, request);

            mmActivity = activity;
            mmRequest = request;
            mmView = view;
        }

        /**
         * Runs off the UI thread; only the view update is posted to it.
         */
        @Override
        protected void notifyTokenValid(GetEnergyUsageImageResponse response) {
            Bitmap bitmap = null;

            try {
                bitmap = decode(response.getRawBytes());
            } catch (OutOfMemoryError e) {
                log.warning("Energy usage graph couldn't be loaded due to OutOfMemoryError");
            }

            if (bitmap == null) {
                log.severe("Failed to decode energy usage graph");
                // The request wrote the response to its cache file; an unusable one must not stay.
                if (mCacheDir != null) {
                    mmRequest.getCacheFile().delete();
                }
            }

            final Bitmap finalBitmap = bitmap;
            final ArrayList<EnergyLegendListItem> legend = legendOf(response);

            // The view also hides its progress bar, so it is updated even without a graph.
            mmActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mmView.updateGraphAndLegend(finalBitmap, legend);
                }
            });
        }

        @Override
        protected void doRequestFinished() {
            synchronized (mPendingRequests) {
                // Identity check: if a newer request for the same view replaced this one, the
                // newer entry stays. E.g. request A finishing after B was queued for the view
                // leaves B in the map.
                if (mPendingRequests.get(mmView) == mmRequest) {
                    mPendingRequests.remove(mmView);
                }
            }
        }
    }
}
