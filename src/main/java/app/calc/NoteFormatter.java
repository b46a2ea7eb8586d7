package app.calc;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;

/** Reads the price list and describes a room's prices. */
public abstract class NoteFormatter {
    private static final int TABLE = 2131689689;

    /** The price entries of a room, never null. */
    public static ArrayList<PersonRecord> getItems(long roomId, Context context, DatabaseHelper dbh) {
        return PersonRecord.readRows(context, dbh, TABLE, context.getString(2131689889) + " = ?", new String[]{String.valueOf(roomId)}, "_id");
    }

    /** The price entry with this id, or null. */
    public static ContentValues getById(long id, Context context, DatabaseHelper dbh) {
        return PersonRecord.readRow(context, dbh, TABLE, id);
    }

    /** One line "name  amount currency" per price entry of the room. */
    public static String describeService(long roomId, Context context, DatabaseHelper dbh) {
        String currency = SettingsStore.getParamValue(context, context.getString(2131689576));
        currency = currency == null ? "" : " " + currency.trim().split("[,\\ ]")[0];
        StringBuilder sb = new StringBuilder();
        for (PersonRecord item : getItems(roomId, context, dbh)) {
            Double amount = item.getValues().getAsDouble(context.getString(2131689888));
            double a = amount == null ? 0 : amount;
            if (sb.length() > 0) sb.append("\n");
            sb.append(item.getValues().getAsString(context.getString(2131689887))).append("  ")
                    .append(String.format(a % 1 != 0 ? "%.2f" : "%.0f", a)).append(currency);
        }
        return sb.toString();
    }
}
