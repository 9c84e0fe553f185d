/*
 * Hides which of two index-scroll-bar implementations the device uses behind one class. A static
 * block copies the scroll-state, gravity and theme constants from SeIndexScrollView when
 * PlatformUtils.isSemDevice() is true, and from SdlIndexScrollView otherwise. create picks the
 * matching implementation with the same test. Every other method forwards to the wrapped
 * IndexScrollViewInterface, and does nothing or returns null when there is no instance.
 */
package com.samsung.android.globalroaming.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;

import com.samsung.android.globalroaming.libinterface.widget.CustomThemeSetInterface;
import com.samsung.android.globalroaming.libinterface.widget.IndexScrollViewInterface;
import com.samsung.android.globalroaming.sdl.widget.SdlIndexScrollView;
import com.samsung.android.globalroaming.sem.widget.SeIndexScrollView;
import com.samsung.android.globalroaming.util.PlatformUtils;

public class IndexScrollViewWrapper {
    /**
     * These are set once when the class loads and are not final. Callers compare against them
     * rather than either implementation's constants, so the values match the instance create
     * builds on the same device.
     */
    public static int SCROLL_STATE_IDLE;
    public static int GRAVITY_INDEX_BAR_LEFT;
    public static int GRAVITY_INDEX_BAR_RIGHT;
    public static int LIGHT_THEME;

    static {
        if (PlatformUtils.isSemDevice()) {
            SCROLL_STATE_IDLE = SeIndexScrollView.SCROLL_STATE_IDLE;
            GRAVITY_INDEX_BAR_LEFT = SeIndexScrollView.GRAVITY_INDEX_BAR_LEFT;
            GRAVITY_INDEX_BAR_RIGHT = SeIndexScrollView.GRAVITY_INDEX_BAR_RIGHT;
            LIGHT_THEME = SeIndexScrollView.LIGHT_THEME;
        } else {
            SCROLL_STATE_IDLE = SdlIndexScrollView.SCROLL_STATE_IDLE;
            GRAVITY_INDEX_BAR_LEFT = SdlIndexScrollView.GRAVITY_INDEX_BAR_LEFT;
            GRAVITY_INDEX_BAR_RIGHT = SdlIndexScrollView.GRAVITY_INDEX_BAR_RIGHT;
            LIGHT_THEME = SdlIndexScrollView.LIGHT_THEME;
        }
    }

    private IndexScrollViewInterface instance = null;

    /**
     * On a SEM device the customSet argument is dropped and null is passed instead; only the other
     * implementation receives it.
     */
    public static IndexScrollViewWrapper create(Context context, CustomThemeSetInterface customSet) {
        if (PlatformUtils.isSemDevice()) {
            return new IndexScrollViewWrapper(SeIndexScrollView.create(context, null));
        }
            return new IndexScrollViewWrapper(SdlIndexScrollView.create(context, customSet));
    }

    /**
     * Public and unchecked, so a null instance is allowed; every method below then becomes a no-op
     * or returns null.
     */
    public IndexScrollViewWrapper(IndexScrollViewInterface instance) {
        this.instance = instance;
    }

    /**
     * Returns null when there is no instance, so a caller adding this to a layout must handle that
     * case.
     */
    public View getIndexScrollView() {
        return instance != null ? instance.getIndexScrollView() : null;
    }

    public void setTag(Object object) {
        if (instance != null) {
            instance.setTag(object);
        }
    }

    public void setIndexBarGravity(int indexScrollBarGravityPosition) {
        if (instance != null) {
            instance.setIndexBarGravity(indexScrollBarGravityPosition);
        }
    }

    public void setVerticalScrollBarEnabled(boolean enabled) {
        if (instance != null) {
            instance.setVerticalScrollBarEnabled(enabled);
        }
    }

    public void setIndexer(DataSetObserver observer) {
        if (instance != null) {
            instance.setIndexer(observer);
        }
    }

    /**
     * Takes a visibility value such as View.VISIBLE, despite the parameter name.
     */
    public void setVisibility(int view) {
        if (instance != null) {
            instance.setVisibility(view);
        }
    }

    /**
     * Forwards to setOnIndexBarEventListener, so the listener receives every index-bar event the
     * wrapped view reports.
     */
    public void setOnIndexSelectedListener(IndexScrollViewInterface.OnIndexBarEventListener listener) {
        if (instance != null) {
            instance.setOnIndexBarEventListener(listener);
        }

    }

    public void setLayoutParams(ViewGroup.LayoutParams params) {
        if (instance != null) {
            instance.setLayoutParams(params);
        }
    }

    public ViewGroup.LayoutParams getLayoutParams() {
        return instance != null ? instance.getLayoutParams() : null;
    }

    public ViewParent getParent() {
        return instance != null ? instance.getParent() : null;
    }

    /**
     * Passes the four drawables and three colors through unchanged and in the same order.
     */
    public void setCustomThemeSet(Drawable bgIndexRect, Drawable handleBgNormal, Drawable handleBgFocused, Drawable indexScrollbarHandleBgPressed, int separatorColor, int textColor, int textColorFocused) {
        if (instance != null) {
            instance.setCustomThemeSet(bgIndexRect, handleBgNormal, handleBgFocused, indexScrollbarHandleBgPressed, separatorColor, textColor, textColorFocused);
        }
    }

    public void setIndexScrollViewTheme(int layoutTheme) {
        if (instance != null) {
            instance.setIndexScrollViewTheme(layoutTheme);
        }
    }

    public void setSubscrollLimit(int depthLimits) {
        if (instance != null) {
            instance.setSubscrollLimit(depthLimits);
        }
    }

    public void invalidate() {
        if (instance != null) {
            instance.invalidate();
        }
    }

    public void setHandlePosition(int position) {
        if (instance != null) {
            instance.setHandlePosition(position);
        }
    }

    public void bringToFront() {
        if (instance != null) {
            instance.bringToFront();
        }
    }

    /**
     * Relays an AbsListView scroll event unchanged. The bar only follows the list if the caller's
     * scroll listener calls this method and onScrollStateChanged.
     */
    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (instance != null) {
            instance.onScroll(listView, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public void onScrollStateChanged(AbsListView listView, int scrollState) {
        if (instance != null) {
            instance.onScrollStateChanged(listView, scrollState);
        }
    }

    public void setEffectTextColor(int color) {
        if (instance != null) {
            instance.setEffectTextColor(color);
        }
    }

    public void setEffectBackgroundColor(int color) {
        if (instance != null) {
            instance.setEffectBackgroundColor(color);
        }
    }
}
