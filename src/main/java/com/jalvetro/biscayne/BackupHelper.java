package com.jalvetro.biscayne;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

import com.jalvetro.helpers.DbBackupHelper;

public class BackupHelper extends BackupAgentHelper
{
	/*
	  Backs up the shared preferences and the app's databases using the
	  standard BackupAgentHelper helpers.

      NOTE: Changing the key strings between new versions of your app will cause
      the backup to become invalid. These are static strings Android uses to
      keep track of the pieces of data (preferences,file,etc) during backup and
      restore operations.
     */
	@Override
	public void onCreate()
	{
		super.onCreate();

		// The preferences file is the app's default one, named after the package with a
		// "_preferences" suffix.
		BackupHelper.this.addHelper( "settings", new SharedPreferencesBackupHelper( this, this.getPackageName() + "_preferences" ) );
		// Each key maps to one database file name; the key, not the file name, is what a restore
		// matches on.
		BackupHelper.this.addHelper( "data",new DbBackupHelper( this, "park.db" ) );
		BackupHelper.this.addHelper( "bookmarks",new DbBackupHelper( this, "bookmarks.db" ) );
		BackupHelper.this.addHelper( "badges",new DbBackupHelper( this, "trips.db" ) );
		BackupHelper.this.addHelper( "trips",new DbBackupHelper( this, "badges.db" ) );

	}
}
