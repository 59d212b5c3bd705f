/*
 * Carries the dealer branding data a web service call returns: message texts, logo and icon
 * strings, color values, a dealer id, a hash value and a flag for new branding. Each setter stores
 * its value as given, and each getter returns it unchanged. Strings stay null, ints zero and the
 * flag false until set.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class GetDealerBrandingResponse extends BaseResponse {
	private String mLegalAgreementsMessage;
	private String mInsufficientServicePlanMessage;
	private String mApplicationLogo;
	private String mAndroidLoginLogo;
	private String mAndroidFooterLogo;
	private String mApplicationRibbonName;
	/**
	 * Colors are kept as ints exactly as the setters receive them, with no conversion or range
	 * check here.
	 */
	private int mPrimaryColor;
	private int mApplicationLogoBottomBorderColor;
	private int mApplicationLogoBackgroundColor;
	private String mApplicationIcon;
	private int mDealerId;
	/**
	 * getHashCode returns this stored value and does not override Object.hashCode, so hash-based
	 * collections never use it.
	 */
	private int mHashCode;
	/**
	 * Only set and read through its setter and getter; nothing in this class derives it from
	 * mHashCode or mDealerId.
	 */
	private boolean mFoundNewBranding;

	public String getLegalAgreementsMessage() {
		return mLegalAgreementsMessage;
	}

	public String getInsufficientServicePlanMessage() {
		return mInsufficientServicePlanMessage;
	}

	public String getApplicationLogo() {
		return mApplicationLogo;
	}

	public String getAndroidLoginLogo() {
		return mAndroidLoginLogo;
	}

	public String getAndroidFooterLogo() {
		return mAndroidFooterLogo;
	}

	public int getPrimaryColor() {
		return mPrimaryColor;
	}

	public int getDealerId() {
		return mDealerId;
	}

	public int getHashCode() {
		return mHashCode;
	}

	public boolean getFoundNewBranding() {
		return mFoundNewBranding;
	}

	public void setLegalAgreementsMessage(String newLegalAgreementsMessage) {
		mLegalAgreementsMessage = newLegalAgreementsMessage;
	}

	public void setInsufficientServicePlanMessage(String newInsufficientServicePlanMessage) {
		mInsufficientServicePlanMessage = newInsufficientServicePlanMessage;
	}

	public void setApplicationIcon(String newApplicationIcon) {
		mApplicationIcon = newApplicationIcon;
	}

	public void setApplicationLogo(String newApplicationLogo) {
		mApplicationLogo = newApplicationLogo;
	}

	public void setAndroidLoginLogo(String newAndroidLoginLogo) {
		mAndroidLoginLogo = newAndroidLoginLogo;
	}

	public void setAndroidFooterLogo(String newAndroidFooterLogo) {
		mAndroidFooterLogo = newAndroidFooterLogo;
	}

	public void setApplicationRibbonName(String newApplicationRibbonName) {
		mApplicationRibbonName = newApplicationRibbonName;
	}

	public void setPrimaryColor(int newPrimaryColor) {
		mPrimaryColor = newPrimaryColor;
	}

	public void setApplicationLogoBackgroundColor(int newApplicationLogoBackgroundColor) {
		mApplicationLogoBackgroundColor = newApplicationLogoBackgroundColor;
	}

	public void setApplicationLogoBottomBorderColor(int newApplicationLogoBottomBorderColor) {
		mApplicationLogoBottomBorderColor = newApplicationLogoBottomBorderColor;
	}

	public void setDealerId(int newDealerId) {
		mDealerId = newDealerId;
	}

	public void setHashCode(int newHashCode) {
		mHashCode = newHashCode;
	}

	public void setFoundNewBranding(boolean newFoundNewBranding) {
		mFoundNewBranding = newFoundNewBranding;
	}
}
