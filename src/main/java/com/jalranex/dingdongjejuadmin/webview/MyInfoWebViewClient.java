/*
 * Watches navigation on the my-info page. A link whose path matches the logout URL's path signs
 * the user out of the app: it clears the saved account and restarts at LoginActivity in a fresh
 * task. Any other link loads in the same WebView. Returning true in both cases keeps the WebView
 * from handling the URL itself.
 */
package com.jalranex.dingdongjejuadmin.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalranex.dingdongjejuadmin.activity.LoginActivity;
import com.jalranex.dingdongjejuadmin.constants.Constants;
import com.jalranex.dingdongjejuadmin.helper.LoginAccountHelper;
import com.jalranex.dingdongjejuadmin.util.CUtil;

public class MyInfoWebViewClient extends WebViewClient {

    private Activity activity = null;

    public MyInfoWebViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        CUtil.d("url : " + url);

        // 로그아웃 (호스트와 관계없이 경로로 확인)
        if (Uri.parse(Constants.URL_USER_LOGOUT).getPath().equals(Uri.parse(url).getPath())) {
            LoginAccountHelper.removeLoginAccountInSharedPreference(activity);

            Intent intent = new Intent(activity, LoginActivity.class);
            // CLEAR_TASK with NEW_TASK empties the task, so Back cannot return to screens opened
            // while signed in.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
        } else {
            view.loadUrl(url);
        }

        return true;
    }
}
