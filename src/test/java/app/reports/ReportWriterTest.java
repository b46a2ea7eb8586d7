/*
 * Checks the HTML reports that ReportWriter writes over the reservations present once the main
 * activity has started. Each test calls one writer method. viewed() then takes the viewer activity
 * that the call started, checks that its file lies in the report folder's HTML subfolder, and
 * returns the file's text. Assertions match titles, headings and a totals cell that totals()
 * recomputes from AppointmentRepository.getAccountSum. Some tests change a setting through
 * SettingsStore.updateParam or shared preferences and write the report again, so each result
 * depends on the settings at the time of the call. The timeline tests turn bar divs into kind,
 * left and width triples and check them against ReportWriter.barOffset.
 */
package app.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.calc.AppInfo;
import app.calc.AppointmentRepository;
import app.calc.ColorMapper;
import app.calc.DatabaseHelper;
import app.calc.GuestStore;
import app.calc.PersonRecord;
import app.calc.ReservationQuery;
import app.calc.SettingsStore;
import app.calc.TaskStore;
import gmin.app.lib.modcsappcommon.ActHtmlViewerCL;
import gmin.app.reservations.ds.free.CreateUserActivity;
import gmin.app.reservations.ds.free.CsAppMl22Activity;
import gmin.app.reservations.ds.free.R;
import gmin.app.reservations.ds.free.SearchReservationActivity;

/** The HTML reports of ReportWriter, each opened in the viewer, over the seeded database. */
@RunWith(RobolectricTestRunner.class)
public class ReportWriterTest {

    /**
     * Built and set up in seed(). It is the context for every store call and the source of the
     * started-activity intents that viewed() reads.
     */
    private Activity act;
    /**
     * Opened again for each test in seed() and closed in close().
     */
    private DatabaseHelper dbh;
    /**
     * Read from the settings in seed(). viewed() requires every report file to be in its HTML
     * subfolder.
     */
    private String folder;
    /** Seeded reservations by title. */
    private final Map<String, PersonRecord> res = new HashMap<>();

    @Before
    public void seed() {
        // The chart's load task runs on the test thread, so no pool thread outlives the test.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup() runs create, start and resume before any test code reads the database.
        act = Robolectric.buildActivity(CsAppMl22Activity.class).setup().get();
        dbh = new DatabaseHelper(act);
        // The folder is a settings parameter whose key is a string resource, so the tests use the
        // same location as the app.
        folder = SettingsStore.getParamValue(act, act.getString(2131689628));
        // The title column is the map key, so if two reservations share a title, only the last one
        // read is kept.
        for (PersonRecord r : AppointmentRepository.getReservationsInRange(act, dbh, -1, -1))
            res.put(r.getValues().getAsString(act.getString(2131689879)), r);
    }

    /**
     * Runs after each test so that the helper opened in seed() does not stay open into the next
     * test.
     */
    @After
    public void close() {
        dbh.close();
    }

    /**
     * Sets the time to midnight first and then adds the days, so day(0) is today at 00:00:00.000
     * and day(10) is midnight ten days later, whatever the clock time when the test runs.
     */
    private static Calendar day(int offset) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, offset);
        return c;
    }

    /** The viewer started last: its file must lie in the report folder; returns the file's HTML. */
    private String viewed() throws Exception {
        // getNextStartedActivity removes the intent it returns, so each call uses up one start,
        // and a writer that started no viewer fails on assertNotNull.
        Intent next = shadowOf(act).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ActHtmlViewerCL.class.getName(), next.getComponent().getClassName());
        // The "thx" extra must equal AppInfo.getViewerExtra; the default of -1 applies only when
        // the extra is missing.
        assertEquals(AppInfo.getViewerExtra(act), next.getIntExtra("thx", -1));
        // "fp" holds a URI string, and only its path part is used to find the file.
        File f = new File(Uri.parse(next.getStringExtra("fp")).getPath());
        // Both sides are made canonical so that a relative folder or a symbolic link still
        // compares equal.
        assertEquals(new File(folder, "HTML").getCanonicalPath(), f.getParentFile().getCanonicalPath());
        assertTrue(f.isFile());
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Linear search that compares String.valueOf of each value. If two entries share a name,
     * HashMap order decides which id is returned. A missing name throws AssertionError carrying
     * that name.
     */
    private static <V> long idOf(HashMap<Long, V> map, String name) {
        for (Map.Entry<Long, V> e : map.entrySet()) if (name.equals(String.valueOf(e.getValue()))) return e.getKey();
        throw new AssertionError(name);
    }

    /**
     * Returns the first guest whose given-name column equals the argument. It throws
     * AssertionError when no guest matches.
     */
    private long guestId(String given) {
        for (PersonRecord g : GuestStore.getAll(act, dbh))
            if (given.equals(g.getValues().getAsString(act.getString(2131689945)))) return g.getId();
        throw new AssertionError(given);
    }

    /** The totals cell as appendTotals writes it for the reservations with these titles. */
    private String totals(String... titles) {
        // Adds up the "tot" and "dsc" sums of each titled reservation, so several titles give one
        // combined totals cell.
        double tot = 0, dsc = 0;
        for (String t : titles) {
            ContentValues sum = AppointmentRepository.getAccountSum(res.get(t).getId(), act, dbh);
            tot += sum.getAsDouble("tot");
            dsc += sum.getAsDouble("dsc");
        }
        // "#.##" keeps at most two decimals and drops trailing zeros, so 450.0 is written as "450"
        // and 375.5 as "375.5".
        DecimalFormat f = new DecimalFormat("#.##");
        // Builds a regex of total, discount and total minus discount, each in bold and joined by
        // ".*". For example, tot 800 and dsc 50 give "<b>800</b>.*<b>50</b>.*<b>750</b>".
        return "<b>" + f.format(tot) + "</b>" + ".*<b>" + f.format(dsc) + "</b>.*<b>" + f.format(tot - dsc) + "</b>";
    }

    private static void assertTotals(String html, String totals) {
        // Searches only the text from the last "bwrdo" onward, and DOTALL lets ".*" match across
        // lines. When the marker is absent, lastIndexOf gives -1 and substring throws, so the test
        // fails with an exception.
        assertTrue(Pattern.compile(totals, Pattern.DOTALL).matcher(html.substring(html.lastIndexOf("bwrdo"))).find());
    }

    @Test
    public void searchReportByGuestAndByText() throws Exception {
        // Guest mode takes a guest id and no search text, over today through day 10.
        ReportWriter.writeSearchReport(act, dbh, guestId("Brian"), day(0), day(10), folder, "guest.html", null, SearchReservationActivity.MODE_BY_GUEST);
        String html = viewed();
        assertTrue(html.contains("Brian") && html.contains("Family holiday") && html.contains("Weekend trip"));
        assertFalse(html.contains("Conference stay"));
        assertTotals(html, totals("Family holiday", "Weekend trip"));

        // Text mode takes no guest (-1) and the text "trip". Only titles that contain it are
        // listed, and the term is echoed back as "... trip ...".
        ReportWriter.writeSearchReport(act, dbh, -1, day(0), day(10), folder, "text.html", "trip", SearchReservationActivity.MODE_BY_TEXT);
        html = viewed();
        assertTrue(html.contains("... trip ...") && html.contains("Weekend trip"));
        assertFalse(html.contains("Family holiday"));
        assertTotals(html, totals("Weekend trip"));

        // a guest typed in the app's own guest screen has the card too
        CreateUserActivity created = Robolectric.buildActivity(CreateUserActivity.class).setup().get();
        ((EditText) created.findViewById(R.id.user_given_name)).setText("Nora");
        // Saving on the guest screen stores Nora through the app's own code path, and guestId then
        // finds her by given name.
        created.findViewById(R.id.user_save).performClick();
        ReportWriter.writeSearchReport(act, dbh, guestId("Nora"), day(0), day(10), folder, "new.html", null, SearchReservationActivity.MODE_BY_GUEST);
        assertTrue(viewed().contains("Nora"));
    }

    @Test
    public void typeReportListsTheReservationsOfTheType() throws Exception {
        // Looks up the type id by its display name, so the test does not depend on the id the demo
        // data gives "Confirmed".
        long confirmed = idOf(ColorMapper.getTypeNames(act, dbh), "Confirmed");
        ReportWriter.writeItemReport(act, dbh, confirmed, day(0), day(10), folder, "type.html");
        String html = viewed();
        assertTrue(html.contains("<b>Confirmed</b>") && html.contains("Family holiday") && html.contains("One night stop"));
        assertFalse(html.contains("Weekend trip"));
        // The totals cell must cover exactly the two reservations of this type.
        assertTotals(html, totals("Family holiday", "One night stop"));
    }

    @Test
    public void roomReportForOneRoomOrAll() throws Exception {
        // Room id is found by the name "101".
        long room = idOf(ReservationQuery.getRoomNames(act, dbh), "101");
        ReportWriter.writeRoomReport(act, dbh, room, day(0), day(10), folder, "room.html");
        String html = viewed();
        assertTrue(html.contains("<b>101</b>") && html.contains("Family holiday"));
        assertFalse(html.contains("Weekend trip"));
        // A report for a single room has no accommodation column.
        assertFalse(html.contains("<th>Accommodation</th>"));

        // no such room: every room, with a room column
        ReportWriter.writeRoomReport(act, dbh, -1, day(0), day(10), folder, "rooms.html");
        // With -1, the heading reads "All rooms" and each row shows its room in the extra column.
        html = viewed();
        assertTrue(html.contains("<b>All rooms</b>") && html.contains("<th>Accommodation</th>"));
        for (String title : res.keySet()) assertTrue(title, html.contains(title));
        // The totals must add up every reservation in res, which means the all-rooms report covers
        // the whole seeded set.
        assertTotals(html, totals(res.keySet().toArray(new String[0])));
    }

    @Test
    public void summaryShowsTheSectionsSwitchedOn() throws Exception {
        // The return value is the report path relative to the folder: "/HTML/report_", then the
        // four-digit year, two-digit month and two-digit day of today, then ".html". Each %t
        // conversion uses its own argument, so day(0) is passed three times.
        assertEquals("/HTML/report_" + String.format("%tY%tm%td", day(0), day(0), day(0)) + ".html", ReportWriter.writeSummaryReport(act, dbh, true));
        String html = viewed();
        for (String s : new String[]{"<th>Reservation type</th>", "Confirmed", "<th>Summary</th>", "Standard rate", "Breakfast", "contact1@demo.example", "Family holiday"})
            assertTrue(s, html.contains(s));

        // Switches off three boolean preferences in the shared preferences named after the
        // package. The next write must then drop the type table, the contact address and the note,
        // while extras, the summary and the reservation list stay.
        act.getSharedPreferences(act.getPackageName(), 0).edit()
                .putBoolean(act.getString(2131689599), false).putBoolean(act.getString(2131689597), false)
                .putBoolean(act.getString(2131689606), false).apply();
        ReportWriter.writeSummaryReport(act, dbh, true);
        html = viewed();
        assertFalse(html.contains("<th>Reservation type</th>") || html.contains("contact1@demo.example") || html.contains("Late arrival expected"));
        assertTrue(html.contains("Breakfast") && html.contains("<th>Summary</th>") && html.contains("Family holiday"));
    }

    /** Bar divs (class, left, width) by their label. */
    private static Map<String, int[]> bars(String html) {
        Map<String, int[]> bars = new HashMap<>();
        // Matches a bar div with a 15px top border followed by its label div, and captures the bar
        // class, the label's left and width in px (width may be negative), and the label text.
        Matcher m = Pattern.compile("<div class=\"(\\w*)\" style=\"position: absolute; border-top: 15px[^>]*></div><div class=\"lbl\"[^>]*left: (\\d+)px;width: (-?\\d+)px;[^>]*>([^<]*)</div>").matcher(html);
        while (m.find()) bars.put(m.group(4), new int[]{"slf".equals(m.group(1)) ? 0 : "slrc".equals(m.group(1)) ? 1 : "sllc".equals(m.group(1)) ? 2 : 3, Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))});
        return bars;
    }

    @Test
    public void timelineDrawsRoomsDaysAndBars() throws Exception {
        // The timeline returns "/HTML/Rpt_" plus today's year, month and day. Its file name
        // pattern differs from the summary's "report_".
        assertEquals("/HTML/Rpt_" + String.format("%tY%tm%td", day(0), day(0), day(0)) + ".html", ReportWriter.writeTimelineReport(act, dbh, new SettingsStore(act), day(0), true));
        String html = viewed();
        // A row label for room 101 and a header for day 13, written as an unpadded day number with
        // the short month name, must both appear, so the default range reaches at least day 13.
        assertTrue(html.contains(">101</div>") && html.contains(String.format("%te %tb", day(13), day(13))));
        // Exactly one labelled bar is drawn per reservation in res.
        assertEquals(res.size(), bars(html).size());
        // the colour of the type's code
        assertTrue(html.contains("border-top: 15px solid " + String.format("#%06x", act.getColor(2131099785) & 0xffffff)));
    }

    @Test
    public void taskReportListsTheOpenTasks() throws Exception {
        // Passes the whole task list with Long.MAX_VALUE as the upper time bound. With these
        // arguments the report has the room and guest column.
        ReportWriter.writeTaskReport(TaskStore.getTasks(act, dbh), 0, 7, 0, Long.MAX_VALUE, act, dbh);
        String html = viewed();
        assertTrue(html.contains("Reminder-1") && html.contains("Reminder-5") && html.contains("<th>Room / guest</th>"));
        assertFalse(html.contains("Reminder-4")); // done
    }

    // ---- rules ----

    @Test
    public void periodEndsOnTheLastNightOrOnTheCheckOutDayByMode() throws Exception {
        // "Weekend trip" (4 nights from tomorrow) and "Conference stay" (5 from today) check out on day 5.
        ReportWriter.writeRoomReport(act, dbh, -1, day(5), day(5), folder, "d5.html");
        // In the default mode, a one-day period on day 5 still contains stays that check out that
        // day, and their sums are part of the totals.
        String html = viewed();
        assertTrue(html.contains("Weekend trip") && html.contains("Conference stay") && html.contains("Wedding guests"));
        assertTotals(html, totals("Weekend trip", "Conference stay", "Wedding guests"));

        // Writes the resource integer into the mode parameter. The same one-day report then leaves
        // out stays that check out on day 5.
        SettingsStore.updateParam(act, act.getString(2131689636), "" + act.getResources().getInteger(2131361812));
        // Reuses the name "d5.html", so the second write replaces the first file before viewed()
        // reads it.
        ReportWriter.writeRoomReport(act, dbh, -1, day(5), day(5), folder, "d5.html");
        html = viewed();
        assertFalse(html.contains("Weekend trip") || html.contains("Conference stay"));
        assertTotals(html, totals("Wedding guests"));
    }

    @Test
    public void barsStartOnTheirDayAtAnyTimeOfDayAndHalfADayLaterInHalfDayMode() throws Exception {
        // The same day at 23:00. The loop requires identical bars for it and for midnight, so the
        // time of day of the first chart day does not move any bar.
        Calendar late = day(0);
        late.set(Calendar.HOUR_OF_DAY, 23);
        for (Calendar first : new Calendar[]{day(0), late}) {
            ReportWriter.writeTimelineReport(act, dbh, new SettingsStore(act), first, true);
            Map<String, int[]> bars = bars(viewed());
            // barOffset is the left edge of the day area that the writer uses. Columns are 102 px
            // apart and each night is 101 px wide.
            int x = ReportWriter.barOffset;
            // Today's 3-night stay: left = x + 50 (half a column in), width = 3 × 101 = 303, kind
            // 0 ("slf").
            assertEquals(x + 50, bars.get("Family holiday")[1]); // today, 3 nights
            assertEquals(303, bars.get("Family holiday")[2]);
            assertEquals(0, bars.get("Family holiday")[0]);
            // A stay from day 2: left = x + 2 × 102 + 50 = x + 254. The label holds only the first
            // 8 letters of its title.
            assertEquals(x + 2 * 102 + 50, bars.get("Short vi")[1]); // day 2, 1 night: 8 letters of its title
        }
        // After this mode switch, the same stay starts at barOffset itself, keeps width 303, and
        // gets a class outside the three named ones (kind 3).
        SettingsStore.updateParam(act, act.getString(2131689636), "" + act.getResources().getInteger(2131361812));
        ReportWriter.writeTimelineReport(act, dbh, new SettingsStore(act), day(0), true);
        int[] bar = bars(viewed()).get("Family holiday");
        assertEquals(ReportWriter.barOffset, bar[1]);
        assertEquals(303, bar[2]);
        assertEquals(3, bar[0]);
    }

    @Test
    public void barsAreCutAtBothEdgesOfTheDays() throws Exception {
        // The parameter becomes "3". The right edge below treats this as three day columns.
        SettingsStore.updateParam(act, act.getString(2131689635), "3");
        ReportWriter.writeTimelineReport(act, dbh, new SettingsStore(act), day(1), true);
        Map<String, int[]> bars = bars(viewed());
        // Right edge of the chart: barOffset + 3 × 102. Every bar's left plus width must stay at
        // or before it.
        int end = ReportWriter.barOffset + 3 * 102;
        for (int[] b : bars.values()) assertTrue(b[1] + b[2] <= end);
        // The chart starts tomorrow, and this stay began before that, so its bar gets "sllc" (kind
        // 2).
        assertEquals(2, bars.get("Conference stay")[0]); // from yesterday: cut left
        assertEquals(1, bars.get("Wedding guests")[0]); // from day 1 for 6 nights: cut right
        // Its bar starts at the first column's half-day point and runs past the third column, so
        // the width is 3 × 101 − 50 = 253.
        assertEquals(3 * 101 - 50, bars.get("Wedding guests")[2]);
    }

    @Test
    public void taskReportFiltersByKindAndTime() throws Exception {
        // Reads a time-like column of the second task through getTask. It becomes the upper bound,
        // so later tasks such as Reminder-3 fall outside.
        long second = TaskStore.getTask(TaskStore.getTasks(act, dbh).get(1).getId(), act, dbh).getAsLong(act.getString(2131689929));
        // With these arguments the report is headed "Today" and has no room and guest column.
        ReportWriter.writeTaskReport(TaskStore.getTasks(act, dbh), 2, 0, 0, second, act, dbh);
        String html = viewed();
        assertTrue(html.contains("Reminder-1") && html.contains("Reminder-2") && html.contains("<b>Today</b>"));
        assertFalse(html.contains("Reminder-3") || html.contains("<th>Room / guest</th>"));

        // This kind value matches none of the seeded reminders, so no "Reminder-" text appears.
        ReportWriter.writeTaskReport(TaskStore.getTasks(act, dbh), 1, 0, 0, Long.MAX_VALUE, act, dbh);
        assertFalse(viewed().contains("Reminder-"));
    }
}
