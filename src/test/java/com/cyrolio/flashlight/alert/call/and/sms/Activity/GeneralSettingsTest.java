/*
 * Drives MainActivity, the general settings screen, and checks three things for each control: what
 * it writes to the "Settings" preferences, which drawable its button shows, and which screen it
 * starts. open() builds the activity, drains the main looper, and then clears the queue of started
 * activities, so each nextStarted() reads only what the clicked control started. Options that need
 * permissions or notification-listener access are checked both before and after the grant.
 */
package com.cyrolio.flashlight.alert.call.and.sms.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;

import com.cyrolio.flashlight.alert.call.and.sms.DeviceState;
import com.cyrolio.flashlight.alert.call.and.sms.R;
import com.gun0912.tedpermission.TedPermissionActivity;
import com.gun0912.tedpermission.provider.TedPermissionProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;

/** The general settings screen (MainActivity) stores each alert option the user picks. */
@RunWith(RobolectricTestRunner.class)
public class GeneralSettingsTest {

    private Application app;
    private SharedPreferences settings;
    private MainActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        settings = app.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // the host starts no manifest providers; TedPermission takes the app's context from this one
        Robolectric.setupContentProvider(TedPermissionProvider.class);
    }

    private void open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearNextStartedActivities();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Returns the resource id that a view's background was loaded from, for example
     * R.drawable.check for an option that is on.
     */
    private int background(int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private String nextStarted() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void settingsAreStoredAndButtonsOpenTheirScreens() {
        open();
        click(R.id.flashnot);
        click(R.id.flashlock);
        // Each of these two options goes from off to on with one click and stores 1.
        assertEquals(1, settings.getInt("Fnot", 0));
        assertEquals(1, settings.getInt("Flock", 0));
        assertEquals(R.drawable.check, background(R.id.flashnot));
        assertEquals(R.drawable.check, background(R.id.flashlock));

        // a text toast without a view of its own, as on Android 11 and later
        click(R.id.save);
        assertEquals("Settings Saved Successfully", ShadowToast.getTextOfLatestToast());
        click(R.id.button11);
        assertEquals(AdvanceSettings.class.getName(), nextStarted());
        click(R.id.btnOtherApps);
        assertEquals(ListViewCheckboxesActivity.class.getName(), nextStarted());
        click(R.id.back);
        assertEquals(Main2Activity.class.getName(), nextStarted());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void flashCallAsksForPermissionsFirstThenToggles() {
        open();
        // Without READ_PHONE_STATE and CAMERA, the first click only starts TedPermission's request
        // screen and writes no Fcall key.
        click(R.id.flashcall);
        assertEquals(TedPermissionActivity.class.getName(), nextStarted());
        assertFalse(settings.contains("Fcall"));

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        // With both permissions granted the click toggles, and Fcall reads 0 afterwards, so the
        // option counted as on before this click.
        click(R.id.flashcall);
        assertEquals(0, settings.getInt("Fcall", -1));
        assertEquals(R.drawable.uncheck, background(R.id.flashcall));
    }

    @Test
    public void flashSmsWithoutListenerAccessAsksForIt() {
        open();
        click(R.id.flashsms);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void flashSmsWithAccessTogglesTheDefaultSmsAppRow() {
        // A default SMS package and listener access are both in place before open(), so the
        // flashsms button toggles the store's hit flag for that package.
        String sms = "com.example.sms";
        PackageInfo info = new PackageInfo();
        info.packageName = sms;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = sms;
        shadowOf(app.getPackageManager()).installPackage(info);
        // Sets the default SMS app that Telephony.Sms reports.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(sms);
        String pkg = app.getPackageName();
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                pkg + "/" + pkg + ".services.NotificationReceiver");
        open();
        HabitDatabaseHelper db = new HabitDatabaseHelper(app);

        click(R.id.flashsms);
        assertTrue(db.isPackageHit(sms));
        assertEquals(R.drawable.check, background(R.id.flashsms));
        click(R.id.flashsms);
        assertFalse(db.isPackageHit(sms));
        assertEquals(R.drawable.uncheck, background(R.id.flashsms));
    }

    @Test
    public void ringerModeBoxesStoreTheCheckedModes() {
        open();
        // A fresh screen stores "NVS" with the silent box checked. Each row click removes its own
        // letter: the silent row turns "NVS" into "NV", and clearing the normal and vibrate rows
        // leaves an empty string.
        assertEquals("NVS", settings.getString("sms_mode", null));
        assertTrue(((CheckBox) activity.findViewById(R.id.cb_silent)).isChecked());
        click(R.id.layout_silent);
        assertEquals("NV", settings.getString("sms_mode", null));
        click(R.id.layout_normal);
        click(R.id.layout_vibrate);
        assertEquals("", settings.getString("sms_mode", null));
    }

    @Test
    public void cameraOptionTogglesAndIsHiddenWithoutAFlash() {
        open();
        // The row that holds the camera option, the button's parent, is hidden on this setup.
        assertEquals(View.GONE, ((View) activity.findViewById(R.id.camraoption).getParent()).getVisibility());

        // Clears the stored settings so the reopened screen starts from its defaults, and the row
        // shows once DeviceState.flashCameras(app) has run.
        settings.edit().clear().commit();
        DeviceState.flashCameras(app);
        open();
        assertEquals(View.VISIBLE, ((View) activity.findViewById(R.id.camraoption).getParent()).getVisibility());
        assertEquals(R.drawable.uncheck, background(R.id.camraoption));
        click(R.id.camraoption);
        // One click takes CameraOption from 0 to 1 and switches the button to the check drawable.
        assertEquals(1, settings.getInt("CameraOption", 0));
        assertEquals(R.drawable.check, background(R.id.camraoption));
    }
}
