/*
 * Adapts a TwLangIndexScrollView to IndexScrollViewInterface. create builds the view and wraps it.
 * A custom theme goes through convertCustomThemeSet; with no theme, the view's own constructor
 * default is used. The raw view is taken out with getIndexScrollView for placing in a layout. The
 * other methods forward settings, layout queries and list scroll callbacks to that same object.
 * The public static ints are set once in the static initializer.
 */
package com.samsung.android.globalroaming.sdl.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;

import com.samsung.android.globalroaming.libinterface.widget.CustomThemeSetInterface;
import com.samsung.android.globalroaming.libinterface.widget.IndexScrollViewInterface;
import com.sec.android.touchwiz.widget.TwAbstractIndexer;
import com.sec.android.touchwiz.widget.TwLangIndexScrollView;

/**
 * Wrapper for the TouchWiz language index scroll view.
 *
 */

public class SdlIndexScrollView implements IndexScrollViewInterface {

    /**
     * Assigned only by the private constructor, and create always passes it a newly built view.
     */
    private TwLangIndexScrollView instance = null;

    public static int SCROLL_STATE_IDLE;
    public static int GRAVITY_INDEX_BAR_LEFT;
    public static int GRAVITY_INDEX_BAR_RIGHT;
    public static int LIGHT_THEME;

    private SdlIndexScrollView(TwLangIndexScrollView instance) {
        this.instance = instance;
    }

    static {
        // The fields are non-final statics, so they are not compile-time constants;
        // SCROLL_STATE_IDLE and GRAVITY_INDEX_BAR_LEFT are both 0, GRAVITY_INDEX_BAR_RIGHT and
        // LIGHT_THEME both 1.
        int valueSCROLL_STATE_IDLE = 0;
        int valueGRAVITY_INDEX_BAR_LEFT = 0;
        int valueGRAVITY_INDEX_BAR_RIGHT = 1;
        int valueLIGHT_THEME = 1;

        SCROLL_STATE_IDLE = valueSCROLL_STATE_IDLE;
        GRAVITY_INDEX_BAR_LEFT = valueGRAVITY_INDEX_BAR_LEFT;
        GRAVITY_INDEX_BAR_RIGHT = valueGRAVITY_INDEX_BAR_RIGHT;
        LIGHT_THEME = valueLIGHT_THEME;
    }


    public static IndexScrollViewInterface create(Context context, CustomThemeSetInterface customTheme) {
        TwLangIndexScrollView instance = null;
        // Every non-null theme object yields the same look, because convertCustomThemeSet reads
        // only the shared mBgDrawableDefault.
        if (customTheme != null) {
            instance = new TwLangIndexScrollView(context, convertCustomThemeSet(customTheme));
        } else {
            instance = new TwLangIndexScrollView(context);
        }
        return new SdlIndexScrollView(instance);
    }

    /**
     * Builds a TouchWiz theme set from the shared default background; all colors are left at -1.
     */
    public static final TwLangIndexScrollView.CustomThemeSet convertCustomThemeSet(
            CustomThemeSetInterface customTheme) {
        TwLangIndexScrollView.CustomThemeSet customThemeSet = new TwLangIndexScrollView.CustomThemeSet(
                CustomThemeSetInterface.mBgDrawableDefault, -1, -1, -1, -1, false);
        return customThemeSet;
    }

    /**
     * Returns the wrapped view itself, the same object that setLayoutParams, getParent and
     * bringToFront act on.
     */
    public View getIndexScrollView() {
        return instance;
    }

    /**
     * Each forwarder below does nothing when instance is null, and the two getters then return
     * null.
     */
    public void setTag(Object tag) {
        if(instance != null) instance.setTag(tag);
    }
    /**
     * Passes the gravity straight to setHandlePosition, so this method and setHandlePosition have
     * the same effect.
     */
    public void setIndexBarGravity(int barGravity) {
        if(instance != null) instance.setHandlePosition(barGravity);
    }
    public void setVerticalScrollBarEnabled(boolean boo) {
        if(instance != null) instance.setVerticalScrollBarEnabled(boo);
    }
    /**
     * The observer must be a TwAbstractIndexer or null; any other DataSetObserver makes the cast
     * throw ClassCastException.
     */
    public void setIndexer(DataSetObserver cursorIndexer) {
        if(instance != null) instance.setIndexer((TwAbstractIndexer)cursorIndexer);
    }
    public void setVisibility(int visibility) {
        if(instance != null) instance.setVisibility(visibility);
    }
    /**
     * Bridges the view's OnIndexSelectedListener to the interface listener, passing the index
     * unchanged to onIndexChanged; a null listener throws NullPointerException only once an index
     * is selected.
     */
    public void setOnIndexBarEventListener(final OnIndexBarEventListener listener) {
        TwLangIndexScrollView.OnIndexSelectedListener sdlListener = new TwLangIndexScrollView.OnIndexSelectedListener()
        {
            public void onIndexSelected(final int selectedIndex) {
                listener.onIndexChanged(selectedIndex);
            }
        };
        if(instance != null) instance.setOnIndexSelectedListener(sdlListener);
    }
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        if(instance != null) instance.setLayoutParams(params);
    }
    public ViewGroup.LayoutParams getLayoutParams() {
        ViewGroup.LayoutParams params = null;
        if(instance != null) params = instance.getLayoutParams();
        return params;
    }
    public ViewParent getParent() {
        ViewParent parent = null;
        if(instance != null) parent = instance.getParent();
        return parent;
    }

    public void setIndexScrollViewTheme(int theme) {
        if(instance != null) instance.setIndexScrollViewTheme(theme);
    }
    public void setSubscrollLimit(int step) {
        if(instance != null) instance.setSubscrollLimit(step);
    }

    public void invalidate() {
        if(instance != null) instance.invalidate();
    }
    public void setHandlePosition(int handle_pos) {
        if(instance != null) instance.setHandlePosition(handle_pos);
    }
    public void bringToFront() {
        if(instance != null) instance.bringToFront();
    }
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if(instance != null) instance.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if(instance != null) instance.onScrollStateChanged(view, scrollState);
    }

    /**
     * Uses the seven-argument CustomThemeSet constructor, which takes four drawables, a separator
     * color and two text colors, unlike the six-argument form used elsewhere.
     */
    public void setCustomThemeSet(Drawable bgIndexRectDrawable, Drawable bgDrawableDefault,
            Drawable bgDrawableDefaultMoreDepth, Drawable handleBgScrollDrawable,
            int separatorColor, int textColorDimmed, int handleTextColorPressed) {
        TwLangIndexScrollView.CustomThemeSet customThemeSet = new TwLangIndexScrollView.CustomThemeSet(
                bgIndexRectDrawable, bgDrawableDefault,
                bgDrawableDefaultMoreDepth, handleBgScrollDrawable, separatorColor, textColorDimmed,
                handleTextColorPressed);
        if(instance != null) instance.setCustomThemeSet(customThemeSet);
    }

    public void setEffectTextColor(int mSelectedEffectTextColor) {
    }
    public void setEffectBackgroundColor(int semSelectedEffectBackgroundColor) {
    }
}
