/*
 * Routes navigation in the coupon management list shown in MainActivity: URLs containing "toapp"
 * are commands, others load in the same WebView, and true is always returned. Parts come from
 * splitToappUrl with a limit of 4. Code 300 opens CouponFormWebViewActivity for a new coupon, 302
 * opens it for an existing one, and 100 and 101 open the my page and guide pages through
 * DingdongAdminUtil; other codes are ignored. Both form launches use
 * REQUESTCODE_COUMGMT_TO_COUPON_FORM, so MainActivity's result handling covers add and detail
 * alike.
 */
package com.jalranex.dingdongjejuadmin.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalranex.dingdongjejuadmin.activity.CouponFormWebViewActivity;
import com.jalranex.dingdongjejuadmin.activity.MainActivity;
import com.jalranex.dingdongjejuadmin.constants.Constants;
import com.jalranex.dingdongjejuadmin.util.CUtil;
import com.jalranex.dingdongjejuadmin.util.DingdongAdminUtil;

public class CouponWebViewClient extends WebViewClient {

	private MainActivity activity = null;
	public CouponWebViewClient(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		//toapp : 300 : PARAM1 // 추가하기
		//toapp : 302 : PARAM1 : PARAM2 // 상세보기

        if (url.contains("toapp")) {
            String[] params = StoreInfoWebViewClient.splitToappUrl(url, 4);

            // Spaces are removed from each part after the first, so "toapp : 302 : url : 7" gives
            // "302", "url" and "7".
            for (int i = 1; i < params.length; i++) params[i] = params[i].replace(" ", "");
            for (int i = 0; i < params.length; i++) CUtil.d("params[" + i + "] : " + params[i]);
            String paramType = params[1];

            //글쓰기
            if (paramType.equals("300")) { // 추가
                // Both form paths require the permission first; without it the flag is set,
                // permissions are requested, and the link is dropped until the page sends it
                // again.
                if(activity.isTakeAPicturePermission()){
                    DingdongAdminUtil.initDirs();
                    Intent intent = new Intent();
                    intent.setClass(activity, CouponFormWebViewActivity.class);
                    intent.putExtra(Constants.KEY_INTENT_EXTRA_SELECT_CONTENTS_URL, params[2]);
                    // An empty file id is passed explicitly on add, while the detail path passes
                    // params[3] as "parameter" instead.
                    intent.putExtra(Constants.KEY_INTENT_EXTRA_SELECT_IMAGE_FILE_ID, "");
                    activity.startActivityForResult(intent, Constants.REQUESTCODE_COUMGMT_TO_COUPON_FORM);
                }else{
                    Constants.IS_RESUME_FROM_APPLICATION_SETTING = true;
                    activity.bothPermissionCheck();
                }

            } else if (paramType.equals("302")) { // 상세보기

                if(activity.isTakeAPicturePermission()) {
                    DingdongAdminUtil.initDirs();

                    Intent intent = new Intent();
                    intent.setClass(activity, CouponFormWebViewActivity.class);
                    intent.putExtra(Constants.KEY_INTENT_EXTRA_SELECT_CONTENTS_URL, params[2]);
                    intent.putExtra("parameter", params[3]);
                    activity.startActivityForResult(intent, Constants.REQUESTCODE_COUMGMT_TO_COUPON_FORM);
                }else{
                    Constants.IS_RESUME_FROM_APPLICATION_SETTING = true;
                    activity.bothPermissionCheck();
                }
            } else if (paramType.equals("100")) {
                DingdongAdminUtil.startMyPageWebView(activity);
            } else if (paramType.equals("101")) {
                DingdongAdminUtil.startGuideMemberWebView(activity);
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
