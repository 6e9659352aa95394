/*
 * Routes each uri through sMatcher: "message" reads and writes the table directly, and "sessions"
 * builds a raw SELECT that keeps one row per who_jid. Inserts, updates and deletes take only the
 * message uri. DbHelper creates message.db on first use, and onCreate only builds the helper.
 */
package com.fenmevio.qh.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * The chat messages kept on the phone (table message). Selections are free SQL; a sort order is
 * put after ORDER BY as given, so callers may end it with "limit N offset M". Every write tells
 * the observers of MESSAGE_URI. MESSAGE_SESSIONS_URI lists the latest row per who_jid among the
 * rows the selection picks (the callers select the rows of the current user).
 */
public class MessageProvider extends ContentProvider {

	public static final String AUTHORITY = "com.fenmevio.qh.provider.MessageProvider";
	public static final Uri MESSAGE_URI = Uri.parse("content://" + AUTHORITY + "/message");
	public static final Uri MESSAGE_SESSIONS_URI = Uri.parse("content://" + AUTHORITY + "/sessions");

	private static final String TABLE = "message";
	private static final int MESSAGE = 1;
	private static final int SESSIONS = 2;
	/**
	 * Maps the two paths to MESSAGE and SESSIONS; any other uri is NO_MATCH and throws.
	 */
	private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		sMatcher.addURI(AUTHORITY, "message", MESSAGE);
		sMatcher.addURI(AUTHORITY, "sessions", SESSIONS);
	}

	private DbHelper mHelper;

	@Override
	public boolean onCreate() {
		mHelper = new DbHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = mHelper.getReadableDatabase();
		switch (sMatcher.match(uri)) {
		case MESSAGE:
			return db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
		case SESSIONS:
			StringBuilder sql = new StringBuilder("SELECT ");
			// A null or empty projection selects every column; otherwise the names are joined as
			// given.
			sql.append(projection == null || projection.length == 0 ? "*" : TextUtils.join(", ", projection));
			// AUTOINCREMENT ids only grow, so MAX(_id) per who_jid is that chat's newest row: ids
			// 3 and 7 for A and 5 for B give rows 7 and 5.
			sql.append(" FROM " + TABLE + " WHERE _id IN (SELECT MAX(_id) FROM " + TABLE);
			if (!TextUtils.isEmpty(selection)) {
				// The selection filters inside the subquery, so the newest row is picked among the
				// matching rows only, and selectionArgs fill its placeholders.
				sql.append(" WHERE (").append(selection).append(")");
			}
			sql.append(" GROUP BY who_jid)");
			if (!TextUtils.isEmpty(sortOrder)) {
				sql.append(" ORDER BY ").append(sortOrder);
			}
			return db.rawQuery(sql.toString(), selectionArgs);
		default:
			throw new IllegalArgumentException("Unknown uri: " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		checkMessageUri(uri);
		long id = mHelper.getWritableDatabase().insert(TABLE, null, values);
		// SQLite returns -1 when the insert fails, so the caller gets null and no change is
		// announced.
		if (id < 0) {
			return null;
		}
		notifyChange();
		return ContentUris.withAppendedId(MESSAGE_URI, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		checkMessageUri(uri);
		int count = mHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
		// Observers are notified even when no row was deleted.
		notifyChange();
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		checkMessageUri(uri);
		int count = mHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
		notifyChange();
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private void checkMessageUri(Uri uri) {
		// Writes accept only MESSAGE_URI; the sessions uri is read-only and throws here.
		if (sMatcher.match(uri) != MESSAGE) {
			throw new IllegalArgumentException("Unknown uri: " + uri);
		}
	}

	private void notifyChange() {
		// Observers must watch MESSAGE_URI, because it is the only uri notified.
		getContext().getContentResolver().notifyChange(MESSAGE_URI, null);
	}

	private static class DbHelper extends SQLiteOpenHelper {

		DbHelper(Context context) {
			// Database file message.db at schema version 1.
			super(context, "message.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, body TEXT,"
					+ " send_jid TEXT, receive_jid TEXT, who_jid TEXT, current_jid TEXT,"
					+ " timestamp INTEGER, statics TEXT, tags TEXT, is_delete TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
