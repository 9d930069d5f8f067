/*
 * Routes navigation from the main store-info web page. URLs containing "toapp" are split on colons
 * into a code and arguments and turned into app actions; every other URL is loaded back into the
 * WebView. Code 1 opens ImageSelectActivity, either directly or after getContentsIamge fetches the
 * image URLs for an attachment id. Codes 100 and 101 open pages through DingdongAdminUtil, 200 and
 * 202 open StoreFormWebViewActivity for a result, and 203 opens a preview in CmmWebviewActivity.
 */
package com.jalranex.dingdongjejuadmin.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.common.base.Strings;
import com.jalranex.dingdongjejuadmin.R;
import com.jalranex.dingdongjejuadmin.activity.CmmWebviewActivity;
import com.jalranex.dingdongjejuadmin.activity.ImageSelectActivity;
import com.jalranex.dingdongjejuadmin.activity.MainActivity;
import com.jalranex.dingdongjejuadmin.activity.StoreFormWebViewActivity;
import com.jalranex.dingdongjejuadmin.constants.Constants;
import com.jalranex.dingdongjejuadmin.util.CUtil;
import com.jalranex.dingdongjejuadmin.util.DingdongAdminUtil;
import com.jalranex.dingdongjejuadmin.util.VolleySingletone;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreInfoWebViewClient extends WebViewClient {

    /**
     * Hosts the WebView and supplies the Context and permission checks; results from the
     * activities started for a result return to it.
     */
    private MainActivity activity = null;

    public StoreInfoWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The base result is ignored; this method always answers true itself and loads non-toapp
        // URLs explicitly.
        super.shouldOverrideUrlLoading(view, url);
        CUtil.d("url : " + url);
        if(url.contains("toapp")) {
            // Padded to four parts so params[2] and params[3] are always readable; "toapp:200"
            // becomes ["toapp","200","",""]. Unrecognized codes fall through every branch, and the
            // URL is simply consumed.
            String[] params = splitToappUrl(url, 4);
            for(int i = 1; i < params.length; i++){
                params[i] = params[i].replace(" ", "");
            }
            if ("1".equals(params[1])) {
                //전체사진첩 바로가기
                if(activity.isTakeAPicturePermission()) {
                    DingdongAdminUtil.initDirs();
                    // Only an empty attachment id opens the selector directly. Unlike the store
                    // form client, "0" here counts as a real id and goes to the server lookup.
                    if(null != params[2] && "".equals(params[2])) {
                        Intent intent = new Intent();
                        intent.setClass(activity, ImageSelectActivity.class);
                        intent.putExtra(Constants.KEY_INTENT_EXTRA_SELECT_CONTENTS_URL, params[3]);
                        activity.startActivityForResult(intent, Constants.REQUESTCODE_STEINFO_TO_IMAGE_SELECT);
                    } else {
                        // 컨택츠 이미지 조회
                        getContentsIamge(params[2], params[3]);
                    }
                } else {
                    // Without permission the tap is dropped after the shared static flag on
                    // Constants is set and the permission check runs; the page has to send the URL
                    // again.
                    Constants.IS_RESUME_FROM_APPLICATION_SETTING = true;
                    activity.bothPermissionCheck();
                }
            } else if(params[1].equals("100")) {
                DingdongAdminUtil.startMyPageWebView(activity);
            } else if(params[1].equals("101")) {
                DingdongAdminUtil.startGuideMemberWebView(activity);
            } else if(params[1].equals("200")) {
                Intent intent = new Intent();
                intent.setClass(activity, StoreFormWebViewActivity.class);
                // The request code goes both into the intent, where the started activity can read
                // it, and to startActivityForResult, which returns the result to MainActivity
                // under that code.
                intent.putExtra("requestCode", Constants.REQUESTCODE_STOREINFO_TO_NEW_STORE_FORM);
                // Empty url or parameter parts are left out, so those extras are absent rather
                // than empty.
                if(!Strings.isNullOrEmpty(params[2]))
                    intent.putExtra("url", params[2]);
                if(params.length >= 4) {
                    if (!Strings.isNullOrEmpty(params[3]))
                        intent.putExtra("parameter", params[3]);
                }
                activity.startActivityForResult(intent, Constants.REQUESTCODE_STOREINFO_TO_NEW_STORE_FORM);
            } else if(params[1].equals("202")) { //매장/로컬콘텐츠 상세
                // The path is relative and gets the fixed server prefix. It can hold no ':', since
                // the URL was split on colons. An empty path does nothing.
                String targetUrl = params[2];
                if(!Strings.isNullOrEmpty(targetUrl)) {
                    Intent intent = new Intent();
                    intent.setClass(activity, StoreFormWebViewActivity.class);
                    intent.putExtra("requestCode", Constants.REQUESTCODE_STOREINFO_TO_EDIT_STORE_FORM);
                    targetUrl = "http://cms.example" + targetUrl;
                    intent.putExtra("url", targetUrl);
                    activity.startActivityForResult(intent, Constants.REQUESTCODE_STOREINFO_TO_EDIT_STORE_FORM);
                }
            } else if(params[1].equals("203")) {
                // 미리보기
                String targetUrl = params[2];
                // The preview uses startActivity, so no result comes back, and its title is fixed.
                if(!Strings.isNullOrEmpty(targetUrl)) {
                    targetUrl = "http://cms.example" + targetUrl;
                    String topTitle = "미리보기";
                    Intent intent = new Intent();
                    intent.setClass(activity, CmmWebviewActivity.class);
                    intent.putExtra(Constants.KEY_INTENT_EXTRA_COMMON_TOP_TITLE, topTitle);
                    intent.putExtra(Constants.KEY_INTENT_EXTRA_COMMON_LOAD_URL, targetUrl);
                    activity.startActivity(intent);
                }
            }
        } else {
            view.loadUrl(url);
        }
        return true;
    }

    /**
     * Same padding rule as the store form client: trailing empty parts dropped by String.split,
     * and any missing positions up to minLength, are filled with empty strings.
     */
    static String[] splitToappUrl(String url, int minLength) {
        String[] parts = url.split(":");
        if (parts.length >= minLength) {
            return parts;
        }
        String[] padded = Arrays.copyOf(parts, minLength);
        Arrays.fill(padded, parts.length, minLength, "");
        return padded;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    /**
     * Same lookup as the store form client's getContentsImage, but success opens
     * ImageSelectActivity and passes only the contents URL. Being offline, a Volley error, a
     * missing or unsuccessful code, or unparsable JSON each end in a toast with no screen.
     */
    private void getContentsIamge(final String atachFileId, final String url) {
        if(CUtil.isNetworkConnected(activity)) {
            StringRequest stringRequest = new StringRequest(
                    Request.Method.POST,
                    "http://cms.example/cms/api/jsonImageUrlList.do",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String result) {
                            JSONObject dataObj = null;
                            try {
                                dataObj = new JSONObject(result);
                                try {
                                    if(!dataObj.isNull("code")) {
                                        int resultCode = dataObj.getInt("code");
                                        if (Constants.CODE_REQUEST_SUCCESS == resultCode) {
                                            Intent intent = new Intent();
                                            intent.setClass(activity, ImageSelectActivity.class);
                                            intent.putExtra(Constants.KEY_INTENT_EXTRA_SELECT_CONTENTS_URL, url);
                                            // A null or missing "result" still opens the selector
                                            // without the list; a non-array "result" shows a toast
                                            // and opens nothing.
                                            if (!dataObj.isNull("result")) {
                                                try {
                                                    JSONArray mJsonArray = dataObj.getJSONArray("result");
                                                    ArrayList<String> mImageList = new ArrayList<String>();
                                                    for (int i = 0; i < mJsonArray.length(); i++) {
                                                        mImageList.add(mJsonArray.getString(i));
                                                    }
                                                    intent.putExtra(Constants.KEY_INTENT_EXTRA_SELECT_MEDIA_OBJECT_KEY, mImageList);
                                                    activity.startActivityForResult(intent, Constants.REQUESTCODE_STEINFO_TO_IMAGE_SELECT);
                                                } catch (JSONException e) {
                                                    CUtil.toast(activity, "이미지 결과 json 파싱 오류");
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                activity.startActivityForResult(intent, Constants.REQUESTCODE_STEINFO_TO_IMAGE_SELECT);
                                            }
                                        } else {
                                            CUtil.toast(activity, "결괏값 오류");
                                        }
                                    } else {
                                        CUtil.toast(activity, "결과코드 키 없음");
                                    }
                                } catch (JSONException e) {
                                    CUtil.toast(activity, "결괏값 json 파싱 오류");
                                    e.printStackTrace();
                                }
                            } catch (JSONException e) {
                                CUtil.toast(activity, "결괏값 json 파싱 오류");
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            CUtil.d("volley error : " + volleyError.getMessage());
                            CUtil.toast(activity, activity.getString(R.string.err_msg_network));
                        }
                    }
            ) {
                // 요청 데이터
                @Override
                protected Map<String, String> getParams() {
                    // ConcurrentHashMap rejects null values; the only caller passes a padded,
                    // non-empty URL part. Volley sends these as the POST form body.
                    Map<String, String> params = new ConcurrentHashMap<>();
                    params.put("apiKey", "YOUR_API_KEY");
                    params.put("atchFileId", atachFileId);
                    CUtil.d("request param : " + params.toString());
                    return params;
                }
            };
            // The method returns at once, and the listeners above run when the shared queue
            // completes the request.
            VolleySingletone.getInstance(activity).addToRequestQueue(stringRequest);
        } else {
            CUtil.toast(activity, activity.getString(R.string.err_msg_network));
        }
    }

}
