/*
 * Runs web requests off the calling thread: asynchronous requests are put in a shared queue and
 * made one at a time, in queue order, by a single background thread that polls about every 10 ms,
 * while synchronous requests skip the queue and each run on a new thread. If a request is still
 * postponed after it was made, the retry count goes up and every queued fence-crossing request is
 * postponed. When the thread then finds nothing to run for 110 polls, it stops, saves or clears
 * the stored queue when a preferences adapter exists, and posts a delayed restart whose delay
 * grows with the square of the retry count. Any new queue call wakes postponed requests and
 * restarts the thread. The Context constructor reloads stored fence-crossing requests no older
 * than 24 hours, and token requests get the session token set just before they run.
 */
package com.lorvirio.alarmmobile.android.webservice.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lorvirio.alarmmobile.android.database.RequestPreferencesAdapter;
import com.lorvirio.alarmmobile.android.util.StringUtils;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseGeoFenceRequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.BaseRequest;
import com.lorvirio.alarmmobile.android.webservice.request.FenceCrossedRequest;
import com.lorvirio.alarmmobile.android.webservice.request.TokenRequest;
import com.lorvirio.alarmmobile.android.webservice.response.FenceCrossedResponse;
import com.crashlytics.android.Crashlytics;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A Queue for requests to the web servlet. Can be used to post requests asynchronously and have them processed in the order that they
 * were posted. Posting a request will post it to the tail of the queue. A separate thread makes the requests and dispatches notifications via
 * the requests.
 */
public class RequestProcessor {
    
    private static final Logger log = Logger.getLogger(RequestProcessor.class.getCanonicalName());
    
    /**
     * Shared by caller threads, the request thread and the retry runnable; loops and compound
     * steps lock on it, because iterating while another thread adds would throw
     * ConcurrentModificationException.
     */
    private final Vector<BaseRequest<?>> mQueue = new Vector<>();
    private String mServletUrl;
    /**
     * True while a request thread is running; ensureRunning sets it under the lock on this, and
     * the run loop exits once it is false.
     */
    private boolean mMakeRequests;
    private String mSessionToken;    

    /**
     * Bound to the looper of the constructing thread, so the processor must be built on a thread
     * that has one, such as the main thread; retry runnables run there.
     */
    private Handler mHandler = new Handler(Looper.myLooper());     
    /**
     * Keeps more than one delayed restart from being pending at a time; the restart clears it.
     */
    private boolean mRetryScheduled;
    /**
     * Counts made requests in a row that stayed postponed; success resets it to 0, and it sets the
     * retry delay.
     */
    private int mRetryCount;      

    /**
     * Polls in a row that found nothing to run; it is reset by each request found and by each
     * ensureRunning.
     */
    private int mNumCyclesWithoutRequests;
    
    private RequestPreferencesAdapter mRequestPreferencesAdapter;
    
    public RequestProcessor(String servletUrl) {
        init(servletUrl);
    }

    /**
     * Restored requests start the thread only when something is next queued.
     */
    public RequestProcessor(String servletUrl, Context ctx) {
        init(servletUrl);
        mRequestPreferencesAdapter = new RequestPreferencesAdapter(ctx);
        ArrayList<BaseRequest<?>> requestsFromStorage = mRequestPreferencesAdapter.getRequests();
        restoreAllButOutdated(requestsFromStorage);

        // Every restored item is a FenceCrossedRequest, since restoreAllButOutdated adds nothing
        // else, so this cast cannot fail; each gets a listener that only logs the result.
        for (BaseRequest<?> r : mQueue) {
            FenceCrossedRequest src = (FenceCrossedRequest) r;
            src.setListener(new FenceCrossedRequestListener());
        }

        log.fine("Restored " + mQueue.size() + " postponed items from persistent storage");
    }

    private void init(String servletUrl) {
        mNumCyclesWithoutRequests = 0;
        mMakeRequests = false;
        mServletUrl = servletUrl;
    }

    /**
     * Queue a request for processing at the tail of the queue. If the request claims to be synchronous, it is not queued but
     * started immediately on its own thread.
     *
     * @param request
     *            The request to queue for processing
     */
    public void queueRequest(BaseRequest<?> request) {

        // ensureRunning runs before the add; it also unpostpones everything already waiting, so
        // any new request makes postponed ones eligible again.
        if (!request.isSynchronous()) {
            ensureRunning();
            synchronized (mQueue) {
                mQueue.add(request);
            }
        } else {  
            startSynchronousRequest(request);
        }
    }

    /**
     * Take a request and prioritize it by queuing it to the front of the queue. Other than the order in the queue, this method behaves
     * exactly like queueRequest. Note that synchronous requests will not have any effect and will still be made immediately.
     *
     * @param request
     *            The request to make
     */
    public void queueRequestAsFirst(BaseRequest<?> request) {

        // Index 0 puts the request ahead of every waiting one; a request being made at that moment
        // stays in the queue until it finishes.
        if (!request.isSynchronous()) {
            ensureRunning();
            synchronized (mQueue) {
                mQueue.add(0, request);
            }
        } else {
            startSynchronousRequest(request);
        }
    }    

    private void ensureRunning() {

        unpostponeAll();

        synchronized (this) {
            // Resetting the count keeps a thread that is near the idle limit from stopping just
            // after a request is added.
            mNumCyclesWithoutRequests = 0;

            if (!mMakeRequests) {
                mMakeRequests = true;

                Thread requestThread = new RequestThread();
                requestThread.setPriority(Thread.NORM_PRIORITY);
                requestThread.start();

                log.fine("Starting request thread.");
            }
        }
    }

    private void unpostponeAll() {
        synchronized (mQueue) {
            for (BaseRequest<?> r : mQueue) {
                if (r.isPostponed()) {
                    r.unpostpone();
                }
            }
        }
    }

    private void postponeAll() {

        synchronized (mQueue) {
            for (BaseRequest<?> r : mQueue) {

                // Only fence-crossing requests are postponed; other queued types stay eligible and
                // keep being made.
                if (r instanceof FenceCrossedRequest && !r.isPostponed()) {
                    r.postpone();
                }
            }
        }
    }

    /**
     * Keeps only fence-crossing requests, parses each timestamp as UTC and drops those older than
     * 24 hours before now or that fail to parse. For example, at 10:00 UTC an item stamped 09:00
     * the day before is 25 hours old and is skipped.
     */
    private void restoreAllButOutdated(ArrayList<BaseRequest<?>> listFromStorage){
        synchronized (mQueue) {
            for (BaseRequest<?> r : listFromStorage) {

                if (r instanceof FenceCrossedRequest) {

                    String timeStamp = ((FenceCrossedRequest)r).getTimeStamp();

                    DateFormat formatter = StringUtils.GMT_DATE_FORMAT;
                    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                    try {
                        Date crossingTime = formatter.parse(timeStamp);
                        Calendar reference = Calendar.getInstance();
                        reference.add(Calendar.HOUR, -24);
                        if (crossingTime.before(reference.getTime())) {
                            log.fine("Ignored outdated request=" + this.toString());
                            continue; // skip the old item
                        }
                        mQueue.add(r);
                    } catch(ParseException exc) {
                        log.fine("Ignored malformed request=" + this.toString());
                    }
                }
            }
        }
    }

    /**
     * Returns null both for an empty queue and for one where every item is postponed; either case
     * counts as an idle poll.
     */
    private BaseRequest<?> getFirstUnpostponed() {

        synchronized (mQueue) {
            for (BaseRequest<?> r : mQueue) {
                if (!r.isPostponed()) {
                    return r;
                }
            }
        }

        return null;
    }

    /**
     * Such requests are never queued, saved, postponed or retried.
     */
    private void startSynchronousRequest(BaseRequest<?> request) {
        SynchronousRequestThread srt = new SynchronousRequestThread(request);
        srt.setPriority(Thread.NORM_PRIORITY);
        srt.start();

        log.fine("Starting synchronous request.");
    }

    /**
     * With the token cleared, the next token request gets the placeholder from ensureSessionToken.
     */
    public void clearQueueAndSession() {
        clearQueue();
        setSessionToken(null);
    }

    /**
     * The thread keeps polling and stops on its own after 110 empty polls.
     */
    public void clearQueue() {
        log.fine("Clearing request queue.");
        synchronized (mQueue) {
            mQueue.clear();
        }
    }

    public void setSessionToken(String mSessionToken) {
        log.fine("Setting mSessionToken");
        this.mSessionToken = mSessionToken;
    }

    public String getSessionToken() {
        return mSessionToken;
    }

    /**
     * Synchronized on this, like ensureRunning; the placeholder stays as the token until
     * setSessionToken replaces it.
     */
    private synchronized void ensureSessionToken() {
        if (mSessionToken == null) {
            log.log(Level.SEVERE, "mSessionToken is empty");

            mSessionToken = "NULL";
        }
    }
    
    private class RequestThread extends Thread {

        public RequestThread() {
            // When the thread dies from an exception, the failure is reported to Crashlytics and
            // logged, and clearing the flag lets the next ensureRunning start a fresh thread.
            setUncaughtExceptionHandler(new UncaughtExceptionHandler() {

                @Override
                public void uncaughtException(Thread thread, Throwable ex) {

                    Crashlytics.logException(ex);

                    log.severe("Uncaught exception thrown from request thread: " + Log.getStackTraceString(ex));

                    // Clear it so we're no longer running, and drop the head of the queue
                    mMakeRequests = false;
                    synchronized (mQueue) {
                        if (!mQueue.isEmpty()) {
                            mQueue.remove(0);
                        }
                    }
                }
            });
        }

        public void run() {

            while (mMakeRequests){

                BaseRequest<?> request = getFirstUnpostponed();

                if (request != null) {

                    mNumCyclesWithoutRequests = 0;

                    if (request instanceof TokenRequest) {
                        ensureSessionToken();
                        TokenRequest tokenRequest = (TokenRequest) request;
                        tokenRequest.setSessionToken(mSessionToken);
                    }

                    // If it was canceled between when we grabbed it and now,
                    // then tough luck, the request gets made.
                    if (!request.isCanceled()) {

                        // Made on this background thread; the request stays in the queue until
                        // this returns.
                        request.doRequestAndNotifyListener(mServletUrl);

                        // stop all requests and reschedule them if the one that was just finished was postponed recently
                        if(request.isPostponed()) {
                            // The request stays queued, and postponing all fence requests stops
                            // them from being picked again, which leads to the idle shutdown and a
                            // delayed retry.
                            mRetryCount++;
                            postponeAll();
                        } else {
                            mRetryCount = 0;
                            synchronized (mQueue) {
                                mQueue.removeElement(request);
                            }
                        }
                    } else {
                        // A canceled request is removed without being made.
                        synchronized (mQueue) {
                            mQueue.removeElement(request);
                        }
                    }
                } else {
                    // Takes the same lock as ensureRunning, so a request queued meanwhile either
                    // resets the count before this check or finds the flag cleared and starts a
                    // new thread.
                    synchronized (RequestProcessor.this) {
                        mNumCyclesWithoutRequests++;

                        if (mNumCyclesWithoutRequests >= 110) {
                            mMakeRequests = false;

                            // An empty queue means nothing is postponed, so the stored copy is
                            // cleared; otherwise the postponed items are saved.
                            if (mQueue.isEmpty()) {
                                log.fine(mNumCyclesWithoutRequests + " cyles with an empty queue, stopping request thread.");

                                if (mRequestPreferencesAdapter != null) {
                                    mRequestPreferencesAdapter.clearRequests();
                                    log.fine("Cleared postponed items from persistent storage");
                                }
                            } else {
                                log.fine(mNumCyclesWithoutRequests + " cyles with " + mQueue.size() + " postponed items in the queue, stopping request thread.");

                                if (mRequestPreferencesAdapter != null) {
                                    synchronized (mQueue) {
                                        mRequestPreferencesAdapter.saveRequests(mQueue);
                                    }
                                    log.fine("Saved " + mQueue.size() + " postponed items to persistent storage");
                                }

                                if(!mRetryScheduled) {
                                    // schedule another retry, delay grows with the square of the retry count
                                    long delayMillis = 10000L * mRetryCount * mRetryCount;
                                    // With 1, 2, 3 or 5 postponed runs in a row the delay is 10 s,
                                    // 40 s, 90 s or 250 s; 6 would give 360 s and is capped at 300
                                    // s. A count of 0 gives no delay.
                                    if (delayMillis > 300000) {
                                        delayMillis = 300000; // max delay = 5 mins
                                    }

                                    // Runs on the handler's looper thread; ensureRunning
                                    // unpostpones every queued request and starts a new request
                                    // thread.
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mRetryScheduled = false;
                                            log.fine("Retry postponed requests.");
                                            ensureRunning();
                                        }
                                    }, delayMillis);

                                    mRetryScheduled = true;
                                }
                            }
                            // Leaves the loop at once, without the sleep below.
                            break;
                        }
                    }
                }

                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Restoring the interrupt flag does not end the loop, which checks only
                    // mMakeRequests.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * Makes its one request once, with the same token setup and cancel check as the queued path.
     */
    private class SynchronousRequestThread extends Thread {

        private BaseRequest<?> mmRequest;

        public SynchronousRequestThread(BaseRequest<?> request) {
            this.mmRequest = request;
        }

        public void run() {

            if (mmRequest != null) {

                if (mmRequest instanceof TokenRequest) {
                    ensureSessionToken();
                    TokenRequest tokenRequest = (TokenRequest) mmRequest;
                    tokenRequest.setSessionToken(mSessionToken);
                }

                // If it was canceled between when we grabbed it and now, then
                // tough luck, the request gets made.
                if (!mmRequest.isCanceled()) {
                    mmRequest.doRequestAndNotifyListener(mServletUrl);
                }
            }
        }
    }

    /**
     * Attached to restored fence-crossing requests; it only logs results, and the HTTP failure
     * handler runs the base class handling before logging.
     */
    private class FenceCrossedRequestListener extends BaseGeoFenceRequestListener<FenceCrossedResponse> {

        @Override
        protected void notifySuccess(FenceCrossedResponse response) {
            log.fine("FenceCrossedResponse: " + response.toString());
        }

        @Override
        protected void notifyAuthenticationFailure(FenceCrossedResponse response) {
            log.fine("FenceCrossedResponse: " + response.toString());
            log.warning("FenceCrossed authentication failed");
        }

        @Override
        public void notifyHttpRequestFailed() {
            super.notifyHttpRequestFailed();
            log.warning("FenceCrossed request failed");
        }
    }
}
