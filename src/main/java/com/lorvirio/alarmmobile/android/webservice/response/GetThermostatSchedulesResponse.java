/*
 * Holds thermostat schedule transitions: a main transition list plus four template-numbered lists,
 * a two-day flag and a temperature mode. Each template getter falls back to the main list when its
 * own list is null, so it returns a non-null list whenever the main list is set. Setters store
 * references without copying.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

import java.util.ArrayList;

/**
 * Class for the data returned from the getThermostatSchedules API call
 *
 */
public class GetThermostatSchedulesResponse extends BaseThermostatResponse {
	private boolean mIsTwoDay;
	private int mTemperatureMode;

	@SuppressWarnings("NullableProblems")
	private ArrayList<ThermostatScheduleTransitionItem> mThermostatScheduleTransitionList;

	@SuppressWarnings("NullableProblems")
	private ArrayList<ThermostatScheduleTransitionItem> mTemplate24ScheduleTransitionList;
	@SuppressWarnings("NullableProblems")
	private ArrayList<ThermostatScheduleTransitionItem> mTemplate72ScheduleTransitionList;
	@SuppressWarnings("NullableProblems")
	private ArrayList<ThermostatScheduleTransitionItem> mTemplate74ScheduleTransitionList;
	@SuppressWarnings("NullableProblems")
	private ArrayList<ThermostatScheduleTransitionItem> mTemplate22ScheduleTransitionList;

	public void setTemperatureMode(int temperatureMode)
	{
		mTemperatureMode = temperatureMode;
	}

	/**
	 * Shared fallback: every template getter whose own list is null returns this same instance.
	 */
	public ArrayList<ThermostatScheduleTransitionItem> getThermostatScheduleTransitionList() {
		return mThermostatScheduleTransitionList;
	}
	
	public void setThermostatScheduleTransitionList(ArrayList<ThermostatScheduleTransitionItem> thermostatScheduleTransitionList) {
		mThermostatScheduleTransitionList = thermostatScheduleTransitionList;
	}

	/**
	 * Returns the value stored by setTwoDay, or false if it was never set.
	 */
	public boolean getTwoDay()
	{
		return mIsTwoDay;
	}

	public void setTwoDay(boolean isTwoDay)
	{
		mIsTwoDay = isTwoDay;
	}

	public ArrayList<ThermostatScheduleTransitionItem> getTemplate24ScheduleTransitionList() {
		// Example: after only setThermostatScheduleTransitionList(main) runs, this returns main;
		// after setTemplate24ScheduleTransitionList(t24), it returns t24, and setting it back to
		// null restores the fallback.
		return mTemplate24ScheduleTransitionList == null ? mThermostatScheduleTransitionList : mTemplate24ScheduleTransitionList;
	}

	public void setTemplate24ScheduleTransitionList(ArrayList<ThermostatScheduleTransitionItem> template24ScheduleTransitionList) {
		 this.mTemplate24ScheduleTransitionList = template24ScheduleTransitionList;
	}

	public ArrayList<ThermostatScheduleTransitionItem> getTemplate74ScheduleTransitionList() {
		// Same null fallback as the 24 getter; because fallbacks share one instance, editing the
		// returned list can change what the other template getters return.
		return mTemplate74ScheduleTransitionList == null ? mThermostatScheduleTransitionList : mTemplate74ScheduleTransitionList;
	}

	public void setTemplate74ScheduleTransitionList(ArrayList<ThermostatScheduleTransitionItem> template74ScheduleTransitionList) {
		this.mTemplate74ScheduleTransitionList = template74ScheduleTransitionList;
	}

	public ArrayList<ThermostatScheduleTransitionItem> getTemplate72ScheduleTransitionList() {
		return mTemplate72ScheduleTransitionList == null ? mThermostatScheduleTransitionList : mTemplate72ScheduleTransitionList;
	}

	public void setTemplate72ScheduleTransitionList(
			ArrayList<ThermostatScheduleTransitionItem> thermostat72ScheduleTransitionList) {
		this.mTemplate72ScheduleTransitionList = thermostat72ScheduleTransitionList;
	}

	public ArrayList<ThermostatScheduleTransitionItem> getTemplate22ScheduleTransitionList() {
		return mTemplate22ScheduleTransitionList == null ? mThermostatScheduleTransitionList : mTemplate22ScheduleTransitionList;
	}

	public void setTemplate22ScheduleTransitionList(ArrayList<ThermostatScheduleTransitionItem> thermostat22ScheduleTransitionList) {
		this.mTemplate22ScheduleTransitionList = thermostat22ScheduleTransitionList;
	}
}
