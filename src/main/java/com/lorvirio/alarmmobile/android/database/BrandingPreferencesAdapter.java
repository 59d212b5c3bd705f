/*
 * Persists branding in a private SharedPreferences file and stores each logo as a hex string. Each
 * logo also has an in-memory byte array and a loaded flag. The first get decodes the stored hex
 * once, and set and clear update both the store and the cache, so later gets never read
 * preferences again. Every public method is synchronized on the instance, so a flag and its array
 * change together. Messages and ints are read from preferences on each call and return null or -1
 * when absent.
 */
package com.lorvirio.alarmmobile.android.database;

import android.content.Context;

import com.lorvirio.alarmmobile.android.util.StringUtils;

public class BrandingPreferencesAdapter extends BasePreferencesAdapter implements BrandingAdapter
{
    private static final String BRANDING_PREFERENCE_KEY = "BRANDING_PREFERENCE_KEY";
    private static final String BRANDING_LEGAL_AGREEMENTS_MESSAGE_KEY = "BRANDING_LEGAL_AGREEMENTS_MESSAGE_KEY";
    private static final String BRANDING_INSUFFICIENT_SERVICE_PLAN_MESSAGE_KEY = "BRANDING_INSUFFICIENT_SERVICE_PLAN_MESSAGE_KEY";
    private static final String BRANDING_FOOTER_LOGO_KEY = "BRANDING_FOOTER_LOGO_KEY";
    private static final String BRANDING_HEADER_LOGO_KEY = "BRANDING_HEADER_LOGO_KEY";
    private static final String BRANDING_LOGIN_LOGO_KEY = "BRANDING_LOGIN_LOGO_KEY";
    private static final String BRANDING_PRIMARY_COLOR_KEY = "BRANDING_PRIMARY_COLOR_KEY";
    private static final String BRANDING_DEALER_ID_KEY = "BRANDING_DEALER_ID_KEY";
    private static final String BRANDING_HASH_CODE_KEY = "BRANDING_HASH_CODE_KEY";

    /**
     * When a loaded flag is true, the matching array is the current value, including null for no
     * logo.
     */
    private byte[] mFooterLogo;
    private boolean mFooterLogoLoaded = false;
    private byte[] mHeaderLogo;
    private boolean mHeaderLogoLoaded = false;
    private byte[] mLoginLogo;
    private boolean mLoginLogoLoaded = false;

    public BrandingPreferencesAdapter(Context context)
    {
        // The constant names the preferences file, and MODE_PRIVATE limits it to this app.
        super(context.getSharedPreferences(BRANDING_PREFERENCE_KEY, Context.MODE_PRIVATE));
    }

    @Override
    public synchronized byte[] getFooterLogo()
    {
        if (!mFooterLogoLoaded)
        {
            final String logoHex = getString(BRANDING_FOOTER_LOGO_KEY, null);
            // A missing key and an empty stored string both give a null logo.
            if (StringUtils.isNullOrEmpty(logoHex))
                mFooterLogo = null;
            else
                mFooterLogo = StringUtils.fromHex(logoHex);

            // The flag is set even when the result is null, so a missing logo is not looked up
            // again.
            mFooterLogoLoaded = true;
        }

        return mFooterLogo;
    }

    @Override
    public synchronized void setFooterLogo(byte[] footerLogo)
    {
        // putString commits before the cache is updated, and the cache then holds the caller's
        // array itself.
        putString(BRANDING_FOOTER_LOGO_KEY, StringUtils.toHex(footerLogo));
        mFooterLogo = footerLogo;
        mFooterLogoLoaded = true;
    }

    @Override
    public synchronized void clearFooterLogo()
    {
        // remove commits at once; the flag stays true with null, so the next get returns null
        // without reading preferences.
        remove(BRANDING_FOOTER_LOGO_KEY);
        mFooterLogo = null;
        mFooterLogoLoaded = true;
    }

    @Override
    public synchronized byte[] getHeaderLogo()
    {
        if (!mHeaderLogoLoaded)
        {
            // Same lazy decode as the footer logo, using its own key and cache fields.
            final String logoHex = getString(BRANDING_HEADER_LOGO_KEY, null);
            if (StringUtils.isNullOrEmpty(logoHex))
                mHeaderLogo = null;
            else
                mHeaderLogo = StringUtils.fromHex(logoHex);

            mHeaderLogoLoaded = true;
        }

        return mHeaderLogo;
    }

    @Override
    public synchronized void setHeaderLogo(byte[] headerLogo)
    {
        putString(BRANDING_HEADER_LOGO_KEY, StringUtils.toHex(headerLogo));
        mHeaderLogo = headerLogo;
        mHeaderLogoLoaded = true;
    }

    @Override
    public synchronized void clearHeaderLogo()
    {
        remove(BRANDING_HEADER_LOGO_KEY);
        mHeaderLogo = null;
        mHeaderLogoLoaded = true;
    }

    @Override
    public synchronized byte[] getLoginLogo()
    {
        if (!mLoginLogoLoaded)
        {
            // Same lazy decode as the footer logo, using its own key and cache fields.
            final String logoHex = getString(BRANDING_LOGIN_LOGO_KEY, null);
            if (StringUtils.isNullOrEmpty(logoHex))
                mLoginLogo = null;
            else
                mLoginLogo = StringUtils.fromHex(logoHex);

            mLoginLogoLoaded = true;
        }

        return mLoginLogo;
    }

    @Override
    public synchronized void setLoginLogo(byte[] loginLogo)
    {
        putString(BRANDING_LOGIN_LOGO_KEY, StringUtils.toHex(loginLogo));
        mLoginLogo = loginLogo;
        mLoginLogoLoaded = true;
    }

    @Override
    public synchronized void clearLoginLogo()
    {
        remove(BRANDING_LOGIN_LOGO_KEY);
        mLoginLogo = null;
        mLoginLogoLoaded = true;
    }


    @Override
    public synchronized String getLegalAgreementsMessage()
    {
        // Returns null when no message has been stored.
        return getString(BRANDING_LEGAL_AGREEMENTS_MESSAGE_KEY, null);
    }

    @Override
    public synchronized void setLegalAgreementsMessage(String legalAgreementsMessage)
    {
        putString(BRANDING_LEGAL_AGREEMENTS_MESSAGE_KEY, legalAgreementsMessage);
    }

    @Override
    public synchronized String getInsufficientServicePlanMessage()
    {
        return getString(BRANDING_INSUFFICIENT_SERVICE_PLAN_MESSAGE_KEY, null);
    }

    @Override
    public synchronized void setInsufficientServicePlanMessage(String insufficientServiceMessage)
    {
        putString(BRANDING_INSUFFICIENT_SERVICE_PLAN_MESSAGE_KEY, insufficientServiceMessage);
    }

    @Override
    public synchronized void setDealerId(int dealerId)
    {
        // Stored under its own key; this class has no method that reads it back.
        putInt(BRANDING_DEALER_ID_KEY, dealerId);
    }

    @Override
    public synchronized int getHashCode()
    {
        // -1 stands for no stored hash code.
        return getInt(BRANDING_HASH_CODE_KEY, -1);
    }

    @Override
    public synchronized void setHashCode(int hashCode)
    {
        putInt(BRANDING_HASH_CODE_KEY, hashCode);
    }

    @Override
    public synchronized void setPrimaryColor(int primaryColor)
    {
        putInt(BRANDING_PRIMARY_COLOR_KEY, primaryColor);
    }

    @Override
    public synchronized int getPrimaryColor()
    {
        // -1 is returned when no colour is stored, and as an ARGB int it is also 0xFFFFFFFF,
        // opaque white, so the two cases read the same.
        return getInt(BRANDING_PRIMARY_COLOR_KEY, -1);
    }
}
