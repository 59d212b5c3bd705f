// Stand-in for Google Play services' GoogleApiClient (the library is not served), written from
// the app's calls. Every API is served in-process, so connect() always succeeds: as with the real
// client, onConnected is called afterwards, from the main looper.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public final class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {

        private final Context mContext;
        private final List<Api> mApis = new ArrayList<Api>();
        private final List<ConnectionCallbacks> mConnectionCallbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> mConnectionFailedListeners = new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
            mContext = context;
        }

        public Builder addApi(Api api) {
            mApis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mConnectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mConnectionFailedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            // No API is required here, while the library's build() throws IllegalArgumentException
            // when addApi was never called.
            return new GoogleApiClient(this);
        }
    }

    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;

    private final Context mContext;
    private final List<Api> mApis;
    private final List<ConnectionCallbacks> mConnectionCallbacks;
    // Kept for the real client's contract; nothing makes the stand-in's connection fail.
    private final List<OnConnectionFailedListener> mConnectionFailedListeners;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mState = DISCONNECTED;

    private final Runnable mFinishConnecting = new Runnable() {
        @Override
        public void run() {
            if (mState == CONNECTING) {
                mState = CONNECTED;
                for (ConnectionCallbacks callbacks : new ArrayList<ConnectionCallbacks>(mConnectionCallbacks)) {
                    callbacks.onConnected(null);
                }
            }
        }
    };

    private GoogleApiClient(Builder builder) {
        mContext = builder.mContext;
        mApis = new ArrayList<Api>(builder.mApis);
        mConnectionCallbacks = new ArrayList<ConnectionCallbacks>(builder.mConnectionCallbacks);
        mConnectionFailedListeners = new ArrayList<OnConnectionFailedListener>(builder.mConnectionFailedListeners);
    }

    /**
     * The context the client was built with; the location APIs reach the system services through it.
     */
    public Context getContext() {
        return mContext;
    }

    public void connect() {
        if (mState == DISCONNECTED) {
            mState = CONNECTING;
            mHandler.post(mFinishConnecting);
        }
    }

    /**
     * Ends the connection; location updates requested through this client are no longer
     * delivered (LocationServices.FusedLocationApi drops them at their next fix).
     */
    public void disconnect() {
        mHandler.removeCallbacks(mFinishConnecting);
        mState = DISCONNECTED;
    }

    public boolean isConnected() {
        return mState == CONNECTED;
    }

    public boolean isConnecting() {
        return mState == CONNECTING;
    }

    @Override
    public String toString() {
        return "GoogleApiClient{apis=" + mApis + ", state=" + mState + ", failure listeners=" + mConnectionFailedListeners.size() + "}";
    }
}
