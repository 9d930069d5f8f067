package com.jalranex.dingdongjejuadmin.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

/**
 * Progress Dialog를 만들어주는 클래스
 */
@SuppressLint("InlinedApi")
public class ProgressDialogUtil {
    private static volatile ProgressDialogUtil _instance;
    /**
     * THEME_DEVICE_DEFAULT_LIGHT is applied only on API levels above 10, which the InlinedApi
     * suppression on the class allows.
     */
    private int progressDialogTheme = AlertDialog.THEME_DEVICE_DEFAULT_LIGHT;


    public static ProgressDialogUtil getInstance() {

        if (_instance == null) {
            synchronized (ProgressDialogUtil.class) {
                _instance = new ProgressDialogUtil();
            }
        }

        return _instance;
    }

    /**
     * NOTE : Activity, FragmentActivity 이외의 객체에선 Null 을 반환.
     *
     * @param con      Activity, FragmentActivity 타입의 객체만 가능
     * @param title    ProgressDialog UI 에 보여질 탑 부분의 제목.
     * @param text     ProgressDialog UI 에 보여질 제목 바로 하부의 내용.
     * @return ProgressDialog
     */
    public ProgressDialog progressDialogShow(Context con, String title, String text) {
        // Any other Context type returns null, so callers must check for null. The dialog is
        // created but not shown, and showing it is left to the caller.
        if ((con instanceof Activity) || (con instanceof FragmentActivity)) {
            ProgressDialog progress;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
                progress = new ProgressDialog(con, progressDialogTheme);
            else
                progress = new ProgressDialog(con);

            progress.setTitle(title);
            progress.setMessage(text);

            return progress;
        } else {
            return null;
        }
    }

    /**
     * Same as progressDialogShow without a title; also returns null for contexts that are not
     * activities, and never shows the dialog.
     */
    public ProgressDialog simpleProgressDialogShow(Context con, String text) {
        if ((con instanceof Activity) || (con instanceof FragmentActivity)) {
            ProgressDialog progress;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
                progress = new ProgressDialog(con, progressDialogTheme);
            else
                progress = new ProgressDialog(con);
            progress.setMessage(text);
            return progress;
        } else {
            return null;
        }
    }
}
