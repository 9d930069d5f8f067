/*
 * Saves, loads and clears the login email and password as two string entries in shared
 * preferences, under the two key constants below.
 */
package com.jalranex.dingdongjejuadmin.helper;

import android.content.Context;

import com.google.common.base.Strings;
import com.jalranex.dingdongjejuadmin.model.LoginAccount;
import com.jalranex.dingdongjejuadmin.util.SharedPreferenceUtil;

public class LoginAccountHelper
{
    public static final String KEY_SHARED_PREF_LOGIN_ACCOUNT_USER_ID = "KEY_SHARED_PREF_LOGIN_ACCOUNT_USER_ID";
    public static final String KEY_SHARED_PREF_LOGIN_ACCOUNT_PASSWORD = "KEY_SHARED_PREF_LOGIN_ACCOUNT_PASSWORD";

    public static void saveLoginAccountInSharedPreference(Context con, LoginAccount loginAccount)
    {
        // Nothing is written for an invalid account, so any values saved earlier stay in place.
        if (loginAccount.isValid())
        {
            SharedPreferenceUtil.putStringSharedPreference(con, KEY_SHARED_PREF_LOGIN_ACCOUNT_USER_ID, loginAccount.getEmail());
            SharedPreferenceUtil.putStringSharedPreference(con, KEY_SHARED_PREF_LOGIN_ACCOUNT_PASSWORD, loginAccount.getPassword());
        }
    }

    public static LoginAccount loadLoginAccountInSharedPreference(Context con)
    {
        String email = SharedPreferenceUtil.getStringSharedPreference(con, KEY_SHARED_PREF_LOGIN_ACCOUNT_USER_ID);
        String password = SharedPreferenceUtil.getStringSharedPreference(con, KEY_SHARED_PREF_LOGIN_ACCOUNT_PASSWORD);

        // Both values must be non-empty; if either is missing or empty the result is null rather
        // than a partial account.
        if (!Strings.isNullOrEmpty(email) && !Strings.isNullOrEmpty(password))
        {
            return LoginAccount.newInstance(email, password);
        }
        else
        {
            return null;
        }
    }

    /**
     * Removes both keys, so a later load returns null.
     */
    public static void removeLoginAccountInSharedPreference(Context con)
    {
        SharedPreferenceUtil.removeSharedPreference(con, KEY_SHARED_PREF_LOGIN_ACCOUNT_USER_ID);
        SharedPreferenceUtil.removeSharedPreference(con, KEY_SHARED_PREF_LOGIN_ACCOUNT_PASSWORD);
    }
}
