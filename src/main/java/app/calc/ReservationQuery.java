package app.calc;

import android.content.ContentValues;
import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;

/** Reads the rooms ("services") table. */
public abstract class ReservationQuery {
    private static final int TABLE = 2131689688;

    /** The room row with this id, or null. */
    public static ContentValues getRoom(long id, Context context, DatabaseHelper dbh) {
        return PersonRecord.readRow(context, dbh, TABLE, id);
    }

    /** All rooms, group headers included, in display order. */
    public static ArrayList<PersonRecord> getRooms(Context context, DatabaseHelper dbh) {
        return PersonRecord.readRows(context, dbh, TABLE, null, null, context.getString(2131689869) + ", _id");
    }

    /** Room id to name, for the rooms that are shown. */
    public static HashMap<Long, String> getRoomNames(Context context, DatabaseHelper dbh) {
        HashMap<Long, String> names = new HashMap<>();
        for (PersonRecord r : getRooms(context, dbh)) {
            Integer shown = r.getValues().getAsInteger(context.getString(2131689863));
            if (shown != null && shown != 0)
                names.put(r.getId(), r.getValues().getAsString(context.getString(2131689871)));
        }
        return names;
    }

    /** (id, name) of the group header rows, in display order. */
    public static ArrayList<Pair<Long, String>> getServiceLabels(Context context, DatabaseHelper dbh) {
        ArrayList<Pair<Long, String>> labels = new ArrayList<>();
        for (PersonRecord r : PersonRecord.readRows(context, dbh, TABLE, context.getString(2131689867) + " = ?", new String[]{"1"}, context.getString(2131689869) + ", _id"))
            labels.add(new Pair<>(r.getId(), r.getValues().getAsString(context.getString(2131689871))));
        return labels;
    }
}
