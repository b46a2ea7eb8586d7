package gmin.app.reservations.ds.free;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;

import androidx.activity.ComponentActivity;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import app.calc.DatabaseHelper;
import app.calc.DateFormats;
import app.calc.SettingsStore;
import views.AppointmentButton;
import views.CachedAppointmentButton;

/**
 * The launcher: the booking chart of rooms by days. Its first start creates and seeds the
 * database; initDatabase leaves existing tables as they are, so a later start keeps what is there.
 * Started with int extras y, m (0-based) and d, the chart opens at that date, otherwise today.
 */
public class CsAppMl22Activity extends ComponentActivity {

    private DatabaseHelper dbh;
    private SettingsStore stns;
    private Handler handler;
    private int year, month, day;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new SettingsStore(this).initDatabase(Locale.getDefault().getLanguage());
        setContentView(R.layout.activity_main_chart);
        dbh = new DatabaseHelper(this);
        stns = new SettingsStore(this);
        handler = new Handler(Looper.getMainLooper());
        ScrollSyncer.syncScrollViews(this);
        Calendar today = Calendar.getInstance();
        selectDate(getIntent().getIntExtra("y", today.get(Calendar.YEAR)), getIntent().getIntExtra("m", today.get(Calendar.MONTH)),
                getIntent().getIntExtra("d", today.get(Calendar.DAY_OF_MONTH)));
        showChart();
    }

    /** Room column first (it sets the row height the grid needs), then the grid, then the parked strip. */
    private void showChart() {
        HashMap svcMap = ReservationScheduler.buildServiceButtons(this, dbh, stns, handler);
        ReservationScheduler.showSchedule(this, dbh, stns, handler, year, month, day, svcMap);
        ReservationScheduler.buildCachedReservations(this, dbh, stns, handler);
    }

    /** The chart's first day; month 0-based. */
    void selectDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /** Long press on an empty cell: a new reservation for that date and room. */
    void showScheduleMenuPopup(View anchor, int year, int month, int day, long roomId, String roomName) {
        Calendar date = Calendar.getInstance();
        date.set(year, month, day);
        PopupMenu menu = new PopupMenu(this, anchor);
        menu.getMenu().add(getString(R.string.chart_new_reservation, roomName, DateFormats.formatDate(this, date)));
        menu.setOnMenuItemClickListener(item -> {
            // TODO lead: start AddReservationActivity(year, month, day, srvc_id = roomId)
            return true;
        });
        menu.show();
    }

    /** Long press on a reservation bar. */
    void showAppointmentSimpleMenuPopup(View appointmentButton) {
        showReservationMenu(appointmentButton, ((AppointmentButton) appointmentButton).reservationId);
    }

    /** Long press on a parked reservation. */
    void showCachedReservationMenuPopup(View cachedButton) {
        showReservationMenu(cachedButton, ((CachedAppointmentButton) cachedButton).reservationId);
    }

    private void showReservationMenu(View anchor, long appointmentDbId) {
        PopupMenu menu = new PopupMenu(this, anchor);
        menu.getMenu().add(R.string.chart_edit_reservation);
        menu.setOnMenuItemClickListener(item -> {
            // TODO lead: start AddReservationActivity(appointment_db_id = appointmentDbId)
            return true;
        });
        menu.show();
    }

    /** Back from AddReservationActivity: the reservations may have changed. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        showChart();
    }
}
