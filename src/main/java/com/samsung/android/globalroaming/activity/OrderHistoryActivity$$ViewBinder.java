/*
 * Copies the two views of the order history layout into the activity's fields when bind runs, and
 * unbind sets both fields back to null.
 */
package com.samsung.android.globalroaming.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.samsung.android.globalroaming.R;

public class OrderHistoryActivity$$ViewBinder<T extends OrderHistoryActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is missing from the layout, and the quoted field text is
    // used in that error message.
    view = finder.findRequiredView(source, R.id.id_history_order_list, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.id_history_order_list, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.id_history_order_empty_view, "field 'emptyView'");
    target.emptyView = view;
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.emptyView = null;
  }
}
