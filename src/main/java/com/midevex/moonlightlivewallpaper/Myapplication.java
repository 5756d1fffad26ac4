/*
 * Application subclass whose onCreate runs once per process, before any activity. It loads the
 * AsyncTask class, starts the Mobile Ads SDK with the app_id resource, calls the superclass, and
 * then registers Crashlytics through Fabric.
 */
package com.midevex.moonlightlivewallpaper;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.MobileAds;

import io.fabric.sdk.android.Fabric;

public class Myapplication extends Application {
    @Override
    public void onCreate() {
        try {
            // Loading AsyncTask here runs its static setup on the thread that runs onCreate, the
            // main thread; any failure is ignored.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {}

        MobileAds.initialize(getApplicationContext(), getString(R.string.app_id));

        super.onCreate();

        //added for check crashes
        Fabric.with(this, new Crashlytics());

    }
}
