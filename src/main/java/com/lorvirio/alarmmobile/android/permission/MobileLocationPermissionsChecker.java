package com.lorvirio.alarmmobile.android.permission;

import com.lorvirio.alarmmobile.android.businessobject.PermissionsManager;

/**
 * Geofencing needs write permission 1162. Unlike most checkers here, read access alone is not
 * enough.
 */
public class MobileLocationPermissionsChecker implements PermissionsChecker {

    /**
     * Returns true if we have enough permissions to show Geofencing UI.
     *
     * @param permissionsManager The PermissionsManager to check.
     */
    @Override
    public boolean hasSufficientPermissions(PermissionsManager permissionsManager) {
        return permissionsManager.hasWritePermissions(1162);
    }
}
