package com.samsung.android.globalroaming.roamingnetwork.Json;

/**
 * Names a generic type T; named by TypeAdapterFactory.
 */
public class TypeToken<T> extends com.google.gson.reflect.TypeToken<T> {
}
