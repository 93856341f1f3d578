/*
 * Holds one process-wide SQLite helper for the bookmarks database. Its only table, items, records
 * an item id and class per bookmark and is indexed by item id. Closing is coordinated across
 * threads by the parent class.
 */
package com.jalvetro.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class BookmarksDbHelper extends MultiThreadSQLiteOpenHelper {
  private static BookmarksDbHelper instance = null;

  public static synchronized BookmarksDbHelper sharedInstance(Context ctx) {
    if (instance == null) {
      // The application context is cached instead of the caller's, so no Activity is retained.
      instance = new BookmarksDbHelper(ctx.getApplicationContext());
    }
    return instance;
  }

  private BookmarksDbHelper(Context context) {
    super(context, "bookmarks.db", null, 1);
  }

  public void onCreate(SQLiteDatabase db) {
    Log.d("BookMarksDB", "creating database...");
    db.execSQL("CREATE TABLE items(_id INTEGER PRIMARY KEY AUTOINCREMENT, item_id INTEGER, item_class TEXT)");
    db.execSQL("CREATE INDEX IF NOT EXISTS index_items_on_item_id ON items (item_id)");
    Log.d("BookMarksDB", "...database creation done");
  }

  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // The bookmarks database is not upgraded.
  }
}
