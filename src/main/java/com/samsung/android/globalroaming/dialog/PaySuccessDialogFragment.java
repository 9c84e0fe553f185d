/*
 * Shows a titled dialog with one positive button over an inflated layout whose single text view
 * gets a fixed result message. The click runs the base class's empty handler, so the button only
 * closes the dialog.
 */
package com.samsung.android.globalroaming.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.samsung.android.globalroaming.R;

public class PaySuccessDialogFragment extends BaseDialogFragment {

    /**
     * Assigned in getCustomView, so it is null before the dialog is built.
     */
    TextView result;

    @Override
    public String getTagName() {
        return "PaySuccessDialogFragmentTag";
    }

    @Override
    public int getTitle() {
        return R.string.dialog_pay_success_title;
    }

    @Override
    public int getPositiveBtnTextId() {
        return R.string.dialog_text_ok;
    }

    @Override
    public View getCustomView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pay_success, null);

        result = view.findViewById(R.id.id_dialog_pay_success_result);
        result.setText("You Pay ￥30 succeed");

        return view;
    }
}
