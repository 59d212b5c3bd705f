package com.lorvirio.alarmmobile.android.permission;

import com.lorvirio.alarmmobile.android.businessobject.PermissionsManager;

/**
 * Image Sensor UI requires only read permission 1150; write permission is not checked here.
 */
public class ImageSensorPermissionsChecker implements PermissionsChecker {

    /**
     * Returns true if we have enough permissions to show Image Sensor UI.
     *
     * @param permissionsManager The PermissionsManager to check.
     */
    @Override
    public boolean hasSufficientPermissions(PermissionsManager permissionsManager) {
        return permissionsManager.hasReadPermissions(1150);
    }
}
