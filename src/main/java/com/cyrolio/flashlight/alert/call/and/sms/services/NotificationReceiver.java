/*
 * Flashes the camera torch when another app posts a notification, as a notification listener
 * service. onNotificationPosted checks the call state, the battery level, a package list held by
 * HabitDatabaseHelper, the notification's age and flags in the "Settings" preferences, and then
 * calls flashForRingerMode. That method compares the stored SMS mode with the current ringer mode
 * and queues a blink run on one background thread. The run opens the camera if needed, alternates
 * the torch through toggleFlash, turnFlashOn and turnFlashOff, then releases the camera. The
 * camera, its parameters and the flashOn flag are instance fields shared by all these methods, and
 * onCreate must set filterHelper before any notification is handled.
 */
package com.cyrolio.flashlight.alert.call.and.sms.services;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.cyrolio.flashlight.alert.call.and.sms.Activity.HabitDatabaseHelper;
import com.cyrolio.flashlight.alert.call.and.sms.Activity.ListViewCheckboxesActivity;
import com.cyrolio.flashlight.alert.call.and.sms.Reciver.PhoneStateReceiver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NotificationReceiver extends NotificationListenerService {
    /**
     * Minimum battery percentage, reloaded from "battery_interval" on every posted notification;
     * below it nothing flashes.
     */
    private static int batteryInterval;
    /**
     * Opened by a blink run and set back to null when that run releases it; while it is null the
     * flash methods leave the hardware alone.
     */
    Camera camera;
    Camera.Parameters cameraParams;
    /**
     * Holds the torch state as last set through turnFlashOn or turnFlashOff; toggleFlash picks its
     * next step from this flag, not from the hardware.
     */
    boolean flashOn = false;
    int previousState = -1;
    SharedPreferences prefs;
    List<ListViewCheckboxesActivity> selectedApps = new ArrayList<>();
    private HabitDatabaseHelper filterHelper;
    /**
     * Loaded by flashForRingerMode and read by a queued run only when it executes, so a run uses
     * whatever values the latest call stored.
     */
    int smsFlashes , smsInterval;
    String smsMode;
    AudioManager audioManager;
    int ringerMode;
    /** Blink runs share the camera fields, so they run one after another on this one thread. */
    private static final ExecutorService blinkRuns = Executors.newSingleThreadExecutor();


    /**
     * Returns the charge as a whole percentage from the sticky battery broadcast, or 0 when it
     * can't be read.
     */
    public static int getBatteryPercent(Context context) {
        try {
            // A null receiver only fetches the last sticky battery broadcast and registers
            // nothing.
            Intent batteryIntent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (batteryIntent == null) return 0;
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // Integer division truncates: level 45 with scale 100 gives 45, and level 77 with
            // scale 200 gives 7700 / 200 = 38.
            return (level * 100) / scale;
        } catch (Exception e) {
            // Any failure, including a scale of 0 that makes the division throw, reads as 0
            // percent, so with the default threshold of 5 the caller skips the flash.
            return 0;
        }
    }

    /**
     * Reads the parameters fresh from the camera each time rather than reusing the cached
     * cameraParams.
     */
    public void turnFlashOff() {
        if (camera != null) {
            cameraParams = camera.getParameters();

            // Only a torch mode is switched off; any other flash mode is left as it is.
            if (cameraParams.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(cameraParams);
            }
        }
        // Cleared even when there is no camera, so the next toggleFlash call tries to turn the
        // torch on.
        flashOn = false;
    }

    public void turnFlashOn() {
        // With no camera flashOn keeps its value, so later toggles keep landing here and change
        // nothing.
        if (camera == null) {
            return;
        }

        cameraParams = camera.getParameters();
        cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(cameraParams);
        flashOn = true;
    }




    /**
     * Reads the ringer mode and the SMS settings on every call and queues at most one blink run.
     * The seven mode strings are distinct and compared exactly, so at most one branch below can
     * match. No run is queued without a matching ringer mode and a device with a camera flash.
     */
    public void flashForRingerMode(){
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        ringerMode = audioManager.getRingerMode();
        SharedPreferences prefs = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        smsFlashes = prefs.getInt("sms_flashes", 3);
        smsInterval = prefs.getInt("sms_interval", 50);
        smsMode = prefs.getString("sms_mode", "NVS");


        if(smsMode.equals("null")) {
        }


        // Each letter of smsMode names a ringer mode that allows flashing: N for normal, V for
        // vibrate, S for silent. Here "N" flashes only in normal mode.
        if (smsMode.equals("N") & ringerMode == AudioManager.RINGER_MODE_NORMAL) {
            if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                // The Thread object is never started; the executor calls its run method on its own
                // single thread.
                Thread t = new Thread() {
                    public void run() {
                        try {
                            if (camera == null) {
                                // The camera is opened only if no earlier run left it open. The
                                // same field is shared by every branch and is released and cleared
                                // again at the end of the run.
                                camera = Camera.open();
                                try {
                                    // A failure to clear the preview surface is only printed, and
                                    // the preview is started anyway.
                                    camera.setPreviewDisplay(null);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                camera.startPreview();
                            }
                            int i;

                            // Each flash is one toggle on and one toggle off: the defaults of 3
                            // flashes at 50 ms give 6 toggles and about 300 ms of sleeping. After
                            // an even count flashOn is back where it started.
                            for(i = 0; i < smsFlashes * 2; i++) {


                                toggleFlash();
                                Thread.sleep(smsInterval);
                            }

                            // Releasing and clearing the field lets the next notification open the
                            // camera again. An exception inside the loop skips this step, so the
                            // catch below releases the camera instead.
                            if (camera != null) {
                                camera.stopPreview();
                                camera.release();
                                camera = null;
                            }
                            return;
                        } catch (Exception e) {
                            // An InterruptedException from the sleep also ends here and stops the
                            // blink run early.
                            e.printStackTrace();
                            if (camera != null) {
                                camera.release();
                                camera = null;
                            }
                            return;
                        }


                    }
                };
                // Runs queue behind each other, so a burst of notifications plays its blinks one
                // after another instead of all at once.
                blinkRuns.execute(t);
            }

            }
            // "V" flashes only while the phone is set to vibrate.
            if (smsMode.equals("V") & ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                    // Same run as in the normal-mode branch: open the camera if needed, toggle 2 ×
                    // smsFlashes times, then release it.
                    Thread t = new Thread() {
                        public void run() {
                            try {
                                if (camera == null) {
                                    camera = Camera.open();
                                    try {
                                        camera.setPreviewDisplay(null);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    camera.startPreview();
                                }
                                int i;

                                for(i = 0; i < smsFlashes * 2; i++) {


                                    toggleFlash();
                                    Thread.sleep(smsInterval);
                                }

                                if (camera != null) {
                                    camera.stopPreview();
                                    camera.release();
                                    camera = null;
                                }
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (camera != null) {
                                    camera.release();
                                    camera = null;
                                }
                                return;
                            }


                        }
                    };
                    blinkRuns.execute(t);
                }
            }



            // "S" flashes only while the ringer is silent.
            if (smsMode.equals("S") & ringerMode == AudioManager.RINGER_MODE_SILENT) {
                if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                    Thread t = new Thread() {
                        public void run() {
                            try {
                                if (camera == null) {
                                    camera = Camera.open();
                                    try {
                                        camera.setPreviewDisplay(null);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    camera.startPreview();
                                }
                                int i;

                                for(i = 0; i < smsFlashes * 2; i++) {


                                    toggleFlash();
                                    Thread.sleep(smsInterval);
                                }

                                if (camera != null) {
                                    camera.stopPreview();
                                    camera.release();
                                    camera = null;
                                }
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (camera != null) {
                                    camera.release();
                                    camera = null;
                                }
                                return;
                            }


                        }
                    };
                    blinkRuns.execute(t);
                }
            }

        // "NV" flashes in normal or vibrate mode but not when silent.
        if (smsMode.equals("NV") & (ringerMode == AudioManager.RINGER_MODE_VIBRATE | ringerMode == AudioManager.RINGER_MODE_NORMAL)) {
            if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                Thread t = new Thread() {
                    public void run() {
                        try {
                            if (camera == null) {
                                camera = Camera.open();
                                try {
                                    camera.setPreviewDisplay(null);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                camera.startPreview();
                            }
                            int i;

                            for(i = 0; i < smsFlashes * 2; i++) {


                                toggleFlash();
                                Thread.sleep(smsInterval);
                            }

                            if (camera != null) {
                                camera.stopPreview();
                                camera.release();
                                camera = null;
                            }
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (camera != null) {
                                camera.release();
                                camera = null;
                            }
                            return;
                        }


                    }
                };
                blinkRuns.execute(t);
            }


        }

        // "NS" flashes in normal or silent mode but not on vibrate.
        if (smsMode.equals("NS") & (ringerMode == AudioManager.RINGER_MODE_NORMAL | ringerMode == AudioManager.RINGER_MODE_SILENT)) {
            if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                Thread t = new Thread() {
                    public void run() {
                        try {
                            if (camera == null) {
                                camera = Camera.open();
                                try {
                                    camera.setPreviewDisplay(null);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                camera.startPreview();
                            }
                            int i;

                            for(i = 0; i < smsFlashes * 2; i++) {


                                toggleFlash();
                                Thread.sleep(smsInterval);
                            }

                            if (camera != null) {
                                camera.stopPreview();
                                camera.release();
                                camera = null;
                            }
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (camera != null) {
                                camera.release();
                                camera = null;
                            }
                            return;
                        }


                    }
                };
                blinkRuns.execute(t);
            }


        }

        // "VS" flashes on vibrate or silent but not in normal mode.
        if (smsMode.equals("VS") & (ringerMode == AudioManager.RINGER_MODE_SILENT | ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
            if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                Thread t = new Thread() {
                    public void run() {
                        try {
                            if (camera == null) {
                                camera = Camera.open();
                                try {
                                    camera.setPreviewDisplay(null);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                camera.startPreview();
                            }
                            int i;

                            for(i = 0; i < smsFlashes * 2; i++) {


                                toggleFlash();
                                Thread.sleep(smsInterval);
                            }

                            if (camera != null) {
                                camera.stopPreview();
                                camera.release();
                                camera = null;
                            }
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (camera != null) {
                                camera.release();
                                camera = null;
                            }
                            return;
                        }


                    }
                };
                blinkRuns.execute(t);
            }


        }


        // "NVS", the default when no mode is stored, flashes in all three ringer modes.
        if (smsMode.equals("NVS") & (ringerMode == AudioManager.RINGER_MODE_NORMAL | ringerMode == AudioManager.RINGER_MODE_VIBRATE | ringerMode == AudioManager.RINGER_MODE_SILENT)) {
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {

                Thread t = new Thread() {
                    public void run() {
                        try {
                            if (camera == null) {
                                camera = Camera.open();
                                try {
                                    camera.setPreviewDisplay(null);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                camera.startPreview();
                            }
                            int i;

                            for(i = 0; i < smsFlashes * 2; i++) {


                                toggleFlash();
                                Thread.sleep(smsInterval);
                            }

                            if (camera != null) {
                                camera.stopPreview();
                                camera.release();
                                camera = null;
                            }
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (camera != null) {
                                camera.release();
                                camera = null;
                            }
                            return;
                        }


                    }
                };
                blinkRuns.execute(t);

            }
        }



    }



    /**
     * Alternates the torch by flashOn, so two calls in a row give one complete flash.
     */
    public void toggleFlash() {

        if (!flashOn) {
            turnFlashOn();
        } else {

            turnFlashOff();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        // filterHelper is set here and used by every posted notification, so it must exist before
        // the listener receives any.
        filterHelper = new HabitDatabaseHelper(this);
        selectedApps.clear();
        // Replaces the list with the entries the helper returns, so the clear above has no lasting
        // effect.
        selectedApps = filterHelper.getAllHabits();
        super.onCreate();
    }


    @Override
    public void onListenerConnected() {

        super.onListenerConnected();
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
    }


    /**
     * Runs a chain of gates in order, returning at the first one that fails: call in progress,
     * battery below the threshold, package not listed, notification older than 2 seconds, switch
     * "OFF", then the lock-screen flags. Only a notification that passes every gate reaches
     * flashForRingerMode.
     */
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        prefs = getSharedPreferences("Settings", Context.MODE_PRIVATE);


        batteryInterval = prefs.getInt("battery_interval", 5);
        // No flash while PhoneStateReceiver reports a call in progress.
        if (PhoneStateReceiver.isCallInProgress(NotificationReceiver.this)) {
            return;

        }
        // With the default threshold of 5, a battery at 4% skips the flash and one at 5% goes on.
        if (batteryInterval> getBatteryPercent(NotificationReceiver.this)) {
            return;
        }

        // Only packages the helper reports as a hit are handled; all others are ignored.
        if (filterHelper.isPackageHit(sbn.getPackageName())) {
            // only react to notifications posted within the last 2 seconds
            long age = System.currentTimeMillis() - sbn.getNotification().when;
            // The age comes from the notification's own when time: a when 3000 ms before now gives
            // 3000 and is dropped, and one 1500 ms old goes on.
            if (age > 2000) {
                return;
            }


            SharedPreferences prefs = getSharedPreferences("Settings", Context.MODE_PRIVATE);

            String onOff = prefs.getString("on_off", "ON");
            // Flock and Fscreen both default to 0; if both are non-zero, neither branch below
            // calls flashForRingerMode.
            int lockScreen = prefs.getInt("Flock", 0);
            int screenValue = prefs.getInt("Fscreen", 0);
            if (onOff.equals("OFF")) {
                return;
            }

            if (lockScreen == 0) {
                // The app's own notifications never trigger a flash. In this branch on_off must be
                // exactly "ON", while the branch below accepts any value except "OFF".
                if (onOff.equals("ON") & !sbn.getPackageName().equals(getPackageName())) {
                    flashForRingerMode();

                }
            } else if (screenValue==0 ) {
                if (!sbn.getPackageName().equals(getPackageName())) {
                    flashForRingerMode();

                }
            }


        }
    }

    /**
     * Removing a notification does nothing, and a blink run already queued still plays out.
     */
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

    }
}
