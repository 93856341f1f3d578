/*
 * Opens the trips SQLite database through one process-wide helper and creates its schema on first
 * open. The schema holds trips, items linked to a trip by trip_plan_id, tags, and tags_trips
 * joining tags to trips, with an index on each trip column.
 */
package com.jalvetro.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class TripsDbHelper extends MultiThreadSQLiteOpenHelper {
  private static TripsDbHelper instance = null;

  public static synchronized TripsDbHelper sharedInstance(Context ctx) {
    if (instance == null) {
      // The application context is kept rather than the caller's, so the shared helper does not
      // hold on to an activity.
      instance = new TripsDbHelper(ctx.getApplicationContext());
    }
    return instance;
  }

  private TripsDbHelper(Context context) {
    super(context, "trips.db", null, 1);
  }

  public void onCreate(SQLiteDatabase db) {
    Log.d("TripsDB", "creating database...");
    db.execSQL("CREATE TABLE trips(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, trip_on INTEGER, created_at INTEGER, tag_list TEXT, item_list TEXT, updated_at INTEGER)");
    db.execSQL("CREATE TABLE items(_id INTEGER PRIMARY KEY AUTOINCREMENT, item_id INTEGER, item_class TEXT, trip_plan_id INTEGER)");
    db.execSQL("CREATE INDEX IF NOT EXISTS index_items_on_trip_plan_id ON items (trip_plan_id)");
    db.execSQL("CREATE TABLE tags(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, category TEXT)");
    db.execSQL("CREATE TABLE tags_trips(_id INTEGER PRIMARY KEY AUTOINCREMENT, tag_id INTEGER, trip_id INTEGER)");
    db.execSQL("CREATE INDEX IF NOT EXISTS index_tags_trips_on_trip_id ON tags_trips (trip_id)");
    Log.d("TripsDB", "...database creation done");
  }

  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // The trips database is not upgraded.
  }
}
