/*
 * Routes navigation in the sign-up page: URLs containing "toapp" are commands, others load in the
 * same WebView, and true is always returned. Code 999 closes SignUpActivity, and 102 returns
 * RESULT_OK with the email and password in the intent extras; other codes are ignored.
 */
package com.jalranex.dingdongjejuadmin.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalranex.dingdongjejuadmin.activity.SignUpActivity;
import com.jalranex.dingdongjejuadmin.util.CUtil;

public class SignUpWebViewClient extends WebViewClient {

    private SignUpActivity activity;

    public SignUpWebViewClient(SignUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        CUtil.d(getClass().toString() + " url : " + url);

        if (url.contains("toapp")) {
            String[] params = url.split(":", 4);
            for (int i = 1; i < params.length; i++) params[i] = params[i].replace(" ", "");

            switch (params[1]) {
                // 회원가입 완료 메시지 전송 (뒤로가기)
                case "999":

                    activity.finish();

                    break;
                case "102"://앱 ID/Password Response

                    Bundle conData = new Bundle();
                    conData.putString("email", params[2]);
                    conData.putString("password", params[3]);

                    Intent intent = new Intent();
                    intent.putExtras(conData);

                    // The result is set before finish so the caller gets "email" and "password".
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();

                    break;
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
