/*
 * Tests MessageService end to end under Robolectric, with CountingCamera shadowing the camera so
 * torch blinks can be counted. setUp declares a flash, resets the shared blink counter and stores
 * Fscreen 0 in the "Settings" preferences before each test. smsReceived sends the SMS_RECEIVED
 * broadcast, idles the main looper so the receiver runs, creates and starts any service that was
 * started, then returns CountingCamera.blinksAfter(1000). Other tests first set Fsms or on_off to
 * check when blinking or starting is suppressed.
 */
package com.cyrolio.flashlight.alert.call.and.sms.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.cyrolio.flashlight.alert.call.and.sms.CountingCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** An incoming SMS starts MessageService, which blinks the torch by its rules. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CountingCamera.class)
public class SmsFlashTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The shadow package manager reports FEATURE_CAMERA_FLASH as present, so any check for a
        // flash passes.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // torchOn is static, so without this reset counts from earlier tests would add to this
        // one.
        CountingCamera.torchOn.set(0);
        // the screen is off, as ScreenState records it
        app.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putInt("Fscreen", 0).commit();
    }

    private int smsReceived() throws InterruptedException {
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").setPackage(app.getPackageName()));
        // The broadcast is only queued until the main looper idles; before that no service start
        // is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        // Null when the receiver started nothing, in which case only the blink count is returned.
        if (started != null) {
            org.robolectric.Robolectric.buildService(MessageService.class, started).create().startCommand(0, 1);
        }
        return CountingCamera.blinksAfter(1000);
    }

    @Test
    public void incomingSmsBlinksTheTorchSmsFlashesTimes() throws Exception {
        assertEquals(3, smsReceived());
    }

    @Test
    public void secondSmsDuringABlinkBlinksItsOwnThreeTimes() throws Exception {
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        ServiceController<MessageService> service =
                Robolectric.buildService(MessageService.class, shadowOf(app).getNextStartedService()).create();
        service.startCommand(0, 1);
        Thread.sleep(200);
        // A second start, with startId 2, arrives 200 ms into the first blink; three blinks each
        // gives 6.
        service.startCommand(0, 2);
        assertEquals(6, CountingCamera.blinksAfter(1000));
    }

    @Test
    public void blinkThatFailsReleasesTheCamera() throws Exception {
        CountingCamera.rejectNext.set(true);
        smsReceived();
        assertTrue(CountingCamera.last.isReleased());
    }

    @Test
    public void smsFlashOffBlinksNothing() throws Exception {
        app.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putInt("Fsms", 0).commit();
        assertEquals(0, smsReceived());
    }

    @Test
    public void switchedOffSmsStartsNothing() throws Exception {
        app.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putString("on_off", "OFF").commit();
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        // Null means the receiver recorded no service start.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(0, CountingCamera.blinksAfter(1000));
    }
}
