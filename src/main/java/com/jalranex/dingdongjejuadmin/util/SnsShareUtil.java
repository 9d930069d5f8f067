/*
 * Shares content with other apps through Android intents: an email with an attached file, a
 * generic send of text plus a file, and a LINE message through its URL scheme. One shared instance
 * is handed out by getInstance, which also overwrites a static Context on every call. Every share
 * method starts its activity from that stored Context, so callers must call getInstance with a
 * current context before each share.
 */
package com.jalranex.dingdongjejuadmin.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 *
 * sns 관련 유틸 클래스
 *
 */

public class SnsShareUtil {

    private static volatile SnsShareUtil _instance = null;
    /**
     * Static and replaced on every getInstance call, so all callers share whichever context was
     * passed last.
     */
    private static Context mContext;


    /**
     * 싱글톤 객체 리턴
     * @return
     */
    public static SnsShareUtil getInstance(Context context) {
        if (_instance == null) {
            synchronized (SnsShareUtil.class) {
                _instance = new SnsShareUtil();
            }
        }
        mContext = context;
        return _instance;
    }

    /**
     * 전송할 메시지와 이미지를 이메일로 전송하는 메소드
     * */
    public void shareMessageAndImageToEmail(String filePath,String subject,String message,String...toMailAddress){

        File file = new File(filePath);

        String mimeType = FileUtil.getInstance().getFileMimeType(file.toString());

        Intent i = new Intent(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_EMAIL, toMailAddress);
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        i.putExtra(Intent.EXTRA_TEXT, message );

        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        i.setType(mimeType);
        // The second setType replaces the first, so the intent goes out as message/rfc822, which
        // mail apps register for; the mime type computed above does not reach the intent.
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        mContext.startActivity(i);

    }

    /**
     * 전송할 메시지와 이미지를 메시지 톡으로 전송하는 메소드
     * */
    public void shareMessageAndImageToSMS(String filePath,String message){

        File file = new File(filePath);
        String mimeType = FileUtil.getInstance().getFileMimeType(file.toString());

        Intent i = new Intent(Intent.ACTION_SEND);

        i.putExtra(Intent.EXTRA_TEXT, message);
        i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        i.setType(mimeType);

        mContext.startActivity(i);
    }

    /**
     * 네이버 Line으로 메시지를 공유할 수 있다.
     * 네이버 라인 설치 체크 -> URL받아서 -> 바로 공유창 이동
     * */
    public void shareToNaverLine(String message, String linePackageName) {

        boolean isNaverLineExist = AppUtil.getInstance().isExistTargetApplication(mContext, linePackageName);

        if (isNaverLineExist) {

            String url;
            url = "line://msg/text/" + Uri.encode(message.replace("\r\n", ""));

            CUtil.d("line url : " + url);

            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            mContext.startActivity(i);

        } else {
            AlertDialogUtil.simpleDialogShow(mContext, " 네이버 LINE 어플리케이션이 설치되어 있지 않습니다.\r\n해당 어플리케이션 설치 후 다시 공유해주세요", "확인");

        }

    }

}
