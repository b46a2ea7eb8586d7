/*
 * Robolectric tests for the reservation search screen on demo data. They cover text, room, type
 * and guest searches, how a result row is laid out and highlighted, the report, returning a day,
 * deletion, the tick column, the stored date range, literal handling of % and _, and the range
 * bounds in each date mode. Every test builds SearchReservationActivity and drives its spinner,
 * text field and Search button through search(). Results are read from two parallel layouts:
 * listLayoutResultsHidden holds the row views, and listLayoutResults holds tick boxes whose
 * SlotCheckBox carries the reservation id at the same index. Expected values come straight from
 * the database through AppointmentRepository, ReservationQuery and ColorMapper, and insert() adds
 * rows without using the UI.
 */
package gmin.app.reservations.ds.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import app.calc.AppointmentRepository;
import app.calc.ColorMapper;
import app.calc.DatabaseHelper;
import app.calc.PersonRecord;
import app.calc.ReservationQuery;
import app.calc.SettingsStore;

/** The reservation search (SearchReservationActivity with ReservationUiHelper) on the demo data. */
@RunWith(RobolectricTestRunner.class)
public class SearchReservationTest {

    /**
     * The main activity, used as the Context for resources, settings and database access in every
     * check.
     */
    private Activity app;
    private DatabaseHelper db;

    @Before
    public void seed() {
        // The chart's load task runs on the test thread, so no pool thread outlives the test.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The main activity is set up before each test; the tests then rely on demo reservations
        // such as "Family holiday" being readable through this context.
        app = Robolectric.buildActivity(CsAppMl22Activity.class).setup().get();
        db = new DatabaseHelper(app);
    }

    @After
    public void close() {
        // Closes the helper opened in seed(), so each test gets its own connection.
        db.close();
    }

    private static SearchReservationActivity open(Intent intent) {
        // A null intent makes Robolectric start the activity with its default launch intent, so no
        // cid or other extra is present.
        return Robolectric.buildActivity(SearchReservationActivity.class, intent).setup().get();
    }

    private static void idle() {
        // Runs every task already queued on the main looper, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses the spinner entry starting with the label, types the text and presses Search. */
    private static void search(Activity a, String entry, String text) {
        Spinner spinner = a.findViewById(R.id.spinnerSearchBy);
        Adapter adapter = spinner.getAdapter();
        int pos = -1;
        // Takes the first spinner entry whose label starts with the given text; room, type and
        // guest entries are matched by their labels formatted with the name.
        for (int i = 0; i < adapter.getCount() && pos < 0; i++)
            if (adapter.getItem(i).toString().startsWith(entry)) pos = i;
        // Fails with the entry text as its message when no spinner entry matches.
        assertTrue(entry, pos >= 0);
        spinner.setSelection(pos);
        ((EditText) a.findViewById(R.id.editTextSearch)).setText(text);
        a.findViewById(R.id.buttonSearch).performClick();
        idle();
    }

    private static LinearLayout row(Activity a, int i) {
        return (LinearLayout) ((LinearLayout) a.findViewById(R.id.listLayoutResultsHidden)).getChildAt(i);
    }

    private static int rowCount(Activity a) {
        return ((LinearLayout) a.findViewById(R.id.listLayoutResultsHidden)).getChildCount();
    }

    /** Reservation id of the i-th result, from its tick box. */
    private static long idOfRow(Activity a, int i) {
        LinearLayout ticks = a.findViewById(R.id.listLayoutResults);
        // The first child of the i-th tick row is a SlotCheckBox holding the record id; this
        // depends on both layouts listing results in the same order.
        return ((SlotCheckBox) ((LinearLayout) ticks.getChildAt(i)).getChildAt(0)).getRecordId();
    }

    private static Set<Long> ids(Activity a) {
        Set<Long> s = new HashSet<>();
        for (int i = 0; i < rowCount(a); i++) s.add(idOfRow(a, i));
        return s;
    }

    private static ArrayList<String> texts(LinearLayout row) {
        ArrayList<String> t = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++)
            if (row.getChildAt(i) instanceof TextView && !(row.getChildAt(i) instanceof Button))
                t.add(((TextView) row.getChildAt(i)).getText().toString());
        return t;
    }

    private ArrayList<PersonRecord> all() {
        // Reference list of reservations: its first entry supplies the room and type ids used by
        // inserts and searches, and its size is the total compared after deletions.
        return AppointmentRepository.getReservations(-9999, -9999, app, db, -1, -1, app.getResources().getInteger(R.integer.RESERVATIONS_UNMATCHED));
    }

    private long insert(String name, Calendar day, int nights) {
        ContentValues cv = new ContentValues();
        cv.put(app.getString(R.string.fld_app_name), name);
        cv.put(app.getString(R.string.fld_year), day.get(Calendar.YEAR));
        cv.put(app.getString(R.string.fld_month), day.get(Calendar.MONTH));
        cv.put(app.getString(R.string.fld_day), day.get(Calendar.DAY_OF_MONTH));
        cv.put(app.getString(R.string.fld_days), nights);
        cv.put(app.getString(R.string.fld_ServiceListId), all().get(0).getValues().getAsLong(app.getString(R.string.fld_ServiceListId)));
        cv.put(app.getString(R.string.fld_servantid), all().get(0).getValues().getAsLong(app.getString(R.string.fld_servantid)));
        // The row is inserted straight into the reservations table with the given name, date and
        // nights, plus the first reservation's room and type ids; the new _id is returned.
        return db.getWritableDatabase().insertOrThrow(app.getString(R.string.reservations_table), null, cv);
    }

    private static Calendar daysFromNow(int n) {
        // Keeps the current time of day and only shifts the date.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, n);
        return c;
    }

    private String v(long id, int column) {
        // Returns a stored column as a string, so tests compare it with "" + an int extra.
        return AppointmentRepository.getReservation(id, app, db).getAsString(app.getString(column));
    }

    // A text in the date range lists the match with its colour, room, date, nights, name, guests, notes.
    @Test
    public void textSearchListsTheMatchHighlightedAndNoMatchShowsTheEmptyState() {
        SearchReservationActivity a = open(null);
        search(a, a.getString(R.string.search_by_text), "holiday");
        assertEquals(1, rowCount(a));
        long id = idOfRow(a, 0);
        Calendar day = Calendar.getInstance();
        ArrayList<String> t = texts(row(a, 0));
        // Column order for a text search: room name, date, nights, name, guests in "( a, b )"
        // form, then notes.
        assertEquals(ReservationQuery.getRoomNames(app, db).get(Long.parseLong(v(id, R.string.fld_ServiceListId))), t.get(0));
        assertEquals(String.format("%te %tb %tY", day, day, day), t.get(1));
        assertEquals("3 nights", t.get(2).trim());
        assertEquals("Family holiday", t.get(3));
        assertTrue(t.get(4), t.get(4).startsWith("( ") && t.get(4).endsWith(" )") && t.get(4).contains(", "));
        assertEquals("Late arrival expected", t.get(5));
        // The name view is the third-from-last child of the row.
        TextView name = (TextView) row(a, 0).getChildAt(row(a, 0).getChildCount() - 3);
        BackgroundColorSpan[] marks = ((Spanned) name.getText()).getSpans(0, name.length(), BackgroundColorSpan.class);
        assertEquals(1, marks.length);
        // Only the matched word is highlighted: "holiday" starts at index 7 of "Family holiday",
        // after the 7 characters of "Family ".
        assertEquals(7, ((Spanned) name.getText()).getSpanStart(marks[0]));
        int stripe = ColorMapper.getTypeBackgrounds(app, db).get(Long.parseLong(v(id, R.string.fld_servantid)));
        // The row's second child has the stripe drawable that ColorMapper maps to this
        // reservation's type id as its background.
        assertEquals(stripe, shadowOf(row(a, 0).getChildAt(1).getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, a.findViewById(R.id.textViewNoResults).getVisibility());

        search(a, a.getString(R.string.search_by_text), "no such words");
        assertEquals(0, rowCount(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.textViewNoResults).getVisibility());
    }

    // The report action writes the report of the current search and opens it in the viewer.
    @Test
    public void reportActionOpensTheReportOfTheCurrentSearch() throws Exception {
        SearchReservationActivity a = open(null);
        search(a, a.getString(R.string.search_by_text), "holiday");
        a.findViewById(R.id.buttonReport).performClick();
        Intent viewer = shadowOf(a).getNextStartedActivity();
        assertEquals(gmin.app.lib.modcsappcommon.ActHtmlViewerCL.class.getName(), viewer.getComponent().getClassName());
        // The "fp" extra is a file URI; its path is read from disk so the report's HTML can be
        // checked for the searched reservation.
        String html = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(android.net.Uri.parse(viewer.getStringExtra("fp")).getPath())));
        assertTrue(html.contains("Family holiday"));
    }

    // Started for a result, a tapped row returns its day.
    @Test
    public void tappingAResultReturnsItsDay() {
        SearchReservationActivity a = open(null);
        search(a, a.getString(R.string.search_by_text), "weekend");
        long id = idOfRow(a, 0);
        row(a, 0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent r = shadowOf(a).getResultIntent();
        // The result extras y, m and d must equal the stored year, month and day; the month is
        // compared as stored, without any offset.
        assertEquals(v(id, R.string.fld_year), "" + r.getIntExtra("y", -1));
        assertEquals(v(id, R.string.fld_month), "" + r.getIntExtra("m", -1));
        assertEquals(v(id, R.string.fld_day), "" + r.getIntExtra("d", -1));
        assertTrue(a.isFinishing());
    }

    // Started with cid, the guest's reservations are listed at once and a tap opens the chart.
    @Test
    public void startedWithAGuestListsTheirReservationsAndOpensTheChart() {
        // the second guest of the first demo reservation is also in the second one
        long guest = AppointmentRepository.parseIds(all().get(0).getValues().getAsString(app.getString(R.string.fld_app_users))).get(1);
        Set<Long> expected = new HashSet<>();
        for (PersonRecord r : all())
            if (AppointmentRepository.parseIds(r.getValues().getAsString(app.getString(R.string.fld_app_users))).contains(guest))
                expected.add(r.getId());
        SearchReservationActivity a = open(new Intent(RuntimeEnvironment.getApplication(), SearchReservationActivity.class).putExtra("cid", guest));
        idle();
        // At least two matches are required so that row 1 exists for the tap below.
        assertTrue(expected.size() > 1);
        // With a cid extra the list fills when the screen opens, with no Search press, and holds
        // exactly the reservations whose guest list contains that id.
        assertEquals(expected, ids(a));
        long id = idOfRow(a, 1);
        row(a, 1).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        // With a cid the tap opens the main activity at the row's month and day instead of
        // returning a result, and the search screen stays open.
        assertEquals(CsAppMl22Activity.class.getName(), started.getComponent().getClassName());
        assertEquals(v(id, R.string.fld_month), "" + started.getIntExtra("m", -1));
        assertEquals(v(id, R.string.fld_day), "" + started.getIntExtra("d", -1));
        assertFalse(a.isFinishing());
    }

    private static void delete(Activity a, boolean confirm) {
        a.findViewById(R.id.buttonDelete).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button cancels and leaves every row in place; the positive one deletes the
        // ticked results.
        d.getButton(confirm ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
    }

    // Ticked results, or all, are deleted after confirmation.
    @Test
    public void tickedOrAllResultsAreDeletedAfterConfirmation() {
        int before = all().size();
        SearchReservationActivity a = open(null);
        // The single letter "e" gives a broad result set, so n rows are available for both the
        // ticked delete and the delete-all.
        search(a, a.getString(R.string.search_by_text), "e");
        int n = rowCount(a);
        long first = idOfRow(a, 0);
        ((SlotCheckBox) ((LinearLayout) ((LinearLayout) a.findViewById(R.id.listLayoutResults)).getChildAt(0)).getChildAt(0)).setChecked(true);
        delete(a, false);
        assertEquals(n, rowCount(a));
        delete(a, true);
        assertEquals(n - 1, rowCount(a));
        // After a confirmed delete the reservation can no longer be loaded, and its row disappears
        // from the list.
        assertNull(AppointmentRepository.getReservation(first, app, db));
        assertFalse(ids(a).contains(first));

        ((android.widget.CheckBox) a.findViewById(R.id.checkBoxAll)).setChecked(true);
        delete(a, true);
        assertEquals(0, rowCount(a));
        // Ticking checkBoxAll deletes every remaining result, so the total drops by the n rows the
        // search showed.
        assertEquals(before - n, all().size());
    }

    // The tick column shows and hides; the chosen range is there on the next search.
    @Test
    public void tickColumnTogglesAndTheDateRangeIsKept() {
        SearchReservationActivity a = open(null);
        a.findViewById(R.id.imageButtonShowResults).performClick();
        // Hiding the tick column also hides relativeLayoutmsdinfo and shows the button that brings
        // the column back.
        assertEquals(View.GONE, a.findViewById(R.id.listLayoutResults).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.relativeLayoutmsdinfo).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.imageButtonhideResults).getVisibility());
        a.findViewById(R.id.imageButtonhideResults).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.listLayoutResults).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.imageButtonShowResults).getVisibility());

        Calendar from = daysFromNow(2);
        a.findViewById(R.id.buttonDateFrom).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        String shown = ReservationUiHelper.formatDateLong(a, from);
        assertEquals(shown, ((Button) a.findViewById(R.id.buttonDateFrom)).getText().toString());

        SearchReservationActivity next = open(null);
        // A fresh activity shows the same from-date label, so the chosen date was stored, not just
        // kept in the first activity.
        assertEquals(shown, ((Button) next.findViewById(R.id.buttonDateFrom)).getText().toString());
        // "Family holiday" (today, 3 nights) still meets the range; "One night stop" (today, 1 night) no longer does.
        search(next, next.getString(R.string.search_by_text), "holiday");
        assertEquals(1, rowCount(next));
        search(next, next.getString(R.string.search_by_text), "night stop");
        assertEquals(0, rowCount(next));
    }

    @Test
    public void percentAndUnderscoreAreSearchedLiterally() {
        // In SQL LIKE, % and _ are wildcards; matched as wildcards, "0%" would also find "500 off"
        // and "m_1" would also find "roomA1", so only the literal rows may be returned.
        long pct = insert("50% off", Calendar.getInstance(), 1);
        insert("500 off", Calendar.getInstance(), 1);
        long und = insert("room_1", Calendar.getInstance(), 1);
        insert("roomA1", Calendar.getInstance(), 1);
        SearchReservationActivity a = open(null);
        search(a, a.getString(R.string.search_by_text), "0%");
        assertEquals(Set.of(pct), ids(a));
        search(a, a.getString(R.string.search_by_text), "m_1");
        assertEquals(Set.of(und), ids(a));
    }

    // Range of one day D: half-day stays run noon to noon, whole-day stays end on the last night.
    @Test
    public void rangeBoundsFollowTheReservationMode() {
        Calendar d = daysFromNow(40);
        // Both ends of the range are set to day D, making it a one-day range.
        ReservationUiHelper.saveMillis(app, true, d.getTimeInMillis());
        ReservationUiHelper.saveMillis(app, false, d.getTimeInMillis());
        long startsOnD = insert("bound starts", d, 1);
        insert("bound after", daysFromNow(41), 1);
        long leavesOnD = insert("bound leaves", daysFromNow(38), 2);
        insert("bound before", daysFromNow(37), 2);
        SearchReservationActivity a = open(null);
        search(a, a.getString(R.string.search_by_text), "bound");
        // In the half-day mode, "bound leaves" (D-2, 2 nights) runs until noon of D and matches,
        // while "bound before" (D-3, 2 nights) ends on D-1 and "bound after" starts on D+1.
        assertEquals(Set.of(startsOnD, leavesOnD), ids(a));

        // Switching date_mode to the preffered_date_d1_m2 value makes a stay end on its last
        // night, so "bound leaves" ends on D-1 and drops out.
        new SettingsStore(app).setParam(app.getString(R.string.date_mode), "" + app.getResources().getInteger(R.integer.preffered_date_d1_m2));
        search(a, a.getString(R.string.search_by_text), "bound");
        assertEquals(Set.of(startsOnD), ids(a));
    }

    @Test
    public void roomTypeAndGuestEntriesListOnlyTheirReservations() {
        PersonRecord first = all().get(0);
        SearchReservationActivity a = open(null);
        String roomName = ReservationQuery.getRoomNames(app, db).get(first.getValues().getAsLong(app.getString(R.string.fld_ServiceListId)));
        // A room entry with empty text lists every reservation in that room.
        search(a, a.getString(R.string.search_by_room, roomName), "");
        assertTrue(rowCount(a) > 0);
        for (int i = 0; i < rowCount(a); i++) {
            assertEquals(roomName, ReservationQuery.getRoomNames(app, db).get(Long.parseLong(v(idOfRow(a, i), R.string.fld_ServiceListId))));
            // no room column: the date comes first
            assertFalse(texts(row(a, i)).get(0).equals(roomName));
        }
        String type = ColorMapper.getTypeNames(app, db).get(first.getValues().getAsLong(app.getString(R.string.fld_servantid)));
        search(a, a.getString(R.string.search_by_type, type), "");
        // A type search returns some reservations but not all, and every returned row has the
        // searched type id.
        assertTrue(rowCount(a) > 0 && rowCount(a) < all().size());
        for (int i = 0; i < rowCount(a); i++)
            assertEquals(first.getValues().getAsString(app.getString(R.string.fld_servantid)), v(idOfRow(a, i), R.string.fld_servantid));

        // Without cid, a guest's result returns the day like any other result.
        search(a, a.getString(R.string.search_by_guest, ""), "");
        assertTrue(rowCount(a) > 0);
        row(a, 0).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void emptyTextAndDeletedReservationsFindNothing() {
        SearchReservationActivity a = open(null);
        // Empty search text lists nothing and shows the empty-state view.
        search(a, a.getString(R.string.search_by_text), "");
        assertEquals(0, rowCount(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.textViewNoResults).getVisibility());

        search(a, a.getString(R.string.search_by_text), "holiday");
        long id = idOfRow(a, 0);
        ContentValues cv = new ContentValues();
        // The status is set to RESERVATIONS_DELETED directly in the table; the row still exists
        // but the search leaves it out.
        cv.put(app.getString(R.string.fld_app_status), app.getResources().getInteger(R.integer.RESERVATIONS_DELETED));
        db.getWritableDatabase().update(app.getString(R.string.reservations_table), cv, "_id = ?", new String[]{"" + id});
        search(a, a.getString(R.string.search_by_text), "holiday");
        assertEquals(0, rowCount(a));
        assertNotNull(AppointmentRepository.getReservation(id, app, db));
    }
}
