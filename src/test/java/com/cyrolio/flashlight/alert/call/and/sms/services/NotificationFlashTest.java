/*
 * Posts StatusBarNotifications straight to the NotificationReceiver listener and counts the blinks
 * it makes on the legacy Camera through the CountingCamera shadow, which every test here uses.
 * setUp turns on the camera-flash feature, zeroes the counter, sets a 50% battery and saves one
 * selected app through the database helper, so that app's notifications blink by default; most
 * tests then change one condition and expect no blinks. Blinking runs on a separate thread, so
 * counts are read only after a one-second sleep.
 */
package com.cyrolio.flashlight.alert.call.and.sms.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.cyrolio.flashlight.alert.call.and.sms.Activity.HabitDatabaseHelper;
import com.cyrolio.flashlight.alert.call.and.sms.Activity.ListViewCheckboxesActivity;
import com.cyrolio.flashlight.alert.call.and.sms.CountingCamera;
import com.cyrolio.flashlight.alert.call.and.sms.DeviceState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Notification flash: NotificationReceiver blinks for notifications of apps saved in the database. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CountingCamera.class)
public class NotificationFlashTest {

    private static final String CHAT = "com.example.chat";

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("Settings", 0);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // The counter is static and survives between tests, so it is zeroed before each count.
        CountingCamera.torchOn.set(0);
        DeviceState.battery(app, 50);
        save(CHAT, true);
    }

    private void save(String pkg, boolean selected) {
        // Rows are saved through the same database helper with selected deciding whether the app
        // is flashed for; the ColorDrawable only gives the row an icon.
        ListViewCheckboxesActivity row = new ListViewCheckboxesActivity();
        row.setLabel(pkg);
        row.setAppPackage(pkg);
        row.setSelected(selected);
        row.setIcon(new ColorDrawable());
        new HabitDatabaseHelper(app).saveHabit(row);
    }

    /** Posts a notification of pkg, made ageMillis ago, to the listener and counts the blinks. */
    private int posted(String pkg, long ageMillis) throws InterruptedException {
        post(Robolectric.buildService(NotificationReceiver.class).create().get(), pkg, ageMillis);
        // A new listener is built for each call; blinksAfter sleeps one second and then reads the
        // shared counter, which by then must include every blink of this post.
        return CountingCamera.blinksAfter(1000);
    }

    private static void post(NotificationReceiver listener, String pkg, long ageMillis) {
        Notification n = new Notification();
        // when lies ageMillis in the past, and the listener weighs it against the current time: 0
        // ms falls inside the two-second window, 3000 ms outside.
        n.when = System.currentTimeMillis() - ageMillis;
        listener.onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null, 0, 0, n,
                Process.myUserHandle(), null, n.when));
    }

    @Test
    public void notificationOfASavedAppBlinksThreeTimes() throws Exception {
        assertEquals(3, posted(CHAT, 0));
    }

    @Test
    public void secondNotificationDuringABlinkBlinksItsOwnThreeTimes() throws Exception {
        NotificationReceiver listener = Robolectric.buildService(NotificationReceiver.class).create().get();
        post(listener, CHAT, 0);
        Thread.sleep(200);
        // The second post lands 200 ms into the first one's blinking and must add its own three, 6
        // in all, rather than being dropped.
        post(listener, CHAT, 0);
        assertEquals(6, CountingCamera.blinksAfter(1000));
    }

    @Test
    public void blinkThatFailsReleasesTheCamera() throws Exception {
        // The first setParameters call throws; the listener must still release the camera, which
        // the shadow reports on the camera whose parameters were set last.
        CountingCamera.rejectNext.set(true);
        posted(CHAT, 0);
        assertTrue(CountingCamera.last.isReleased());
    }

    @Test
    public void notificationOlderThanTwoSecondsBlinksNothing() throws Exception {
        assertEquals(0, posted(CHAT, 3000));
    }

    @Test
    public void ownNotificationBlinksNothing() throws Exception {
        // The app's own package is saved and selected, yet its notifications must still blink
        // nothing.
        save(app.getPackageName(), true);
        assertEquals(0, posted(app.getPackageName(), 0));
    }

    @Test
    public void unsavedOrUnselectedAppBlinksNothing() throws Exception {
        save("com.example.mail", false);
        // mail is saved but unselected and news is never saved; both give zero blinks.
        assertEquals(0, posted("com.example.mail", 0));
        assertEquals(0, posted("com.example.news", 0));
    }

    @Test
    public void callInProgressBlinksNothing() throws Exception {
        prefs.edit().putBoolean("CALL_STATUS", true).commit();
        assertEquals(0, posted(CHAT, 0));
    }

    @Test
    public void batteryBelowTheThresholdBlinksNothing() throws Exception {
        // A level of 4 is below the threshold, so the notification path blocks flashing just as
        // the call path does.
        DeviceState.battery(app, 4);
        assertEquals(0, posted(CHAT, 0));
    }

    @Test
    public void masterSwitchOffBlinksNothingInEitherScreenMode() throws Exception {
        prefs.edit().putString("on_off", "OFF").commit();
        assertEquals(0, posted(CHAT, 0));
        // OFF blocks blinking in the default mode and again in lock-screen mode with the screen
        // off.
        prefs.edit().putInt("Flock", 1).putInt("Fscreen", 0).commit();
        assertEquals(0, posted(CHAT, 0));
    }
}
