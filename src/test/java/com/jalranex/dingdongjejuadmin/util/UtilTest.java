package com.jalranex.dingdongjejuadmin.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.jalranex.dingdongjejuadmin.CmsTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class UtilTest extends CmsTestCase {
    private static final String LINE = "jp.naver.line.android";

    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** Clicks a button of the latest dialog; returns its label. */
    private static String click(int button) {
        Button view = ShadowAlertDialog.getLatestAlertDialog().getButton(button);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return view.getText().toString();
    }

    @Test
    public void sharesToMailSmsAndLine() throws Exception {
        Activity activity = activity();
        SnsShareUtil share = SnsShareUtil.getInstance(activity);
        String path = new File(activity.getCacheDir(), "coupon.jpg").getPath();

        share.shareMessageAndImageToEmail(path, "subject", "text", "a@example.com");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"a@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("message/rfc822", mail.getType());

        share.shareMessageAndImageToSMS(path, "text");
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals("image/jpeg", sms.getType());
        assertEquals(Uri.fromFile(new File(path)), sms.getParcelableExtra(Intent.EXTRA_STREAM));

        Activity second = activity(); // a share from a second screen shows its dialog there
        SnsShareUtil.getInstance(second).shareToNaverLine("hi\r\nthere", LINE);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertSame(second, ((ContextWrapper) ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext());
        install(LINE);
        share.shareToNaverLine("hi\r\nthere #1", LINE);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("hithere #1", view.getData().getLastPathSegment());
    }

    @Test
    public void networkAndLocationState() {
        Activity activity = activity();
        goOffline();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkUtil network = NetworkUtil.getInstance();
        assertFalse(network.isNetworkConnected(activity));
        assertFalse(network.NetWorkEnabled(activity));
        assertTrue(activity.isFinishing());
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // a Wi-Fi-only device
        assertFalse(network.isNetworkConnected(activity));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(network.isNetworkConnected(activity));

        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertFalse(LocationUtil.getInstance().isLocationServiceEnabled(app()));
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertTrue(LocationUtil.getInstance().isLocationServiceEnabled(app()));
    }

    @Test
    public void distancesAnglesAndLanguage() {
        assertEquals("en", LocaleUtil.getLanguageCode()); // Robolectric sets the default locale for each test
        Locale.setDefault(Locale.KOREA);
        assertEquals("ko", LocaleUtil.getLanguageCode());
        assertEquals("1.50km", GeoUtil.getFormattedDistance(1500f));
        assertEquals("1000m", GeoUtil.getFormattedDistance(1000f));
        assertEquals("999m", GeoUtil.getFormattedDistance(999.9f));
        assertEquals("1.11km", GeoUtil.getDistanceString(33.50, 126.5, 33.51, 126.5));
        assertEquals(180f, MathUtil.Radian2Degree((float) Math.PI), 1e-4f);
        assertEquals((float) Math.PI / 2, MathUtil.Degree2Radian(90f), 1e-6f);
        assertEquals(2f, MathUtil.getRadius(2, 60), 1e-4f);
        assertEquals(7.071f, MathUtil.getRadius(10, 90), 1e-3f);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void viewSizesAndKeyboard() {
        Activity activity = activity();
        assertEquals(20, ViewUtil.dpToPixel(activity, 10));
        assertEquals(10, ViewUtil.pixelToDp(20, activity));

        EditText edit = new EditText(activity);
        activity.setContentView(edit);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        ViewUtil.setSoftWareKeyboardVisible(activity, edit, true);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        KeyboardUtil.hideSoftwareKeyboard(activity, edit);
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void appInformation() {
        AppUtil util = AppUtil.getInstance();
        assertEquals("1.0", util.getAppVersion(app()));
        assertFalse(util.isExistTargetApplication(app(), LINE));
        install(LINE);
        assertTrue(util.isExistTargetApplication(app(), LINE));

        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setLine1Number("+821012345678");
        assertEquals("010-1234-5678", util.getDashedPhoneNumber(app()));
        shadowOf(tm).setLine1Number("0212345678");
        assertEquals("021-234-5678", util.getDashedPhoneNumber(app()));
        shadowOf(tm).setLine1Number("1541");
        assertEquals("1541", util.getDashedPhoneNumber(app()));
        shadowOf(tm).setLine1Number(null);
        assertNull(util.getDashedPhoneNumber(app()));
    }

    @Test
    public void dialogsMapButtonsToListeners() {
        Activity activity = activity();
        AlertDialogUtil.simpleDialogShow(activity, "msg", "OK");
        assertEquals("OK", click(BUTTON_NEUTRAL));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        List<String> clicks = new ArrayList<>();
        OnClickListener yes = (d, w) -> clicks.add("yes");
        OnClickListener no = (d, w) -> clicks.add("no");
        AlertDialogUtil.simpleDialogShow(activity, "msg", "OK", yes);
        click(BUTTON_NEUTRAL);
        AlertDialogUtil.DialogBuilerShow(activity, "msg", false, yes, no);
        assertEquals("예", click(BUTTON_POSITIVE));
        assertEquals("아니오", click(BUTTON_NEGATIVE));
        AlertDialogUtil.DialogBuilerShow(activity, "title", "msg", false, yes, no);
        assertEquals("예", click(BUTTON_NEGATIVE));
        AlertDialogUtil.DialogBuilerShow(activity, "msg", false, yes, no, 0);
        assertEquals("아니요", click(BUTTON_POSITIVE));
        assertEquals(List.of("yes", "yes", "no", "yes", "no"), clicks);

        assertFalse(ProgressDialogUtil.getInstance().progressDialogShow(activity, "title", "wait").isShowing());
        assertFalse(ProgressDialogUtil.getInstance().simpleProgressDialogShow(activity, "wait").isShowing());
        assertNull(ProgressDialogUtil.getInstance().progressDialogShow(app(), "title", "wait"));
        assertNull(ProgressDialogUtil.getInstance().simpleProgressDialogShow(app(), "wait"));
    }
}
