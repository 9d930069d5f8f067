package com.jalranex.dingdongjejuadmin.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.jalranex.dingdongjejuadmin.R;
import com.jalranex.dingdongjejuadmin.constants.Constants;
import com.jalranex.dingdongjejuadmin.util.WebviewUtil;
import com.jalranex.dingdongjejuadmin.webview.CommonWebChromeClient;
import com.jalranex.dingdongjejuadmin.webview.SignUpWebViewClient;

// 회원가입 웹뷰 액티비티

public class SignUpActivity extends AppCompatActivity {
    private SignUpActivity mActivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        mActivity = this;

        try {
            getSupportActionBar().setTitle("회원가입");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initViews();
    }

    private void initViews() {
        WebView cmm_wv_main = findViewById(R.id.cmm_wv_main);
        WebviewUtil.webViewSet(mActivity, cmm_wv_main);
        cmm_wv_main.setWebChromeClient(new CommonWebChromeClient(mActivity));
        cmm_wv_main.setWebViewClient(new SignUpWebViewClient(mActivity));
        cmm_wv_main.loadUrl(Constants.URL_USER_SIGNUP);
    }

    /**
     * 최상단 툴바의 메뉴 구성
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * 최상단 툴바의 메뉴 눌렀을때
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
