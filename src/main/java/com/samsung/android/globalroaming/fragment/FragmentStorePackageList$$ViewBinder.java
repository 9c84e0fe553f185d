/*
 * Binds the package-list fragment's five annotated view fields to views in its inflated layout and
 * clears them again. bind looks up each id through the Finder and casts the view where the field
 * has a narrower type. unbind nulls every field, so code that runs after the view is gone sees
 * null.
 */
package com.samsung.android.globalroaming.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.samsung.android.globalroaming.R;

public class FragmentStorePackageList$$ViewBinder<T extends FragmentStorePackageList> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.loading, "field 'mLoadingView'");
    target.mLoadingView = view;
    view = (View) finder.findRequiredView(source, R.id.list, "field 'mListView'");
    target.mListView = (ListView) finder.castView(view, R.id.list, "field 'mListView'");
    view = (View) finder.findRequiredView(source, R.id.title, "field 'mHeaderTitleView'");
    target.mHeaderTitleView = (TextView) finder.castView(view, R.id.title, "field 'mHeaderTitleView'");
    view = (View) finder.findRequiredView(source, R.id.emptyView, "field 'mEmptyView'");
    target.mEmptyView = view;
    view = (View) finder.findRequiredView(source, R.id.contentLayout, "field 'mContentLayoutView'");
    target.mContentLayoutView = view;
  }

  /**
   * Runs through ButterKnife.unbind in the fragment's onDestroyView; the product observer tests
   * mListView for null to detect this state.
   */
  @Override public void unbind(T target) {
    target.mLoadingView = null;
    target.mListView = null;
    target.mHeaderTitleView = null;
    target.mEmptyView = null;
    target.mContentLayoutView = null;
  }
}
