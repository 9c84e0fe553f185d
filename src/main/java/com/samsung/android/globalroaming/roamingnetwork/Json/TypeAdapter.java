package com.samsung.android.globalroaming.roamingnetwork.Json;

/**
 * Converts objects of type T to and from JSON; named by TypeAdapterFactory.
 */
public abstract class TypeAdapter<T> extends com.google.gson.TypeAdapter<T> {
}
