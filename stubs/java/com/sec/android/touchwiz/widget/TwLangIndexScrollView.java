// Stand-in for the TouchWiz widget class TwLangIndexScrollView (devices without the Sem
// framework): the index bar of SemIndexScrollView with the TouchWiz calls on top. A theme set only
// brings its background; themes and sub-scroll steps have no look of their own here.
package com.sec.android.touchwiz.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.samsung.android.widget.SemIndexScrollView;

public class TwLangIndexScrollView extends SemIndexScrollView {
    public interface OnIndexSelectedListener {
        void onIndexSelected(int position);
    }

    public static class CustomThemeSet {
        final Drawable mBackground;

        public CustomThemeSet(Drawable bgDrawableDefault, int textColorDimmed, int textColorMediumDepth,
                int textColorMoreDepth, int handleTextColorPressed, boolean strong) {
            mBackground = bgDrawableDefault;
        }

        public CustomThemeSet(Drawable bgIndexRectDrawable, Drawable bgDrawableDefault,
                Drawable bgDrawableDefaultMoreDepth, Drawable handleBgScrollDrawable, int separatorColor,
                int textColorDimmed, int handleTextColorPressed) {
            mBackground = bgDrawableDefault;
        }
    }

    public TwLangIndexScrollView(Context context) {
        super(context);
    }

    public TwLangIndexScrollView(Context context, CustomThemeSet themeSet) {
        super(context);
        setCustomThemeSet(themeSet);
    }

    public void setCustomThemeSet(CustomThemeSet themeSet) {
        setBackground(themeSet.mBackground);
    }

    public void setHandlePosition(int position) {
        setIndexBarGravity(position);
    }

    public void setOnIndexSelectedListener(final OnIndexSelectedListener listener) {
        setOnIndexBarEventListener(new OnIndexBarEventListener() {
            @Override
            public void onIndexChanged(int position) {
                listener.onIndexSelected(position);
            }

            @Override
            public void onPressed(float y) {
            }

            @Override
            public void onReleased(float y) {
            }
        });
    }

    public void setIndexScrollViewTheme(int theme) {
    }

    public void setSubscrollLimit(int limit) {
    }
}
