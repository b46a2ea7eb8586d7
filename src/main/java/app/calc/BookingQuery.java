package app.calc;

import android.content.ContentValues;
import android.content.Context;

import java.util.Calendar;
import java.util.HashMap;

/** The reservations a range of days shows. */
public class BookingQuery {
    private final Context context;
    private final DatabaseHelper dbh;

    public BookingQuery(Context context, DatabaseHelper dbh) {
        this.context = context;
        this.dbh = dbh;
    }

    /**
     * Reservation id to row, except deleted ones, for the stays that start on or before the last
     * day and check out on or after the first day (months 0-based).
     */
    public HashMap<Long, ContentValues> getReservationsBetween(int year1, int month1, int day1, int year2, int month2, int day2) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year2, month2, day2);
        long lastDay = c.getTimeInMillis();
        c.clear();
        // getReservationsInRange counts a stay up to the day after its check-out, so the window
        // starts a day later to keep the stays that check out on or after the first day.
        c.set(year1, month1, day1 + 1);
        HashMap<Long, ContentValues> map = new HashMap<>();
        for (PersonRecord r : AppointmentRepository.getReservationsInRange(context, dbh, c.getTimeInMillis(), lastDay))
            map.put(r.getId(), r.getValues());
        return map;
    }
}
