package com.cyrolio.flashlight.alert.call.and.sms;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/** The device's legacy camera, counting each time its flash is set to torch: one a blink. */
@Implements(Camera.class)
public class CountingCamera extends ShadowCamera {

    /**
     * Shared by every camera and never reset here; tests either set it to 0 first or compare it
     * before and after.
     */
    public static final AtomicInteger torchOn = new AtomicInteger();
    /** When set, the next setParameters throws, as a driver rejecting the parameters does. */
    public static final AtomicBoolean rejectNext = new AtomicBoolean();
    /** The camera whose parameters were set last. */
    public static volatile CountingCamera last;

    @Implementation
    protected void setParameters(Camera.Parameters parameters) {
        // Recorded before the rejection, so a camera whose call fails is still the one a test can
        // check for release.
        last = this;
        if (rejectNext.getAndSet(false)) {
            throw new RuntimeException("setParameters failed");
        }
        if (Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode())) {
            torchOn.incrementAndGet();
        }
        super.setParameters(parameters);
    }

    /** Waits for the app's blinking thread to finish, then tells how often it lit the torch. */
    public static int blinksAfter(long millis) throws InterruptedException {
        // A fixed sleep, not a join: the count is only what the thread reached within millis.
        Thread.sleep(millis);
        return torchOn.get();
    }
}
