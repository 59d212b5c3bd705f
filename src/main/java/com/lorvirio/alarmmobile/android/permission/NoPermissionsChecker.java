/*
 * Allows every navigation target; the permissions manager passed in is never read.
 */
package com.lorvirio.alarmmobile.android.permission;

import com.lorvirio.alarmmobile.android.businessobject.PermissionsManager;

public class NoPermissionsChecker implements PermissionsChecker {
    @Override
    public boolean hasSufficientPermissions(PermissionsManager permissionsManager) {
        return true;
    }
}
