/*
 * Stores named addresses through ActiveAndroid, with creation and modification stamps; all()
 * returns every row sorted by Name and single() fetches one row by exact Name.
 */
package com.dalvaren.as.model.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.query.Select;

import hirondelle.date4j.DateTime;

import java.util.List;

public class Address extends Model{
	@Column(name="Name")
	public String Name;
	
	@Column(name="CreateOn")
	public DateTime CreateOn;

	@Column(name="ModifyOn")
	public DateTime ModifyOn;

	public static List<Address> all() {
		return new Select().from(Address.class).orderBy("Name asc").execute();
	}

	public static Address single(String name) {
		// When several rows share a name, only one is returned; when none match, the result is
		// null.
		return new Select().from(Address.class).where("Name = ? ", name).executeSingle();
	}
}
