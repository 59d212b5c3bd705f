/*
 * Streams live MJPEG video from a camera by racing up to three connections: the local address, the
 * public address and a form post to a VPN address. start() picks a resolution and queues a
 * camera-resolution request. When the server answers with a valid token, the listener starts one
 * thread per address. The threads share the connecting and connected flags, the connection type,
 * the interrupt flag and an attempt counter, and each decides under mConnectionLock whether it
 * takes over the stream. Frames go through the synchronized startListening loop, and each thread
 * calls attemptComplete once at its end, so the last one to finish reports failure or end of
 * stream to the handler.
 */
package com.lorvirio.alarmmobile.android.util;

import android.content.res.Configuration;
import android.os.SystemClock;

import com.lorvirio.alarmmobile.android.fragment.AlarmFragment;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseMainActivityTokenRequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.SetCameraResolutionRequest;
import com.lorvirio.alarmmobile.android.webservice.response.SetCameraResolutionResponse;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Video requester that connects directly to the camera over its local IP, its public IP or a VPN link.
 */
public class DirectStreamRequester extends VideoRequester {
    /**
     * The logger is named after VideoRequester, not this class, so these messages appear under the
     * base class's logger name.
     */
    private static Logger log = Logger.getLogger(VideoRequester.class.getCanonicalName());

    private String mLocalIp;
    private String mPublicIp;
    private String mVpnAddress;
    private String mUsername;
    private String mPassword;
    private String mMacAddress;
    /**
     * -1 means no override, and start() then falls back to the per-MAC map and then to auto mode.
     */
    private int mResolutionOverride;
    private VideoResolutionMap mResolutionMap;

    /**
     * True from start() until stop() or until the last attempt finishes; attempts that get content
     * while it is false abort their request instead of streaming.
     */
    private boolean mConnecting = false;
    /**
     * Set by whichever attempt wins the stream; the stream loop checks it before every byte, so
     * clearing it ends streaming on the next byte read.
     */
    private boolean mConnected = false;
    /**
     * Set to 2 or 3 in notifyTokenValid and decremented once per thread in attemptComplete;
     * reaching zero triggers the final state report.
     */
    private int mActiveConnectionAttempts = 0;

    /**
     * Held only while an attempt decides whether it becomes the active stream, so two attempts
     * that get content at the same moment cannot both claim the connection.
     */
    private final Object mConnectionLock;

    /**
     * -1 before any connection, then 0 local, 1 public, 2 VPN; a public attempt may replace a
     * connection whose type is 2.
     */
    private int mConnectionType;

    // Interrupt stream processing if a new stream is established
    private boolean mInterruptFlag;  // Flag to set when interrupting stream processing

    /**
     * Only stores its arguments and sets up shared state; no network work starts until start() is
     * called.
     */
    public DirectStreamRequester(AlarmFragment context, ImageFrameHandler handler, String localIp, String publicIp, String vpnAddress, String username, String password, String macAddress, int resolutionOverride) {
        super(context, handler);

        mLocalIp = localIp;
        mPublicIp = publicIp;
        mVpnAddress = vpnAddress;
        mUsername = username;
        mPassword = password;
        mMacAddress = macAddress;
        mResolutionOverride = resolutionOverride;
        // The map is built from the session's video resolutions and is looked up by MAC address in
        // start().
        mResolutionMap = new VideoResolutionMap(mContext.getApplicationInstance().getSessionInfoAdapter().getVideoResolutions());

        mConnectionLock = new Object();
        mConnectionType = -1;

        mInterruptFlag = false;

        // Authenticator.setDefault is process-wide, so every java.net connection in the app,
        // including the VPN HttpURLConnection below, answers authentication challenges with this
        // requester's credentials until another default is set.
        Authenticator.setDefault( new Authenticator() {
            @Override
            public PasswordAuthentication getPasswordAuthentication() {
                // The credentials are read when a challenge arrives, not when the authenticator is
                // installed.
                return new PasswordAuthentication(mUsername, mPassword.toCharArray());
            }
        } );
    }

    /**
     * Connect to all available IP addresses the camera has.
     */
    @Override
    public void start() {
        // Guards against queuing a second resolution request while one attempt round is still
        // running; the flag is cleared by stop() or by the last attemptComplete.
        if (!mConnecting) {
            mConnecting = true;
            mConnected = false;

            // If resolution is overridden just use that value.  Otherwise check if this model has a preferred size.  If not, determine it via Auto mode.
            int setResolution = mResolutionOverride;
            // Example: override -1 and a map entry of 2 gives 2; if the map also returns -1, auto
            // mode decides.
            if (setResolution == -1) {
                setResolution = mResolutionMap.getResolution(mMacAddress);
            }
            if (setResolution == -1) {
                setResolution = determineResolutionForAutoMode();
            }

            // No connection is opened here; the attempt threads start only in the listener once
            // the server response carries a valid token.
            final SetCameraResolutionRequest request = new SetCameraResolutionRequest(
                    mContext.getSelectedCustomerId(), mMacAddress, setResolution);
            request.setListener(new SetCameraResolutionRequestListener(request));

            // Queued for asynchronous processing, so start() returns before any network traffic.
            mContext.getApplicationInstance().getRequestProcessor().queueRequest(request);
        }
    }

    /**
     * Clearing both flags makes a running stream loop exit on its next byte, and attempts that get
     * content later see mConnecting false and abort their request.
     */
    @Override
        public void stop() {
        // Clear state variables to prevent any pending connections from starting
        mConnecting = false;
        mConnected = false;
        mActivity.clearKeepScreenOn();
    }

    /**
     * Picks a resolution from the connection type and the screen size.
     *
     * @return the resolution to request from the camera
     */
    private int determineResolutionForAutoMode() {
        // Always use Low resolution when not connected by WiFi.
        int resolutionToSet = 1;
        // Without WiFi the method returns 1 whatever the screen size.
        if (Connectivity.isConnectedWifi(mContext.getMainActivity())) {
            int configuration = mContext.getResources().getConfiguration().orientation;
            int height = mContext.getResources().getDisplayMetrics().heightPixels;
            int width = mContext.getResources().getDisplayMetrics().widthPixels;

            // Example: portrait 720x1280 gives height 1280 > 480 and width 720 > 320, so 2.
            // Portrait 320x480 fails height > 480 and stays 1. Landscape 800x480 passes both
            // checks and gives 2.
            if (configuration == Configuration.ORIENTATION_PORTRAIT && height > 480 && width > 320) {
                resolutionToSet = 2;
            }
            else if (configuration == Configuration.ORIENTATION_LANDSCAPE && height > 320 && width > 480) {
                resolutionToSet = 2;
            }

        }

        return resolutionToSet;
    }

    /**
     * Decrement number of active connection attempts and if there are none left, set state to error.
     */
    private void attemptComplete() {
        // Every attempt thread calls this exactly once at its end, whether it timed out, lost the
        // race, aborted or streamed. Example: with three attempts, the local one times out (2
        // left), VPN loses (1 left), and public streams until it ends (0 left).
        mActiveConnectionAttempts--;
        // If this is the last remaining attempt display an error if we dont' have connection.  Otherwise just clear the screen lock.
        if (mActiveConnectionAttempts == 0) {
            // No attempt ever reached the connected state while still connecting, so the handler
            // is given state 3. If stop() already cleared both flags, neither branch runs.
            if (mConnecting && !mConnected) {
                mConnecting = false;
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mHandler.setCurrentState(3);
                        mHandler.updateLiveViewElementVisibility();
                    }
                });
            }
            else if (mConnected) {
                mActivity.clearKeepScreenOn();
                mConnecting = false;
                mConnected = false;
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mHandler.setCurrentState(4);
                        mHandler.updateLiveViewElementVisibility();
                    }
                });
            }
        }
    }

    /**
     * Process an MJPEG stream until it ends or another stream interrupts it.
     *
     * @return false if the stream was interrupted by another connection
     */
    private synchronized boolean startListening(InputStream connection, boolean limitFramerate) {
        // Handler calls are made directly on the stream thread here, unlike attemptComplete, which
        // posts to the UI thread.
        mActivity.setKeepScreenOn();
        mHandler.setCurrentState(2);

        // Being synchronized, this runs only after any older loop has returned. A new winner sets
        // the flag to true before calling, the old loop sees it and exits, and this reset lets the
        // new loop run.
        mInterruptFlag = false;

        try {
            int frameCount = 0;
            int length = 0;
            InputStream binReader = new BufferedInputStream(connection);
            // Holds one frame at a time, from its 0xFF D8 start up to the byte before the closing
            // D9.
            byte[] databuffer = new byte[300000];
            // Holds the last byte read (or -1 at end of stream), not a position.
            int index = 0;

            boolean endValFound = false;
            boolean listeningForToken = true;
            int tokenIndex = 0;
            // The earliest elapsed-realtime moment at which the next frame may be delivered when
            // the framerate is limited; 0 lets the first frame through at once.
            long maxTime = 0;

            // The read blocks until a byte arrives or the 20 s socket timeout throws, so stop()
            // and interrupts take effect only once the next byte arrives.
            while (mConnected && (index = binReader.read()) != -1 && !mInterruptFlag) {    // Process image one byte at a time
                // Header phase: counts an alternating \r \n sequence, and any other byte resets
                // the count; header bytes are never stored. Example: "Content-Length: 5\r\n\r\n"
                // reaches 4 on the final \n.
                if (listeningForToken) {
                    // Skip the part header up to the blank line (\r\n\r\n)
                    if (tokenIndex % 2 == 0 && index == '\r') {
                        tokenIndex++;
                    }
                    else if (tokenIndex % 2 == 1 && index == '\n') {
                        tokenIndex++;
                    }
                    else {
                        tokenIndex = 0;
                    }

                    if (tokenIndex == 4) {
                        listeningForToken = false;
                        tokenIndex = 0;
                    }
                }
                else if (index == 0xFF) {
                    // JPEG markers begin with 0xFF, so the byte is stored and the following byte
                    // decides whether it starts or ends an image.
                    endValFound = true;
                    databuffer[length] = (byte) index;
                    length++;
                }
                else if (endValFound && index == 0xD9) {
                    // Throttle framerate when streaming over the public IP
                    if (limitFramerate){
                        // Example: a frame at t=1000 sets maxTime to 1333; the next end marker at
                        // t=1200 gives diffTime 133 and sleeps that long, so delivery is held to
                        // about three frames a second.
                        long curTime = SystemClock.elapsedRealtime();
                        long diffTime = maxTime - curTime;

                        if (diffTime > 0) {
                            Thread.sleep(diffTime);
                        }
                        maxTime = SystemClock.elapsedRealtime() + 333;
                    }
                    // Copies the buffered bytes plus the D9 byte. Slot 0 is forced to 0xFF so the
                    // frame always starts FF D8, even when the 0xFF before D8 was not stored at
                    // slot 0.
                    final byte[] frameData = new byte[length+1];
                    System.arraycopy(databuffer, 0, frameData, 0, length);
                    frameData[length] = (byte)index;
                    frameData[0] = (byte) 0xff;
                    frameCount++;

                    // Resets to the header phase, since the next multipart part starts with its
                    // own header block.
                    length = 0;
                    endValFound = false;
                    listeningForToken = true;

                    // Delivered on this stream thread for every complete frame.
                    mHandler.updateImageFrame(frameData);
                }
                else if (endValFound && index == 0xD8) {
                    // Start of image: restart the buffer right after the 0xFF marker
                    length = 1;
                    // Writes D8 at slot 1 and drops anything buffered before the start marker.
                    databuffer[length] = (byte) index;
                    length++;
                    endValFound = false;
                }
                else {
                    // Also covers a byte after 0xFF that is neither D8 nor D9, which is kept as
                    // ordinary image data.
                    databuffer[length] = (byte) index;
                    length++;
                    endValFound = false;
                }
            }
            // No frame arrived on a stream that ended by itself, so the stored body bytes, for
            // example a text error page, are logged. Clearing mConnected stops the caller's
            // reconnect loop and lets attemptComplete report failure.
            if (frameCount == 0 && mConnected && !mInterruptFlag) {
                if (length > 0) {
                    byte[] errorMessage = new byte[length];
                    System.arraycopy(databuffer, 0, errorMessage, 0, length);
                    log.warning("Error message from stream: " + new String(errorMessage));
                }
                else {
                    log.warning("Stream was empty");
                }
                mConnected = false;
            }
        }
        catch (final IOException e) {
            // A 20 s read stall surfaces here as a SocketTimeoutException and ends the stream like
            // a normal close.
            log.warning("IOException in stream reader thread: " + e.getMessage());
        }
        catch (Exception e) {
            // Also catches the InterruptedException from the throttling sleep and any runtime
            // error in the loop; each ends this stream.
            log.fine(e.getClass().getCanonicalName() + ": " + e.getMessage());
        }
        finally {
            log.fine("Stream ended, disconnecting");
            try {
                // Always closes the stream, whether the loop ended normally, by interrupt or by
                // exception.
                connection.close();
            }
            catch (Exception e) {
                // Ignore error on close
            }
        }

        // False only when another attempt took over. After a normal end or an error it returns
        // true, and a caller that is still connected then reconnects.
        return !mInterruptFlag;
    }

    /**
     * Its notifyTokenValid starts the attempt threads; every other result of the request is
     * handled by the base listener.
     */
    private class SetCameraResolutionRequestListener extends BaseMainActivityTokenRequestListener<SetCameraResolutionResponse> {
        // Regex to detect if url is a raw IP address (as opposed to a domain that may be resolved via certificate)
        private Pattern ipRegex;

        public SetCameraResolutionRequestListener(SetCameraResolutionRequest request) {
            super(mContext.getApplicationInstance(), mContext.getMainActivity(), request);
            ipRegex = Pattern.compile("https://[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}.*");
        }

        @Override
        protected void notifyTokenValid(SetCameraResolutionResponse response) {
            // The counter is set before any thread starts, so an attempt that finishes at once
            // cannot bring it to zero while others are still pending.
            mActiveConnectionAttempts = 2;  // Always try by public IP and VPN

            // Start local IP connection attempt thread.
            if (mLocalIp != null) {
                mActiveConnectionAttempts++;
                // Local IP request thread
                new Thread(new Runnable() {
                    private HttpGet mHttpGet;

                    // Builds a new client on every call with Digest credentials for any host,
                    // realm and port and 20 s timeouts. It keeps the request so that a losing
                    // attempt can abort it.
                    private HttpEntity establishConnection() throws IOException{
                        DefaultHttpClient httpclient;
                        if (ipRegex.matcher(mLocalIp).matches()) {
                            log.fine("Using no-cert HTTP client for local IP " + mLocalIp);
                            httpclient = getNoCertHttpClient();
                        }
                        else {
                            log.fine("Using regular HTTP client for local IP " + mLocalIp);
                            httpclient = new DefaultHttpClient();
                        }

                        httpclient.getCredentialsProvider().setCredentials(
                                new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT, AuthScope.ANY_REALM, "Digest"),
                                new UsernamePasswordCredentials(mUsername, mPassword));

                        HttpParams httpParameters = new BasicHttpParams();
                        HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
                        // A stream that sends nothing for 20 s makes the read in startListening
                        // throw, which ends that stream.
                        HttpConnectionParams.setSoTimeout(httpParameters, 20000);
                        httpclient.setParams(httpParameters);

                        HttpGet httpget = new HttpGet(mLocalIp);
                        mHttpGet = httpget;
                        // Returns once the response headers arrive; the body stays open and is
                        // read as the MJPEG stream.
                        HttpResponse response = httpclient.execute(httpget);

                        HttpEntity entity = response.getEntity();

                        return entity;
                    }

                    @Override
                    public void run() {
                        try {
                            HttpEntity entity = establishConnection();

                            if (entity != null) {
                                boolean moveToVideo = false;
                                synchronized (mConnectionLock) {
                                    // If connection is no longer active don't try to display video in case this attempt connects after
                                    // connection is canceled
                                    if (mConnecting) {
                                        // The local attempt claims the stream whenever the round
                                        // is still connecting, even over an existing public or VPN
                                        // stream, which the interrupt flag then stops.
                                        log.fine("Local IP connection established");
                                        mConnected = true;
                                        mConnectionType = 0;  // local IP
                                        moveToVideo = true;
                                    }
                                    else {
                                        log.fine("Connection attempt canceled, dropping local IP attempt");
                                        // Releases the open request without reading it; this
                                        // thread still reaches attemptComplete below.
                                        mHttpGet.abort();
                                        // Don't decrement conn attempts here, it will be done by another thread
                                    }
                                }
                                if (moveToVideo) {
                                    // Makes any running stream loop return false on its next byte;
                                    // the call below then waits on the synchronized method until
                                    // that loop has exited.
                                    mInterruptFlag = true;

                                    boolean moreToProcess = true;
                                    // Reconnects after a stream ends by itself while still
                                    // connected. It stops when stop() clears the flag, another
                                    // attempt interrupts (false returned), an empty stream clears
                                    // mConnected, or a reconnect yields no entity.
                                    while (mConnected && moreToProcess && entity != null) {
                                        // The local stream is not throttled.
                                        moreToProcess = startListening(entity.getContent(), false);

                                        if (mConnected && moreToProcess) {
                                            entity = establishConnection();
                                        }
                                    }
                                }
                            }
                            else {
                                log.warning("Local IP connection attempt had no returned content");
                            }
                        }
                        catch (ConnectTimeoutException e) {
                            // ConnectTimeoutException is an IOException, so it has to be caught
                            // before the general IOException handler to get its own message.
                            log.warning("Local IP attempt timed out");
                        }
                        catch (MalformedURLException e) {
                            log.warning("MalformedURLException from local IP");
                        }
                        catch (IOException e) {
                            log.warning(e.getClass().getCanonicalName() + " from local IP: " + e.getMessage());
                        }
                        // This attempt has finished, decrement counter
                        attemptComplete();
                    }
                }).start();
            }

            // Public IP request thread
            new Thread(new Runnable() {
                private HttpGet mHttpGet;

                // Same steps as the local attempt but against the public address.
                private HttpEntity establishConnection() throws IOException {
                    DefaultHttpClient httpclient;
                    if (ipRegex.matcher(mPublicIp).matches()) {
                        log.fine("Using no-cert HTTP client for public IP " + mPublicIp);
                        httpclient = getNoCertHttpClient();
                    }
                    else {
                        log.fine("Using regular HTTP client for public IP " + mPublicIp);
                        httpclient = new DefaultHttpClient();
                    }

                    httpclient.getCredentialsProvider().setCredentials(
                            new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT, AuthScope.ANY_REALM, "Digest"),
                            new UsernamePasswordCredentials(mUsername, mPassword));

                    HttpParams httpParameters = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
                    HttpConnectionParams.setSoTimeout(httpParameters, 20000);
                    httpclient.setParams(httpParameters);

                    HttpGet httpget = new HttpGet(mPublicIp);
                    mHttpGet = httpget;
                    HttpResponse response = httpclient.execute(httpget);

                    HttpEntity entity = response.getEntity();

                    return entity;
                }

                @Override
                public void run() {
                    try {
                        HttpEntity entity = establishConnection();

                        if (entity != null) {
                            boolean moveToVideo = false;
                            // Checked in order: a cancelled round aborts first, then the takeover
                            // rules below.
                            synchronized (mConnectionLock) {
                                // If connection is no longer active don't try to display video in case this attempt connects after
                                // connection is canceled
                                if (!mConnecting) {
                                    log.fine("Connection attempt canceled, dropping public IP attempt");
                                    mHttpGet.abort();
                                    // Don't decrement conn attempts here, it will be done by another thread
                                }
                                else if (!mConnected || mConnectionType == 2) {  // replace a VPN connection
                                    log.fine("Public IP connection established");
                                    mConnected = true;
                                    mConnectionType= 1;  // public IP
                                    moveToVideo = true;
                                }
                                else {
                                    log.fine("Connection already established, dropping public IP attempt");
                                    // The losing request is aborted; its thread still reaches
                                    // attemptComplete.
                                    mHttpGet.abort();
                                    // Don't decrement conn attempts here, it will be done by another thread
                                }
                            }
                            if (moveToVideo) {
                                mInterruptFlag = true;

                                boolean moreToProcess = true;
                                while (mConnected && moreToProcess && entity != null) {
                                    // Only the public stream is throttled, to about three frames a
                                    // second.
                                    moreToProcess = startListening(entity.getContent(), true);

                                    if (mConnected && moreToProcess) {
                                        entity = establishConnection();
                                    }
                                }
                            }
                        }
                        else {
                            log.warning("Public IP connection attempt had no returned content");
                        }
                    }
                    catch (ConnectTimeoutException e) {
                        log.warning("Public IP attempt timed out");
                    }
                    catch (MalformedURLException e) {
                        log.warning("MalformedURLException from public IP");
                    }
                    catch (IOException  e) {
                        log.warning(e.getClass().getCanonicalName() + " from public IP: " + e.getMessage());
                    }
                    // This attempt has finished, decrement counter
                    attemptComplete();
                }
            }).start();

            // VPN request thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Form body with the session token, MAC address and customer id, each
                        // URL-encoded, so the later getBytes produces only ASCII.
                        String data = "SessionToken=" + URLEncoder.encode(mContext.getApplicationInstance().getRequestProcessor().getSessionToken(), "UTF-8") +
                                "&MacAddress=" + URLEncoder.encode(mMacAddress, "UTF-8") +
                                "&CustomerId=" + URLEncoder.encode(String.valueOf(mContext.getSelectedCustomerId()), "UTF-8");
                        byte[] dataBytes = data.getBytes();

                        URL url = new URL(mVpnAddress);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setDoOutput(true);
                        conn.setDoInput(true);
                        conn.setRequestMethod("POST");
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        // A fixed-length streaming mode matching the body sends a Content-Length
                        // and writes the body without buffering it.
                        conn.setFixedLengthStreamingMode(dataBytes.length);
                        // Both timeouts are 20 s, matching the HTTP attempts; a read stall ends
                        // the stream through startListening's exception handling.
                        conn.setConnectTimeout(20000); //set the connection timeout time
                        conn.setReadTimeout(20000); //set the read timeout time where 0 is infinite

                        // start the connection
                        OutputStream os = conn.getOutputStream();
                        // Writing and closing the request body must happen before getResponseCode,
                        // which then reads the response.
                        os.write(dataBytes);  // write the bytes
                        os.flush();    // flush
                        os.close();

                        // get the response code
                        int response = conn.getResponseCode(); // get the response code from the web server

                        // Only a 200 response takes part in the race; any other code is logged and
                        // counts as a finished attempt.
                        if (response == 200) {   // If the web server send the a response code ok 200
                            boolean moveToVideo = false;
                            synchronized (mConnectionLock) {
                                // If connectino is no longer active don't try to display video in case this attempt connects after connection
                                // is canceled
                                if (!mConnecting) {
                                    log.fine("Connection attempt canceled, dropping VPN attempt");
                                    conn.disconnect();
                                    // Don't decrement conn attempts here, it will be done by another thread
                                }
                                else if (!mConnected) {
                                    log.fine("VPN connection established");
                                    mConnected = true;
                                    mConnectionType = 2;  // VPN
                                    moveToVideo = true;
                                }
                                else {
                                    log.fine("Connection already established, dropping VPN attempt");
                                    conn.disconnect();
                                    // Don't decrement conn attempts here, it will be done by another thread
                                }
                            }

                            if (moveToVideo) {
                                mInterruptFlag = true;
                                // VPN streams once, with no reconnect loop, and ignores the return
                                // value, so when its stream ends or is interrupted the thread goes
                                // straight to attemptComplete.
                                startListening(conn.getInputStream(), false);
                            }
                        }
                        else {
                            log.warning("VPN connection attempt returned response code " + response);
                        }
                    }
                    catch (SocketTimeoutException e) {
                        // The read timeout on this connection raises SocketTimeoutException, which
                        // is logged here.
                        log.warning("VPN attempt timed out");
                    }
                    catch (MalformedURLException e) {
                        log.warning("MalformedURLException from VPN");
                    }
                    catch (IOException  e) {
                        log.warning(e.getClass().getCanonicalName() + " from VPN: " + e.getMessage());
                    }
                    catch (NullPointerException e) {
                        // This indicates that the application was closed at some point during the connection.
                        // Just ignore it, the stream will be closed.
                        log.fine("NPE in VPN connection, application has closed");
                    }
                    // This attempt has finished, decrement counter
                    attemptComplete();
                }
            }).start();
        }

        /**
         * Nothing to clean up after the request, because the attempt threads manage their own
         * connections.
         */
        @Override
        protected void doRequestFinished() {
            // no-op
        }

        /**
         * Create an HttpClient that accepts any certificate in the case of SSL.
         *
         * For connections without a domain we have to hard code the IP to the local connection address.
         *
         * @return an HttpClient that ignores SSL certs
         */
        private DefaultHttpClient getNoCertHttpClient() {
            // If any setup step throws, the catch returns a default DefaultHttpClient, so the
            // connection attempt still goes ahead.
            DefaultHttpClient client;
            try {
                KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // A KeyStore must be loaded before use, and loading with null creates an empty
                // store for the factory's constructor.
                trustStore.load(null, null);

                SSLSocketFactory sf = new NoCertSSLSocketFactory(trustStore);
                sf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);

                HttpParams params = new BasicHttpParams();
                HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(params, "UTF-8");

                SchemeRegistry registry = new SchemeRegistry();
                // Only the http and https schemes are registered, with 80 and 443 as their default
                // ports; URLs that give an explicit port still use the scheme's socket factory.
                registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                registry.register(new Scheme("https", sf, 443));

                // A thread-safe connection manager lets the client be shared across threads,
                // although each attempt builds its own client.
                ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

                client = new DefaultHttpClient(ccm, params);
            }
            catch (Exception e) {
                client = new DefaultHttpClient();
            }

            return client;
        }

        /**
         * Specialized class used to ignore SSL certificate issues.
         */
        private class NoCertSSLSocketFactory extends SSLSocketFactory {
            /**
             * Initialized before the constructor body runs; getInstance can throw
             * NoSuchAlgorithmException, which the constructor declares.
             */
            SSLContext sslContext = SSLContext.getInstance("TLS");

            public NoCertSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
                super(truststore);

                TrustManager tm = new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                };

                // Null key managers and random source leave the platform defaults in place for
                // those parts.
                sslContext.init(null, new TrustManager[] { tm }, null);
            }

            /**
             * Layers the TLS socket from this context over an already connected socket, for
             * example when connecting through a proxy.
             */
            @Override
            public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
                return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
            }

            @Override
            public Socket createSocket() throws IOException {
                return sslContext.getSocketFactory().createSocket();
            }
        }
    }
}
