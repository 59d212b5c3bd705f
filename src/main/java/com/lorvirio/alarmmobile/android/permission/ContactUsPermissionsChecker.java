package com.lorvirio.alarmmobile.android.permission;

import com.lorvirio.alarmmobile.android.businessobject.PermissionsManager;

/**
 * Contact Us is shown when read permission 2070 is held; no write check applies.
 */
public class ContactUsPermissionsChecker implements PermissionsChecker {

    /**
     * Returns true if we have enough permissions to show Contact Us.
     *
     * @param permissionsManager The PermissionsManager to check.
     */
    @Override
    public boolean hasSufficientPermissions(PermissionsManager permissionsManager) {
        return permissionsManager.hasReadPermissions(2070);
    }
}
