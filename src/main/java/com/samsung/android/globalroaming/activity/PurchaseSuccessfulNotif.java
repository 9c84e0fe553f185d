/*
 * Shows the notice that a purchase is complete. onCreate inflates the layout, binds views and
 * reads an optional end time from the launching intent. onResume fills the deadline text from that
 * time each time the screen comes back. Each of the three exits (OK, check order, back) first
 * calls notifyDataSetInvalidated on the OrderUtil singleton. Check order also posts a
 * FragmentDisplayMyOrderEvent on the default EventBus before finishing. Page start and end and
 * both button taps are reported to BaiDuBigDataSurvey.
 */
package com.samsung.android.globalroaming.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.fragmentevent.FragmentDisplayMyOrderEvent;
import com.samsung.android.globalroaming.util.BaiDuBigDataSurvey;
import com.samsung.android.globalroaming.util.LogUtil;
import com.samsung.android.globalroaming.util.OrderUtil;
import com.samsung.android.globalroaming.util.TimeUtils;

import de.greenrobot.event.EventBus;

public class PurchaseSuccessfulNotif extends Activity {
    private static final String TAG = LogUtil.customTagPrefix + ":PurchaseSuccessfulNotif";
    /**
     * Filled by ButterKnife.bind in onCreate and set back to null by ButterKnife.unbind in
     * onDestroy.
     */
    @Bind(R.id.deadline_notification)
    TextView mDeadline_notif;

    /**
     * Steps run in order: invalidate order data, post the event so subscribers can show the order
     * page, record the analytics event, then finish.
     */
    @OnClick(R.id.check_order)
    public void jumpToMyOrderPage() {
        LogUtil.d(TAG, "jumpToMyOrderPage");
        OrderUtil.getInstance(this).notifyDataSetInvalidated();
        EventBus.getDefault().post(new FragmentDisplayMyOrderEvent());
        BaiDuBigDataSurvey.onEvent(PurchaseSuccessfulNotif.this, BaiDuBigDataSurvey.CHECK_RESERVATIONS);
        finish();
    }

    @OnClick(R.id.comfirm_ok)
    public void comfirmResult() {
        LogUtil.d(TAG, "comfirmResult");
        OrderUtil.getInstance(this).notifyDataSetInvalidated();
        BaiDuBigDataSurvey.onEvent(PurchaseSuccessfulNotif.this, BaiDuBigDataSurvey.OK7);
        finish();
    }

    /**
     * Read once in onCreate. It stays null when the intent or the "endTime" extra is absent.
     */
    private String mEndTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_success_notif);
        ButterKnife.bind(this);
        // Guards against a null intent before reading the extra.
        if (getIntent() != null) {
            mEndTime = getIntent().getStringExtra("endTime");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaiDuBigDataSurvey.onPageStart(this, getClass().getSimpleName());
        initView();
    }

    /**
     * Runs on every resume. With no end time the label is made INVISIBLE, which keeps its layout
     * space instead of collapsing it.
     */
    private void initView() {
        if (mEndTime == null) {
            mDeadline_notif.setVisibility(View.INVISIBLE);
        } else {
            // The activate_deadline string gets the end time as converted by
            // TimeUtils.getStringFromUTC, with null as its second argument.
            mDeadline_notif.setText(String.format(getString(R.string.activate_deadline), TimeUtils.getStringFromUTC(mEndTime, null)));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaiDuBigDataSurvey.onPageEnd(this, getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        LogUtil.d(TAG, "onDestroy");
        // Unbinding happens before super.onDestroy, so the field is cleared while the activity is
        // still alive.
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        LogUtil.d(TAG, "onBackPressed");
        // Back invalidates order data just like OK, but records no analytics event.
        OrderUtil.getInstance(this).notifyDataSetInvalidated();
        super.onBackPressed();
    }
}
