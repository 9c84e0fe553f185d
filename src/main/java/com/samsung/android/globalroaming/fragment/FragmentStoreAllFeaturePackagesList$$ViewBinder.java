/*
 * Binds the search view, list view and empty view of FragmentStoreAllFeaturePackagesList's layout
 * to its fields in bind, and nulls all three in unbind. The two typed fields go through castView,
 * while the empty view is kept as a plain View; a missing id makes findRequiredView fail.
 */
package com.samsung.android.globalroaming.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.samsung.android.globalroaming.R;

public class FragmentStoreAllFeaturePackagesList$$ViewBinder<T extends com.samsung.android.globalroaming.fragment.FragmentStoreAllFeaturePackagesList> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.all_feature_packages_search_view, "field 'mSearchView'");
    target.mSearchView = finder.castView(view, R.id.all_feature_packages_search_view, "field 'mSearchView'");
    view = finder.findRequiredView(source, R.id.all_feature_packages_list_view, "field 'mAllFeaturePackagesView'");
    target.mAllFeaturePackagesView = finder.castView(view, R.id.all_feature_packages_list_view, "field 'mAllFeaturePackagesView'");
    view = finder.findRequiredView(source, R.id.empty_View, "field 'mEmptyView'");
    target.mEmptyView = view;
  }

  @Override public void unbind(T target) {
    target.mSearchView = null;
    target.mAllFeaturePackagesView = null;
    target.mEmptyView = null;
  }
}
