/*
 * Hosts the main on/off alert button and keeps its state in the "Settings" preferences, mainly
 * under "on_off", "changestatus" and "user_wants". onCreate starts MyService. It then calls
 * restoreButtonState, which forces ON when the stored "onstart" is "0" and otherwise redraws the
 * stored state, and which stores "2" afterwards. appStart toggles the state and takes a separate
 * path in low-battery mode ("low" ON), where the saved charger type decides the outcome. onResume
 * redraws the button from "on_off", and notification-listener access is checked again after
 * returning from its settings screen.
 */
package com.cyrolio.flashlight.alert.call.and.sms.Activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import com.cyrolio.flashlight.alert.call.and.sms.PhonePermissionHelper;
import com.cyrolio.flashlight.alert.call.and.sms.R;
import com.cyrolio.flashlight.alert.call.and.sms.SettingActivity;
import com.cyrolio.flashlight.alert.call.and.sms.services.MyService;
import com.lw.internalmarkiting.utils.StoreUtils;

public class Main2Activity extends Activity implements View.OnClickListener {
    Button toggleButton;
    /**
     * Static, so both counts outlive one instance while the process lives; launchCount rises on
     * every appStart call, and openCount is loaded from "num_of_app_open" in onCreate.
     */
    static int launchCount=0,openCount=0;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * startMode keeps the "onstart" value that restoreButtonState read before writing "2", so it
     * is "0" only in the instance whose start found "0".
     */
    String onOffState=null,startMode;
    /**
     * Returns true when any colon-separated entry of the enabled-listeners setting names this
     * app's package; an empty setting or unparseable entries give false.
     */
    private boolean isNotificationAccessEnabled() {
        String pkgName = getPackageName();
        final String flat = Settings.Secure.getString(getContentResolver(),
                "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    //Method to open the notification listener settings
    private void openNotificationSettings(DialogInterface dialog,int select) {
        try{
            // Request code 1 brings control back to onActivityResult; if starting the settings
            // screen throws, the exception is swallowed and the cancel is skipped.
            startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS),1);
            dialog.cancel();
        }catch(Exception e){}
    }
    /**
     * Has to run after setContentView, since it looks up the toggle button.
     */
    public void restoreButtonState() {
        prefs=getSharedPreferences("Settings", Context.MODE_PRIVATE);
        onOffState=prefs.getString("on_off","ON");
        prefs=getSharedPreferences("Settings", Context.MODE_PRIVATE);
        startMode=prefs.getString("onstart", "0");
        toggleButton = findViewById(R.id.button7);
        // An "onstart" of "0", which is also the default when the key is missing, forces the alert
        // ON whatever "on_off" held; otherwise the button only mirrors "on_off", with OFF drawn as
        // start and anything else as stop.
        if(startMode.equals("0")){
            toggleButton.setBackgroundResource(R.drawable.stop);
            prefsEditor=prefs.edit();
            prefsEditor.putString("on_off","ON");
            prefsEditor.putString("changestatus", "ON");
            prefsEditor.putInt("user_wants", 1);
            prefsEditor.apply();
        }else{
            if("OFF".equals(onOffState)){
                toggleButton.setBackgroundResource(R.drawable.start);
            }
            else{
                toggleButton.setBackgroundResource(R.drawable.stop);
            }
        }
        // Storing "2" sends every later call down the restore branch.
        prefsEditor=prefs.edit();
        prefsEditor.putString("onstart", "2");
        prefsEditor.commit();
    }


    /**
     * Each path that does not return early leaves an editor in prefsEditor, and the final commit
     * writes it.
     */
    public void appStart(View v){
        //if the button is turned off or is already ON/OFF
        try {
            prefs = getSharedPreferences("Settings", Context.MODE_PRIVATE);
            ++launchCount;
            String lowState = prefs.getString("low", "OFF");
            String onOff = prefs.getString("on_off", "ON");
            // In low-battery mode the saved "charger_connect" value decides whether the button may
            // turn on.
            if (lowState.equals("ON")) {
                int chargerConnect = prefs.getInt("charger_connect", 0);
                if (chargerConnect == BatteryManager.BATTERY_PLUGGED_AC ||
                        chargerConnect == BatteryManager.BATTERY_PLUGGED_USB) {
                    // While charging on AC or USB, "on_off" OFF turns the alert on, saves with
                    // apply and returns early. Any other value turns it off.
                    if (onOff.equals("OFF")) {
                        toggleButton.setBackgroundResource(R.drawable.stop);
                        prefsEditor = prefs.edit();
                        prefsEditor.putString("on_off", "ON");
                        prefsEditor.putString("changestatus", "ON");
                        prefsEditor.putInt("user_wants", 1);
                        prefsEditor.apply();
                        return;
                    } else {
                        toggleButton.setBackgroundResource(R.drawable.start);
                        prefsEditor = prefs.edit();
                        prefsEditor.putString("on_off", "OFF");
                        prefsEditor.putString("changestatus", "OFF");
                    }
                } else {
                    // When not on AC or USB power the alert is forced OFF, and a tap while it is
                    // already OFF also shows the battery dialog.
                    toggleButton.setBackgroundResource(R.drawable.start);

                    String state = prefs.getString("on_off", "ON");
                    if (state.equals("OFF")) {
                        showBatteryAlert();
                    }
                    prefsEditor = prefs.edit();
                    prefsEditor.putString("on_off", "OFF");
                    prefsEditor.putString("changestatus", "OFF");
                }
            } else {
                onOffState = prefs.getString("on_off", "OFF");
                String alertStart = prefs.getString("alert", "OFF");
                // When "alert" holds anything but "OFF", the tap changes nothing.
                if ("OFF".equals(alertStart)) {

                } else {

                    return;
                }
                if ("OFF".equals(onOffState)) {
                    // The service is started here only in the instance whose restoreButtonState
                    // read "onstart" as "0".
                    if ("0".equals(startMode)) {
                        startService(new Intent(Main2Activity.this,
                                MyService.class));
                    }
                    if ("OFF".equals(onOffState)) {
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
                    toggleButton.setBackgroundResource(R.drawable.start);
                    prefsEditor = prefs.edit();
                    prefsEditor.putString("on_off", "OFF");
                    prefsEditor.putInt("user_wants", 0);
                }
            }
            // commit writes synchronously, unlike the apply used on the early-return path.
            prefsEditor.commit();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }
    public void showNotificationAccessDialog() {

        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("Give Notification Access!!");
        builder.setMessage("Give Notification access to the '" + getResources().getString(R.string.app_name)+"'in order to enable flashes");
        builder.setCancelable(false);
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int select) {
                dialog.cancel();

            }
        });
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int select) {
                openNotificationSettings(dialog, select);

            }
        });

        builder.show();
    }
    //To check the Notification Access Permission
    void checkNotificationAccess() {
        // The check only runs on API 24 and above; on older versions this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!isNotificationAccessEnabled()) {
                try{
                    showNotificationAccessDialog();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The message includes the "battery_interval" preference, so the default of 20 shows as "20%".
     * Back is disabled, so only OK closes the dialog.
     */
    public void showBatteryAlert(){
        AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(Main2Activity.this, R.style.AppTheme)).create();
        dialog.setTitle("Alert!!");
        dialog.setCancelable(false);
        dialog.setIcon(R.drawable.icon);
        prefs=getSharedPreferences("Settings", Context.MODE_PRIVATE);
        int batteryLevel = prefs.getInt("battery_interval", 20);
        dialog.setMessage("Button disabled due to battery level reached to adjusted level i.e " + batteryLevel + "% Kindly adjust your battery level from menu or recharge your mobile battery.");
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", (di, which) -> di.dismiss());
        dialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check which request we're responding to
        if (requestCode == 1) {
            // Returning from the settings screen runs the check again, so the dialog reappears
            // while access is still missing; NO here only closes the dialog.
            checkNotificationAccess();
        }
    }
    @Override
    public void onClick(View v) {
        // Routes the rate, setting and share buttons; any other view id is ignored.
        switch (v.getId()){

            case R.id.rate:
                StoreUtils.rateApp(this);
                break;
            case R.id.setting:
                startActivity(new Intent(Main2Activity.this, SettingActivity.class));
                break;
            case R.id.share:
                StoreUtils.shareApp(Main2Activity.this, "");

                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hide status bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main2);

        prefs = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        try {
            // The service is started on every creation, and a failure to start it is swallowed.
            startService(new Intent(Main2Activity.this, MyService.class));
        }catch (Exception e){

        }
        openCount = prefs.getInt("num_of_app_open", 0);
        // Called after setContentView, because it looks up the toggle button.
        restoreButtonState();
        PhonePermissionHelper.create(this).checkAndShowDialog();
        findViewById(R.id.rate).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
        findViewById(R.id.setting).setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        prefs = getSharedPreferences("Settings", MODE_PRIVATE);
        // The default here is OFF, unlike the ON used in restoreButtonState, so a missing key
        // draws the start image on resume.
        onOffState= prefs.getString("on_off","OFF");
        toggleButton = findViewById(R.id.button7);
        if("OFF".equals(onOffState)){
            toggleButton.setBackgroundResource(R.drawable.start);
        }
        else{
            toggleButton.setBackgroundResource(R.drawable.stop);
        }
        toggleButton = findViewById(R.id.button7);
        if("OFF".equals(onOffState)){
            toggleButton.setBackgroundResource(R.drawable.start);
        }
        else{
            toggleButton.setBackgroundResource(R.drawable.stop);
        }
    }
}
