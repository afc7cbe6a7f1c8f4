/*
 * Makes a Handler on the main looper, then starts InstallTracker and begins loading ad configs for
 * this package, all after BaseApplication's own onCreate.
 */
package com.dormelor.pfdl;

import android.os.Handler;
import android.os.Looper;

import com.a.a.b.BaseApplication;
import com.a.a.b.InstallTracker;
import com.dormelor.pfdl.ads.AdFactory;

public class MainApplication extends BaseApplication {

    private static Handler mainHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        mainHandler = new Handler(Looper.getMainLooper());
        InstallTracker.init(this);
        AdFactory.loadConfigsAsync(getPackageName());
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Handler getMainHandler() {
        return mainHandler;
    }
}
