/* Stand-in for ActiveAndroid's query builder:
 * new Select().from(X.class).where("Col = ? and Col2 = ?", a, b).orderBy("Col DESC").execute() / executeSingle(). */
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.Tables;

import java.util.List;

public class Select {

	public From from(Class<? extends Model> table) {
		return new From(table);
	}

	public static class From {
		private final Class<? extends Model> table;
		private String where;
		private Object[] args;
		private String orderBy;

		From(Class<? extends Model> table) {
			this.table = table;
		}

		public From where(String clause, Object... args) {
			this.where = clause;
			this.args = args;
			return this;
		}

		public From orderBy(String orderBy) {
			this.orderBy = orderBy;
			return this;
		}

		@SuppressWarnings("unchecked")
		public <T extends Model> List<T> execute() {
			return (List<T>) Tables.select(table, where, args, orderBy, null);
		}

		@SuppressWarnings("unchecked")
		public <T extends Model> T executeSingle() {
			List<? extends Model> list = Tables.select(table, where, args, orderBy, "1");
			return list.isEmpty() ? null : (T) list.get(0);
		}
	}
}
