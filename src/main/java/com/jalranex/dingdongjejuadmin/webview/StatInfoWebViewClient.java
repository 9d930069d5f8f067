/*
 * Routes links from the statistics page. URLs containing toapp are app commands, whose second
 * colon-separated field picks a native screen. Every other URL loads in the WebView.
 */
package com.jalranex.dingdongjejuadmin.webview;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalranex.dingdongjejuadmin.util.CUtil;
import com.jalranex.dingdongjejuadmin.util.DingdongAdminUtil;

public class StatInfoWebViewClient extends WebViewClient {

    private Activity activity = null;

    public StatInfoWebViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        CUtil.d("url : " + url);

        // Any URL containing toapp is treated as a command and never loaded. "toapp:100" splits
        // into ["toapp", "100"] and opens my page, while an unknown code or a bare "toapp" does
        // nothing.
        if (url.contains("toapp")) {

            String[] params = url.split(":");

            if (params.length > 1) {
                if (params[1].equals("100")) { // MY PAGE
                    DingdongAdminUtil.startMyPageWebView(activity);
                } else if (params[1].equals("101")) { // 고객센터
                    DingdongAdminUtil.startGuideMemberWebView(activity);
                }
            }

        } else {
            view.loadUrl(url);
        }

        return true;
    }
}
