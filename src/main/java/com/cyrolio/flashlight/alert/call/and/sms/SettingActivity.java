/*
 * Main settings screen that toggles the flash alert on and off and routes to the other screens.
 * Its state lives in the "Settings" shared preferences. restoreToggleState runs from onCreate,
 * forces the alert ON on the first start (onstart "0") and then marks onstart "2". appStart flips
 * on_off from the button, and onResume redraws the button from on_off. Navigation clicks go
 * through AdsManager.showAdThen before the target activity opens, and the torch route first checks
 * the camera permission and shows a dialog that requests it when missing.
 */
package com.cyrolio.flashlight.alert.call.and.sms;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;
import com.cyrolio.flashlight.alert.call.and.sms.Activity.AdvanceSettings;
import com.cyrolio.flashlight.alert.call.and.sms.Activity.ListViewCheckboxesActivity;
import com.cyrolio.flashlight.alert.call.and.sms.Activity.MainActivity;
import com.cyrolio.flashlight.alert.call.and.sms.Activity.Quitactivity;
import com.cyrolio.flashlight.alert.call.and.sms.services.MyService;
import com.lw.internalmarkiting.ActionCallback;
import com.lw.internalmarkiting.ads.AdsManager;

import java.util.List;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Copy of the onstart preference as read by restoreToggleState. It stays "0" for the whole
     * first session even after the preference is rewritten to "2", and appStart starts MyService
     * only while it is "0".
     */
    String onStartState;
    /**
     * Last on_off value read; each reader supplies its own default when the key is missing.
     */
    String onOffState = null;
    /**
     * The R.id.button7 view. restoreToggleState assigns it, and appStart depends on that having
     * run first.
     */
    Button toggleButton;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    static int appStartCount;
    static int appOpenCount;

    /**
     * Checking for notification access (for Android N and Above)
     */
    private boolean hasNotificationAccess() {
        // The secure setting holds colon-separated flattened component names; access counts as
        // granted when any of them belongs to this package.
        String pkgName = getPackageName();
        final String flat = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        // A null or empty setting means no listener is enabled, so the result is false.
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                // Entries that do not parse give null and are skipped.
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null && TextUtils.equals(pkgName, cn.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * On Android N and above , asking user to grant a notification access to set alert.
     */
    public void showNotificationAccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Give Notification Access!!");
        builder.setMessage("Give Notification access to the '" + getResources().getString(R.string.app_name) + "'" +
                "in order to enable flashes");
        // Not cancelable, so the user has to choose YES or NO.
        builder.setCancelable(false);
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    // Opens the system listener settings with request code 1, which
                    // onActivityResult uses to check access again. If the launch throws, cancel is
                    // skipped and the dialog stays open.
                    startActivityForResult(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), 1);
                    dialog.cancel();
                } catch (Exception ex) {
                }
            }
        });
        builder.show();
    }

    public void showCameraDialog() {

        // Untitled full-screen dialog with a transparent window, so only camera_layout shows; its
        // OK button requests the camera permission.
        final Dialog dialog = new Dialog(this, R.style.MyAlertDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.camera_layout);

        Button ok = dialog.findViewById(R.id.ok);
        ok.setOnClickListener(v -> onCameraDialogOk(dialog, v));
        dialog.setCancelable(false);
        // Not shown while the activity is finishing, so no window is added over a closing screen.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    void checkNotificationAccess() {
        // Below Android N nothing is checked and no dialog appears.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {  //For Android N and above
            //Checking for Notification access
            if (!hasNotificationAccess()) {
                try {
                    showNotificationAccessDialog();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    private void onCameraDialogOk(Dialog dialog,View view) {
        // Both listener callbacks in requestCameraPermission are empty, so a grant only matters at
        // a later permission check such as the one in openTorch.
        requestCameraPermission();
        dialog.dismiss();
    }

     void requestCameraPermission(){
         TedPermission.create()
                .setPermissions(Manifest.permission.CAMERA)
                .setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {

                    }

                    @Override
                    public void onPermissionDenied(List<String> deniedPermissions) {

                    }
                })

                .check();
    }

    public void showBatteryAlert() {

        AlertDialog alert = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style
                .AppTheme))
                .create();
        alert.setTitle("Alert!!");
        alert.setCancelable(false);
        alert.setIcon(R.drawable.icon);
        prefs = getSharedPreferences("Settings", MODE_PRIVATE);
        // The message shows the battery_interval preference as a percent, 20 when unset.
        int battery_percent = prefs.getInt("battery_interval", 20);
        alert.setMessage("Button disabled due to battery level reached to adjusted level i.e " +
                String.valueOf(battery_percent) + "% Kindly adjust your battery level from " +
                "menu or recharge your mobile battery.");
        alert.setButton(Dialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.show();
    }

    private void openTorch() {
        // Runtime camera permission exists only from Android M; below that, TorchActivity opens
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without the grant, the permission dialog shows instead of the torch screen.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {

                try {
                    showCameraDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                startActivity(new Intent(SettingActivity.this, TorchActivity.class));
            }
        } else {
            startActivity(new Intent(SettingActivity.this, TorchActivity.class));
        }
    }

    public void appStart(View v) {

        try {
            prefs = getSharedPreferences("Settings", MODE_PRIVATE);
            appStartCount++;
            // Defaults differ here: a missing low reads as OFF, and a missing on_off reads as ON.
            String lowState = prefs.getString("low", "OFF");
            String onOff = prefs.getString("on_off", "ON");
            // In low-battery mode the charger state decides the outcome. 1 or 2 flips the state
            // based on on_off. Any other value forces OFF and warns if the state was already
            // OFF.
            if (lowState.equals("ON")) {
                // charger_connect defaults to 0, which takes the default branch and forces OFF.
                int chargerConnect = prefs.getInt("charger_connect", 0);
                switch (chargerConnect) {
                    default:
                        toggleButton.setBackgroundResource(R.drawable.start);
                        String state = prefs.getString("on_off", "ON");
                        if (state.equals("OFF")) {
                            showBatteryAlert();
                        }
                        prefsEditor = prefs.edit();
                        prefsEditor.putString("on_off", "OFF");
                        prefsEditor.putString("changestatus", "OFF");
                        break;
                    case 1:
                    case 2:
                        if (onOff.equals("OFF")) {
                            toggleButton.setBackgroundResource(R.drawable.stop);
                            prefsEditor = prefs.edit();
                            prefsEditor.putString("on_off", "ON");
                            prefsEditor.putString("changestatus", "ON");
                            prefsEditor.putInt("user_wants", 1);
                        } else {
                            toggleButton.setBackgroundResource(R.drawable.start);
                            prefsEditor = prefs.edit();
                            prefsEditor.putString("on_off", "OFF");
                            prefsEditor.putString("changestatus", "OFF");
                        }
                        break;
                }
                // Every switch branch assigns prefsEditor, so this commit writes whichever
                // branch's edits were made.
                prefsEditor.commit();
            } else {
                // Outside low-battery mode a missing on_off reads as OFF, unlike the ON default
                // read above.
                onOffState = prefs.getString("on_off", "OFF");
                String alertStart = prefs.getString("alert", "OFF");
                // Nothing changes unless alert is OFF; with alert ON, the click writes nothing.
                if (alertStart != null && "OFF".equals(alertStart)) {
                    if (onOffState != null && "OFF".equals(onOffState)) {
                        if (onStartState != null && "0".equals(onStartState)) {
                            // Starts MyService only in the session where the first start was
                            // recorded, when onStartState is still "0".
                            startService(new Intent(this, MyService.class));
                        }
                        // Example: with on_off "OFF" and alert "OFF", the button shows the stop
                        // image, on_off becomes ON and user_wants becomes 1.
                        if (onOffState != null && "OFF".equals(onOffState)) {
                            toggleButton.setBackgroundResource(R.drawable.stop);
                            prefsEditor = prefs.edit();
                            prefsEditor.putString("on_off", "ON");
                            prefsEditor.putInt("user_wants", 1);
                        } else {
                            toggleButton.setBackgroundResource(R.drawable.start);
                            prefsEditor = prefs.edit();
                            prefsEditor.putString("on_off", "OFF");
                            prefsEditor.putInt("user_wants", 0);
                        }
                    } else {
                        // When on_off is already ON, the click turns it OFF, shows the start image
                        // and clears user_wants.
                        toggleButton.setBackgroundResource(R.drawable.start);
                        prefsEditor = prefs.edit();
                        prefsEditor.putString("on_off", "OFF");
                        prefsEditor.putInt("user_wants", 0);
                    }
                    prefsEditor.commit();
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    public void restoreToggleState() {
        // Must run before appStart, since it assigns toggleButton and onStartState.
        prefs = getSharedPreferences("Settings", MODE_PRIVATE);
        onOffState = prefs.getString("on_off", "ON");
        onStartState = prefs.getString("onstart", "0");
        toggleButton = findViewById(R.id.button7);

        // First start (onstart missing or "0"): the alert is forced ON, shown with the stop image,
        // and user_wants is set to 1.
        if (onStartState.equals("0")) {
            toggleButton.setBackgroundResource(R.drawable.stop);
            prefsEditor = prefs.edit();
            prefsEditor.putString("on_off", "ON");
            prefsEditor.putString("changestatus", "ON");
            prefsEditor.putInt("user_wants", 1);
            prefsEditor.commit();
        } else {

            // Later starts only redraw. on_off OFF shows the start image whatever alert holds;
            // anything else shows stop.
            if ("OFF".equals(onOffState)) {
                String alert = prefs.getString("alert", "OFF");
                if (alert.equals("ON")) {
                    toggleButton.setBackgroundResource(R.drawable.start);
                } else {
                    toggleButton.setBackgroundResource(R.drawable.start);
                }
            } else {
                toggleButton.setBackgroundResource(R.drawable.stop);
            }
        }
        // Marks the first start as passed, so later calls skip the forced ON.
        prefsEditor = prefs.edit();
        prefsEditor.putString("onstart", "2");
        prefsEditor.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any returning result opens TorchActivity while the camera permission is held, not only
        // request 1.
        if (ContextCompat.checkSelfPermission(SettingActivity.this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(SettingActivity.this, TorchActivity.class));
        }
        // Request 1 is the notification listener settings screen; access is checked again, which
        // shows the dialog again while access is still missing.
        if (requestCode == 1) {
            checkNotificationAccess();
        }
    }

    @Override
    public void onBackPressed() {
        // Back press shows an ad and then opens Quitactivity; this screen is not finished here.
        AdsManager.showAdThen(() -> openQuitActivity());
    }

    private void openQuitActivity() {
        startActivity(new Intent(this, Quitactivity.class));
    }

    @Override
    public void onClick(View view) {

        // Each known view maps to a callback that opens its screen. Clicks on any other view leave
        // action null and do nothing.
        ActionCallback action = null;
        switch (view.getId()) {
            case R.id.general_Setting:
                action = new ActionCallback() {
                    @Override
                    public void onAction() {
                        startActivity(new Intent(SettingActivity.this, MainActivity.class));

                    }
                };
                break;
            case R.id.led:
                // The torch route goes through openTorch, so the permission check runs after the
                // ad.
                action = () -> openTorch();
                break;
            case R.id.advance_setting:
                action = new ActionCallback() {
                    @Override
                    public void onAction() {
                        startActivity(new Intent(SettingActivity.this, AdvanceSettings.class));
                    }
                };
                break;
            case R.id.other_notification:
                action = new ActionCallback() {
                    @Override
                    public void onAction() {
                        startActivity(new Intent(SettingActivity.this, ListViewCheckboxesActivity.class));
                    }
                };
                break;
            default:
                break;
        }
        if (action != null) {
            AdsManager.showAdThen(action);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        AdsManager.preloadAd();
        prefs = getSharedPreferences("Settings", MODE_PRIVATE);
        // A failure to start MyService is ignored so the screen still opens.
        try {
            startService(new Intent(this, MyService.class));
        } catch (Exception ex) {
        }
        appOpenCount = prefs.getInt("num_of_app_open", 0);

        // Restores the toggle image and assigns toggleButton before the click listeners are
        // attached.
        restoreToggleState();

        PhonePermissionHelper.create(this).checkAndShowDialog();
        findViewById(R.id.general_Setting).setOnClickListener(this);
        findViewById(R.id.advance_setting).setOnClickListener(this);
        findViewById(R.id.other_notification).setOnClickListener(this);
        findViewById(R.id.led).setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        prefs = getSharedPreferences("Settings", MODE_PRIVATE);
        // Here a missing on_off counts as OFF and shows the start image.
        onOffState = prefs.getString("on_off", "OFF");

        toggleButton = findViewById(R.id.button7);
        if ("OFF".equals(onOffState)) {
            toggleButton.setBackgroundResource(R.drawable.start);
        } else {
            toggleButton.setBackgroundResource(R.drawable.stop);
        }

        toggleButton = findViewById(R.id.button7);
        if ("OFF".equals(onOffState)) {
            toggleButton.setBackgroundResource(R.drawable.start);
        } else {
            toggleButton.setBackgroundResource(R.drawable.stop);
        }
    }
}
