/*
 * Reacts to phone-state broadcasts by starting or stopping BlinkFlashServices to flash for an
 * incoming call. On a ringing state it checks the battery level, the user's settings in the
 * "Settings" preferences and the current ringer mode, and starts the service only when all of them
 * allow it. On idle or off-hook it records in CALL_STATUS whether a call is active, clears the
 * service's static SMS counters and stops the service. CALL_STATUS is written here and read on the
 * next ringing broadcast, so a call that rings while another is off hook does not flash. Fscreen,
 * read in lock-screen mode, is written by ScreenState.
 */
package com.cyrolio.flashlight.alert.call.and.sms.Reciver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.cyrolio.flashlight.alert.call.and.sms.services.BlinkFlashServices;

import java.util.List;

public class PhoneStateReceiver extends BroadcastReceiver {

    public int bLevel = -1;
    String incomingNumber = null;
    String stateStr = null;
    Context context;
    BlinkFlashServices blinkService;
    AudioManager audioManager;
    SharedPreferences.Editor prefsEditor;
    private boolean isPhoneCalling;
    SharedPreferences prefs;
    /**
     * Refilled by isServiceRunning on each call.
     */
    private List<ActivityManager.RunningServiceInfo> runningServices;

    //utils
    public static int batteryLevel(Context context) {
        try {
            // Passing a null receiver registers nothing and simply returns the last sticky battery
            // broadcast.
            Intent batteryIntent = context.registerReceiver(null, new
                    IntentFilter(Intent.ACTION_BATTERY_CHANGED));


            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

            // Scales the raw level to a percentage. Example: level 45 with scale 50 gives 4500 /
            // 50 = 90; integer division rounds down.
            return (level * 100) / scale;
        } catch (Exception e) {
            // A missing battery broadcast throws on getIntExtra and ends here. The returned 0 then
            // fails the battery check in onReceive for any non-negative interval, so no flash
            // starts.
            return 0;
        }
    }

    private void startBlinkService() {
        // Goes through the toggle, so a service that is already running is stopped instead of
        // started again.
        toggleBlinkService(context);
    }

    /**
     * True while the last recorded state is off hook; false by default and after idle.
     */
    public static boolean isCallInProgress(Context context) {
        // The same file that onReceive uses.
        SharedPreferences preferences = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        boolean state = preferences.getBoolean("CALL_STATUS", false);
        Log.e("State", " " + state);
        return state;
    }

    private void setCallStatus(boolean status, Context context) {
        SharedPreferences preferences = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        prefsEditor = preferences.edit();
        prefsEditor.putBoolean("CALL_STATUS", status);
        Log.e("State", " set state " + status);
        // commit writes synchronously, so a read right after it sees the new value.
        prefsEditor.commit();
    }

    public boolean isServiceRunning(Context appContext) {
        try {
            // Matches the service's class name: the package name plus .services.BlinkFlashServices.
            String service = appContext.getPackageName() + ".services.BlinkFlashServices";
            ActivityManager manager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
            runningServices = manager
                    .getRunningServices(Integer.MAX_VALUE);

            for (ActivityManager.RunningServiceInfo rsi : runningServices) {
                if (service.equals(rsi.service.getClassName()))
                    return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void toggleBlinkService(Context context) {
        // Starts the service when none with that class name is listed as running; otherwise it
        // stops the service.
        if (!isServiceRunning(context))
            context.startService(new Intent(context, BlinkFlashServices.class));
        else {
            stopBlinkService(context);
            stopBlinkService(context);
        }
    }

    public void stopBlinkService(Context context) {
        try {
            Intent stopServiceIntent = new Intent(context, BlinkFlashServices.class);
            context.stopService(stopServiceIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    //utils end


    @Override
    public void onReceive(Context context, Intent intent) {
        prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        this.context = context;
        blinkService = new BlinkFlashServices();
        // This local stateStr shadows the field of the same name, which stays null.
        String stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

        prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // Minimum battery percentage for flashing, with a default of 5. At exactly that level or
        // below nothing happens: for example, 5 < 5 is false.
        int batteryInterval = prefs.getInt("battery_interval", 5);


        if (batteryInterval < batteryLevel(this.context)) {
            if (intent.getAction().equals("android.intent.action.PHONE_STATE")) {
                try {
                    // A broadcast without the state extra leaves stateStr null; equals then
                    // throws, and the outer catch swallows the exception.
                    if (stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                        // Skipped while CALL_STATUS is true, which is the case when a ringing
                        // broadcast arrives during an off-hook call.
                        if (!isCallInProgress(context)) {

                            prefsEditor = prefs.edit();
                            prefsEditor.putBoolean("CALL_ON", true);
                            prefsEditor.commit();

                            isPhoneCalling = true;
                            if (isCallInProgress(context)) {
                                setCallStatus(true, context);
                            }


                            // Fcall 1 enables call flashing, Flock 1 limits flashing to times when
                            // the screen is off, and on_off "ON" is the master switch. Fscreen is
                            // the last screen state from ScreenState, 0 for off and 1 for on.
                            int callFlash = prefs.getInt("Fcall", 1);
                            int lockScreen = prefs.getInt("Flock", 0);
                            String onOff = prefs.getString("on_off", "ON");
                            int screenValue = prefs.getInt("Fscreen", 1);

                            if (lockScreen == 1) {
                                // Fscreen defaults to 1 when ScreenState has never written it, so
                                // lock-screen mode flashes only after a screen-off broadcast has
                                // been recorded.
                                if (screenValue == 0 && callFlash == 1 && onOff.equals("ON")) {

                                    // The letters name the ringer modes that allow flashing (N
                                    // normal, V vibrate, S silent) in any listed combination; the
                                    // default NVS allows all three.
                                    String smsMode = prefs.getString("sms_mode", "NVS");

                                    audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                                    int ringerMode = audioManager.getRingerMode();

                                    // The literal text "null" turns flashing off, and an
                                    // unrecognised mode string matches no line below, so it starts
                                    // nothing either.
                                    if (!smsMode.equals("null")) {
                                        // & binds tighter than ||, so each line pairs one mode
                                        // string with its ringer test. Example: sms_mode "VS" with
                                        // the ringer on vibrate matches the sixth line.
                                        if (smsMode.equals("N") & ringerMode == AudioManager.RINGER_MODE_NORMAL
                                                || smsMode.equals("V") & ringerMode == AudioManager.RINGER_MODE_VIBRATE
                                                || smsMode.equals("S") & ringerMode == AudioManager.RINGER_MODE_SILENT
                                                || smsMode.equals("NV") & (ringerMode == AudioManager.RINGER_MODE_NORMAL | ringerMode == AudioManager.RINGER_MODE_VIBRATE)
                                                || smsMode.equals("NS") & (ringerMode == AudioManager.RINGER_MODE_NORMAL | ringerMode == AudioManager.RINGER_MODE_SILENT)
                                                || smsMode.equals("VS") & (ringerMode == AudioManager.RINGER_MODE_VIBRATE | ringerMode == AudioManager.RINGER_MODE_SILENT)
                                                || smsMode.equals("NVS") & (ringerMode == AudioManager.RINGER_MODE_SILENT | ringerMode == AudioManager.RINGER_MODE_VIBRATE | ringerMode == AudioManager.RINGER_MODE_NORMAL))
                                            startBlinkService();
                                    }
                                }
                            } else {
                                // Without lock-screen mode the screen state is ignored; the ringer
                                // test below is the same as the one above.
                                if (callFlash == 1 && onOff.equals("ON")) {

                                    String smsMode = prefs.getString("sms_mode", "NVS");

                                    audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                                    int ringerMode = audioManager.getRingerMode();

                                    if (!smsMode.equals("null")) {
                                        if (smsMode.equals("N") & ringerMode == AudioManager.RINGER_MODE_NORMAL
                                                || smsMode.equals("V") & ringerMode == AudioManager.RINGER_MODE_VIBRATE
                                                || smsMode.equals("S") & ringerMode == AudioManager.RINGER_MODE_SILENT
                                                || smsMode.equals("NV") & (ringerMode == AudioManager.RINGER_MODE_NORMAL | ringerMode == AudioManager.RINGER_MODE_VIBRATE)
                                                || smsMode.equals("NS") & (ringerMode == AudioManager.RINGER_MODE_NORMAL | ringerMode == AudioManager.RINGER_MODE_SILENT)
                                                || smsMode.equals("VS") & (ringerMode == AudioManager.RINGER_MODE_VIBRATE | ringerMode == AudioManager.RINGER_MODE_SILENT)
                                                || smsMode.equals("NVS") & (ringerMode == AudioManager.RINGER_MODE_SILENT | ringerMode == AudioManager.RINGER_MODE_VIBRATE | ringerMode == AudioManager.RINGER_MODE_NORMAL))
                                            startBlinkService();
                                    }
                                }
                            }
                        }
                    }
                    // Matches only idle or off-hook, so a ringing broadcast that went through the
                    // branch above never reaches it.
                    if (stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE) || stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                        try {
                            if (stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                                // Off hook means a call is active, so later ringing is ignored
                                // until an idle broadcast clears the flag.
                                setCallStatus(true, context);
                            } else {
                                setCallStatus(false, context);
                            }
                            // Clears the service's static SMS flash counters and then stops the
                            // service, whichever path started it.
                            BlinkFlashServices.smsFlashes = 0;
                            BlinkFlashServices.smsInterval = 0;
                            stopBlinkService(context);

                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                    }
                } catch (Exception ex) {

                    ex.printStackTrace();
                }

            }
        }
    }
}
