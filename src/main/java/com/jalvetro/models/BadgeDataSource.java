/*
 * Stores badges, the items they were earned for, and accomplishments linking an item, a badge and
 * a park in a SQLite database reached through a shared helper. It also holds static helpers that
 * turn point totals into ranger levels, colors and backgrounds. open must run before any query,
 * since every non-static method uses the database handle it sets, and close hands the connection
 * back to the helper. The addAccomplishment methods drive the main path: find or create the item,
 * find or create a matching badge, then insert or update the accomplishment row. Rows become
 * objects through cursorTo helpers that return null when the cursor has no current row, which is
 * how the find methods report no match.
 */
package com.jalvetro.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.jalvetro.R;
import com.jalvetro.helpers.BadgesDbHelper;
import com.jalvetro.helpers.DbUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class BadgeDataSource {
	
	public static final String TAG = BadgeDataSource.class.toString();
	/**
	 * Null until open is called; every query below goes through this handle.
	 */
	private SQLiteDatabase database;
	private BadgesDbHelper dbHelper;
	/**
	 * Filled once in the constructor from the content database; stays 0 when no park is found or
	 * the lookup throws.
	 */
	private long parkId = 0;
	
	/**
	 * Column order here fixes the indexes read in cursorToItem: 0 is the row id, 1 the item's own
	 * id, 2 its class string.
	 */
	public static final String[] itemColumns = { "_id", "item_id", "item_class" };
	public static final String[] badgeColumns = { "_id", "criteria", "points", "category", "badge_text", "image", "overlay" };
	/**
	 * Index order matters to cursorToAccomplishment and getAccomplishments: badge_id is read at 4
	 * and item_id at 5, the reverse of the constructor's argument order.
	 */
	public static final String[] accomplishmentColumns = { "_id", "points_earned", "category", "park_id", "badge_id", "item_id", "created_at", "updated_at" };

	public BadgeDataSource(Context context) {
		dbHelper = BadgesDbHelper.sharedInstance(context);
		
		// A second data source is opened only to read the park and is closed again before the
		// constructor returns.
		ContentDataSource contentDataSource = new ContentDataSource(context);
		contentDataSource.open();
		Park park = null;
		try {
			park = contentDataSource.getPark();
		} catch (SQLiteException e) {
			Log.w(TAG, "error trying to get park");
		}
		if (park != null) {
			parkId = park.getId();
		}
		contentDataSource.close();
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.closeIfNeeded(dbHelper.getClass().toString());
	}
	
	/*
	 * BEGIN Item queries
	 */
	
	public Item findItem(long id) {
		// When no row matches, moveToFirst returns false and cursorToItem yields null instead of
		// throwing.
		Cursor cursor = database.query("items", itemColumns, "_id = ?", new String[] { String.valueOf(id) }, null, null, null);
		cursor.moveToFirst();
		Item item = cursorToItem(cursor);
		cursor.close();
		return item;
	}

	public Item findItem(long itemId, String klass) {
		// Items are keyed on the pair of external id and class string; if several rows match, only
		// the first is returned.
		Cursor cursor = database.query("items", itemColumns, "item_id = ? AND item_class = ?", new String[] { String.valueOf(itemId), klass }, null, null, null);
		cursor.moveToFirst();
		Item item = cursorToItem(cursor);
		cursor.close();
		return item;
	}
	
	public Item createItem(Item item) {
		ContentValues values = new ContentValues();
		values.put("item_id", item.getItemId());
		values.put("item_class", item.getItemClass());
		// insert returns the new row id, or -1 on failure; reading the row back gives the caller
		// an Item carrying its database _id, or null after a failed insert.
		long insertId = database.insert("items", null, values);
		Cursor cursor = database.query("items", itemColumns, "_id = " + insertId, null, null, null, null);
		cursor.moveToFirst();
		Item newItem = cursorToItem(cursor);
		cursor.close();
		return newItem;
	}

	private Item cursorToItem(Cursor cursor) {
		Item item = null;
		try {
			// Reading from a cursor with no current row throws; the catch turns that into a null
			// result for every finder.
			item = new Item(cursor.getLong(0), cursor.getLong(1), cursor.getString(2));
		} catch (Exception e) {
			
		}
		return item;
	}
	
	/*
	 * BEGIN Badge methods
	 */

	public Badge findBadge(long id) {
		return findBadge("_id = ?", new String[] { String.valueOf(id) });
	}
	
	/**
	 * selection uses ? placeholders bound in order from selectionArgs; only the first matching row
	 * is turned into a Badge.
	 */
	public Badge findBadge(String selection, String[] selectionArgs) {
		Cursor cursor = database.query("badges", badgeColumns, selection, selectionArgs, null, null, null);
		cursor.moveToFirst();
		Badge badge = cursorToBadge(cursor);
		cursor.close();
		return badge;
	}
	
	public Badge findBadge(String category, String image, String text, int points) {
		return findBadge("category = ? AND image = ? AND badge_text = ? AND points = ?", new String[] { category, image, text, String.valueOf(points) });
	}

	public Badge createBadge(Badge badge) {
		ContentValues values = new ContentValues();
		values.put("criteria", badge.getCriteria());
		values.put("points", badge.getPoints());
		values.put("category", badge.getCategory());
		values.put("badge_text", badge.getText());
		values.put("image", badge.getImage());
		values.put("overlay", badge.getOverlay());
		long insertId = database.insert("badges", null, values);
		Cursor cursor = database.query("badges", badgeColumns, "_id = " + insertId, null, null, null, null);
		cursor.moveToFirst();
		Badge newBadge = cursorToBadge(cursor);
		cursor.close();
		return newBadge;
	}
	
	private Badge cursorToBadge(Cursor cursor) {
		Badge badge = null;
		try {
			// Arguments follow badgeColumns order: id, criteria, points, category, badge_text,
			// image, overlay.
			badge = new Badge(cursor.getLong(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6));
		} catch (Exception e) {
			
		}
		return badge;
	}
	
	/*
	 * BEGIN Accomplishment methods
	 */
	
	public Accomplishment findAccomplishment(Item item, Badge badge, String category, long parkId) {
		return findAccomplishment("item_id = ? AND badge_id = ? AND category = ? AND park_id = ?", new String[] { String.valueOf(item.getId()), String.valueOf(badge.getId()), category, String.valueOf(parkId) });
	}
	
	public Accomplishment findAccomplishment(String selection, String[] selectionArgs) {
		Cursor cursor = database.query("accomplishments", accomplishmentColumns, selection, selectionArgs, null, null, null);
		cursor.moveToFirst();
		Accomplishment a = cursorToAccomplishment(cursor);
		cursor.close();
		return a;
	}
	
	public List<Accomplishment> getAllAccomplishments() {
		// The condition _id >= 0 matches every row with a non-negative id, so this returns the
		// whole table.
		return getAccomplishments("_id >= ?", new String[] { String.valueOf(0) }, null, null, null);
	}
	
	public List<Accomplishment> getAccomplishments(String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy) {
		return getAccomplishments(selection, selectionArgs, groupBy, having, orderBy, null);
	}
	
	public List<Accomplishment> getAccomplishments(String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		List<Accomplishment> accomplishments = new ArrayList<Accomplishment>();
		Cursor cursor = database.query("accomplishments", accomplishmentColumns, selection, selectionArgs, groupBy, having, orderBy, limit);
		// On an empty result moveToFirst leaves the cursor after the last row, so the loop does
		// not run and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Accomplishment a = cursorToAccomplishment(cursor);
			// Column 4 is badge_id; the badge is loaded again here and set on the object,
			// replacing the one cursorToAccomplishment attached.
			a.setBadge(findBadge(cursor.getLong(4)));
			accomplishments.add(a);
			cursor.moveToNext();
		}
		cursor.close();
		return accomplishments;
	}

	public Accomplishment addAccomplishment(RangerEvent rangerEvent, boolean verified) {
		// The item is looked up by the event's id plus its class-name string, and created on first
		// use so later visits reuse the same row.
		Item item = findItem(rangerEvent.getId(), rangerEvent.getClass().toString());
		if (item == null) {
			Item tmpItem = new Item(rangerEvent);
			item = createItem(tmpItem);
		}

		Badge badge;
		String badgeImage = randomBadge();
		if (verified) {
			// Any visited image matches through LIKE, so once one visited badge with these values
			// exists it is reused whatever number the random image carries; for example a new pick
			// of badge_visited_7 still returns an existing badge_visited_3 row.
			if (badgeImage.startsWith("badge_visited")) {
				badge = findBadge("image LIKE ? AND overlay = ? AND badge_text = ? AND points = ?", new String[] { "badge_visited%", "overlay_check", "", String.valueOf(50) });
			} else {
				badge = findBadge("image = ? AND overlay = ? AND badge_text = ? AND points = ?", new String[] { badgeImage, "overlay_check", "", String.valueOf(50) });
			}
			
			// Only when no badge matches is one created, with the image picked above; verified
			// badges carry the check overlay and 50 points.
			if (badge == null) {
				Badge tmpBadge = new Badge(50, null, "", badgeImage, "overlay_check");
				badge = createBadge(tmpBadge);
			}
		} else {
			// Unverified lookups do not filter on overlay and require 2 points, so they never
			// match a 50-point verified badge.
			if (badgeImage.startsWith("badge_visited")) {
				badge = findBadge("image LIKE ? AND badge_text = ? AND points = ?", new String[] { "badge_visited%", "", String.valueOf(2) });
			} else {
				badge = findBadge("image = ? AND badge_text = ? AND points = ?", new String[] { badgeImage, "", String.valueOf(2) });
			}
			if (badge == null) {
				Badge tmpBadge = new Badge(2, null, "", badgeImage, null);
				badge = createBadge(tmpBadge);
			}
		}
		
		// The lookup ignores category, so one accomplishment exists per item, badge and park.
		Accomplishment accomplishment = findAccomplishment("item_id = ? AND badge_id = ? AND park_id = ?", new String[] { String.valueOf(item.getId()), String.valueOf(badge.getId()), String.valueOf(rangerEvent.getPark().getId()) });
		if (accomplishment == null) {
			// Id 0 is a placeholder; the insert assigns the real id, which the read-back object
			// carries.
			Accomplishment tmpAccomplishment = new Accomplishment(0, verified ? 50 : 2, null, rangerEvent.getPark().getId(), item, badge, new Date(), new Date());
			accomplishment = createAccomplishment(tmpAccomplishment);
		} else {
			accomplishment.setPointsEarned(verified ? 50 : 2);
			updateAccomplishment(accomplishment);
		}
		// Only the returned object gets an item built from the event; the stored row keeps the
		// item_id written earlier.
		accomplishment.setItem(new Item(rangerEvent));
		return accomplishment;
	}
	
	public Accomplishment addAccomplishment(PointOfInterest poi, String text, boolean verified) {
		Item item = findItem(poi.getId(), poi.getClass().toString());
		if (item == null) {
			Item tmpItem = new Item(poi);
			item = createItem(tmpItem);
		}
		
		Badge badge;
		// Quest locations may get the quest image for text 2016; others get a random visited
		// image.
		String badgeImage = getBadgeImage(poi, text);
		if (verified) {
			if (badgeImage.startsWith("badge_visited")) {
				// The badge text is part of every lookup, so each distinct text gets its own badge
				// row.
				badge = findBadge("image LIKE ? AND overlay = ? AND badge_text = ? AND points = ?", new String[] { "badge_visited%", "overlay_check", text, String.valueOf(50) });
			} else {
				badge = findBadge("image = ? AND overlay = ? AND badge_text = ? AND points = ?", new String[] { badgeImage, "overlay_check", text, String.valueOf(50) });
			}
			if (badge == null) {
				Badge tmpBadge = new Badge(50, null, text, badgeImage, "overlay_check");
				badge = createBadge(tmpBadge);
			}
		} else {
			if (badgeImage.startsWith("badge_visited")) {
				badge = findBadge("image LIKE ? AND badge_text = ? AND points = ?", new String[] { "badge_visited%", text, String.valueOf(2) });
			} else {
				badge = findBadge("image = ? AND badge_text = ? AND points = ?", new String[] { badgeImage, text, String.valueOf(2) });
			}
			if (badge == null) {
				Badge tmpBadge = new Badge(2, null, text, badgeImage, null);
				badge = createBadge(tmpBadge);
			}
		}
		
		Accomplishment accomplishment = findAccomplishment("item_id = ? AND badge_id = ? AND park_id = ?", new String[] { String.valueOf(item.getId()), String.valueOf(badge.getId()), String.valueOf(poi.getPark().getId()) });
		if (accomplishment == null) {
			Accomplishment tmpAccomplishment = new Accomplishment(0, verified ? 50 : 2, null, poi.getPark().getId(), item, badge, new Date(), new Date());
			accomplishment = createAccomplishment(tmpAccomplishment);
		} else {
			accomplishment.setPointsEarned(verified ? 50 : 2);
			updateAccomplishment(accomplishment);
		}
		accomplishment.setItem(new Item(poi));
		return accomplishment;
	}
	
	public boolean addHundredMileChallengeAccomplishment(String text, long parkId) {
		boolean newAccomplishment = false;
		
		// A sentinel item with id -1 and empty class stands for the challenge itself, since it has
		// no real place or event.
		Item item = findItem(-1, "");
		if (item == null) {
			Item tmpItem = new Item(-1, "");
			item = createItem(tmpItem);
		}
		
		String badgeImage = "badge_acadia_centennial";
		// Challenge badges are worth 0 points, so they add nothing to score totals; one badge
		// exists per distinct text.
		Badge badge = findBadge("image = ? AND badge_text = ? AND points = ?", new String[] { badgeImage, text, String.valueOf(0) });
		if (badge == null) {
			Badge tmpBadge = new Badge(0, null, text, badgeImage, null);
			badge = createBadge(tmpBadge);
		}
		
		// The category filter keeps challenge rows apart from visit rows that might share item,
		// badge and park.
		Accomplishment accomplishment = findAccomplishment("item_id = ? AND badge_id = ? AND park_id = ? AND category = ?", new String[] { String.valueOf(item.getId()), String.valueOf(badge.getId()), String.valueOf(parkId), "challenge" });
		if (accomplishment == null) {
			Accomplishment tmpAccomplishment = new Accomplishment(0, 0, "challenge", parkId, item, badge, new Date(), new Date());
			Accomplishment acc = createAccomplishment(tmpAccomplishment);
			// True only when a row was newly inserted and read back; an insert failure leaves the
			// result false.
			if (acc != null) {
				newAccomplishment = true;
			}
		} else {
			newAccomplishment = false;
			// A repeat earn rewrites the row with 0 points and returns false, so callers can tell
			// first-time completions apart.
			accomplishment.setPointsEarned(0);
			updateAccomplishment(accomplishment);
		}
		return newAccomplishment;
	}

	public void updateAccomplishment(Accomplishment accomplishment) {
		long id = accomplishment.getId();
		ContentValues values = new ContentValues();
		values.put("points_earned", accomplishment.getPointsEarned());
		values.put("category", accomplishment.getCategory());
		values.put("park_id", accomplishment.getParkId());
		// A null badge or item leaves that column untouched on update, and unset on insert.
		if (accomplishment.getBadge() != null) {
			values.put("badge_id", accomplishment.getBadge().getId());
		}
		if (accomplishment.getItem() != null) {
			values.put("item_id", accomplishment.getItem().getId());
		}
		// updated_at comes from the object, so the stored time changes only if the caller changed
		// it first.
		values.put("updated_at", DbUtils.dbTime(accomplishment.getUpdatedAt()));
		database.update("accomplishments", values, "_id = ?", new String[] { String.valueOf(id) });
	}

	public Accomplishment createAccomplishment(Accomplishment accomplishment) {
		ContentValues values = new ContentValues();
		values.put("points_earned", accomplishment.getPointsEarned());
		values.put("category", accomplishment.getCategory());
		values.put("park_id", accomplishment.getParkId());
		if (accomplishment.getBadge() != null) {
			values.put("badge_id", accomplishment.getBadge().getId());
		}
		if (accomplishment.getItem() != null) {
			values.put("item_id", accomplishment.getItem().getId());
		}
		values.put("created_at", DbUtils.dbTime(accomplishment.getCreatedAt()));
		values.put("updated_at", DbUtils.dbTime(accomplishment.getUpdatedAt()));
		long insertId = database.insert("accomplishments", null, values);
		// Re-reading by the insert id returns the row as stored; after a failed insert the id is
		// -1, nothing matches, and null is returned.
		Cursor cursor = database.query("accomplishments", accomplishmentColumns, "_id = " + insertId, null, null, null, null);
		cursor.moveToFirst();
		Accomplishment a = cursorToAccomplishment(cursor);
		cursor.close();
		return a;
	}

	private Accomplishment cursorToAccomplishment(Cursor cursor) {
		Accomplishment accomplishment = null;
		try {
			// Each row costs two more queries, one for the item at column 5 and one for the badge
			// at column 4; timestamps are stored as longs and converted back to Date.
			accomplishment = new Accomplishment(cursor.getLong(0),
					cursor.getInt(1),
					cursor.getString(2),
					cursor.getLong(3),
					findItem(cursor.getLong(5)),
					findBadge(cursor.getLong(4)),
					DbUtils.getDate(cursor.getLong(6)),
					DbUtils.getDate(cursor.getLong(7)));
		} catch (Exception e) {
			
		}
		
		return accomplishment;
	}
	
	/*
	 * Helper/Utility Methods
	 */
	
	public static int getLevelColorInt(Context context, String level) {
		// The visitor color is the fallback for any level that matches no ranger string, null
		// included, since equalsIgnoreCase(null) is false.
		int colorInt = ContextCompat.getColor(context, R.color.ranger_level_visitor);
		// Comparison is against localized resource strings and ignores case, so level must be a
		// name produced from the same resources, such as by levelFromScore.
		if (context.getString(R.string.ranger_level_super_ranger).equalsIgnoreCase(level)) {
			colorInt = ContextCompat.getColor(context, R.color.ranger_level_super_ranger);
		} else if (context.getString(R.string.ranger_level_master_ranger).equalsIgnoreCase(level)) {
			colorInt = ContextCompat.getColor(context, R.color.ranger_level_master_ranger);
		} else if (context.getString(R.string.ranger_level_fellow_ranger).equalsIgnoreCase(level)) {
			colorInt = ContextCompat.getColor(context, R.color.ranger_level_fellow_ranger);
		} else if (context.getString(R.string.ranger_level_senior_ranger).equalsIgnoreCase(level)) {
			colorInt = ContextCompat.getColor(context, R.color.ranger_level_senior_ranger);
		} else if (context.getString(R.string.ranger_level_junior_ranger).equalsIgnoreCase(level)) {
			colorInt = ContextCompat.getColor(context, R.color.ranger_level_junior_ranger);
		} else if (context.getString(R.string.ranger_level_explorer).equalsIgnoreCase(level)) {
			colorInt = ContextCompat.getColor(context, R.color.ranger_level_explorer);
		}
		return colorInt;
	}
	
	public static Drawable getLevelColorBackgroundShape(Context context, String level) {
		Drawable shape = ContextCompat.getDrawable(context, R.drawable.shape_ranger_level_background_visitor);
		if (context.getString(R.string.ranger_level_super_ranger).equalsIgnoreCase(level)) {
			shape = ContextCompat.getDrawable(context, R.drawable.shape_ranger_level_background_super_ranger);
		} else if (context.getString(R.string.ranger_level_master_ranger).equalsIgnoreCase(level)) {
			shape = ContextCompat.getDrawable(context, R.drawable.shape_ranger_level_background_master_ranger);
		} else if (context.getString(R.string.ranger_level_fellow_ranger).equalsIgnoreCase(level)) {
			shape = ContextCompat.getDrawable(context, R.drawable.shape_ranger_level_background_fellow_ranger);
		} else if (context.getString(R.string.ranger_level_senior_ranger).equalsIgnoreCase(level)) {
			shape = ContextCompat.getDrawable(context, R.drawable.shape_ranger_level_background_senior_ranger);
		} else if (context.getString(R.string.ranger_level_junior_ranger).equalsIgnoreCase(level)) {
			shape = ContextCompat.getDrawable(context, R.drawable.shape_ranger_level_background_junior_ranger);
		} else if (context.getString(R.string.ranger_level_explorer).equalsIgnoreCase(level)) {
			shape = ContextCompat.getDrawable(context, R.drawable.shape_ranger_level_background_explorer);
		}
		return shape;
	}
	
	/**
	 * Sums miles for verified accomplishments: only rows with at least 50 points, a badge text of
	 * 2016 and a point-of-interest item count.
	 */
	public int hundredMileChallengeScore(HashMap<Double, Double> hundredMileChallengeMap) {
		int miles = 0;
		List<Accomplishment> accomplishments = getAccomplishments("points_earned >= ?", new String[] { String.valueOf(50) }, null, null, "_id DESC");
		for (Accomplishment accomplishment : accomplishments) {
			if (accomplishment.getItem() != null && accomplishment.getBadge() != null) {
				if ("2016".equalsIgnoreCase(accomplishment.getBadge().getText())) {
					if (accomplishment.getItem().isPointOfInterest()) {
						// The map is keyed by the item's own id widened to double, so an item id
						// of 34 looks up key 34.0; ids absent from the map add nothing.
						Double increment = hundredMileChallengeMap.get((double) accomplishment.getItem().getItemId());
						if (increment != null) {
							// intValue truncates each increment, so 2.7 miles adds 2.
							miles += increment.intValue();
						}
					}
				}
			}
		}
		return miles;
	}
	
	public static String levelFromScore(Context context, long pointsEarned) {
		String level = context.getString(R.string.ranger_level_visitor);
		
		// Thresholds are checked from the highest down; for example 999 points is a junior ranger
		// and 1000 is a senior ranger. Anything below 250, negatives included, is an explorer.
		if (pointsEarned >= 50000) {
			level = context.getString(R.string.ranger_level_super_ranger);
		} else if (pointsEarned >= 10000) {
			level = context.getString(R.string.ranger_level_master_ranger);
		} else if (pointsEarned >= 5000) {
			level = context.getString(R.string.ranger_level_fellow_ranger);
		} else if (pointsEarned >= 1000) {
			level = context.getString(R.string.ranger_level_senior_ranger);
		} else if (pointsEarned >= 250) {
			level = context.getString(R.string.ranger_level_junior_ranger);
		} else{
			level = context.getString(R.string.ranger_level_explorer);
		}
		
		return level;
	}
	
	public static long nextScore(long pointsEarned) {
		long nextScore = 0;
		
		// Each later test overrides the earlier one, so the last threshold reached wins; for
		// example 1200 gives 5000. Scores of 10000 or more all return 50000, and negatives return
		// 0.
		if (pointsEarned >= 0) {
			nextScore = 250;
		}
		if (pointsEarned >= 250) {
			nextScore = 1000;
		}
		if (pointsEarned >= 1000) {
			nextScore = 5000;
		}
		if (pointsEarned >= 5000) {
			nextScore = 10000;
		}
		if (pointsEarned >= 10000) {
			nextScore = 50000;
		}
		if (pointsEarned < 0) {
			nextScore = 0;
		}
		
		return nextScore;
	}

	public static String getBadgeImage(PointOfInterest poi, String text) {
		String badge;
		
		// Quest locations get the quest badge for "2016"; anything else falls through to a random badge
		switch ((int) poi.getId()) {
			// Cases have no break outside their if, so a quest id with other text, such as 8 with
			// 2015, falls through every later case, each test failing the same way, until default.
			case 8:
				if ("2016".equalsIgnoreCase(text)) {
					badge = "badge_acadia_quest";
					break;
				}
			case 13:
				if ("2016".equalsIgnoreCase(text)) {
					badge = "badge_acadia_quest";
					break;
				}
			case 22:
				if ("2016".equalsIgnoreCase(text)) {
					badge = "badge_acadia_quest";
					break;
				}
			case 32:
				if ("2016".equalsIgnoreCase(text)) {
					badge = "badge_acadia_quest";
					break;
				}
			case 34:
				if ("2016".equalsIgnoreCase(text)) {
					badge = "badge_acadia_quest";
					break;
				}
			case 47:
				if ("2016".equalsIgnoreCase(text)) {
					badge = "badge_acadia_quest";
					break;
				}
			case 58:
				if ("2016".equalsIgnoreCase(text)) {
					badge = "badge_acadia_quest";
					break;
				}
			case 115:
				if ("2016".equalsIgnoreCase(text)) {
					badge = "badge_acadia_quest";
					break;
				}
			case 142:
				if ("2016".equalsIgnoreCase(text)) {
					badge = "badge_acadia_quest";
					break;
				}
			case 316:
				if ("2016".equalsIgnoreCase(text)) {
					badge = "badge_acadia_quest";
					break;
				}
			case 318:
				if ("2016".equalsIgnoreCase(text)) {
					badge = "badge_acadia_quest";
					break;
				}
			case 322:
				if ("2016".equalsIgnoreCase(text)) {
					badge = "badge_acadia_quest";
					break;
				}
			case 319:
				if ("2016".equalsIgnoreCase(text)) {
					badge = "badge_acadia_quest";
					break;
				}
			case 339:
				if ("2016".equalsIgnoreCase(text)) {
					badge = "badge_acadia_quest";
					break;
				}
			case 341:
				if ("2016".equalsIgnoreCase(text)) {
					badge = "badge_acadia_quest";
					break;
				}
			case 357:
				if ("2016".equalsIgnoreCase(text)) {
					badge = "badge_acadia_quest";
					break;
				}
			case 370:
				if ("2016".equalsIgnoreCase(text)) {
					badge = "badge_acadia_quest";
					break;
				}
			case 371:
				if ("2016".equalsIgnoreCase(text)) {
					badge = "badge_acadia_quest";
					break;
				}
			case 389:
				if ("2016".equalsIgnoreCase(text)) {
					badge = "badge_acadia_quest";
					break;
				}
			case 392:
				if ("2016".equalsIgnoreCase(text)) {
					badge = "badge_acadia_quest";
					break;
				}
			case 2780:
				if ("2016".equalsIgnoreCase(text)) {
					badge = "badge_acadia_quest";
					break;
				}
			case 5264:
				if ("2016".equalsIgnoreCase(text)) {
					badge = "badge_acadia_quest";
					break;
				}
			case 5823:
				if ("2016".equalsIgnoreCase(text)) {
					badge = "badge_acadia_quest";
					break;
				}
			case 5828:
				if ("2016".equalsIgnoreCase(text)) {
					badge = "badge_acadia_quest";
					break;
				}
			case 8838:
				if ("2016".equalsIgnoreCase(text)) {
					badge = "badge_acadia_quest";
					break;
				}
			case 8844:
				if ("2016".equalsIgnoreCase(text)) {
					badge = "badge_acadia_quest";
					break;
				}
			case 9038:
				if ("2016".equalsIgnoreCase(text)) {
					badge = "badge_acadia_quest";
					break;
				}
			case 9039:
				if ("2016".equalsIgnoreCase(text)) {
					badge = "badge_acadia_quest";
					break;
				}
			case 9240:
				if ("2016".equalsIgnoreCase(text)) {
					badge = "badge_acadia_quest";
					break;
				}
			case 9241:
				if ("2016".equalsIgnoreCase(text)) {
					badge = "badge_acadia_quest";
					break;
				}
			case 9277:
				if ("2016".equalsIgnoreCase(text)) {
					badge = "badge_acadia_quest";
					break;
				}
			case 9309:
				if ("2016".equalsIgnoreCase(text)) {
					badge = "badge_acadia_quest";
					break;
				}
			case 9314:
				if ("2016".equalsIgnoreCase(text)) {
					badge = "badge_acadia_quest";
					break;
				}
			case 9321:
				if ("2016".equalsIgnoreCase(text)) {
					badge = "badge_acadia_quest";
					break;
				}
			case 9323:
				if ("2016".equalsIgnoreCase(text)) {
					badge = "badge_acadia_quest";
					break;
				}
			case 9324:
				if ("2016".equalsIgnoreCase(text)) {
					badge = "badge_acadia_quest";
					break;
				}
			case 9326:
				if ("2016".equalsIgnoreCase(text)) {
					badge = "badge_acadia_quest";
					break;
				}
			default:
				badge = randomBadge();
				break;
		}
		
		return badge;
	}

	public static String randomBadge() {
		int maxValue = 10;
		Random rand = new Random();
		// nextInt(10) gives 0 to 9, so randValue runs from 1 to 10 and names badge_visited_1
		// through badge_visited_10.
		int randValue = rand.nextInt(maxValue) + 1;
		String badge;
		if (randValue == 0) {
			badge = "badge_visited";
		} else {
			badge = "badge_visited_" + randValue;
		}
		return badge;
	}
}
