/*
 * ActiveAndroid serializer that stores DateTime fields in String columns; the two type getters
 * tell the library which type maps to which.
 */
package com.dalvaren.as.model.db;

import com.activeandroid.serializer.TypeSerializer;

import hirondelle.date4j.DateTime;

/**
 * Stores DateTime as its text (DateTime.toString) and reads it back through new DateTime(String).
 * Null passes through unchanged.
 */
public class UtilDateTimeSerializer extends TypeSerializer {

	@Override
	public Object deserialize(Object data) {
		return data == null ? null : new DateTime(data.toString());
	}

	@Override
	public Class<?> getDeserializedType() {
		return DateTime.class;
	}

	@Override
	public Class<?> getSerializedType() {
		return String.class;
	}

	@Override
	public Object serialize(Object data) {
		// A value that is not a DateTime fails the cast with ClassCastException.
		return data == null ? null : ((DateTime)data).toString();
	}

}
