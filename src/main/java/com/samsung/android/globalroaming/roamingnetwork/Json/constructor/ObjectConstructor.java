/*
 * Declares a factory that makes a new T each time construct is called.
 */
package com.samsung.android.globalroaming.roamingnetwork.Json.constructor;

public interface ObjectConstructor<T> {
    T construct();
}
