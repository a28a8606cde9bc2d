/*
 * Drives Main2Activity with a fresh activity for each case over the shared "Settings" preferences.
 * click() presses a view and returns the next started intent, and switchBackground() reads which
 * drawable the master switch, button7, was loaded from. The cases cover the rate, share and
 * setting intents, the on_off toggle, how the low-battery keys change that toggle, and the return
 * path of the notification-access dialog.
 */
package com.cyrolio.flashlight.alert.call.and.sms.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cyrolio.flashlight.alert.call.and.sms.R;
import com.cyrolio.flashlight.alert.call.and.sms.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Main2Activity: rate, share, setting, and the master switch with its battery rules. */
@RunWith(RobolectricTestRunner.class)
public class Main2ActivityTest {

    private SharedPreferences prefs;
    private Main2Activity activity;

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
    }

    private Intent click(int id) {
        activity.findViewById(id).performClick();
        // Returns null when the click started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    private int switchBackground() {
        return shadowOf(activity.findViewById(R.id.button7).getBackground()).getCreatedFromResId();
    }

    @Test
    public void rateShareAndSettingStartTheirIntents() {
        Intent rate = click(R.id.rate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), rate.getDataString());

        // Share goes through a chooser, so the SEND intent is the one wrapped in EXTRA_INTENT.
        Intent share = click(R.id.share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());

        assertEquals(SettingActivity.class.getName(), click(R.id.setting).getComponent().getClassName());
    }

    @Test
    public void masterSwitchTogglesOnOff() {
        // A fresh screen shows the stop drawable. One click stores on_off as OFF and user_wants as
        // 0 and shows start; a second click stores ON again.
        assertEquals(R.drawable.stop, switchBackground());
        click(R.id.button7);
        assertEquals("OFF", prefs.getString("on_off", null));
        assertEquals(0, prefs.getInt("user_wants", 1));
        assertEquals(R.drawable.start, switchBackground());
        click(R.id.button7);
        assertEquals("ON", prefs.getString("on_off", null));
    }

    @Test
    public void lowBatteryOnAcTurnsTheSwitchOn() {
        // With low ON, charger_connect at BATTERY_PLUGGED_AC and on_off OFF, a click turns the
        // switch on.
        prefs.edit().putString("low", "ON").putInt("charger_connect", BatteryManager.BATTERY_PLUGGED_AC)
                .putString("on_off", "OFF").commit();
        click(R.id.button7);
        assertEquals("ON", prefs.getString("on_off", null));
        assertEquals(R.drawable.stop, switchBackground());
    }

    @Test
    public void lowBatteryWithoutChargerShowsTheStoredThreshold() {
        // In the same low-battery state without a charger (0), the switch stays off and the
        // dialog's message quotes battery_interval, so 9 shows as "9%".
        prefs.edit().putString("low", "ON").putInt("charger_connect", 0).putString("on_off", "OFF")
                .putInt("battery_interval", 9).commit();
        click(R.id.button7);
        assertEquals(R.drawable.start, switchBackground());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) alert.findViewById(android.R.id.message)).getText().toString()
                .contains("adjusted level i.e 9%"));
    }

    @Test
    public void yesOpensTheListenerSettingsAndAReturnWithoutAccessAsksAgain() {
        // The positive button starts the listener settings for a result. ShadowDialog.reset()
        // clears the latest dialog, so the dialog found after the RESULT_CANCELED return is a new
        // one, shown because access is still missing.
        activity.showNotificationAccessDialog();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, settings.getAction());
        ShadowDialog.reset();
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void grantedNotificationAccessAsksNothing() {
        // This entry uses the short component form, the package followed by
        // /.services.NotificationReceiver; with it set, a result for request code 1 shows no
        // dialog.
        Settings.Secure.putString(activity.getContentResolver(), "enabled_notification_listeners",
                activity.getPackageName() + "/.services.NotificationReceiver");
        ShadowDialog.reset();
        shadowOf(activity).callOnActivityResult(1, Activity.RESULT_OK, null);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
