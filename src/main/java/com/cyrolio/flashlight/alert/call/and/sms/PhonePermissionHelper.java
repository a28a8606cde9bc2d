/*
 * Checks phone-state and camera permissions and, when either is missing on Android 6.0 or later,
 * shows a dialog that cannot be cancelled, whose OK button requests phone state, SMS receipt and
 * camera through TedPermission. Callers build it with create and call checkAndShowDialog; the
 * context must be an Activity because showDialog casts it.
 */
package com.cyrolio.flashlight.alert.call.and.sms;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;

import java.util.List;

public class PhonePermissionHelper {

    Context context;

    public PhonePermissionHelper(Context context) {
        this.context = context;
    }

    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void showDialog() {
        // Full screen with a transparent window background, so only the call_dilog layout shows.
        final Dialog dialog = new Dialog(context,R.style.MyAlertDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.call_dilog);
        Button okButton = dialog.findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissions();
                dialog.dismiss();
            }
        });
        // Back press cannot close the dialog; only OK does.
        dialog.setCancelable(false);

        // Skips showing when the activity is finishing, since a dialog cannot be shown on a
        // finishing activity.
        if (!((Activity) context).isFinishing()) {
            dialog.show();
        }
    }


    private void requestPermissions() {
        // Both grant and denial callbacks are empty, so nothing here reacts to the user's answer.
        TedPermission.create()
                .setPermissions(Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.RECEIVE_SMS,
                        Manifest.permission.CAMERA)
                .setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {

                    }

                    @Override
                    public void onPermissionDenied(List<String> list) {

                    }
                })
                .check();
    }

    public static PhonePermissionHelper create(Context context) {
        return new PhonePermissionHelper(context);
    }

    public void checkAndShowDialog() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // RECEIVE_SMS is requested but not checked here, so the dialog appears only when phone
            // state or camera is missing.
            if (!hasPermission(Manifest.permission.READ_PHONE_STATE) ||
                    !hasPermission(Manifest.permission.CAMERA)) {
                // Any exception while building or showing the dialog, including a failed Activity
                // cast, is printed and ignored.
                try {

                    showDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

    }
}
