package com.lorvirio.alarmmobile.android;

import com.lorvirio.alarmmobile.android.webservice.request.LocksListRequest;
import com.lorvirio.alarmmobile.android.webservice.response.GetLocksListResponse;
import com.lorvirio.alarmmobile.android.webservice.response.LoginNewResponse;
import com.lorvirio.alarmmobile.standin.State;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Login and session expiry through the app's requests, RequestProcessor and parsers, answered by
 * the stand-in web service.
 */
@RunWith(RobolectricTestRunner.class)
public class WebServiceSessionTest {

    @BeforeClass
    public static void startServer() {
        StandInServerTestSupport.start();
    }

    @Test
    public void loginWithRightPasswordGivesSessionToken() {
        LoginNewResponse response = StandInServerTestSupport.sendLogin("demo", "demo1234");

        assertEquals(0, response.getLoginResult());
        assertEquals(1001, response.getDefaultCustomerId());
        assertFalse(response.isChallengeCodeRequired());
        State state = StandInServerTestSupport.state();
        synchronized (state) {
            assertTrue(state.sessions.containsKey(response.getSessionToken()));
        }
    }

    @Test
    public void loginWithWrongPasswordGivesBadCredentials() {
        LoginNewResponse response = StandInServerTestSupport.sendLogin("demo", "wrong-password");

        assertEquals(1, response.getLoginResult());
    }

    @Test
    public void expiredSessionTokenGivesTokenStatusOne() {
        String token = StandInServerTestSupport.loginDemo().getSessionToken();
        State state = StandInServerTestSupport.state();
        synchronized (state) {
            state.sessions.get(token).lastUsed -= state.sessionTimeoutMillis + 1000;
        }

        GetLocksListResponse response = StandInServerTestSupport.send(new LocksListRequest(1001));

        assertEquals(1, response.getTokenStatus());
    }
}
