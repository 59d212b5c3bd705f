package com.lorvirio.alarmmobile.android.permission;

import com.lorvirio.alarmmobile.android.businessobject.PermissionsManager;

/**
 * Pets access requires only read permission 41; write permission is not checked by this checker.
 */
public class PetsPermissionsChecker implements PermissionsChecker {

    /**
     * Returns true if we have enough permissions to allow the user access to the Pets UI.
     *
     * @param permissionsManager The PermissionsManager to check.
     */
    @Override
    public boolean hasSufficientPermissions(PermissionsManager permissionsManager) {
        return permissionsManager.hasReadPermissions(41);
    }
}
