/*
 * Tests MyService, the battery watcher, by setting the battery on the shadows, starting the
 * service and forcing extra ticks with an "ACTION_BATTERY" broadcast. Each tick reads the level
 * from BatteryManager's capacity property and the charger from the sticky ACTION_BATTERY_CHANGED
 * broadcast, then writes charger_connect, on_off, low and alert to the "Settings" preferences and
 * may post a notification. Each test that calls tick() calls start() first, and tearDown destroys
 * whatever service a test built so its work does not run into the next test.
 */
package com.cyrolio.flashlight.alert.call.and.sms.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;

import com.cyrolio.flashlight.alert.call.and.sms.DeviceState;
import com.cyrolio.flashlight.alert.call.and.sms.R;
import com.cyrolio.flashlight.alert.call.and.sms.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Battery watch: MyService's 15 s ticks apply the low-battery and charger rules; ScreenState records Fscreen. */
@RunWith(RobolectricTestRunner.class)
public class BatteryWatchTest {

    private Application app;
    private SharedPreferences prefs;
    private NotificationManager notifications;
    private ServiceController<MyService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("Settings", 0);
        notifications = app.getSystemService(NotificationManager.class);
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    /**
     * Level and charger come from two sources, the capacity property for the percentage and the
     * sticky broadcast's EXTRA_PLUGGED for the charger, so both are set together; plugged 0 means
     * no charger.
     */
    private void battery(int level, int plugged) {
        shadowOf(app.getSystemService(BatteryManager.class))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, level);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
    }

    /** Starts the service and waits for its Timer's first tick, sent from the Timer's thread. */
    private void start() throws InterruptedException {
        service = Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        // every tick stores charger_connect
        for (int i = 0; i < 1000 && !prefs.contains("charger_connect"); i++) {
            // Up to 1000 polls 10 ms apart, about 10 s in all, wait for the first tick's
            // charger_connect; idling between polls runs what that tick posted to the main looper.
            // The loop ends quietly, so a missing tick shows up only as a failed assertion
            // afterwards.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void tick() {
        // The service answers this action like a tick, so a tick can be forced without waiting for
        // its Timer; idling delivers it on the main looper.
        app.sendBroadcast(new Intent("ACTION_BATTERY"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            // Titles are trimmed before comparison, so spaces around the app's titles do not
            // matter.
            titles.add(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString().trim());
        }
        return titles;
    }

    @Test
    public void firstTickPostsTheInstalledNotificationOnceOpeningSettings() throws Exception {
        battery(50, 0);
        start();
        // The first tick posts "Application installed successfully" once; after cancelAll, a
        // second tick with the same battery must post nothing. Only the last saved intent of the
        // notification's content intent is checked, and it must open SettingActivity.
        assertEquals(Collections.singletonList("Application installed successfully"), titles());
        Notification n = shadowOf(notifications).getAllNotifications().get(0);
        Intent[] opens = shadowOf(n.contentIntent).getSavedIntents();
        assertEquals(SettingActivity.class.getName(), opens[opens.length - 1].getComponent().getClassName());
        notifications.cancelAll();
        tick();
        assertTrue(titles().isEmpty());
    }

    @Test
    public void lowBatteryWithoutChargerTurnsFlashingOffAndWarns() throws Exception {
        battery(50, 0);
        start();
        // Dropping to 5% without a charger on a later tick turns on_off OFF, sets alert and low
        // ON, and posts exactly one "Battery low".
        battery(5, 0);
        tick();
        assertEquals("OFF", prefs.getString("on_off", null));
        assertEquals("ON", prefs.getString("alert", null));
        assertEquals("ON", prefs.getString("low", null));
        assertEquals(Collections.singletonList("Battery low"), titles());
    }

    @Test
    public void lowBatteryWithChargerFollowsUserWants() throws Exception {
        // switched off on the home screen, which stores user_wants 0
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.button7).performClick();
        // At 5% on AC, charger_connect becomes 1 and low goes OFF, yet on_off stays OFF because
        // user_wants is 0; setting user_wants to 1 makes the next tick turn it ON.
        battery(5, 0);
        start();
        battery(5, BatteryManager.BATTERY_PLUGGED_AC);
        tick();
        assertEquals(1, prefs.getInt("charger_connect", -1));
        assertEquals("OFF", prefs.getString("low", null));
        assertEquals("OFF", prefs.getString("on_off", null));
        assertEquals(Collections.singletonList("Charger connected"), titles());
        prefs.edit().putInt("user_wants", 1).commit();
        tick();
        assertEquals("ON", prefs.getString("on_off", null));
    }

    @Test
    public void normalLevelRestoresFlashingFromUserWants() throws Exception {
        battery(5, 0);
        start();
        // The first tick at 5% already switched flashing OFF; at 50% without a charger,
        // charger_connect becomes 2, low goes OFF and on_off returns ON, although user_wants was
        // never written.
        assertEquals("OFF", prefs.getString("on_off", null));
        battery(50, 0);
        tick();
        assertEquals(2, prefs.getInt("charger_connect", -1));
        assertEquals("ON", prefs.getString("on_off", null));
        assertEquals("OFF", prefs.getString("low", null));
    }

    @Test
    public void fnotOneSuppressesNotifications() throws Exception {
        // Fnot 1 silences every notification while the low-battery rule still turns on_off OFF.
        prefs.edit().putInt("Fnot", 1).commit();
        battery(50, 0);
        start();
        battery(5, 0);
        tick();
        assertEquals("OFF", prefs.getString("on_off", null));
        assertTrue(titles().isEmpty());
    }

    @Test
    public void belowApi21BatteryReadsLeaveNoReceiversBehind() {
        DeviceState.battery(app, 50);
        MyService watch = Robolectric.buildService(MyService.class).get();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set to 19 to take the pre-21 battery path and restored in finally, so a
        // failing read cannot leave the value for other tests; two reads show repeated calls leave
        // no ACTION_BATTERY_CHANGED receiver registered.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        try {
            watch.getBatteryPercent();
            watch.getBatteryPercent();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).isEmpty());
    }

    @Test
    public void screenStateRecordsScreenOnAndOff() {
        // Only create() is needed here; screen-off writes Fscreen 0 and screen-on writes 1.
        service = Robolectric.buildService(MyService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, prefs.getInt("Fscreen", -1));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, prefs.getInt("Fscreen", -1));
    }
}
