/*
 * Drives AddReservationActivity under Robolectric on the English demo database that
 * SettingsStore.initDatabase builds before each test. A screen opens either for a new stay, with
 * date parts and a room id as extras, or for a stored one by "appointment_db_id". The test then
 * types, clicks, answers popups with pick() and child screens with child() and hand(), saves, and
 * reads the row back. child() must run before hand(), because hand() returns the result against
 * the intent that child() stored in lastStarted. idle() runs the main looper after each step so
 * that posted work ends before the asserts. Restarts through controller check which typed values
 * survive a return to the screen.
 */
package gmin.app.reservations.ds.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import app.calc.AppointmentRepository;
import app.calc.DatabaseHelper;
import app.calc.DateFormats;
import app.calc.PersonRecord;
import app.calc.SettingsStore;
import common.ItemLoader;

/** The reservation screen on the seeded demo data. */
@RunWith(RobolectricTestRunner.class)
public class AddReservationActivityTest {
    /**
     * The application context. Every repository call and column-name lookup uses it.
     */
    private Context ctx;
    /**
     * Opened after initDatabase, so it sees the freshly built demo rows.
     */
    private DatabaseHelper dbh;
    /**
     * Holds the screen opened last. open() replaces it, so lifecycle restarts act on the most
     * recent screen.
     */
    private ActivityController<AddReservationActivity> controller;

    @Before
    public void seed() {
        // initDatabase("en") runs before the helper opens, so each test starts from the same
        // English demo rows.
        ctx = RuntimeEnvironment.getApplication();
        new SettingsStore(ctx).initDatabase("en");
        dbh = new DatabaseHelper(ctx);
    }

    private AddReservationActivity open(Intent extras) {
        // setClass fills in the given intent itself, so the caller's intent object then names
        // AddReservationActivity.
        controller = Robolectric.buildActivity(AddReservationActivity.class, extras.setClass(ctx, AddReservationActivity.class)).setup();
        idle();
        return controller.get();
    }

    private AddReservationActivity openNew(Calendar day, long room) {
        // The month extra comes from Calendar.MONTH, which is zero-based. "srvc_id" carries the
        // room id.
        return open(new Intent().putExtra("year", day.get(Calendar.YEAR)).putExtra("month", day.get(Calendar.MONTH))
                .putExtra("day", day.get(Calendar.DAY_OF_MONTH)).putExtra("srvc_id", room));
    }

    private static void idle() {
        // Runs main-looper tasks that fall due within the next 100 ms.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private ContentValues row(long id) {
        return AppointmentRepository.getReservation(id, ctx, dbh);
    }

    /**
     * Column names are string resources, so the tests read the same names the app writes.
     */
    private String col(int res) {
        return ctx.getString(res);
    }

    /** Start day of a stored reservation. */
    private Calendar start(long id) {
        ContentValues r = row(id);
        Calendar c = Calendar.getInstance();
        // Builds the start from the stored year, month and day, at 00:00:01.
        c.set(r.getAsInteger(col(R.string.fld_year)), r.getAsInteger(col(R.string.fld_month)), r.getAsInteger(col(R.string.fld_day)), 0, 0, 1);
        return c;
    }

    private static Calendar plus(Calendar c, int days) {
        // Clones first, so a base such as s1 can be reused for several offsets without changing
        // it.
        Calendar d = (Calendar) c.clone();
        d.add(Calendar.DAY_OF_MONTH, days);
        return d;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static void click(Activity a, int id) {
        // Idles after the click, so popups, dialogs and recalculations triggered by the click
        // exist before the next step.
        a.findViewById(id).performClick();
        idle();
    }

    /** Clicks the button with this text in the popup last shown. */
    private static void pick(String label) {
        // Takes the popup window shown most recently in the application.
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches case-insensitive substrings, so "Paid" would also find
        // "Deposit paid". The exact equals check below keeps only the button whose text is exactly
        // the label.
        content.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v instanceof Button && ((Button) v).getText().toString().equals(label)) {
                v.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no " + label + " in the popup");
    }

    /**
     * Set by child() and read by hand() and by tests that check the extras passed to a child
     * screen.
     */
    private Intent lastStarted;

    /** The screen the activity started last, run with that intent. */
    private <T extends Activity> T child(Activity a, Class<T> type) {
        // Removes the intent that the parent started last and checks that it targets the expected
        // class. The child is then built from that very intent, so it sees the same extras.
        lastStarted = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), lastStarted.getComponent().getClassName());
        return Robolectric.buildActivity(type, lastStarted).setup().get();
    }

    /** Hands the child's result back to the activity that started it. */
    private void hand(Activity a, Activity child) {
        // Passes the child's result code and result intent to the parent against the stored
        // request intent, then idles so the parent's result handling runs.
        shadowOf(a).receiveResult(lastStarted, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    private void save(Activity a) {
        // A save that does not finish the screen fails here, before any row is read.
        click(a, R.id.reserv_add);
        assertTrue(a.isFinishing());
    }

    private ContentValues newest() {
        // Sorted by _id descending, so element 0 is the row inserted last. An empty table would
        // make get(0) throw.
        ArrayList<PersonRecord> rows = PersonRecord.readRows(ctx, dbh, R.string.reservations_table, null, null, "_id DESC");
        return rows.get(0).getValues();
    }

    // ---- use cases ----

    @Test
    public void createStoresANewReservationThatTheChartShows() {
        // Forty days ahead in room 4, a period the assertions below need free from seeded stays so
        // saving works.
        Calendar day = plus(Calendar.getInstance(), 40);
        AddReservationActivity a = openNew(day, 4);
        // Delete is hidden for a new reservation and shown when editing.
        assertEquals(View.GONE, a.findViewById(R.id.delete_btn).getVisibility());
        type(a, R.id.toTitle, "Spring stay");
        click(a, R.id.selectServinat);
        pick("Paid");
        click(a, R.id.search_customer);
        CustomersActivity list = child(a, CustomersActivity.class);
        ((ListView) list.findViewById(R.id.customers_list)).performItemClick(null, 2, 0);
        // Returns the guest chosen at list position 2.
        hand(a, list);
        save(a);

        ContentValues r = newest();
        assertEquals("Spring stay", r.getAsString(col(R.string.fld_app_name)));
        assertEquals(4, (int) r.getAsInteger(col(R.string.fld_ServiceListId)));
        // Stores type id 3 and guest list "3" for the chosen type and guest.
        assertEquals(3, (int) r.getAsInteger(col(R.string.fld_servantid)));
        assertEquals("3", r.getAsString(col(R.string.fld_app_users)));
        assertEquals(day.get(Calendar.DAY_OF_MONTH), (int) r.getAsInteger(col(R.string.fld_day)));
        // One day when no dates were changed.
        assertEquals(1, (int) r.getAsInteger(col(R.string.fld_days)));
        // New rows are stored with the unmatched status constant.
        assertEquals(ctx.getResources().getInteger(R.integer.RESERVATIONS_UNMATCHED), (int) r.getAsInteger(col(R.string.fld_app_status)));
        // Queries one day on either side of the start, so the new stay must come back from the
        // range query the chart uses.
        long from = plus(day, -1).getTimeInMillis(), to = plus(day, 1).getTimeInMillis();
        boolean onChart = false;
        for (PersonRecord p : AppointmentRepository.getReservationsInRange(ctx, dbh, from, to))
            onChart |= "Spring stay".equals(p.getValues().getAsString(col(R.string.fld_app_name)));
        assertTrue(onChart);
    }

    @Test
    public void editShowsTheStoredRowAndStoresAChange() {
        // Opening by id loads row 1 into the fields.
        AddReservationActivity a = open(new Intent().putExtra("appointment_db_id", 1L));
        ContentValues r = row(1);
        assertEquals(r.getAsString(col(R.string.fld_app_name)), text(a, R.id.toTitle));
        assertEquals(r.getAsString(col(R.string.fld_app_notes)), text(a, R.id.reservDesc));
        assertEquals("101", text(a, R.id.servTitle));
        assertEquals("Confirmed", text(a, R.id.selectServinat));
        assertEquals("2", text(a, R.id.adultsCount));
        assertEquals("1", text(a, R.id.childrenCount));
        // Reservation 1 shows two linked guests.
        assertEquals(2, ((LinearLayout) a.findViewById(R.id.user_list)).getChildCount());
        // The first-day label begins with the day of the month and then a space.
        assertTrue(text(a, R.id.firstDay).startsWith(start(1).get(Calendar.DAY_OF_MONTH) + " "));
        assertEquals(DateFormats.formatDayCount(ctx, 3), text(a, R.id.days_label));
        assertEquals(View.VISIBLE, a.findViewById(R.id.delete_btn).getVisibility());

        type(a, R.id.toTitle, "Family holiday, late");
        save(a);
        assertEquals("Family holiday, late", row(1).getAsString(col(R.string.fld_app_name)));
        // Changing only the title keeps the stored guest list "1,2".
        assertEquals("1,2", row(1).getAsString(col(R.string.fld_app_users)));

        // opened with a room in the intent (4: no seeded stay) while a room change reschedules
        SettingsStore.updateParam(ctx, col(R.string.reservations_update_mode), col(R.string.msg_tag_service));
        // An edit opened with "srvc_id" 4 and saved untouched stores room 4 in row 1.
        save(open(new Intent().putExtra("appointment_db_id", 1L).putExtra("srvc_id", 4L)));
        assertEquals(4, (int) row(1).getAsInteger(col(R.string.fld_ServiceListId)));
    }

    @Test
    public void deleteAsksFirstThenParksTheReservation() {
        AddReservationActivity a = open(new Intent().putExtra("appointment_db_id", 2L));
        int deleted = ctx.getResources().getInteger(R.integer.RESERVATIONS_DELETED);
        click(a, R.id.delete_btn);
        // Cancel in the confirm dialog keeps the screen open, and the status stays 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.dia_cancelbtn).performClick();
        idle();
        assertFalse(a.isFinishing());
        assertEquals(0, (int) row(2).getAsInteger(col(R.string.fld_app_status)));

        click(a, R.id.delete_btn);
        // OK finishes with RESULT_OK and writes the deleted status. The row still exists but no
        // longer comes back from the range query.
        ShadowDialog.getLatestDialog().findViewById(R.id.dia_okbtn).performClick();
        idle();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(deleted, (int) row(2).getAsInteger(col(R.string.fld_app_status)));
        for (PersonRecord p : AppointmentRepository.getReservationsInRange(ctx, dbh, -1, -1))
            assertFalse(p.getId() == 2L);
    }

    @Test
    public void cancelLeavesTheRowAsItWas() {
        AddReservationActivity a = open(new Intent().putExtra("appointment_db_id", 1L));
        // Both the title and the total are changed on screen before cancel, and the whole stored
        // row must stay equal.
        ContentValues before = row(1);
        type(a, R.id.toTitle, "changed");
        type(a, R.id.totalPricEditTxt, "999");
        click(a, R.id.cancel_btn);
        assertTrue(a.isFinishing());
        assertEquals(before, row(1));
    }

    /** Picks a date in the DatePickerAct the screen started and hands it back. */
    private void pickDate(AddReservationActivity a, int box, Calendar day) {
        // The date box starts DatePickerAct, and child() builds it from that intent.
        click(a, box);
        DatePickerAct picker = child(a, DatePickerAct.class);
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.findViewById(R.id.date_ok).performClick();
        hand(a, picker);
    }

    @Test
    public void pickedDatesSetTheDayCountAndAnOverlapDisablesSaving() {
        // reservation 1: room 101, 3 nights from its start day
        Calendar s1 = start(1);
        // Reservation 1 holds nights s1 to s1+2, so a stay starting at s1+3 in room 2 does not
        // overlap and save is enabled.
        AddReservationActivity a = openNew(plus(s1, 3), 2);
        assertTrue(a.findViewById(R.id.reserv_add).isEnabled());
        pickDate(a, R.id.reserv_last_day_box, plus(s1, 6));
        // The picker receives the id of the field to fill in its "svi" extra.
        assertEquals(lastStarted.getIntExtra("svi", 0), R.id.lastDay);
        // s1+3 to s1+6 is 3 days.
        assertEquals(DateFormats.formatDayCount(ctx, 3), text(a, R.id.days_label));
        assertTrue(a.findViewById(R.id.reserv_add).isEnabled());

        // Moving the start to s1+2 gives 4 days, which overlaps reservation 1's last night, so
        // save is disabled.
        pickDate(a, R.id.reserv_first_day_box, plus(s1, 2));
        assertEquals(DateFormats.formatDayCount(ctx, 4), text(a, R.id.days_label));
        assertFalse(a.findViewById(R.id.reserv_add).isEnabled());

        pickDate(a, R.id.reserv_first_day_box, plus(s1, 3));
        assertTrue(a.findViewById(R.id.reserv_add).isEnabled());
        save(a);
        // After the start goes back to s1+3, the save stores 3 days and a start three days after
        // s1.
        assertEquals(3, (int) newest().getAsInteger(col(R.string.fld_days)));
        assertEquals(s1.get(Calendar.DAY_OF_MONTH), plus(start(newest().getAsLong("_id")), -3).get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void choosingARoomSetsItsTitleAndChecksForOverlap() {
        // Room id 4 shows the title "103", which is free on reservation 1's start day.
        AddReservationActivity a = openNew(start(1), 4);
        assertEquals("103", text(a, R.id.servTitle));
        assertTrue(a.findViewById(R.id.reserv_add).isEnabled());
        click(a, R.id.srvc_lable);
        // "101" is taken by reservation 1 that day, so save is disabled.
        pick("101");
        assertEquals("101", text(a, R.id.servTitle));
        assertFalse(a.findViewById(R.id.reserv_add).isEnabled());
        click(a, R.id.srvc_lable);
        pick("Cabin -3");
        assertEquals("Cabin -3", text(a, R.id.servTitle));
        assertTrue(a.findViewById(R.id.reserv_add).isEnabled());
        save(a);
        // "Cabin -3" is free and is stored as room id 11.
        assertEquals(11, (int) newest().getAsInteger(col(R.string.fld_ServiceListId)));

        // another room drops the price entry of the old one from the total
        AddReservationActivity b = open(new Intent().putExtra("appointment_db_id", 1L));
        double withPrice = Double.parseDouble(text(b, R.id.totalPricEditTxt));
        click(b, R.id.srvc_lable);
        pick("Cabin -3");
        // Leaving 101 removes its price entry from the total: 50 × (2 adults + 1 child at half) ×
        // 3 nights = 375.
        assertEquals(withPrice - 375, Double.parseDouble(text(b, R.id.totalPricEditTxt)), 0.001);
    }

    @Test
    public void aReturnFromAChildScreenDoesNotBringTheOldRoomsPriceEntryBack() {
        AddReservationActivity a = open(new Intent().putExtra("appointment_db_id", 1L));
        double withPrice = Double.parseDouble(text(a, R.id.totalPricEditTxt));
        click(a, R.id.srvc_lable);
        pick("Cabin -3");
        // A full restart, as after a return from another screen.
        controller.pause().stop().restart().start().resume();
        idle();
        // Typing in the adults field recalculates the total, which must still lack the 375 of room
        // 101.
        type(a, R.id.adultsCount, "3");
        assertEquals(withPrice - 375, Double.parseDouble(text(a, R.id.totalPricEditTxt)), 0.001);
        save(a);
        // The saved row keeps no price entry (-1).
        assertEquals(-1, (int) row(1).getAsInteger(col(R.string.fld_price_list_id)));
    }

    @Test
    public void theTypeIsChosenFromThePopupAndEditedInItsScreen() {
        AddReservationActivity a = open(new Intent().putExtra("appointment_db_id", 1L));
        click(a, R.id.selectServinat);
        pick("Deposit paid");
        assertEquals("Deposit paid", text(a, R.id.selectServinat));
        click(a, R.id.editSelectedServinat);
        UpdateServantActivity edit = child(a, UpdateServantActivity.class);
        // The edit screen receives id 4 of the type chosen in the popup.
        assertEquals(4L, lastStarted.getLongExtra("servant_id", -1));
        assertEquals("Deposit paid", text(edit, R.id.servant_name));
        type(edit, R.id.servant_name, "Half paid");
        edit.findViewById(R.id.servant_save).performClick();
        hand(a, edit);
        // After the restart the screen shows the edited name of the same type id.
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals("Half paid", text(a, R.id.selectServinat));
        save(a);
        assertEquals(4, (int) row(1).getAsInteger(col(R.string.fld_servantid)));
    }

    @Test
    public void guestsAreLinkedBySuggestionListOrNewEntry() {
        AddReservationActivity a = openNew(plus(Calendar.getInstance(), 50), 4);
        AutoCompleteTextView field = a.findViewById(R.id.search_customer_field);
        // a suggestion picked
        int pos = -1;
        // Finds the suggestion's position. If "Clara Miller" were missing, pos would stay -1.
        for (int i = 0; i < field.getAdapter().getCount(); i++)
            if ("Clara Miller".equals(field.getAdapter().getItem(i))) pos = i;
        // Calls the listener directly, as picking from the dropdown would.
        field.getOnItemClickListener().onItemClick(null, null, pos, 0);
        idle();
        assertEquals(1, ((LinearLayout) a.findViewById(R.id.user_list)).getChildCount());
        // the list screen, with an empty field
        click(a, R.id.search_customer);
        CustomersActivity list = child(a, CustomersActivity.class);
        assertTrue(lastStarted.getBooleanExtra("ppm", false));
        ((ListView) list.findViewById(R.id.customers_list)).performItemClick(null, 0, 0); // Brown
        hand(a, list);
        assertEquals(2, ((LinearLayout) a.findViewById(R.id.user_list)).getChildCount());
        // a typed name that no guest has: a new guest
        field.setText("Novak");
        click(a, R.id.search_customer);
        CreateUserActivity create = child(a, CreateUserActivity.class);
        // The create screen is asked for a new guest (-1), and the typed text fills the last name.
        assertEquals(-1L, lastStarted.getLongExtra("user_db_id", 0));
        assertEquals("Novak", text(create, R.id.user_last_name));
        type(create, R.id.user_given_name, "Ida");
        create.findViewById(R.id.user_save).performClick();
        hand(a, create);
        assertEquals(3, ((LinearLayout) a.findViewById(R.id.user_list)).getChildCount());
        save(a);
        ArrayList<Long> ids = AppointmentRepository.parseIds(newest().getAsString(col(R.string.fld_app_users)));
        assertEquals(3, ids.size());
        // The three ids include 3 and 4 and never -1, so the new guest got a stored id before the
        // save.
        assertTrue(ids.contains(3L) && ids.contains(4L) && !ids.contains(-1L));
        assertEquals("Ida Novak", app.calc.GuestStore.getDisplayName(ctx, dbh, ids.get(2), 2));
    }

    @Test
    public void pricesExtrasAndPaymentsGiveTheTotalAndTheCashBalance() {
        // reservation 1: room 101 (children -50 %), price 1 "Standard rate" 50 per person and night, 2 adults, 1 child, 3 nights
        AddReservationActivity a = open(new Intent().putExtra("appointment_db_id", 1L));
        // 50 × (2 + 1 × 0.5) × 3 = 375.
        assertEquals("375", text(a, R.id.subt_price));
        click(a, R.id.select_price);
        pick("Weekend rate");
        assertEquals("450", text(a, R.id.subt_price));

        click(a, R.id.countSignal);
        // The extras screen is read only from the intent and answered directly through
        // receiveResult, without being built.
        Intent extras = shadowOf(a).getNextStartedActivity();
        assertEquals("gmin.app.reservations.ds.free.ServiceSelectAct_ds", extras.getComponent().getClassName());
        // It receives the extras code "1:0", 3 days, 2 adults and 1 child.
        assertEquals("1:0", extras.getStringExtra("svi"));
        assertEquals(3, extras.getIntExtra("dr", 0));
        assertEquals(2, extras.getIntExtra("adc", 0));
        assertEquals(1, extras.getIntExtra("chc", 0));
        shadowOf(a).receiveResult(extras, Activity.RESULT_OK, new Intent().putExtra("svi", "2:1"));
        idle();
        assertTrue(((LinearLayout) a.findViewById(R.id.showservice_list)).getChildCount() > 0);
        double base = Double.parseDouble(text(a, R.id.subt_total));
        assertTrue(base > 0);
        // The total is the extras subtotal plus the room price of 450.
        assertEquals(base + 450, Double.parseDouble(text(a, R.id.totalPricEditTxt)), 0.001);

        click(a, R.id.srv_select);
        pick("EUR");
        assertEquals("EUR", text(a, R.id.caption_total));
        type(a, R.id.totalPricEditTxt, "500");
        type(a, R.id.payedEditTxt, "100");
        type(a, R.id.cardEditTxt, "150");
        type(a, R.id.tip_payed, "20");
        // Cash = 500 − 100 prepayment − 150 card = 250. The 20 tip is not part of it.
        assertEquals("250", text(a, R.id.cashTxt));
        // 100 prepaid out of 500 is 20%.
        assertEquals("20%", text(a, R.id.payPercentage));
        save(a);
        ContentValues r = row(1);
        assertEquals(500, r.getAsDouble(col(R.string.fld_app_total)), 0.001);
        assertEquals(100, r.getAsDouble(col(R.string.fld_card_payed)), 0.001); // prepayment
        assertEquals(150, r.getAsDouble(col(R.string.fld_app_payed)), 0.001);  // card
        assertEquals(20, r.getAsDouble(col(R.string.fld_extracharge)), 0.001);
        assertEquals("EUR", r.getAsString(col(R.string.fld_app_price)));
        // After the total was typed over, the stored price mode is MANUAL.
        assertEquals(common.PriceMode.MANUAL, (int) r.getAsInteger(col(R.string.fld_pricemode)));
        assertEquals("2:1", r.getAsString(col(R.string.fld_service_code)));
        assertEquals(2, (int) r.getAsInteger(col(R.string.fld_price_list_id)));
    }

    @Test
    public void titleAndBothNotesWithTheirInsertButtonsAreSaved() {
        AddReservationActivity a = openNew(plus(Calendar.getInstance(), 60), 3);
        type(a, R.id.toTitle, "Quiet week");
        type(a, R.id.reservDesc, "Arrives by train");
        // After the insert button, the description is stored with "\n------" appended.
        click(a, R.id.insertCurrentDate);
        type(a, R.id.reservNotes, "Cot");
        click(a, R.id.insertCurrentTime_subj);
        save(a);
        ContentValues r = newest();
        assertEquals("Quiet week", r.getAsString(col(R.string.fld_app_name)));
        assertEquals("Arrives by train\n------", r.getAsString(col(R.string.fld_app_notes)));
        // The time button wraps the note as "Cot * ... *".
        assertTrue(r.getAsString(col(R.string.fld_srv_range)).matches("Cot \\* .+ \\*"));
    }

    @Test
    public void theAdBannerShows() {
        AddReservationActivity a = openNew(Calendar.getInstance(), 4);
        LinearLayout banner = a.findViewById(R.id.banner_ad_container);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }

    // ---- rules ----

    @Test
    public void overlapInDayEndModeCountsTheLastDayAndIgnoresParkedStays() {
        // Writes the resource integer into the date mode parameter, which changes how the last day
        // counts.
        SettingsStore.updateParam(ctx, col(R.string.date_mode), "" + ctx.getResources().getInteger(R.integer.preffered_date_d1_m2));
        Calendar s1 = start(1); // room 101, days s1 .. s1+2
        // Starting at s1+3 is free, but s1+2 collides with reservation 1's last day.
        assertTrue(openNew(plus(s1, 3), 2).findViewById(R.id.reserv_add).isEnabled());
        AddReservationActivity a = openNew(plus(s1, 2), 2);
        assertFalse(a.findViewById(R.id.reserv_add).isEnabled());
        // the end day counts in this mode: 2 .. 5 is 4 days
        pickDate(a, R.id.reserv_last_day_box, plus(s1, 5));
        // In this mode the end day counts: s1+2 to s1+5 inclusive is 4 days.
        assertEquals(DateFormats.formatDayCount(ctx, 4), text(a, R.id.days_label));

        // After ItemLoader.delete on reservation 1, its first day in room 2 is free again.
        ItemLoader.delete(1, ctx, dbh);
        assertTrue(openNew(s1, 2).findViewById(R.id.reserv_add).isEnabled());
    }

    @Test
    public void anEndBeforeTheStartIsSavedAsOneDay() {
        Calendar day = plus(Calendar.getInstance(), 70);
        AddReservationActivity a = openNew(day, 4);
        // The first day is moved five days past the unchanged last day, and the label shows 0
        // days.
        pickDate(a, R.id.reserv_first_day_box, plus(day, 5));
        assertEquals(DateFormats.formatDayCount(ctx, 0), text(a, R.id.days_label));
        save(a);
        // Such a reservation is still stored with 1 day.
        assertEquals(1, (int) newest().getAsInteger(col(R.string.fld_days)));
    }

    @Test
    public void priceTypesPerNightAndPerPersonWithTheChildDiscount() {
        // reservation 3: room "Suite -1", price 14 "Weekend rate" 60 per night, 5 nights
        AddReservationActivity a = open(new Intent().putExtra("appointment_db_id", 3L));
        // 60 per night × 5 nights = 300, whatever the number of guests, as the next assert shows.
        assertEquals("300", text(a, R.id.subt_price));
        type(a, R.id.adultsCount, "4");
        assertEquals("300", text(a, R.id.subt_price));

        // reservation 1: 50 per person and night in a room with 50 % off for children, 3 nights
        AddReservationActivity b = open(new Intent().putExtra("appointment_db_id", 1L));
        type(b, R.id.adultsCount, "");
        type(b, R.id.childrenCount, "2");
        // An empty adults field counts as 0: 50 × 2 children × 0.5 × 3 nights = 150.
        assertEquals("150", text(b, R.id.subt_price));
        type(b, R.id.childrenCount, "");
        // With both counts empty, the price line shows a zero.
        assertTrue(text(b, R.id.srv_price).contains(" 0 "));
    }

    @Test
    public void aTypedPrepaymentSurvivesAReturnToTheScreen() {
        AddReservationActivity a = open(new Intent().putExtra("appointment_db_id", 1L));
        type(a, R.id.payedEditTxt, "120");
        // The restart must keep the typed prepayment rather than reload it from the row.
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals("120", text(a, R.id.payedEditTxt));
        save(a);
        assertEquals(120, row(1).getAsDouble(col(R.string.fld_card_payed)), 0.001);
    }
}
