package com.lorvirio.alarmmobile.android.permission;

import com.lorvirio.alarmmobile.android.businessobject.PermissionsManager;

/**
 * Twitter UI needs only read permission 45; write permission is not checked here.
 */
public class TwitterPermissionsChecker implements PermissionsChecker {

    /**
     * Returns true if we have enough permissions to show Twitter UI.
     *
     * @param permissionsManager The PermissionsManager to check.
     */
    @Override
    public boolean hasSufficientPermissions(PermissionsManager permissionsManager) {
        return permissionsManager.hasReadPermissions(45);
    }
}
