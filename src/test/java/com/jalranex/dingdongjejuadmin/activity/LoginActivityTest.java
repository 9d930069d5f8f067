package com.jalranex.dingdongjejuadmin.activity;

import android.widget.EditText;

import com.jalranex.dingdongjejuadmin.CmsTestCase;
import com.jalranex.dingdongjejuadmin.R;
import com.jalranex.dingdongjejuadmin.constants.Constants;
import com.jalranex.dingdongjejuadmin.helper.LoginAccountHelper;
import com.jalranex.dingdongjejuadmin.util.SharedPreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends CmsTestCase {

    @Test
    public void signInSavesProfileAndOpensMainScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_et_username)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.login_et_password)).setText(PASSWORD);
        login.findViewById(R.id.login_btn_submit).performClick();

        waitUntil(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(EMAIL, Constants.USER_EMAIL);
        assertEquals(EMAIL, cms.tokenEmail(Constants.USER_TOKEN));
        assertEquals(Constants.USER_TOKEN, SharedPreferenceUtil.getStringSharedPreference(login, Constants.KEY_SHARED_PREF_USER_TOKEN));
        assertEquals("김매니저", SharedPreferenceUtil.getStringSharedPreference(login, Constants.KEY_SHARED_PREF_USER_NAME));
        assertEquals(PASSWORD, LoginAccountHelper.loadLoginAccountInSharedPreference(login).getPassword());
    }
}
