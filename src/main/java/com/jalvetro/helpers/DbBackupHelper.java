package com.jalvetro.helpers;

import android.app.backup.FileBackupHelper;
import android.content.Context;

/**
 * Backs up one of the app's SQLite databases as a file (paths are relative to the files dir).
 */
public class DbBackupHelper extends FileBackupHelper {

  public DbBackupHelper(Context context, String dbName) {
    super(context, "../databases/" + dbName);
  }
}
