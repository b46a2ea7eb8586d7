/*
 * Exercises RecordStore on a DatabaseHelper opened beside a Robolectric-built main activity.
 * Person rows are inserted, updated, filtered by parent, time and search text, deleted, then
 * exported to text and read back through importRecord. The importAll helper stands in for the
 * export's reader: it splits each record at line breaks, takes the id element and passes the whole
 * piece array on. One test feeds importRecord damaged copies of a single export. The last test
 * checks that StringCodec output never holds angle brackets or line breaks, the characters the
 * export uses as delimiters.
 */
package app.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import gmin.app.reservations.ds.free.CsAppMl22Activity;
import gmin.app.reservations.ds.free.R;

/** The person records: add, change, delete, find, and the text export that import reads back. */
@RunWith(RobolectricTestRunner.class)
public class RecordStoreTest {

    private Activity activity;
    private DatabaseHelper dbh;

    @Before
    public void setUp() {
        // The chart's load task runs on the test thread, so no pool thread outlives the test.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(CsAppMl22Activity.class).setup().get();
        dbh = new DatabaseHelper(activity);
    }

    /**
     * Builds a person row keyed by the column names kept in string resources; ts is the value the
     * time-range queries filter on, as the 100 to 200 window in the first test shows.
     */
    private ContentValues person(long parent, long ts, String name, String code) {
        ContentValues cv = new ContentValues();
        cv.put(activity.getString(R.string.field_parent_id), parent);
        cv.put(activity.getString(R.string.field_ts_X), ts);
        cv.put(activity.getString(R.string.field_name), name);
        cv.put(activity.getString(R.string.field_code), code);
        return cv;
    }

    /** What a reader of the exported text does: split each record into its elements, take its id, import it. */
    private void importAll(List<?> records) {
        String idOpen = activity.getString(R.string.record_id_open);
        String close = activity.getString(R.string.field_end_close);
        for (Object record : records) {
            // The lookahead split (?=\n) cuts before each line break and leaves the break on the
            // following piece, so no characters are dropped and the same array can be handed whole
            // to importRecord.
            String[] fields = record.toString().split("(?=\n)");
            for (String f : fields) {
                if (f.startsWith(idOpen)) {
                    // The id is the text between the id opening tag and the first closing marker
                    // in that piece, parsed as a long.
                    RecordStore.importRecord(activity, dbh, Long.parseLong(f.substring(idOpen.length(), f.indexOf(close))), fields);
                }
            }
        }
    }

    private static List<Long> ids(ArrayList<?> records) {
        List<Long> ids = new ArrayList<>();
        for (Object r : records) ids.add(((PersonRecord) r).getId());
        return ids;
    }

    @Test
    public void personsAreAddedChangedFoundDeletedAndSurviveExportAndImport() {
        // The name holds angle brackets and a line break, and the code holds an ampersand, so the
        // round trip must carry tag characters and breaks intact.
        long a = RecordStore.insertRecord(person(99, 150, "Müller <Anna>\nline 2", "ACME & Co"), activity, dbh);
        long b = RecordStore.insertRecord(person(99, 180, "Baker", "Bakery"), activity, dbh);
        long c = RecordStore.insertRecord(person(99, 250, "Cook", "Kitchen"), activity, dbh);
        // Moves b's time from 180 to 120 and gives it a code with a percent sign, which loadValues
        // must return unchanged.
        RecordStore.updateRecord(b, person(99, 120, "Baker", "Bake%shop"), activity, dbh);
        assertEquals("Bake%shop", RecordStore.loadValues(b, activity, dbh).getAsString(activity.getString(R.string.field_code)));

        // Under parent 99 the window 100 to 200 holds a at 150 and b at 120, while c at 250 falls
        // outside; the expected order b, a follows the time values, and a null search text adds no
        // text filter.
        assertEquals(List.of(b, a), ids(RecordStore.queryRecords(activity, dbh, 99, 100, 200, null)));
        // c at 250 comes back although the upper bound is 200, so a lower bound of 0 lifts the
        // range filter here, and an empty search text filters nothing.
        assertEquals(List.of(b, a, c), ids(RecordStore.queryRecords(activity, dbh, 99, 0, 200, "")));
        // Lower-case search text finds the upper-case code "ACME & Co", so matching ignores case.
        assertEquals(List.of(a), ids(RecordStore.queryRecords(activity, dbh, 99, 0, 0, "acme")));
        RecordStore.deleteById(c, activity, dbh);
        assertNull(RecordStore.loadValues(c, activity, dbh));

        ArrayList<?> exported = RecordStore.exportRecords(activity, dbh);
        List<Long> allIds = new ArrayList<>();
        List<ContentValues> before = new ArrayList<>();
        // Reads every remaining row in _id order before the wipe, keeping each row's full values
        // to compare after import.
        for (PersonRecord r : PersonRecord.readRows(activity, dbh, R.string.table_person_info, null, null, "_id")) {
            allIds.add(r.getId());
            before.add(RecordStore.loadValues(r.getId(), activity, dbh));
        }
        assertEquals(allIds.size(), exported.size());
        assertTrue(exported.get(0).toString().contains(activity.getString(R.string.section_name)));

        // Wiping first means the later comparison can only pass on rows the import itself
        // recreated.
        RecordStore.deleteAll(activity, dbh);
        assertTrue(RecordStore.queryRecords(activity, dbh, 99, 0, 0, null).isEmpty());
        importAll(exported);
        for (int i = 0; i < allIds.size(); i++) {
            // Each row must come back under its old id with identical values, which is why
            // importAll passes the parsed id.
            assertEquals(before.get(i), RecordStore.loadValues(allIds.get(i), activity, dbh));
        }
    }

    @Test
    public void importDropsABadRecordAndKeepsTheGoodOnes() {
        RecordStore.deleteAll(activity, dbh);
        RecordStore.insertRecord(person(4, 10, "Good", "G"), activity, dbh);
        // A one-row table yields one exported record, used as the template for the damaged copies.
        String good = RecordStore.exportRecords(activity, dbh).get(0).toString();
        RecordStore.deleteAll(activity, dbh);
        // Element 1 of the template holds the encoded text "10" from the row inserted above.
        String fieldOneOpen = activity.getString(R.string.field_begin_open) + "1" + activity.getString(R.string.field_end_close);
        String fieldOne = fieldOneOpen + StringCodec.encode("10");

        // Of the four records, only the first may produce a row: the second and third carry a
        // changed id and a broken element 1, and the fourth reuses an id already imported.
        List<String> records = List.of(
                good,
                good.replace("<id", "<id9").replace(fieldOne, fieldOneOpen + StringCodec.encode("ten")),  // not a number
                good.replace("<id", "<id8").replace(fieldOne, fieldOneOpen + "<<bad>>"),                    // not the codec's text
                good);                                                                              // id already imported
        importAll(records);
        ArrayList<?> rows = RecordStore.queryRecords(activity, dbh, 4, 0, 0, null);
        assertEquals(1, rows.size());
        assertEquals("Good", ((PersonRecord) rows.get(0)).getValues().getAsString(activity.getString(R.string.field_name)));
    }

    @Test
    public void codecRoundTripsAnyTextWithoutTagCharactersOrLineBreaks() {
        StringBuilder all = new StringBuilder();
        // Every seventh code point below 0x3000, then one code point above the Basic Multilingual
        // Plane, which a Java string holds as a surrogate pair.
        for (int cp = 0; cp < 0x3000; cp += 7) all.appendCodePoint(cp);
        all.appendCodePoint(0x1F600);
        for (String s : new String[]{"", "<f0>x</f0>\n", "-1", "Zoë 😀 \r\n\t%_\\", all.toString()}) {
            String encoded = StringCodec.encode(s);
            // Every input, the empty string included, must encode without brackets, CR or LF and
            // decode back exactly.
            assertFalse(encoded.contains("<") || encoded.contains(">") || encoded.contains("\n") || encoded.contains("\r"));
            assertEquals(s, StringCodec.decode(encoded));
        }
    }
}
