/*
 * Holds one sensor's name, location, type, status and id together with two lists of
 * WellnessSensorActivityItem events, one for open/close events and one for notification events.
 * The list setters and getters pass the same list references through, so a caller's later changes
 * to a list it set show up through the getters.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

import java.util.ArrayList;

public class WellnessActivityItem
{
	private String sensorName;
	private String sensorLocation;
	private int sensorType;
	private int sensorStatus;
	
	/**
	 * Both lists stay null until their setters run, and the getters return them as they are.
	 */
	private ArrayList<WellnessSensorActivityItem> openCloseEvents;
	private ArrayList<WellnessSensorActivityItem> notificationEvents;
	private int sensorId;
		
	public String getSensorName()
	{
		return sensorName;
	}

	public String getSensorLocation()
	{
		return sensorLocation;
	}
	
	public int getSensorType()
	{
		return sensorType;
	}
	
	public int getSensorStatus()
	{
		return sensorStatus;
	}
	
	public ArrayList<WellnessSensorActivityItem> getOpenCloseEvents()
	{
		return openCloseEvents;
	}
	
	public ArrayList<WellnessSensorActivityItem> getNotificationEvents() {
		return notificationEvents;
	}
	
	public void setSensorId(int uniqueId)
	{
		this.sensorId = uniqueId;
	}

	public void setSensorName(String sensorName)
	{
		this.sensorName = sensorName;
	}

	public void setSensorLocation(String sensorLocation)
	{
		this.sensorLocation = sensorLocation;
	}
	
	public void setSensorType(int sensorType)
	{
		this.sensorType = sensorType;
	}
	
	public void setSensorStatus(int sensorStatus)
	{
		this.sensorStatus = sensorStatus;
	}
	
	public void setOpenCloseEvents(ArrayList<WellnessSensorActivityItem> openCloseEvents)
	{
		this.openCloseEvents = openCloseEvents;
	}
	
	public void setNotificationEvents(ArrayList<WellnessSensorActivityItem> notificationEvents) {
		this.notificationEvents = notificationEvents;
	}
}
