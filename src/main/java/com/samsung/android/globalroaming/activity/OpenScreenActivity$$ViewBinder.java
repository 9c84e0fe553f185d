/*
 * Wires OpenScreenActivity's two @Bind fields. bind looks up each required view by id in the
 * source, casts it to ImageView or Button and assigns it to the target. The quoted field names are
 * used in the finder's error messages when a view is missing or of the wrong type. unbind sets
 * both fields back to null.
 */
package com.samsung.android.globalroaming.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.samsung.android.globalroaming.R;

public class OpenScreenActivity$$ViewBinder<T extends OpenScreenActivity> implements ButterKnife
        .ViewBinder<T> {


    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {

        View view;
        view = (View) finder.findRequiredView(source, R.id.iv_ad_image, "field 'mAdvertiseImage'");
        target.mAdvertiseImage = (ImageView) finder.castView(view, R.id.iv_ad_image, "field 'mAdvertiseImage'");
        view = (View) finder.findRequiredView(source, R.id.tv_ad_skip, "field 'mBtnSkip'");
        target.mBtnSkip = (Button) finder.castView(view, R.id.tv_ad_skip, "field 'mBtnSkip'");

    }

    @Override
    public void unbind(T target) {
        target.mAdvertiseImage = null;
        target.mBtnSkip = null;
    }
}
