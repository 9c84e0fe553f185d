/*
 * Declares theme defaults as interface fields, which Java makes public static final, so
 * implementers share these fixed values instead of holding their own.
 */
package com.samsung.android.globalroaming.libinterface.widget;

import android.graphics.drawable.Drawable;

public interface CustomThemeSetInterface {
    public boolean mApplyOpenTheme = false;
    public int mBigTextColor = -1;
    public int mEffectTextColor = -1;
    public int mSmallTextColor = -1;
    public int mTextColorDimmed = -1;
    public Drawable mBgDrawableDefault = null;
}
