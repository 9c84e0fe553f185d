package com.samsung.android.globalroaming.roamingnetwork.Json.constructor;

import java.lang.reflect.Type;

/**
 * Supplies new objects of type T; the full generic type is passed so one creator can serve several
 * parameterizations.
 */
public interface InstanceCreator<T> {
    /**
     * Called when an instance of the specified object needs to be created. The
     * actual types for all generics that type represents will be set. Thus, if you have
     * the class MyList&lt;T&gt; implements List&lt;String&gt;, then this method will be called
     * with type = MyList&lt;String.class&gt;.
     */
    T createInstance(Type type);
}
