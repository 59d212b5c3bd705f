package com.lorvirio.alarmmobile.android.permission;

import com.lorvirio.alarmmobile.android.businessobject.PermissionsManager;

/**
 * Water UI needs only read permission 1245; write permission is not checked here.
 */
public class WaterPermissionsChecker implements PermissionsChecker {

    /**
     * Returns true if we have enough permissions to show Water UI.
     *
     * @param permissionsManager The PermissionsManager to check.
     */
    @Override
    public boolean hasSufficientPermissions(PermissionsManager permissionsManager) {
        return permissionsManager.hasReadPermissions(1245);
    }
}
