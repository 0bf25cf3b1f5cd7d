/*
 * Gson type adapter that reads and writes date4j DateTime values as their string form and maps
 * JSON null to a null DateTime.
 */
package com.dalvaren.as;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import hirondelle.date4j.DateTime;

import java.io.IOException;

public class DateTimeAdapter extends TypeAdapter<DateTime> {
    @Override
    public DateTime read(JsonReader in) throws IOException {
        // The null token must be consumed with nextNull, or the reader would stay on it and fail
        // on the next read.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        String dateString = in.nextString();
        return new DateTime(dateString);
    }

    @Override
    public void write(JsonWriter out, DateTime date) throws IOException {
        if (date == null) {
            out.nullValue();
        } else {
            out.value(date.toString());
        }
    }
}
