package com.samsung.android.globalroaming.widget;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import com.samsung.android.globalroaming.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * TextView that shows an HTML document from the assets, with clickable links.
 */
public class HtmlTextView extends TextView {

    public HtmlTextView(Context context) {
        super(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reads assets/dir+fileName as UTF-8. A missing or unreadable asset is logged and leaves the
     * text as it was.
     */
    public void setHtmlFromAsset(String dir, String fileName) {
        try {
            InputStream in = getContext().getAssets().open(dir + fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            try {
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            setText(Html.fromHtml(out.toString("UTF-8")));
            setMovementMethod(LinkMovementMethod.getInstance());
        } catch (IOException e) {
            LogUtil.e("HtmlTextView", "cannot read asset " + dir + fileName + ": " + e);
        }
    }
}
