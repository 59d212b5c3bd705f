package com.lorvirio.alarmmobile.android.permission;

import com.lorvirio.alarmmobile.android.businessobject.PermissionsManager;

/**
 * Lights access requires only read permission 15; write permission is not checked by this checker.
 */
public class LightsPermissionsChecker implements PermissionsChecker {

    /**
     * Returns true if we have enough permissions to allow the user access to the Lights UI.
     *
     * @param permissionsManager The PermissionsManager to check.
     */
    @Override
    public boolean hasSufficientPermissions(PermissionsManager permissionsManager) {
        return permissionsManager.hasReadPermissions(15);
    }
}
