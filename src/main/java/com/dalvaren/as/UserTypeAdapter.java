/*
 * Gson adapter for UserTypeEnum, used by both services. It writes the enum's getValue(). It reads
 * a string token and maps "0" to Service and any other string to null. A JSON null becomes null in
 * both directions.
 */
package com.dalvaren.as;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.dalvaren.as.enumerate.UserTypeEnum;

import java.io.IOException;

public class UserTypeAdapter extends TypeAdapter<UserTypeEnum> {
    public UserTypeEnum read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        UserTypeEnum result = null;
        String code = reader.nextString();
        if (code.equals("0")) {
            result = UserTypeEnum.Service;
        } 
        return result;
    }

    public void write(JsonWriter writer, UserTypeEnum value) throws IOException {
        if (value == null) {
            writer.nullValue();
            return;
        }
        writer.value(value.getValue());
    }
}
