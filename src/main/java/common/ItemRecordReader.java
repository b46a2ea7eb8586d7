/*
 * Reads and writes rows of the extras table by row id. Every method opens the database through the
 * given helper, and none of them closes it.
 */
package common;

import android.content.ContentValues;
import android.content.Context;
import android.provider.BaseColumns;

import java.util.ArrayList;

import app.calc.DatabaseHelper;
import app.calc.PersonRecord;
import gmin.app.reservations.ds.free.R;

/** The extra services table: one row per service that a reservation can carry. */
public class ItemRecordReader {

    /**
     * Returns all rows, with no filter, sorted by _id in ascending order.
     */
    public static ArrayList<PersonRecord> getItems(Context context, DatabaseHelper dbh) {
        return PersonRecord.readRows(context, dbh, R.string.extras_table, null, null, BaseColumns._ID);
    }

    /** The service row, or null. */
    public static ContentValues readItem(long id, Context context, DatabaseHelper dbh) {
        return PersonRecord.readRow(context, dbh, R.string.extras_table, id);
    }

    /**
     * insertOrThrow raises an SQLException on failure instead of returning -1, so the result is
     * always the new row id.
     */
    public static long insertItem(ContentValues values, Context context, DatabaseHelper dbh) {
        return dbh.getWritableDatabase().insertOrThrow(context.getString(R.string.extras_table), null, values);
    }

    public static void updateItem(long id, ContentValues values, Context context, DatabaseHelper dbh) {
        dbh.getWritableDatabase().update(context.getString(R.string.extras_table), values,
                BaseColumns._ID + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Removes the row outright, unlike ItemLoader.delete, which keeps a reservation's row and only
     * changes its status.
     */
    public static void deleteItem(long id, Context context, DatabaseHelper dbh) {
        dbh.getWritableDatabase().delete(context.getString(R.string.extras_table),
                BaseColumns._ID + " = ?", new String[]{String.valueOf(id)});
    }
}
