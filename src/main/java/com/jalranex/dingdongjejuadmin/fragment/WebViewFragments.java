/*
 * Builds one WebView per admin menu, each pointing at its own server page with the user token and
 * language in the query string, and keeps them in a static array indexed by menu ID. newInstance
 * stores the menu ID in the fragment arguments. onCreateView reads that ID, configures a WebView,
 * stores it, loads the page and attaches that menu's client. Other code reaches a menu's WebView
 * through getCurrentWebviewItem.
 */
package com.jalranex.dingdongjejuadmin.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.jalranex.dingdongjejuadmin.activity.MainActivity;
import com.jalranex.dingdongjejuadmin.constants.Constants;
import com.jalranex.dingdongjejuadmin.util.WebviewUtil;
import com.jalranex.dingdongjejuadmin.webview.CommonWebChromeClient;
import com.jalranex.dingdongjejuadmin.webview.CouponWebViewClient;
import com.jalranex.dingdongjejuadmin.webview.CsCenterWebViewClient;
import com.jalranex.dingdongjejuadmin.webview.HomeWebViewClient;
import com.jalranex.dingdongjejuadmin.webview.StatInfoWebViewClient;
import com.jalranex.dingdongjejuadmin.webview.StoreInfoWebViewClient;

/**
 * 다수의 WebView 를 한번에 담을 수 있는 Fragment 정의
 */
public class WebViewFragments extends Fragment {

    private static final int     TotalWebviewSize = 5;
    /**
     * Shared by every fragment instance; the menu ID constants must fall within 0 to 4 to index
     * it, and recreating a menu's view replaces its slot.
     */
    private static WebView[]     fragmentWebviews = new WebView[TotalWebviewSize];
    private int menuId =-1;
    public WebViewFragments() {
    }

    public static WebViewFragments newInstance(int menuId) {

        WebViewFragments fragment = new WebViewFragments();
        Bundle bundle = new Bundle();
        // Kept in the arguments bundle so the ID survives the system recreating the fragment.
        bundle.putInt("menuId", menuId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    @SuppressWarnings( "deprecation" )
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView wvWebView = null;

        menuId = getArguments().getInt("menuId");
        // With -1 no WebView is made and null is returned, so the fragment shows no view.
        if (-1 == menuId) {

        } else {
            wvWebView = new WebView(getActivity());
            // Settings are applied before any page loads.
            WebviewUtil.webViewSet(getActivity(), wvWebView);
            switch (menuId) {
                case Constants.ID_MENU_HOME:
                    fragmentWebviews[Constants.ID_MENU_HOME] = wvWebView;
                    // Token and language are read once here; later changes to them take effect
                    // only when the view is created again.
                    wvWebView.loadUrl("http://cms.mapleshore.example/app/v1/manager/home/index.do?token="+ Constants.USER_TOKEN+"&language="+ Constants.LANGUAGE);
                    // This client and the next two cast the host, so the hosting activity must be
                    // MainActivity or a ClassCastException is thrown.
                    wvWebView.setWebViewClient(new HomeWebViewClient((MainActivity) getActivity()));
                    break;
                case Constants.ID_MENU_STORE_INFO:
                    fragmentWebviews[Constants.ID_MENU_STORE_INFO] = wvWebView;
                    wvWebView.loadUrl("http://cms.mapleshore.example/app/v1/manager/contents/index.do?token="+ Constants.USER_TOKEN+"&language="+ Constants.LANGUAGE);
                    wvWebView.setWebViewClient(new StoreInfoWebViewClient((MainActivity) getActivity()));
                    break;
                case Constants.ID_MENU_MGMT_COUPON:
                    fragmentWebviews[Constants.ID_MENU_MGMT_COUPON] = wvWebView;
                    wvWebView.loadUrl("http://cms.mapleshore.example/app/v1/manager/eventinfo/index.do?token="+ Constants.USER_TOKEN+"&language="+ Constants.LANGUAGE);
                    wvWebView.setWebViewClient(new CouponWebViewClient((MainActivity) getActivity()));
                    break;
                case Constants.ID_MENU_STAT_INFO:
                    fragmentWebviews[Constants.ID_MENU_STAT_INFO] = wvWebView;
                    // Unlike the other pages, this one also sends the user's email.
                    wvWebView.loadUrl("http://cms.mapleshore.example/manager/managerAppChart.do?token="+ Constants.USER_TOKEN+"&language="+ Constants.LANGUAGE+"&email="+Constants.USER_EMAIL);
                    wvWebView.setWebViewClient(new StatInfoWebViewClient(getActivity()));
                    break;
                case Constants.ID_MENU_CS_CENTER:
                    fragmentWebviews[Constants.ID_MENU_CS_CENTER] = wvWebView;
                    wvWebView.loadUrl("http://cms.mapleshore.example/app/manager/helpdesk/index.do?token="+ Constants.USER_TOKEN+"&language="+ Constants.LANGUAGE);
                    wvWebView.setWebViewClient(new CsCenterWebViewClient(getActivity()));
                    break;
            }
            wvWebView.setWebChromeClient(new CommonWebChromeClient(getActivity()));
            CookieManager.getInstance().setAcceptCookie(true);
        }
        return wvWebView;
    }

    /**
     * Returns the most recent WebView made for the menu, or null if that menu was never shown.
     */
    public static WebView getCurrentWebviewItem(int menuId) {
        return fragmentWebviews[menuId];
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

    }
}
