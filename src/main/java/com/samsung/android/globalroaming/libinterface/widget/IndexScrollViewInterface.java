/*
 * Declares the operations an index scroll bar view must offer, so callers can place, theme and
 * drive it without depending on a concrete widget. Callers feed it list scroll events through
 * onScroll and onScrollStateChanged and attach data through setIndexer. Index changes and press or
 * release events come back through OnIndexBarEventListener.
 */
package com.samsung.android.globalroaming.libinterface.widget;

import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;

public interface IndexScrollViewInterface {
    public interface OnIndexBarEventListener {
        public void onIndexChanged(int section_index);
        public void onPressed(float height);
        public void onReleased(float height);
    }

    void bringToFront();

    View getIndexScrollView();

    ViewGroup.LayoutParams getLayoutParams();

    ViewParent getParent();

    void invalidate();

    /**
     * Parameters match AbsListView.OnScrollListener.onScroll, so an owning list's scroll listener
     * can forward its calls here unchanged.
     */
    void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

    void onScrollStateChanged(AbsListView view, int scrollState);

    void setCustomThemeSet(Drawable bgDrawable, Drawable scrollEffectDrawable, Drawable indicatorDrawable,
            Drawable buttonDrawable, int bigTextColor, int smallTextColor, int dimmedTextColor);

    void setEffectBackgroundColor(int color);

    void setEffectTextColor(int color);

    void setHandlePosition(int position);

    void setIndexBarGravity(int gravity);

    void setIndexScrollViewTheme(int theme);

    /**
     * Takes a DataSetObserver, the type that CursorIndexerInterface.getDataSetObserver returns.
     */
    void setIndexer(DataSetObserver observer);

    void setLayoutParams(ViewGroup.LayoutParams params);

    void setOnIndexBarEventListener(OnIndexBarEventListener listener);

    void setSubscrollLimit(int limit);

    void setTag(Object tag);

    void setVerticalScrollBarEnabled(boolean enabled);

    void setVisibility(int visibility);
}
