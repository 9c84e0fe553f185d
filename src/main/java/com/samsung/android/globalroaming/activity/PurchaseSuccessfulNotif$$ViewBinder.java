/*
 * Connects the PurchaseSuccessfulNotif screen's views to its fields and handlers through
 * ButterKnife. bind stores the deadline text view on the target and gives the confirm and
 * check-order views click listeners that call comfirmResult and jumpToMyOrderPage. unbind later
 * drops the stored text view.
 */
package com.samsung.android.globalroaming.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.samsung.android.globalroaming.R;

public class PurchaseSuccessfulNotif$$ViewBinder<T extends com.samsung.android.globalroaming.activity.PurchaseSuccessfulNotif> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the source has no view with this id,
    // so a layout missing the id breaks binding at once.
    view = finder.findRequiredView(source, R.id.deadline_notification, "field 'mDeadline_notif'");
    target.mDeadline_notif = finder.castView(view, R.id.deadline_notification, "field 'mDeadline_notif'");
    view = finder.findRequiredView(source, R.id.comfirm_ok, "method 'comfirmResult'");
    // DebouncingOnClickListener ignores further taps arriving right after one is handled, so a
    // fast double tap calls the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.comfirmResult();
      }
    });
    view = finder.findRequiredView(source, R.id.check_order, "method 'jumpToMyOrderPage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.jumpToMyOrderPage();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the field reference is cleared; the click listeners set in bind stay on their views.
    target.mDeadline_notif = null;
  }
}
