/*
 * Converts Date values for Gson. Writing produces a UTC timestamp string with millisecond
 * precision, while reading expects the JSON value to be a number of milliseconds since the epoch.
 */
package com.calrodex.pepnews.helpers;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class JsonDateTypeAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {
    public final DateFormat dateFormat;

    public JsonDateTypeAdapter() {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.FRANCE);

        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));                                //Format dates in UTC
    }

    @Override
    public synchronized JsonElement serialize(Date date, Type type, JsonSerializationContext jsonSerializationContext) {
        return new JsonPrimitive(dateFormat.format(date));
    }

    @Override
    public synchronized Date deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
        try {
            // A value that getAsLong cannot read, such as a non-numeric string, is logged to
            // Crashlytics and rethrown to Gson as a JsonParseException.
            return new Date(jsonElement.getAsLong());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            throw new JsonParseException(e);
        }
    }
}
