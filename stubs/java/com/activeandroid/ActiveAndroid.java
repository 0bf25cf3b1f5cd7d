/* Stand-in for ActiveAndroid's entry point: opens the app's SQLite database (name and version from the
 * Configuration, name falling back to the manifest's meta-data AA_DB_NAME) and loads the TypeSerializers that the
 * manifest's application meta-data AA_SERIALIZERS names (comma-separated class names). */
package com.activeandroid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.util.Log;

import com.activeandroid.serializer.TypeSerializer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ActiveAndroid {
	private static SQLiteOpenHelper helper;
	static final Map<Class<?>, TypeSerializer> serializers = new HashMap<Class<?>, TypeSerializer>();
	static final Set<Class<?>> tables = new HashSet<Class<?>>();

	private ActiveAndroid() {
	}

	public static synchronized void initialize(Configuration configuration) {
		// A second initialize closes the open database and clears the serializers and known tables
		// before opening again. The real ActiveAndroid ignores initialize while it is already
		// initialized.
		dispose();
		Context context = configuration.context;
		String name = configuration.databaseName;
		Bundle meta = null;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			meta = info.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			Log.w("ActiveAndroid", "no application info", e);
		}
		if (meta != null) {
			if (name == null) {
				name = meta.getString("AA_DB_NAME");
			}
			String list = meta.getString("AA_SERIALIZERS");
			if (list != null) {
				for (String className : list.split(",")) {
					try {
						TypeSerializer serializer = (TypeSerializer) Class.forName(className.trim(), true,
								context.getClassLoader()).newInstance();
						serializers.put(serializer.getDeserializedType(), serializer);
					} catch (Exception e) {
						Log.e("ActiveAndroid", "cannot load serializer " + className, e);
					}
				}
			}
		}
		helper = new SQLiteOpenHelper(context, name, null, configuration.databaseVersion) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// tables are created when a model class is first used
			}

			// The real library runs the SQL files in assets/migrations here; this stub runs none.
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// missing tables are created when a model class is first used
			}
		};
	}

	public static synchronized void dispose() {
		if (helper != null) {
			helper.close();
			helper = null;
		}
		serializers.clear();
		tables.clear();
	}

	static synchronized SQLiteDatabase getDatabase() {
		if (helper == null) {
			throw new IllegalStateException("ActiveAndroid.initialize was not called");
		}
		return helper.getWritableDatabase();
	}
}
