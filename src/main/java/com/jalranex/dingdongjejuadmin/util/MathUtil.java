package com.jalranex.dingdongjejuadmin.util;

/**
 * 계산이관련된 class<br>
 */

public class MathUtil {

    /**
     * 라디안을 디그리로<br>
     */
    public static float Radian2Degree(float radian) {
        // Example: π radians gives 180 degrees.
        return 180 * radian / (float) Math.PI;
    }

    /**
     * 디그리를 라디안으로
     */
    public static float Degree2Radian(float degree) {
        return (float) Math.PI * degree / 180;
    }

    /**
     * a의 값과 c의각도로<br>
     * 삼각형의 높이를 구한다.<br>
     * 반지름을 구하기위한 기울어진 삼각형이기에 c의 각으로<br>
     * 원의 중앙에있는 높이를 구한다.<br>
     */
    public static float getRadius(float a, double c) {
        double angle = Degree2Radian((float) c); // 라디안으로만들어야 각도계산이들어간다.
        double r = a / (2 * Math.sin(angle / 2));
        return (float) r;
    }

}
