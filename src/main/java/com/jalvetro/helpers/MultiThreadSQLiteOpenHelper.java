/*
 * Wraps SQLiteOpenHelper so several threads can open the same database and close it only when the
 * last of them is done. Each open marks the calling thread as using the database in a weak map.
 * closeIfNeeded clears the caller's mark and closes only if no other live thread is still marked.
 * All three steps lock on the helper, and every connection is given a US locale.
 */
package com.jalvetro.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/*
 * A thread safe SQLiteOpenHelper wrapper
 */
public abstract class MultiThreadSQLiteOpenHelper extends SQLiteOpenHelper {

  /**
   * Maps each thread to its in-use flag. Weak keys let an entry vanish once its Thread object is
   * garbage-collected, so a finished thread stops counting as a user.
   */
  private WeakHashMap<Thread, Boolean> states;
  private static final String TAG = MultiThreadSQLiteOpenHelper.class.toString();

  protected MultiThreadSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
    super(context, name, factory, version);
    states = new WeakHashMap<>();
  }

  @Override
  public SQLiteDatabase getWritableDatabase() {
    synchronized (this) {
      Thread thread = Thread.currentThread();
      states.put(thread, true);
      return super.getWritableDatabase();
    }
  }

  @Override
  public SQLiteDatabase getReadableDatabase() {
    synchronized (this) {
      Thread thread = Thread.currentThread();
      states.put(thread, true);
      return super.getReadableDatabase();
    }
  }

  public boolean closeIfNeeded(String from) {

    synchronized (this) {
      Thread thread = Thread.currentThread();
      // Clearing the flag keeps the caller's entry, which then counts as not using. Example:
      // threads A and B open; A's close sees B still true and returns false; B's later close sees
      // both false and closes.
      states.put(thread, false);
      boolean shouldClose = true;

      Iterator<Map.Entry<Thread, Boolean>> iterator = states.entrySet().iterator();
      while (iterator.hasNext()) {
        Map.Entry<Thread, Boolean> next = iterator.next();

        Thread nextThread = next.getKey();
        Boolean useDb = next.getValue();

        if (nextThread == null) {
          continue;
        }

        if (useDb == null) {
          continue;
        }

        if (useDb) {
          shouldClose = false;
        } 
      }

      if (shouldClose) {
        // Closes through the parent. A later getReadableDatabase or getWritableDatabase call
        // reopens the database.
        super.close();
      }
      return shouldClose;
    }
  }

  @Override
  public void onConfigure(SQLiteDatabase db) {
    super.onConfigure(db);
    // Sets a US locale on each connection, which governs locale-aware collation.
    db.setLocale(Locale.US);
  }

}
