/*
 * Shows a payment dialog with positive and negative buttons. Its body is an inflated layout whose
 * four text views are filled with fixed order details.
 */
package com.samsung.android.globalroaming.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.samsung.android.globalroaming.R;

public class PayMethodDialogFragment extends BaseDialogFragment {

    /**
     * These fields are set only inside getCustomView, so they stay null until the dialog is
     * created and then point at the most recently inflated view.
     */
    TextView orderName;
    TextView orderPrice;
    TextView orderType;
    TextView orderPackageNum;

    @Override
    public String getTagName() {
        return "PayMethodDialogFragmentTag";
    }

    @Override
    public int getPositiveBtnTextId() {
        return R.string.dialog_text_pay;
    }

    @Override
    public int getNegativeBtnTextId() {
        return R.string.dialog_text_cancel;
    }

    @Override
    public View getCustomView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pay_method, null);

        orderName = view.findViewById(R.id.id_dialog_pay_method_order_name);
        orderPrice  = view.findViewById(R.id.id_dialog_pay_method_order_price);
        orderType  = view.findViewById(R.id.id_dialog_pay_method_order_type);
        orderPackageNum  = view.findViewById(R.id.id_dialog_pay_method_order_count);

        // The texts are fixed literals; nothing passed to the fragment changes them.
        orderName.setText("HongKong");
        orderPrice.setText("Y30");
        orderType.setText("perday");
        orderPackageNum.setText("2days");
        return view;
    }

}
