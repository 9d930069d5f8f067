package com.jalranex.dingdongjejuadmin.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.jalranex.dingdongjejuadmin.constants.Constants;

/**
 * 공통 유틸 (로그, 토스트, 네트워크 확인)
 */
public class CUtil {

    private static final String TAG = "DingdongAdmin";

    /**
     * 디버그 로그 (Constants.LOG_FLAG 가 true 일 때만)
     */
    public static void d(String message) {
        if (Constants.LOG_FLAG) {
            Log.d(TAG, String.valueOf(message));
        }
    }

    /**
     * 짧은 토스트 메시지
     */
    public static void toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 네트워크 연결 여부
     */
    public static boolean isNetworkConnected(Context context) {
        return NetworkUtil.getInstance().isNetworkConnected(context);
    }
}
