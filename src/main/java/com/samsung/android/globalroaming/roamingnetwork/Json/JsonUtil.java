package com.samsung.android.globalroaming.roamingnetwork.Json;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.samsung.android.globalroaming.roamingnetwork.Json.exception.JsonSyntaxException;

/**
 * Converts between JSON text and objects; JSON keys are the Java field names. A malformed body
 * throws the project's JsonSyntaxException.
 */
public class JsonUtil {
    private final Gson mGson = new Gson();

    public <T> T fromJson(String json, Class<T> classOfT) throws JsonSyntaxException {
        try {
            return mGson.fromJson(json, classOfT);
        } catch (JsonParseException e) {
            throw new JsonSyntaxException(e);
        }
    }

    public String toJson(Object src) {
        return mGson.toJson(src);
    }
}
