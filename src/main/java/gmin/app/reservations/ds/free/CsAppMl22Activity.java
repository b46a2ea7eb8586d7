package gmin.app.reservations.ds.free;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.activity.ComponentActivity;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import app.calc.DatabaseHelper;
import app.calc.DateFormats;
import app.calc.ReservationPopup;
import app.calc.SettingsStore;
import app.reports.ReportWriter;
import views.AppointmentButton;
import views.CachedAppointmentButton;

/**
 * The launcher: the booking chart of rooms by days. Its first start creates and seeds the
 * database; initDatabase leaves existing tables as they are, so a later start keeps what is there.
 * Started with int extras y, m (0-based) and d, the chart opens at that date, otherwise today.
 */
public class CsAppMl22Activity extends ComponentActivity {

    private static final int REQUEST_RESERVATION = 1;
    private static final int REQUEST_SEARCH = 2;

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
            startActivityForResult(new Intent(this, AddReservationActivity.class).putExtra("year", year)
                    .putExtra("month", month).putExtra("day", day).putExtra("srvc_id", roomId), REQUEST_RESERVATION);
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

    /** Edit, or one of ReservationPopup's share and contact actions for the reservation's persons. */
    private void showReservationMenu(View anchor, long appointmentDbId) {
        PopupMenu menu = new PopupMenu(this, anchor);
        menu.getMenu().add(0, R.id.chart_edit, 0, R.string.chart_edit_reservation);
        menu.getMenu().add(0, R.id.img_phone_call, 0, R.string.title_header_for_phone_call);
        menu.getMenu().add(0, R.id.img_sms_send, 0, R.string.chart_message_person);
        menu.getMenu().add(0, R.id.textViewCalendar, 0, R.string.chart_person_timeline);
        menu.getMenu().add(0, R.id.chart_send_email, 0, R.string.title_header_for_sendmail);
        menu.getMenu().add(0, R.id.chart_send_chat, 0, R.string.title_header_for_chat);
        menu.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            if (id == R.id.chart_edit) {
                startActivityForResult(new Intent(this, AddReservationActivity.class)
                        .putExtra("appointment_db_id", appointmentDbId), REQUEST_RESERVATION);
            } else if (id == R.id.chart_send_email || id == R.id.chart_send_chat) {
                ReservationPopup.showPopup(this, dbh, stns, 2, id == R.id.chart_send_email ? 3 : 4, appointmentDbId, null, id, anchor);
            } else {
                ReservationPopup.showPopup(this, dbh, stns, 1, 0, appointmentDbId, null, id, anchor);
            }
            return true;
        });
        menu.show();
    }

    /** Search, and the timeline report from the first shown day and the summary report. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, R.id.chart_search, 0, R.string.search_title);
        menu.add(0, R.id.chart_timeline_report, 0, R.string.chart_timeline_report);
        menu.add(0, R.id.chart_summary_report, 0, R.string.chart_summary_report);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.chart_search) {
            startActivityForResult(new Intent(this, SearchReservationActivity.class), REQUEST_SEARCH);
        } else if (item.getItemId() == R.id.chart_timeline_report) {
            Calendar firstDay = Calendar.getInstance();
            firstDay.set(year, month, day);
            ReportWriter.writeTimelineReport(this, dbh, stns, firstDay, true);
        } else if (item.getItemId() == R.id.chart_summary_report) {
            ReportWriter.writeSummaryReport(this, dbh, true);
        }
        return true;
    }

    /** Back from AddReservationActivity, the reservations may have changed; from the search, the chart shows the found date. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SEARCH && resultCode == RESULT_OK && data != null) {
            selectDate(data.getIntExtra("y", year), data.getIntExtra("m", month), data.getIntExtra("d", day));
        }
        showChart();
    }
}
