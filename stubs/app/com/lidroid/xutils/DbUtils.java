// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's calls: reads beans from an
// SQLite file through android.database.sqlite. A field is filled from the column named by its
// @Id / @Column (else from the column of its own name, when there is one).
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQuery;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class DbUtils {
	private final File dbFile;

	private DbUtils(File dbFile) {
		this.dbFile = dbFile;
	}

	/**
	 * The context is ignored and nothing is opened or created here, unlike xUtils, whose create
	 * opens the database file (creating it when missing) and keeps one instance per database name.
	 */
	public static DbUtils create(Context context, String dbDir, String dbName) {
		return new DbUtils(new File(dbDir, dbName));
	}

	/** Opens the file read-only for the query (a missing file is an error, never created here). */
	public <T> List<T> findAll(Selector<T> selector) throws DbException {
		final Object[] args = selector.getArgs();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = SQLiteDatabase.openDatabase(dbFile.getPath(), null,
					SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			cursor = db.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
				@Override
				public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
					for (int i = 0; i < args.length; i++) {
						bind(query, i + 1, args[i]);
					}
					return new SQLiteCursor(driver, editTable, query);
				}
			}, selector.toSql(), null, null);
			List<T> result = new ArrayList<T>();
			while (cursor.moveToNext()) {
				result.add(toBean(selector.getEntityType(), cursor));
			}
			return result;
		} catch (SQLiteException | ReflectiveOperationException e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}

	private static void bind(SQLiteQuery query, int index, Object value) {
		if (value == null) {
			query.bindNull(index);
		} else if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
			query.bindLong(index, ((Number) value).longValue());
		} else if (value instanceof Number) {
			query.bindDouble(index, ((Number) value).doubleValue());
		} else if (value instanceof Boolean) {
			query.bindLong(index, (Boolean) value ? 1 : 0);
		} else {
			query.bindString(index, value.toString());
		}
	}

	private static <T> T toBean(Class<T> type, Cursor cursor) throws ReflectiveOperationException {
		Constructor<T> constructor = type.getDeclaredConstructor();
		constructor.setAccessible(true);
		T bean = constructor.newInstance();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				Id id = field.getAnnotation(Id.class);
				Column column = field.getAnnotation(Column.class);
				String name = id != null ? id.column() : column != null ? column.column() : field.getName();
				int index = cursor.getColumnIndex(name);
				if (index < 0 || cursor.isNull(index)) {
					continue;
				}
				field.setAccessible(true);
				Class<?> t = field.getType();
				// Fields of any type not handled below stay at their default value, whereas xUtils
				// also fills types such as Date through its column converters.
				if (t == int.class || t == Integer.class) {
					field.set(bean, cursor.getInt(index));
				} else if (t == long.class || t == Long.class) {
					field.set(bean, cursor.getLong(index));
				} else if (t == float.class || t == Float.class) {
					field.set(bean, cursor.getFloat(index));
				} else if (t == double.class || t == Double.class) {
					field.set(bean, cursor.getDouble(index));
				} else if (t == boolean.class || t == Boolean.class) {
					field.set(bean, cursor.getInt(index) != 0);
				} else if (t == String.class) {
					field.set(bean, cursor.getString(index));
				} else if (t == byte[].class) {
					field.set(bean, cursor.getBlob(index));
				}
			}
		}
		return bean;
	}
}
