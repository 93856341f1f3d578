package com.jalvetro.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.jalvetro.helpers.DbUtils;
import com.jalvetro.helpers.TripsDbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Data source that gives access to the trip planning
 * feature.
 */
public class TripPlanDataSource {
    public static final String TAG = TripPlanDataSource.class.toString();

    /**
     * Positional schemas: the cursorTo* methods read columns by index and the create methods write
     * by index into these arrays. Reordering an array silently shifts fields. For example,
     * cursorToTripPlan reads index 6 as updated_at.
     */
    public static final String[] itemColumns = {
            "_id",
            "item_id",
            "item_class",
            "trip_plan_id"
    };

    public static final String[] tripColumns = {
            "_id",
            "name",
            "trip_on",
            "created_at",
            "tag_list",
            "item_list",
            "updated_at"
    };

    public static final String[] tagColumns = {
            "_id",
            "name",
            "category"
    };

    public static final String[] joinColumns = {
            "_id",
            "tag_id",
            "trip_id"
    };

    /**
     * Stays null until open() is called. Every query method dereferences it, so open() must come
     * first.
     */
    private SQLiteDatabase database;
    private TripsDbHelper dbHelper;

    public TripPlanDataSource(Context context) {
        dbHelper = TripsDbHelper.sharedInstance(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        // Closing goes through the shared helper, keyed by the helper's class name. The database
        // field keeps its old reference.
        dbHelper.closeIfNeeded(dbHelper.getClass().toString());
    }

    // trip plan methods

    /**
     * Fetches a single TripPlan based off the primary key
     *
     * @return new TripPlan object
     */
    public TripPlan findTripPlan(long id) {
        // Returns null when no row has this id: the cursor is empty, so the reads in
        // cursorToTripPlan throw and that method swallows the exception. Related tags and items
        // are loaded only on this single-trip path.
        final Cursor cursor = this.database.query(
                "trips",
                tripColumns,
                "_id = ?",
                new String[]{String.valueOf(id)},
                null,
                null,
                null
        );
        cursor.moveToFirst();

        final TripPlan trip = cursorToTripPlan(cursor, true);
        cursor.close();
        return trip;
    }

    /**
     * Returns a List of all TripPlans in the table, in order of created_at, DESC, and _id, DESC
     *
     * @return List of TripPlans
     */
    public List<TripPlan> getAllTripPlans() {
        // Newest created first. Trips created in the same instant are ordered by _id, so the most
        // recently inserted comes first.
        return getTripPlans(
                null,
                null,
                null,
                null,
                "created_at DESC, _id DESC"
        );
    }

    public List<TripPlan> getTripPlans(
            String selection,
            String[] selectionArgs,
            String groupBy,
            String having,
            String orderBy
    ) {
        final List<TripPlan> trips = new ArrayList<TripPlan>();
        final Cursor cursor = this.database.query(
                "trips",
                tripColumns,
                selection,
                selectionArgs,
                groupBy,
                having,
                orderBy
        );
        // An empty result gives an empty list. A row that fails to parse is added as a null entry,
        // not skipped.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            final TripPlan t = cursorToTripPlan(cursor);
            trips.add(t);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return trips;
    }

    /**
     * Gets the number of TripPlan entries in the DB for the given
     * selection and selectionArgs.
     */
    public long getTripPlanCount(String selection, String[] selectionArgs) {
        // A null selection counts every row in the table.
        return DatabaseUtils.queryNumEntries(
                this.database,
                "trips",
                selection,
                selectionArgs
        );
    }

    /**
     * Removes entry in database for given trip. And purges all items and tag
     * references to trip
     */
    public void deleteTripPlan(TripPlan trip) {
        // The trip row, its items and its tag links are removed by matching id. Rows in the tags
        // table are kept, because createTripPlan reuses them across trips by name and category.
        final long id = trip.getId();
        this.database.delete(
                "trips",
                "_id = ?",
                new String[]{String.valueOf(id)}
        );
        this.database.delete(
                "items",
                "trip_plan_id = ?",
                new String[]{String.valueOf(id)}
        );
        this.database.delete(
                "tags_trips",
                "trip_id = ?",
                new String[]{String.valueOf(id)}
        );
    }

    /**
     * Stores the given TripPlan in the db, and creates the
     * tag references. Inserts any tags that don't already exist in the
     * table.
     *
     * @return The trip plan object with updated values.
     */
    public TripPlan createTripPlan(TripPlan trip) {
        // _id is left out so the insert assigns it. Indices 1 to 6 follow tripColumns.
        final ContentValues values = new ContentValues();

        values.put(tripColumns[1], trip.getName());
        values.put(tripColumns[2], DbUtils.dbTime(trip.getDate()));
        values.put(tripColumns[3], DbUtils.dbTime(trip.getCreatedAt()));
        values.put(tripColumns[4], trip.getTagListAsString());
        values.put(tripColumns[5], trip.getItemListAsString());
        values.put(tripColumns[6], DbUtils.dbTime(trip.getUpdatedAt()));

        // SQLiteDatabase.insert returns -1 on failure. That value would then become the trip id
        // and the foreign key below.
        final long insertId = this.database.insert(
                "trips",
                null,
                values
        );
        // reset id
        trip.setId(insertId);
        Tag t;
        // Tags are deduplicated by the name and category pair. An existing row is reused;
        // otherwise one is created. If neither lookup nor insert yields a Tag, no link row is
        // written.
        for (Tag tag : trip.getTags()) {
            t = this.findTag(tag.getName(), tag.getCategory());
            if (t == null) {
                t = this.createTag(tag);
            }
            if (t != null) {
                final ContentValues joinValues = new ContentValues();
                // Must come after setId above, so the link row points at the newly inserted trip.
                joinValues.put(joinColumns[2], trip.getId());
                joinValues.put(joinColumns[1], t.getId());
                this.database.insert(
                        "tags_trips",
                        null,
                        joinValues
                );
            }
        }

        // just make sure the ids/foreign keys are all set before insert
        for (Item item : trip.getRecommendations()) {
            // Each item is given the new trip id before insert, so getItems(trip) can find it
            // later.
            item.setTripPlanId(trip.getId());

            this.createItem(item);
        }
        return trip;
    }

    /**
     * Parses a given cursor and returns a TripPlan from it.
     *
     * @return A TripPlan trip.  Null otherwise.
     */
    private TripPlan cursorToTripPlan(Cursor cursor, boolean loadRelated) {
        // Any read failure, including an empty cursor, yields null rather than an exception.
        TripPlan t = null;
        try {
            t = new TripPlan(
                    cursor.getLong(0),
                    cursor.getString(1),
                    DbUtils.getDate(cursor.getLong(2)),
                    DbUtils.getDate(cursor.getLong(3)),
                    DbUtils.getDate(cursor.getLong(6))
            );
            // Receives this data source, so relations are fetched through the same database
            // handle.
            if (loadRelated) {
                t.lazyLoadRelations(this);
            }
        } catch (Exception e) {
            // noop
        }
        return t;
    }

    private TripPlan cursorToTripPlan(Cursor cursor) {
        return this.cursorToTripPlan(cursor, false);
    }

    // Item Methods

    /**
     * Executes query on the items table in db and generates Item objects
     * from the results
     */
    public List<Item> getItems(
            String selection,
            String[] selectionArgs,
            String groupBy,
            String having,
            String orderBy
    ) {
        final List<Item> items = new ArrayList<Item>();
        final Cursor cursor = this.database.query(
                "items",
                itemColumns,
                selection,
                selectionArgs,
                groupBy,
                having,
                orderBy
        );
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            final Item item = cursorToItem(cursor);
            items.add(item);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return items;
    }

    public Item createItem(Item item) {
        final ContentValues values = new ContentValues();
        values.put(itemColumns[1], item.getItemId());
        values.put(itemColumns[2], item.getItemClass());
        values.put(itemColumns[3], item.getTripPlanId());
        final long insertId = this.database.insert(
                "items",
                null,
                values
        );
        // The row is read back so the returned Item carries the database-assigned _id. The
        // passed-in item is left unchanged. If the insert failed, no row matches and null is
        // returned.
        final Cursor cursor = this.database.query(
                "items",
                itemColumns,
                "_id = " + insertId,
                null,
                null, null, null
        );

        cursor.moveToFirst();
        final Item newItem = cursorToItem(cursor);
        cursor.close();
        return newItem;
    }

    public List<Item> getItems(TripPlan tp) {
        // Ascending _id returns items in insertion order.
        return this.getItems(
                "trip_plan_id = ?",
                new String[]{String.valueOf(tp.getId())},
                null,
                null,
                "_id ASC"
        );
    }

    private Item cursorToItem(Cursor cursor) {
        Item item = null;
        try {
            item = new Item(
                    cursor.getLong(0), // id
                    cursor.getLong(1), // item_id
                    cursor.getString(2) // item_class
            );
            item.setTripPlanId(cursor.getLong(3)); // trip_plan_id
        } catch (Exception e) {
            // noop
        }
        return item;
    }

    // Tag Methods

    /**
     * Fetches the Tag entry in the db for the given tag name and category
     * combination.
     */
    public Tag findTag(String name, String category) {
        // Returns null when no tag matches both name and category.
        final Cursor cursor = this.database.query(
                "tags",
                tagColumns,
                "name = ? AND category = ?",
                new String[]{name, category},
                null, null, null
        );

        cursor.moveToFirst();
        final Tag tag = cursorToTag(cursor);
        cursor.close();
        return tag;
    }

    /**
     * Inserts the given tag into the db table...
     */
    public Tag createTag(Tag tag) {
        final ContentValues values = new ContentValues();
        values.put(tagColumns[1], tag.getName());
        values.put(tagColumns[2], tag.getCategory());
        final long insertId = this.database.insert(
                "tags",
                null,
                values
        );
        // The row is read back so the returned Tag has its _id. This is null when the insert
        // failed.
        final Cursor cursor = this.database.query(
                "tags",
                tagColumns,
                "_id = " + insertId,
                null,
                null, null, null
        );

        cursor.moveToFirst();
        Tag newTag = cursorToTag(cursor);
        cursor.close();
        return newTag;
    }

    public List<Tag> getTags(TripPlan trip) {
        // TODO test if returns correct tags
        final List<Tag> tags = new ArrayList<Tag>();

        // %1$s is tags and %2$s is tags_trips. Selecting tags.* keeps the column order _id, name,
        // category that cursorToTag reads by position.
        final String query = String.format(
                "SELECT %1$s.* FROM %1$s " +
                        "INNER JOIN %2$s ON %1$s._id = %2$s.tag_id " +
                        "WHERE %2$s.trip_id = ? " +
                        "ORDER BY %1$s._id ASC",
                "tags",
                "tags_trips"
        );
        final Cursor cursor = this.database.rawQuery(
                query,
                new String[]{
                        String.valueOf(trip.getId())
                }
        );
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            final Tag tag = cursorToTag(cursor);
            tags.add(tag);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return tags;
    }

    /**
     * generates Tag object from current db cursor position
     *
     * @return generated Tag object
     */
    private Tag cursorToTag(Cursor cursor) {
        Tag tag = null;
        try {
            tag = new Tag(
                    cursor.getLong(0), // id
                    cursor.getString(1), // name
                    cursor.getString(2) // category
            );
        } catch (Exception e) {
            // noop
        }
        return tag;
    }
}
