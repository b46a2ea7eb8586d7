/*
 * Renders reservation data from the SQLite database as HTML report files and hands them to
 * ActHtmlViewerCL for display. Each report method opens a FileWriter under an "HTML" subfolder and
 * appends an HTML header read from a raw resource. It then writes tables built from cursors or
 * AppointmentRepository lists, a totals row, a footer note and closing tags, and finally builds a
 * Uri with ReportFileStore for the viewer intent. For the timeline layout, writeDayHeaders must
 * run before writeReservationBars, because it fills the static barRowIds, halfBarWidth and
 * barOffset that the bar pass reads. A failure to open a file goes to showReportDialog, while most
 * write errors are ignored so the report continues without that fragment.
 */
package app.reports;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.core.content.ContextCompat;

import app.calc.AppInfo;
import app.calc.AppointmentRepository;
import app.calc.BookingQuery;
import app.calc.ColorMapper;
import app.calc.DatabaseHelper;
import app.calc.DateFormats;
import app.calc.GuestStore;
import app.calc.NoteFormatter;
import app.calc.PersonRecord;
import app.calc.ReportLayout;
import app.calc.ReservationQuery;
import app.calc.SettingsStore;
import app.calc.TaskStore;

import files.ReportFileStore;

import gmin.app.lib.modcsappcommon.ActHtmlViewerCL;
import gmin.app.reservations.ds.free.SearchReservationActivity;
import gmin.app.reservations.ds.free.tdl.ToDoTasksActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import views.ReservationMode;

import tasks.ChangeText;
import tasks.TaskEntry;

public abstract class ReportWriter {
    /**
     * Half the pixel width of the room-label column; stays -1 until writeDayHeaders computes it
     * from the longest room name.
     */
    static int halfBarWidth = -1;
    /**
     * Left pixel position where the first day column begins, set by writeDayHeaders to the label
     * column width plus 3 px; writeReservationBars starts every bar from it.
     */
    static int barOffset = -1;
    /**
     * Room id for each drawn timeline row, index q meaning the row whose top is (q+1)*33 px. The
     * array is sized to all rooms, but only rooms with a nonzero value in column 2131689863 are
     * stored, so trailing slots keep 0.
     */
    static long[] barRowIds = null;
    /**
     * Bar colours indexed by an item's colour number. Entry 0 is never replaced, while entries 1
     * to 15 are overwritten in place by loadPaletteColors on each timeline build, so the literal
     * values only apply before the first call.
     */
    static final String[] colorPalette;

    static {
        // Sixteen "#rrggbb" strings, matching the index range 0 to 15 that loadPaletteColors walks
        // and writeReservationBars reads.
        colorPalette = new String[]{"#ffffff", "#aaccaa", "#aabbfe", "#dd9988", "#cccc88", "#99cec3", "#c692de", "#db91de", "#c2d587", "#77b6c6", "#d1b777", "#b7cafa", "#a7daea", "#b1ceb7", "#fba7da", "#e7b1a1"};
    }

    /**
     * Writes the closing totals row of a reservation table: a label cell, columnsCount minus 3
     * empty cells, and a cell holding a nested table with the total, the discount and their
     * difference. With columnsCount 7 the loop runs for i = 2..5, giving four empty cells; a count
     * under 2 writes nothing at all.
     */
    private static void appendTotals(Context ctx, FileWriter writer, double sumTotal, double sumDiscount, int columnsCount) {
        if (columnsCount < 2) return;
        // "#.##" keeps at most two decimals and drops trailing zeros, so 12.50 prints as "12.5"
        // and 3.0 as "3".
        NumberFormat decimalFormat = new DecimalFormat("#.##");
        String cur = " ";
        // Only the first token of the currency setting is shown: the value is split at spaces or
        // commas, so a setting "EUR, euro" yields " EUR" once the leading space is added.
        String v = SettingsStore.getParamValue(ctx, ctx.getString(2131689576));
        String[] currParts = v.split("[\\ ,]");
        cur += currParts[0].trim();
        String cdt = "<td id=\"cdt1\"><table class=\"bwrdo\"><tr><td id=\"c1\"><i>" + ctx.getString(2131690322) + "</i></td><td id=\"rgt\">&nbsp;<b>" + decimalFormat.format(sumTotal) + "</b> " + cur + "</td></tr>";
        cdt += "<tr><td id=\"c1\"><i>" + ctx.getString(2131690167) + "</i></td><td id=\"rgt\">&nbsp;<b>" + decimalFormat.format(sumDiscount) + "</b> " + cur + "</td></tr>";
        // The net amount is sumTotal minus sumDiscount, e.g. a total of 250 with a discount of 20
        // prints 230.
        cdt += "<tr><td id=\"c1\"><i>" + ctx.getString(2131690399) + "</i></td><td id=\"rgt\">&nbsp;<b>" + decimalFormat.format(sumTotal - sumDiscount) + "</b> " + cur + "</td></tr></table></td>";

        // An IOException is swallowed here, which can leave a partly written row in the file.
        try {
            writer.append("<tr>");
            writer.append("<td id=\"cdt1\"><i><b>" + ctx.getString(2131690399) + "</b></i></td>");
            for (int i = 2; i < columnsCount - 1; i++) writer.append("<td></td>");
            writer.append("<td>" + cdt + "</td>");
            writer.append("</tr>");
        } catch (IOException ex) {
        }
    }

    /**
     * Appends a history table of every reservation that overlaps [timeStampFrom, timeStampTo],
     * where -1 leaves that side open, and adds its own totals row. Each optional column is
     * controlled by a boolean in the package-named SharedPreferences, default true. The header,
     * the data cells and the totals placeholders test the same keys in the same order, so a column
     * added to one of them must be added to all three.
     */
    private static void appendHistoryRows(Activity act, DatabaseHelper dbh, SettingsStore ss, long timeStampFrom, long timeStampTo, FileWriter writer, int topOffsetPx) {

        SharedPreferences defaultSettings = act.getSharedPreferences(act.getPackageName(), Context.MODE_PRIVATE);
        long timeFrom = timeStampFrom;
        long timeTo = timeStampTo;
        try {
            // The wrapping div is opened only for a real offset, and the closing check after the
            // table uses the same test so the tags stay paired; writeSummaryReport passes -1.
            if (topOffsetPx != -1) {
                writer.append("<div  style=\" position: absolute; top: " + topOffsetPx + "px; left: 20px; text-align: center; color: #000;\">");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // The date column is always present; each later header depends on one preference key.
            writer.append("<table class=\"bbrdo\"><tr><th>" + act.getString(2131690467) + "</th>");

            if (defaultSettings.getBoolean(act.getString(2131689608), true))
                writer.append("<th>" + act.getString(2131690651) + "</th>");
            if (defaultSettings.getBoolean(act.getString(2131689613), true))
                writer.append("<th>" + act.getString(2131690343) + "</th>");
            if (defaultSettings.getBoolean(act.getString(2131689615), true))
                writer.append("<th>" + act.getString(2131690409) + "</th>");
            if (defaultSettings.getBoolean(act.getString(2131689610), true))
                writer.append("<th>" + act.getString(2131690306) + "</th>");
            if (defaultSettings.getBoolean(act.getString(2131689614), true))
                writer.append("<th>" + act.getString(2131690377) + "</th>");
            if (defaultSettings.getBoolean(act.getString(2131689611), true))
                writer.append("<th>" + act.getString(2131690311) + "</th>");
            if (defaultSettings.getBoolean(act.getString(2131689606), true))
                writer.append("<th>" + act.getString(2131690160) + "</th>");
            writer.append("</tr>");
        } catch (IOException ex) {
        }
        // The lower bound is moved back to 00:00:00 of its day (milliseconds keep the input's
        // value), so a reservation whose last day is that day still overlaps.
        Calendar cal = Calendar.getInstance();
        if (timeFrom != -1) {
            cal.setTimeInMillis(timeFrom);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            timeFrom = cal.getTimeInMillis();
        }
        // The upper bound is moved to 23:59:00 of its day, e.g. a timestamp at 14:20 becomes
        // 23:59:00 of the same day.
        if (timeTo != -1) {
            cal.setTimeInMillis(timeTo);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.HOUR_OF_DAY, 23);
            timeTo = cal.getTimeInMillis();
        }
        String tName = act.getString(2131689687);

        // Every column read below through getColumnIndex must be listed here, since getColumnIndex
        // returns -1 for a name the cursor does not hold.
        String[] tColumns = {
                BaseColumns._ID,
                act.getString(2131689881),
                act.getString(2131689875),
                act.getString(2131689873),
                act.getString(2131689874),
                act.getString(2131689880),
                act.getString(2131689877),
                act.getString(2131689879),
                act.getString(2131689876),
                act.getString(2131689901),
                act.getString(2131689893),
                act.getString(2131689899),
                act.getString(2131689891),
                act.getString(2131689892),
                act.getString(2131689903)
        };
        // Ordering by the three columns read below as year, month and day lists the reservations
        // chronologically.
        String sortPrecedence = act.getString(2131689881) + "," + act.getString(2131689875) + "," + act.getString(2131689873);

        // Rows whose column 2131689878 equals integer resource 2131361794 are left out; the value
        // is bound as a string argument.
        String tSelection = act.getString(2131689878) + " <> ? ";
        String[] tSelectionArgs = {String.valueOf(act.getResources().getInteger(2131361794))};

        // Entire-day mode makes a stay's last day one day earlier. If the mode setting is not an
        // integer the method returns at once, after the header row and before any data rows,
        // totals or closing tags.
        boolean entireDayMode = false;
        try {
            int reservMode = Integer.parseInt(SettingsStore.getParamValue(act, act.getResources().getString(2131689636)));
            if (reservMode == act.getResources().getInteger(2131361812))
                entireDayMode = true;
        } catch (Exception ex) {
            return;
        }

        SQLiteDatabase rDBr = dbh.getReadableDatabase();
        Cursor tRaw = rDBr.query(tName, tColumns, tSelection, tSelectionArgs, null, null, sortPrecedence, null);
        ContentValues tRvals = new ContentValues();
        // An empty result skips the loop, but the totals row and closing tags are still written
        // with zero sums.
        boolean goesToFirst = tRaw.moveToFirst();
        double sumTotal = 0;
        double sumDiscount = 0;
        if (goesToFirst) {
            Calendar gapStartCal = Calendar.getInstance();
            Calendar gapEndCal = Calendar.getInstance();
            do {
                long rowId = tRaw.getLong(tRaw.getColumnIndex(BaseColumns._ID));
                int year = tRaw.getInt(tRaw.getColumnIndex(act.getString(2131689881)));
                int month = tRaw.getInt(tRaw.getColumnIndex(act.getString(2131689875)));
                int day = tRaw.getInt(tRaw.getColumnIndex(act.getString(2131689873)));
                int numOfNights = tRaw.getInt(tRaw.getColumnIndex(act.getString(2131689874)));
                long idItem = tRaw.getLong(tRaw.getColumnIndex(act.getString(2131689893)));

                // Reservations whose item record is missing or has 0 in column 2131689904 are
                // skipped and add nothing to the totals.
                ContentValues itemValues = ColorMapper.getType(idItem, act, dbh);
                if (itemValues != null && itemValues.getAsInteger(act.getString(2131689904)) != 0) {

                    // The year, month and day columns go straight into Calendar.set, so the stored
                    // month is read in Calendar's own numbering; hours, minutes and seconds are
                    // zeroed so whole days are compared.
                    gapStartCal.set(year, month, day);
                    gapStartCal.set(Calendar.SECOND, 0);
                    gapStartCal.set(Calendar.MINUTE, 0);
                    gapStartCal.set(Calendar.HOUR_OF_DAY, 0);

                    gapEndCal.set(year, month, day);
                    gapEndCal.set(Calendar.SECOND, 0);
                    gapEndCal.set(Calendar.MINUTE, 0);
                    gapEndCal.set(Calendar.HOUR_OF_DAY, 0);

                    // The last day is the start plus numOfNights − 1 in entire-day mode and the
                    // start plus numOfNights otherwise; for 3 nights from day D that is D+2 or
                    // D+3.
                    if (entireDayMode) {
                        gapEndCal.add(Calendar.DATE, numOfNights - 1);
                    } else {
                        gapEndCal.add(Calendar.DATE, numOfNights);
                    }
                    // Interval overlap: a row is kept when its last day is not before the lower
                    // bound and its first day is not after the upper bound. A stay from D−2 to D
                    // with a range starting on D is kept, because both sides compare at midnight
                    // of D.
                    if ((timeFrom == -1 || gapEndCal.getTimeInMillis() >= timeFrom) && (timeTo == -1 || gapStartCal.getTimeInMillis() <= timeTo)) {

                        // two-letter weekday abbreviation followed by the date
                        String checkin = String.format(Locale.getDefault(), "%ta", gapStartCal, gapStartCal).substring(0, 1).toUpperCase();
                        // The length check guards substring(1, 2) for locales whose short weekday
                        // name has one character; then only that letter is shown.
                        if (String.format(Locale.getDefault(), "%ta", gapStartCal, gapStartCal).length() > 1)
                            checkin += String.format(Locale.getDefault(), "%ta", gapStartCal, gapStartCal).substring(1, 2).toLowerCase();
                        checkin = "<b>" + checkin + "</b>&nbsp;&nbsp;" + DateFormats.formatDate(act, gapStartCal);

                        // With this preference on, the last day is added after " ... " on a new
                        // line. The checkout string carries the closing </b>, and the opening <b>
                        // is inserted when the two strings are joined.
                        if (defaultSettings.getBoolean(act.getString(2131689616), true)) {
                            String checkout = String.format(Locale.getDefault(), "%ta", gapEndCal, gapEndCal).substring(0, 1).toUpperCase();
                            if (String.format(Locale.getDefault(), "%ta", gapEndCal, gapEndCal).length() > 1)
                                checkout += String.format(Locale.getDefault(), "%ta", gapEndCal, gapEndCal).substring(1, 2).toLowerCase();
                            checkout += "</b>&nbsp;&nbsp;" + DateFormats.formatDate(act, gapEndCal);
                            checkin += " ... " + "<br>&nbsp;&nbsp;&nbsp;" + "<b>" + checkout;
                        }
                        ContentValues rvals = new ContentValues();
                        // Guest counts become e.g. "<adults string> 2  /  <children string> 1",
                        // each part only when positive. The trailing "\n" is plain whitespace in
                        // HTML, so the first guest name below still follows the ",<br>" separator.
                        int adults = tRaw.getInt(tRaw.getColumnIndex(act.getString(2131689891)));
                        int children = tRaw.getInt(tRaw.getColumnIndex(act.getString(2131689892)));
                        String gaussts = "";
                        if (adults > 0) gaussts = act.getString(2131690077) + " " + adults;
                        if (children > 0) {
                            if (!gaussts.isEmpty()) gaussts = gaussts + "  /  ";
                            gaussts = gaussts + act.getString(2131690123) + " " + children;
                        }
                        if (!gaussts.isEmpty()) gaussts = gaussts + "\n";

                        // Guest ids are parsed from the text in column 2131689899, and ids with no
                        // guest record are skipped. Each guest's fields are HTML-escaped one by
                        // one, because the cell as a whole holds <br> tags and is not escaped
                        // again.
                        String v = tRaw.getString(tRaw.getColumnIndex(act.getString(2131689899)));
                        ArrayList<Long> ids = AppointmentRepository.parseIds(v);
                        for (Long id : ids) {
                            ContentValues cv = GuestStore.getGuest(id, act, dbh);
                            if (cv != null) {
                                if (gaussts.length() > 0) gaussts = gaussts + "," + "<br>";
                                if (cv.getAsString(act.getString(2131689945)).length() > 0)
                                    gaussts = gaussts + htmlText(cv.get(act.getString(2131689945))) + " ";
                                gaussts = gaussts + htmlText(cv.get(act.getString(2131689942)));
                            }
                        }
                        // A reservation is written only if its room record exists, is non-empty
                        // and has a nonzero 2131689863 value. The sums are added inside this
                        // branch, so rows of other rooms never reach the totals.
                        ContentValues roomValues = ReservationQuery.getRoom(tRaw.getLong(tRaw.getColumnIndex(act.getString(2131689877))), act, dbh);
                        if (roomValues != null && roomValues.size() != 0 && roomValues.getAsInteger(act.getString(2131689863)) != 0) {
                            String sIds = tRaw.getString(tRaw.getColumnIndex(act.getString(2131689903)));
                            String qtMoneyRvals = AppointmentRepository.getBillsText(rowId, sIds, act, dbh);

                            // getAccountSum supplies the display text under "txt" and the amounts
                            // added to the running sums under "tot" and "dsc".
                            ContentValues accountSum = AppointmentRepository.getAccountSum(rowId, act, dbh);
                            String sAmounts = accountSum.getAsString("txt");
                            sumTotal += accountSum.getAsDouble("tot");
                            sumDiscount += accountSum.getAsDouble("dsc");
                            String note = tRaw.getString(tRaw.getColumnIndex(act.getString(2131689876)));
                            String secondNote = tRaw.getString(tRaw.getColumnIndex(act.getString(2131689901)));
                            // A non-empty second note is appended under a dashed line; its
                            // newlines become <br> when the cell is written.
                            if (secondNote != null && !secondNote.isEmpty()) note += "\n-------\n" + secondNote;
                            try {
                                // Cells follow the header order and test the same preference keys,
                                // so hiding a column removes both its header and its cells.
                                writer.append("<tr>");
                                writer.append("<td id=\"cdt1\">" + checkin + "</td>");
                                if (defaultSettings.getBoolean(act.getString(2131689608), true))
                                    writer.append("<td id=\"c2\">" + numOfNights + "</td>");
                                if (defaultSettings.getBoolean(act.getString(2131689613), true))
                                    writer.append("<td id=\"cdt1\">" + htmlText(roomValues.get(act.getString(2131689871))) + "</td>");
                                if (defaultSettings.getBoolean(act.getString(2131689615), true))
                                    writer.append("<td id=\"cdt1\">" + htmlText(tRaw.getString(tRaw.getColumnIndex(act.getString(2131689879)))) + "</td>");
                                if (defaultSettings.getBoolean(act.getString(2131689610), true))
                                    writer.append("<td id=\"cdt1\">" + gaussts + "</td>");
                                if (defaultSettings.getBoolean(act.getString(2131689614), true))
                                    writer.append("<td id=\"cdt1\">" + qtMoneyRvals.replace("\n", "<br>") + "</td>");
                                if (defaultSettings.getBoolean(act.getString(2131689611), true))
                                    writer.append("<td id=\"cdt1\">" + sAmounts.replace("\n", "<br>") + "</td>");
                                if (defaultSettings.getBoolean(act.getString(2131689606), true))
                                    writer.append("<td id=\"cdt1\">" + htmlText(note).replace("\n", "<br>") + "</td>");

                                writer.append("</tr>");
                            } catch (IOException ex) {
                            }

                        }
                    }
                }
            } while (tRaw.moveToNext());
        }
        tRaw.close();
        // The totals row uses the same currency and number formatting as appendTotals, but places
        // its cell by the preference flags rather than by a column count.
        if (defaultSettings.getBoolean(act.getString(2131689600), true)) {
            NumberFormat decimalFormat = new DecimalFormat("#.##");
            String cur = " ";
            String v = SettingsStore.getParamValue(act, act.getString(2131689576));
            String[] currParts = v.split("[\\ ,]");
            cur += currParts[0].trim();
            String cdt = "<td id=\"cdt1\"><table class=\"bwrdo\"><tr><td id=\"c1\"><i>" + act.getString(2131690322) + "</i></td><td id=\"rgt\">&nbsp;<b>" + decimalFormat.format(sumTotal) + "</b> " + cur + "</td></tr>";
            cdt += "<tr><td id=\"c1\"><i>" + act.getString(2131690167) + "</i></td><td id=\"rgt\">&nbsp;<b>" + decimalFormat.format(sumDiscount) + "</b> " + cur + "</td></tr>";
            cdt += "<tr><td id=\"c1\"><i>" + act.getString(2131690399) + "</i></td><td id=\"rgt\">&nbsp;<b>" + decimalFormat.format(sumTotal - sumDiscount) + "</b> " + cur + "</td></tr></table></td>";
            try {
                writer.append("<tr>");
                writer.append("<td id=\"cdt1\"><i><b>" + act.getString(2131690399) + "</b></i></td>");

                // With the amounts column hidden, the totals cell follows the label directly.
                // Otherwise one empty cell is written for each visible column before the amounts
                // column, the totals go under it, and one more empty cell covers a visible note
                // column. With every flag on, that is the label, five empty cells, the totals and
                // one empty cell.
                if (!defaultSettings.getBoolean(act.getString(2131689611), true)) {
                    writer.append(cdt);
                } else {
                    if (defaultSettings.getBoolean(act.getString(2131689608), true))
                        writer.append("<td id=\"c2\"></td>");
                    if (defaultSettings.getBoolean(act.getString(2131689613), true))
                        writer.append("<td id=\"cdt1\"></td>");
                    if (defaultSettings.getBoolean(act.getString(2131689615), true))
                        writer.append("<td id=\"cdt1\"></td>");
                    if (defaultSettings.getBoolean(act.getString(2131689610), true))
                        writer.append("<td id=\"cdt1\"></td>");
                    if (defaultSettings.getBoolean(act.getString(2131689614), true))
                        writer.append("<td id=\"cdt1\"></td>");
                    if (defaultSettings.getBoolean(act.getString(2131689611), true))
                        writer.append(cdt);
                    if (defaultSettings.getBoolean(act.getString(2131689606), true))
                        writer.append("<td id=\"cdt1\"></td>");
                }
                writer.append("</tr>");
            } catch (IOException ex) {
            }
        }

        // The table is closed on every path that reaches here; the div is closed only when it was
        // opened above.
        try {
            writer.append("</table>");

            if (topOffsetPx != -1) {
                writer.append("</div>");
            }
        } catch (IOException ex) {
        }
    }

    /**
     * Appends the footer label: a quoted string resource followed by a second string, in a centred
     * div, with write errors ignored. The search, item, room, task and summary writers call it
     * just before the closing body and html tags, while the timeline writer positions its own copy
     * absolutely.
     */
    public static void appendVersionNote(FileWriter writer, Context context) {
        try {
            writer.append("<div class=\"lbl\" style=\" left: 20px; text-align: center; color: #000;\">'" + context.getString(2131689641) + "' " + context.getResources().getString(2131690555) + "</div>");
        } catch (IOException ex) {

        }

    }

    /**
     * Writes and opens a reservation list for a date range, either for one guest (sourceMode
     * MODE_BY_GUEST) or for a text search; path is the folder that receives HTML/fileName. For a
     * text search with null or empty text, nothing is written and no message is shown.
     */
    public static void writeSearchReport(Activity act, DatabaseHelper dbh, long guestId, Calendar calFrom, Calendar calTo, String path, String fileName, String searchTxt, int sourceMode) {
        String useSearchTxt = searchTxt;
        if (sourceMode == SearchReservationActivity.MODE_BY_TEXT) {
            if ((useSearchTxt == null) || useSearchTxt.isEmpty()) return;
            // The SQL LIKE wildcards % and _ are escaped with a backslash before the text goes to
            // searchReservations; the report header later shows the original, unescaped searchTxt.
            useSearchTxt = useSearchTxt.replace("%", "\\%");
            useSearchTxt = useSearchTxt.replace("_", "\\_");
        }
        Resources res = act.getResources();
        SettingsStore ss = new SettingsStore(act);
        // The mode setting must parse as an integer, since a NumberFormatException here leaves the
        // method before any file is created. The value equal to integer 2131361812 selects
        // entire-day mode, and any other value selects half-day mode.
        ReservationMode mode = ReservationMode.RESERV_MODE_ENTIRE_DAY;
        if (Integer.parseInt(ss.getParam(act.getString(2131689636))) == act.getResources().getInteger(2131361812))
            mode = ReservationMode.RESERV_MODE_ENTIRE_DAY;
        else
            mode = ReservationMode.RESERV_MODE_FROM_HALF_DAY;

        // The range bounds become 00:00:01 on calFrom's day and 23:58:01 on calTo's day; both are
        // passed to the repository query and reused for the overlap test on each reservation.
        Calendar callTemp = Calendar.getInstance();
        callTemp.setTimeInMillis(calFrom.getTimeInMillis());

        callTemp.set(Calendar.HOUR_OF_DAY, 0);
        callTemp.set(Calendar.MINUTE, 0);
        callTemp.set(Calendar.SECOND, 1);
        long calFromMillis = callTemp.getTimeInMillis();

        callTemp.setTimeInMillis(calTo.getTimeInMillis());
        callTemp.set(Calendar.HOUR_OF_DAY, 23);
        callTemp.set(Calendar.MINUTE, 58);
        callTemp.set(Calendar.SECOND, 1);
        long calToMillis = callTemp.getTimeInMillis();


        File rptFile;
        FileWriter wrtr = null;
        try {

            // The folder is created if absent. The result of mkdirs is not checked, so a failure
            // surfaces instead as an exception from the FileWriter constructor.
            File rptFileFolder = new File(path + "/HTML");
            if (!rptFileFolder.exists()) {
                rptFileFolder.mkdirs();
            }

            rptFile = new File(rptFileFolder, fileName);
            wrtr = new FileWriter(rptFile);
        } catch (Exception e) {
            wrtr = null;
        }
        // Any failure to create the writer shows the generic dialog (err false), and nothing else
        // happens.
        if (wrtr == null) {
            showReportDialog(act, false, "");
            return;
        }

        try {
            // readRawText supplies the page header shared by all reports.
            wrtr.append(readRawText(act, 2131623940));
        } catch (IOException e) {
        }
        // For a guest report, a missing or empty guest record ends the report with only the header
        // written; the file is closed, but no viewer is started.
        if (sourceMode == SearchReservationActivity.MODE_BY_GUEST) {
            ContentValues residentialValues = GuestStore.getGuest(guestId, act, dbh);
            if (residentialValues == null || residentialValues.size() == 0) {
                closeReport(wrtr);
                return;
            }
            try {
                // The guest block lists two name fields, three more guest fields, the note with
                // newlines as <br>, and the period printed with "%te %tb %tY", i.e. day number,
                // short month name and four-digit year.
                wrtr.append("<table class=\"bbrdo\"><tr><td id=\"c1\"><i>" + act.getResources().getString(2131690635) + ":</i></td><td><b>" + htmlText(residentialValues.get(res.getString(2131689945))) + " " + htmlText(residentialValues.get(res.getString(2131689942))) + "</b></td></tr>" +
                        "<tr><td id=\"c1\"><i>" + act.getResources().getString(2131690729) + ":</i></td><td>" + htmlText(residentialValues.get(res.getString(2131689946))) + "</td></tr>" +
                        "<tr><td id=\"c1\"><i>" + act.getResources().getString(2131690535) + ":</i></td><td>" + htmlText(residentialValues.get(res.getString(2131689940))) + "</td></tr>" +
                        "<tr><td id=\"c1\"><i>" + act.getResources().getString(2131690461) + ":</i></td><td>" + htmlText(residentialValues.get(res.getString(2131689939))) + "</td></tr>" +
                        "<tr><td id=\"c1\"><i>" + act.getResources().getString(2131690160) + ":</i></td><td>" + htmlText(residentialValues.get(res.getString(2131689943)).toString()).replace("\n", "<br>") + "</td></tr>" +
                        "<tr><td id=\"c1\"><i>" + act.getResources().getString(2131690650) + ":</i></td><td id=\"nowrp\"><b>" + String.format(Locale.getDefault(), "%te %tb %tY", calFrom, calFrom, calFrom) + "&nbsp; .... &nbsp;" + String.format(Locale.getDefault(), "%te %tb %tY", calTo, calTo, calTo) + "</b></td></tr></table>"
                        + "<p>");
            } catch (IOException ex) {
            }

        } else {
            try {
                // A text-search header shows the escaped search text between ellipses and the
                // period with the full month name (%tB).
                wrtr.append("<table class=\"bbrdo\">" +
                        "<tr><td id=\"c1\"><i>" + act.getResources().getString(2131690160) + ":</i></td><td>" + "... " + htmlText(searchTxt) + " ... </td></tr>" +
                        "<tr><td id=\"c1\"><i>" + act.getResources().getString(2131690650) + ":</i></td><td id=\"nowrp\"><b>" + String.format(Locale.getDefault(), "%te %tB %tY", calFrom, calFrom, calFrom) + "&nbsp; .... &nbsp;" + String.format(Locale.getDefault(), "%te %tB %tY", calTo, calTo, calTo) + "</b></td></tr></table>"

                        + "<p>");
            } catch (IOException ex) {
            }
        }
        try {
            // Eight header cells, so each data row below must write eight cells in the matching
            // order.
            wrtr.append("<table class=\"bbrdo\"><tr><th>" + act.getResources().getString(2131690467) + "</th><th>" + act.getResources().getString(2131690522) + "</th><th>" + act.getResources().getString(2131690688) + "</th><th>" + act.getResources().getString(2131690409) + "</th><th>" + act.getResources().getString(2131690377) + "</th><th>" + act.getResources().getString(2131690306) + "</th><th>" + act.getString(2131690311) + "</th><th>" + act.getResources().getString(2131690160) + "</th></tr>");
        } catch (IOException ex) {
        }
        ArrayList<PersonRecord> ress = null;
        Calendar timstCalnd = Calendar.getInstance();
        // Guest mode fetches every reservation in the range, with -9999 passed for two of the
        // filter arguments, and filters by guest below; text mode leaves the matching to
        // searchReservations. A null result is treated as an empty list.
        if (sourceMode == SearchReservationActivity.MODE_BY_GUEST) {
            ress = AppointmentRepository.getReservations(true, -9999, -9999, act, dbh, calFromMillis, calToMillis, res.getInteger(2131361796));
        } else {
            ress = AppointmentRepository.searchReservations(true, act, dbh, calFromMillis, calToMillis, useSearchTxt);
        }
        if (ress == null) ress = new ArrayList<PersonRecord>();

        // Room names keyed by id; a reservation whose room is not in this map is skipped before
        // its amounts reach the totals.
        HashMap<Long, String> rooms = ReservationQuery.getRoomNames(act, dbh);

        double tot = 0, totProcessed;
        double dscnt = 0, dscntProcessed;

        ContentValues rvals = new ContentValues();

        for (PersonRecord w : ress) {
            String guestIdsText = w.getValues().getAsString(act.getString(2131689899));
            ArrayList<Long> guestIds = AppointmentRepository.parseIds(guestIdsText);

            // guestId is autoboxed to Long, so contains compares values, not references.
            if (sourceMode == SearchReservationActivity.MODE_BY_GUEST) {
                if (guestIds.contains(guestId) == false) continue;
            }
            int year = w.getValues().getAsInteger(res.getString(2131689881));
            int month = w.getValues().getAsInteger(res.getString(2131689875));
            int day = w.getValues().getAsInteger(res.getString(2131689873));
            int noOfNits = w.getValues().getAsInteger(act.getString(2131689874));

            // The start is 00:00:01 on the reservation day, moved to 12:00:01 in half-day mode.
            callTemp.set(Calendar.YEAR, year);
            callTemp.set(Calendar.MONTH, month);
            callTemp.set(Calendar.DAY_OF_MONTH, day);
            callTemp.set(Calendar.HOUR_OF_DAY, 0);
            callTemp.set(Calendar.MINUTE, 0);
            callTemp.set(Calendar.SECOND, 1);

            if (mode == ReservationMode.RESERV_MODE_FROM_HALF_DAY)
                callTemp.add(Calendar.HOUR_OF_DAY, 12);
            long reservStartTime = callTemp.getTimeInMillis();

            // In entire-day mode the end is 23:55:01 on the day of the last night, so 2 nights
            // from day D end on D+1. In half-day mode the end lies nights days after the start at
            // 12:00:01, so 2 nights from D end at noon on D+2.
            if (mode == ReservationMode.RESERV_MODE_ENTIRE_DAY) {
                callTemp.add(Calendar.DATE, noOfNits - 1);
                callTemp.set(Calendar.HOUR_OF_DAY, 23);
                callTemp.set(Calendar.MINUTE, 55);
            } else {
                callTemp.add(Calendar.DATE, noOfNits);
            }

            long reservEndTime = callTemp.getTimeInMillis();

            // Reservations lying wholly before calFromMillis or wholly after calToMillis are
            // skipped, so a stay that only touches the range is still listed.
            if (reservEndTime < calFromMillis) continue;
            if (reservStartTime > calToMillis) continue;

            // The count is followed by string 2131690520 when it is exactly 1, and by 2131690521
            // for every other value, including 0.
            String stemp = "" + noOfNits;
            stemp += " ";
            if (noOfNits == 1)
                stemp += res.getString(2131690520);
            else
                stemp += res.getString(2131690521);

            // callTemp is moved back to the start day only so its date can be printed; its time of
            // day is left over from the end computation and is not shown.
            callTemp.set(Calendar.YEAR, year);
            callTemp.set(Calendar.MONTH, month);
            callTemp.set(Calendar.DAY_OF_MONTH, day);
            timstCalnd.setTimeInMillis(reservEndTime);
            String sCal = String.format(Locale.getDefault(), "%te %tb %tY", callTemp, callTemp, callTemp) + "  ...<br>&nbsp;&nbsp;&nbsp;" + String.format(Locale.getDefault(), "%te %tb %tY", timstCalnd, timstCalnd, timstCalnd);

            String sRoom = rooms.get(w.getValues().getAsLong(res.getString(2131689877)));
            if (sRoom == null) continue;

            String sIds = w.getValues().getAsString(act.getString(2131689903));

            // Each listed reservation adds its amounts to the running total and discount shown in
            // the totals row.
            String qtMoneyRvals = AppointmentRepository.getBillsText(w.getId(), sIds, act, dbh);
            ContentValues accountSum = AppointmentRepository.getAccountSum(w.getId(), act, dbh);
            String sAmounts = accountSum.getAsString("txt");
            totProcessed = accountSum.getAsDouble("tot");
            tot = tot + totProcessed;
            dscntProcessed = accountSum.getAsDouble("dsc");
            dscnt = dscnt + dscntProcessed;

            String note = w.getValues().getAsString(res.getString(2131689876));

            int adults = w.getValues().getAsInteger(act.getString(2131689891));
            int children = w.getValues().getAsInteger(act.getString(2131689892));
            String notesResids = "";
            if (adults > 0) notesResids = act.getString(2131690077) + " " + adults;
            if (children > 0) {
                if (!notesResids.isEmpty()) notesResids = notesResids + "  /  ";
                notesResids = notesResids + act.getString(2131690123) + " " + children;
            }
            if (!notesResids.isEmpty()) notesResids = notesResids + "\n";
            // Guests are listed with GuestStore.getDisplayName, one per line after <br>, and this
            // text is inserted without further escaping.
            for (int i = 0; i < guestIds.size(); i++) {
                if (!notesResids.isEmpty()) notesResids = notesResids + "<br>";
                notesResids = notesResids + GuestStore.getDisplayName(act, dbh, guestIds.get(i), 2);
            }

            try {
                // Cell order: dates, nights, room, column 2131689879, bills, guests, amounts, then
                // both notes separated by a dashed line.
                wrtr.append("<tr><td id=\"cdt1\">" + sCal + "</td><td id=\"c2\">" + stemp + "</td><td>" + htmlText(sRoom) + "</td><td>" + htmlText(w.getValues().getAsString(res.getString(2131689879))) + "</td><td>" + qtMoneyRvals.replace("\n", "<br>") + "</td><td>" + notesResids + "<br><td id=\"cdt1\">" + sAmounts.replace("\n", "<br>") + "</td><td>" + htmlText(note).replace("\n", "<br>") + "<br>" + "-----" + "<br>" + htmlText(w.getValues().getAsString(res.getString(2131689901))).replace("\n", "<br>") + "</td></tr>");
            } catch (IOException ex) {
            }


        }
        // 7 gives the label cell, four empty cells and the totals cell.
        appendTotals(act, wrtr, tot, dscnt, 7);

        // The order of the closing steps is footer, end tags, flush, close. If any of them fails,
        // the writer is closed quietly and an error dialog with the exception message is shown
        // instead of the viewer.
        try {
            wrtr.append("</table>");
            appendVersionNote(wrtr, act);
            wrtr.append("</body></html>");
            wrtr.flush();
            wrtr.close();
        } catch (IOException e) {
            closeReport(wrtr);
            showReportDialog(act, true, "" + e.getMessage());
            return;
        }

        // The viewer Uri is built from the stored report-folder setting, not from path, so it
        // names the written file only when the caller passed that same folder.
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an already running viewer activity forward.
        String sFPath = SettingsStore.getParamValue(act, act.getResources().getString(2131689628));
        ReportFileStore fs = new ReportFileStore();
        Uri u = fs.getFileUri(act, sFPath + (File.separator) + "HTML", fileName);

        Intent notificationIntent = new Intent(act, ActHtmlViewerCL.class);
        notificationIntent.putExtra("fp", u.toString());
        notificationIntent.putExtra("thx", AppInfo.getViewerExtra(act));
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        act.startActivity(notificationIntent);

    }


    /**
     * Same layout as the search report, but keeps only reservations whose item id equals itemId. A
     * missing item leaves the name and notes blank.
     */
    public static void writeItemReport(Activity act, DatabaseHelper dbh, long itemId, Calendar calFrom, Calendar calTo, String path, String fileName) {
        // Mode parsing and range bounds work as in writeSearchReport: the setting must parse as an
        // integer, and the bounds are 00:00:01 on calFrom's day and 23:58:01 on calTo's day.
        Resources res = act.getResources();
        SettingsStore ss = new SettingsStore(act);
        ReservationMode mode = ReservationMode.RESERV_MODE_ENTIRE_DAY;
        if (Integer.parseInt(ss.getParam(act.getString(2131689636))) == act.getResources().getInteger(2131361812))
            mode = ReservationMode.RESERV_MODE_ENTIRE_DAY;
        else
            mode = ReservationMode.RESERV_MODE_FROM_HALF_DAY;

        Calendar callTemp = Calendar.getInstance();
        callTemp.setTimeInMillis(calFrom.getTimeInMillis());

        callTemp.set(Calendar.HOUR_OF_DAY, 0);
        callTemp.set(Calendar.MINUTE, 0);
        callTemp.set(Calendar.SECOND, 1);
        long calFromMillis = callTemp.getTimeInMillis();

        callTemp.setTimeInMillis(calTo.getTimeInMillis());
        callTemp.set(Calendar.HOUR_OF_DAY, 23);
        callTemp.set(Calendar.MINUTE, 58);
        callTemp.set(Calendar.SECOND, 1);
        long calToMillis = callTemp.getTimeInMillis();

        File rptFile;
        FileWriter wrtr = null;
        try {
            // Same file setup as the other writers; if the writer cannot be created, the method
            // ends after the generic dialog.
            File rptFileFolder = new File(path + "/HTML");
            if (!rptFileFolder.exists()) {
                rptFileFolder.mkdirs();
            }

            rptFile = new File(rptFileFolder, fileName);
            wrtr = new FileWriter(rptFile);
        } catch (Exception e) {
            wrtr = null;
        }
        if (wrtr == null) {
            showReportDialog(act, false, "");
            return;
        }

        try {
            wrtr.append(readRawText(act, 2131623940));
        } catch (IOException e) {
        }

        // The item record supplies the block header: two of its fields joined with no separator,
        // then its notes field.
        ContentValues vCurent = ColorMapper.getType(itemId, act, dbh);

        String firstNm = "";
        String lastNm = "";
        String notes = "";
        if (vCurent != null) {
            firstNm = vCurent.getAsString(act.getString(2131689911));
            lastNm = vCurent.getAsString(act.getString(2131689908));
            notes = vCurent.getAsString(act.getString(2131689909));
        }

        try {
            wrtr.append("<table class=\"bbrdo\"><tr><td id=\"c1\"><i>" + act.getResources().getString(2131690207) + ":</i></td><td><b>" + htmlText(firstNm) + htmlText(lastNm) + "</b></td></tr>" +
                    "<tr><td id=\"c1\"><i>" + act.getResources().getString(2131690160) + ":</i></td><td>" + htmlText(notes).replace("\n", "<br>") + "</td></tr>" +
                    "<tr><td id=\"c1\"><i>" + act.getResources().getString(2131690650) + ":</i></td><td id=\"nowrp\"><b>" + String.format(Locale.getDefault(), "%te %tb %tY", calFrom, calFrom, calFrom) + "&nbsp; .... &nbsp;" + String.format(Locale.getDefault(), "%te %tb %tY", calTo, calTo, calTo) + "</b></td></tr></table>"

                    + "<p>");

        } catch (IOException ex) {
        }
        try {
            wrtr.append("<table class=\"bbrdo\"><tr><th>" + act.getResources().getString(2131690467) + "</th><th>" + act.getResources().getString(2131690522) + "</th><th>" + act.getResources().getString(2131690688) + "</th><th>" + act.getResources().getString(2131690409) + "</th><th>" + act.getResources().getString(2131690306) + "</th><th>" + act.getResources().getString(2131690377) + "</th><th>" + act.getString(2131690311) + "</th><th>" + act.getResources().getString(2131690160) + "</th></tr>");
        } catch (IOException ex) {
        }

        // All reservations in the range are fetched and then filtered by item id in the loop, so a
        // wide range reads every reservation in it.
        ArrayList<PersonRecord> ress = AppointmentRepository.getReservations(true, -9999, -9999, act, dbh, calFromMillis, calToMillis, res.getInteger(2131361796));

        double tot, dscnt;
        double totProcessed, dscntProcessed;
        Calendar timstCalnd = Calendar.getInstance();
        ContentValues rvals = new ContentValues();
        // With a null list the totals row still appears, showing zero.
        if (ress != null) {
            tot = 0;
            dscnt = 0;
            for (PersonRecord w : ress) {
                // The int item id from the record is widened to long for the comparison with
                // itemId.
                if (itemId != w.getValues().getAsInteger(res.getString(2131689893))) {
                    continue;
                }
                int yearX = w.getValues().getAsInteger(res.getString(2131689881));
                int monthX = w.getValues().getAsInteger(res.getString(2131689875));
                int dayX = w.getValues().getAsInteger(res.getString(2131689873));
                int noOfNits = w.getValues().getAsInteger(act.getString(2131689874));
                callTemp.set(Calendar.YEAR, yearX);
                callTemp.set(Calendar.MONTH, monthX);
                callTemp.set(Calendar.DAY_OF_MONTH, dayX);
                callTemp.set(Calendar.HOUR_OF_DAY, 0);
                callTemp.set(Calendar.MINUTE, 0);
                callTemp.set(Calendar.SECOND, 1);

                // Start and end times follow the same half-day and entire-day rules as
                // writeSearchReport, e.g. in entire-day mode 3 nights from day D end at 23:55:01
                // on D+2.
                if (mode == ReservationMode.RESERV_MODE_FROM_HALF_DAY)
                    callTemp.add(Calendar.HOUR_OF_DAY, 12);
                long reservStartTime = callTemp.getTimeInMillis();

                if (mode == ReservationMode.RESERV_MODE_ENTIRE_DAY) {
                    callTemp.add(Calendar.DATE, noOfNits - 1);
                    callTemp.set(Calendar.HOUR_OF_DAY, 23);
                    callTemp.set(Calendar.MINUTE, 55);
                } else {
                    callTemp.add(Calendar.DATE, noOfNits);
                }

                long reservEndTime = callTemp.getTimeInMillis();

                if (reservEndTime < calFromMillis) continue;
                if (reservStartTime > calToMillis) continue;

                String stemp = "" + noOfNits;
                stemp += " ";
                if (noOfNits == 1)
                    stemp += res.getString(2131690520);
                else
                    stemp += res.getString(2131690521);

                // Unlike the search report, a reservation whose room record is missing is still
                // written, with an empty room cell.
                String sRoom = "";
                ContentValues cVals = ReservationQuery.getRoom(w.getValues().getAsLong(res.getString(2131689877)), act, dbh);
                if (cVals != null) sRoom = cVals.getAsString(act.getString(2131689871));

                String notesResids = "";
                int adults = w.getValues().getAsInteger(act.getString(2131689891));
                int children = w.getValues().getAsInteger(act.getString(2131689892));

                if (adults > 0) notesResids = act.getString(2131690077) + " " + adults;
                if (children > 0) {
                    if (!notesResids.isEmpty()) notesResids = notesResids + "  /  ";
                    notesResids = notesResids + act.getString(2131690123) + " " + children;
                }
                if (!notesResids.isEmpty()) notesResids = notesResids + "\n";

                // The guest list is built as in appendHistoryRows: counts first, then escaped
                // names after ",<br>", skipping ids that have no record.
                String v = w.getValues().getAsString(res.getString(2131689899));
                ArrayList<Long> ids = AppointmentRepository.parseIds(v);
                for (Long idx : ids) {
                    cVals = GuestStore.getGuest(idx, act, dbh);
                    if (cVals == null) continue;
                    if (notesResids.length() > 0) notesResids = notesResids + "," + "<br>";
                    if (cVals.getAsString(res.getString(2131689945)).length() > 0)
                        notesResids = notesResids + htmlText(cVals.get(res.getString(2131689945))) + " ";
                    notesResids = notesResids + htmlText(cVals.get(res.getString(2131689942)));
                }
                callTemp.set(Calendar.YEAR, yearX);
                callTemp.set(Calendar.MONTH, monthX);
                callTemp.set(Calendar.DAY_OF_MONTH, dayX);
                timstCalnd.setTimeInMillis(reservEndTime);
                String sCal = String.format(Locale.getDefault(), "%te %tb %tY", callTemp, callTemp, callTemp) + "  ...<br>&nbsp;&nbsp;&nbsp;" + String.format(Locale.getDefault(), "%te %tb %tY", timstCalnd, timstCalnd, timstCalnd);

                String sIds = w.getValues().getAsString(act.getString(2131689903));
                String qtMoneyRvals = AppointmentRepository.getBillsText(w.getId(), sIds, act, dbh);
                ContentValues accountSum = AppointmentRepository.getAccountSum(w.getId(), act, dbh);
                String sAmounts = accountSum.getAsString("txt");
                totProcessed = accountSum.getAsDouble("tot");
                tot = tot + totProcessed;
                dscntProcessed = accountSum.getAsDouble("dsc");
                dscnt = dscnt + dscntProcessed;

                String note = w.getValues().getAsString(res.getString(2131689876));
                try {
                    // Cells: dates, nights, room, column 2131689879, guests, bills, amounts, both
                    // notes; here the guest cell comes before the bills cell, matching this
                    // method's header order.
                    wrtr.append("<tr><td id=\"cdt1\">" + sCal + "</td><td id=\"c2\">" + stemp + "</td><td id=\"cdt1\">" + htmlText(sRoom) + "</td><td>" + htmlText(w.getValues().getAsString(res.getString(2131689879))) + "</td><td id=\"cdt1\">" + notesResids + "</td><td>" + qtMoneyRvals.replace("\n", "<br>") + "</td><td id=\"cdt1\">" + sAmounts.replace("\n", "<br>") + "</td><td>" + htmlText(note).replace("\n", "<br>") + "<br>" + "-----" + "<br>" + htmlText(w.getValues().getAsString(res.getString(2131689901))).replace("\n", "<br>") + "</td></tr>");
                } catch (IOException ex) {
                }
            }
        } else {
            tot = 0;
            dscnt = 0;
        }
        // Totals row laid out as in writeSearchReport: label, four empty cells and the totals
        // cell.
        appendTotals(act, wrtr, tot, dscnt, 7);

        try {
            wrtr.append("</table>");
            appendVersionNote(wrtr, act);
            wrtr.append("</body></html>");
            wrtr.flush();
            wrtr.close();
        } catch (IOException e) {
            closeReport(wrtr);
            showReportDialog(act, true, "" + e.getMessage());
            return;
        }
        // The viewer Uri comes from the stored folder setting, as in writeSearchReport.
        String sFPath = SettingsStore.getParamValue(act, act.getResources().getString(2131689628));
        ReportFileStore fs = new ReportFileStore();
        Uri u = fs.getFileUri(act, sFPath + (File.separator) + "HTML", fileName);

        Intent notificationIntent = new Intent(act, ActHtmlViewerCL.class);
        notificationIntent.putExtra("fp", u.toString());
        notificationIntent.putExtra("thx", AppInfo.getViewerExtra(act));
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        act.startActivity(notificationIntent);
    }


    /**
     * Writes a multi-section overview and returns its path relative to the report folder, or an
     * error string when the file cannot be created or closed. With viewIt true, the period and the
     * section flags come from stored preferences and the viewer is started. With viewIt false,
     * every section is written, the period runs from today with no end, and no viewer is opened.
     * The method is synchronized on the class, so it never runs at the same time as
     * writeTimelineReport or another call to itself.
     */
    public static synchronized String writeSummaryReport(Activity act, DatabaseHelper dbh, boolean viewIt) {
        SettingsStore ss = new SettingsStore(act);

        ContentValues cvdefSett = SettingsStore.readAllParams(act);

        Resources res = act.getResources();

        File rptFile;

        Calendar.getInstance();
        SharedPreferences defaultSettings = act.getSharedPreferences(act.getPackageName(), Context.MODE_PRIVATE);

        // The default lower bound is midnight today.
        Calendar periodCal = Calendar.getInstance();
        periodCal.setTimeInMillis(System.currentTimeMillis());
        periodCal.set(Calendar.SECOND, 0);
        periodCal.set(Calendar.MINUTE, 0);
        periodCal.set(Calendar.HOUR_OF_DAY, 0);
        long calFromMillis = periodCal.getTimeInMillis();

        long calToMillis;
        // When viewing, a stored start above 0 replaces today, and a stored end of 0 or less means
        // no upper bound (-1).
        long storedStart = defaultSettings.getLong(act.getString(2131689596), 0);
        if (viewIt) {
            if (storedStart > 0) {
                periodCal.setTimeInMillis(storedStart);
                calFromMillis = storedStart;
            }
            calToMillis = defaultSettings.getLong(act.getString(2131689605), 0);
            if (calToMillis <= 0) calToMillis = -1;
        } else {
            calToMillis = -1;
        }

        String sTimpedPeriod = DateFormats.formatDate(act, periodCal) + " ... ";

        // The file name is the resource name without ".html", then "_" and the start as yyyymmdd,
        // then "-" and the end when one is set, then ".html"; a base name B with both bounds
        // becomes B_yyyymmdd-yyyymmdd.html.
        String rptFilename = res.getString(2131689654);
        rptFilename = rptFilename.replace(".html", "");
        rptFilename += "_" + String.format(Locale.getDefault(), "%tY%tm%td", periodCal, periodCal, periodCal);
        if (calToMillis > 0) {
            periodCal.setTimeInMillis(calToMillis);
            sTimpedPeriod += DateFormats.formatDate(act, periodCal);
            rptFilename += "-" + String.format(Locale.getDefault(), "%tY%tm%td", periodCal, periodCal, periodCal);
        }

        rptFilename += ".html";

        // A blank folder setting falls back to the external storage root.
        String baseRpdPath = cvdefSett.getAsString(act.getResources().getString(2131689628));
        if (baseRpdPath.trim().equals(""))
            baseRpdPath = Environment.getExternalStorageDirectory().getAbsolutePath();

        FileWriter wrtr = null;

        try {
            File rptFileFolder = new File(baseRpdPath + "/HTML");
            if (!rptFileFolder.exists()) {
                rptFileFolder.mkdirs();
            }

            rptFile = new File(rptFileFolder, rptFilename);
            wrtr = new FileWriter(rptFile);
        } catch (Exception e) {
            wrtr = null;
        }
        // Unlike the void writers, a creation failure here returns an error string without showing
        // a dialog.
        if (wrtr == null) {
            return res.getString(2131690545);
        }

        try {
            wrtr.append(readRawText(act, 2131623940));
        } catch (IOException e) {
        }

        new ReportLayout(act, dbh);

        try {
            wrtr.append("<table class=\"bbrdo\"><tr><td id=\"c1\"><i>" + act.getResources().getString(2131690650) + "</i></td><td><b>" + sTimpedPeriod + "</b></td></tr></table>" + "<p>");
        } catch (IOException ex) {
        }

        // The condition reduces to "!viewIt || bnet": each section is always written when viewIt
        // is false, and only when its flag is on when viewing.
        boolean bnet = defaultSettings.getBoolean(act.getString(2131689599), true);
        if (!viewIt || (viewIt && bnet)) {

            try {
                wrtr.append("<table class=\"bbrdo\"><tr><th>" + act.getResources().getString(2131690207) + "</th><th>" + act.getResources().getString(2131690160) + "</th></tr>");
            } catch (IOException ex) {
            }
            // First section: every row of table 2131689690, with its first two columns joined in
            // one cell and the third shown as notes. Any exception while writing a row is ignored
            // and the loop goes on.
            String tName = res.getString(2131689690);

            String[] tColumns = {
                    res.getString(2131689911),
                    res.getString(2131689908),
                    res.getString(2131689909)
            };

            SQLiteDatabase rDBr = dbh.getReadableDatabase();
            Cursor tRaw = rDBr.query(tName, tColumns, null, null, null, null, null, null);
            if (tRaw.moveToFirst()) {

                Long checkIngItemId = new Long(0);
                do {
                    try {
                        wrtr.append("<tr><td id=\"cgrpnm\">" + htmlText(tRaw.getString(tRaw.getColumnIndex(res.getString(2131689911)))) + htmlText(tRaw.getString(tRaw.getColumnIndex(res.getString(2131689908)))) + "</td><td>" + htmlText(tRaw.getString(tRaw.getColumnIndex(res.getString(2131689909)))).replace("\n", "<br>") + "</td></tr>");
                    } catch (Exception ex) {
                    }
                } while (tRaw.moveToNext());
            }
            tRaw.close();
            try {
                wrtr.append("</table>");
            } catch (IOException ex) {
            }

        }

        // Second section: every row of table 2131689688 with its name and notes, plus a third cell
        // from NoteFormatter.describeService for the row id.
        bnet = defaultSettings.getBoolean(act.getString(2131689602), true);
        if (!viewIt || (viewIt && bnet)) {

            try {
                wrtr.append("<table class=\"bbrdo\"><tr><th>" + act.getResources().getString(2131690688) + "</th><th>" + act.getResources().getString(2131690160) + "</th><th>" + act.getResources().getString(2131690324) + "</th></tr>");
            } catch (IOException ex) {
            }
            String tName = res.getString(2131689688);

            String[] tColumns = {
                    BaseColumns._ID,
                    res.getString(2131689871),
                    res.getString(2131689870)
            };

            SQLiteDatabase rDBr = dbh.getReadableDatabase();
            Cursor tRaw = rDBr.query(tName, tColumns, null, null, null, null, null, null);
            if (tRaw.moveToFirst()) {
                do {
                    long roomId = tRaw.getLong(tRaw.getColumnIndex(BaseColumns._ID));
                    try {
                        wrtr.append("<tr><td id=\"cgrpnm\">" + htmlText(tRaw.getString(tRaw.getColumnIndex(res.getString(2131689871)))) + "</td><td>" + htmlText(tRaw.getString(tRaw.getColumnIndex(res.getString(2131689870)))).replace("\n", "<br>") + "</td><td>" + NoteFormatter.describeService(roomId, act, dbh).replace("\n", "<br>") + "</td></tr>");
                    } catch (Exception ex) {
                    }
                } while (tRaw.moveToNext());
            }
            tRaw.close();
            try {
                wrtr.append("</table>");
            } catch (IOException ex) {
            }

        }

        // Third section: every row of table 2131689691. The amount is followed by the first token
        // of the currency setting, and the status cell comes from describeStatus.
        bnet = defaultSettings.getBoolean(act.getString(2131689603), true);
        if (!viewIt || (viewIt && bnet)) {

            try {
                wrtr.append("<table class=\"bbrdo\"><tr><th>" + act.getResources().getString(2131690376) + "</th><th>" + act.getResources().getString(2131690322).replace(":", "") + "</th><th>" + act.getResources().getString(2131690119).replace(":", "") + "</th><th>" + act.getResources().getString(2131690160) + "</th></tr>");
            } catch (IOException ex) {
            }
            String tName = res.getString(2131689691);

            String[] tColumns = {
                    res.getString(2131689919),
                    res.getString(2131689921),
                    res.getString(2131689915),
                    res.getString(2131689914),
                    res.getString(2131689916),
                    res.getString(2131689920)
            };

            SQLiteDatabase rDBr = dbh.getReadableDatabase();
            Cursor tRaw = rDBr.query(tName, tColumns, null, null, null, null, null, null);
            // The currency setting is trimmed and split at commas or spaces, and the first part is
            // shown after a space.
            String[] currencyPar = ss.getParam(res.getString(2131689576)).trim().split("[,\\ ]");
            String sCurrency = " " + currencyPar[0];

            // Only this section checks the cursor for null before use.
            if (tRaw != null) {
                if (tRaw.moveToFirst()) {

                    Long checkIngItemId = new Long(0);
                    do {
                        try {
                            wrtr.append("<tr><td id=\"cgrpnm\">" + htmlText(tRaw.getString(tRaw.getColumnIndex(res.getString(2131689919)))) + "</td><td>" + htmlText(tRaw.getString(tRaw.getColumnIndex(res.getString(2131689921)))) + sCurrency + "</td><td>" + describeStatus(act, tRaw.getInt(tRaw.getColumnIndex(res.getString(2131689915))), tRaw.getInt(tRaw.getColumnIndex(res.getString(2131689914)))) + "</td><td>" + htmlText(tRaw.getString(tRaw.getColumnIndex(res.getString(2131689920)))).replace("\n", "<br>") + "</td></tr>");
                        } catch (Exception ex) {
                        }
                    } while (tRaw.moveToNext());

                }
                tRaw.close();
            }
            try {
                wrtr.append("</table>");
            } catch (IOException ex) {
            }

        }

        // Fourth section: every row of table 2131689693, with two name fields joined by a space,
        // two fields stacked with <br>, then two multi-line fields.
        bnet = defaultSettings.getBoolean(act.getString(2131689597), true);
        if (!viewIt || (viewIt && bnet)) {

            try {
                wrtr.append("<table class=\"bbrdo\"><tr><th>" + res.getString(2131690145) + "</th><th>" + res.getString(2131690729) + "<br>" + res.getString(2131690535) + "</th><th>" + res.getString(2131690461) + "</th><th>" + res.getString(2131690160) + "</th></tr>");
            } catch (IOException ex) {
            }
            String tName = res.getString(2131689693);

            String[] tColumns = {
                    res.getString(2131689945),
                    res.getString(2131689942), res.getString(2131689946),
                    res.getString(2131689940),
                    res.getString(2131689939),
                    res.getString(2131689943)
            };
            SQLiteDatabase rDBr = dbh.getReadableDatabase();
            Cursor tRaw = rDBr.query(tName, tColumns, null, null, null, null, null, null);
            if (tRaw.moveToFirst()) {
                do {
                    try {
                        wrtr.append("<tr><td id=\"cgrpnm\">" + htmlText(tRaw.getString(tRaw.getColumnIndex(res.getString(2131689945)))) + " " + htmlText(tRaw.getString(tRaw.getColumnIndex(res.getString(2131689942)))) + "</td><td>" + htmlText(tRaw.getString(tRaw.getColumnIndex(res.getString(2131689946)))) + "<br>" + htmlText(tRaw.getString(tRaw.getColumnIndex(res.getString(2131689940)))) + "</td><td>" + htmlText(tRaw.getString(tRaw.getColumnIndex(res.getString(2131689939)))).replace("\n", "<br>") + "</td><td>" + htmlText(tRaw.getString(tRaw.getColumnIndex(res.getString(2131689943)))).replace("\n", "<br>") + "</td></tr>");
                    } catch (Exception ex) {
                    }
                } while (tRaw.moveToNext());
            }
            tRaw.close();
            try {
                wrtr.append("</table>");
            } catch (IOException ex) {
            }
        }
        // The history table uses the period computed above; -1 as the offset keeps it in normal
        // flow without a wrapping div, and its totals row is written inside appendHistoryRows.
        appendHistoryRows(act, dbh, ss, calFromMillis, calToMillis, wrtr, -1);

        // A failed close shows the error dialog and returns the error string instead of a path.
        try {
            appendVersionNote(wrtr, act);
            wrtr.append("</body></html>");
            wrtr.flush();
            wrtr.close();
        } catch (IOException ex) {
            closeReport(wrtr);
            showReportDialog(act, true, "" + ex.getMessage());
            return act.getResources().getString(2131690547);
        }

        String sFPath = SettingsStore.getParamValue(act, act.getResources().getString(2131689628));
        ReportFileStore fs = new ReportFileStore();
        Uri u = fs.getFileUri(act, sFPath + (File.separator) + "HTML", rptFilename);
        // The viewer is started only when viewIt is true; the path is returned either way.
        if (viewIt) {
            Intent notificationIntent = new Intent(act, ActHtmlViewerCL.class);
            notificationIntent.putExtra("fp", u.toString());
            notificationIntent.putExtra("thx", AppInfo.getViewerExtra(act));
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            act.startActivity(notificationIntent);

        }
        // The returned path is relative to the report folder.
        return "/HTML/" + rptFilename;
    }

    /**
     * Draws an absolutely positioned timeline for the configured number of days starting at
     * dayTimeReport: room labels down the left, dated columns across the top and one coloured bar
     * per reservation. Returns the relative file path, or an error string when the file cannot be
     * created or closed; the viewer opens only if realTimeHTML is true.
     */
    public static synchronized String writeTimelineReport(Activity act, DatabaseHelper dbh, SettingsStore ss, Calendar dayTimeReport, boolean realTimeHTML) {
        File rptFile;
        ContentValues cvdefSett = SettingsStore.readAllParams(act);
        String baseRpdPath = cvdefSett.getAsString(act.getResources().getString(2131689628));
        if (baseRpdPath.trim().equals(""))
            baseRpdPath = Environment.getExternalStorageDirectory().getAbsolutePath();

        // There is one file per report day, "Rpt_" plus yyyymmdd, and FileWriter truncates, so a
        // second call for the same day replaces the first file.
        String rptFilename = "Rpt_" + String.format(Locale.getDefault(), "%tY%tm%td", dayTimeReport, dayTimeReport, dayTimeReport) + ".html";
        FileWriter wrtr = null;

        try {
            File rptFileFolder = new File(baseRpdPath + "/HTML");
            if (!rptFileFolder.exists()) {
                rptFileFolder.mkdirs();
            }

            rptFile = new File(rptFileFolder, rptFilename);
            wrtr = new FileWriter(rptFile);
        } catch (Exception e) {
            wrtr = null;
        }
        if (wrtr == null) {
            showReportDialog(act, false, "");
            return act.getResources().getString(2131690547);
        }

        try {
            // Two raw resources open the page, written in this order; the second is the header
            // every report uses.
            wrtr.append(readRawText(act, 2131623941));
            wrtr.append(readRawText(act, 2131623940));
        } catch (IOException e) {
        }

        // writeDayHeaders must run first, since it returns the number of drawn rows and sets
        // barRowIds, halfBarWidth and barOffset for writeReservationBars. realTimeHTML is not
        // passed on; the bars always receive false.
        int noOfReservations = writeDayHeaders(dayTimeReport, act, dbh, ss, wrtr);
        writeReservationBars(noOfReservations, dayTimeReport, false, act, dbh, ss, wrtr);

        // The footer sits one row below the last room: with 4 rows, (4 + 1) * 33 gives 165 px. A
        // -1 return from writeDayHeaders gives 0.
        int dxtop = (noOfReservations + 1) * 33;
        try {
            wrtr.append("<div class=\"lbl\" style=\" position: absolute; top: " + dxtop + "px; left: 20px; text-align: center; color: #000;\">'" + act.getString(2131689641) + "' " + act.getResources().getString(2131690555) + "</div>");
            long befDate = dayTimeReport.getTimeInMillis();
            int noDays = cvdefSett.getAsInteger(act.getString(2131689635));
            wrtr.append("</body></html>");
            wrtr.flush();
            wrtr.close();
        } catch (IOException e) {
            closeReport(wrtr);
            showReportDialog(act, true, "" + e.getMessage());
            return act.getResources().getString(2131690547);
        }
        String sFPath = SettingsStore.getParamValue(act, act.getResources().getString(2131689628));

        ReportFileStore fs = new ReportFileStore();
        Uri u = fs.getFileUri(act, sFPath + (File.separator) + "HTML", rptFilename);
        // The viewer opens only for realTimeHTML; the relative path is returned in both cases.
        if (realTimeHTML) {
            Intent notificationIntent = new Intent(act, ActHtmlViewerCL.class);
            notificationIntent.putExtra("thx", AppInfo.getViewerExtra(act));
            notificationIntent.putExtra("fp", u.toString());
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            act.startActivity(notificationIntent);
        }
        return "/HTML/" + rptFilename;
    }

    /**
     * Lists reservations for room idx over a date range, or for every room when no record exists
     * for idx; path is the folder that receives HTML/fileName. Mode parsing and range bounds are
     * the same as in writeSearchReport.
     */
    public static void writeRoomReport(Activity act, DatabaseHelper dbh, long idx, Calendar calFrom, Calendar calTo, String path, String fileName) {
        Resources res = act.getResources();
        SettingsStore ss = new SettingsStore(act);
        ReservationMode mode = ReservationMode.RESERV_MODE_ENTIRE_DAY;
        if (Integer.parseInt(ss.getParam(act.getString(2131689636))) == act.getResources().getInteger(2131361812))
            mode = ReservationMode.RESERV_MODE_ENTIRE_DAY;
        else
            mode = ReservationMode.RESERV_MODE_FROM_HALF_DAY;

        Calendar callTemp = Calendar.getInstance();
        callTemp.setTimeInMillis(calFrom.getTimeInMillis());

        callTemp.set(Calendar.HOUR_OF_DAY, 0);
        callTemp.set(Calendar.MINUTE, 0);
        callTemp.set(Calendar.SECOND, 1);
        long calFromMillis = callTemp.getTimeInMillis();

        callTemp.setTimeInMillis(calTo.getTimeInMillis());
        callTemp.set(Calendar.HOUR_OF_DAY, 23);
        callTemp.set(Calendar.MINUTE, 58);
        callTemp.set(Calendar.SECOND, 1);
        long calToMillis = callTemp.getTimeInMillis();

        File rptFile;
        FileWriter wrtr = null;
        try {
            File rptFileFolder = new File(path + "/HTML");
            if (!rptFileFolder.exists()) {
                rptFileFolder.mkdirs();
            }

            rptFile = new File(rptFileFolder, fileName);
            wrtr = new FileWriter(rptFile);
        } catch (Exception e) {
            wrtr = null;
        }
        if (wrtr == null) {
            showReportDialog(act, false, "");
            return;
        }

        try {
            wrtr.append(readRawText(act, 2131623940));
        } catch (IOException e) {
        }

        // A missing or empty room record switches to all-room mode by setting idx to -9999. That
        // value is passed to the query and adds a room column, and the header then shows the
        // default string 2131690080 as the name.
        ContentValues vCurent = ReservationQuery.getRoom(idx, act, dbh);

        String firstNm = act.getResources().getString(2131690080);

        if (vCurent != null && vCurent.size() > 0) {
            firstNm = vCurent.getAsString(res.getString(2131689871));
            vCurent.getAsString(res.getString(2131689870));
        } else {
            // no such room: report over all rooms
            idx = -9999;
        }
        try {
            wrtr.append("<table class=\"bbrdo\"><tr><td id=\"c1\"><i>" + act.getResources().getString(2131690688) + ":</i></td><td><b>" + htmlText(firstNm) + "</b></td></tr>" +
                    "<tr><td id=\"c1\"><i>" + act.getResources().getString(2131690160) + ":</i></td><td>" + "</td></tr>" +
                    "<tr><td id=\"c1\"><i>" + act.getResources().getString(2131690650) + ":</i></td><td id=\"nowrp\"><b>" + String.format(Locale.getDefault(), "%te %tb %tY", calFrom, calFrom, calFrom) + "&nbsp; .... &nbsp;" + String.format(Locale.getDefault(), "%te %tb %tY", calTo, calTo, calTo) + "</b></td></tr></table>"

                    + "<p>");

        } catch (IOException ex) {
        }

        try {
            wrtr.append("<table class=\"bbrdo\"><tr><th>" + act.getResources().getString(2131690467) + "</th><th>" + act.getResources().getString(2131690522) + "</th>");
            // The extra room header appears only in all-room mode, which keeps the header and row
            // cell counts equal.
            if (idx == -9999) wrtr.append("<th>" + act.getResources().getString(2131690688) + "</th>");
            wrtr.append("<th>" + act.getResources().getString(2131690409) + "</th><th>" + act.getResources().getString(2131690207) + "</th><th>" + act.getResources().getString(2131690306) + "</th><th>" + act.getResources().getString(2131690377) + "</th><th>" + act.getString(2131690311) + "</th><th>" + act.getResources().getString(2131690160) + "</th></tr>");
        } catch (IOException ex) {
        }

        // idx goes to the repository as the room filter, -9999 in all-room mode.
        ArrayList<PersonRecord> ress = AppointmentRepository.getReservations(true, -9999, idx, act, dbh, calFromMillis, calToMillis, res.getInteger(2131361796));

        double tot = 0, dscnt = 0;
        double totProcessed, dscntProcessed;

        Calendar timstCalnd = Calendar.getInstance();
        ContentValues rvals = new ContentValues();
        if (ress != null) {
            for (PersonRecord w : ress) {
                int yearX = w.getValues().getAsInteger(res.getString(2131689881));
                int monthX = w.getValues().getAsInteger(res.getString(2131689875));
                int dayX = w.getValues().getAsInteger(res.getString(2131689873));
                w.getValues().getAsLong(res.getString(2131689880)).longValue();
                int noOfNits = w.getValues().getAsInteger(act.getString(2131689874));
                callTemp.set(Calendar.YEAR, yearX);
                callTemp.set(Calendar.MONTH, monthX);
                callTemp.set(Calendar.DAY_OF_MONTH, dayX);
                callTemp.set(Calendar.HOUR_OF_DAY, 0);
                callTemp.set(Calendar.MINUTE, 0);
                callTemp.set(Calendar.SECOND, 1);

                // Start and end times follow the same half-day and entire-day rules as
                // writeSearchReport.
                if (mode == ReservationMode.RESERV_MODE_FROM_HALF_DAY)
                    callTemp.add(Calendar.HOUR_OF_DAY, 12);
                long reservStartTime = callTemp.getTimeInMillis();

                if (mode == ReservationMode.RESERV_MODE_ENTIRE_DAY) {
                    callTemp.add(Calendar.DATE, noOfNits - 1);
                    callTemp.set(Calendar.HOUR_OF_DAY, 23);
                    callTemp.set(Calendar.MINUTE, 55);
                } else {
                    callTemp.add(Calendar.DATE, noOfNits);
                }

                long reservEndTime = callTemp.getTimeInMillis();

                if (reservEndTime < calFromMillis) continue;
                if (reservStartTime > calToMillis) continue;

                // Here the nights text comes from the stored value as a string; only the choice of
                // the following string uses the parsed integer.
                String stemp = w.getValues().getAsString(res.getString(2131689874));
                stemp += " ";
                if (noOfNits == 1)
                    stemp += res.getString(2131690520);
                else
                    stemp += res.getString(2131690521);

                // Long.compare yields 0 exactly when idx is -9999, i.e. in all-room mode, where
                // each row shows its room name.
                int fltrMode = Long.compare(idx, -9999L);
                String sRoom = "";

                if (fltrMode == 0) {
                    ContentValues cVals = ReservationQuery.getRoom(w.getValues().getAsLong(res.getString(2131689877)), act, dbh);
                    if (cVals != null) sRoom = cVals.getAsString(act.getString(2131689871));
                }

                String itemName = "";
                // The item name is two fields of the item record joined with no separator, and
                // stays empty when the record is missing.
                ContentValues cVals = ColorMapper.getType(w.getValues().getAsLong(res.getString(2131689893)), act, dbh);
                if (cVals != null) {
                    itemName = cVals.getAsString(act.getString(2131689911)) + cVals.getAsString(act.getString(2131689908));
                }

                String notesResids = "";
                int adults = w.getValues().getAsInteger(act.getString(2131689891));
                int children = w.getValues().getAsInteger(act.getString(2131689892));

                if (adults > 0) notesResids = act.getString(2131690077) + " " + adults;
                if (children > 0) {
                    if (!notesResids.isEmpty()) notesResids = notesResids + "  /  ";
                    notesResids = notesResids + act.getString(2131690123) + " " + children;
                }
                if (!notesResids.isEmpty()) notesResids = notesResids + "\n";

                String v = w.getValues().getAsString(res.getString(2131689899));
                ArrayList<Long> ids = AppointmentRepository.parseIds(v);
                for (Long idx1 : ids) {
                    cVals = GuestStore.getGuest(idx1, act, dbh);
                    if (cVals == null) continue;
                    if (notesResids.length() > 0) notesResids = notesResids + "," + "<br>";
                    if (cVals.getAsString(res.getString(2131689945)).length() > 0)
                        notesResids = notesResids + htmlText(cVals.get(res.getString(2131689945))) + " ";
                    notesResids = notesResids + htmlText(cVals.get(res.getString(2131689942)));
                }
                callTemp.set(Calendar.YEAR, yearX);
                callTemp.set(Calendar.MONTH, monthX);
                callTemp.set(Calendar.DAY_OF_MONTH, dayX);
                timstCalnd.setTimeInMillis(reservEndTime);
                String sCal = String.format(Locale.getDefault(), "%te %tb %tY", callTemp, callTemp, callTemp) + "  ...<br>&nbsp;&nbsp;&nbsp;" + String.format(Locale.getDefault(), "%te %tb %tY", timstCalnd, timstCalnd, timstCalnd);

                String sIds = w.getValues().getAsString(act.getString(2131689903));

                String qtMoneyRvals = AppointmentRepository.getBillsText(w.getId(), sIds, act, dbh);
                ContentValues accountSum = AppointmentRepository.getAccountSum(w.getId(), act, dbh);
                String sAmounts = accountSum.getAsString("txt");
                totProcessed = accountSum.getAsDouble("tot");
                tot = tot + totProcessed;
                dscntProcessed = accountSum.getAsDouble("dsc");
                dscnt = dscnt + dscntProcessed;

                String note = w.getValues().getAsString(res.getString(2131689876));

                try {
                    wrtr.append("<tr><td id=\"cdt1\">" + sCal + "</td><td id=\"c2\">" + stemp + "</td>");
                    if (fltrMode == 0) wrtr.append("<td id=\"cdt1\">" + htmlText(sRoom) + "</td>");
                    // Cells after the optional room cell: column 2131689879, item name, guests,
                    // bills, amounts, notes.
                    wrtr.append("<td>" + htmlText(w.getValues().getAsString(res.getString(2131689879))) + "</td><td id=\"cdt1\">" + htmlText(itemName) + "</td><td id=\"cdt1\">" + notesResids + "</td><td>" + qtMoneyRvals.replace("\n", "<br>") + "</td><td id=\"cdt1\">" + sAmounts.replace("\n", "<br>") + "</td><td>" + htmlText(note).replace("\n", "<br>") + "<br>" + "-----" + "<br>" + htmlText(w.getValues().getAsString(res.getString(2131689901))).replace("\n", "<br>") + "</td></tr>");
                } catch (IOException ex) {
                }

            }
        }
        // All-room mode has one more column, so the totals row gets 8 (five empty cells) instead
        // of 7 (four).
        if (idx == -9999) appendTotals(act, wrtr, tot, dscnt, 8);
        else
            appendTotals(act, wrtr, tot, dscnt, 7);

        try {
            wrtr.append("</table>");
            appendVersionNote(wrtr, act);
            wrtr.append("</body></html>");
            wrtr.flush();
            wrtr.close();
        } catch (IOException e) {
            closeReport(wrtr);
            showReportDialog(act, true, "" + e.getMessage());
            return;
        }
        String sFPath = SettingsStore.getParamValue(act, act.getResources().getString(2131689628));
        ReportFileStore fs = new ReportFileStore();
        Uri u = fs.getFileUri(act, sFPath + (File.separator) + "HTML", fileName);
        Intent notificationIntent = new Intent(act, ActHtmlViewerCL.class);
        notificationIntent.putExtra("fp", u.toString());
        notificationIntent.putExtra("thx", AppInfo.getViewerExtra(act));
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        act.startActivity(notificationIntent);

    }

    /**
     * Lists open tasks from dynamicTasks, with each task's day shown relative to today. objectNo 2
     * keeps only tasks with no linked reservation and drops the owner column, 1 keeps only tasks
     * linked to a reservation, and any other value keeps both. Tasks whose 2131689929 value is
     * later than createdTill are skipped.
     */
    public static void writeTaskReport(ArrayList<TaskEntry> dynamicTasks, int objectNo, int tillDay, int sortMode, long createdTill, Activity act, DatabaseHelper dbh) {
        new SettingsStore(act);
        ContentValues cvdefSett = SettingsStore.readAllParams(act);
        // A blank folder setting falls back to the external storage root. The file name is string
        // 2131689806, so each run replaces the previous task report.
        String realfolder = cvdefSett.getAsString(act.getString(2131689628));
        if (realfolder.trim().equals(""))
            realfolder = Environment.getExternalStorageDirectory().getAbsolutePath();
        File rptFile = null;
        FileWriter wrtr = null;

        try {
            File rptFileFolder = new File(realfolder + "/HTML");

            if (!rptFileFolder.exists()) {
                rptFileFolder.mkdirs();
            }
            rptFile = new File(rptFileFolder, act.getString(2131689806));
            wrtr = new FileWriter(rptFile);
        } catch (Exception e) {
            wrtr = null;
        }
        if (wrtr == null) {
            showReportDialog(act, false, "");
            return;
        }

        try {
            wrtr.append(readRawText(act, 2131623940));
        } catch (IOException e) {
        }
        Calendar calFrom = Calendar.getInstance();

        try {
            wrtr.append("<table class=\"bbrdo\"><tr><td id=\"c1\"><i>" + act.getResources().getString(2131690650) + "</i></td><td><b>" + String.format(Locale.getDefault(), "%te %tb %tY", calFrom, calFrom, calFrom) + "</b></td></tr>"
                    + "<tr><td>" + act.getResources().getString(2131690402) +
                    "</td><td>" + ToDoTasksActivity.getPeriodText(tillDay, act) + "</table>" + "<p>");

        } catch (IOException ex) {
        }

        try {
            wrtr.append("<table class=\"bbrdo\"><tr><th>" + act.getResources().getString(2131690177) + "</th>");

            if (objectNo != 2)
                wrtr.append("<th>" + act.getResources().getString(2131690342) + "</th>");
            wrtr.append("<th>" + act.getResources().getString(2131690409) + "</th><th>" + act.getResources().getString(2131690160) + "</th><th>" + act.getResources().getString(2131690332) + "</th></tr>");
        } catch (IOException ex) {
        }

        // Without task settings, the file is closed with only the headers in it, and no viewer is
        // started.
        if (TaskStore.loadTaskSettings(act, dbh) == null) {
            closeReport(wrtr);
            return;
        }

        Calendar.getInstance();
        // yesterdayEnd is 23:59:59 yesterday and todayEnd is 23:59:59 today; a task time between
        // the two counts as today.
        Calendar calendarDay = Calendar.getInstance();
        calendarDay.add(Calendar.DATE, -1);
        calendarDay.set(Calendar.HOUR_OF_DAY, 23);
        calendarDay.set(Calendar.MINUTE, 59);
        calendarDay.set(Calendar.SECOND, 59);
        long yesterdayEnd = calendarDay.getTimeInMillis();
        calendarDay.add(Calendar.DATE, +1);
        long todayEnd = calendarDay.getTimeInMillis();

        HashMap<Long, String> rooms = ReservationQuery.getRoomNames(act, dbh);
        HashMap<Long, String> colorsMap = ColorMapper.getTypeNames(act, dbh);
        ContentValues alarmRvals, rVals = null;

        for (int i = 0; i < dynamicTasks.size(); i++) {

            alarmRvals = TaskStore.getTask(dynamicTasks.get(i).getId(), act, dbh);
            // Missing or empty task records are skipped.
            if (alarmRvals == null) continue;
            if (alarmRvals.size() == 0) continue;

            if (alarmRvals.getAsLong(act.getString(2131689929)) > createdTill)
                continue;
            // A 2131689932 value of -1 means the task has no linked reservation; otherwise the
            // same value is used below as the reservation id.
            if (objectNo == 2) {
                if (alarmRvals.getAsLong(act.getString(2131689932)) != -1) continue;
            } else if (objectNo == 1) {
                if (alarmRvals.getAsLong(act.getString(2131689932)) == -1) continue;
            }
            // Tasks with 2131689927 equal to 1 are skipped.
            if (alarmRvals.getAsInteger(act.getString(2131689927)) == 1) continue;
            if (alarmRvals.getAsLong(act.getString(2131689932)) != -1 && alarmRvals.getAsLong(act.getString(2131689933)) == -1) {
                calendarDay.setTimeInMillis(alarmRvals.getAsLong(act.getString(2131689929)));
            } else {
                calendarDay.setTimeInMillis(alarmRvals.getAsLong(act.getString(2131689929)));
            }
            // The time text is taken before the shift, so it shows the task's own hour and minute.
            String timeText = DateFormats.formatTime(act, calendarDay.get(Calendar.HOUR_OF_DAY), calendarDay.get(Calendar.MINUTE));

            // shift the task date into today, counting the days moved (at most 5370)
            int shiftLeaway;
            // A task at 10:00 three days ahead is stepped back three times to 10:00 today, giving
            // +3. One at 10:00 two days ago is stepped forward twice to 10:00 today, giving -2.
            if (calendarDay.getTimeInMillis() > todayEnd) {
                shiftLeaway = 0;
                while (calendarDay.getTimeInMillis() > todayEnd) {
                    calendarDay.add(Calendar.DATE, -1);
                    shiftLeaway++;
                    if (shiftLeaway > 5370) break;
                }
                if (shiftLeaway > 5370) continue;
            } else if (calendarDay.getTimeInMillis() < yesterdayEnd) {
                shiftLeaway = 0;
                while (calendarDay.getTimeInMillis() < yesterdayEnd) {
                    calendarDay.add(Calendar.DATE, 1);
                    shiftLeaway--;
                    if (shiftLeaway < -5370) break;
                }
                if (shiftLeaway < -5370) continue;
            } else {
                shiftLeaway = 0;
            }

            // The offset reads "&nbsp;" for today and "+n" or "-n" otherwise. It is followed by a
            // bold string for 0, by string 2131690742 for exactly 1, and by string 2131690743 for
            // every other value, negatives included.
            String shiftPlus = "";
            if (shiftLeaway == 0) shiftPlus += "" + "&nbsp;";
            else if (shiftLeaway < 0)
                shiftPlus += "" + "-" + (-shiftLeaway);
            else if (shiftLeaway > 0)
                shiftPlus += "" + "+" + shiftLeaway;
            shiftPlus += "&nbsp;&nbsp;";
            if (shiftLeaway == 0)
                shiftPlus += "<b>" + act.getString(2131690412) + "</b>";
            else if (shiftLeaway == 1)
                shiftPlus += act.getString(2131690742);
            else
                shiftPlus += act.getString(2131690743);

            boolean forReservation = alarmRvals.getAsLong(act.getString(2131689932)) != -1;
            String sItem;
            if (forReservation) {
                // A reservation task whose reservation no longer exists is skipped. Its item text
                // is built by ChangeText.buildItemText from the item-name map, column 2131689879
                // and the guest-id text.
                rVals = AppointmentRepository.getReservation(alarmRvals.getAsLong(act.getString(2131689932)), act, dbh);
                if (rVals == null) continue;
                sItem = ChangeText.buildItemText(act, dbh, colorsMap.get(rVals.getAsLong(act.getString(2131689893))), rVals.getAsString(act.getString(2131689879)), rVals.getAsString(act.getString(2131689899)));
            } else {
                sItem = htmlText(alarmRvals.getAsString(act.getString(2131689935)));
            }

            String sOwner, sNotes, sNote;
            if (forReservation) {
                // A reservation task's owner cell is its room name. A free task has an empty owner
                // and takes both note cells from the task record itself.
                sOwner = rooms.get(rVals.getAsLong(act.getString(2131689877)));
                sNotes = rVals.getAsString(act.getString(2131689876));
                sNote = rVals.getAsString(act.getString(2131689901));
            } else {
                sNotes = alarmRvals.getAsString(act.getString(2131689926));
                sNote = alarmRvals.getAsString(act.getString(2131689930));
                sOwner = "";
            }

            try {
                // Only free tasks show "@" and their time; reservation tasks leave that space
                // blank.
                if (forReservation) {
                    wrtr.append("<tr><td id=\"cgrpnm\">" + shiftPlus + "&nbsp;&nbsp;&nbsp;</td>");
                } else {
                    wrtr.append("<tr><td id=\"cgrpnm\">" + shiftPlus + "&nbsp;&nbsp;@&nbsp;" + timeText + "</td>");
                }
                if (objectNo != 2) wrtr.append("<td>" + htmlText(sOwner) + "</td>");
                wrtr.append("<td>" + sItem + "</td><td>" + htmlText(sNotes).replace("\n", "<br>") + "</td><td>" + htmlText(sNote).replace("\n", "<br>") + "</td></tr>");
            } catch (Exception ex) {
            }

        }


        try {
            wrtr.append("</table>");
            appendVersionNote(wrtr, act);
            wrtr.append("</body></html>");
            wrtr.flush();
            wrtr.close();
        } catch (IOException e) {
            closeReport(wrtr);
            showReportDialog(act, true, "" + e.getMessage());
            return;
        }

        // The viewer Uri comes from the folder setting and the written file's name.
        String name = rptFile.getName();
        String sFPath = SettingsStore.getParamValue(act, act.getResources().getString(2131689628));
        ReportFileStore fs = new ReportFileStore();
        Uri u = fs.getFileUri(act, sFPath + (File.separator) + "HTML", name);
        Intent notificationIntent = new Intent(act, ActHtmlViewerCL.class);
        notificationIntent.putExtra("fp", u.toString());
        notificationIntent.putExtra("thx", AppInfo.getViewerExtra(act));
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        act.startActivity(notificationIntent);

    }

    /**
     * Chooses the text of a timeline bar from setting 2131689639. If it equals integer 2131361809,
     * the text is column 2131689879 when non-empty, else the guest list when any guest is named,
     * else the item text. If it equals 2131361808, the text is the guest list, or the item text
     * when no guest is named. Any other value gives the item text. rsvId must name an existing
     * reservation, since its record is used without a null check.
     */
    private static String getBarLabel(Activity context, DatabaseHelper dbh, SettingsStore ss, long rsvId) {

        int txtType = Integer.parseInt(ss.getParam(context.getString(2131689639)));
        ContentValues rvals = AppointmentRepository.getReservation(rsvId, context, dbh);
        ContentValues residentialValues = ColorMapper.getType(rvals.getAsLong(context.getString(2131689893)), context, dbh);
        String rName = "", sGaus = "";
        if (residentialValues != null)
            rName = residentialValues.getAsString(context.getString(2131689911)) + residentialValues.getAsString(context.getString(2131689908));
        String guestIdsText = rvals.getAsString(context.getString(2131689899));
        // Each found guest contributes field 2131689945, with a space and field 2131689942 added
        // only when both are non-empty; the guest texts are joined with ", ".
        ArrayList<Long> guestIds = AppointmentRepository.parseIds(guestIdsText);
        for (Long ix : guestIds) {
            residentialValues = GuestStore.getGuest(ix, context, dbh);
            if (residentialValues != null && residentialValues.size() != 0) {
                String nm = residentialValues.getAsString(context.getString(2131689945));
                if ((!nm.isEmpty()) && (!residentialValues.getAsString(context.getString(2131689942)).isEmpty()))
                    nm += " " + residentialValues.getAsString(context.getString(2131689942));
                if (sGaus.isEmpty() == false) sGaus += ", ";
                sGaus += nm;
            }
        }
        if (txtType == context.getResources().getInteger(2131361809)) {
            String note = rvals.getAsString(context.getString(2131689879));
            if (note.length() != 0) return note;
            if (sGaus.length() == 0) return rName;
        } else if (txtType != context.getResources().getInteger(2131361808) || sGaus.length() == 0) {
            return rName;
        }
        return sGaus;
    }

    /**
     * Refreshes entries 1 to 15 of colorPalette from colour resources, one resource per index,
     * while entry 0 keeps its literal value. Because the array is shared static state, every call
     * rewrites it before any bar is coloured.
     */
    private static void loadPaletteColors(Context context) {

        for (int i = 1; i < colorPalette.length; i++) {
            int resId;
            switch (i) {
                case 1:
                    resId = 2131099785;
                    break;
                case 2:
                    resId = 2131099788;
                    break;
                case 3:
                    resId = 2131099791;
                    break;
                case 4:
                    resId = 2131099794;
                    break;
                case 5:
                    resId = 2131099797;
                    break;
                case 6:
                    resId = 2131099800;
                    break;
                case 7:
                    resId = 2131099803;
                    break;
                case 8:
                    resId = 2131099806;
                    break;
                case 9:
                    resId = 2131099809;
                    break;
                case 10:
                    resId = 2131099767;
                    break;
                case 11:
                    resId = 2131099770;
                    break;
                case 12:
                    resId = 2131099773;
                    break;
                case 13:
                    resId = 2131099776;
                    break;
                case 14:
                    resId = 2131099779;
                    break;
                case 15:
                    resId = 2131099782;
                    break;
                default:
                    resId = -1;
            }
            // ContextCompat.getColor returns an ARGB int, formatted here as hex. An opaque value
            // such as 0xFF123456 prints as "ff123456"; the first two digits are dropped and "#" is
            // added, giving "#123456". A hex form of 6 or fewer digits is kept whole.
            colorPalette[i] = String.format("%x", ContextCompat.getColor(context, resId));
            // drop the alpha byte
            if (colorPalette[i].length() > 6)
                colorPalette[i] = colorPalette[i].substring(2, colorPalette[i].length());

            colorPalette[i] = "#" + colorPalette[i];
        }
    }

    /**
     * Writes the fixed part of the timeline: one label box per enabled room and one dated header
     * per day, all as absolutely positioned divs. Returns the number of room rows, or -1 when the
     * room list is null. Sizes come from the longest room name: with 8 characters, halfBarWidth is
     * (10*8 + 10)/2 = 45 and barOffset is 45*2 + 3 = 93.
     */
    public static int writeDayHeaders(Calendar dayTimeReport, Activity act, DatabaseHelper dbh, SettingsStore ss, FileWriter wrtr) {
        ContentValues params = SettingsStore.readAllParams(act);
        int noOfDaysForReport = params.getAsInteger(act.getString(2131689635));
        Calendar tempCal = Calendar.getInstance();

        ArrayList<PersonRecord> rooms = ReservationQuery.getRooms(act, dbh);
        if (rooms == null) return -1;
        barRowIds = new long[rooms.size()];
        int widestCharCnt = 0;
        // The widest name is taken over all rooms, including those skipped below, so a room
        // without a row can still widen the label column.
        for (PersonRecord r : rooms) {
            ContentValues rvals = r.getValues();
            if (widestCharCnt < rvals.getAsString(act.getString(2131689871)).length())
                widestCharCnt = rvals.getAsString(act.getString(2131689871)).length();
        }
        halfBarWidth = 10 * widestCharCnt + 10;
        halfBarWidth /= 2;
        int rowCnt = 0;
        barOffset = halfBarWidth * 2 + 3;
        int rowPos = 33;
        int barRow = 0;

        // Each day column is 100 px. The separator line under a row spans the report, so 3 days
        // give halfDayWidth 150 and borders of 153 px on each side.
        int dayWidth = noOfDaysForReport * 100;
        int halfDayWidth = dayWidth / 2;

        for (PersonRecord r : rooms) {
            ContentValues rvals = r.getValues();
            // Rooms with 0 in column 2131689863 get no row and no barRowIds slot, so their
            // reservations are not drawn.
            if (rvals.getAsInteger(act.getString(2131689863)) == 0) continue;
            barRowIds[barRow] = r.getId();
            Integer roomColor = rvals.getAsInteger(act.getString(2131689865));
            int roomColorValue = roomColor;
            barRow++;
            String htmlColor = "#000000";
            String htmlColorBground = "#eeeeee";
            // A room colour of -1 keeps the grey background and black text. Otherwise the colour
            // ints are printed as hex and the first two digits, the alpha of an opaque colour, are
            // dropped.
            if (roomColorValue != -1) {
                htmlColorBground = "#" + String.format("%x", roomColor).substring(2);
                htmlColor = "#" + String.format("%x", rvals.getAsInteger(act.getString(2131689872))).substring(2);
            }
            try {
                // Each box is a zero-size div whose four borders form a block 30 px tall and
                // 2*halfBarWidth wide. The label div lies on top at the same position, with a 30
                // px line height so the text sits in the middle.
                wrtr.append("<div class=\"hr\" style=\"position: absolute;  border-top: " + (15) + "px solid " + htmlColorBground + "; border-bottom: " + (15) + "px solid " + htmlColorBground + "; border-left: " + (halfBarWidth) + "px solid " + htmlColorBground + "; border-right: " + (halfBarWidth) + "px solid " + htmlColorBground + ";top: " + rowPos + "px; left: " + 1 + "px; \"></div>");
                wrtr.append("<div class=\"lbl\" style=\"position: absolute; top: " + rowPos + "px; left: " + 1 + "px; width: " + (halfBarWidth * 2) + "px; color: " + htmlColor + "; text-align: center; line-height: " + 30 + "px;\">" + htmlText(rvals.getAsString(act.getString(2131689871))) + "</div>");

                wrtr.append("<div style=\"position: absolute;  border-top: " + (1) + "px solid " + "#eeeeee" + "; border-bottom: " + (1) + "px solid " + "#eeeeee" + "; border-left: " + (halfDayWidth + 3) + "px solid " + "#eeeeee" + "; border-right: " + (halfDayWidth + 3) + "px solid " + "#eeeeee" + ";top: " + (rowPos + 32) + "px; left: " + (halfBarWidth * 2 + 3) + "px; \"></div>");
            } catch (IOException ex) {
            }
            // Rows are 33 px apart and start at 33, so the top 30 px are left for the day headers.
            rowPos = rowPos + 33;
            rowCnt++;
        }
        tempCal.set(Calendar.YEAR, dayTimeReport.get(Calendar.YEAR));
        tempCal.set(Calendar.MONTH, dayTimeReport.get(Calendar.MONTH));
        tempCal.set(Calendar.DAY_OF_MONTH, dayTimeReport.get(Calendar.DAY_OF_MONTH));
        // The time is set to 01:00; only the day and month are printed.
        tempCal.set(Calendar.HOUR_OF_DAY, 1);

        for (int d = 0; d < noOfDaysForReport; d++) {
            // At most 35 day headers are drawn, even if more days are configured.
            if (d >= 35) break;
            // Column d starts at barOffset + d*102, i.e. a 100 px block plus a 2 px gap; with
            // barOffset 93, day 2 starts at 297.
            int left = barOffset + d * (100 + 2);
            String hColor, hColorB;
            // Sundays get red text on a pink background, all other days black on grey.
            if (tempCal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                hColor = "#cc0000";
                hColorB = "#ffdddd";
            } else {
                hColor = "#000";
                hColorB = "#eeeeee";
            }
            try {
                wrtr.append("<div class=\"hr\" style=\"position: absolute;  border-top: " + (15) + "px solid " + hColorB + "; border-bottom: " + (15) + "px solid " + hColorB + "; border-left: " + (50) + "px solid " + hColorB + "; border-right: " + (50) + "px solid " + hColorB + ";top: " + 0 + "px; left: " + (left) + "px; \"></div>");
                wrtr.append("<div class=\"lbl\" style=\"position: absolute; top: " + 0 + "px; left: " + (left) + "px; width: " + 100 + "px; line-height: " + 30 + "px; text-align: center; color: " + hColor + "; \">" + String.format(Locale.getDefault(), "%te %tb", tempCal, tempCal) + "</div>");
            } catch (IOException ex) {
            }
            tempCal.add(Calendar.DATE, 1);
        }
        return rowCnt;
    }

    /**
     * Draws one bar per reservation that overlaps the report days, in the row of its room and from
     * the column of its first visible day. Must run after writeDayHeaders, which sets barRowIds
     * and barOffset.
     */
    public static void writeReservationBars(int rowCnt, Calendar dayTimeReport, boolean realTimeHTML, Activity act, DatabaseHelper dbh, SettingsStore ss, FileWriter wrtr) {
        loadPaletteColors(act);
        ContentValues cvdefSett = SettingsStore.readAllParams(act);

        int noOfDaysForReport = cvdefSett.getAsInteger(act.getString(2131689635));

        int reservMode = cvdefSett.getAsInteger(act.getString(2131689636));

        // The last report day is the first day plus noOfDaysForReport − 1, and
        // BookingQuery.getReservationsBetween is asked for the reservations between those two
        // dates.
        Calendar tCheckOut = Calendar.getInstance();
        tCheckOut.set(Calendar.YEAR, dayTimeReport.get(Calendar.YEAR));
        tCheckOut.set(Calendar.MONTH, dayTimeReport.get(Calendar.MONTH));
        tCheckOut.set(Calendar.DAY_OF_MONTH, dayTimeReport.get(Calendar.DAY_OF_MONTH));
        tCheckOut.set(Calendar.HOUR_OF_DAY, 1);

        int lastDayIdx = noOfDaysForReport - 1;
        tCheckOut.add(Calendar.DATE, lastDayIdx);
        HashMap<Long, ContentValues> rValsMap = new BookingQuery(act, dbh).getReservationsBetween(dayTimeReport.get(Calendar.YEAR), dayTimeReport.get(Calendar.MONTH), dayTimeReport.get(Calendar.DAY_OF_MONTH), tCheckOut.get(Calendar.YEAR), tCheckOut.get(Calendar.MONTH), tCheckOut.get(Calendar.DAY_OF_MONTH));

        ArrayList<String> usedIds = new ArrayList<String>();

        for (Map.Entry<Long, ContentValues> rez : rValsMap.entrySet()) {
            long rsvId = rez.getKey();
            long roomId = rez.getValue().getAsLong(act.getString(2131689877));
            rez.getValue().getAsLong(act.getString(2131689880)).longValue();

            int year = rez.getValue().getAsInteger(act.getString(2131689881));
            int month = rez.getValue().getAsInteger(act.getString(2131689875));
            int day = rez.getValue().getAsInteger(act.getString(2131689873));
            int noOfNits = rez.getValue().getAsInteger(act.getString(2131689874));

            int rowPos = -1;
            // The bar row is the room's index in barRowIds: index q gives a top of (q+1)*33 + 2, 2
            // px below the top of the label box. Reservations of rooms without a row are skipped.
            for (int q = 0; q < barRowIds.length; q++) {
                if (barRowIds[q] == roomId) {
                    rowPos = (q + 1) * 33 + 2;
                    break;
                }
            }
            if (rowPos == -1)
                continue;
            ContentValues rvals = ReservationQuery.getRoom(roomId, act, dbh);
            // Rooms that no longer exist or have 0 in 2131689863 are skipped, and so are
            // reservations whose item record is missing or has 0 in 2131689904.
            if (rvals == null || rvals.getAsInteger(act.getString(2131689863)) == 0) continue;

            rvals.getAsString(act.getString(2131689871));

            String classFix = "";

            String sGaus = "";

            String v = rez.getValue().getAsString(act.getString(2131689899));
            ArrayList<Long> ids = AppointmentRepository.parseIds(v);
            for (Long idx1 : ids) {
                ContentValues cv = GuestStore.getGuest(idx1, act, dbh);
                if (cv == null) continue;
                if (sGaus.length() > 0) sGaus = sGaus + "," + "<br>";
                if (cv.getAsString(act.getString(2131689945)).length() > 0)
                    sGaus = sGaus + cv.get(act.getString(2131689945)) + " ";
                sGaus = sGaus + cv.get(act.getString(2131689942));
            }

            ContentValues itemValues = ColorMapper.getType(rez.getValue().getAsInteger(act.getString(2131689893)), act, dbh);
            if (itemValues == null || itemValues.getAsInteger(act.getString(2131689904)) == 0)
                continue;
            // The item's 2131689905 value indexes colorPalette directly, so it must lie between 0
            // and 15.
            String htmlColor = colorPalette[itemValues.getAsInteger(act.getString(2131689905))];

            if (itemValues.size() > 0) {
                itemValues.getAsString(act.getString(2131689911));
                itemValues.getAsString(act.getString(2131689908));
            }
            // The first day at the report day's time of day, so the two differ by whole days.
            Calendar tempCal = (Calendar) dayTimeReport.clone();
            tempCal.set(year, month, day);

            // offset in days of the reservation start from the report's first day
            int daySer;
            // daySer counts whole days from the report's first day to the reservation's first day,
            // using a one-minute margin. It is positive when the stay starts later and negative
            // when it started earlier, and the forward count stops once it passes
            // noOfDaysForReport.
            if (tempCal.getTimeInMillis() > dayTimeReport.getTimeInMillis()) {
                daySer = 0;
                while (tempCal.getTimeInMillis() > (dayTimeReport.getTimeInMillis() + DateUtils.MINUTE_IN_MILLIS) && daySer <= noOfDaysForReport) {
                    daySer++;
                    tempCal.add(Calendar.DATE, -1);
                }
            } else {
                daySer = 0;
                while ((tempCal.getTimeInMillis() + DateUtils.MINUTE_IN_MILLIS) < dayTimeReport.getTimeInMillis() && daySer <= noOfDaysForReport) {
                    daySer--;
                    tempCal.add(Calendar.DATE, 1);
                }
            }
            // A bar starting on or after the first day is moved right by daySer columns of 102 px.
            // In the mode equal to 2131361813 it also starts 50 px in, at the middle of its first
            // column.
            int left = barOffset;
            if (daySer > 0) left += daySer * (100 + 2);
            if (reservMode == act.getResources().getInteger(2131361813) && daySer >= 0)
                left += 50;
            // A stay that began before the report loses its earlier nights, and any stay is cut at
            // the report's last day.
            if (daySer < 0)
                noOfNits += daySer;
            if (Math.max(daySer, 0) + noOfNits > noOfDaysForReport)
                noOfNits = noOfDaysForReport - Math.max(daySer, 0);

            // Example with 5 report days in the mode 2131361813: daySer 3 with 4 nights is cut to
            // 2 nights, giving width 202 less 50 = 152 at barOffset + 306 + 50, class "slrc". A
            // stay with daySer -2 and 4 nights keeps 2 nights, giving width 202 plus 50 = 252 from
            // barOffset, class "sllc".
            int width = 101 * (noOfNits);
            // In that mode, a bar that reaches the last column gives its check-out half day (50 px)
            // back, so it does not run past the report's right edge.
            if (reservMode == act.getResources().getInteger(2131361813) && Math.max(daySer, 0) + noOfNits >= noOfDaysForReport)
                width -= 50;
            // A bar that began before the report starts at barOffset and gets 50 px more, covering
            // the left half of the first column.
            if (reservMode == act.getResources().getInteger(2131361813) && daySer < 0)
                width += 50;

            // The class marks a bar cut on the left ("sllc"), cut on the right ("slrc") or whole
            // ("slf"); in every other mode the class is empty.
            if (reservMode == act.getResources().getInteger(2131361813)) {
                if (daySer < 0) {
                    classFix = "sllc";
                } else if (daySer >= 0 && (daySer + noOfNits) > lastDayIdx) {
                    classFix = "slrc";
                } else {
                    classFix = "slf";
                }
            }
            // The label is cut to 8 characters per night, so a 2-night bar shows at most 16.
            String barLabel = getBarLabel(act, dbh, ss, rsvId);
            String shortVal = barLabel;
            if (barLabel.length() > noOfNits * 8)
                shortVal = shortVal.substring(0, noOfNits * 8);
            try {
                // The bar is a zero-size div whose left and right borders are each half the width
                // and whose top and bottom borders are 15 px, giving a 30 px tall block. The label
                // div drawn over it is white and centred across the same width.
                wrtr.append("<div class=\"" + classFix + "\" style=\"position: absolute; border-top: " + (15) + "px solid " + htmlColor + "; border-bottom: " + (15) + "px solid " + htmlColor + "; border-left: " + (width / 2) + "px solid " + htmlColor + "; border-right: " + (width / 2) + "px solid " + htmlColor + ";top: " + rowPos + "px; left: " + (left) + "px; \"></div>");
                wrtr.append("<div class=\"lbl\" style=\"position: absolute; border-style: none;top: " + rowPos + "px; left: " + (left) + "px;width: " + width + "px; line-height: 30px; color: #ffffff; text-align: center; \">" + htmlText(shortVal) + "</div>");
            } catch (IOException ex) {
            }

        }
    }

    /**
     * Escapes a value's toString() for HTML with TextUtils.htmlEncode; null is returned as null
     * rather than as an empty string.
     */
    private static String htmlText(Object value) {
        return value == null ? null : TextUtils.htmlEncode(value.toString());
    }

    /** Closes a report file; a failure to close it is ignored. */
    private static void closeReport(FileWriter wrtr) {
        // Closing a FileWriter flushes buffered text first, so text appended before an earlier
        // write failure still reaches the file when the close succeeds.
        try {
            wrtr.close();
        } catch (IOException e) {
        }
    }

    /**
     * Reads a raw resource as UTF-8 line by line and ends each line with '\n', so "\r\n" endings
     * become "\n" and the last line always ends with a newline. Returns null on a read error, and
     * the stream is closed in both cases.
     */
    private static String readRawText(Context context, int resId) {
        StringBuilder builder = new StringBuilder();
        InputStream inputStream = context.getResources().openRawResource(resId);
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
            BufferedReader reader = new BufferedReader(inputStreamReader);
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append('\n');
            }
        } catch (IOException e) {
            return null;
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
            }
        }
        return builder.toString();
    }

    /**
     * Maps the four codes -9999 to -9996 to their strings and anything else to "?". A typ of -9994
     * adds " / " and a lowercased string, so status -9998 with typ -9994 gives string 2131690501,
     * then " / ", then string 2131690313 in lower case.
     */
    private static String describeStatus(Context ctx, int status, int typ) {

        String descr = "?";
        switch (status) {
            case -9999:
                descr = (ctx.getString(2131690498));
                break;
            case -9998:
                descr = (ctx.getString(2131690501));
                break;
            case -9997:
                descr = (ctx.getString(2131690499));
                break;
            case -9996:
                descr = (ctx.getString(2131690497));
                break;
        }
        if (typ == -9994) descr += " / " + ctx.getString(2131690313).toLowerCase();
        return descr;


    }

    /**
     * Shows a one-button dialog. With err true it shows errMsg after the prefix string and a
     * colon, with every "/mnt" removed, so a path beginning "/mnt/sdcard" shows as "/sdcard".
     * Otherwise it shows the generic failure string. Nothing happens for a null or finishing
     * activity.
     */
    public static synchronized void showReportDialog(Activity ctx, boolean err, String errMsg) {
        if (ctx == null) return;
        if (ctx.isFinishing()) return;
        AlertDialog errBox = new AlertDialog.Builder(ctx).create();

        if (err) {
            errBox.setTitle(ctx.getResources().getString(2131690650));
            errBox.setMessage(ctx.getResources().getString(2131690548) + ":" + "\n" + errMsg.replace("/mnt", ""));

            // The button only cancels the dialog; no further action follows.
            errBox.setButton("OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.cancel();

                }

            });
        } else {
            errBox.setTitle(ctx.getResources().getString(2131690650));
            errBox.setMessage(ctx.getResources().getString(2131690547));

            errBox.setButton("OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.cancel();

                }

            });
        }


        // Any exception from show() is ignored, so a dialog that cannot be attached to a window is
        // silently dropped.
        try {
            errBox.show();

        } catch (Exception ex) {
        }
    }


}
