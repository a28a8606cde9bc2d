/*
 * Exercises ListViewCheckboxesActivity, the picker of launchable apps, with a HabitDatabaseHelper
 * on the same application context. setUp installs two fake launchable packages. grantAccess writes
 * the secure setting that lists the app's notification listener as enabled; a case that skips it
 * sees the access dialog instead. open() builds the activity and advances the main looper by 1000
 * ms before listView1 is read. Results are checked through the store's per-package hit flag and
 * the Fselect preference.
 */
package com.cyrolio.flashlight.alert.call.and.sms.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.text.SpannedString;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cyrolio.flashlight.alert.call.and.sms.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;

/** The app picker lists launchable apps and stores the ones the user checks. */
@RunWith(RobolectricTestRunner.class)
public class AppPickerTest {

    private static final String CHAT = "com.example.chat";
    private Application app;
    private HabitDatabaseHelper db;
    private ListViewCheckboxesActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        db = new HabitDatabaseHelper(app);
        install(CHAT, "Chat");
        install("com.example.mail", "Mail");
    }

    /** A device whose app labels are styled text, as some apps' labels are. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class StyledLabels extends ShadowApplicationPackageManager {
        /**
         * Returns every label as styled text rather than a String, so a case using this shadow
         * shows that the picker still displays the label text, such as "Chat".
         */
        @Implementation
        protected CharSequence getApplicationLabel(ApplicationInfo info) {
            // loadLabel yields the nonLocalizedLabel that install() set.
            return new SpannedString(info.loadLabel(RuntimeEnvironment.getApplication().getPackageManager()));
        }
    }

    /**
     * Gives pkg a MAIN/LAUNCHER activity named pkg + ".Main", so a launcher-intent query finds it;
     * "com.example.chat", for example, gets com.example.chat.Main.
     */
    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // a device gives every app its apk path, which the picker reads
        info.applicationInfo.publicSourceDir = "/data/app/" + pkg + "/base.apk";
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        ComponentName launcher = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, filter);
    }

    private void grantAccess() {
        String pkg = app.getPackageName();
        // The value takes the form package/component, where the component is the full class name
        // of services.NotificationReceiver.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                pkg + "/" + pkg + ".services.NotificationReceiver");
    }

    private void open() {
        activity = Robolectric.buildActivity(ListViewCheckboxesActivity.class).setup().get();
        // The looper runs 1000 ms ahead, so the rows are present when listView1 is read.
        pass(1000);
        list = activity.findViewById(R.id.listView1);
    }

    /**
     * idleFor runs the tasks that fall due within the span, and the extra idle() runs anything
     * those tasks posted for the current time.
     */
    private static void pass(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Row order is not assumed: rows are found by package, and a package that is not listed fails
     * the case.
     */
    private int positionOf(String pkg) {
        for (int i = 0; i < list.getCount(); i++) {
            if (pkg.equals(((DefaultSmsInfo) list.getItemAtPosition(i)).getPackageName())) return i;
        }
        throw new AssertionError(pkg + " is not listed");
    }

    /**
     * The child index equals the position only while the list sits at its top, which holds with
     * two rows.
     */
    private CheckBox box(int position) {
        return list.getChildAt(position).findViewById(R.id.selectApp);
    }

    @Test
    @Config(shadows = StyledLabels.class)
    public void checkingARowSavesItAndARowTapClearsIt() {
        grantAccess();
        open();
        assertEquals("the app itself is not listed", 2, list.getChildCount());
        int position = positionOf(CHAT);
        assertEquals("Chat", ((TextView) list.getChildAt(position).findViewById(R.id.textView17)).getText().toString());

        // A box click sets the hit flag, and a tap on the row itself then clears it and unchecks
        // the box, so both paths write the same flag.
        box(position).performClick();
        assertTrue(db.isPackageHit(CHAT));
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        assertFalse(db.isPackageHit(CHAT));
        assertFalse(box(position).isChecked());
    }

    @Test
    public void aRowTapSelectsTheAppAndARebuiltRowShowsItChecked() {
        grantAccess();
        open();
        int position = positionOf(CHAT);
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        assertTrue(db.isPackageHit(CHAT));
        // getView with a null convertView inflates a new row, so its box reflects the stored
        // selection rather than the state of the clicked view.
        CheckBox rebuilt = list.getAdapter().getView(position, null, list).findViewById(R.id.selectApp);
        assertTrue(rebuilt.isChecked());
    }

    @Test
    public void selectAllSavesEveryListedAppThenClearsThem() {
        grantAccess();
        open();
        SharedPreferences settings = app.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        activity.findViewById(R.id.checkAll).performClick();
        // The first checkAll click stores Fselect as 1 and writes both listed apps; the second
        // click stores 0 and empties the store.
        assertEquals(1, settings.getInt("Fselect", 0));
        assertEquals(2, db.getAllHabits().size());
        assertTrue(db.isPackageHit(CHAT) && db.isPackageHit("com.example.mail"));
        // 700 ms pass before the boxes are read, giving the list time to redraw after the change.
        pass(700);
        assertTrue(box(0).isChecked() && box(1).isChecked());

        activity.findViewById(R.id.checkAll).performClick();
        assertEquals(0, settings.getInt("Fselect", 1));
        assertTrue(db.getAllHabits().isEmpty());
        pass(700);
        assertFalse(box(0).isChecked() || box(1).isChecked());
    }

    @Test
    public void selectAllBeforeTheListIsShownSavesEveryApp() {
        grantAccess();
        // Built without pass(), so checkAll runs before the list is shown and still has to save
        // both installed apps.
        activity = Robolectric.buildActivity(ListViewCheckboxesActivity.class).setup().get();
        activity.findViewById(R.id.checkAll).performClick();
        assertTrue(db.isPackageHit(CHAT) && db.isPackageHit("com.example.mail"));
    }

    @Test
    public void withoutListenerAccessTheDialogLeadsToSettingsOrCloses() {
        // No grantAccess here, so opening shows the access dialog, and its positive button leads
        // to the listener settings screen.
        open();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pass(0);
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                shadowOf(app).getNextStartedActivity().getAction());

        // A second open() builds a fresh activity, and the negative button on its dialog finishes
        // it.
        open();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        pass(0);
        assertTrue(activity.isFinishing());
    }

    /** Fails until the picker shows a row checked by its stored hit flag, not by the row's existence. */
    @Test
    public void aReopenedPickerShowsAClearedAppUnchecked() {
        grantAccess();
        open();
        box(positionOf(CHAT)).performClick();
        box(positionOf(CHAT)).performClick();
        // open() builds a new activity and reassigns list, so positionOf and box read the rows of
        // the reopened picker.
        open();
        assertFalse(box(positionOf(CHAT)).isChecked());
    }
}
