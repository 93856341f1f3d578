/*
 * Builds and seeds a local SQLite store of park content. One lazily created instance defines
 * twenty-one tables and their indexes, then fills them from bundled JSON raw resources. onCreate
 * runs the table and index statements and then calls loadBootstrapData, which calls one loader per
 * resource in a fixed sequence. Each loader reads its text through getFileContents, parses it with
 * org.json and inserts rows inside its own transaction. Entity tables keep each record's own
 * identifier in an indexed id column beside the local _id key, and join tables link those
 * identifiers. onUpgrade discards everything and repeats the whole build.
 */
package com.jalvetro.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.jalvetro.R;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The constructor is private, so only sharedInstance can create an instance, and every caller
 * works through the same helper and database.
 */
public class ContentDbHelper extends MultiThreadSQLiteOpenHelper {
    /**
     * Set once by sharedInstance and kept for the rest of the process. Reads and writes happen
     * only inside that synchronized static method, so they are guarded by the class lock.
     */
    private static ContentDbHelper instance;

    /**
     * Synchronized so that two threads arriving together on first use cannot each build a helper.
     * The first caller's application context is kept, and any context passed on a later call is
     * ignored. Passing getApplicationContext rather than the given context keeps this long-lived
     * object from holding on to a shorter-lived one such as a screen.
     */
    public synchronized static ContentDbHelper sharedInstance(Context context) {
        if (instance == null)
            instance = new ContentDbHelper(context.getApplicationContext());

        return instance;
    }

    /**
     * File name handed to the base constructor. The raw JSON resources are copied into this
     * database only when onCreate runs.
     */
    private static final String DATABASE_NAME = "park.db";
    /**
     * Schema version handed to the base constructor. onUpgrade drops and recreates every table
     * rather than migrating, so any upgrade discards all stored rows and reloads only the bundled
     * resources.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Table names used in the CREATE and DROP statements and by the loaders. Many index statements
     * in onCreate spell these names as literal text (for example parks, points_of_interest), so
     * renaming a constant also means editing those strings.
     */
    public static final String NOTIFICATION_TABLE = "notifications";
    public static final String EVENT_TABLE = "ranger_events";
    public static final String EVENT_SYMBOL_TABLE = "ranger_event_symbols";
    public static final String EVENT_POI_TABLE = "ranger_event_pois";
    public static final String EVENT_IMAGE_TABLE = "ranger_event_images";
    public static final String AUDIO_TABLE = "audios";
    public static final String POI_TABLE = "points_of_interest";
    public static final String POI_AUDIO_TABLE = "point_of_interest_audios";
    public static final String POI_VIDEO_TABLE = "point_of_interest_videos";
    public static final String POI_IMAGE_TABLE = "point_of_interest_images";
    public static final String RELATED_LOCATION_TABLE = "related_locations";
    public static final String VIDEO_TABLE = "videos";
    public static final String IMAGE_TABLE = "images";
    public static final String REGION_TABLE = "regions";
    public static final String ROUTE_TABLE = "routes";
    public static final String SYMBOL_TABLE = "symbols";
    public static final String STOP_TABLE = "stops";
    public static final String TIDE_TABLE = "tides";
    public static final String CONTENT_AREA_TABLE = "content_areas";
    public static final String CONTENT_AREA_POI_TABLE = "content_areas_pois";
    public static final String PARK_TABLE = "parks";

    /**
     * Column names. Most loaders also use these same constants as JSON keys (ID, NAME,
     * DISPLAY_ORDER and others), so renaming one changes both the schema and the key looked up in
     * the resource files. Where the resource key differs, the loader passes a literal such as icon
     * or audio_url instead.
     */
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String TIME_ZONE = "time_zone";
    public static final String DB_NAME = "db_name";
    public static final String DB_VERSION = "db_version";
    public static final String ICON_URL = "icon_url";
    public static final String THUMB_URL = "thumb_url";
    public static final String SMALL_URL = "small_url";
    public static final String MEDIUM_URL = "medium_url";
    public static final String LARGE_URL = "large_url";
    public static final String COLOR = "color";
    public static final String SUMMARY = "summary";
    public static final String DESCRIPTION = "description";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String ALTITUDE = "altitude";
    public static final String CENTER_LATITUDE = "center_latitude";
    public static final String CENTER_LONGITUDE = "center_longitude";
    public static final String TOP_LATITUDE = "top_latitude";
    public static final String LEFT_LONGITUDE = "left_longitude";
    public static final String BOTTOM_LATITUDE = "bottom_latitude";
    public static final String RIGHT_LONGITUDE = "right_longitude";
    public static final String LAYOUT = "layout";
    public static final String DIFFICULTY = "difficulty";
    public static final String DISTANCE = "distance";
    public static final String ESTIMATED_TIME = "estimated_time";
    public static final String ELEVATION_GAIN = "elevation_gain";
    public static final String CUSTOM_VIEW = "custom_view";
    public static final String URL = "url";
    public static final String ADDRESS = "address";
    public static final String HOURS = "hours";
    public static final String HIDE = "hide";
    public static final String PHONE = "phone";
    public static final String TRAIL_TYPE = "trail_type";
    public static final String ROUTE_ID = "route_id";
    public static final String DISPLAY_ORDER = "display_order";
    public static final String REGION_ID = "region_id";
    public static final String TAGS = "tags";
    public static final String START_AT = "start_at";
    public static final String END_AT = "end_at";
    public static final String FEE = "fee";
    public static final String NPS_RATING = "nps_rating";
    public static final String CONTACT_INFORMATION = "contact_information";
    public static final String EVENT_TYPE = "event_type";
    public static final String EMPHASIS = "emphasis";
    public static final String EVENT_ON = "event_on";
    public static final String TIME = "time";
    public static final String HIGH_LOW = "high_low";
    public static final String HEIGHT = "height";
    public static final String EXPIRED = "expired";
    public static final String POI_ID = "poi_id";
    public static final String IMAGE_ID = "image_id";
    public static final String AUDIO_ID = "audio_id";
    public static final String VIDEO_ID = "video_id";
    public static final String SYMBOL_ID = "symbol_id";
    public static final String CONTENT_AREA_ID = "content_area_id";
    public static final String RELATED_POI_ID = "related_poi_id";
    public static final String EVENT_ID = "event_id";
    public static final String TITLE = "title";
    public static final String ATTRIBUTION = "attribution";
    public static final String GALLERY = "gallery";
    public static final String HINT = "hint";
    public static final String SENT_AT = "sent_at";
    public static final String MESSAGE = "message";
    public static final String SUNDAY = "sunday";
    public static final String MONDAY = "monday";
    public static final String TUESDAY = "tuesday";
    public static final String WEDNESDAY = "wednesday";
    public static final String THURSDAY = "thursday";
    public static final String FRIDAY = "friday";
    public static final String SATURDAY = "saturday";
    public static final String PUBLISHED_AT = "published_at";
    public static final String TRIP_PLANNING_TAGS = "trip_planning_tags";
    public static final String CREATED_AT = "created_at";
    public static final String UPDATED_AT = "updated_at";

    /**
     * Application context captured by the constructor. getFileContents needs it to open the raw
     * resources while onCreate runs.
     */
    private Context context;

    /**
     * Only reached through sharedInstance, so the stored context is always the application
     * context.
     */
    private ContentDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Creates every table, then calls loadBootstrapData, so a fresh database starts out filled
     * with the bundled content. Each entity table has an autoincrement _id plus an id column
     * holding the record's identifier from the resource, with a unique index on id. Join tables
     * carry only plain indexes on their two link columns, so a repeated link row is stored twice.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("ContentDB", "creating database...");

        // The park row holds the center point and the top, left, bottom and right bounds as REAL
        // values, and a db_name and db_version copied from the resource as text. Timestamps are
        // INTEGER, like in the other tables.
        db.execSQL("CREATE TABLE " + PARK_TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + ID + " INTEGER, " +
            NAME + " TEXT, " + TIME_ZONE + " TEXT, " + DB_NAME + " TEXT, " + DB_VERSION + " TEXT, " + CENTER_LATITUDE + " REAL, " +
            CENTER_LONGITUDE + " REAL, " + TOP_LATITUDE + " REAL, " + LEFT_LONGITUDE + " REAL, " + BOTTOM_LATITUDE + " REAL, " +
            RIGHT_LONGITUDE + " REAL, " + COLOR + " TEXT, " + PUBLISHED_AT + " INTEGER, " + CREATED_AT + " INTEGER, " + UPDATED_AT + " INTEGER)");
        // Unique index on the resource id. SQLiteDatabase.insert reports a constraint clash by
        // returning -1 rather than throwing, so a repeated id in a resource is dropped quietly and
        // the loader's loop goes on. Records with no id all get 0 from optLong, so only the first
        // such record is kept.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_parks_on_id ON parks (id)");

        db.execSQL("CREATE TABLE " + AUDIO_TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + ID + " INTEGER, " +
            TITLE + " TEXT, " + ATTRIBUTION + " TEXT, " + URL + " TEXT, " + CREATED_AT + " INTEGER, " + UPDATED_AT + " INTEGER)");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_audios_on_id ON audios (id)");

        db.execSQL("CREATE TABLE " + VIDEO_TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + ID + " INTEGER, " +
            TITLE + " TEXT, " + ATTRIBUTION + " TEXT, " + URL + " TEXT, " + CREATED_AT + " INTEGER, " + UPDATED_AT + " INTEGER)");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_videos_on_id ON videos (id)");

        db.execSQL("CREATE TABLE " + IMAGE_TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + ID + " INTEGER, " +
            TITLE + " TEXT, " + ATTRIBUTION + " TEXT, " + GALLERY + " INTEGER, " + HINT + " TEXT, " + ICON_URL + " TEXT, " +
            THUMB_URL + " TEXT, " + SMALL_URL + " TEXT, " + MEDIUM_URL + " TEXT, " +
            LARGE_URL + " TEXT, " + CREATED_AT + " INTEGER, " + UPDATED_AT + " INTEGER)");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_images_on_id ON images (id)");

        db.execSQL("CREATE TABLE " + CONTENT_AREA_TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + ID + " INTEGER, " +
            NAME + " TEXT, " + ICON_URL + " TEXT, " + DISPLAY_ORDER + " INTEGER, " + HIDE + " INTEGER, " +
            EMPHASIS + " TEXT, " + CREATED_AT + " INTEGER, " + UPDATED_AT + " INTEGER)");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_content_areas_on_id ON content_areas (id)");
        // Non-unique, because several rows may share a display order. Loaders store 0 when
        // display_order is missing, so all such rows share that value.
        db.execSQL("CREATE INDEX IF NOT EXISTS index_content_areas_on_display_order ON content_areas (display_order)");

        // Unlike the other entity tables, notifications get no unique index on id, so a repeated
        // notification id becomes a second row. Its indexes are on the message text and on
        // sent_at.
        db.execSQL("CREATE TABLE " + NOTIFICATION_TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + ID + " INTEGER, " +
            MESSAGE + " TEXT, " + SENT_AT + " INTEGER, " + CREATED_AT + " INTEGER, " + UPDATED_AT + " INTEGER)");
        db.execSQL("CREATE INDEX IF NOT EXISTS index_notifications_on_message ON notifications (message)");
        db.execSQL("CREATE INDEX IF NOT EXISTS index_notifications_on_sent_at ON notifications (sent_at)");

        // route_id and region_id hold the id of a route and a region taken from the POI's nested
        // objects. No foreign key is declared, so the database does not check that the referenced
        // rows exist. trip_planning_tags holds a comma-joined list built by loadPOIData.
        db.execSQL("CREATE TABLE " + POI_TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + ID + " INTEGER, " + NAME + " TEXT, " +
            SUMMARY + " TEXT, " + LAYOUT + " TEXT, " + DESCRIPTION + " TEXT, " + CUSTOM_VIEW + " TEXT, " +
            DIFFICULTY + " TEXT, " + DISTANCE + " TEXT, " + ESTIMATED_TIME + " TEXT, " + ELEVATION_GAIN + " TEXT, " +
            LATITUDE + " REAL, " + LONGITUDE + " REAL, " + ALTITUDE + " REAL, " + HOURS + " TEXT, " + ADDRESS + " TEXT, " + PHONE + " TEXT, " + URL + " TEXT, " +
            TRAIL_TYPE + " TEXT, " + TAGS + " TEXT, " + TRIP_PLANNING_TAGS + " TEXT, " + ROUTE_ID + " INTEGER, " +
            DISPLAY_ORDER + " INTEGER, " + REGION_ID + " INTEGER, " + CREATED_AT + " INTEGER, " + UPDATED_AT + " INTEGER)");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_pois_on_id ON points_of_interest (id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS index_pois_on_display_order ON points_of_interest (display_order)");
        db.execSQL("CREATE INDEX IF NOT EXISTS index_pois_on_region_id ON points_of_interest (region_id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS index_pois_on_route_id ON points_of_interest (route_id)");

        // start_at and end_at are INTEGER columns, like the bookkeeping timestamps, and
        // loadRangerEventData fills both through DbUtils.parseDate.
        db.execSQL("CREATE TABLE " + EVENT_TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + ID + " INTEGER, " + NAME + " TEXT, " +
            SUMMARY + " TEXT, " + DESCRIPTION + " TEXT, " + LATITUDE + " REAL, " + LONGITUDE + " REAL, " + ALTITUDE + " REAL, " +
            FEE + " TEXT, " + NPS_RATING + " TEXT, " +
            ADDRESS + " TEXT, " + CONTACT_INFORMATION + " TEXT, " + EVENT_TYPE + " TEXT, " +
            TAGS + " TEXT, " + TRIP_PLANNING_TAGS + " TEXT, " + DISPLAY_ORDER + " INTEGER, " + START_AT + " INTEGER, " +
            END_AT + " INTEGER, " + CREATED_AT + " INTEGER, " + UPDATED_AT + " INTEGER)");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_events_on_id ON ranger_events (id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS index_events_on_display_order ON ranger_events (display_order)");

        db.execSQL("CREATE TABLE " + REGION_TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + ID + " INTEGER, " +
            NAME + " TEXT, " + DISPLAY_ORDER + " INTEGER, " + CREATED_AT + " INTEGER, " + UPDATED_AT + " INTEGER)");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_regions_on_id ON regions (id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS index_regions_on_display_order ON regions (display_order)");

        db.execSQL("CREATE TABLE " + ROUTE_TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + ID + " INTEGER, " +
            DISPLAY_ORDER + " INTEGER, " + NAME + " TEXT, " + DESCRIPTION + " TEXT, " +
            CREATED_AT + " INTEGER, " + UPDATED_AT + " INTEGER)");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_routes_on_id ON routes (id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS index_routes_on_display_order ON routes (display_order)");

        // Stops have no resource file of their own. loadPOIData fills this table from each POI's
        // nested stops array, setting poi_id to the owning POI's id and storing one INTEGER flag
        // per weekday.
        db.execSQL("CREATE TABLE " + STOP_TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + ID + " INTEGER, " +
            TIME + " TEXT, " + EXPIRED + " INTEGER, " + SUNDAY + " INTEGER, " + MONDAY + " INTEGER, " + TUESDAY + " INTEGER, " +
            WEDNESDAY + " INTEGER, " + THURSDAY + " INTEGER, " + FRIDAY + " INTEGER, " + SATURDAY + " INTEGER, " +
            POI_ID + " INTEGER, " + CREATED_AT + " INTEGER, " + UPDATED_AT + " INTEGER)");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_stops_on_id ON stops (id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS index_stops_on_poi_id ON stops (poi_id)");

        db.execSQL("CREATE TABLE " + SYMBOL_TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + ID + " INTEGER, " +
            NAME + " TEXT, " + ICON_URL + " TEXT, " + CREATED_AT + " INTEGER, " + UPDATED_AT + " INTEGER)");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_symbols_on_id ON symbols (id)");

        // Tides are linked to a POI through poi_id and indexed by event_on and poi_id. event_on
        // holds whatever DbUtils.parseDate returns for the resource's date.
        db.execSQL("CREATE TABLE " + TIDE_TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + ID + " INTEGER, " +
            EVENT_ON + " INTEGER, " + TIME + " TEXT, " + HIGH_LOW + " TEXT, " + HEIGHT + " TEXT, " +
            POI_ID + " INTEGER, " + CREATED_AT + " INTEGER, " + UPDATED_AT + " INTEGER)");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_tides_on_id ON tides (id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS index_tides_on_event_on ON tides (event_on)");
        db.execSQL("CREATE INDEX IF NOT EXISTS index_tides_on_poi_id ON tides (poi_id)");

        // many to many join tables
        db.execSQL("CREATE TABLE " + POI_AUDIO_TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + POI_ID + " INTEGER, " + AUDIO_ID + " INTEGER)");
        // Links POIs to audios by their resource ids, not by _id. loadPOIData writes one row for
        // each object in a POI's audios array.
        db.execSQL("CREATE INDEX IF NOT EXISTS index_poi_audio_on_audio_id ON point_of_interest_audios (audio_id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS index_poi_audio_on_poi_id ON point_of_interest_audios (poi_id)");

        db.execSQL("CREATE TABLE " + POI_VIDEO_TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + POI_ID + " INTEGER, " + VIDEO_ID + " INTEGER)");
        db.execSQL("CREATE INDEX IF NOT EXISTS index_poi_video_on_video_id ON point_of_interest_videos (video_id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS index_poi_video_on_poi_id ON point_of_interest_videos (poi_id)");

        db.execSQL("CREATE TABLE " + POI_IMAGE_TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + POI_ID + " INTEGER, " + IMAGE_ID + " INTEGER)");
        db.execSQL("CREATE INDEX IF NOT EXISTS index_poi_image_on_image_id ON point_of_interest_images (image_id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS index_poi_image_on_poi_id ON point_of_interest_images (poi_id)");

        // Event images point into the same images table as POI images but are kept in their own
        // join table. Rows come from each event's images array.
        db.execSQL("CREATE TABLE " + EVENT_IMAGE_TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + EVENT_ID + " INTEGER, " + IMAGE_ID + " INTEGER)");
        db.execSQL("CREATE INDEX IF NOT EXISTS index_event_image_on_image_id ON ranger_event_images (image_id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS index_event_image_on_event_id ON ranger_event_images (event_id)");

        db.execSQL("CREATE TABLE " + CONTENT_AREA_POI_TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + CONTENT_AREA_ID + " INTEGER, " + POI_ID + " INTEGER)");
        db.execSQL("CREATE INDEX IF NOT EXISTS index_content_area_poi_on_content_area_id ON content_areas_pois (content_area_id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS index_content_area_poi_on_poi_id ON content_areas_pois (poi_id)");

        // Pairs two POI ids, filled from a POI's related_pois array. Related POIs listed under an
        // event go to ranger_event_pois instead.
        db.execSQL("CREATE TABLE " + RELATED_LOCATION_TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + POI_ID + " INTEGER, " + RELATED_POI_ID + " INTEGER)");
        db.execSQL("CREATE INDEX IF NOT EXISTS index_related_locations_on_related_poi_id ON related_locations (related_poi_id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS index_related_locations_on_poi_id ON related_locations (poi_id)");

        db.execSQL("CREATE TABLE " + EVENT_POI_TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + EVENT_ID + " INTEGER, " + POI_ID + " INTEGER)");
        db.execSQL("CREATE INDEX IF NOT EXISTS index_event_poi_on_event_id ON ranger_event_pois (event_id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS index_event_poi_on_poi_id ON ranger_event_pois (poi_id)");

        db.execSQL("CREATE TABLE " + EVENT_SYMBOL_TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + EVENT_ID + " INTEGER, " + SYMBOL_ID + " INTEGER)");
        db.execSQL("CREATE INDEX IF NOT EXISTS index_event_symbols_on_event_id ON ranger_event_symbols (event_id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS index_event_symbols_on_symbol_id ON ranger_event_symbols (symbol_id)");

        // Seeding happens inside onCreate, so it runs for every fresh database and again after
        // every onUpgrade. Each loader catches its own failures, so table creation still finishes
        // with whatever data did load.
        loadBootstrapData(db);

        Log.d("ContentDB", "...database creation done");
    }

    /**
     * Ignores the old and new version numbers and always rebuilds from scratch. Dropping a table
     * in SQLite also removes its indexes, so onCreate can issue its index statements again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w("ContentDB", "Upgrading database from version " + oldVersion + " to "
                            + newVersion + ", which will destroy all old data");
        // This list must name every table that onCreate creates. The CREATE TABLE statements have
        // no IF NOT EXISTS, so a table missing from this list would make onCreate throw.
        db.execSQL("DROP TABLE IF EXISTS " + CONTENT_AREA_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + NOTIFICATION_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + POI_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + EVENT_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + REGION_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + ROUTE_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + STOP_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + SYMBOL_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + TIDE_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + AUDIO_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + VIDEO_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + IMAGE_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + POI_AUDIO_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + POI_VIDEO_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + POI_IMAGE_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + EVENT_IMAGE_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + CONTENT_AREA_POI_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + RELATED_LOCATION_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + EVENT_POI_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + EVENT_SYMBOL_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + PARK_TABLE);
        // Rebuilds and reloads from the bundled resources; any rows written at runtime since the
        // last build are lost.
        onCreate(db);
    }

    /**
     * Runs the loaders one after another, each with its own transaction and catch block, so an
     * empty or broken file leaves only its own tables empty. Symbols, media, routes, regions and
     * content areas are loaded before the POIs and events whose join rows name them, although the
     * schema does not require that order.
     */
    private void loadBootstrapData(SQLiteDatabase db) {
        long startTime = System.currentTimeMillis();
        loadSymbolData(db);
        loadAudioData(db);
        loadVideoData(db);
        loadImageData(db);
        loadRouteData(db);
        loadRegionData(db);
        loadNotificationData(db);
        loadContentAreaData(db);
        loadPOIData(db);
        loadRangerEventData(db);
        loadTideData(db);
        loadParkData(db);

        // Elapsed milliseconds divided by 1000f gives seconds as a float; for example, 2350 ms is
        // logged as 2.35 seconds.
        Log.d("ContentDB", "initial load done------------------- " + ((System.currentTimeMillis() - startTime) / 1000f) + " seconds");
    }

    /**
     * Returns the resource text, or an empty string if DbUtils.parseResource throws IOException.
     * An empty string is not valid JSON, so the caller's parse then throws, the caller logs a
     * warning, and that table stays empty.
     */
    private String getFileContents(int resource) {
        String fileContents = "";

        try {
            fileContents = DbUtils.parseResource(context, resource);
        } catch (IOException e) {
            // unreadable resource loads as empty contents
        }

        return fileContents;
    }

    /**
     * The steps shared by every array loader below: parse the whole resource, open a transaction
     * only after parsing succeeds, insert one row per JSON object, and mark the transaction
     * successful after the loop. Anything thrown inside the loop skips setTransactionSuccessful,
     * so endTransaction rolls back every row this loader inserted and the outer catch logs a
     * warning.
     */
    private void loadSymbolData(SQLiteDatabase db) {
        String fileContents = getFileContents(R.raw.symbols);
        JSONArray response;

        try {
            // A malformed or empty file throws here, before beginTransaction, so the failure path
            // never leaves a transaction open.
            response = new JSONArray(fileContents);

            db.beginTransaction();

            try {
                JSONObject responseData;
                // optJSONObject returns null for an element that is not an object (a number,
                // string or JSON null). Such elements are skipped instead of stopping the load.
                for (int x = 0; x < response.length(); x++) {
                    responseData = response.optJSONObject(x);
                    if (responseData == null)
                        continue;

                    ContentValues contentValues = new ContentValues();
                    // optLong returns 0 when id is missing or not numeric, and optString returns
                    // an empty string for a missing name. Neither call throws, so gaps in these
                    // fields do not roll the batch back.
                    contentValues.put(ID, responseData.optLong(ID));
                    contentValues.put(NAME, responseData.optString(NAME));
                    // The symbol's image address is read from the JSON key icon and stored in
                    // icon_url.
                    contentValues.put(ICON_URL, responseData.optString("icon"));
                    // DbUtils.parseDate converts the timestamp text into the value stored in the
                    // INTEGER column; the column name is passed as its second argument.
                    contentValues.put(CREATED_AT, DbUtils.parseDate(responseData.optString(CREATED_AT), CREATED_AT));
                    contentValues.put(UPDATED_AT, DbUtils.parseDate(responseData.optString(UPDATED_AT), UPDATED_AT));

                    // The return value is ignored. A duplicate id makes insert return -1 and that
                    // row is simply missing, while the rest of the batch still commits.
                    db.insert(SYMBOL_TABLE, null, contentValues);
                }

                // Reached only when the loop completes. Without this call, endTransaction would
                // roll back every insert from this file.
                db.setTransactionSuccessful();
            } finally {
                // Placed in finally so the transaction always ends: it commits if marked
                // successful and rolls back otherwise.
                db.endTransaction();
            }
        } catch (Exception e) {
            // The exception is logged and dropped, so the caller cannot tell a failed load from an
            // empty file.
            Log.w("ContentDB", "error loading symbols");
        }
    }

    /**
     * Follows the same steps as loadSymbolData; each audio row takes its url from the key
     * audio_url.
     */
    private void loadAudioData(SQLiteDatabase db) {
        String fileContents = getFileContents(R.raw.audios);

        JSONArray response;

        try {
            response = new JSONArray(fileContents);

            db.beginTransaction();
            try {
                JSONObject responseData;
                for (int x = 0; x < response.length(); x++) {
                    responseData = response.optJSONObject(x);
                    if (responseData == null)
                        continue;

                    ContentValues contentValues = new ContentValues();
                    contentValues.put(ID, responseData.optLong(ID));
                    contentValues.put(TITLE, responseData.optString(TITLE));
                    contentValues.put(ATTRIBUTION, responseData.optString(ATTRIBUTION));
                    // The stored url comes from audio_url; the URL constant is not used as the
                    // JSON key here.
                    contentValues.put(URL, responseData.optString("audio_url"));
                    contentValues.put(CREATED_AT, DbUtils.parseDate(responseData.optString(CREATED_AT), CREATED_AT));
                    contentValues.put(UPDATED_AT, DbUtils.parseDate(responseData.optString(UPDATED_AT), UPDATED_AT));

                    db.insert(AUDIO_TABLE, null, contentValues);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            Log.w("ContentDB", "error loading audios");
        }
    }

    /**
     * Follows the same steps as loadSymbolData; each video row takes its url from the key
     * video_url.
     */
    private void loadVideoData(SQLiteDatabase db) {
        String fileContents = getFileContents(R.raw.videos);

        JSONArray response;

        try {
            response = new JSONArray(fileContents);

            db.beginTransaction();
            try {
                JSONObject responseData;
                for (int x = 0; x < response.length(); x++) {
                    responseData = response.optJSONObject(x);
                    if (responseData == null)
                        continue;

                    ContentValues contentValues = new ContentValues();
                    contentValues.put(ID, responseData.optLong(ID));
                    contentValues.put(TITLE, responseData.optString(TITLE));
                    contentValues.put(ATTRIBUTION, responseData.optString(ATTRIBUTION));
                    contentValues.put(URL, responseData.optString("video_url"));
                    contentValues.put(CREATED_AT, DbUtils.parseDate(responseData.optString(CREATED_AT), CREATED_AT));
                    contentValues.put(UPDATED_AT, DbUtils.parseDate(responseData.optString(UPDATED_AT), UPDATED_AT));

                    db.insert(VIDEO_TABLE, null, contentValues);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            Log.w("ContentDB", "error loading videos");
        }
    }

    /**
     * Each image row stores five size-specific addresses, read from the keys thumb, icon, small,
     * medium and large, plus a gallery flag and a hint.
     */
    private void loadImageData(SQLiteDatabase db) {
        String fileContents = getFileContents(R.raw.images);

        JSONArray response;

        try {
            response = new JSONArray(fileContents);

            db.beginTransaction();
            try {
                JSONObject responseData;
                for (int x = 0; x < response.length(); x++) {
                    responseData = response.optJSONObject(x);
                    if (responseData == null)
                        continue;

                    ContentValues contentValues = new ContentValues();
                    contentValues.put(ID, responseData.optLong(ID));
                    contentValues.put(TITLE, responseData.optString(TITLE));
                    contentValues.put(ATTRIBUTION, responseData.optString(ATTRIBUTION));
                    // gallery is read as text and converted by DbUtils.parseBoolean for the
                    // INTEGER column. optString renders a JSON boolean as its text, so both
                    // booleans and strings in the file go through the same parser.
                    contentValues.put(GALLERY, DbUtils.parseBoolean(responseData.optString(GALLERY)));
                    contentValues.put(HINT, responseData.optString(HINT));
                    contentValues.put(THUMB_URL, responseData.optString("thumb"));
                    contentValues.put(ICON_URL, responseData.optString("icon"));
                    contentValues.put(SMALL_URL, responseData.optString("small"));
                    contentValues.put(MEDIUM_URL, responseData.optString("medium"));
                    contentValues.put(LARGE_URL, responseData.optString("large"));
                    contentValues.put(CREATED_AT, DbUtils.parseDate(responseData.optString(CREATED_AT), CREATED_AT));
                    contentValues.put(UPDATED_AT, DbUtils.parseDate(responseData.optString(UPDATED_AT), UPDATED_AT));

                    db.insert(IMAGE_TABLE, null, contentValues);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            Log.w("ContentDB", "error loading images");
        }
    }

    /**
     * Routes store id, name, description and display_order. display_order defaults to 0 when
     * missing, so all unordered routes share order 0.
     */
    private void loadRouteData(SQLiteDatabase db) {
        String fileContents = getFileContents(R.raw.routes);

        JSONArray response;

        try {
            response = new JSONArray(fileContents);

            db.beginTransaction();
            try {
                JSONObject responseData;
                for (int x = 0; x < response.length(); x++) {
                    responseData = response.optJSONObject(x);
                    if (responseData == null)
                        continue;

                    ContentValues contentValues = new ContentValues();
                    contentValues.put(ID, responseData.optLong(ID));
                    contentValues.put(NAME, responseData.optString(NAME));
                    contentValues.put(DESCRIPTION, responseData.optString(DESCRIPTION));
                    contentValues.put(DISPLAY_ORDER, responseData.optLong(DISPLAY_ORDER, 0));
                    contentValues.put(CREATED_AT, DbUtils.parseDate(responseData.optString(CREATED_AT), CREATED_AT));
                    contentValues.put(UPDATED_AT, DbUtils.parseDate(responseData.optString(UPDATED_AT), UPDATED_AT));

                    db.insert(ROUTE_TABLE, null, contentValues);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            Log.w("ContentDB", "error loading routes");
        }
    }

    /**
     * Regions store id, name and display_order, with display_order defaulting to 0.
     */
    private void loadRegionData(SQLiteDatabase db) {
        String fileContents = getFileContents(R.raw.regions);

        JSONArray response;

        try {
            response = new JSONArray(fileContents);

            db.beginTransaction();
            try {
                JSONObject responseData;
                for (int x = 0; x < response.length(); x++) {
                    responseData = response.optJSONObject(x);
                    if (responseData == null)
                        continue;

                    ContentValues contentValues = new ContentValues();
                    contentValues.put(ID, responseData.optLong(ID));
                    contentValues.put(NAME, responseData.optString(NAME));
                    contentValues.put(DISPLAY_ORDER, responseData.optLong(DISPLAY_ORDER, 0));
                    contentValues.put(CREATED_AT, DbUtils.parseDate(responseData.optString(CREATED_AT), CREATED_AT));
                    contentValues.put(UPDATED_AT, DbUtils.parseDate(responseData.optString(UPDATED_AT), UPDATED_AT));

                    db.insert(REGION_TABLE, null, contentValues);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            Log.w("ContentDB", "error loading regions");
        }
    }

    /**
     * Content areas take icon_url from the JSON key url and their hide flag from
     * DbUtils.parseBoolean.
     */
    private void loadContentAreaData(SQLiteDatabase db) {
        String fileContents = getFileContents(R.raw.content_areas);

        JSONArray response;

        try {
            response = new JSONArray(fileContents);

            db.beginTransaction();
            try {
                JSONObject responseData;
                for (int x = 0; x < response.length(); x++) {
                    responseData = response.optJSONObject(x);
                    if (responseData == null)
                        continue;

                    ContentValues contentValues = new ContentValues();
                    contentValues.put(ID, responseData.optLong(ID));
                    contentValues.put(NAME, responseData.optString(NAME));
                    contentValues.put(ICON_URL, responseData.optString("url"));
                    contentValues.put(DISPLAY_ORDER, responseData.optLong(DISPLAY_ORDER, 0));
                    contentValues.put(HIDE, DbUtils.parseBoolean(responseData.optString(HIDE)));
                    contentValues.put(EMPHASIS, responseData.optString(EMPHASIS));
                    contentValues.put(CREATED_AT, DbUtils.parseDate(responseData.optString(CREATED_AT), CREATED_AT));
                    contentValues.put(UPDATED_AT, DbUtils.parseDate(responseData.optString(UPDATED_AT), UPDATED_AT));

                    db.insert(CONTENT_AREA_TABLE, null, contentValues);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            Log.w("ContentDB", "error loading content areas");
        }
    }

    /**
     * Loads POIs and, in the same transaction, everything nested in each POI: related POIs,
     * images, audios, videos, content areas and stops. An exception anywhere, including inside a
     * nested array, rolls back all POIs and all their link and stop rows together.
     */
    private void loadPOIData(SQLiteDatabase db) {
        String fileContents = getFileContents(R.raw.pois);

        JSONArray response;

        try {
            response = new JSONArray(fileContents);

            db.beginTransaction();
            try {
                JSONObject responseData;
                for (int x = 0; x < response.length(); x++) {
                    responseData = response.optJSONObject(x);
                    if (responseData == null)
                        continue;

                    ContentValues contentValues = new ContentValues();
                    contentValues.put(ID, responseData.optLong(ID));
                    contentValues.put(NAME, responseData.optString(NAME));
                    contentValues.put(SUMMARY, responseData.optString(SUMMARY));
                    contentValues.put(DESCRIPTION, responseData.optString(DESCRIPTION));
                    contentValues.put(LAYOUT, responseData.optString(LAYOUT));
                    contentValues.put(CUSTOM_VIEW, responseData.optString(CUSTOM_VIEW));
                    // Coordinates default to 0.0 when missing or not numeric, so a POI without a
                    // location is stored at 0,0 rather than with NULL values.
                    contentValues.put(LATITUDE, responseData.optDouble(LATITUDE, 0.0));
                    contentValues.put(LONGITUDE, responseData.optDouble(LONGITUDE, 0.0));
                    contentValues.put(ALTITUDE, responseData.optDouble(ALTITUDE, 0.0));
                    contentValues.put(DIFFICULTY, responseData.optString(DIFFICULTY));
                    contentValues.put(DISTANCE, responseData.optString(DISTANCE));
                    contentValues.put(ESTIMATED_TIME, responseData.optString(ESTIMATED_TIME));
                    contentValues.put(ELEVATION_GAIN, responseData.optString(ELEVATION_GAIN));
                    contentValues.put(URL, responseData.optString(URL));
                    contentValues.put(ADDRESS, responseData.optString(ADDRESS));
                    contentValues.put(HOURS, responseData.optString(HOURS));
                    contentValues.put(PHONE, responseData.optString(PHONE));
                    contentValues.put(TRAIL_TYPE, responseData.optString(TRAIL_TYPE));

                    // route and region arrive as nested objects, and only their id is kept. When
                    // the object is absent the column is never set and stays NULL; when the object
                    // has no id, 0 is stored.
                    JSONObject route = responseData.optJSONObject("route");
                    if (route != null)
                        contentValues.put(ROUTE_ID, route.optLong(ID, 0L));

                    JSONObject region = responseData.optJSONObject("region");
                    if (region != null)
                        contentValues.put(REGION_ID, region.optLong(ID, 0L));

                    contentValues.put(TAGS, responseData.optString(TAGS));

                    // The trip_planning_tags array is flattened into one comma-joined string; for
                    // example, ["camping","hiking"] becomes camping,hiking. When the key is
                    // missing or not an array, the column stays NULL.
                    JSONArray tripPlanningTags = responseData.optJSONArray(TRIP_PLANNING_TAGS);
                    if (tripPlanningTags != null) {
                        ArrayList<String> tripPlanningTagsArray = new ArrayList<String>();
                        for (int idx = 0; idx < tripPlanningTags.length(); idx ++) {
                            tripPlanningTagsArray.add(tripPlanningTags.getString(idx));
                        }
                        contentValues.put(TRIP_PLANNING_TAGS, TextUtils.join(",", tripPlanningTagsArray));
                    }
                    contentValues.put(DISPLAY_ORDER, responseData.optLong(DISPLAY_ORDER, 0));
                    contentValues.put(CREATED_AT, DbUtils.parseDate(responseData.optString(CREATED_AT), CREATED_AT));
                    contentValues.put(UPDATED_AT, DbUtils.parseDate(responseData.optString(UPDATED_AT), UPDATED_AT));

                    // The POI row goes in before its link rows. The links use the POI's JSON id,
                    // not the _id this insert returns, so they are still written if this insert is
                    // rejected as a duplicate.
                    db.insert(POI_TABLE, null, contentValues);

                    // related pois
                    JSONArray relatedLocations = responseData.optJSONArray("related_pois");
                    // Each related entry is an object whose id becomes related_poi_id, while the
                    // owning POI's id goes into poi_id. Non-object entries are skipped, and a
                    // repeated pair is stored twice.
                    if (relatedLocations != null) {
                        for (int idx = 0; idx < relatedLocations.length(); idx++) {
                            JSONObject resource = relatedLocations.optJSONObject(idx);
                            if (resource != null) {
                                ContentValues resourceContentValues = new ContentValues();
                                resourceContentValues.put(POI_ID, responseData.optLong(ID));
                                resourceContentValues.put(RELATED_POI_ID, resource.optLong(ID));
                                db.insert(RELATED_LOCATION_TABLE, null, resourceContentValues);
                            }
                        }
                    }

                    // load images
                    JSONArray images = responseData.optJSONArray("images");
                    // The images, audios, videos and content_areas arrays below follow the same
                    // steps, each writing one row of the owning POI's id and the entry's id into
                    // its own join table.
                    if (images != null) {
                        for (int idx = 0; idx < images.length(); idx ++) {
                            JSONObject image = images.optJSONObject(idx);
                            if (image != null) {
                                ContentValues resourceContentValues = new ContentValues();
                                resourceContentValues.put(POI_ID, responseData.optLong(ID));
                                resourceContentValues.put(IMAGE_ID, image.optLong(ID));
                                db.insert(POI_IMAGE_TABLE, null, resourceContentValues);
                            }
                        }
                    }

                    // audios
                    JSONArray audios = responseData.optJSONArray("audios");
                    if (audios != null) {
                        for (int idx = 0; idx < audios.length(); idx ++) {
                            JSONObject audio = audios.optJSONObject(idx);
                            if (audio != null) {
                                ContentValues resourceContentValues = new ContentValues();
                                resourceContentValues.put(POI_ID, responseData.optLong(ID));
                                resourceContentValues.put(AUDIO_ID, audio.optLong(ID));
                                db.insert(POI_AUDIO_TABLE, null, resourceContentValues);
                            }
                        }
                    }

                    // videos
                    JSONArray videos = responseData.optJSONArray("videos");
                    if (videos != null) {
                        for (int idx = 0; idx < videos.length(); idx ++) {
                            JSONObject video = videos.optJSONObject(idx);
                            if (video != null) {
                                ContentValues resourceContentValues = new ContentValues();
                                resourceContentValues.put(POI_ID, responseData.optLong(ID));
                                resourceContentValues.put(VIDEO_ID, video.optLong(ID));
                                db.insert(POI_VIDEO_TABLE, null, resourceContentValues);
                            }
                        }
                    }

                    // content areas
                    JSONArray contentAreas = responseData.optJSONArray("content_areas");
                    if (contentAreas != null) {
                        for (int idx = 0; idx < contentAreas.length(); idx ++) {
                            JSONObject contentArea = contentAreas.optJSONObject(idx);
                            if (contentArea != null) {
                                ContentValues resourceContentValues = new ContentValues();
                                resourceContentValues.put(POI_ID, responseData.optLong(ID));
                                resourceContentValues.put(CONTENT_AREA_ID, contentArea.optLong(ID));
                                db.insert(CONTENT_AREA_POI_TABLE, null, resourceContentValues);
                            }
                        }
                    }

                    // stops
                    JSONArray stops = responseData.optJSONArray("stops");
                    // Unlike the other nested arrays, stops become full rows in the stops table
                    // rather than links. Each row carries its own id, time text, expired flag and
                    // one flag per weekday.
                    if (stops != null) {
                        for (int idx = 0; idx < stops.length(); idx ++) {
                            JSONObject stop = stops.optJSONObject(idx);
                            if (stop != null) {
                                ContentValues resourceContentValues = new ContentValues();
                                // The stop's own id goes into the uniquely indexed id column, so a
                                // stop listed under two POIs keeps only the row for the POI loaded
                                // first.
                                resourceContentValues.put(ID, stop.optLong(ID));
                                resourceContentValues.put(POI_ID, responseData.optLong(ID));
                                resourceContentValues.put(TIME, stop.optString(TIME));
                                // Each flag is read as text and passed through
                                // DbUtils.parseBoolean before it is stored in its INTEGER column.
                                resourceContentValues.put(EXPIRED, DbUtils.parseBoolean(stop.optString(EXPIRED)));
                                resourceContentValues.put(SATURDAY, DbUtils.parseBoolean(stop.optString(SATURDAY)));
                                resourceContentValues.put(SUNDAY, DbUtils.parseBoolean(stop.optString(SUNDAY)));
                                resourceContentValues.put(MONDAY, DbUtils.parseBoolean(stop.optString(MONDAY)));
                                resourceContentValues.put(TUESDAY, DbUtils.parseBoolean(stop.optString(TUESDAY)));
                                resourceContentValues.put(WEDNESDAY, DbUtils.parseBoolean(stop.optString(WEDNESDAY)));
                                resourceContentValues.put(THURSDAY, DbUtils.parseBoolean(stop.optString(THURSDAY)));
                                resourceContentValues.put(FRIDAY, DbUtils.parseBoolean(stop.optString(FRIDAY)));
                                // These timestamps come from the stop object, not from the owning
                                // POI.
                                resourceContentValues.put(CREATED_AT, DbUtils.parseDate(stop.optString(CREATED_AT), CREATED_AT));
                                resourceContentValues.put(UPDATED_AT, DbUtils.parseDate(stop.optString(UPDATED_AT), UPDATED_AT));
                                db.insert(STOP_TABLE, null, resourceContentValues);
                            }
                        }
                    }
                }
                // Commits the whole POI load, including every nested row, as one unit.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            Log.w("ContentDB", "error loading points of interest");
        }
    }

    /**
     * Loads ranger events the same way loadPOIData loads POIs: each event row is followed by its
     * symbol links, related POI links and image links, all in one transaction that rolls back as a
     * whole on any exception.
     */
    private void loadRangerEventData(SQLiteDatabase db) {
        String fileContents = getFileContents(R.raw.events);

        JSONArray response;

        try {
            response = new JSONArray(fileContents);

            db.beginTransaction();
            try {
                JSONObject responseData;
                for (int x = 0; x < response.length(); x++) {
                    responseData = response.optJSONObject(x);
                    if (responseData == null)
                        continue;

                    ContentValues contentValues = new ContentValues();
                    contentValues.put(ID, responseData.optLong(ID));
                    contentValues.put(NAME, responseData.optString(NAME));
                    contentValues.put(SUMMARY, responseData.optString(SUMMARY));
                    contentValues.put(DESCRIPTION, responseData.optString(DESCRIPTION));
                    contentValues.put(LATITUDE, responseData.optDouble(LATITUDE, 0.0));
                    contentValues.put(LONGITUDE, responseData.optDouble(LONGITUDE, 0.0));
                    contentValues.put(ALTITUDE, responseData.optDouble(ALTITUDE, 0.0));
                    contentValues.put(FEE, responseData.optString(FEE));
                    contentValues.put(NPS_RATING, responseData.optString(NPS_RATING));
                    contentValues.put(ADDRESS, responseData.optString(ADDRESS));
                    contentValues.put(CONTACT_INFORMATION, responseData.optString(CONTACT_INFORMATION));
                    contentValues.put(EVENT_TYPE, responseData.optString(EVENT_TYPE));
                    contentValues.put(TAGS, responseData.optString(TAGS));

                    // Flattened the same way as in loadPOIData: the array becomes one comma-joined
                    // string, and a missing array leaves the column NULL.
                    JSONArray tripPlanningTags = responseData.optJSONArray(TRIP_PLANNING_TAGS);
                    if (tripPlanningTags != null) {
                        ArrayList<String> tripPlanningTagsArray = new ArrayList<String>();
                        for (int idx = 0; idx < tripPlanningTags.length(); idx ++) {
                            tripPlanningTagsArray.add(tripPlanningTags.getString(idx));
                        }
                        contentValues.put(TRIP_PLANNING_TAGS, TextUtils.join(",", tripPlanningTagsArray));
                    }

                    contentValues.put(DISPLAY_ORDER, responseData.optLong(DISPLAY_ORDER, 0));

                    // start_at and end_at go through DbUtils.parseDate like the bookkeeping
                    // timestamps, so they are stored in the same form.
                    contentValues.put(START_AT, DbUtils.parseDate(responseData.optString(START_AT), START_AT));
                    contentValues.put(END_AT, DbUtils.parseDate(responseData.optString(END_AT), END_AT));
                    contentValues.put(CREATED_AT, DbUtils.parseDate(responseData.optString(CREATED_AT), CREATED_AT));
                    contentValues.put(UPDATED_AT, DbUtils.parseDate(responseData.optString(UPDATED_AT), UPDATED_AT));

                    // As with POIs, the link rows below use the JSON id, so they are written even
                    // if this insert returns -1.
                    db.insert(EVENT_TABLE, null, contentValues);

                    // symbols
                    JSONArray symbols = responseData.optJSONArray("symbols");
                    // Symbol links store the symbol object's id, which matches the id column of
                    // the symbols table that loadSymbolData fills earlier.
                    if (symbols != null) {
                        for (int idx = 0; idx < symbols.length(); idx ++) {
                            JSONObject symbol = symbols.optJSONObject(idx);
                            if (symbol != null) {
                                ContentValues resourceContentValues = new ContentValues();
                                resourceContentValues.put(EVENT_ID, responseData.optLong(ID));
                                resourceContentValues.put(SYMBOL_ID, symbol.optLong(ID));
                                db.insert(EVENT_SYMBOL_TABLE, null, resourceContentValues);
                            }
                        }
                    }

                    // related pois
                    JSONArray relatedLocations = responseData.optJSONArray("related_pois");
                    // An event's related_pois become rows in ranger_event_pois as event id and POI
                    // id, not in the related_locations table used for links from one POI to
                    // another.
                    if (relatedLocations != null) {
                        for (int idx = 0; idx < relatedLocations.length(); idx++) {
                            JSONObject resource = relatedLocations.optJSONObject(idx);
                            if (resource != null) {
                                ContentValues resourceContentValues = new ContentValues();
                                resourceContentValues.put(EVENT_ID, responseData.optLong(ID));
                                resourceContentValues.put(POI_ID, resource.optLong(ID));
                                db.insert(EVENT_POI_TABLE, null, resourceContentValues);
                            }
                        }
                    }

                    // load images
                    JSONArray images = responseData.optJSONArray("images");
                    // Event images go to their own join table, separate from POI images, though
                    // both point at ids in the images table.
                    if (images != null) {
                        for (int idx = 0; idx < images.length(); idx ++) {
                            JSONObject image = images.optJSONObject(idx);
                            if (image != null) {
                                ContentValues resourceContentValues = new ContentValues();
                                resourceContentValues.put(EVENT_ID, responseData.optLong(ID));
                                resourceContentValues.put(IMAGE_ID, image.optLong(ID));
                                db.insert(EVENT_IMAGE_TABLE, null, resourceContentValues);
                            }
                        }
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            Log.w("ContentDB", "error loading ranger events");
        }
    }

    /**
     * Notifications store the message text plus sent_at, created_at and updated_at, each converted
     * by DbUtils.parseDate. With no unique index on this table, every notification object in the
     * file becomes a row, duplicates included.
     */
    private void loadNotificationData(SQLiteDatabase db) {
        String fileContents = getFileContents(R.raw.notifications);

        JSONArray response;

        try {
            response = new JSONArray(fileContents);

            db.beginTransaction();
            try {
                JSONObject responseData;
                for (int x = 0; x < response.length(); x++) {
                    responseData = response.optJSONObject(x);
                    if (responseData == null)
                        continue;

                    ContentValues contentValues = new ContentValues();
                    contentValues.put(ID, responseData.optLong(ID));
                    contentValues.put(MESSAGE, responseData.optString(MESSAGE));
                    contentValues.put(SENT_AT, DbUtils.parseDate(responseData.optString(SENT_AT), SENT_AT));
                    contentValues.put(CREATED_AT, DbUtils.parseDate(responseData.optString(CREATED_AT), CREATED_AT));
                    contentValues.put(UPDATED_AT, DbUtils.parseDate(responseData.optString(UPDATED_AT), UPDATED_AT));

                    db.insert(NOTIFICATION_TABLE, null, contentValues);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            Log.w("ContentDB", "error loading notifications");
        }
    }

    /**
     * Tide rows hold the time, height and a high/low marker as text, with event_on as the
     * converted date and poi_id taken from a nested poi object.
     */
    private void loadTideData(SQLiteDatabase db) {
        String fileContents = getFileContents(R.raw.tides);

        JSONArray response;

        try {
            response = new JSONArray(fileContents);

            db.beginTransaction();
            try {
                JSONObject responseData;
                for (int x = 0; x < response.length(); x++) {
                    responseData = response.optJSONObject(x);
                    if (responseData == null)
                        continue;

                    ContentValues contentValues = new ContentValues();
                    contentValues.put(ID, responseData.optLong(ID));
                    contentValues.put(TIME, responseData.optString(TIME));
                    // The resource key is highlow; it is stored in the high_low column.
                    contentValues.put(HIGH_LOW, responseData.optString("highlow"));
                    contentValues.put(HEIGHT, responseData.optString(HEIGHT));

                    // When poi is absent, poi_id stays NULL; a poi object with no id stores 0.
                    JSONObject poi = responseData.optJSONObject("poi");
                    if (poi != null)
                        contentValues.put(POI_ID, poi.optLong(ID, 0L));

                    contentValues.put(EVENT_ON, DbUtils.parseDate(responseData.optString(EVENT_ON), EVENT_ON));
                    contentValues.put(CREATED_AT, DbUtils.parseDate(responseData.optString(UPDATED_AT), UPDATED_AT));
                    contentValues.put(UPDATED_AT, DbUtils.parseDate(responseData.optString(UPDATED_AT), UPDATED_AT));

                    db.insert(TIDE_TABLE, null, contentValues);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            Log.w("ContentDB", "error loading tides");
        }
    }

    /**
     * Unlike the other loaders, this one reads the park resource as a single JSON object rather
     * than an array, so each load writes at most one park row.
     */
    private void loadParkData(SQLiteDatabase db) {
        String fileContents = getFileContents(R.raw.park);

        try {
            JSONObject response;
            // A file holding an array or empty text throws here and is logged by the catch below;
            // no transaction has been opened at that point.
            response = new JSONObject(fileContents);

            if (response != null) {
                db.beginTransaction();
                try {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(ID, response.optLong(ID));
                    contentValues.put(NAME, response.optString(NAME));
                    contentValues.put(TIME_ZONE, response.optString(TIME_ZONE));
                    // The resource key database fills the db_name column, and db_version is copied
                    // as text.
                    contentValues.put(DB_NAME, response.optString("database"));
                    contentValues.put(DB_VERSION, response.optString(DB_VERSION));

                    // The center point and each bound default to 0.0 when missing, so an
                    // incomplete file still produces a row.
                    contentValues.put(CENTER_LATITUDE, response.optDouble(CENTER_LATITUDE, 0.0));
                    contentValues.put(CENTER_LONGITUDE, response.optDouble(CENTER_LONGITUDE, 0.0));
                    contentValues.put(TOP_LATITUDE, response.optDouble(TOP_LATITUDE, 0.0));
                    contentValues.put(LEFT_LONGITUDE, response.optDouble(LEFT_LONGITUDE, 0.0));
                    contentValues.put(BOTTOM_LATITUDE, response.optDouble(BOTTOM_LATITUDE, 0.0));
                    contentValues.put(RIGHT_LONGITUDE, response.optDouble(RIGHT_LONGITUDE, 0.0));

                    contentValues.put(COLOR, response.optString(COLOR));

                    contentValues.put(PUBLISHED_AT, DbUtils.parseDate(response.optString(PUBLISHED_AT), PUBLISHED_AT));
                    contentValues.put(CREATED_AT, DbUtils.parseDate(response.optString(CREATED_AT), CREATED_AT));
                    contentValues.put(UPDATED_AT, DbUtils.parseDate(response.optString(UPDATED_AT), UPDATED_AT));

                    db.insert(PARK_TABLE, null, contentValues);

                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        } catch (Exception e) {
            Log.w("ContentDB", "error loading park");
        }
    }
}
