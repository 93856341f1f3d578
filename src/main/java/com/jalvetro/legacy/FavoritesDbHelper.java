/*
 * Keeps one shared SQLite helper for the "favorites" database, which holds a favorites table and a
 * badges table at schema version 3. getInstance creates the helper lazily from the application
 * context. On every call it also reopens a writable handle if the cached one is missing, closed or
 * read-only. When an older database is opened, onUpgrade runs each version step in turn. The
 * version 3 step copies the rows of both tables into the bookmark and badge data sources, turning
 * each badge row into an item, a badge and an accomplishment tied to the current park.
 */
package com.jalvetro.legacy;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalvetro.helpers.ContentDbHelper;
import com.jalvetro.models.Accomplishment;
import com.jalvetro.models.Badge;
import com.jalvetro.models.BadgeDataSource;
import com.jalvetro.models.BookmarkDataSource;
import com.jalvetro.models.ContentDataSource;
import com.jalvetro.models.Item;
import com.jalvetro.models.Park;
import com.jalvetro.models.PointOfInterest;
import com.jalvetro.models.RangerEvent;

public class FavoritesDbHelper extends SQLiteOpenHelper {
    /**
     * Cached writable handle, refreshed by getInstance so callers always receive an open, writable
     * database.
     */
    private SQLiteDatabase myDataBase;

    /**
     * Volatile so that the double-checked creation in getInstance hands other threads a fully
     * built helper.
     */
    private static volatile FavoritesDbHelper instance;

    private final Context myContext;

    /**
     * Uses the application context so the singleton does not hold an activity. The first
     * getWritableDatabase call may run onCreate or onUpgrade, so the first call can be slow and
     * can perform the whole migration.
     */
    public static FavoritesDbHelper getInstance(Context ctx) {
        if (instance == null) {
            synchronized (ContentDbHelper.class) {
                if (instance == null) {
                    instance = new FavoritesDbHelper(ctx.getApplicationContext());
                }
            }
        }

        if (instance.myDataBase == null) {
            instance.myDataBase = instance.getWritableDatabase();
        }

        // A handle that was closed elsewhere, or that was opened read-only, is replaced so writes
        // keep working.
        if (!instance.myDataBase.isOpen() || instance.myDataBase.isReadOnly()) {
            instance.myDataBase = instance.getWritableDatabase();
        }

        return instance;
    }

    private FavoritesDbHelper(Context ctx) {
        // Version 3: opening a database stored at a lower version triggers onUpgrade.
        super(ctx, "favorites", null, 3);
        this.myContext = ctx;
    }

    /**
     * Fresh installs get both tables directly at the current version, and no migration runs since
     * there are no old rows to copy.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE favorites (ID INTEGER NOT NULL CONSTRAINT USER_PK PRIMARY KEY AUTOINCREMENT,TYPE VARCHAR(64),OBJECT_ID INTEGER)");

        db.execSQL("CREATE TABLE badges (ID INTEGER NOT NULL CONSTRAINT USER_PK PRIMARY KEY AUTOINCREMENT,TYPE VARCHAR(64),OBJECT_ID INTEGER,BADGE VARCHAR(64))");
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Applies every step after oldVersion up to newVersion in order, so an upgrade from 1 to 3
        // runs case 2 then case 3, while an upgrade from 2 to 3 runs only case 3.
        for (int upgradeTo = oldVersion + 1; upgradeTo <= newVersion; upgradeTo++) {
            switch (upgradeTo) {
                case 2:
                    // IF NOT EXISTS keeps this step harmless when the table is already present.
                    db.execSQL("CREATE TABLE IF NOT EXISTS badges (ID INTEGER NOT NULL CONSTRAINT USER_PK PRIMARY KEY AUTOINCREMENT,TYPE VARCHAR(64),OBJECT_ID INTEGER,BADGE VARCHAR(64))");
                    break;
                case 3:
                    // get the park
                    ContentDataSource contentDataSource = new ContentDataSource(myContext);
                    // The park is read first because every migrated accomplishment records its id.
                    contentDataSource.open();
                    Park park = contentDataSource.getPark();
                    contentDataSource.close();

                    // migrate favorites
                    BookmarkDataSource bookmarkDataSource = new BookmarkDataSource(myContext);
                    bookmarkDataSource.open();

                    // Rows are only copied out and stay in the old tables.
                    Cursor cursor = db.query("favorites", new String[] { "TYPE", "OBJECT_ID" },
                            null, null, null, null, null);

                    // On an empty table moveToFirst leaves the cursor after the last row, so the
                    // loop body never runs.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        // A TYPE of "ranger event" in any letter case maps to RangerEvent, and
                        // every other value, null included, maps to PointOfInterest. The stored
                        // class name is the Class toString form, such as "class
                        // com.jalvetro.models.RangerEvent".
                        String className = "ranger event".equalsIgnoreCase(cursor.getString(0)) ? RangerEvent.class.toString()
                                : PointOfInterest.class.toString();
                        Item item = new Item(cursor.getLong(1), className);
                        Item dbItem = bookmarkDataSource.findItem(item.getItemId(), item.getItemClass());
                        // Items that are already bookmarked are skipped, so no duplicates are
                        // created.
                        if (dbItem == null) {
                            bookmarkDataSource.createItem(item);
                        }
                        cursor.moveToNext();
                    }
                    cursor.close();
                    bookmarkDataSource.close();

                    // migrate accomplishments and badges
                    BadgeDataSource badgeDataSource = new BadgeDataSource(myContext);
                    badgeDataSource.open();

                    cursor = db.query("badges", new String[] { "TYPE", "OBJECT_ID", "BADGE" }, null,
                            null, null, null, null);

                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        String className = "ranger event".equalsIgnoreCase(cursor.getString(0)) ? RangerEvent.class.toString()
                                : PointOfInterest.class.toString();
                        Item item = new Item(cursor.getLong(1), className);
                        Item dbItem = badgeDataSource.findItem(item.getItemId(), item.getItemClass());
                        // The stored item carries its database id, so reusing it links the
                        // accomplishment to the existing row.
                        if (dbItem != null) {
                            item = dbItem;
                        } else {
                            item = badgeDataSource.createItem(item);
                        }

                        // Every migrated badge gets the same fixed fields, and only its text comes
                        // from the old BADGE column; a row whose BADGE is "Summit" yields a
                        // "visited" badge worth 2 points titled "Summit".
                        Badge badge = new Badge();
                        badge.setCriteria("none");
                        badge.setCategory("visited");
                        badge.setPoints(2);
                        badge.setText(cursor.getString(2));
                        badge.setImage("badge_visited");

                        // Looked up by category, image, text and points, so old rows with the same
                        // text share a single stored badge.
                        Badge dbBadge = badgeDataSource.findBadge(badge.getCategory(), badge.getImage(), badge.getText(), badge.getPoints());
                        if (dbBadge != null) {
                            badge = dbBadge;
                        } else {
                            badge = badgeDataSource.createBadge(badge);
                        }

                        Accomplishment accomplishment = new Accomplishment();
                        accomplishment.setItem(item);
                        accomplishment.setCategory("level");
                        accomplishment.setBadge(badge);
                        accomplishment.setParkId(park.getId());
                        // Points come from the badge actually in use, which after the lookup may
                        // be a stored badge.
                        accomplishment.setPointsEarned(badge.getPoints());

                        Accomplishment dbAccomplishment = badgeDataSource.findAccomplishment(accomplishment.getItem(),
                                accomplishment.getBadge(), accomplishment.getCategory(), accomplishment.getParkId());
                        // A matching accomplishment that already exists only gets its points
                        // refreshed instead of being created again.
                        if (dbAccomplishment != null) {
                            dbAccomplishment.setPointsEarned(accomplishment.getPointsEarned());
                            badgeDataSource.updateAccomplishment(dbAccomplishment);
                        } else {
                            badgeDataSource.createAccomplishment(accomplishment);
                        }
                        cursor.moveToNext();
                    }
                    cursor.close();
                    badgeDataSource.close();

                    break;
                default:
                    break;
            }
        }
    }
}
