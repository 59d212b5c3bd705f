package com.lorvirio.alarmmobile.android.permission;

import com.lorvirio.alarmmobile.android.businessobject.PermissionsManager;

/**
 * Garage Doors access requires read permission 32 only; write permission is not checked here.
 */
public class GarageDoorsPermissionsChecker implements PermissionsChecker {

    /**
     * Returns true if we have enough permissions to allow the user access to the Garage Doors UI.
     *
     * @param permissionsManager The PermissionsManager to check.
     */
    @Override
    public boolean hasSufficientPermissions(PermissionsManager permissionsManager) {
        return permissionsManager.hasReadPermissions(32);
    }
}
