package com.cyrolio.flashlight.alert.call.and.sms;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.BatteryManager;

import org.robolectric.shadows.ShadowCameraCharacteristics;

/** The device's state that the app reads: its cameras and its battery. */
public final class DeviceState {

    /** Two cameras with a flash, "0" and "1"; the camera option's default picks the first. */
    public static CameraManager flashCameras(Context context) {
        CameraManager cameras = context.getSystemService(CameraManager.class);
        for (String id : new String[] {"0", "1"}) {
            CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
            // Marks each camera as having a flash; the torch tests watch camera "0".
            shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
            shadowOf(cameras).addCamera(id, characteristics);
        }
        return cameras;
    }

    /** The sticky battery broadcast, at this level of 100. */
    public static void battery(Context context, int level) {
        // Sticky, so later reads of ACTION_BATTERY_CHANGED get it with no new send. Over a scale
        // of 100 the level is a percent: 5 gives 5%.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }
}
