package com.jalvetro;

import com.jalvetro.helpers.BadgesDbHelper;
import com.jalvetro.helpers.BookmarksDbHelper;
import com.jalvetro.helpers.ContentDbHelper;
import com.jalvetro.helpers.TripsDbHelper;
import com.jalvetro.legacy.FavoritesDbHelper;

import java.lang.reflect.Field;

/**
 * Robolectric keeps the app's static state from one test to the next, and the database helpers are
 * singletons holding the first test's files: this lets each test start on the databases of its own install.
 */
public final class FreshDatabases {

  private FreshDatabases() {
  }

  public static void reset() {
    for (Class<?> helper : new Class<?>[]{ContentDbHelper.class, BadgesDbHelper.class, BookmarksDbHelper.class,
        TripsDbHelper.class, FavoritesDbHelper.class}) {
      try {
        // Each listed class must declare a field named "instance"; if one is renamed, every test
        // setup fails here with IllegalStateException.
        Field instance = helper.getDeclaredField("instance");
        instance.setAccessible(true);
        // A null target works only because the field is static.
        instance.set(null, null);
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    }
  }
}
