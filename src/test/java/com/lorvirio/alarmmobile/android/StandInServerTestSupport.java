package com.lorvirio.alarmmobile.android;

import com.lorvirio.alarmmobile.android.util.StringUtils;
import com.lorvirio.alarmmobile.android.webservice.client.RequestProcessor;
import com.lorvirio.alarmmobile.android.webservice.request.BaseRequest;
import com.lorvirio.alarmmobile.android.webservice.request.RequestFactory;
import com.lorvirio.alarmmobile.android.webservice.request.RequestListener;
import com.lorvirio.alarmmobile.android.webservice.response.LoginNewResponse;
import com.lorvirio.alarmmobile.standin.StandInServer;
import com.lorvirio.alarmmobile.standin.State;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Shared set-up for tests that talk to the stand-in web service through the app's own requests.
 *
 * One server runs per JVM (per Robolectric sandbox class loader, which all tests with the default
 * configuration share), started lazily on a free port of 127.0.0.1. {@link #start()} must run
 * before the app's AlarmMobile is created, as the app builds its RequestProcessor from
 * AlarmMobileSettings.getServerUrl() in onCreate: call it from a static {@code @BeforeClass}
 * method, which Robolectric runs before it creates the application for the first test.
 */
public final class StandInServerTestSupport {

    /**
     * Credentials of the account that loginDemo() uses and that the thermostat helpers below look
     * customer 1001 up under.
     */
    public static final String DEMO_USERNAME = "demo";
    public static final String DEMO_PASSWORD = "demo1234";

    /** Longest wait for one request's answer. */
    public static final long TIMEOUT_MILLIS = 15000;

    /**
     * Set once by start() under the class lock and never cleared, so every test class in the JVM
     * shares one server and one State.
     */
    private static StandInServer sServer;

    private StandInServerTestSupport() {
    }

    /** Starts the server once and points the app at it (system property alarmmobile.baseUrl). */
    public static synchronized StandInServer start() {
        // Only the first call starts the server; later calls return the same instance, so every
        // test class may call start() from its own @BeforeClass.
        if (sServer == null) {
            System.setProperty("java.awt.headless", "true");
            try {
                // Port 0 lets the system pick a free port; getBaseUrl() then carries the port that
                // was actually bound.
                sServer = StandInServer.start(0);
            } catch (IOException e) {
                // Wrapped as an unchecked exception, so @BeforeClass methods need no throws clause
                // and the whole test class fails before any test runs.
                throw new IllegalStateException("Could not start the stand-in server", e);
            }
            // Set only after a successful start, so the property never names a server that failed
            // to come up.
            System.setProperty("alarmmobile.baseUrl", sServer.getBaseUrl());
        }
        return sServer;
    }

    public static String baseUrl() {
        return start().getBaseUrl();
    }

    /** The server's state; hold its lock while changing it. */
    public static State state() {
        return start().getState();
    }

    /** A customer of the server's state, e.g. 1001 "Main House" of the demo account. */
    public static State.Customer customer(String username, int customerId) {
        State state = state();
        synchronized (state) {
            // The lock is held during the lookup so a server request thread cannot change the maps
            // mid-read; an unknown username makes accounts.get return null and ends in a
            // NullPointerException.
            return state.accounts.get(username).customer(customerId);
        }
    }

    /** The thermostat of that id of 1001 "Main House" of the demo account. */
    public static State.Thermostat thermostat(int id) {
        // Locks the same object that customer() locks, and Java monitors are reentrant, so the
        // nested lock there does not block. The thermostat returned is the live object, so callers
        // still lock state() to change it.
        synchronized (state()) {
            for (State.Thermostat t : customer(DEMO_USERNAME, 1001).thermostats) {
                if (t.id == id) {
                    return t;
                }
            }
        }
        // Thrown only after the loop has found no thermostat of unit 1001 with that id.
        throw new AssertionError("No thermostat " + id);
    }

    /** Makes the server's session of that token older than the session timeout, so its next request expires it. */
    public static void expireSession(String token) {
        State state = state();
        synchronized (state) {
            // lastUsed moves back by the timeout plus one second: with a timeout of 600000 ms, a
            // session last used at t becomes t - 601000. That stays past the limit even if some
            // time passes before the next request. An unknown token gives a NullPointerException.
            state.sessions.get(token).lastUsed -= state.sessionTimeoutMillis + 1000;
        }
    }

    public static AlarmMobile application() {
        // The cast needs the test's application class to be AlarmMobile; any other class fails
        // with a ClassCastException.
        return (AlarmMobile) RuntimeEnvironment.getApplication();
    }

    /** The processor the app made in AlarmMobile.onCreate, checked to point at the stand-in. */
    public static RequestProcessor requestProcessor() {
        String baseUrl = baseUrl();
        if (!AlarmMobileSettings.aboutUrl.startsWith(baseUrl)) {
            throw new IllegalStateException("AlarmMobileSettings was loaded before StandInServerTestSupport.start();"
                    + " call start() from a @BeforeClass method");
        }
        return application().getRequestProcessor();
    }

    /**
     * Queues the request on the app's processor and waits (bounded) for its listener. Returns the
     * parsed response, or fails when the request reports a failure or the time runs out.
     */
    public static <T> T send(BaseRequest<T> request) {
        // One-element arrays let the anonymous listener write results that the waiting thread
        // reads. countDown before await returns true makes those writes visible to this thread.
        final Object[] result = new Object[1];
        final boolean[] failed = new boolean[1];
        final CountDownLatch done = new CountDownLatch(1);
        request.setListener(new RequestListener<T>() {
            @Override
            public void notifyHttpRequestComplete(T response) {
                result[0] = response;
                done.countDown();
            }

            @Override
            public void notifyHttpRequestFailed() {
                failed[0] = true;
                done.countDown();
            }
        });
        // Queued only after the listener is attached, so even an immediate answer reaches it.
        requestProcessor().queueRequest(request);

        long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
        try {
            // Waits in 20 ms slices instead of once for the whole timeout, so the main looper can
            // be idled between slices; with 15000 ms that is roughly 750 rounds before giving up.
            while (!done.await(20, TimeUnit.MILLISECONDS)) {
                if (System.currentTimeMillis() > deadline) {
                    throw new AssertionError("No answer within " + TIMEOUT_MILLIS + " ms: " + request);
                }
                // Anything the app posted to the main looper (the processor's retry handler) runs here.
                ShadowLooper.idleMainLooper();
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag before failing, so the runner can still see that the
            // thread was interrupted.
            Thread.currentThread().interrupt();
            throw new AssertionError("Interrupted waiting for " + request);
        }
        // Checked before the result is read, so a failure is never mistaken for a null response.
        if (failed[0]) {
            throw new AssertionError("Request failed: " + request);
        }
        // The cast holds because only notifyHttpRequestComplete(T) writes result[0].
        @SuppressWarnings("unchecked")
        T response = (T) result[0];
        return response;
    }

    /** Sends LoginNew as the app builds it (RequestFactory) and returns the parsed answer. */
    public static LoginNewResponse sendLogin(String username, String password) {
        AlarmMobile app = application();
        // Built through RequestFactory with the app's own version code and culture string, so the
        // server receives what the app itself would send.
        return send(RequestFactory.createLoginRequest(app, app.getVersionCode(), StringUtils.buildCultureString(app),
                username, password, false));
    }

    /**
     * Logs in and keeps the session as the app's login sequence does: the session token on the
     * processor, the default customer in the session info. Returns the login answer (session
     * token: getSessionToken(), customer id: getDefaultCustomerId()).
     */
    public static LoginNewResponse login(String username, String password) {
        LoginNewResponse response = sendLogin(username, password);
        // Any result other than 0 means the server refused the login; failing here stops later
        // requests from running without a session.
        if (response.getLoginResult() != 0) {
            throw new AssertionError("Login of " + username + " failed with result " + response.getLoginResult());
        }
        // Token first, then customer id, so requests queued afterwards carry both, as they do
        // after the app's own login.
        requestProcessor().setSessionToken(response.getSessionToken());
        application().getSessionInfoAdapter().setCustomerId(response.getDefaultCustomerId());
        return response;
    }

    /** {@link #login} as the demo account (customers 1001, 1002, 1003; 1001 is the default). */
    public static LoginNewResponse loginDemo() {
        return login(DEMO_USERNAME, DEMO_PASSWORD);
    }
}
