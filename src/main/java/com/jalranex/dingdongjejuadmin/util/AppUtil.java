/*
 * Answers device and app queries: app identity and signing hashes, telephony details, locale and
 * installed packages, date strings, API-level and permission checks, GL limits and status bar
 * color. Instance methods are reached through getInstance, which creates the object on first use;
 * the others are static. Reading the line number is guarded by the platform's phone-state
 * permission.
 */
package com.jalranex.dingdongjejuadmin.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.opengl.GLES20;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AppUtil {

    private static volatile AppUtil _instance;

    public static AppUtil getInstance() {
        if (_instance == null) {
            synchronized (AppUtil.class) {
                _instance = new AppUtil();
            }
        }
        return _instance;
    }

    /**
     * 어플리케이션의 버전 번호를 구합니다.
     *
     * @return
     */
    public String getAppVersion(Context context) {
        // Stays null if the package lookup fails.
        String AppVersion = null;
        try {
            AppVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return AppVersion;
    }

    /**
     * 휴대폰 번호를 구한다.
     *
     * @return
     */
    public String getPhoneNumber(Context context) {
        TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return mgr.getLine1Number();
    }

    /**
     * 휴대폰 번호를 "-"을 붙여서 구한다.
     *
     * @return
     */
    public String getDashedPhoneNumber(Context context) {
        TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNumber = mgr.getLine1Number();
        String returnNumber = null;

        if (phoneNumber == null)
            return null;
        // A leading +82 country code becomes 0: +821012345678 becomes 01012345678.
        if (phoneNumber.startsWith("+"))
            phoneNumber = phoneNumber.replace("+82", "0");
        // Numbers shorter than ten digits are returned as they are.
        if (phoneNumber.length() < 10)
            return phoneNumber;

        // Eleven digits split 3-4-4 (01012345678 becomes 010-1234-5678); any other length of ten
        // or more splits the first ten digits 3-3-4 (0212345678 becomes 021-234-5678).
        if (phoneNumber.length() == 11) {
            returnNumber = phoneNumber.substring(0, 3).concat("-");
            returnNumber += phoneNumber.substring(3, 7).concat("-");
            returnNumber += phoneNumber.substring(7, 11);
        } else {
            returnNumber = phoneNumber.substring(0, 3).concat("-");
            returnNumber += phoneNumber.substring(3, 6).concat("-");
            returnNumber += phoneNumber.substring(6, 10);
        }

        return returnNumber;
    }

    /**
     * 0100000 0000 형식으로 번호만 얻어옴
     *
     * @return
     */
    public String getOnlyPhoneNumber(Context context) {
        TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNumber = mgr.getLine1Number();

        // Applies the same +82 to 0 rewrite as the dashed form, but adds no dashes.
        if (phoneNumber.startsWith("+"))
            phoneNumber = phoneNumber.replace("+82", "0");

        return phoneNumber;
    }

    /**
     * 네트워크 제공자를 구한다.
     *
     * @return
     */
    public String getNetworkProvider(Context context) {
        TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return mgr.getNetworkOperatorName();
    }

    /**
     * 로케일 정보를 구한다.
     *
     * @return
     */
    public Locale getLocale(Context context) {
        Resources resources = context.getResources();
        return resources.getConfiguration().locale;
    }

    public List<PackageInfo> getPackageList(Context con) {
        return con.getPackageManager().getInstalledPackages(PackageManager.GET_ACTIVITIES);
    }

    public boolean isExistTargetApplication(Context con, String packageName) {
        List<PackageInfo> list = getPackageList(con);
        boolean result = false;
        // Looks for an exact package-name match and stops at the first hit.
        for (PackageInfo pInfo : list) {
            if (pInfo.packageName.toString().equals(packageName)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 해쉬키 얻기
     *
     * @param context
     */
    public static void getAppKeyHash(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Each signing certificate is hashed with SHA and Base64-encoded, and each hash is
            // logged; nothing is returned, so the value is read from the log.
            for (Signature signature : info.signatures) {
                MessageDigest md;
                md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyHash = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                Log.i("Hash key", keyHash);

            }
        } catch (Exception e) {
            // Any failure, including an unavailable digest, is only logged.
            Log.i("name not found", e.toString());
        }
    }


    public static String getFormattedDateString(String formatString) {
        // Pattern letters follow SimpleDateFormat in the default locale, and an invalid pattern
        // throws IllegalArgumentException; the current time is what gets formatted.
        DateFormat dateFormat = new SimpleDateFormat(formatString);
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * 마시멜로우 이상 버전 확인
     * @return
     */
    public static boolean isVersion23OrHigher() {
        boolean bStatus = false;
        try
        {
            // True from API 23 (Marshmallow) upward.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                bStatus = true;
            }
            else
            {
                bStatus = false;
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        return bStatus;
    }

    /**
     * 위치정보 서비스 권한 체크
     * @return
     */
    public static boolean checkUserLocationServicePermission(Context context)
    {
        // Either location permission is enough; Context.checkSelfPermission exists only from API
        // 23, so it belongs behind isVersion23OrHigher.
        return (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) ||
                (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }
    public long getDeviceEnableMemorySize()
    {
        int textureSizeReturnVal[] = new int[1];
        // Returns the GL maximum texture size in pixels, not a memory amount. The query needs a
        // current GL context on this thread, and if nothing is written the zeroed array gives 0.
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, textureSizeReturnVal, 0);
        return textureSizeReturnVal[0];
    }

    /**
     * SDK버전이 21 이상일때 상태바 색상변경 가능하도록
     * @param activity
     * @param color
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarColor(Activity activity, int color)
    {
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT)
        {
            Window window = activity.getWindow();
            // The translucent flag is cleared and system bar backgrounds are enabled so the color
            // set next is drawn; below API 21 nothing changes.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }
}
