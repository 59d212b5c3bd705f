/*
 * Holds one meter's id, parent id and name from a response. toString yields the name, so any code
 * that renders these objects as text shows the meter name.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class MeterListItem
{
  private int mId;

  private int mPid;

  private String mMeterName;

  private boolean mIsGenerator;

  public int getMeterId()
  {
    return mId;
  }

  public int getParentId()
  {
    return mPid;
  }

  public String getMeterName()
  {
    return mMeterName;
  }

  public void setMeterId(int id)
  {
    mId = id;
  }

  public void setParentId(int pid)
  {
    mPid = pid;
  }

  public void setMeterName(String meterName)
  {
    mMeterName = meterName;
  }

  public void setIsGenerator(boolean isGenerator)
  {
    mIsGenerator = isGenerator;
  }

  /**
   * Returns null when no name has been set.
   */
  @Override
  public String toString()
  {
    return getMeterName();
  }
}
