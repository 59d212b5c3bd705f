package com.lorvirio.alarmmobile.android.permission;

import com.lorvirio.alarmmobile.android.businessobject.PermissionsManager;

/**
 * Energy Consumption needs only read permission 1165; write access is not required here.
 */
public class EnergyConsumptionPermissionsChecker implements PermissionsChecker {

    /**
     * Returns true if we have enough permissions to show Energy Consumption UI.
     *
     * @param permissionsManager The PermissionsManager to check.
     */
    @Override
    public boolean hasSufficientPermissions(PermissionsManager permissionsManager) {
        return permissionsManager.hasReadPermissions(1165);
    }
}
