/*
 * Settings screen that restores three seek-bar values from the "Settings" preferences, writes
 * every change straight back, and lets the user preview the SMS flash pattern on the camera torch.
 * onCreate loads the preferences and calls setupViews, which fills the bars and attaches
 * listeners. The test button goes through testSettingsWithPermission, which asks for camera access
 * when needed and then calls testSettings. testSettings starts at most one worker thread that
 * opens the camera and calls toggleFlash in a timed loop. The camera and flashOn fields are shared
 * by those threads and by onBackPressed, which releases the camera before the ad and closing.
 */
package com.cyrolio.flashlight.alert.call.and.sms.Activity;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.content.ContextCompat;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;
import com.cyrolio.flashlight.alert.call.and.sms.R;
import com.lw.internalmarkiting.ads.AdsManager;

import java.io.IOException;
import java.util.List;

public class AdvanceSettings extends AppCompatActivity {

    private static final String TAG = AdvanceSettings.class.getSimpleName();
    /**
     * Ringer mode read from AudioManager at the start of each testSettings call; together with
     * smsMode it decides whether a test runs.
     */
    int ringerMode;
    SharedPreferences preferences;

    /**
     * Number of torch toggles for one test, twice the stored flash count because each visible
     * flash is one on toggle and one off toggle; e.g. 3 flashes gives 6 toggles.
     */
    private int flashCount;
    /**
     * Milliseconds each worker thread sleeps after a toggle, read from sms_interval; with the
     * default 50 and 6 toggles a test lasts about 300 ms.
     */
    private int flashDelay;
    /**
     * The three fields below mirror the seek bars: setupViews loads them from preferences and each
     * listener overwrites them, so these initial values are replaced before use.
     */
    int interval = 0;
    int batteryInterval = 15;
    int flashes = 0;
    /**
     * Stored alert mode string read in testSettings; the default NVS matches all three ringer
     * modes.
     */
    private String smsMode;
    /**
     * Opened on a worker thread in testSettings and released and set to null when the loop ends or
     * on back press; null means no camera is held, which turnFlashOn and turnFlashOff check.
     */
    private Camera camera;
    private Camera.Parameters cameraParameters;
    /**
     * Torch state kept by this class rather than read from the camera; toggleFlash uses it to
     * choose the next call.
     */
    private boolean flashOn = false;
    SeekBar flashSeekBar;
    SeekBar intervalSeekBar;
    SeekBar batterySeekBar;
    TextView flashesText;
    TextView intervalText;
    TextView headerText;
    TextView batteryText;
    /**
     * Replaced with a fresh editor on every seek-bar change.
     */
    private SharedPreferences.Editor editor;
    private Typeface typeface;


    /**
     * Passed to AdsManager.showAd as the callback from onBackPressed, so the activity finishes
     * only when that callback runs.
     */
    private void closeActivity() {

        finish();
    }

    /**
     * Returns true only when both the given permission and CAMERA are granted;
     * testSettingsWithPermission passes CAMERA, so there it is a single camera check.
     */
    boolean hasCameraPermissions(String permission) {

        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Needs preferences assigned first, as onCreate does. It reads the stored values, binds the
     * text views and applies the typeface, puts the stored values on the bars and labels, and only
     * then attaches listeners, so restoring the bars with setProgress fires no listener and writes
     * nothing back.
     */
    void setupViews() {
        typeface = Typeface.createFromAsset(getAssets(), "fonts/gothic.ttf");
        // Defaults when a key is absent: 3 flashes, a 50 ms interval and 5 for the battery value.
        flashes = preferences.getInt("sms_flashes", 3);
        interval = preferences.getInt("sms_interval", 50);
        batteryInterval = preferences.getInt("battery_interval", 5);
        flashSeekBar = findViewById(R.id.sms_flash_sb);
        batteryText = findViewById(R.id.textView28);
        headerText = findViewById(R.id.textView27);
        headerText.setTypeface(typeface);
        batteryText.setTypeface(typeface);
        intervalSeekBar = findViewById(R.id.sms_interval_sb);
        flashesText = findViewById(R.id.sms_flash_txt);
        intervalText = findViewById(R.id.sms_flashes_interval);
        batterySeekBar = findViewById(R.id.seekBar);
        flashesText.setTypeface(typeface);
        intervalText = findViewById(R.id.sms_flashes_interval);
        intervalText.setTypeface(typeface);

        flashesText.setTypeface(typeface);

        intervalText.setTypeface(typeface);


        // Both branches put the stored value on the bar and its label; in the first branch the
        // literal 15 equals batteryInterval, so the result is the same either way.
        if (batteryInterval == 15) {
            batterySeekBar.setProgress(batteryInterval);
            batteryText.setText((String.valueOf(15)));
        } else {
            batterySeekBar.setProgress(batteryInterval);
            batteryText.setText((String.valueOf(batteryInterval)));

        }

        // flash seek bar
        if (flashes == 10) {
            flashSeekBar.setProgress(flashes);
            flashesText.setText((String.valueOf(10)));
        } else {
            flashSeekBar.setProgress(flashes);
            flashesText.setText((String.valueOf(flashes)));

        }


        // interval seek bar
        if (interval == 250) {
            intervalSeekBar.setProgress(250);
        } else {
            intervalSeekBar.setProgress(interval);
        }
        //show the text of progress
        intervalText.setText(String.valueOf(interval));

        // seek bar listener methods
        flashSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                flashes = progress;
                flashesText.setText((String.valueOf(progress)));
                // Every progress change updates the field and label and writes sms_flashes with
                // commit, which saves synchronously on the UI thread; testSettings reads this key
                // back rather than the field.
                editor = preferences.edit();
                editor.putInt("sms_flashes", flashes);
                editor.commit();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Resets the label from the field when the drag ends; it already equals the last
                // onProgressChanged value.
                flashesText.setText((String.valueOf(flashes)));
            }
        });


        // Same pattern as the flash bar, storing sms_interval, which testSettings uses as the
        // sleep between toggles.
        intervalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                interval = progress;
                intervalText.setText((String.valueOf(progress)));
                editor = preferences.edit();
                editor.putInt("sms_interval", interval);
                editor.commit();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                intervalText.setText((String.valueOf(interval)));
            }
        });

        // Stores battery_interval; this class reads that key only in setupViews.
        batterySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                batteryInterval = progress;
                batteryText.setText((String.valueOf(progress)));
                editor = preferences.edit();
                editor.putInt("battery_interval", batteryInterval);
                editor.commit();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                batteryText.setText((String.valueOf(batteryInterval)));
            }
        });


    }


    /**
     * Applies a custom text colour and background only when the toast exposes a view; getView can
     * return null on newer Android versions, and then the toast shows with default styling.
     */
    public void showToast(String msg) {
        Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
        if (toast.getView() != null) {
            TextView toastMessage = toast.getView().findViewById(android.R.id.message);
            toastMessage.setTextColor(Color.parseColor("#25456d"));
            toast.getView().setBackgroundResource(R.drawable.toastdrawable);
        }
        toast.show();
    }

    /**
     * Called from worker threads in testSettings. Starting from flashOn false, an even number of
     * calls such as the 6 from 3 flashes goes on, off, on, off, on, off and leaves the torch off.
     */
    public void toggleFlash() {

        if (flashOn == false) {
            turnFlashOn();
        } else {
            turnFlashOff();
        }
    }


    /**
     * Switches to FLASH_MODE_OFF only when the camera is in torch mode, and clears flashOn even
     * when camera is null, so the next toggle calls turnFlashOn.
     */
    public void turnFlashOff() {
        if (camera != null) {
            cameraParameters = camera.getParameters();
            if (cameraParameters.getFlashMode().equals(
                    Camera.Parameters.FLASH_MODE_TORCH)) {
                cameraParameters
                        .setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(cameraParameters);
            }
        }
        flashOn = false;
    }

    /**
     * Sets torch mode and flashOn only when a camera is held; with camera null it changes nothing,
     * so toggleFlash keeps choosing this method.
     */
    public void turnFlashOn() {
        if (camera != null) {
            cameraParameters = camera.getParameters();
            cameraParameters
                    .setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(cameraParameters);
            flashOn = true;
        }
    }


    /**
     * Releases the camera and sets it to null before leaving; when camera is already null the
     * release call throws and the empty catch absorbs it. The activity then finishes through
     * closeActivity once AdsManager.showAd runs the callback, not through the default back
     * handling.
     */
    @Override
    public void onBackPressed() {

        try {
            camera.release();
            camera = null;
        }catch (Exception e){
        }
        AdsManager.showAd(()-> closeActivity());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Prepared here so that onBackPressed can show the ad.
        AdsManager.prepareAd();
        // A window feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_advance_settings);
        // Assigned before setupViews, which reads it at once; testSettings uses the same file and
        // keys.
        preferences = getSharedPreferences("Settings",
                Context.MODE_PRIVATE);

        setupViews();

        // The test button is routed through the permission check rather than calling testSettings
        // directly.
        findViewById(R.id.buttontestSetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                testSettingsWithPermission(view);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Reads the ringer mode and the stored count, delay and mode, then checks seven mode rules.
     * smsMode can equal at most one of the strings, so at most one rule starts a worker thread,
     * and when none matches nothing happens. When the button already shows the stop text, the new
     * thread still opens a camera if none is held, but its loop exits before any toggle, then it
     * releases the camera and restores the test label.
     */
    public void testSettings(View view) {
        Log.i(TAG, "testing Settings");
        String buttonText = ((Button) view).getText().toString();
        // Captured once before any thread starts, so the value cannot change while the loop runs.
        final boolean stop = buttonText.equals(getString(R.string.stop_setting));
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        ringerMode = audioManager.getRingerMode();
        // Re-read here so the test uses what the listeners last committed.
        preferences = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        flashCount = 2 * preferences.getInt("sms_flashes", 3);
        flashDelay = preferences.getInt("sms_interval", 50);
        smsMode = preferences.getString("sms_mode", "NVS");
        final Button button = (Button) view;
        // The conditions pair the letters of the mode with ringer modes: N with normal, V with
        // vibrate, S with silent. Here a stored N runs only in normal mode.
        if (smsMode.equals("N") & ringerMode == AudioManager.RINGER_MODE_NORMAL) {

            // Devices without a camera flash get a toast instead of a thread.
            if (getApplicationContext().getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_CAMERA_FLASH)) {
                // Camera work and the sleeping loop run off the UI thread; label changes go back
                // through runOnUiThread because views must be changed on the UI thread.
                new Thread() {
                    public void run() {
                        try {

                            // Reuses a camera that is already held, e.g. by a thread still running
                            // from an earlier press.
                            if (camera == null) {
                                camera = Camera.open();
                                try {
                                    camera.setPreviewDisplay(null);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                camera.startPreview();
                            }
                            runOnUiThread(new Runnable() {
                                public void run() {

                                    button.setText(R.string.stop_setting);
                                }
                            });
                            // Runs flashCount toggles with flashDelay ms after each one, e.g. 6
                            // toggles at 50 ms each.
                            for (int i = 0; flashCount > i; i++) {
                                if (stop) {
                                    break;
                                }
                                toggleFlash();
                                Thread.sleep(flashDelay);
                            }
                            // Release happens only while camera is still held; another thread or
                            // onBackPressed may already have released it and set it to null.
                            if (camera != null) {
                                camera.stopPreview();
                                camera.release();
                                camera = null;
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        button.setText(R.string.btnTest);
                                    }
                                });

                            }
                        } catch (Exception e) {
                            // Any exception, including an interrupted sleep, is printed and ends
                            // the thread.
                            e.printStackTrace();
                        }
                    }
                }.start();
            } else {
                showToast("Flash not available!!");
            }
        }
        // Same thread body as the N rule; a stored V runs only in vibrate mode.
        if (smsMode.equals("V") & ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
            if (getApplicationContext().getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_CAMERA_FLASH)) {
                new Thread() {
                    public void run() {
                        try {

                            if (camera == null) {
                                camera = Camera.open();
                                try {
                                    camera.setPreviewDisplay(null);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                camera.startPreview();
                            }
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    button.setText(R.string.stop_setting);
                                }
                            });
                            for (int i = 0; flashCount > i; i++) {
                                if (stop) {
                                    break;
                                }
                                toggleFlash();
                                Thread.sleep(flashDelay);
                            }
                            if (camera != null) {
                                camera.stopPreview();
                                camera.release();
                                camera = null;
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        button.setText(R.string.btnTest);
                                    }
                                });

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            } else {
                showToast("Flash not available!!");
            }
        }
        // A stored S runs only in silent mode.
        if (smsMode.equals("S") & ringerMode == AudioManager.RINGER_MODE_SILENT) {
            if (getApplicationContext().getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_CAMERA_FLASH)) {
                new Thread() {
                    public void run() {
                        try {

                            if (camera == null) {
                                camera = Camera.open();
                                try {
                                    camera.setPreviewDisplay(null);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                camera.startPreview();
                            }
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    button.setText(R.string.stop_setting);
                                }
                            });
                            for (int i = 0; flashCount > i; i++) {
                                if (stop) {
                                    break;
                                }
                                toggleFlash();
                                Thread.sleep(flashDelay);
                            }
                            if (camera != null) {
                                camera.stopPreview();
                                camera.release();
                                camera = null;
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        button.setText(R.string.btnTest);
                                    }
                                });

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            } else {
                showToast("Flash not available!!");
            }
        }
        // A stored NV runs in normal or vibrate mode.
        if (smsMode.equals("NV") & (ringerMode == AudioManager.RINGER_MODE_VIBRATE | ringerMode == AudioManager.RINGER_MODE_NORMAL)) {
            if (getApplicationContext().getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_CAMERA_FLASH)) {
                new Thread() {
                    public void run() {
                        try {

                            if (camera == null) {
                                camera = Camera.open();
                                try {
                                    camera.setPreviewDisplay(null);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                camera.startPreview();
                            }
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    button.setText(R.string.stop_setting);
                                }
                            });
                            for (int i = 0; flashCount > i; i++) {
                                if (stop) {
                                    break;
                                }
                                toggleFlash();
                                Thread.sleep(flashDelay);
                            }
                            if (camera != null) {
                                camera.stopPreview();
                                camera.release();
                                camera = null;
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        button.setText(R.string.btnTest);
                                    }
                                });

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            } else {
                showToast("Flash not available!!");
            }
        }
        // A stored NS runs in normal or silent mode.
        if (smsMode.equals("NS") & (ringerMode == AudioManager.RINGER_MODE_SILENT | ringerMode == AudioManager.RINGER_MODE_NORMAL)) {
            if (getApplicationContext().getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_CAMERA_FLASH)) {
                new Thread() {
                    public void run() {
                        try {

                            if (camera == null) {
                                camera = Camera.open();
                                try {
                                    camera.setPreviewDisplay(null);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                camera.startPreview();
                            }
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    button.setText(R.string.stop_setting);
                                }
                            });
                            for (int i = 0; flashCount > i; i++) {
                                if (stop) {
                                    break;
                                }
                                toggleFlash();
                                Thread.sleep(flashDelay);
                            }
                            if (camera != null) {
                                camera.stopPreview();
                                camera.release();
                                camera = null;
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        button.setText(R.string.btnTest);
                                    }
                                });

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            } else {
                showToast("Flash not available!!");
            }
        }
        // A stored VS runs in vibrate or silent mode.
        if (smsMode.equals("VS") & (ringerMode == AudioManager.RINGER_MODE_SILENT | ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
            if (getApplicationContext().getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_CAMERA_FLASH)) {
                new Thread() {
                    public void run() {
                        try {

                            if (camera == null) {
                                camera = Camera.open();
                                try {
                                    camera.setPreviewDisplay(null);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                camera.startPreview();
                            }
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    button.setText(R.string.stop_setting);
                                }
                            });
                            for (int i = 0; flashCount > i; i++) {
                                if (stop) {
                                    break;
                                }
                                toggleFlash();
                                Thread.sleep(flashDelay);
                            }
                            if (camera != null) {
                                camera.stopPreview();
                                camera.release();
                                camera = null;
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        button.setText(R.string.btnTest);
                                    }
                                });

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            } else {
                showToast("Flash not available!!");
            }
        }
        // NVS, the default, matches any of the three ringer modes, so with default settings the
        // thread starts whatever the ringer mode is.
        if (smsMode.equals("NVS") & (ringerMode == AudioManager.RINGER_MODE_SILENT | ringerMode == AudioManager.RINGER_MODE_VIBRATE | ringerMode == AudioManager.RINGER_MODE_NORMAL)) {
            if (getApplicationContext().getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_CAMERA_FLASH)) {
                new Thread() {
                    public void run() {
                        try {

                            if (camera == null) {
                                // This rule opens the camera differently: a failed first open is
                                // printed and a release is tried inside its own try, then a second
                                // open is attempted with its exception ignored, so camera keeps
                                // its earlier value if that attempt fails.
                                try {
                                    camera = Camera.open();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    try {
                                        camera.release();
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }

                                }
                                try {
                                    camera = Camera.open();
                                } catch (Exception e2) {

                                }
                                try {
                                    camera.setPreviewDisplay(null);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                camera.startPreview();
                            }
                            runOnUiThread(new Runnable() {
                                public void run() {

                                    button.setText(R.string.stop_setting);
                                }
                            });
                            for (int i = 0; flashCount > i; i++) {
                                if (stop) {
                                    break;
                                }
                                toggleFlash();
                                Thread.sleep(flashDelay);
                            }
                            if (camera != null) {
                                camera.stopPreview();
                                camera.release();
                                camera = null;
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        button.setText(R.string.btnTest);
                                    }
                                });

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            } else {
                showToast("Flash not available!!");
            }
        }


    }

    /**
     * On Android 6.0 and later without camera permission, asks for it through TedPermission and
     * runs testSettings only after it is granted; a denial does nothing. On older versions, or
     * when permission is already granted, testSettings runs directly.
     */
    public void testSettingsWithPermission(final View view) {
        Log.i(TAG, "testing");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasCameraPermissions(Manifest.permission.CAMERA)){

            TedPermission.create().setPermissions(Manifest.permission.CAMERA)
                    .setPermissionListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            // The captured view is the test button from onCreate, which
                            // testSettings casts to Button to read and change its label.
                            testSettings(view);
                        }
                        @Override
                        public void onPermissionDenied(List<String> list) {

                        }
                    }).check();
        }else {
            testSettings(view);
        }
    }
}
