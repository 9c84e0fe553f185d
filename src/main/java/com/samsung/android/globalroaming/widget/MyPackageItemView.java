/*
 * Shows one package row with a name, period info, a price and a struck-through original price,
 * inflated from a layout into this RelativeLayout. Each constructor runs initView, which caches
 * the four TextViews that the setters write to. The period, price and original-price setters share
 * one rule: null or empty text hides the view with GONE, so it takes no space, and any other text
 * shows it again with that text.
 */
package com.samsung.android.globalroaming.widget;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.globalroaming.R;

public class MyPackageItemView extends RelativeLayout {

    private TextView mPackageNameView;
    private TextView mPeriodInfoView;
    private TextView mPriceView;
    private TextView mOriginalPriceView;

    public MyPackageItemView(Context context) {
        super(context);
        initView(context);
    }

    public MyPackageItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public MyPackageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MyPackageItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflates with this view as the attached parent, so the findViewById calls below search
        // the inflated children.
        inflate(context, R.layout.my_package_item_view2, this);

        mPackageNameView = (TextView) findViewById(R.id.packageName);
        mPeriodInfoView = (TextView) findViewById(R.id.periodInfo);
        mPriceView = (TextView) findViewById(R.id.price);
        mOriginalPriceView = (TextView) findViewById(R.id.originalPrice);
        // Marks the original price with strike-through; setFlags replaces every other paint flag.
        mOriginalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
    }

    public void setPackageName(CharSequence packageName) {
        mPackageNameView.setText(packageName);
    }

    /**
     * The size is read as raw pixels, not scaled pixels, so callers pass an already converted
     * value; for example, 42f means 42 px on any screen density.
     */
    public void setPackageNameTextSize(float textSize) {
        mPackageNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * Keeps the name on one line with marquee ellipsizing; the text scrolls only when the
     * platform's marquee conditions, such as the view being selected, are met.
     */
    public void setPackageNameMarqueeDisplayMode() {
        mPackageNameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        mPackageNameView.setSingleLine(true);
    }

    public void setPeriodInfo(CharSequence periodInfo) {
        if (TextUtils.isEmpty(periodInfo)) {
            mPeriodInfoView.setVisibility(GONE);
        } else {
            mPeriodInfoView.setVisibility(VISIBLE);
            mPeriodInfoView.setText(periodInfo);
        }
    }

    public void setPrice(CharSequence price) {
        if (TextUtils.isEmpty(price)) {
            mPriceView.setVisibility(GONE);
        } else {
            mPriceView.setVisibility(VISIBLE);
            mPriceView.setText(price);
        }
    }

    public void setOriginalPrice(CharSequence originalPrice) {
        if (TextUtils.isEmpty(originalPrice)) {
            mOriginalPriceView.setVisibility(GONE);
        } else {
            mOriginalPriceView.setVisibility(VISIBLE);
            mOriginalPriceView.setText(originalPrice);
        }
    }

}
