/*
 * Reads and writes rows of the person table and converts them to and from a tagged, numbered text
 * form for export and import. exportRecords reads every id, loads each row through loadValues and
 * emits one string per row, with fields 0 to 3 holding the parent id, timestamp, name and code.
 * importRecord reads those numbered lines back, decodes them with StringCodec and inserts a row.
 * queryRecords serves lookups by parent id with an optional time window and search text. No method
 * here closes the DatabaseHelper passed in.
 */
package app.calc;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public abstract class RecordStore {

    /**
     * Reads only the id column, then runs one loadValues query per id, so an export of n rows
     * costs n+1 queries. Returns null, not an empty list, when the table has no rows or the query
     * gives no cursor.
     */
    public static  ArrayList exportRecords(final Context context, final DatabaseHelper helper) {
        ArrayList list = new ArrayList();

        String tableName   = context.getResources().getString( R.string.table_person_info);
        String sectionName = context.getResources().getString( R.string.section_name);
        String idField     = context.getResources().getString( R.string.field_id);

        SQLiteDatabase db = helper.getWritableDatabase();

        Cursor cursor = db.query(tableName,
                new String[]{idField},
                null,
                null, null, null, null, null);

        String fieldBegin  = context.getResources().getString( R.string.field_begin_open);
        String fieldEnd    = context.getResources().getString( R.string.field_end_open);
        String tagClose    = context.getResources().getString( R.string.field_end_close);
        String idBegin     = context.getResources().getString( R.string.record_id_open);
        String secEnd      = context.getResources().getString( R.string.section_end);
        String hdrBegin    = context.getResources().getString( R.string.section_begin_open)
                + sectionName
                + context.getResources().getString( R.string.section_begin_close);

        String parentField = context.getResources().getString( R.string.field_parent_id);
        String tsField     = context.getResources().getString( R.string.field_ts_X);
        String nameField   = context.getResources().getString( R.string.field_name);
        String codeField   = context.getResources().getString( R.string.field_code);

        int i = 0;
        if (cursor != null && cursor.moveToFirst()) {

            do {
                Long id = new Long( cursor.getLong(cursor.getColumnIndex(idField)));
                String content = hdrBegin
                        + idBegin
                        + id
                        + tagClose
                        ;

                ContentValues values = loadValues(id, context, helper);
                PersonRecord person = new PersonRecord(id, values);

                // Each field is wrapped as the opening marker and its number, the
                // StringCodec-encoded value, then the closing marker and the same number. A NULL
                // name or code becomes the text "null" through the string concatenation before
                // encoding.
                content += fieldBegin + "0" + tagClose
                        + StringCodec.encode("" + person.getValues().getAsLong(parentField))
                        + fieldEnd + "0"
                        + tagClose
                ;

                content += fieldBegin + "1" + tagClose
                        + StringCodec.encode("" + person.getValues().getAsLong(tsField))
                        + fieldEnd + "1"
                        + tagClose
                ;

                content += fieldBegin + "2" + tagClose
                        + StringCodec.encode("" + person.getValues().getAsString(nameField))
                        + fieldEnd + "2"
                        + tagClose
                ;

                content += fieldBegin + "3" + tagClose
                        + StringCodec.encode("" + person.getValues().getAsString(codeField))
                        + fieldEnd + "3"
                        + tagClose
                ;

                content += secEnd;
                // i starts at 0 and rises by one per row, so add(i++, ...) appends in cursor
                // order.
                list.add(i++, content);

                // the section header only precedes the first record
                hdrBegin = "";

            } while (cursor.moveToNext());

        }
        else {
            list = null;
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * Selects all columns of the row whose id equals index and copies four of them into a fresh
     * ContentValues: parent id and timestamp as Long, name and code as String. getLong reads a
     * NULL parent id or timestamp as 0. Returns null when no row has that id.
     */
    public static ContentValues loadValues(
            long index, Context context, final DatabaseHelper helper) {
        ContentValues values = new ContentValues();
        String tableName   = context.getResources().getString( R.string.table_person_info);
        String idField     = context.getResources().getString( R.string.field_id);
        String parentField = context.getResources().getString( R.string.field_parent_id);
        String tsField     = context.getResources().getString( R.string.field_ts_X);
        String nameField   = context.getResources().getString( R.string.field_name);
        String codeField   = context.getResources().getString( R.string.field_code);

        SQLiteDatabase db = helper.getWritableDatabase();

        Cursor cursor = db.query(tableName,
                new String[]{ "*" },
                idField + " = ?",
                new String[]{ "" + index }, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            values.put(parentField, new Long(
                    cursor.getLong(cursor.getColumnIndex(parentField))));
            values.put(tsField, new Long(
                    cursor.getLong(cursor.getColumnIndex(tsField))));

            values.put(nameField, cursor.getString(cursor.getColumnIndex(nameField)));
            values.put(codeField, cursor.getString(cursor.getColumnIndex(codeField)));
        }
        else {
            values = null;
        }
        if (cursor != null) {
            cursor.close();
        }
        return values;
    }

    /**
     * Returns PersonRecord objects holding timestamp, name and code, without the parent id, sorted
     * by timestamp ascending. Returns an empty list, not null, when nothing matches.
     */
    public static  ArrayList queryRecords(
            final Activity activity, final DatabaseHelper helper,
            final long id, final long millisMin, final long millisMax, final String searchText) {
        ArrayList list = new ArrayList();

        String tableName = activity.getResources().getString( R.string.table_person_info);
        String tsField   = activity.getResources().getString( R.string.field_ts_X);
        String idField   = activity.getResources().getString( R.string.field_id);
        String nameField = activity.getResources().getString( R.string.field_name);
        String codeField = activity.getResources().getString( R.string.field_code);

        String whereClause = activity.getString( R.string.field_parent_id) + " = ?";
        String[] whereArgs = null;

        // The window applies only when both bounds are positive, and both ends are exclusive. With
        // millisMin 100 and millisMax 200, timestamps 101 to 199 pass. With millisMin 0 the window
        // is dropped, whatever millisMax is.
        if ( 0 < millisMin && 0 < millisMax) {
            whereClause = activity.getString( R.string.field_parent_id) + " = ? AND " +
                    activity.getString( R.string.field_ts_X) + " > ? AND " +
                    activity.getString( R.string.field_ts_X) + " < ?";
            whereArgs = new String[]{ ""+id, ""+millisMin, ""+millisMax};
        }
        else {
            whereArgs = new String[]{ "" + id };
        }

        if (null != searchText && !searchText.isEmpty()) {
            // ESCAPE '\' makes a backslash in the pattern mark the next character as literal.
            String template = " LIKE ? ESCAPE '\\'";
            whereClause += " AND ( " + activity.getString( R.string.field_name) + template
                    + "  OR " + activity.getString( R.string.field_code) + template
                    + " )";
            // the search text, its wildcards escaped, is bound as an argument for both LIKE clauses
            String pattern = "%" + searchText.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
            // Backslashes are escaped before % and _, so the backslashes added for those are not
            // doubled again. The search text 50%_a gives %50\%\_a%, which matches those characters
            // literally anywhere in the name or code.
            String[] searchArgs = new String[whereArgs.length + 2];
            // The search placeholders come last in whereClause, so their values are appended after
            // the existing arguments; for example, ["7","100","200"] becomes
            // ["7","100","200",pattern,pattern].
            System.arraycopy(whereArgs, 0, searchArgs, 0, whereArgs.length);
            searchArgs[whereArgs.length] = pattern;
            searchArgs[whereArgs.length + 1] = pattern;
            whereArgs = searchArgs;
        }
        String sortOrder = activity.getResources().getString( R.string.field_ts_X) + " ASC";

        SQLiteDatabase db = helper.getWritableDatabase();

        Cursor cursor = db.query(tableName,
                new String[]{ "*" },
                whereClause,
                whereArgs, null, null, sortOrder,null);

        if (cursor != null && cursor.moveToFirst()) {

            int i = 0;
            do {
                Long index = new Long( cursor.getLong(cursor.getColumnIndex(idField)));

                ContentValues values = new ContentValues();
                values.put(tsField ,   new Long( cursor.getLong(   cursor.getColumnIndex(tsField))));
                values.put(nameField, cursor.getString(cursor.getColumnIndex(nameField)));
                values.put(codeField, cursor.getString(cursor.getColumnIndex(codeField)));

                PersonRecord record = new PersonRecord( index, values);
                list.add(i++, record);

            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return list;
    }

    /**
     * insertOrThrow returns the new row id and throws SQLException when the insert fails, instead
     * of returning -1.
     */
    public static long insertRecord( ContentValues values, final Activity activity, final DatabaseHelper helper) {

        String tableName = activity.getResources().getString( R.string.table_person_info);

        SQLiteDatabase db = helper.getWritableDatabase();

        return db.insertOrThrow(tableName, null, values);
    }

    /**
     * delete returns the number of rows removed, which is never negative, so the result is true
     * whenever no exception is thrown, including on an empty table.
     */
    public static boolean deleteAll(
            final Activity activity, final DatabaseHelper helper) {

        String tableName = activity.getResources().getString( R.string.table_person_info);

        SQLiteDatabase db = helper.getWritableDatabase();

        int count = db.delete(tableName, null, null);
        return (0 <= count);
    }

    /**
     * Returns true whether or not a row with this id existed.
     */
    public static boolean deleteById(
            final long index, final Activity activity, final DatabaseHelper helper) {
        String tableName = activity.getResources().getString( R.string.table_person_info);
        String whereClause = "_id = ?";
        String whereargs[] = new String[] { "" + index };

        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete(tableName, whereClause, whereargs);

        return true;
    }

    /**
     * Builds one row from lines in the export format. The id comes from index, and each line is
     * matched by its opening marker and field number, with the value taken as the text after the
     * line's first '>' and then decoded. Lines matching no number are ignored, and fields missing
     * from the lines are left out of the insert.
     */
    public static void importRecord( final Activity activity,
                                     final DatabaseHelper helper, final long index, final String[] fields) {
        ContentValues values     = new ContentValues();
        String fieldBegin        = activity.getResources().getString( R.string.field_begin_open);
        String tagClose          = activity.getResources().getString( R.string.field_end_close);
        try {
            values.put(activity.getResources().getString( R.string.field_id), index);
            for (int it = 0; it < fields.length; ++it) {
                String line = fields[it];
                if (line.startsWith(fieldBegin + "0" + tagClose)) {
                    // Fields 0 and 1 go through new Long(String), so a value that is not a whole
                    // number, such as an exported "null", throws NumberFormatException.
                    values.put(activity.getResources().getString( R.string.field_parent_id),
                            new Long(StringCodec.decode(line.substring(line.indexOf(">") + 1, line.length())))
                    );
                }
                else if (line.startsWith(fieldBegin + "1" + tagClose)) {
                    values.put(activity.getResources().getString( R.string.field_ts_X),
                            new Long(StringCodec.decode(line.substring(line.indexOf(">") + 1, line.length())))
                    );
                }
                else if (line.startsWith(fieldBegin + "2" + tagClose)) {
                    values.put(activity.getResources().getString( R.string.field_name),
                            StringCodec.decode(line.substring(line.indexOf(">") + 1, line.length()))
                    );
                }
                else if (line.startsWith(fieldBegin + "3" + tagClose)) {
                    values.put(activity.getResources().getString( R.string.field_code),
                            StringCodec.decode(line.substring(line.indexOf(">") + 1, line.length()))
                    );
                }
            }
            // Any exception, from parsing or from insertOrThrow, is caught below, so a failing
            // record is not inserted and nothing is reported to the caller.
            insertRecord(values, activity, helper);
        }
        catch (Exception e) {
            // the record is skipped
        }
    }

    /**
     * Returns true whether or not a row matched recordId.
     */
    public static boolean updateRecord(
            long recordId, ContentValues values,
            final Activity activity, final DatabaseHelper helper ) {
        String tableName = activity.getResources().getString( R.string.table_person_info);
        String whereClause = "_id = ?";
        String[] whereArgs = new String[] { "" + recordId };

        SQLiteDatabase db = helper.getWritableDatabase();

        db.update(tableName, values, whereClause, whereArgs );
        return true;
    }
}
