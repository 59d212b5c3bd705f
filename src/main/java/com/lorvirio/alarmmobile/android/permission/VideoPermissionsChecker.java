package com.lorvirio.alarmmobile.android.permission;

import com.lorvirio.alarmmobile.android.businessobject.PermissionsManager;

/**
 * Passes if either the saved-clips permission (1125) or the live-video permission (1121) is
 * readable; both are not required.
 */
public class VideoPermissionsChecker implements PermissionsChecker {

    /**
     * Returns true if we have enough permissions to show either Saved Clips History or Live Video UI.
     *
     * @param permissionsManager The PermissionsManager to check.
     */
    @Override
    public boolean hasSufficientPermissions(PermissionsManager permissionsManager) {
        return permissionsManager.hasReadPermissions(1125)
                || permissionsManager.hasReadPermissions(1121);
    }
}
