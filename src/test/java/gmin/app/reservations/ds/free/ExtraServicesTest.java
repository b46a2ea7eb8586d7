/*
 * Robolectric tests for the extra services list (ServiceSelectAct_ds), its editor
 * (ServiceEditAct_ds) and the ReceiptBuilder lines priced from a selection. Each test first starts
 * the launcher activity so the database is seeded, then opens a DatabaseHelper on it. The list
 * takes a selection string svi of id:quantity:price entries together with nights, adults and
 * children. Tapping in the list starts the editor for a result; the test builds the editor from
 * that intent, and after the editor finishes, returnTo hands its result back to the list by hand.
 * Records are changed directly through ItemRecordReader to set up pricing cases.
 */
package gmin.app.reservations.ds.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import app.calc.AppInfo;
import app.calc.DatabaseHelper;
import app.calc.PersonRecord;
import app.calc.ReceiptBuilder;
import app.calc.SettingsStore;
import app.calc.ValueRecord;
import common.ItemRecordReader;

/** The extra services list (ServiceSelectAct_ds) and editor (ServiceEditAct_ds). */
@RunWith(RobolectricTestRunner.class)
public class ExtraServicesTest {

    /**
     * The launcher activity, kept as the context for string lookups and for the database helper.
     */
    private Activity app;
    private DatabaseHelper db;
    private String cur;

    @Before
    public void seed() {
        // The chart's load task runs on the test thread, so no pool thread outlives the test.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = Robolectric.buildActivity(CsAppMl22Activity.class).setup().get();
        db = new DatabaseHelper(app);
        // The currency suffix that totals end with: a space plus the first token of the currency
        // setting, split at a comma or a space, so a setting of "EUR, €" gives " EUR".
        cur = " " + SettingsStore.getParamValue(app, app.getString(R.string.settings_currency)).trim().split("[,\\ ]")[0];
    }

    @After
    public void close() {
        db.close();
    }

    private long idOf(String name) {
        // Scans every item and returns the id of the first whose stored name matches exactly, or
        // -1 when none does.
        for (PersonRecord r : ItemRecordReader.getItems(app, db)) {
            if (name.equals(r.getValues().getAsString(app.getString(R.string.dbkey_item_name)))) return r.getId();
        }
        return -1;
    }

    private void set(long id, int column, Object value) {
        ContentValues cv = new ContentValues();
        // The value is always stored as its string form, whether it is a number or not.
        cv.put(app.getString(column), value.toString());
        ItemRecordReader.updateItem(id, cv, app, db);
    }

    private static ServiceSelectAct_ds openList(String svi, int dr, int adc, int chc) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ServiceSelectAct_ds.class)
                .putExtra("svi", svi).putExtra("dr", dr).putExtra("adc", adc).putExtra("chc", chc);
        // setup() resumes the list, so its rows and total are built from svi before the caller
        // looks at them.
        return Robolectric.buildActivity(ServiceSelectAct_ds.class, i).setup().get();
    }

    /** The row's inner layout: [0] quantity, [1] name, [2] price, [3] unit, [4] status. */
    private static LinearLayout row(Activity list, String name) {
        // Each row's child 1 is the inner layout whose child 1 is the name; names are compared
        // trimmed, and null is returned when none matches.
        LinearLayout rows = list.findViewById(R.id.parentview_service_rows);
        for (int i = 0; i < rows.getChildCount(); i++) {
            LinearLayout inner = (LinearLayout) ((LinearLayout) rows.getChildAt(i)).getChildAt(1);
            if (((TextView) inner.getChildAt(1)).getText().toString().trim().equals(name)) return inner;
        }
        return null;
    }

    private static CheckBox box(Activity list, String name) {
        // The checkbox is child 0 of the outer row that holds the inner layout.
        return (CheckBox) ((LinearLayout) row(list, name).getParent()).getChildAt(0);
    }

    private static String total(Activity list) {
        return ((TextView) list.findViewById(R.id.itemlist_total_value)).getText().toString();
    }

    private static ServiceEditAct_ds openEditor(Activity list, View tapped) {
        tapped.performClick();
        // The tap must start the editor for a result with this fixed request code; Robolectric
        // only records the intent, so the test builds the editor from it.
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(20392, started.requestCode);
        return Robolectric.buildActivity(ServiceEditAct_ds.class, started.intent).setup().get();
    }

    /** Hands the editor's result back to the list, as Android does when the editor finishes. */
    private static void returnTo(Activity list, Activity editor) {
        // The editor must already have called finish; its result code and data are then passed on
        // as Android would pass them.
        assertTrue(editor.isFinishing());
        shadowOf(list).receiveResult(new Intent(list, ServiceEditAct_ds.class),
                shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    private static void choose(Activity editor, int buttonId, int choiceId) {
        editor.findViewById(buttonId).performClick();
        // The button opens a popup window, and the choice view inside it is clicked; idling the
        // looper then runs the work that click posted.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(choiceId).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private ValueRecord totalRow(ArrayList<ValueRecord> lines) {
        ValueRecord last = lines.get(lines.size() - 1);
        // The last line from buildLines is always the total row, marked by this fixed name.
        assertEquals("S00R00U00N", last.getName());
        return last;
    }

    // Tick, type a quantity and a price, confirm; the returned svi prices as the list did.
    @Test
    public void chooseServicesForAReservation() {
        ServiceSelectAct_ds list = openList("", 3, 2, 1);
        // The prompt repeats the three counts passed in: 3 nights, 2 adults and 1 child.
        assertEquals("Extras / 3 nights / 2 adults / 1 children", text(list, R.id.validated_input_request));
        assertEquals(4, ((LinearLayout) list.findViewById(R.id.parentview_service_rows)).getChildCount());
        assertEquals("", total(list));

        box(list, "Breakfast").setChecked(true);                 // 8.5 per night, 3 nights
        // Breakfast at 8.5 for each of the 3 nights gives 25.50.
        assertEquals("25.50" + cur, total(list));
        box(list, "Airport transfer").setChecked(true);          // own quantity
        ((EditText) row(list, "Airport transfer").getChildAt(0)).setText("2");
        // Two transfers raise the total by 50, so the transfer's stored price is 25: 25.5 + 2 * 25
        // = 75.5.
        assertEquals("75.50" + cur, total(list));
        ((EditText) row(list, "Airport transfer").getChildAt(2)).setText("20");
        // Overriding the price to 20 gives 25.5 + 2 * 20 = 65.5.
        assertEquals("65.50" + cur, total(list));

        list.findViewById(R.id.button_exit).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        String svi = shadowOf(list).getResultIntent().getStringExtra("svi");
        long breakfast = idOf("Breakfast"), transfer = idOf("Airport transfer");
        // Ticked items are joined by commas as id:quantity:price; breakfast carries the 3 nights
        // and its stored 8.5, and the transfer carries its own 2 and the typed 20.0.
        assertTrue(svi, svi.startsWith(breakfast + ":3:8.5,"));
        assertTrue(svi, svi.endsWith("," + transfer + ":2:20.0"));

        // Priced again with the same counts, the returned string gives one line per item plus the
        // total row: 25.5 + 40 = 65.5.
        ArrayList<ValueRecord> lines = new ReceiptBuilder().buildLines(app, db, svi, 3, 2, 1);
        assertEquals(3, lines.size());
        assertEquals("Breakfast", lines.get(0).getName());
        assertEquals(25.5, lines.get(0).getAmount(), 1e-9);
        assertEquals(40.0, lines.get(1).getAmount(), 1e-9);
        assertEquals(65.5, totalRow(lines).getAmount(), 1e-9);
    }

    // A new service: name and price are required, both choices made; it shows on return.
    @Test
    public void createService() {
        ServiceSelectAct_ds list = openList("", 2, 1, 0);
        ServiceEditAct_ds editor = openEditor(list, list.findViewById(R.id.button_create_service));
        // A new service is passed id -1, so there is nothing to delete and the delete button is
        // hidden.
        assertEquals(-1, editor.getIntent().getLongExtra("id", 0));
        assertEquals(View.GONE, editor.findViewById(R.id.ib_delete).getVisibility());

        // Saving checks the fields in the order name, then price, then type; each failure shows a
        // toast and leaves the editor open.
        editor.findViewById(R.id.theButton).performClick();
        assertEquals("Name !", ShadowToast.getTextOfLatestToast());
        type(editor, R.id.ppc_sitenamevalue, "Sauna");
        type(editor, R.id.regionprice, "");
        editor.findViewById(R.id.theButton).performClick();
        assertEquals("Price !", ShadowToast.getTextOfLatestToast());
        // A comma decimal is accepted and stored as 12.5.
        type(editor, R.id.regionprice, "12,5");
        editor.findViewById(R.id.theButton).performClick();
        assertEquals("Type !", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        // Choosing lln_region is saved as type -9997 and lln_only_one as state -9994, the values
        // the receipt tests treat as per-day and split pricing.
        choose(editor, R.id.lName, R.id.lln_region);
        assertEquals(app.getString(R.string.r_region), text(editor, R.id.lName));
        choose(editor, R.id.salut, R.id.lln_only_one);
        // Only the split choice shows the discount field, which is saved as the record's discount.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ftime).getVisibility());
        type(editor, R.id.ppc_namevalue2, "30");
        editor.findViewById(R.id.theButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        ContentValues v = ItemRecordReader.readItem(idOf("Sauna"), app, db);
        assertEquals(12.5, v.getAsDouble(app.getString(R.string.dbkey_item_price)), 1e-9);
        assertEquals(-9997, (int) v.getAsInteger(app.getString(R.string.dbkey_item_type)));
        assertEquals(-9994, (int) v.getAsInteger(app.getString(R.string.dbkey_item_state)));
        assertEquals(30, (int) v.getAsInteger(app.getString(R.string.rec_Discount)));

        returnTo(list, editor);
        assertNotNull(row(list, "Sauna"));
        box(list, "Sauna").setChecked(true);                     // 12.5 * 2 nights, 1 adult
        // 12.5 for 2 nights with one adult is 25, shown with no decimals.
        assertEquals("25" + cur, total(list));
    }

    // Tapping a row shows its stored values; a saved change shows in the list.
    @Test
    public void editService() {
        ServiceSelectAct_ds list = openList("", 1, 1, 0);
        ServiceEditAct_ds editor = openEditor(list, row(list, "Parking"));
        // The editor is filled from the stored record: name, a price of 5 and both choices.
        assertEquals("Parking", text(editor, R.id.ppc_sitenamevalue));
        assertEquals("5", text(editor, R.id.regionprice));
        assertEquals(app.getString(R.string.r_region), text(editor, R.id.lName));
        assertEquals(app.getString(R.string.x_more), text(editor, R.id.salut));
        assertEquals(View.GONE, editor.findViewById(R.id.ftime).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ib_delete).getVisibility());

        type(editor, R.id.ppc_sitenamevalue, "Garage");
        type(editor, R.id.regionprice, "7.25");
        // Switches the type and unticks the online check before saving.
        choose(editor, R.id.lName, R.id.lln_company);
        CheckBox online = editor.findViewById(R.id.ppc_onlinecheck);
        assertTrue(online.isChecked());
        online.performClick();
        editor.findViewById(R.id.theButton).performClick();
        returnTo(list, editor);
        // After the edit the list shows the renamed row with its checkbox disabled.
        assertFalse(box(list, "Garage").isEnabled());

        assertNull(row(list, "Parking"));
        // The list is rebuilt, so the old name is gone and the new price shows as stored.
        assertEquals("7.25", ((TextView) row(list, "Garage").getChildAt(2)).getText().toString().trim());
        assertEquals("  " + app.getString(R.string.label_default_item_type),
                ((TextView) row(list, "Garage").getChildAt(4)).getText().toString());
    }

    // Delete asks first; Cancel keeps the service, OK removes it from the list.
    @Test
    public void deleteServiceAfterConfirmation() {
        ServiceSelectAct_ds list = openList("", 1, 1, 0);
        long id = idOf("Parking");
        ServiceEditAct_ds editor = openEditor(list, row(list, "Parking"));

        editor.findViewById(R.id.ib_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel in the confirmation dialog closes it without deleting, and the editor stays open.
        dialog.findViewById(R.id.dia_cancelbtn).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(editor.isFinishing());
        assertNotNull(ItemRecordReader.readItem(id, app, db));

        editor.findViewById(R.id.ib_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dia_okbtn).performClick();
        ShadowLooper.idleMainLooper();
        // OK deletes the record at once, before the result reaches the list.
        assertNull(ItemRecordReader.readItem(id, app, db));
        returnTo(list, editor);
        assertNull(row(list, "Parking"));
        // The rebuilt list has one row fewer than the 4 seeded rows.
        assertEquals(3, ((LinearLayout) list.findViewById(R.id.parentview_service_rows)).getChildCount());
    }

    // Discard leaves the service as it was.
    @Test
    public void discardReturnsWithoutAChange() {
        ServiceSelectAct_ds list = openList("", 1, 1, 0);
        ServiceEditAct_ds editor = openEditor(list, row(list, "Parking"));
        type(editor, R.id.ppc_sitenamevalue, "Garage");
        type(editor, R.id.regionprice, "99");
        editor.findViewById(R.id.ib_discard).performClick();
        // Discarding returns RESULT_CANCELED and writes nothing, so the stored price stays 5.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        returnTo(list, editor);
        assertNotNull(row(list, "Parking"));
        assertEquals(5.0, ItemRecordReader.readItem(idOf("Parking"), app, db)
                .getAsDouble(app.getString(R.string.dbkey_item_price)), 1e-9);
    }

    // Pricing: -9997 takes the day count, -9996 the item's own quantity, others 1; the stored price
    // fills a -1 price; non-split lines ignore the discount; unknown ids are skipped.
    @Test
    public void receiptFactorsByMultiplierType() {
        long breakfast = idOf("Breakfast"), transfer = idOf("Airport transfer"), late = idOf("Late check-out");
        set(idOf("Parking"), R.string.dbkey_item_type, -9998);
        String svi = breakfast + ":7:-1," + transfer + ":3:-1,999:1:1," + late + ":5:-1," + idOf("Parking") + ":2:6";
        // With 4 nights, 2 adults and 1 child: breakfast's 7 is replaced by the 4 nights (34), the
        // transfer keeps 3 at 25 (75), the unknown id 999 is skipped, late check-out counts once
        // (15) and parking once at 6, so there are 4 item lines plus the total.
        ArrayList<ValueRecord> lines = new ReceiptBuilder().buildLines(app, db, svi, 4, 2, 1);
        assertEquals(5, lines.size());
        double[] amounts = {34, 75, 15, 6};
        int[] counts = {4, 3, 1, 1};
        for (int i = 0; i < 4; i++) {
            assertEquals(amounts[i], lines.get(i).getAmount(), 1e-9);
            assertEquals(counts[i], lines.get(i).getCount());
        }
        // A line's timestamp field holds the item id it was priced from.
        assertEquals(transfer, lines.get(1).getTimestamp());
        assertTrue(lines.get(0).getLabel().contains(app.getString(R.string.rec_quanities_field_header)));
        // 34 + 75 + 15 + 6 = 130.
        assertEquals(130, totalRow(lines).getAmount(), 1e-9);
        assertEquals("   130" + cur, totalRow(lines).getLabel());

        // When every id is unknown there are no item lines, and no total row is added either.
        assertTrue(new ReceiptBuilder().buildLines(app, db, "999:1:5", 4, 2, 1).isEmpty());
    }

    // Split (-9994): adults pay the full price, children the discounted one, per factor; the line
    // count is (adults + children) * factor.
    @Test
    public void receiptSplitsAdultsAndDiscountedChildren() {
        long breakfast = idOf("Breakfast");
        set(breakfast, R.string.dbkey_item_state, -9994);       // 8.5 per night, discount 50
        ReceiptBuilder rb = new ReceiptBuilder();
        // 3 nights, 2 adults and 1 child: 8.5 * 3 * 2 = 51 for the adults and 4.25 * 3 = 12.75 for
        // the child, 63.75 in all, with a count of (2 + 1) * 3 = 9.
        ValueRecord both = rb.buildLines(app, db, breakfast + ":0:-1", 3, 2, 1).get(0);
        assertEquals(8.5 * 3 * 2 + 4.25 * 3, both.getAmount(), 1e-9);
        assertEquals(9, both.getCount());
        assertTrue(both.getLabel(), both.getLabel().endsWith("= 63.75 " + cur));
        // A price of 10 overrides the stored one: 10 * 3 * 2 + 5 * 3 = 75.
        assertEquals(75, rb.buildLines(app, db, breakfast + ":0:10", 3, 2, 1).get(0).getAmount(), 1e-9);
        // A child alone pays only the discounted part, 12.75, and adults alone pay 51.
        assertEquals(12.75, rb.buildLines(app, db, breakfast + ":0:-1", 3, 0, 1).get(0).getAmount(), 1e-9);
        assertEquals(51, rb.buildLines(app, db, breakfast + ":0:-1", 3, 2, 0).get(0).getAmount(), 1e-9);
        // With no persons the line is still produced, at amount 0 and count 0.
        ValueRecord none = rb.buildLines(app, db, breakfast + ":0:-1", 3, 0, 0).get(0);
        assertEquals(0, none.getAmount(), 1e-9);
        assertEquals(0, none.getCount());
    }

    // The list's total: a selection handed back by the reservation screen is ticked with its price
    // (-1 = the stored one); unticking drops it, ticking again keeps its price; a price that
    // does not parse leaves the total; a service not selectable is never ticked or counted.
    @Test
    public void listTotalsFollowTheSelection() {
        long breakfast = idOf("Breakfast"), parking = idOf("Parking"), late = idOf("Late check-out");
        set(late, R.string.dbkey_item_selectable_by_client, 0);
        // Passing a selection ticks those rows on opening, using -1 for the stored price and 9 for
        // parking's own; late check-out is listed but not selectable.
        ServiceSelectAct_ds list = openList(breakfast + ":0:-1," + parking + ":0:9," + late + ":0:-1", 3, 1, 0);
        assertTrue(box(list, "Breakfast").isChecked());
        assertEquals("8.50", ((TextView) row(list, "Breakfast").getChildAt(2)).getText().toString().trim());
        EditText parkingPrice = (EditText) row(list, "Parking").getChildAt(2);
        assertEquals("9", parkingPrice.getText().toString().trim());
        // A price that differs from the stored one is shown in the changed-text colour.
        assertEquals(AppInfo.getThemeColor(list, R.attr.skinListItemTextChangedColor), parkingPrice.getCurrentTextColor());
        assertFalse(box(list, "Late check-out").isChecked());
        assertFalse(box(list, "Late check-out").isEnabled());
        // 8.5 * 3 + 9 * 3 = 25.5 + 27 = 52.50.
        assertEquals("52.50" + cur, total(list));                // 8.5 * 3 + 9 * 3

        box(list, "Parking").setChecked(false);
        assertEquals("25.50" + cur, total(list));
        box(list, "Parking").setChecked(true);
        // Ticking parking again brings back its price of 9, not the stored one.
        assertEquals("52.50" + cur, total(list));
        parkingPrice.setText("9,5");
        // "9,5" is read as 9.5, which adds 28.5 to 25.5 for 54.
        assertEquals("54" + cur, total(list));
        parkingPrice.setText("abc");
        // A price that does not parse leaves the total at its last value.
        assertEquals("54" + cur, total(list));
        box(list, "Breakfast").setChecked(false);
        box(list, "Parking").setChecked(false);
        assertEquals("", total(list));

        list.findViewById(R.id.button_exit).performClick();
        // With nothing ticked, the returned selection is empty.
        assertEquals("", shadowOf(list).getResultIntent().getStringExtra("svi"));
    }

    @Test
    public void aTickedRowShowsItsQuantity() {
        ServiceSelectAct_ds list = openList("", 4, 1, 0);
        box(list, "Breakfast").setChecked(true);
        // On 4 nights, a ticked per-night service shows the night count as its quantity.
        assertEquals("4", ((TextView) row(list, "Breakfast").getChildAt(0)).getText().toString());
    }

    // An unticked extra stays unticked and out of the total when the list is rebuilt on a return
    // from the editor.
    @Test
    public void anUntickedExtraStaysUntickedAfterAReturnToTheList() {
        // Both services arrive ticked from the selection and are then unticked by hand.
        ServiceSelectAct_ds list = openList(idOf("Parking") + ":0:-1," + idOf("Breakfast") + ":0:-1", 4, 1, 0);
        box(list, "Breakfast").setChecked(false);
        box(list, "Parking").setChecked(false);

        ServiceEditAct_ds editor = openEditor(list, row(list, "Late check-out"));
        // Saving the editor without changes still makes the list rebuild on return, and that
        // rebuild must not tick the passed selection again.
        editor.findViewById(R.id.theButton).performClick();
        returnTo(list, editor);
        assertFalse(box(list, "Parking").isChecked());
        assertFalse(box(list, "Breakfast").isChecked());
        assertEquals("", total(list));
    }

    // The editor reloads the record on every start, but a type picked in the popup survives it; a
    // fractional price shows two decimals and a split service shows its discount.
    @Test
    public void editorKeepsAPickedTypeOverARestart() {
        long breakfast = idOf("Breakfast");
        set(breakfast, R.string.dbkey_item_state, -9994);
        // The editor is opened on its own with a record id and no list behind it.
        Intent i = new Intent(app, ServiceEditAct_ds.class).putExtra("id", breakfast);
        ActivityController<ServiceEditAct_ds> c =
                Robolectric.buildActivity(ServiceEditAct_ds.class, i).setup();
        ServiceEditAct_ds editor = c.get();
        // A fractional price shows two decimals, and the split state shows the discount field
        // holding 50.
        assertEquals("8.50", text(editor, R.id.regionprice));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ftime).getVisibility());
        assertEquals("50", text(editor, R.id.ppc_namevalue2));
        assertEquals(cur, text(editor, R.id.unittxt));
        type(editor, R.id.ppc_namevalue2, "99999999999");          // too large: stored as 0

        choose(editor, R.id.lName, R.id.lln_person);
        choose(editor, R.id.salut, R.id.lln_more);
        assertEquals(View.GONE, editor.findViewById(R.id.ftime).getVisibility());
        // A full restart reloads the record, yet the two choices picked in the popups are still
        // shown.
        c.pause().stop().restart().start().resume();
        assertEquals(app.getString(R.string.r_person), text(editor, R.id.lName));
        assertEquals(app.getString(R.string.x_more), text(editor, R.id.salut));
        editor.findViewById(R.id.theButton).performClick();
        ContentValues v = ItemRecordReader.readItem(breakfast, app, db);
        // The saved values follow the picked choices, the price stays at 8.5, and the oversized
        // discount is stored as 0.
        assertEquals(-9996, (int) v.getAsInteger(app.getString(R.string.dbkey_item_type)));
        assertEquals(-9995, (int) v.getAsInteger(app.getString(R.string.dbkey_item_state)));
        assertEquals(8.5, v.getAsDouble(app.getString(R.string.dbkey_item_price)), 1e-9);
        assertEquals(0, (int) v.getAsInteger(app.getString(R.string.rec_Discount)));
    }
}
