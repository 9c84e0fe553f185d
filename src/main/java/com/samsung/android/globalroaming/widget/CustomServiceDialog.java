/*
 * Builds a title-less dialog from custom_service_dialog. Each of its two optional rows logs a
 * number-selection event and opens the phone dialer with a preset number. Builder keeps the
 * context used both to inflate the layout and to start the dialer. It also keeps one map shared by
 * both rows, which each click clears and refills before logging.
 */
package com.samsung.android.globalroaming.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.util.BaiDuBigDataSurvey;

import java.util.HashMap;
import java.util.Map;

public class CustomServiceDialog extends Dialog {

    public CustomServiceDialog(Context context) {
        super(context);
    }

    public CustomServiceDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private View contentView;
        private Map<String, String> mBaiDuMap = new HashMap<String, String>();

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Creates a new dialog on each call; a row missing from the layout is left without a
         * listener.
         */
        public CustomServiceDialog create() {
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CustomServiceDialog customDialog = new CustomServiceDialog(
                    context);
            View layout = layoutInflater.inflate(R.layout.custom_service_dialog, null);
            // Android requires requestWindowFeature before any content is added, so this call must
            // stay ahead of the content calls.
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            customDialog.setContentView(layout);
            LinearLayout dial_chn = (LinearLayout) layout.findViewById(R.id.dial_number_chn);
            if (dial_chn != null) {
                dial_chn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mBaiDuMap.clear();
                        mBaiDuMap.put("area", "CN");
                        BaiDuBigDataSurvey.onEvent(v.getContext(), BaiDuBigDataSurvey.SELECT_NUMBER, mBaiDuMap);
                        // ACTION_DIAL only opens the dialer with the number filled in and places
                        // no call. NEW_TASK lets a non-Activity context start it.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4005550100"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });
            }
            LinearLayout dial_int = (LinearLayout) layout.findViewById(R.id.dial_number_int);
            if (dial_int != null) {
                dial_int.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mBaiDuMap.clear();
                        mBaiDuMap.put("area", "IN");
                        BaiDuBigDataSurvey.onEvent(v.getContext(), BaiDuBigDataSurvey.SELECT_NUMBER, mBaiDuMap);
                        // Same digits as the CN row with a +86 prefix, logged under area IN.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+864005550100"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });
            }

            return customDialog;
        }
    }
}
