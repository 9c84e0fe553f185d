package com.samsung.android.globalroaming.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Column annotation.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    /**
     * Column name
     */
    String name();

    /**
     * Appended to the column definition, e.g. "UNIQUE".
     */
    String property() default "";

    /**
     * The row key: an int column that the database numbers on insert.
     */
    boolean isId() default false;
}
