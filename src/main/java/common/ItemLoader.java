package common;

import android.content.ContentValues;
import android.content.Context;
import android.provider.BaseColumns;

import java.util.Calendar;

import app.calc.DatabaseHelper;
import app.calc.PersonRecord;
import app.calc.SettingsStore;
import gmin.app.reservations.ds.free.R;

/** Writes reservations and checks a stay against the other bookings of its room. */
public abstract class ItemLoader {

    /**
     * True when another reservation of the room, not deleted, overlaps startMs..endMs. The other
     * stays span the times AddReservationActivity gives them: from day 00:00:01 to the day after
     * the last night 00:00:01, or to the last day 23:00:01 in day-end mode.
     */
    public static boolean hasConflict(Context context, DatabaseHelper dbh, long excludeId, long startMs, long endMs, long serviceRowId) {
        boolean dayEndMode = false;
        try {
            dayEndMode = Integer.parseInt(SettingsStore.getParamValue(context, context.getString(R.string.date_mode)))
                    == context.getResources().getInteger(R.integer.preffered_date_d1_m2);
        } catch (Exception e) {
        }
        String where = context.getString(R.string.fld_ServiceListId) + " = ? AND " + BaseColumns._ID + " <> ? AND "
                + context.getString(R.string.fld_app_status) + " <> ?";
        String[] args = {String.valueOf(serviceRowId), String.valueOf(excludeId),
                String.valueOf(context.getResources().getInteger(R.integer.RESERVATIONS_DELETED))};
        for (PersonRecord r : PersonRecord.readRows(context, dbh, R.string.reservations_table, where, args, null)) {
            ContentValues v = r.getValues();
            Calendar from = Calendar.getInstance();
            from.set(v.getAsInteger(context.getString(R.string.fld_year)), v.getAsInteger(context.getString(R.string.fld_month)),
                    v.getAsInteger(context.getString(R.string.fld_day)), 0, 0, 1);
            Calendar to = (Calendar) from.clone();
            int days = v.getAsInteger(context.getString(R.string.fld_days));
            if (dayEndMode) {
                to.set(Calendar.HOUR_OF_DAY, 23);
                to.add(Calendar.DAY_OF_MONTH, days - 1);
            } else {
                to.add(Calendar.DAY_OF_MONTH, days);
            }
            // compared in whole seconds: the screen's calendars carry the milliseconds of their creation
            if (startMs / 1000 < to.getTimeInMillis() / 1000 && from.getTimeInMillis() / 1000 < endMs / 1000) return true;
        }
        return false;
    }

    public static long insert(ContentValues values, Context context, DatabaseHelper dbh) {
        return dbh.getWritableDatabase().insertOrThrow(context.getString(R.string.reservations_table), null, values);
    }

    public static void update(long id, ContentValues values, Context context, DatabaseHelper dbh) {
        dbh.getWritableDatabase().update(context.getString(R.string.reservations_table), values,
                BaseColumns._ID + " = ?", new String[]{String.valueOf(id)});
    }

    /** Parks the reservation: it keeps its row with the deleted status, off the chart. */
    public static void delete(long id, Context context, DatabaseHelper dbh) {
        ContentValues values = new ContentValues();
        values.put(context.getString(R.string.fld_app_status), context.getResources().getInteger(R.integer.RESERVATIONS_DELETED));
        update(id, values, context, dbh);
    }
}
