// Stand-in for Fabric's Kit (io.fabric.sdk.android, not served): what Fabric.with starts.
package io.fabric.sdk.android;

/**
 * Empty, unlike Fabric's Kit, which declares abstract methods.
 */
public abstract class Kit {
}
