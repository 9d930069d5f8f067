/*
 * Lazily creates one shared instance and reports whether location can be obtained: true when
 * either the GPS or the network provider is enabled.
 */
package com.jalranex.dingdongjejuadmin.util;

import android.content.Context;
import android.location.LocationManager;

public class LocationUtil {
	private static volatile LocationUtil _instance = null;
	public static LocationUtil getInstance() {
		if(_instance == null) {
			synchronized (LocationUtil.class) {
	   			_instance = new LocationUtil();
			}
	   	}
	   	return _instance;
	}
	
	public boolean isLocationServiceEnabled(Context context_){
		boolean gps_enabled = false;
		boolean network_enabled = false;
 
		LocationManager  lm = null;
 
		if(lm == null)
			lm = (LocationManager) context_.getSystemService(Context.LOCATION_SERVICE);
 
		// An exception from a provider query is swallowed, which leaves that provider counted as
		// disabled.
		try{gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);}catch(Exception ex){}
 
		try{network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);}catch(Exception ex){}
 
		if(gps_enabled || network_enabled)
			return true;
 
		return false;
	}
}
