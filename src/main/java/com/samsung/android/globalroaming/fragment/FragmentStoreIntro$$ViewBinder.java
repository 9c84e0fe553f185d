/*
 * Connects a store-intro fragment to its inflated layout. bind looks up each view by resource id,
 * stores it in the matching field of the target and wires two "more" buttons to the target's
 * list-opening methods. unbind nulls the same fields, so views can be garbage collected once the
 * fragment's view is gone. bind must run before the fragment touches any of these fields, and
 * unbind after it stops using them.
 */
package com.samsung.android.globalroaming.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.samsung.android.globalroaming.R;

// Generated code from Butter Knife. Do not modify!
public class FragmentStoreIntro$$ViewBinder<T extends com.samsung.android.globalroaming.fragment.FragmentStoreIntro> implements ButterKnife.ViewBinder<T> {
  /**
   * The source is whatever root the finder searches, here the fragment's inflated view. The local
   * "view" is reused for every lookup. Each description string, such as "field 'mSearchView'",
   * only names the target member in the error raised when a required id is absent from the layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails for a missing id instead of returning null, so every field assigned
    // below is non-null after bind returns. castView converts the plain View to the field's
    // declared widget type.
    view = finder.findRequiredView(source, R.id.store_intro_search_view, "field 'mSearchView'");
    target.mSearchView = finder.castView(view, R.id.store_intro_search_view, "field 'mSearchView'");
    view = finder.findRequiredView(source, R.id.progressContainer, "field 'mProgressContainer'");
    target.mProgressContainer = view;
    view = finder.findRequiredView(source, R.id.contentContainer, "field 'mContentContainer'");
    target.mContentContainer = view;
    view = finder.findRequiredView(source, R.id.hot1, "field 'mHot1View'");
    target.mHot1View = finder.castView(view, R.id.hot1, "field 'mHot1View'");
    view = finder.findRequiredView(source, R.id.hot2, "field 'mHot2View'");
    target.mHot2View = finder.castView(view, R.id.hot2, "field 'mHot2View'");
    view = finder.findRequiredView(source, R.id.hot3, "field 'mHot3View'");
    target.mHot3View = finder.castView(view, R.id.hot3, "field 'mHot3View'");
    view = finder.findRequiredView(source, R.id.hot4, "field 'mHot4View'");
    target.mHot4View = finder.castView(view, R.id.hot4, "field 'mHot4View'");
    view = finder.findRequiredView(source, R.id.hot5, "field 'mHot5View'");
    target.mHot5View = finder.castView(view, R.id.hot5, "field 'mHot5View'");
    view = finder.findRequiredView(source, R.id.hot6, "field 'mHot6View'");
    target.mHot6View = finder.castView(view, R.id.hot6, "field 'mHot6View'");
    view = finder.findRequiredView(source, R.id.hot7, "field 'mHot7View'");
    target.mHot7View = finder.castView(view, R.id.hot7, "field 'mHot7View'");
    view = finder.findRequiredView(source, R.id.hot8, "field 'mHot8View'");
    target.mHot8View = finder.castView(view, R.id.hot8, "field 'mHot8View'");
    view = finder.findRequiredView(source, R.id.package1, "field 'mPackage1View'");
    target.mPackage1View = finder.castView(view, R.id.package1, "field 'mPackage1View'");
    view = finder.findRequiredView(source, R.id.package2, "field 'mPackage2View'");
    target.mPackage2View = finder.castView(view, R.id.package2, "field 'mPackage2View'");
    view = finder.findRequiredView(source, R.id.package3, "field 'mPackage3View'");
    target.mPackage3View = finder.castView(view, R.id.package3, "field 'mPackage3View'");
    view = finder.findRequiredView(source, R.id.package4, "field 'mPackage4View'");
    target.mPackage4View = finder.castView(view, R.id.package4, "field 'mPackage4View'");
    view = finder.findRequiredView(source, R.id.retryLayout, "field 'mRetryLayout'");
    target.mRetryLayout = view;
    view = finder.findRequiredView(source, R.id.button_retry, "field 'mBtnRetry'");
    target.mBtnRetry = finder.castView(view, R.id.button_retry, "field 'mBtnRetry'");
    view = finder.findRequiredView(source, R.id.message, "field 'mRetryMsgView'");
    target.mRetryMsgView = finder.castView(view, R.id.message, "field 'mRetryMsgView'");
    view = finder.findRequiredView(source, R.id.scrollcontainer, "field 'mScrollView'");
    target.mScrollView = finder.castView(view, R.id.scrollcontainer, "field 'mScrollView'");
    view = finder.findRequiredView(source, R.id.CustomViewpager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.CustomViewpager, "field 'viewPager'");
    // The two click targets are not stored in fields. Their listeners hold the target directly.
    // DebouncingOnClickListener drops a second click that arrives in quick succession, so a double
    // tap opens the list activity once.
    view = finder.findRequiredView(source, R.id.service_list_more, "method 'startServiceListActivityForServiceList'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.startServiceListActivityForServiceList();
        }
      });
    view = finder.findRequiredView(source, R.id.all_feature_packages_list_more, "method 'startServiceListActivityForPackageList'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.startServiceListActivityForPackageList();
        }
      });
  }

  /**
   * Only the stored fields are cleared. The click listeners stay on their views and are released
   * together with the view hierarchy.
   */
  @Override public void unbind(T target) {
    target.mSearchView = null;
    target.mProgressContainer = null;
    target.mContentContainer = null;
    target.mHot1View = null;
    target.mHot2View = null;
    target.mHot3View = null;
    target.mHot4View = null;
    target.mHot5View = null;
    target.mHot6View = null;
    target.mHot7View = null;
    target.mHot8View = null;
    target.mPackage1View = null;
    target.mPackage2View = null;
    target.mPackage3View = null;
    target.mPackage4View = null;
    target.mRetryLayout = null;
    target.mBtnRetry = null;
    target.mRetryMsgView = null;
    target.mScrollView = null;
    target.viewPager = null;
  }
}
