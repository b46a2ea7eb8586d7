package app.calc;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;

/** Reads the contacts (guests) table. */
public abstract class GuestStore {
    private static final int TABLE = 2131689693;

    /** The guest row with this id, or null. */
    public static ContentValues getGuest(long id, Context context, DatabaseHelper dbh) {
        return PersonRecord.readRow(context, dbh, TABLE, id);
    }

    /** All guests ordered by last and given name. */
    public static ArrayList<PersonRecord> getAll(Context context, DatabaseHelper dbh) {
        return PersonRecord.readRows(context, dbh, TABLE, null, null,
                context.getString(2131689942) + ", " + context.getString(2131689945) + ", _id");
    }

    /** format 0: last name, 1: given name, otherwise "given last". "" for an unknown guest. */
    public static String getDisplayName(Context context, DatabaseHelper dbh, long id, int format) {
        ContentValues cv = getGuest(id, context, dbh);
        if (cv == null) return "";
        String given = cv.getAsString(context.getString(2131689945));
        String last = cv.getAsString(context.getString(2131689942));
        if (given == null) given = "";
        if (last == null) last = "";
        if (format == 0) return last;
        if (format == 1) return given;
        return (given + " " + last).trim();
    }

    /** Bit 2: the guest has a phone; bit 1: the guest has a phone or an e-mail address. */
    public static int getPermissions(long id, Context context, DatabaseHelper dbh) {
        ContentValues cv = getGuest(id, context, dbh);
        if (cv == null) return 0;
        String phone = cv.getAsString(context.getString(2131689946));
        String mail = cv.getAsString(context.getString(2131689940));
        boolean hasPhone = phone != null && !phone.trim().isEmpty();
        boolean hasMail = mail != null && !mail.trim().isEmpty();
        return (hasPhone ? 2 : 0) | (hasPhone || hasMail ? 1 : 0);
    }
}
