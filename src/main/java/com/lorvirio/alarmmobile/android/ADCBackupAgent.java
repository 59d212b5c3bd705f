package com.lorvirio.alarmmobile.android;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

/**
 * This class handles overall application backup of the
 * SESSION_INFO_PREFERENCE_KEY SharedPreferences file.
 */
public class ADCBackupAgent extends BackupAgentHelper
{
    /**
     * Create the new helper and add it.
     */
    @Override
    public void onCreate()
    {
        // The backup helper is keyed to this preferences file name, so it has to match the file
        // the session adapter writes, or the installation UID is not backed up.
        SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, "SESSION_INFO_PREFERENCE_KEY");
        // The key names this helper's data set in the backup; changing it keeps earlier backups
        // from being restored into the helper.
        addHelper("inst_id", helper);
    }
}
