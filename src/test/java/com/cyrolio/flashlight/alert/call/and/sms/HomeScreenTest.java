/*
 * Drives the home screen, SettingActivity, under Robolectric and checks what its clicks and
 * lifecycle leave behind: values in the "Settings" preferences, the master switch's background
 * drawable, the next activity started, and the dialogs shown. setUp fetches the preferences and
 * registers the permission library's provider, and only then does each test build a fresh
 * activity, so the provider exists before any screen starts. Permission prompts are steered by
 * granting or withholding permissions on the shadow application before the activity is built,
 * because the dialogs appear while the activity is being set up.
 */
package com.cyrolio.flashlight.alert.call.and.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.cyrolio.flashlight.alert.call.and.sms.Activity.AdvanceSettings;
import com.cyrolio.flashlight.alert.call.and.sms.Activity.ListViewCheckboxesActivity;
import com.cyrolio.flashlight.alert.call.and.sms.Activity.MainActivity;
import com.cyrolio.flashlight.alert.call.and.sms.Activity.Quitactivity;
import com.gun0912.tedpermission.TedPermissionActivity;
import com.gun0912.tedpermission.provider.TedPermissionProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The home screen: the master switch, its four buttons, back, and the permission prompts. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The same preferences file the app reads; tests seed it with commit() so the values are
        // written before the next click or lifecycle call reads them.
        prefs = app.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // the host creates the manifest's providers; TedPermission's keeps the app's context
        Robolectric.setupContentProvider(TedPermissionProvider.class);
    }

    private SettingActivity open() {
        // setup() runs create, start, post-create, resume and visible, so everything the screen
        // does on opening, including any permission dialog, has happened when this returns.
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private String next(SettingActivity activity) {
        // Idling the main looper first lets handlers that post their work start their activity
        // before the shadow is asked; getNextStartedActivity also removes the intent it returns,
        // so consecutive calls each see the next started screen.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Returns the resource id the view's background drawable was created from, so the switch's
     * state is compared by drawable id (R.drawable.stop for on, R.drawable.start for off) instead
     * of by pixels.
     */
    static int background(android.app.Activity activity, int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void masterSwitchTogglesOnOffAndIsRestored() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity activity = controller.get();
        // the first open switches the app on
        assertEquals("ON", prefs.getString("on_off", null));
        assertEquals(R.drawable.stop, background(activity, R.id.button7));

        // Each click flips the switch and records it twice, on_off as "ON"/"OFF" and user_wants as
        // 1/0; each getInt default is the opposite of the expected value, so a missing key fails
        // the assert.
        activity.findViewById(R.id.button7).performClick();
        assertEquals("OFF", prefs.getString("on_off", null));
        assertEquals(0, prefs.getInt("user_wants", 1));
        assertEquals(R.drawable.start, background(activity, R.id.button7));
        activity.findViewById(R.id.button7).performClick();
        assertEquals("ON", prefs.getString("on_off", null));
        assertEquals(1, prefs.getInt("user_wants", 0));

        // Writing OFF behind the activity's back and cycling pause/resume shows that the button's
        // look is read again from preferences on resume rather than kept in the view.
        prefs.edit().putString("on_off", "OFF").commit();
        controller.pause().resume();
        assertEquals(R.drawable.start, background(activity, R.id.button7));
    }

    @Test
    public void lowBatteryWithoutChargerKeepsTheSwitchOffWithTheBatteryAlert() {
        SettingActivity activity = open();
        // With low ON and no charger (charger_connect 0), a click on the switch must leave it OFF;
        // battery_interval 12 is the level the alert text echoes as "adjusted level i.e 12%".
        prefs.edit().putString("low", "ON").putInt("charger_connect", 0).putString("on_off", "OFF")
                .putInt("battery_interval", 12).commit();
        activity.findViewById(R.id.button7).performClick();
        assertEquals("OFF", prefs.getString("on_off", null));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertTrue(((TextView) alert.findViewById(android.R.id.message)).getText().toString()
                .contains("adjusted level i.e 12%"));
    }

    @Test
    public void lowBatteryOnAChargerTogglesTheSwitch() {
        SettingActivity activity = open();
        // On a charger (charger_connect 1) the low flag no longer blocks the switch: the first
        // click turns it OFF, the second writes changestatus "ON" and shows the stop drawable.
        prefs.edit().putString("low", "ON").putInt("charger_connect", 1).commit();
        activity.findViewById(R.id.button7).performClick();
        assertEquals("OFF", prefs.getString("on_off", null));
        activity.findViewById(R.id.button7).performClick();
        assertEquals("ON", prefs.getString("changestatus", null));
        assertEquals(R.drawable.stop, background(activity, R.id.button7));
    }

    @Test
    public void buttonsOpenTheirScreensAndBackAsksToQuit() {
        // Granting CAMERA first keeps the led button off the permission-dialog path tested below,
        // so it opens the torch screen directly.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        SettingActivity activity = open();
        activity.findViewById(R.id.general_Setting).performClick();
        assertEquals(MainActivity.class.getName(), next(activity));
        activity.findViewById(R.id.led).performClick();
        assertEquals(TorchActivity.class.getName(), next(activity));
        activity.findViewById(R.id.advance_setting).performClick();
        assertEquals(AdvanceSettings.class.getName(), next(activity));
        activity.findViewById(R.id.other_notification).performClick();
        assertEquals(ListViewCheckboxesActivity.class.getName(), next(activity));

        // Back does not simply finish the home screen; it starts Quitactivity, which is then built
        // from that very intent so its yes button can be clicked and must finish it.
        activity.onBackPressed();
        Quitactivity quit = Robolectric.buildActivity(Quitactivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        quit.findViewById(R.id.yes).performClick();
        assertTrue(quit.isFinishing());
    }

    @Test
    public void torchWithoutCameraPermissionAsksForItFirst() {
        // No CAMERA permission is granted here, so the led click shows a dialog instead of the
        // torch screen, and that dialog's ok button leads to the permission library's request
        // activity.
        SettingActivity activity = open();
        activity.findViewById(R.id.led).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ok).performClick();
        assertEquals(TedPermissionActivity.class.getName(), next(activity));
    }

    @Test
    public void missingPhonePermissionsShowTheDialogWhoseOkAsksForThem() {
        SettingActivity activity = open();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.ok).performClick();
        // Idling runs the work the ok handler posted; afterwards the request activity must have
        // been started and the dialog must no longer be showing.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TedPermissionActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void grantedPhonePermissionsShowNoDialog() {
        // With both permissions already granted, setting up the screen shows no dialog at all, so
        // the latest dialog stays null.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        open();
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
