/* Stand-in for ActiveAndroid's Configuration: the database name and version that ActiveAndroid.initialize opens. */
package com.activeandroid;

import android.content.Context;

public class Configuration {
	final Context context;
	final String databaseName;
	final int databaseVersion;

	private Configuration(Builder builder) {
		context = builder.context;
		databaseName = builder.databaseName;
		databaseVersion = builder.databaseVersion;
	}

	public static class Builder {
		private final Context context;
		/**
		 * Stays null when never set, and meta-data is the only other source here. The real Builder
		 * falls back to the default name Application.db.
		 */
		private String databaseName;
		private int databaseVersion = 1;

		public Builder(Context context) {
			this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}

		public Builder setDatabaseName(String databaseName) {
			this.databaseName = databaseName;
			return this;
		}

		public Builder setDatabaseVersion(int databaseVersion) {
			this.databaseVersion = databaseVersion;
			return this;
		}

		public Configuration create() {
			return new Configuration(this);
		}
	}
}
