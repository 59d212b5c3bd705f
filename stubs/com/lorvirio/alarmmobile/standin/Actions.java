/*
 * Stand-in for the request handling of the home-security web service: one handler per Action of
 * the app's protocol, answering in the framing and XML shape the app's parsers read, from
 * the in-memory State.
 */
package com.lorvirio.alarmmobile.standin;

import com.lorvirio.alarmmobile.standin.State.Account;
import com.lorvirio.alarmmobile.standin.State.Camera;
import com.lorvirio.alarmmobile.standin.State.Card;
import com.lorvirio.alarmmobile.standin.State.Clip;
import com.lorvirio.alarmmobile.standin.State.Customer;
import com.lorvirio.alarmmobile.standin.State.Event;
import com.lorvirio.alarmmobile.standin.State.GarageDoor;
import com.lorvirio.alarmmobile.standin.State.GeoFence;
import com.lorvirio.alarmmobile.standin.State.ImageSensor;
import com.lorvirio.alarmmobile.standin.State.Light;
import com.lorvirio.alarmmobile.standin.State.LightGroup;
import com.lorvirio.alarmmobile.standin.State.Lock;
import com.lorvirio.alarmmobile.standin.State.Meter;
import com.lorvirio.alarmmobile.standin.State.Partition;
import com.lorvirio.alarmmobile.standin.State.Pet;
import com.lorvirio.alarmmobile.standin.State.PetFence;
import com.lorvirio.alarmmobile.standin.State.PhoneTracker;
import com.lorvirio.alarmmobile.standin.State.PushSettings;
import com.lorvirio.alarmmobile.standin.State.RecordingSchedule;
import com.lorvirio.alarmmobile.standin.State.RemoteSensor;
import com.lorvirio.alarmmobile.standin.State.Schedule;
import com.lorvirio.alarmmobile.standin.State.Sensor;
import com.lorvirio.alarmmobile.standin.State.Session;
import com.lorvirio.alarmmobile.standin.State.Thermostat;
import com.lorvirio.alarmmobile.standin.State.ThermostatSetting;
import com.lorvirio.alarmmobile.standin.State.Transition;
import com.lorvirio.alarmmobile.standin.State.WaterDevice;
import com.lorvirio.alarmmobile.standin.State.WellnessBehavior;
import com.lorvirio.alarmmobile.standin.State.WellnessSensor;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

/**
 * Answers one request: {@link #handle} takes the form fields and gives the response body (gzip XML,
 * or the raw frame for the seven raw actions). Everything runs under the State's lock.
 */
public class Actions {

    /** Actions whose answer is the raw frame: LE int32 XML length, XML, payload. */
    private static final Set<String> RAW = new HashSet<String>(Arrays.asList("GetRawVideoFrame",
            "GetCameraPreviewImage", "GetSavedClip", "GetSavedClipThumbnail", "GetImageSensorFrame", "GetPetImage",
            "GetEnergyUsageGraph"));

    /** Actions authenticated by the geofence password instead of a session. */
    private static final Set<String> GEOFENCE = new HashSet<String>(Arrays.asList("GetAllFences", "FenceCrossed",
            "PauseUnpauseTracking"));

    /** Actions a session may send before its two-factor code is accepted. */
    private static final Set<String> TFA = new HashSet<String>(Arrays.asList("SendTwoFactorCode",
            "SubmitTwoFactorChallengeCode"));

    /**
     * Header element of each action and the attributes its parser requires, for answers that carry
     * only a status (expired session, missing permission). "+name" adds an empty container the app
     * reads even then.
     */
    private static final String[] HEADERS = {
        "AddEditFence r", "CenterCamera r crs=0", "DeleteFence r", "DeleteImageSensorEvent r ises=1",
        "DeleteSavedClips r", "EnableDisableRecordingSchedule r s=false", "FenceCrossed r", "GetAllFences gafr +gfl",
        "GetAllFencesForCustomer gaffcr +gfl", "GetArmingStatesWithPolling gaswpr pt=0", "GetCameraList clr",
        "GetCameraPreviewImage r", "GetDashboard gdr pt=0 mit=0 mat=0 wu=1 du=1",
        "GetDealerBranding r pc=-1 albc=0 albbc=0 did=0 hc=0", "GetDeviceList dlr pt=0", "GetEnergyUsageGraph gegrwi",
        "GetEventHistory ehr", "GetGarageDoorList gdlr", "GetGeoLocationSettings r", "GetImageSensorCameraList isclr riu=0",
        "GetImageSensorFrame r ises=1", "GetLightsList llr", "GetLocksList llr", "GetPetImage r", "GetPets gpr",
        "GetPowerMeterList gpmlr", "GetPowerOutageData r la=0 lo=0 p=0 r=0", "GetPowerOutageRadii gporr",
        "GetPushNotificationSettings r npb=0", "GetRawVideoFrame r crs=0", "GetRecordingSchedules rsr",
        "GetSavedClip scrwc", "GetSavedClipThumbnail gsctrwt", "GetSavedClipsHistory schr", "GetSecuritySystemList sslr pt=0",
        "GetThermostatSchedules gtschr did=0 tm=0", "GetThermostatSettings gtsetr did=0", "GetThermostatsListNew gtlr",
        "GetWaterList wlr", "GetWaterListWithPolling gwlwpr", "GetWebViewUrl r", "GetWellnessActivityData war",
        "GetWellnessBehaviorData wbr", "ImageSensorPeek r ispr=1", "ImageSensorUpload r ises=1", "LocatePets lpsr",
        "LockUnlockLocks r", "LoginNew lnr cvs=0 dcid=0 +cpl", "LoginWithSession lwsr lr=2", "NameSavedClip r",
        "OpenCloseGarageDoors r", "OpenCloseWaterValves r", "PanTiltPreset r crs=0", "PausePushNotifications r",
        "PauseUnpauseTracking r", "ProtectSavedClips r", "RecordNow r crs=0", "RefreshLoginParameters rlpr dcid=0 +cpl",
        "ReviewThisApp r", "SOLAR SolarResponse", "SeamlessLoginNew slnr cvs=0 dcid=0 +cpl",
        "SendMultipleArmingCommands r", "SendTwoFactorCode r tfas=3", "SetCameraResolution r crs=0",
        "SetDashboardCardSettings r", "SetPetSettings spsr", "SetThermostatFanMode r did=0", "SetThermostatMode r did=0",
        "SetThermostatSchedules stsr did=0", "SetThermostatSettings r did=0", "SetThermostatTemperatureSensors r",
        "StartPetTracking srpt", "StartTrackingPhone r", "StopPetTracking sppt", "SubmitTwoFactorChallengeCode r tfas=3",
        "SubscribeToPushNotifications r", "TurnLightsOnOffWithDimming r", "UpdatePushDeviceToken r",
    };

    private static final Map<String, String[]> HEADER_BY_ACTION = new HashMap<String, String[]>();

    static {
        for (String line : HEADERS) {
            String[] parts = line.split(" ");
            HEADER_BY_ACTION.put(parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        }
    }

    /** Wrong two-factor codes in a row that lock two-factor authentication out. */
    static final int TFA_ATTEMPTS = 3;

    /** Time after which a requested image upload is done. */
    private static final long UPLOAD_MILLIS = 2000;

    /** Time after which the fix asked for by LocatePets comes in. */
    private static final long LOCATE_MILLIS = 2000;

    private static final int PRIMARY_COLOR = 0x1E5AA8;
    private static final int DEALER_ID = 501;

    private final State mState;
    private final SimpleDateFormat mGmt = format("yyyy-MM-dd'T'HH:mm:ss", "GMT");
    private final SimpleDateFormat mLocal = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    private Map<String, String> mLogos;

    public Actions(State state) {
        mState = state;
    }

    /** The current request: its form fields and what the session check found. */
    private static final class Call {
        final String action;
        final Map<String, String> form;
        final String baseUrl;
        final long now = System.currentTimeMillis();
        Session session;
        Customer customer;

        Call(String action, Map<String, String> form, String baseUrl) {
            this.action = action;
            this.form = form;
            this.baseUrl = baseUrl;
        }

        String s(String name) {
            return form.get(name);
        }

        String s(String name, String otherwise) {
            String value = form.get(name);
            return value != null ? value : otherwise;
        }

        int i(String name, int otherwise) {
            try {
                return Integer.parseInt(form.get(name).trim());
            } catch (RuntimeException e) {
                return (int) d(name, otherwise);
            }
        }

        long l(String name, long otherwise) {
            try {
                return Long.parseLong(form.get(name).trim());
            } catch (RuntimeException e) {
                return otherwise;
            }
        }

        double d(String name, double otherwise) {
            try {
                return Double.parseDouble(form.get(name).trim());
            } catch (RuntimeException e) {
                return otherwise;
            }
        }

        boolean b(String name) {
            return Boolean.parseBoolean(form.get(name));
        }

        boolean has(String name) {
            return form.get(name) != null && form.get(name).length() > 0;
        }

        /** A ';'-separated id list. */
        List<Long> ids(String name) {
            List<Long> ids = new ArrayList<Long>();
            for (String part : s(name, "").split(";")) {
                try {
                    ids.add(Long.parseLong(part.trim()));
                } catch (NumberFormatException e) {
                    // An empty list or a stray separator.
                }
            }
            return ids;
        }
    }

    /**
     * The response body for one request.
     *
     * @param form the form fields, Action among them
     * @param baseUrl the base URL the request came to, ending in '/'
     */
    public byte[] handle(Map<String, String> form, String baseUrl) {
        String action = form.get("Action");
        synchronized (mState) {
            if (action == null || !HEADER_BY_ACTION.containsKey(action)) {
                return gzip(new Xml().leaf("r", "ts", 3));
            }
            Call call = new Call(action, form, baseUrl);
            if (action.equals("LoginNew")) {
                return loginNew(call);
            }
            if (action.equals("SeamlessLoginNew")) {
                return seamlessLoginNew(call);
            }
            if (GEOFENCE.contains(action)) {
                return geofenceAction(call);
            }
            Session session = mState.sessions.get(call.s("SessionToken", ""));
            if (session != null && call.now - session.lastUsed > mState.sessionTimeoutMillis) {
                mState.sessions.remove(session.token);
                session = null;
            }
            if (session == null) {
                return status(action, "ts", 1);
            }
            session.lastUsed = call.now;
            call.session = session;
            call.customer = session.account.customer(call.i("CustomerId", -1));
            if ((session.tfaPending && !TFA.contains(action)) || call.customer == null) {
                return status(action, "ts", 2);
            }
            finishUploads(call.customer, call.now);
            return tokenAction(call);
        }
    }

    /** The answer to a request the server failed on: status 3 in the action's shape. */
    public byte[] serverError(String action) {
        if (!HEADER_BY_ACTION.containsKey(action)) {
            return gzip(new Xml().leaf("r", "ts", 3));
        }
        boolean login = action.equals("LoginNew") || action.equals("SeamlessLoginNew");
        return status(action, GEOFENCE.contains(action) ? "rs" : login ? "lr" : "ts", login ? 2 : 3);
    }

    /** An answer that carries only a status attribute and what the parser requires besides. */
    private static byte[] status(String action, String attribute, int value) {
        String[] header = HEADER_BY_ACTION.get(action);
        List<Object> attributes = new ArrayList<Object>();
        attributes.add(attribute);
        attributes.add(value);
        List<String> containers = new ArrayList<String>();
        for (int i = 1; i < header.length; i++) {
            if (header[i].startsWith("+")) {
                containers.add(header[i].substring(1));
            } else {
                attributes.add(header[i].substring(0, header[i].indexOf('=')));
                attributes.add(header[i].substring(header[i].indexOf('=') + 1));
            }
        }
        Xml x = new Xml().open(header[0], attributes.toArray());
        for (String container : containers) {
            x.leaf(container);
        }
        return RAW.contains(action) ? raw(x, new byte[0]) : gzip(x);
    }

    private byte[] tokenAction(Call c) {
        switch (c.action) {
            case "LoginWithSession": return loginWithSession(c);
            case "RefreshLoginParameters": return refreshLoginParameters(c);
            case "GetDealerBranding": return dealerBranding(c);
            case "SendTwoFactorCode": return sendTwoFactorCode(c);
            case "SubmitTwoFactorChallengeCode": return submitTwoFactorCode(c);
            case "ReviewThisApp": return reviewThisApp(c);
            case "GetDashboard": return dashboard(c);
            case "SetDashboardCardSettings": return setDashboardCards(c);
            case "SOLAR": return solar(c);
            case "GetSecuritySystemList": return securitySystemList(c);
            case "SendMultipleArmingCommands": return arm(c);
            case "GetArmingStatesWithPolling": return armingPoll(c);
            case "GetEventHistory": return eventHistory(c);
            case "GetDeviceList": return deviceList(c);
            case "GetLocksList": return locksList(c);
            case "LockUnlockLocks": return lockUnlock(c);
            case "GetGarageDoorList": return garageDoorList(c);
            case "OpenCloseGarageDoors": return openCloseGarageDoors(c);
            case "GetWaterList": return waterList(c);
            case "OpenCloseWaterValves": return openCloseValves(c);
            case "GetWaterListWithPolling": return waterPoll(c);
            case "GetLightsList": return lightsList(c);
            case "TurnLightsOnOffWithDimming": return turnLights(c);
            case "GetThermostatsListNew": return thermostatsList(c);
            case "SetThermostatMode": return setThermostatMode(c);
            case "SetThermostatFanMode": return setThermostatFanMode(c);
            case "GetThermostatSchedules": return thermostatSchedules(c);
            case "SetThermostatSchedules": return setThermostatSchedules(c);
            case "GetThermostatSettings": return thermostatSettings(c);
            case "SetThermostatSettings": return setThermostatSettings(c);
            case "SetThermostatTemperatureSensors": return setTemperatureSensors(c);
            case "GetCameraList": return cameraList(c);
            case "GetRawVideoFrame": return videoFrame(c);
            case "GetCameraPreviewImage": return previewImage(c);
            case "CenterCamera": return centerCamera(c);
            case "PanTiltPreset": return panTiltPreset(c);
            case "RecordNow": return recordNow(c);
            case "SetCameraResolution": return setCameraResolution(c);
            case "GetRecordingSchedules": return recordingSchedules(c);
            case "EnableDisableRecordingSchedule": return enableRecordingSchedule(c);
            case "GetSavedClipsHistory": return savedClipsHistory(c);
            case "GetSavedClip": return savedClip(c);
            case "GetSavedClipThumbnail": return savedClipThumbnail(c);
            case "NameSavedClip": return nameSavedClip(c);
            case "ProtectSavedClips": return protectSavedClips(c);
            case "DeleteSavedClips": return deleteSavedClips(c);
            case "GetImageSensorCameraList": return imageSensorList(c);
            case "ImageSensorPeek": return imageSensorPeek(c);
            case "ImageSensorUpload": return imageSensorUpload(c);
            case "GetImageSensorFrame": return imageSensorFrame(c);
            case "DeleteImageSensorEvent": return deleteImageSensorEvent(c);
            case "GetPets": return pets(c, "gpr");
            case "LocatePets": return locatePets(c);
            case "StartPetTracking": return petTracking(c, true);
            case "StopPetTracking": return petTracking(c, false);
            case "SetPetSettings": return setPetSettings(c);
            case "GetPetImage": return petImage(c);
            case "GetAllFencesForCustomer": return fencesForCustomer(c);
            case "AddEditFence": return addEditFence(c);
            case "DeleteFence": return deleteFence(c);
            case "GetGeoLocationSettings": return geoLocationSettings(c);
            case "StartTrackingPhone": return startTrackingPhone(c);
            case "GetPushNotificationSettings": return pushSettings(c);
            case "SubscribeToPushNotifications": return subscribePush(c);
            case "UpdatePushDeviceToken": return updatePushToken(c);
            case "PausePushNotifications": return pausePush(c);
            case "GetWebViewUrl": return webViewUrl(c);
            case "GetPowerMeterList": return meterList(c);
            case "GetEnergyUsageGraph": return energyGraph(c);
            case "GetPowerOutageRadii": return outageRadii(c);
            case "GetPowerOutageData": return outageData(c);
            case "GetWellnessBehaviorData": return wellnessBehavior(c);
            case "GetWellnessActivityData": return wellnessActivity(c);
            default: return status(c.action, "ts", 3);
        }
    }

    // ------------------------------------------------------------------ login (2.1)

    private byte[] loginNew(Call c) {
        Account account = mState.accounts.get(c.s("Username", "").toLowerCase());
        if (account == null || !account.password.equals(c.s("Password"))) {
            return status(c.action, "lr", 1);
        }
        if (account.lockedOut) {
            return status(c.action, "lr", 4);
        }
        // A seamless login token only for "Keep me logged in".
        String seamlessToken = null;
        if (c.b("RememberMe")) {
            seamlessToken = mState.newToken();
            mState.seamlessTokens.put(seamlessToken, account);
        }
        return login(c, account, "lnr", seamlessToken);
    }

    private byte[] seamlessLoginNew(Call c) {
        Account account = mState.seamlessTokens.get(c.s("SeamlessLoginToken", ""));
        if (account == null) {
            return status(c.action, "lr", 1);
        }
        if (account.lockedOut) {
            return status(c.action, "lr", 4);
        }
        return login(c, account, "slnr", null);
    }

    /** Opens a session; it waits for the two-factor code unless the device is trusted. */
    private byte[] login(Call c, Account account, String header, String seamlessToken) {
        Session session = new Session();
        session.token = mState.newToken();
        session.account = account;
        session.twoFactorId = c.s("TwoFactorId", "");
        session.tfaPending = account.tfaCode != null && !account.trustedDevices.contains(session.twoFactorId);
        session.lastUsed = c.now;
        mState.sessions.put(session.token, session);
        account.logins++;
        int build = c.i("ApplicationBuildNumber", 0);
        int cvs = build < mState.minimumBuild ? 2 : build < mState.latestBuild ? 1 : 0;
        Xml x = new Xml().open(header, "st", session.token, "lr", 0, "cvs", cvs,
                "nvdu", cvs == 1 || cvs == 2 ? c.baseUrl + "download" : null, "ccr", session.tfaPending,
                "tfait", session.tfaPending ? "Enter the code sent to the phone ending in "
                        + account.phoneNumber.substring(account.phoneNumber.length() - 4) + "." : null,
                "slt", seamlessToken, "hala", account.hasAcceptedLegalAgreements, "dcid", account.customers.get(0).id,
                "asu", setupUrl(c, account));
        permissions(x, account);
        return gzip(x);
    }

    /** The account-setup URL as the login answers carry it (URL-encoded), or null. */
    private static String setupUrl(Call c, Account account) {
        return account.accountSetupPage != null ? urlEncode(c.baseUrl + account.accountSetupPage) : null;
    }

    private void permissions(Xml x, Account account) {
        x.open("cpl");
        for (Customer customer : account.customers) {
            x.open("cp", "cid", customer.id, "ud", customer.description, "zitz", customer.timeZone).open("pl");
            for (int permission : State.PERMISSIONS) {
                // The solar dashboard (54) only for a unit that has solar.
                if (permission == 54 && customer.solar == null) {
                    continue;
                }
                Integer value = customer.permissionValues.get(permission);
                if (value != null && value == 0) {
                    continue;
                }
                x.leaf("p", "pid", permission, "pvid", value != null ? value : 2);
            }
            x.close().close();
        }
        x.close();
    }

    private byte[] loginWithSession(Call c) {
        Account account = c.session.account;
        if (!account.password.equals(c.s("Password"))) {
            return gzip(new Xml().leaf("lwsr", "ts", 0, "lr", 1));
        }
        if (account.lockedOut) {
            return gzip(new Xml().leaf("lwsr", "ts", 0, "lr", 4));
        }
        String seamlessToken = mState.newToken();
        mState.seamlessTokens.put(seamlessToken, account);
        return gzip(new Xml().leaf("lwsr", "ts", 0, "lr", 0, "slt", seamlessToken));
    }

    private byte[] refreshLoginParameters(Call c) {
        Account account = c.session.account;
        Xml x = new Xml().open("rlpr", "ts", 0, "hala", account.hasAcceptedLegalAgreements, "ccr", false,
                "dcid", account.customers.get(0).id, "asu", setupUrl(c, account));
        permissions(x, account);
        return gzip(x);
    }

    private byte[] dealerBranding(Call c) {
        Map<String, String> logos = logos();
        int hash = Arrays.asList(PRIMARY_COLOR, DEALER_ID, new ArrayList<String>(logos.values())).hashCode() & 0x7fffffff;
        boolean changed = c.i("HashCode", 0) != hash;
        Xml x = new Xml().leaf("r", "ts", 0, "fnb", changed,
                "lam", changed ? "Please accept the terms of service on the dealer web site." : null,
                "ispm", changed ? "Your service plan does not include the mobile app." : null,
                "al", changed ? logos.get("al") : null, "all", changed ? logos.get("all") : null,
                "afl", changed ? logos.get("afl") : null, "pc", changed ? PRIMARY_COLOR : -1,
                "albc", 0, "albbc", 0, "did", DEALER_ID, "hc", hash);
        return gzip(x);
    }

    /** The dealer's logos as hex text of PNG bytes: application, login and footer logo. */
    private Map<String, String> logos() {
        if (mLogos == null) {
            mLogos = new LinkedHashMap<String, String>();
            mLogos.put("al", hex(Pictures.png(Pictures.picture(240, 60, PRIMARY_COLOR, 15, 50))));
            mLogos.put("all", hex(Pictures.png(Pictures.picture(240, 80, PRIMARY_COLOR, 50, 50))));
            mLogos.put("afl", hex(Pictures.png(Pictures.picture(240, 40, PRIMARY_COLOR, 85, 50))));
        }
        return mLogos;
    }

    private byte[] sendTwoFactorCode(Call c) {
        Account account = c.session.account;
        if (account.tfaCode == null) {
            return gzip(new Xml().leaf("r", "ts", 0, "tfas", 3,
                    "m", "Two-factor authentication is not set up for this account."));
        }
        if (account.tfaFailures >= TFA_ATTEMPTS) {
            return tfaLockedOut(account);
        }
        return gzip(new Xml().leaf("r", "ts", 0, "tfas", 1, "m", "A code was sent to your phone.",
                "pn", account.phoneNumber));
    }

    private byte[] submitTwoFactorCode(Call c) {
        Account account = c.session.account;
        String deviceId = c.s("TwoFactorId", c.session.twoFactorId);
        if (account.tfaCode != null && account.tfaFailures >= TFA_ATTEMPTS) {
            return tfaLockedOut(account);
        }
        if (account.tfaCode != null && !account.tfaCode.equals(c.s("ChallengeCode", "").trim())) {
            if (++account.tfaFailures >= TFA_ATTEMPTS) {
                return tfaLockedOut(account);
            }
            return gzip(new Xml().leaf("r", "ts", 0, "tfas", 1, "ccr", true, "sad", false,
                    "m", "The code is not correct.", "pn", account.phoneNumber));
        }
        c.session.tfaPending = false;
        account.tfaFailures = 0;
        boolean authorize = c.b("ShouldAuthorizeDevice");
        if (authorize) {
            account.trustedDevices.add(deviceId);
        }
        return gzip(new Xml().leaf("r", "ts", 0, "tfas", 0, "ccr", false, "sad", authorize, "tfid", deviceId,
                "m", "", "pn", account.phoneNumber));
    }

    private static byte[] tfaLockedOut(Account account) {
        return gzip(new Xml().leaf("r", "ts", 0, "tfas", 2, "ccr", true, "sad", false,
                "m", "Too many wrong codes. Call " + account.phoneNumber + " to unlock two-factor authentication.",
                "pn", account.phoneNumber));
    }

    private byte[] reviewThisApp(Call c) {
        if (c.b("RateThisApp")) {
            c.session.account.appReviewed = true;
        }
        return ok();
    }

    // ------------------------------------------------------------------ dashboard (2.2)

    private byte[] dashboard(Call c) {
        Customer cu = c.customer;
        Account account = c.session.account;
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(c.now);
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        Xml x = new Xml().open("gdr", "ts", 0, "pt", cu.panelType, "hsr", cu.solar != null, "wl", true,
                "wi", cu.weatherIcon, "wdesc", cu.weatherDescription, "mit", cu.weatherMin, "mat", cu.weatherMax,
                "wu", 1, "wd", mLocal.format(today.getTime()), "rta", !account.appReviewed && account.logins >= 10,
                "cus", cu.contactUs, "du", 1);
        x.open("ail");
        for (String alarm : cu.alarms) {
            x.leaf("ai", "ad", alarm, "ada", gmt(c.now));
        }
        x.close().open("til");
        for (String trouble : cu.troubles) {
            Integer type = cu.troubleTypes.get(trouble);
            x.leaf("ti", "td", trouble, "tt", type != null ? type : 0);
        }
        x.close();
        partitions(x, "asil", cu.partitions);
        sensors(x, cu);
        locks(x, "loil", "loi", cu);
        garageDoors(x, cu);
        lightGroups(x, cu);
        thermostats(x, cu);
        cameras(x, cu);
        imageSensors(x, cu);
        List<Event> uploads = new ArrayList<Event>();
        List<Event> clips = new ArrayList<Event>();
        for (Event event : newestFirst(cu.events)) {
            if (event.typeId == 99 && !event.deleted && uploads.size() < 5) {
                uploads.add(event);
            } else if (event.clip != null && !event.clip.deleted && clips.size() < 5) {
                clips.add(event);
            }
        }
        events(x, "lius", "liu", uploads);
        events(x, "lvcs", "ehi", clips);
        x.open("dclio");
        for (Card card : cu.cards) {
            x.leaf("dcli", "dct", card.type, "s", card.selected);
        }
        x.close();
        water(x, cu);
        pets(x, cu, cu.pets);
        petFences(x, cu);
        wellnessBehaviors(x, cu);
        return gzip(x);
    }

    private byte[] setDashboardCards(Call c) {
        List<Card> cards = new ArrayList<Card>();
        Set<Integer> seen = new HashSet<Integer>();
        for (Map<String, String> element : elements(c.s("DashboardCardPreferencesXml"), "ndcp")) {
            Card card = card(c.customer, parseInt(element.get("dct"), -1));
            if (card != null && seen.add(card.type)) {
                card.selected = Boolean.parseBoolean(element.get("s"));
                cards.add(card);
            }
        }
        for (Card card : c.customer.cards) {
            if (!seen.contains(card.type)) {
                cards.add(card);
            }
        }
        c.customer.cards.clear();
        c.customer.cards.addAll(cards);
        return ok();
    }

    private static Card card(Customer customer, int type) {
        for (Card card : customer.cards) {
            if (card.type == type) {
                return card;
            }
        }
        return null;
    }

    private byte[] solar(Call c) {
        State.Solar solar = c.customer.solar;
        Xml x = new Xml().open("SolarResponse", "ts", 0).open("weather");
        x.leaf("sunrise", "value", solar != null ? solar.sunrise : "");
        x.leaf("sunset", "value", solar != null ? solar.sunset : "");
        x.leaf("forecast", "value", c.customer.weatherDescription);
        x.leaf("icon", "value", c.customer.weatherIcon);
        x.close();
        double peak = solar != null ? solar.peakKw : 0;
        double daily = solar != null ? solar.todayKwh : 0;
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(c.now);
        int hour = now.get(Calendar.HOUR_OF_DAY);
        solarBlock(x, "today", peak, daily, hour, "6am", "12pm", "6pm", 13);
        solarBlock(x, "yesterday", peak * 0.9, daily * 0.9, -1, "6am", "12pm", "6pm", 13);
        solarBlock(x, "thirtyDays", peak, daily * 30, -1, "Day 1", "Day 15", "Day 30", 30);
        solarBlock(x, "twelveMonths", peak, daily * 365, -1, "Jan", "Jun", "Dec", 12);
        return gzip(x);
    }

    /** One period of the solar dashboard; the points follow a daylight curve. */
    private static void solarBlock(Xml x, String name, double peak, double total, int hour, String start, String mid,
            String end, int points) {
        double current = hour >= 6 && hour <= 18 ? peak * Math.sin(Math.PI * (hour - 6) / 12) : 0;
        x.open(name).open("currentOutput").leaf("kw", "value", round(current)).leaf("avg", "value", round(peak * 0.45))
                .close();
        x.open("production").leaf("startLabel", "value", start).leaf("midLabel", "value", mid)
                .leaf("endLabel", "value", end).open("dataPoints");
        for (int i = 0; i < points; i++) {
            double share = points == 13 ? Math.sin(Math.PI * i / 12) : 1 + 0.2 * Math.sin(i);
            x.leaf("value", "xValue", i, "yValue", round(total / points * share));
        }
        x.close().close();
        x.leaf("totalProduction", "value", round(total));
        x.open("savings").leaf("treesSaved", "value", round(total * 0.0117)).leaf("gallonsSaved", "value", round(total * 0.5))
                .close();
        x.close();
    }

    // ------------------------------------------------------------------ security (2.3)

    private byte[] securitySystemList(Call c) {
        Xml x = new Xml().open("sslr", "ts", 0, "pt", c.customer.panelType);
        partitions(x, "asl", c.customer.partitions);
        sensors(x, c.customer);
        return gzip(x);
    }

    /**
     * Arms or disarms the listed partitions. Arming with an open sensor needs the force-bypass
     * flag (8); without it the partition stays as it is, which the follow-up poll reports.
     */
    private byte[] arm(Call c) {
        int armingType = c.i("ArmingType", -1);
        int[] desiredByCommand = {2, 3, 1, 4};
        int desired = armingType < 0 ? 0 : desiredByCommand[armingType & 3];
        for (Partition p : partitions(c.customer, c.ids("Partitions"))) {
            if (desired == 0 || (desired == 4 && !p.supportsNight)) {
                continue;
            }
            List<Sensor> open = new ArrayList<Sensor>();
            for (Sensor sensor : c.customer.sensors) {
                if (sensor.partitionId == p.id) {
                    if (desired == 1) {
                        sensor.bypassed = false;
                    } else if (sensor.status == 3 && !sensor.bypassed) {
                        open.add(sensor);
                    }
                }
            }
            if (!open.isEmpty() && (armingType & 8) == 0) {
                continue;
            }
            for (Sensor sensor : open) {
                sensor.bypassed = true;
            }
            p.armingState = desired;
            p.silent = desired != 1 && (armingType & 16) != 0;
            String[] names = {"", "Disarmed", "Armed Stay", "Armed Away", "Armed Night"};
            int[] eventTypes = {0, 8, 9, 10, 9};
            mState.event(c.customer, c.now, eventTypes[desired], "P", names[desired], 0, p.name);
        }
        return ok();
    }

    private byte[] armingPoll(Call c) {
        List<Partition> partitions = partitions(c.customer, c.ids("Partitions"));
        int desired = c.i("DesiredArmingState", -1);
        boolean reached = !partitions.isEmpty();
        for (Partition p : partitions) {
            reached &= p.armingState == desired;
        }
        Xml x = new Xml().open("gaswpr", "ts", 0, "pt", c.customer.panelType, "ps", reached);
        partitions(x, "asl", partitions);
        return gzip(x);
    }

    private static List<Partition> partitions(Customer customer, List<Long> ids) {
        List<Partition> partitions = new ArrayList<Partition>();
        for (Partition p : customer.partitions) {
            if (ids.contains((long) p.id)) {
                partitions.add(p);
            }
        }
        return partitions;
    }

    /**
     * Event filters (res/values/arrays.xml): 0 all, 1 alarms, 2 arming and disarming, 3 sensor
     * activity, 10 image-sensor events, 11 video clips, 12 uploaded images.
     */
    private byte[] eventHistory(Call c) {
        int filter = c.i("EventFilterType", 0);
        int count = c.i("NumberOfEvents", 50);
        long start = date(c.s("StartDate"), Long.MIN_VALUE);
        long end = date(c.s("EndDate"), Long.MAX_VALUE);
        List<Event> events = new ArrayList<Event>();
        for (Event event : newestFirst(c.customer.events)) {
            boolean matches;
            switch (filter) {
                case 1: matches = "A".equals(event.source); break;
                case 2: matches = Arrays.asList(8, 9, 10, 74).contains(event.typeId); break;
                case 3: matches = event.typeId == 0 || event.typeId == 15; break;
                case 10: matches = "I".equals(event.source); break;
                case 11: matches = event.clip != null; break;
                case 12: matches = event.typeId == 99 && !event.deleted; break;
                default: matches = true;
            }
            if (matches && event.time >= start && event.time <= end && events.size() < count) {
                events.add(event);
            }
        }
        Xml x = new Xml().open("ehr", "ts", 0);
        events(x, "ehis", "ehi", events);
        return gzip(x);
    }

    private byte[] deviceList(Call c) {
        Customer cu = c.customer;
        Xml x = new Xml().open("dlr", "ts", 0, "pt", cu.panelType, "ud", cu.description, "zitz", cu.timeZone).open("dl");
        for (Sensor sensor : cu.sensors) {
            x.leaf("dev", "did", sensor.id, "dd", sensor.name, "dp", sensor.partitionId, "dt", sensor.deviceType);
        }
        for (ImageSensor sensor : cu.imageSensors) {
            x.open("dev", "did", sensor.id, "dd", sensor.name, "dp", 1, "dt", 36).text("dts", 30).close();
        }
        return gzip(x);
    }

    // ------------------------------------------------------------------ locks, doors, water (2.4)

    private byte[] locksList(Call c) {
        Xml x = new Xml().open("llr", "ts", 0);
        locks(x, "lil", "li", c.customer);
        return gzip(x);
    }

    private byte[] lockUnlock(Call c) {
        int desired = c.i("DesiredStatus", 0);
        List<Long> ids = c.ids("LocksList");
        for (Lock lock : c.customer.locks) {
            if (ids.contains((long) lock.id) && lock.supportsRemote && (desired == 2 || desired == 3)
                    && lock.status != desired) {
                lock.status = desired;
                mState.event(c.customer, c.now, desired == 2 ? 90 : 91, "L",
                        lock.name + (desired == 2 ? " locked" : " unlocked"), lock.id, lock.name);
            }
        }
        return ok();
    }

    private byte[] garageDoorList(Call c) {
        Xml x = new Xml().open("gdlr", "ts", 0);
        garageDoors(x, c.customer);
        return gzip(x);
    }

    private byte[] openCloseGarageDoors(Call c) {
        int desired = c.i("DesiredStatus", 0);
        List<Long> ids = c.ids("GarageDoorsList");
        for (GarageDoor door : c.customer.garageDoors) {
            if (ids.contains((long) door.id) && door.supportsRemote && (desired == 2 || desired == 3)
                    && door.status != desired) {
                door.status = desired;
                mState.event(c.customer, c.now, desired == 3 ? 94 : 95, "G",
                        door.name + (desired == 3 ? " opened" : " closed"), door.id, door.name);
            }
        }
        return ok();
    }

    private byte[] waterList(Call c) {
        Xml x = new Xml().open("wlr", "ts", 0);
        water(x, c.customer);
        return gzip(x);
    }

    private byte[] openCloseValves(Call c) {
        int desired = c.i("DesiredStatus", 0);
        List<Long> ids = c.ids("WaterValvesList");
        for (WaterDevice valve : c.customer.valves) {
            if (ids.contains((long) valve.id) && (desired == 2 || desired == 3) && valve.status != desired) {
                valve.status = desired;
                mState.event(c.customer, c.now, 100, "W", valve.name + (desired == 2 ? " closed" : " opened"),
                        valve.id, valve.name);
            }
        }
        return ok();
    }

    private byte[] waterPoll(Call c) {
        int desired = c.i("DesiredStatus", -1);
        List<Long> ids = c.ids("WaterValvesList");
        List<WaterDevice> valves = new ArrayList<WaterDevice>();
        boolean reached = !ids.isEmpty();
        for (Long id : ids) {
            WaterDevice valve = waterDevice(c.customer.valves, id);
            reached &= valve != null && valve.status == desired;
            if (valve != null) {
                valves.add(valve);
            }
        }
        // The valve list is a container named like its items.
        Xml x = new Xml().open("gwlwpr", "ts", 0, "ps", reached).open("wvi");
        for (WaterDevice valve : valves) {
            x.leaf("wvi", "wid", valve.id, "wn", valve.name, "ws", valve.status);
        }
        return gzip(x);
    }

    private static WaterDevice waterDevice(List<WaterDevice> devices, long id) {
        for (WaterDevice device : devices) {
            if (device.id == id) {
                return device;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ lights (2.5)

    private byte[] lightsList(Call c) {
        Xml x = new Xml().open("llr", "ts", 0);
        lightGroups(x, c.customer);
        return gzip(x);
    }

    private byte[] turnLights(Call c) {
        String commands = c.s("LightsCommandsXml");
        for (Map<String, String> command : elements(commands, "slcwd")) {
            int id = parseInt(command.get("lid"), -1);
            for (Light light : c.customer.lights) {
                if (light.id == id) {
                    setLight(light, parseInt(command.get("dv"), 0));
                }
            }
        }
        for (Map<String, String> command : elements(commands, "lgcwd")) {
            LightGroup group = group(c.customer.lightGroups, parseInt(command.get("gid"), -1));
            if (group != null) {
                for (Light light : lightsOf(group, new LinkedHashSet<Light>())) {
                    setLight(light, parseInt(command.get("dv"), 0));
                }
            }
        }
        return ok();
    }

    /** 0 off, 255 on at the last level, 1-100 that level (full on for lights that do not dim). */
    private static void setLight(Light light, int value) {
        if (value <= 0) {
            light.level = light.pushButton ? light.level : 0;
            light.lastCommand = 0;
        } else {
            if (!light.pushButton) {
                if (value <= 100 && light.dimmable) {
                    light.onLevel = value;
                }
                light.level = light.dimmable ? light.onLevel : 100;
            }
            light.lastCommand = 1;
        }
    }

    private static LightGroup group(List<LightGroup> groups, int id) {
        for (LightGroup group : groups) {
            LightGroup found = group.id == id ? group : group(group.groups, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Set<Light> lightsOf(LightGroup group, Set<Light> into) {
        into.addAll(group.lights);
        for (LightGroup child : group.groups) {
            lightsOf(child, into);
        }
        return into;
    }

    // ------------------------------------------------------------------ thermostats (2.6)

    private byte[] thermostatsList(Call c) {
        if (c.b("ForceUpdateCommand")) {
            for (Thermostat t : c.customer.thermostats) {
                // A fresh reading: the room moves half a degree towards the active set point.
                double target = t.mode == 1 ? t.heatSetpoint : t.mode == 2 ? t.coolSetpoint
                        : t.mode == 3 ? Math.max(t.heatSetpoint, Math.min(t.coolSetpoint, t.currentTemperature))
                        : t.currentTemperature;
                t.currentTemperature += Math.max(-0.5, Math.min(0.5, target - t.currentTemperature));
                t.currentTemperatureTime = c.now;
            }
        }
        Xml x = new Xml().open("gtlr", "ts", 0);
        thermostats(x, c.customer);
        return gzip(x);
    }

    private static Thermostat thermostat(Call c) {
        int id = c.i("DeviceId", -1);
        for (Thermostat t : c.customer.thermostats) {
            if (t.id == id) {
                return t;
            }
        }
        return null;
    }

    private static byte[] thermostatAnswer(Call c, Thermostat t) {
        return gzip(new Xml().leaf("r", "ts", 0, "vt", t != null, "did", c.i("DeviceId", 0)));
    }

    private byte[] setThermostatMode(Call c) {
        Thermostat t = thermostat(c);
        if (t != null) {
            int mode = c.i("DesiredTemperatureMode", t.mode);
            t.mode = mode >= 0 && mode <= 3 ? mode : t.mode;
            t.programmingMode = c.i("DesiredProgrammingMode", t.programmingMode);
            if (c.has("DesiredTemperature")) {
                double temperature = c.d("DesiredTemperature", 0);
                if (t.mode == 1) {
                    t.heatSetpoint = temperature;
                } else if (t.mode == 2 || t.mode == 3) {
                    t.coolSetpoint = temperature;
                    if (c.has("DesiredLowTemperature")) {
                        t.heatSetpoint = c.d("DesiredLowTemperature", t.heatSetpoint);
                    }
                }
            }
            t.heatSetpoint = Math.max(t.minHeat, Math.min(t.maxHeat, t.heatSetpoint));
            t.coolSetpoint = Math.max(t.minCool, Math.min(t.maxCool, t.coolSetpoint));
        }
        return thermostatAnswer(c, t);
    }

    private byte[] setThermostatFanMode(Call c) {
        Thermostat t = thermostat(c);
        if (t != null && t.supportsFan && (";" + t.fanModes + ";").contains(";" + c.i("DesiredFanMode", -1) + ";")) {
            t.fanMode = c.i("DesiredFanMode", t.fanMode);
            t.fanDuration = c.i("DesiredFanDuration", 0);
        }
        return thermostatAnswer(c, t);
    }

    private byte[] thermostatSchedules(Call c) {
        Thermostat t = thermostat(c);
        int mode = c.i("TemperatureMode", t != null ? t.mode : 0);
        Schedule schedule = t != null ? schedule(t, mode) : new Schedule();
        Xml x = new Xml().open("gtschr", "ts", 0, "vt", t != null, "did", c.i("DeviceId", 0), "tm", mode,
                "two", schedule.twoDay);
        transitions(x, "tstl", barOrder(schedule.transitions));
        if (t == null) {
            return gzip(x.leaf("temp24").leaf("temp22").leaf("temp74").leaf("temp72"));
        }
        transitions(x, "temp24", template(t, mode, true, 4));
        transitions(x, "temp22", template(t, mode, true, 2));
        transitions(x, "temp74", template(t, mode, false, 4));
        transitions(x, "temp72", template(t, mode, false, 2));
        return gzip(x);
    }

    private static void transitions(Xml x, String container, List<Transition> transitions) {
        x.open(container);
        for (Transition tr : transitions) {
            x.leaf("tsti", "dow", tr.dayOfWeek, "et", tr.endTime, "spc", tr.setpoint, "spt", tr.setpointType,
                    "rtsids", tr.remoteSensorIds, "cl", tr.comboLogic);
        }
        x.close();
    }

    private static Schedule schedule(Thermostat t, int mode) {
        Schedule schedule = t.schedules.get(mode);
        if (schedule == null) {
            schedule = new Schedule();
            schedule.transitions.addAll(template(t, mode, false, 4));
            t.schedules.put(mode, schedule);
        }
        return schedule;
    }

    /**
     * A schedule template for all seven days, in ten-minute steps: with four set points sleep
     * until 6:00, home until 8:00, away until 17:00 and home until 22:00; with two, sleep until 6:00
     * and home until 22:00. Weekend days of the two-day templates start two hours later.
     */
    private static List<Transition> template(Thermostat t, int mode, boolean twoDay, int setpoints) {
        boolean cool = mode == 2;
        int home = cool ? (int) t.coolSetpoint : (int) t.heatSetpoint;
        int sleep = cool ? home + 4 : home - 6;
        int away = cool ? home + 6 : home - 8;
        List<Transition> list = new ArrayList<Transition>();
        for (int day = 0; day < 7; day++) {
            int late = twoDay && (day == 0 || day == 6) ? 12 : 0;
            list.add(new Transition(day, 36 + late, sleep, 3));
            if (setpoints == 4) {
                list.add(new Transition(day, 48 + late, home, 2));
                list.add(new Transition(day, 102, away, 1));
            }
            list.add(new Transition(day, 132, home, 2));
        }
        return list;
    }

    private byte[] setThermostatSchedules(Call c) {
        Thermostat t = thermostat(c);
        int mode = c.i("TemperatureMode", -1);
        List<Transition> transitions = new ArrayList<Transition>();
        String error = t == null ? "Unknown thermostat." : mode < 1 || mode > 3 ? "Unknown temperature mode." : null;
        for (Map<String, String> element : elements(c.s("ThermostatScheduleTransitionsList"), "tsti")) {
            Transition tr = new Transition(parseInt(element.get("dow"), -1), parseInt(element.get("et"), -1),
                    parseInt(element.get("spc"), Integer.MIN_VALUE), parseInt(element.get("spt"), 0));
            tr.remoteSensorIds = element.get("rtsids") != null ? element.get("rtsids") : "";
            tr.comboLogic = parseInt(element.get("cl"), 0);
            transitions.add(tr);
            if (error == null && (tr.dayOfWeek < 0 || tr.dayOfWeek > 6 || tr.endTime < 0 || tr.endTime > 168)) {
                error = "The schedule has a transition outside the week.";
            } else if (error == null && (mode == 2 ? tr.setpoint < t.minCool || tr.setpoint > t.maxCool
                    : tr.setpoint < t.minHeat || tr.setpoint > t.maxHeat)) {
                error = "A set point is outside the thermostat's range.";
            }
        }
        if (error == null && transitions.isEmpty()) {
            error = "The schedule is empty.";
        }
        if (error == null) {
            Schedule schedule = new Schedule();
            schedule.transitions.addAll(transitions);
            schedule.twoDay = isTwoDay(barOrder(transitions));
            t.schedules.put(mode, schedule);
        }
        return gzip(new Xml().leaf("stsr", "ts", 0, "vt", t != null, "did", c.i("DeviceId", 0), "he", error != null,
                "em", error));
    }

    /*
     * The app draws a day as a bar from 4:00 to 4:00 the next morning: a period that ends before
     * 4:00 (end time below 24) belongs to the bar of the day before, 144 steps further on.
     */

    private static int barDay(Transition tr) {
        return tr.endTime < 24 ? (tr.dayOfWeek + 6) % 7 : tr.dayOfWeek;
    }

    private static int barTime(Transition tr) {
        return tr.endTime < 24 ? tr.endTime + 144 : tr.endTime;
    }

    /** The transitions in the order of the week's bars, Sunday's first (the order the app reads them in). */
    private static List<Transition> barOrder(List<Transition> transitions) {
        List<Transition> sorted = new ArrayList<Transition>(transitions);
        Collections.sort(sorted, new Comparator<Transition>() {
            @Override
            public int compare(Transition a, Transition b) {
                return (barDay(a) * 1000 + barTime(a)) - (barDay(b) * 1000 + barTime(b));
            }
        });
        return sorted;
    }

    /** A day bar's end times, with the set points of its periods after the first one. */
    private static String plan(List<Transition> sorted, int day) {
        StringBuilder plan = new StringBuilder();
        boolean first = true;
        for (Transition tr : sorted) {
            if (barDay(tr) == day) {
                plan.append(barTime(tr)).append(';');
                if (!first) {
                    plan.append(tr.setpointType).append('/').append(tr.setpoint).append(';');
                }
                first = false;
            }
        }
        return plan.toString();
    }

    /** The set point of a day bar's first period, which began the evening before. */
    private static String firstSetpoint(List<Transition> sorted, int day) {
        for (Transition tr : sorted) {
            if (barDay(tr) == day) {
                return tr.setpointType + "/" + tr.setpoint;
            }
        }
        return "";
    }

    /**
     * True for a weekday and weekend schedule as the app sends one (5-2): Monday to Friday share
     * one bar and Saturday and Sunday another, with different times. The first period of Monday
     * goes on from Sunday evening and that of Saturday from Friday evening.
     */
    private static boolean isTwoDay(List<Transition> sorted) {
        String weekday = plan(sorted, 1);
        String weekend = plan(sorted, 0);
        for (int day = 2; day <= 5; day++) {
            if (!plan(sorted, day).equals(weekday) || !firstSetpoint(sorted, day).equals(firstSetpoint(sorted, 6))) {
                return false;
            }
        }
        return plan(sorted, 6).equals(weekend) && firstSetpoint(sorted, 1).equals(firstSetpoint(sorted, 0))
                && !weekday.equals(weekend);
    }

    private byte[] thermostatSettings(Call c) {
        Thermostat t = thermostat(c);
        if (t == null) {
            return gzip(new Xml().leaf("gtsetr", "ts", 0, "vt", false, "did", c.i("DeviceId", 0)));
        }
        Xml x = new Xml().open("gtsetr", "ts", 0, "vt", true, "did", t.id);
        x.open("tsi", "id", t.id, "sldl", true, "tu", t.units, "cl", t.comboLogic, "efoc", t.enableFanOnControl).open("tscl");
        for (ThermostatSetting setting : t.settings.values()) {
            x.leaf("tsci", "id", setting.id, "rw", setting.readWrite, "min", setting.min, "max", setting.max,
                    "sv", setting.step, "sel", setting.selected);
        }
        return gzip(x);
    }

    private byte[] setThermostatSettings(Call c) {
        Thermostat t = thermostat(c);
        if (t != null) {
            for (String pair : c.s("ThermostatsSettingsList", "").split(";")) {
                String[] parts = pair.split(",");
                ThermostatSetting setting = parts.length == 2 ? t.settings.get(parseInt(parts[0].trim(), -1)) : null;
                if (setting != null && (setting.readWrite == 1 || setting.readWrite == 2)) {
                    try {
                        float value = Float.parseFloat(parts[1].trim());
                        if (value >= setting.min && value <= setting.max) {
                            setting.selected = value;
                        }
                    } catch (NumberFormatException e) {
                        // Not a number: the setting stays.
                    }
                }
            }
            for (Long id : c.ids("RtsIdsToPair")) {
                for (RemoteSensor sensor : c.customer.remoteSensors) {
                    if (sensor.id == id && sensor.pairedThermostatId == 0) {
                        sensor.pairedThermostatId = t.id;
                    }
                }
            }
            t.comboLogic = c.i("ThermostatComboLogic", t.comboLogic);
            t.enableFanOnControl = c.i("EnableFanOnControl", t.enableFanOnControl);
        }
        return thermostatAnswer(c, t);
    }

    private byte[] setTemperatureSensors(Call c) {
        Thermostat t = thermostat(c);
        if (t != null) {
            t.remoteSensorIds.clear();
            for (Long id : c.ids("TemperatureSensors")) {
                if (id == t.id) {
                    // The thermostat's own sensor.
                    t.remoteSensorIds.add(t.id);
                }
                for (RemoteSensor sensor : c.customer.remoteSensors) {
                    if (sensor.id == id && sensor.pairedThermostatId == t.id) {
                        t.remoteSensorIds.add(sensor.id);
                    }
                }
            }
            t.remoteAlgorithm = c.i("RemoteTempAlgorithmType", t.remoteAlgorithm);
        }
        return ok();
    }

    // ------------------------------------------------------------------ cameras (2.7)

    private byte[] cameraList(Call c) {
        Xml x = new Xml().open("clr", "ts", 0);
        cameras(x, c.customer);
        x.leaf("sl");
        return gzip(x);
    }

    private static Camera camera(Call c) {
        for (Camera camera : c.customer.cameras) {
            if (camera.mac.equalsIgnoreCase(c.s("MacAddress", ""))) {
                return camera;
            }
        }
        return null;
    }

    private static BufferedImage cameraPicture(Camera camera, int resolution) {
        return resolution == 2 ? Pictures.picture(640, 480, camera.color, camera.x, camera.y)
                : Pictures.picture(320, 240, camera.color, camera.x, camera.y);
    }

    private byte[] videoFrame(Call c) {
        Camera camera = camera(c);
        if (camera == null) {
            return raw(new Xml().leaf("r", "ts", 0, "crs", 1), new byte[0]);
        }
        byte[] frame = Pictures.jpeg(cameraPicture(camera, c.i("Resolution", camera.resolution)));
        camera.framesSent++;
        return raw(new Xml().leaf("r", "ts", 0, "crs", 0), frame);
    }

    private byte[] previewImage(Call c) {
        Camera camera = camera(c);
        byte[] picture = camera == null ? new byte[0] : Pictures.jpeg(cameraPicture(camera, 1));
        return raw(new Xml().leaf("r", "ts", 0, "pif", camera != null), picture);
    }

    private static byte[] cameraAnswer(boolean done) {
        return gzip(new Xml().leaf("r", "ts", 0, "crs", done ? 0 : 1));
    }

    private byte[] centerCamera(Call c) {
        Camera camera = camera(c);
        boolean done = camera != null && camera.center;
        if (done) {
            camera.x = Math.max(0, Math.min(100, c.i("XCoordinate", 50)));
            camera.y = Math.max(0, Math.min(100, c.i("YCoordinate", 50)));
        }
        return cameraAnswer(done);
    }

    private byte[] panTiltPreset(Call c) {
        Camera camera = camera(c);
        int index = camera == null ? -1 : camera.presets.indexOf(c.s("PresetName", ""));
        if (index >= 0 && camera.panTilt) {
            camera.x = 20 + 60 * index / Math.max(1, camera.presets.size() - 1);
            camera.y = 50;
        }
        return cameraAnswer(index >= 0 && camera.panTilt);
    }

    private byte[] recordNow(Call c) {
        Camera camera = camera(c);
        boolean done = camera != null && camera.recordNow;
        if (done) {
            mState.clip(c.customer, camera, "Record Now", c.now);
        }
        return cameraAnswer(done);
    }

    private byte[] setCameraResolution(Call c) {
        Camera camera = camera(c);
        int resolution = c.i("Resolution", 0);
        if (camera != null && resolution > 0) {
            camera.resolution = resolution;
        }
        return cameraAnswer(camera != null && resolution > 0);
    }

    private byte[] recordingSchedules(Call c) {
        Xml x = new Xml().open("rsr", "ts", 0).open("rl");
        for (RecordingSchedule schedule : c.customer.recordingSchedules) {
            x.open("rli", "si", schedule.id, "t", schedule.type, "rd", schedule.description, "tf", schedule.timeFrame,
                    "e", schedule.enabled, "ex", schedule.exception).open("rcl");
            for (Camera camera : schedule.cameras) {
                x.leaf("rci", "ma", camera.mac, "c", c.customer.cameras.indexOf(camera), "cd", camera.name);
            }
            x.close().close();
        }
        return gzip(x);
    }

    private byte[] enableRecordingSchedule(Call c) {
        boolean found = false;
        for (RecordingSchedule schedule : c.customer.recordingSchedules) {
            if (schedule.id == c.i("ScheduleId", -1) && schedule.type == c.i("Type", schedule.type)) {
                schedule.enabled = c.b("Enable");
                found = true;
            }
        }
        return gzip(new Xml().leaf("r", "s", found));
    }

    // ------------------------------------------------------------------ saved clips (2.8)

    private byte[] savedClipsHistory(Call c) {
        int max = c.i("MaxNumberOfClips", 100);
        long start = date(c.s("StartDate"), Long.MIN_VALUE);
        long end = date(c.s("EndDate"), Long.MAX_VALUE);
        String text = c.s("ClipDescriptionFilter", "").toLowerCase();
        String mac = c.s("CameraMacAddress", "");
        List<Clip> clips = new ArrayList<Clip>(c.customer.clips);
        Collections.sort(clips, new Comparator<Clip>() {
            @Override
            public int compare(Clip a, Clip b) {
                return Long.compare(b.time, a.time);
            }
        });
        Xml x = new Xml().open("schr", "ts", 0).open("sch");
        int count = 0;
        for (Clip clip : clips) {
            if (count < max && clip.time >= start && clip.time <= end
                    && clip.description.toLowerCase().contains(text)
                    && (mac.length() == 0 || clip.camera.mac.equalsIgnoreCase(mac))
                    && (!clip.deleted || c.b("IncludedDeletedClips"))
                    && (clip.protectedClip || !c.b("IncludeOnlyProtectedClips"))) {
                count++;
                x.leaf("schi", "eid", clip.id, "cda", gmt(clip.time), "cn", clip.camera.name, "cd", clip.description,
                        "fs", (movie(clip).length + 1023) / 1024, "id", clip.deleted, "ip", clip.protectedClip);
            }
        }
        return gzip(x);
    }

    private static Clip clip(Customer customer, long id) {
        for (Clip clip : customer.clips) {
            if (clip.id == id) {
                return clip;
            }
        }
        return null;
    }

    /** The clip's video: three pictures of its camera, the disc moving left to right. */
    private static byte[] movie(Clip clip) {
        List<BufferedImage> frames = new ArrayList<BufferedImage>();
        for (int i = 0; i < 3; i++) {
            frames.add(Pictures.picture(320, 240, clip.camera.color, 25 + 25 * i, 50 + (int) (clip.id % 20) - 10));
        }
        return Pictures.movie(frames);
    }

    private byte[] savedClip(Call c) {
        Clip clip = clip(c.customer, c.l("EventId", -1));
        boolean found = clip != null && !clip.deleted;
        return raw(new Xml().leaf("scrwc", "ts", 0, "scf", found), found ? movie(clip) : new byte[0]);
    }

    private byte[] savedClipThumbnail(Call c) {
        Clip clip = clip(c.customer, c.l("EventId", -1));
        boolean found = clip != null && !clip.deleted;
        byte[] picture = found ? Pictures.jpeg(Pictures.picture(160, 120, clip.camera.color, 25, 50)) : new byte[0];
        return raw(new Xml().leaf("gsctrwt", "ts", 0, "scf", found), picture);
    }

    private byte[] nameSavedClip(Call c) {
        Clip clip = clip(c.customer, c.l("EventId", -1));
        boolean found = clip != null && !clip.deleted && c.s("DesiredDescription") != null;
        if (found) {
            clip.description = c.s("DesiredDescription");
        }
        return gzip(new Xml().leaf("r", "ts", 0, "scf", found));
    }

    private byte[] protectSavedClips(Call c) {
        boolean all = true;
        for (Long id : c.ids("EventIds")) {
            Clip clip = clip(c.customer, id);
            all &= clip != null;
            if (clip != null) {
                clip.protectedClip = c.b("ProtectOn");
            }
        }
        return gzip(new Xml().leaf("r", "ts", 0, "scf", all));
    }

    private byte[] deleteSavedClips(Call c) {
        boolean all = true;
        for (Long id : c.ids("EventIds")) {
            Clip clip = clip(c.customer, id);
            all &= clip != null;
            if (clip != null) {
                clip.deleted = true;
            }
        }
        return gzip(new Xml().leaf("r", "ts", 0, "scf", all));
    }

    // ------------------------------------------------------------------ image sensors (2.9)

    private byte[] imageSensorList(Call c) {
        Xml x = new Xml().open("isclr", "ts", 0, "riu", c.customer.remainingImageUploads);
        imageSensors(x, c.customer);
        return gzip(x);
    }

    private byte[] imageSensorPeek(Call c) {
        ImageSensor sensor = null;
        for (ImageSensor candidate : c.customer.imageSensors) {
            if (candidate.id == c.i("DeviceId", -1)) {
                sensor = candidate;
            }
        }
        int result;
        if (sensor == null) {
            result = 1;
        } else if (c.customer.remainingImageUploads <= 0) {
            result = 2;
        } else if (c.i("ImageSensorPeekType", 0) == 1) {
            c.customer.remainingImageUploads--;
            mState.imageUpload(c.customer, sensor, "Peek-In", 3, c.now);
            result = 0;
        } else {
            sensor.peekOnNextMotion = true;
            result = 0;
        }
        return gzip(new Xml().leaf("r", "ts", 0, "ispr", result));
    }

    private static Event event(Customer customer, long id) {
        for (Event event : customer.events) {
            if (event.id == id) {
                return event;
            }
        }
        return null;
    }

    private byte[] imageSensorUpload(Call c) {
        Event event = event(c.customer, c.l("EventId", -1));
        int result;
        if (event == null || !"I".equals(event.source) || event.typeId == 99 || !event.available || event.deleted) {
            result = 1;
        } else if (event.pendingUpload) {
            result = 2;
        } else if (c.customer.remainingImageUploads <= 0) {
            result = 3;
        } else {
            c.customer.remainingImageUploads--;
            event.pendingUpload = true;
            event.uploadDoneAt = c.now + UPLOAD_MILLIS;
            result = 0;
        }
        return gzip(new Xml().leaf("r", "ts", 0, "ises", result));
    }

    /** Requested uploads that are done become type-99 events with their pictures. */
    private void finishUploads(Customer customer, long now) {
        for (Event event : new ArrayList<Event>(customer.events)) {
            if (event.pendingUpload && now >= event.uploadDoneAt) {
                event.pendingUpload = false;
                for (ImageSensor sensor : customer.imageSensors) {
                    if (sensor.id == event.deviceId) {
                        mState.imageUpload(customer, sensor, "Uploaded: " + event.description, 3, event.uploadDoneAt);
                    }
                }
            }
        }
    }

    private byte[] imageSensorFrame(Call c) {
        Event event = event(c.customer, c.l("EventId", -1));
        int index = c.i("FrameIndex", 0);
        if (event == null || event.typeId != 99 || event.deleted || index < 0 || index >= event.frameCount) {
            return raw(new Xml().leaf("r", "ts", 0, "ises", 1), new byte[0]);
        }
        int color = 0x555555;
        for (ImageSensor sensor : c.customer.imageSensors) {
            if (sensor.id == event.deviceId) {
                color = sensor.color;
            }
        }
        int x = 20 + 60 * index / Math.max(1, event.frameCount - 1);
        BufferedImage picture = c.b("Thumbnail") ? Pictures.picture(80, 60, color, x, 50)
                : Pictures.picture(320, 240, color, x, 50);
        return raw(new Xml().leaf("r", "ts", 0, "ises", 0), Pictures.jpeg(picture));
    }

    private byte[] deleteImageSensorEvent(Call c) {
        Event event = event(c.customer, c.l("EventId", -1));
        boolean found = event != null && "I".equals(event.source);
        if (found) {
            event.deleted = true;
            event.available = false;
        }
        return gzip(new Xml().leaf("r", "ts", 0, "ises", found ? 0 : 1));
    }

    // ------------------------------------------------------------------ pets (2.10)

    private byte[] pets(Call c, String header) {
        for (Pet pet : c.customer.pets) {
            if (pet.tracking) {
                // Each read while tracking brings one more fix.
                pet.trail.add(new double[] {pet.latitude + 0.0001 * pet.trail.size(), pet.longitude, c.now});
                pet.locationTime = c.now;
                pet.syncTime = c.now;
            }
            if (pet.locateDoneAt != 0 && c.now >= pet.locateDoneAt) {
                // The fix a LocatePets asked for has come in.
                pet.fineLocationTime = pet.locateDoneAt;
                pet.locationTime = pet.locateDoneAt;
                pet.syncTime = pet.locateDoneAt;
                pet.locateDoneAt = 0;
            }
        }
        Xml x = new Xml().open(header, "ts", 0, "spgp", false);
        pets(x, c.customer, c.customer.pets);
        petFences(x, c.customer);
        return gzip(x);
    }

    private static Pet pet(Customer customer, long id) {
        for (Pet pet : customer.pets) {
            if (pet.id == id) {
                return pet;
            }
        }
        return null;
    }

    private byte[] locatePets(Call c) {
        List<Pet> located = new ArrayList<Pet>();
        for (Long id : c.ids("PetIds")) {
            Pet pet = pet(c.customer, id);
            if (pet != null && pet.hasTracker && pet.trackerResponding) {
                // As with a real tracker, the new fix comes in a little after the request: the
                // app polls GetPets until its time is newer than the request.
                pet.locateDoneAt = c.now + LOCATE_MILLIS;
                located.add(pet);
            }
        }
        Xml x = new Xml().open("lpsr", "ts", 0);
        pets(x, c.customer, located);
        return gzip(x);
    }

    private byte[] petTracking(Call c, boolean start) {
        Pet pet = pet(c.customer, c.l("PetId", -1));
        boolean ok = pet != null && pet.hasTracker;
        if (ok && start && !pet.tracking) {
            pet.tracking = true;
            pet.trackingSessionId = mState.newToken().substring(0, 12);
            pet.trackingStart = c.now;
            pet.trail.clear();
            pet.trail.add(new double[] {pet.latitude, pet.longitude, c.now});
        } else if (ok && !start) {
            pet.tracking = false;
            pet.trackingSessionId = "";
        }
        return gzip(new Xml().leaf(start ? "srpt" : "sppt", "ts", 0, "pf", pet != null, "pat", ok));
    }

    private byte[] setPetSettings(Call c) {
        Pet pet = pet(c.customer, c.l("PetId", -1));
        String name = c.s("PetName", "").trim();
        String color = c.s("PetPawColor", "");
        double weight = c.d("PetWeight", -1);
        double height = c.d("PetHeight", -1);
        String error = null;
        if (pet == null) {
            error = "The pet was not found.";
        } else if (name.length() == 0) {
            error = "Please enter a name.";
        } else if (!color.matches("([0-9A-Fa-f]{6}){1,2}|[0-9A-Fa-f]{8}")) {
            error = "The paw colour is not valid.";
        } else if (weight < pet.minWeight || weight > pet.maxWeight) {
            error = "The weight must be between " + pet.minWeight + " and " + pet.maxWeight + ".";
        } else if (height < pet.minHeight || height > pet.maxHeight) {
            error = "The height must be between " + pet.minHeight + " and " + pet.maxHeight + ".";
        } else if (c.d("DailyActivityGoal", 0) <= 0) {
            error = "The daily activity goal must be positive.";
        }
        if (error == null) {
            int breed = c.i("PetBreed", pet.breed);
            if (breed != pet.breed || c.i("PetKind", pet.kind) != pet.kind) {
                pet.breedDescription = "Breed " + breed;
            }
            pet.name = name;
            pet.pawColor = color;
            pet.kind = c.i("PetKind", pet.kind);
            pet.breed = breed;
            pet.gender = c.i("PetGender", pet.gender);
            pet.weight = weight;
            pet.height = height;
            pet.birthday = date(c.s("PetBirthday"), pet.birthday);
            pet.dailyActivityGoal = c.d("DailyActivityGoal", pet.dailyActivityGoal);
        }
        return gzip(new Xml().leaf("spsr", "ts", 0, "pf", pet != null, "pat", pet != null && pet.hasTracker,
                "he", error != null, "em", error));
    }

    private byte[] petImage(Call c) {
        Pet pet = pet(c.customer, c.l("PetId", -1));
        byte[] picture = new byte[0];
        if (pet != null) {
            int rgb = (int) (Long.parseLong(pet.pawColor, 16) & 0xFFFFFF);
            picture = Pictures.png(Pictures.picture(200, 200, rgb, 50, 50));
        }
        return raw(new Xml().leaf("r", "ts", 0, "pf", pet != null, "pat", pet != null && pet.hasTracker), picture);
    }

    // ------------------------------------------------------------------ geofences (2.11)

    private byte[] fencesForCustomer(Call c) {
        Xml x = new Xml().open("gaffcr");
        geoFences(x, c.customer);
        return gzip(x);
    }

    private static void geoFences(Xml x, Customer customer) {
        x.open("gfl");
        for (GeoFence fence : customer.geoFences) {
            x.leaf("gfi", "fi", fence.id, "fn", fence.name, "ci", customer.id, "clat", fence.latitude,
                    "clong", fence.longitude, "ir", fence.insideRadius, "or", fence.outsideRadius);
        }
        x.close();
    }

    private byte[] addEditFence(Call c) {
        long id = c.l("FenceId", -1);
        String name = c.s("FenceName", "").trim();
        int radius = c.i("InsideRadius", 0);
        double latitude = c.d("CenterLatitude", Double.NaN);
        double longitude = c.d("CenterLongitude", Double.NaN);
        GeoFence fence = null;
        for (GeoFence candidate : c.customer.geoFences) {
            if (candidate.id == id) {
                fence = candidate;
            }
        }
        String error = id != -1 && fence == null ? "The fence was not found."
                : name.length() == 0 ? "Please enter a name for the fence."
                : radius <= 0 ? "The radius must be positive."
                : !(Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180) ? "The location is not valid." : null;
        if (error == null) {
            if (fence == null) {
                fence = new GeoFence();
                fence.id = mState.nextId();
                c.customer.geoFences.add(fence);
            }
            fence.name = name;
            fence.latitude = latitude;
            fence.longitude = longitude;
            fence.insideRadius = radius;
            fence.outsideRadius = radius * 3 / 2;
        }
        return gzip(new Xml().leaf("r", "ts", 0, "s", error == null, "em", error));
    }

    private byte[] deleteFence(Call c) {
        for (Iterator<GeoFence> i = c.customer.geoFences.iterator(); i.hasNext();) {
            if (i.next().id == c.l("FenceId", -1)) {
                i.remove();
            }
        }
        return ok();
    }

    private byte[] geoLocationSettings(Call c) {
        boolean self = false;
        boolean others = false;
        boolean selfPaused = false;
        boolean othersPaused = false;
        boolean othersLive = false;
        for (PhoneTracker tracker : mState.phoneTrackers.values()) {
            if (tracker.customer == c.customer) {
                if (tracker.account == c.session.account) {
                    self = true;
                    selfPaused |= tracker.paused;
                } else {
                    others = true;
                    othersPaused |= tracker.paused;
                    othersLive |= !tracker.paused;
                }
            }
        }
        return gzip(new Xml().leaf("r", "ts", 0, "sel", self, "other", others, "pause", selfPaused,
                "pauseother", othersPaused, "any", (self && !selfPaused) || othersLive, "anyother", othersLive));
    }

    private byte[] startTrackingPhone(Call c) {
        for (Iterator<PhoneTracker> i = mState.phoneTrackers.values().iterator(); i.hasNext();) {
            PhoneTracker old = i.next();
            if (old.customer == c.customer && old.account == c.session.account
                    && old.twoFactorId.equals(c.session.twoFactorId)) {
                i.remove();
            }
        }
        PhoneTracker tracker = new PhoneTracker();
        tracker.password = mState.newToken();
        tracker.account = c.session.account;
        tracker.customer = c.customer;
        tracker.twoFactorId = c.session.twoFactorId;
        tracker.deviceName = c.s("DeviceName", "Phone");
        mState.phoneTrackers.put(tracker.password, tracker);
        return gzip(new Xml().leaf("r", "ts", 0, "p", tracker.password));
    }

    /** GetAllFences, FenceCrossed and PauseUnpauseTracking: the geofence password identifies the phone. */
    private byte[] geofenceAction(Call c) {
        PhoneTracker tracker = mState.phoneTrackers.get(c.s("Password", ""));
        // PauseUnpauseTracking names the phone's unit, or 0 for every phone tracked for that unit
        // (LocationFragment's "stop tracking on all devices").
        int pauseCustomer = c.i("CustomerId", -1);
        if (tracker == null || (c.action.equals("PauseUnpauseTracking") && pauseCustomer != tracker.customer.id
                && pauseCustomer != 0)) {
            return status(c.action, "rs", 1);
        }
        if (c.action.equals("GetAllFences")) {
            Xml x = new Xml().open("gafr", "rs", 0);
            geoFences(x, tracker.customer);
            return gzip(x);
        }
        if (c.action.equals("PauseUnpauseTracking")) {
            for (PhoneTracker each : mState.phoneTrackers.values()) {
                if (each == tracker || (pauseCustomer == 0 && each.customer == tracker.customer)) {
                    each.paused = c.b("Pause");
                }
            }
        } else {
            String key = c.s("FenceId") + "/" + c.s("Direction") + "/" + c.s("CrossingTimeUtc");
            GeoFence fence = null;
            for (GeoFence candidate : tracker.customer.geoFences) {
                if (candidate.id == c.l("FenceId", -1)) {
                    fence = candidate;
                }
            }
            if (fence != null && tracker.crossings.add(key)) {
                boolean entering = c.i("Direction", 0) == 1;
                mState.event(tracker.customer, date(c.s("CrossingTimeUtc"), c.now), entering ? 150 : 151, "G",
                        tracker.deviceName + (entering ? " arrived at " : " left ") + fence.name, 0, tracker.deviceName);
            }
        }
        return gzip(new Xml().leaf("r", "rs", 0));
    }

    // ------------------------------------------------------------------ push, web views (2.12)

    private PushSettings push(Call c) {
        PushSettings settings = c.customer.pushSettings.get(c.session.twoFactorId);
        if (settings == null) {
            settings = new PushSettings();
            c.customer.pushSettings.put(c.session.twoFactorId, settings);
        }
        return settings;
    }

    private byte[] pushSettings(Call c) {
        PushSettings settings = push(c);
        return gzip(new Xml().leaf("r", "ts", 0, "stpn", settings.subscribed, "pnp", settings.paused,
                "npb", (settings.paused ? 1 : 0) | (settings.pausedByFeedback ? 2 : 0)));
    }

    private byte[] subscribePush(Call c) {
        PushSettings settings = push(c);
        settings.subscribed = c.b("TurnOn");
        if (settings.subscribed) {
            // A new subscription brings a working token, which ends a pause by feedback.
            settings.pausedByFeedback = false;
            settings.deviceToken = c.s("DevicePushToken", settings.deviceToken);
            settings.contactDescription = c.s("ContactDescription", settings.contactDescription);
        } else {
            settings.paused = false;
        }
        return ok();
    }

    private byte[] updatePushToken(Call c) {
        push(c).deviceToken = c.s("DevicePushToken");
        return ok();
    }

    private byte[] pausePush(Call c) {
        PushSettings settings = push(c);
        settings.paused = settings.subscribed && c.b("PauseOn");
        return ok();
    }

    private byte[] webViewUrl(Call c) {
        String[] pages = {"page", "page", "page", "call-dealer", "page", "page", "page", "manage-notifications",
                "page", "page", "news", "pet-activity", "thermostat-setup", "thermostat-settings-help", "aberration-engine"};
        int id = c.i("ID", 0);
        StringBuilder url = new StringBuilder(c.baseUrl).append("webview/")
                .append(id >= 0 && id < pages.length ? pages[id] : "page").append("?id=").append(id)
                .append("&customer=").append(c.customer.id);
        if (c.has("SpecificIdToPassToWebView")) {
            url.append("&specificId=").append(urlEncode(c.s("SpecificIdToPassToWebView")));
        }
        if (c.has("SettingsPage")) {
            url.append("&settingsPage=").append(urlEncode(c.s("SettingsPage")));
        }
        return gzip(new Xml().leaf("r", "ts", 0, "u", url.toString()));
    }

    // ------------------------------------------------------------------ energy, outage, wellness (2.13)

    private byte[] meterList(Call c) {
        Xml x = new Xml().open("gpmlr", "ts", 0).open("l");
        for (Meter meter : c.customer.meters) {
            x.leaf("pm", "id", meter.id, "pid", meter.parentId, "mn", meter.name);
        }
        return gzip(x);
    }

    private byte[] energyGraph(Call c) {
        Meter meter = null;
        for (Meter candidate : c.customer.meters) {
            if (candidate.id == c.i("DeviceId", -1)) {
                meter = candidate;
            }
        }
        Xml x = new Xml().open("gegrwi", "ts", 0).open("l");
        if (meter == null) {
            return raw(x, new byte[0]);
        }
        x.leaf("ld", "id", meter.id, "start", c.s("start"), "end", c.s("end"), "text", meter.name, "c", meter.color);
        if (c.has("compareDates")) {
            x.leaf("ld", "id", meter.id, "start", c.s("compareDates"), "end", c.s("compareDates"),
                    "text", meter.name + " (compared)", "c", "999999");
        }
        int width = Math.max(16, Math.min(2048, c.i("W", 320)));
        int height = Math.max(16, Math.min(2048, c.i("H", 200)));
        int rgb = Integer.parseInt(meter.color, 16);
        return raw(x, Pictures.graph(width, height, meter.hourlyKwh, rgb));
    }

    private byte[] outageRadii(Call c) {
        Xml x = new Xml().open("gporr", "ts", 0).open("rl");
        for (Integer radius : c.customer.outagePercentByRadius.keySet()) {
            x.text("r", radius);
        }
        return gzip(x);
    }

    private byte[] outageData(Call c) {
        int radius = c.i("Radius", 0);
        int percent = 0;
        for (Map.Entry<Integer, Integer> entry : c.customer.outagePercentByRadius.entrySet()) {
            if (entry.getKey() <= radius) {
                percent = entry.getValue();
            }
        }
        return gzip(new Xml().leaf("r", "ts", 0, "la", c.customer.latitude, "lo", c.customer.longitude, "p", percent,
                "r", radius));
    }

    private byte[] wellnessBehavior(Call c) {
        Xml x = new Xml().open("wbr", "ts", 0);
        wellnessBehaviors(x, c.customer);
        return gzip(x);
    }

    private byte[] wellnessActivity(Call c) {
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone(c.customer.timeZone));
        day.setTimeInMillis(date(c.s("RequestedDate"), c.now));
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        Xml x = new Xml().open("war", "ts", 0).open("wsal");
        for (WellnessSensor sensor : c.customer.wellnessSensors) {
            x.open("wai", "sid", sensor.id, "sn", sensor.name, "sl", sensor.location, "st", sensor.type,
                    "ss", sensor.status).open("oce");
            for (int[] event : sensor.dailyEvents) {
                long time = day.getTimeInMillis() + event[0] * 60000L;
                if (time <= c.now) {
                    x.leaf("wsai", "ed", gmt(time), "et", event[1], "p", 0);
                }
            }
            x.close().leaf("ne").close();
        }
        return gzip(x);
    }

    // ------------------------------------------------------------------ shared elements (2.0)

    private static void partitions(Xml x, String container, List<Partition> partitions) {
        x.open(container);
        for (Partition p : partitions) {
            x.leaf("asi", "p", p.id, "pn", p.name, "as", p.armingState, "sas", p.silent && p.armingState == 2,
                    "saa", p.silent && p.armingState == 3, "psna", p.supportsNight);
        }
        x.close();
    }

    private static void sensors(Xml x, Customer customer) {
        x.open("ssil");
        for (Sensor s : customer.sensors) {
            boolean motion = s.deviceType == 30;
            String state = s.status == 3 ? (motion ? "Active" : "Open") : (motion ? "Idle" : "Closed");
            x.leaf("ssi", "dsd", s.name + " " + state + (s.bypassed ? " (Bypassed)" : ""), "dt", s.deviceType,
                    "ds", s.status);
        }
        x.close();
    }

    private static void locks(Xml x, String container, String item, Customer customer) {
        x.open(container);
        for (Lock lock : customer.locks) {
            x.leaf(item, "lid", lock.id, "ln", lock.name, "ls", lock.status, "srl", lock.supportsRemote,
                    "ise", lock.securelyEnrolled);
        }
        x.close();
    }

    private static void garageDoors(Xml x, Customer customer) {
        x.open("gdil");
        for (GarageDoor door : customer.garageDoors) {
            x.leaf("gdi", "did", door.id, "dn", door.name, "gds", door.status, "src", door.supportsRemote);
        }
        x.close();
    }

    private static void lightGroups(Xml x, Customer customer) {
        x.open("gill");
        for (LightGroup group : customer.lightGroups) {
            lightGroup(x, "gl", group);
        }
        x.close();
    }

    private static void lightGroup(Xml x, String tag, LightGroup group) {
        x.open(tag, "gid", group.id, "gn", group.name, "gt", group.type).open("glil");
        for (Light l : group.lights) {
            x.leaf("li", "lid", l.id, "ln", l.name, "sd", l.dimmable, "ll", l.level, "ips", l.pushButton, "tl", l.type,
                    "ss", l.supportsStatus, "lc", l.lastCommand);
        }
        x.close().open("glig");
        for (LightGroup child : group.groups) {
            lightGroup(x, "g", child);
        }
        x.close().close();
    }

    private void thermostats(Xml x, Customer customer) {
        x.open("tl");
        for (Thermostat t : customer.thermostats) {
            StringBuilder eligible = new StringBuilder();
            // The thermostat's own reading counts when it is selected (its own id) or nothing is.
            boolean own = t.remoteSensorIds.isEmpty() || t.remoteSensorIds.contains(t.id);
            double sum = own ? t.currentTemperature : 0;
            int count = own ? 1 : 0;
            for (RemoteSensor sensor : customer.remoteSensors) {
                if (sensor.pairedThermostatId == t.id) {
                    eligible.append(eligible.length() > 0 ? ";" : "").append(sensor.id);
                    if (t.remoteSensorIds.contains(sensor.id)) {
                        sum += sensor.temperature;
                        count++;
                    }
                }
            }
            x.leaf("ti", "did", t.id, "tn", t.name, "asb", t.coolSetpoint, "hsb", t.heatSetpoint,
                    "ct", round(t.currentTemperature), "tu", t.units, "ctd", gmt(t.currentTemperatureTime), "tm", t.mode,
                    "pm", t.programmingMode, "ucws", false, "hpc", false, "sam", true, "scm", true, "shm", true,
                    "minvct", t.minCool, "maxvct", t.maxCool, "minvht", t.minHeat, "maxvht", t.maxHeat,
                    "sfm", t.supportsFan, "sfmi", t.fanModes, "cfm", t.fanMode, "sfdi", t.fanDurations,
                    "rtsid", join(t.remoteSensorIds), "esid", eligible.toString(), "ss", true, "mal", false, "ns", t.needsSetup,
                    "sac", true, "srts", true, "fat", round(count > 0 ? sum / count : t.currentTemperature), "rtes",
                    t.remoteSensorTrouble != 0 ? t.remoteSensorTrouble : t.remoteSensorIds.isEmpty() ? 0 : 1,
                    "scsis", false);
        }
        x.close().open("rtsl");
        for (RemoteSensor sensor : customer.remoteSensors) {
            x.leaf("rts", "did", sensor.id, "desc", sensor.name, "paired", sensor.pairedThermostatId != 0,
                    "pdid", sensor.pairedThermostatId != 0 ? sensor.pairedThermostatId : -1, "mal", sensor.malfunction,
                    "temp", sensor.temperature, "hrv", true);
        }
        x.close();
    }

    private static void cameras(Xml x, Customer customer) {
        x.open("cl");
        for (Camera camera : customer.cameras) {
            // No direct streaming here (permission 1208 is withheld): the endpoints and camera
            // credentials are present but empty.
            x.open("cli", "ma", camera.mac, "cd", camera.name, "spt", camera.panTilt, "le", "", "pe", "", "ve", "",
                    "l", "", "p", "", "lcmw", false,
                    "srn", camera.recordNow, "scc", camera.center).open("ptp");
            for (String preset : camera.presets) {
                x.text("p", preset);
            }
            x.close().close();
        }
        x.close();
    }

    private static void imageSensors(Xml x, Customer customer) {
        x.open("iscil");
        for (ImageSensor sensor : customer.imageSensors) {
            x.leaf("isci", "did", sensor.id, "dd", sensor.name);
        }
        x.close();
    }

    private void events(Xml x, String container, String item, List<Event> events) {
        x.open(container);
        for (Event e : events) {
            x.leaf(item, "eda", gmt(e.time), "etid", e.typeId, "es", e.source, "ed", e.description, "did", e.deviceId,
                    "dd", e.deviceDescription, "ec", comment(e));
        }
        x.close();
    }

    /** The query-string comment of an event. */
    private static String comment(Event e) {
        if (e.clip != null) {
            return "correlated_id=" + e.clip.id + "&deleted=" + (e.clip.deleted ? 1 : 0);
        }
        if (e.typeId == 99) {
            return "correlated_id=" + e.id + "&frame_count=" + e.frameCount + "&event_description="
                    + urlEncode(e.description) + "&deleted=" + (e.deleted ? 1 : 0);
        }
        if ("I".equals(e.source)) {
            return "event_id=" + e.id + "&has_pending_upload=" + e.pendingUpload + "&available=" + (e.available ? 1 : 0);
        }
        return "";
    }

    private static List<Event> newestFirst(List<Event> events) {
        List<Event> sorted = new ArrayList<Event>(events);
        Collections.sort(sorted, new Comparator<Event>() {
            @Override
            public int compare(Event a, Event b) {
                return a.time != b.time ? Long.compare(b.time, a.time) : Long.compare(b.id, a.id);
            }
        });
        return sorted;
    }

    private static void water(Xml x, Customer customer) {
        x.open("wvl");
        for (WaterDevice valve : customer.valves) {
            x.leaf("wvi", "wid", valve.id, "wn", valve.name, "ws", valve.status);
        }
        x.close().open("wsl");
        for (WaterDevice sensor : customer.waterSensors) {
            x.leaf("wsi", "wid", sensor.id, "wn", sensor.name, "ws", sensor.status);
        }
        x.close().open("spl");
        for (WaterDevice pump : customer.sumpPumps) {
            x.leaf("spi", "wid", pump.id, "wn", pump.name, "ws", pump.status, "as", pump.alert,
                    "awsdid", pump.waterSensorId);
        }
        x.close();
    }

    private void pets(Xml x, Customer customer, List<Pet> pets) {
        x.open("pets");
        for (Pet p : pets) {
            double fromFence = p.fence == null ? 0 : Math.max(0, metres(p.latitude, p.longitude, p.fence.latitude,
                    p.fence.longitude) - p.fence.radius);
            x.open("pet", "pid", p.id, "fid", p.fence == null ? 0 : p.fence.id, "dff", round(fromFence), "pn", p.name,
                    "pc", p.pawColor, "bs", fromFence > 0 ? 3 : 1, "bp", p.battery, "dtsonmu", gmt(p.syncTime),
                    "lbscdtu", gmt(p.batteryStatusTime), "lflrdtu", gmt(p.fineLocationTime), "lsdtu", gmt(p.syncTime),
                    "ptg", (int) Math.min(100, p.activityToday * 100 / p.dailyActivityGoal), "htk", p.hasTracker,
                    "itr", p.trackerResponding, "iits", p.tracking, "lsi", "", "tsi", p.trackingSessionId,
                    "lssdu", gmt(p.fineLocationTime), "tssdu", gmt(p.tracking ? p.trackingStart : p.syncTime),
                    "wt", p.weight, "ht", p.height, "mipw", p.minWeight, "mapw", p.maxWeight, "miph", p.minHeight,
                    "maph", p.maxHeight, "dobu", gmt(p.birthday), "dag", p.dailyActivityGoal);
            x.leaf("lkl", "lat", p.latitude, "lon", p.longitude, "ludtu", gmt(p.locationTime),
                    "fdtu", gmt(p.fineLocationTime), "fr", p.fixRadius);
            x.open("lfcts");
            // Newest fix first: the app takes the first one as where the pet is now.
            for (int i = p.trail.size() - 1; i >= 0; i--) {
                double[] fix = p.trail.get(i);
                x.leaf("gfi", "lat", fix[0], "lon", fix[1], "ludtu", gmt((long) fix[2]), "fdtu", gmt((long) fix[2]),
                        "fr", p.fixRadius);
            }
            x.close();
            x.leaf("pwui", "pwui", 1, "pwua", "lb").leaf("phui", "phui", 1, "phua", "in");
            x.leaf("pki", "pki", p.kind, "pkd", p.kind == 2 ? "Cat" : "Dog");
            x.leaf("pbi", "pbi", p.breed, "pbd", p.breedDescription);
            x.leaf("pgi", "pgi", p.gender, "pgd", p.gender == 1 ? "Male" : p.gender == 2 ? "Female" : "Unknown");
            x.close();
        }
        x.close();
    }

    private static void petFences(Xml x, Customer customer) {
        x.open("fences");
        for (PetFence fence : customer.petFences) {
            x.leaf("fence", "fid", fence.id, "fn", fence.name, "clat", fence.latitude, "clon", fence.longitude,
                    "rm", fence.radius);
        }
        x.close();
    }

    private static void wellnessBehaviors(Xml x, Customer customer) {
        x.open("wbl");
        for (WellnessBehavior behavior : customer.wellnessBehaviors) {
            double sum = 0;
            for (int value : behavior.values) {
                sum += value;
            }
            double average = sum / behavior.values.size();
            double squares = 0;
            for (int value : behavior.values) {
                squares += (value - average) * (value - average);
            }
            x.leaf("wbi", "ba", round(average), "bsd", round(Math.sqrt(squares / behavior.values.size())),
                    "bst", behavior.subtype, "bn", behavior.name, "bd", behavior.description,
                    "wbv", join(behavior.values));
        }
        x.close();
    }

    // ------------------------------------------------------------------ helpers

    private static byte[] ok() {
        return gzip(new Xml().leaf("r", "ts", 0));
    }

    private static byte[] gzip(Object xml) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            GZIPOutputStream out = new GZIPOutputStream(bytes);
            out.write(xml.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The raw frame: XML length (little-endian int32), the XML, the payload. */
    private static byte[] raw(Xml xml, byte[] payload) {
        byte[] text = xml.toString().getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(4 + text.length + payload.length).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(text.length).put(text).put(payload).array();
    }

    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w:]+)\\s*=\\s*\"([^\"]*)\"");

    /** The attributes of every element named tag in a small XML document sent as a form value. */
    private static List<Map<String, String>> elements(String xml, String tag) {
        List<Map<String, String>> elements = new ArrayList<Map<String, String>>();
        Matcher element = Pattern.compile("<" + tag + "\\b([^>]*?)/?>").matcher(xml == null ? "" : xml);
        while (element.find()) {
            Map<String, String> attributes = new HashMap<String, String>();
            Matcher attribute = ATTRIBUTE.matcher(element.group(1));
            while (attribute.find()) {
                attributes.put(attribute.group(1), attribute.group(2).replace("&lt;", "<").replace("&gt;", ">")
                        .replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&"));
            }
            elements.add(attributes);
        }
        return elements;
    }

    private static int parseInt(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private String gmt(long time) {
        return mGmt.format(new Date(time));
    }

    /** A date the app sent (yyyy-MM-dd'T'HH:mm:ss.SSSZ, or without milliseconds and zone in GMT). */
    private static long date(String text, long otherwise) {
        if (text == null) {
            return otherwise;
        }
        for (SimpleDateFormat format : new SimpleDateFormat[] {format("yyyy-MM-dd'T'HH:mm:ss.SSSZ", "GMT"),
                format("yyyy-MM-dd'T'HH:mm:ss", "GMT"), format("yyyy-MM-dd", "GMT")}) {
            try {
                return format.parse(text.trim()).getTime();
            } catch (ParseException e) {
                // Try the next format.
            }
        }
        return otherwise;
    }

    private static SimpleDateFormat format(String pattern, String timeZone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone(timeZone));
        return format;
    }

    private static double round(double value) {
        return Math.round(value * 10) / 10.0;
    }

    private static String join(List<Integer> values) {
        StringBuilder text = new StringBuilder();
        for (Integer value : values) {
            text.append(text.length() > 0 ? ";" : "").append(value);
        }
        return text.toString();
    }

    private static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String urlEncode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            text.append(String.format("%02X", b & 0xff));
        }
        return text.toString();
    }
}
