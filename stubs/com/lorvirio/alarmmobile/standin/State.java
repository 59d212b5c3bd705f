/*
 * Stand-in for the data the home-security web service keeps: accounts, sessions and, per
 * customer (unit), the devices the app reads and commands (see the README's stand-in section).
 */
package com.lorvirio.alarmmobile.standin;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The whole in-memory state of the stand-in service, in plain classes with public fields so tests
 * can read it. A new State holds the demo data of {@link #State()}. Callers lock the State while
 * they read or change it.
 */
public class State {

    /** Permission ids granted to every customer (all but 1208; 54, the solar dashboard, only to a unit with solar). */
    public static final int[] PERMISSIONS = {5, 15, 16, 17, 32, 33, 35, 41, 45, 54, 1007, 1008, 1009, 1010, 1121,
            1125, 1126, 1127, 1128, 1130, 1131, 1138, 1139, 1149, 1150, 1151, 1154, 1162, 1165, 1230, 1243, 1244,
            1245, 1304, 1305, 1308, 1309, 1351, 1511, 1523, 1524, 1525, 1528, 1529, 1530, 1534, 1535, 1536, 1537,
            2031, 2070, 2077};

    /** A session is dropped when it has not been used for this long. */
    public long sessionTimeoutMillis = 30 * 60 * 1000L;
    /**
     * The newest build of the app and the oldest one still served. A login's ApplicationBuildNumber
     * below the minimum is answered cvs 2 (too old), below the latest cvs 1 (newer one out), else 0.
     */
    public int latestBuild;
    public int minimumBuild;
    /** While true every request is dropped without an answer, as on a lost connection. */
    public boolean unreachable;

    public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    public final Map<String, Session> sessions = new HashMap<String, Session>();
    /** Seamless login tokens issued at login, and the account each one logs into. */
    public final Map<String, Account> seamlessTokens = new HashMap<String, Account>();
    /** Geofence passwords issued by StartTrackingPhone. */
    public final Map<String, PhoneTracker> phoneTrackers = new HashMap<String, PhoneTracker>();

    private final SecureRandom mRandom = new SecureRandom();
    private long mNextId = 10000;

    public static class Account {
        public String username;
        public String password;
        /** The two-factor code, or null when the account does not use two-factor authentication. */
        public String tfaCode;
        public String phoneNumber;
        public final List<Customer> customers = new ArrayList<Customer>();
        /** TwoFactorId values of devices that passed the two-factor check and asked to be trusted. */
        public final Set<String> trustedDevices = new HashSet<String>();
        public boolean appReviewed;
        public int logins;
        public boolean hasAcceptedLegalAgreements = true;
        /** Locked out: LoginNew and SeamlessLoginNew answer lr=4. */
        public boolean lockedOut;
        /** The account-setup page, a path under the base URL ("{0}" for the screen size), or null. */
        public String accountSetupPage;
        /** Wrong two-factor codes since the last right one; Actions.TFA_ATTEMPTS of them lock two-factor out. */
        public int tfaFailures;

        public Customer customer(int id) {
            for (Customer customer : customers) {
                if (customer.id == id) {
                    return customer;
                }
            }
            return null;
        }
    }

    public static class Session {
        public String token;
        public Account account;
        public String twoFactorId;
        /** True until the two-factor code is accepted; only the two-factor actions are allowed. */
        public boolean tfaPending;
        public long lastUsed;
    }

    public static class Customer {
        public int id;
        public String description;
        public String timeZone;
        public int panelType = 1;
        public double latitude;
        public double longitude;
        public String weatherIcon;
        public String weatherDescription;
        public int weatherMin;
        public int weatherMax;
        public String contactUs;
        public int remainingImageUploads;
        public final List<String> alarms = new ArrayList<String>();
        public final List<String> troubles = new ArrayList<String>();
        /** Trouble types by trouble text (tt: 1 power outage, 2 camera not responding ...); 0 when absent. */
        public final Map<String, Integer> troubleTypes = new HashMap<String, Integer>();
        /** Permission values other than write (2) for this unit, by permission id: 1 read only, 0 none. */
        public final Map<Integer, Integer> permissionValues = new HashMap<Integer, Integer>();
        public final List<Partition> partitions = new ArrayList<Partition>();
        public final List<Sensor> sensors = new ArrayList<Sensor>();
        public final List<Lock> locks = new ArrayList<Lock>();
        public final List<GarageDoor> garageDoors = new ArrayList<GarageDoor>();
        public final List<Light> lights = new ArrayList<Light>();
        /** The six top-level light groups in the order the app indexes them. */
        public final List<LightGroup> lightGroups = new ArrayList<LightGroup>();
        public final List<Thermostat> thermostats = new ArrayList<Thermostat>();
        public final List<RemoteSensor> remoteSensors = new ArrayList<RemoteSensor>();
        public final List<WaterDevice> valves = new ArrayList<WaterDevice>();
        public final List<WaterDevice> waterSensors = new ArrayList<WaterDevice>();
        public final List<WaterDevice> sumpPumps = new ArrayList<WaterDevice>();
        public final List<Camera> cameras = new ArrayList<Camera>();
        public final List<RecordingSchedule> recordingSchedules = new ArrayList<RecordingSchedule>();
        public final List<Clip> clips = new ArrayList<Clip>();
        public final List<ImageSensor> imageSensors = new ArrayList<ImageSensor>();
        /** Event history, oldest first. */
        public final List<Event> events = new ArrayList<Event>();
        public final List<Pet> pets = new ArrayList<Pet>();
        public final List<PetFence> petFences = new ArrayList<PetFence>();
        public final List<GeoFence> geoFences = new ArrayList<GeoFence>();
        /** Push-notification settings per device (TwoFactorId). */
        public final Map<String, PushSettings> pushSettings = new HashMap<String, PushSettings>();
        /** Dashboard cards in display order. */
        public final List<Card> cards = new ArrayList<Card>();
        public final List<Meter> meters = new ArrayList<Meter>();
        /** Share of homes without power (percent) within each offered radius. */
        public final Map<Integer, Integer> outagePercentByRadius = new LinkedHashMap<Integer, Integer>();
        public final List<WellnessBehavior> wellnessBehaviors = new ArrayList<WellnessBehavior>();
        public final List<WellnessSensor> wellnessSensors = new ArrayList<WellnessSensor>();
        public Solar solar;
    }

    public static class Partition {
        public int id;
        public String name;
        /** 1 disarmed, 2 armed stay, 3 armed away, 4 armed night. */
        public int armingState = 1;
        public boolean silent;
        public boolean supportsNight = true;
    }

    public static class Sensor {
        public int id;
        public String name;
        public int partitionId;
        public int deviceType;
        /** 2 closed/idle, 3 open/active. */
        public int status = 2;
        public boolean bypassed;
    }

    public static class Lock {
        public int id;
        public String name;
        /** 2 locked, 3 unlocked. */
        public int status;
        public boolean supportsRemote = true;
        public boolean securelyEnrolled = true;
    }

    public static class GarageDoor {
        public int id;
        public String name;
        /** 2 closed, 3 open. */
        public int status;
        public boolean supportsRemote = true;
    }

    public static class Light {
        public int id;
        public String name;
        public boolean dimmable;
        /** 0 off, 1-100 percent, -1 unknown. */
        public int level;
        /** -1 none, 0 off, 1 on. */
        public int lastCommand = -1;
        public int type = 1;
        public boolean pushButton;
        public boolean supportsStatus = true;
        /** The level an "on" command (255) restores. */
        public int onLevel = 100;
    }

    public static class LightGroup {
        public int id;
        public String name;
        public int type;
        public final List<Light> lights = new ArrayList<Light>();
        public final List<LightGroup> groups = new ArrayList<LightGroup>();
    }

    public static class Thermostat {
        public int id;
        public String name;
        /** 1 Fahrenheit, 2 Celsius. */
        public int units = 1;
        /** 0 off, 1 heat, 2 cool, 3 auto. */
        public int mode;
        /** 0 off, 1 basic, 2 smart. */
        public int programmingMode;
        public double coolSetpoint;
        public double heatSetpoint;
        public double currentTemperature;
        public long currentTemperatureTime;
        public int minCool = 60;
        public int maxCool = 90;
        public int minHeat = 45;
        public int maxHeat = 85;
        /** Not yet set up: the app offers the setup wizard (ns). */
        public boolean needsSetup;
        public boolean supportsFan = true;
        public String fanModes = "0;1;6";
        public int fanMode;
        public int fanDuration;
        public String fanDurations = "0;15;30;60";
        /** Sensors whose temperature is used (rtsid): remote sensor ids and the thermostat's own id. */
        public final List<Integer> remoteSensorIds = new ArrayList<Integer>();
        public int remoteAlgorithm;
        public int comboLogic;
        public int enableFanOnControl;
        /** Trouble with the selected remote sensors (rtes): 0 none, 2 timeout, 3 too far from the thermostat's reading. */
        public int remoteSensorTrouble;
        /** Setting id to setting, in id order. */
        public final Map<Integer, ThermostatSetting> settings = new LinkedHashMap<Integer, ThermostatSetting>();
        /** Temperature mode to that mode's schedule. */
        public final Map<Integer, Schedule> schedules = new HashMap<Integer, Schedule>();
    }

    public static class ThermostatSetting {
        public int id;
        public int readWrite = 2;
        public float min;
        public float max;
        public float step = 1;
        public float selected;

        ThermostatSetting(int id, float min, float max, float step, float selected) {
            this.id = id;
            this.min = min;
            this.max = max;
            this.step = step;
            this.selected = selected;
        }
    }

    public static class Schedule {
        /** True when weekdays share one day plan and the weekend another. */
        public boolean twoDay;
        public final List<Transition> transitions = new ArrayList<Transition>();
    }

    public static class Transition {
        public int dayOfWeek;
        /** End of the period in ten-minute steps after midnight (the app's bar spans 24 to 168). */
        public int endTime;
        public int setpoint;
        /** 1 away, 2 home, 3 sleep. */
        public int setpointType;
        public String remoteSensorIds = "";
        public int comboLogic;

        Transition(int dayOfWeek, int endTime, int setpoint, int setpointType) {
            this.dayOfWeek = dayOfWeek;
            this.endTime = endTime;
            this.setpoint = setpoint;
            this.setpointType = setpointType;
        }
    }

    public static class RemoteSensor {
        public int id;
        public String name;
        /** The thermostat this sensor is paired with, or 0. */
        public int pairedThermostatId;
        public double temperature;
        public boolean malfunction;
    }

    public static class WaterDevice {
        public int id;
        public String name;
        /** Valves: 2 closed, 3 open. Sensors and pumps: 2 idle, 3 active. */
        public int status;
        /** Sump pumps: 115 normal, 116 possible issue, 117/118 critical. */
        public int alert = 115;
        public int waterSensorId;
    }

    public static class Camera {
        public String mac;
        public int deviceId;
        public String name;
        public boolean panTilt;
        public boolean recordNow = true;
        public boolean center;
        public final List<String> presets = new ArrayList<String>();
        /** 1 low, 2 high. */
        public int resolution = 1;
        /** Where the camera points, in percent of the picture. */
        public int x = 50;
        public int y = 50;
        public int color;
        /** Video frames (GetRawVideoFrame) sent so far. */
        public int framesSent;
    }

    public static class RecordingSchedule {
        public int id;
        /** 0 needs permission 1128, 1 needs 1130. */
        public int type;
        public String description;
        public String timeFrame;
        public boolean enabled;
        public boolean exception;
        public final List<Camera> cameras = new ArrayList<Camera>();
    }

    public static class Clip {
        public long id;
        public long time;
        public Camera camera;
        public String description;
        public boolean deleted;
        public boolean protectedClip;
    }

    public static class ImageSensor {
        public int id;
        public String name;
        public int color;
        /** Set by a peek-in "at next motion". */
        public boolean peekOnNextMotion;
    }

    public static class Event {
        /** For image-sensor events this is also the id the app sends back (correlated_id/event_id). */
        public long id;
        public long time;
        public int typeId;
        public String source;
        public String description;
        public int deviceId;
        public String deviceDescription;
        /** The clip of a type-71/76 event. */
        public Clip clip;
        /** Type 99 (uploaded images): number of frames. */
        public int frameCount;
        /** Source "I" events: images can still be uploaded. */
        public boolean available;
        public boolean pendingUpload;
        /** When a pending upload is done. */
        public long uploadDoneAt;
        public boolean deleted;
    }

    public static class Pet {
        public int id;
        public String name;
        public String pawColor;
        /** 2 cat, anything else dog. */
        public int kind = 1;
        public int breed;
        public String breedDescription;
        public int gender;
        public double weight;
        public double height;
        public int minWeight = 1;
        public int maxWeight = 200;
        public int minHeight = 1;
        public int maxHeight = 48;
        public long birthday;
        public double dailyActivityGoal;
        public double activityToday;
        public int battery;
        public boolean hasTracker = true;
        public boolean trackerResponding = true;
        public double latitude;
        public double longitude;
        public double fixRadius = 10;
        public long locationTime;
        public long fineLocationTime;
        public long syncTime;
        public long batteryStatusTime;
        /** When the fix asked for by LocatePets comes in (0: none asked for). */
        public long locateDoneAt;
        public boolean tracking;
        public String trackingSessionId = "";
        public long trackingStart;
        public final List<double[]> trail = new ArrayList<double[]>();
        public PetFence fence;
    }

    public static class PetFence {
        public long id;
        public String name;
        public double latitude;
        public double longitude;
        public int radius;
    }

    public static class GeoFence {
        public long id;
        public String name;
        public double latitude;
        public double longitude;
        public int insideRadius;
        public int outsideRadius;
    }

    public static class PhoneTracker {
        public String password;
        public Account account;
        public Customer customer;
        public String twoFactorId;
        public String deviceName;
        public boolean paused;
        /** Crossings already recorded ("fence/direction/time"), so a re-sent one counts once. */
        public final Set<String> crossings = new HashSet<String>();
    }

    public static class PushSettings {
        public boolean subscribed;
        public boolean paused;
        /** Paused by the service because the push service reported the token failing (npb bit 2). */
        public boolean pausedByFeedback;
        public String deviceToken;
        public String contactDescription;
    }

    public static class Card {
        public int type;
        public boolean selected = true;

        Card(int type) {
            this.type = type;
        }
    }

    public static class Meter {
        public int id;
        public int parentId;
        public String name;
        /** Legend colour, hex without '#' (EnergyUsageView puts it in front). */
        public String color;
        /** Average use per hour of the day, in kWh. */
        public double[] hourlyKwh = new double[24];
    }

    public static class WellnessBehavior {
        public int subtype;
        public String name;
        public String description;
        public final List<Integer> values = new ArrayList<Integer>();
    }

    public static class WellnessSensor {
        public int id;
        public String name;
        public String location;
        public int type;
        public int status = 2;
        /** Daily open/close pattern: minute of day and event type. */
        public final List<int[]> dailyEvents = new ArrayList<int[]>();
    }

    public static class Solar {
        public String sunrise;
        public String sunset;
        public double peakKw;
        public double todayKwh;
    }

    // ---------------------------------------------------------------------------------------

    public State() {
        long now = System.currentTimeMillis();

        Account demo = account("demo", "demo1234", null);
        demo.customers.add(mainHouse(now));
        demo.customers.add(lakeCabin(now));
        demo.customers.add(office(now));

        Account tfa = account("tfa", "demo1234", "123456");
        tfa.phoneNumber = "555-0100";
        Customer townhouse = smallHome(2001, "Townhouse", now);
        tfa.customers.add(townhouse);
    }

    public synchronized long nextId() {
        return ++mNextId;
    }

    /** A random token for sessions, seamless logins and geofence passwords. */
    public String newToken() {
        byte[] bytes = new byte[18];
        mRandom.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b & 0xff));
        }
        return token.toString();
    }

    public Account account(String username, String password, String tfaCode) {
        Account account = new Account();
        account.username = username;
        account.password = password;
        account.tfaCode = tfaCode;
        accounts.put(username.toLowerCase(), account);
        return account;
    }

    private Customer mainHouse(long now) {
        Customer c = customer(1001, "Main House", "America/Denver", 39.7392, -104.9903);
        c.weatherIcon = "sun.png";
        c.weatherDescription = "Sunny";
        c.weatherMin = 40;
        c.weatherMax = 65;
        partition(c, 1, "Main");
        sensor(c, 1, "Front Door", 1, 1);
        sensor(c, 2, "Back Door", 1, 1);
        sensor(c, 3, "Living Room Window", 1, 2);
        sensor(c, 4, "Hallway Motion", 1, 30);
        lock(c, 11, "Front Door", 2);
        lock(c, 12, "Back Door", 2);
        garageDoor(c, 21, "Garage", 2);

        Light porch = light(c, 31, "Porch Light", true, 1);
        Light kitchen = light(c, 32, "Kitchen", true, 1);
        Light lamp = light(c, 33, "Living Room Lamp", false, 2);
        Light shade = light(c, 34, "Living Room Shade", true, 5);
        shade.level = 100;
        Light goodnight = light(c, 35, "Goodnight", false, 4);
        goodnight.pushButton = true;
        LightGroup favourites = group(3, "Favorites", 3);
        favourites.groups.add(group(7, "My Favorites", 4, porch, lamp, goodnight));
        LightGroup keypads = group(4, "Keypads", 4);
        keypads.groups.add(group(9, "Entry Keypad", 1, goodnight));
        c.lightGroups.add(favourites);
        c.lightGroups.add(group(2, "Switches and Dimmers", 2, porch, kitchen, lamp));
        c.lightGroups.add(group(1, "Picos", 1));
        c.lightGroups.add(keypads);
        c.lightGroups.add(group(5, "Shades", 5, shade));
        c.lightGroups.add(group(6, "Dashboard", 6, porch, kitchen, lamp));

        Thermostat hallway = thermostat(c, 41, "Hallway", 1, 68, 76, 71, now);
        thermostat(c, 42, "Upstairs", 2, 66, 74, 73, now);
        RemoteSensor bedroom = remoteSensor(c, 51, "Bedroom Sensor", 70.5);
        bedroom.pairedThermostatId = hallway.id;
        remoteSensor(c, 52, "Nursery Sensor", 72);

        water(c.valves, 101, "Main Valve", 3);
        water(c.waterSensors, 102, "Basement Sensor", 2);
        WaterDevice pump = water(c.sumpPumps, 103, "Sump Pump", 2);
        pump.waterSensorId = 102;

        Camera driveway = camera(c, "00:11:22:33:44:55", 61, "Driveway", 0x2E7D32);
        driveway.panTilt = true;
        driveway.center = true;
        driveway.presets.add("Door");
        driveway.presets.add("Street");
        Camera backyard = camera(c, "00:11:22:33:44:66", 62, "Back Yard", 0x1565C0);
        recordingSchedule(c, 1, 0, "Weekday mornings", "Mon-Fri 6:00-9:00", true, driveway);
        recordingSchedule(c, 2, 1, "Motion at night", "Every day 22:00-6:00", false, backyard);
        clip(c, driveway, "Delivery", now - 3 * 3600000L);
        clip(c, backyard, "Motion", now - 26 * 3600000L);

        event(c, now - 30 * 3600000L, 10, "P", "Armed Away", 0, "Main");
        event(c, now - 20 * 3600000L, 8, "P", "Disarmed", 0, "Main");
        event(c, now - 20 * 3600000L + 60000L, 0, "S", "Front Door Opened", 1, "Front Door");
        event(c, now - 20 * 3600000L + 120000L, 0, "S", "Front Door Closed", 1, "Front Door");
        ImageSensor yard = imageSensor(c, 71, "Back Yard Camera", 0x6A1B9A);
        imageSensor(c, 72, "Garage Camera", 0xEF6C00);
        imageEvent(c, yard, now - 2 * 3600000L);
        imageUpload(c, yard, "Image upload", 3, now - 5 * 3600000L);

        PetFence home = new PetFence();
        home.id = 91;
        home.name = "Home";
        home.latitude = 39.7392;
        home.longitude = -104.9903;
        home.radius = 100;
        c.petFences.add(home);
        Pet rex = pet(c, 81, "Rex", "FF8800", 1, 30, 20, now);
        rex.fence = home;
        rex.breedDescription = "Mixed";
        rex.breed = 1;

        geoFence(c, 91, "Home", 39.7392, -104.9903, 100);
        meter(c, 1, 0, "Whole House", "3366CC", 0.6);
        meter(c, 2, 1, "Air Conditioning", "DC3912", 0.3);
        wellness(c);
        c.remainingImageUploads = 10;
        return c;
    }

    private Customer lakeCabin(long now) {
        Customer c = customer(1002, "Lake Cabin", "America/Denver", 39.6403, -106.3742);
        c.weatherIcon = "snow_flurries.png";
        c.weatherDescription = "Snow flurries";
        c.weatherMin = 18;
        c.weatherMax = 31;
        c.troubles.add("Low battery: Deck Window");
        partition(c, 1, "Cabin");
        sensor(c, 1, "Cabin Door", 1, 1);
        Sensor window = sensor(c, 2, "Deck Window", 1, 2);
        window.status = 3;
        lock(c, 11, "Cabin Door", 2);
        Light light = light(c, 31, "Deck Light", false, 2);
        c.lightGroups.add(group(3, "Favorites", 3));
        c.lightGroups.add(group(2, "Switches and Dimmers", 2, light));
        c.lightGroups.add(group(1, "Picos", 1));
        c.lightGroups.add(group(4, "Keypads", 4));
        c.lightGroups.add(group(5, "Shades", 5));
        c.lightGroups.add(group(6, "Dashboard", 6, light));
        thermostat(c, 41, "Cabin", 1, 50, 80, 52, now);
        water(c.valves, 101, "Cabin Valve", 2);
        water(c.waterSensors, 102, "Crawl Space Sensor", 2);
        meter(c, 1, 0, "Cabin", "3366CC", 0.2);
        c.remainingImageUploads = 0;
        return c;
    }

    private Customer office(long now) {
        Customer c = customer(1003, "Office", "America/Chicago", 41.8781, -87.6298);
        c.panelType = 2;
        c.weatherIcon = "cloudy_partly.png";
        c.weatherDescription = "Partly cloudy";
        c.weatherMin = 35;
        c.weatherMax = 48;
        partition(c, 1, "Front Office");
        Partition warehouse = partition(c, 2, "Warehouse");
        warehouse.supportsNight = false;
        sensor(c, 1, "Entrance", 1, 1);
        sensor(c, 2, "Loading Dock", 2, 1);
        garageDoor(c, 21, "Loading Door", 2);
        GarageDoor gate = garageDoor(c, 22, "Gate", 3);
        gate.supportsRemote = false;
        Light sign = light(c, 31, "Sign", false, 2);
        c.lightGroups.add(group(3, "Favorites", 3));
        c.lightGroups.add(group(2, "Switches and Dimmers", 2, sign));
        c.lightGroups.add(group(1, "Picos", 1));
        c.lightGroups.add(group(4, "Keypads", 4));
        c.lightGroups.add(group(5, "Shades", 5));
        c.lightGroups.add(group(6, "Dashboard", 6, sign));
        camera(c, "00:11:22:33:44:77", 61, "Lobby", 0x00838F);
        meter(c, 1, 0, "Building", "3366CC", 2.5);
        c.solar = new Solar();
        c.solar.sunrise = "06:48";
        c.solar.sunset = "17:31";
        c.solar.peakKw = 4.2;
        c.solar.todayKwh = 18.5;
        return c;
    }

    private Customer smallHome(int id, String name, long now) {
        Customer c = customer(id, name, "America/New_York", 40.7128, -74.0060);
        c.weatherIcon = "rain_light.png";
        c.weatherDescription = "Light rain";
        c.weatherMin = 45;
        c.weatherMax = 52;
        partition(c, 1, "Home");
        sensor(c, 1, "Front Door", 1, 1);
        lock(c, 11, "Front Door", 2);
        Light light = light(c, 31, "Entry Light", true, 1);
        c.lightGroups.add(group(3, "Favorites", 3));
        c.lightGroups.add(group(2, "Switches and Dimmers", 2, light));
        c.lightGroups.add(group(1, "Picos", 1));
        c.lightGroups.add(group(4, "Keypads", 4));
        c.lightGroups.add(group(5, "Shades", 5));
        c.lightGroups.add(group(6, "Dashboard", 6, light));
        thermostat(c, 41, "Living Room", 3, 67, 75, 70, now);
        c.remainingImageUploads = 5;
        return c;
    }

    private Customer customer(int id, String description, String timeZone, double latitude, double longitude) {
        Customer c = new Customer();
        c.id = id;
        c.description = description;
        c.timeZone = timeZone;
        c.latitude = latitude;
        c.longitude = longitude;
        c.contactUs = "Call us at 555-0100";
        for (int type = 0; type <= 12; type++) {
            c.cards.add(new Card(type));
        }
        // Radii in metres, as the app reads them: 5, 10 and 25 miles.
        c.outagePercentByRadius.put(8047, 2);
        c.outagePercentByRadius.put(16093, 4);
        c.outagePercentByRadius.put(40234, 7);
        return c;
    }

    private static Partition partition(Customer c, int id, String name) {
        Partition p = new Partition();
        p.id = id;
        p.name = name;
        c.partitions.add(p);
        return p;
    }

    private static Sensor sensor(Customer c, int id, String name, int partitionId, int deviceType) {
        Sensor s = new Sensor();
        s.id = id;
        s.name = name;
        s.partitionId = partitionId;
        s.deviceType = deviceType;
        c.sensors.add(s);
        return s;
    }

    private static Lock lock(Customer c, int id, String name, int status) {
        Lock lock = new Lock();
        lock.id = id;
        lock.name = name;
        lock.status = status;
        c.locks.add(lock);
        return lock;
    }

    private static GarageDoor garageDoor(Customer c, int id, String name, int status) {
        GarageDoor door = new GarageDoor();
        door.id = id;
        door.name = name;
        door.status = status;
        c.garageDoors.add(door);
        return door;
    }

    private static Light light(Customer c, int id, String name, boolean dimmable, int type) {
        Light light = new Light();
        light.id = id;
        light.name = name;
        light.dimmable = dimmable;
        light.type = type;
        c.lights.add(light);
        return light;
    }

    private static LightGroup group(int id, String name, int type, Light... lights) {
        LightGroup group = new LightGroup();
        group.id = id;
        group.name = name;
        group.type = type;
        for (Light light : lights) {
            group.lights.add(light);
        }
        return group;
    }

    private static Thermostat thermostat(Customer c, int id, String name, int mode, int heat, int cool, double current, long now) {
        Thermostat t = new Thermostat();
        t.id = id;
        t.name = name;
        t.mode = mode;
        t.heatSetpoint = heat;
        t.coolSetpoint = cool;
        t.currentTemperature = current;
        t.currentTemperatureTime = now;
        // HVAC type (0 normal, 1 heat pump), heat stages (0-3) and cool stages (0-2).
        t.settings.put(1, new ThermostatSetting(1, 0, 1, 1, 0));
        t.settings.put(2, new ThermostatSetting(2, 0, 3, 1, 1));
        t.settings.put(3, new ThermostatSetting(3, 0, 2, 1, 0));
        t.settings.put(5, new ThermostatSetting(5, 0, 1, 1, 0));
        t.settings.put(6, new ThermostatSetting(6, 1, 5, 1, 2));
        t.settings.put(7, new ThermostatSetting(7, 1, 5, 1, 3));
        t.settings.put(11, new ThermostatSetting(11, 0, 1, 1, 1));
        t.settings.put(19, new ThermostatSetting(19, 0, 2, 1, 0));
        t.settings.put(20, new ThermostatSetting(20, 0, 60, 5, 20));
        c.thermostats.add(t);
        return t;
    }

    private static RemoteSensor remoteSensor(Customer c, int id, String name, double temperature) {
        RemoteSensor s = new RemoteSensor();
        s.id = id;
        s.name = name;
        s.temperature = temperature;
        c.remoteSensors.add(s);
        return s;
    }

    private static WaterDevice water(List<WaterDevice> list, int id, String name, int status) {
        WaterDevice device = new WaterDevice();
        device.id = id;
        device.name = name;
        device.status = status;
        list.add(device);
        return device;
    }

    private static Camera camera(Customer c, String mac, int deviceId, String name, int color) {
        Camera camera = new Camera();
        camera.mac = mac;
        camera.deviceId = deviceId;
        camera.name = name;
        camera.color = color;
        c.cameras.add(camera);
        return camera;
    }

    private static void recordingSchedule(Customer c, int id, int type, String description, String timeFrame,
            boolean enabled, Camera camera) {
        RecordingSchedule schedule = new RecordingSchedule();
        schedule.id = id;
        schedule.type = type;
        schedule.description = description;
        schedule.timeFrame = timeFrame;
        schedule.enabled = enabled;
        schedule.cameras.add(camera);
        c.recordingSchedules.add(schedule);
    }

    /** Adds a saved clip and its type-71 history event. */
    public Clip clip(Customer c, Camera camera, String description, long time) {
        Clip clip = new Clip();
        clip.id = nextId();
        clip.time = time;
        clip.camera = camera;
        clip.description = description;
        c.clips.add(clip);
        Event event = event(c, time, 71, "V", "Video clip: " + description, camera.deviceId, camera.name);
        event.clip = clip;
        return clip;
    }

    private static ImageSensor imageSensor(Customer c, int id, String name, int color) {
        ImageSensor sensor = new ImageSensor();
        sensor.id = id;
        sensor.name = name;
        sensor.color = color;
        c.imageSensors.add(sensor);
        return sensor;
    }

    /** A motion event of an image sensor whose pictures can be uploaded (source "I"). */
    public Event imageEvent(Customer c, ImageSensor sensor, long time) {
        Event event = event(c, time, 55, "I", "Motion detected", sensor.id, sensor.name);
        event.available = true;
        return event;
    }

    /** Uploaded pictures of an image sensor (type 99). */
    public Event imageUpload(Customer c, ImageSensor sensor, String description, int frames, long time) {
        Event event = event(c, time, 99, "I", description, sensor.id, sensor.name);
        event.frameCount = frames;
        return event;
    }

    public Event event(Customer c, long time, int typeId, String source, String description, int deviceId,
            String deviceDescription) {
        Event event = new Event();
        event.id = nextId();
        event.time = time;
        event.typeId = typeId;
        event.source = source;
        event.description = description;
        event.deviceId = deviceId;
        event.deviceDescription = deviceDescription;
        c.events.add(event);
        return event;
    }

    private static Pet pet(Customer c, int id, String name, String pawColor, int kind, double weight, double height, long now) {
        Pet pet = new Pet();
        pet.id = id;
        pet.name = name;
        pet.pawColor = pawColor;
        pet.kind = kind;
        pet.weight = weight;
        pet.height = height;
        pet.gender = 1;
        pet.birthday = now - 4L * 365 * 86400000L;
        pet.dailyActivityGoal = 5000;
        pet.activityToday = 2500;
        pet.battery = 80;
        pet.latitude = c.latitude + 0.0002;
        pet.longitude = c.longitude;
        pet.locationTime = now - 600000L;
        pet.fineLocationTime = now - 600000L;
        pet.syncTime = now - 600000L;
        pet.batteryStatusTime = now - 3600000L;
        c.pets.add(pet);
        return pet;
    }

    private static void geoFence(Customer c, long id, String name, double latitude, double longitude, int radius) {
        GeoFence fence = new GeoFence();
        fence.id = id;
        fence.name = name;
        fence.latitude = latitude;
        fence.longitude = longitude;
        fence.insideRadius = radius;
        fence.outsideRadius = radius * 3 / 2;
        c.geoFences.add(fence);
    }

    private static void meter(Customer c, int id, int parentId, String name, String color, double base) {
        Meter meter = new Meter();
        meter.id = id;
        meter.parentId = parentId;
        meter.name = name;
        meter.color = color;
        for (int hour = 0; hour < 24; hour++) {
            // More use in the morning and the evening.
            meter.hourlyKwh[hour] = base * (1 + 0.8 * Math.max(0, Math.sin((hour - 4) * Math.PI / 12))
                    + (hour >= 17 && hour <= 22 ? 0.7 : 0));
        }
        c.meters.add(meter);
    }

    private static void wellness(Customer c) {
        WellnessBehavior sleep = new WellnessBehavior();
        sleep.subtype = 1;
        sleep.name = "Sleep";
        sleep.description = "Total sleep time";
        int[] minutes = {420, 435, 410, 450, 400, 430, 440, 425, 415, 445, 405, 438, 428, 433};
        for (int value : minutes) {
            sleep.values.add(value);
        }
        c.wellnessBehaviors.add(sleep);
        WellnessBehavior kitchen = new WellnessBehavior();
        // A count (subtypes 1-3 are a duration and times of day): shown as a number.
        kitchen.subtype = 4;
        kitchen.name = "Kitchen activity";
        kitchen.description = "Kitchen visits per day";
        int[] visits = {12, 14, 11, 15, 13, 12, 16, 14, 13, 12, 15, 11, 14, 13};
        for (int value : visits) {
            kitchen.values.add(value);
        }
        c.wellnessBehaviors.add(kitchen);

        WellnessSensor motion = new WellnessSensor();
        motion.id = 201;
        motion.name = "Kitchen Motion";
        motion.location = "Kitchen";
        motion.type = 1;
        motion.dailyEvents.add(new int[] {7 * 60 + 10, 1});
        motion.dailyEvents.add(new int[] {12 * 60 + 30, 1});
        motion.dailyEvents.add(new int[] {18 * 60 + 45, 1});
        c.wellnessSensors.add(motion);
        WellnessSensor fridge = new WellnessSensor();
        fridge.id = 202;
        fridge.name = "Fridge Door";
        fridge.location = "Kitchen";
        fridge.type = 2;
        fridge.dailyEvents.add(new int[] {7 * 60 + 15, 1});
        fridge.dailyEvents.add(new int[] {7 * 60 + 16, 2});
        c.wellnessSensors.add(fridge);
    }
}
