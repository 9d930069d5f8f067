/*
 * Routes navigation in customer-service pages: URLs containing "toapp" are commands, others load
 * in the same WebView, and true is always returned. Code 5 opens CmmWebviewActivity with a decoded
 * title and a URL, and 100, 101 and 102 open the my page, guide and notice pages; other or empty
 * codes do nothing. Unlike the other clients, this one splits the URL itself and does not strip
 * spaces from the parts.
 */
package com.jalranex.dingdongjejuadmin.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.common.base.Strings;
import com.jalranex.dingdongjejuadmin.activity.CmmWebviewActivity;
import com.jalranex.dingdongjejuadmin.constants.Constants;
import com.jalranex.dingdongjejuadmin.util.DingdongAdminUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;

public class CsCenterWebViewClient extends WebViewClient {

    private Activity activity = null;

    public CsCenterWebViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        if (url.contains("toapp")) {

            // A missing part is null, so the checks below decide.
            String[] params = Arrays.copyOf(url.split(":", 4), 4);

            if (params.length > 1) {
                if (!Strings.isNullOrEmpty(params[1])) {

                    // CS센터 외부링크
                    if (params[1].equals("5")) {
                        String topTitle = null;
                        try {
                            topTitle = URLDecoder.decode(params[2], "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            // If the charset is rejected, the raw, still-encoded title is used.
                            topTitle = params[2];
                            e.printStackTrace();
                        }
                        String loadUrl = params[3];

                        // loadUrl is null when the command has only three parts, and then nothing
                        // opens.
                        if (topTitle != null && loadUrl != null) {
                            Intent intent = new Intent(activity, CmmWebviewActivity.class);
                            intent.putExtra(Constants.KEY_INTENT_EXTRA_COMMON_TOP_TITLE, topTitle);
                            intent.putExtra(Constants.KEY_INTENT_EXTRA_COMMON_LOAD_URL, loadUrl);
                            activity.startActivity(intent);
                        }
                    } else if (params[1].equals("100")) { // MY PAGE
                        DingdongAdminUtil.startMyPageWebView(activity);
                    } else if (params[1].equals("101")) { // 고객센터
                        DingdongAdminUtil.startGuideMemberWebView(activity);
                    } else if (params[1].equals("102")) { // 공지사항
                        DingdongAdminUtil.startNoticeWebView(activity);
                    }

                }
            }

        } else {

            view.loadUrl(url);

        }

        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }


}
