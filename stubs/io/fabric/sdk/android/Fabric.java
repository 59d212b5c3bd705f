// Stand-in for Fabric (io.fabric.sdk.android, not served), written from the app's calls. Keeps
// the kits it was started with; nothing goes over the network.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class Fabric {

    private static Fabric sInstance;

    private final Context mContext;
    private final List<Kit> mKits;

    private Fabric(Context context, Kit[] kits) {
        mContext = context;
        // Kits are only kept for toString and never initialized, unlike Fabric, which starts each
        // kit it is given.
        mKits = Collections.unmodifiableList(Arrays.asList(kits.clone()));
    }

    /**
     * Starts Fabric with the kits once; later calls return the running instance.
     */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (sInstance == null) {
            final Context applicationContext = context.getApplicationContext();
            sInstance = new Fabric(applicationContext != null ? applicationContext : context, kits);
        }
        return sInstance;
    }

    @Override
    public String toString() {
        return "Fabric{context=" + mContext + ", kits=" + mKits + "}";
    }
}
