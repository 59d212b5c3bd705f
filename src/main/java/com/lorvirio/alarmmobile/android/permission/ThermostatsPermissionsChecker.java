package com.lorvirio.alarmmobile.android.permission;

import com.lorvirio.alarmmobile.android.businessobject.PermissionsManager;

/**
 * Thermostats access requires only read permission 16; write permission is not checked by this
 * checker.
 */
public class ThermostatsPermissionsChecker implements PermissionsChecker {

    /**
     * Returns true if we have enough permissions to allow the user access to the Thermostats UI.
     *
     * @param permissionsManager The PermissionsManager to check.
     */
    @Override
    public boolean hasSufficientPermissions(PermissionsManager permissionsManager) {
        return permissionsManager.hasReadPermissions(16);
    }
}
