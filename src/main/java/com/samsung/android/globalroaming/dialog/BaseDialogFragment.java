/*
 * Builds an AlertDialog from overridable hooks, so subclasses only supply resource ids, a custom
 * view and button handlers. onCreateDialog asks each hook in turn and adds only the parts whose id
 * is positive or whose view is non-null, so the defaults of 0 and null leave a part out. Each
 * added button forwards its click to the matching on...BtnClick hook, which does nothing unless a
 * subclass overrides it.
 */
package com.samsung.android.globalroaming.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

public abstract class BaseDialogFragment extends DialogFragment {

    public int getIconId() {
        return 0;
    }

    public int getTitle() {
        return 0;
    }

    public int getMessageId() {
        return 0;
    }

    public View getCustomView() {
        return null;
    }

    public int getNegativeBtnTextId() {
        return 0;
    }

    public int getNeutralBtnTextId() {
        return 0;
    }

    public int getPositiveBtnTextId() {
        return 0;
    }

    /**
     * Default tag that subclasses override; nothing in this class reads it.
     */
    public String getTagName() {
        return "BaseDialogFragmentTag";
    }

    public void onNegativeBtnClick(final DialogInterface dialogInterface, final int which) {
    }

    public void onPositiveBtnClick(final DialogInterface dialogInterface, final int which) {
    }

    public void onNeutralBtnClick(final DialogInterface dialogInterface, final int which) {
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()) {
        };
        // Each getter is called twice, once for the check and once for the value, so a hook must
        // return the same result on both calls.
        if (getIconId() > 0) {
            builder.setIcon(getIconId());
        }
        if (getTitle() > 0) {
            builder.setTitle(getTitle());
        }
        if (getMessageId() > 0) {
            builder.setMessage(getMessageId());
        }
        // getCustomView also runs twice here, and the view passed to setView is the one from the
        // second call; a subclass that inflates in that hook builds a fresh view on each call.
        if (getCustomView() != null) {
            builder.setView(getCustomView());
        }
        // The builder keeps negative, positive and neutral buttons as separate roles, so the order
        // of these three blocks does not set their order on screen.
        if (getNegativeBtnTextId() > 0) {
            builder.setNegativeButton(getNegativeBtnTextId(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            onNegativeBtnClick(dialog, which);
                        }
                    });
        }
        if (getPositiveBtnTextId() > 0) {
            builder.setPositiveButton(getPositiveBtnTextId(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            onPositiveBtnClick(dialog, which);
                        }
                    });
        }
        if (getNeutralBtnTextId() > 0) {
            builder.setNeutralButton(getNeutralBtnTextId(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            onNeutralBtnClick(dialog, which);
                        }
                    });
        }
        return builder.create();
    }
}
