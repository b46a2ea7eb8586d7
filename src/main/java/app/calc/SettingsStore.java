/*
 * Keeps app settings as name/value text rows in a config table, and on first run creates the rest
 * of the database and fills some tables with sample rows. The static methods open a new
 * DatabaseHelper on each call and close it before returning. The instance methods getParam,
 * setParam and initDatabase do the same with the Context given to the constructor. initDatabase
 * probes each table with a one-row query, creates the tables whose probe throws, and passes
 * generated row ids forward so later seed rows can reference earlier ones. migrateStorageDir moves
 * the stored files folder to a path under the primary external files directory and then rewrites
 * the stored path.
 */
package app.calc;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import app.defaults.DefaultsInitializer;

import java.io.File;
import java.util.Calendar;
import java.util.Currency;
import java.util.Locale;

/**
 * Reads and writes the key/value config table and builds the initial database. Static helpers take
 * a Context; instance methods use the one passed to the constructor.
 */
public class SettingsStore {
    private final boolean initialized = false;
    /**
     * The Context every instance method uses, both to read resources and to open its own
     * DatabaseHelper. Only the constructor assigns it.
     */
    private Context context;

    public SettingsStore(Context context) {
        this.context = context;
    }

    /**
     * Returns true when the config table can be queried and has a row. LIMIT "1" caps the count at
     * 1, so any non-empty table counts. A missing table makes query throw, which gives false, and
     * an existing but empty table also gives false.
     */
    private static boolean hasConfigTable(Context context, DatabaseHelper dbHelper) {
        // The table name comes from the same string resource in every method here, so all of them
        // address one config table.
        String cfName = context.getResources().getString(2131689684);
        Cursor c = null;
        boolean found = false;
        try {
            // Only the name column is selected, and the limit is passed as the string "1".
            // SQLiteQueryBuilder treats empty strings for selection, groupBy, having and orderBy
            // as absent clauses, so the probe is unconditional. Calling getWritableDatabase here
            // opens the database, or creates the database file, before the probe runs.
            c = dbHelper.getWritableDatabase().query(cfName, new String[]{context.getString(2131689812)}, "", new String[0], "", "", "", "1");
            if (c != null) {
                if (c.getCount() == 1) {
                    found = true;
                } else {
                    found = false;
                }
                c.close();
            }
        } catch (Exception e) {
        }
        return found;
    }

    /**
     * Returns every config pair as strings. The result is empty when the table is missing, empty,
     * or the query throws. Names are the primary key, so no pair overwrites another. The method
     * opens and closes its own helper.
     */
    public static ContentValues readAllParams(Context context) {
        // Every value is put as a String, so callers must parse numeric settings themselves.
        ContentValues retVal = new ContentValues();
        String cfName = context.getResources().getString(2131689684);
        // This helper is separate from any helper a caller may hold, and it is closed at the end
        // whatever the query did.
        SQLiteOpenHelper dbHelper = new DatabaseHelper(context);
        String[] allColumns = {"cfg_param_name", "cfg_param_value"};
        Cursor c = null;
        boolean found = false;
        try {
            // With every clause null, the query returns all rows in table order. Any exception,
            // such as a missing table, leaves found false, so the method returns an empty map.
            c = dbHelper.getWritableDatabase().query(cfName, allColumns, null, null, null, null, null, null);
            found = true;
        } catch (Exception e) {
        }
        // moveToFirst is false for an empty result, and the loop is then skipped.
        if (found && c != null && c.moveToFirst()) {
            do {
                // getColumnIndex gives -1 for a column that is not in the result, and
                // getString(-1) then throws. This read sits outside the try, so that exception
                // would propagate to the caller. The name and value resources must therefore name
                // the same columns as the two literals in allColumns.
                String pName = c.getString(c.getColumnIndex(context.getResources().getString(2131689812)));
                String pValue = c.getString(c.getColumnIndex(context.getResources().getString(2131689813)));
                // A stored empty string is kept as "", while a stored SQL NULL becomes a null
                // value under that name.
                retVal.put(pName, pValue);
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }
        // Closing the helper closes its database, which is why the cursor is closed first, just
        // above.
        dbHelper.close();
        return retVal;
    }

    /**
     * Returns null when the table is missing, no row matches, or anything throws. Each call opens
     * and closes its own helper.
     */
    public static String getParamValue(Context context, String paramName) {
        String retVal = null;
        SQLiteOpenHelper dbHelper = new DatabaseHelper(context);
        Cursor c = null;
        // Here the selected columns come from the same resources used to read them, so the value
        // lookup below always finds its column in the result.
        String[] allColumns = {context.getResources().getString(2131689812), context.getResources().getString(2131689813)};
        String[] whereArgs = {paramName};
        // The name is bound as an argument, so a name that contains quotes needs no escaping.
        String whereClauseStr = context.getString(2131689812) + " = ?";
        String cfName = context.getResources().getString(2131689684);
        try {
            c = dbHelper.getWritableDatabase().query(cfName, allColumns, whereClauseStr, whereArgs, null, null, null, null);
            // Names are the primary key, so at most one row matches.
            if (c != null && c.moveToFirst()) {
                // A stored SQL NULL also gives null here, so a caller cannot tell it apart from a
                // missing row.
                retVal = c.getString(c.getColumnIndex(context.getResources().getString(2131689813)));
            }
        } catch (Exception e) {
        }
        if (c != null) {
            c.close();
        }
        dbHelper.close();
        return retVal;
    }

    /**
     * Works depth-first: children move first, then the emptied source directory is deleted. An
     * empty source directory is deleted without any target being created. Files move with
     * File.renameTo, which does not copy and can fail, for example across file systems. Any
     * failure throws RuntimeException and leaves the entries already moved at the target. A
     * missing source is not a directory, so it reaches renameTo and throws there.
     */
    private static void moveRecursively(File source, File target) {
        // A directory is handled by recursing into each child, with a target of the same name
        // under target. For example, source/a/b.txt moves to target/a/b.txt and then source/a and
        // source are deleted in that order.
        if (source.isDirectory()) {
            // listFiles returns null when the directory cannot be listed. The loop then throws
            // NullPointerException, which the migrate methods catch along with every other
            // failure.
            for (File child : source.listFiles()) {
                moveRecursively(child, new File(target, child.getName()));
            }
            // delete fails if any child is still in the directory.
            if (!source.delete()) {
                throw new RuntimeException();
            }
        } else if (!target.getParentFile().exists() && !target.getParentFile().mkdirs()) {
            throw new RuntimeException();
        } else if (!source.renameTo(target)) {
            throw new RuntimeException();
        }
    }

    /**
     * Changes an existing row only. An absent name updates zero rows and adds nothing. Exceptions
     * from update are not caught.
     */
    public static void updateParam(Context context, String paramName, String paramValue) {
        SQLiteOpenHelper dbHelper = new DatabaseHelper(context);
        ContentValues cv = new ContentValues();
        String[] whereArgs = {paramName};
        String whereClauseStr = context.getString(2131689812) + " = ?";
        String cfName = context.getResources().getString(2131689684);
        cv.clear();
        // String concatenation turns a null value into the text "null".
        cv.put(context.getString(2131689813), paramValue + "");
        // update returns the number of changed rows. That count is dropped, so a caller cannot
        // tell an absent name from a successful change.
        dbHelper.getWritableDatabase().update(cfName, cv, whereClauseStr, whereArgs);
        dbHelper.close();
    }

    /**
     * Moves files from the stored path to a folder under the primary external files directory,
     * then rewrites the stored path. Returns early when that directory entry is null, the config
     * table is absent, or the move fails with the old folder still there.
     */
    public static void migrateStorageDir(Context context) {
        // getExternalFilesDirs can hold null entries for storage that is not available. Index 0 is
        // the primary location.
        if (ContextCompat.getExternalFilesDirs(context, null)[0] == null) {
            return;
        }
        // This helper is used for the table check and for the final update. getParamValue below
        // opens a second helper on the same database while this one is still open.
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        ContentValues cv = new ContentValues();
        String whereClauseStr = context.getString(2131689812) + " = ?";
        // The key is the resource name of the stored path parameter. It selects the row both when
        // reading the old value and when writing the new one.
        String[] whereArgs = {context.getString(2131689628)};
        String cfName = context.getResources().getString(2131689684);
        if (!hasConfigTable(context, dbHelper)) {
            dbHelper.close();
            return;
        }
        // A null here means no path row exists. The move is then skipped, and the update below
        // matches no row and changes nothing.
        String oldValue = getParamValue(context, context.getString(2131689628));
        // getExternalFilesDirs is called again here instead of reusing the array checked above.
        // The File's toString gives its path, and the separator and a folder name from a resource
        // are appended to it.
        String newValue = ContextCompat.getExternalFilesDirs(context, null)[0] + File.separator + context.getString(2131689592);
        // The move runs only when a path was stored and it differs from the new one.
        if (oldValue != null && !oldValue.equals(newValue)) {
            try {
                // The target is the new folder itself, so the contents of the old folder end up
                // directly inside it. The old folder is deleted once it is empty.
                moveRecursively(new File(oldValue), new File(newValue));
            } catch (Exception e) {
                e.printStackTrace();
                // Files still in the old folder keep the stored path pointing at them.
                if (new File(oldValue).exists()) {
                    dbHelper.close();
                    return;
                }
            }
        }
        // The name column is written with the same value it is matched on, so the row key stays
        // unchanged and only the value changes.
        cv.clear();
        cv.put(context.getString(2131689812), context.getString(2131689628));
        cv.put(context.getString(2131689813), newValue);
        try {
            // The update is keyed by name. If the row does not exist, nothing is inserted.
            dbHelper.getWritableDatabase().update(cfName, cv, whereClauseStr, whereArgs);
        } catch (Exception e) {
        }
        dbHelper.close();
    }

    /**
     * Same steps as migrateStorageDir, but on the caller's helper. The helper is left open for the
     * caller to close, while getParamValue still opens its own.
     */
    public static void migrateStorageDirWith(Context context, DatabaseHelper dbHelper) {
        if (ContextCompat.getExternalFilesDirs(context, null)[0] == null) {
            return;
        }
        ContentValues cv = new ContentValues();
        String whereClauseStr = context.getString(2131689812) + " = ?";
        String[] whereArgs = {context.getString(2131689628)};
        String cfName = context.getResources().getString(2131689684);
        // The helper belongs to the caller, so it is not closed on this early return or on any
        // other path.
        if (!hasConfigTable(context, dbHelper)) {
            return;
        }
        // getParamValue opens and closes its own helper, so during this call two helpers are open
        // on the same database file.
        String oldValue = getParamValue(context, context.getString(2131689628));
        String newValue = ContextCompat.getExternalFilesDirs(context, null)[0] + File.separator + context.getString(2131689592);
        if (newValue == null) {
            return;
        }
        if (oldValue != null && !oldValue.equals(newValue)) {
            try {
                moveRecursively(new File(oldValue), new File(newValue));
            } catch (Exception e) {
                e.printStackTrace();
                // As in migrateStorageDir, if the old folder is gone after a failure, execution
                // falls through and the stored path is rewritten to the new folder.
                if (new File(oldValue).exists()) {
                    return;
                }
            }
        }
        cv.clear();
        cv.put(context.getString(2131689812), context.getString(2131689628));
        cv.put(context.getString(2131689813), newValue);
        try {
            // Exceptions from the update are caught and ignored, so the caller never learns
            // whether the path row changed.
            dbHelper.getWritableDatabase().update(cfName, cv, whereClauseStr, whereArgs);
        } catch (Exception e) {
        }
    }

    /**
     * Instance form of getParamValue, returning null in the same cases.
     */
    public String getParam(String paramName) {
        String retVal = null;
        SQLiteOpenHelper dbHelper = new DatabaseHelper(this.context);
        Cursor c = null;
        // The selected columns are literals, while the value is read through a resource name. If
        // that resource named another column, getColumnIndex would give -1 and getString would
        // throw inside the try, so this method would return null.
        String[] allColumns = {"cfg_param_name", "cfg_param_value"};
        String[] whereArgs = {paramName};
        String whereClauseStr = this.context.getString(2131689812) + " = ?";
        String cfName = this.context.getResources().getString(2131689684);
        try {
            c = dbHelper.getWritableDatabase().query(cfName, allColumns, whereClauseStr, whereArgs, null, null, null, null);
            if (c != null && c.moveToFirst()) {
                retVal = c.getString(c.getColumnIndex(this.context.getResources().getString(2131689813)));
            }
        } catch (Exception e) {
        }
        if (c != null) {
            c.close();
        }
        dbHelper.close();
        return retVal;
    }

    /**
     * Creates each missing table and seeds it; existing tables are not touched. Returns true
     * whenever it completes, and SQL errors from seed inserts propagate as exceptions instead. It
     * ends by closing the helper and notifying ChangeTracker.
     */
    public boolean initDatabase(String deviceLanguage) {
        // All table and column names come from resources read through lRes. Every table below uses
        // this one helper, which is closed only at the end, just before ChangeTracker is called.
        Resources lRes = this.context.getResources();
        DatabaseHelper dbHelper = new DatabaseHelper(this.context);
        // The probes select only _id. The config table has no _id column and is probed separately
        // through hasConfigTable.
        String[] allColumns = {"_id"};
        // These empty values are passed to several probes, and an empty selection means no WHERE
        // clause.
        String whereClauseStr = "";
        String[] whereArgs = new String[0];
        Cursor c = null;
        String cfName = lRes.getString(2131689684);
        boolean configTableFound = hasConfigTable(this.context, dbHelper);
        // These two locals hold 2 and 1. They are used as plain numbers in the seed values and
        // column defaults below.
        Integer MAXTICKERS2 = 2;
        Integer MAXPARAM2 = 1;
        // If the table exists but is empty, hasConfigTable reports false, this CREATE fails, and
        // created stays false, so no defaults are written.
        if (!configTableFound) {
            // The name column is the primary key, so each name exists at most once. A repeated
            // name makes insertOrThrow throw, and because nothing in initDatabase catches it, the
            // method stops partway through.
            String DATABASE_CREATE = "CREATE TABLE " + cfName + "(" + lRes.getString(2131689812) + " TEXT PRIMARY KEY," + lRes.getString(2131689813) + " TEXT )";
            // created decides whether the config defaults are written. It turns false only when
            // the CREATE statement throws.
            boolean created = true;
            try {
                // execSQL throws if the table already exists or the statement is invalid, and the
                // catch turns that into created = false.
                dbHelper.getWritableDatabase().execSQL(DATABASE_CREATE);
            } catch (Exception e) {
                created = false;
            }
            // the default parameters are only written when the table could be created
            if (created) {
                // These three calls act on the whole database, not on this table. The other
                // creation branches repeat them, so each path that creates a table sets the same
                // version and locale.
                dbHelper.getWritableDatabase().setVersion(1);
                dbHelper.getWritableDatabase().setLocale(Locale.getDefault());
                dbHelper.getWritableDatabase().setLockingEnabled(true);
                ContentValues cv = new ContentValues();
                cv.clear();
                // Each config row follows the same steps: clear the shared ContentValues, put the
                // name from a resource, put the value, then call insertOrThrow. Clearing first
                // keeps the previous row's value from carrying over into the next insert.
                cv.put(lRes.getString(2131689812), lRes.getString(2131689636));
                // An Integer put into this TEXT column is stored as text by column affinity, e.g.
                // 5 becomes "5".
                cv.put(lRes.getString(2131689813), Integer.valueOf(lRes.getInteger(2131361813)));
                // insertOrThrow throws SQLException when a constraint fails, where insert would
                // return -1 instead. A failure at any point therefore leaves the earlier rows in
                // place and ends initDatabase with an exception.
                dbHelper.getWritableDatabase().insertOrThrow(cfName, null, cv);
                cv.clear();
                cv.put(lRes.getString(2131689812), lRes.getString(2131689635));
                cv.put(lRes.getString(2131689813), "14");
                dbHelper.getWritableDatabase().insertOrThrow(cfName, null, cv);
                cv.clear();
                cv.put(lRes.getString(2131689812), lRes.getString(2131689632));
                cv.put(lRes.getString(2131689813), "ALWAYS");
                dbHelper.getWritableDatabase().insertOrThrow(cfName, null, cv);
                cv.clear();
                // An argument of two or more characters is stored unchanged, so "de-AT" is stored
                // whole rather than cut to "de".
                String languageTmp = deviceLanguage;
                // A language shorter than two characters falls back to "en": "" and "d" both
                // become "en", while "de" stays "de". A null argument throws on length().
                if (deviceLanguage.length() < 2) {
                    languageTmp = "en";
                }
                cv.put(lRes.getString(2131689812), lRes.getString(2131689633));
                cv.put(lRes.getString(2131689813), languageTmp);
                dbHelper.getWritableDatabase().insertOrThrow(cfName, null, cv);
                cv.clear();
                cv.put(lRes.getString(2131689812), lRes.getString(2131689637));
                cv.put(lRes.getString(2131689813), "From/Von/Od Android App");
                dbHelper.getWritableDatabase().insertOrThrow(cfName, null, cv);
                cv.clear();
                cv.put(lRes.getString(2131689812), lRes.getString(2131689629));
                // The + "" turns the integer resource into its decimal text, e.g. 3 becomes "3",
                // before it goes into the TEXT value column.
                cv.put(lRes.getString(2131689813), lRes.getInteger(2131361800) + "");
                dbHelper.getWritableDatabase().insertOrThrow(cfName, null, cv);
                cv.clear();
                cv.put(lRes.getString(2131689812), lRes.getString(2131689634));
                cv.put(lRes.getString(2131689813), "-1");
                dbHelper.getWritableDatabase().insertOrThrow(cfName, null, cv);
                cv.clear();
                cv.put(lRes.getString(2131689812), lRes.getString(2131689630));
                // Empty strings are stored as real values, so getParamValue returns "" for these
                // names and not null.
                cv.put(lRes.getString(2131689813), "");
                dbHelper.getWritableDatabase().insertOrThrow(cfName, null, cv);
                cv.clear();
                cv.put(lRes.getString(2131689812), lRes.getString(2131689631));
                cv.put(lRes.getString(2131689813), "");
                dbHelper.getWritableDatabase().insertOrThrow(cfName, null, cv);
                cv.clear();
                cv.put(lRes.getString(2131689812), lRes.getString(2131689638));
                // This flag records connectivity once, at creation time. Nothing in this method
                // updates it afterwards.
                if (NetworkUtils.isWifiConnected(this.context) || NetworkUtils.isMobileConnected(this.context)) {
                    cv.put(lRes.getString(2131689813), "Y");
                } else {
                    cv.put(lRes.getString(2131689813), "N");
                }
                dbHelper.getWritableDatabase().insertOrThrow(cfName, null, cv);
                // The instance is created and discarded with no call on it, so only its
                // constructor runs at this point.
                new DefaultsInitializer();
                // The path is built exactly as in migrateStorageDir, so a later migration finds
                // the old and new values equal and moves nothing.
                String dir = ContextCompat.getExternalFilesDirs(this.context, null)[0] + File.separator + this.context.getString(2131689592);
                cv.clear();
                cv.put(lRes.getString(2131689812), lRes.getString(2131689628));
                cv.put(lRes.getString(2131689813), dir);
                // The path row is inserted before the directory is created, so the stored value
                // does not depend on whether mkdirs succeeds.
                dbHelper.getWritableDatabase().insertOrThrow(cfName, null, cv);
                File fd = new File(dir);
                // The mkdirs result is ignored, so the path is stored even when the directory
                // could not be made.
                if (!fd.isDirectory()) {
                    try {
                        // mkdirs also creates any missing parent folders, and it returns false
                        // rather than throwing when it fails. The catch only covers unchecked
                        // exceptions such as SecurityException.
                        fd.mkdirs();
                    } catch (Exception e) {
                    }
                }
                cv.clear();
                cv.put(lRes.getString(2131689812), lRes.getString(2131689577));
                cv.put(lRes.getString(2131689813), "");
                dbHelper.getWritableDatabase().insertOrThrow(cfName, null, cv);
                cv.clear();
                cv.put(lRes.getString(2131689812), lRes.getString(2131689578));
                cv.put(lRes.getString(2131689813), "");
                dbHelper.getWritableDatabase().insertOrThrow(cfName, null, cv);
                cv.clear();
                cv.put(lRes.getString(2131689812), lRes.getString(2131689579));
                // Numeric-looking seeds such as "5" and "15000" are put as strings. Because the
                // column is TEXT, they are stored and read back as text.
                cv.put(lRes.getString(2131689813), "5");
                dbHelper.getWritableDatabase().insertOrThrow(cfName, null, cv);
                cv.clear();
                cv.put(lRes.getString(2131689812), lRes.getString(2131689565));
                cv.put(lRes.getString(2131689813), "15000");
                dbHelper.getWritableDatabase().insertOrThrow(cfName, null, cv);
                cv.clear();
                cv.put(lRes.getString(2131689812), lRes.getString(2131689639));
                cv.put(lRes.getString(2131689813), lRes.getInteger(2131361809) + "");
                dbHelper.getWritableDatabase().insertOrThrow(cfName, null, cv);
                cv.clear();
                cv.put(lRes.getString(2131689812), lRes.getString(2131689575));
                // These values are copied from other string resources when the table is created. A
                // later change to those resources does not update rows that are already stored.
                cv.put(lRes.getString(2131689813), lRes.getString(2131689725));
                dbHelper.getWritableDatabase().insertOrThrow(cfName, null, cv);
                cv.clear();
                cv.put(lRes.getString(2131689812), lRes.getString(2131689573));
                cv.put(lRes.getString(2131689813), lRes.getString(2131689723));
                dbHelper.getWritableDatabase().insertOrThrow(cfName, null, cv);
                cv.clear();
                cv.put(lRes.getString(2131689812), lRes.getString(2131689574));
                cv.put(lRes.getString(2131689813), lRes.getString(2131689724));
                dbHelper.getWritableDatabase().insertOrThrow(cfName, null, cv);
                cv.clear();
                cv.put(lRes.getString(2131689812), lRes.getString(2131689564));
                cv.put(lRes.getString(2131689813), "0");
                dbHelper.getWritableDatabase().insertOrThrow(cfName, null, cv);
                cv.clear();
                cv.put(lRes.getString(2131689812), lRes.getString(2131689569));
                cv.put(lRes.getString(2131689813), "-1");
                dbHelper.getWritableDatabase().insertOrThrow(cfName, null, cv);
                cv.clear();
                cv.put(lRes.getString(2131689812), lRes.getString(2131689570));
                cv.put(lRes.getString(2131689813), "-1");
                dbHelper.getWritableDatabase().insertOrThrow(cfName, null, cv);
                // Currency.getInstance works from the locale's country. For a locale without a
                // supported ISO 3166 country it throws, and the symbol stays empty. If the
                // resource list already contains the symbol (compared case-insensitively; an
                // empty symbol always counts as contained), the list is kept as it is. Otherwise
                // the symbol goes in front. With symbol "€", "USD, GBP" becomes "€, USD, GBP",
                // while "€, USD" stays unchanged.
                String tmp = "";
                try {
                    // getConfiguration().locale is the resources' locale. It may differ from
                    // Locale.getDefault, which is used for setLocale above.
                    tmp = Currency.getInstance(this.context.getResources().getConfiguration().locale).getSymbol();
                } catch (IllegalArgumentException e) {
                }
                // toUpperCase uses the default locale. For a symbol such as "$" the case change
                // does nothing, and only the substring test decides the result.
                if (!lRes.getString(2131690524).toUpperCase().contains(tmp.toUpperCase())) {
                    tmp = tmp + ", " + lRes.getString(2131690524);
                } else {
                    tmp = lRes.getString(2131690524);
                }
                cv.clear();
                cv.put(lRes.getString(2131689812), lRes.getString(2131689576));
                cv.put(lRes.getString(2131689813), tmp);
                dbHelper.getWritableDatabase().insertOrThrow(cfName, null, cv);
                cv.clear();
                cv.put(lRes.getString(2131689812), lRes.getString(2131689572));
                cv.put(lRes.getString(2131689813), lRes.getString(2131689721));
                dbHelper.getWritableDatabase().insertOrThrow(cfName, null, cv);
                cv.clear();
                cv.put(lRes.getString(2131689812), lRes.getString(2131689571));
                cv.put(lRes.getString(2131689813), lRes.getString(2131689720));
                dbHelper.getWritableDatabase().insertOrThrow(cfName, null, cv);
                cv.clear();
                cv.put(lRes.getString(2131689812), lRes.getString(2131689567));
                cv.put(lRes.getString(2131689813), "0");
                dbHelper.getWritableDatabase().insertOrThrow(cfName, null, cv);
                cv.clear();
                cv.put(lRes.getString(2131689812), lRes.getString(2131689566));
                cv.put(lRes.getString(2131689813), "0");
                dbHelper.getWritableDatabase().insertOrThrow(cfName, null, cv);
                cv.clear();
                cv.put(lRes.getString(2131689812), lRes.getString(2131689584));
                cv.put(lRes.getString(2131689813), "");
                dbHelper.getWritableDatabase().insertOrThrow(cfName, null, cv);
                cv.clear();
                cv.put(lRes.getString(2131689812), lRes.getString(2131689580));
                cv.put(lRes.getString(2131689813), "");
                dbHelper.getWritableDatabase().insertOrThrow(cfName, null, cv);
                cv.clear();
                cv.put(lRes.getString(2131689812), lRes.getString(2131689585));
                cv.put(lRes.getString(2131689813), "");
                dbHelper.getWritableDatabase().insertOrThrow(cfName, null, cv);
                cv.clear();
                cv.put(lRes.getString(2131689812), lRes.getString(2131689581));
                cv.put(lRes.getString(2131689813), "");
                dbHelper.getWritableDatabase().insertOrThrow(cfName, null, cv);
                cv.clear();
                cv.put(lRes.getString(2131689812), lRes.getString(2131689582));
                cv.put(lRes.getString(2131689813), "0");
                dbHelper.getWritableDatabase().insertOrThrow(cfName, null, cv);
                cv.clear();
                cv.put(lRes.getString(2131689812), lRes.getString(2131689583));
                cv.put(lRes.getString(2131689813), "0");
                dbHelper.getWritableDatabase().insertOrThrow(cfName, null, cv);
                cv.clear();
                cv.put(lRes.getString(2131689812), lRes.getString(2131689589));
                cv.put(lRes.getString(2131689813), "");
                dbHelper.getWritableDatabase().insertOrThrow(cfName, null, cv);
                cv.clear();
                cv.put(lRes.getString(2131689812), lRes.getString(2131689588));
                cv.put(lRes.getString(2131689813), "");
                dbHelper.getWritableDatabase().insertOrThrow(cfName, null, cv);
                cv.clear();
                cv.put(lRes.getString(2131689812), lRes.getString(2131689587));
                cv.put(lRes.getString(2131689813), "");
                dbHelper.getWritableDatabase().insertOrThrow(cfName, null, cv);
                cv.clear();
                cv.put(lRes.getString(2131689812), lRes.getString(2131689586));
                cv.put(lRes.getString(2131689813), lRes.getString(2131690771));
                dbHelper.getWritableDatabase().insertOrThrow(cfName, null, cv);
                cv.clear();
                cv.put(lRes.getString(2131689812), lRes.getString(2131689591));
                cv.put(lRes.getString(2131689813), "0");
                dbHelper.getWritableDatabase().insertOrThrow(cfName, null, cv);
                cv.clear();
                cv.put(lRes.getString(2131689812), lRes.getString(2131689590));
                cv.put(lRes.getString(2131689813), "0");
                // This is the last config row. From here on, the config table plays no part except
                // through getParamValue when the currency token is read for the entry seeds.
                dbHelper.getWritableDatabase().insertOrThrow(cfName, null, cv);
            }
        }
        // PARAMID gets ids only when the table just above is created in this same call. If that
        // table already existed, every slot stays 0, and the contact and entry seeds below then
        // store 0 as their reference. The same holds for ROWID, GRIDID, MODULEID and the
        // MODCONTACTID values. Each id array is only meaningful for tables created in the current
        // run.
        long[] PARAMID = new long[20];
        // The rows of the next table get their ids stored in PARAMID, so the contact and entry
        // seeds can point at them.
        String servantsTable = lRes.getString(2131689690);
        boolean bTableFound = false;
        try {
            // Every table below is probed with a LIMIT 1 query. An exception is taken to mean the
            // table is missing, and only then is the table created and seeded. Existing tables and
            // their rows are left alone, so a repeated call adds no duplicate seed rows.
            c = dbHelper.getWritableDatabase().query(servantsTable, allColumns, "", new String[0], "", "", "", "1");
            // bTableFound starts false, so the catch here needs no assignment. Every later probe
            // sets the variable in both branches, because by then it may already be true.
            bTableFound = true;
        } catch (Exception e) {
        }
        if (!bTableFound) {
            // Column defaults such as -1, '' and 0 fill any column a seed row leaves out. The two
            // DATETIME columns are NOT NULL with default 0, so inserts that omit them still
            // succeed.
            String DATABASE_CREATE = "CREATE TABLE " + servantsTable + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," + lRes.getString(2131689910) + " INTEGER DEFAULT -1," + lRes.getString(2131689908) + " TEXT DEFAULT ''," + lRes.getString(2131689911) + " TEXT DEFAULT ''," + lRes.getString(2131689912) + " TEXT DEFAULT ''," + lRes.getString(2131689906) + " TEXT DEFAULT ''," + lRes.getString(2131689909) + " TEXT DEFAULT ''," + lRes.getString(2131689907) + " INTEGER DEFAULT 0," + lRes.getString(2131689904) + " INTEGER DEFAULT 1," + lRes.getString(2131689905) + " INTEGER," + lRes.getString(2131689821) + " INTEGER DEFAULT -1," + lRes.getString(2131689860) + " INTEGER DEFAULT -1," + lRes.getString(2131689856) + " DATETIME NOT NULL DEFAULT 0," + lRes.getString(2131689859) + " DATETIME NOT NULL DEFAULT 0," + lRes.getString(2131689857) + " INTEGER DEFAULT 0," + lRes.getString(2131689858) + " INTEGER DEFAULT 0 )";
            try {
                // A failed CREATE is swallowed here, but the inserts below still run.
                // insertOrThrow then throws out of initDatabase, because nothing around it
                // catches.
                dbHelper.getWritableDatabase().execSQL(DATABASE_CREATE);
            } catch (Exception e) {
            }
            // setVersion writes SQLite's user_version. SQLiteOpenHelper compares that number with
            // its own version on the next open to choose between onCreate and onUpgrade.
            dbHelper.getWritableDatabase().setVersion(1);
            dbHelper.getWritableDatabase().setLocale(Locale.getDefault());
            dbHelper.getWritableDatabase().setLockingEnabled(true);
            // Fifteen rows follow. Each puts one resource text into two columns, a number from an
            // integer resource into a third, and ColorMapper.COLORS[k + 1] for the row whose id
            // goes into PARAMID[k].
            ContentValues cv2 = new ContentValues();
            cv2.clear();
            cv2.put(lRes.getString(2131689908), lRes.getString(2131689964));
            cv2.put(lRes.getString(2131689909), lRes.getString(2131689964));
            cv2.put(lRes.getString(2131689905), Integer.valueOf(lRes.getInteger(2131361823)));
            // COLORS is read at indexes 1 through 15, so it must hold at least 16 entries.
            cv2.put(lRes.getString(2131689821), Integer.valueOf(ColorMapper.COLORS[1]));
            // insertOrThrow returns the new rowid. With INTEGER PRIMARY KEY AUTOINCREMENT that
            // rowid is the row's _id, which is what the later seeds store.
            PARAMID[0] = dbHelper.getWritableDatabase().insertOrThrow(servantsTable, null, cv2);
            cv2.clear();
            cv2.put(lRes.getString(2131689908), lRes.getString(2131689965));
            cv2.put(lRes.getString(2131689909), lRes.getString(2131689965));
            // Only the second row sets this column to 1. All other rows keep the default 0.
            cv2.put(lRes.getString(2131689907), MAXPARAM2);
            cv2.put(lRes.getString(2131689905), Integer.valueOf(lRes.getInteger(2131361824)));
            cv2.put(lRes.getString(2131689821), Integer.valueOf(ColorMapper.COLORS[2]));
            PARAMID[1] = dbHelper.getWritableDatabase().insertOrThrow(servantsTable, null, cv2);
            cv2.clear();
            cv2.put(lRes.getString(2131689908), lRes.getString(2131689966));
            cv2.put(lRes.getString(2131689909), lRes.getString(2131689966));
            cv2.put(lRes.getString(2131689905), Integer.valueOf(lRes.getInteger(2131361825)));
            cv2.put(lRes.getString(2131689821), Integer.valueOf(ColorMapper.COLORS[3]));
            PARAMID[2] = dbHelper.getWritableDatabase().insertOrThrow(servantsTable, null, cv2);
            cv2.clear();
            cv2.put(lRes.getString(2131689908), lRes.getString(2131689967));
            cv2.put(lRes.getString(2131689909), lRes.getString(2131689967));
            cv2.put(lRes.getString(2131689905), Integer.valueOf(lRes.getInteger(2131361826)));
            cv2.put(lRes.getString(2131689821), Integer.valueOf(ColorMapper.COLORS[4]));
            PARAMID[3] = dbHelper.getWritableDatabase().insertOrThrow(servantsTable, null, cv2);
            cv2.clear();
            cv2.put(lRes.getString(2131689908), lRes.getString(2131689968));
            cv2.put(lRes.getString(2131689909), lRes.getString(2131689968));
            cv2.put(lRes.getString(2131689905), Integer.valueOf(lRes.getInteger(2131361827)));
            cv2.put(lRes.getString(2131689821), Integer.valueOf(ColorMapper.COLORS[5]));
            PARAMID[4] = dbHelper.getWritableDatabase().insertOrThrow(servantsTable, null, cv2);
            cv2.clear();
            cv2.put(lRes.getString(2131689908), lRes.getString(2131689969));
            cv2.put(lRes.getString(2131689909), lRes.getString(2131689969));
            cv2.put(lRes.getString(2131689905), Integer.valueOf(lRes.getInteger(2131361828)));
            cv2.put(lRes.getString(2131689821), Integer.valueOf(ColorMapper.COLORS[6]));
            PARAMID[5] = dbHelper.getWritableDatabase().insertOrThrow(servantsTable, null, cv2);
            cv2.clear();
            cv2.put(lRes.getString(2131689908), lRes.getString(2131689970));
            cv2.put(lRes.getString(2131689909), lRes.getString(2131689970));
            cv2.put(lRes.getString(2131689905), Integer.valueOf(lRes.getInteger(2131361829)));
            cv2.put(lRes.getString(2131689821), Integer.valueOf(ColorMapper.COLORS[7]));
            PARAMID[6] = dbHelper.getWritableDatabase().insertOrThrow(servantsTable, null, cv2);
            cv2.clear();
            cv2.put(lRes.getString(2131689908), lRes.getString(2131689971));
            cv2.put(lRes.getString(2131689909), lRes.getString(2131689971));
            cv2.put(lRes.getString(2131689905), Integer.valueOf(lRes.getInteger(2131361830)));
            cv2.put(lRes.getString(2131689821), Integer.valueOf(ColorMapper.COLORS[8]));
            PARAMID[7] = dbHelper.getWritableDatabase().insertOrThrow(servantsTable, null, cv2);
            cv2.clear();
            cv2.put(lRes.getString(2131689908), lRes.getString(2131689972));
            cv2.put(lRes.getString(2131689909), lRes.getString(2131689972));
            cv2.put(lRes.getString(2131689905), Integer.valueOf(lRes.getInteger(2131361831)));
            cv2.put(lRes.getString(2131689821), Integer.valueOf(ColorMapper.COLORS[9]));
            PARAMID[8] = dbHelper.getWritableDatabase().insertOrThrow(servantsTable, null, cv2);
            cv2.clear();
            cv2.put(lRes.getString(2131689908), lRes.getString(2131689958));
            cv2.put(lRes.getString(2131689909), lRes.getString(2131689958));
            cv2.put(lRes.getString(2131689905), Integer.valueOf(lRes.getInteger(2131361817)));
            cv2.put(lRes.getString(2131689821), Integer.valueOf(ColorMapper.COLORS[10]));
            PARAMID[9] = dbHelper.getWritableDatabase().insertOrThrow(servantsTable, null, cv2);
            cv2.clear();
            cv2.put(lRes.getString(2131689908), lRes.getString(2131689959));
            cv2.put(lRes.getString(2131689909), lRes.getString(2131689959));
            cv2.put(lRes.getString(2131689905), Integer.valueOf(lRes.getInteger(2131361818)));
            cv2.put(lRes.getString(2131689821), Integer.valueOf(ColorMapper.COLORS[11]));
            PARAMID[10] = dbHelper.getWritableDatabase().insertOrThrow(servantsTable, null, cv2);
            cv2.clear();
            cv2.put(lRes.getString(2131689908), lRes.getString(2131689960));
            cv2.put(lRes.getString(2131689909), lRes.getString(2131689960));
            cv2.put(lRes.getString(2131689905), Integer.valueOf(lRes.getInteger(2131361819)));
            cv2.put(lRes.getString(2131689821), Integer.valueOf(ColorMapper.COLORS[12]));
            PARAMID[11] = dbHelper.getWritableDatabase().insertOrThrow(servantsTable, null, cv2);
            cv2.clear();
            cv2.put(lRes.getString(2131689908), lRes.getString(2131689961));
            cv2.put(lRes.getString(2131689909), lRes.getString(2131689961));
            cv2.put(lRes.getString(2131689905), Integer.valueOf(lRes.getInteger(2131361820)));
            cv2.put(lRes.getString(2131689821), Integer.valueOf(ColorMapper.COLORS[13]));
            PARAMID[12] = dbHelper.getWritableDatabase().insertOrThrow(servantsTable, null, cv2);
            cv2.clear();
            cv2.put(lRes.getString(2131689908), lRes.getString(2131689962));
            cv2.put(lRes.getString(2131689909), lRes.getString(2131689962));
            cv2.put(lRes.getString(2131689905), Integer.valueOf(lRes.getInteger(2131361821)));
            cv2.put(lRes.getString(2131689821), Integer.valueOf(ColorMapper.COLORS[14]));
            PARAMID[13] = dbHelper.getWritableDatabase().insertOrThrow(servantsTable, null, cv2);
            cv2.clear();
            cv2.put(lRes.getString(2131689908), lRes.getString(2131689963));
            cv2.put(lRes.getString(2131689909), lRes.getString(2131689963));
            cv2.put(lRes.getString(2131689905), Integer.valueOf(lRes.getInteger(2131361822)));
            cv2.put(lRes.getString(2131689821), Integer.valueOf(ColorMapper.COLORS[15]));
            // PARAMID[15..19] are never assigned and stay 0.
            PARAMID[14] = dbHelper.getWritableDatabase().insertOrThrow(servantsTable, null, cv2);
        }
        long[] ROWID = new long[20];
        String rowTable = lRes.getString(2131689688);
        try {
            // c is closed before each reassignment, so the previous probe's cursor is released
            // before the next query.
            if (c != null) c.close();
            // This probe passes whereClauseStr and whereArgs, which hold the same empty values the
            // other probes write inline.
            c = dbHelper.getWritableDatabase().query(rowTable, allColumns, whereClauseStr, whereArgs, "", "", "", "1");
            bTableFound = true;
        } catch (Exception e) {
            bTableFound = false;
        }
        if (!bTableFound) {
            // Omitted columns take these defaults: the order column gets 1, another column gets 0,
            // and several get -1. The color column gets -460552 unless a seed row sets it, as the
            // second and third groups do.
            String DATABASE_CREATE = "CREATE TABLE " + rowTable + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," + lRes.getString(2131689871) + " TEXT," + lRes.getString(2131689870) + " TEXT," + lRes.getString(2131689868) + " INTEGER," + lRes.getString(2131689863) + " INTEGER," + lRes.getString(2131689866) + " INTEGER," + lRes.getString(2131689869) + " INTEGER DEFAULT 1," + lRes.getString(2131689864) + " INTEGER DEFAULT 0," + lRes.getString(2131689865) + " INTEGER DEFAULT -1," + lRes.getString(2131689872) + " INTEGER DEFAULT -460552," + lRes.getString(2131689867) + " INTEGER DEFAULT 0," + lRes.getString(2131689860) + " INTEGER DEFAULT -1 )";
            try {
                dbHelper.getWritableDatabase().execSQL(DATABASE_CREATE);
            } catch (Exception e) {
            }
            dbHelper.getWritableDatabase().setVersion(1);
            dbHelper.getWritableDatabase().setLocale(Locale.getDefault());
            dbHelper.getWritableDatabase().setLockingEnabled(true);
            ContentValues cv = new ContentValues();
            // CUR_IX counts only non-header rows, so ROWID skips the first row of each group. The
            // three groups have 4, 4 and 5 rows, which leaves 3 + 3 + 4 ids in ROWID[0..9].
            // ROWID[10..19] stay 0.
            int CUR_IX = 0;
            int CUR_PARAM_ORDER = 0;
            while (CUR_PARAM_ORDER < 4) {
                cv.clear();
                cv.put(lRes.getString(2131689863), MAXPARAM2);
                // The order column runs 10..13 here, then 20..23 and 30..34 in the next two
                // groups, so each group sorts as one block.
                cv.put(lRes.getString(2131689869), Integer.valueOf(CUR_PARAM_ORDER + 10));
                // Order 0 is the group's header row. Its insert id is not kept in ROWID.
                if (CUR_PARAM_ORDER == 0) {
                    cv.put(lRes.getString(2131689867), MAXPARAM2);
                    cv.put(lRes.getString(2131689871), lRes.getString(2131690349));
                    cv.put(lRes.getString(2131689870), lRes.getString(2131690346) + " 1");
                    // The header takes the group base 100 in this column, and each plain row adds
                    // its order to the same base, so the group covers 100 to 103.
                    cv.put(lRes.getString(2131689866), Integer.valueOf(CUR_PARAM_ORDER + 100));
                    dbHelper.getWritableDatabase().insertOrThrow(rowTable, null, cv);
                } else {
                    // Rows 1..3 are named "101", "102" and "103". The label puts the 1-based
                    // position first, so order 2 gives "3" + resource text + " 102".
                    cv.put(lRes.getString(2131689871), (CUR_PARAM_ORDER + 100) + "");
                    cv.put(lRes.getString(2131689870), (CUR_PARAM_ORDER + 1) + lRes.getString(2131689727) + " " + (CUR_PARAM_ORDER + 100));
                    // Only the plain rows of the first group set these two columns, to 0 and to
                    // 50. The other groups leave them at the table defaults.
                    cv.put(lRes.getString(2131689868), 0);
                    cv.put(lRes.getString(2131689866), Integer.valueOf(CUR_PARAM_ORDER + 100));
                    cv.put(lRes.getString(2131689864), 50);
                    ROWID[CUR_IX] = dbHelper.getWritableDatabase().insertOrThrow(rowTable, null, cv);
                    CUR_IX++;
                }
                CUR_PARAM_ORDER++;
            }
            // CUR_IX is 3 when this loop starts, so its three plain rows fill ROWID[3..5].
            int CUR_PARAM_ORDER2 = 0;
            while (CUR_PARAM_ORDER2 < 4) {
                cv.clear();
                // The literal 1 here is the same value that MAXPARAM2 supplies in the first group.
                cv.put(lRes.getString(2131689863), 1);
                cv.put(lRes.getString(2131689869), Integer.valueOf(CUR_PARAM_ORDER2 + 20));
                if (CUR_PARAM_ORDER2 == 0) {
                    cv.put(lRes.getString(2131689867), 1);
                    cv.put(lRes.getString(2131689871), lRes.getString(2131690114));
                    cv.put(lRes.getString(2131689870), lRes.getString(2131690346) + " 2");
                    cv.put(lRes.getString(2131689866), Integer.valueOf(CUR_PARAM_ORDER2 + 200));
                    dbHelper.getWritableDatabase().insertOrThrow(rowTable, null, cv);
                } else {
                    // The suffix is order minus 2, so rows 1..3 get -1, 0 and 1 appended, e.g.
                    // resource text + "-1".
                    cv.put(lRes.getString(2131689871), lRes.getString(2131689663) + (CUR_PARAM_ORDER2 - 2));
                    cv.put(lRes.getString(2131689870), (CUR_PARAM_ORDER2 - 2) + lRes.getString(2131689726) + " " + (CUR_PARAM_ORDER2 - 2));
                    // These color columns are named through this.context.getString rather than
                    // lRes, and both read the same resources.
                    cv.put(this.context.getString(2131689865), Integer.valueOf(-16760197));
                    // Color.WHITE is the int -1, and that number is what the INTEGER column
                    // stores.
                    cv.put(this.context.getString(2131689872), Integer.valueOf(Color.WHITE));
                    ROWID[CUR_IX] = dbHelper.getWritableDatabase().insertOrThrow(rowTable, null, cv);
                    CUR_IX++;
                }
                CUR_PARAM_ORDER2++;
            }
            // CUR_IX is 6 when this loop starts, so its four plain rows fill ROWID[6..9].
            int CUR_PARAM_ORDER3 = 0;
            while (CUR_PARAM_ORDER3 < 5) {
                cv.clear();
                cv.put(lRes.getString(2131689863), 1);
                cv.put(lRes.getString(2131689869), Integer.valueOf(CUR_PARAM_ORDER3 + 30));
                if (CUR_PARAM_ORDER3 == 0) {
                    cv.put(lRes.getString(2131689867), 1);
                    cv.put(lRes.getString(2131689871), lRes.getString(2131690100));
                    cv.put(lRes.getString(2131689870), lRes.getString(2131690346) + " 3");
                    cv.put(lRes.getString(2131689866), Integer.valueOf(CUR_PARAM_ORDER3 + 300));
                    dbHelper.getWritableDatabase().insertOrThrow(rowTable, null, cv);
                } else {
                    if (CUR_PARAM_ORDER3 == 1) {
                        // Only order 1 takes this branch. 1 - 8 appends -7.
                        cv.put(lRes.getString(2131689871), lRes.getString(2131689759) + (CUR_PARAM_ORDER3 - 8));
                        // The label uses the same offset as the name, so both end in -7.
                        cv.put(lRes.getString(2131689870), lRes.getString(2131689758) + " " + (CUR_PARAM_ORDER3 - 8));
                        cv.put(this.context.getString(2131689865), Integer.valueOf(-10065664));
                        cv.put(this.context.getString(2131689872), Integer.valueOf(Color.WHITE));
                    } else {
                        // Orders 2..4 append 2-5, 3-5 and 4-5, which are -3, -2 and -1.
                        cv.put(lRes.getString(2131689871), lRes.getString(2131689719) + (CUR_PARAM_ORDER3 - 5));
                        cv.put(lRes.getString(2131689870), lRes.getString(2131689718) + " " + (CUR_PARAM_ORDER3 - 5));
                        cv.put(this.context.getString(2131689865), Integer.valueOf(-10813412));
                        cv.put(this.context.getString(2131689872), Integer.valueOf(Color.WHITE));
                    }
                    ROWID[CUR_IX] = dbHelper.getWritableDatabase().insertOrThrow(rowTable, null, cv);
                    CUR_IX++;
                }
                CUR_PARAM_ORDER3++;
            }
        }
        String gridTable = lRes.getString(2131689689);
        long[][] GRIDID = new long[20][];
        // Each inner array is allocated here, so a slot that is never filled reads as 0 rather
        // than throwing NullPointerException.
        for (int i = 0; i < 20; i++) {
            GRIDID[i] = new long[10];
        }
        try {
            if (c != null) c.close();
            c = dbHelper.getWritableDatabase().query(gridTable, allColumns, "", new String[0], "", "", "", "1");
            bTableFound = true;
        } catch (Exception e) {
            bTableFound = false;
        }
        if (!bTableFound) {
            // The tab inside the SQL string is ordinary whitespace to SQLite. The offset column is
            // REAL with default 0.0, the link column defaults to -1 and the last column to -9997.
            String DATABASE_CREATE = "CREATE TABLE " + gridTable + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," + lRes.getString(2131689887) + " TEXT    DEFAULT ''," + lRes.getString(2131689888) + " REAL \tDEFAULT  0.0," + lRes.getString(2131689889) + " INTEGER DEFAULT  -1," + lRes.getString(2131689886) + " INTEGER DEFAULT -9997 )";
            try {
                dbHelper.getWritableDatabase().execSQL(DATABASE_CREATE);
            } catch (Exception e) {
            }
            dbHelper.getWritableDatabase().setVersion(1);
            dbHelper.getWritableDatabase().setLocale(Locale.getDefault());
            ContentValues cv = new ContentValues();
            // The two arrays are read in parallel, so name j and offset j come from the same
            // index. Both must keep four entries in the same order, to match MAXGRIDIXMODNAME.
            Integer MAXGRIDIXMODNAME = 4;
            int[] iGRIDMODNAME = {2131689994, 2131689996, 2131689998, 2131690000};
            int[] iGRIDMODOFFSET = {2131689995, 2131689997, 2131689999, 2131690001};
            // This writes 20 × 4 = 80 rows. Each row's link column gets ROWID[i], which is 0 for
            // i from 10 to 19, and for every i when the row table already existed. Only
            // GRIDID[i][0..3] receive ids; the other six slots per row stay 0.
            for (int i = 0; i < 20; i++) {
                for (int j = 0; j < MAXGRIDIXMODNAME.intValue(); j++) {
                    cv.clear();
                    cv.put(lRes.getString(2131689887), lRes.getString(iGRIDMODNAME[j]));
                    // The offset comes from a string resource and goes into a REAL column.
                    // SQLite's REAL affinity stores numeric text as a floating-point value, e.g.
                    // "2" becomes 2.0.
                    cv.put(lRes.getString(2131689888), lRes.getString(iGRIDMODOFFSET[j]));
                    // Rows linked to the first three ROWID entries get -9996. All others keep the
                    // column default -9997.
                    if (i < 3) {
                        cv.put(lRes.getString(2131689886), Integer.valueOf(-9996));
                    }
                    // Every seeded row sets the link column explicitly, so its -1 default never
                    // applies to these rows, even when the value written is 0.
                    cv.put(lRes.getString(2131689889), Long.valueOf(ROWID[i]));
                    // GRIDID[i][j] is the id of the j-th grid row linked to ROWID[i]. The entry
                    // seeds later read it by those two indexes.
                    GRIDID[i][j] = dbHelper.getWritableDatabase().insertOrThrow(gridTable, null, cv);
                }
            }
        }
        long[] MODULEID = new long[17];
        String moduleTable = lRes.getString(2131689691);
        try {
            if (c != null) c.close();
            c = dbHelper.getWritableDatabase().query(moduleTable, allColumns, whereClauseStr, whereArgs, "", "", "", "1");
            bTableFound = true;
        } catch (Exception e) {
            bTableFound = false;
        }
        if (!bTableFound) {
            // One default is built from MAXPARAM2, so the SQL reads "DEFAULT  1" for that column.
            String DATABASE_CREATE = "CREATE TABLE " + moduleTable + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," + lRes.getString(2131689919) + " TEXT    DEFAULT ''," + lRes.getString(2131689920) + " TEXT    DEFAULT ''," + lRes.getString(2131689918) + " INTEGER DEFAULT  0," + lRes.getString(2131689917) + " INTEGER DEFAULT  " + MAXPARAM2 + "," + lRes.getString(2131689915) + " INTEGER DEFAULT -9999," + lRes.getString(2131689921) + " REAL DEFAULT 0.0," + lRes.getString(2131689914) + " INTEGER DEFAULT -9995," + lRes.getString(2131689916) + " INTEGER DEFAULT 0)";
            try {
                dbHelper.getWritableDatabase().execSQL(DATABASE_CREATE);
            } catch (Exception e) {
            }
            dbHelper.getWritableDatabase().setVersion(1);
            dbHelper.getWritableDatabase().setLocale(Locale.getDefault());
            ContentValues cv = new ContentValues();
            // The four arrays are read in parallel by index i, giving each module a name, a text
            // value, a number parsed from text and a type code.
            int[] iMDNAME = {2131690044, 2131690048, 2131690008, 2131690012};
            int[] iMDVAL = {2131690043, 2131690047, 2131690007, 2131690011};
            int[] iMDDBL = {2131690045, 2131690049, 2131690009, 2131690013};
            int[] iMDTYPE = {-9997, -9997, -9996, -9999};
            // Four modules are seeded. Only the first gets 1 in this column, and MODULEID[4..16]
            // stay 0.
            for (int i = 0; i < 4; i++) {
                cv.clear();
                cv.put(lRes.getString(2131689919), lRes.getString(iMDNAME[i]));
                cv.put(lRes.getString(2131689920), lRes.getString(iMDVAL[i]));
                if (i == 0) {
                    cv.put(lRes.getString(2131689918), 1);
                } else {
                    cv.put(lRes.getString(2131689918), 0);
                }
                // parseDouble throws NumberFormatException if the resource text is not a number.
                // Nothing here catches it.
                cv.put(lRes.getString(2131689921), Double.valueOf(Double.parseDouble(lRes.getString(iMDDBL[i]))));
                // iMDTYPE supplies -9997, -9997, -9996 and -9999. The last one equals the column
                // default, so only the first three modules differ from it.
                cv.put(lRes.getString(2131689915), Integer.valueOf(iMDTYPE[i]));
                // All four modules get 50 in this column, in place of its default 0.
                cv.put(lRes.getString(2131689916), 50);
                MODULEID[i] = dbHelper.getWritableDatabase().insertOrThrow(moduleTable, null, cv);
            }
        }
        // These stay 0 unless the contacts table is created in this same call. The entry and
        // message seeds store them as references either way.
        long MODCONTACTID5 = 0;
        long MODCONTACTID4 = 0;
        long MODCONTACTID3 = 0;
        long MODCONTACTID2 = 0;
        long MODCONTACTID1 = 0;
        long MODCONTACTID0 = 0;
        String CONTACTSPARAMS = lRes.getString(2131689693);
        try {
            if (c != null) c.close();
            c = dbHelper.getWritableDatabase().query(CONTACTSPARAMS, allColumns, "", new String[0], "", "", "", "1");
            bTableFound = true;
        } catch (Exception e) {
            bTableFound = false;
        }
        if (!bTableFound) {
            // Apart from the '' default on one text column and the -1 default on the last column,
            // the columns have no default and are NULL when omitted.
            String DATABASE_CONTACTS_CREATE = "CREATE TABLE " + CONTACTSPARAMS + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," + lRes.getString(2131689941) + " INTEGER," + lRes.getString(2131689944) + " INTEGER," + lRes.getString(2131689942) + " TEXT," + lRes.getString(2131689945) + " TEXT, " + lRes.getString(2131689946) + " TEXT, " + lRes.getString(2131689940) + " TEXT," + lRes.getString(2131689939) + " TEXT DEFAULT '', " + lRes.getString(2131689943) + " TEXT," + lRes.getString(2131689860) + " INTEGER DEFAULT -1 )";
            try {
                dbHelper.getWritableDatabase().execSQL(DATABASE_CONTACTS_CREATE);
            } catch (Exception e) {
            }
            dbHelper.getWritableDatabase().setVersion(1);
            dbHelper.getWritableDatabase().setLocale(Locale.getDefault());
            dbHelper.getWritableDatabase().setLockingEnabled(true);
            ContentValues cv9 = new ContentValues();
            // Six contacts are seeded, each pointing at PARAMID[0..5] in that order.
            cv9.clear();
            cv9.put(lRes.getString(2131689941), Long.valueOf(PARAMID[0]));
            // Every contact gets -1 in this second reference column. Only the first reference
            // column varies, taking PARAMID[0..5].
            cv9.put(lRes.getString(2131689944), Integer.valueOf(-1));
            cv9.put(lRes.getString(2131689942), lRes.getString(2131689975));
            cv9.put(lRes.getString(2131689945), lRes.getString(2131689973));
            cv9.put(lRes.getString(2131689946), "+12025550101");
            cv9.put(lRes.getString(2131689940), "contact1@demo.example");
            cv9.put(lRes.getString(2131689939), lRes.getString(2131690461) + "_1");
            cv9.put(lRes.getString(2131689943), lRes.getString(2131689974));
            MODCONTACTID0 = dbHelper.getWritableDatabase().insertOrThrow(CONTACTSPARAMS, null, cv9);
            cv9.clear();
            cv9.put(lRes.getString(2131689941), Long.valueOf(PARAMID[1]));
            cv9.put(lRes.getString(2131689944), Integer.valueOf(-1));
            cv9.put(lRes.getString(2131689942), lRes.getString(2131689978));
            cv9.put(lRes.getString(2131689945), lRes.getString(2131689976));
            cv9.put(lRes.getString(2131689946), "+12025550102");
            cv9.put(lRes.getString(2131689940), "contact2@demo.example");
            cv9.put(lRes.getString(2131689939), lRes.getString(2131690461) + "_2");
            cv9.put(lRes.getString(2131689943), lRes.getString(2131689977));
            MODCONTACTID1 = dbHelper.getWritableDatabase().insertOrThrow(CONTACTSPARAMS, null, cv9);
            cv9.clear();
            cv9.put(lRes.getString(2131689941), Long.valueOf(PARAMID[2]));
            cv9.put(lRes.getString(2131689944), Integer.valueOf(-1));
            cv9.put(lRes.getString(2131689942), lRes.getString(2131689981));
            cv9.put(lRes.getString(2131689945), lRes.getString(2131689979));
            cv9.put(lRes.getString(2131689946), "+12025550103");
            cv9.put(lRes.getString(2131689940), "contact3@demo.example");
            cv9.put(lRes.getString(2131689939), lRes.getString(2131690461) + "_3");
            cv9.put(lRes.getString(2131689943), lRes.getString(2131689980));
            MODCONTACTID2 = dbHelper.getWritableDatabase().insertOrThrow(CONTACTSPARAMS, null, cv9);
            cv9.clear();
            cv9.put(lRes.getString(2131689941), Long.valueOf(PARAMID[3]));
            cv9.put(lRes.getString(2131689944), Integer.valueOf(-1));
            cv9.put(lRes.getString(2131689942), lRes.getString(2131689984));
            cv9.put(lRes.getString(2131689945), lRes.getString(2131689982));
            cv9.put(lRes.getString(2131689946), "+12025550104");
            cv9.put(lRes.getString(2131689940), "contact4@demo.example");
            cv9.put(lRes.getString(2131689939), lRes.getString(2131690461) + "_4");
            cv9.put(lRes.getString(2131689943), lRes.getString(2131689983));
            MODCONTACTID3 = dbHelper.getWritableDatabase().insertOrThrow(CONTACTSPARAMS, null, cv9);
            cv9.clear();
            cv9.put(lRes.getString(2131689941), Long.valueOf(PARAMID[4]));
            cv9.put(lRes.getString(2131689944), Integer.valueOf(-1));
            cv9.put(lRes.getString(2131689942), lRes.getString(2131689987));
            cv9.put(lRes.getString(2131689945), lRes.getString(2131689985));
            cv9.put(lRes.getString(2131689946), "+12025550105");
            cv9.put(lRes.getString(2131689940), "contact5@demo.example");
            cv9.put(lRes.getString(2131689939), lRes.getString(2131690461) + "_5");
            cv9.put(lRes.getString(2131689943), lRes.getString(2131689986));
            MODCONTACTID4 = dbHelper.getWritableDatabase().insertOrThrow(CONTACTSPARAMS, null, cv9);
            cv9.clear();
            cv9.put(lRes.getString(2131689941), Long.valueOf(PARAMID[5]));
            cv9.put(lRes.getString(2131689944), Integer.valueOf(-1));
            cv9.put(lRes.getString(2131689942), lRes.getString(2131689990));
            cv9.put(lRes.getString(2131689945), lRes.getString(2131689988));
            cv9.put(lRes.getString(2131689946), "+12025550106");
            cv9.put(lRes.getString(2131689940), "contact6@demo.example");
            cv9.put(lRes.getString(2131689939), lRes.getString(2131690461) + "_6");
            cv9.put(lRes.getString(2131689943), lRes.getString(2131689989));
            MODCONTACTID5 = dbHelper.getWritableDatabase().insertOrThrow(CONTACTSPARAMS, null, cv9);
        }
        String detailTable = lRes.getString(2131689685);
        try {
            if (c != null) c.close();
            c = dbHelper.getWritableDatabase().query(detailTable, allColumns, "", new String[0], "", "", "", "1");
            bTableFound = true;
        } catch (Exception e) {
            bTableFound = false;
        }
        if (!bTableFound) {
            // This table is created empty, and no seed rows are inserted.
            String DATABASE_CREATE = "CREATE TABLE " + detailTable + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," + lRes.getString(2131689815) + " INTEGER DEFAULT -1," + lRes.getString(2131689817) + " TEXT DEFAULT ''," + lRes.getString(2131689818) + " TEXT DEFAULT ''," + lRes.getString(2131689816) + " TEXT DEFAULT ''," + lRes.getString(2131689860) + " INTEGER DEFAULT -1 )";
            try {
                dbHelper.getWritableDatabase().execSQL(DATABASE_CREATE);
            } catch (Exception e) {
            }
        }
        String entryTable = lRes.getString(2131689687);
        try {
            if (c != null) c.close();
            c = dbHelper.getWritableDatabase().query(entryTable, allColumns, "", new String[0], "", "", "", "1");
            bTableFound = true;
        } catch (Exception e) {
            bTableFound = false;
        }
        if (!bTableFound) {
            // Values joined into DEFAULT clauses, such as the integer resource and
            // Constants.DEFAULT_VALUE, must render as numeric literals. Otherwise the CREATE fails
            // silently and the inserts below throw.
            String DATABASE_CREATE = "CREATE TABLE " + entryTable + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," + lRes.getString(2131689879) + " TEXT DEFAULT ''," + lRes.getString(2131689881) + " INTEGER," + lRes.getString(2131689875) + " INTEGER," + lRes.getString(2131689873) + " INTEGER," + lRes.getString(2131689874) + " INTEGER," + lRes.getString(2131689880) + " INTEGER DEFAULT -1," + lRes.getString(2131689877) + " INTEGER DEFAULT -1," + lRes.getString(2131689878) + " INTEGER DEFAULT " + lRes.getInteger(2131361796) + "," + lRes.getString(2131689876) + " TEXT DEFAULT ''," + lRes.getString(2131689860) + " INTEGER DEFAULT -1," + lRes.getString(2131689862) + " INTEGER DEFAULT -1," + lRes.getString(2131689861) + " INTEGER DEFAULT -1," + lRes.getString(2131689913) + " INTEGER DEFAULT -1," + lRes.getString(2131689899) + " TEXT DEFAULT '', " + lRes.getString(2131689893) + " INTEGER DEFAULT -1," + lRes.getString(2131689901) + " TEXT DEFAULT ''," + lRes.getString(2131689898) + " TEXT DEFAULT ''," + lRes.getString(2131689897) + " REAL DEFAULT 0.0," + lRes.getString(2131689896) + " REAL DEFAULT 0.0," + lRes.getString(2131689894) + " REAL DEFAULT 0.0," + lRes.getString(2131689895) + " REAL DEFAULT 0.0," + lRes.getString(2131689903) + " TEXT DEFAULT ''," + lRes.getString(2131689902) + " INTEGER DEFAULT -1," + lRes.getString(2131689900) + " INTEGER DEFAULT " + Constants.DEFAULT_VALUE + "," + lRes.getString(2131689891) + " INTEGER DEFAULT " + MAXPARAM2 + "," + lRes.getString(2131689892) + " INTEGER DEFAULT 0)";
            try {
                dbHelper.getWritableDatabase().execSQL(DATABASE_CREATE);
            } catch (Exception e) {
            }
            ContentValues cv12 = new ContentValues();
            // sdNow keeps today's date. calfdNow is moved by the add calls below, so dates read
            // from it shift while those read from sdNow do not.
            Calendar sdNow = Calendar.getInstance();
            Calendar calfdNow = Calendar.getInstance();
            // MAXPARAM2.intValue() is 1, the same version the other creation branches set.
            dbHelper.getWritableDatabase().setVersion(MAXPARAM2.intValue());
            dbHelper.getWritableDatabase().setLocale(Locale.getDefault());
            dbHelper.getWritableDatabase().setLockingEnabled(true);
            // irowIDs cycles through the six contact ids, so irowIDs[k] holds MODCONTACTID(k mod
            // 6). For example, irowIDs[2] and irowIDs[8] both hold MODCONTACTID2. Only indexes
            // 0..3 are read below.
            long[] irowIDs = new long[30];
            // The loop runs with i = 0, 6, 12 and 18 and fills indexes 0 to 23. Indexes 24 to 29
            // stay 0.
            int i = 0;
            while (i < 24) {
                irowIDs[i] = MODCONTACTID0;
                irowIDs[i + 1] = MODCONTACTID1;
                irowIDs[i + 2] = MODCONTACTID2;
                irowIDs[i + 3] = MODCONTACTID3;
                irowIDs[i + 4] = MODCONTACTID4;
                irowIDs[i + 5] = MODCONTACTID5;
                i += 6;
            }
            // Both calendars came from getInstance, so this copy keeps them on the same date and
            // leaves the time fields as they were.
            calfdNow.set(Calendar.YEAR, sdNow.get(Calendar.YEAR));
            calfdNow.set(Calendar.MONTH, sdNow.get(Calendar.MONTH));
            calfdNow.set(Calendar.DAY_OF_MONTH, sdNow.get(Calendar.DAY_OF_MONTH));
            // CURCY is the first token of the currency parameter seeded above, split on commas and
            // spaces, with one leading space added. For "€, USD", trim keeps "€, USD", the split
            // gives ["€", "", "USD"], and CURCY is " €". The parameter row must exist.
            // getParamValue returns null when it is missing, and trim() then throws. The config
            // seeding must therefore have run before this line.
            String CURCY = " " + getParamValue(this.context, this.context.getString(2131689576)).trim().split("[,\\ ]")[0];
            // The currency lookup above opened a second helper through getParamValue and closed it
            // again, while this method's helper stayed open throughout.
            cv12.clear();
            cv12.put(lRes.getString(2131689879), lRes.getString(2131690054));
            // MONTH is zero-based, so January is stored as 0 and December as 11.
            cv12.put(lRes.getString(2131689881), Integer.valueOf(sdNow.get(Calendar.YEAR)));
            cv12.put(lRes.getString(2131689875), Integer.valueOf(sdNow.get(Calendar.MONTH)));
            cv12.put(lRes.getString(2131689873), Integer.valueOf(sdNow.get(Calendar.DAY_OF_MONTH)));
            // This integer column gets 3 here, and 4, 5, 1, 6, 2 and 1 in the later entries.
            cv12.put(lRes.getString(2131689874), 3);
            // The contact list is comma-joined, e.g. "7,8" when the first two contact ids are 7
            // and 8.
            cv12.put(lRes.getString(2131689899), irowIDs[0] + "," + irowIDs[1]);
            cv12.put(lRes.getString(2131689891), MAXTICKERS2);
            cv12.put(lRes.getString(2131689892), MAXPARAM2);
            // Grid and row references are picked by index. GRIDID[0][0] is the first grid row
            // linked to ROWID[0], so the two references here point at the same row.
            cv12.put(lRes.getString(2131689902), Long.valueOf(GRIDID[0][0]));
            cv12.put(lRes.getString(2131689877), Long.valueOf(ROWID[0]));
            cv12.put(lRes.getString(2131689878), Integer.valueOf(lRes.getInteger(2131361796)));
            cv12.put(lRes.getString(2131689876), lRes.getString(2131689949));
            cv12.put(lRes.getString(2131689893), Long.valueOf(PARAMID[0]));
            cv12.put(lRes.getString(2131689898), CURCY);
            // These numeric strings go into REAL columns and are stored as numbers, so "380"
            // becomes 380.0.
            cv12.put(lRes.getString(2131689897), "380");
            cv12.put(lRes.getString(2131689894), "100");
            cv12.put(lRes.getString(2131689895), "100");
            // A module list is a comma-joined sequence of "id:n" pairs. With module ids 1 and 4,
            // the third entry would get "1:0,4:0".
            cv12.put(lRes.getString(2131689903), MODULEID[0] + ":0");
            dbHelper.getWritableDatabase().insertOrThrow(entryTable, null, cv12);
            // Adding a day rolls the month and year, so December 31 plus one day is January 1 of
            // the next year. Across the seven entries, the date offsets from today are 0, +1, 0,
            // +2, +1, 0 and 0.
            calfdNow.add(Calendar.DAY_OF_MONTH, 1);
            cv12.clear();
            cv12.put(lRes.getString(2131689879), lRes.getString(2131690056));
            cv12.put(lRes.getString(2131689881), Integer.valueOf(calfdNow.get(Calendar.YEAR)));
            cv12.put(lRes.getString(2131689875), Integer.valueOf(calfdNow.get(Calendar.MONTH)));
            cv12.put(lRes.getString(2131689873), Integer.valueOf(calfdNow.get(Calendar.DAY_OF_MONTH)));
            cv12.put(lRes.getString(2131689874), 4);
            cv12.put(lRes.getString(2131689899), irowIDs[1] + "," + irowIDs[2]);
            cv12.put(lRes.getString(2131689891), MAXTICKERS2);
            // This entry puts MAXTICKERS2, which is 2, in the column where the first entry put 1.
            cv12.put(lRes.getString(2131689892), MAXTICKERS2);
            cv12.put(lRes.getString(2131689902), Long.valueOf(GRIDID[1][0]));
            cv12.put(lRes.getString(2131689877), Long.valueOf(ROWID[1]));
            cv12.put(lRes.getString(2131689878), Integer.valueOf(lRes.getInteger(2131361796)));
            cv12.put(lRes.getString(2131689876), lRes.getString(2131689950));
            cv12.put(lRes.getString(2131689893), Long.valueOf(PARAMID[1]));
            cv12.put(lRes.getString(2131689898), CURCY);
            cv12.put(lRes.getString(2131689897), "600");
            cv12.put(lRes.getString(2131689894), "200");
            cv12.put(lRes.getString(2131689895), "100");
            dbHelper.getWritableDatabase().insertOrThrow(entryTable, null, cv12);
            cv12.clear();
            cv12.put(lRes.getString(2131689879), lRes.getString(2131690057));
            cv12.put(lRes.getString(2131689881), Integer.valueOf(sdNow.get(Calendar.YEAR)));
            cv12.put(lRes.getString(2131689875), Integer.valueOf(sdNow.get(Calendar.MONTH)));
            cv12.put(lRes.getString(2131689873), Integer.valueOf(sdNow.get(Calendar.DAY_OF_MONTH)));
            cv12.put(lRes.getString(2131689874), 5);
            cv12.put(lRes.getString(2131689899), irowIDs[2] + "");
            cv12.put(lRes.getString(2131689891), MAXPARAM2);
            // GRIDID[3][1] is the second grid row of ROWID[3], so this entry's grid and row
            // references again point at the same row.
            cv12.put(lRes.getString(2131689902), Long.valueOf(GRIDID[3][1]));
            cv12.put(lRes.getString(2131689877), Long.valueOf(ROWID[3]));
            cv12.put(lRes.getString(2131689878), Integer.valueOf(lRes.getInteger(2131361796)));
            cv12.put(lRes.getString(2131689876), lRes.getString(2131689951));
            cv12.put(lRes.getString(2131689893), Long.valueOf(PARAMID[2]));
            // This entry alone stores the literal "USD" instead of the CURCY token.
            cv12.put(lRes.getString(2131689898), "USD");
            cv12.put(lRes.getString(2131689897), "245");
            cv12.put(lRes.getString(2131689894), "100");
            cv12.put(lRes.getString(2131689895), "80");
            cv12.put(lRes.getString(2131689903), MODULEID[0] + ":0," + MODULEID[3] + ":0");
            dbHelper.getWritableDatabase().insertOrThrow(entryTable, null, cv12);
            calfdNow.add(Calendar.DAY_OF_MONTH, 1);
            cv12.clear();
            cv12.put(lRes.getString(2131689879), lRes.getString(2131690058));
            cv12.put(lRes.getString(2131689881), Integer.valueOf(calfdNow.get(Calendar.YEAR)));
            cv12.put(lRes.getString(2131689875), Integer.valueOf(calfdNow.get(Calendar.MONTH)));
            cv12.put(lRes.getString(2131689873), Integer.valueOf(calfdNow.get(Calendar.DAY_OF_MONTH)));
            cv12.put(lRes.getString(2131689874), MAXPARAM2);
            cv12.put(lRes.getString(2131689899), irowIDs[3] + "");
            cv12.put(lRes.getString(2131689891), MAXPARAM2);
            cv12.put(lRes.getString(2131689902), Long.valueOf(GRIDID[4][0]));
            cv12.put(lRes.getString(2131689877), Long.valueOf(ROWID[4]));
            cv12.put(lRes.getString(2131689878), Integer.valueOf(lRes.getInteger(2131361796)));
            cv12.put(lRes.getString(2131689876), lRes.getString(2131689952));
            cv12.put(lRes.getString(2131689893), Long.valueOf(PARAMID[3]));
            cv12.put(lRes.getString(2131689898), CURCY);
            cv12.put(lRes.getString(2131689897), "65");
            cv12.put(lRes.getString(2131689894), "65");
            cv12.put(lRes.getString(2131689895), "0");
            // This list starts with a comma, so splitting it on "," yields an empty first element.
            // For example, ",2:0,3:3" gives "", "2:0" and "3:3".
            cv12.put(lRes.getString(2131689903), "," + MODULEID[1] + ":0," + MODULEID[2] + ":3");
            dbHelper.getWritableDatabase().insertOrThrow(entryTable, null, cv12);
            calfdNow.add(Calendar.DAY_OF_MONTH, -1);
            cv12.clear();
            cv12.put(lRes.getString(2131689879), lRes.getString(2131690059));
            cv12.put(lRes.getString(2131689881), Integer.valueOf(calfdNow.get(Calendar.YEAR)));
            cv12.put(lRes.getString(2131689875), Integer.valueOf(calfdNow.get(Calendar.MONTH)));
            cv12.put(lRes.getString(2131689873), Integer.valueOf(calfdNow.get(Calendar.DAY_OF_MONTH)));
            cv12.put(lRes.getString(2131689874), 6);
            // No contact list is set for this entry, so that column keeps its default ''.
            cv12.put(lRes.getString(2131689902), Long.valueOf(GRIDID[5][1]));
            cv12.put(lRes.getString(2131689877), Long.valueOf(ROWID[5]));
            cv12.put(lRes.getString(2131689878), Integer.valueOf(lRes.getInteger(2131361796)));
            cv12.put(lRes.getString(2131689876), lRes.getString(2131689953));
            cv12.put(lRes.getString(2131689893), Long.valueOf(PARAMID[4]));
            cv12.put(lRes.getString(2131689898), CURCY);
            cv12.put(lRes.getString(2131689897), "240");
            cv12.put(lRes.getString(2131689894), "240");
            cv12.put(lRes.getString(2131689895), "1000");
            dbHelper.getWritableDatabase().insertOrThrow(entryTable, null, cv12);
            cv12.clear();
            cv12.put(lRes.getString(2131689879), lRes.getString(2131690060));
            cv12.put(lRes.getString(2131689881), Integer.valueOf(sdNow.get(Calendar.YEAR)));
            cv12.put(lRes.getString(2131689875), Integer.valueOf(sdNow.get(Calendar.MONTH)));
            cv12.put(lRes.getString(2131689873), Integer.valueOf(sdNow.get(Calendar.DAY_OF_MONTH)));
            cv12.put(lRes.getString(2131689874), MAXTICKERS2);
            // This entry reuses irowIDs[3], the same contact as the fourth entry.
            cv12.put(lRes.getString(2131689899), irowIDs[3] + "");
            cv12.put(lRes.getString(2131689891), MAXPARAM2);
            cv12.put(lRes.getString(2131689902), Long.valueOf(GRIDID[8][0]));
            cv12.put(lRes.getString(2131689877), Long.valueOf(ROWID[8]));
            cv12.put(lRes.getString(2131689878), Integer.valueOf(lRes.getInteger(2131361796)));
            cv12.put(lRes.getString(2131689876), lRes.getString(2131689954));
            cv12.put(lRes.getString(2131689893), Long.valueOf(PARAMID[5]));
            cv12.put(lRes.getString(2131689898), CURCY);
            cv12.put(lRes.getString(2131689897), "100");
            cv12.put(lRes.getString(2131689894), "50");
            cv12.put(lRes.getString(2131689895), "50");
            dbHelper.getWritableDatabase().insertOrThrow(entryTable, null, cv12);
            calfdNow.add(Calendar.DAY_OF_MONTH, -1);
            cv12.clear();
            cv12.put(lRes.getString(2131689879), lRes.getString(2131690061));
            cv12.put(lRes.getString(2131689881), Integer.valueOf(calfdNow.get(Calendar.YEAR)));
            cv12.put(lRes.getString(2131689875), Integer.valueOf(calfdNow.get(Calendar.MONTH)));
            cv12.put(lRes.getString(2131689873), Integer.valueOf(calfdNow.get(Calendar.DAY_OF_MONTH)));
            cv12.put(lRes.getString(2131689874), MAXPARAM2);
            // The last entry has neither a contact list nor a module list, and it points back at
            // PARAMID[0].
            cv12.put(lRes.getString(2131689902), Long.valueOf(GRIDID[9][0]));
            cv12.put(lRes.getString(2131689877), Long.valueOf(ROWID[9]));
            cv12.put(lRes.getString(2131689878), Integer.valueOf(lRes.getInteger(2131361796)));
            cv12.put(lRes.getString(2131689876), lRes.getString(2131689955));
            cv12.put(lRes.getString(2131689893), Long.valueOf(PARAMID[0]));
            cv12.put(lRes.getString(2131689898), CURCY);
            cv12.put(lRes.getString(2131689897), "50");
            cv12.put(lRes.getString(2131689894), "50");
            cv12.put(lRes.getString(2131689895), "0");
            dbHelper.getWritableDatabase().insertOrThrow(entryTable, null, cv12);
            sdNow.add(Calendar.DAY_OF_MONTH, 7);
        }
        String scheduleTable = lRes.getString(2131689692);
        try {
            if (c != null) c.close();
            c = dbHelper.getWritableDatabase().query(scheduleTable, allColumns, "", new String[0], "", "", "", "1");
            bTableFound = true;
        } catch (Exception e) {
            bTableFound = false;
        }
        if (!bTableFound) {
            // SQLite has no DATE type. By its affinity rules these DATE columns get NUMERIC
            // affinity, so the -1 default is stored as an integer.
            String DATABASE_CREATE = "CREATE TABLE " + scheduleTable + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," + lRes.getString(2131689929) + " DATE DEFAULT -1," + lRes.getString(2131689932) + " INTEGER DEFAULT -1," + lRes.getString(2131689933) + " INTEGER DEFAULT -1," + lRes.getString(2131689934) + " INTEGER DEFAULT -1," + lRes.getString(2131689927) + " INTEGER DEFAULT 0," + lRes.getString(2131689928) + " DATE DEFAULT -1," + lRes.getString(2131689935) + " TEXT DEFAULT ''," + lRes.getString(2131689926) + " TEXT DEFAULT ''," + lRes.getString(2131689930) + " TEXT DEFAULT ''," + lRes.getString(2131689814) + " DATE DEFAULT -1," + lRes.getString(2131689860) + " INTEGER DEFAULT -1, " + lRes.getString(2131689931) + " INTEGER DEFAULT -1 )";
            try {
                dbHelper.getWritableDatabase().execSQL(DATABASE_CREATE);
            } catch (Exception e) {
            }
            // Milliseconds keep their current value. The five rows land at 07:00, 07:15, 07:30,
            // 07:45 and 08:00 today.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.HOUR_OF_DAY, 7);
            cal.set(Calendar.MINUTE, 0);
            int j = 1;
            while (j <= 5) {
                ContentValues cv = new ContentValues();
                cv.clear();
                // The time is stored as epoch milliseconds in the DATE column.
                cv.put(lRes.getString(2131689929), Long.valueOf(cal.getTimeInMillis()));
                // Only the fourth row, at 07:45, gets 1 in this column.
                if (j == 4) {
                    cv.put(lRes.getString(2131689927), MAXPARAM2);
                } else {
                    cv.put(lRes.getString(2131689927), 0);
                }
                // The names are the resource text followed by -1 to -5, in time order.
                cv.put(lRes.getString(2131689935), lRes.getString(2131690401) + "-" + j);
                dbHelper.getWritableDatabase().insertOrThrow(scheduleTable, null, cv);
                cal.add(Calendar.MINUTE, 15);
                j++;
            }
        }
        String recordTable = lRes.getString(2131689686);
        try {
            if (c != null) c.close();
            c = dbHelper.getWritableDatabase().query(recordTable, allColumns, "", new String[0], "", "", "", "1");
            bTableFound = true;
        } catch (Exception e) {
            bTableFound = false;
        }
        if (!bTableFound) {
            // Like the three tables that follow it, this table is created without seed rows.
            String DATABASE_CREATE = "CREATE TABLE " + recordTable + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," + lRes.getString(2131689826) + " DATE DEFAULT -1," + lRes.getString(2131689849) + " TEXT DEFAULT ''," + lRes.getString(2131689848) + " DATE DEFAULT -1," + lRes.getString(2131689835) + " TEXT DEFAULT ''," + lRes.getString(2131689834) + " DATE DEFAULT -1," + lRes.getString(2131689847) + " DATE DEFAULT -1," + lRes.getString(2131689831) + " TEXT DEFAULT ''," + lRes.getString(2131689827) + " TEXT DEFAULT ''," + lRes.getString(2131689828) + " TEXT DEFAULT ''," + lRes.getString(2131689825) + " TEXT DEFAULT ''," + lRes.getString(2131689839) + " TEXT DEFAULT ''," + lRes.getString(2131689846) + " TEXT DEFAULT ''," + lRes.getString(2131689843) + "  REAL DEFAULT 0.0," + lRes.getString(2131689842) + "  REAL DEFAULT 0.0," + lRes.getString(2131689840) + "  REAL DEFAULT 0.0," + lRes.getString(2131689841) + "  REAL DEFAULT 0.0," + lRes.getString(2131689844) + " TEXT DEFAULT ''," + lRes.getString(2131689832) + " TEXT DEFAULT ''," + lRes.getString(2131689845) + " TEXT DEFAULT ''," + lRes.getString(2131689829) + " INTEGER DEFAULT 0," + lRes.getString(2131689830) + " INTEGER DEFAULT 0," + lRes.getString(2131689837) + " REAL DEFAULT -1.0," + lRes.getString(2131689838) + " REAL DEFAULT -1.0," + lRes.getString(2131689836) + " INTEGER DEFAULT 0," + lRes.getString(2131689833) + " INTEGER DEFAULT 0 )";
            try {
                dbHelper.getWritableDatabase().execSQL(DATABASE_CREATE);
            } catch (Exception e) {
                e.toString();
            }
        }
        String valueTable = lRes.getString(2131689808);
        try {
            if (c != null) c.close();
            c = dbHelper.getWritableDatabase().query(valueTable, allColumns, "", new String[0], "", "", "", "1");
            bTableFound = true;
        } catch (Exception e) {
            bTableFound = false;
        }
        if (!bTableFound) {
            String DATABASE_CREATE = "CREATE TABLE " + valueTable + "( _id INTEGER PRIMARY KEY AUTOINCREMENT," + lRes.getString(2131689850) + "  INTEGER DEFAULT 0," + lRes.getString(2131689853) + "  INTEGER DEFAULT 0," + lRes.getString(2131689854) + " TEXT DEFAULT ''," + lRes.getString(2131689851) + " INTEGER DEFAULT 0," + lRes.getString(2131689852) + " REAL DEFAULT 0.0 )";
            try {
                dbHelper.getWritableDatabase().execSQL(DATABASE_CREATE);
            } catch (Exception e) {
                e.toString();
            }
        }
        String mappingTable = lRes.getString(2131689807);
        try {
            if (c != null) c.close();
            c = dbHelper.getWritableDatabase().query(mappingTable, allColumns, "", new String[0], "", "", "", "1");
            bTableFound = true;
        } catch (Exception e) {
            bTableFound = false;
        }
        if (!bTableFound) {
            String DATABASE_CREATE = "CREATE TABLE " + mappingTable + "( _id INTEGER PRIMARY KEY AUTOINCREMENT," + lRes.getString(2131689824) + "  INTEGER DEFAULT 0," + lRes.getString(2131689822) + "  INTEGER DEFAULT 0," + lRes.getString(2131689823) + " TEXT DEFAULT '' )";
            try {
                dbHelper.getWritableDatabase().execSQL(DATABASE_CREATE);
            } catch (Exception e) {
                e.toString();
            }
        }
        String periodTable = lRes.getString(2131689809);
        try {
            if (c != null) c.close();
            c = dbHelper.getWritableDatabase().query(periodTable, allColumns, "", new String[0], "", "", "", "1");
            bTableFound = true;
        } catch (Exception e) {
            bTableFound = false;
        }
        if (!bTableFound) {
            String DATABASE_CREATE = "CREATE TABLE " + periodTable + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," + lRes.getString(2131689883) + " INTEGER DEFAULT -1," + lRes.getString(2131689885) + " INTEGER DEFAULT -1," + lRes.getString(2131689884) + " DATE DEFAULT 0," + lRes.getString(2131689882) + " DATE DEFAULT 0 )";
            try {
                dbHelper.getWritableDatabase().execSQL(DATABASE_CREATE);
            } catch (Exception e) {
            }
        }
        String messageTable = lRes.getString(2131689810);
        try {
            if (c != null) c.close();
            c = dbHelper.getWritableDatabase().query(messageTable, allColumns, "", new String[0], "", "", "", "1");
            bTableFound = true;
        } catch (Exception e) {
            bTableFound = false;
        }
        if (!bTableFound) {
            String DATABASE_CREATE = "CREATE TABLE " + messageTable + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," + lRes.getString(2131689923) + " INTEGER DEFAULT 0," + lRes.getString(2131689925) + " DATE DEFAULT 0," + lRes.getString(2131689924) + " TEXT DEFAULT ''," + lRes.getString(2131689922) + " TEXT DEFAULT '' )";
            try {
                dbHelper.getWritableDatabase().execSQL(DATABASE_CREATE);
            } catch (Exception e) {
            }
            Calendar calendar = Calendar.getInstance();
            // Milliseconds are set to zero here and again in each pass, together with seconds, so
            // every stored time falls on a whole minute.
            calendar.set(Calendar.MILLISECOND, 0);
            ContentValues cv = new ContentValues();
            int i = 0;
            while (i < 11) {
                // The hour is never reset, so each pass goes back one day and forward 12 hours,
                // a net step of 12 hours back. Starting at 10:40, the first three times are 22:15
                // yesterday, 10:15 yesterday and 22:15 two days ago.
                calendar.add(Calendar.DAY_OF_YEAR, -1);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MINUTE, 15);
                calendar.add(Calendar.HOUR_OF_DAY, 12);
                calendar.set(Calendar.MILLISECOND, 0);
                cv.clear();
                // Every seeded message belongs to the first contact.
                cv.put(this.context.getString(2131689923), Long.valueOf(MODCONTACTID0));
                cv.put(this.context.getString(2131689925), Long.valueOf(calendar.getTimeInMillis()));
                // Subjects are the resource text followed by -0 to -10, matching the loop index.
                cv.put(this.context.getString(2131689924), this.context.getString(2131690409) + "-" + i);
                StringBuilder msgRaw = new StringBuilder();
                int j = 0;
                // Message i gets min(i + 1, 10) lines. Message 0 has one line, and messages 9
                // and 10 have ten lines each.
                while (j <= i && j < 10) {
                    if (j > 0) {
                        msgRaw.append("\n");
                    }
                    // The lines read the resource text followed by " text 0", " text 1" and so on,
                    // joined by newlines with no trailing newline.
                    msgRaw.append(this.context.getString(2131690160) + " text " + j);
                    j++;
                }
                cv.put(this.context.getString(2131689922), msgRaw.toString());
                dbHelper.getWritableDatabase().insertOrThrow(messageTable, null, cv);
                i++;
            }
        }
        // The cursor of the last probe is closed before the helper. Earlier cursors were closed as
        // c was reassigned.
        if (c != null) {
            c.close();
        }
        dbHelper.close();
        // The ChangeTracker calls run after the helper is closed, and they run even when every
        // table already existed and nothing was created.
        ChangeTracker.createTables(this.context);
        ChangeTracker.installTriggers(this.context);
        return true;
    }

    /**
     * Instance form of updateParam. An absent name changes nothing, and a null value is stored as
     * "null".
     */
    public void setParam(String paramName, String paramValue) {
        SQLiteOpenHelper dbHelper = new DatabaseHelper(this.context);
        ContentValues cv = new ContentValues();
        String[] whereArgs = {paramName};
        String whereClauseStr = this.context.getString(2131689812) + " = ?";
        String cfName = this.context.getResources().getString(2131689684);
        cv.clear();
        cv.put(this.context.getString(2131689813), paramValue + "");
        // As in updateParam, the update count is dropped, and an exception from update propagates
        // before the helper is closed.
        dbHelper.getWritableDatabase().update(cfName, cv, whereClauseStr, whereArgs);
        dbHelper.close();
    }
}
