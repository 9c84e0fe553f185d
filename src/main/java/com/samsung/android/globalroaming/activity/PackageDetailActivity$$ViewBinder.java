/*
 * Fills the ten view fields of PackageDetailActivity from the detail layout, each with a required
 * lookup followed by a cast to the field's declared type. unbind sets every one of those fields
 * back to null. The field text passed along names the field in the error raised when a view is
 * missing or has the wrong type. A layout change that drops or retypes one of these ids therefore
 * fails at bind time rather than later.
 */
package com.samsung.android.globalroaming.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.samsung.android.globalroaming.R;

public class PackageDetailActivity$$ViewBinder<T extends PackageDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.detail_package_name, "field 'mDetailPackageName'");
    target.mDetailPackageName = finder.castView(view, R.id.detail_package_name, "field 'mDetailPackageName'");
    view = finder.findRequiredView(source, R.id.detail_type, "field 'mDetailTypeView'");
    target.mDetailTypeView = finder.castView(view, R.id.detail_type, "field 'mDetailTypeView'");
    view = finder.findRequiredView(source, R.id.detail_price, "field 'mDetailPriceView'");
    target.mDetailPriceView = finder.castView(view, R.id.detail_price, "field 'mDetailPriceView'");
    view = finder.findRequiredView(source, R.id.detail_description, "field 'mDetailDescriptionView'");
    target.mDetailDescriptionView = finder.castView(view, R.id.detail_description, "field 'mDetailDescriptionView'");
    view = finder.findRequiredView(source, R.id.ok, "field 'mOkView'");
    target.mOkView = finder.castView(view, R.id.ok, "field 'mOkView'");
    view = finder.findRequiredView(source, R.id.layout_detail_country, "field 'mCountryListLayoutView'");
    target.mCountryListLayoutView = finder.castView(view, R.id.layout_detail_country, "field 'mCountryListLayoutView'");
    view = finder.findRequiredView(source, R.id.scrollview, "field 'mScrollView'");
    target.mScrollView = finder.castView(view, R.id.scrollview, "field 'mScrollView'");
    view = finder.findRequiredView(source, R.id.logo_redtea_layout, "field 'mRedteaLogo'");
    // mRedteaLogo and m263Logo are bound side by side because initView switches their visibility
    // as a pair.
    target.mRedteaLogo = finder.castView(view, R.id.logo_redtea_layout, "field 'mRedteaLogo'");
    view = finder.findRequiredView(source, R.id.logo_263_layout, "field 'm263Logo'");
    target.m263Logo = finder.castView(view, R.id.logo_263_layout, "field 'm263Logo'");
    view = finder.findRequiredView(source, R.id.provider_description, "field 'mProviderDescpt'");
    target.mProviderDescpt = finder.castView(view, R.id.provider_description, "field 'mProviderDescpt'");
  }

  /**
   * Unbinding clears the same ten fields that bind set, so any added binding needs a matching null
   * assignment here.
   */
  @Override public void unbind(T target) {
    target.mDetailPackageName = null;
    target.mDetailTypeView = null;
    target.mDetailPriceView = null;
    target.mDetailDescriptionView = null;
    target.mOkView = null;
    target.mCountryListLayoutView = null;
    target.mScrollView = null;
    target.mRedteaLogo = null;
    target.m263Logo = null;
    target.mProviderDescpt = null;
  }
}
