package com.samsung.android.globalroaming.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView that loads the URL given in the argument "arguments_load_url". Links open inside it,
 * so the host can walk back through the page history.
 */
public class FragmentWebview extends Fragment {

    private WebView mWebView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mWebView = new WebView(getContext());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        Bundle args = getArguments();
        String url = args != null ? args.getString("arguments_load_url") : null;
        if (url != null) {
            mWebView.loadUrl(url);
        }
        return mWebView;
    }

    /**
     * The WebView, which exists from onCreateView on.
     */
    public WebView getWebView() {
        return mWebView;
    }

    /**
     * Told by the host's progress callback; a finished page takes the focus, so keys and form input
     * go to it.
     */
    public void notifyProgressChanged(int newProgress) {
        if (newProgress >= 100 && mWebView != null) {
            mWebView.requestFocus();
        }
    }
}
