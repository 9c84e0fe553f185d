/*
 * Extends the support SearchView so it can be used as soon as it is built from an Activity
 * context. init repairs the voice search intent by reflection, attaches the hosting activity's
 * SearchableInfo, caches the inner text field and a hint icon, and then styles the field. The
 * getters expose these cached parts to subclasses. They are set only by init, which only the
 * two-argument constructor calls, so they stay null after the other constructors.
 */
package com.samsung.android.globalroaming.widget;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.SearchView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.samsung.android.globalroaming.R;

import java.lang.reflect.Field;

public class MySearchView extends SearchView {

    private static final String TAG = MySearchView.class.getSimpleName();

    private SearchAutoComplete mSearchSrcTextView;
    private Drawable mSearchHintIcon;
    private ImageView mCollapsedIcon;
    private ImageView mCloseButton;

    public MySearchView(Context context) {
        super(context);
    }

    public MySearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MySearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchAutoComplete getSearchSrcTextView() {
        return mSearchSrcTextView;
    }

    public Drawable getSearchHintIcon() {
        return mSearchHintIcon;
    }

    public ImageView getCollapsedIcon() {
        return mCollapsedIcon;
    }

    public ImageView getCloseButton() {
        return mCloseButton;
    }

    /**
     * An intent is valid only when some activity resolves it with MATCH_DEFAULT_ONLY; null is
     * never valid.
     */
    private boolean isValidIntent(Intent intent) {
        if (intent != null) {
            ResolveInfo ri = getContext().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            return (ri != null);
        }
        return false;
    }

    /**
     * Sets up voice search, the searchable info of the hosting activity and the look of the search field.
     *
     */
    private void init(Context context) {

        // Fall back to the Samsung voice IME action when the default voice search intent cannot be resolved.
        try {
            // Reads the parent's private voice intent by reflection. Any failure, such as a null
            // intent or a missing field, is printed and init carries on.
            Field mVoiceAppSearchIntentField = SearchView.class.getDeclaredField("mVoiceAppSearchIntent");
            mVoiceAppSearchIntentField.setAccessible(true);
            Intent mVoiceAppSearchIntent = (Intent) mVoiceAppSearchIntentField.get(this);
            String originalAction = mVoiceAppSearchIntent.getAction();
            if (!isValidIntent(mVoiceAppSearchIntent)) {
                // The fallback action is tried only when the current action resolves to nothing.
                mVoiceAppSearchIntent.setAction("samsung.svoiceime.action.RECOGNIZE_SPEECH");
                if(!isValidIntent(mVoiceAppSearchIntent)) {
                    //No voice app to handle this, restore to the original action.
                    mVoiceAppSearchIntent.setAction(originalAction);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Get SearchableInfo for the hosting activity
        String packageName = context.getPackageName();
        // The context must be an Activity, or this cast throws; its class name, together with the
        // app package, names the component whose searchable metadata is looked up.
        String className = ((Activity)context).getClass().getName();
        ComponentName componentName = new ComponentName(packageName, className);
        SearchManager searchManager = (SearchManager)(context.getSystemService(Context.SEARCH_SERVICE));
        SearchableInfo searchableInfo = searchManager.getSearchableInfo(componentName);

        // The SearchableInfo is passed on even when it is null; that case is only logged below.
        setSearchableInfo(searchableInfo);

        if(searchableInfo == null) {
            Log.v(TAG, "error: searchableInfo is null!");
        } else {
            Log.v(TAG, "voice search eanbled = " + searchableInfo.getVoiceSearchEnabled());
        }

        mSearchSrcTextView = (SearchAutoComplete) findViewById(R.id.search_src_text);
        // Both the text view and the icon must be set before getDecoratedHint runs, because it
        // sizes the icon from the text view's text size.
        mSearchHintIcon = getResources().getDrawable(R.drawable.abc_ic_search_api_mtrl_alpha);

        mCollapsedIcon = (ImageView) findViewById(R.id.search_mag_icon);
        setQueryHint(getDecoratedHint());
        // Clears the magnifier icon and removes it from layout, so the icon drawn inside the hint
        // takes its place.
        mCollapsedIcon.setImageDrawable(null);
        mCollapsedIcon.setVisibility(View.GONE);

        mSearchHintIcon.setTint(Color.parseColor("#4c252525"));
        mSearchSrcTextView.setHintTextColor(Color.parseColor("#66000000"));
        // Suggestions are requested after one typed character.
        mSearchSrcTextView.setThreshold(1);
        mSearchSrcTextView.setDropDownBackgroundResource(R.drawable.globalroaming_search_textfield);

        mSearchSrcTextView.setPrivateImeOptions(null);

        // Keeps the search field expanded while taking focus away from it.
        setFocusable(false);
        clearFocus();
        setIconified(false);
    }

    /**
     * Requires init to have set the cached text view and icon. Builds three spaces with the icon
     * span on the middle one, then appends the hint string; the icon is a square 1.25 times the
     * text size.
     */
    public CharSequence getDecoratedHint() {
        CharSequence hintText = getResources().getString(R.string.store_intro_search_hint);
        int textSize = (int)(mSearchSrcTextView.getTextSize() * 1.25);
        mSearchHintIcon.setBounds(0, 0, textSize, textSize);
        SpannableStringBuilder ssb = new SpannableStringBuilder("   ");
        ssb.setSpan(new ImageSpan(mSearchHintIcon), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(hintText);
        return ssb;
    }
}
