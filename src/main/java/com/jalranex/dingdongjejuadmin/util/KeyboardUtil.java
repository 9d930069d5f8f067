/*
 * Hides the on-screen keyboard for the window that holds the given view, by passing that view's
 * window token to the input method service.
 */
package com.jalranex.dingdongjejuadmin.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * editview에 입력시 보여지는키보드 관련 부분 class<br>
 */
public class KeyboardUtil {

    public static void hideSoftwareKeyboard(Context context, View v) {
        InputMethodManager mInputMM = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        mInputMM.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
