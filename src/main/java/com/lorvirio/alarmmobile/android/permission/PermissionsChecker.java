package com.lorvirio.alarmmobile.android.permission;

import com.lorvirio.alarmmobile.android.businessobject.PermissionsManager;

/**
 * Each navigation target gets one implementation that maps it to the permissions it requires.
 */
public interface PermissionsChecker {

    /**
     * Evaluates whether we have already sufficient permissions for a particular navigation target.
     * @param permissionsManager The {@link PermissionsManager} to evaluate.
     * @return True if we have already sufficient permissions; otherwise false.
     */
    public boolean hasSufficientPermissions(PermissionsManager permissionsManager);
}
