package com.lorvirio.alarmmobile.android.permission;

import com.lorvirio.alarmmobile.android.businessobject.PermissionsManager;

/**
 * Arming confirmation needs only read access to permission 5, not write access.
 */
public class ArmingPermissionsChecker implements PermissionsChecker {

    /**
     * Returns true if we have enough permissions to allow the user to confirm arming/disarming.
     *
     * @param permissionsManager The PermissionsManager to check.
     */
    @Override
    public boolean hasSufficientPermissions(PermissionsManager permissionsManager) {
        return permissionsManager.hasReadPermissions(5);
    }
}
