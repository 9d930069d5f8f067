/*
 * Drives the admin app's main screen under Robolectric after a real sign-in against the test CMS.
 * It checks that the five tab WebViews load their pages with the session token, and that the nav
 * buttons and the ViewPager stay in step. It also checks how in-page links, back presses,
 * JavaScript dialogs and permission requests are handled. Most helpers share one path: get a tab's
 * WebView through WebViewFragments, hand it a link through its own WebViewClient, then read what
 * the activity started from its shadow. Credentials, app() and waitUntil come from CmsTestCase.
 */
package com.jalranex.dingdongjejuadmin.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;

import com.jalranex.dingdongjejuadmin.CmsTestCase;
import com.jalranex.dingdongjejuadmin.R;
import com.jalranex.dingdongjejuadmin.constants.Constants;
import com.jalranex.dingdongjejuadmin.fragment.WebViewFragments;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends CmsTestCase {
    /**
     * Bottom nav button ids in tab order: index i is the button that must be the only activated
     * one while the pager shows page i, which assertTab relies on.
     */
    private static final int[] NAV = {R.id.main_btn_menu_home, R.id.main_btn_menu_store_management,
            R.id.main_btn_menu_coupon_management, R.id.main_btn_menu_statistics_management, R.id.main_btn_menu_helpdesk};
    /**
     * The three permissions the main screen asks for at start, in the order the request must list
     * them; ALL[1] and ALL[2] also serve as the storage-and-camera pair the image screen asks for.
     */
    private static final String[] ALL = {Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /** Signs in on the CMS stand-in and opens the main screen the sign-in screen starts. */
    private static MainActivity signInToMain() {
        // setup() runs create, start and resume, so the login layout exists before its fields are
        // filled.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_et_username)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.login_et_password)).setText(PASSWORD);
        login.findViewById(R.id.login_btn_submit).performClick();
        // The sign-in answer is not immediate, so the helper waits for the login screen to finish
        // before it reads what that screen started.
        waitUntil(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        // MainActivity is built from the very intent the login screen started, so whatever sign-in
        // put in its extras reaches it.
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    private static WebView web(int tab) {
        // Looked up statically by tab index, so it returns the WebView WebViewFragments currently
        // holds for that index.
        return WebViewFragments.getCurrentWebviewItem(tab);
    }

    private static String url(int tab) {
        // This is the URL of the last loadUrl call on that view, not an entry of its back history.
        return shadowOf(web(tab)).getLastLoadedUrl();
    }

    private static void assertTab(MainActivity main, int tab) {
        // The pager page and the activated state of every nav button must agree: the matching
        // button is activated and the other four are not.
        assertEquals(tab, ((ViewPager) main.findViewById(R.id.main_vp_list)).getCurrentItem());
        for (int i = 0; i < NAV.length; i++) {
            assertEquals("button " + i, i == tab, main.findViewById(NAV[i]).isActivated());
        }
    }

    /** Follows a link on a tab page as the page would; returns the screen it started, if any. */
    private static Intent follow(MainActivity main, int tab, String link) {
        WebView view = web(tab);
        // Calling the client directly mimics the page following a link; the assertion needs the
        // client to claim every link, plain page URLs included, which it then loads itself.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link));
        // Null when the link started no screen, for example a tab switch or a page loaded in
        // place.
        return shadowOf(main).getNextStartedActivity();
    }

    private static void assertPage(Intent intent, String title, String url) {
        // A link to a common page must start CmmWebviewActivity with the bar title and the URL to
        // load as extras.
        assertEquals(CmmWebviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(title, intent.getStringExtra(Constants.KEY_INTENT_EXTRA_COMMON_TOP_TITLE));
        assertEquals(url, intent.getStringExtra(Constants.KEY_INTENT_EXTRA_COMMON_LOAD_URL));
    }

    /** Presses a dialog button; its answer comes through the main looper. */
    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Work posted by the button's listener, such as answering a JsResult or starting settings,
        // is only seen after the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertMyPage(Intent intent) {
        assertEquals(MyInfoActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void mainScreenLoadsFiveTabPagesAndNavSwitchesThem() {
        MainActivity main = signInToMain();
        // Path of each tab's page in tab order; the loop expects each URL to hold its path
        // followed by the token and language=ko query.
        String[] pages = {"/app/v1/manager/home/index.do", "/app/v1/manager/contents/index.do",
                "/app/v1/manager/eventinfo/index.do", "/manager/managerAppChart.do", "/app/manager/helpdesk/index.do"};
        for (int i = 0; i < pages.length; i++) {
            assertTrue(url(i), url(i).contains(pages[i] + "?token=" + Constants.USER_TOKEN + "&language=ko"));
        }
        // Only the statistics tab, index 3, also carries the signed-in email as its last
        // parameter.
        assertTrue(url(3).endsWith("&email=" + EMAIL));
        assertTab(main, 0);
        // The order 3, 1, 4, 2, 0 visits every tab out of sequence, so each button must work from
        // any page.
        for (int i : new int[]{3, 1, 4, 2, 0}) {
            main.findViewById(NAV[i]).performClick();
            assertTab(main, i);
        }
        ((ViewPager) main.findViewById(R.id.main_vp_list)).setCurrentItem(4);
        assertTab(main, 4);
        // Creating another fragment for index 0 must leave tab 1's WebView still registered.
        WebViewFragments.newInstance(0);
        assertNotNull(web(1));
    }

    @Test
    public void backWalksCurrentPageHistoryThenPressTwiceToExit() {
        MainActivity main = signInToMain();
        main.findViewById(NAV[2]).performClick();
        // Two history entries give the current tab something to go back to.
        shadowOf(web(2)).pushEntryToHistory("http://cms.example/a.do");
        shadowOf(web(2)).pushEntryToHistory("http://cms.example/b.do");
        // The first press goes back in the current tab's WebView and shows no toast.
        main.onBackPressed();
        assertEquals(1, shadowOf(web(2)).getGoBackInvocations());
        assertEquals(0, ShadowToast.shownToastCount());
        // The second press shows the exit toast instead of going back, and the screen stays open.
        main.onBackPressed();
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        // The exit window must be shorter than 2100 ms, because the next press has to count as a
        // first press again and toast again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        // A press inside the window right after the toast closes the screen.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeLinksOpenPagesAndSwitchTabs() {
        MainActivity main = signInToMain();
        String query = "?token=" + Constants.USER_TOKEN + "&language=ko";
        // 100 opens the user's info screen; 101 and 102 open the member guide and the notice as
        // common pages with token and language.
        assertMyPage(follow(main, 0, "toapp:100"));
        assertPage(follow(main, 0, "toapp:101"), "회원 가이드", Constants.URL_MENU_GUIDE_MEMBER + query);
        assertPage(follow(main, 0, "toapp:102"), "공지사항", Constants.URL_MENU_NOTICE + query);
        // 103 starts nothing but moves the pager to tab 1.
        assertNull(follow(main, 0, "toapp:103"));
        assertTab(main, 1);
        follow(main, 0, "toapp:114:77");
        assertTab(main, 2);
        // 114 with an id switches to tab 2 and loads its index with token and cntId but without
        // the language parameter the first load had.
        assertEquals("http://cms.example/app/v1/manager/eventinfo/index.do?token=" + Constants.USER_TOKEN + "&cntId=77", url(2));
        follow(main, 0, "toapp:113:55");
        assertTab(main, 1);
        assertEquals("http://cms.example/app/v1/manager/contents/index.do?token=" + Constants.USER_TOKEN + "&cntId=55", url(1));
        // 104 switches to tab 2 without a new load being checked.
        follow(main, 0, "toapp:104");
        assertTab(main, 2);
        // A link that is not a toapp link is loaded into the same tab.
        follow(main, 0, "http://cms.example/app/v1/manager/home/other.do");
        assertEquals("http://cms.example/app/v1/manager/home/other.do", url(0));
    }

    @Test
    public void statisticsAndCsCenterLinks() {
        MainActivity main = signInToMain();
        String query = "?token=" + Constants.USER_TOKEN + "&language=ko";
        assertMyPage(follow(main, 3, "toapp:100"));
        assertPage(follow(main, 3, "toapp:101"), "회원 가이드", Constants.URL_MENU_GUIDE_MEMBER + query);
        // On the statistics tab a plain page link starts nothing and loads in place.
        assertNull(follow(main, 3, "http://cms.example/chart2.do"));
        assertEquals("http://cms.example/chart2.do", url(3));

        assertMyPage(follow(main, 4, "toapp:100"));
        assertPage(follow(main, 4, "toapp:101"), "회원 가이드", Constants.URL_MENU_GUIDE_MEMBER + query);
        assertPage(follow(main, 4, "toapp:102"), "공지사항", Constants.URL_MENU_NOTICE + query);
        assertNull(follow(main, 4, "http://cms.example/faq.do"));
        assertEquals("http://cms.example/faq.do", url(4));
        // The helpdesk tab's 5 link carries a URL-encoded title and a path; the assertion expects
        // the title decoded, plus signs as spaces, and the path passed on as given.
        Intent page = follow(main, 4, "toapp:5:%EC%9E%90%EC%A3%BC+%EB%AC%BB%EB%8A%94+%EC%A7%88%EB%AC%B8:/app/manager/helpdesk/faq.do");
        assertPage(page, "자주 묻는 질문", "/app/manager/helpdesk/faq.do");
        // An absolute URL after the title is passed on unchanged as well.
        assertPage(follow(main, 4, "toapp:5:FAQ:http://cms.example/faq.do"), "FAQ", "http://cms.example/faq.do");

        // the common page it opens: title, the CMS page, Up closes
        CmmWebviewActivity common = Robolectric.buildActivity(CmmWebviewActivity.class, page).setup().get();
        // The bar title comes from the title extra.
        assertEquals("자주 묻는 질문", common.getSupportActionBar().getTitle());
        WebView view = common.findViewById(R.id.cmm_wv_main);
        // The relative path from the extra is loaded against the CMS host.
        assertEquals("http://cms.example/app/manager/helpdesk/faq.do", shadowOf(view).getLastLoadedUrl());
        // Links inside the common page load in the same view.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://cms.example/faq2.do");
        assertEquals("http://cms.example/faq2.do", shadowOf(view).getLastLoadedUrl());
        shadowOf(common).clickMenuItem(android.R.id.home);
        assertTrue(common.isFinishing());
        // no URL still opens (the CMS home)
        common = Robolectric.buildActivity(CmmWebviewActivity.class).setup().get();
        // Built with no intent extras, the common page loads the CMS host itself.
        assertEquals("http://cms.example", shadowOf((WebView) common.findViewById(R.id.cmm_wv_main)).getLastLoadedUrl());
    }

    @Test
    public void linksWithABlankOrMissingPartLeaveTheDecisionToTheChecks() {
        MainActivity main = signInToMain();
        String page = url(0);
        // A bare toapp and the 113 and 114 links with an empty id start no screen and leave tab
        // 0's page alone.
        for (String link : new String[]{"toapp", "toapp:113:", "toapp:114:"}) {
            assertNull(link, follow(main, 0, link));
        }
        assertEquals(page, url(0));
        // The empty-id links still switch tabs, 114 coming last so the pager ends on tab 2, and
        // load the bare index pages with no token or id.
        assertTab(main, 2);
        assertEquals("http://cms.example/app/v1/manager/contents/index.do", url(1));
        assertEquals("http://cms.example/app/v1/manager/eventinfo/index.do", url(2));
        // A 5 link with a title but no URL starts nothing.
        assertNull(follow(main, 4, "toapp:5:TITLE"));

        // A 302 link opens the coupon form; the empty part after the path adds nothing, so the
        // form loads the path with the token alone.
        Intent edit = follow(main, 2, "toapp:302:/app/v1/manager/eventinfo/edit.do:");
        CouponFormWebViewActivity form = Robolectric.buildActivity(CouponFormWebViewActivity.class, edit).setup().get();
        WebView view = form.findViewById(R.id.wv_coupon_form);
        assertEquals("http://cms.example/app/v1/manager/eventinfo/edit.do?token=" + Constants.USER_TOKEN, shadowOf(view).getLastLoadedUrl());
        // 301 from the form page closes the form.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "toapp:301:");
        assertTrue(form.isFinishing());
        // Tab 2 is moved elsewhere first, so the load caused by the form's result can be seen.
        web(2).loadUrl("http://cms.example/other.do");
        // The form's result, handed back to the main screen, makes tab 2 load the bare eventinfo
        // index again.
        shadowOf(main).receiveResult(edit, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertEquals("http://cms.example/app/v1/manager/eventinfo/index.do", url(2));
    }

    @Test
    public void javaScriptAlertAndConfirmAnswerThePage() {
        MainActivity main = signInToMain();
        WebView view = web(1);
        // A one-slot array lets the lambdas store the answer; null means no answer yet.
        Boolean[] answer = new Boolean[1];
        // The callback records getResult() when the dialog confirms or cancels the JsResult.
        JsResult alert = new JsResult(r -> answer[0] = r.getResult());
        // Returning true means the app shows its own dialog instead of the WebView's default one.
        assertTrue(shadowOf(view).getWebChromeClient().onJsAlert(view, url(1), "저장되었습니다.", alert));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("저장되었습니다.", shadowOf(dialog).getMessage().toString());
        // The alert's only button is the neutral one, and it confirms the result.
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(true, answer[0]);

        // Cleared so the true left by the alert cannot pass the confirm check.
        answer[0] = null;
        JsResult yes = new JsResult(r -> answer[0] = r.getResult());
        assertTrue(shadowOf(view).getWebChromeClient().onJsConfirm(view, url(1), "삭제할까요?", yes));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("삭제할까요?", shadowOf(dialog).getMessage().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(true, answer[0]);

        JsResult no = new JsResult(r -> answer[0] = r.getResult());
        shadowOf(view).getWebChromeClient().onJsConfirm(view, url(1), "삭제할까요?", no);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        // The negative button cancels the result, checked through the shadow rather than the
        // answer slot.
        assertTrue(shadowOf(no).wasCancelled());
    }

    /** Records whether the page debugger is switched on. */
    @Implements(WebView.class)
    public static class DebugFlagWebView extends ShadowWebView {
        /**
         * Static because the shadowed method is static; it keeps the last value passed.
         */
        static boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }
    }

    @Test
    @Config(shadows = DebugFlagWebView.class)
    public void permissionsAskExplainAndLeadToAppSettings() {
        int no = PackageManager.PERMISSION_DENIED;
        // All three are denied before sign-in, so the main screen asks for them at start.
        shadowOf(app()).denyPermissions(ALL);
        MainActivity main = signInToMain();
        // The start-up request uses request code 14 and lists all three permissions.
        assertEquals(14, shadowOf(main).getLastRequestedPermission().requestCode);
        assertArrayEquals(ALL, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // With every permission denied, a dialog explains the microphone and camera needs, and its
        // positive button opens this app's details page in system settings.
        main.onRequestPermissionsResult(14, ALL, new int[]{no, no, no});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message, message.contains(main.getString(R.string.cmm_msg_request_record_audio))
                && message.contains(main.getString(R.string.cmm_msg_request_use_camera)));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + main.getPackageName(), settings.getDataString());

        // before camera/album: storage and camera
        SingleImageActivity image = Robolectric.buildActivity(SingleImageActivity.class).setup().get();
        // The image screen's camera button asks only for storage and camera.
        image.findViewById(R.id.btn_camera).performClick();
        assertArrayEquals(new String[]{ALL[1], ALL[2]}, shadowOf(image).getLastRequestedPermission().requestedPermissions);

        // the system says to explain the camera: the explanation first, then only the camera is asked
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // Built directly, without the sign-in intent, so the permission check runs again on start.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.cmm_word_intr_perm), shadowOf(dialog).getTitle().toString());
        message = shadowOf(dialog).getMessage().toString();
        // Only the camera, the permission flagged for an explanation, is named in the text; the
        // microphone is not.
        assertTrue(message, message.contains("에서 <카메라>") && !message.contains("<마이크>"));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // After the explanation is accepted, the full set of three is requested again.
        assertArrayEquals(ALL, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // The shadow records that WebView debugging was never switched on here.
        assertFalse(DebugFlagWebView.debugging);

        image = Robolectric.buildActivity(SingleImageActivity.class).setup().get();
        image.findViewById(R.id.btn_camera).performClick();
        // With the camera flagged for an explanation, the image screen shows its dialog first and
        // asks after the positive button.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // The image screen uses request code 15 for storage and camera.
        assertEquals(15, shadowOf(image).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{ALL[1], ALL[2]}, shadowOf(image).getLastRequestedPermission().requestedPermissions);
        image.onRequestPermissionsResult(15, new String[]{ALL[2]}, new int[]{no});
        // A denied camera brings another dialog; its negative button ends in a toast naming the
        // camera need.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(ShadowToast.getTextOfLatestToast().contains(main.getString(R.string.cmm_msg_request_use_camera)));
    }
}
