/*
 * Supplies an action-bar menu view made of an icon and a title text, and passes its clicks on to a
 * listener the caller sets. onCreateActionView inflates the view at the action bar's default
 * height. Its width is the larger of 160 pixels and the measured width of the app_settings string.
 * The icon and text setters change nothing until that view exists, because they skip while mIcon
 * and mTitle are null.
 */
package com.samsung.android.globalroaming.widget;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.view.ActionProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.android.globalroaming.R;

public class BadgeActionProvider extends ActionProvider {
    private ImageView mIcon;
    private TextView mTitle;
    private Context mContext;
    /**
     * Used as a pixel width in LayoutParams, so it is not scaled for screen density.
     */
    private static int MIN_WIDTH = 160;
    private OnClickListener onClickListener;
    /**
     * The listener is read at click time, so setOnClickListener works before or after the view is
     * created. While it is null, clicks do nothing.
     */
    private View.OnClickListener onViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onClickListener != null) {
                onClickListener.onClick(v);
            }
        }
    };

    public BadgeActionProvider(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public View onCreateActionView() {
        // For example, if the text measures 210 px the width becomes 210; if it measures 120, the
        // width stays 160.
        int width = MIN_WIDTH;
        int height = getContext().getResources().
                getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
        if (calculateTextWidth() > width) {
            width = calculateTextWidth();
        }
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
        // Inflated without a parent, so the layout params set next are what give the view its
        // size.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.menu_badge_actionbar, null, false);
        view.setLayoutParams(layoutParams);
        mIcon = (ImageView) view.findViewById(R.id.new_icon);
        mTitle = (TextView) view.findViewById(R.id.title);
        view.setOnClickListener(onViewClickListener);
        return view;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Before onCreateActionView runs, this and the other setters have no effect and are not
     * remembered.
     */
    public void setIcon(@DrawableRes int res) {
        if (mIcon != null) {
            mIcon.setImageResource(res);
        }
    }

    /**
     * Shows the number as decimal text in the title view, replacing any text set before.
     */
    public void setBadge(int value) {
        if (mTitle != null) {
            mTitle.setText(Integer.toString(value));
        }
    }

    public void setTextInt(@StringRes int stringId) {
        if (mTitle != null) {
            mTitle.setText(stringId);
        }
    }

    public void setText(CharSequence charSequence) {
        if (mTitle != null) {
            mTitle.setText(charSequence);
        }
    }

    public void setTextColor(int textColor) {
        if (mTitle != null) {
            mTitle.setTextColor(textColor);
        }
    }

    public void setIconVisiable(boolean visiable) {
        if (mIcon != null) {
            if (visiable) {
                mIcon.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so the title does not shift
                // when it is hidden.
                mIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Measures the app_settings string with a throwaway TextView at text size 24, which
     * setTextSize reads as sp. The float result is truncated to whole pixels.
     */
    private int calculateTextWidth() {
        TextView textView = new TextView(mContext);
        textView.setTextSize(24);
        Paint paint = textView.getPaint();
        String number = getContext().getResources().getString(R.string.app_settings);
        int width = (int) paint.measureText(number);
        return width;
    }

    /**
     * Callback that receives the clicked action view.
     */
    public interface OnClickListener {
        void onClick(View view);
    }
}
