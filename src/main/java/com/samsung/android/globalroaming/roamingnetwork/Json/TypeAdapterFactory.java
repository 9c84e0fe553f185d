/*
 * Declares a factory that builds a TypeAdapter for a given type token, with the JsonUtil instance
 * passed in.
 */
package com.samsung.android.globalroaming.roamingnetwork.Json;

public interface TypeAdapterFactory {
    <T> TypeAdapter<T> create(JsonUtil gson, TypeToken<T> type);
}
