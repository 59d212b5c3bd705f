/*
 * Keeps in memory the latest response of each response class, keyed by the class's canonical name,
 * plus a map of slow listeners keyed by location id. Caching a response replaces any earlier one
 * of the same class; clearCache empties the responses and cancels, then removes, every slow
 * listener.
 */
package com.lorvirio.alarmmobile.android.util;

import com.lorvirio.alarmmobile.android.webservice.listener.SlowListener;
import com.lorvirio.alarmmobile.android.webservice.response.BaseResponse;

import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

public class PersistentCache
{
	private static Logger log = Logger.getLogger(PersistentCache.class.getCanonicalName());

	private ConcurrentHashMap<String, ResponseCacheItem<?>> mResponseCache;
	private ConcurrentHashMap<String, SlowListener> mSlowListeners;

	public PersistentCache()
	{
		log.fine("Cache initialized");
		
		mResponseCache = new ConcurrentHashMap<String, ResponseCacheItem<?>>();
		mSlowListeners = new ConcurrentHashMap<String, SlowListener>();
	}

	public <T extends BaseResponse> void cacheResponse(T response)
	{
		log.fine("Caching new " + response.getClass().getCanonicalName());

		// Keyed by the runtime class, so a later lookup must pass that exact class; passing a
		// superclass would miss.
		mResponseCache.put(response.getClass().getCanonicalName(), new ResponseCacheItem<T>(response));
	}

	@SuppressWarnings("unchecked")
	public <T extends BaseResponse> T getCachedResponse(Class<T> responseClass)
	{
		ResponseCacheItem<?> cachedData = mResponseCache.get(responseClass.getCanonicalName());
		T response = null;

		if (cachedData != null)
		{
			try
			{
				log.fine("Returning cached " + responseClass.getCanonicalName());

				// A stored item whose data isn't of responseClass is logged and reported as null,
				// the same as a miss.
				response = responseClass.cast(cachedData.getData());
			}
			catch (ClassCastException ex)
			{
				log.warning("Invalid cached response: " + ex.getMessage());
			}
		}

		return response;
	}

	public <T extends BaseResponse> boolean shouldRefreshCachedResponse(Class<T> responseClass)
	{
		// Returns true for every class, whatever is cached.
		return true;
	}

	public <T extends BaseResponse> void clearCachedResponse(Class<T> clazz)
	{
		ResponseCacheItem<?> removeItem = mResponseCache.get(clazz.getCanonicalName());

		if (removeItem != null)
		{
			log.fine("Clearing cache for new " + clazz.getCanonicalName());

			mResponseCache.remove(clazz.getCanonicalName());
		}
	}

	/**
	 * Marks the stored item through its invalidate method but leaves it in the map.
	 */
	public <T extends BaseResponse> void invalidateCachedResponse(Class<T> clazz)
	{
		ResponseCacheItem<?> invalidateItem = mResponseCache.get(clazz.getCanonicalName());

		if (invalidateItem != null)
		{
			invalidateItem.invalidate();
		}
	}

	public void registerSlowListener(String locationId, SlowListener slowListener)
	{
		// Null ids are skipped because ConcurrentHashMap rejects null keys; a second listener for
		// the same id replaces the first.
		if (locationId != null)
		{
			mSlowListeners.put(locationId, slowListener);
		}
	}

	public SlowListener getSlowListener(String locationId)
	{
		SlowListener sl = null;

		if (locationId != null)
		{
			sl = mSlowListeners.get(locationId);
		}

		return sl;
	}

	public void unregisterSlowListener(String locationId)
	{
		if (locationId != null)
		{
			mSlowListeners.remove(locationId);
		}
	}

	public void clearCache()
	{
		mResponseCache.clear();
		
		for (SlowListener sl : mSlowListeners.values())
		{
			sl.cancel();
		}
		
		mSlowListeners.clear();
	}
}
