/*
 * Lets ActiveAndroid store OrderTypeEnum columns as integers. serialize writes getValue(),
 * deserialize parses the stored text back through OrderTypeEnum.valueOf, and null passes through
 * both unchanged.
 */
package com.dalvaren.as.model.db;

import com.activeandroid.serializer.TypeSerializer;
import com.dalvaren.as.enumerate.OrderTypeEnum;

public class UtilOrderTypeSerializer extends TypeSerializer {

	@Override
	public Object deserialize(Object data) {
		return data == null ? null : OrderTypeEnum.valueOf(Integer.valueOf(data.toString()));
	}

	@Override
	public Class<?> getDeserializedType() {
		return OrderTypeEnum.class;
	}

	@Override
	public Class<?> getSerializedType() {
		return Integer.class;
	}

	@Override
	public Object serialize(Object data) {
		return data == null ? null : ((OrderTypeEnum)data).getValue();
	}

}
