/*
 * Shows a web page in a WebView under a toolbar title, with both the page and the title taken from
 * intent extras. onCreate inflates the layout, then getDatas reads and normalizes the extras, sets
 * up the action bar and hands the URL to initViews. initViews configures the WebView through
 * WebviewUtil and the two client classes before loading the page, and the toolbar's up arrow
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
import com.jalranex.dingdongjejuadmin.util.WebviewUtil;
import com.jalranex.dingdongjejuadmin.webview.CmmWebViewClient;
import com.jalranex.dingdongjejuadmin.webview.CommonWebChromeClient;

public class CmmWebviewActivity extends AppCompatActivity {
    private CmmWebviewActivity mActivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        mActivity = this;

        getDatas();
    }

    private void getDatas() {
        String topTitle = getIntent().getStringExtra(Constants.KEY_INTENT_EXTRA_COMMON_TOP_TITLE);
        String loadUrl = getIntent().getStringExtra(Constants.KEY_INTENT_EXTRA_COMMON_LOAD_URL);
        if (topTitle == null) {
            topTitle = "";
        }
        if (loadUrl == null) {
            loadUrl = "";
        }
        // relative paths are resolved against the CMS server
        if (!loadUrl.startsWith("http")) {
            loadUrl = "http://cms.example" + loadUrl;
        }
        // getSupportActionBar returns null when the theme has no action bar. The catch keeps that
        // case from stopping the page load below.
        try {
            getSupportActionBar().setTitle(topTitle);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initViews(loadUrl);
    }

    private void initViews(String loadUrl) {
        WebView cmm_wv_main = findViewById(R.id.cmm_wv_main);
        // Settings and clients are applied before loadUrl so they already govern the first page.
        WebviewUtil.webViewSet(mActivity, cmm_wv_main);
        cmm_wv_main.setWebChromeClient(new CommonWebChromeClient(mActivity));
        cmm_wv_main.setWebViewClient(new CmmWebViewClient(mActivity));
        cmm_wv_main.loadUrl(loadUrl);
    }

    /**
     * 최상단 툴바의 메뉴 구성
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so no menu items appear but the up arrow still
        // works.
        return true;
    }

    /**
     * 최상단 툴바의 메뉴 눌렀을때
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow arrives as android.R.id.home, and finishing returns to the
            // previous screen.
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
