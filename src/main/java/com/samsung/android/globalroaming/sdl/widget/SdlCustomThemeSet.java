/*
 * Wraps a TwLangIndexScrollView.CustomThemeSet behind CustomThemeSetInterface. The constructor is
 * private, so create is the only way to get one: it builds the theme set from the drawable, three
 * text colors, a pressed handle color and the strong flag, and keeps it in instance.
 */
package com.samsung.android.globalroaming.sdl.widget;

import android.graphics.drawable.Drawable;

import com.samsung.android.globalroaming.libinterface.widget.CustomThemeSetInterface;
import com.sec.android.touchwiz.widget.TwLangIndexScrollView;

public class SdlCustomThemeSet implements CustomThemeSetInterface {

    private TwLangIndexScrollView.CustomThemeSet instance = null;

    private SdlCustomThemeSet(TwLangIndexScrollView.CustomThemeSet instance) {
        this.instance = instance;
    }

    public static CustomThemeSetInterface create(Drawable bgDrawableDefault,
            int textColorDimmed, int textColorMediumDepth, int textColorMoreDepth,
            int handleTextColorPressed, boolean strong) {
        TwLangIndexScrollView.CustomThemeSet instance = new TwLangIndexScrollView.CustomThemeSet(
                bgDrawableDefault, textColorDimmed, textColorMediumDepth, textColorMoreDepth, handleTextColorPressed, strong);
        return new SdlCustomThemeSet(instance);
    }

}
