/*
 * Routes navigation in the home page of MainActivity: URLs containing "toapp" are commands, others
 * load in the same WebView, and true is always returned. Parts come from splitToappUrl with a
 * limit of 3. Codes 100 to 102 open the my page, guide and notice pages, while 103, 113, 104 and
 * 114 ask MainActivity to load store or coupon management pages.
 */
package com.jalranex.dingdongjejuadmin.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalranex.dingdongjejuadmin.activity.MainActivity;
import com.jalranex.dingdongjejuadmin.util.CUtil;
import com.jalranex.dingdongjejuadmin.util.DingdongAdminUtil;

public class HomeWebViewClient extends WebViewClient {

	private MainActivity activity = null;
	public HomeWebViewClient(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		CUtil.d("url : " + url);

		if (url.contains("toapp")) {

			String[] params = StoreInfoWebViewClient.splitToappUrl(url, 3);

			if (params[1] != null) {
				String category = params[1];

				// 	MY PAGE
				if (category.equals("100")) {
					DingdongAdminUtil.startMyPageWebView(activity);
				} else if (category.equals("101")) { // 고객센터
					DingdongAdminUtil.startGuideMemberWebView(activity);
				} else if (category.equals("102")) { // 공지사항
					DingdongAdminUtil.startNoticeWebView(activity);
				} else if (category.equals("103")) { // 매장관리
					activity.loadStoreManagementPage();
				} else if (category.equals("113")) {  // 매장관리 상세
                    // The detail codes 113 and 114 pass params[2] as the page argument; the list
                    // codes 103 and 104 take none.
                    activity.loadStoreManagementDetailPage(params[2]);
                } else if (category.equals("104")) { // 쿠폰관리
					activity.loadCouponManagementePage();
				} else if (category.equals("114")) { // 쿠폰관리 상세
                    activity.loadCouponManagementeDetailPage(params[2]);
				}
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
