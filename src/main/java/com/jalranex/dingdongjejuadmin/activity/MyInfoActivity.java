/*
 * Shows the signed-in manager's info page in a WebView. The action bar title comes from the stored
 * user name, the page URL includes the token and language from `Constants`, and the Up button
 * closes the screen.
 */
package com.jalranex.dingdongjejuadmin.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.jalranex.dingdongjejuadmin.R;
import com.jalranex.dingdongjejuadmin.constants.Constants;
import com.jalranex.dingdongjejuadmin.util.SharedPreferenceUtil;
import com.jalranex.dingdongjejuadmin.util.WebviewUtil;
import com.jalranex.dingdongjejuadmin.webview.CommonWebChromeClient;
import com.jalranex.dingdongjejuadmin.webview.MyInfoWebViewClient;

import java.util.Locale;

/**
 * 이 클래스는 고객정보관리 엑티비티 클래스(고객수정)입니다.
 */

public class MyInfoActivity extends AppCompatActivity {

    private MyInfoActivity mActivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);
        mActivity = this;
        // This name was saved in shared preferences by the login screen.
        String userName = SharedPreferenceUtil.getStringSharedPreference(mActivity, Constants.KEY_SHARED_PREF_USER_NAME);
        // If setting up the title or Up button throws, the error is only logged and the WebView
        // still loads.
        try {
            userName = String.format(Locale.getDefault(), getString(R.string.cmm_text_peoples_info), userName);
            getSupportActionBar().setTitle(userName);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initViews();
    }


    private void initViews() {
        WebView myinfo_wv_main = findViewById(R.id.myinfo_wv_main);
        WebviewUtil.webViewSet(mActivity, myinfo_wv_main);


        myinfo_wv_main.setWebChromeClient(new CommonWebChromeClient(mActivity));
        myinfo_wv_main.setWebViewClient(new MyInfoWebViewClient(mActivity));
        // The token and language are set elsewhere and must be filled in before this screen opens,
        // or the URL will carry whatever they hold.
        String loadUrl = String.format(Locale.getDefault(), "%s?token=%s&language=%s",
                "http://cms.example/app/manager/contentsManager/mypage.do",
                Constants.USER_TOKEN, Constants.LANGUAGE);

        myinfo_wv_main.loadUrl(loadUrl);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isReturned = false;
        switch (item.getItemId()) {
            // Up just finishes this activity and returns to the screen below.
            case android.R.id.home:
                finish();
                isReturned = true;
                break;
            default:
                isReturned = super.onOptionsItemSelected(item);
                break;
        }
        return isReturned;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the action bar shows no menu items.
        return true;
    }
}
