/*
 * Holds the name-value post fields for one web service call, sends them as an HTTP POST and
 * reports the parsed result or a failure to a RequestListener. doRequestAndNotifyListener builds
 * the post from the field table, runs it through HttpUtils and hands the body to the subclass's
 * doExtractResponse. serialize and deserialize turn the class name and the same table into a
 * JSONObject and back, so a request can be stored and rebuilt.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.util.HttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public abstract class BaseRequest<T> {
    protected static final Logger log = Logger.getLogger(BaseRequest.class.getCanonicalName());

    /**
     * Receives the complete or failed callback from doRequestAndNotifyListener, and only while the
     * request is not canceled; it must be set before that call.
     */
    private RequestListener<T> mRequestListener;
    /**
     * Set by cancel and never cleared. It does not stop an HTTP call in progress, but it
     * suppresses parsing and every listener callback that follows.
     */
    private boolean mCanceled;
    private boolean mPostponed;
    /**
     * Set by each IOException from the message text and left unchanged by success or by other
     * exceptions.
     */
    private boolean mHasNoConnection;

    /**
     * Hashtable keeps one value per key, throws NullPointerException for null keys or values, and
     * synchronizes every call on itself.
     */
    private final Hashtable<String, String> mPostData = new Hashtable<String, String>();

    public void setListener(final RequestListener<T> requestListener) {
        mRequestListener = requestListener;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    public void cancel() {
        mCanceled = true;
    }

    public boolean isPostponed() {
        return mPostponed;
    }

    public void postpone() {
        mPostponed = true;
    }

    public void unpostpone() {
        mPostponed = false;
    }

    public boolean hasNoConnection() {
        return mHasNoConnection;
    }

    /**
     * Runs only after an IOException or OutOfMemoryError, after the listener has already been told
     * of the failure.
     */
    protected void onFailure() {
        // hook for subclasses; does nothing by default
    }

    /**
     * Returns false unless a subclass overrides it; the value is passed as the last argument to
     * HttpUtils.executeHttpRequest.
     */
    public boolean isSynchronous() {
        return false;
    }

    public void doRequestAndNotifyListener(final String serverUrl) {
        try {
            final HttpPost httpPost = createHttpPost(serverUrl);
            final HttpResponse httpResponse = HttpUtils.executeHttpRequest(httpPost, serverUrl.startsWith("https://"), isSynchronous());
            final InputStream inputStream = httpResponse.getEntity().getContent();
            // A request canceled while the call ran is dropped here: its body is neither parsed
            // nor reported.
            if (!mCanceled) {
                final T result = doExtractResponse(inputStream);
                mRequestListener.notifyHttpRequestComplete(result);
            }
        } catch (final UnsupportedEncodingException e) {
            if (!mCanceled) {
                mRequestListener.notifyHttpRequestFailed();
            }
            log.warning("UnsupportedEncodingException while performing a web request: " + e.getMessage());
        } catch (final IOException e) {
            final String message = e.getMessage();
            // A message containing "Unable to resolve host" sets the flag to true, while a null
            // message or "Connection refused" sets it to false.
            mHasNoConnection = message != null && (message.contains("resolve host") || message.contains("timed out"));
            if (!mCanceled) {
                mRequestListener.notifyHttpRequestFailed();
            }
            log.warning("IOException while performing a web request: " + message);
            onFailure();
        } catch (final IllegalStateException e) {
            if (!mCanceled) {
                mRequestListener.notifyHttpRequestFailed();
            }
            log.warning("IllegalStateException while performing a web request: " + e.getMessage());
        } catch (final XmlPullParserException e) {
            if (!mCanceled) {
                mRequestListener.notifyHttpRequestFailed();
            }
            log.warning("XmlPullParserException while performing a web request: " + e.getMessage());
        } catch (final OutOfMemoryError e) {
            if (!mCanceled) {
                mRequestListener.notifyHttpRequestFailed();
            }
            log.warning("OutOfMemoryError while performing a web request: " + e.getMessage());
            onFailure();
        }
    }

    /**
     * Turns the raw body into T. Any XmlPullParserException or IOException thrown here becomes a
     * failure callback in doRequestAndNotifyListener.
     */
    protected abstract T doExtractResponse(InputStream inputStream) throws XmlPullParserException, IOException;

    /**
     * A later call with the same key replaces the earlier value, which is how SessionToken gets
     * updated.
     */
    protected void setPostData(final String key, final String value) {
        mPostData.put(key, value);
    }

    protected String getPostData(final String key) {
        return mPostData.get(key);
    }

    private HttpPost createHttpPost(final String serverUrl) throws UnsupportedEncodingException {
        // Hashtable methods lock the table itself, so holding that lock keeps setPostData calls on
        // other threads out while HttpUtils reads the fields.
        synchronized (mPostData) {
            return HttpUtils.createHttpPost(serverUrl, mPostData);
        }
    }

    /**
     * Writes the concrete class name under Class, followed by each post field. A JSONException is
     * logged and yields null.
     */
    public JSONObject serialize() {
        JSONObject retVal;
        try {
            retVal = new JSONObject();
            retVal.put("Class", getClass().getName());
            for (final Map.Entry<String, String> pair : mPostData.entrySet()) {
                retVal.put(pair.getKey(), pair.getValue());
            }
        } catch (final JSONException e) {
            log.severe(e.getMessage());
            retVal = null;
        }
        return retVal;
    }

    /**
     * Loads the named class and creates it with its no-argument constructor, so fields set in
     * constructors, such as Action, are then overwritten by every stored key except Class.
     */
    public static BaseRequest<?> deserialize(final JSONObject jsonObject) {
        try {
            final Class<?> clazz = Class.forName(jsonObject.getString("Class"));
            // Class.newInstance needs an accessible no-argument constructor; otherwise the
            // exception is logged below and null is returned.
            final BaseRequest<?> retVal = (BaseRequest<?>) clazz.newInstance();
            for (final Iterator<String> iterator = jsonObject.keys(); iterator.hasNext(); ) {
                final String key = iterator.next();
                if (!key.equals("Class")) {
                    retVal.setPostData(key, jsonObject.getString(key));
                }
            }
            return retVal;
        } catch (final IllegalAccessException e) {
            log.severe(e.getMessage());
        } catch (final InstantiationException e) {
            log.severe(e.getMessage());
        } catch (final ClassNotFoundException e) {
            log.severe(e.getMessage());
        } catch (final JSONException e) {
            log.severe(e.getMessage());
        }
        // Reached only after one of the caught exceptions, so callers must handle null.
        return null;
    }

    /**
     * Joins key=value pairs with & in Hashtable enumeration order rather than insertion order. For
     * example, the result may be Action=GetDashboard&CustomerId=5 or the reverse.
     */
    @Override
    public String toString() {
        final StringBuilder retVal = new StringBuilder();
        final Enumeration<String> postDataKeys = mPostData.keys();
        boolean isFirst = true;
        while (postDataKeys.hasMoreElements()) {
            final String postDataKey = postDataKeys.nextElement();
            if (isFirst) {
                isFirst = false;
            } else {
                retVal.append("&");
            }
            retVal.append(postDataKey);
            retVal.append("=");
            // Only the Password value is masked, with seven asterisks.
            if (postDataKey.equals("Password")) {
                retVal.append("*******");
            } else {
                retVal.append(mPostData.get(postDataKey));
            }
        }
        return retVal.toString();
    }
}
