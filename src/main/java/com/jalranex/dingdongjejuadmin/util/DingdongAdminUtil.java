package com.jalranex.dingdongjejuadmin.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.jalranex.dingdongjejuadmin.activity.CmmWebviewActivity;
import com.jalranex.dingdongjejuadmin.activity.MyInfoActivity;
import com.jalranex.dingdongjejuadmin.constants.Constants;

import java.io.File;
import java.util.Locale;

/**
 * 앱 공통 화면 이동, 임시 폴더, 카메라/앨범 호출
 */
public class DingdongAdminUtil {

    /**
     * 마이페이지
     */
    public static void startMyPageWebView(Activity activity) {
        Intent intent = new Intent(activity, MyInfoActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 회원 가이드
     */
    public static void startGuideMemberWebView(Activity activity) {
        startCommonWebView(activity, "회원 가이드", Constants.URL_MENU_GUIDE_MEMBER);
    }

    /**
     * 공지사항
     */
    public static void startNoticeWebView(Activity activity) {
        startCommonWebView(activity, "공지사항", Constants.URL_MENU_NOTICE);
    }

    private static void startCommonWebView(Activity activity, String topTitle, String url) {
        String loadUrl = String.format(Locale.getDefault(), "%s?token=%s&language=%s",
                url, Constants.USER_TOKEN, Constants.LANGUAGE);
        Intent intent = new Intent(activity, CmmWebviewActivity.class);
        intent.putExtra(Constants.KEY_INTENT_EXTRA_COMMON_TOP_TITLE, topTitle);
        intent.putExtra(Constants.KEY_INTENT_EXTRA_COMMON_LOAD_URL, loadUrl);
        activity.startActivity(intent);
    }

    /**
     * 임시 이미지 폴더와 정렬용 폴더 생성
     */
    public static void initDirs() {
        File tempDir = new File(Constants.FILE_TEMP_IMAGE);
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        File sortDir = new File(Constants.FILE_TEMP_SORT);
        if (!sortDir.exists()) {
            sortDir.mkdirs();
        }
    }

    /**
     * 카메라 촬영 (결과는 FILE_TEMP_IMAGE/temp_camera.jpg)
     */
    public static void dispatchTakePictureIntent(Activity activity, int requestCode) {
        File dir = new File(Constants.FILE_TEMP_IMAGE);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File photoFile = new File(dir, Constants.NAME_TEMP_CAMERA_FILE);

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        activity.startActivityForResult(takePictureIntent, requestCode);
    }

    /**
     * 앨범에서 사진 선택
     */
    public static void dispatchTakeAlbumIntent(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // setType 은 data 를 지우므로 함께 지정
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }
}
