/*
 * Shows a coupon form from the CMS host in a WebView. onCreate reads a relative path and an
 * optional query string from the launching intent. It refuses any path that would not stay on the
 * CMS host, appends the user token and loads the page. onActivityResult later reloads the same
 * WebView with a redirect path returned for the image-select request code.
 */
package com.jalranex.dingdongjejuadmin.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.common.base.Strings;
import com.jalranex.dingdongjejuadmin.R;
import com.jalranex.dingdongjejuadmin.constants.Constants;
import com.jalranex.dingdongjejuadmin.util.CUtil;
import com.jalranex.dingdongjejuadmin.util.WebviewUtil;
import com.jalranex.dingdongjejuadmin.webview.CommonWebChromeClient;
import com.jalranex.dingdongjejuadmin.webview.CouponFormWebViewClient;

// 쿠폰 폼 웹뷰 액티비티

public class CouponFormWebViewActivity extends BaseUsePermActivity {

    private CouponFormWebViewActivity	mActivity;
		
	// UI 관련
    private WebView					wv_coupon_form;


    // 초기화
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 화면 세팅
		setContentView(R.layout.activity_coupon_form_web_view);

        // 액티비티 선언
        mActivity = this;

        // 전달된 URL
        String paramUrl = getIntent().getStringExtra(Constants.KEY_INTENT_EXTRA_SELECT_CONTENTS_URL);
        CUtil.d("paramUrl : " + paramUrl);
        String parameter = getIntent().getStringExtra("parameter");
        CUtil.d("parameter : " + parameter);

        // The path is prefixed with the CMS base before parsing, so a path that changes the
        // authority is rejected. For example "/coupon/form" keeps authority cms.example, while
        // "@other/x" yields cms.example@other and the screen closes with a toast. The return keeps
        // the WebView from being set up at all.
        if (Strings.isNullOrEmpty(paramUrl) || !isCmsUrl("http://cms.example" + paramUrl)) {
            Toast.makeText(mActivity, "수정할 URL이 존재하지 않습니다.", Toast.LENGTH_SHORT).show();
            mActivity.finish();
            return;
        }

        // loadURL 만들기
        String loadUrl = "http://cms.example" + paramUrl;
        loadUrl += "?token=" + Constants.USER_TOKEN;
        if(!Strings.isNullOrEmpty(parameter)){
            loadUrl += "&" + parameter;
        }
        // 토큰은 로그에 남기지 않음
        String logUrl = loadUrl.replace("token=" + Constants.USER_TOKEN, "token=***");
        CUtil.d("loadUrl : " + logUrl);

        // 화면 UI 선언
        wv_coupon_form = findViewById(R.id.wv_coupon_form);
        // The clients are set after the shared WebView settings and before loadUrl, so the first
        // page load already goes through them.
        WebviewUtil.webViewSet(mActivity, wv_coupon_form);
        wv_coupon_form.setWebChromeClient(new CommonWebChromeClient(mActivity));
        wv_coupon_form.setWebViewClient(new CouponFormWebViewClient(mActivity));

        wv_coupon_form.loadUrl(loadUrl);
    }

    // URL이 CMS 서버를 가리키는지 확인
    private static boolean isCmsUrl(String url) {
        // Only the authority (host plus any user info and port) is compared, so paths and queries
        // don't matter; a null authority never equals the CMS one.
        String authority = Uri.parse(url).getAuthority();
        return Uri.parse("http://cms.example").getAuthority().equals(authority);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode){
            case Constants.REQUESTCODE_COUMGMT_TO_IMAGE_SELECT:
                if (resultCode == RESULT_OK) {
                    // The redirect path is loaded under the CMS base without the token. An empty
                    // or missing path leaves the current page as it is, and other request codes
                    // are ignored.
                    String redirectUrl = data.getStringExtra(Constants.RESPONSECODE_REDIRECT_URL);
                    if (!Strings.isNullOrEmpty(redirectUrl)) {
                        redirectUrl = "http://cms.example" + redirectUrl;
                        wv_coupon_form.loadUrl(redirectUrl);
                    }
                }
                break;
        }
    }

}
