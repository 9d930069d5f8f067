/*
 * Starts Crashlytics crash reporting through Fabric when the process starts, and registers the
 * application for every activity's lifecycle callbacks. Each callback logs the event through
 * CUtil.d. onActivityResumed also stores the resumed activity in the static currentActivity, so
 * other code can reach the foreground activity without having it passed in.
 */
package com.jalranex.dingdongjejuadmin;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.jalranex.dingdongjejuadmin.util.CUtil;

import io.fabric.sdk.android.Fabric;

public class GlobalApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Holds the most recently resumed activity. It is not reset on pause or destroy, so it keeps
     * pointing at the last resumed activity even after that activity is gone.
     */
    public static Activity currentActivity = null;

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        // Without this registration none of the callbacks below would be called.
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        CUtil.d("onActivityCreated : " + activity.toString());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        CUtil.d("onActivityStarted : " + activity.toString());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        CUtil.d("onActivityResumed : " + activity.toString());
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        CUtil.d("onActivityPaused : " + activity.toString());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        CUtil.d("onActivityStopped : " + activity.toString());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        CUtil.d("onActivitySaveInstanceState : " + activity.toString());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        CUtil.d("onActivityDestroyed : " + activity.toString());
    }
}
