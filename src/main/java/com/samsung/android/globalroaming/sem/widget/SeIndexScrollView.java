/*
 * Adapts SemIndexScrollView to IndexScrollViewInterface so callers can drive an index bar for a
 * list through the interface type. create() builds the platform view from a context, and most
 * methods forward to that view only when it is non-null. setCustomThemeSet,
 * setIndexScrollViewTheme, setSubscrollLimit and setHandlePosition do nothing. setIndexer takes
 * the DataSetObserver produced by SeCursorIndexer and casts it to SemAbstractIndexer, while
 * setOnIndexBarEventListener relays each press, release and index change to the caller's own
 * listener type.
 */
package com.samsung.android.globalroaming.sem.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;

import com.samsung.android.globalroaming.libinterface.widget.CustomThemeSetInterface;
import com.samsung.android.globalroaming.libinterface.widget.IndexScrollViewInterface;
import com.samsung.android.widget.SemAbstractIndexer;
import com.samsung.android.widget.SemIndexScrollView;

/**
 * Wraps SemIndexScrollView, an alphabet indexer for a ListView.
 */
public class SeIndexScrollView implements IndexScrollViewInterface {

    /**
     * These are public and not final, and nothing in this class reads them; they are values
     * exposed for callers.
     */
    public static int SCROLL_STATE_IDLE = (0);

    public static int GRAVITY_INDEX_BAR_LEFT = 0;
    public static int GRAVITY_INDEX_BAR_RIGHT = 1;

    public static int LIGHT_THEME = -1;

    private SemIndexScrollView instance = null;

    private SeIndexScrollView(SemIndexScrollView indexScrollView) {
        instance = indexScrollView;
    }

    /**
     * The customThemeSet argument is not applied to the new view.
     */
    public static IndexScrollViewInterface create(Context context, CustomThemeSetInterface customThemeSet) {
        SemIndexScrollView indexScrollView = new SemIndexScrollView(context);
        return new SeIndexScrollView(indexScrollView);
    }

    @Override
    public View getIndexScrollView() {
        // Returns the wrapped SemIndexScrollView itself, so the caller can place it in a layout
        // like any View.
        return instance;
    }

    @Override
    public void setTag(Object obj) {
        if (instance != null) {
            instance.setTag(obj);
        }
    }

    /**
     * Accepted to satisfy the interface but ignored, so none of these drawables or colours reach
     * the view.
     */
    @Override
    public void setCustomThemeSet(Drawable bgIndexRectDrawable, Drawable bgDrawableDefault,
            Drawable bgDrawableDefaultMoreDepth, Drawable handleBgScrollDrawable, int separatorColor,
            int textColorDimmed, int handleTextColorPressed) {
    }

    @Override
    public void setIndexBarGravity(int gravity) {
        if (instance != null) {
            instance.setIndexBarGravity(gravity);
        }
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean enabled) {
        if (instance != null) {
            instance.setVerticalScrollBarEnabled(enabled);
        }
    }

    @Override
    public void setIndexer(DataSetObserver cursorIndexer) {
        if (instance != null) {
            // Casting through Object skips the compile-time check between the two types; at run
            // time the object must really be a SemAbstractIndexer, or a ClassCastException is
            // thrown.
            instance.setIndexer((SemAbstractIndexer) (Object) cursorIndexer);
        }
    }

    /**
     * Ignored; the theme value has no effect on the view.
     */
    @Override
    public void setIndexScrollViewTheme(int theme) {
    }

    @Override
    public void setSubscrollLimit(int limit) {
    }

    @Override
    public void setVisibility(int visibility) {
        if (instance != null) {
            instance.setVisibility(visibility);
        }
    }

    @Override
    public void setOnIndexBarEventListener(final OnIndexBarEventListener l) {
        // Bridges the platform listener type to the interface's listener, passing the y position
        // or the index through unchanged.
        SemIndexScrollView.OnIndexBarEventListener evtListener = new SemIndexScrollView.OnIndexBarEventListener() {

            @Override
            public void onPressed(float y) {
                l.onPressed(y);
            }

            @Override
            public void onReleased(float y) {
                l.onReleased(y);
            }

            @Override
            public void onIndexChanged(int index) {
                l.onIndexChanged(index);
            }
        };

        if (instance != null) {
            instance.setOnIndexBarEventListener(evtListener);
        }
    }

    @Override
    public void invalidate() {
        if (instance != null) {
            instance.invalidate();
        }
    }

    /**
     * Ignored; the handle position is not forwarded.
     */
    @Override
    public void setHandlePosition(int position) {
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams aParams) {
        if (instance != null) {
            instance.setLayoutParams(aParams);
        }
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // Null when there is no wrapped view, and also whenever the view itself has no layout
        // params set yet.
        ViewGroup.LayoutParams param = null;
        if (instance != null) {
            param = instance.getLayoutParams();
        }
        return param;
    }

    @Override
    public void bringToFront() {
        if (instance != null) {
            instance.bringToFront();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        if (instance != null) {
            // Passes the list's visible range through unchanged: first visible item, number of
            // visible items and total item count.
            instance.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (instance != null) {
            instance.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void setEffectTextColor(int color) {
        if (instance != null) {
            instance.setEffectTextColor(color);
        }
    }

    @Override
    public void setEffectBackgroundColor(int color) {
        if (instance != null) {
            instance.setEffectBackgroundColor(color);
        }
    }

    @Override
    public ViewParent getParent() {
        // Null when there is no wrapped view or when the view has not been attached to a parent.
        ViewParent param = null;
        if (instance != null) {
            param = instance.getParent();
        }
        return param;
    }

}
