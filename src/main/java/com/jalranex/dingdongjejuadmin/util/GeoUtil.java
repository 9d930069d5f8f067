package com.jalranex.dingdongjejuadmin.util;

import android.location.Location;

import java.util.Locale;

/**
 * GeoUtil - 위치 정보 관련 거리 계산 관련 class
 *
 *
 *
 */
public class GeoUtil {

    private static volatile GeoUtil _instance;

    public static GeoUtil getInstance() {
        if (_instance == null) {
            synchronized (GeoUtil.class) {
                _instance = new GeoUtil();
            }
        }
        return _instance;
    }



    /**
     * get between two points distance
     * @param lat1
     * @param lng1
     * @param lat2
     * @param lng2
     * @return - 미터( meter )
     */

    public static float getBetweenDistance(double lat1, double lng1, double lat2, double lng2) {
        Location loc1 = new Location("");
        loc1.setLatitude(lat1);
        loc1.setLongitude(lng1);

        Location loc2 = new Location("");
        loc2.setLatitude(lat2);
        loc2.setLongitude(lng2);

        return loc1.distanceTo(loc2);
    }

    /**
     * 미터( meter ) 값을 이용해 formatted distance 값 계산
     * @param distance
     * @return
     */
    public static String getFormattedDistance(float distance) {

        if (1000 < distance) {
            return String.format(java.util.Locale.getDefault(), "%.2fkm", distance / 1000D);
        }
        return String.format(java.util.Locale.getDefault(), "%dm", (int) distance);
    }

    /**
     * get between two points formatted distance
     * @param lat1
     * @param lng1
     * @param lat2
     * @param lng2
     * @return formatted distance
     */
    public static String getDistanceString(double lat1, double lng1, double lat2, double lng2)
    {
        return getFormattedDistance(getBetweenDistance(lat1, lng1, lat2, lng2));
    }
}
