/*
 * Wraps one database row as its _id plus a ContentValues map, and builds lists of such rows from a
 * table whose name comes from a string resource. readRows runs the query, walks the cursor and
 * copies each column according to its SQLite storage type. readRow narrows that to a single _id
 * match and returns only the values.
 */
package app.calc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import java.util.ArrayList;

/** One table row: its _id and its column values. */
public class PersonRecord {
    private final Long id;
    private final ContentValues values;

    /**
     * Both references are stored as given and not copied, so a later change to the ContentValues
     * passed in also shows through getValues.
     */
    public PersonRecord(Long id, ContentValues values) {
        this.id = id;
        this.values = values;
    }

    public Long getId() {
        return id;
    }

    public ContentValues getValues() {
        return values;
    }

    /** The row of the table named by string tableRes with this _id, or null. */
    public static ContentValues readRow(Context context, DatabaseHelper dbh, int tableRes, long id) {
        // The _id is passed as a bound argument, not written into the SQL text. If more than one
        // row matched, the first one in cursor order would be returned.
        ArrayList<PersonRecord> rows = readRows(context, dbh, tableRes, BaseColumns._ID + " = ?", new String[]{String.valueOf(id)}, null);
        return rows.isEmpty() ? null : rows.get(0).getValues();
    }

    /** Rows of the table named by string tableRes, never null. INTEGER values fitting an int are Integers. */
    public static ArrayList<PersonRecord> readRows(Context context, DatabaseHelper dbh, int tableRes, String selection, String[] selectionArgs, String orderBy) {
        ArrayList<PersonRecord> rows = new ArrayList<>();
        // A null column list selects every column, so each ContentValues holds the whole row, _id
        // included.
        Cursor c = dbh.getReadableDatabase().query(context.getString(tableRes), null, selection, selectionArgs, null, null, orderBy);
        try {
            while (c.moveToNext()) {
                ContentValues cv = new ContentValues();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    String col = c.getColumnName(i);
                    switch (c.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            long l = c.getLong(i);
                            // The cast round-trip keeps the narrower type only when no bits are
                            // lost. For example, 7 stays 7 and is stored as an Integer, while
                            // 3000000000 casts to a different int and is stored as a Long.
                            if (l == (int) l) cv.put(col, (int) l);
                            else cv.put(col, l);
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            cv.put(col, c.getDouble(i));
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            cv.put(col, c.getString(i));
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            cv.put(col, c.getBlob(i));
                            break;
                        default:
                            // FIELD_TYPE_NULL lands here, so a SQL NULL becomes an explicit null
                            // entry under its column name rather than a missing key.
                            cv.putNull(col);
                    }
                }
                // getColumnIndexOrThrow throws IllegalArgumentException if the result has no _id
                // column. The finally block still closes the cursor when that happens.
                rows.add(new PersonRecord(c.getLong(c.getColumnIndexOrThrow(BaseColumns._ID)), cv));
            }
        } finally {
            c.close();
        }
        return rows;
    }
}
