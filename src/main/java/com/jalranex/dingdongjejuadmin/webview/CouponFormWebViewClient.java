/*
 * Routes navigation in the coupon form page: URLs containing "toapp" are read as commands to the
 * app, any other URL is loaded in the same WebView, and true is returned every time so the WebView
 * never navigates on its own. Command parts come from StoreInfoWebViewClient.splitToappUrl with a
 * limit of 5. Code 310 opens SingleImageActivity for an image upload, 309 closes the form, and 301
 * closes it with RESULT_OK and an optional cntId; other codes are ignored.
 */
package com.jalranex.dingdongjejuadmin.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.common.base.Strings;
import com.jalranex.dingdongjejuadmin.activity.CouponFormWebViewActivity;
import com.jalranex.dingdongjejuadmin.activity.SingleImageActivity;
import com.jalranex.dingdongjejuadmin.constants.Constants;
import com.jalranex.dingdongjejuadmin.util.CUtil;
import com.jalranex.dingdongjejuadmin.util.DingdongAdminUtil;

public class CouponFormWebViewClient extends WebViewClient {
    private CouponFormWebViewActivity activity = null;

    public CouponFormWebViewClient(CouponFormWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        CUtil.d(url);

        if (url.contains("toapp")) {
            String[] params = StoreInfoWebViewClient.splitToappUrl(url, 5);
            // Spaces are stripped from every part after the first, so a link written as "toapp :
            // 310 : 12 : ..." still yields the code "310".
            for (int i = 1; i < params.length; i++) params[i] = params[i].replace(" ", "");
            String toappCode = params[1];

            // 이미지 올리기
            if (toappCode.equals("310")) {

                //파일아이디
                String atchFileId = params[2];
                String uploadUrl = params[3];//이미지전송할 주소
                String redirectUrl = params[4]; //이미지 받아온 후 ajax처리 주소

                // Without the permission that isTakeAPicturePermission reports, the upload is not
                // queued: the flag is set, a permission check starts, and the page must send the
                // command again.
                if (activity.isTakeAPicturePermission()) {
                    DingdongAdminUtil.initDirs();
                    //toapp : 310 : atchFileId : uploadUrl : redirectUrl
                    Intent intent = new Intent();
                    intent.setClass(activity, SingleImageActivity.class);
                    //기존 이미지 아이디가 있을 때만 전달
                    if ((!Strings.isNullOrEmpty(atchFileId)) && (!atchFileId.equals("0"))) {
                        // An id of "0" counts as no existing image, the same as null or empty, so
                        // the extra is left out.
                        intent.putExtra(Constants.KEY_INTENT_EXTRA_SELECT_IMAGE_FILE_ID, atchFileId);
                    }

                    intent.putExtra(Constants.KEY_INTENT_EXTRA_SELECT_CONTENTS_URL, uploadUrl);
                    intent.putExtra(Constants.KEY_INTENT_EXTRA_SELECT_CONTENTS_REDIRECT_URL, redirectUrl);
                    activity.startActivityForResult(intent, Constants.REQUESTCODE_COUMGMT_TO_IMAGE_SELECT);
                } else {
                    Constants.IS_RESUME_FROM_APPLICATION_SETTING = true;
                    activity.bothPermissionCheck();
                }

            } else if (toappCode.equals("309")) {
                activity.finish();
            } else if (toappCode.equals("301")) {
                String cntId = params[2];

                if (!Strings.isNullOrEmpty(cntId)) {
                    Intent intent = new Intent();
                    intent.putExtra("cntId", cntId);
                    // setResult comes before finish so the caller receives the cntId; an empty or
                    // null id returns RESULT_OK with no data.
                    activity.setResult(Activity.RESULT_OK, intent);
                } else {
                    activity.setResult(Activity.RESULT_OK);
                }

                activity.finish();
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
