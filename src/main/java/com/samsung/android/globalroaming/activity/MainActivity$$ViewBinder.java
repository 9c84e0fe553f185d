/*
 * Fills MainActivity's view fields from its inflated layout and clears them again. bind looks each
 * id up through the Finder and casts the view for the two typed fields, the tab layout and the
 * toolbar. unbind sets the same nine fields to null. ButterKnife.bind(this) in
 * MainActivity.onCreate reaches bind, and ButterKnife.unbind in onDestroy reaches unbind.
 */
package com.samsung.android.globalroaming.activity;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.samsung.android.globalroaming.R;

public class MainActivity$$ViewBinder<T extends com.samsung.android.globalroaming.activity.MainActivity> implements ButterKnife.ViewBinder<T> {

/**
 * findRequiredView stops binding with an error naming the field when an id is missing from
 * activity_main, and castView does the same when a view has the wrong type; the string argument is
 * used only in that message.
 */
@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
      view = (View) finder.findRequiredView(source, R.id.tab_layout, "field 'mTabLayout'");
    target.mTabLayout = (TabLayout) finder.castView(view, R.id.tab_layout, "field 'mTabLayout'");

      view = (View) finder.findRequiredView(source, R.id.toolbar, "field 'mToolBar'");
    target.mToolBar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'mToolBar'");

      view = (View) finder.findRequiredView(source, R.id.store_layout, "field 'mStoreLayout'");
    target.mStoreLayout = view;

      view = (View) finder.findRequiredView(source, R.id.order_layout, "field 'mOrderLayout'");
    target.mOrderLayout = view;

      view = (View) finder.findRequiredView(source, R.id.store_intro_container, "field 'mStoreIntroContainerView'");
    target.mStoreIntroContainerView = view;

      view = (View) finder.findRequiredView(source, R.id.store_package_list_container, "field 'mStorePackageListContainerView'");
    target.mStorePackageListContainerView = view;

      view = (View) finder.findRequiredView(source, R.id.store_service_list_container, "field 'mStoreServiceListContainerView'");
    target.mStoreServiceListContainerView = view;

      view = (View) finder.findRequiredView(source, R.id.order_myorder_container, "field 'mOrderMyOrderContainerView'");
    target.mOrderMyOrderContainerView = view;

      view = (View) finder.findRequiredView(source, R.id.layout_network_error_bar, "field 'mNetworkErrorLayout'");
    target.mNetworkErrorLayout = view;
  }

  /**
   * Afterwards any MainActivity code that reads these fields gets null.
   */
  @Override public void unbind(T target) {
    target.mTabLayout = null;
    target.mToolBar = null;
    target.mStoreLayout = null;
    target.mOrderLayout = null;
    target.mStoreIntroContainerView = null;
    target.mStorePackageListContainerView = null;
    target.mStoreServiceListContainerView = null;
    target.mOrderMyOrderContainerView = null;
    target.mNetworkErrorLayout = null;
  }

}
