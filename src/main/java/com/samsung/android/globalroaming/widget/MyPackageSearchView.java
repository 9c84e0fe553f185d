/*
 * A search view whose decorated hint is built through the parent's getters, because the icon and
 * text-view fields are private to the parent.
 */
package com.samsung.android.globalroaming.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;

import com.samsung.android.globalroaming.R;

public class MyPackageSearchView extends MySearchView {

    private static final String TAG = MyPackageSearchView.class.getSimpleName();

    public MyPackageSearchView(Context context) {
        super(context);
    }

    public MyPackageSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyPackageSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public CharSequence getDecoratedHint() {
        CharSequence hintText = getResources().getString(R.string.store_intro_search_hint);
        int textSize = (int) (getSearchSrcTextView().getTextSize() * 1.25);
        getSearchHintIcon().setBounds(0, 0, textSize, textSize);
        SpannableStringBuilder ssb = new SpannableStringBuilder("   ");
        ssb.setSpan(new ImageSpan(getSearchHintIcon()), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(hintText);
        return ssb;
    }

}
