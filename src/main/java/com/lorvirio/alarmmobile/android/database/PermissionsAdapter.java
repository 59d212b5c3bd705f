package com.lorvirio.alarmmobile.android.database;

/**
 * Interface for classes which are able to clear the permissions
 */
public interface PermissionsAdapter {

    /**
     * Implementations drop all stored permission data.
     */
    void clearPermissions();
}
