package com.lorvirio.alarmmobile.android.permission;

import com.lorvirio.alarmmobile.android.businessobject.PermissionsManager;

/**
 * Locks access requires only read permission 17; write permission is not checked by this checker.
 */
public class LocksPermissionsChecker implements PermissionsChecker {

    /**
     * Returns true if we have enough permissions to allow the user access to the Locks UI.
     *
     * @param permissionsManager The PermissionsManager to check.
     */
    @Override
    public boolean hasSufficientPermissions(PermissionsManager permissionsManager) {
        return permissionsManager.hasReadPermissions(17);
    }
}
