/*
 * Keeps the one application object in a static field on create, so static getters anywhere can
 * reach the application context and the count of resumed activities. It also starts ImageLoader
 * with its default configuration before any screen loads an image.
 */
package com.teltalio.hdtelescope.binocularscamera;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: sets up ImageLoader, gives the application context to code without one, and
 * counts the app's resumed activities.
 */
public class FGStopplication extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Set in onCreate; getContext and isAnyActivityVisible read it without a check, so they need
     * onCreate to have run first.
     */
    private static FGStopplication instance;
    private int resumedActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public static boolean isAnyActivityVisible() {
        return instance.resumedActivities > 0;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Each resume adds one and each pause takes one away, so the count is zero when no
        // activity sits between its resume and its pause.
        resumedActivities++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
