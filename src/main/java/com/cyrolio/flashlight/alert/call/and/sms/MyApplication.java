/*
 * Application class that tries to stop the runtime's finalizer watchdog daemon through reflection
 * before its base context is attached. It records itself in static fields, once at construction
 * and again in onCreate.
 */
package com.cyrolio.flashlight.alert.call.and.sms;

import android.content.Context;

import com.lw.internalmarkiting.AdsBaseApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MyApplication extends AdsBaseApplication {

    private static MyApplication firstApp, currentApp;

    static public void stopFinalizerWatchdog() {

        try {
            String watchdogClassName = "java.lang.Daemons$FinalizerWatchdogDaemon";
            // stop is looked up on the daemon's superclass and INSTANCE on the daemon class
            // itself, and both are made accessible before use.
            Method stopMethod = Class.forName(watchdogClassName).getSuperclass().getDeclaredMethod("stop");
            stopMethod.setAccessible(true);
            Field instanceField = Class.forName(watchdogClassName).getDeclaredField("INSTANCE");
            instanceField.setAccessible(true);
            stopMethod.invoke(instanceField.get(null));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before super so the watchdog is stopped as early as this class gets control.
        stopFinalizerWatchdog();
        super.attachBaseContext(base);
    }


    public MyApplication() {
        firstApp = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        currentApp = this;
    }
}
