/*
 * ButterKnife binder for WebViewActivity: bind looks up both views in source by id and stores them
 * in the target's fields, and findRequiredView fails on a missing view, using the field text in
 * its message. unbind nulls both fields so the activity stops holding the views.
 */
package com.samsung.android.globalroaming.activity;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.samsung.android.globalroaming.R;

public class WebViewActivity$$ViewBinder<T extends WebViewActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.webview_container, "field 'mWebviewContainer'");
        target.mWebviewContainer = view;
        view = finder.findRequiredView(source, R.id.webview_progress, "field 'mWebviewProgress'");
        // castView converts the found View to the field's ProgressBar type.
        target.mWebviewProgress = finder.castView(view, R.id.webview_progress, "field 'mWebviewProgress'");
    }

    @Override public void unbind(T target) {
        target.mWebviewContainer = null;
        target.mWebviewProgress = null;
    }
}
