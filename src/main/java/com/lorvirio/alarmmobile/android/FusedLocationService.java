/*
 * Runs a started service that tracks which server-defined geofences the device is inside or
 * outside and reports each crossing to the server. Geofences come from the server through a
 * get-all-fences request, made on connect and then every hour, and are merged into two lists, one
 * for inside and one for outside. Fused location fixes are filtered for accuracy and speed, then
 * checked against both lists. Activity recognition results come back into this service and change
 * the update interval. The last location and both lists are shared across threads under one lock
 * and saved to storage after every change.
 */
package com.lorvirio.alarmmobile.android;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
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
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Logger;

/**
 * Started only: activity-recognition results arrive here as start intents, and the Play Services
 * client callbacks drive the connect, fetch and rearm sequence.
 */
public class FusedLocationService extends Service implements
        GoogleApiClient.ConnectionCallbacks,
				GoogleApiClient.OnConnectionFailedListener,
				LocationListener {

	/**
	 * Points back at this same service, so activity updates registered with it are delivered to
	 * onStartCommand; static so one shared intent is registered and removed.
	 */
	private static PendingIntent sCallbackIntent;

	private static final Logger log = Logger.getLogger(FusedLocationService.class.getCanonicalName());

	/**
	 * Queues server requests; cleared in onDestroy so pending work is dropped with the service.
	 */
	private RequestProcessor mRequestProcessor;

	private LocationPreferencesAdapter mLocationPreferencesAdapter;

	/**
	 * Fences the device is currently counted inside; read and written only under mLastLocationLock
	 * and saved after each change.
	 */
	private ArrayList<GeoFenceItem> mInMemoryFencesIn;

	/**
	 * Fences the device is currently counted outside; kept in step with the inside list, and a
	 * fence normally sits in only one of them.
	 */
	private ArrayList<GeoFenceItem> mInMemoryFencesOut;

	/**
	 * One request object reused for every registration; startLocationUpdates overwrites its
	 * interval each time.
	 */
	private LocationRequest mLocationRequest;

	// Holds the location client
	private GoogleApiClient mGoogleApiClient;

	/**
	 * Fix that crossings and the accuracy and speed filters compare against; guarded by
	 * mLastLocationLock and also saved to storage.
	 */
	private Location mLastLocation;
	private final Object mLastLocationLock = new Object();

	// Flag that indicates if a request is underway.
	private boolean mUpdatesRequested;

	/**
	 * True while activity updates are registered; reset on suspension so they are registered again
	 * after reconnecting.
	 */
	private boolean mWatchingActivity;

	/**
	 * When true, the next fix is accepted with no accuracy or speed checks, because no earlier fix
	 * is stored to compare against.
	 */
	private boolean mFirstGeofix = true;

	/**
	 * Main-looper handler for delayed fence fetches, reconnect retries and fence-list merges; its
	 * queue is emptied in onDestroy.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		log.fine("onBind");
		// Returning null means clients cannot bind; the service is used only through start
		// intents.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		log.fine("onCreate");

		mRequestProcessor = new RequestProcessor(AlarmMobileSettings.getServerUrl(), this);

		mLocationPreferencesAdapter = new LocationPreferencesAdapter(this);

		// Create a new global location parameters object
		mLocationRequest = LocationRequest.create();

		// Set the priority
		mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

		// Use a timed-based geofix
		mLocationRequest.setInterval(60000L);

		// Set the minimum distance between updates
		mLocationRequest.setSmallestDisplacement(100.0F);

		// Location and activity recognition share one client, so a single connect or disconnect
		// covers both.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
			.addApi(LocationServices.API)
			.addApi(ActivityRecognition.API)
			.addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this)
			.build();

		// Request code 0 with FLAG_UPDATE_CURRENT means every call reuses the same pending intent,
		// so removeActivityUpdates matches what was registered.
		sCallbackIntent = PendingIntent.getService(
			this,
			0,
			new Intent(this, FusedLocationService.class),
			PendingIntent.FLAG_UPDATE_CURRENT);

		// Restoring the saved lists lets crossings be detected against the state from before the
		// service was killed or restarted.
		mInMemoryFencesOut = mLocationPreferencesAdapter.getOutGeoFences();
		mInMemoryFencesIn = mLocationPreferencesAdapter.getInGeoFences();

		log.fine("Restored OutGeoFencesList has " + mInMemoryFencesOut.size() + " entries.");
		log.fine("Restored InGeoFencesList has " + mInMemoryFencesIn.size() + " entries.");

		// With no geofence password nothing connects, so no location or activity updates are
		// started in this instance.
		if (getApplicationInstance().getSessionInfoAdapter().getGeoFencePassword() != null) {

			if (mLastLocation == null) {

				// A stored fix with accuracy becomes the baseline, and mFirstGeofix is cleared so
				// later fixes are filtered against it.
				mLastLocation = mLocationPreferencesAdapter.getLastLocation();

				// With nothing stored the adapter gives a placeholder that has no accuracy.
				if (!mLastLocation.hasAccuracy()) {

					/**
					 * No stored fix: seed last location with an empty
					 * network location; the first real fix is accepted as is.
					 */
					mLastLocation = new Location(LocationManager.NETWORK_PROVIDER);

				} else {

					/**
					 * We have a stored location fix, no first fix needed.
					 */
					mFirstGeofix = false;
				}
			}

			/**
			 * Connect the client.
			 */
			mGoogleApiClient .connect();
			// Paired with onEndSession in onDestroy.
			FlurryTrackingAction.onStartSession(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		log.fine("onDestroy");
		// Removes every pending runnable, such as the hourly fetch, the reconnect retry and queued
		// merges, so none of them run against a torn-down client.
		mHandler.removeCallbacksAndMessages(null);
		stopWatchingActivity();
		stopLocationUpdates();
		mGoogleApiClient.disconnect();
		// Drops requests still queued, so no callback listeners fire after destruction.
		mRequestProcessor.clearQueue();
		FlurryTrackingAction.onEndSession(this);
	}

	/**
	 * Maps a detected activity type to a label used only in the log line; any type not listed, for
	 * example walking or running, falls back to unknown.
	 */
	private String getNameFromType(int activityType) {
		switch(activityType) {
			case DetectedActivity.IN_VEHICLE:
				return "in_vehicle";
			case DetectedActivity.ON_BICYCLE:
				return "on_bicycle";
			case DetectedActivity.ON_FOOT:
				return "on_foot";
			case DetectedActivity.STILL:
				return "still";
			case DetectedActivity.UNKNOWN:
				return "unknown";
			case DetectedActivity.TILTING:
				return "tilting";
		}

		return "unknown";
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A null intent marks a system restart after the process was killed.
		log.fine("onStartCommand" + (intent == null ? " after service killed" : ""));

		// The service stops itself and wipes saved fence state when the password is gone, but the
		// rest of this method still runs for this intent.
		if (getApplicationInstance().getSessionInfoAdapter().getGeoFencePassword() == null) {

			mLocationPreferencesAdapter.clearOutGeoFences();
			mLocationPreferencesAdapter.clearInGeoFences();

			log.fine("Service disabled, stopSelf");
			stopSelf(startId);
		}

		// An intent with no recognition result, such as a plain start, skips straight to the
		// superclass return.
		if (ActivityRecognitionResult.hasResult(intent)) {

			ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);

			DetectedActivity mostProbableActivity = result.getMostProbableActivity();
			int confidence = mostProbableActivity.getConfidence();
			int activity = mostProbableActivity.getType();
			String mode = getNameFromType(activity);

			log.fine("Detected activity=" + mode + ", confidence="+confidence + "%");

			switch (activity) {
				// Only full confidence counts as still; a still reading at 90 percent leaves
				// updates unchanged.
				case DetectedActivity.STILL:
					if (confidence == 100) {
						stopLocationUpdates();
					}
					break;

				case DetectedActivity.ON_FOOT:
				case DetectedActivity.TILTING:
					// Walking or tilting polls every 300 s; any other type, including vehicle,
					// bicycle and unknown, polls every 20 s for faster crossing detection.
					startLocationUpdates(5 * 60);
					break;

				default:
					startLocationUpdates(20);
					break;
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	private void makeGetAllFencesRequest(Location location) {

		// With no password set, the fetch is skipped and only logged, so no hourly refetch is
		// scheduled from here.
		if(getApplicationInstance().getSessionInfoAdapter().getGeoFencePassword() == null) {

			log.warning("GeoFencePassword not defined.");

		} else {

			final GetAllFencesRequest request = new GetAllFencesRequest(
					VersionUtils.getDeviceUid(this),
					VersionUtils.getHaiku(),
					getApplicationInstance().getSessionInfoAdapter().getGeoFencePassword(),

					location);

			// The listener schedules the next fetch and merges the returned list on the main
			// thread.
			request.setListener(new GetAllFencesRequestListener());

			log.fine("GetAllFencesRequest: " + request.toString());

			mRequestProcessor.queueRequest(request);
		}
	}

	private void makeFenceCrossedRequest(long fenceId, int type, Location location) {

		if (getApplicationInstance().getSessionInfoAdapter().getGeoFencePassword() == null) {

			log.warning("GeoFencePassword not defined.");

		} else {

			// The crossing is stamped with the fix's own time, not the time the request is sent.
			Date timeStamp = new Date(location.getTime());

			FenceCrossedRequest request = new FenceCrossedRequest(
					VersionUtils.getDeviceUid(this),
					VersionUtils.getHaiku(),
					getApplicationInstance().getSessionInfoAdapter().getGeoFencePassword(),
					fenceId,
					type,
					location.getLatitude(),
					location.getLongitude(),
					location.getAccuracy(),
					timeStamp);

			request.setListener(new FenceCrossedRequestListener());

			log.fine("FenceCrossedRequest: " + request.toString());

			mRequestProcessor.queueRequest(request);
		}
	}

	/**
	 * Merges a fresh server list into the inside and outside lists with hysteresis. A fence in the
	 * new list is classified against mLastLocation; contains relies on GeoFenceItem equality.
	 * Fences missing from the new list are dropped from both lists without any report.
	 */
	private void addFencesToListAndStorage(ArrayList<GeoFenceItem> fenceList) {

		log.fine("GeoFencesList has " + fenceList.size() + " entries.");

		ArrayList<GeoFenceItem> localInMemoryFencesIn = new ArrayList<GeoFenceItem>();
		ArrayList<GeoFenceItem> localInMemoryFencesOut = new ArrayList<GeoFenceItem>();

		synchronized (mLastLocationLock) {

			for (GeoFenceItem fence : fenceList) {

				// A fence that is new to both lists is placed silently; a crossing is reported
				// only when its previous side is known and differs.
				if (fence.isInside(mLastLocation)) {

					localInMemoryFencesIn.add(fence);

					if(mInMemoryFencesOut.contains(fence)) {
						onFenceCrossed(fence, true, mLastLocation);
					}

				} else {

					if(mInMemoryFencesIn.contains(fence)) {

						// A fence counted inside that is neither inside nor clearly outside stays
						// inside, so a fix on the boundary band does not report a leave.
						if (fence.isOutside(mLastLocation)) {

							onFenceCrossed(fence, false, mLastLocation);
							localInMemoryFencesOut.add(fence);

						} else {

							localInMemoryFencesIn.add(fence);
						}

					} else {

						localInMemoryFencesOut.add(fence);
					}
				}
			}

			// The lists are cleared and refilled in place rather than replaced, so other code
			// holding these list objects sees the update.
			mInMemoryFencesIn.clear();
			mInMemoryFencesOut.clear();

			mInMemoryFencesIn.addAll(localInMemoryFencesIn);
			mInMemoryFencesOut.addAll(localInMemoryFencesOut);

			mLocationPreferencesAdapter.saveInGeoFences(mInMemoryFencesIn);
			mLocationPreferencesAdapter.saveOutGeoFences(mInMemoryFencesOut);

			log.fine("OutGeoFencesList has " + mInMemoryFencesOut.size() + " entries.");
			log.fine("InGeoFencesList has " + mInMemoryFencesIn.size() + " entries.");
		}

		// Runs outside the lock because rearmLocationUpdates takes the lock again to read the list
		// sizes.
		rearmLocationUpdates();
	}

	private void onFenceCrossed(GeoFenceItem fence, boolean in, Location location) {

		final String action = in ? "Entering" : "Leaving";
		log.fine(action + " fence: " + fence.getFenceName());
		// The server gets 1 for entering and 0 for leaving.
		makeFenceCrossedRequest(fence.getFenceId(), in ? 1 : 0, location);
	}

	/**
	 * Location and activity updates run only while at least one fence is known: with no fences
	 * they are both stopped, and when fences appear they start at a 30 s interval. When updates
	 * are already running with fences, nothing changes, so the interval set by activity
	 * recognition is kept.
	 */
	private void rearmLocationUpdates() {

		int inFenceCount, outFenceCount;

		// Sizes are copied under the lock, and the client calls below are made outside it.
		synchronized (mLastLocationLock) {

			inFenceCount = mInMemoryFencesIn.size();
			outFenceCount = mInMemoryFencesOut.size();
		}

		log.fine("mInMemoryFencesIn=" + inFenceCount + ", mInMemoryFencesOut=" + outFenceCount);

		if (!mGoogleApiClient.isConnected()) {

			log.fine("Location client is not connected.");

		} else {

			if (mUpdatesRequested) {

				if ((inFenceCount <= 0) && (outFenceCount <= 0)) {

					stopLocationUpdates();

					if (mWatchingActivity)
					{
						stopWatchingActivity();
					}
				}

			} else if ((inFenceCount > 0) || (outFenceCount > 0)) {

				startLocationUpdates(30);

				if(!mWatchingActivity) {
					startWatchingActivity();
				}
			}
		}
	}

	/**
	 * Compares in milliseconds: a call with 20 while the interval is already 20000 returns without
	 * re-registering.
	 */
	private void startLocationUpdates(int seconds) {

		if (mGoogleApiClient.isConnected()) {

			if (mUpdatesRequested) {

				if (mLocationRequest.getInterval() == seconds * 1000) {

					//Interval is the same, no need to bother reregistering.
					return;
				}

				// The old registration is removed first so the new interval replaces it instead of
				// adding a second listener.
				LocationServices.FusedLocationApi.removeLocationUpdates(
					mGoogleApiClient,
					this);
			}

			log.fine("Starting location updates with " + seconds + " seconds interval.");

			mLocationRequest.setInterval(seconds * 1000);

			LocationServices.FusedLocationApi.requestLocationUpdates(
				mGoogleApiClient,
				mLocationRequest,
				this);

			mUpdatesRequested = true;

		} else {

			log.warning("Location client isn't connected. Failed starting location updates.");
			// Clearing the flag and connecting lets onConnected call rearmLocationUpdates and
			// start updates again.
			mUpdatesRequested = false;
			mGoogleApiClient.connect();
		}
	}

	private void stopLocationUpdates() {

		if (mUpdatesRequested) {

			log.fine("Stopping location updates.");

			// The flag is cleared even when the client is disconnected, because a lost connection
			// has no live registration left to remove.
			if (mGoogleApiClient.isConnected())
				LocationServices.FusedLocationApi.removeLocationUpdates(
					mGoogleApiClient,
					this);

			mUpdatesRequested = false;
		}
	}

	private void requestGeoFenceList(long millisecondsDelay) {
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Uses whatever mLastLocation holds when the delayed runnable fires, not the value
				// at scheduling time.
				makeGetAllFencesRequest(mLastLocation);			}
		}, millisecondsDelay);
	}

	private AlarmMobile getApplicationInstance() {
		return (AlarmMobile)getApplication();
	}

	private class GetAllFencesRequestListener extends BaseGeoFenceRequestListener<GetAllFencesResponse> {

		@Override
		protected void notifySuccess(GetAllFencesResponse response) {

			log.fine("GetAllFencesResponse: " + response.toString());

			log.fine("FusedLocationService received geofence list of " + response.getGeoFencesList().size() + " items");

			final ArrayList<GeoFenceItem> newFenceList = response.getGeoFencesList();

			// The merge is posted to the main looper, so it runs on the same thread as the other
			// handler work in this service.
			mHandler.post(new Runnable() {

				@Override
				public void run() {

					addFencesToListAndStorage(newFenceList);
				}
			});

			// 3600000 ms is one hour; each successful fetch schedules the next one.
			requestGeoFenceList(3600000);
		}

		@Override
		protected void notifyAuthenticationFailure(GetAllFencesResponse response) {

			log.fine("GetAllFencesResponse: " + response.toString());

			log.warning("GetAllFences authentication failed. Clearing GeoFencePassword, stopping service.");

			// Clearing the password stops later fetches and crossing reports; no refetch is
			// scheduled on this path.
			getApplicationInstance().getSessionInfoAdapter().clearGeoFencePassword();

			mLocationPreferencesAdapter.clearInGeoFences();
			mLocationPreferencesAdapter.clearOutGeoFences();

			stopSelf();
		}

		@Override
		public void notifyHttpRequestFailed() {
			super.notifyHttpRequestFailed();
			log.warning("GetAllFences request failed");

			// A failed request is retried after one hour, the same gap as a success.
			requestGeoFenceList(3600000);
		}
	}

	//Only logs the outcome; the response is otherwise ignored.
	private class FenceCrossedRequestListener extends BaseGeoFenceRequestListener<FenceCrossedResponse> {

		@Override
		protected void notifySuccess(FenceCrossedResponse response) {
			log.fine("FenceCrossedResponse: " + response.toString());
		}

		@Override
		protected void notifyAuthenticationFailure(FenceCrossedResponse response) {
			log.fine("FenceCrossedResponse: " + response.toString());
			log.warning("FenceCrossed authentication failed");
		}

		@Override
		public void notifyHttpRequestFailed() {
			super.notifyHttpRequestFailed();
			log.warning("FenceCrossed request failed");
		}
	}

	/*
	 * Called when the client fails to connect to Location Services.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectResult) {

		log.warning("Failed to connect to Location Services, error="
			+ connectResult.getErrorCode() + ", hasResolution=" + connectResult.hasResolution());

		log.warning("Failed to connect to Play Services");

		// Retry connecting after a delay
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// 600000 ms is ten minutes between reconnect attempts; each failure schedules one
				// more.
				mGoogleApiClient.connect();
			}

		}, 600000);
	}

	/*
	 * Called by Location Services when the request to connect the client
	 * finishes successfully. At this point, you can request the current
	 * location or start periodic updates.
	 */
	@Override
	public void onConnected(Bundle dataBundle) {

		log.info("Connected to Location Services");

		log.info("Connected to Play Services");

		/**
		 * Get last location to avoid notifying of fence crossings that are
		 * subject to lower accuracy and thus not the correct indication of a
		 * fence boundary crossing.
		 */
		Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

		// A null result keeps the current mLastLocation, whether that is the stored fix or the
		// empty network placeholder.
		if (location != null) {

			synchronized (mLastLocationLock) {

				mLastLocation = location;
				mLocationPreferencesAdapter.saveLastLocation(mLastLocation);
			}
		}

		// Each connect, including reconnects, triggers a fresh fetch on top of the hourly
		// schedule.
		makeGetAllFencesRequest(mLastLocation);

		rearmLocationUpdates();
	}

	/*
	 * Called by Location Services if the connection to the
	 * location client is suspended.
	 */
	@Override
	public void onConnectionSuspended(int cause) {
		log.info("Disconnected from Location Services");

		log.info("Disconnected from Play Services");

		// Turn off the request flags
		mWatchingActivity = false;
		// The client drops its registrations on suspension, so the flags are cleared to make the
		// next start call register again instead of returning early.
		mUpdatesRequested = false;
	}

	/**
	 * Filters each fix, then updates the lists. Fixes that move faster than 80 m/s are dropped. A
	 * less accurate fix is accepted only when more than 5 minutes have passed or its loss is small
	 * enough. Accepted fixes become mLastLocation and are checked for crossings in both
	 * directions.
	 */
	@Override
	public void onLocationChanged(Location location) {

		log.fine(location.toString());

		synchronized (mLastLocationLock) {

			if (mFirstGeofix) {

			    log.fine("Location fix accepted (first).");

			    mFirstGeofix = false;

			} else {

				float currentAccuracy = location.getAccuracy();
				float priorAccuracy = mLastLocation.getAccuracy();
				long timeDelta = location.getTime() - mLastLocation.getTime();
				float accuracyDelta = Math.abs(priorAccuracy - currentAccuracy);
				boolean shouldHoldLocationForAccuracy = false;

				// The tolerance is only computed when the new fix is worse and comes from the same
				// provider; a worse fix from a different provider must pass the time check alone.
				if(currentAccuracy > priorAccuracy && mLastLocation.getProvider().equals(location.getProvider())) {
					
					//Compute acceptable accuracy change based on
					//elapsed time since last fix: lerp the allowed
					//change between 20% and 100% of the prior accuracy
					//as elapsed time increases up to 5 minutes.
					long elapsedTimeMS = Math.min(timeDelta, 300000L);
					// Example: 150000 ms gives 150000*80/300000+20 = 60 percent; with a prior
					// accuracy of 50 m the allowed loss is 30 m, so a new fix of 70 m, a 20 m
					// loss, is accepted.
					long acceptancePercent = elapsedTimeMS * 80L / 300000L + 20L;
					float acceptableAccuracy = acceptancePercent * priorAccuracy / 100.0f;

					if(accuracyDelta <= acceptableAccuracy) {
						shouldHoldLocationForAccuracy = true;
					}
				}
				
				//Compute velocity and exclude fixes that would result in
				//a velocity of more than 80 m/s
				float[] results = new float[1];
				Location.distanceBetween(
					mLastLocation.getLatitude(),
					mLastLocation.getLongitude(),
					location.getLatitude(),
					location.getLongitude(),
					results);
				double timeDeltaSeconds = timeDelta / 1000.0;
				// Example: 5000 m in 60 s is about 83 m/s, over 80, so the fix is dropped. With a
				// delta of zero and any distance, the velocity is infinite and the fix is dropped.
				double velocity = results[0] / timeDeltaSeconds;

				if(velocity > 80) {
					
					log.fine("Location fix dropped (velocity). " +
						"Accuracy = " + location.getAccuracy() + "m , " +
						"Velocity = " + velocity + "m/s, " +
						"TimeDelta = " + timeDelta + "ms");

					return;
				}

				//Determine if the fix meets one of the criteria
				//for staying with prior location fix.
				//When the accuracy is improved, accept all fixes.
				if(currentAccuracy > priorAccuracy) {
					
					// 300000 ms is five minutes, after which any less accurate fix is accepted.
					if(timeDelta > 300000L) {
					
						log.fine("Location fix accepted (time threshold). " +
							"Accuracy = " + location.getAccuracy() + "m , " +
							"Velocity = " + velocity + "m/s, " +
							"TimeDelta = " + timeDelta + "ms");

					} else if(shouldHoldLocationForAccuracy) {

						log.fine("Location fix accepted (accuracy threshold). " +
							"Accuracy = " + location.getAccuracy() + "m , " +
							"Velocity = " + velocity + "m/s, " +
							"TimeDelta = " + timeDelta + "ms");

					} else {

						log.fine("Location fix dropped (accuracy). " +
							"Accuracy = " + location.getAccuracy() + "m , " +
							"Velocity = " + velocity + "m/s, " +
							"TimeDelta = " + timeDelta + "ms");

						return;
					}

				} else {
					
					log.fine("Location fix accepted (accuracy). " +
						"Accuracy = " + location.getAccuracy() + "m , " +
						"Velocity = " + velocity + "m/s, " +
						"TimeDelta = " + timeDelta + "ms");
				}
			}
		}

		ArrayList<GeoFenceItem> inToOutCrossedFenceList = new ArrayList<GeoFenceItem>();
		ArrayList<GeoFenceItem> outToInCrossedFenceList = new ArrayList<GeoFenceItem>();

		synchronized (mLastLocationLock) {

			mLastLocation = location;

			mLocationPreferencesAdapter.saveLastLocation(mLastLocation);

			// Crossings are collected in side lists and applied after both loops, because changing
			// a list while it is being iterated would throw.
			for (GeoFenceItem inFence : mInMemoryFencesIn) {

				if(inFence.isOutside(location))	{

					onFenceCrossed(inFence, false, location);
					inToOutCrossedFenceList.add(inFence);
				}
			}

			for (GeoFenceItem outFence : mInMemoryFencesOut) {

				if(outFence.isInside(location)) {

					onFenceCrossed(outFence, true, location);
					outToInCrossedFenceList.add(outFence);
				}
			}

			// Moves each crossed fence to the opposite list so it is not reported again on the
			// next fix.
			mInMemoryFencesIn.removeAll(inToOutCrossedFenceList);
			mInMemoryFencesIn.addAll(outToInCrossedFenceList);
			mInMemoryFencesOut.removeAll(outToInCrossedFenceList);
			mInMemoryFencesOut.addAll(inToOutCrossedFenceList);

			mLocationPreferencesAdapter.saveInGeoFences(mInMemoryFencesIn);
			mLocationPreferencesAdapter.saveOutGeoFences(mInMemoryFencesOut);
		}
	}

	private void startWatchingActivity() {

		if (mGoogleApiClient.isConnected()) {

			ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(
				mGoogleApiClient,
				4 * 60 * 1000, //Every 4 minutes
				sCallbackIntent);

			mWatchingActivity = true;

			log.fine("Started watching activity.");

		} else if (!mGoogleApiClient.isConnecting()) {

			log.fine("Failed to start watching activity. Client disconnected.");
			mGoogleApiClient.connect();
		}
	}

	private void stopWatchingActivity() {

		log.fine("Stopped watching activity.");

		if (mGoogleApiClient.isConnected()) {
			ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(
				mGoogleApiClient,
				sCallbackIntent);
		}

		// Cleared even when disconnected, matching stopLocationUpdates, so a later start always
		// registers again.
		mWatchingActivity = false;
	}
}
