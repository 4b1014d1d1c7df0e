/*
 * Builds a WebView in code rather than from a layout, points it at the URL passed in the
 * fragment's arguments, and exposes it so the host can drive navigation after creation.
 */
package com.talrimex.playboynow.generic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Full-size WebView that loads the "BUNDLE_WEBVIEW_URL" argument. Followed links stay inside it.
 */
public class WebViewFragment extends Fragment {

    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // Arguments must be set before the view is created, otherwise getArguments returns null
        // and this line throws.
        webView.loadUrl(getArguments().getString("BUNDLE_WEBVIEW_URL"));

        return webView;
    }

    /**
     * Null until onCreateView has run.
     */
    public WebView getWebView() {
        return webView;
    }
}
