/*
 * Routes navigation from the store form web page. URLs containing "toapp" are split on colons into
 * a code and arguments and handled by the app; every other URL is loaded back into the same
 * WebView. Codes 209 and 201 close the hosting StoreFormWebViewActivity, and 201 sets a result
 * first. Codes 210, 220 and 230 open the image or video upload screens for a result, once the
 * activity's permission checks pass. When an image request carries an attachment id,
 * getContentsImage first posts it to the image-list endpoint, and the upload screen opens only
 * from the Volley response callback, with the returned URLs.
 */
package com.jalranex.dingdongjejuadmin.webview;

import android.app.Activity;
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
import com.jalranex.dingdongjejuadmin.activity.ImageUploadActivity;
import com.jalranex.dingdongjejuadmin.activity.StoreFormWebViewActivity;
import com.jalranex.dingdongjejuadmin.activity.VideoUploadActivity;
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

public class StoreFormWebViewClient extends WebViewClient{

    /**
     * Hosting activity, set once in the constructor. It is the Context for intents, toasts and the
     * Volley queue, and the target of finish, setResult and the permission checks.
     */
    private StoreFormWebViewActivity activity = null;

    public StoreFormWebViewClient(StoreFormWebViewActivity activity) {
        this.activity = activity;
    }

    // toapp URL은 앱 동작으로 처리하고, 그 외에는 웹뷰에서 로드
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Always returns true, so the WebView never loads a URL on its own. Toapp URLs are
        // consumed here even when their code matches no branch, and other URLs are reloaded
        // through view.loadUrl. For example "toapp:210:0:/form:/back" gives code 210, attachment
        // id "0", contents URL "/form" and redirect URL "/back".
        CUtil.d(url);
        if(url.contains("toapp")){
            // Padding to five parts lets params[2] to params[4] be read without index checks;
            // missing trailing parts become empty strings.
            String[] params = splitToappUrl(url, 5);
            // Spaces are stripped from every part after the first, so " 201" still matches "201",
            // and ids and paths lose any embedded spaces.
            for(int i = 1; i < params.length; i++){
                params[i] = params[i].replace(" ", "");
            }
            String toappCode = params[1];
            if(toappCode.equals("209")) {
                activity.finish();
            } else if(toappCode.equals("201")) {
                // 이전으로 돌아감 - 매장 콘텐츠 ID가 있으면 결과로 전달
                String cntId = params[2];
                // Both paths report RESULT_OK; the caller can tell them apart only by whether the
                // "cntId" extra is present.
                if(!Strings.isNullOrEmpty(cntId)) {
                    Intent intent = new Intent();
                    intent.putExtra("cntId", cntId);
                    activity.setResult(Activity.RESULT_OK, intent);
                } else {
                    activity.setResult(Activity.RESULT_OK);
                }
                activity.finish();
            } else if(toappCode.equals("210")) {
                //매장대표이미지 촬영 또는 앨범
                if(activity.isTakeAPicturePermission()) {
                    DingdongAdminUtil.initDirs();
                    // An empty or "0" attachment id means there are no existing images to fetch,
                    // so the upload screen opens at once. Any other id goes through
                    // getContentsImage, which opens the same screen only after the server replies.
                    if(null != params[2] && ("".equals(params[2]) || "0".equals(params[2]))) {
                        Intent intent = new Intent();
                        intent.setClass(activity, ImageUploadActivity.class);
                        intent.putExtra(Constants.KEY_INTENT_EXTRA_STEP, Constants.STEP_STORE_ADD_5);
                        intent.putExtra(Constants.KEY_INTENT_EXTRA_SELECT_MEDIA_TYPE_KEY, Constants.MEDIA_TYPE_MAIN_IMAGE);
                        intent.putExtra(Constants.KEY_INTENT_EXTRA_SELECT_CONTENTS_URL, params[3]);
                        intent.putExtra(Constants.KEY_INTENT_EXTRA_SELECT_CONTENTS_REDIRECT_URL, params[4]);
                        activity.startActivityForResult(intent, Constants.REQUESTCODE_STEINFO_TO_IMAGE_SELECT);
                    } else {
                        getContentsImage(params[2], params[3], params[4], Constants.MEDIA_TYPE_MAIN_IMAGE, Constants.STEP_STORE_ADD_5);
                    }
                } else {
                    // Without permission the request is dropped. The shared static flag on
                    // Constants is set before the activity's permission check runs, and the page
                    // must send the toapp URL again to start the upload.
                    Constants.IS_RESUME_FROM_APPLICATION_SETTING = true;
                    activity.bothPermissionCheck();
                }
            } else if(toappCode.equals("220")) {
                //매장 상세이미지 촬영 또는 앨범
                if(activity.isTakeAPicturePermission()) {
                    DingdongAdminUtil.initDirs();
                    if(null != params[2] && ("".equals(params[2]) || "0".equals(params[2]))) {
                        Intent intent = new Intent();
                        intent.setClass(activity, ImageUploadActivity.class);
                        intent.putExtra(Constants.KEY_INTENT_EXTRA_STEP, Constants.STEP_STORE_ADD_6);
                        intent.putExtra(Constants.KEY_INTENT_EXTRA_SELECT_MEDIA_TYPE_KEY, Constants.MEDIA_TYPE_DETAIL_IMAGE);
                        intent.putExtra(Constants.KEY_INTENT_EXTRA_SELECT_CONTENTS_URL, params[3]);
                        intent.putExtra(Constants.KEY_INTENT_EXTRA_SELECT_CONTENTS_REDIRECT_URL, params[4]);
                        activity.startActivityForResult(intent, Constants.REQUESTCODE_STEINFO_TO_IMAGE_SELECT);
                    } else {
                        getContentsImage(params[2], params[3], params[4], Constants.MEDIA_TYPE_DETAIL_IMAGE, Constants.STEP_STORE_ADD_6);
                    }
                } else {
                    Constants.IS_RESUME_FROM_APPLICATION_SETTING = true;
                    activity.bothPermissionCheck();
                }
            } else if(toappCode.equals("230")) {
                //매장 동영상 촬영 또는 선택
                if(activity.isTakeAVideoPermission()) {
                    // Video has no attachment-id lookup: params[2] is ignored, and the video
                    // screen opens straight away with the contents and redirect URLs.
                    Intent intent = new Intent();
                    intent.setClass(activity, VideoUploadActivity.class);
                    intent.putExtra(Constants.KEY_INTENT_EXTRA_STEP, Constants.STEP_STORE_ADD_8);
                    intent.putExtra(Constants.KEY_INTENT_EXTRA_SELECT_MEDIA_TYPE_KEY, Constants.MEDIA_TYPE_VIDEO);
                    intent.putExtra(Constants.KEY_INTENT_EXTRA_SELECT_CONTENTS_URL, params[3]);
                    intent.putExtra(Constants.KEY_INTENT_EXTRA_SELECT_CONTENTS_REDIRECT_URL, params[4]);
                    activity.startActivityForResult(intent, Constants.REQUESTCODE_STEINFO_TO_VIDEO_SELECT);
                } else {
                    // Unlike the image branches, a missing video permission runs the activity's
                    // all-permissions check with REQUEST_CODE_PERMISSION_ALL.
                    Constants.IS_RESUME_FROM_APPLICATION_SETTING = true;
                    activity.allPermissionCheck(Constants.REQUEST_CODE_PERMISSION_ALL);
                }
            }
        } else {
            view.loadUrl(url);
        }
        return true;
    }

    /**
     * Splits on ':' and pads with empty strings up to minLength. String.split drops trailing empty
     * parts, so "toapp:201:" gives ["toapp","201"], which becomes ["toapp","201","","",""] for
     * minLength 5. Arrays already at least minLength long are returned unchanged, extra parts
     * included.
     */
    private static String[] splitToappUrl(String url, int minLength) {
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
     * On a success code, opens ImageUploadActivity for a result, passing through the step, media
     * type, contents URL and redirect URL, plus the returned image URLs when the response has a
     * "result" array. Nothing is retried. No network, a Volley error, a missing or unexpected
     * code, or malformed JSON each end in a toast and no screen. The request is asynchronous, so
     * shouldOverrideUrlLoading has already returned when the screen opens.
     */
    private void getContentsImage(final String atachFileId,
                                  final String url,
                                  final String redirectUrl,
                                  final String mediaType,
                                  final String step) {
        if(CUtil.isNetworkConnected(activity)) {
            StringRequest stringRequest = new StringRequest(
                    Request.Method.POST,
                    "http://cms.example/cms/api/jsonImageUrlList.do",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String result) {
                            JSONObject dataObj = null;
                            try {
                                // The outer catch covers a body that is not a JSON object; the
                                // inner one covers a "code" that cannot be read as an int.
                                dataObj = new JSONObject(result);
                                try {
                                    if(!dataObj.isNull("code")) {
                                        int resultCode = dataObj.getInt("code");
                                        if (Constants.CODE_REQUEST_SUCCESS == resultCode) {
                                            Intent intent = new Intent();
                                            intent.setClass(activity, ImageUploadActivity.class);
                                            intent.putExtra(Constants.KEY_INTENT_EXTRA_STEP, step);
                                            intent.putExtra(Constants.KEY_INTENT_EXTRA_SELECT_MEDIA_TYPE_KEY, mediaType);
                                            intent.putExtra(Constants.KEY_INTENT_EXTRA_SELECT_CONTENTS_URL, url);
                                            intent.putExtra(Constants.KEY_INTENT_EXTRA_SELECT_CONTENTS_REDIRECT_URL, redirectUrl);
                                            // A missing or null "result" still opens the screen,
                                            // just without the image list. A "result" that is not
                                            // an array shows a toast and opens nothing.
                                            if (!dataObj.isNull("result")) {
                                                try {
                                                    JSONArray mJsonArray = dataObj.getJSONArray("result");
                                                    ArrayList<String> mImageList = new ArrayList<String>();
                                                    for (int i = 0; i < mJsonArray.length(); i++) {
                                                        mImageList.add(mJsonArray.getString(i));
                                                    }
                                                    // ArrayList is Serializable, so the list travels as
                                                    // a serializable extra.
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
                            // Only the message is logged; the user sees the same network error
                            // string used when there is no connection.
                            CUtil.d("volley error : " + volleyError.getMessage());
                            CUtil.toast(activity, activity.getString(R.string.err_msg_network));
                        }
                    }
            ) {
                // 요청 데이터
                @Override
                protected Map<String, String> getParams() {
                    // ConcurrentHashMap rejects null values, so atachFileId must be non-null; the
                    // only caller passes a padded URL part that is neither empty nor "0". Volley
                    // sends these entries as the form body of the POST.
                    Map<String, String> params = new ConcurrentHashMap<>();
                    params.put("apiKey", "YOUR_API_KEY");
                    params.put("atchFileId", atachFileId);
                    CUtil.d("request param : " + params.toString());
                    return params;
                }
            };
            // The request goes onto the shared VolleySingletone queue; the listeners above run
            // when it completes.
            VolleySingletone.getInstance(activity).addToRequestQueue(stringRequest);
        } else {
            CUtil.toast(activity, activity.getString(R.string.err_msg_network));
        }
    }
}
