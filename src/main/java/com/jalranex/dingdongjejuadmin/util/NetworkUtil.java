/*
 * Answers questions about the device's connectivity through system services: whether a mobile,
 * Wi-Fi or WiMAX link is connected, whether Wi-Fi alone is connected, whether GPS is enabled, and
 * whether roaming or airplane mode is on. isNetworkConnected is the shared check. The activity
 * helpers call it and, when nothing is connected, finish the activity either at once or after the
 * user confirms a dialog. setWifiState flips Wi-Fi on or off from its current state. A single
 * instance is created lazily under a class lock.
 */
package com.jalranex.dingdongjejuadmin.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class NetworkUtil {

	private static volatile NetworkUtil _instance;

	/**
	 * The null check sits inside the lock, so concurrent first calls still create only one
	 * instance.
	 */
	public static NetworkUtil getInstance() {
		synchronized (NetworkUtil.class) {
			if (_instance == null) {
				_instance = new NetworkUtil();
			}
		}

		return _instance;
	}

	public boolean isNetworkConnected(Context context_) {

		boolean result = false;
		ConnectivityManager manager = (ConnectivityManager) context_.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// A network type the device doesn't report counts as not connected.
		boolean mobileConnected = mobile != null && mobile.isConnected();
		boolean wifiConnected = wifi != null && wifi.isConnected();

		// wimax 체크할때
		NetworkInfo wimax = manager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);

		// WiMAX is consulted only when the device reports that type; then any one of the three
		// links being connected makes the result true, otherwise mobile or Wi-Fi decides.
		if (wimax != null) {
			// wimax
			// 의경우
			if (!mobileConnected && !wifiConnected && !wimax.isConnected()) {
				result = false;
			} else {
				result = true;
			}
		} else {
			// 네트웍둘중에.
			if (!mobileConnected && !wifiConnected) {
				result = false;
			} else {
				result = true;
			}
		}

		return result;
	}

	/** WIFI상태 전환 */
	public void setWifiState(Context con) {
		WifiManager wifi = (WifiManager) con.getSystemService(Context.WIFI_SERVICE);
		// Enabling counts as on, so a Wi-Fi radio partway to on is turned off; every other state,
		// including unknown, turns it on.
		if (wifi.getWifiState() == WifiManager.WIFI_STATE_ENABLING || wifi.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
			wifi.setWifiEnabled(false);
		} else {// WIFI_STATE_DISABLING, WIFI_STATE_DISABLED,
				// WIFI_STATE_UNKNOWN
			wifi.setWifiEnabled(true);
		}
	}

	/**
	 * 인터넷접속이안될시 앱을종료한다.
	 */
	public boolean NetWorkEnabled(final Activity activity) {

		boolean result = false;

		// With no connected link, this finishes the activity and returns false, so a false result
		// means the activity is already closing.
		if (!isNetworkConnected(activity)) {
			activity.finish();
		} else {
			result = true;
		}

		return result;
	}

	/**
	 * 네트워크 상태체크 및 에러메시지 알림
	 */
	public void checkNetWorkState(final Activity activity) {
		if (!isNetworkConnected(activity)) {
			new AlertDialogUtil().DialogBuilerShow(activity, "네트워크", "네트워크(3G/WIFI/LTE) 연결을 확인해 주십시요.", false,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							activity.finish();
						}
					}, null);
		}
	}

	/**
	 * 인터넷접속이 안될시 팝업을 보여준뒤 확인시에는 앱을 종료한다.
	 */
	public boolean NetWorkEnabledWithAlert(final Activity activity) {

		boolean result = false;

		// Here false is returned at once while the dialog is still showing; the activity finishes
		// only when the user taps the button.
		if (!isNetworkConnected(activity)) {

			new AlertDialog.Builder(activity).setMessage("네트워크(3G/WIFI/LTE) 연결을 확인해 주십시요.")

			.setPositiveButton("확인", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (dialog != null) {
						dialog.dismiss();
					}
					activity.finish();
				}
			}).show();
		} else {
			result = true;
		}

		return result;
	}

	/** GPS사용여부 */
	public boolean isEnableGPS(Context con) {
		LocationManager manager;
		manager = (LocationManager) con.getSystemService(Context.LOCATION_SERVICE);
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public boolean isWifiConnected(Context con) {
		ConnectivityManager manager = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		return wifi.isConnected();
	}

	/** 로밍여부 */
	public Boolean isRoaming(Context con) {
		TelephonyManager telephonyManager = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.isNetworkRoaming();
	}

	public boolean isAirplaneMode(Context con) {
		boolean isAirPlaneMode = false;
		try {
			int airplaneSetting = Settings.System.getInt(con.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON);
			// Any nonzero setting counts as on; a missing setting is treated as off.
			isAirPlaneMode = airplaneSetting != 0;
		} catch (Settings.SettingNotFoundException localSettingNotFoundException) {
			isAirPlaneMode = false;
		}

		return isAirPlaneMode;
	}
}
