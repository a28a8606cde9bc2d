/*
 * Exercises the call-flash path: a phone-state broadcast reaches the app's receiver, which either
 * starts BlinkFlashServices or starts nothing, and the service is then built from the started
 * intent while camera "0"'s torch mode is watched on the shadow CameraManager. setUp installs two
 * flash cameras and a 50% battery so that a ringing call starts the service by default; the
 * remaining tests change a preference or device state and check whether ringing still does. The
 * "Settings" preferences are shared by receiver, service and test, and CALL_STATUS carries whether
 * a call is in progress from one broadcast to the next.
 */
package com.cyrolio.flashlight.alert.call.and.sms.Reciver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.cyrolio.flashlight.alert.call.and.sms.DeviceState;
import com.cyrolio.flashlight.alert.call.and.sms.services.BlinkFlashServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.Collections;

/** Call flash: PhoneStateReceiver starts BlinkFlashServices on RINGING by its rules, which blinks until IDLE/OFFHOOK. */
@RunWith(RobolectricTestRunner.class)
public class CallFlashTest {

    private Application app;
    private CameraManager cameras;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("Settings", 0);
        // Camera "0" is the id the camera option's default picks, and torch() reads exactly that
        // id.
        cameras = DeviceState.flashCameras(app);
        // 50 of 100 keeps the battery clear of the threshold; batteryAtTheThresholdStartsNothing
        // lowers it to 5 to block flashing.
        DeviceState.battery(app, 50);
    }

    /** Sends a phone state broadcast and returns the service it started, if any. */
    private Intent phone(String state) {
        // setPackage limits delivery to this app's receivers, and idling runs onReceive before the
        // started service is fetched; getNextStartedService removes what it returns, so null means
        // this broadcast started nothing.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    private boolean torch() {
        return shadowOf(cameras).getTorchMode("0");
    }

    private void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void ringingBlinksTheTorchUntilTheCallEnds() {
        Intent started = phone(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(BlinkFlashServices.class.getName(), started.getComponent().getClassName());
        ServiceController<BlinkFlashServices> service =
                Robolectric.buildService(BlinkFlashServices.class, started).create().startCommand(0, 1);
        assertTrue(torch());
        // The torch lights at once and then toggles every 50 ms, so samples at 0, 50 and 100 ms
        // read on, off, on.
        idleFor(50);
        assertFalse(torch());
        idleFor(50);
        assertTrue(torch());

        // Going off-hook starts nothing, sets CALL_STATUS true and asks to stop the service;
        // Robolectric only records that stop, so the test destroys the service itself.
        assertNull(phone(TelephonyManager.EXTRA_STATE_OFFHOOK));
        assertTrue(prefs.getBoolean("CALL_STATUS", false));
        assertEquals(BlinkFlashServices.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // Fifty checks 20 ms apart cover a full second after destroy, showing nothing lights the
        // torch again once the service is gone.
        for (int i = 0; i < 50; i++) {
            assertFalse(torch());
            idleFor(20);
        }

        // Idle ends the call: CALL_STATUS returns to false and another stop of the service is
        // requested.
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertFalse(prefs.getBoolean("CALL_STATUS", true));
        assertNotNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void batteryAtTheThresholdStartsNothing() {
        // 5 is the threshold itself, so a level equal to it already counts as too low to flash.
        DeviceState.battery(app, 5);
        assertNull(phone(TelephonyManager.EXTRA_STATE_RINGING));
    }

    @Test
    public void callInProgressStartsNothing() {
        prefs.edit().putBoolean("CALL_STATUS", true).commit();
        assertNull(phone(TelephonyManager.EXTRA_STATE_RINGING));
    }

    @Test
    public void lockScreenModeFlashesOnlyWithTheScreenOff() {
        // Flock 1 turns on lock-screen mode and Fscreen 1 marks the screen as on, so ringing is
        // ignored until Fscreen becomes 0.
        prefs.edit().putInt("Flock", 1).putInt("Fscreen", 1).commit();
        assertNull(phone(TelephonyManager.EXTRA_STATE_RINGING));
        prefs.edit().putInt("Fscreen", 0).commit();
        assertNotNull(phone(TelephonyManager.EXTRA_STATE_RINGING));
    }

    @Test
    public void ringerModeMustBeInSmsMode() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        // With sms_mode "S", a normal ringer blocks flashing while a silent ringer lets it
        // through.
        prefs.edit().putString("sms_mode", "S").commit();
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        assertNull(phone(TelephonyManager.EXTRA_STATE_RINGING));
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        assertNotNull(phone(TelephonyManager.EXTRA_STATE_RINGING));
    }

    @Test
    public void masterSwitchOffStartsNothingInEitherScreenMode() {
        // OFF blocks flashing in the default mode and, after the Flock/Fscreen change, in
        // lock-screen mode with the screen off as well.
        prefs.edit().putString("on_off", "OFF").commit();
        assertNull(phone(TelephonyManager.EXTRA_STATE_RINGING));
        prefs.edit().putInt("Flock", 1).putInt("Fscreen", 0).commit();
        assertNull(phone(TelephonyManager.EXTRA_STATE_RINGING));
    }

    @Test
    public void ringingWhileTheServiceRunsStopsIt() {
        // Listing BlinkFlashServices among the running services on the shadow ActivityManager
        // makes a new ringing broadcast stop it instead of starting it again.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, BlinkFlashServices.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        assertNull(phone(TelephonyManager.EXTRA_STATE_RINGING));
        assertEquals(BlinkFlashServices.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
