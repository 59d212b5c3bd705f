/*
 * start marks a new FramePoller as active and runs it on its own thread. The poller loops: it
 * builds a VideoFrameRequest, records it as the active request and queues it. It then waits on
 * mLock until the listener's doRequestFinished, a stop or the timeout, hands the frame to the
 * handler and waits out the rest of the frame interval. stop clears the active poller, cancels the
 * active request and calls notifyAll, so every wait ends at once. All this state is read and
 * written under mLock, and each poller compares itself with mActivePoller, so a thread from an
 * earlier start ends by itself.
 */
package com.lorvirio.alarmmobile.android.util;

import android.content.res.Configuration;

import com.lorvirio.alarmmobile.android.fragment.AlarmFragment;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseMainActivityTokenRequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.VideoFrameRequest;
import com.lorvirio.alarmmobile.android.webservice.response.VideoFrameResponse;

import java.util.logging.Logger;

/**
 * Video requester used when the account may not stream directly from the camera: it asks the web
 * service for one camera frame at a time (GetRawVideoFrame), through the app's RequestProcessor,
 * and hands each frame to the handler, at most about three frames a second.
 *
 * Handler states: 2 (streaming) with every frame. When a frame request fails, the requester stops
 * and sets 3 (can't connect) if no frame had arrived yet, or 4 (frame request failed) otherwise.
 */
public class FrameRequester extends VideoRequester {
    private static final Logger log = Logger.getLogger(FrameRequester.class.getCanonicalName());

    /**
     * The same pace as a direct stream over the camera's public IP.
     */
    private static final long MIN_FRAME_INTERVAL_MS = 333;

    /**
     * A frame request whose listener has not finished by then counts as failed.
     */
    private static final long FRAME_REQUEST_TIMEOUT_MS = 60000;

    private final String mMacAddress;

    /**
     * Guards mActivePoller and mActiveRequest, and is what the polling thread waits on.
     */
    private final Object mLock = new Object();

    /**
     * The poller of the current start(); null when stopped. A poller left over from an earlier
     * start sees that it is no longer the active one and ends.
     */
    private FramePoller mActivePoller;
    private VideoFrameRequest mActiveRequest;

    public FrameRequester(AlarmFragment context, ImageFrameHandler handler, String macAddress) {
        super(context, handler);

        mMacAddress = macAddress;
    }

    @Override
    public void start() {
        final FramePoller poller;

        synchronized (mLock) {
            // Already running: a second call starts no second thread.
            if (mActivePoller != null) {
                return;
            }

            // Customer, resolution and quality are fixed for the life of this poller; changed
            // settings apply from the next start.
            poller = new FramePoller(mContext.getSelectedCustomerId(), determineResolution(), determineQuality());
            mActivePoller = poller;
        }

        final Thread thread = new Thread(poller, "FrameRequester");
        thread.setPriority(Thread.NORM_PRIORITY);
        thread.start();
    }

    @Override
    public void stop() {
        synchronized (mLock) {
            // Clearing the poller makes isActive false, and notifyAll below wakes awaitFrame and
            // waitWhileActive, so the thread ends without waiting out its timeouts.
            mActivePoller = null;

            if (mActiveRequest != null) {
                mActiveRequest.cancel();
                mActiveRequest = null;
            }

            mLock.notifyAll();
        }

        mActivity.clearKeepScreenOn();
    }

    /**
     * Real elapsed time for the waits of the polling thread, in milliseconds.
     */
    private static long nowMs() {
        // nanoTime is not moved by changes to the wall clock, so waits and deadlines are not bent
        // by them.
        return System.nanoTime() / 1000000L;
    }

    /**
     * The resolution chosen for this camera in the video settings, or else the automatic choice,
     * by the same rule as DirectStreamRequester: 1 unless on Wi-Fi with a screen larger than
     * 480x320, then 2.
     */
    private int determineResolution() {
        // -1 means no resolution was chosen for this camera's MAC address.
        int resolution = new VideoResolutionMap(mContext.getApplicationInstance().getSessionInfoAdapter().getVideoResolutions())
                .getResolution(mMacAddress);

        if (resolution == -1) {
            resolution = 1;

            if (Connectivity.isConnectedWifi(mContext.getMainActivity())) {
                int orientation = mContext.getResources().getConfiguration().orientation;
                int height = mContext.getResources().getDisplayMetrics().heightPixels;
                int width = mContext.getResources().getDisplayMetrics().widthPixels;

                // E.g. a 1080x1920 portrait screen on Wi-Fi gets 2; a 320x480 one stays at 1,
                // since the limits are strict.
                if (orientation == Configuration.ORIENTATION_PORTRAIT && height > 480 && width > 320) {
                    resolution = 2;
                } else if (orientation == Configuration.ORIENTATION_LANDSCAPE && height > 320 && width > 480) {
                    resolution = 2;
                }
            }
        }

        return resolution;
    }

    /**
     * The frame quality level, on the scale of the resolution levels: 2 on Wi-Fi, 1 otherwise.
     */
    private int determineQuality() {
        return Connectivity.isConnectedWifi(mContext.getMainActivity()) ? 2 : 1;
    }

    /**
     * Requests frames one after another until stopped or until a request fails.
     */
    private class FramePoller implements Runnable {
        private final int mmCustomerId;
        private final int mmResolution;
        private final int mmQuality;

        public FramePoller(int customerId, int resolution, int quality) {
            mmCustomerId = customerId;
            mmResolution = resolution;
            mmQuality = quality;
        }

        private boolean isActive() {
            synchronized (mLock) {
                return mActivePoller == this;
            }
        }

        @Override
        public void run() {
            int framesReceived = 0;

            // Checked again under the lock below, because stop() may run between this check and
            // recording the request.
            while (isActive()) {
                final long requestStartTime = nowMs();

                final VideoFrameRequest request = new VideoFrameRequest(mmCustomerId, mMacAddress, mmQuality, mmResolution);
                final FrameRequestListener listener = new FrameRequestListener(request);
                request.setListener(listener);

                // Recording the request under the lock with the poller check means stop() always
                // sees and cancels a request that belongs to the active poller.
                synchronized (mLock) {
                    if (mActivePoller != this) {
                        break;
                    }
                    mActiveRequest = request;
                }

                mContext.getApplicationInstance().getRequestProcessor().queueRequest(request);

                // Blocks this thread for up to FRAME_REQUEST_TIMEOUT_MS.
                final byte[] frame = listener.awaitFrame(this);

                synchronized (mLock) {
                    // Cleared only if still this request, so this never removes a request recorded
                    // by another poller.
                    if (mActiveRequest == request) {
                        mActiveRequest = null;
                    }
                }

                // Stopped or replaced while waiting: any frame is discarded and no failure state
                // is set.
                if (!isActive()) {
                    break;
                }

                // Null covers a failed request, a response with no frame and a timeout.
                if (frame == null) {
                    fail(framesReceived > 0);
                    break;
                }

                if (framesReceived == 0) {
                    log.fine("First frame received for camera " + mMacAddress);
                    // The screen is kept on only once frames actually arrive; stop() and fail()
                    // clear it.
                    mActivity.setKeepScreenOn();
                }
                framesReceived++;

                // The handler is called from this polling thread, not from the UI thread.
                mHandler.setCurrentState(2);
                mHandler.updateImageFrame(frame);

                // Waits out the rest of the interval: a request that took 120 ms waits 333 - 120 =
                // 213 ms; one over 333 ms gives a negative value, and the next request starts at
                // once.
                waitWhileActive(MIN_FRAME_INTERVAL_MS - (nowMs() - requestStartTime));
            }
        }

        /**
         * Stops this poller and shows the failure, unless stop() or a new start() came first.
         */
        private void fail(final boolean hadFrames) {
            // Only the active poller reports; after stop() or a new start() this one ends
            // silently.
            synchronized (mLock) {
                if (mActivePoller != this) {
                    return;
                }
                mActivePoller = null;
            }

            log.warning("Frame requests for camera " + mMacAddress + " stopped after a failed request");

            mActivity.clearKeepScreenOn();

            // State and visibility changes touch views, so they are posted to the UI thread.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mHandler.setCurrentState(hadFrames ? 4 : 3);
                    mHandler.updateLiveViewElementVisibility();
                }
            });
        }

        private void waitWhileActive(long waitMs) {
            final long deadline = nowMs() + waitMs;

            synchronized (mLock) {
                long remaining = waitMs;

                // Loops because wait can return early; the remaining time is taken from the
                // deadline, and a waitMs of zero or less skips the wait.
                while (mActivePoller == this && remaining > 0) {
                    try {
                        mLock.wait(remaining);
                    } catch (InterruptedException e) {
                        // Keeps the interrupt flag set for the caller.
                        Thread.currentThread().interrupt();
                        return;
                    }
                    remaining = deadline - nowMs();
                }
            }
        }
    }

    private class FrameRequestListener extends BaseMainActivityTokenRequestListener<VideoFrameResponse> {
        /**
         * Both fields are set by the request's threads and read by the polling thread, always
         * under mLock.
         */
        private boolean mmFinished;
        private byte[] mmFrame;

        public FrameRequestListener(VideoFrameRequest request) {
            super(mContext.getApplicationInstance(), mActivity, request);
        }

        @Override
        protected void notifyTokenValid(VideoFrameResponse response) {
            final byte[] rawBytes = response.getRawBytes();

            // Only status 0 with non-empty bytes counts as a frame; otherwise mmFrame stays null
            // and the poller treats the request as failed.
            if (response.getCameraRequestStatus() == 0 && rawBytes != null && rawBytes.length > 0) {
                mmFrame = rawBytes;
            } else {
                log.warning("No frame from camera " + mMacAddress + ", camera request status=" + response.getCameraRequestStatus());
            }
        }

        /**
         * No toast and no retry: the video view shows the failure through the handler state.
         */
        @Override
        protected void notifyUnexpectedError() {
            log.warning("Frame request for camera " + mMacAddress + " failed");
        }

        @Override
        protected void doRequestFinished() {
            synchronized (mLock) {
                // Wakes awaitFrame, which waits on the same lock.
                mmFinished = true;
                mLock.notifyAll();
            }
        }

        /**
         * Waits until the request has finished, the poller was stopped or the timeout passed.
         *
         * @return the frame, or null if there is none
         */
        public byte[] awaitFrame(FramePoller poller) {
            final long deadline = nowMs() + FRAME_REQUEST_TIMEOUT_MS;

            synchronized (mLock) {
                long remaining = FRAME_REQUEST_TIMEOUT_MS;

                // Ends when the request finishes, when this poller stops being the active one, or
                // when 60 s have passed.
                while (!mmFinished && mActivePoller == poller && remaining > 0) {
                    try {
                        mLock.wait(remaining);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return null;
                    }
                    remaining = deadline - nowMs();
                }

                // An unfinished request gives null even if a frame would arrive later.
                return mmFinished ? mmFrame : null;
            }
        }
    }
}
