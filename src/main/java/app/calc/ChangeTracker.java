/*
 * Keeps a one-row shadow table that records when a group of app tables last changed, was last
 * synced and was last finished, so callers can tell whether local data needs syncing. createTables
 * makes the table and seeds row _id 0. installTriggers then puts insert, update and delete
 * triggers on every table listed in specs, and those triggers stamp row 0 only while its modified
 * flag is 1. setEnabled flips that flag, the touch methods stamp row 0 directly, setSyncedMillis
 * records a sync time, and hasPendingSync compares the modified stamp against it. Apart from the
 * two setup methods, the methods catch errors from opening or running their SQL and return a
 * default or do nothing.
 */
package app.calc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class ChangeTracker {

    //  The shadow table's row _id 0 records when the tracked tables were last changed;
    //  triggers on the tracked tables update it while tracking is enabled.

    private static TriggerSpec specs[] = new TriggerSpec[] {
            new TriggerSpec( R.string.table_account_info, 301, true),
            new TriggerSpec( R.string.table_category_info, 302, false),
            new TriggerSpec( R.string.table_purpose_info,  303, false),
            new TriggerSpec( R.string.table_expense_info,  304, false),
            new TriggerSpec( R.string.table_income_info,   305, true),
            new TriggerSpec( R.string.table_transfer_info, 307, false),
            new TriggerSpec( R.string.table_sort_order_outgoing, 308, false),
            new TriggerSpec( R.string.table_sort_order_incoming, 309, false),
            new TriggerSpec( R.string.table_infotag_info, 310, false),
            new TriggerSpec( R.string.table_person_info, 313, false),
            new TriggerSpec( R.string.table_config_info, 315, false),
            new TriggerSpec( R.string.table_limit_info, 316, false)
    };

    /**
     * Describes one tracked table. resId names the table, code makes its three trigger names
     * distinct (agt_, agt2_ and agt3_ plus the code), and updatesStamp adds the finished column to
     * what its triggers write. If two specs shared a code, IF NOT EXISTS would silently skip the
     * second table's triggers.
     */
    static class TriggerSpec {
        int resId;  // string resource id


        int code;
        boolean updatesStamp;

        public TriggerSpec(int resId, int code, boolean updatesStamp) {
            this.resId = resId;
            this.code = code;
            this.updatesStamp = updatesStamp;
        }

    }




    /**
     * Runs three statements per spec, one each for delete, update and insert, through its own
     * helper, which it closes at the end. The statements differ only in the name prefix and the
     * event. Because of IF NOT EXISTS, calling this again is harmless, but an edited statement
     * will not replace a trigger already installed under the same name.
     */
    public static void installTriggers(Context context) {
        SQLiteOpenHelper helper = new DatabaseHelper(context);

        for (int i = 0; i < specs.length; ++i) {
            String trigger = "agt_" + specs[i].code;

            String sqlCmdOnDelete =
                    "CREATE TRIGGER IF NOT EXISTS " + trigger
                            + " AFTER DELETE ON " + context.getString(specs[i].resId)
                            + " WHEN (SELECT " + context.getString( R.string.field_modified)
                            + " FROM " + context.getString( R.string.table_shadow_info) + ") = 1 "
                            + " BEGIN   UPDATE " + context.getString( R.string.table_shadow_info)
                            + "     SET " + context.getString( R.string.field_ts_modified) + "=datetime('now')";
            if ( specs[i].updatesStamp) {
                // The finished column is written with fractional seconds, unlike the whole-second
                // datetime('now') used for the modified column.
                sqlCmdOnDelete += "," + context.getString( R.string.field_ts_finished) + "=STRFTIME('%Y-%m-%d %H:%M:%f', 'NOW')";
            }

            sqlCmdOnDelete                    += "     WHERE _id = 0;  END";

            helper.getWritableDatabase().execSQL(sqlCmdOnDelete);

            trigger = "agt2_" + specs[i].code;
            String sqlCmdOnUpdate =
                "CREATE TRIGGER IF NOT EXISTS " + trigger
                        + " AFTER UPDATE ON " + context.getString(specs[i].resId)
                        + " WHEN (SELECT " + context.getString( R.string.field_modified)
                        + " FROM " + context.getString( R.string.table_shadow_info) + ") = 1 "
                        + " BEGIN   UPDATE " + context.getString( R.string.table_shadow_info)
                        + "     SET " + context.getString( R.string.field_ts_modified) + "=datetime('now')";
            if ( specs[i].updatesStamp) {
                sqlCmdOnUpdate += "," + context.getString( R.string.field_ts_finished) + "=STRFTIME('%Y-%m-%d %H:%M:%f', 'NOW')";
            }
            sqlCmdOnUpdate                    += "     WHERE _id = 0;  END";

            helper.getWritableDatabase().execSQL(sqlCmdOnUpdate);

            trigger = "agt3_" + specs[i].code;
            String sqlCmdOnInsert =
                    "CREATE TRIGGER IF NOT EXISTS " + trigger
                            + " AFTER INSERT ON " + context.getString(specs[i].resId)
                            + " WHEN (SELECT " + context.getString( R.string.field_modified)
                            + " FROM " + context.getString( R.string.table_shadow_info) + ") = 1 "
                            + " BEGIN   UPDATE " + context.getString( R.string.table_shadow_info)
                            + "     SET " + context.getString( R.string.field_ts_modified) + "=datetime('now')";
            if ( specs[i].updatesStamp) {
                sqlCmdOnInsert += "," + context.getString( R.string.field_ts_finished) + "=STRFTIME('%Y-%m-%d %H:%M:%f', 'NOW')";
            }
            sqlCmdOnInsert                    += "     WHERE _id = 0;  END";

            helper.getWritableDatabase().execSQL(sqlCmdOnInsert);
        }
        helper.close();
    }

    /**
     * Creates the shadow table if it is absent. It seeds row 0 only when getModifiedMillis returns
     * -1, which happens when no such row exists or the query fails, so running this again leaves
     * an existing row untouched. Uses and closes its own helper.
     */
    public static void createTables(Context context) {
        DatabaseHelper helper = new DatabaseHelper(context);
        String sqlCmdTable = "CREATE TABLE IF NOT EXISTS " + context.getString( R.string.table_shadow_info)
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + context.getString( R.string.field_modified) + " INTEGER DEFAULT 1,"
                + context.getString( R.string.field_ts_modified) + " DATETIME DEFAULT 0,"
                + context.getString( R.string.field_ts_synced) + " DATETIME DEFAULT 0,"
                + context.getString( R.string.field_ts_finished) + " DATETIME DEFAULT 0,"
                + context.getString( R.string.field_ts_cancelled) + " DATETIME DEFAULT 0"
                + ")";
        helper.getWritableDatabase().execSQL(sqlCmdTable);

        if (-1L == getModifiedMillis(context, helper)) {
            String sqlCmdInsert = "INSERT INTO " + context.getString( R.string.table_shadow_info)
                    + " VALUES (  0, 1, 0, 0, 0, 0)";
            helper.getWritableDatabase().execSQL(sqlCmdInsert);
        }
        helper.close();
    }

    /**
     * Stamps row 0 directly, whatever the modified flag holds, so it still works while triggers
     * are paused. Errors such as a missing table are ignored, and the caller keeps ownership of
     * the helper.
     */
    public static void touchModified(Context context, final DatabaseHelper helper) {
        String sqlCmd = "UPDATE " + context.getString( R.string.table_shadow_info)
                + " SET " + context.getString( R.string.field_ts_modified) + "=datetime('now')"
                + " WHERE _id = 0;";
        try {
            helper.getWritableDatabase().execSQL(sqlCmd);

        } catch (Exception e) {

        }
    }

    /**
     * Same as touchModified but for the finished column, written in whole seconds rather than the
     * fractional form the triggers use.
     */
    public static void touchFinished(Context context, final DatabaseHelper helper) {
        String sqlCmd = "UPDATE " + context.getString( R.string.table_shadow_info)
                + " SET " + context.getString( R.string.field_ts_finished) + "=datetime('now')"
                + " WHERE _id = 0;";
        try {
            helper.getWritableDatabase().execSQL(sqlCmd);

        } catch (Exception e) {

        }
    }

    /**
     * Converts row 0's modified time to epoch milliseconds with 1000*STRFTIME('%s', ...); a stamp
     * 1000 seconds after the epoch gives 1000000. Returns -1 when the query fails or row 0 is
     * missing, and createTables relies on that value.
     */
    public static long getModifiedMillis(Context context, DatabaseHelper helper) {
        long result = -1;
        String sqlCmd = "SELECT _id,"
                + " 1000*STRFTIME('%s', " + context.getString( R.string.field_ts_modified) + ")"
                + " AS ts1 FROM " + context.getString( R.string.table_shadow_info)
                + " WHERE _id = 0;";
        Cursor cursor;
        try {
            cursor = helper.getWritableDatabase().rawQuery(sqlCmd,null);
        } catch (Exception e) {
            return result;
        }

        if (cursor != null && cursor.moveToFirst()) {
            cursor.getLong(cursor.getColumnIndex("_id"));
            result = new Long(
                    cursor.getLong(cursor.getColumnIndex("ts1")));
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Subtracts the synced milliseconds from the modified time in milliseconds. For example, a
     * modification at 2000 s gives 2000000; with synced 1999000 the difference is 1000, so the
     * result is true, and with synced 2000000 it is 0, so the result is false. A failed query or a
     * missing row gives false.
     */
    public static boolean hasPendingSync(Context context, DatabaseHelper helper) {
        boolean haveTimeDiff = false;
        String sqlCmd = "SELECT"
                + " ( 1000*STRFTIME('%s', " + context.getString( R.string.field_ts_modified) + ") "
                + " - " + context.getString( R.string.field_ts_synced) + ") "
                + " AS ts1 FROM " + context.getString( R.string.table_shadow_info)
                + " WHERE _id = 0;";

        Cursor cursor;
        try {
        cursor = helper.getWritableDatabase().rawQuery(sqlCmd,null);
        } catch (Exception e) {
            return haveTimeDiff;
        }

        if (cursor != null && cursor.moveToFirst()) {
            Long timeDiff = new Long(
                    cursor.getLong(cursor.getColumnIndex("ts1")));
            haveTimeDiff = (0 < timeDiff);
        }
        if (cursor != null) {
            cursor.close();
        }
        return haveTimeDiff;
    }

    /**
     * The int is concatenated into the SQL. The triggers fire only when it equals 1, so 0 pauses
     * automatic stamping and 1 resumes it.
     */
    public static void setEnabled(Context context, DatabaseHelper helper, int enabled) {
        String sqlCmd = "UPDATE " + context.getString( R.string.table_shadow_info)
                + " SET " + context.getString( R.string.field_modified) + "=" + enabled
                + " WHERE _id = 0;";
        try {
            helper.getWritableDatabase().execSQL(sqlCmd);

        } catch (Exception e) {

        }
    }

    /**
     * Binds millis through ContentValues into row 0's synced column, in the same milliseconds unit
     * that hasPendingSync subtracts. Failures are ignored.
     */
    public static void setSyncedMillis(Context context, DatabaseHelper helper, long millis) {
        String tableName = context.getResources().getString( R.string.table_shadow_info);

        String[] whereArgs = new String[] { "0" };
        ContentValues updateValues = new ContentValues();
        updateValues.put(context.getString( R.string.field_ts_synced), millis);
        try {
            helper.getWritableDatabase().update(tableName, updateValues, "_id = ?", whereArgs );

        } catch (Exception e) {

        }
    }


}
