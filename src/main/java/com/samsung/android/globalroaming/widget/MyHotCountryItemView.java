/*
 * Shows one country entry as a name, a current price and an optional original price, inflated from
 * a layout into this RelativeLayout. Every constructor runs initView, so the three TextView fields
 * are set before any setter can be called, and each setter then only writes into its view.
 */
package com.samsung.android.globalroaming.widget;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.globalroaming.R;

public class MyHotCountryItemView extends RelativeLayout {

    private TextView mHotCountryTextView;
    private TextView mPriceTextView;
    private TextView mOriginalPriceView;

    public MyHotCountryItemView(Context context) {
        super(context);
        initView(context);
    }

    public MyHotCountryItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public MyHotCountryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MyHotCountryItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.my_hot_country_item_view, this);

        mHotCountryTextView = (TextView) findViewById(R.id.MyHotCountryItemView_CountryName);
        mPriceTextView = (TextView) findViewById(R.id.MyHotCountryItemView_Price);
        mOriginalPriceView = (TextView) findViewById(R.id.MyHotCountryItemView_OriginalPrice);
        // Draws the original price struck through; setFlags replaces the paint's whole flag set
        // with this single flag.
        mOriginalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
    }

    public void setHotCountryName(CharSequence countryName) {
        mHotCountryTextView.setText(countryName);
    }

    public void setPrice(CharSequence price) {
        mPriceTextView.setText(price);
    }

    /**
     * Null or empty input removes the original price from layout (GONE) and centers the price
     * text. Only this branch changes the price gravity, so a later non-empty call shows the
     * original price again without changing the gravity back.
     */
    public void setOriginalPrice(CharSequence originalPrice) {
        if (TextUtils.isEmpty(originalPrice)) {
            mOriginalPriceView.setVisibility(GONE);
            mPriceTextView.setGravity(Gravity.CENTER);
        } else {
            mOriginalPriceView.setVisibility(VISIBLE);
            mOriginalPriceView.setText(originalPrice);
        }
    }

}
