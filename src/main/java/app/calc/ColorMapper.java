package app.calc;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;

import java.util.HashMap;

/** Colours of the reservation types. */
public class ColorMapper {
    /** ARGB colour of each type colour code 1..15 (its type_color_N_fill); index 0 is the colour of no code. */
    public static final int[] COLORS = {
            0xFF9E9E9E,
            0xFFC75050, 0xFFC77F50, 0xFFC7AF50, 0xFFAFC750, 0xFF7FC750,
            0xFF50C750, 0xFF50C77F, 0xFF50C7AF, 0xFF50AFC7, 0xFF507FC7,
            0xFF5050C7, 0xFF7F50C7, 0xFFAF50C7, 0xFFC750AF, 0xFFC7507F
    };

    private static final int TABLE = 2131689690;

    /** The type row with this id, or null. */
    public static ContentValues getType(long id, Context context, DatabaseHelper dbh) {
        return PersonRecord.readRow(context, dbh, TABLE, id);
    }

    /** The bar drawable of a colour code, as the chart picks it; the room background for an unknown code. */
    public static int getBackgroundResource(Context context, int colorCode) {
        Resources res = context.getResources();
        for (int i = 0; i < 9; i++) {
            if (res.getInteger(2131361823 + i) == colorCode) return 2131231534 + i;
        }
        for (int i = 0; i < 6; i++) {
            if (res.getInteger(2131361817 + i) == colorCode) return 2131231528 + i;
        }
        return 2131231524;
    }

    /** Type id to colour code. */
    public static HashMap<Long, Integer> getTypeColors(Context context, DatabaseHelper dbh) {
        HashMap<Long, Integer> map = new HashMap<>();
        for (PersonRecord r : PersonRecord.readRows(context, dbh, TABLE, null, null, null)) {
            map.put(r.getId(), r.getValues().getAsInteger(context.getString(2131689905)));
        }
        return map;
    }

    /** Type id to its label: prefix and name. */
    public static HashMap<Long, String> getTypeNames(Context context, DatabaseHelper dbh) {
        HashMap<Long, String> map = new HashMap<>();
        for (PersonRecord r : PersonRecord.readRows(context, dbh, TABLE, null, null, null)) {
            map.put(r.getId(), r.getValues().getAsString(context.getString(2131689911)) + r.getValues().getAsString(context.getString(2131689908)));
        }
        return map;
    }

    /** Type id to the bar drawable of its colour code. */
    public static HashMap<Long, Integer> getTypeBackgrounds(Context context, DatabaseHelper dbh) {
        HashMap<Long, Integer> map = new HashMap<>();
        for (HashMap.Entry<Long, Integer> e : getTypeColors(context, dbh).entrySet()) {
            map.put(e.getKey(), getBackgroundResource(context, e.getValue() == null ? -1 : e.getValue()));
        }
        return map;
    }
}
