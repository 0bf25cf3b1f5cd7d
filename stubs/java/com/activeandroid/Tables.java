/* Part of the ActiveAndroid stand-in: maps a Model class to its SQLite table, named after the class's simple name,
 * with the column Id INTEGER PRIMARY KEY AUTOINCREMENT and one column per @Column field (created when the class is
 * first used). A field whose type has a TypeSerializer is stored through it. Values always go to SQL as parameters. */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.serializer.TypeSerializer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class Tables {
	private Tables() {
	}

	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.isAnnotationPresent(Column.class)) {
					f.setAccessible(true);
					fields.add(f);
				}
			}
		}
		return fields;
	}

	private static String name(Field f) {
		return f.getAnnotation(Column.class).name();
	}

	private static Class<?> storedType(Field f) {
		TypeSerializer serializer = ActiveAndroid.serializers.get(f.getType());
		// Only serializers named in AA_SERIALIZERS are found. The real library also has built-in
		// ones for Date, Calendar and File, which this stub stores as their toString text.
		return serializer != null ? serializer.getSerializedType() : f.getType();
	}

	private static String sqlType(Class<?> t) {
		if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
			return "REAL";
		}
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == boolean.class
				|| t == Boolean.class) {
			return "INTEGER";
		}
		return "TEXT";
	}

	private static SQLiteDatabase open(Class<?> type) {
		synchronized (ActiveAndroid.class) {
			SQLiteDatabase db = ActiveAndroid.getDatabase();
			if (!ActiveAndroid.tables.contains(type)) {
				StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(type.getSimpleName())
						.append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
				for (Field f : columns(type)) {
					sql.append(", ").append(name(f)).append(' ').append(sqlType(storedType(f)));
				}
				db.execSQL(sql.append(')').toString());
				ActiveAndroid.tables.add(type);
			}
			return db;
		}
	}

	private static Object read(Cursor c, int i, Class<?> t) {
		if (c.isNull(i)) {
			return null;
		}
		if (t == int.class || t == Integer.class) {
			return c.getInt(i);
		}
		if (t == long.class || t == Long.class) {
			return c.getLong(i);
		}
		if (t == boolean.class || t == Boolean.class) {
			return c.getInt(i) != 0;
		}
		if (t == double.class || t == Double.class) {
			return c.getDouble(i);
		}
		if (t == float.class || t == Float.class) {
			return c.getFloat(i);
		}
		return c.getString(i);
	}

	private static void put(ContentValues values, String key, Object v) {
		if (v == null) {
			values.putNull(key);
		} else if (v instanceof Boolean) {
			values.put(key, (Boolean) v ? 1 : 0);
		} else if (v instanceof Integer || v instanceof Long) {
			values.put(key, ((Number) v).longValue());
		} else if (v instanceof Number) {
			values.put(key, ((Number) v).doubleValue());
		} else {
			// A field holding another Model also lands here as its toString text; the real library
			// stores such a reference as the other row's Id.
			values.put(key, v.toString());
		}
	}

	static void save(Model model) {
		Class<?> type = model.getClass();
		SQLiteDatabase db = open(type);
		ContentValues values = new ContentValues();
		try {
			for (Field f : columns(type)) {
				Object v = f.get(model);
				TypeSerializer serializer = ActiveAndroid.serializers.get(f.getType());
				put(values, name(f), serializer != null ? serializer.serialize(v) : v);
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		if (model.mId == null) {
			model.mId = db.insertOrThrow(type.getSimpleName(), null, values);
		} else {
			db.update(type.getSimpleName(), values, "Id = ?", new String[] { model.mId.toString() });
		}
	}

	static void delete(Model model) {
		if (model.mId != null) {
			open(model.getClass()).delete(model.getClass().getSimpleName(), "Id = ?",
					new String[] { model.mId.toString() });
			model.mId = null;
		}
	}

	/** Rows of the type's table as filled instances (public no-arg constructor); where holds ? for args. */
	public static <T extends Model> List<T> select(Class<T> type, String where, Object[] args, String orderBy,
			String limit) {
		SQLiteDatabase db = open(type);
		String[] params = null;
		if (args != null) {
			params = new String[args.length];
			for (int i = 0; i < args.length; i++) {
				params[i] = String.valueOf(args[i]);
			}
		}
		List<Field> fields = columns(type);
		List<T> list = new ArrayList<T>();
		Cursor c = db.query(type.getSimpleName(), null, where, params, null, null, orderBy, limit);
		try {
			while (c.moveToNext()) {
				T model = type.newInstance();
				model.mId = c.getLong(c.getColumnIndexOrThrow("Id"));
				for (Field f : fields) {
					int i = c.getColumnIndex(name(f));
					if (i < 0) {
						continue;
					}
					TypeSerializer serializer = ActiveAndroid.serializers.get(f.getType());
					Object v = read(c, i, storedType(f));
					if (serializer != null) {
						v = serializer.deserialize(v);
					}
					if (v != null || !f.getType().isPrimitive()) {
						f.set(model, v);
					}
				}
				list.add(model);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			c.close();
		}
		return list;
	}
}
