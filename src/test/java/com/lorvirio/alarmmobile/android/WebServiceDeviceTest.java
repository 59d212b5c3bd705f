package com.lorvirio.alarmmobile.android;

import com.lorvirio.alarmmobile.android.webservice.request.GarageDoorsListRequest;
import com.lorvirio.alarmmobile.android.webservice.request.GetArmingStatesWithPollingRequest;
import com.lorvirio.alarmmobile.android.webservice.request.GetWaterListRequest;
import com.lorvirio.alarmmobile.android.webservice.request.LightGroupCommand;
import com.lorvirio.alarmmobile.android.webservice.request.LightsListRequest;
import com.lorvirio.alarmmobile.android.webservice.request.LockUnlockLocksRequest;
import com.lorvirio.alarmmobile.android.webservice.request.LocksListRequest;
import com.lorvirio.alarmmobile.android.webservice.request.OpenCloseGarageDoorsRequest;
import com.lorvirio.alarmmobile.android.webservice.request.OpenCloseWaterValvesRequest;
import com.lorvirio.alarmmobile.android.webservice.request.SecuritySystemListRequest;
import com.lorvirio.alarmmobile.android.webservice.request.SendMultipleArmingCommandsRequest;
import com.lorvirio.alarmmobile.android.webservice.request.SetThermostatModeRequest;
import com.lorvirio.alarmmobile.android.webservice.request.SingleLightCommandWithDimming;
import com.lorvirio.alarmmobile.android.webservice.request.ThermostatsListRequest;
import com.lorvirio.alarmmobile.android.webservice.request.TurnLightsOnOffWithDimmingRequest;
import com.lorvirio.alarmmobile.android.webservice.request.VideoFrameRequest;
import com.lorvirio.alarmmobile.android.webservice.response.ArmingStateItem;
import com.lorvirio.alarmmobile.android.webservice.response.BaseResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GarageDoorItem;
import com.lorvirio.alarmmobile.android.webservice.response.GetLightsListResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetThermostatsListResponse;
import com.lorvirio.alarmmobile.android.webservice.response.LightGroupItem;
import com.lorvirio.alarmmobile.android.webservice.response.LightItem;
import com.lorvirio.alarmmobile.android.webservice.response.LockItem;
import com.lorvirio.alarmmobile.android.webservice.response.ThermostatItem;
import com.lorvirio.alarmmobile.android.webservice.response.VideoFrameResponse;
import com.lorvirio.alarmmobile.android.webservice.response.WaterValveItem;
import com.lorvirio.alarmmobile.standin.State;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Device commands of the demo account's "Main House" (1001), each followed by the request that
 * reads the state back, and one raw video frame; all through the app's requests, RequestProcessor
 * and parsers. Each test first puts its device in a known state on the server, so the order of
 * tests (which share one server) does not matter.
 */
@RunWith(RobolectricTestRunner.class)
public class WebServiceDeviceTest {

    private static final int CUSTOMER_ID = 1001;

    private State mState;
    private State.Customer mCustomer;

    @BeforeClass
    public static void startServer() {
        StandInServerTestSupport.start();
    }

    @Before
    public void logIn() {
        StandInServerTestSupport.loginDemo();
        mState = StandInServerTestSupport.state();
        mCustomer = StandInServerTestSupport.customer("demo", CUSTOMER_ID);
    }

    @Test
    public void armAwayThenPollingReadsArmedAway() {
        synchronized (mState) {
            mCustomer.partitions.get(0).armingState = 1;
        }

        // As SecurityFragment: the command (1 = arm away), the synchronous polling request for the
        // state it leads to (3 = armed away), then the security system list.
        assertOk(StandInServerTestSupport.send(new SendMultipleArmingCommandsRequest(CUSTOMER_ID, ids(1), 1)));
        assertTrue(StandInServerTestSupport.send(new GetArmingStatesWithPollingRequest(CUSTOMER_ID, ids(1), 3))
                .getPollingSucceeded());
        ArmingStateItem partition = StandInServerTestSupport.send(new SecuritySystemListRequest(CUSTOMER_ID))
                .getArmingStateItems().get(0);

        assertEquals(1, partition.getPartition());
        assertEquals(3, partition.getArmingState());
    }

    @Test
    public void unlockThenLocksListReadsUnlocked() {
        synchronized (mState) {
            mCustomer.locks.get(0).status = 2;
        }

        assertOk(StandInServerTestSupport.send(new LockUnlockLocksRequest(CUSTOMER_ID, ids(11), 3)));
        ArrayList<LockItem> locks = StandInServerTestSupport.send(new LocksListRequest(CUSTOMER_ID)).getLocksList();

        for (LockItem lock : locks) {
            assertEquals(lock.getLockName(), lock.getLockId() == 11 ? 3 : 2, lock.getLockStatus());
        }
    }

    @Test
    public void openThenGarageDoorListReadsOpen() {
        synchronized (mState) {
            mCustomer.garageDoors.get(0).status = 2;
        }

        assertOk(StandInServerTestSupport.send(new OpenCloseGarageDoorsRequest(CUSTOMER_ID, ids(21), 3)));
        GarageDoorItem door = StandInServerTestSupport.send(new GarageDoorsListRequest(CUSTOMER_ID))
                .getGarageDoorsList().get(0);

        assertEquals(21, door.getGarageDoorId());
        assertEquals(3, door.getGarageDoorStatus());
    }

    @Test
    public void dimThenLightsListReadsLevel() {
        synchronized (mState) {
            mCustomer.lights.get(1).level = 0;
        }

        ArrayList<SingleLightCommandWithDimming> commands = new ArrayList<SingleLightCommandWithDimming>();
        commands.add(new SingleLightCommandWithDimming(32, 40));
        assertOk(StandInServerTestSupport.send(
                new TurnLightsOnOffWithDimmingRequest(CUSTOMER_ID, commands, new ArrayList<LightGroupCommand>())));
        GetLightsListResponse lights = StandInServerTestSupport.send(new LightsListRequest(CUSTOMER_ID));

        LightItem kitchen = findLight(lights.getGroupsList(), 32);
        assertNotNull(kitchen);
        assertEquals(40, kitchen.getLightLevel());
        assertEquals(1, kitchen.getLastCommand());
    }

    @Test
    public void setCoolModeThenThermostatsListReadsIt() {
        synchronized (mState) {
            mCustomer.thermostats.get(0).mode = 1;
            mCustomer.thermostats.get(0).coolSetpoint = 76;
        }

        // Mode 2 (cool), programming mode 0, cool set point 74.
        assertOk(StandInServerTestSupport.send(new SetThermostatModeRequest(CUSTOMER_ID, 41, 2, 0, 74)));
        GetThermostatsListResponse list = StandInServerTestSupport.send(new ThermostatsListRequest(CUSTOMER_ID, false));

        ThermostatItem hallway = list.getThermostatsMap().get(41);
        assertEquals(2, hallway.getTemperatureMode());
        assertEquals(74.0, hallway.getAcSetBack(), 0.0);
    }

    @Test
    public void closeValveThenWaterListReadsClosed() {
        synchronized (mState) {
            mCustomer.valves.get(0).status = 3;
        }

        assertOk(StandInServerTestSupport.send(new OpenCloseWaterValvesRequest(CUSTOMER_ID, ids(101), 2)));
        WaterValveItem valve = StandInServerTestSupport.send(new GetWaterListRequest(CUSTOMER_ID))
                .getWaterValvesList().get(0);

        assertEquals(101, valve.getWaterId());
        assertEquals(2, valve.getWaterStatus());
    }

    @Test
    public void videoFrameGivesJpegPayload() {
        VideoFrameResponse frame = StandInServerTestSupport.send(
                new VideoFrameRequest(CUSTOMER_ID, "00:11:22:33:44:55", 1, 1));

        assertOk(frame);
        assertEquals("camera request status", 0, frame.getCameraRequestStatus());
        byte[] bytes = frame.getRawBytes();
        assertTrue(bytes.length > 4);
        // A whole JPEG: start-of-image and end-of-image markers.
        assertEquals(0xFFD8, ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF));
        assertEquals(0xFFD9, ((bytes[bytes.length - 2] & 0xFF) << 8) | (bytes[bytes.length - 1] & 0xFF));
    }

    private static void assertOk(BaseResponse response) {
        assertEquals("token status", 0, response.getTokenStatus());
    }

    private static ArrayList<Integer> ids(Integer... ids) {
        return new ArrayList<Integer>(Arrays.asList(ids));
    }

    /** The light with the id in the groups or their nested groups, or null. */
    private static LightItem findLight(ArrayList<LightGroupItem> groups, int lightId) {
        for (LightGroupItem group : groups) {
            if (group.getLights() != null) {
                for (LightItem light : group.getLights()) {
                    if (light.getLightId() == lightId) {
                        return light;
                    }
                }
            }
            LightItem found = group.getGroups() == null ? null : findLight(group.getGroups(), lightId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
