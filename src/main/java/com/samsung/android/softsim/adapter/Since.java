/*
 * Runtime-retained annotation carrying one string value, usable on types, methods and
 * constructors.
 */
package com.samsung.android.softsim.adapter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface Since {
    String value();
}
