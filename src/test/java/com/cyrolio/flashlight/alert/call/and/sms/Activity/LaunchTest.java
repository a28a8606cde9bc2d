/*
 * Follows the launch path from start to finish. The application class is MyApplication, and the
 * package's launch intent targets SplashScreen. A splash started from that intent shows a rising
 * progress value with a " %" suffix, then starts SettingActivity and finishes.
 */
package com.cyrolio.flashlight.alert.call.and.sms.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrolio.flashlight.alert.call.and.sms.MyApplication;
import com.cyrolio.flashlight.alert.call.and.sms.R;
import com.cyrolio.flashlight.alert.call.and.sms.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The launcher's splash counts up, then opens SettingActivity after about 4 s. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashCountsThenOpensTheHomeScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        // The real 300 ms sleep happens on the wall clock, while idleFor below moves only the main
        // looper's clock.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(((ProgressBar) splash.findViewById(R.id.progress)).getProgress() > 0);
        assertTrue(((TextView) splash.findViewById(R.id.progress_value)).getText().toString().endsWith(" %"));
        // After 3 s of looper time nothing has been started; one more second, 4 s in all, brings
        // the switch to SettingActivity.
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(SettingActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
