/*
 * Drives LoginActivity and the screens it leads to against the local CMS server. It covers signing
 * in by button, keyboard action and saved account, signing up through a web page that hands the
 * account back, opening the find page and my page, logging out, and each check that stops sign-in.
 * Web page links are simulated by calling the installed WebViewClient directly. Started activities
 * are taken from Robolectric's intent queue and built by hand. signedInMain is the common end
 * point: it waits for the login screen to finish and asserts that MainActivity comes next.
 */
package com.jalranex.dingdongjejuadmin.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.jalranex.dingdongjejuadmin.CmsTestCase;
import com.jalranex.dingdongjejuadmin.R;
import com.jalranex.dingdongjejuadmin.constants.Constants;
import com.jalranex.dingdongjejuadmin.fragment.WebViewFragments;
import com.jalranex.dingdongjejuadmin.helper.LoginAccountHelper;
import com.jalranex.dingdongjejuadmin.model.LoginAccount;
import com.jalranex.dingdongjejuadmin.util.SharedPreferenceUtil;

import cms.CmsServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends CmsTestCase {

    private static EditText field(Activity a, int id) {
        return a.findViewById(id);
    }

    private static void type(LoginActivity login, String email, String password) {
        field(login, R.id.login_et_username).setText(email);
        field(login, R.id.login_et_password).setText(password);
    }

    /** The page link as the WebView would hand it to the activity's own WebViewClient. */
    private static void click(WebView webView, String url) {
        // Calls shouldOverrideUrlLoading as the WebView would for a tapped link; the tests check
        // the effects, not the boolean it returns.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when there is no dialog or the latest one was dismissed, so a dialog closed earlier
        // is not mistaken for a new one.
        return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private static Intent signedInMain(LoginActivity login) {
        // Sign-in answers arrive from other threads, so the main looper runs until the login
        // activity finishes before the next intent is read.
        waitUntil(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void signInSavesProfileAndOpensMainScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, EMAIL, PASSWORD);
        login.findViewById(R.id.login_btn_submit).performClick();

        signedInMain(login);
        // The token in Constants must be one the server issued for this email, and the token,
        // name, phone and account must all be saved to preferences.
        assertEquals(EMAIL, Constants.USER_EMAIL);
        assertEquals(EMAIL, cms.tokenEmail(Constants.USER_TOKEN));
        assertEquals(Constants.USER_TOKEN, SharedPreferenceUtil.getStringSharedPreference(login, Constants.KEY_SHARED_PREF_USER_TOKEN));
        assertEquals("김매니저", SharedPreferenceUtil.getStringSharedPreference(login, Constants.KEY_SHARED_PREF_USER_NAME));
        assertEquals("010-1234-5678", SharedPreferenceUtil.getStringSharedPreference(login, Constants.KEY_SHARED_PREF_USER_PHONE));
        assertEquals(PASSWORD, LoginAccountHelper.loadLoginAccountInSharedPreference(login).getPassword());
    }

    @Test
    public void passwordDoneActionSignsIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, EMAIL, PASSWORD);
        // The DONE action on the password field submits just like the button.
        field(login, R.id.login_et_password).onEditorAction(EditorInfo.IME_ACTION_DONE);

        signedInMain(login);
        assertEquals(EMAIL, cms.tokenEmail(Constants.USER_TOKEN));
    }

    @Test
    public void savedAccountSignsInWithoutATap() {
        // The account is saved before the activity is built, so its start fills both fields and
        // signs in with no tap.
        LoginAccountHelper.saveLoginAccountInSharedPreference(app(), LoginAccount.newInstance(EMAIL, PASSWORD));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertEquals(EMAIL, field(login, R.id.login_et_username).getText().toString());
        assertEquals(PASSWORD, field(login, R.id.login_et_password).getText().toString());
        signedInMain(login);
        assertEquals(EMAIL, cms.tokenEmail(Constants.USER_TOKEN));
    }

    @Test
    public void signUpPageHandsAccountBackAndLoginSignsIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_btn_signup).performClick();
        // Started for a result, so the sign-up page's answer comes back to the login activity.
        Intent toSignUp = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(SignUpActivity.class.getName(), toSignUp.getComponent().getClassName());

        // toapp:999 closes the page and hands nothing back
        SignUpActivity closed = Robolectric.buildActivity(SignUpActivity.class, toSignUp).setup().get();
        click(closed.findViewById(R.id.cmm_wv_main), "toapp:999");
        assertTrue(closed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());

        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, toSignUp).setup().get();
        WebView page = signUp.findViewById(R.id.cmm_wv_main);
        assertEquals(Constants.URL_USER_SIGNUP, shadowOf(page).getLastLoadedUrl());
        // The page hands the account back as toapp:102 followed by the email and password, each
        // after a colon, which ends the activity with RESULT_OK.
        click(page, "toapp:102:" + EMAIL + ":" + PASSWORD);
        assertTrue(signUp.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());

        // Delivers the sign-up result to the login activity, which fills the email field and signs
        // in.
        shadowOf(login).receiveResult(toSignUp, shadowOf(signUp).getResultCode(), shadowOf(signUp).getResultIntent());
        assertEquals(EMAIL, field(login, R.id.login_et_username).getText().toString());
        signedInMain(login);
        assertEquals(EMAIL, cms.tokenEmail(Constants.USER_TOKEN));
    }

    @Test
    public void findButtonOpensFindPage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_btn_findpw).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();

        CmmWebviewActivity find = Robolectric.buildActivity(CmmWebviewActivity.class, next).setup().get();
        assertEquals("이메일 찾기, 비밀번호 초기화", find.getSupportActionBar().getTitle().toString());
        assertEquals("http://cms.example/manager/managerAppFindIdPwdPage.do",
                shadowOf((WebView) find.findViewById(R.id.cmm_wv_main)).getLastLoadedUrl());
    }

    @Test
    public void myPageShowsNameAndLogoutForgetsAccount() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, EMAIL, PASSWORD);
        login.findViewById(R.id.login_btn_submit).performClick();
        // The MainActivity intent from signedInMain builds the main screen in its signed-in state.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, signedInMain(login)).setup().get();

        // The code 100 link on the home tab's page opens my page.
        click(WebViewFragments.getCurrentWebviewItem(Constants.ID_MENU_HOME), "toapp:100");
        Intent toMyPage = shadowOf(main).getNextStartedActivity();
        MyInfoActivity myPage = Robolectric.buildActivity(MyInfoActivity.class, toMyPage).setup().get();
        assertEquals("김매니저님의 정보", myPage.getSupportActionBar().getTitle().toString());
        WebView page = myPage.findViewById(R.id.myinfo_wv_main);
        // My page is loaded with the issued token and the Korean language code as query
        // parameters.
        assertEquals("http://cms.example/app/manager/contentsManager/mypage.do?token=" + Constants.USER_TOKEN + "&language=ko",
                shadowOf(page).getLastLoadedUrl());

        // The logout link ends my page, forgets the saved account and starts LoginActivity again.
        click(page, "http://cms.example/app/manager/contentsManager/logout.do");
        assertTrue(myPage.isFinishing());
        assertNull(LoginAccountHelper.loadLoginAccountInSharedPreference(app()));
        Intent back = shadowOf(myPage).getNextStartedActivity();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
        // With the account gone, the new login screen has an empty password and starts nothing by
        // itself.
        assertEquals("", field(again, R.id.login_et_password).getText().toString());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void checksStopSignIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText email = field(login, R.id.login_et_username);
        // NEXT on the email field validates it: an empty email and then a malformed one each show
        // an error dialog.
        email.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertEquals("이메일은(는) 빈칸일 수 없습니다.", dialogText());
        ShadowDialog.getLatestDialog().dismiss();
        email.setText("manager.example.com");
        email.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertEquals("이메일 형식이 올바르지 않습니다.", dialogText());
        ShadowDialog.getLatestDialog().dismiss();

        type(login, EMAIL, "");
        login.findViewById(R.id.login_btn_submit).performClick();
        assertEquals("비밀번호은(는) 빈칸일 수 없습니다.", dialogText());
        ShadowDialog.getLatestDialog().dismiss();

        // The server rejects the password; the dialog appears only after the answer comes back,
        // hence the wait.
        type(login, EMAIL, "wrong-password");
        login.findViewById(R.id.login_btn_submit).performClick();
        waitUntil(() -> dialogText() != null);
        assertEquals(login.getString(R.string.cmm_text_wrong_pw), dialogText());
        ShadowDialog.getLatestDialog().dismiss();

        // the CMS doesn't answer
        cms.stop();
        // With the server stopped, the HTTP proxy points at its closed port, so the request cannot
        // connect and the network error toast shows.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(cms.port()));
        login.findViewById(R.id.login_btn_submit).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(login.getString(R.string.err_msg_network), ShadowToast.getTextOfLatestToast());
        // The toast is reset and a new server starts on a fresh port, so the check below sees only
        // its own toast.
        ShadowToast.reset();
        cms = CmsServer.start(0);

        // No waitUntil follows the click, so with both networks reported down the network error
        // toast must appear during the click itself.
        goOffline();
        type(login, EMAIL, PASSWORD);
        login.findViewById(R.id.login_btn_submit).performClick();
        assertEquals(login.getString(R.string.err_msg_network), ShadowToast.getTextOfLatestToast());
    }
}
