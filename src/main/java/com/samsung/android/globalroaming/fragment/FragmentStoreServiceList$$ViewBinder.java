/*
 * Binds the list fragment's five views from the inflated layout into its fields by resource id,
 * and clears those fields again on unbind. The search view and the list view are cast to their
 * field types, while the progress, content and empty containers are stored as plain views. The
 * quoted field name passed with each id is the text used when a required view cannot be found, so
 * a layout without one of these ids fails at bind time.
 */
package com.samsung.android.globalroaming.fragment;

import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.samsung.android.globalroaming.R;

public class FragmentStoreServiceList$$ViewBinder<T extends FragmentStoreServiceList> implements butterknife.ButterKnife.ViewBinder<T> {
    @Override 
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.service_list_search_view, "field 'mSearchView'");
        target.mSearchView = finder.castView(view, R.id.service_list_search_view, "field 'mSearchView'");
        view = finder.findRequiredView(source, R.id.progressContainer, "field 'mProgressContainer'");
        target.mProgressContainer = view;
        view = finder.findRequiredView(source, R.id.list_content, "field 'mContentContainer'");
        target.mContentContainer = view;
        view = finder.findRequiredView(source, android.R.id.list, "field 'mListView'");
        target.mListView = finder.castView(view, android.R.id.list, "field 'mListView'");
        view = finder.findRequiredView(source, R.id.empty_View, "field 'mEmptyView'");
        target.mEmptyView = view;
    }

    @Override 
    public void unbind(T target) {
        target.mSearchView = null;
        target.mProgressContainer = null;
        target.mContentContainer = null;
        target.mListView = null;
        target.mEmptyView = null;
    }
}
