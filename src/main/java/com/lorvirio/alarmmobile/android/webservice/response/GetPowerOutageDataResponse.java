package com.lorvirio.alarmmobile.android.webservice.response;

/**
 * Holds the point, percent and radius of a power outage area. All values are returned exactly as
 * set.
 */
public class GetPowerOutageDataResponse extends BaseResponse

{
	private double mLatitude;
	private double mLongitude;
	/**
	 * The percent is a whole number and is not limited to 0 to 100 here.
	 */
	private int mPercent;
	/**
	 * The radius is an int with no unit given in this class.
	 */
	private int mRadius;

	/**
	 * @return the mLatitude
	 */
	public double getLatitude() {
		return mLatitude;
	}

	/**
	 * @return the mLongitude
	 */
	public double getLongitude() {
		return mLongitude;
	}

	/**
	 * @return the mPercent
	 */
	public int getPercent() {
		return mPercent;
	}

	/**
	 * @return the mRadius
	 */
	public int getRadius() {
		return mRadius;
	}

	/**
	 * @param mLatitude
	 *            the mLatitude to set
	 */
	public void setLatitude(double mLatitude) {
		// The latitude is stored without checking its range.
		this.mLatitude = mLatitude;
	}

	/**
	 * @param mLongitude
	 *            the mLongitude to set
	 */
	public void setLongitude(double mLongitude) {
		this.mLongitude = mLongitude;
	}

	/**
	 * @param mPercent
	 *            the mPercent to set
	 */
	public void setPercent(int mPercent) {
		this.mPercent = mPercent;
	}

	/**
	 * @param mRadius
	 *            the mRadius to set
	 */
	public void setRadius(int mRadius) {
		this.mRadius = mRadius;
	}
}
