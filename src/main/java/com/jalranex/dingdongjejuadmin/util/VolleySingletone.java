/*
 * Holds one Volley RequestQueue for the whole process behind a lazily created singleton. The first
 * getInstance call builds the queue, and later calls ignore their context argument.
 */
package com.jalranex.dingdongjejuadmin.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 앱 전체에서 하나의 Volley RequestQueue 를 사용
 */
public class VolleySingletone {

    private static VolleySingletone _instance = null;

    private RequestQueue mRequestQueue = null;

    private VolleySingletone(Context context) {
        // 액티비티가 아닌 어플리케이션 컨텍스트로 생성
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized VolleySingletone getInstance(Context context) {
        if (_instance == null) {
            _instance = new VolleySingletone(context);
        }
        return _instance;
    }

    /**
     * The queue from Volley.newRequestQueue is already started, so a request is dispatched as soon
     * as it is added.
     */
    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }
}
