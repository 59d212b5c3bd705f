package com.lorvirio.alarmmobile.android.permission;

import com.lorvirio.alarmmobile.android.businessobject.PermissionsManager;

/**
 * Basic HVAC Configuration needs only read permission 1308, even though the screen concerns
 * configuration.
 */
public class ThermostatBasicHvacConfigurationPermissionsChecker implements PermissionsChecker {

    /**
     * Returns true if we have enough permissions to show Basic HVAC Configuration UI.
     *
     * @param permissionsManager The PermissionsManager to check.
     */
    @Override
    public boolean hasSufficientPermissions(PermissionsManager permissionsManager) {
        return permissionsManager.hasReadPermissions(1308);
    }
}
