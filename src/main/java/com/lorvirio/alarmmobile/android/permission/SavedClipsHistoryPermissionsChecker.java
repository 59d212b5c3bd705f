package com.lorvirio.alarmmobile.android.permission;

import com.lorvirio.alarmmobile.android.businessobject.PermissionsManager;

/**
 * Saved Clips History needs read permission 1125 only; VideoPermissionsChecker also accepts this
 * permission.
 */
public class SavedClipsHistoryPermissionsChecker implements PermissionsChecker {

    /**
     * Returns true if we have enough permissions to show Saved Clips History UI.
     *
     * @param permissionsManager The PermissionsManager to check.
     */
    @Override
    public boolean hasSufficientPermissions(PermissionsManager permissionsManager) {
        return permissionsManager.hasReadPermissions(1125);
    }
}
