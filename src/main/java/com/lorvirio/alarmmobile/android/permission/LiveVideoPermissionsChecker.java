package com.lorvirio.alarmmobile.android.permission;

import com.lorvirio.alarmmobile.android.businessobject.PermissionsManager;

/**
 * Live Video needs read permission 1121 only. VideoPermissionsChecker also accepts this
 * permission.
 */
public class LiveVideoPermissionsChecker implements PermissionsChecker {

    /**
     * Returns true if we have enough permissions to show Live Video UI.
     *
     * @param permissionsManager The PermissionsManager to check.
     */
    @Override
    public boolean hasSufficientPermissions(PermissionsManager permissionsManager) {
        return permissionsManager.hasReadPermissions(1121);
    }
}
