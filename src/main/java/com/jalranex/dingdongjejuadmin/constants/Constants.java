/*
 * Holds the app's shared settings as static fields: a few mutable run-time values (log switch,
 * resume flag, signed-in token and email, language), intent-extra and preference key names, server
 * URLs built from one host, menu ids, activity request codes and temp-file paths. Every value is
 * fixed at class initialisation except the non-final fields at the top, which any class can
 * reassign and every reader then sees.
 */
package com.jalranex.dingdongjejuadmin.constants;

import android.os.Environment;

public class Constants {

    /**
     * Not final, so it can be switched at run time and the change is seen everywhere it is read.
     */
    public static boolean LOG_FLAG = true;

    public static boolean IS_RESUME_FROM_APPLICATION_SETTING = false;

    /**
     * Empty until assigned; as plain statics these last only as long as the process.
     */
    public static String USER_TOKEN = "";
    public static String USER_EMAIL = "";
    /**
     * Defaults to "ko" until reassigned.
     */
    public static String LANGUAGE = "ko";

    public final static String APP_API_KEY = "YOUR_APP_API_KEY";

    public final static int CODE_REQUEST_SUCCESS = 100;

    /**
     * Each key's value equals its field name, so an extra read back or logged names itself.
     */
    public final static String KEY_INTENT_EXTRA_COMMON_TOP_TITLE = "KEY_INTENT_EXTRA_COMMON_TOP_TITLE";
    public final static String KEY_INTENT_EXTRA_COMMON_LOAD_URL = "KEY_INTENT_EXTRA_COMMON_LOAD_URL";
    public final static String KEY_INTENT_EXTRA_STEP = "KEY_INTENT_EXTRA_STEP";
    public final static String KEY_INTENT_EXTRA_STORE_FORM_CNT_ID = "KEY_INTENT_EXTRA_STORE_FORM_CNT_ID";
    public final static String KEY_INTENT_EXTRA_SELECT_MEDIA_TYPE_KEY = "KEY_INTENT_EXTRA_SELECT_MEDIA_TYPE_KEY";
    public final static String KEY_INTENT_EXTRA_SELECT_MEDIA_OBJECT_KEY = "KEY_INTENT_EXTRA_SELECT_MEDIA_OBJECT_KEY";

    public final static String KEY_INTENT_EXTRA_SELECT_CONTENTS_URL = "KEY_INTENT_EXTRA_SELECT_CONTENTS_URL";
    public final static String KEY_INTENT_EXTRA_SELECT_CONTENTS_REDIRECT_URL = "KEY_INTENT_EXTRA_SELECT_CONTENTS_REDIRECT_URL";
    public final static String KEY_INTENT_EXTRA_SELECT_IMAGE_FILE_ID = "KEY_INTENT_EXTRA_SELECT_IMAGE_FILE_ID";

    public final static String KEY_INTENT_EXTRA_PREVIEW_URL = "KEY_INTENT_EXTRA_PREVIEW_URL";
    public final static String KEY_INTENT_EXTRA_PREVIEW_TITLE = "KEY_INTENT_EXTRA_PREVIEW_TITLE";

    /**
     * The codes are strings, so a number must be turned into text before it can match them.
     */
    public final static String TYPE_MAIN_IMAGE = "1";
    public final static String TYPE_EVENT_IMAGE = "4";
    public final static String TYPE_ETC_VIEW = "5";

    public final static String STEP_STORE_ADD_5 = "STEP_STORE_ADD_5";
    public final static String STEP_STORE_ADD_6 = "STEP_STORE_ADD_6";
    public final static String STEP_STORE_ADD_8 = "STEP_STORE_ADD_8";
    public final static String STEP_STORE_EDIT_5 = "STEP_STORE_EDIT_5";
    public final static String STEP_STORE_EDIT_6 = "STEP_STORE_EDIT_6";
    public final static String STEP_STORE_EDIT_8 = "STEP_STORE_EDIT_8";

    public final static String MEDIA_TYPE_MAIN_IMAGE = "MEDIA_TYPE_MAIN_IMAGE";
    public final static String MEDIA_TYPE_DETAIL_IMAGE = "MEDIA_TYPE_DETAIL_IMAGE";
    public final static String MEDIA_TYPE_VIDEO = "MEDIA_TYPE_VIDEO";
    public final static String MEDIA_TYPE_360VR = "MEDIA_TYPE_360VR";

    /**
     * Width and height are equal, giving a square 1280 by 1280 target.
     */
    public static final int FIXED_IMAGE_SIZE_WIDTH = 1280;
    public static final int FIXED_IMAGE_SIZE_HEIGHT = 1280;

    //=============================================================================================================================================

    public final static String KEY_SHARED_PREF_USER_TOKEN = "KEY_SHARED_PREF_USER_TOKEN";
    public final static String KEY_SHARED_PREF_USER_EMAIL = "KEY_SHARED_PREF_USER_EMAIL";
    public final static String KEY_SHARED_PREF_USER_PHONE = "KEY_SHARED_PREF_USER_PHONE";
    public final static String KEY_SHARED_PREF_USER_ROLE = "KEY_SHARED_PREF_USER_ROLE";
    public final static String KEY_SHARED_PREF_USER_NAME = "KEY_SHARED_PREF_USER_NAME";
    public final static String KEY_SHARED_PREF_USER_MANAGER_ID = "KEY_SHARED_PREF_USER_MANAGER_ID";

    /**
     * Every URL below is joined to this host when the class initialises, so changing it moves all
     * endpoints at once.
     */
    public final static String URL_HOST = "http://cms.portal.example";

    public final static String URL_USER_SIGNUP = URL_HOST + "/manager/managerAppJoinPage.do";
    public final static String URL_USER_FIND_ID_AND_PW = URL_HOST + "/manager/managerAppFindIdPwdPage.do";

    public final static String URL_USER_LOGIN = URL_HOST + "/app/manager/api/v1/manager/login.do";
    public final static String URL_USER_LOGOUT = URL_HOST + "/app/manager/contentsManager/logout.do";

    public final static String URL_MENU_HOME = URL_HOST + "/app/v1/manager/home/index.do";
    public final static String URL_MENU_STORE_INFO = URL_HOST + "/app/v1/manager/contents/index.do";
    public final static String URL_NEW_STORE_INFO = URL_HOST + "/app/v1/manager/contents/new.do";
    /**
     * Holds a %s specifier and must pass through String.format with one argument first;
     * String.format(URL_EDIT_STORE_INFO, "42") puts 42 in the path segment before /edit.do.
     */
    public final static String URL_EDIT_STORE_INFO = URL_HOST + ":/app/v1/manager/contents/%s/edit.do";
    public final static String URL_GET_IMAGE_LIST = URL_HOST + "/cms/api/jsonImageUrlList.do";
    public final static String URL_GET_SINGLE_IMAGE = URL_HOST + "/cmm/fms/getImageOne.do";

    public final static String URL_MENU_MGMT_COUPON = URL_HOST + "/app/v1/manager/eventinfo/index.do";
    public final static String URL_MENU_STAT_INFO = URL_HOST + "/manager/managerAppChart.do";
    public final static String URL_MENU_CS_CENTER = URL_HOST + "/app/manager/helpdesk/index.do";
    public final static String URL_MENU_GUIDE_MEMBER = URL_HOST + "/app/manager/helpdesk/guide_member.do";
    public final static String URL_MENU_NOTICE = URL_HOST + "/app/manager/helpdesk/noticeList.do";
    public final static String URL_MENU_MY_PAGE = URL_HOST + "/app/manager/contentsManager/mypage.do";
    public final static String URL_MENU_STORE_PREVIEW = URL_HOST + "/app/manager/preview/index.do";



    //============================ MAIN =========================
    public final static int ID_MENU_HOME = 0;
    /**
     * Menu ids run consecutively from 0 to 4, so they can also serve as list indices.
     */
    public final static int ID_MENU_STORE_INFO = 1;
    public final static int ID_MENU_MGMT_COUPON = 2;
    public final static int ID_MENU_STAT_INFO = 3;
    public final static int ID_MENU_CS_CENTER = 4;
    //===========================================================

    public static final int REQUEST_CODE_PERMISSION_INIT = 14;
    /**
     * Request codes must be non-negative and, when started from a FragmentActivity, fit in 16
     * bits; every value in this class does.
     */
    public static final int REQUEST_CODE_PERMISSION_BOTH = 15;
    public static final int REQUEST_CODE_PERMISSION_ALL = 17;


    // Request-Code
    public static final int REQUESTCODE_LOGIN_TO_SIGNUP = 18;
    

    /**
     * Values repeat across groups (18 is both the sign-up and the detail-image select code, 17
     * both a permission code and the image select code), so a code tells results apart only within
     * one screen's handler.
     */
    public static final int REQUESTCODE_STEINFO_IMAGE_CAPTURE = 1;
    public static final int REQUESTCODE_STEINFO_IMAGE_ALBUM = 2;
    public static final int REQUESTCODE_STEINFO_CROP_PICTURE = 3;
    public static final int REQUESTCODE_STEINFO_CROP_CAMERA = 4;
    public static final int REQUESTCODE_STEINFO_VIDEO_ALBUM = 5;
    public static final int REQUESTCODE_STEINFO_TO_IMAGE_SELECT = 17;
    public static final int REQUESTCODE_STEINFO_TO_DETAIL_IMAGE_SELECT = 18;
    public static final int REQUESTCODE_STEINFO_TO_VIDEO_SELECT = 19;
    public static final int REQUESTCODE_STEINFO_TO_VIDEO_RECORD = 20;
    public static final int REQUESTCODE_STEINFO_TO_360VR_SELECT = 21;

    /**
     * The coupon codes start at 33 after the select code 22, so they do not clash with the
     * store-info codes 1 to 5 or 17 to 21.
     */
    public static final int REQUESTCODE_COUMGMT_TO_IMAGE_SELECT = 22;
    public static final int REQUESTCODE_COUMGMT_IMAGE_CAPTURE = 33;
    public static final int REQUESTCODE_COUMGMT_IMAGE_ALBUM = 34;
    public static final int REQUESTCODE_COUMGMT_CROP_PICTURE = 35;
    public static final int REQUESTCODE_COUMGMT_CROP_CAMERA = 36;
    public static final int REQUESTCODE_COUMGMT_TO_COUPON_FORM = 37;

    public static final int REQUESTCODE_STOREINFO_TO_NEW_STORE_FORM = 65;
    public static final int REQUESTCODE_STOREINFO_TO_EDIT_STORE_FORM = 66;



    /**
     * String keys for extras in a returned result, unlike the integer request codes above.
     */
    public static final String RESPONSECODE_STEP = "RESPONSECODE_STEP";
    public static final String RESPONSECODE_REDIRECT_URL = "RESPONSECODE_REDIRECT_URL";

    //============================== PREVIEW ===============================
    public static final int REQUESTCODE_PREVIEW_TO_PREDETAIL = 49;


    //====================== TEMP File Name ===============================
    public final static String DIR_ROOT = Environment.getExternalStorageDirectory() + "/dingdongAdmin";
    /**
     * Unlike the two temp paths below, this is not prefixed with DIR_ROOT, so a caller must supply
     * the base directory.
     */
    public final static String FILE_TEMP_VIDEO = "/vid";
    public final static String FILE_TEMP_IMAGE = DIR_ROOT + "/temp";
    public final static String FILE_TEMP_SORT = DIR_ROOT + "/sort";

    /**
     * The names have no leading slash, so joining one to a directory path needs a separator.
     */
    public final static String NAME_VIDEO_TEMP_FILE = "video.mp4";
    public final static String NAME_TEMP_IMAGE_FILE = "temp.jpg";
    public final static String NAME_TEMP_CAMERA_FILE = "temp_camera.jpg";
}
