/*
 * Replaces the WebView's JavaScript alert and confirm boxes with the app's own dialogs on the
 * given activity, through AlertDialogUtil. Both handlers return true, telling the WebView the app
 * handles the dialog. The page's script then stays blocked until the JsResult is confirmed or
 * cancelled from a dialog button.
 */
package com.jalranex.dingdongjejuadmin.webview;

import android.app.Activity;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.jalranex.dingdongjejuadmin.util.AlertDialogUtil;

public class CommonWebChromeClient extends WebChromeClient {

    private Activity activity = null;

    public CommonWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    // 자바스크립트 alert
    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // The dialog's only button confirms the result, which releases the page's alert() call.
        AlertDialogUtil.simpleDialogShow(activity, message, "확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.confirm();
            }
        });
        return true;
    }

    // 자바스크립트 confirm
    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        // confirm() in the page returns true through the first listener and false through the
        // second.
        AlertDialogUtil.DialogBuilerShow(activity, message, false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.confirm();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.cancel();
            }
        });
        return true;
    }

}
