/*
 * Helpers for a WebView: reading its back/forward history as a list of URLs, printing that
 * history, and applying one fixed set of settings. The two history methods work on a snapshot
 * taken with copyBackForwardList, so later navigation does not change a list already read. The
 * settings and user agent set by webViewSet apply to loads made after it runs.
 */
package com.jalranex.dingdongjejuadmin.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.ArrayList;

/**
 * webview 관련 유틸 클래스
 *
 */
public class WebviewUtil {


    /**
     * WebView의 히스토리를 가져오는 메소드
     * */
    public static ArrayList<String> getWebviewFullHistory(WebView webview){
        ArrayList<String> result = new ArrayList<String>();
        WebBackForwardList list = webview.copyBackForwardList();
        // Index 0 is the oldest entry, so the list runs from the first page to the newest; an
        // empty history gives an empty list.
        for(int i = 0; i<list.getSize(); i++){
            result.add(list.getItemAtIndex(i).getUrl());
        }

        return result;
    }
	/*
	 * [WebviewUtil]
	 * WebView의 히스토리를 로그로 출력하는 메소드
	 * */
	public void printWebviewFullHistory(WebView webview){
		WebBackForwardList list = webview.copyBackForwardList();
		
		CUtil.d("++++++++++++++++++++++++++++++++++++");
		for(int i = 0; i<list.getSize(); i++){
			CUtil.d("URL" + i + " : " + list.getItemAtIndex(i).getUrl());
		}
		CUtil.d("++++++++++++++++++++++++++++++++++++");
	}


	/**
	 * WebView 초기 세팅 메소드
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public static void webViewSet(Context context, WebView webView) {

		// Focus is switched off while the settings change and restored at the end with
		// requestFocus and the two focusable flags.
		webView.setFocusable(false);

		WebSettings mWebSettings = webView.getSettings();
		// 언어설정
		mWebSettings.setDefaultTextEncodingName("euc-kr");

		mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// LOAD_NO_CACHE makes each load go to the network instead of the HTTP cache.
		mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebSettings.setLightTouchEnabled(true);

		mWebSettings.setJavaScriptEnabled(true); // javascript 사용하겠다.
		mWebSettings.setDomStorageEnabled(true);

		mWebSettings.setAppCacheEnabled(true); // 로컬 캐시를 쓰겠다.
		mWebSettings.setAllowFileAccess(true);
		mWebSettings.setSupportZoom(false); // 즐줌은 사용가능하지만 buil-in zoom 컨트롤좀 사용 여부
		mWebSettings.setBuiltInZoomControls(true); // build-in zoom 컨트롤사용 여부
		// webview_android 를 user agent 값에 추가
		mWebSettings.setUserAgentString(mWebSettings.getUserAgentString()
				+ "; " + "webview_android" + "");

		mWebSettings.setPluginState(WebSettings.PluginState.ON);

		mWebSettings.setLoadWithOverviewMode(true);
		mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		mWebSettings.setUseWideViewPort(true);

		webView.requestFocus();
		webView.setFocusable(true);
		webView.setFocusableInTouchMode(true);

	}
}
