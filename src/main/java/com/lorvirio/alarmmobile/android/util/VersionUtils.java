/*
 * Collects device facts from android.os.Build, system settings and the telephony service, and
 * builds identifier strings from them. getDeviceUid starts from ANDROID_ID, replaces one specific
 * value with a UUID made from telephony data, and appends the installation uid from the
 * AlarmMobile session adapter. getTfaUid joins that installation uid with a separately stored uid.
 * Both id methods cast getApplicationContext() to AlarmMobile, so the Context must belong to that
 * application.
 */
package com.lorvirio.alarmmobile.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lorvirio.alarmmobile.android.AlarmMobile;

import java.util.UUID;
import java.util.logging.Logger;

import net.java.truelicense.obfuscate.ObfuscatedString;

public class VersionUtils {

	/**
	 * java.util.logging logger named after this class; both of its uses log at severe level.
	 */
	private final static Logger log = Logger.getLogger(VersionUtils.class.getCanonicalName());

	/**
	 * Build.VERSION.SDK_INT as a decimal string; for example, API level 19 gives "19".
	 */
	public static String getSdk() 
	{
		return Integer.toString(Build.VERSION.SDK_INT);
	}
	
	public static String getModel() 
	{
		return android.os.Build.MODEL;
	}

	public static String getManufacturer()
	{
		return android.os.Build.MANUFACTURER;
	}

	public static String getProduct() 
	{
		return android.os.Build.PRODUCT;
	}

	public static String getReleaseVersion() 
	{
		return android.os.Build.VERSION.RELEASE;
	}
	
	/**
	 * Suppresses the lint warning for calling toLowerCase() without a Locale.
	 */
	@SuppressLint("DefaultLocale")
	public static String getPhoneDescription()
	{
		// Avoids repeating the brand when the model already starts with it, ignoring case.
		// Manufacturer "abc" with model "ABC 5" gives only the capitalized model; manufacturer
		// "abc" with model "Z1" gives the capitalized manufacturer, a space, then "Z1".
		if (getModel().toLowerCase().startsWith(getManufacturer().toLowerCase())) 
		{
			return StringUtils.capitalize(getModel());
		}
		else 
		{
			return StringUtils.capitalize(getManufacturer()) + " " + getModel();
		}
	}
	
	/**
	 * Both Build strings must match exactly, including case.
	 */
	public static boolean isKindle()
	{
		return (getManufacturer().equals("Amazon") && getModel().equals("Kindle Fire"));
	}
	
	public static boolean deviceSupportsGcm()
	{
		// Requires API level 8 or higher and excludes the device matched by isKindle.
		return (Build.VERSION.SDK_INT >= 8 && !isKindle());
	}

	public static int getMobileDeviceType()
	{
		return 2;
	}
	
	public static String getDeviceUid(Context context) 
	{
		// Read through Settings.System here, while calculateDeviceUid reads ANDROID_ID through
		// Settings.Secure.
		String deviceUid = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID); 

		// A missing id returns the fixed string at once, so no installation uid is appended in
		// that case.
		if (deviceUid == null) {
			log.severe("Couldn't get deviceUid");
			return "Emulator";
		}
		// For this particular ANDROID_ID, derive the id from telephony values instead
		if (deviceUid.equalsIgnoreCase("9774d56d682e549c")) {
		    TelephonyManager telephonyManager = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE));
		    // The UUID string replaces the ANDROID_ID, and the installation uid is still appended
		    // below.
		    deviceUid = calculateDeviceUid(context, telephonyManager);
		}

		String installationUID = ((AlarmMobile)context.getApplicationContext()).getSessionInfoAdapter().getInstallationUid();
		
		if (!installationUID.equals("")) 
		{
		    // Produces "<id>:<installation uid>"; for example, id "abc" with installation uid "42"
		    // gives "abc:42". Without an installation uid, the result is the id alone.
		    deviceUid = deviceUid + ":" + installationUID;
		}
		return deviceUid;
	}
	
	/**
	 * Unlike the public overload, puts the installation uid first and appends the salt whether or
	 * not the uid is empty. Installation uid "42" with salt "7" gives "42:7".
	 */
	private static String getDeviceUid(Context context, String salt)
	{
	    String installationUID = ((AlarmMobile)context.getApplicationContext()).getSessionInfoAdapter().getInstallationUid();
	    return installationUID + ":" + salt;
	}
	
	public static String getTfaUid(Context context) 
	{
	    String tfaUid = ((AlarmMobile)context.getApplicationContext()).getSessionInfoAdapter().getTfaUid();
	    return getDeviceUid(context, tfaUid);
	}
	
	private static String calculateDeviceUid(Context context, TelephonyManager telephonyManager)
	{
        // Concatenating with "" turns a null result into the text "null", so the hashCode() calls
        // below never see null.
        String tmDevice = "" + telephonyManager.getDeviceId();
        String tmSerial = "" + telephonyManager.getSimSerialNumber();
        String androidId = "" + Settings.Secure.getString(context.getContentResolver(), 
                Settings.Secure.ANDROID_ID);

        // The high 64 bits come from the ANDROID_ID hash. The low 64 bits shift the device id hash
        // into the upper half and OR in the SIM serial hash.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
		return deviceUuid.toString();
	}
	
	/**
	 * The switch is on the constant 9, so the case 9 branch is the one that runs. The default
	 * branch logs and returns an empty string.
	 */
	public static String getHaiku()
	{
	    switch(9)
	    {
	    case 4:
	        return new ObfuscatedString(new long[]{8888088378328953306L, -7575162752725386521L, -1911497046043326493L, 2938945948909323456L, 1487997424890175477L, -6726595820229855937L, 4201489765944898517L, -4418374086817169806L, -5144258997132684169L}).toString();
	    case 6:
	        return new ObfuscatedString(new long[]{-2116884980803965093L, -3149041797636030315L, -8681352425878434826L, -9052820706412731378L, 7947970709578841741L, 4746636293597710312L, 3753533074301725884L, 8564603428494203190L, -6907979575596421505L}).toString();
	    case 9:
	        return new ObfuscatedString(new long[]{-5734866476413386911L, -1389169574360383668L, -5494947573778479039L, -2981933898262599913L, 8647863414794737911L, -3847369041803860408L, -6842178697286234922L, 4124437910908199420L, -1644711798605588625L, 4777525633980821482L}).toString();
	    case 15:
	        return new ObfuscatedString(new long[]{9047911247473390394L, 204045444239883794L, -7100142810415366948L, 358572354287896416L, -6794409174741667662L, -8057773850974669825L, 159275396573375791L, 438263818020041168L, 9182782712275463966L, -4384049614661124814L}).toString();
	    case 19:
	        return new ObfuscatedString(new long[]{-6319117448109658078L, -3025265886397362826L, 804009248522383001L, -713060345374386853L, -3514488854496499501L, 1664995477778881652L, -3026767665898046298L, 2402350921533903227L, 4992380313246301713L}).toString();
	    case 24:
	        return new ObfuscatedString(new long[]{-2640605837161639443L, -2855784920186543269L, -1703203150965678716L, 4933970234598128093L, -8612881550610119922L, -8003424123093051597L, 1860453169425153480L, 5450686371471732252L, -6505950371476854268L, 829509841372276959L}).toString();
	    case 26:
	        return new ObfuscatedString(new long[]{-8785653333766940843L, -3535623508239265247L, 1253855947078700061L, -1905245600868719725L, 4768900055127624559L, 6617246715325537384L, -4511464837485855530L, -3228777960651644021L, 7294536306395521169L}).toString();
	    case 28:
	        return new ObfuscatedString(new long[]{3741140198679693542L, -333598454347122995L, 2237382892063608753L, -2079030033767592043L, -8131009373351271147L, 6167248168183858900L, 2695937181270760854L, 1629076032634200468L, -5102481308358367933L, 667662446132553459L}).toString();
	    case 30:
	        return new ObfuscatedString(new long[]{-7715330577559964470L, 4081589505211339265L, 5828880741048554510L, 1236346721783892934L, 5437896738361328529L, -2982897124151105701L, 37269807255888896L, -6437797552532783886L, 9038664610074397097L, -8164569639459320342L}).toString();
	    case 32:
	        return new ObfuscatedString(new long[]{4333960212899957823L, -7087913829520667415L, -782126499288997128L, 3516423530880750884L, -5458265688216153103L, -2499101062890240367L, -4440405043404669129L, -2324340260574612971L, 2066072650315503810L, -950252967960643478L}).toString();
	    case 35:
	        return new ObfuscatedString(new long[]{-3087253284175891766L, 3736106186730189946L, 464389348723906162L, -3013337704614711233L, 7933998809869345664L, 2531316184815606151L, -9024716730866687177L, 6599660389518336610L, -1296177821710414159L, 2520399297063348281L}).toString();
	    case 37:
	        return new ObfuscatedString(new long[]{-1746128344643532143L, 696251458815311321L, -125591638310116215L, -7316979720619760793L, 7909364736605111324L, -6256411216910156490L, -1699700408702118834L, 4501256789558479252L, 7511908436092506008L, -6365835735707384128L, -7172761769441377100L}).toString();
	    case 39:
	        return new ObfuscatedString(new long[]{107145167752812100L, 4170121269221759869L, -3316662954843855458L, -121807070728433355L, 8138539538155213702L, 7118473729793353063L, -2973361176416850069L}).toString();
	    case 41:
	        return new ObfuscatedString(new long[]{-6443981070489131820L, 2799539993425279588L, -338019656151120677L, -4814004599922785471L, 6623988123832477867L, 1856206710002152142L, 1011858380983908064L, 7185720300620152447L, -2711599518054789644L}).toString();
	    case 45:
	        return new ObfuscatedString(new long[]{4604582010425815123L, -5007725463083729452L, 7174933376405954578L, -8248702594696235201L, -448942943783293269L, -1414994342460378940L, -3945002597292575013L, -6614614753797107871L, 1246232284820863668L, -1039065134034582478L, -4451872336232488581L}).toString();
	    default:
	        log.severe("Unknown MobileApplicationType: 9");
	        return "";
	    }
	}
}
