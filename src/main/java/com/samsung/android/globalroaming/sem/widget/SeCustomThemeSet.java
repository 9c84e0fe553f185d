/*
 * Stands in for a custom theme set: create() discards its drawable, colours and flag and returns a
 * wrapper that holds nothing.
 */
package com.samsung.android.globalroaming.sem.widget;

import android.graphics.drawable.Drawable;

import com.samsung.android.globalroaming.libinterface.widget.CustomThemeSetInterface;

/**
 * Placeholder theme set; create() ignores its arguments and wraps nothing.
 */
public class SeCustomThemeSet implements CustomThemeSetInterface {

    /**
     * Stays null for every instance, since the private constructor is reached only from create(),
     * which always passes null.
     */
    private Object instance = null;

    @SuppressWarnings("unused")
    private SeCustomThemeSet(Object themeSet) {
        instance = themeSet;
    }

    public static CustomThemeSetInterface create(Drawable bgDrawableDefault,
            int textColorDimmed, int smallTextColor, int bigTextColor,
            int effectColor, boolean applyOpenTheme) {

        return new SeCustomThemeSet(null);
    }
}
