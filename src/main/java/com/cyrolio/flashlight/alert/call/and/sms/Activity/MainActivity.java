/*
 * Drives the flash-alert settings screen: on/off toggles for call, notification, lock and camera
 * option are stored as 0/1 ints in the "Settings" SharedPreferences, and checkboxes for normal,
 * vibrate and silent ringer modes are stored as the "sms_mode" string. The SMS toggle works
 * differently: it needs notification-listener access and records the default SMS app's package in
 * HabitDatabaseHelper. onCreate creates the helper, loads the flags, sets each button's checked or
 * unchecked background, and then calls setupViews to restore the checkboxes and attach their
 * listeners. A missing listener grant opens a dialog, which sends the user to system settings with
 * request code 1, and onActivityResult finishes the SMS setup on return.
 */
package com.cyrolio.flashlight.alert.call.and.sms.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;
import com.cyrolio.flashlight.alert.call.and.sms.R;
import com.cyrolio.flashlight.alert.call.and.sms.TorchController;
import com.lw.internalmarkiting.ActionCallback;
import com.lw.internalmarkiting.ads.AdsManager;

import java.util.List;

public class MainActivity extends Activity {

    CheckBox normalCheckBox;
    CheckBox vibrateCheckBox;
    CheckBox silentCheckBox;
    AudioManager audioManager;
    int originalRingerMode;
    TextView headerText1;
    TextView headerText2;
    TextView headerText3;
    TextView headerText4;
    Typeface typeface;
    /**
     * Concatenates N, V and S, in that order, for each checked ringer-mode box; it is "" when none
     * are checked and "null" when nothing has been stored yet.
     */
    String smsMode;
    private HabitDatabaseHelper smsHelper;
    SharedPreferences settings;
    SharedPreferences.Editor settingsEditor;
    TextView normalText;
    /**
     * Each flag is 0 for off and nonzero for on; the toggle handlers turn any nonzero value into 0
     * and 0 into 1, and then persist it.
     */
    int smsFlag = 0;
    int callFlag = 0;
    int notificationFlag = 0;
    int lockFlag = 0;
    Button flashCallButton;
    Button flashSmsButton;
    Button flashNotButton;
    Button flashLockButton;
    Button extraButton;
    Button otherAppsButton;
    Button cameraOptionButton;

    /**
     * Resolves the default SMS app's package, then loads its icon and label from PackageManager.
     * flashsms, onActivityResult and onCreate call it afresh each time they need a field, so every
     * call repeats both lookups.
     */
    private DefaultSmsInfo getDefaultSmsInfo() {
        DefaultSmsInfo result = new DefaultSmsInfo();
        String defaultSmsPackage;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  // At least KitKat
            defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(this);  // Need to be API 19+
        } else {
            // Before KitKat, reads the secure setting, then resolves that package's launch
            // activity and takes the package name from the resolved activity.
            defaultSmsPackage = Settings.Secure.getString(this.getContentResolver(), "sms_default_application");
            PackageManager pm = this.getApplicationContext().getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage(defaultSmsPackage);
            ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);
            defaultSmsPackage = resolveInfo.activityInfo.packageName;
        }

        Log.e("TAG", " " + defaultSmsPackage);
        // A null package skips the lookup, and the returned object keeps its defaults: null icon,
        // label and package, and a false flag.
        if (defaultSmsPackage != null) {
            try {
                ApplicationInfo appInfo = getPackageManager().getApplicationInfo(defaultSmsPackage, 0);

                // The assignment stores the isPackageHit result; if it is false the setter then
                // sets the flag true, and otherwise the flag is set from a second lookup of the
                // same package.
                if (!(result.notificationAccess = smsHelper.isPackageHit(defaultSmsPackage)))
                    result.setNotificationAccess(true);
                else result.setNotificationAccess(smsHelper.isPackageHit(defaultSmsPackage));


                result.icon = (appInfo.loadIcon(getPackageManager()));
                result.label = appInfo.loadLabel(getPackageManager()).toString();
                result.packageName = defaultSmsPackage;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * The secure setting lists enabled listeners as flattened component names joined by ':'; a
     * match on this app's package name alone is enough.
     */
    private boolean isNotificationListenerEnabled() {
        String pkgName = getPackageName();
        final String flat = Settings.Secure.getString(getContentResolver(),
                "enabled_notification_listeners");
        // A null or empty setting means no listeners are enabled, so the result is false.
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                // Entries that do not parse into a ComponentName are skipped.
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Flipping the box fires its OnCheckedChangeListener from setupViews, which recomputes and
     * commits sms_mode.
     */
    private void toggleNormal(View view) {
        normalCheckBox.setChecked(!normalCheckBox.isChecked());
    }

    private void toggleVibrate(View view) {
        vibrateCheckBox.setChecked(!vibrateCheckBox.isChecked());
    }

    private void toggleSilent(View view) {
        silentCheckBox.setChecked(!silentCheckBox.isChecked());
    }

    /**
     * Records "backpress" as 1 before opening Main2Activity and finishing this screen.
     */
    public void Back(View v) {

        settingsEditor = settings.edit();
        settingsEditor.putInt("backpress", 1);
        settingsEditor.commit();

        startActivity(new Intent(MainActivity.this, Main2Activity.class));
        MainActivity.this.finish();

    }

    /**
     * Writes all four flags in one commit; smsFlag goes back unchanged, because only onCreate
     * assigns it in this class.
     */
    public void Save(View v) {
        settingsEditor = settings.edit();
        settingsEditor.putInt("Fcall", callFlag);
        settingsEditor.putInt("Fsms", smsFlag);
        settingsEditor.putInt("Fnot", notificationFlag);
        settingsEditor.putInt("Flock", lockFlag);
        settingsEditor.commit();
        showToast("Settings Saved Successfully");
    }

    /**
     * Returns true only if both the given permission and CAMERA are granted.
     */
    boolean hasPermissions(String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * AdvanceSettings is started from the ActionCallback handed to AdsManager.showAd, not
     * directly.
     */
    public void advanceASettings(View view) {
        com.lw.internalmarkiting.ads.AdsManager.showAd(new ActionCallback() {
            @Override
            public void onAction() {
                Intent intent = new Intent(MainActivity.this, AdvanceSettings.class);
                startActivity(intent);
            }
        });
    }

    /**
     * The YES button opens the notification-listener settings with request code 1, which
     * onActivityResult checks.
     */
    public void showNotificationAccessDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);

        // Set the message show for the Alert time
        builder.setTitle("Give Notification Access!!");
        builder.setMessage("Give Notification access to the '" + (getResources().getString(R.string.app_name)) + "' first in order to enable flash for SMS");
        // Specifying a listener allows you to take an action before dismissing the dialog.
        // The dialog is automatically dismissed when a dialog button is clicked.
        builder.setCancelable(false);
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Do nothing but close the dialog
                dialog.cancel();

            }
        });
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), 1);
                    dialog.cancel();
                } catch (Exception e) {
                }

            }
        });
        builder.show();
    }

    /**
     * A missing camera option key counts as 0 (off), the same default used in onCreate and by
     * TorchController.
     */
    public void cameraOption(View view) {
        if (settings.getInt(TorchController.cameraOptionKey, 0) == 1) {
            // apply writes asynchronously, unlike the commit calls elsewhere in this class.
            settings.edit().putInt(TorchController.cameraOptionKey, 0).apply();
            cameraOptionButton.setBackgroundResource(R.drawable.uncheck);
        } else {
            settings.edit().putInt(TorchController.cameraOptionKey, 1).apply();
            cameraOptionButton.setBackgroundResource(R.drawable.check);
        }
    }

    /**
     * On M and later, a first tap without permission only asks for CAMERA and READ_PHONE_STATE and
     * returns. A grant turns the button to checked and stores "Fcall" as 1.
     */
    public void flashcall(View v) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!hasPermissions(Manifest.permission.READ_PHONE_STATE)) {
                TedPermission.create()
                        .setPermissionListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                flashCallButton.setBackgroundResource(R.drawable.check);
                                callFlag = 1;
                                // Commits inside the listener because the early return below skips
                                // the shared commit at the end of the method.
                                settings.edit().putInt("Fcall", callFlag).commit();
                            }

                            @Override
                            public void onPermissionDenied(List<String> deniedPermissions) {

                            }
                        })
                        .setPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE)
                        .check();
                return;
            } else {
                // With both permissions already granted, the tap just toggles the flag.
                if (callFlag != 0) {
                    callFlag = 0;
                    flashCallButton.setBackgroundResource(R.drawable.uncheck);
                } else {
                    callFlag = 1;
                    flashCallButton.setBackgroundResource(R.drawable.check);
                }
            }
        } else {
            if (callFlag != 0) {
                callFlag = 0;
                flashCallButton.setBackgroundResource(R.drawable.uncheck);
            } else {
                callFlag = 1;
                flashCallButton.setBackgroundResource(R.drawable.check);
            }
        }

        // Reached from both toggle branches, but not from the permission request path.
        settingsEditor = settings.edit();
        settingsEditor.putInt("Fcall", callFlag);
        settingsEditor.commit();

    }

    /**
     * Flips lockFlag, sets the button's background to match, and commits "Flock" at once.
     */
    public void flashlock(View v) {
        if (lockFlag != 0) {
            lockFlag = 0;
            flashLockButton.setBackgroundResource(R.drawable.uncheck);
        } else {
            lockFlag = 1;
            flashLockButton.setBackgroundResource(R.drawable.check);
        }

        settingsEditor = settings.edit();
        settingsEditor.putInt("Flock", lockFlag);
        settingsEditor.commit();
    }

    /**
     * Flips notificationFlag and commits "Fnot" at once; no permission or access check is done
     * here.
     */
    public void flashnot(View v) {
        if (notificationFlag != 0) {
            notificationFlag = 0;
            flashNotButton.setBackgroundResource(R.drawable.uncheck);
        } else {
            notificationFlag = 1;
            flashNotButton.setBackgroundResource(R.drawable.check);
        }

        settingsEditor = settings.edit();
        settingsEditor.putInt("Fnot", notificationFlag);
        settingsEditor.commit();

    }

    /**
     * Below KitKat the tap does nothing. Otherwise, without listener access it shows the access
     * dialog; with access it flips the default SMS app's stored state.
     */
    public void flashsms(View v) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (isNotificationListenerEnabled()) {

                ListViewCheckboxesActivity selection = new ListViewCheckboxesActivity();
                // This background is overwritten below, once the saved state is read back.
                flashSmsButton.setBackgroundResource(R.drawable.check);
                selection.setLabel(getDefaultSmsInfo().label);
                // Selected is the inverse of the current hit, so each tap flips the stored state:
                // a package found in the helper is saved unselected.
                selection.setSelected(!smsHelper.isPackageHit(getDefaultSmsInfo().packageName));
                selection.setAppPackage(getDefaultSmsInfo().packageName);
                selection.setIcon(getDefaultSmsInfo().icon);

                smsHelper.saveHabit(selection);

                // The background follows what the helper reports after saving, not the value just
                // computed.
                if (smsHelper.isPackageHit(selection.appPackage))
                    flashSmsButton.setBackgroundResource(R.drawable.check);
                else flashSmsButton.setBackgroundResource(R.drawable.uncheck);

            } else {
                try {
                    showNotificationAccessDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Called at the end of onCreate; it reloads settings, restores the three ringer-mode
     * checkboxes from sms_mode, and attaches their listeners.
     */
    public void setupViews() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        originalRingerMode = audioManager.getRingerMode();
        settings = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // The literal string "null" is the default, marking that no mode has been stored yet.
        smsMode = settings.getString("sms_mode", "null");
        typeface = Typeface.createFromAsset(getAssets(), "fonts/gothic.ttf");

        Button button11 = findViewById(R.id.button11);
        headerText1 = findViewById(R.id.textView8);
        headerText2 = findViewById(R.id.textView9);
        headerText3 = findViewById(R.id.textView10);
        headerText4 = findViewById(R.id.textView4);

        TextView txtRingtone = findViewById(R.id.txt_geanral);
        TextView txtMode = findViewById(R.id.txt_mode);

        headerText1.setTypeface(typeface);
        headerText2.setTypeface(typeface);
        headerText3.setTypeface(typeface);
        headerText4.setTypeface(typeface);
        txtRingtone.setTypeface(typeface);
        txtMode.setTypeface(typeface);

        button11.setTypeface(typeface);

        LinearLayout layoutNormal = findViewById(R.id.layout_normal);
        LinearLayout layoutVibrate = findViewById(R.id.layout_vibrate);
        LinearLayout layoutSilent = findViewById(R.id.layout_silent);

        layoutNormal.setOnClickListener(v -> toggleNormal(v));
        layoutVibrate.setOnClickListener(v -> toggleVibrate(v));
        layoutSilent.setOnClickListener(v -> toggleSilent(v));


        normalCheckBox = findViewById(R.id.cb_normal);
        vibrateCheckBox = findViewById(R.id.cb_vibrate);
        silentCheckBox = findViewById(R.id.cb_silent);

        // Listeners are attached only after this block, so the setChecked calls here do not
        // rewrite sms_mode. A first run stores "NVS", with every box checked.
        if (smsMode.equals("null")) {
            normalCheckBox.setChecked(true);
            vibrateCheckBox.setChecked(true);
            silentCheckBox.setChecked(true);
            smsMode = "NVS";
            settingsEditor = settings.edit();
            settingsEditor.putString("sms_mode", smsMode);
            settingsEditor.commit();
        }

        // Only exact matches apply; an empty string, stored when every box was cleared, matches
        // none of these, so the boxes keep the states the layout gives them.
        if (smsMode.equals("N")) {
            normalCheckBox.setChecked(true);
            vibrateCheckBox.setChecked(false);
            silentCheckBox.setChecked(false);
        }
        if (smsMode.equals("V")) {
            normalCheckBox.setChecked(false);
            vibrateCheckBox.setChecked(true);
            silentCheckBox.setChecked(false);
        }
        if (smsMode.equals("S")) {
            normalCheckBox.setChecked(false);
            vibrateCheckBox.setChecked(false);
            silentCheckBox.setChecked(true);
        }

        if (smsMode.equals("NV")) {
            normalCheckBox.setChecked(true);
            vibrateCheckBox.setChecked(true);
            silentCheckBox.setChecked(false);
        }
        if (smsMode.equals("NS")) {
            normalCheckBox.setChecked(true);
            vibrateCheckBox.setChecked(false);
            silentCheckBox.setChecked(true);
        }
        if (smsMode.equals("VS")) {
            normalCheckBox.setChecked(false);
            vibrateCheckBox.setChecked(true);
            silentCheckBox.setChecked(true);
        }
        if (smsMode.equals("NVS")) {
            normalCheckBox.setChecked(true);
            vibrateCheckBox.setChecked(true);
            silentCheckBox.setChecked(true);
        }


        // Later tests override earlier ones, so the fullest matching combination wins. For
        // example, with normal and silent checked, smsMode goes "N", then "S", then "NS", and no
        // later test matches.
        normalCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean bChecked) {

                if (normalCheckBox.isChecked()) {
                    smsMode = "N";
                }
                if (vibrateCheckBox.isChecked()) {
                    smsMode = "V";
                }
                if (silentCheckBox.isChecked()) {
                    smsMode = "S";
                }
                if (normalCheckBox.isChecked() & vibrateCheckBox.isChecked()) {
                    smsMode = "NV";
                }
                if (normalCheckBox.isChecked() & silentCheckBox.isChecked()) {
                    smsMode = "NS";
                }
                if (vibrateCheckBox.isChecked() & silentCheckBox.isChecked()) {
                    smsMode = "VS";
                }
                if (normalCheckBox.isChecked() & vibrateCheckBox.isChecked() & silentCheckBox.isChecked()) {
                    smsMode = "NVS";
                }
                // With no box checked, the empty string is stored, and setupViews will not match
                // it on the next start.
                if (!normalCheckBox.isChecked() & !vibrateCheckBox.isChecked() & !silentCheckBox.isChecked()) {
                    smsMode = "";
                }


                // Every check change commits at once; there is no separate save step for the mode.
                settingsEditor = settings.edit();
                settingsEditor.putString("sms_mode", smsMode);
                settingsEditor.commit();

            }
        });
        // Same derivation as the normal box's listener, so the stored mode does not depend on
        // which box changed.
        silentCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean bChecked) {

                if (normalCheckBox.isChecked()) {
                    smsMode = "N";
                }
                if (vibrateCheckBox.isChecked()) {
                    smsMode = "V";
                }
                if (silentCheckBox.isChecked()) {
                    smsMode = "S";
                }
                if (normalCheckBox.isChecked() & vibrateCheckBox.isChecked()) {
                    smsMode = "NV";
                }
                if (normalCheckBox.isChecked() & silentCheckBox.isChecked()) {
                    smsMode = "NS";
                }
                if (vibrateCheckBox.isChecked() & silentCheckBox.isChecked()) {
                    smsMode = "VS";
                }
                if (normalCheckBox.isChecked() & vibrateCheckBox.isChecked() & silentCheckBox.isChecked()) {
                    smsMode = "NVS";
                }
                if (!normalCheckBox.isChecked() & !vibrateCheckBox.isChecked() & !silentCheckBox.isChecked()) {
                    smsMode = "";
                }


                settingsEditor = settings.edit();
                settingsEditor.putString("sms_mode", smsMode);
                settingsEditor.commit();

            }
        });
        // Same derivation again for the vibrate box.
        vibrateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean bChecked) {

                if (normalCheckBox.isChecked()) {
                    smsMode = "N";
                }
                if (vibrateCheckBox.isChecked()) {
                    smsMode = "V";
                }
                if (silentCheckBox.isChecked()) {
                    smsMode = "S";
                }
                if (normalCheckBox.isChecked() & vibrateCheckBox.isChecked()) {
                    smsMode = "NV";
                }
                if (normalCheckBox.isChecked() & silentCheckBox.isChecked()) {
                    smsMode = "NS";
                }
                if (vibrateCheckBox.isChecked() & silentCheckBox.isChecked()) {
                    smsMode = "VS";
                }
                if (normalCheckBox.isChecked() & vibrateCheckBox.isChecked() & silentCheckBox.isChecked()) {
                    smsMode = "NVS";
                }
                if (!normalCheckBox.isChecked() & !vibrateCheckBox.isChecked() & !silentCheckBox.isChecked()) {
                    smsMode = "";
                }


                settingsEditor = settings.edit();
                settingsEditor.putString("sms_mode", smsMode);
                settingsEditor.commit();

            }
        });

    }

    /**
     * Styles the toast's own view. getView() returns null for text toasts on newer Android
     * versions, and such a toast is shown as it is.
     */
    public void showToast(String message) {
        // Built on the application context, so the toast does not depend on this activity's
        // window.
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        if (toast.getView() != null) {
            TextView toastMessage = toast.getView().findViewById(android.R.id.message);
            toastMessage.setTextColor(Color.parseColor("#25456d"));
            toast.getView().setBackgroundResource(R.drawable.toastdrawable);
        }
        toast.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 1 comes from the notification-access dialog.
        if (requestCode == 1) {

            // Returning without a grant shows the dialog again.
            if (!isNotificationListenerEnabled()) {
                try {
                    showNotificationAccessDialog();
                } catch (Exception e) {
                }
            } else {

                flashSmsButton.setBackgroundResource(R.drawable.check);

                ListViewCheckboxesActivity selection = new ListViewCheckboxesActivity();
                selection.setLabel(getDefaultSmsInfo().label);
                // Unlike flashsms, this always saves the package as selected, since the user has
                // just granted access to enable SMS flash.
                selection.setSelected(true);
                selection.setAppPackage(getDefaultSmsInfo().packageName);
                selection.setIcon(getDefaultSmsInfo().icon);

                smsHelper.saveHabit(selection);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the screen closes only when showAd runs the finish
        // callback.
        com.lw.internalmarkiting.ads.AdsManager.showAd(this::finish);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which comes a few lines below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mylayout);
        // The helper must exist before getDefaultSmsInfo and the isPackageHit check later in
        // onCreate.
        smsHelper = new HabitDatabaseHelper(this);
        otherAppsButton = findViewById(R.id.btnOtherApps);

        // On Lollipop and later, network permissions are requested through TedPermission; both
        // listener methods are empty, so the result changes nothing here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PermissionListener permissionlistener = new PermissionListener() {

                @Override
                public void onPermissionGranted() {

                }

                @Override
                public void onPermissionDenied(List<String> deniedPermissions) {

                }
            };
            TedPermission.create()
                    .setPermissionListener(permissionlistener)
                    .setPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.INTERNET)
                    .check();

        }


        settings = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // A missing key turns call and SMS on (1) and notification and lock off (0).
        callFlag = settings.getInt("Fcall", 1);
        smsFlag = settings.getInt("Fsms", 1);
        notificationFlag = settings.getInt("Fnot", 0);
        lockFlag = settings.getInt("Flock", 0);

        Typeface typeface;
        typeface = Typeface.createFromAsset(getAssets(), "fonts/gothic.ttf");
        otherAppsButton.setTypeface(typeface);

        extraButton = findViewById(R.id.button11);
        extraButton.setTypeface(typeface);

        flashCallButton = findViewById(R.id.flashcall);
        flashCallButton.setTypeface(typeface);

        flashSmsButton = findViewById(R.id.flashsms);
        flashSmsButton.setTypeface(typeface);

        flashNotButton = findViewById(R.id.flashnot);

        flashLockButton = findViewById(R.id.flashlock);

        cameraOptionButton = findViewById(R.id.camraoption);

        // A Throwable from TorchController is printed and leaves the camera row as the layout
        // defines it.
        try {
            if (TorchController.create(this).hasFlashlight()) {
                // The row shown or hidden is the button's parent, which must be a LinearLayout for
                // this cast to work.
                LinearLayout linearLayout = (LinearLayout) cameraOptionButton.getParent();
                linearLayout.setVisibility(View.VISIBLE);
                if (settings.getInt(TorchController.cameraOptionKey, 0) == 1) {
                    cameraOptionButton.setBackgroundResource(R.drawable.check);
                } else {
                    cameraOptionButton.setBackgroundResource(R.drawable.uncheck);
                }
            } else {
                LinearLayout linearLayout = (LinearLayout) cameraOptionButton.getParent();
                linearLayout.setVisibility(View.GONE);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }


        normalText = findViewById(R.id.txt_normal);
        // setupViews later assigns headerText2 and headerText3 again, to other views.
        headerText2 = findViewById(R.id.txt_silent);
        headerText3 = findViewById(R.id.txt_vibrate);
        headerText4 = findViewById(R.id.textView4);

        normalText.setTypeface(typeface);
        headerText2.setTypeface(typeface);
        headerText3.setTypeface(typeface);
        headerText4.setTypeface(typeface);

        if (callFlag == 0) {
            flashCallButton.setBackgroundResource(R.drawable.uncheck);
        } else {
            // hasPermissions needs both READ_PHONE_STATE and CAMERA. A stored 1 without them shows
            // unchecked, but callFlag stays 1 in memory, so the next tap goes through flashcall's
            // permission request.
            if (hasPermissions(Manifest.permission.READ_PHONE_STATE))
                flashCallButton.setBackgroundResource(R.drawable.check);
            else
                flashCallButton.setBackgroundResource(R.drawable.uncheck);
        }


        // The SMS button reflects the helper's record for the default SMS package, not the "Fsms"
        // preference.
        if (smsHelper.isPackageHit(getDefaultSmsInfo().packageName))
            flashSmsButton.setBackgroundResource(R.drawable.check);
        else flashSmsButton.setBackgroundResource(R.drawable.uncheck);


        if (notificationFlag == 0) {
            flashNotButton.setBackgroundResource(R.drawable.uncheck);
        } else {

            flashNotButton.setBackgroundResource(R.drawable.check);
        }

        if (lockFlag == 0) {
            flashLockButton.setBackgroundResource(R.drawable.uncheck);
        } else {

            flashLockButton.setBackgroundResource(R.drawable.check);
        }
        settings = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // Runs after the buttons are set up; it reloads settings itself and restores the
        // ringer-mode checkboxes.
        setupViews();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * ListViewCheckboxesActivity is started from the callback passed to AdsManager.showAd.
     */
    public void otherApps(View view) {
        com.lw.internalmarkiting.ads.AdsManager.showAd(new ActionCallback() {
            @Override
            public void onAction() {
                Intent intent = new Intent(MainActivity.this, ListViewCheckboxesActivity.class);
                startActivity(intent);
            }
        });
    }
}
