/*
 * Builds the torch screen over two shadow flash cameras and clicks its buttons, reading camera
 * "0"'s torch mode and the buttons' enabled state to check that torch and SOS exclude each other.
 * SOS blinks through the main looper, so the tests advance fake time in steps of
 * TorchActivity.blinkDelay. One test stores hasFlashKey as false and counts torch settings through
 * the CountingCamera shadow of the legacy Camera, and another follows the screen button into
 * ScreenLightActivity.
 */
package com.cyrolio.flashlight.alert.call.and.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The torch screen's torch, SOS and screen light. */
@RunWith(RobolectricTestRunner.class)
public class TorchTest {

    private CameraManager cameras;
    private TorchActivity activity;

    @Before
    public void setUp() {
        cameras = DeviceState.flashCameras(RuntimeEnvironment.getApplication());
        // Built after the cameras are added, so the activity sees them from its first lifecycle
        // call.
        activity = Robolectric.buildActivity(TorchActivity.class).setup().get();
    }

    private boolean torch() {
        return shadowOf(cameras).getTorchMode("0");
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void torchButtonTurnsTheTorchOnAndOff() {
        click(R.id.torch);
        assertTrue(torch());
        // While the torch is on, SOS is disabled and the torch button shows the button_on
        // drawable; turning it off enables SOS again.
        assertFalse(activity.findViewById(R.id.sos).isEnabled());
        assertEquals(R.drawable.button_on,
                shadowOf(activity.findViewById(R.id.torch).getBackground()).getCreatedFromResId());
        click(R.id.torch);
        assertFalse(torch());
        assertTrue(activity.findViewById(R.id.sos).isEnabled());
    }

    @Test
    public void sosBlinksUntilItIsStopped() {
        click(R.id.sos);
        shadowOf(Looper.getMainLooper()).idle();
        // Over 20 steps of blinkDelay at least 10 state changes are required, so SOS must change
        // the torch at least every other step; counting changes rather than on-states avoids
        // depending on where the pattern starts.
        int changes = 0;
        boolean last = torch();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TorchActivity.blinkDelay));
            if (torch() != last) {
                changes++;
                last = torch();
            }
        }
        assertTrue("torch changed " + changes + " times", changes >= 10);
        assertFalse(activity.findViewById(R.id.torch).isEnabled());
        click(R.id.sos);
        // After stopping, a second of idled time lets any pending blink step run, and the torch
        // must still end off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(torch());
    }

    @Test
    @Config(shadows = CountingCamera.class)
    public void sosStartedAgainOnTheLegacyCameraReopensIt() {
        // hasFlashKey false is the setting this test uses for the legacy camera, so the activity
        // from setUp is replaced by one built after the value is committed.
        RuntimeEnvironment.getApplication().getSharedPreferences("Settings", 0).edit()
                .putBoolean(TorchController.hasFlashKey, false).commit();
        activity = Robolectric.buildActivity(TorchActivity.class).setup().get();
        click(R.id.sos);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * TorchActivity.blinkDelay));
        // Stop, record the count, start again: the count must grow within a second, so SOS
        // restarted after a stop must light the torch once more.
        click(R.id.sos);
        int lit = CountingCamera.torchOn.get();
        click(R.id.sos);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(CountingCamera.torchOn.get() > lit);
    }

    @Test
    public void screenButtonOpensAWhiteLightAtFullBrightness() {
        click(R.id.screen);
        // The screen light is built from the intent the button started, then must set window
        // brightness to 1f and a white content background, and back must finish it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ScreenLightActivity light = Robolectric.buildActivity(ScreenLightActivity.class, intent).setup().get();
        assertEquals(1f, light.getWindow().getAttributes().screenBrightness, 0f);
        ViewGroup content = light.findViewById(android.R.id.content);
        ColorDrawable background = (ColorDrawable) content.getChildAt(0).getBackground();
        assertEquals(Color.WHITE, background.getColor());
        light.onBackPressed();
        assertTrue(light.isFinishing());
    }
}
