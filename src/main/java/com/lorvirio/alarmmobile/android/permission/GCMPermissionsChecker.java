package com.lorvirio.alarmmobile.android.permission;

import com.lorvirio.alarmmobile.android.businessobject.PermissionsManager;
import com.lorvirio.alarmmobile.android.util.VersionUtils;

/**
 * Device GCM support is checked first. Any one of the write permissions 1007, 1009 or 1010 is then
 * enough; read access alone is not.
 */
public class GCMPermissionsChecker implements PermissionsChecker {

    /**
     * Returns true if user is allowed to change GCM settings.
     *
     * @param permissionsManager The PermissionsManager to check.
     */
    @Override
    public boolean hasSufficientPermissions(PermissionsManager permissionsManager) {
        // Check write permissions for any of the push notification options.
        return VersionUtils.deviceSupportsGcm()
                && (permissionsManager.hasWritePermissions(1007)
                || permissionsManager.hasWritePermissions(1009)
                || permissionsManager.hasWritePermissions(1010));
    }
}
