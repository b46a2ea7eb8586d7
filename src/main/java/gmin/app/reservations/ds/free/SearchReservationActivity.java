/*
 * Builds one spinner of search choices: text first, then each named room, each guest, and each
 * type by id. A mode and an id are kept for every entry in two lists parallel to the labels.
 * Searching, reporting and deleting all read the selected position and look up its mode and id.
 * The range's two days are loaded from and saved through ReservationUiHelper, so they carry over
 * between visits. With a cid extra, the matching guest entry is preselected and searched at once.
 */
package gmin.app.reservations.ds.free;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.activity.ComponentActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TreeMap;

import app.calc.AppInfo;
import app.calc.ColorMapper;
import app.calc.DatabaseHelper;
import app.calc.GuestStore;
import app.calc.PersonRecord;
import app.calc.ReservationQuery;
import app.calc.SettingsStore;
import app.reports.ReportWriter;
import model.SearchMode;

/**
 * Finds reservations in a date range by text, room, guest or type, through ReservationUiHelper.
 * Started for a result, a tapped row returns its y, m (0-based), d with RESULT_OK. Started with the
 * long extra "cid", it lists that guest's reservations at once and a tapped row opens the chart.
 */
public class SearchReservationActivity extends ComponentActivity {
    /** Report kinds of ReportWriter.writeSearchReport: a guest's reservations, or a text search. */
    public static final int MODE_BY_GUEST = 1;
    public static final int MODE_BY_TEXT = 2;

    private DatabaseHelper dbh;
    /**
     * Bound to the main looper; it is the handler given to populateReservations and the one search
     * posts its empty-state check to.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set from the saved range in onCreate and changed in place by pickDate; the fields are final
     * but the calendars are not.
     */
    private final Calendar dateFrom = Calendar.getInstance();
    private final Calendar dateTo = Calendar.getInstance();
    /** Mode and id of each spinner entry. */
    private final ArrayList<SearchMode> modes = new ArrayList<>();
    /**
     * ids.get(i) and modes.get(i) belong to label i. Only add() appends, which keeps the three
     * lists the same length; -1 is the id of the text entry.
     */
    private final ArrayList<Long> ids = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_reservation);
        setTitle(R.string.search_title);
        dbh = new DatabaseHelper(this);
        dateFrom.setTimeInMillis(ReservationUiHelper.loadSavedMillis(this, true));
        dateTo.setTimeInMillis(ReservationUiHelper.loadSavedMillis(this, false));
        showDates();

        ArrayList<String> labels = new ArrayList<>();
        add(labels, getString(R.string.search_by_text), SearchMode.BY_TEXT, -1);
        HashMap<Long, String> roomNames = ReservationQuery.getRoomNames(this, dbh);
        for (PersonRecord r : ReservationQuery.getRooms(this, dbh)) {
            // A room gets an entry only if it has a name in roomNames and, under that column,
            // either no value or one other than 1.
            Integer header = r.getValues().getAsInteger(getString(2131689867));
            if (roomNames.containsKey(r.getId()) && (header == null || header != 1))
                add(labels, getString(R.string.search_by_room, roomNames.get(r.getId())), SearchMode.BY_SERVICE, r.getId());
        }
        long cid = getIntent().getLongExtra("cid", -1);
        int selected = 0;
        for (PersonRecord g : GuestStore.getAll(this, dbh)) {
            // selected takes the size before the guest's add, which is the index its entry will
            // get. For example, the text entry plus two rooms make the first guest's index 3. With
            // no match, or no cid, entry 0 (text) stays selected.
            if (g.getId() == cid) selected = labels.size();
            add(labels, getString(R.string.search_by_guest, GuestStore.getDisplayName(this, dbh, g.getId(), 2)), SearchMode.BY_USER, g.getId());
        }
        // The TreeMap orders the types by ascending id.
        for (java.util.Map.Entry<Long, String> t : new TreeMap<>(ColorMapper.getTypeNames(this, dbh)).entrySet())
            add(labels, getString(R.string.search_by_type, t.getValue()), SearchMode.BY_GROUP, t.getKey());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner = findViewById(R.id.spinnerSearchBy);
        spinner.setAdapter(adapter);
        // This is set before the cid search below, which reads the selected position.
        spinner.setSelection(selected);

        ReservationUiHelper.bindSelectAllCheckbox(this);
        findViewById(R.id.buttonSearch).setOnClickListener(v -> search());
        findViewById(R.id.buttonReport).setOnClickListener(v -> report());
        findViewById(R.id.buttonDelete).setOnClickListener(v -> deleteTicked());
        findViewById(R.id.imageButtonShowResults).setOnClickListener(v -> ReservationUiHelper.toggleListVisibility(this));
        findViewById(R.id.imageButtonhideResults).setOnClickListener(v -> ReservationUiHelper.toggleListVisibility(this));
        findViewById(R.id.buttonDateFrom).setOnClickListener(v -> pickDate(true));
        findViewById(R.id.buttonDateTo).setOnClickListener(v -> pickDate(false));
        if (cid != -1) search();
    }

    private void add(ArrayList<String> labels, String label, SearchMode mode, long id) {
        labels.add(label);
        modes.add(mode);
        ids.add(id);
    }

    private void showDates() {
        ((Button) findViewById(R.id.buttonDateFrom)).setText(ReservationUiHelper.formatDateLong(this, dateFrom));
        ((Button) findViewById(R.id.buttonDateTo)).setText(ReservationUiHelper.formatDateLong(this, dateTo));
    }

    /** Sets the first or last day of the range and keeps it for the next search. */
    private void pickDate(final boolean isStart) {
        // c is the field itself, so the picked day changes dateFrom or dateTo directly; set keeps
        // the time of day already in it.
        final Calendar c = isStart ? dateFrom : dateTo;
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                c.set(year, month, dayOfMonth);
                // The date is saved at once, so the range survives leaving the screen before a
                // search.
                ReservationUiHelper.saveMillis(SearchReservationActivity.this, isStart, c.getTimeInMillis());
                showDates();
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    /** Lists the reservations of the chosen entry in the range; the empty state when none is found. */
    private void search() {
        int pos = ((Spinner) findViewById(R.id.spinnerSearchBy)).getSelectedItemPosition();
        String text = ((EditText) findViewById(R.id.editTextSearch)).getText().toString();
        // The range and the text are taken as they stand when the button is tapped.
        ReservationUiHelper.populateReservations(ids.get(pos), modes.get(pos), handler, this, dbh, null, dateFrom, dateTo, text);
        // Posted after populateReservations, so it runs after whatever that call already queued on
        // the handler and counts the rows present then. If there are no rows, the empty-state text
        // is shown.
        handler.post(() -> findViewById(R.id.textViewNoResults).setVisibility(
                ((LinearLayout) findViewById(R.id.listLayoutResultsHidden)).getChildCount() == 0 ? View.VISIBLE : View.GONE));
    }

    /** The report of the current search: by guest or text, or of the chosen type or room. */
    private void report() {
        int pos = ((Spinner) findViewById(R.id.spinnerSearchBy)).getSelectedItemPosition();
        // Every report goes to the folder from the cfg_files_folder setting, each kind under a
        // fixed file name.
        String folder = SettingsStore.getParamValue(this, getString(R.string.cfg_files_folder));
        String text = ((EditText) findViewById(R.id.editTextSearch)).getText().toString();
        switch (modes.get(pos)) {
            case BY_USER:
                ReportWriter.writeSearchReport(this, dbh, ids.get(pos), dateFrom, dateTo, folder, "search.html", null, MODE_BY_GUEST);
                break;
            case BY_TEXT:
                // The text search passes -1 as the id; only this case sends the search text.
                ReportWriter.writeSearchReport(this, dbh, -1, dateFrom, dateTo, folder, "search.html", text, MODE_BY_TEXT);
                break;
            case BY_GROUP:
                ReportWriter.writeItemReport(this, dbh, ids.get(pos), dateFrom, dateTo, folder, "type.html");
                break;
            // BY_SERVICE entries, the only other mode onCreate adds, land here.
            default:
                ReportWriter.writeRoomReport(this, dbh, ids.get(pos), dateFrom, dateTo, folder, "room.html");
        }
    }

    /** Deletes the ticked reservations after confirmation, then lists again. */
    private void deleteTicked() {
        // The call with true gives the count for the prompt; with nothing ticked, nothing is
        // asked.
        int n = ReservationUiHelper.countCheckedItems(this, dbh, true);
        if (n == 0) return;
        AppInfo.showDialog(this, null, getString(R.string.search_delete_confirm, n), (Message msg) -> {
            // When the dialog answers with arg1 1, the call with false is made and the search runs
            // again to refresh the list.
            if (msg.arg1 == 1) {
                ReservationUiHelper.countCheckedItems(this, dbh, false);
                search();
            }
            // Returning true marks the message as handled.
            return true;
        });
    }
}
