/*
 * Binds the views of FragmentMyOrder's layout to its fields and later releases them. bind looks up
 * each view by resource id in the source and assigns it to the matching field on the target. It
 * casts the view to the field's type where that field is narrower than View. unbind sets every one
 * of those fields back to null.
 */
package com.samsung.android.globalroaming.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.samsung.android.globalroaming.R;

public class FragmentMyOrder$$ViewBinder<T extends com.samsung.android.globalroaming.fragment.FragmentMyOrder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is not present; the quoted field name only describes that
    // failure.
    view = finder.findRequiredView(source, R.id.order_list, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.order_list, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.progressContainer, "field 'mProgressContainer'");
    // Fields typed as plain View take the found view directly, without castView.
    target.mProgressContainer = view;
    view = finder.findRequiredView(source, R.id.scroll_view, "field 'mScrollView'");
    target.mScrollView = view;
    view = finder.findRequiredView(source, R.id.contentContainer, "field 'mContentContainer'");
    target.mContentContainer = view;
    view = finder.findRequiredView(source, R.id.retryLayout, "field 'mRetryLayout'");
    target.mRetryLayout = view;
    view = finder.findRequiredView(source, R.id.button_retry, "field 'mBtnRetry'");
    target.mBtnRetry = finder.castView(view, R.id.button_retry, "field 'mBtnRetry'");
    view = finder.findRequiredView(source, R.id.message, "field 'mRetryMsgView'");
    target.mRetryMsgView = finder.castView(view, R.id.message, "field 'mRetryMsgView'");
    view = finder.findRequiredView(source, R.id.message_disable_tip, "field 'mRetryDisableTipMsgView'");
    target.mRetryDisableTipMsgView = finder.castView(view, R.id.message_disable_tip, "field 'mRetryDisableTipMsgView'");
    view = finder.findRequiredView(source, R.id.emptyView, "field 'mEmptyView'");
    target.mEmptyView = finder.castView(view, R.id.emptyView, "field 'mEmptyView'");
    view = finder.findRequiredView(source, R.id.btn_history, "field 'mBtnHistory'");
    target.mBtnHistory = finder.castView(view, R.id.btn_history, "field 'mBtnHistory'");
  }

  @Override public void unbind(T target) {
    // Clears exactly the ten fields bind set, so the target no longer holds the views.
    target.mListView = null;
    target.mProgressContainer = null;
    target.mScrollView = null;
    target.mContentContainer = null;
    target.mRetryLayout = null;
    target.mBtnRetry = null;
    target.mRetryMsgView = null;
    target.mRetryDisableTipMsgView = null;
    target.mEmptyView = null;
    target.mBtnHistory = null;
  }
}
