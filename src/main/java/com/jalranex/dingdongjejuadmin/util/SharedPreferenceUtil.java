/*
 * Static wrappers over one private SharedPreferences file. Each put or remove opens an editor and
 * commits it with apply, which updates the in-memory values at once and writes to disk in the
 * background, so a read right after a put already sees the new value. The string getter reads back
 * from the same file.
 */
package com.jalranex.dingdongjejuadmin.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 앱 설정값 저장 (하나의 SharedPreferences 파일)
 */
public class SharedPreferenceUtil {

    private static final String PREF_NAME = "dingdongAdminPref";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void putStringSharedPreference(Context context, String key, String value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String getStringSharedPreference(Context context, String key) {
        // A missing key reads as the empty string, so callers cannot tell it apart from a key
        // saved as "".
        return getPreferences(context).getString(key, "");
    }

    public static void putIntSharedPreference(Context context, String key, int value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void removeSharedPreference(Context context, String key) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.remove(key);
        editor.apply();
    }
}
