/*
 * Stores one row per app package in a SQLite table named Habits and turns rows back into
 * ListViewCheckboxesActivity objects. Each row holds a label, the package name and a selected flag
 * kept as the text "true" or "false". Every method opens its own database handle and closes it
 * before returning. saveHabit chooses between insert and update by first calling hasPackageHabit,
 * which records the matching row id in the static currentHabitId; updateHabit then writes to
 * whichever row that id names, so it depends on that lookup having just run.
 */
package com.cyrolio.flashlight.alert.call.and.sms.Activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class HabitDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Row id of the last package match found by hasPackageHabit or findPackageHabit, shared by all
     * instances and read by updateHabit to pick the row to change. It starts at 0, which SQLite
     * AUTOINCREMENT ids never take, so an update before any match changes no row.
     */
    public static int currentHabitId = 0;
    /**
     * Overwritten by every new helper, so getAllHabits reads the package manager of the most
     * recently passed context.
     */
    public static Context appContext = null;


    public HabitDatabaseHelper(Context context) {
        // Database file name and schema version 1; raising the version makes SQLiteOpenHelper call
        // onUpgrade on the next open.
        super(context, "Testing-1", null, 1);
        appContext = context;

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Columns by position are 0 id, 1 title1 (label), 2 packages, 3 hit and 4 title2; the
        // readers below fetch by these indexes, so reordering the columns would break them.
        String createHabitsTable = "CREATE TABLE IF NOT EXISTS Habits ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "title1 TEXT NOT NULL,"
                + "packages TEXT NOT NULL,"
                + "hit TEXT NOT NULL,"
                + "title2 TEXT"
                + ");";
        db.execSQL(createHabitsTable);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS booksHabits");
        onCreate(db);
    }


    public List<ListViewCheckboxesActivity> getAllHabits() {
        List<ListViewCheckboxesActivity> habitList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("Select * from Habits", null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    ListViewCheckboxesActivity habit = new ListViewCheckboxesActivity();
                    habit.setLabel(cursor.getString(1));
                    habit.setAppPackage(cursor.getString(2));
                    // hit is written with String.valueOf(boolean), so "true" maps back to true and
                    // any other text, including null, maps to false.
                    habit.setSelected(Boolean.parseBoolean(cursor.getString(3)));
                    // title2 holds only the icon's description, not a file to read, so the icon
                    // is the installed app's; an app that is gone has none.
                    try {
                        habit.setIcon(appContext.getPackageManager().getApplicationIcon(cursor.getString(2)));
                    } catch (PackageManager.NameNotFoundException e) {
                        habit.setIcon(null);
                    }
                    habitList.add(habit);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            // A failure partway through keeps the habits read so far, so the returned list may be
            // shorter rather than empty.
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        db.close();
        return habitList;
    }


    /**
     * Returns the stored flag of the first row whose packages equals packageName; no match or any
     * error gives false. Example: a row with packages p and hit "true" makes isPackageHit(p) true.
     */
    public boolean isPackageHit(String packageName) {
        boolean retVal = false;
        SQLiteDatabase db = this.getReadableDatabase();
        try {

            Cursor cursor = db.query(
                    "Habits", null, "packages = ?",
                    new String[]{packageName}, null, null, null
            );

            if (cursor.moveToFirst()) {
                retVal = Boolean.parseBoolean(cursor.getString(3));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return retVal;
    }


    /**
     * Scans every row, comparing column 2 with packageName, and on the first match stores that
     * row's id in currentHabitId before returning true. With no match, currentHabitId keeps its
     * previous value.
     */
    public boolean hasPackageHabit(String packageName) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("Select * from Habits", null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    String appPackage = cursor.getString(2);
                    if (appPackage.equals(packageName)) {
                        currentHabitId = cursor.getInt(0);
                        cursor.close();
                        return true;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
            db.close();

        }

        return false;
    }


    /**
     * Same scan and side effect as hasPackageHabit: true on the first row whose package matches,
     * with its id left in currentHabitId.
     */
    public boolean findPackageHabit(String packageName) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("Select * from Habits", null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    String appPackage = cursor.getString(2);
                    if (appPackage.equals(packageName)) {
                        currentHabitId = cursor.getInt(0);
                        cursor.close();
                        return true;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
            db.close();

        }

        return false;
    }


    /**
     * Overwrites all four data columns of the row whose id is currentHabitId, not a row looked up
     * from habit, so hasPackageHabit must run for the same package first, as saveHabit does.
     */
    void updateHabit(ListViewCheckboxesActivity habit) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("title1", habit.getLabel());
            values.put("packages", habit.getTargetPackage());
            values.put("hit", String.valueOf(habit.isSelected()));
            // Stores the icon's string form, which is "null" when there is no icon; getAllHabits
            // never reads this column back.
            values.put("title2", String.valueOf(habit.getIcon()));
            String whereClause = "id" + "=" + currentHabitId;
            db.update("Habits", values, whereClause, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    public void deleteAllHabits() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // A null where clause removes every row; AUTOINCREMENT ids do not restart, so later
            // inserts get new ids.
            db.delete("Habits", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    public void saveHabit(ListViewCheckboxesActivity habit) {
        // Must come before the write because it sets currentHabitId when the package already has a
        // row, and updateHabit uses that id. Example: saving package p twice inserts it once, then
        // updates that same row.
        boolean result = hasPackageHabit(habit.getTargetPackage());
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            if (result) {
                updateHabit(habit);
            } else {
                ContentValues values = new ContentValues();
                values.put("title1", habit.getLabel());
                values.put("packages", habit.getTargetPackage());
                values.put("hit", String.valueOf(habit.isSelected()));
                values.put("title2", String.valueOf(habit.getIcon()));
                db.insert("Habits", null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }
}
