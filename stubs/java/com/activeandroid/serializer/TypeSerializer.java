/* Stand-in for ActiveAndroid's TypeSerializer: turns a field type that SQLite cannot hold into one it can and back. */
package com.activeandroid.serializer;

public abstract class TypeSerializer {
	public abstract Class<?> getDeserializedType();

	public abstract Class<?> getSerializedType();

	public abstract Object serialize(Object data);

	public abstract Object deserialize(Object data);
}
