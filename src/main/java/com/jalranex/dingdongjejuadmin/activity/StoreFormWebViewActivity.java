package com.jalranex.dingdongjejuadmin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.common.base.Strings;
import com.jalranex.dingdongjejuadmin.R;
import com.jalranex.dingdongjejuadmin.constants.Constants;
import com.jalranex.dingdongjejuadmin.util.CUtil;
import com.jalranex.dingdongjejuadmin.util.WebviewUtil;
import com.jalranex.dingdongjejuadmin.webview.CommonWebChromeClient;
import com.jalranex.dingdongjejuadmin.webview.StoreFormWebViewClient;

// 매장 폼 웹뷰 액티비티

public class StoreFormWebViewActivity extends BaseUsePermActivity {

    private StoreFormWebViewActivity	mActivity;

	// UI 관련
    private WebView					wv_store_form;


    // 초기화
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 화면 세팅
		setContentView(R.layout.activity_store_form_web_view);

        // 액티비티 선언
        mActivity = this;

        // 전달된 URL (신규는 상대경로, 상세는 전체 URL)
        String paramUrl = getIntent().getStringExtra("url");
        CUtil.d("paramUrl : " + paramUrl);
        String parameter = getIntent().getStringExtra("parameter");
        CUtil.d("parameter : " + parameter);

        if (Strings.isNullOrEmpty(paramUrl)) {
            Toast.makeText(mActivity, "수정할 URL이 존재하지 않습니다.", Toast.LENGTH_SHORT).show();
            mActivity.finish();
            return;
        }

        // loadURL 만들기
        String loadUrl = paramUrl;
        if (!loadUrl.startsWith("http")) {
            loadUrl = "http://cms.example" + paramUrl;
        }
        loadUrl += "?token=" + Constants.USER_TOKEN;
        if(!Strings.isNullOrEmpty(parameter)){
            loadUrl += "&" + parameter;
        }
        // 토큰은 로그에 남기지 않음
        String logUrl = loadUrl.replace("token=" + Constants.USER_TOKEN, "token=***");
        CUtil.d("loadUrl : " + logUrl);

        // 화면 UI 선언
        wv_store_form = findViewById(R.id.wv_store_form);
        WebviewUtil.webViewSet(mActivity, wv_store_form);
        wv_store_form.setWebChromeClient(new CommonWebChromeClient(mActivity));
        wv_store_form.setWebViewClient(new StoreFormWebViewClient(mActivity));

        wv_store_form.loadUrl(loadUrl);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode){
            case Constants.REQUESTCODE_STEINFO_TO_IMAGE_SELECT: // 이미지 올리기
            case Constants.REQUESTCODE_STEINFO_TO_VIDEO_SELECT: // 동영상 올리기
                if (resultCode == RESULT_OK) {
                    String redirectUrl = data.getStringExtra(Constants.RESPONSECODE_REDIRECT_URL);
                    if (!Strings.isNullOrEmpty(redirectUrl)) {
                        redirectUrl = "http://cms.example" + redirectUrl;
                        wv_store_form.loadUrl(redirectUrl);
                    }
                }
                break;
        }
    }

}
