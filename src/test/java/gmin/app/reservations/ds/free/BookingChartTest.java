/*
 * Robolectric tests that open the booking chart (CsAppMl22Activity) on the demo data it seeds and
 * check its date strip, room column, grid and reservation bars. Each test calls start() or
 * startAt() to build and resume the activity and then drain the main looper, so the chart is fully
 * drawn before any assertion. Tests that need other data write reservations or settings straight
 * into the database and then start the activity again, so the new chart reads the changed rows.
 * The db() helper opens a DatabaseHelper on first use, and the @After method closes it. The view
 * helpers collect children by exact runtime class.
 */
package gmin.app.reservations.ds.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import app.calc.AppInfo;
import app.calc.AppointmentRepository;
import app.calc.DatabaseHelper;
import app.calc.DateFormats;
import app.calc.NoteFormatter;
import app.calc.ReservationQuery;
import app.calc.SettingsStore;
import views.AppointmentButton;
import views.CachedAppointmentButton;
import views.DateButton;
import views.ServiceButton;

/** The booking chart as the launcher shows it on the seeded demo data. */
@RunWith(RobolectricTestRunner.class)
public class BookingChartTest {

    /**
     * Holds the most recently started activity; every start() replaces it, and all view lookups
     * and resource reads go through it.
     */
    private CsAppMl22Activity act;
    /**
     * Created on first use by db() against whichever activity is current at that moment, then
     * reused for the rest of the test.
     */
    private DatabaseHelper dbh;

    private DatabaseHelper db() {
        if (dbh == null) dbh = new DatabaseHelper(act);
        return dbh;
    }

    @After
    public void close() {
        if (dbh != null) dbh.close();
    }

    @Before
    public void loadOnTheTestThread() {
        // ScheduleLoadTask runs renderSchedule at once instead of on a pool thread, so each
        // test sees the finished chart.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private CsAppMl22Activity start(Intent intent) {
        // setup() runs create, start and resume; idling the main looper afterwards runs the work
        // those steps posted, such as the chart render, before the caller inspects views.
        act = Robolectric.buildActivity(CsAppMl22Activity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return act;
    }

    private CsAppMl22Activity start() {
        return start(new Intent(RuntimeEnvironment.getApplication(), CsAppMl22Activity.class));
    }

    private CsAppMl22Activity startAt(Calendar c) {
        // The extras use Calendar.MONTH, which counts from zero, so the activity must read "m" the
        // same way for the shown day to match.
        return start(new Intent(RuntimeEnvironment.getApplication(), CsAppMl22Activity.class)
                .putExtra("y", c.get(Calendar.YEAR)).putExtra("m", c.get(Calendar.MONTH)).putExtra("d", c.get(Calendar.DAY_OF_MONTH)));
    }

    /** Seeds the database (first start) and changes a setting before the chart is opened again. */
    private void setting(int key, String value) {
        start();
        // The chart that start() just drew has already read its settings, so a caller must start
        // it again to see the new value.
        SettingsStore.updateParam(act, act.getString(key), value);
    }

    /**
     * Matches on exact runtime class with ==, so an instance of a subclass is not collected when
     * asked for its parent type; a plain Button query leaves out buttons of any subclass.
     */
    private <T extends View> ArrayList<T> children(int parentId, Class<T> type) {
        ArrayList<T> list = new ArrayList<>();
        ViewGroup parent = act.findViewById(parentId);
        for (int i = 0; i < parent.getChildCount(); i++)
            if (type == parent.getChildAt(i).getClass()) list.add(type.cast(parent.getChildAt(i)));
        return list;
    }

    private ArrayList<AppointmentButton> bars() {
        return children(R.id.schedule_grid, AppointmentButton.class);
    }

    private ContentValues reservation(long id) {
        return AppointmentRepository.getReservation(id, act, db());
    }

    private void updateReservation(long id, ContentValues cv) {
        // Updates only the columns present in cv for the row whose _id matches, leaving the rest
        // of the reservation as it was.
        db().getWritableDatabase().update(act.getString(R.string.reservations_table), cv, "_id = ?", new String[]{"" + id});
    }

    private Calendar startOf(ContentValues r) {
        // getInstance() carries the current time of day, and set(y, m, d) changes only the date,
        // so the result is the stay's start date at the current clock time.
        Calendar c = Calendar.getInstance();
        c.set(r.getAsInteger(act.getString(R.string.fld_year)), r.getAsInteger(act.getString(R.string.fld_month)), r.getAsInteger(act.getString(R.string.fld_day)));
        return c;
    }

    private static String dateCaption(Calendar c) {
        // Day of month and short month name, a line break, then the weekday from DateFormats with
        // no context, which is how a date column's caption is compared.
        return String.format(Locale.getDefault(), "%te %tb", c, c) + "\n" + DateFormats.formatDay(null, c);
    }

    private int step() {
        // The horizontal distance from one day column to the next; an x of i * step() + 5 lands 5
        // px inside column i.
        return act.getResources().getDimensionPixelSize(R.dimen.schedule_col_width) + act.getResources().getDimensionPixelSize(R.dimen.schedule_col_space);
    }

    private ServiceButton roomButton(long roomId) {
        for (ServiceButton b : children(R.id.schedule_rooms_column, ServiceButton.class))
            if (b.serviceId == roomId) return b;
        // Returns null when no button in the rooms column carries that room id.
        return null;
    }

    private void touchGrid(int action, int x, int y) {
        // Sends a single-pointer event straight to the grid with down time 0 and meta state 0, so
        // the grid's own touch handling sees these grid-relative coordinates.
        act.findViewById(R.id.schedule_grid).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void chartShowsRoomsDatesGridAndOneBarPerReservationInItsRoomRow() {
        start();
        Calendar today = Calendar.getInstance();
        ArrayList<DateButton> dates = children(R.id.schedule_dates_strip, DateButton.class);
        // The default window shows 14 days, starting today.
        assertEquals(14, dates.size());
        assertEquals(dateCaption(today), dates.get(0).getText().toString());
        assertTrue(dates.get(0).isToday);
        assertEquals(AppInfo.getThemeColor(act, R.attr.date_today_text_color), dates.get(0).getCurrentTextColor());
        String title = ((Button) act.findViewById(R.id.schedule_title_button)).getText().toString();
        assertTrue(title, title.endsWith(" - " + String.format(Locale.getDefault(), "%te %tb %tY", today, today, today)));
        for (int i = 0; i < 14; i++) {
            Calendar c = (Calendar) today.clone();
            c.add(Calendar.DAY_OF_MONTH, i);
            int bg = ((ColorDrawable) dates.get(i).getBackground()).getColor();
            // Sundays get their own background colour and every other weekday gets the weekday
            // colour, checked for each of the 14 columns.
            assertEquals(act.getColor(c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? R.color.date_sunday_bg : R.color.date_weekday_bg), bg);
        }
        int rows = children(R.id.schedule_rooms_column, ServiceButton.class).size();
        assertTrue(rows > 2);
        // The plain Buttons in the grid are its lines (the grid-lines test counts none once they
        // are switched off); with 5 rooms the expected count is 5 + 1 + 14 + 1 = 21.
        assertEquals(rows + 1 + 14 + 1, children(R.id.schedule_grid, Button.class).size());

        ArrayList<AppointmentButton> bars = bars();
        // The range 0 to Long.MAX_VALUE takes in every reservation, so each stored reservation
        // must have exactly one bar.
        assertEquals(AppointmentRepository.getReservationsInRange(act, db(), 0, Long.MAX_VALUE).size(), bars.size());
        for (AppointmentButton bar : bars) {
            long room = reservation(bar.reservationId).getAsLong(act.getString(R.string.fld_ServiceListId));
            // A bar sits in its room's row when its top margin equals that room button's top
            // margin.
            assertEquals(((RelativeLayout.LayoutParams) roomButton(room).getLayoutParams()).topMargin,
                    ((RelativeLayout.LayoutParams) bar.getLayoutParams()).topMargin);
        }
    }

    @Test
    public void tappingADateMakesItTheFirstColumn() {
        start();
        DateButton fourth = children(R.id.schedule_dates_strip, DateButton.class).get(3);
        String caption = fourth.getText().toString();
        // Read before the tap, so the check after the re-render proves the rooms column keeps its
        // height.
        int roomsHeight = act.findViewById(R.id.schedule_rooms_column).getLayoutParams().height;
        assertTrue(roomsHeight > 0);
        fourth.performClick();
        // Advances the main looper's clock by 60 ms, so work the tap posted with a delay runs
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        assertEquals(roomsHeight, act.findViewById(R.id.schedule_rooms_column).getLayoutParams().height);
        ArrayList<DateButton> dates = children(R.id.schedule_dates_strip, DateButton.class);
        assertEquals(14, dates.size());
        assertEquals(caption, dates.get(0).getText().toString());
        // Bars that started before the new first day are now cut at its left edge.
        for (AppointmentButton bar : bars())
            assertTrue(((RelativeLayout.LayoutParams) bar.getLayoutParams()).leftMargin >= 0);
    }

    @Test
    public void tappingABarOrAParkedReservationOpensItsDetails() {
        start();
        AppointmentButton bar = bars().get(0);
        ContentValues r = reservation(bar.reservationId);
        bar.performClick();
        assertEquals(View.VISIBLE, act.findViewById(R.id.details_panel).getVisibility());
        // An animation on the inner panel shows the details slide in rather than simply appearing.
        assertNotNull(act.findViewById(R.id.details_panel_inner).getAnimation());
        TextView title = act.findViewById(R.id.details_title);
        Calendar c = startOf(r);
        // The details title puts the weekday first and then day and month, the reverse of the date
        // strip's caption order.
        assertEquals(DateFormats.formatDay(act, c) + "\n" + String.format(Locale.getDefault(), "%te %tb", c, c), title.getText().toString());
        int nights = r.getAsInteger(act.getString(R.string.fld_days));
        assertEquals(DateFormats.formatDayCount(act, nights), ((TextView) act.findViewById(R.id.details_days)).getText().toString());
        assertEquals(r.getAsString(act.getString(R.string.fld_app_notes)), ((TextView) act.findViewById(R.id.details_notes)).getText().toString());
        String room = ReservationQuery.getRoom(r.getAsLong(act.getString(R.string.fld_ServiceListId)), act, db()).getAsString(act.getString(R.string.fld_srv_name));
        assertTrue(((TextView) act.findViewById(R.id.details_room_line)).getText().toString().startsWith(room + "  /  "));
        assertTrue(((TextView) act.findViewById(R.id.details_persons)).getText().toString().contains(" / "));
        assertFalse(((TextView) act.findViewById(R.id.details_price_total)).getText().toString().isEmpty());

        // Parked: left out of the grid, shown in the strip; a tap selects it and shows it too.
        ContentValues parked = new ContentValues();
        // A status of RESERVATIONS_DELETED parks the reservation: the next render leaves it out of
        // the grid and lists it in the cached strip.
        parked.put(act.getString(R.string.fld_app_status), act.getResources().getInteger(R.integer.RESERVATIONS_DELETED));
        updateReservation(bar.reservationId, parked);
        // Starting again re-renders from the database, so the status change just written is what
        // the new chart shows.
        start();
        for (AppointmentButton b : bars()) assertTrue(b.reservationId != bar.reservationId);
        ArrayList<CachedAppointmentButton> strip = children(R.id.cached_reservations_strip, CachedAppointmentButton.class);
        // The seeded data has no other parked reservations, so the one just parked is the strip's
        // only entry.
        assertEquals(1, strip.size());
        assertEquals(bar.reservationId, strip.get(0).reservationId);
        strip.get(0).performClick();
        assertTrue(strip.get(0).selected);
        assertEquals(View.VISIBLE, act.findViewById(R.id.details_panel).getVisibility());
        // The parked reservation's details title matches the one shown from its bar, because it is
        // the same reservation.
        assertEquals(title.getText().toString(), ((TextView) act.findViewById(R.id.details_title)).getText().toString());
        assertEquals(0xFFF0FF00, ((TextView) act.findViewById(R.id.details_title)).getCurrentTextColor());
    }

    @Test
    public void tappingARoomShowsItsInformation() {
        start();
        for (ServiceButton b : children(R.id.schedule_rooms_column, ServiceButton.class)) {
            ContentValues room = ReservationQuery.getRoom(b.serviceId, act, db());
            int discount = room.getAsInteger(act.getString(R.string.fld_srv_adrdisc));
            // Rooms with no discount and group header rows are skipped; the first room left is
            // checked and the test then returns.
            if (discount == 0 || room.getAsInteger(act.getString(R.string.fld_srv_group_header)) == 1) continue;
            b.performClick();
            assertEquals(View.VISIBLE, act.findViewById(R.id.details_panel).getVisibility());
            assertEquals(room.getAsString(act.getString(R.string.fld_srv_name)), ((TextView) act.findViewById(R.id.details_title)).getText().toString());
            assertEquals(View.GONE, act.findViewById(R.id.details_days).getVisibility());
            assertEquals(View.GONE, act.findViewById(R.id.details_price_table).getVisibility());
            assertEquals(NoteFormatter.describeService(b.serviceId, act, db()), ((TextView) act.findViewById(R.id.details_notes)).getText().toString());
            assertEquals(act.getString(R.string.label_discount) + "  " + discount + " %", ((TextView) act.findViewById(R.id.details_notes_2)).getText().toString());
            return;
        }
        // Reached only when every seeded room was skipped.
        throw new AssertionError("no seeded room with a discount");
    }

    @Test
    public void longPressOnAnEmptyCellOffersANewReservationForThatDateAndRoom() {
        start();
        ServiceButton room = children(R.id.schedule_rooms_column, ServiceButton.class).get(1);
        String name = room.getText().toString();
        assertFalse(name.isEmpty());
        // x = 13 * step() + 5 lands in the fourteenth and last column, and y is the vertical
        // centre of the room's button, which lines up with that room's row in the grid.
        touchGrid(MotionEvent.ACTION_DOWN, 13 * step() + 5, (room.getTop() + room.getBottom()) / 2);
        // The long press comes after the ACTION_DOWN, so the grid resolves the cell from the last
        // touch position.
        act.findViewById(R.id.schedule_grid).performLongClick();
        ShadowLooper.idleMainLooper();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull(menu);
        Calendar last = Calendar.getInstance();
        // Today plus 13 days is the date under the fourteenth column, so the menu title and the
        // started intent should both name it.
        last.add(Calendar.DAY_OF_MONTH, 13);
        assertEquals(act.getString(R.string.chart_new_reservation, name, DateFormats.formatDate(act, last)), menu.getMenu().getItem(0).getTitle().toString());
        Intent started = choose(menu, 0);
        assertEquals(AddReservationActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(last.get(Calendar.DAY_OF_MONTH), started.getIntExtra("day", -1));
        assertEquals(room.serviceId, started.getLongExtra("srvc_id", -1));
    }

    /** Chooses a menu entry; returns what it started, for a result. */
    private Intent choose(PopupMenu menu, int index) {
        // Calls the popup's listener directly, as a tap on the entry would, and then takes the
        // activity that this choice started.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(index));
        return shadowOf(act).getNextStartedActivity();
    }

    @Test
    public void longPressOnABarOrAParkedReservationOffersEdit() {
        start();
        bars().get(0).performLongClick();
        assertEquals(act.getString(R.string.chart_edit_reservation), ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(0).getTitle().toString());
        assertEquals(bars().get(0).reservationId, choose(ShadowPopupMenu.getLatestPopupMenu(), 0).getLongExtra("appointment_db_id", -1));
        // The call entry opens ReservationPopup's list of the reservation's persons.
        bars().get(0).performLongClick();
        // The second entry is the one that opens the persons popup, whose title is checked next.
        choose(ShadowPopupMenu.getLatestPopupMenu(), 1);
        assertEquals(act.getString(R.string.title_header_for_phone_call), ((TextView) shadowOf(act.getApplication())
                .getLatestPopupWindow().getContentView().findViewById(R.id.popup_title)).getText().toString());
        ContentValues parked = new ContentValues();
        parked.put(act.getString(R.string.fld_app_status), act.getResources().getInteger(R.integer.RESERVATIONS_DELETED));
        updateReservation(bars().get(0).reservationId, parked);
        start();
        // Clearing the latest popup ensures the next assertion reads a menu opened by the strip's
        // long press and not the earlier one.
        ShadowPopupMenu.setLatestPopupMenu(null);
        children(R.id.cached_reservations_strip, CachedAppointmentButton.class).get(0).performLongClick();
        assertEquals(act.getString(R.string.chart_edit_reservation), ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(0).getTitle().toString());
    }

    @Test
    public void pressingTheGridHighlightsItsDateAndTheRoomsScrollWithTheGrid() {
        start();
        // The x coordinate lands 5 px inside the third date column, and y is near the top of the
        // grid.
        touchGrid(MotionEvent.ACTION_DOWN, 2 * step() + 5, 5);
        ArrayList<DateButton> dates = children(R.id.schedule_dates_strip, DateButton.class);
        assertEquals(AppInfo.getThemeColor(act, R.attr.date_pressed_text_color), dates.get(2).getCurrentTextColor());
        // Only the pressed column's date changes colour; its neighbour keeps the normal text
        // colour.
        assertEquals(AppInfo.getThemeColor(act, R.attr.date_text_color), dates.get(1).getCurrentTextColor());
        touchGrid(MotionEvent.ACTION_UP, 2 * step() + 5, 5);
        // Lifting the finger puts the pressed date back to the normal colour.
        assertEquals(AppInfo.getThemeColor(act, R.attr.date_text_color), dates.get(2).getCurrentTextColor());

        act.findViewById(R.id.scrollChronoSynchro).scrollTo(0, 50);
        // The two vertical scroll views follow each other in both directions, so the room names
        // stay beside their rows.
        assertEquals(50, act.findViewById(R.id.scrollScheduleVertical).getScrollY());
        act.findViewById(R.id.scrollScheduleVertical).scrollTo(0, 20);
        assertEquals(20, act.findViewById(R.id.scrollChronoSynchro).getScrollY());
    }

    @Test
    public void startedWithYmdExtrasTheChartOpensAtThatDate() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, 3);
        startAt(c);
        assertEquals(dateCaption(c), children(R.id.schedule_dates_strip, DateButton.class).get(0).getText().toString());
        assertFalse(children(R.id.schedule_dates_strip, DateButton.class).get(0).isToday);
        // The seeded stays are all near today.
        assertEquals(0, bars().size());
    }

    @Test
    public void optionsMenuOpensTheSearchWhoseResultSetsTheDateAndWritesReports() {
        start();
        org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(act);
        // onCreateOptionsMenu fills the RoboMenu, so findItem returns the real entries that
        // onOptionsItemSelected expects.
        act.onCreateOptionsMenu(menu);
        act.onOptionsItemSelected(menu.findItem(R.id.chart_search));
        Intent search = shadowOf(act).getNextStartedActivity();
        assertEquals(SearchReservationActivity.class.getName(), search.getComponent().getClassName());
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, 2);
        // The search hands back y, m and d like the launch extras, and the chart then shows that
        // date as its first column.
        shadowOf(act).receiveResult(search, android.app.Activity.RESULT_OK,
                new Intent().putExtra("y", c.get(Calendar.YEAR)).putExtra("m", c.get(Calendar.MONTH)).putExtra("d", c.get(Calendar.DAY_OF_MONTH)));
        ShadowLooper.idleMainLooper();
        assertEquals(dateCaption(c), children(R.id.schedule_dates_strip, DateButton.class).get(0).getText().toString());
        for (int id : new int[]{R.id.chart_timeline_report, R.id.chart_summary_report}) {
            act.onOptionsItemSelected(menu.findItem(id));
            // Both reports open in the same HTML viewer activity.
            assertEquals(gmin.app.lib.modcsappcommon.ActHtmlViewerCL.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** A one-night stay that began the day before the first shown day. */
    private long oneNightBeforeTheWindow(Calendar windowStart) {
        // Starts the chart to read the first bar's reservation, then makes it a single night and
        // moves windowStart to the day after it began, so in the shown window the stay only covers
        // the morning of the first day.
        start();
        AppointmentButton bar = bars().get(0);
        Calendar c = startOf(reservation(bar.reservationId));
        // windowStart keeps startOf's time of day; the caller must open the chart at it
        // afterwards, because this method only writes the database.
        windowStart.setTimeInMillis(c.getTimeInMillis());
        windowStart.add(Calendar.DAY_OF_MONTH, 1);
        ContentValues one = new ContentValues();
        one.put(act.getString(R.string.fld_days), 1);
        updateReservation(bar.reservationId, one);
        return bar.reservationId;
    }

    private RelativeLayout.LayoutParams barOf(long id) {
        for (AppointmentButton b : bars())
            if (b.reservationId == id) return (RelativeLayout.LayoutParams) b.getLayoutParams();
        return null;
    }

    @Test
    public void halfDayModeKeepsTheCheckOutMorningEntireDayModeDropsIt() {
        Calendar window = Calendar.getInstance();
        long id = oneNightBeforeTheWindow(window);
        startAt(window);
        // In half-day mode the check-out morning still counts, so the bar stays on the chart even
        // though its only night lies before the window.
        RelativeLayout.LayoutParams lp = barOf(id);
        assertNotNull(lp);
        assertEquals(0, lp.leftMargin);
        int colW = act.getResources().getDimensionPixelSize(R.dimen.schedule_col_width);
        // The bar is 14 h 1 min of one column: (50,400,000 + 60,000) / 86,400,000 ms is about
        // 0.584, so a 100 px column gives a width of 58 px.
        assertEquals((int) ((14 * 3600000L + 60000L) / 8.64E07F * colW), lp.width);

        // Switching to the whole-day date mode and reopening at the same day drops the bar
        // entirely.
        SettingsStore.updateParam(act, act.getString(R.string.date_mode), "" + act.getResources().getInteger(R.integer.preffered_date_d1_m2));
        startAt(window);
        assertEquals(null, barOf(id));
    }

    @Test
    public void barsStartInsideTheirDayAndAreCutAtTheWindowEdges() {
        // Seeds the data, then sets a two-day window; the second start reads the new value.
        setting(R.string.cfg_days_shown, "2");
        start();
        assertEquals(2, children(R.id.schedule_dates_strip, DateButton.class).size());
        // Two columns with their spacing, so a bar cut at the right edge ends at 2 * step().
        assertEquals(2 * step(), act.findViewById(R.id.schedule_grid).getLayoutParams().width);
        int colW = act.getResources().getDimensionPixelSize(R.dimen.schedule_col_width);
        for (AppointmentButton b : bars()) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) b.getLayoutParams();
            // Whole days from today to the stay's start: both times share the current clock time,
            // and adding half a day before dividing absorbs an hour's DST shift; for example
            // (82,800,000 + 43,200,000) / 86,400,000 gives 1.
            long days = (startOf(reservation(b.reservationId)).getTimeInMillis() - Calendar.getInstance().getTimeInMillis() + 43200000L) / 86400000L;
            // Half-day mode: the stay starts at 7:00 of its day; one running past the two shown days is cut there.
            assertEquals(days * step() + (int) ((7 * 3600000L) / 8.64E07F * colW), lp.leftMargin);
            // Start offset plus nights of at least 2 means the stay runs past the window, so its
            // width is cut to end at the grid's right edge.
            if (days + reservation(b.reservationId).getAsInteger(act.getString(R.string.fld_days)) >= 2)
                assertEquals(2 * step() - lp.leftMargin, lp.width);
        }
        // Opened a day later, a stay that began before and ends after the window spans all of it.
        boolean spans = false;
        Calendar window = Calendar.getInstance();
        window.add(Calendar.DAY_OF_MONTH, 1);
        startAt(window);
        for (AppointmentButton b : bars()) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) b.getLayoutParams();
            ContentValues r = reservation(b.reservationId);
            // Begun before the window opened and at least three nights long, so the stay covers
            // both shown days.
            if (startOf(r).before(window) && r.getAsInteger(act.getString(R.string.fld_days)) >= 3) {
                assertEquals(0, lp.leftMargin);
                assertEquals(2 * step(), lp.width);
                spans = true;
            }
        }
        // Guards against every stay being skipped by the check above.
        assertTrue(spans);
    }

    @Test
    public void gridLinesAndBarCaptionsFollowTheSettings() {
        setting(R.string.cfg_caption_mode, "" + RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.caption_mode_guests_first));
        // Writes the grid-lines flag straight into the shared preferences named after the package,
        // in mode 0, before the chart is opened again.
        act.getSharedPreferences(act.getPackageName(), 0).edit().putBoolean(act.getString(R.string.pref_schedule_grid_lines), false).commit();
        start();
        // With grid lines off, no plain Button is left in the grid.
        assertEquals(0, children(R.id.schedule_grid, Button.class).size());
        ArrayList<String> captions = new ArrayList<>();
        // Only exact TextView instances are collected, which here are the bar captions.
        for (TextView t : children(R.id.schedule_grid, TextView.class)) captions.add(t.getText().toString());
        String guests = "";
        for (Long id : AppointmentRepository.parseIds(reservation(bars().get(0).reservationId).getAsString(act.getString(R.string.fld_app_users)))) {
            ContentValues g = app.calc.GuestStore.getGuest(id, act, db());
            // Builds the guests-first caption: each guest's given name and last name, joined by ",
            // " in the order the ids are stored.
            guests += (guests.isEmpty() ? "" : ", ") + g.getAsString(act.getString(R.string.fld_given_name)) + " " + g.getAsString(act.getString(R.string.fld_lastname));
        }
        assertTrue(captions + " / " + guests, captions.contains(guests));
    }
}
