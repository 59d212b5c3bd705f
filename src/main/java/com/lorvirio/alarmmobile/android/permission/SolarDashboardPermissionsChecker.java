package com.lorvirio.alarmmobile.android.permission;

import com.lorvirio.alarmmobile.android.businessobject.PermissionsManager;

/**
 * Solar Dashboard requires only read permission 54; write permission is not checked by this
 * checker.
 */
public class SolarDashboardPermissionsChecker implements PermissionsChecker {

    /**
     * Return true if we have enough permissions to show the Solar Dashboard.
     *
     * @param permissionsManager The PermissionsManager to check.
     */
    @Override
    public boolean hasSufficientPermissions(PermissionsManager permissionsManager) {
        return permissionsManager.hasReadPermissions(54);
    }
}
