package app.calc;

import android.app.Activity;
import android.content.ContentValues;

import java.util.ArrayList;

/** The rooms a schedule or report lays out. */
public class ReportLayout {
    private final Activity activity;
    private final DatabaseHelper dbh;

    public ReportLayout(Activity activity, DatabaseHelper dbh) {
        this.activity = activity;
        this.dbh = dbh;
    }

    /** All room rows in display order. */
    public ContentValues[] loadAll() {
        ArrayList<PersonRecord> rooms = ReservationQuery.getRooms(activity, dbh);
        ContentValues[] all = new ContentValues[rooms.size()];
        for (int i = 0; i < all.length; i++) all[i] = rooms.get(i).getValues();
        return all;
    }
}
