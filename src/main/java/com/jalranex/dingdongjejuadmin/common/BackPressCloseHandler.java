package com.jalranex.dingdongjejuadmin.common;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.Toast;

/**
 * 뒤로 버튼 두 번 눌러 종료
 */
public class BackPressCloseHandler {

    private static final long CLOSE_INTERVAL = 2000;

    private long backKeyPressedTime = 0;
    private Toast toast = null;
    private Activity activity;

    public BackPressCloseHandler(Activity activity) {
        this.activity = activity;
    }

    public void onBackPressed() {
        long now = SystemClock.elapsedRealtime();
        if (backKeyPressedTime == 0 || now > backKeyPressedTime + CLOSE_INTERVAL) {
            // 첫 번째 누름
            backKeyPressedTime = now;
            showGuide();
            return;
        }
        // 2초 안에 다시 누름
        if (toast != null) {
            toast.cancel();
        }
        activity.finish();
    }

    private void showGuide() {
        toast = Toast.makeText(activity, "'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT);
        toast.show();
    }
}
