/*
 * Keeps process-wide static handles to the application object and its base context.
 * attachBaseContext fills them before onCreate runs, so the getters return null until then.
 * setStrictMode either installs a strict policy that logs thread violations and kills the process
 * on VM violations, or applies the platform's default StrictMode settings.
 */
package com.a.a.b;

import android.content.Context;
import android.os.StrictMode;

import com.a.a.c.Logger;

public class BaseApplication extends androidx.multidex.MultiDexApplication {
	
	/**
	 * Holds the base context passed to attachBaseContext, not the application object itself.
	 */
	private static Context appContext;
	private static BaseApplication instance;

    @Override
    protected void attachBaseContext(Context base) {
        // super runs first so the context is attached before the static fields expose it.
        super.attachBaseContext(base);
        appContext = base;
        instance = this;
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public void setStrictMode(boolean isStrictMode) {
        Logger.debug("BaseApplication", String.format("%s(%s)", "setStrictMode", isStrictMode));
        if (isStrictMode) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build());
            StrictMode.VmPolicy.Builder vmPolicy = new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects();
            try {
                // The two extra detectors are looked up by reflection, so where a method is absent
                // the exception is caught and the builder keeps whatever detectors were already
                // added.
                vmPolicy = (StrictMode.VmPolicy.Builder) StrictMode.VmPolicy.Builder.class.getMethod("detectLeakedClosableObjects").invoke(vmPolicy);
                vmPolicy = (StrictMode.VmPolicy.Builder) StrictMode.VmPolicy.Builder.class.getMethod("detectLeakedRegistrationObjects").invoke(vmPolicy);
            } catch (Exception ex) {
                if (Logger.isEnabled())
                    ex.printStackTrace();
            }
            // penaltyDeath ends the process after any detected VM violation has been logged.
            vmPolicy.penaltyLog().penaltyDeath();
            StrictMode.setVmPolicy(vmPolicy.build());
        } else {
            StrictMode.enableDefaults();
        }
    }
}
