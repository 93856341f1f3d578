/*
 * Keeps bookmarked items, each an external id paired with a class string, in their own SQLite
 * database reached through a shared helper. open must be called before any query, since every
 * query uses the handle it sets, and close returns the connection to the helper. Rows become Item
 * objects through cursorToItem, which returns null when the cursor has no current row.
 */
package com.jalvetro.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.jalvetro.helpers.BookmarksDbHelper;

import java.util.ArrayList;
import java.util.List;

public class BookmarkDataSource {
	
	public static final String TAG = BookmarkDataSource.class.toString();
	private SQLiteDatabase database;
	private BookmarksDbHelper dbHelper;
	
	public static final String[] itemColumns = { "_id", "item_id", "item_class" };

	public BookmarkDataSource(Context context) {
		dbHelper = BookmarksDbHelper.sharedInstance(context);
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
	
	public Item findItem(long itemId, String klass) {
		// If no row matches the id and class pair, null is returned; with duplicates, only the
		// first row is used.
		Cursor cursor = database.query("items", itemColumns, "item_id = ? AND item_class = ?", new String[] { String.valueOf(itemId), klass }, null, null, null);
		cursor.moveToFirst();
		Item item = cursorToItem(cursor);
		cursor.close();
		return item;
	}
	
	public List<Item> getAllItems() {
		return getItems(null, null, null, null, null);
	}
	
	public List<Item> getItems(String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy) {
		return getItems(selection, selectionArgs, groupBy, having, orderBy, null);
	}
	
	/**
	 * Passing null for every argument returns all rows; an empty result gives an empty list, since
	 * the loop never runs.
	 */
	public List<Item> getItems(String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		List<Item> items = new ArrayList<Item>();
		Cursor cursor = database.query("items", itemColumns, selection, selectionArgs, groupBy, having, orderBy, limit);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Item item = cursorToItem(cursor);
			items.add(item);
			cursor.moveToNext();
		}
		cursor.close();
		return items;
	}
	
	public Item createItem(Item item) {
		ContentValues values = new ContentValues();
		values.put("item_id", item.getItemId());
		values.put("item_class", item.getItemClass());
		// The new row is read back by its insert id so the returned Item carries its _id; a failed
		// insert returns -1, matches nothing, and yields null.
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
			// A cursor with no current row throws here, and the catch turns that into a null
			// result.
			item = new Item(cursor.getLong(0), cursor.getLong(1), cursor.getString(2));
		} catch (Exception e) {
			
		}
		return item;
	}
}
