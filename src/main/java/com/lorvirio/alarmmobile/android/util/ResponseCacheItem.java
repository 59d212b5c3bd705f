/*
 * Holds one response with the time it was stored; update sets a new timestamp, while invalidate
 * zeroes the timestamp but keeps the data.
 */
package com.lorvirio.alarmmobile.android.util;

import com.lorvirio.alarmmobile.android.webservice.response.BaseResponse;

public class ResponseCacheItem<T extends BaseResponse>
{
	private long mCacheTime;
	private T mData;
	
	public ResponseCacheItem(T data)
	{
		update(data);
	}
	
	public void update(T data)
	{
		mCacheTime = System.currentTimeMillis();
		mData = data;
	}
	
	public void invalidate()
	{
		mCacheTime = 0;
	}
	
	public T getData()
	{
		return mData;
	}
}
