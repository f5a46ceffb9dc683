package com.dravolio.enterprise;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.amap.api.services.core.ServiceSettings;

import cn.jpush.android.api.JPushInterface;

public class LandLordApplication extends Application implements Application.ActivityLifecycleCallbacks {
    private static LandLordApplication instance;
    private static Activity currentActivity;

    public static LandLordApplication getInstance() {
        return instance;
    }

    /**
     * The activity last resumed; null once it is destroyed.
     */
    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before registering callbacks so getInstance() returns this app to later callers such
        // as ForegroundCallbacks.get().
        instance = this;
        registerActivityLifecycleCallbacks(this);
    }

    /**
     * SDKs that collect device data start only after the user has agreed to the protocol.
     */
    public void initSdk() {
        JPushInterface.init(this);
        // AMap's search refuses to start until told that the user saw and agreed to the terms
        ServiceSettings.updatePrivacyShow(this, true, true);
        ServiceSettings.updatePrivacyAgree(this, true);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Pausing does not clear it. A paused activity stays current until another one resumes or
        // it is destroyed.
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears only when the destroyed activity is the current one. Destroying a background
        // activity leaves the current one in place.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
