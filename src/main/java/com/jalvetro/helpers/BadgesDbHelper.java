/*
 * Holds one process-wide SQLite helper for the badges database file, created lazily from the
 * application context. On first open it builds three tables (items, badges and accomplishments),
 * with indexes on item_id, category and badge_id for lookups. Opening and closing go through the
 * thread-tracking parent class, which coordinates closing across threads.
 */
package com.jalvetro.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class BadgesDbHelper extends MultiThreadSQLiteOpenHelper {
  /**
   * The single shared instance, guarded by the synchronized factory below.
   */
  private static BadgesDbHelper instance = null;

  public static synchronized BadgesDbHelper sharedInstance(Context ctx) {
    if (instance == null) {
      // Using the application context keeps the cached singleton from holding an Activity alive.
      instance = new BadgesDbHelper(ctx.getApplicationContext());
    }
    return instance;
  }

  private BadgesDbHelper(Context context) {
    // This is schema version 1. Raising this number makes the platform call onUpgrade with the old
    // and new versions.
    super(context, "badges.db", null, 1);
  }

  public void onCreate(SQLiteDatabase db) {
    Log.d("BadgesDB", "creating database...");
    db.execSQL("CREATE TABLE items(_id INTEGER PRIMARY KEY AUTOINCREMENT, item_id INTEGER, item_class TEXT)");
    db.execSQL("CREATE INDEX IF NOT EXISTS index_items_on_item_id ON items (item_id)");
    db.execSQL("CREATE TABLE badges(_id INTEGER PRIMARY KEY AUTOINCREMENT, criteria TEXT, points INTEGER, category TEXT, badge_text TEXT, image TEXT, overlay TEXT)");
    db.execSQL("CREATE INDEX IF NOT EXISTS index_badges_on_category ON badges (category)");
    db.execSQL("CREATE TABLE accomplishments(_id INTEGER PRIMARY KEY AUTOINCREMENT, points_earned INTEGER, category TEXT, park_id INTEGER, badge_id INTEGER, item_id INTEGER, created_at INTEGER, updated_at INTEGER)");
    db.execSQL("CREATE INDEX IF NOT EXISTS index_accomplishments_on_category ON accomplishments (category)");
    db.execSQL("CREATE INDEX IF NOT EXISTS index_accomplishments_on_item_id ON accomplishments (item_id)");
    db.execSQL("CREATE INDEX IF NOT EXISTS index_accomplishments_on_badge_id ON accomplishments (badge_id)");
    Log.d("BadgesDB", "...database creation done");
  }

  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Log.w("BadgesDB", "Upgrading database from version " + oldVersion + " to " + newVersion);
    // Walks each target version one at a time. For example, from 1 to 3 it visits 2 and then 3.
    for (int upgradeTo = oldVersion + 1; upgradeTo <= newVersion; upgradeTo++) {
    }
  }
}
