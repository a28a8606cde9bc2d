/*
 * Checks HabitDatabaseHelper on its own. Rows are built as ListViewCheckboxesActivity objects that
 * carry a label, a package, an icon and a selected flag; they are saved with saveHabit and read
 * back through isPackageHit and getAllHabits. The cases cover saving the same package again, a row
 * saved without an icon, and deleteAllHabits.
 */
package com.cyrolio.flashlight.alert.call.and.sms.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The store of picked apps that the app picker writes and the notification flash reads. */
@RunWith(RobolectricTestRunner.class)
public class HabitDatabaseHelperTest {

    private HabitDatabaseHelper db;

    @Before
    public void setUp() {
        db = new HabitDatabaseHelper(RuntimeEnvironment.getApplication());
    }

    /**
     * The label is simply the package name, since only the package and the selection are checked.
     */
    private void save(String pkg, boolean selected) {
        ListViewCheckboxesActivity row = new ListViewCheckboxesActivity();
        row.setLabel(pkg);
        row.setAppPackage(pkg);
        row.setIcon(new ColorDrawable());
        row.setSelected(selected);
        db.saveHabit(row);
    }

    @Test
    public void savingAPackageAgainUpdatesItsOwnRow() {
        save("com.example.chat", true);
        save("com.example.mail", true);
        // Saving chat again as unselected still leaves two rows, so the package acts as the key
        // and its flag is overwritten.
        save("com.example.chat", false);
        assertEquals(2, db.getAllHabits().size());
        assertFalse(db.isPackageHit("com.example.chat"));
        assertTrue(db.isPackageHit("com.example.mail"));
        // A package that was never saved reports no hit.
        assertFalse(db.isPackageHit("com.example.unknown"));
    }

    @Test
    public void aRowWithoutAnIconIsSavedAndReadsBackItsInstalledAppsIcon() {
        String pkg = "com.example.chat";
        ColorDrawable icon = new ColorDrawable();
        // The icon is registered only with the package manager and never set on the row, so the
        // same instance read back must come from the installed app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon(pkg, icon);
        ListViewCheckboxesActivity row = new ListViewCheckboxesActivity();
        row.setLabel(pkg);
        row.setAppPackage(pkg);
        row.setSelected(true);
        db.saveHabit(row);
        assertTrue(db.isPackageHit(pkg));
        row.setSelected(false);
        db.saveHabit(row);
        assertFalse(db.isPackageHit(pkg));
        assertSame(icon, db.getAllHabits().get(0).getIcon());
    }

    @Test
    public void deleteAllHabitsEmptiesTheStore() {
        save("com.example.chat", true);
        db.deleteAllHabits();
        assertTrue(db.getAllHabits().isEmpty());
        assertFalse(db.isPackageHit("com.example.chat"));
    }
}
