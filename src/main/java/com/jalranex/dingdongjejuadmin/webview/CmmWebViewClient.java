/*
 * WebViewClient that logs each link the page navigates to and loads it in the same WebView rather
 * than handing it to another app.
 */
package com.jalranex.dingdongjejuadmin.webview;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalranex.dingdongjejuadmin.util.CUtil;

public class CmmWebViewClient extends WebViewClient {

    private Activity activity = null;

    public CmmWebViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        CUtil.d("url : " + url);

        view.loadUrl(url);

        return true;
    }
}
