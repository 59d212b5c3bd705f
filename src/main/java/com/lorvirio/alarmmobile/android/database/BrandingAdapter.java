/*
 * Contract for storing branding data: three logos as raw bytes, two messages, a primary colour, a
 * hash code and a dealer id. The dealer id can only be written, and each logo can be set, read or
 * cleared.
 */
package com.lorvirio.alarmmobile.android.database;

public interface BrandingAdapter
{
    byte[] getFooterLogo();

    void setFooterLogo(byte[] logo);

    byte[] getHeaderLogo();

    void setHeaderLogo(byte[] logo);

    byte[] getLoginLogo();

    void setLoginLogo(byte[] logo);

    String getLegalAgreementsMessage();

    void setLegalAgreementsMessage(String message);

    String getInsufficientServicePlanMessage();

    void setInsufficientServicePlanMessage(String message);

    void setDealerId(int dealerId);

    int getHashCode();

    void setHashCode(int hashCode);

    void clearFooterLogo();

    void clearHeaderLogo();

    void clearLoginLogo();

    int getPrimaryColor();

    void setPrimaryColor(int primaryColor);

}
