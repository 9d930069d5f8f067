/*
 * Main screen: five `WebViewFragments` pages in a `ViewPager`, with five bottom nav buttons. A
 * button tap calls `setCurrentItem`; a page change, whether by tap or swipe, reaches
 * `onPageSelected`, which updates `currentMenuId` and the highlighted button. The code treats each
 * `ID_MENU_*` constant as a page index, so the fragments must be added in that same order. The
 * static `mActivity` lets other classes jump to the store or coupon tabs and load a detail URL.
 * Results from form screens are passed to the current tab's fragment, and then the store or coupon
 * page is reloaded.
 */
package com.jalranex.dingdongjejuadmin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.google.common.base.Strings;
import com.jalranex.dingdongjejuadmin.R;
import com.jalranex.dingdongjejuadmin.common.BackPressCloseHandler;
import com.jalranex.dingdongjejuadmin.constants.Constants;
import com.jalranex.dingdongjejuadmin.fragment.WebViewFragments;
import com.jalranex.dingdongjejuadmin.util.CUtil;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 메인 액티비티 클래스
 */

public class MainActivity extends BaseUsePermActivity implements View.OnClickListener {

    /**
     * Set in `onCreate`, and cleared in `onDestroy` only if it still points to that same instance,
     * so an older instance being destroyed does not clear a newer one.
     */
    public static MainActivity mActivity = null;

    /**
     * Used both as the pager position and as the key passed to `getCurrentWebviewItem` and
     * `adapter.getItem`. It changes only in `onPageSelected`.
     */
    private int currentMenuId = Constants.ID_MENU_HOME;
    private ViewPager main_vp_list;
    private View btnHome;
    private View btnStoreManagement;
    private View btnCouponManagement;
    private View btnStatistics;
    private View btnHelpDesk;
    private Adapter adapter = null;

    private BackPressCloseHandler closeHandler;

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            //nothing
        }

        @Override
        public void onPageSelected(int position) {
            // The position is used directly as the menu ID, which holds only because
            // `setupViewPager` adds the pages in ID order.
            currentMenuId = position;
            switch (currentMenuId) {
                case Constants.ID_MENU_HOME:
                    changeHomePage();
                    break;
                case Constants.ID_MENU_STORE_INFO:
                    changeStoreInfoPage();
                    break;
                case Constants.ID_MENU_MGMT_COUPON:
                    changeCouponManagePage();
                    break;
                case Constants.ID_MENU_STAT_INFO:
                    changeStatisticsManagePage();
                    break;
                case Constants.ID_MENU_CS_CENTER:
                    changeCsCenterPage();
                    break;
                default:
                    break;

            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            //nothing
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // Prepares the temp directories before the layout and pages are built.
        initApps();
        setContentView(R.layout.activity_main);
        initViews();
        // The permission check runs last, after the pager and its pages exist.
        super.allPermissionCheck(Constants.REQUEST_CODE_PERMISSION_INIT);
    }

    /**
     * `performClick` goes through `onClick`, so the highlight and the page switch happen the same
     * way as a user tap.
     */
    public void  loadStoreManagementPage() {
        btnStoreManagement.performClick();
    }

    public void loadStoreManagementDetailPage(String cntId) {
        // With a non-empty `cntId`, the token and ID are added as query parameters: `cntId` "12"
        // gives `…/index.do?token=<USER_TOKEN>&cntId=12`. With null or empty, the bare list URL
        // loads.
        String url = "http://cms.example/app/v1/manager/contents/index.do";
        if (!Strings.isNullOrEmpty(cntId)) {
            url += "?token="+ Constants.USER_TOKEN+"&cntId="+cntId;
        }
        // The URL is loaded into the store tab's WebView before the tab is switched, so the switch
        // shows the page that is already loading.
        WebViewFragments.getCurrentWebviewItem(Constants.ID_MENU_STORE_INFO).loadUrl(url);

        btnStoreManagement.performClick();
    }
    public void loadCouponManagementePage() {
        btnCouponManagement.performClick();
    }

    public void loadCouponManagementeDetailPage(String cntId) {
        String url = "http://cms.example/app/v1/manager/eventinfo/index.do";
        if (!Strings.isNullOrEmpty(cntId)) {
            url += "?token="+ Constants.USER_TOKEN+"&cntId="+cntId;
        }
        WebViewFragments.getCurrentWebviewItem(Constants.ID_MENU_MGMT_COUPON).loadUrl(url);

        btnCouponManagement.performClick();
    }

    private void initApps() {
        File imageDir = new File(Constants.FILE_TEMP_SORT);
        File saveDir = new File(Constants.FILE_TEMP_IMAGE);

        if (!imageDir.exists()) {
            // The placeholder file is created only on the run that first makes the directory. If
            // the directory already exists, a missing file is not recreated.
            if (imageDir.mkdirs()) {
                File f = new File(Constants.FILE_TEMP_SORT,
                        Constants.NAME_TEMP_IMAGE_FILE);
                if (!f.exists()) {
                    try {
                        f.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
    }

    private void webviewReload() {
        WebView webview = WebViewFragments
                .getCurrentWebviewItem(currentMenuId);
        // Steps back one entry at a time until there is no history left, which leaves the current
        // tab on its first loaded page.
        while (webview.canGoBack()) {
            webview.goBack();
        }
    }



    @Override
    public void onBackPressed() {
        WebView webView = WebViewFragments
                .getCurrentWebviewItem(currentMenuId);
        // Back first moves through the current tab's web history. Only when the history is empty
        // does it go to the close handler, which is created on first use.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            if (null == closeHandler) {
                closeHandler = new BackPressCloseHandler(this);
            }
            closeHandler.onBackPressed();
        }
    }

    private void changeHomePage() {
        CUtil.d("on HOME");
        deactivateAllNavButton();
        btnHome.setActivated(true);
    }

    private void changeCsCenterPage() {
        CUtil.d("on CSCenter");
        deactivateAllNavButton();
        btnHelpDesk.setActivated(true);
    }

    private void changeStatisticsManagePage() {
        CUtil.d("on Statistics");
        deactivateAllNavButton();
        btnStatistics.setActivated(true);
    }

    private void changeCouponManagePage() {
        CUtil.d("on Coupon Management");
        deactivateAllNavButton();
        btnCouponManagement.setActivated(true);
    }

    private void changeStoreInfoPage() {
        CUtil.d("on StoreInfo");
        deactivateAllNavButton();
        btnStoreManagement.setActivated(true);
    }


    private void deactivateAllNavButton() {
        // Clearing all five first means exactly one button is active once the caller sets its own.
        btnHome.setActivated(false);
        btnStoreManagement.setActivated(false);
        btnCouponManagement.setActivated(false);
        btnStatistics.setActivated(false);
        btnHelpDesk.setActivated(false);
    }

    private void initViews() {

        btnHome = findViewById(R.id.main_btn_menu_home);
        btnStoreManagement = findViewById(R.id.main_btn_menu_store_management);
        btnCouponManagement = findViewById(R.id.main_btn_menu_coupon_management);
        btnStatistics = findViewById(R.id.main_btn_menu_statistics_management);
        btnHelpDesk = findViewById(R.id.main_btn_menu_helpdesk);

        btnHome.setOnClickListener(this);
        btnStoreManagement.setOnClickListener(this);
        btnCouponManagement.setOnClickListener(this);
        btnStatistics.setOnClickListener(this);
        btnHelpDesk.setOnClickListener(this);

        main_vp_list = findViewById(R.id.main_vp_list);
        main_vp_list.addOnPageChangeListener(onPageChangeListener);

        // A limit of 5 covers all the other pages, so every tab's fragment and WebView stays alive
        // while the user switches tabs.
        main_vp_list.setOffscreenPageLimit(5);

        setupViewPager(main_vp_list);

        // The first page does not trigger `onPageSelected`, so Home is highlighted here by hand.
        btnHome.setActivated(true);

    }

    /**
     * The order of `addFragment` calls sets each page's position, and it must match the
     * `ID_MENU_*` values used by `onClick` and `onPageSelected`.
     */
    private void setupViewPager(ViewPager main_vp_list) {
        adapter = new Adapter(getSupportFragmentManager());
        adapter.addFragment(WebViewFragments.newInstance(Constants.ID_MENU_HOME), getString(R.string.menu_name_home));
        adapter.addFragment(WebViewFragments.newInstance(Constants.ID_MENU_STORE_INFO), getString(R.string.menu_name_store_info));
        adapter.addFragment(WebViewFragments.newInstance(Constants.ID_MENU_MGMT_COUPON), getString(R.string.menu_name_mgmt_coupon));
        adapter.addFragment(WebViewFragments.newInstance(Constants.ID_MENU_STAT_INFO), getString(R.string.menu_name_stat_info));
        adapter.addFragment(WebViewFragments.newInstance(Constants.ID_MENU_CS_CENTER), getString(R.string.menu_name_cs_center));
        main_vp_list.setAdapter(adapter);
    }


    @Override
    protected void onDestroy() {
        if (mActivity == this) {
            mActivity = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Constants.IS_RESUME_FROM_APPLICATION_SETTING = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result first goes to the fragment of the tab that is currently shown. The adapter
        // returns the same instance it was given, so this reaches the live fragment.
        WebViewFragments fragment = (WebViewFragments) adapter.getItem(currentMenuId);
        fragment.onActivityResult(requestCode, resultCode, data);

        // After a new or edited store form, `RESULT_OK` loads the store list, with the returned
        // `cntId` when there is one; any other result just reloads the store page.
        if (requestCode == Constants.REQUESTCODE_STOREINFO_TO_NEW_STORE_FORM || requestCode == Constants.REQUESTCODE_STOREINFO_TO_EDIT_STORE_FORM) {
            if (resultCode == RESULT_OK) {
                String cntId = data == null ? null : data.getStringExtra("cntId");
                String url = "http://cms.example/app/v1/manager/contents/index.do";
                if (!Strings.isNullOrEmpty(cntId)) {
                    url += "?token=" + Constants.USER_TOKEN + "&cntId=" + cntId;
                }
                WebViewFragments.getCurrentWebviewItem(Constants.ID_MENU_STORE_INFO).loadUrl(url);
            } else {
                WebViewFragments.getCurrentWebviewItem(Constants.ID_MENU_STORE_INFO).reload();
            }

        } else if (requestCode == Constants.REQUESTCODE_COUMGMT_TO_COUPON_FORM) {
            if (resultCode == RESULT_OK) {
                String cntId = data == null ? null : data.getStringExtra("cntId");
                String url = "http://cms.example/app/v1/manager/eventinfo/index.do";
                if (!Strings.isNullOrEmpty(cntId)) {
                    url += "?token=" + Constants.USER_TOKEN + "&cntId=" + cntId;
                }
                WebViewFragments.getCurrentWebviewItem(Constants.ID_MENU_MGMT_COUPON).loadUrl(url);
            } else {
                WebViewFragments.getCurrentWebviewItem(Constants.ID_MENU_MGMT_COUPON).reload();
            }

        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_btn_menu_home:
                deactivateAllNavButton();
                btnHome.setActivated(true);
                // The first three buttons jump with no animation. Statistics and help desk use the
                // one-argument `setCurrentItem`, which scrolls smoothly.
                main_vp_list.setCurrentItem(Constants.ID_MENU_HOME, false);

                break;
            case R.id.main_btn_menu_store_management:
                deactivateAllNavButton();
                btnStoreManagement.setActivated(true);
                main_vp_list.setCurrentItem(Constants.ID_MENU_STORE_INFO, false);

                break;
            case R.id.main_btn_menu_coupon_management:
                deactivateAllNavButton();
                btnCouponManagement.setActivated(true);
                main_vp_list.setCurrentItem(Constants.ID_MENU_MGMT_COUPON, false);
                break;
            case R.id.main_btn_menu_statistics_management:
                deactivateAllNavButton();
                btnStatistics.setActivated(true);
                main_vp_list.setCurrentItem(Constants.ID_MENU_STAT_INFO);
                break;
            case R.id.main_btn_menu_helpdesk:
                deactivateAllNavButton();
                btnHelpDesk.setActivated(true);
                main_vp_list.setCurrentItem(Constants.ID_MENU_CS_CENTER);
                break;
            default:
                break;
        }
    }

    // Adapter for the viewpager using FragmentPagerAdapter
    static class Adapter extends FragmentPagerAdapter {
        private final CopyOnWriteArrayList<Fragment> mFragments = new CopyOnWriteArrayList<Fragment>();
        private final CopyOnWriteArrayList<String> mFragmentTitles = new CopyOnWriteArrayList<String>();

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance that was added. `FragmentPagerAdapter` calls this only for a
            // position whose fragment is not yet attached.
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }


}
