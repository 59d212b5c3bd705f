package com.lorvirio.alarmmobile.android;

import com.lorvirio.alarmmobile.android.util.StringUtils;
import com.lorvirio.alarmmobile.android.util.VersionUtils;

import net.java.truelicense.obfuscate.ObfuscatedString;

/**
 * This class contains settings for the application.
 */
public class AlarmMobileSettings
{
    /**
     * Flurry API Key specifically for debugging.
     */
    public static final String FLURRY_APPLICATION_KEY_DEBUG = new ObfuscatedString(new long[]{
            -5314005252456942927L, 8280567759794251113L, 2639277612697547383L, 1520851060980714689L}
    ).toString();

    /**
     * Flurry API Key for live running application.
     */
    public static final String FLURRY_APPLICATION_KEY = new ObfuscatedString(new long[]{
            -1589736197692163959L, 9192932788235171357L, -8287349087174407877L, -216676361683248294L}
    ).toString();
    
    // Google Cloud Messaging sender id
    public static final String GCM_SENDER_ID = new ObfuscatedString(new long[]{
            89556147153064352L, -4598093608370895548L, 5414584551156937521L}
    ).toString();

    /**
     * Static fields are set up in the order they are written. This field and the path fields must
     * stay above aboutUrl, clsUrl and loginHelpUrl, which read them through getBaseUrl.
     */
    private static final String baseProductionUrl = new ObfuscatedString(new long[]{
    		608024993799270863L, -7545122721296137243L, -8564045158017982870L, -7956177887360715768L}
    ).toString();

    private static final String baseDebugUrl = new ObfuscatedString(new long[]{
    		4397103203651255652L, 4206494059771162652L, -9031949405250006380L}
    ).toString();

    public static final String testServer = new ObfuscatedString(new long[]{
    		1025103214602476265L, 8919277708296263597L, 7542016974535486880L}
    ).toString();
    /**
     * This test address uses plain http, unlike the https Phoenix address below.
     */
    public static final String baseTestUrl = "http://" + testServer;

    public static final String devServer = new ObfuscatedString(new long[]{
    		2116427198799716191L, 5642164441436956748L, 5444386005788996657L, -1904187860588268862L,
    		7764407459363917197L}
    ).toString();
    public static final String baseDevUrl = "http://" + devServer;

    public static final String phoenixIP = new ObfuscatedString(new long[]{
            1281629501028714925L, -7684538185790855701L, 2129238244769004492L}).toString();
    public static final String basePhoenixUrl = "https://" + phoenixIP ;



    /**
     * The path suffix added to the base url.
     */
    private static final String servletPath = new ObfuscatedString(new long[]{
			-8071371688344697357L, -6203687486567849078L, -8291134764260904042L, -8087004683854783076L,
			-6785529931430328508L, 4967195063322599804L}
    ).toString();

    /**
     * Relative path for about webpage.
     */
    private static final String aboutPath = new ObfuscatedString( new long[]{
            -4720502381287921817L, 
            8680112005096213711L, 
            7432925671857852612L, 
            2819281187653950334L, 
            -3166636099036640723L, 
            4467737941780695370L }).toString();


    /**
     * Relative path for Customer License Agreement.
     */
    private static final String clsPath = new ObfuscatedString( new long[]{
    		-8652368488400002302L,
    		-8170742152797131369L,
    		7956767308244173942L,
    		1801665935190236317L, 3051741870116962897L, 
    		8584567986215196701L, -4939460882128470161L	 }).toString();
    
    /**
     * Relative path for login help.
     */
    private static final String loginHelpPath = new ObfuscatedString( new long[]{
    		-8459842455044310721L, -2103983640807498299L, 881308912106159835L, 9190776604128951127L,
    		3378533266287279254L, 842226073344571842L, 7530950032445456238L}).toString();

    /**
     * URL for about webpage.
     */
    public static final String aboutUrl = getBaseUrl()+aboutPath;
    
    /**
     * URL for Customer License Agreement.
     */
    public static final String clsUrl = StringUtils.isNullOrEmpty( "" )?getBaseUrl()+clsPath:"";
    
    /**
     * The literal is not empty, so this is always the external address and never the base URL plus
     * loginHelpPath.
     */
    public static final String loginHelpUrl = StringUtils.isNullOrEmpty( "https://account.provider.example/request_password_reset" )?getBaseUrl()+loginHelpPath:"https://account.provider.example/request_password_reset";

    public static String getBaseUrl()
    {
        // The system property alarmmobile.baseUrl, when set, replaces the production base (e.g. a
        // stand-in server on 127.0.0.1); otherwise every URL in this class is built on the
        // production base. The debug, test, dev and Phoenix bases are defined but never chosen here.
        String override = System.getProperty("alarmmobile.baseUrl");
        return override != null ? override : baseProductionUrl;
    }

    public static String getServerUrl()
    {
        // This is the web service endpoint given to the RequestProcessor in AlarmMobile.onCreate.
        return( getBaseUrl()+servletPath );
    }

    /**
     * Helper method to indicate if we should open the app store in the web or from the app store.
     * @return the Amazon store URL on Kindle, otherwise the Play Store URL.
     */
    public static String getAppStoreURL()
    {
        // Kindle devices get the Amazon store link, and everything else gets the Play Store web
        // page.
        return VersionUtils.isKindle() ? "http://www.amazon.com/gp/mas/dl/android?p=" +
                "com.lorvirio.alarmmobile.android.vivint" : getPlaystoreURL();
    }

    /**
     * Get the URL to the market for this app to rate it.
     */
    public static String getMarketURL()
    {
        // This market: scheme opens the store app directly instead of a web page.
        return "market://details?id=" + "com.lorvirio.alarmmobile.android.vivint";
    }

    /**
     * Get the URL to get it on the Play Store
     */
    public static String getPlaystoreURL()
    {
        return "https://play.google.com/store/apps/details?id=" + "com.lorvirio.alarmmobile.android.vivint";
    }
}
