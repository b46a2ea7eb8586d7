/*
 * Drives the persons picker through its launching Intent and its views. Each test starts
 * SelPersonsAct from the main activity with the extras "ct", "svi" and "idss", reads the rows from
 * lin4, and then confirms or discards. The outcome is read from the Robolectric shadow's result
 * code and result Intent. The row list is read again after every filter change, because the filter
 * changes which rows lin4 holds.
 */
package gmin.app.reservations.ds.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.calc.DatabaseHelper;
import widget.PersonCheckBox;

/** The persons picker. Seeded guests 1..6: Anna Smith, Brian Jones, Clara Miller, David Brown, Emma Wilson, Frank Taylor. */
@RunWith(RobolectricTestRunner.class)
public class SelPersonsActTest {

    /**
     * Host activity, used as the Context for the picker's Intent and for the database helper that
     * edits the seeded guests.
     */
    private Activity main;

    @Before
    public void setUp() {
        // The chart's load task runs on the test thread, so no pool thread outlives the test.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Built fully by setup() so that it can serve as a Context before any picker is started.
        main = Robolectric.buildActivity(CsAppMl22Activity.class).setup().get();
    }

    /**
     * "ct" and "idss" are always put, even a null idss, while "svi" is added only when given, so
     * the second test can check that the result has no "svi".
     */
    private SelPersonsAct start(int ct, Integer svi, String idss) {
        Intent intent = new Intent(main, SelPersonsAct.class).putExtra("ct", ct).putExtra("idss", idss);
        if (svi != null) intent.putExtra("svi", svi);
        return Robolectric.buildActivity(SelPersonsAct.class, intent).setup().get();
    }

    /** The check box of each row of the list, the select-all row first. */
    private List<PersonCheckBox> boxes(Activity act) {
        // Each child of lin4 is a row LinearLayout holding the check box at index 0 and its name
        // label at index 1, the same layout label() relies on.
        LinearLayout list = act.findViewById(R.id.lin4);
        List<PersonCheckBox> boxes = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            boxes.add((PersonCheckBox) ((LinearLayout) list.getChildAt(i)).getChildAt(0));
        return boxes;
    }

    private String label(PersonCheckBox box) {
        // Goes from the box up to its row and reads the row's second child, the name shown for
        // that person.
        return ((TextView) ((LinearLayout) box.getParent()).getChildAt(1)).getText().toString();
    }

    private Intent confirm(Activity act) {
        // Clicking theButton must finish the picker with RESULT_OK; the result Intent is returned
        // so the caller can check its extras.
        act.findViewById(R.id.theButton).performClick();
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        return shadowOf(act).getResultIntent();
    }

    @Test
    public void picksPhonesOfTickedPersonsAndKeepsTicksThroughTheFilter() {
        // Clearing the phone of guest 2 drops that guest from a picker started with ct 1, so the
        // list holds 5 persons plus select-all instead of 6.
        ContentValues cv = new ContentValues();
        cv.put(main.getString(R.string.ppc_phone), "");
        new DatabaseHelper(main).getWritableDatabase().update(main.getString(R.string.guests_table), cv, "_id = 2", null);

        // ct 1 with svi 4 and idss "3": person 3 starts ticked, and svi must come back unchanged
        // in the result.
        SelPersonsAct act = start(1, 4, "3");
        // A hidden progress bar shows that loading has finished, which the inline executor set up
        // in setUp makes happen before this check.
        assertEquals(android.view.View.GONE, act.findViewById(R.id.progr10).getVisibility());
        List<PersonCheckBox> boxes = boxes(act);
        assertEquals(6, boxes.size());                          // select-all + 5: Brian has no phone
        // The select-all row carries id -1, which is never a guest id.
        assertEquals(-1L, boxes.get(0).personId);
        assertEquals("David Brown", label(boxes.get(1)));      // by last name
        assertEquals(3L, boxes.get(2).personId);
        assertTrue(boxes.get(2).isChecked());                   // pre-ticked by idss

        ((EditText) act.findViewById(R.id.filterPersons)).setText("MIL");
        // "MIL" matches one last name regardless of case, leaving select-all plus one row.
        boxes = boxes(act);
        assertEquals(2, boxes.size());
        assertEquals("Clara Miller", label(boxes.get(1)));
        ((EditText) act.findViewById(R.id.filterPersons)).setText("");
        boxes = boxes(act);
        // Once the filter is cleared, person 3 is still ticked, so a filter only hides rows and
        // keeps their ticks.
        assertTrue(boxes.get(2).isChecked());
        boxes.get(3).setChecked(true);                          // Anna Smith
        assertEquals(1L, boxes.get(3).personId);

        Intent result = confirm(act);
        // Phones come in tick order: person 3, ticked through idss, comes before person 1, ticked
        // last.
        assertEquals("+12025550103,+12025550101", result.getStringExtra("iss"));
        assertEquals(4, result.getIntExtra("svi", -1));
        assertEquals(1, result.getIntExtra("ct", -1));
    }

    @Test
    public void selectAllTicksOnlyTheFilteredRowsAndCompanyNamesComeInTickOrder() {
        // ct 2 with neither svi nor idss makes the picker return company names instead of phones.
        SelPersonsAct act = start(2, null, null);
        ((EditText) act.findViewById(R.id.filterPersons)).setText("an");   // Brian Jones, Anna Smith, Frank Taylor
        List<PersonCheckBox> boxes = boxes(act);
        // "an" matches three persons, so the list holds those three plus the select-all row.
        assertEquals(4, boxes.size());
        // Ticking select-all while filtered ticks only the three rows on show.
        boxes.get(0).setChecked(true);
        ((EditText) act.findViewById(R.id.filterPersons)).setText("");
        boxes = boxes(act);
        // An empty filter brings back all six persons plus select-all.
        assertEquals(7, boxes.size());
        assertFalse(boxes.get(1).isChecked());                  // David Brown was hidden
        boxes.get(1).setChecked(true);

        Intent result = confirm(act);
        // Ids 2, 1 and 6 were ticked together by select-all and come in row order, followed by 4,
        // ticked last.
        assertEquals("Company_2,Company_1,Company_6,Company_4", result.getStringExtra("iss"));
        assertFalse(result.hasExtra("svi"));
        assertEquals(2, result.getIntExtra("ct", -1));

        // A fresh picker checks the discard path: ib_discard finishes it with RESULT_CANCELED and
        // no confirm.
        act = start(2, null, null);
        act.findViewById(R.id.ib_discard).performClick();
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(act).getResultCode());
    }
}
