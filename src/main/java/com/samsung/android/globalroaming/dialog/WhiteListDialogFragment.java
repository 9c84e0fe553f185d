/*
 * A plain message dialog with a title, a message and positive and negative buttons, all taken from
 * string resources. Neither click handler is overridden, so both buttons only close the dialog.
 */
package com.samsung.android.globalroaming.dialog;

import com.samsung.android.globalroaming.R;

public class WhiteListDialogFragment extends BaseDialogFragment {

    @Override
    public int getTitle() {
        return R.string.dialog_white_list_title;
    }

    @Override
    public int getMessageId() {
        return R.string.dialog_white_list_message;
    }

    @Override
    public int getPositiveBtnTextId() {
        return R.string.dialog_text_ok;
    }

    @Override
    public int getNegativeBtnTextId() {
        return R.string.dialog_text_cancel;
    }

    @Override
    public String getTagName() {
        return "WhiteListDialogFragmentTag";
    }

}
