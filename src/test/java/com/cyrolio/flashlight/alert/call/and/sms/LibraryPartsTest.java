/*
 * Checks small pieces bundled with the app, one at a time and without opening any activity: a
 * diagnostics version string, the generated data-binding mapper, the custom text view's font, and
 * the delayed-runnable helper's timing on the main looper.
 */
package com.cyrolio.flashlight.alert.call.and.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;

import androidx.databinding.DataBinderMapper;

import com.cyrolio.flashlight.alert.call.and.sms.Activity.DelayedRunnable;
import com.google.firebase.diagnostics.Diagnostics;

import kotlin.KotlinVersion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The library parts. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void versionIsTheKotlinStandardLibrarysVersion() {
        assertEquals(KotlinVersion.CURRENT.toString(), Diagnostics.version());
    }

    @Test
    public void dataBinderMapperBindsNoLayoutAndHandsOnItsLibrariesMappers() {
        DataBinderMapperImpl mapper = new DataBinderMapperImpl();
        View view = new View(app);
        // The mapper has no binding for this layout, so both the single-view and the view-array
        // lookups return null.
        assertNull(mapper.getDataBinder(null, view, R.layout.mylayout));
        assertNull(mapper.getDataBinder(null, new View[0], R.layout.mylayout));
        List<DataBinderMapper> children = mapper.collectDependencies();
        // Two child mappers are expected, and the one at index 0 must be the data-binding base
        // adapters' mapper; only that position is checked, so the order matters.
        assertEquals(2, children.size());
        assertTrue(children.get(0) instanceof androidx.databinding.library.baseAdapters.DataBinderMapperImpl);
    }

    @Test
    public void customTextViewUsesTheAssetFont() {
        CustomTextView text = new CustomTextView(app, Robolectric.buildAttributeSet().build());
        // Comparing against a Typeface built from the same asset path shows the view applied that
        // font while it was being constructed.
        assertEquals(Typeface.createFromAsset(app.getAssets(), "fonts/gothic.ttf"), text.getTypeface());
    }

    @Test
    public void delayedRunnableRunsOnceAfterItsDelay() {
        AtomicInteger runs = new AtomicInteger();
        new DelayedRunnable(null, runs::incrementAndGet, 500).schedule();
        // 499 ms is one short of the 500 ms delay, so nothing may have run yet; a further 2 s
        // passes the delay well, and the count must still be exactly 1, which rules out repeats.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals(0, runs.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, runs.get());
    }
}
