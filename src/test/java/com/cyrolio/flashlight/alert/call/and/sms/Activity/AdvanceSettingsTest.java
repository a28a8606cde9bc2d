/*
 * Drives the AdvanceSettings screen under Robolectric against the shared "Settings" preferences.
 * Each case opens a fresh activity, then either moves seek bars and checks the stored values, or
 * presses the test button and checks how many torch blinks the CountingCamera shadow recorded.
 * setUp zeroes that counter and registers TedPermission's provider, so a permission request can
 * start its own activity.
 */
package com.cyrolio.flashlight.alert.call.and.sms.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyrolio.flashlight.alert.call.and.sms.CountingCamera;
import com.cyrolio.flashlight.alert.call.and.sms.R;
import com.gun0912.tedpermission.TedPermissionActivity;
import com.gun0912.tedpermission.provider.TedPermissionProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The seek bars store the flash settings and the test button blinks by them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CountingCamera.class)
public class AdvanceSettingsTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // In every case the package manager reports a camera flash.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        Robolectric.setupContentProvider(TedPermissionProvider.class);
        // torchOn is a static counter, so it is zeroed here; otherwise blinks from one case would
        // carry into the next.
        CountingCamera.torchOn.set(0);
    }

    private AdvanceSettings open() {
        return Robolectric.buildActivity(AdvanceSettings.class).setup().get();
    }

    /**
     * Moves one bar and checks that its label shows the new value as plain text; for example,
     * progress 7 shows "7".
     */
    private void slide(AdvanceSettings activity, int bar, int progress, int text) {
        ((SeekBar) activity.findViewById(bar)).setProgress(progress);
        assertEquals(String.valueOf(progress), ((TextView) activity.findViewById(text)).getText().toString());
    }

    @Test
    public void seekBarsShowAndStoreTheFlashSettings() {
        // The value is stored before open(), so a starting position of 4 shows that the screen
        // reads the preference when it is created.
        prefs.edit().putInt("sms_flashes", 4).commit();
        AdvanceSettings activity = open();
        assertEquals(4, ((SeekBar) activity.findViewById(R.id.sms_flash_sb)).getProgress());
        slide(activity, R.id.sms_flash_sb, 7, R.id.sms_flash_txt);
        slide(activity, R.id.sms_interval_sb, 120, R.id.sms_flashes_interval);
        slide(activity, R.id.seekBar, 9, R.id.textView28);
        // The keys follow the bars in order: sms_flash_sb writes sms_flashes, sms_interval_sb
        // writes sms_interval, and seekBar writes battery_interval.
        assertEquals(7, prefs.getInt("sms_flashes", 0));
        assertEquals(120, prefs.getInt("sms_interval", 0));
        assertEquals(9, prefs.getInt("battery_interval", 0));
    }

    @Test
    public void testButtonBlinksTheStoredFlashesInTheAllowedRingerMode() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // With 2 flashes stored at 20 ms apart, the check expects exactly those 2 blinks within
        // the 1000 ms that blinksAfter lets pass.
        prefs.edit().putInt("sms_flashes", 2).putInt("sms_interval", 20).commit();
        open().findViewById(R.id.buttontestSetting).performClick();
        assertEquals(2, CountingCamera.blinksAfter(1000));
    }

    @Test
    public void testButtonStaysDarkInARingerModeThatSmsModeLeavesOut() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // sms_mode holds only "S" while the ringer is normal, so the button must leave the torch
        // dark over 500 ms.
        prefs.edit().putString("sms_mode", "S").commit();
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        open().findViewById(R.id.buttontestSetting).performClick();
        assertEquals(0, CountingCamera.blinksAfter(500));
    }

    @Test
    public void testButtonWithoutCameraPermissionAsksForIt() {
        // No camera grant is made here, so the press starts TedPermissionActivity instead of
        // blinking.
        AdvanceSettings activity = open();
        activity.findViewById(R.id.buttontestSetting).performClick();
        assertEquals(TedPermissionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
