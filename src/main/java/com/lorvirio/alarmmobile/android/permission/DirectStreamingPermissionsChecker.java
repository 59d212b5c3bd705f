package com.lorvirio.alarmmobile.android.permission;

import com.lorvirio.alarmmobile.android.businessobject.PermissionsManager;

/**
 * Direct Streaming needs read permission 1208 alone; write access is not checked here.
 */
public class DirectStreamingPermissionsChecker implements PermissionsChecker {

    /**
     * Returns true if we have enough permissions to show Direct Streaming UI.
     *
     * @param permissionsManager The PermissionsManager to check.
     */
    @Override
    public boolean hasSufficientPermissions(PermissionsManager permissionsManager) {
        return permissionsManager.hasReadPermissions(1208);
    }
}
