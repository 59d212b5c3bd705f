/*
 * Sends the web-service calls as UTF-8 form POSTs over one of two lazily built, pooled Apache
 * HttpClient instances, and returns responses whose bodies are already held in memory. A caller
 * builds the request with createHttpPost, then passes it to executeHttpRequest, which picks the
 * read timeout by the synchronous flag and the client by the https flag. The two clients are
 * static and shared by all threads; their getters are synchronized, so each client is built once.
 * Both clients turn off content decompression, so the returned bytes stay as sent.
 */
package com.lorvirio.alarmmobile.android.util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Builds the form POST every web-service request sends and executes it on a shared HTTP client.
 *
 * Responses are handed back exactly as the server sent them: the client does not ask for or undo
 * any Content-Encoding, because the requests read the gzip (or raw frame) bytes themselves. The
 * body is read into memory before this returns, so the connection goes back to the pool even when
 * a parser stops before the end of the stream.
 */
public class HttpUtils {
    private static final Logger log = Logger.getLogger(HttpUtils.class.getCanonicalName());

    /**
     * Time to establish a connection, the same as the camera connections use.
     */
    private static final int CONNECTION_TIMEOUT_MS = 20000;

    /**
     * Longest wait for data on a queued request.
     */
    private static final int SOCKET_TIMEOUT_MS = 30000;

    /**
     * Synchronous requests are the polling calls (GetArmingStatesWithPolling,
     * GetWaterListWithPolling): the server holds them open until the devices reach the desired
     * state, so they may wait much longer for the answer.
     */
    private static final int SYNCHRONOUS_SOCKET_TIMEOUT_MS = 120000;

    /**
     * Queued requests run one at a time, but synchronous requests each run on their own thread at
     * the same time.
     */
    private static final int MAX_CONNECTIONS_PER_ROUTE = 10;
    /**
     * These limits apply to each client separately, since every client gets its own connection
     * manager.
     */
    private static final int MAX_CONNECTIONS_TOTAL = 20;

    /**
     * The connection request timeout bounds the wait for a free pooled connection, so a full pool
     * fails after 20 s instead of blocking.
     */
    private static final RequestConfig DEFAULT_REQUEST_CONFIG = RequestConfig.custom()
            .setConnectTimeout(CONNECTION_TIMEOUT_MS)
            .setConnectionRequestTimeout(CONNECTION_TIMEOUT_MS)
            .setSocketTimeout(SOCKET_TIMEOUT_MS)
            .build();

    /**
     * Copied, so it keeps both connect timeouts and differs only in the 120 s read timeout.
     */
    private static final RequestConfig SYNCHRONOUS_REQUEST_CONFIG = RequestConfig.copy(DEFAULT_REQUEST_CONFIG)
            .setSocketTimeout(SYNCHRONOUS_SOCKET_TIMEOUT_MS)
            .build();

    /**
     * One client for plain http and one for https, each made on first use. The TLS set-up is only
     * done when an https URL is used.
     */
    private static CloseableHttpClient sHttpClient;
    /**
     * Read and written only inside the synchronized getters, which guard the lazy creation.
     */
    private static CloseableHttpClient sHttpsClient;

    /**
     * Builds a POST to the url whose body is the post data as an application/x-www-form-urlencoded
     * form, encoded as UTF-8.
     */
    public static HttpPost createHttpPost(String url, Hashtable<String, String> postData) throws UnsupportedEncodingException {
        // Hashtable iteration order is not defined, so the order of fields in the body is not
        // fixed; an empty table gives an empty body.
        final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(postData.size());

        for (final Map.Entry<String, String> entry : postData.entrySet()) {
            nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }

        final HttpPost httpPost = new HttpPost(url);
        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

        return httpPost;
    }

    /**
     * Executes the POST and returns the response with its body already read into memory.
     *
     * @param httpPost    the request to send
     * @param https       true when the URL uses https
     * @param synchronous true for the long polling requests, which get the longer read timeout
     * @throws IOException when the request fails, times out (the message then contains "timed
     *                     out"), or the server answers with a status other than 2xx
     */
    public static HttpResponse executeHttpRequest(HttpPost httpPost, boolean https, boolean synchronous) throws IOException {
        // A config set on the request replaces the client's default config for this call only.
        httpPost.setConfig(synchronous ? SYNCHRONOUS_REQUEST_CONFIG : DEFAULT_REQUEST_CONFIG);

        final CloseableHttpClient client = https ? getHttpsClient() : getHttpClient();
        // Connection failures and timeouts propagate from here as IOException, before any status
        // is looked at.
        final CloseableHttpResponse response = client.execute(httpPost);

        try {
            final int statusCode = response.getStatusLine().getStatusCode();
            final HttpEntity entity = response.getEntity();

            // The body of a non-2xx reply is drained first, so the connection can be reused before
            // the status is reported.
            if (statusCode < 200 || statusCode > 299) {
                EntityUtils.consumeQuietly(entity);
                throw new IOException("Server returned HTTP status " + statusCode);
            }

            if (entity == null) {
                throw new IOException("Server returned no content");
            }

            // Reading the whole body here lets the close below hand the connection back while the
            // caller still has the bytes; only the content type is carried over to the new entity.
            final ByteArrayEntity bufferedEntity = new ByteArrayEntity(EntityUtils.toByteArray(entity));
            bufferedEntity.setContentType(entity.getContentType());
            response.setEntity(bufferedEntity);
        } finally {
            // Runs on every path, including the thrown errors, so no pooled connection is left
            // leased.
            response.close();
        }

        return response;
    }

    /**
     * Registers only the http scheme, so https URLs must go through getHttpsClient.
     */
    private static synchronized CloseableHttpClient getHttpClient() {
        if (sHttpClient == null) {
            log.fine("Creating http client");

            final Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
                    .register("http", PlainConnectionSocketFactory.getSocketFactory())
                    .build();

            sHttpClient = createClient(registry);
        }

        return sHttpClient;
    }

    /**
     * @throws IOException when the TLS classes cannot be set up. HttpClient's TLS factory needs
     *                     its own org.apache.http.conn.ssl classes; where an older copy of that
     *                     package comes first on the class path (the Android framework jar has
     *                     one), it fails with a LinkageError, which is reported as a failed
     *                     request here instead of ending the request thread.
     */
    private static synchronized CloseableHttpClient getHttpsClient() throws IOException {
        // Both getters lock the class, so the first caller builds the client and later callers get
        // the same instance.
        if (sHttpsClient == null) {
            log.fine("Creating https client");

            final SSLConnectionSocketFactory sslSocketFactory;
            try {
                // The default TLS factory checks the server certificate and host name.
                sslSocketFactory = SSLConnectionSocketFactory.getSocketFactory();
            } catch (LinkageError e) {
                // The LinkageError text is kept in the message; a later call tries the set-up
                // again because the field stays null.
                throw new IOException("Could not set up TLS: " + e);
            }

            // This client also registers http, so it can serve either scheme.
            final Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
                    .register("http", PlainConnectionSocketFactory.getSocketFactory())
                    .register("https", sslSocketFactory)
                    .build();

            sHttpsClient = createClient(registry);
        }

        return sHttpsClient;
    }

    private static CloseableHttpClient createClient(Registry<ConnectionSocketFactory> registry) {
        // Each client owns this pool, sized by the limits above instead of the manager's defaults.
        final PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager(registry);
        connectionManager.setDefaultMaxPerRoute(MAX_CONNECTIONS_PER_ROUTE);
        connectionManager.setMaxTotal(MAX_CONNECTIONS_TOTAL);

        // Content compression stays off: a Content-Encoding header must not make the client
        // inflate a body that the request inflates itself.
        return HttpClientBuilder.create()
                .setConnectionManager(connectionManager)
                .setDefaultRequestConfig(DEFAULT_REQUEST_CONFIG)
                .disableContentCompression()
                .build();
    }
}
