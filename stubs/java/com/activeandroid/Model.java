/* Stand-in for ActiveAndroid's Model: a row of the table named after the subclass, keyed by the Id column. */
package com.activeandroid;

public abstract class Model {
	Long mId;

	public final Long getId() {
		return mId;
	}

	/** Inserts the row the first time, updates it by Id after that. */
	public final void save() {
		// Returns nothing here, while the real Model.save returns the row's id.
		Tables.save(this);
	}

	public final void delete() {
		Tables.delete(this);
	}
}
