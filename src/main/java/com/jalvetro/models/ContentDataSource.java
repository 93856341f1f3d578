/*
 * Maps rows of a local SQLite content database to model objects and back, with one table per
 * stored model plus join tables that link points of interest and ranger events to media, content
 * areas, symbols and other points. Each model has a column-name array whose positions drive both
 * the ContentValues writes and the index-based cursor reads, so the arrays and the table layouts
 * must stay in step. A caller constructs the source, calls open to get the writable database, then
 * runs finds, list queries, creates, updates, keep-list deletes and relationship binds; the model
 * classes call back into this source to lazy-load their relations. Row readers swallow exceptions
 * and return null, so a missing row comes back as a null result instead of a thrown error.
 */
package com.jalvetro.models;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jalvetro.helpers.ContentDbHelper;
import com.jalvetro.helpers.DbUtils;
import com.jalvetro.helpers.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * All instances share the one static imageSize, and each constructor call overwrites it with a
 * value derived from that caller's Context, so the most recent construction decides what
 * getImageSize reports everywhere.
 */
public class ContentDataSource {

    /**
     * Class.toString includes the "class " prefix, so TAG reads "class
     * com.jalvetro.models.ContentDataSource" rather than the bare class name.
     */
    public static final String TAG = ContentDataSource.class.toString();

    /**
     * Taken from ContentDbHelper.sharedInstance in the constructor; open asks it for the writable
     * database and close hands the closing decision back to it.
     */
    private ContentDbHelper dbHelper;
    /**
     * Null until open runs; every query, insert, update and delete below dereferences it directly,
     * so open must come before any of them.
     */
    private SQLiteDatabase database;

    /**
     * Starts at 2 and is replaced by each constructor; getImageSize is static and returns whatever
     * the latest constructor stored.
     */
    private static int imageSize = 2;

    /**
     * Positions in this array are load-bearing: updatePark and cursorToPark address columns by
     * index, so inserting or reordering a name shifts every later index. Index 0 "_id" is the
     * local row id and is never mapped into a model; index 1 "id" is the id that the update
     * matches on.
     */
    public static final String[] parkColumns = {
            "_id",
            "id",
            "name",
            "time_zone",
            "db_name",
            "db_version",
            "center_latitude",
            "center_longitude",
            "top_latitude",
            "left_longitude",
            "bottom_latitude",
            "right_longitude",
            "color",
            "published_at",
            "created_at",
            "updated_at" };

    /**
     * Index 1 is the id matched by findAudio and updateAudio; cursorToAudio reads indexes 1 to 6
     * in this order.
     */
    public static final String[] audioColumns = {
            "_id",
            "id",
            "title",
            "attribution",
            "url",
            "created_at",
            "updated_at" };

    /**
     * Same layout as audioColumns; cursorToVideo reads indexes 1 to 6, and the join query in
     * getVideos returns videos.* in the table's own column order, which must match these
     * positions.
     */
    public static final String[] videoColumns = {
            "_id",
            "id",
            "title",
            "attribution",
            "url",
            "created_at",
            "updated_at" };

    /**
     * Index 4 "gallery" holds a DbUtils.dbBoolean value and is read back through
     * DbUtils.getBoolean; the five URL columns sit at 6 to 10 and the timestamps at 11 and 12.
     */
    public static final String[] imageColumns = {
            "_id",
            "id",
            "title",
            "attribution",
            "gallery",
            "hint",
            "icon_url",
            "thumb_url",
            "small_url",
            "medium_url",
            "large_url",
            "created_at",
            "updated_at" };

    /**
     * Index 4 display_order orders the join in getContentAreas(PointOfInterest); index 5 "hide" is
     * stored as a DbUtils boolean.
     */
    public static final String[] contentAreaColumns = {
            "_id",
            "id",
            "name",
            "icon_url",
            "display_order",
            "hide",
            "emphasis",
            "created_at",
            "updated_at" };

    /**
     * Notifications are matched by message (index 2) in findNotification(String) and
     * updateNotification as well as by id.
     */
    public static final String[] notificationColumns = {
            "_id",
            "id",
            "message",
            "sent_at",
            "created_at",
            "updated_at" };

    /**
     * The largest layout: route_id (21), display_order (22) and region_id (23) are read by
     * cursorToPOI, with route and region ids resolved through findRoute and findRegion. The join
     * queries select points_of_interest.*, so the physical table order must match these indexes
     * too.
     */
    public static final String[] poiColumns = {
            "_id",
            "id",
            "name",
            "summary",
            "layout",
            "description",
            "custom_view",
            "difficulty",
            "distance",
            "estimated_time",
            "elevation_gain",
            "latitude",
            "longitude",
            "altitude",
            "hours",
            "address",
            "phone",
            "url",
            "trail_type",
            "tags",
            "trip_planning_tags",
            "route_id",
            "display_order",
            "region_id",
            "created_at",
            "updated_at" };

    /**
     * start_at (16) and end_at (17) hold DbUtils.dbTime values; search compares end_at against the
     * current time in that same form.
     */
    public static final String[] rangerEventColumns = {
            "_id",
            "id",
            "name",
            "summary",
            "description",
            "latitude",
            "longitude",
            "altitude",
            "fee",
            "nps_rating",
            "address",
            "contact_information",
            "event_type",
            "tags",
            "trip_planning_tags",
            "display_order",
            "start_at",
            "end_at",
            "created_at",
            "updated_at" };

    /**
     * cursorToRegion reads display_order (3) before name (2) to match the Region constructor.
     */
    public static final String[] regionColumns = {
            "_id",
            "id",
            "name",
            "display_order",
            "created_at",
            "updated_at" };

    /**
     * display_order sits at index 2, ahead of name, and getAllRoutes sorts on it.
     */
    public static final String[] routeColumns = {
            "_id",
            "id",
            "display_order",
            "name",
            "description",
            "created_at",
            "updated_at" };

    /**
     * Seven day flags at 4 to 10 run Sunday through Saturday; poi_id (11) is written by create and
     * update but cursorToStop does not read it.
     */
    public static final String[] stopColumns = {
            "_id",
            "id",
            "time",
            "expired",
            "sunday",
            "monday",
            "tuesday",
            "wednesday",
            "thursday",
            "friday",
            "saturday",
            "poi_id",
            "created_at",
            "updated_at" };

    /**
     * Read only through the ranger_event_symbols join in getSymbols.
     */
    public static final String[] symbolColumns = {
            "_id",
            "id",
            "name",
            "icon_url",
            "created_at",
            "updated_at" };

    /**
     * event_on (2) is the column deleteOldTides filters on; poi_id (6) is written but cursorToTide
     * skips it.
     */
    public static final String[] tideColumns = {
            "_id",
            "id",
            "event_on",
            "time",
            "high_low",
            "height",
            "poi_id",
            "created_at",
            "updated_at" };


    /**
     * Besides wiring the helper, the constructor picks an image size index from the device screen
     * class and stores it in the shared static field.
     */
    public ContentDataSource(Context context) {
        dbHelper = ContentDbHelper.sharedInstance(context);

        // Image size index picked from the screen size class
        int screenSize = 2;
        // The mask isolates the screen size bits of screenLayout. Large keeps 2, xlarge gives 1,
        // small gives 0, and normal or undefined fall through with the default 2; a tablet
        // reporting xlarge therefore sets imageSize to 1.
        if((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            screenSize = 2;
        } else if((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            screenSize = 1;
        } else if((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            screenSize = 0;
        }

        // Overwrites the static value for every instance, not just this one.
        imageSize = screenSize;
    }

    /**
     * Must be called before any other data method; calling it again just reassigns database to
     * whatever the helper returns.
     */
    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        // Delegates to the helper, passing the helper's own class name string; the database field
        // keeps its reference after this call.
        dbHelper.closeIfNeeded(dbHelper.getClass().toString());
    }

    /* Audio CRUD ====================================================== */
    public Audio findAudio(long id) {
        // Matches the server id column, not _id. When no row matches, moveToFirst returns false
        // and the read inside cursorToAudio throws, which that method catches, so null comes back.
        Cursor cursor = database.query("audios", audioColumns, "id = ?", new String[] { String.valueOf(id) }, null, null, null);
        cursor.moveToFirst();
        Audio audio = this.cursorToAudio(cursor);
        cursor.close();

        return audio;
    }

    /**
     * Returns every row with no ORDER BY, so the order is whatever SQLite yields.
     */
    public List<Audio> getAllAudios() {
        List<Audio> audios = new ArrayList<Audio>();

        Cursor cursor = database.query("audios", audioColumns, null, null, null, null, null);
        // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop never
        // runs and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Audio a = this.cursorToAudio(cursor);
            audios.add(a);
            cursor.moveToNext();
        }
        cursor.close();

        return audios;
    }

    public List<Audio> getAudios(PointOfInterest poi) {
        List<Audio> audios = new ArrayList<Audio>();

        // The positional %1$s and %2$s expand to "SELECT audios.* FROM audios INNER JOIN
        // point_of_interest_audios ON audios.id = point_of_interest_audios.audio_id WHERE
        // point_of_interest_audios.poi_id = ? ORDER BY audios.id ASC"; only the poi id is bound as
        // a parameter.
        String query = String.format("SELECT %1$s.* FROM %1$s INNER JOIN %2$s ON %1$s.id = %2$s.audio_id WHERE %2$s.poi_id = ? ORDER BY %1$s.id ASC",
                "audios", "point_of_interest_audios");

        // The join links through the POI's server id, which matches the poi_id values written by
        // bindPoiRelationships.
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(poi.getId())});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Audio a = this.cursorToAudio(cursor);
            audios.add(a);
            cursor.moveToNext();
        }
        cursor.close();

        return audios;
    }

    public long getAudiosCount(final String selection, final String[] selectionArgs) {
        // A null selection counts every row in the table.
        return DatabaseUtils.queryNumEntries(database, "audios", selection, selectionArgs);
    }

    /**
     * Prunes the table down to a keep list: ids [3, 7] produce "DELETE FROM audios WHERE id NOT IN
     * (3, 7);". The ids are joined into the SQL text rather than bound. An empty list yields "NOT
     * IN ()", which SQLite accepts as true for every row, so the whole table is cleared.
     */
    public void deleteAudios(List<Long> idsToKeep) {
        Long[] idArray = new Long[idsToKeep.size()];
        idsToKeep.toArray(idArray);
        String args = TextUtils.join(", ", idArray);

        String sql = String.format("DELETE FROM %s WHERE id NOT IN (%s);", "audios", args);

        database.execSQL(sql);
    }

    /**
     * Matches on the server id and rewrites title, attribution, url and updated_at; created_at and
     * id are left alone, and when no row has that id nothing changes and no error is raised.
     */
    public void updateAudio(Audio audio) {
        long id = audio.getId();

        ContentValues values = new ContentValues();

        values.put(audioColumns[2], audio.getTitle());
        values.put(audioColumns[3], audio.getAttribution());
        values.put(audioColumns[4], audio.getUrl());
        // DbUtils.dbTime converts the Date into the stored time form that cursorToAudio later
        // turns back with DbUtils.getDate.
        values.put(audioColumns[6], DbUtils.dbTime(audio.getUpdatedAt()));

        database.update("audios", values, "id = ?", new String[] { String.valueOf(id) });
    }

    /**
     * Inserts the row and then reads it back, so the returned object reflects what the database
     * actually stored rather than the argument.
     */
    public Audio createAudio(Audio audio) {
        ContentValues values = new ContentValues();

        values.put(audioColumns[1], audio.getId());
        values.put(audioColumns[2], audio.getTitle());
        values.put(audioColumns[3], audio.getAttribution());
        values.put(audioColumns[4], audio.getUrl());
        values.put(audioColumns[5], DbUtils.dbTime(audio.getCreatedAt()));
        values.put(audioColumns[6], DbUtils.dbTime(audio.getUpdatedAt()));

        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        long insertId = database.insert("audios", null, values);

        // The read-back filters on _id with the returned id concatenated in; after a failed insert
        // "_id = -1" matches nothing and null is returned.
        Cursor cursor = database.query("audios", audioColumns, "_id = " + insertId, null, null, null, null);
        cursor.moveToFirst();
        Audio newAudio = this.cursorToAudio(cursor);
        cursor.close();

        return newAudio;
    }

    /**
     * Reads columns 1 to 6 by position. Any exception, including reading from an empty or
     * exhausted cursor, is swallowed and null is returned, which list callers then add to their
     * lists as a null entry.
     */
    private Audio cursorToAudio(Cursor cursor) {
        Audio a = null;

        try {
            a = new Audio(
                    cursor.getLong(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    DbUtils.getDate(cursor.getLong(5)),
                    DbUtils.getDate(cursor.getLong(6))
            );
        } catch (Exception e) {

        }

        return a;
    }
    /* Audio CRUD ====================================================== */

    /* Video CRUD ====================================================== */
    public Video findVideo(long id) {
        // Same lookup as findAudio against videos; null when no row has this id.
        Cursor cursor = database.query("videos", videoColumns, "id = ?", new String[] { String.valueOf(id) }, null, null, null);
        cursor.moveToFirst();
        Video video = this.cursorToVideo(cursor);
        cursor.close();

        return video;
    }

    public List<Video> getAllVideos() {
        List<Video> videos = new ArrayList<Video>();

        // Unordered full scan; the returned list follows SQLite's row order.
        Cursor cursor = database.query("videos", videoColumns, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Video v = this.cursorToVideo(cursor);
            videos.add(v);
            cursor.moveToNext();
        }
        cursor.close();

        return videos;
    }

    public List<Video> getVideos(PointOfInterest poi) {
        List<Video> videos = new ArrayList<Video>();

        // Joins through point_of_interest_videos.video_id and orders results by video id
        // ascending.
        String query = String.format("SELECT %1$s.* FROM %1$s INNER JOIN %2$s ON %1$s.id = %2$s.video_id WHERE %2$s.poi_id = ? ORDER BY %1$s.id ASC",
                "videos", "point_of_interest_videos");

        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(poi.getId())});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Video v = this.cursorToVideo(cursor);
            videos.add(v);
            cursor.moveToNext();
        }
        cursor.close();

        return videos;
    }

    public long getVideosCount(final String selection, final String[] selectionArgs) {
        // Counts rows in videos that satisfy the optional selection.
        return DatabaseUtils.queryNumEntries(database, "videos", selection, selectionArgs);
    }

    /**
     * Same keep-list prune as deleteAudios; an empty list clears every video row.
     */
    public void deleteVideos(List<Long> idsToKeep) {
        Long[] idArray = new Long[idsToKeep.size()];
        idsToKeep.toArray(idArray);
        String args = TextUtils.join(", ", idArray);

        String sql = String.format("DELETE FROM %s WHERE id NOT IN (%s);", "videos", args);

        database.execSQL(sql);
    }

    /**
     * Updates by server id and leaves id and created_at untouched.
     */
    public void updateVideo(Video video) {
        long id = video.getId();

        ContentValues values = new ContentValues();

        values.put(videoColumns[2], video.getTitle());
        values.put(videoColumns[3], video.getAttribution());
        values.put(videoColumns[4], video.getUrl());
        values.put(videoColumns[6], DbUtils.dbTime(video.getUpdatedAt()));

        database.update("videos", values, "id = ?", new String[] { String.valueOf(id) });
    }

    public Video createVideo(Video video) {
        ContentValues values = new ContentValues();

        values.put(videoColumns[1], video.getId());
        values.put(videoColumns[2], video.getTitle());
        values.put(videoColumns[3], video.getAttribution());
        values.put(videoColumns[4], video.getUrl());
        values.put(videoColumns[5], DbUtils.dbTime(video.getCreatedAt()));
        values.put(videoColumns[6], DbUtils.dbTime(video.getUpdatedAt()));

        // Returns -1 on failure, which makes the read-back below find no row and return null.
        long insertId = database.insert("videos", null, values);

        Cursor cursor = database.query("videos", videoColumns, "_id = " + insertId, null, null, null, null);
        cursor.moveToFirst();
        Video newVideo = this.cursorToVideo(cursor);
        cursor.close();

        return newVideo;
    }

    /**
     * Index-based read of columns 1 to 6; null on any exception.
     */
    private Video cursorToVideo(Cursor cursor) {
        Video v = null;

        try {
            v = new Video(
                    cursor.getLong(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    DbUtils.getDate(cursor.getLong(5)),
                    DbUtils.getDate(cursor.getLong(6))
            );
        } catch (Exception e) {

        }

        return v;
    }
    /* Video CRUD ====================================================== */

    /* Image CRUD ====================================================== */
    public Image findImage(long id) {
        // Null when no image has this id, through the catch in cursorToImage.
        Cursor cursor = database.query("images", imageColumns, "id = ?", new String[] { String.valueOf(id) }, null, null, null);
        cursor.moveToFirst();
        Image img = this.cursorToImage(cursor);
        cursor.close();

        return img;
    }

    public List<Image> getAllImages() {
        // Passes null for every clause, which selects all images without filtering or ordering.
        return this.getImages(null, null, null, null, null);
    }

    /**
     * Arguments go straight to SQLiteDatabase.query; each ? in selection is bound from
     * selectionArgs in order, and a null orderBy leaves the order to SQLite.
     */
    public List<Image> getImages(final String selection, final String[] selectionArgs, final String groupBy, final String having, final String orderBy) {
        List<Image> images = new ArrayList<>();

        Cursor cursor = database.query("images", imageColumns, selection, selectionArgs, groupBy, having, orderBy);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Image img = this.cursorToImage(cursor);
            images.add(img);
            cursor.moveToNext();
        }
        cursor.close();

        return images;
    }

    public List<Image> getImages(PointOfInterest poi) {
        List<Image> images = new ArrayList<>();

        // Images linked to a POI through point_of_interest_images, sorted by image id ascending.
        String query = String.format("SELECT %1$s.* FROM %1$s INNER JOIN %2$s ON %1$s.id = %2$s.image_id WHERE %2$s.poi_id = ? ORDER BY %1$s.id ASC",
                "images", "point_of_interest_images");

        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(poi.getId())});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Image img = this.cursorToImage(cursor);
            images.add(img);
            cursor.moveToNext();
        }
        cursor.close();

        return images;
    }

    public List<Image> getImages(RangerEvent rangerEvent) {
        List<Image> images = new ArrayList<>();

        // The ranger event join uses event_id rather than poi_id, matching what
        // bindRangerEventRelationships writes.
        String query = String.format("SELECT %1$s.* FROM %1$s INNER JOIN %2$s ON %1$s.id = %2$s.image_id WHERE %2$s.event_id = ? ORDER BY %1$s.id ASC",
                "images", "ranger_event_images");

        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(rangerEvent.getId())});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Image img = this.cursorToImage(cursor);
            images.add(img);
            cursor.moveToNext();
        }
        cursor.close();

        return images;
    }

    public long getImageCount(final String selection, final String[] selectionArgs) {
        // Counts images that satisfy the optional selection; null counts the whole table.
        return DatabaseUtils.queryNumEntries(database, "images", selection, selectionArgs);
    }

    /**
     * Keep-list prune for images; with an empty list every image row is removed.
     */
    public void deleteImages(List<Long> idsToKeep) {
        Long[] idArray = new Long[idsToKeep.size()];
        idsToKeep.toArray(idArray);
        String args = TextUtils.join(", ", idArray);

        String sql = String.format("DELETE FROM %s WHERE id NOT IN (%s);", "images", args);

        database.execSQL(sql);
    }

    /**
     * Rewrites every column except id and created_at, matched on the server id.
     */
    public void updateImage(Image image) {
        long id = image.getId();

        ContentValues values = new ContentValues();

        values.put(imageColumns[2], image.getTitle());
        values.put(imageColumns[3], image.getAttribution());
        // The gallery flag is stored through DbUtils.dbBoolean and read back with
        // DbUtils.getBoolean.
        values.put(imageColumns[4], DbUtils.dbBoolean(image.isGallery()));
        values.put(imageColumns[5], image.getHint());
        values.put(imageColumns[6], image.getIconUrl());
        values.put(imageColumns[7], image.getThumbUrl());
        values.put(imageColumns[8], image.getSmallUrl());
        values.put(imageColumns[9], image.getMediumUrl());
        values.put(imageColumns[10], image.getLargeUrl());
        values.put(imageColumns[12], DbUtils.dbTime(image.getUpdatedAt()));

        database.update("images", values, "id = ?", new String[] { String.valueOf(id) });
    }

    /**
     * Writes all twelve data columns, then reads the row back by the returned _id.
     */
    public Image createImage(Image image) {
        ContentValues values = new ContentValues();

        values.put(imageColumns[1], image.getId());
        values.put(imageColumns[2], image.getTitle());
        values.put(imageColumns[3], image.getAttribution());
        values.put(imageColumns[4], DbUtils.dbBoolean(image.isGallery()));
        values.put(imageColumns[5], image.getHint());
        values.put(imageColumns[6], image.getIconUrl());
        values.put(imageColumns[7], image.getThumbUrl());
        values.put(imageColumns[8], image.getSmallUrl());
        values.put(imageColumns[9], image.getMediumUrl());
        values.put(imageColumns[10], image.getLargeUrl());
        values.put(imageColumns[11], DbUtils.dbTime(image.getCreatedAt()));
        values.put(imageColumns[12], DbUtils.dbTime(image.getUpdatedAt()));

        long insertId = database.insert("images", null, values);

        Cursor cursor = database.query("images", imageColumns, "_id = " + insertId, null, null, null, null);
        cursor.moveToFirst();
        Image newImage = this.cursorToImage(cursor);
        cursor.close();

        return newImage;
    }

    /**
     * Null on any exception, including an empty cursor.
     */
    private Image cursorToImage(Cursor cursor) {
        Image img = null;

        try {
            // The constructor takes the gallery flag (index 4) second, before title and
            // attribution, so the argument order differs from the column order.
            img = new Image(
                    cursor.getLong(1),
                    DbUtils.getBoolean(cursor.getInt(4)),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(5),
                    cursor.getString(6),
                    cursor.getString(7),
                    cursor.getString(8),
                    cursor.getString(9),
                    cursor.getString(10),
                    DbUtils.getDate(cursor.getLong(11)),
                    DbUtils.getDate(cursor.getLong(12))
            );

        } catch (Exception e) {

        }

        return img;
    }
    /* Image CRUD ====================================================== */

    /* ContentArea CRUD ================================================ */
    public ContentArea findContentArea(long id) {
        // Null when no content area has this server id.
        Cursor cursor = database.query("content_areas", contentAreaColumns, "id = ?", new String[] { String.valueOf(id) }, null, null, null);
        cursor.moveToFirst();
        ContentArea ca = this.cursorToContentArea(cursor);
        cursor.close();

        return ca;
    }

    /**
     * Generic filtered query over content_areas; search uses it with a name LIKE selection.
     */
    public List<ContentArea> getContentAreas(final String selection, final String[] selectionArgs, final String groupBy, final String having, final String orderBy) {
        List<ContentArea> contentAreas = new ArrayList<ContentArea>();

        Cursor cursor = database.query("content_areas", contentAreaColumns, selection, selectionArgs, groupBy, having, orderBy);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ContentArea a = this.cursorToContentArea(cursor);
            contentAreas.add(a);
            cursor.moveToNext();
        }
        cursor.close();

        return contentAreas;
    }

    public List<ContentArea> getContentAreas(PointOfInterest poi) {
        List<ContentArea> contentAreas = new ArrayList<ContentArea>();

        // Content areas linked to a POI, sorted by their display_order ascending rather than by
        // id.
        String query = String.format("SELECT %1$s.* FROM %1$s INNER JOIN %2$s ON %1$s.id = %2$s.content_area_id WHERE %2$s.poi_id = ? ORDER BY %1$s.display_order ASC",
                "content_areas", "content_areas_pois");

        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(poi.getId())});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ContentArea a = this.cursorToContentArea(cursor);
            contentAreas.add(a);
            cursor.moveToNext();
        }
        cursor.close();

        return contentAreas;
    }

    /**
     * Counts content areas matching the optional selection.
     */
    public long getContentAreaCount(final String selection, final String[] selectionArgs) {
        return DatabaseUtils.queryNumEntries(database, "content_areas", selection, selectionArgs);
    }

    /**
     * COUNT DISTINCT means repeated link rows count once: links (5, 9), (5, 9) and (5, 12) for
     * content area 5 give 2.
     */
    public long getContentAreaPOICount(ContentArea contentArea) {
        String query = String.format("SELECT COUNT( DISTINCT poi_id ) FROM %s WHERE content_area_id = ?;", "content_areas_pois");

        Cursor cursor = database.rawQuery(query, new String[]{ String.valueOf(contentArea.getId()) });
        cursor.moveToFirst();
        // An aggregate without GROUP BY always returns exactly one row, so moveToFirst succeeds
        // and getLong(0) reads 0 when there are no links.
        long count = cursor.getLong(0);

        cursor.close();

        return count;
    }

    /**
     * Keep-list prune; an empty list deletes all content areas.
     */
    public void deleteContentAreas(List<Long> idsToKeep) {
        Long[] idArray = new Long[idsToKeep.size()];
        idsToKeep.toArray(idArray);
        String args = TextUtils.join(", ", idArray);

        String sql = String.format("DELETE FROM %s WHERE id NOT IN (%s);", "content_areas", args);

        database.execSQL(sql);
    }

    /**
     * Updates name, icon, order, hide flag, emphasis and updated_at for the matching server id.
     */
    public void updateContentArea(ContentArea contentArea) {
        long id = contentArea.getId();

        ContentValues values = new ContentValues();

        values.put(contentAreaColumns[2], contentArea.getName());
        values.put(contentAreaColumns[3], contentArea.getIconUrl());
        values.put(contentAreaColumns[4], contentArea.getDisplayOrder());
        values.put(contentAreaColumns[5], DbUtils.dbBoolean(contentArea.isHidden()));
        values.put(contentAreaColumns[6], contentArea.getEmphasis());
        values.put(contentAreaColumns[8], DbUtils.dbTime(contentArea.getUpdatedAt()));

        database.update("content_areas", values, "id = ?", new String[] { String.valueOf(id) });
    }

    /**
     * Inserts and reads back through cursorToContentArea; a failed insert leads to a null return.
     */
    public ContentArea createContentArea(ContentArea contentArea) {
        ContentValues values = new ContentValues();

        values.put(contentAreaColumns[1], contentArea.getId());
        values.put(contentAreaColumns[2], contentArea.getName());
        values.put(contentAreaColumns[3], contentArea.getIconUrl());
        values.put(contentAreaColumns[4], contentArea.getDisplayOrder());
        values.put(contentAreaColumns[5], DbUtils.dbBoolean(contentArea.isHidden()));
        values.put(contentAreaColumns[6], contentArea.getEmphasis());
        values.put(contentAreaColumns[7], DbUtils.dbTime(contentArea.getCreatedAt()));
        values.put(contentAreaColumns[8], DbUtils.dbTime(contentArea.getUpdatedAt()));

        long insertId = database.insert("content_areas", null, values);

        Cursor cursor = database.query("content_areas", contentAreaColumns, "_id = " + insertId, null, null, null, null);
        cursor.moveToFirst();
        ContentArea newContentArea = this.cursorToContentArea(cursor);
        cursor.close();

        return newContentArea;
    }

    /**
     * Points of interest linked to this content area, in display_order. Each row goes through
     * cursorToPOI with loadRelated false, which still runs park, region, route, content area,
     * image and tide queries per row.
     */
    public List<PointOfInterest> getPOIs(ContentArea contentArea) {
        List<PointOfInterest> pois = new ArrayList<PointOfInterest>();

        String query = String.format("SELECT %1$s.* FROM %1$s INNER JOIN %2$s ON %1$s.id = %2$s.poi_id WHERE %2$s.content_area_id = ? ORDER BY %1$s.display_order ASC",
                "points_of_interest", "content_areas_pois");

        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(contentArea.getId())});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            PointOfInterest p = cursorToPOI(cursor, false);
            pois.add(p);
            cursor.moveToNext();
        }
        cursor.close();

        return pois;
    }

    /**
     * Column 4 display_order is read as a long and column 5 through DbUtils.getBoolean; null on
     * any exception.
     */
    private ContentArea cursorToContentArea(Cursor cursor) {
        ContentArea ca = null;

        try {
            ca = new ContentArea(
                    cursor.getLong(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getLong(4),
                    DbUtils.getBoolean(cursor.getInt(5)),
                    cursor.getString(6),
                    DbUtils.getDate(cursor.getLong(7)),
                    DbUtils.getDate(cursor.getLong(8))
            );
        } catch (Exception e) {

        }

        return ca;
    }
    /* ContentArea CRUD ================================================ */

    /* Notification CRUD =============================================== */
    public Notification findNotification(long id) {
        // Null when no notification has this server id.
        Cursor cursor = database.query("notifications", notificationColumns, "id = ?", new String[] { String.valueOf(id) }, null, null, null);
        cursor.moveToFirst();
        Notification n = this.cursorToNotification(cursor);
        cursor.close();

        return n;
    }

    /**
     * Matches by message text; when several rows share it, the first row the cursor returns is
     * used.
     */
    public Notification findNotification(String message) {
        Cursor cursor = database.query("notifications", notificationColumns, "message = ?", new String[] { message }, null, null, null);
        cursor.moveToFirst();
        Notification n = this.cursorToNotification(cursor);
        cursor.close();

        return n;
    }

    /**
     * Generic filtered query over notifications with the standard query clauses.
     */
    public List<Notification> getNotifications(final String selection, final String[] selectionArgs, final String groupBy, final String having, final String orderBy) {
        List<Notification> notifications = new ArrayList<Notification>();

        Cursor cursor = database.query("notifications", notificationColumns, selection, selectionArgs, groupBy, having, orderBy);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Notification n = this.cursorToNotification(cursor);
            notifications.add(n);
            cursor.moveToNext();
        }
        cursor.close();

        return notifications;
    }

    /**
     * Counts notifications matching the optional selection.
     */
    public long getNotificationCount(final String selection, final String[] selectionArgs) {
        return DatabaseUtils.queryNumEntries(database, "notifications", selection, selectionArgs);
    }

    /**
     * Matched by message rather than id, so every row carrying the same message receives these
     * values, including the id and created_at written below.
     */
    public void updateNotification(Notification notification) {
        long id = notification.getId();

        ContentValues values = new ContentValues();

        values.put(notificationColumns[1], id);
        values.put(notificationColumns[2], notification.getMessage());
        values.put(notificationColumns[3], DbUtils.dbTime(notification.getSentAt()));
        values.put(notificationColumns[4], DbUtils.dbTime(notification.getCreatedAt()));
        values.put(notificationColumns[5], DbUtils.dbTime(notification.getUpdatedAt()));

        database.update("notifications", values, "message = ?", new String[] { notification.getMessage() });
    }

    /**
     * Stores all five data columns and reads the row back by the returned _id.
     */
    public Notification createNotification(Notification notification) {
        ContentValues values = new ContentValues();

        values.put(notificationColumns[1], notification.getId());
        values.put(notificationColumns[2], notification.getMessage());
        values.put(notificationColumns[3], DbUtils.dbTime(notification.getSentAt()));
        values.put(notificationColumns[4], DbUtils.dbTime(notification.getCreatedAt()));
        values.put(notificationColumns[5], DbUtils.dbTime(notification.getUpdatedAt()));

        long insertId = database.insert("notifications", null, values);

        Cursor cursor = database.query("notifications", notificationColumns, "_id = " + insertId, null, null, null, null);
        cursor.moveToFirst();
        Notification newNotification = this.cursorToNotification(cursor);
        cursor.close();

        return newNotification;
    }

    /**
     * Reads the three timestamps through DbUtils.getDate; null on any exception.
     */
    private Notification cursorToNotification(Cursor cursor) {
        Notification n = null;

        try {
            n = new Notification(
                    cursor.getLong(1),
                    cursor.getString(2),
                    DbUtils.getDate(cursor.getLong(3)),
                    DbUtils.getDate(cursor.getLong(4)),
                    DbUtils.getDate(cursor.getLong(5))
            );
        } catch (Exception e) {

        }

        return n;
    }
    /* Notification CRUD =============================================== */

    /* Park CRUD ======================================================= */
    public Park getPark() {
        // Takes the first row of parks with no filter or order, and returns null when the table is
        // empty. cursorToPOI and cursorToRangerEvent call this for every row they build.
        Cursor cursor = database.query("parks", parkColumns, null, null, null, null, null);
        cursor.moveToFirst();
        Park park = this.cursorToPark(cursor);
        cursor.close();

        return park;
    }

    /**
     * Rewrites everything except id and created_at for the park with this server id.
     */
    public void updatePark(Park park) {
        long id = park.getId();

        ContentValues values = new ContentValues();

        values.put(parkColumns[2], park.getName());
        values.put(parkColumns[3], park.getTimeZoneString());
        values.put(parkColumns[4], park.getDbName());
        values.put(parkColumns[5], park.getDbVersion());
        values.put(parkColumns[6], park.getCenterLatitude());
        values.put(parkColumns[7], park.getCenterLongitude());
        values.put(parkColumns[8], park.getTopLatitude());
        values.put(parkColumns[9], park.getLeftLongitude());
        values.put(parkColumns[10], park.getBottomLatitude());
        values.put(parkColumns[11], park.getRightLongitude());
        values.put(parkColumns[12], park.getColor());
        values.put(parkColumns[13], DbUtils.dbTime(park.getPublishedAt()));
        values.put(parkColumns[15], DbUtils.dbTime(park.getUpdatedAt()));

        database.update("parks", values, "id = ?", new String[] { String.valueOf(id) });
    }

    private Park cursorToPark(Cursor cursor) {
        Park p = null;

        try {
            // db_version (index 5) is passed before db_name (index 4), following the Park
            // constructor's parameter order rather than the column order.
            p = new Park(
                    cursor.getLong(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(5),
                    cursor.getString(4),
                    cursor.getDouble(6),
                    cursor.getDouble(7),
                    cursor.getDouble(8),
                    cursor.getDouble(9),
                    cursor.getDouble(10),
                    cursor.getDouble(11),
                    cursor.getString(12),
                    DbUtils.getDate(cursor.getLong(13)),
                    DbUtils.getDate(cursor.getLong(14)),
                    DbUtils.getDate(cursor.getLong(15))
            );
        } catch (Exception e) {

        }

        return p;
    }
    /* Park CRUD ======================================================= */

    /* PointOfInterest CRUD ============================================ */
    public PointOfInterest findPOI(long id) {
        // Uses the one-argument cursorToPOI, which loads the full set of relations through
        // lazyLoadRelations.
        Cursor cursor = database.query("points_of_interest", poiColumns, "id = ?", new String[] { String.valueOf(id) }, null, null, null);
        cursor.moveToFirst();
        PointOfInterest poi = this.cursorToPOI(cursor);
        cursor.close();

        return poi;
    }

    public List<PointOfInterest> getAllPOIs() {
        // Unfiltered, unordered; each row gets the lighter relation load of cursorToPOI(cursor,
        // false).
        return this.getPOIs(null, null, null, null, null);
    }

    public List<PointOfInterest> getPOIs(final String selection, final String[] selectionArgs, final String groupBy, final String having, final String orderBy) {
        List<PointOfInterest> pois = new ArrayList<PointOfInterest>();

        // Every row costs several extra queries in cursorToPOI, so large results multiply database
        // work.
        Cursor cursor = database.query("points_of_interest", poiColumns, selection, selectionArgs, groupBy, having, orderBy);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            PointOfInterest p = this.cursorToPOI(cursor, false);
            pois.add(p);
            cursor.moveToNext();
        }
        cursor.close();

        return pois;
    }

    /**
     * Builds a tag filter over trip_planning_tags. With length "half-day", type "hike" and
     * activities ["birding", "tidepools"], the selection becomes "trip_planning_tags LIKE ? AND
     * trip_planning_tags LIKE ? AND (trip_planning_tags LIKE ? OR trip_planning_tags LIKE ?)" with
     * args "%half-day%", "%hike%", "%birding%", "%tidepools%". The results are sorted by
     * display_order descending.
     */
    public List<PointOfInterest> getPOIs(String length, String region, String type, List<String> activities) {
        StringBuffer sb = new StringBuffer("trip_planning_tags LIKE ? AND trip_planning_tags LIKE ? AND (");

        String firstTag = length;
        // When ViewUtils.checkBlank reports length as blank, the region tag takes the first slot,
        // so only one of length or region is ever matched.
        if(ViewUtils.checkBlank(firstTag)) {
            firstTag = region;
        }

        ArrayList<String> selectionArgsList = new ArrayList<>();
        ArrayList<String> activitiesSelectionParts = new ArrayList<>();

        // Each tag is wrapped in % so it matches anywhere inside the stored tag string.
        selectionArgsList.add("%" + firstTag + "%");
        selectionArgsList.add("%" + type + "%");

        for(String activity : activities){
            selectionArgsList.add("%" + activity + "%");
            activitiesSelectionParts.add("trip_planning_tags LIKE ?");
        }
        if(activitiesSelectionParts.isEmpty()) {
            activitiesSelectionParts.add("1"); // no activity chosen: the length and type pick alone, not "AND ()"
        }

        // The activity clauses are ORed together, so a row needs only one chosen activity; the
        // parenthesis opened in the initial buffer is closed on the next line.
        sb.append(TextUtils.join(" OR ", activitiesSelectionParts.toArray()));
        sb.append(")");

        String selection = sb.toString();
        String[] selectionArgs = new String[selectionArgsList.size()];
        selectionArgs = selectionArgsList.toArray(selectionArgs);

        // Highest display_order first.
        return this.getPOIs(selection, selectionArgs, null, null, "display_order DESC");
    }

    /**
     * Keep-list prune; an empty list removes all points of interest.
     */
    public void deletePOIs(List<Long> idsToKeep) {
        Long[] idArray = new Long[idsToKeep.size()];
        idsToKeep.toArray(idArray);
        String args = TextUtils.join(", ", idArray);

        String sql = String.format("DELETE FROM %s WHERE id NOT IN (%s);", "points_of_interest", args);

        database.execSQL(sql);
    }

    /**
     * Unlike most updates here, this one also rewrites created_at; the id column is left alone and
     * the row is matched on it.
     */
    public void updatePOI(PointOfInterest poi) {
        long id = poi.getId();

        ContentValues values = new ContentValues();

        values.put(poiColumns[2], poi.getName());
        values.put(poiColumns[3], poi.getSummary());
        values.put(poiColumns[4], poi.getLayout());
        values.put(poiColumns[5], poi.getContentDescription());
        values.put(poiColumns[6], poi.getCustomView());
        values.put(poiColumns[7], poi.getDifficulty());
        values.put(poiColumns[8], poi.getDistance());
        values.put(poiColumns[9], poi.getEstimatedTime());
        values.put(poiColumns[10], poi.getElevationGain());
        values.put(poiColumns[11], poi.getLatitude());
        values.put(poiColumns[12], poi.getLongitude());
        values.put(poiColumns[13], poi.getAltitude());
        values.put(poiColumns[14], poi.getHours());
        values.put(poiColumns[15], poi.getAddress());
        values.put(poiColumns[16], poi.getPhone());
        values.put(poiColumns[18], poi.getTrailType());
        values.put(poiColumns[19], poi.getTags());
        values.put(poiColumns[20], poi.getTripPlanningTags());
        // A POI without a route is stored with route_id 0; findRoute(0) then finds no row unless a
        // route has id 0, so the POI reads back with a null route.
        long routeId = 0;
        if(poi.getRoute() != null){
            routeId = poi.getRoute().getId();
        }
        values.put(poiColumns[21], routeId);
        values.put(poiColumns[22], poi.getDisplayOrder());
        // Same convention for regions: 0 when none is attached.
        long regionId = 0;
        if(poi.getRegion() != null){
            regionId = poi.getRegion().getId();
        }
        values.put(poiColumns[23], regionId);
        values.put(poiColumns[24], DbUtils.dbTime(poi.getCreatedAt()));
        values.put(poiColumns[25], DbUtils.dbTime(poi.getUpdatedAt()));

        database.update("points_of_interest", values, "id = ?", new String[] { String.valueOf(id) });
    }

    public PointOfInterest createPOI(PointOfInterest poi) {
        ContentValues values = new ContentValues();

        values.put(poiColumns[1], poi.getId());
        values.put(poiColumns[2], poi.getName());
        values.put(poiColumns[3], poi.getSummary());
        values.put(poiColumns[4], poi.getLayout());
        values.put(poiColumns[5], poi.getContentDescription());
        values.put(poiColumns[6], poi.getCustomView());
        values.put(poiColumns[7], poi.getDifficulty());
        values.put(poiColumns[8], poi.getDistance());
        values.put(poiColumns[9], poi.getEstimatedTime());
        values.put(poiColumns[10], poi.getElevationGain());
        values.put(poiColumns[11], poi.getLatitude());
        values.put(poiColumns[12], poi.getLongitude());
        values.put(poiColumns[13], poi.getAltitude());
        values.put(poiColumns[14], poi.getHours());
        values.put(poiColumns[15], poi.getAddress());
        values.put(poiColumns[16], poi.getPhone());
        values.put(poiColumns[18], poi.getTrailType());
        values.put(poiColumns[19], poi.getTags());
        values.put(poiColumns[20], poi.getTripPlanningTags());
        long routeId = 0;
        if(poi.getRoute() != null){
            routeId = poi.getRoute().getId();
        }
        values.put(poiColumns[21], routeId);
        values.put(poiColumns[22], poi.getDisplayOrder());
        long regionId = 0;
        if(poi.getRegion() != null){
            regionId = poi.getRegion().getId();
        }
        values.put(poiColumns[23], regionId);
        values.put(poiColumns[24], DbUtils.dbTime(poi.getCreatedAt()));
        values.put(poiColumns[25], DbUtils.dbTime(poi.getUpdatedAt()));

        // After the insert, the read-back uses the full relation load, so creating a POI also
        // queries all of its related rows.
        long insertId = database.insert("points_of_interest", null, values);

        Cursor cursor = database.query("points_of_interest", poiColumns, "_id = " + insertId, null, null, null, null);
        cursor.moveToFirst();
        PointOfInterest p = this.cursorToPOI(cursor);
        cursor.close();

        return p;
    }

    public List<PointOfInterest> getRelatedPOIs(PointOfInterest poi) {
        List<PointOfInterest> pois = new ArrayList<PointOfInterest>();

        // Related points come from related_locations, with related_poi_id pointing to the other
        // POI, ordered by that POI's display_order.
        String query = String.format("SELECT %1$s.* FROM %1$s INNER JOIN %2$s ON %1$s.id = %2$s.related_poi_id WHERE %2$s.poi_id = ? ORDER BY %1$s.display_order ASC",
                "points_of_interest", "related_locations");

        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(poi.getId())});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            PointOfInterest p = this.cursorToPOI(cursor, false);
            pois.add(p);
            cursor.moveToNext();
        }
        cursor.close();

        return pois;
    }

    public List<PointOfInterest> getPOIs(Route route) {
        // Filters on route_id and sorts by display_order ascending, giving the route's points in
        // order.
        return this.getPOIs("route_id = ?", new String[] { String.valueOf(route.getId()) }, null, null, "display_order ASC");
    }

    /**
     * Syncs five join tables for one POI to the given id lists. For each table it first deletes
     * links whose target is missing from the list, then inserts any missing link inside a
     * transaction. Existing links are kept rather than recreated.
     */
    public void bindPoiRelationships(long id, List<Long> relatedPoiIds, List<Long> imageIds, List<Long> audioIds, List<Long> videoIds, List<Long> contentAreaIds) {
        // With id 8 and related ids [2, 5] this runs "DELETE FROM related_locations WHERE poi_id =
        // 8 AND related_poi_id NOT IN (2,5);". An empty list produces "NOT IN ()", which removes
        // every related link for this POI. These deletes run outside the transactions.
        String sql = String.format("DELETE FROM %s WHERE poi_id = %s AND related_poi_id NOT IN (%s);", "related_locations", String.valueOf(id), TextUtils.join(",", relatedPoiIds));
        database.execSQL(sql);

        // Groups the inserts into one transaction per table; only setTransactionSuccessful
        // followed by endTransaction commits them.
        database.beginTransaction();
        try {
            for(Long poiId : relatedPoiIds) {
                // Checks for an existing link before inserting. Because the check sees rows
                // inserted earlier in the same transaction, a duplicate id in the list, such as
                // [2, 2], is inserted only once.
                long count = DatabaseUtils.queryNumEntries(database, "related_locations", "poi_id = ? AND related_poi_id = ?", new String[]{String.valueOf(id), String.valueOf(poiId)});

                if(count <= 0){
                    ContentValues subValues = new ContentValues();
                    subValues.put("poi_id", id);
                    subValues.put("related_poi_id", poiId);
                    database.insert("related_locations", null, subValues);
                }

            }

            database.setTransactionSuccessful();
        } finally {
            // If any insert throws, endTransaction rolls back this table's inserts, but the delete
            // above has already been applied.
            database.endTransaction();
        }

        // Same delete-then-insert sync for image links.
        sql = String.format("DELETE FROM %s WHERE poi_id = %s AND image_id NOT IN (%s);", "point_of_interest_images", String.valueOf(id), TextUtils.join(",", imageIds));
        database.execSQL(sql);

        database.beginTransaction();
        try {
            for(Long imageId : imageIds){
                long count = DatabaseUtils.queryNumEntries(database, "point_of_interest_images", "poi_id = ? AND image_id = ?", new String[] { String.valueOf(id), String.valueOf(imageId) });

                if(count <= 0){
                    ContentValues subValues = new ContentValues();
                    subValues.put("poi_id", id);
                    subValues.put("image_id", imageId);
                    database.insert("point_of_interest_images", null, subValues);
                }
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        // Same sync for audio links.
        sql = String.format("DELETE FROM %s WHERE poi_id = %s AND audio_id NOT IN (%s);", "point_of_interest_audios", String.valueOf(id), TextUtils.join(",", audioIds));
        database.execSQL(sql);

        database.beginTransaction();
        try {
            for(Long audioId : audioIds){
                long count = DatabaseUtils.queryNumEntries(database, "point_of_interest_audios", "poi_id = ? AND audio_id = ?", new String[] { String.valueOf(id), String.valueOf(audioId) });

                if(count <= 0){
                    ContentValues subValues = new ContentValues();
                    subValues.put("poi_id", id);
                    subValues.put("audio_id", audioId);
                    database.insert("point_of_interest_audios", null, subValues);
                }
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        // Same sync for video links.
        sql = String.format("DELETE FROM %s WHERE poi_id = %s AND video_id NOT IN (%s);", "point_of_interest_videos", String.valueOf(id), TextUtils.join(",", videoIds));
        database.execSQL(sql);

        database.beginTransaction();
        try {
            for(Long videoId : videoIds){
                long count = DatabaseUtils.queryNumEntries(database, "point_of_interest_videos", "poi_id = ? AND video_id = ?", new String[] { String.valueOf(id), String.valueOf(videoId) });

                if(count <= 0){
                    ContentValues subValues = new ContentValues();
                    subValues.put("poi_id", id);
                    subValues.put("video_id", videoId);
                    database.insert("point_of_interest_videos", null, subValues);
                }
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        // Same sync for content area links; getContentAreas(PointOfInterest) and
        // getPOIs(ContentArea) read these rows back.
        sql = String.format("DELETE FROM %s WHERE poi_id = %s AND content_area_id NOT IN (%s);", "content_areas_pois", String.valueOf(id), TextUtils.join(",", contentAreaIds));
        database.execSQL(sql);

        database.beginTransaction();
        try {
            for(Long caId : contentAreaIds){
                long count = DatabaseUtils.queryNumEntries(database, "content_areas_pois", "poi_id = ? AND content_area_id = ?", new String[] { String.valueOf(id), String.valueOf(caId) });

                if(count <= 0){
                    ContentValues subValues = new ContentValues();
                    subValues.put("poi_id", id);
                    subValues.put("content_area_id", caId);
                    database.insert("content_areas_pois", null, subValues);
                }
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

    }

    /**
     * Builds the POI, then attaches the park, region and route through three more lookups and
     * loads relations according to loadRelated. If an exception occurs after the constructor has
     * run, it is swallowed and the partly populated POI is still returned, not null.
     */
    private PointOfInterest cursorToPOI(Cursor cursor, boolean loadRelated) {
        PointOfInterest poi = null;

        try {
            // The constructor takes display_order (22) second and then fields in its own order,
            // such as description (5) before coordinates and trail_type (18) before hours (14), so
            // these indexes must follow the constructor, not the column list.
            poi = new PointOfInterest(
                    cursor.getLong(1),
                    cursor.getLong(22),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(5),
                    cursor.getDouble(11),
                    cursor.getDouble(12),
                    cursor.getDouble(13),
                    cursor.getString(6),
                    cursor.getString(4),
                    cursor.getString(7),
                    cursor.getString(8),
                    cursor.getString(10),
                    cursor.getString(9),
                    cursor.getString(18),
                    cursor.getString(14),
                    cursor.getString(16),
                    cursor.getString(15),
                    cursor.getString(19),
                    cursor.getString(20),
                    DbUtils.getDate(cursor.getLong(24)),
                    DbUtils.getDate(cursor.getLong(25))
            );

            // getPark returns the first park row, so every POI gets that same park.
            poi.setPark(this.getPark());

            // Region and route ids come from columns 23 and 21; a stored 0 normally yields null
            // from these finds.
            poi.setRegion(this.findRegion(cursor.getLong(23)));
            poi.setRoute(this.findRoute(cursor.getLong(21)));

            // Full relation load, or only content areas, images, today's tides and stops
            if(loadRelated){
                poi.lazyLoadRelations(this);
            } else {
                // The cast holds only while getContentAreas returns an ArrayList, which it does as
                // written.
                poi.setContentAreas((ArrayList<ContentArea>) this.getContentAreas(poi));
                poi.lazyLoadImages(this);
                poi.lazyLoadTodaysTides(this);
                // Stops are loaded only for POIs that have a route, and hasRoute is read after
                // setRoute above has run.
                if(poi.hasRoute()){
                    poi.lazyLoadStops(this);
                }
            }

        } catch (Exception e) {

        }

        return poi;
    }
    /**
     * Shorthand for the full relation load, used by findPOI and createPOI.
     */
    private PointOfInterest cursorToPOI(Cursor cursor) {
        return this.cursorToPOI(cursor, true);
    }
    /* PointOfInterest CRUD ============================================ */

    /* RangerEvent CRUD ============================================ */
    public RangerEvent findRangerEvent(long id) {
        // Null when no event has this server id.
        Cursor cursor = database.query("ranger_events", rangerEventColumns, "id = ?", new String[] { String.valueOf(id) }, null, null, null);
        cursor.moveToFirst();
        RangerEvent r = this.cursorToRangerEvent(cursor);
        cursor.close();

        return r;
    }

    /**
     * Every event built here gets the full relation load in cursorToRangerEvent, so each row
     * triggers further queries.
     */
    public List<RangerEvent> getRangerEvents(final String selection, final String[] selectionArgs, final String groupBy, final String having, final String orderBy) {
        List<RangerEvent> events = new ArrayList<RangerEvent>();

        Cursor cursor = database.query("ranger_events", rangerEventColumns, selection, selectionArgs, groupBy, having, orderBy);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            RangerEvent r = this.cursorToRangerEvent(cursor);
            events.add(r);
            cursor.moveToNext();
        }
        cursor.close();

        return events;
    }

    /**
     * Builds a two-tag filter: length blank and region "north" with type "talk" bind "%north%" and
     * "%talk%". Results are sorted by start_at descending.
     */
    public List<RangerEvent> getRangerEvents(String length, String region, String type, List<String> activities) {
        String selection = "trip_planning_tags LIKE ? AND trip_planning_tags LIKE ?";

        String firstTag = length;
        if(ViewUtils.checkBlank(firstTag)) {
            firstTag = region;
        }

        String[] selectionArgs = new String[] { "%" + firstTag + "%", "%" + type + "%" };

        return this.getRangerEvents(selection, selectionArgs, null, null, "start_at DESC");
    }

    public long getRangerEventCount(final String selection, final String[] selectionArgs) {
        return DatabaseUtils.queryNumEntries(database, "ranger_events", selection, selectionArgs);
    }

    /**
     * Keep-list prune over ranger_events; an empty list clears the table.
     */
    public void deleteRangerEvents(List<Long> idsToKeep) {
        Long[] idArray = new Long[idsToKeep.size()];
        idsToKeep.toArray(idArray);
        String args = TextUtils.join(", ", idArray);

        String sql = String.format("DELETE FROM %s WHERE id NOT IN (%s);", "ranger_events", args);

        database.execSQL(sql);
    }

    /**
     * Rewrites all data columns except id and created_at for the matching server id.
     */
    public void updateRangerEvent(RangerEvent rangerEvent) {
        long id = rangerEvent.getId();

        ContentValues values = new ContentValues();

        values.put(rangerEventColumns[2], rangerEvent.getName());
        values.put(rangerEventColumns[3], rangerEvent.getSummary());
        values.put(rangerEventColumns[4], rangerEvent.getContentDescription());
        values.put(rangerEventColumns[5], rangerEvent.getLatitude());
        values.put(rangerEventColumns[6], rangerEvent.getLongitude());
        values.put(rangerEventColumns[7], rangerEvent.getAltitude());
        values.put(rangerEventColumns[8], rangerEvent.getFee());
        values.put(rangerEventColumns[9], rangerEvent.getNpsRating());
        values.put(rangerEventColumns[10], rangerEvent.getAddress());
        values.put(rangerEventColumns[11], rangerEvent.getContactInformation());
        values.put(rangerEventColumns[12], rangerEvent.getEventType());
        values.put(rangerEventColumns[13], rangerEvent.getTags());
        values.put(rangerEventColumns[14], rangerEvent.getTripPlanningTags());
        values.put(rangerEventColumns[15], rangerEvent.getDisplayOrder());
        values.put(rangerEventColumns[16], DbUtils.dbTime(rangerEvent.getStartAt()));
        values.put(rangerEventColumns[17], DbUtils.dbTime(rangerEvent.getEndAt()));
        values.put(rangerEventColumns[19], DbUtils.dbTime(rangerEvent.getUpdatedAt()));

        database.update("ranger_events", values, "id = ?", new String[] { String.valueOf(id) });
    }

    /**
     * Inserts all data columns, then reads back by _id with relation loading; a failed insert
     * returns null.
     */
    public RangerEvent createRangerEvent(RangerEvent rangerEvent) {
        ContentValues values = new ContentValues();

        values.put(rangerEventColumns[1], rangerEvent.getId());
        values.put(rangerEventColumns[2], rangerEvent.getName());
        values.put(rangerEventColumns[3], rangerEvent.getSummary());
        values.put(rangerEventColumns[4], rangerEvent.getContentDescription());
        values.put(rangerEventColumns[5], rangerEvent.getLatitude());
        values.put(rangerEventColumns[6], rangerEvent.getLongitude());
        values.put(rangerEventColumns[7], rangerEvent.getAltitude());
        values.put(rangerEventColumns[8], rangerEvent.getFee());
        values.put(rangerEventColumns[9], rangerEvent.getNpsRating());
        values.put(rangerEventColumns[10], rangerEvent.getAddress());
        values.put(rangerEventColumns[11], rangerEvent.getContactInformation());
        values.put(rangerEventColumns[12], rangerEvent.getEventType());
        values.put(rangerEventColumns[13], rangerEvent.getTags());
        values.put(rangerEventColumns[14], rangerEvent.getTripPlanningTags());
        values.put(rangerEventColumns[15], rangerEvent.getDisplayOrder());
        values.put(rangerEventColumns[16], DbUtils.dbTime(rangerEvent.getStartAt()));
        values.put(rangerEventColumns[17], DbUtils.dbTime(rangerEvent.getEndAt()));
        values.put(rangerEventColumns[18], DbUtils.dbTime(rangerEvent.getCreatedAt()));
        values.put(rangerEventColumns[19], DbUtils.dbTime(rangerEvent.getUpdatedAt()));

        long insertId = database.insert("ranger_events", null, values);

        Cursor cursor = database.query("ranger_events", rangerEventColumns, "_id = " + insertId, null, null, null, null);
        cursor.moveToFirst();
        RangerEvent r = this.cursorToRangerEvent(cursor);
        cursor.close();

        return r;
    }

    /**
     * Points linked through ranger_event_pois, ordered by POI display_order and built with the
     * lighter relation load.
     */
    public List<PointOfInterest> getRelatedPOIs(RangerEvent rangerEvent) {
        List<PointOfInterest> pois = new ArrayList<PointOfInterest>();

        String query = String.format("SELECT %1$s.* FROM %1$s INNER JOIN %2$s ON %1$s.id = %2$s.poi_id WHERE %2$s.event_id = ? ORDER BY %1$s.display_order ASC",
                "points_of_interest", "ranger_event_pois");

        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(rangerEvent.getId())});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            PointOfInterest p = this.cursorToPOI(cursor, false);
            pois.add(p);
            cursor.moveToNext();
        }
        cursor.close();

        return pois;
    }

    /**
     * Same delete-then-insert sync as bindPoiRelationships, over symbol, image and POI links keyed
     * by event_id. An empty list removes all of that kind of link for the event.
     */
    public void bindRangerEventRelationships(long id, List<Long> relatedPoiIds, List<Long> imageIds, List<Long> symbolIds) {
        String sql = String.format("DELETE FROM %s WHERE event_id = %s AND symbol_id NOT IN (%s);", "ranger_event_symbols", String.valueOf(id), TextUtils.join(",", symbolIds));
        database.execSQL(sql);

        database.beginTransaction();
        try {
            for(Long symbolId : symbolIds) {
                // Checking before insert keeps the link unique, even when an id repeats in
                // symbolIds.
                long count = DatabaseUtils.queryNumEntries(database, "ranger_event_symbols", "event_id = ? AND symbol_id = ?", new String[]{String.valueOf(id), String.valueOf(symbolId)});

                if(count <= 0){
                    ContentValues subValues = new ContentValues();
                    subValues.put("event_id", id);
                    subValues.put("symbol_id", symbolId);
                    database.insert("ranger_event_symbols", null, subValues);
                }
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        // Image links for the event, read back by getImages(RangerEvent).
        sql = String.format("DELETE FROM %s WHERE event_id = %s AND image_id NOT IN (%s);", "ranger_event_images", String.valueOf(id), TextUtils.join(",", imageIds));
        database.execSQL(sql);

        database.beginTransaction();
        try {
            for(Long imageId : imageIds){
                long count = DatabaseUtils.queryNumEntries(database, "ranger_event_images", "event_id = ? AND image_id = ?", new String[] { String.valueOf(id), String.valueOf(imageId) });

                if(count <= 0){
                    ContentValues subValues = new ContentValues();
                    subValues.put("event_id", id);
                    subValues.put("image_id", imageId);
                    database.insert("ranger_event_images", null, subValues);
                }
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        // POI links for the event, read back by getRelatedPOIs(RangerEvent).
        sql = String.format("DELETE FROM %s WHERE event_id = %s AND poi_id NOT IN (%s);", "ranger_event_pois", String.valueOf(id), TextUtils.join(",", relatedPoiIds));
        database.execSQL(sql);

        database.beginTransaction();
        try {
            for(Long poiId : relatedPoiIds){
                long count = DatabaseUtils.queryNumEntries(database, "ranger_event_pois", "event_id = ? AND poi_id = ?", new String[] { String.valueOf(id), String.valueOf(poiId) });

                if(count <= 0){
                    ContentValues subValues = new ContentValues();
                    subValues.put("event_id", id);
                    subValues.put("poi_id", poiId);
                    database.insert("ranger_event_pois", null, subValues);
                }
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

    }

    /**
     * Always attaches the first park and runs lazyLoadRelations, so unlike POIs there is no
     * lighter load. An exception after construction leaves a partly loaded event that is still
     * returned.
     */
    private RangerEvent cursorToRangerEvent(Cursor cursor) {
        RangerEvent r = null;

        try {
            // display_order (15) is passed second and start_at and end_at come before fee,
            // following the RangerEvent constructor.
            r = new RangerEvent(
                    cursor.getLong(1),
                    cursor.getLong(15),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getDouble(5),
                    cursor.getDouble(6),
                    cursor.getDouble(7),
                    DbUtils.getDate(cursor.getLong(16)),
                    DbUtils.getDate(cursor.getLong(17)),
                    cursor.getString(8),
                    cursor.getString(9),
                    cursor.getString(10),
                    cursor.getString(11),
                    cursor.getString(12),
                    cursor.getString(13),
                    cursor.getString(14),
                    DbUtils.getDate(cursor.getLong(18)),
                    DbUtils.getDate(cursor.getLong(19))
            );

            r.setPark(this.getPark());

            r.lazyLoadRelations(this);

        } catch (Exception e) {

        }

        return r;
    }
    /* RangerEvent CRUD ============================================ */

    /* Region CRUD ===================================================== */
    public Region findRegion(long id) {
        // Called for every POI row with its region_id; returns null when no region has that id,
        // which includes the 0 stored for POIs without a region.
        Cursor cursor = database.query("regions", regionColumns, "id = ?", new String[] { String.valueOf(id) }, null, null, null);
        cursor.moveToFirst();
        Region r = this.cursorToRegion(cursor);
        cursor.close();

        return r;
    }

    /**
     * Keep-list prune; an empty list clears regions.
     */
    public void deleteRegions(List<Long> idsToKeep) {
        Long[] idArray = new Long[idsToKeep.size()];
        idsToKeep.toArray(idArray);
        String args = TextUtils.join(", ", idArray);

        String sql = String.format("DELETE FROM %s WHERE id NOT IN (%s);", "regions", args);

        database.execSQL(sql);
    }

    /**
     * Updates name, display_order and updated_at only.
     */
    public void updateRegion(Region region) {
        long id = region.getId();

        ContentValues values = new ContentValues();

        values.put(regionColumns[2], region.getName());
        values.put(regionColumns[3], region.getDisplayOrder());
        values.put(regionColumns[5], DbUtils.dbTime(region.getUpdatedAt()));

        database.update("regions", values, "id = ?", new String[] { String.valueOf(id) });
    }

    /**
     * Inserts and reads back through cursorToRegion; null after a failed insert.
     */
    public Region createRegion(Region region) {
        ContentValues values = new ContentValues();

        values.put(regionColumns[1], region.getId());
        values.put(regionColumns[2], region.getName());
        values.put(regionColumns[3], region.getDisplayOrder());
        values.put(regionColumns[4], DbUtils.dbTime(region.getCreatedAt()));
        values.put(regionColumns[5], DbUtils.dbTime(region.getUpdatedAt()));

        long insertId = database.insert("regions", null, values);

        Cursor cursor = database.query("regions", regionColumns, "_id = " + insertId, null, null, null, null);
        cursor.moveToFirst();
        Region newRegion = this.cursorToRegion(cursor);
        cursor.close();

        return newRegion;
    }

    /**
     * Null on any exception, including an empty cursor from a lookup that found nothing.
     */
    private Region cursorToRegion(Cursor cursor) {
        Region r = null;

        try {
            r = new Region(
                    cursor.getLong(1),
                    cursor.getLong(3),
                    cursor.getString(2),
                    DbUtils.getDate(cursor.getLong(4)),
                    DbUtils.getDate(cursor.getLong(5))
            );
        } catch (Exception e) {

        }

        return r;
    }
    /* Region CRUD ======================================================= */

    /* Route CRUD ====================================================== */
    public Route findRoute(long id) {
        // Called per POI row with route_id; null when no route has that id.
        Cursor cursor = database.query("routes", routeColumns, "id = ?", new String[] { String.valueOf(id) }, null, null, null);
        cursor.moveToFirst();
        Route route = this.cursorToRoute(cursor);
        cursor.close();

        return route;
    }

    public List<Route> getAllRoutes() {
        List<Route> routes = new ArrayList<Route>();

        // Routes come back sorted by display_order ascending.
        Cursor cursor = database.query("routes", routeColumns, null, null, null, null, "display_order ASC");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Route r = this.cursorToRoute(cursor);
            routes.add(r);
            cursor.moveToNext();
        }
        cursor.close();

        return routes;
    }

    /**
     * Counts routes matching the optional selection.
     */
    public long getRoutesCount(final String selection, final String[] selectionArgs) {
        return DatabaseUtils.queryNumEntries(database, "routes", selection, selectionArgs);
    }

    /**
     * Keep-list prune; an empty list clears routes.
     */
    public void deleteRoutes(List<Long> idsToKeep) {
        Long[] idArray = new Long[idsToKeep.size()];
        idsToKeep.toArray(idArray);
        String args = TextUtils.join(", ", idArray);

        String sql = String.format("DELETE FROM %s WHERE id NOT IN (%s);", "routes", args);

        database.execSQL(sql);
    }

    /**
     * Writes display_order, name, description and updated_at.
     */
    public void updateRoute(Route route) {
        long id = route.getId();

        ContentValues values = new ContentValues();

        values.put(routeColumns[2], route.getDisplayOrder());
        values.put(routeColumns[3], route.getName());
        values.put(routeColumns[4], route.getContentDescription());
        values.put(routeColumns[6], DbUtils.dbTime(route.getUpdatedAt()));

        database.update("routes", values, "id = ?", new String[] { String.valueOf(id) });
    }

    /**
     * Inserts and reads back; null after a failed insert.
     */
    public Route createRoute(Route route) {
        ContentValues values = new ContentValues();

        values.put(routeColumns[1], route.getId());
        values.put(routeColumns[2], route.getDisplayOrder());
        values.put(routeColumns[3], route.getName());
        values.put(routeColumns[4], route.getContentDescription());
        values.put(routeColumns[5], DbUtils.dbTime(route.getCreatedAt()));
        values.put(routeColumns[6], DbUtils.dbTime(route.getUpdatedAt()));

        long insertId = database.insert("routes", null, values);

        Cursor cursor = database.query("routes", routeColumns, "_id = " + insertId, null, null, null, null);
        cursor.moveToFirst();
        Route newRoute = this.cursorToRoute(cursor);
        cursor.close();

        return newRoute;
    }

    private Route cursorToRoute(Cursor cursor) {
        Route r = null;

        try {
            // display_order (2) is the second constructor argument, before name (3).
            r = new Route(
                    cursor.getLong(1),
                    cursor.getLong(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    DbUtils.getDate(cursor.getLong(5)),
                    DbUtils.getDate(cursor.getLong(6))
            );
        } catch (Exception e) {

        }

        return r;
    }
    /* Route CRUD ======================================================= */

    /* Stop CRUD ====================================================== */
    public Stop findStop(long id) {
        // Null when no stop has this server id.
        Cursor cursor = database.query("stops", stopColumns, "id = ?", new String[] { String.valueOf(id) }, null, null, null);
        cursor.moveToFirst();
        Stop stop = this.cursorToStop(cursor);
        cursor.close();

        return stop;
    }

    /**
     * Generic filtered query over stops.
     */
    public List<Stop> getStops(final String selection, final String[] selectionArgs, final String groupBy, final String having, final String orderBy) {
        List<Stop> stops = new ArrayList<Stop>();

        Cursor cursor = database.query("stops", stopColumns, selection, selectionArgs, groupBy, having, orderBy);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Stop s = this.cursorToStop(cursor);
            stops.add(s);
            cursor.moveToNext();
        }
        cursor.close();

        return stops;
    }

    /**
     * Scoped to one POI: poiId 4 with keep list [10, 11] gives "DELETE FROM stops WHERE poi_id = 4
     * AND id NOT IN (10, 11);", so other POIs' stops are untouched. A null poiId renders as
     * "poi_id = null", which no row satisfies, so nothing is deleted.
     */
    public void deleteStops(Long poiId, List<Long> idsToKeep) {
        Long[] idArray = new Long[idsToKeep.size()];
        idsToKeep.toArray(idArray);
        String args = TextUtils.join(", ", idArray);

        String sql = String.format("DELETE FROM %s WHERE poi_id = %s AND id NOT IN (%s);", "stops", String.valueOf(poiId), args);

        database.execSQL(sql);
    }

    public void updateStop(Stop stop) {
        long id = stop.getId();

        ContentValues values = new ContentValues();

        // poi_id is written only when a POI is attached; otherwise the stored value is left as it
        // was.
        if(stop.getPointOfInterest() != null) {
            values.put(stopColumns[11], stop.getPointOfInterest().getId());
        }
        values.put(stopColumns[2], stop.getTime());
        values.put(stopColumns[3], DbUtils.dbBoolean(stop.isExpired()));
        values.put(stopColumns[4], DbUtils.dbBoolean(stop.isSunday()));
        values.put(stopColumns[5], DbUtils.dbBoolean(stop.isMonday()));
        values.put(stopColumns[6], DbUtils.dbBoolean(stop.isTuesday()));
        values.put(stopColumns[7], DbUtils.dbBoolean(stop.isWednesday()));
        values.put(stopColumns[8], DbUtils.dbBoolean(stop.isThursday()));
        values.put(stopColumns[9], DbUtils.dbBoolean(stop.isFriday()));
        values.put(stopColumns[10], DbUtils.dbBoolean(stop.isSaturday()));
        values.put(stopColumns[13], DbUtils.dbTime(stop.getUpdatedAt()));

        database.update("stops", values, "id = ?", new String[] { String.valueOf(id) });
    }

    /**
     * Without an attached POI, the new row gets no poi_id value.
     */
    public Stop createStop(Stop stop) {
        ContentValues values = new ContentValues();

        values.put(stopColumns[1], stop.getId());
        if(stop.getPointOfInterest() != null) {
            values.put(stopColumns[11], stop.getPointOfInterest().getId());
        }
        values.put(stopColumns[2], stop.getTime());
        values.put(stopColumns[3], DbUtils.dbBoolean(stop.isExpired()));
        values.put(stopColumns[4], DbUtils.dbBoolean(stop.isSunday()));
        values.put(stopColumns[5], DbUtils.dbBoolean(stop.isMonday()));
        values.put(stopColumns[6], DbUtils.dbBoolean(stop.isTuesday()));
        values.put(stopColumns[7], DbUtils.dbBoolean(stop.isWednesday()));
        values.put(stopColumns[8], DbUtils.dbBoolean(stop.isThursday()));
        values.put(stopColumns[9], DbUtils.dbBoolean(stop.isFriday()));
        values.put(stopColumns[10], DbUtils.dbBoolean(stop.isSaturday()));
        values.put(stopColumns[12], DbUtils.dbTime(stop.getCreatedAt()));
        values.put(stopColumns[13], DbUtils.dbTime(stop.getUpdatedAt()));

        long insertId = database.insert("stops", null, values);

        Cursor cursor = database.query("stops", stopColumns, "_id = " + insertId, null, null, null, null);
        cursor.moveToFirst();
        Stop newStop = this.cursorToStop(cursor);
        cursor.close();

        return newStop;
    }

    private Stop cursorToStop(Cursor cursor) {
        Stop s = null;

        try {
            // The seven day flags are read in Sunday to Saturday order after expired; poi_id is
            // not read, so a Stop built here carries no POI from this row.
            s = new Stop(
                    cursor.getLong(1),
                    cursor.getString(2),
                    DbUtils.getBoolean(cursor.getInt(3)),
                    DbUtils.getBoolean(cursor.getInt(4)),
                    DbUtils.getBoolean(cursor.getInt(5)),
                    DbUtils.getBoolean(cursor.getInt(6)),
                    DbUtils.getBoolean(cursor.getInt(7)),
                    DbUtils.getBoolean(cursor.getInt(8)),
                    DbUtils.getBoolean(cursor.getInt(9)),
                    DbUtils.getBoolean(cursor.getInt(10)),
                    DbUtils.getDate(cursor.getLong(12)),
                    DbUtils.getDate(cursor.getLong(13))
            );
        } catch (Exception e) {

        }

        return s;
    }
    /* Stop CRUD ======================================================= */

    /* Symbol CRUD ===================================================== */
    public List<Symbol> getSymbols(RangerEvent rangerEvent) {
        List<Symbol> symbols = new ArrayList<Symbol>();

        // No ORDER BY, so symbols come back in whatever order SQLite returns the join rows.
        String query = String.format("SELECT %1$s.* FROM %1$s INNER JOIN %2$s ON %1$s.id = %2$s.symbol_id WHERE %2$s.event_id = ?",
                "symbols", "ranger_event_symbols");

        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(rangerEvent.getId())});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Symbol s = this.cursorToSymbol(cursor);
            symbols.add(s);
            cursor.moveToNext();
        }
        cursor.close();

        return symbols;
    }

    /**
     * Null on any exception.
     */
    private Symbol cursorToSymbol(Cursor cursor) {
        Symbol s = null;

        try {
            s = new Symbol(
                    cursor.getLong(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    DbUtils.getDate(cursor.getLong(4)),
                    DbUtils.getDate(cursor.getLong(5))
            );
        } catch (Exception e) {

        }

        return s;
    }
    /* Symbol CRUD ===================================================== */

    /* Tide CRUD ======================================================= */
    public Tide findTide(long id) {
        // Null when no tide has this server id.
        Cursor cursor = database.query("tides", tideColumns, "id = ?", new String[] { String.valueOf(id) }, null, null, null);
        cursor.moveToFirst();
        Tide tide = this.cursorToTide(cursor);
        cursor.close();

        return tide;
    }

    /**
     * Generic filtered query over tides.
     */
    public List<Tide> getTides(final String selection, final String[] selectionArgs, final String groupBy, final String having, final String orderBy) {
        List<Tide> tides = new ArrayList<Tide>();

        Cursor cursor = database.query("tides", tideColumns, selection, selectionArgs, groupBy, having, orderBy);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Tide t = this.cursorToTide(cursor);
            tides.add(t);
            cursor.moveToNext();
        }
        cursor.close();

        return tides;
    }

    public void deleteOldTides(Date olderThan) {
        // Removes tides whose event_on is less than olderThan expressed as Date.getTime epoch
        // milliseconds; the value is bound as a string parameter.
        database.delete("tides", "event_on < ?;", new String[]{String.valueOf(olderThan.getTime())});
    }


    /**
     * Rewrites event date, time, high/low, height and updated_at; poi_id only when a POI is
     * attached.
     */
    public void updateTide(Tide tide) {
        long id = tide.getId();

        ContentValues values = new ContentValues();

        values.put(tideColumns[2], DbUtils.dbTime(tide.getEventOn()));
        values.put(tideColumns[3], tide.getTime());
        values.put(tideColumns[4], tide.getHighlow());
        values.put(tideColumns[5], tide.getHeight());

        if(tide.getPointOfInterest() != null) {
            values.put(tideColumns[6], tide.getPointOfInterest().getId());
        }
        values.put(tideColumns[8], DbUtils.dbTime(tide.getUpdatedAt()));

        database.update("tides", values, "id = ?", new String[] { String.valueOf(id) });
    }

    /**
     * Inserts and reads back; null after a failed insert.
     */
    public Tide createTide(Tide tide) {
        ContentValues values = new ContentValues();

        values.put(tideColumns[1], tide.getId());
        values.put(tideColumns[2], DbUtils.dbTime(tide.getEventOn()));
        values.put(tideColumns[3], tide.getTime());
        values.put(tideColumns[4], tide.getHighlow());
        values.put(tideColumns[5], tide.getHeight());
        if(tide.getPointOfInterest() != null) {
            values.put(tideColumns[6], tide.getPointOfInterest().getId());
        }
        values.put(tideColumns[7], DbUtils.dbTime(tide.getCreatedAt()));
        values.put(tideColumns[8], DbUtils.dbTime(tide.getUpdatedAt()));

        long insertId = database.insert("tides", null, values);

        Cursor cursor = database.query("tides", tideColumns, "_id = " + insertId, null, null, null, null);
        cursor.moveToFirst();
        Tide newTide = this.cursorToTide(cursor);
        cursor.close();

        return newTide;
    }

    private Tide cursorToTide(Cursor cursor) {
        Tide t = null;

        try {
            // high_low and height are read as strings, and poi_id (6) is skipped, so the Tide
            // built here carries no POI from this row.
            t = new Tide(
                    cursor.getLong(1),
                    DbUtils.getDate(cursor.getLong(2)),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getString(5),
                    DbUtils.getDate(cursor.getLong(7)),
                    DbUtils.getDate(cursor.getLong(8))
            );
        } catch (Exception e) {

        }

        return t;
    }
    /* Tide CRUD ======================================================= */

    /* Misc Queries ==================================================== */
    public List<Item> search(String term) {
        // Collects matches from three sources into a HashSet, so repeated hits merge only as far
        // as Item's equals and hashCode treat them as equal.
        Set<Item> results = new HashSet<Item>();

        // Wraps the term for a substring LIKE; term "falls" becomes "%falls%", and SQLite's LIKE
        // ignores ASCII case by default.
        String s = "%" + term + "%";

        // A content area whose name matches contributes every POI linked to it, even when the
        // POI's own text does not match.
        List<ContentArea> contentAreas = this.getContentAreas("name LIKE ?", new String[]{s}, null, null, null);

        for (ContentArea ca : contentAreas) {
            ca.lazyLoadRelations(this);
            for (PointOfInterest poi : ca.getPointsOfInterest()) {
                results.add(new Item(poi));
            }
        }

        String[] selectionArgs = new String[]{s, s, s};

        // Only the id column is selected, so these results become lightweight Items rather than
        // fully built POIs.
        Cursor cursor = database.query("points_of_interest", new String[]{"id"}, "name LIKE ? OR summary LIKE ? OR tags LIKE ?", selectionArgs, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            results.add(new Item(cursor.getLong(0), PointOfInterest.class.toString()));
            cursor.moveToNext();
        }
        cursor.close();

        // The first argument is the current time in DbUtils.dbTime form, compared against end_at;
        // the other three are the wildcard term.
        String[] selectionArgs1 = new String[]{String.valueOf(DbUtils.dbTime(new Date())), s, s, s};

        // Only events ending after now are included, so past events never appear in search
        // results.
        cursor = database.query("ranger_events", new String[]{"id"}, "(end_at > ?) AND (name LIKE ? OR summary LIKE ? OR tags LIKE ?)", selectionArgs1, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            results.add(new Item(cursor.getLong(0), RangerEvent.class.toString()));
            cursor.moveToNext();
        }
        cursor.close();

        List<Item> items = new ArrayList<Item>(results);
        // The order is shuffled on every call, so identical searches return the same items in
        // different orders.
        Collections.shuffle(items);

        return items;
    }
    /* Misc Queries ==================================================== */

    public static int getImageSize() {
        // Returns the index stored by the most recent constructor: 0 for small, 1 for xlarge, 2
        // otherwise, or 2 if none has run.
        return imageSize;
    }
}
