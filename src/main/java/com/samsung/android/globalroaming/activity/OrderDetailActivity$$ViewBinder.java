/*
 * Looks up each view the order detail screen needs, by resource id, and stores it in the matching
 * field of an OrderDetailActivity. unbind later clears those same fields. bind has to run after
 * the activity's layout is set, so that every id can be found in source. unbind sets each field
 * bound here back to null, so the activity no longer holds its views once it is torn down. The
 * quoted text passed with each id names the target field for the library's messages when a view is
 * missing or has the wrong type.
 */
package com.samsung.android.globalroaming.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.samsung.android.globalroaming.R;

/**
 * The type parameter T extends OrderDetailActivity, so this binder also serves subclasses. It
 * writes the activity's package-private fields directly, which only works while it sits in the
 * activity's package.
 */
public class OrderDetailActivity$$ViewBinder<T extends OrderDetailActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Each findRequiredView call fails inside the library when the id is absent from source. A
     * layout change that drops or renames one of these ids therefore fails at bind time instead of
     * leaving a null field for onCreate to hit.
     */
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.detail_package_name, "field 'mOrderPackageNameView'");
        target.mOrderPackageNameView = finder.castView(view, R.id.detail_package_name, "field 'mOrderPackageNameView'");
        view = finder.findRequiredView(source, R.id.detail_type, "field 'mOrderTypeView'");
        target.mOrderTypeView = finder.castView(view, R.id.detail_type, "field 'mOrderTypeView'");
        view = finder.findRequiredView(source, R.id.detail_price, "field 'mOrderPriceView'");
        target.mOrderPriceView = finder.castView(view, R.id.detail_price, "field 'mOrderPriceView'");
        view = finder.findRequiredView(source, R.id.periodLayout, "field 'mOrderPeriodLayoutView'");
        // The four layout-row fields are declared as plain View, so the found view is assigned as
        // is, with no castView. The other fields are cast to their declared TextView, LinearLayout
        // or ScrollView type.
        target.mOrderPeriodLayoutView = view;
        view = finder.findRequiredView(source, R.id.detail_period, "field 'mOrderPeriodView'");
        target.mOrderPeriodView = finder.castView(view, R.id.detail_period, "field 'mOrderPeriodView'");
        view = finder.findRequiredView(source, R.id.TrafficSizeLayout, "field 'mOrderTrafficSizeLayoutView'");
        target.mOrderTrafficSizeLayoutView = view;
        view = finder.findRequiredView(source, R.id.detail_traffic_size, "field 'mOrderTrafficSizeView'");
        target.mOrderTrafficSizeView = finder.castView(view, R.id.detail_traffic_size, "field 'mOrderTrafficSizeView'");
        view = finder.findRequiredView(source, R.id.detail_description, "field 'mOrderDescriptionView'");
        target.mOrderDescriptionView = finder.castView(view, R.id.detail_description, "field 'mOrderDescriptionView'");
        view = finder.findRequiredView(source, R.id.detail_ordernumber, "field 'mOrderNumberView'");
        target.mOrderNumberView = finder.castView(view, R.id.detail_ordernumber, "field 'mOrderNumberView'");
        view = finder.findRequiredView(source, R.id.payment_time, "field 'mPaidTimeView'");
        target.mPaidTimeView = finder.castView(view, R.id.payment_time, "field 'mPaidTimeView'");
        view = finder.findRequiredView(source, R.id.terminated_time, "field 'mTerminatedTimeView'");
        target.mTerminatedTimeView = finder.castView(view, R.id.terminated_time, "field 'mTerminatedTimeView'");
        view = finder.findRequiredView(source, R.id.terminated_prefix, "field 'mTerminatedPrefix'");
        target.mTerminatedPrefix = finder.castView(view, R.id.terminated_prefix, "field 'mTerminatedPrefix'");
        view = finder.findRequiredView(source, R.id.PaymentTimeLayout, "field 'mPaymentTimeLayoutView'");
        target.mPaymentTimeLayoutView = view;
        view = finder.findRequiredView(source, R.id.TerminatedTimeLayout, "field 'mTerminatedTimeLayoutView'");
        target.mTerminatedTimeLayoutView = view;
        view = finder.findRequiredView(source, R.id.ok, "field 'mOkView'");
        target.mOkView = finder.castView(view, R.id.ok, "field 'mOkView'");
        view = finder.findRequiredView(source, R.id.layout_detail_country, "field 'mCountryListLayoutView'");
        target.mCountryListLayoutView = finder.castView(view, R.id.layout_detail_country, "field 'mCountryListLayoutView'");
        view = finder.findRequiredView(source, R.id.scrollview, "field 'mScrollView'");
        target.mScrollView = finder.castView(view, R.id.scrollview, "field 'mScrollView'");
        view = finder.findRequiredView(source, R.id.logo_redtea_layout, "field 'mRedteaLogo'");
        target.mRedteaLogo = finder.castView(view, R.id.logo_redtea_layout, "field 'mRedteaLogo'");
        view = finder.findRequiredView(source, R.id.provider_description, "field 'mProviderDescpt'");
        target.mProviderDescpt = finder.castView(view, R.id.provider_description, "field 'mProviderDescpt'");
        view = finder.findRequiredView(source, R.id.logo_263_layout, "field 'm263Logo'");
        target.m263Logo = finder.castView(view, R.id.logo_263_layout, "field 'm263Logo'");
    }

    /**
     * Nulls exactly the twenty fields that bind assigns. A field added to bind has to be cleared
     * here too, or the activity keeps a reference to a view from a destroyed layout.
     */
    @Override
    public void unbind(T target) {
        target.mOrderPackageNameView = null;
        target.mOrderTypeView = null;
        target.mOrderPriceView = null;
        target.mOrderPeriodLayoutView = null;
        target.mOrderPeriodView = null;
        target.mOrderTrafficSizeLayoutView = null;
        target.mOrderTrafficSizeView = null;
        target.mOrderDescriptionView = null;
        target.mOrderNumberView = null;
        target.mPaidTimeView = null;
        target.mTerminatedTimeView = null;
        target.mTerminatedPrefix = null;
        target.mPaymentTimeLayoutView = null;
        target.mTerminatedTimeLayoutView = null;
        target.mOkView = null;
        target.mCountryListLayoutView = null;
        target.mScrollView = null;
        target.mRedteaLogo = null;
        target.mProviderDescpt = null;
        target.m263Logo = null;
    }
}
