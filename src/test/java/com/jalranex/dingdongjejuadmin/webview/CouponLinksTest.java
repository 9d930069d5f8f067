package com.jalranex.dingdongjejuadmin.webview;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.jalranex.dingdongjejuadmin.CmsTestCase;
import com.jalranex.dingdongjejuadmin.R;
import com.jalranex.dingdongjejuadmin.activity.CmmWebviewActivity;
import com.jalranex.dingdongjejuadmin.activity.CouponFormWebViewActivity;
import com.jalranex.dingdongjejuadmin.activity.MainActivity;
import com.jalranex.dingdongjejuadmin.activity.MyInfoActivity;
import com.jalranex.dingdongjejuadmin.activity.SingleImageActivity;
import com.jalranex.dingdongjejuadmin.constants.Constants;
import com.jalranex.dingdongjejuadmin.fragment.WebViewFragments;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CouponLinksTest extends CmsTestCase {
    private static final String PAGE = "http://cms.example/app/v1/manager/eventinfo/index.do";
    private MainActivity main;
    private Intent formIntent;

    @Before
    public void openCouponTab() {
        Constants.USER_TOKEN = "T0K";
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_btn_menu_coupon_management).performClick();
    }

    private static void click(WebView view, String url) {
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    private static WebView form(Activity form) {
        return form.findViewById(R.id.wv_coupon_form);
    }

    private CouponFormWebViewActivity openForm(String link) {
        click(WebViewFragments.getCurrentWebviewItem(2), link);
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CouponFormWebViewActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(37, started.requestCode);
        formIntent = started.intent;
        return Robolectric.buildActivity(CouponFormWebViewActivity.class, started.intent).setup().get();
    }

    @Test
    public void newCouponSavedReloadsCouponPageWithItsCntId() {
        CouponFormWebViewActivity form = openForm("toapp:300:/app/v1/manager/eventinfo/new.do");
        assertEquals("http://cms.example/app/v1/manager/eventinfo/new.do?token=T0K", shadowOf(form(form)).getLastLoadedUrl());

        click(form(form), "toapp:301:55");
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        shadowOf(main).receiveResult(formIntent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertEquals(PAGE + "?token=T0K&cntId=55", shadowOf(WebViewFragments.getCurrentWebviewItem(2)).getLastLoadedUrl());
    }

    @Test
    public void couponDetailLoadsItsParametersAndClosingReloadsThePage() {
        CouponFormWebViewActivity form = openForm("toapp:302:/app/v1/manager/eventinfo/edit.do:cntId=55&step=2");
        assertEquals("http://cms.example/app/v1/manager/eventinfo/edit.do?token=T0K&cntId=55&step=2",
                shadowOf(form(form)).getLastLoadedUrl());
        click(form(form), "toapp:309");
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(form).getResultCode());
        WebView page = WebViewFragments.getCurrentWebviewItem(2);
        int reloads = shadowOf(page).getReloadInvocations();
        shadowOf(main).receiveResult(formIntent, Activity.RESULT_CANCELED, null);
        assertEquals(reloads + 1, shadowOf(page).getReloadInvocations());
    }

    @Test
    public void headerLinksAndMissingPermissions() {
        WebView page = WebViewFragments.getCurrentWebviewItem(2);
        click(page, "toapp:100");
        assertEquals(MyInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(page, "toapp:101");
        Intent guide = shadowOf(main).getNextStartedActivity();
        assertEquals(CmmWebviewActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(Constants.URL_MENU_GUIDE_MEMBER + "?token=T0K&language=ko",
                guide.getStringExtra(Constants.KEY_INTENT_EXTRA_COMMON_LOAD_URL));

        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        click(page, "toapp:300:/app/v1/manager/eventinfo/new.do");
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(14, shadowOf(main).getLastRequestedPermission().requestCode);
    }

    @Test
    public void couponImageLinkOpensSingleImageAndLoadsTheRedirect() {
        CouponFormWebViewActivity form = openForm("toapp:300:/app/v1/manager/eventinfo/new.do");
        click(form(form), "toapp:310:C1:/cmm/fms/upload/C1:/app/v1/manager/eventinfo/image.do?cntId=55");
        IntentForResult single = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(SingleImageActivity.class.getName(), single.intent.getComponent().getClassName());
        assertEquals("C1", single.intent.getStringExtra(Constants.KEY_INTENT_EXTRA_SELECT_IMAGE_FILE_ID));

        shadowOf(form).receiveResult(single.intent, Activity.RESULT_OK,
                new Intent().putExtra(Constants.RESPONSECODE_REDIRECT_URL, "/app/v1/manager/eventinfo/image.do?cntId=55"));
        assertEquals("http://cms.example/app/v1/manager/eventinfo/image.do?cntId=55", shadowOf(form(form)).getLastLoadedUrl());

        click(form(form), "toapp:310:0:/cmm/fms/upload/C1:/r.do");
        assertFalse(shadowOf(form).getNextStartedActivityForResult().intent.hasExtra(Constants.KEY_INTENT_EXTRA_SELECT_IMAGE_FILE_ID));
    }

    @Test
    public void missingOrForeignFormPathIsRefused() {
        for (String path : new String[]{null, ".evil.example/x.do", "@evil.example/x.do"}) {
            Intent intent = new Intent(app(), CouponFormWebViewActivity.class);
            intent.putExtra("KEY_INTENT_EXTRA_SELECT_CONTENTS_URL", path);
            CouponFormWebViewActivity form = Robolectric.buildActivity(CouponFormWebViewActivity.class, intent).create().get();
            assertTrue(path, form.isFinishing());
            assertEquals("수정할 URL이 존재하지 않습니다.", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(form(form)).getLastLoadedUrl());
        }
    }
}
