/*
 * Runs a background service that tracks the device location and reports each time the device
 * enters or leaves a geofence defined by the server. On creation it restores the inside and
 * outside fence lists and the last location from storage. It then queues a request for the full
 * fence list and registers for location updates. Each fence-list response re-sorts the fences
 * against the last location and schedules another fetch an hour later. Each accepted location fix
 * moves fences between the two lists and queues a crossed-fence request for every move. Both lists
 * and the last location are shared by these paths, are changed only under one lock and are saved
 * to storage after each change.
 */
package com.lorvirio.alarmmobile.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.lorvirio.alarmmobile.android.database.LocationPreferencesAdapter;
import com.lorvirio.alarmmobile.android.util.FlurryTrackingAction;
import com.lorvirio.alarmmobile.android.util.VersionUtils;
import com.lorvirio.alarmmobile.android.webservice.client.RequestProcessor;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseGeoFenceRequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.FenceCrossedRequest;
import com.lorvirio.alarmmobile.android.webservice.request.GetAllFencesRequest;
import com.lorvirio.alarmmobile.android.webservice.response.FenceCrossedResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GeoFenceItem;
import com.lorvirio.alarmmobile.android.webservice.response.GetAllFencesResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Logger;

public class LocationService extends Service {
	private final static Logger log = Logger.getLogger(LocationService.class.getCanonicalName());

	private RequestProcessor mRequestProcessor;
	private LocationManager mLocationManager;
	private LocationPreferencesAdapter mLocationPreferencesAdapter;
	private GeoLocationListener mGeoLocationListener;
	/**
	 * Fences the device was last judged to be inside; a fence moves between this list and
	 * mInMemoryFencesOut only when a crossing is reported or a new fence list is merged in.
	 */
	private ArrayList<GeoFenceItem> mInMemoryFencesIn;
	private ArrayList<GeoFenceItem> mInMemoryFencesOut;
	/**
	 * Reference fix for crossing checks and for the velocity and accuracy filter; it is replaced
	 * only by an accepted fix, and only under mLastLocationLock.
	 */
	private Location mLastLocation;
	private String mLocationProvider = null;
	private final Object mLastLocationLock = new Object();
	/**
	 * Lets the first fix after start skip the filter, because the seed location may be stale or an
	 * empty Location with no real coordinates.
	 */
	private boolean mFirstGeofix = true;
	/**
	 * Main-looper handler that runs the delayed refetches and applies fetched fence lists;
	 * onDestroy clears it, which ends the hourly cycle.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		log.fine("onBind");
		// Returning null means the service can be started but not bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		log.fine("onCreate");
		mRequestProcessor = new RequestProcessor(AlarmMobileSettings.getServerUrl(), this);
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		mLocationPreferencesAdapter = new LocationPreferencesAdapter(this);
		mGeoLocationListener = new GeoLocationListener();
		// The lists are restored before the first fetch, so crossings found in its result are
		// compared against the state saved by the previous run.
		mInMemoryFencesOut = mLocationPreferencesAdapter.getOutGeoFences();
		mInMemoryFencesIn = mLocationPreferencesAdapter.getInGeoFences();
		log.fine("Restored OutGeoFencesList has " + mInMemoryFencesOut.size() + " entries.");
		log.fine("Restored InGeoFencesList has " + mInMemoryFencesIn.size() + " entries.");
		
		// fast service check, we are not supposed to start if fence password is not available
		if (getApplicationInstance().getSessionInfoAdapter().getGeoFencePassword() != null) {
			
			// Network is preferred over GPS; if neither is enabled the provider stays null, and
			// rearmLocationUpdates tries the same choice again later.
			if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				mLocationProvider = LocationManager.NETWORK_PROVIDER;
			} else if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				mLocationProvider = LocationManager.GPS_PROVIDER;
			} // note: GPS_PROVIDER might be enabled later


			if (mLocationProvider != null) {
				log.fine("mLocationProvider = " + mLocationProvider);
				
				// Seed chain: the provider's cached fix, then the stored fix, then an empty
				// Location, so the reference is never null once a provider was chosen.
				mLastLocation = mLocationManager.getLastKnownLocation(mLocationProvider);
				if (mLastLocation == null) {
					mLastLocation = mLocationPreferencesAdapter.getLastLocation();
				}
				if (mLastLocation == null) {
					mLastLocation = new Location(mLocationProvider);
				}

			} else {
				log.fine("No location provider available.");
			}

			// With no provider the stored fix is the only source and may still be null; with a
			// provider, the chosen seed is written back to storage.
			if (mLastLocation == null) {
				mLastLocation = mLocationPreferencesAdapter.getLastLocation();
			} else  {
				mLocationPreferencesAdapter.saveLastLocation(mLastLocation);
			}

			// The fetch is queued before updates are armed; rearm registers only if the restored
			// lists already hold fences, otherwise registration waits for the fetch result.
			makeGetAllFencesRequest(mLastLocation);
			rearmLocationUpdates();
			FlurryTrackingAction.onStartSession(this);
		} 

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		log.fine("onDestroy");

		// Drops any pending hourly refetch and list-apply runnables so none of them run after the
		// service is gone.
		mHandler.removeCallbacksAndMessages(null);
		mLocationManager.removeUpdates(mGeoLocationListener);
		mRequestProcessor.clearQueue();
		FlurryTrackingAction.onEndSession(this);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		log.fine("onStartCommand" + (intent == null ? " after service killed" : ""));
		
		// make sure a disabled service does not keep running
		if (getApplicationInstance().getSessionInfoAdapter().getGeoFencePassword() == null) {
			// A cleared password means the service is disabled; the stored lists are wiped so a
			// later start does not report crossings against stale state, and then this start is
			// stopped.
			mLocationPreferencesAdapter.clearOutGeoFences();
			mLocationPreferencesAdapter.clearInGeoFences(); 
			log.fine("Service disabled, stopSelf");
			stopSelf(startId);
		}

		return super.onStartCommand(intent, flags, startId);
	}

	private void makeGetAllFencesRequest(Location lastLocation) {
		if (getApplicationInstance().getSessionInfoAdapter().getGeoFencePassword() == null) {
			log.warning("makeGetAllFencesRequest: GeoFencePassword not defined.");
		} else {
			// The request carries the device uid, the haiku value, the fence password and the
			// current reference location.
			GetAllFencesRequest request = new GetAllFencesRequest(VersionUtils.getDeviceUid(this), 
					VersionUtils.getHaiku(), 
					getApplicationInstance().getSessionInfoAdapter().getGeoFencePassword(), 
					lastLocation);

			request.setListener(new GetAllFencesRequestListener());

			log.fine("GetAllFencesRequest: " + request.toString());
			mRequestProcessor.queueRequest(request);
		}
	}

	private void makeFenceCrossedRequest(long fenceId, int insideOutside, Location lastLocation) {
		if (getApplicationInstance().getSessionInfoAdapter().getGeoFencePassword() == null) {
			log.warning("makeFenceCrossedRequest: GeoFencePassword not defined.");
		} else {
			// The crossing time comes from the fix's own timestamp, not from the current clock.
			Date crossedDate = new Date(lastLocation.getTime());

			FenceCrossedRequest request = new FenceCrossedRequest(VersionUtils.getDeviceUid(this), 
					VersionUtils.getHaiku(), 
					getApplicationInstance().getSessionInfoAdapter().getGeoFencePassword(), 
					fenceId, insideOutside, lastLocation.getLatitude(), 
					lastLocation.getLongitude(), lastLocation.getAccuracy(), crossedDate);

			request.setListener(new FenceCrossedRequestListener());

			log.fine("FenceCrossedRequest: " + request.toString());
			mRequestProcessor.queueRequest(request);
		}
	}	


	/**
	 * Merges a fetched list with the previous state. A fence inside now that was in the outside
	 * list is reported as entering. A fence inside now that is in neither list goes inside
	 * silently. A fence that was inside but is no longer inside is reported as leaving only if
	 * isOutside also holds.
	 */
	private void addFencesToListAndStorage(ArrayList<GeoFenceItem> geoFenceList) {
		log.fine("GeoFencesList has " + geoFenceList.size() + " entries.");
		ArrayList<GeoFenceItem> newFencesIn = new ArrayList<GeoFenceItem>();
		ArrayList<GeoFenceItem> newFencesOut = new ArrayList<GeoFenceItem>();

		// Taken because the location listener reads and moves the same lists and the same
		// reference fix.
		synchronized (mLastLocationLock) {
			// sort the fences into inside and outside, reporting crossings against the previous state
			for (GeoFenceItem item : geoFenceList) {
				if (item.isInside(mLastLocation)) {
					newFencesIn.add(item);
					if (mInMemoryFencesOut.contains(item)) {
						onFenceCrossed(item, true, mLastLocation);
					}
				} else if (mInMemoryFencesIn.contains(item)) {
					if (item.isOutside(mLastLocation)) {
						onFenceCrossed(item, false, mLastLocation);
						newFencesOut.add(item);
					} else {
						// Neither inside nor outside by the item's two tests: the fence stays
						// inside with no report, so a fix between the two tests does not flip it.
						newFencesIn.add(item);
					}
				} else {
					// New fences and fences already outside go outside with no report; fences
					// missing from the fetched list are dropped by the clear below without any
					// report.
					newFencesOut.add(item);
				}				
			}

			// Clearing and refilling keeps the same list objects instead of replacing the
			// references.
			mInMemoryFencesIn.clear();
			mInMemoryFencesOut.clear();
			mInMemoryFencesIn.addAll(newFencesIn);
			mInMemoryFencesOut.addAll(newFencesOut);
			mLocationPreferencesAdapter.saveInGeoFences(mInMemoryFencesIn);
			mLocationPreferencesAdapter.saveOutGeoFences(mInMemoryFencesOut);
			log.fine("OutGeoFencesList has " + mInMemoryFencesOut.size() + " entries.");
			log.fine("InGeoFencesList has " + mInMemoryFencesIn.size() + " entries.");
		}
		// Re-armed after the lists change, because whether updates are registered at all depends
		// on there being any fences.
		rearmLocationUpdates();
	}

	private void onFenceCrossed(GeoFenceItem item, boolean insideOutside, Location lastLocation) {
		String direction = insideOutside ? "Entering" : "Leaving";
		log.fine(direction + " fence: " + item.getFenceName());
		// The server receives 1 for entering and 0 for leaving.
		int insideOutsideVar = insideOutside ? 1 : 0;
		makeFenceCrossedRequest(item.getFenceId(), insideOutsideVar, lastLocation);
	}

	/**
	 * Picks a provider if none is set, then re-registers the listener with intervals chosen by
	 * provider type, but only while at least one fence is known.
	 */
	private void rearmLocationUpdates() {
		// try to fix location provider
		if (mLocationProvider == null) {
			mLocationManager.removeUpdates(mGeoLocationListener);
			if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				mLocationProvider = LocationManager.NETWORK_PROVIDER;
			} else if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				mLocationProvider = LocationManager.GPS_PROVIDER;
			}
		}
		if (mLocationProvider == null) {
			log.fine("No location provider available.");
		
		} else {
		
			int nInside = 0;
			int nOutside = 0;
			
			synchronized (mLastLocationLock) {
				nInside = mInMemoryFencesIn.size();
				nOutside = mInMemoryFencesOut.size();
			}
	
			String provider = mLocationProvider == null ? "null" : mLocationProvider;
	
			log.fine("rearmLocationUpdates: mLocationProvider = " + provider + ", mInMemoryFencesIn: " + nInside + 
					", mInMemoryFencesOut: " + nOutside);
	
			// Removing first keeps the listener from being registered twice; with no fences it
			// stays unregistered until the lists fill.
			mLocationManager.removeUpdates(mGeoLocationListener);
	
			if (nInside > 0 || nOutside > 0) {
				// if zero is passed for minTime and minDistance the location listener can get called very often
				long minTimeInterval = LocationManager.GPS_PROVIDER.equals(mLocationProvider) ? 120000L : 60000L;
				mLocationManager.requestLocationUpdates(mLocationProvider, minTimeInterval, 200F, mGeoLocationListener);
	
				// use passive provider if available
				if (mLocationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
					mLocationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 60000L, 20F, mGeoLocationListener);
					log.fine("Passive location provider available and engaged.");
				}
			}
		}

	}

	/**
	 * The runnable reads mLastLocation when it runs, not when it is posted, so the refetch uses
	 * the newest reference.
	 */
	private void requestGeoFenceList(long millisecondsDelay) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				makeGetAllFencesRequest(mLastLocation);
			}
			
		}, millisecondsDelay);
	}

	// -----------------------------------------------------
	// inner classes
	// -----------------------------------------------------

	private class GeoLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			// update mLastLocation. Also filter out inaccurate updates:
			// 1. use the first location update after service start
			// 2. drop updates implying a velocity above 80 m/s
			// 3. use all location updates with increasing accuracy
			// 4. use location updates with decreasing accuracy if:
			//    time between location updates is above 300 sec OR
			//    last location and this location are from the same provider AND
			//    this location is within 5% accuracy range of the previous location
			synchronized (mLastLocationLock) {
				// filter out duplicates
				if (location.getLatitude() == mLastLocation.getLatitude() &&
						location.getLongitude() == mLastLocation.getLongitude() &&
						location.getTime() == mLastLocation.getTime()) {
					log.fine("onLocationChanged: duplicate geofix ignored.");
					return;
				}

				log.fine("onLocationChanged: " + location.toString());

				if (mFirstGeofix) {
					mFirstGeofix = false;
				} else {
					float currentAccuracy = location.getAccuracy();
					float lastAccuracy = mLastLocation.getAccuracy();
					float accuracyDifference = Math.abs(lastAccuracy - currentAccuracy);
					boolean isAccuracyWithin5Percent;
					// Example: last accuracy 40 m and new 41.5 m from the same provider gives a
					// difference of 1.5, which is within 40/20 = 2, so the flag is set; a new
					// accuracy of 43 m would not set it.
					if (currentAccuracy > lastAccuracy &&
						mLastLocation.getProvider().equals(location.getProvider()) &&
						accuracyDifference <= (lastAccuracy / 20.0F)) { // 5%
						isAccuracyWithin5Percent = true;
					} else {
						isAccuracyWithin5Percent = false;
					}
					long timeDifference = location.getTime() - mLastLocation.getTime();
					float[] distance = new float[1];
					Location.distanceBetween(mLastLocation.getLatitude(), mLastLocation.getLongitude(),
							location.getLatitude(), location.getLongitude(), distance);
					// Example: 1200 m in 10000 ms gives 120 m/s and is dropped. A zero time
					// difference with any distance gives an infinite velocity and is also dropped.
					double velocity = distance[0] / (timeDifference / 1000.0); // meters per seconds
					// if the velocity is faster than 80 meters per seconds, then we dropped it
					if (velocity > 80) {
						log.fine("Location fix dropped (velocity). Accuracy = " + location.getAccuracy() + 
							"m , Velocity = " + velocity + "m/s, TimeDelta = " + timeDifference + "ms");
						return;
					}

					// Accuracy is a radius, so a smaller or equal value is never worse and is
					// accepted; a worse value needs a gap of over 300000 ms or the 5% flag.
					if (currentAccuracy > lastAccuracy) {
						if (timeDifference > 300000L) { // 5 minutes
							log.fine("Location fix accepted (time threshold). Accuracy = " + location.getAccuracy() + 
									"m , Velocity = " + velocity + "m/s, TimeDelta = " + timeDifference + "ms");
						} else if (isAccuracyWithin5Percent) { 
							log.fine("Location fix accepted (within 20%). Accuracy = " + location.getAccuracy() + 
									"m , Velocity = " + velocity + "m/s, TimeDelta = " + timeDifference + "ms");
						} else {
							log.fine("Location fix dropped (accuracy). Accuracy = " + location.getAccuracy() + 
									"m , Velocity = " + velocity + "m/s, TimeDelta = " + timeDifference + "ms");
							return;
						}
					} else {
						log.fine("Location fix accepted (accuracy). Accuracy = " + location.getAccuracy() + 
								"m , Velocity = " + velocity + "m/s, TimeDelta = " + timeDifference + "ms");
					}
				}
			}


			// Moves are collected first and applied after both loops, so neither list is changed
			// while it is being iterated.
			ArrayList<GeoFenceItem> newlyOutOfIn = new ArrayList<GeoFenceItem>();
			ArrayList<GeoFenceItem> newlyInOfOut = new ArrayList<GeoFenceItem>();

			synchronized (mLastLocationLock) {
				// The accepted fix becomes the reference and is saved to storage before the
				// crossings are checked.
				mLastLocation = location;
				mLocationPreferencesAdapter.saveLastLocation(mLastLocation);

				// Check for in-to-out crossings
				for (GeoFenceItem item : mInMemoryFencesIn) {
					if (item.isOutside(location)) {
						onFenceCrossed(item, false, location);
						newlyOutOfIn.add(item);
					}
				}

				// Check for out-to-in crossings
				for (GeoFenceItem item : mInMemoryFencesOut) {
					if (item.isInside(location)) {
						onFenceCrossed(item, true, location);
						newlyInOfOut.add(item);
					}
				}

				mInMemoryFencesIn.removeAll(newlyOutOfIn);
				mInMemoryFencesIn.addAll(newlyInOfOut);
				mInMemoryFencesOut.removeAll(newlyInOfOut);
				mInMemoryFencesOut.addAll(newlyOutOfIn);
				mLocationPreferencesAdapter.saveInGeoFences(mInMemoryFencesIn);
				mLocationPreferencesAdapter.saveOutGeoFences(mInMemoryFencesOut);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			log.fine("onProviderDisabled for " + provider);

			mLocationManager.removeUpdates(this);

			boolean update = false;
			// Only losing the provider in use causes a switch: GPS falls back to network and
			// network to GPS, otherwise the provider becomes null and rearm looks again.
			if (LocationManager.GPS_PROVIDER.equals(provider) &&
					LocationManager.GPS_PROVIDER.equals(mLocationProvider)) {
				update = true;
				// try network provider
				if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
					mLocationProvider = LocationManager.NETWORK_PROVIDER;
				} else {
					mLocationProvider = null;
				}
			} else if (LocationManager.NETWORK_PROVIDER.equals(provider) &&
					LocationManager.NETWORK_PROVIDER.equals(mLocationProvider)) {
				update = true;
				if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					mLocationProvider = LocationManager.GPS_PROVIDER;
				} else {
					mLocationProvider = null;
				}
			}

			if (update) {
				rearmLocationUpdates();
			}
		}

		@Override
		public void onProviderEnabled(String provider) {
			log.fine("onProviderEnabled for " + provider);

			boolean update = false;
			// Network takes over whenever it is enabled, because it is preferred; GPS is taken
			// only when no provider is set.
			if (LocationManager.NETWORK_PROVIDER.equals(provider) &&
					!LocationManager.NETWORK_PROVIDER.equals(mLocationProvider)) {
				mLocationProvider = LocationManager.NETWORK_PROVIDER;
				update = true;
			} else if (LocationManager.GPS_PROVIDER.equals(provider) &&
					mLocationProvider == null) {
				mLocationProvider = LocationManager.GPS_PROVIDER;
				update = true;
			}

			if (update) {
				rearmLocationUpdates();
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			String statusName = "";
			boolean update= false;
			switch(status) {
			// Out of service for the provider in use gets the same fallback as a disabled
			// provider.
			case LocationProvider.OUT_OF_SERVICE:
				statusName = "out of service";
				if (LocationManager.GPS_PROVIDER.equals(provider) &&
						LocationManager.GPS_PROVIDER.equals(mLocationProvider)) {
					update = true;
					// try network provider
					if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
						mLocationProvider = LocationManager.NETWORK_PROVIDER;
					} else {
						mLocationProvider = null;
					}
				} else if (LocationManager.NETWORK_PROVIDER.equals(provider) &&
						LocationManager.NETWORK_PROVIDER.equals(mLocationProvider)) {
					update = true;
					if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						mLocationProvider = LocationManager.GPS_PROVIDER;
					} else {
						mLocationProvider = null;
					}
				}
				break;
			// Temporary unavailability is only logged and does not change the provider.
			case LocationProvider.TEMPORARILY_UNAVAILABLE: statusName = "temporary unavailable"; break;
			case LocationProvider.AVAILABLE:
				statusName = "available";
				// try to use "best" provider, Network first, GPS otherwise but never PASSIVE or null
				if (LocationManager.NETWORK_PROVIDER.equals(provider) &&
						!LocationManager.NETWORK_PROVIDER.equals(mLocationProvider)) {
					mLocationProvider = LocationManager.NETWORK_PROVIDER;
					update = true;
				} else if (LocationManager.GPS_PROVIDER.equals(provider) &&
						mLocationProvider == null) {
					mLocationProvider = LocationManager.GPS_PROVIDER;
					update = true;
				}				
				break;
			}
			log.fine("onStatusChanged for " + provider + ", status = " + statusName);
			
			if (update) {
				rearmLocationUpdates();
			}
		}
	}

	private AlarmMobile getApplicationInstance() {
		// The cast assumes the application object is an AlarmMobile, and it throws otherwise.
		return (AlarmMobile) getApplication();
	}

	/**
	 * Crossing results are only logged; a failed crossing request is not queued again here.
	 */
	private class FenceCrossedRequestListener extends BaseGeoFenceRequestListener<FenceCrossedResponse> {
		@Override
		protected void notifySuccess(FenceCrossedResponse response) {

			//-- Log response for debugging
			log.fine("FenceCrossedResponse: " + response.toString());
		}

		@Override
		protected void notifyAuthenticationFailure(FenceCrossedResponse response) {

			//-- Log response for debugging
			log.fine("FenceCrossedResponse: " + response.toString());
			log.warning("FenceCrossed authentication failed");
		}

		@Override
		public void notifyHttpRequestFailed() {
			super.notifyHttpRequestFailed();
			log.warning("FenceCrossed request failed");
		}
	}

	private class GetAllFencesRequestListener extends BaseGeoFenceRequestListener<GetAllFencesResponse> {
		@Override
		protected void notifySuccess(GetAllFencesResponse response) {
			//-- Log response for debugging
			log.fine("GetAllFencesResponse: " + response.toString());

			// The listener is given the work of updating the geo fence list, and then
			// re-activating the location managers so that proper notifications can occur.
			log.fine("LocationService received geofence list of " + response.getGeoFencesList().size() + " items");
			final ArrayList<GeoFenceItem> newFenceList = response.getGeoFencesList(); 

			// The merge is posted to the main-looper handler instead of running inside the
			// callback.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					addFencesToListAndStorage(newFenceList);
				}
			});

			// Each successful fetch schedules exactly one more, 3600000 ms (one hour) later, which
			// keeps the cycle going.
			requestGeoFenceList(3600000L);
		}

		@Override
		protected void notifyAuthenticationFailure(GetAllFencesResponse response) {
			//-- Log response for debugging
			log.fine("GetAllFencesResponse: " + response.toString());
			log.warning("GetAllFences authentication failed. Clearing GeoFencePassword, stopping service.");
			// The password is cleared and the lists are wiped before stopping; no refetch is
			// scheduled, and a later start sees the null password and does nothing.
			getApplicationInstance().getSessionInfoAdapter().clearGeoFencePassword();
			mLocationPreferencesAdapter.clearInGeoFences();
			mLocationPreferencesAdapter.clearOutGeoFences();
			stopSelf();
		}

		@Override
		public void notifyHttpRequestFailed() {
			super.notifyHttpRequestFailed();
			log.warning("GetAllFences request failed");
			// After an HTTP failure the fetch is retried after an hour, so the cycle continues
			// until the service is destroyed.
			requestGeoFenceList(3600000L);
		}
	}
}
