/*
 * Shows image-sensor frames and saved-clip thumbnails in ImageViews. It reads them from a file
 * cache first; on a miss it queues a web-service request whose listener writes the downloaded
 * bytes to the cache file, decodes them and sets the bitmap on the UI thread. Each view with a
 * request in flight sits in one of two pending lists and carries its request in a view tag, so
 * asking for a new image in the same view first cancels the older request. Listeners take their
 * view off the list when the request finishes, and clearCache empties both lists and deletes the
 * cached files.
 */
package com.lorvirio.alarmmobile.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.activity.MainActivity;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.client.RequestProcessor;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseMainActivityTokenRequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.ImageSensorFrameRequest;
import com.lorvirio.alarmmobile.android.webservice.request.SavedClipThumbnailRequest;
import com.lorvirio.alarmmobile.android.webservice.response.GetImageSensorFrameResponse;
import com.lorvirio.alarmmobile.android.webservice.response.SavedClipThumbnailResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.logging.Logger;

public class ImageDownloader
{
  private static final Logger log = Logger.getLogger(ImageDownloader.class.getCanonicalName());

    /**
     * Views whose image-sensor frame request is queued or running; clearPendingRequests scans this
     * list by identity to cancel a stale request before the view is reused.
     */
    private ArrayList<ImageView> mImageSensorViewsWithPendingRequests;
    /**
     * Views with a queued saved-clip thumbnail request, scanned the same way as the image-sensor
     * list.
     */
    private ArrayList<ImageView> mClipThumbnailViewsWithPendingRequests;

    /**
     * Either a subdirectory of the external cache or the app's internal cache dir. When null,
     * cache lookups return null and downloads hand their listener a null target file.
     */
    private File mImageSensorCacheDir;
    private File mClipThumbnailCacheDir;

    private RequestProcessor mRequestProcessor;

    public ImageDownloader(Context context, RequestProcessor requestProcessor)
    {
        mRequestProcessor = requestProcessor;

        mImageSensorViewsWithPendingRequests = new ArrayList<ImageView>();
        mClipThumbnailViewsWithPendingRequests = new ArrayList<ImageView>();

        // Find the dir to save cached images.
        String sdState = Environment.getExternalStorageState();
        // External storage is used only when mounted. Otherwise both kinds share the internal
        // cache dir, where the ImageSensor_ and SavedClip_ filename prefixes keep them apart.
        if (sdState.equals(Environment.MEDIA_MOUNTED))
        {
          log.fine("ImageDownloader will use external storage");
            
          mImageSensorCacheDir = new File(context.getExternalCacheDir(), "ImageSensorCache");
          mClipThumbnailCacheDir = new File(context.getExternalCacheDir(), "SavedClipCache");
        }
        else
        {
          log.fine("ImageDownloader will use application cache directory");
            
          mImageSensorCacheDir = context.getCacheDir();
          mClipThumbnailCacheDir = context.getCacheDir();
        }

        // With a null dir nothing is created here, and getBitmapFromCache reports every lookup as
        // a miss.
        if (mImageSensorCacheDir == null || mClipThumbnailCacheDir == null)
        {
          log.severe("Failed getting cache directories from the system.");
        }
        else
        {
            // mkdirs also creates any missing parent directories.
            if (!mImageSensorCacheDir.exists())
            {
              log.fine("Creating cache directory " + mImageSensorCacheDir.getAbsolutePath());
                
              mImageSensorCacheDir.mkdirs();
            }

            if (!mClipThumbnailCacheDir.exists())
            {
              log.fine("Creating cache directory " + mClipThumbnailCacheDir.getAbsolutePath());
                
              mClipThumbnailCacheDir.mkdirs();
            }
        }
    }

    /**
     * Shows frame index of an image-sensor event in imageView. A cached bitmap is shown at once
     * and the progress bar hidden; on a miss the stub drawable is shown and a frame request is
     * queued. thumbnailOnly goes to the request and into the cache filename, so the thumbnail and
     * full copy of one frame are cached separately. progressBar may be null.
     */
    public void displayImageSensorImage(MainActivity activity,
                                        int customerId,
                                        long eventId,
                                        int index,
                                        ImageView imageView,
                                        ProgressBar progressBar,
                                        boolean thumbnailOnly)
    {
        // Cancels any request still pending for this view, so a late response from an earlier
        // binding cannot overwrite the new image.
        this.clearPendingRequests(imageView);

        // For example, eventId 42, index 3 and thumbnailOnly true give ImageSensor_42_3_1.
        final String filename = buildImageSensorFilename(eventId, index, thumbnailOnly);

        Bitmap bmp = null;

        // An OutOfMemoryError while decoding leaves bmp null, so the frame is downloaded again
        // rather than shown from cache.
        try
        {
            bmp = this.getBitmapFromCache(mImageSensorCacheDir, filename);

        } catch (OutOfMemoryError e)
        {
          log.warning("Image couldn't be loaded due to OutOfMemoryError");
        }

        if (bmp == null)
        {
            imageView.setImageResource(R.drawable.image_sensor_stub);

            File targetFile = null;

            // Without a cache dir the listener gets a null file; its write then fails inside
            // writeToFile and the bitmap is still shown.
            if (mImageSensorCacheDir != null)
            {
              targetFile = new File(this.mImageSensorCacheDir, filename);
            }

            ImageSensorFrameRequest request = new ImageSensorFrameRequest(customerId,
                                                                          eventId,
                                                                          index,
                                                                          thumbnailOnly);

            // The listener is attached before queuing so the response has a handler; it holds the
            // target file, view and progress bar.
            request.setListener(new ImageSensorFrameRequestListener(activity,
                                                                    request,
                                                                    targetFile,
                                                                    imageView,
                                                                    progressBar));

            // The request is stored on the view so clearPendingRequests can find and cancel it
            // later; clip requests use the same tag key.
            imageView.setTag(R.id.image_sensor_image_request_tag, request);

            mImageSensorViewsWithPendingRequests.add(imageView);

            mRequestProcessor.queueRequest(request);
        }
        else
        {
            imageView.setImageBitmap(bmp);

            if (progressBar != null)
            {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same as the overload below with a content width of 0, which shows the bitmap unscaled.
     */
    public void displayClipThumbnailImage(MainActivity activity,
                                          int customerId,
                                          long eventId,
                                          ImageView imageView,
                                          TextView glyph,
                                          RelativeLayout progressBar)
    {
        displayClipThumbnailImage(activity, customerId, eventId, imageView, glyph, progressBar, 0);
    }

    /**
     * Shows the saved-clip thumbnail for eventId, from cache or by download, then makes the glyph
     * visible and hides the progress layout. Unlike the image-sensor path, no stub image is set.
     * An OutOfMemoryError while decoding the cached file hides the progress layout and returns
     * without downloading.
     */
    public void displayClipThumbnailImage(MainActivity activity,
                                          int customerId,
                                          long eventId,
                                          ImageView imageView,
                                          TextView glyph,
                                          RelativeLayout progressBar,
                                          int contentWidth)
    {
        this.clearPendingRequests(imageView);

        final String filename = buildClipThumbnailFilename(eventId);

        Bitmap bmp = null;

        try
        {
            bmp = this.getBitmapFromCache(mClipThumbnailCacheDir, filename);

        } catch (OutOfMemoryError e)
        {
          log.warning("Thumbnail couldn't be loaded due to OutOfMemoryError");
            
          progressBar.setVisibility(View.INVISIBLE);

            return;
        }

        if (bmp == null)
        {
            File targetFile = null;

            if (mClipThumbnailCacheDir != null)
            {
                targetFile = new File(this.mClipThumbnailCacheDir, filename);
            }

            SavedClipThumbnailRequest request = new SavedClipThumbnailRequest(customerId, eventId);

            request.setListener(new SavedClipThumbnailRequestListener(activity,
                                                                      request,
                                                                      targetFile,
                                                                      imageView,
                                                                      glyph,
                                                                      progressBar,
                                                                      contentWidth));
            imageView.setTag(R.id.image_sensor_image_request_tag, request);

            mClipThumbnailViewsWithPendingRequests.add(imageView);

            mRequestProcessor.queueRequest(request);
        }
        else
        {
            // The recycle tag marks a view that this path has already given a bitmap. On the first
            // call only the mark is set; on later calls the bitmap currently shown is recycled
            // before it is replaced.
            Boolean recycle = (Boolean)imageView.getTag(R.id.image_sensor_bitmap_recycle_boolean_tag);

            if (recycle != null && recycle.booleanValue() == true)
            {
                BitmapDrawable drawable = (BitmapDrawable)imageView.getDrawable();

                if (drawable != null)
                {
                    drawable.getBitmap().recycle();
                }
            }
            else
            {
                imageView.setTag(R.id.image_sensor_bitmap_recycle_boolean_tag, Boolean.valueOf(true));
            }

            // A contentWidth of 600 with a 300 x 200 bitmap gives a ratio of 2.0 and a 600 x 400
            // bitmap, keeping the aspect ratio. The width check avoids dividing by a zero width.
            if ((contentWidth > 0) && (bmp.getWidth() > 0))
            {
                // Scale the image to fit the content width
                float ratio = (float)contentWidth / (float)bmp.getWidth();
                
                Matrix mtx = new Matrix();
                mtx.postScale(ratio, ratio);

                try
                {
                    // createBitmap with a matrix allocates a new bitmap; if that allocation runs
                    // out of memory, the unscaled bitmap is shown instead.
                    Bitmap aspectRatioBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mtx, true);
                    imageView.setImageBitmap(aspectRatioBmp);
                }
                catch (OutOfMemoryError e)
                {
                  imageView.setImageBitmap(bmp);
                }
            }
            else
            {
                imageView.setImageBitmap(bmp);
            }

            glyph.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the decoded bitmap for filename in cacheDir, or null when there is no dir, since
     * BitmapFactory.decodeFile returns null for a missing or undecodable file.
     */
    private Bitmap getBitmapFromCache(File cacheDir, String filename)
    {
        Bitmap bmp = null;

        if (cacheDir == null)
        {
            return null;
        }

        // Is the bitmap in our cache?
        File cacheFile = new File(cacheDir, filename);
        bmp = this.decodeFile(cacheFile);

        return bmp;
    }

    private static String buildImageSensorFilename(long eventId, int index, boolean thumbnailOnly)
    {
        return "ImageSensor_" + eventId + "_" + index + "_" + ( thumbnailOnly ? "1" : "0" );
    }

    /**
     * One thumbnail file per event, for example SavedClip_42.
     */
    private static String buildClipThumbnailFilename(long eventId)
    {
        return "SavedClip_" + eventId;
    }

    private Bitmap decodeFile(File f)
    {
        final Bitmap b = BitmapFactory.decodeFile(f.getAbsolutePath());

        return b;
    }

    /**
     * Handles a frame response for one view: it stores the bytes in the cache file, decodes them,
     * posts the bitmap to the view on the UI thread, and leaves the pending list when the request
     * finishes.
     */
    private class ImageSensorFrameRequestListener
        extends BaseMainActivityTokenRequestListener<GetImageSensorFrameResponse>
    {
        private MainActivity mmActivity;
        private File mmFile;
        private ImageView mmImageView;
        private ProgressBar mmProgressBar;

        public ImageSensorFrameRequestListener(MainActivity activity,
                                               ImageSensorFrameRequest request,
                                               File cacheFile,
                                               ImageView imageView,
                                               ProgressBar progressBar)
        {
            super(activity.getApplicationInstance(), activity, request);

            mmActivity = activity;
            mmFile = cacheFile;
            mmImageView = imageView;
            mmProgressBar = progressBar;
        }

        @Override
        protected void notifyTokenValid(GetImageSensorFrameResponse response)
        {
          log.fine("Got image from web service");
            
          // Only status 0 is treated as a frame to show; any other status just hides the progress
          // bar and leaves the stub in place.
          if (response.getImageSensorEventStatus() == 0)
          {
            log.fine("Size in bytes=" + response.getRawBytes().length);
              
            final byte[] rawBytes = response.getRawBytes();

            // The bytes are written before decoding so the cache holds exactly what was
            // downloaded. A failed write is caught and logged and does not stop the image from
            // being shown.
            this.writeToFile(rawBytes);

            final Bitmap bmp = BitmapFactory.decodeByteArray(rawBytes, 0, rawBytes.length);

            if (bmp == null)
            {
              log.severe("Failed to decode byte array");

              // Deleting the undecodable file keeps the next display call from reading it as a
              // cache hit; the stub stays in place.
              if (mmFile != null)
              {
                mmFile.delete();
              }
            }
            else
            {
              // View changes have to happen on the UI thread, so the decoded bitmap is handed over
              // through runOnUiThread.
              mmActivity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                      try
                      {
                        mmImageView.setImageBitmap(bmp);
                      }
                      catch (OutOfMemoryError e)
                      {
                        log.warning("Image couldn't be loaded due to OutOfMemoryError");
                      }

                      if (mmProgressBar != null)
                      {
                        mmProgressBar.setVisibility(View.GONE);
                      }
                    }
                });
            }
          }
          else
          {
              mmActivity.runOnUiThread(new Runnable()
              {
                  public void run()
                  {
                      if (mmProgressBar != null)
                      {
                          mmProgressBar.setVisibility(View.GONE);
                      }
                  }
              });
          }
        }

        /**
         * Removes the view from the pending list once the base listener reports the request done,
         * so a later clearPendingRequests won't try to cancel it.
         */
        @Override
        protected void doRequestFinished()
        {
            mImageSensorViewsWithPendingRequests.remove(mmImageView);
        }

        /**
         * Writes the whole array to mmFile and returns true. Any Throwable, including the
         * NullPointerException from a null file, is printed and gives false.
         */
        private boolean writeToFile(byte[] rawBytes)
        {
            FileOutputStream fos = null;

            try
            {
                fos = new FileOutputStream(mmFile);
                fos.write(rawBytes);
                fos.close();

                return true;
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }

            return false;
        }
    }

    /**
     * Thumbnail counterpart of the frame listener. It also carries the glyph and content width, so
     * a downloaded bitmap is scaled and shown the same way as a cached one.
     */
    private class SavedClipThumbnailRequestListener
        extends BaseMainActivityTokenRequestListener<SavedClipThumbnailResponse>
    {
        private MainActivity mmActivity;
        private File mmFile;
        private ImageView mmThumbnail;
        private TextView mmGlyph;
        private RelativeLayout mmProgressBar;
        private int mmContentWidth;

        public SavedClipThumbnailRequestListener(MainActivity activity,
                                                 SavedClipThumbnailRequest request,
                                                 File cacheFile,
                                                 ImageView imageView,
                                                 TextView glyph,
                                                 RelativeLayout progressBar,
                                                 int contentWidth)
        {
            super(activity.getApplicationInstance(), activity, request);

            mmActivity = activity;
            mmFile = cacheFile;
            mmThumbnail = imageView;
            mmGlyph = glyph;
            mmProgressBar = progressBar;
            mmContentWidth = contentWidth;
        }

        @Override
        public void notifyTokenValid(SavedClipThumbnailResponse response)
        {
          log.fine("Got image from web service");
            
          // When no clip is found, the view is left as it is and only the progress layout is
          // hidden.
          if (response.getSavedClipFound())
          {
            log.fine("Size in bytes=" + response.getRawBytes().length);
              
            final byte[] rawBytes = response.getRawBytes();

            this.writeToFile(rawBytes);

            final Bitmap bmp = BitmapFactory.decodeByteArray(rawBytes, 0, rawBytes.length);

            if (bmp == null)
            {
              log.severe("Failed to decode byte array");

                if (mmFile != null)
                {
                    mmFile.delete();
                }
            } else
            {
                mmActivity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        // Same recycle-tag handling as the cached path, run here on the UI thread
                        // where the view's current drawable can be read.
                        Boolean recycle = (Boolean)mmThumbnail.getTag(R.id.image_sensor_bitmap_recycle_boolean_tag);

                        if (recycle != null && recycle.booleanValue() == true)
                        {
                            BitmapDrawable drawable = (BitmapDrawable)mmThumbnail.getDrawable();

                            if (drawable != null)
                            {
                                drawable.getBitmap().recycle();
                            }
                        }
                        else
                        {
                            mmThumbnail.setTag(R.id.image_sensor_bitmap_recycle_boolean_tag, new Boolean(true));
                        }

                        if ((mmContentWidth > 0) && (bmp.getWidth() > 0))
                        {
                            // Scale the image to fit the content width
                            float ratio = (float)mmContentWidth / (float)bmp.getWidth();
                            
                            Matrix mtx = new Matrix();
                            mtx.postScale(ratio, ratio);

                            try
                            {
                                Bitmap aspectRatioBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mtx, true);
                                mmThumbnail.setImageBitmap(aspectRatioBmp);
                            }
                            catch (OutOfMemoryError e)
                            {
                                mmThumbnail.setImageBitmap(bmp);
                            }
                        }
                        else
                        {
                            mmThumbnail.setImageBitmap(bmp);
                        }

                        mmGlyph.setVisibility(View.VISIBLE);
                        mmProgressBar.setVisibility(View.GONE);
                    }
                });
            }
            }
            else
            {
                mmActivity.runOnUiThread(
                    new Runnable()
                    {
                        public void run()
                        {
                            mmProgressBar.setVisibility(View.INVISIBLE);
                        }
                    });
            }
        }

        @Override
        protected void doRequestFinished()
        {
            // Leaves the clip pending list once the request is done.
            mClipThumbnailViewsWithPendingRequests.remove(mmThumbnail);
        }

        private boolean writeToFile(byte[] rawBytes)
        {
            FileOutputStream fos = null;

            try
            {
                fos = new FileOutputStream(mmFile);
                fos.write(rawBytes);
                fos.close();

                return true;
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }

            return false;
        }
    }

    /**
     * Cancels and unlists every pending request bound to imageView, comparing views by identity.
     * For each match it reads the request from the view's tag, clears the tag, cancels the request
     * and removes the list entry.
     */
    private void clearPendingRequests(ImageView imageView)
    {
      log.fine("mImageSensorViewsWithPendingRequests size=" + mImageSensorViewsWithPendingRequests.size() + ", mClipThumbnailViewsWithPendingRequests size=" + mClipThumbnailViewsWithPendingRequests.size());
        
      for (int ii = 0; ii < mImageSensorViewsWithPendingRequests.size(); ii++)
      {
          ImageView thumbnailImageRequest = mImageSensorViewsWithPendingRequests.get(ii);
            
          if (thumbnailImageRequest == imageView)
          {
              ImageSensorFrameRequest activeRequest = (ImageSensorFrameRequest)thumbnailImageRequest.getTag(R.id.image_sensor_image_request_tag);
                
              thumbnailImageRequest.setTag(R.id.image_sensor_image_request_tag, null);
                
              log.fine("Canceling Image Sensor event=" + activeRequest.getEventId());
                
              activeRequest.cancel();
                
              mImageSensorViewsWithPendingRequests.remove(ii);
                
              // Stepping back after remove(ii) makes the next pass look at the element that
              // shifted into index ii.
              ii--;
          }
      }

      for (int ii = 0; ii < mClipThumbnailViewsWithPendingRequests.size(); ii++)
      {
          ImageView thumbnailImageRequest = mClipThumbnailViewsWithPendingRequests.get(ii);
            
          if (thumbnailImageRequest == imageView)
          {
              SavedClipThumbnailRequest activeRequest = (SavedClipThumbnailRequest)thumbnailImageRequest.getTag(R.id.image_sensor_image_request_tag);
                
              thumbnailImageRequest.setTag(R.id.image_sensor_image_request_tag, null);
                
              log.fine("Canceling saved clip event=" + activeRequest.getEventId());
                
              activeRequest.cancel();
                
              mClipThumbnailViewsWithPendingRequests.remove(ii);
                
              ii--;
          }
      }
    }
    
    /**
     * Empties both pending lists without cancelling their requests, then deletes each entry listed
     * directly inside each cache dir. When both fields point at the internal cache dir, the second
     * listing sees only what the first pass left.
     */
    public synchronized void clearCache()
    {
      mImageSensorViewsWithPendingRequests.clear();
      mClipThumbnailViewsWithPendingRequests.clear();

      if (mImageSensorCacheDir != null)
      {
          File[] fileList = mImageSensorCacheDir.listFiles();

          if (fileList != null)
          {
              for (File file : fileList)
              {
                  file.delete();
              }
          }
      }

      if (mClipThumbnailCacheDir != null)
      {
          File[] fileList = mClipThumbnailCacheDir.listFiles();

          if (fileList != null)
          {
              for (File file : fileList)
              {
                  file.delete();
              }
          }
      }
    }
}
