/*
 * Lets the user create a reservation, or edit the one whose row id arrives in the
 * appointment_db_id extra, and writes it to the reservations table. onCreate sets the dates and
 * default reminders and wires every control. onStart reloads guests and calls loadReservation,
 * which fills each field only while it still holds its unset marker (-1, -2, "?" or "-1"), so
 * edits and picker results survive each return to the screen. updateTotals combines baseTotal from
 * renderServices with extraTotal from updatePrice. Picker results arrive in onActivityResult, and
 * saveReservation inserts or updates the row, schedules sync work around the write and finishes.
 */
package gmin.app.reservations.ds.free;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.ads.AdView;

import alarms.AlarmChecker;

import common.AdBanner;
import app.calc.AppInfo;
import app.calc.AppointmentRepository;
import common.AppointmentPopups;
import app.calc.ChangeTracker;
import app.calc.ColorMapper;
import app.calc.ContactShareDialog;
import app.calc.DatabaseHelper;
import app.calc.DateFormats;
import app.calc.DialogHelper;
import app.calc.GuestStore;
import common.IdNameAdapter;
import common.IdNameMap;
import common.ItemLoader;
import app.calc.ItemPopups;
import app.calc.NetworkUtils;
import app.calc.NoteFormatter;
import app.calc.PermissionChecker;
import app.calc.PersonRecord;
import common.PriceMode;
import app.calc.ReceiptBuilder;
import app.calc.ReminderOptions;
import app.calc.ReservationPopups;
import app.calc.ReservationQuery;
import common.ServantPopups;
import common.ServiceDefaults;
import app.calc.ServiceSetupHelper;
import app.calc.SettingsStore;
import app.calc.SyncState;
import app.calc.ValueRecord;

import gmin.app.reservations.ds.free.timeline.ActTimeLine;

import sync.DataRefresher;
import sync.ExactAlarmPermission;
import sync.SyncScheduler;

import widget.NameChip;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class AddReservationActivity extends ComponentActivity {
    private ServiceSetupHelper notifier;
    /**
     * Created in onCreate and closed in onDestroy; every query, insert, update and delete in this
     * activity goes through it.
     */
    private DatabaseHelper dbHelper;
    /**
     * Instance settings store, used for the message template, the business name and the price
     * pickers; static SettingsStore calls elsewhere read single values directly.
     */
    private SettingsStore settingsStore;
    /**
     * Reservations table name, resolved in onCreate and queried by loadReservation.
     */
    String tableName;
    /**
     * Adapter behind the search field; the click listeners read the tapped suggestion's text from
     * it by position.
     */
    private ArrayAdapter suggestAdapter;
    /**
     * Guest search field. Its trimmed text, together with selectedUserId, decides what the search
     * button opens.
     */
    AutoCompleteTextView customerInput;
    /** The watchers last added to customerInput, removed before each new one is added. */
    private TextWatcher suggestionsWatcher, userMatchWatcher;
    /**
     * Description field (reservDesc), saved as the notes column and filled from the row only while
     * empty.
     */
    EditText notesInput;
    /**
     * Trimmed guest names, in the iteration order of userNames, that feed the suggestion adapter.
     */
    private String[] suggestNames;
    /**
     * Both start at -1 in onCreate and are resolved near the end of onStart.
     */
    long startServantId;
    long pendingServantId;
    /**
     * Guest id matched by the search field, or -1. It is set by an exact name match or a tapped
     * suggestion and reset to -1 on every edit of the field.
     */
    long selectedUserId;
    /**
     * Set to -1 in onCreate; when it holds another id, onStart writes that guest's name into the
     * search field once and resets it.
     */
    private long restoredUserId;
    /**
     * -1 for a new reservation, otherwise the row id being edited. It decides insert versus update
     * in saveReservation and whether the delete button shows.
     */
    private long appointmentId;
    private AdView adController;

    /**
     * The activity itself, held in a field so anonymous listeners and callbacks can pass it as the
     * Context and call findViewById on it.
     */
    private final ComponentActivity context = this;
    /**
     * Request code of the service selector; its svi extra returns the new service code.
     */
    private final int requestServiceCode = 43612;
    /**
     * Request code used when ensurePermissions opens the exact-alarm settings screen.
     */
    private final int requestAlarmCode = 43613;
    private final int flagSingle = 1;
    private final int flagDouble = 2;
    private int mode = flagSingle;

    /**
     * Every settings parameter, read in onCreate and reread in onStart. A netop value of "N" hides
     * the second reminder and turns off the guest contact actions.
     */
    ContentValues settingsValues = null;

    /**
     * Start day at 00:00:01. Stays null until onCreate sets it for a new reservation or
     * loadReservation reads it from the row.
     */
    private Calendar startDate = null;
    /**
     * End of the stay, derived from startDate and dayCount unless the end-date picker sets it
     * directly.
     */
    private Calendar endDate = null;
    /**
     * Reservation status, -1 until read. A new reservation gets RESERVATIONS_UNMATCHED in
     * onCreate, and the deleted status blocks rescheduling and deletion.
     */
    private int status = -1;
    /**
     * Length of the stay in days, -1 until read from the row. A date pick recomputes it, and a
     * value of 0 or below is saved as 1.
     */
    private int dayCount = -1;
    /**
     * When true, the end is the last day at 23:00 and both ends count as days. When false, the end
     * is midnight after dayCount days. Example: start on day 10 with 3 days gives day 12 at 23:00
     * or day 13 at 00:00.
     */
    private boolean dayEndMode = false;

    /**
     * First reminder option. -2 means not yet read from the row or from the settings, and -1 means
     * no reminder.
     */
    int statusOne = -2;
    /**
     * Second reminder option, with the same markers. It can only be set while
     * NetworkUtils.isEnabled is true and netop isn't "N".
     */
    int statusTwo = -2;

    /**
     * Servant shown on the servant button, -1 until loadReservation or onStart picks the stored or
     * default one.
     */
    private long servantId = -1;
    /**
     * Servant id-to-name map rebuilt in onStart for servantAdapter.
     */
    private IdNameMap servantMap = new IdNameMap();
    /**
     * Guest id to "given last" name, refilled by loadUsers. Suggestion clicks and the
     * name-matching watcher compare against its trimmed values.
     */
    private IdNameMap userNames = new IdNameMap();
    /**
     * Default servant id, refreshed in onStart.
     */
    long defaultServantId = -1;
    private ArrayAdapter<String> servantAdapter = null;

    /**
     * Start date as text. It replaces the period placeholder in guest messages and is rebuilt in
     * loadReservation unless a stored reservation has the deleted status.
     */
    String periodLabel = "";
    /**
     * Comma-separated ids of the linked guests, for example "12,15". "-1" means not yet read from
     * the row, and "" means no guests.
     */
    String userIdList = "-1";
    /**
     * Code of the selected service package. "?" means not yet read; saveReservation writes the
     * column only when it is no longer "?".
     */
    String serviceCode = "?";
    /**
     * Selected price entry id, -1 for none. It is set by updatePrice and saved as the price-list
     * link.
     */
    long priceListId = -1;
    /**
     * True once a date pick returns a different date. It forces rescheduling, resets the status to
     * unmatched on save, and drops the "**" marker.
     */
    boolean datesChanged = false;
    /**
     * True once either reminder popup reports a choice; saveReservation then reschedules even if
     * nothing else changed.
     */
    boolean remindersChanged = false;

    /**
     * Row id of the selected room or service, as looked up by ReservationQuery.getRoom. -1 makes
     * saveReservation open the service popup instead of saving.
     */
    long serviceRowId = -1;
    /**
     * Sum of the receipt line amounts from renderServices.
     */
    double baseTotal = 0;
    /**
     * Amount from the selected price entry, computed by updatePrice. baseTotal + extraTotal is
     * what updateTotals writes into the total field in AUTO mode.
     */
    double extraTotal = 0;
    /**
     * AUTO lets updateTotals overwrite the total field; MANUAL keeps a total the user typed.
     */
    int priceMode = PriceMode.AUTO;

    /**
     * Set right before code writes the total field, so that field's watcher treats the next change
     * as programmatic, clears the flag and leaves priceMode alone.
     */
    boolean suppressPriceWatch = false;

    /**
     * Created on the main thread with the activity; used to run view rebuilds after the current
     * callback returns.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Guest row last tapped. onRequestPermissionsResult clicks it again after a permission grant
     * and then clears it.
     */
    private LinearLayout pressedLayout = null;

    // Original values, set once in loadReservation() and compared at save time
    private Long origStart = null;
    private Long origEnd = null;
    private Integer origType = null;
    private Long origServiceRow = null;
    private Long origServant = null;

    /**
     * Receives the servant chosen in ServantPopups. obj holds the id as a Long, and a null obj
     * keeps the current servant.
     */
    Handler.Callback servantCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message inputMessage) {
            if(inputMessage.obj != null) {
                try {
                    // An exception from the cast or from selectServant is dropped, so the previous
                    // servant stays selected.
                    selectServant((long) inputMessage.obj);
                }catch (Exception e){
                    // continue;
                }
            }
            return true;
        }
    }; // end of servantCallback

    /**
     * Receives a first-reminder choice from ReminderOptions. arg1 is the option value stored as
     * statusOne, obj is the label to show, and a null obj means nothing was chosen.
     */
    Handler.Callback statusOneCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message inputMessage) {
            if(inputMessage.obj == null) return true;

            statusOne = inputMessage.arg1;
            // Marks the reminders as edited so saveReservation reschedules even when no date or
            // service changed.
            remindersChanged = true;
            ((TextView)findViewById(R.id.lbsts1)).setText( (String) inputMessage.obj);

            refreshStatusOne();
            return true;
        }
    }; // end of statusOneCallback

    /**
     * Same handling as statusOneCallback, for the second reminder and its label and icon.
     */
    Handler.Callback statusTwoCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message inputMessage) {
            if(inputMessage.obj == null) return true;

            statusTwo = inputMessage.arg1;
            remindersChanged = true;
            ((TextView)findViewById(R.id.lbsts2)).setText( (String) inputMessage.obj);

            refreshStatusTwo();
            return true;
        }
    }; // end of statusTwoCallback

    /**
     * Runs the action picked in a guest's popup: obj is the guest id and arg1 the id of the chosen
     * view or menu item. It returns false without acting when the guest row is missing; ids
     * matching no case do nothing.
     */
    Handler.Callback userActionCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message inputMessage) {
            final long userId = (long) inputMessage.obj;
            ContentValues contactRow = GuestStore.getGuest(userId, context, dbHelper);

            if (contactRow == null) return false;

            // Contact number of the guest, used by the call, text message and add-contact actions.
            String contactNo = contactRow.getAsString(context.getString(R.string.contact_no));
            switch (inputMessage.arg1){
                case R.id.action_net_notify:
                case R.id.action_net_notify_tagmenu:
                    // A trimmed number shorter than four characters counts as absent, so no call
                    // starts.
                    if( contactNo.trim().length() < 4 ) break;

                    NetworkUtils.callContact(context, contactNo);
                    break;

                // After confirmation, unlinks the guest from this reservation only; the guest
                // record stays in the guests table.
                case R.id.delete_btn:
                case R.id.set_delete_it_item:
                    // show confirmation and remove the link if confirmed
                    DialogHelper.showConfirmDialog(
                            findViewById(R.id.delete_btn),
                            "?",
                            "",
                            new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message confirmMessage) {
                                    // Only a confirmation from the dialog's OK button removes the
                                    // link.
                                    if (confirmMessage.arg1 != R.id.dia_okbtn) return false;

                                    // remove link
                                    ArrayList<Long> userIds = AppointmentRepository.parseIds(userIdList);
                                    // Long.valueOf selects the remove(Object) overload, because a
                                    // bare long would call remove(int index). The ids are then
                                    // joined with commas: "3,7,9" without 7 becomes "3,9", and an
                                    // empty list gives "".
                                    userIds.remove(Long.valueOf(userId));
                                    userIdList = "";
                                    for(Long uid: userIds){
                                        if(userIdList.length() == 0) userIdList = "" + uid;
                                        else userIdList += "," + uid;
                                    }
                                    // Posted to uiHandler so the rebuild runs after the dialog
                                    // callback returns. updateCountField(true) may then lower the
                                    // adult count to the new guest count.
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            selectedUserId = -1;
                                            customerInput.setText("");
                                            rebuildUserViews(userIdList);
                                            updateCountField(true);
                                        }
                                    });
                                    return false;
                                } // end of handleMessage
                            },
                            false
                    ); // end of show confirmation
                break;

                case R.id.set_update_it:
                case R.id.set_update_it_item:
                    // Opens the guest editor for this id; the result returns under
                    // REQUEST_EXTERNAL_USER in onActivityResult.
                    Intent editUserIntent = new Intent(getApplicationContext(), CreateUserActivity.class);
                    editUserIntent.putExtra("user_db_id", userId);
                    startActivityForResult( editUserIntent, getApplicationContext().getResources().getInteger(R.integer.REQUEST_EXTERNAL_USER) );
                break;

                case R.id.action_email:
                case R.id.action_email_tagmenu:
                case R.id.set_send_message:
                case R.id.set_send_message_tagmenu: {
                    // Builds the message from the msg_buffer template by plain text replacement of
                    // placeholder strings: period label, day count, room name, the guest name as
                    // returned for arguments 0 and 1, and business name. A placeholder missing
                    // from the template simply isn't replaced.
                    String print = settingsStore
                            .getParam(context.getString(R.string.msg_buffer))
                            .replace(
                                    getApplicationContext().getString(R.string.fld_service_period),
                                    periodLabel
                            ).replace(
                                    getApplicationContext().getString(R.string.fld_service_count),
                                    DateFormats.formatDayCount(getApplicationContext(), dayCount)
                            );

                    // service name
                    ContentValues serviceRow = ReservationQuery.getRoom(serviceRowId, context, dbHelper);
                    // The room placeholder is replaced only when the room row exists and has
                    // columns; otherwise its placeholder text stays in the message.
                    if( serviceRow != null && serviceRow.size() > 0){
                        print = print
                                .replace(
                                        getApplicationContext().getString(2131689799),
                                        serviceRow.getAsString(getApplicationContext().getString(2131689870))
                                );
                    }

                    print = print
                            .replace(
                                    context.getString(R.string.fld_last_name),
                                    GuestStore.getDisplayName(context, dbHelper, userId, 0)
                            )
                            .replace(
                                    context.getString(2131689798),
                                    GuestStore.getDisplayName(context, dbHelper, userId, 1)
                            )
                            .replace(
                                    context.getString(R.string.fld_business_name),
                                    settingsStore.getParam(context.getString(R.string.default_business_name))
                            );

                    // The message actions send the text as an SMS and the email actions send it by
                    // mail. Each stops when its contact value trims to under four characters.
                    if (inputMessage.arg1 == R.id.set_send_message || inputMessage.arg1 == R.id.set_send_message_tagmenu) {
                        if( contactNo.trim().length() < 4 ) break;

                        // send message
                        NetworkUtils.sendTextMessage(context, contactNo, print);
                        break;
                    }

                    if (inputMessage.arg1 == R.id.action_email || inputMessage.arg1 == R.id.action_email_tagmenu) {
                        String emailAddress = contactRow.getAsString( context.getString( R.string.guest_email ) );
                        if( emailAddress.trim().length() < 4 ) break;

                        // ACTION_SEND with the message/rfc822 type opens a chooser of mail apps,
                        // with recipient, subject and body passed as extras.
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.putExtra(
                                Intent.EXTRA_EMAIL,
                                new String[]{emailAddress}
                        );
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, " ... ?");
                        emailIntent.putExtra(Intent.EXTRA_TEXT, print);
                        emailIntent.setType("message/rfc822");

                        context.startActivity(Intent.createChooser(emailIntent, context.getResources().getString(R.string.title_activity_user_reports)));
                    }
                    break;
                }

                // Opens the timeline for this guest, passing the id in the pi extra.
                case R.id.action_todo:
                    Intent timelineIntent = new Intent( context, ActTimeLine.class );
                    timelineIntent.putExtra("pi", new Long( userId ) );
                    startActivityForResult(timelineIntent, 19492);
                break;

                case R.id.set_add_contact:
                case R.id.set_add_contact_menuitem:
                    final String givenName = "" + contactRow.getAsString( getString( R.string.fld_given_name ) );
                    // An empty given name leaves the contact name empty; otherwise it is the given
                    // name, a space and the last name.
                    final String contactName = givenName.isEmpty()? givenName:
                            givenName + " " + contactRow.getAsString( getString( R.string.fld_lastname ) );

                    ContactShareDialog.addContact(context, contactNo, contactName);
                break;

                default:
                break;
            } // end switch

            // Returns true for every action except a missing guest row.
            return true;
        }
    }; // user list on action Callback


    // service selection callback
    Handler.Callback serviceCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message inputMessage) {
            // Receives a service row id chosen in AppointmentPopups, opened from the service label
            // or from saving without a service. A null obj ignores the message.
            if(inputMessage.obj == null) return false;

            serviceRowId = (long) inputMessage.obj;
            refreshServiceLabel();

            // refreshDates frames the period with "**" when the stored status is deleted and the
            // dates are untouched. Only in that case is updateSaveButton skipped here.
            if( ((TextView)findViewById(R.id.dates_period)).getText().toString().contains("**")
                    && !datesChanged ) {
                // ignore modification warning
            }else{
                updateSaveButton();
            }

            // force detecting default
            priceListId = -1;
            // With priceListId at -1, updatePrice clears extraTotal and hides the price lines
            // until a new entry is picked.
            updatePrice(-1);
            return true;
        }
    }; // end of serviceCallback


    // delete confirmation callback
    Handler.Callback deleteCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message inputMessage) {
            // Only the dialog's OK button deletes.
            if (inputMessage.arg1 != R.id.dia_okbtn) return false;

            // Deletes only a stored reservation not already in the deleted status. Otherwise the
            // dialog closes and the screen stays open.
            if( appointmentId != -1 && status != getResources().getInteger( R.integer.RESERVATIONS_DELETED ) ){

                // The schedule call with 2 runs while the row still exists, before
                // ItemLoader.delete removes it.
                SyncScheduler.schedule(
                        appointmentId,
                        2,
                        context,
                        dbHelper
                );

                ItemLoader.delete(
                        appointmentId,
                        context,
                        dbHelper
                );

                // Refreshes dependent data after the removal, then reports RESULT_OK without
                // extras and closes the screen.
                new DataRefresher().refresh(getApplicationContext(), dbHelper);

                // result code
                AddReservationActivity.this.setResult(RESULT_OK);
                AddReservationActivity.this.finish();
            }
            return false;
        }
    }; // end of deleteCallback

    /**
     * Reads every guest row (no selection, grouping or order) into userNames as id to "given
     * last", with -1 as the map's default id, then rebuilds the suggestions. Always returns true.
     * An empty table leaves userNames empty, and setupUserSuggestions then changes nothing.
     */
    private boolean loadUsers(){
        String fromTable = getApplicationContext().getResources().getString(R.string.guests_table);
        String[] columns = new String[]{
                "_id",
                getApplicationContext().getResources().getString(R.string.fld_lastname),
                getApplicationContext().getResources().getString(R.string.fld_given_name)
        };
        String grp = null;
        String toLoad = null;
        String order = null;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query(fromTable, columns, toLoad,null,grp,null,order, null);

        // Cleared first so guests removed since the last load drop out of the map.
        userNames.clear();
        userNames.setDefaultId(-1L);

        if(cursor != null && cursor.moveToFirst()){
            Long nameId = new Long(0);
            do{
                nameId = cursor.getLong(cursor.getColumnIndex("_id"));

                userNames.put(
                        nameId,
                        cursor.getString(cursor.getColumnIndex(
                                getApplicationContext().getResources().getString(R.string.fld_given_name)
                        )) + " " + cursor.getString(cursor.getColumnIndex(
                                getApplicationContext().getResources().getString(R.string.fld_lastname)
                        ))
                );
            }while(cursor.moveToNext());
        }

        if(cursor != null) cursor.close();

        setupUserSuggestions();

        return true;
    }

    /**
     * Fills the screen from the reservation row whose _id equals appointmentId. Each field is
     * taken from the row only while it still holds its unset marker, so this runs on every onStart
     * without undoing edits or picker results. For a new reservation (-1) no row matches and only
     * defaults are set. It ends by refreshing the balance, the service label and the dates.
     */
    private void loadReservation() {
        String fromTable = tableName;

        // Projection of 25 columns. Values are read by column name below, so the array order only
        // lists them.
        String[] columns = new String[25];
        Resources resources = getApplicationContext().getResources();
        columns[0] = resources.getString(R.string.fld_year);
        columns[1] = resources.getString(R.string.fld_month);
        columns[2] = resources.getString(R.string.fld_day);
        columns[3] = resources.getString(R.string.fld_days);
        columns[4] = resources.getString(2131689880);
        columns[5] = resources.getString(R.string.fld_app_notes);
        columns[6] = resources.getString(R.string.fld_app_status);
        columns[7] = resources.getString(R.string.fld_ServiceListId);
        columns[8] = getResources().getString(2131689862);
        columns[9] = getResources().getString(R.string.fld_reminderId1);
        columns[10] = getResources().getString(R.string.fld_reminderId2);
        columns[11] = getResources().getString(R.string.fld_srv_range);
        columns[12] = getResources().getString(R.string.fld_app_name);
        columns[13] = getResources().getString(R.string.fld_app_users);
        columns[14] = getResources().getString(R.string.fld_servantid);
        columns[15] = getResources().getString(R.string.fld_app_price);
        columns[16] = getResources().getString(R.string.fld_app_total);
        columns[17] = getResources().getString(R.string.fld_card_payed);
        columns[18] = getResources().getString(R.string.fld_app_payed);
        columns[19] = getResources().getString(R.string.fld_extracharge);
        columns[20] = getResources().getString(R.string.fld_service_code);
        columns[21] = getResources().getString(R.string.fld_price_list_id);
        columns[22] = getResources().getString(R.string.fld_pricemode);
        columns[23] = getResources().getString(R.string.fld_adr_count);
        columns[24] = getResources().getString(R.string.fld_chd_count);

        String grp = null;
        String toLoad = "" + "_id" + " = ?";
        String[] loadParams = {
                "" + appointmentId
        };

        String order = null;
        String having = null;

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(fromTable, columns, toLoad,loadParams,grp,having,order, null);

        // moveToFirst is false when no row has this id, which sends a new reservation to the else
        // branch.
        if(cursor != null && cursor.moveToFirst()){
            // startDate is still null only on the first load of a stored reservation. The day
            // comes from the year, month and day columns, and the time is fixed at 00:00:01, as in
            // onCreate.
            if( startDate == null ) {
                startDate = Calendar.getInstance();
                startDate.set(Calendar.SECOND, 1);
                startDate.set(Calendar.MINUTE, 0);
                startDate.set(Calendar.HOUR_OF_DAY, 0);

                startDate.set (
                        Calendar.YEAR, cursor.getInt(
                                cursor.getColumnIndex(resources.getString(R.string.fld_year))
                        )
                );

                startDate.set(
                        Calendar.MONTH, cursor.getInt(
                                cursor.getColumnIndex(resources.getString(R.string.fld_month))
                        )
                );

                startDate.set(
                        Calendar.DAY_OF_MONTH, cursor.getInt(
                                cursor.getColumnIndex(resources.getString(R.string.fld_day))
                        )
                );
                // Store original start before user edits
                if (origStart == null) origStart = new Long(startDate.getTimeInMillis());
            }
            // The end is rebuilt from startDate and dayCount on every load. Example with start on
            // day 10 and dayCount 3: dayEndMode false gives day 13 at 00:00:01, and true gives day
            // 12 at 23:00:01.
            if( endDate == null ) endDate = Calendar.getInstance();

            // Read only once; after a date pick, dayCount keeps the picked length.
            if( dayCount == -1 )
                dayCount = cursor.getInt(
                        cursor.getColumnIndex(getResources().getString(R.string.fld_days))
                );

            endDate.set(Calendar.YEAR, startDate.get(Calendar.YEAR));
            endDate.set(Calendar.MONTH, startDate.get(Calendar.MONTH));
            endDate.set(Calendar.DAY_OF_MONTH, startDate.get(Calendar.DAY_OF_MONTH));
            endDate.set(Calendar.SECOND, 1);
            endDate.set(Calendar.MINUTE, 0);

            if (dayEndMode == false) {
                endDate.set(Calendar.HOUR_OF_DAY, 0);
                endDate.add(Calendar.DAY_OF_MONTH, dayCount);
            } else {
                endDate.set(Calendar.HOUR_OF_DAY, 23);
                endDate.add(Calendar.DAY_OF_MONTH, (dayCount - 1));
            }
            // Store original end before user edits
            if (origEnd == null) origEnd = new Long(endDate.getTimeInMillis());

            // A servant chosen on screen stays. Otherwise the stored servant is used, and a stored
            // -1 falls back to the default servant.
            if ( servantId == -1
                    && (servantId = cursor.getLong(cursor.getColumnIndex(resources.getString(R.string.fld_servantid))) ) == -1 ){
                servantId = ServiceDefaults.getDefaultServantId(context);
            }

            // Paints the servant button. An id with no servant row leaves both the button and
            // servantId untouched.
            selectServant(servantId);
            // Store original servant before user edits
            if (origServant == null) origServant = new Long(servantId);

            if( serviceCode.equals("?") ) serviceCode = cursor.getString(cursor.getColumnIndex( getResources().getString(R.string.fld_service_code) ));
            // The price entry is read with its room: after a room change, -1 stays "no entry".
            if( priceListId == -1 && serviceRowId == -1 ) priceListId = cursor.getLong(cursor.getColumnIndex( getResources().getString(R.string.fld_price_list_id) ));

            // The title comes from the row only while the title field is empty.
            if( ((EditText) findViewById(R.id.toTitle)).getText().toString().trim().length() == 0){
                // if there is no current data
                ((EditText)findViewById(R.id.toTitle)).setText(cursor.getString(cursor.getColumnIndex(resources.getString(R.string.fld_app_name))));
            }

            // -2 means the first reminder hasn't been read yet; a value already set by the popup
            // is kept.
            if( statusOne == -2 ){
                statusOne = cursor.getInt(cursor.getColumnIndex(getResources().getString(R.string.fld_reminderId1)));
                ((TextView)findViewById(R.id.lbsts1)).setText( ReminderOptions.reminderLabel(context, statusOne) );
                refreshStatusOne();
            }

            if( statusTwo == -2 ){
                statusTwo = cursor.getInt(cursor.getColumnIndex(getResources().getString(R.string.fld_reminderId2)));
                ((TextView)findViewById(R.id.lbsts2)).setText( ReminderOptions.reminderLabel(context, statusTwo) );
                refreshStatusTwo();
            }

            // Stored notes, written into the description field below only when that field is
            // empty.
            String notes = cursor.getString(cursor.getColumnIndex(resources.getString(R.string.fld_app_notes)));

            // Store the saved service row before user edits, also when the intent passed a
            // service id.
            if (origServiceRow == null) origServiceRow = cursor.getLong(cursor.getColumnIndex(resources.getString(R.string.fld_ServiceListId)));
            // A service passed in the srvc_id extra, or picked on screen, wins over the stored
            // one.
            if( serviceRowId == -1 ) {
                serviceRowId = cursor.getLong(cursor.getColumnIndex(resources.getString(R.string.fld_ServiceListId)));
            }

            // notes area
            if( notesInput.getText().toString().trim().length() == 0 ){
                // if there is no current data
                notesInput.setText(notes);
            }

            // status
            if(status == -1){
                // Read once. origType keeps this stored value for the change check in
                // saveReservation.
                status = cursor.getInt(cursor.getColumnIndex(resources.getString(R.string.fld_app_status)));
                // Store original status before user edits
                if (origType == null) origType = new Integer(status);
            }

            ContentValues serviceRow = ReservationQuery.getRoom(serviceRowId, context, dbHelper);
            if (serviceRow != null)
                ((TextView) findViewById(R.id.dates_period)).setText(
                        serviceRow.getAsString(context.getString(R.string.fld_srv_name)) + " / " + periodLabel
                );
            else
                ((TextView) findViewById(R.id.dates_period)).setText(periodLabel);


            // The reservNotes field holds the fld_srv_range column and is filled only when empty.
            if ( ((EditText)findViewById(R.id.reservNotes)).getText().toString().trim().length() == 0 ){
                ((EditText)findViewById(R.id.reservNotes)).setText(
                        cursor.getString( cursor.getColumnIndex(getResources().getString(R.string.fld_srv_range)) )
                );
            }


            // priceMode is reread from the row on every load. With a currency setting of "EUR,
            // euro" the default word is "EUR": a stored label "EUR" keeps the stored mode, while a
            // stored "USD" forces MANUAL.
            priceMode = cursor.getInt( cursor.getColumnIndex( getResources().getString(R.string.fld_pricemode) ) );
            String price = cursor.getString( cursor.getColumnIndex(getResources().getString(R.string.fld_app_price)) );

            // An empty stored label falls back to the default word. Either way setPriceLabel
            // also refreshes the totals.
            if ( price.isEmpty() )
                setPriceLabel(
                        defaultPriceLabel()
                );
            else{
                if( !price.trim().equals(defaultPriceLabel().trim()) ) priceMode = PriceMode.MANUAL;
                setPriceLabel( price ); // and update totals
            }

            // Stored total, the fld_card_payed and fld_app_payed amounts, and the extra charge.
            // fillPrices writes each one only into an empty field.
            fillPrices(
                    cursor.getDouble(cursor.getColumnIndex(getResources().getString(R.string.fld_app_total))),
                    cursor.getDouble(cursor.getColumnIndex(getResources().getString(R.string.fld_card_payed))),
                    cursor.getDouble(cursor.getColumnIndex(getResources().getString(R.string.fld_app_payed))),
                    cursor.getDouble(cursor.getColumnIndex(getResources().getString(R.string.fld_extracharge)))
            );

            // userIdList "-1" means the guest links haven't been read yet. The adult and child
            // counts are read only then, with a stored 0 shown as an empty field.
            if( userIdList.equals("-1") ){
                userIdList = cursor.getString(
                        cursor.getColumnIndex(getResources().getString(R.string.fld_app_users))
                );

                int adultsCount = cursor.getInt(
                        cursor.getColumnIndex(getResources().getString(R.string.fld_adr_count))
                );
                if( adultsCount == 0 ) ((EditText) findViewById(R.id.adultsCount)).setText("");
                else ((EditText) findViewById(R.id.adultsCount)).setText(
                        "" + cursor.getInt(cursor.getColumnIndex(getResources().getString(R.string.fld_adr_count)))
                );

                int childrenCount = cursor.getInt(
                        cursor.getColumnIndex(getResources().getString(R.string.fld_chd_count))
                );
                if( childrenCount == 0 ) ((EditText) findViewById(R.id.childrenCount)).setText( "" );
                else ((EditText) findViewById(R.id.childrenCount)).setText(
                        "" + cursor.getInt(cursor.getColumnIndex(getResources().getString(R.string.fld_chd_count)))
                );

            }

            // Draws the guest rows for the current list, whether just loaded or already edited.
            rebuildUserViews(userIdList);

        }else{
            // if no record: a new reservation starts with no linked users
            if( userIdList.equals("-1") ) userIdList = "";
            // No row: the price label falls back to the default word, and fillPrices puts zeros
            // into the empty amount fields.
            setPriceLabel( defaultPriceLabel() );
            fillPrices( 0, 0, 0, 0 );
        }

        // Rebuild the period label unless an existing reservation has the RESERVATIONS_DELETED status
        if( appointmentId == -1 || status != getResources().getInteger(R.integer.RESERVATIONS_DELETED) ){
            // An unread service code becomes empty, and the period label is rebuilt from the start
            // date. A stored reservation in the deleted status skips this block.
            if( serviceCode.equals("?") ) serviceCode = "";
            periodLabel = DateFormats.formatDate(context, startDate);
        }
        // Refreshes the cash balance, the service title and color, and the date views from the
        // fields set above.
        recalcBalance();
        refreshServiceLabel();
        refreshDates();

        if(cursor != null) cursor.close();
    } // load Reservation


    /**
     * Shows servant id on the servant button: a background from the servant's color, white text,
     * and the first-name and name columns joined as stored. When ColorMapper finds no row it
     * returns without change, so servantId is only ever set to an existing servant.
     */
    private void selectServant(long id){
        ContentValues srvRow = ColorMapper.getType(id, context, dbHelper);

        if( srvRow == null ) return;

        ((Button)context.findViewById(R.id.selectServinat)).setBackgroundResource(
                ColorMapper.getBackgroundResource(
                        context,
                        srvRow.getAsInteger(context.getString(R.string.fld_servant_color))
                )
        );

        ((Button) context.findViewById(R.id.selectServinat)).setTextColor(Color.WHITE);

        ((Button) context.findViewById(R.id.selectServinat)).setText(
                srvRow.getAsString(context.getString(R.string.fld_servant_first_name)) +
                        srvRow.getAsString(context.getString(R.string.fld_servant_name))
        );
        servantId = id;
    } // selectServant(id)


    /**
     * Writes both dates as day, abbreviated month and year in the default locale, plus the day
     * count. For the deleted status with unchanged dates, the period is framed by "**" in muted
     * theme colors, and serviceCallback checks for that marker. A date pick sets datesChanged,
     * which restores the normal colors.
     */
    private void refreshDates(){
        ((TextView)findViewById(R.id.firstDay)).setText(String.format(Locale.getDefault(), "%te %tb %tY", startDate, startDate, startDate));
        ((TextView)findViewById(R.id.lastDay)).setText(String.format(Locale.getDefault(), "%te %tb %tY", endDate, endDate, endDate));
        ((TextView)findViewById(R.id.days_label)).setText( DateFormats.formatDayCount(context, dayCount) );

        if( datesChanged == false && status == getResources().getInteger(R.integer.RESERVATIONS_DELETED) ) {
            ((TextView) findViewById(R.id.firstDay)).setTextColor(AppInfo.getThemeColor(context, R.attr.lineTopColor));
            ((TextView) findViewById(R.id.lastDay)).setTextColor(AppInfo.getThemeColor(context, R.attr.lineTopColor));
            ((TextView) findViewById(R.id.dates_period)).setTextColor(AppInfo.getThemeColor(context, R.attr.body_bg) );

            ((TextView) findViewById(R.id.dates_period)).setText(
                "** "
                + DateFormats.formatDay(getApplicationContext(), startDate) + " - " +
                DateFormats.formatDate(getApplicationContext(), startDate)
                + " **"
            );
        }else{
            ((TextView) findViewById(R.id.firstDay)).setTextColor(AppInfo.getThemeColor(context, R.attr.body_fg));
            ((TextView) findViewById(R.id.lastDay)).setTextColor(AppInfo.getThemeColor(context, R.attr.body_fg));
            ((TextView) findViewById(R.id.dates_period)).setTextColor(AppInfo.getThemeColor(context, R.attr.body_fg));

            ((TextView) findViewById(R.id.dates_period)).setText(
                DateFormats.formatDay(getApplicationContext(), startDate) + " - " +
                DateFormats.formatDate(getApplicationContext(), startDate)
            ); // end of set Text
        }
    } // refreshDates()

    /**
     * Sets the first reminder's icon for the current statusOne; callers set the label text
     * themselves.
     */
    private void refreshStatusOne(){
        ((ImageView)findViewById(R.id.imgSts1)).setImageResource(
                ReminderOptions.getIcon(context, statusOne)
        );
    } // end of refreshStatusOne()

    private void refreshStatusTwo(){
        ((ImageView)findViewById(R.id.imgSts2)).setImageResource(
                ReminderOptions.getIcon(context, statusTwo)
        );
    } // end of refreshStatusTwo()

    /**
     * Shows the selected room's name and color. A missing or empty row leaves the views as they
     * were, and a stored color of -1 shows the edge drawable instead of a fill.
     */
    private void refreshServiceLabel() {
        ContentValues serviceRow = ReservationQuery.getRoom(serviceRowId, context, dbHelper);
        if (serviceRow == null || serviceRow.size() == 0) return;

        ((TextView) findViewById(R.id.servTitle)).setText(
                serviceRow.getAsString(context.getString(R.string.fld_srv_name))
        );

        int color = serviceRow.getAsInteger(getString(R.string.fld_srv_color));
        if (color == -1) {
            findViewById(R.id.servColorPick).setBackgroundResource(R.drawable.color_pick_edge);
        } else {
            findViewById(R.id.servColorPick).setBackgroundColor(color);
        }

    }


    /**
     * Rebuilds the receipt list for serviceCode, dayCount and the guest counts, and sets baseTotal
     * to the sum of its amounts. Empty count fields count as 0.
     */
    private void renderServices(){
        EditText adultsCountField = findViewById(R.id.adultsCount);
        String input = adultsCountField.getText().toString();

        int adultsCount = ( input!= null && !input.isEmpty())? Integer.parseInt( input ): 0;

        EditText childrenCountField = findViewById(R.id.childrenCount);
        input = childrenCountField.getText().toString();

        int childrenCount = ( input!= null && !input.isEmpty())? Integer.parseInt( input ): 0;

        ReceiptBuilder builder = new ReceiptBuilder();

        ((LinearLayout) findViewById(R.id.showservice_list)).removeAllViews();

        // Reset before summing, so each call replaces the previous base total instead of adding to
        // it.
        baseTotal = 0;
        ArrayList<ValueRecord> table = builder.buildLines(
                context, dbHelper, serviceCode, dayCount, adultsCount, childrenCount
        );
        for(ValueRecord row: table) {
            // Rows with this marker name are captions: they show the total caption plus their
            // label and add no amount.
            if (row.getName().equals("S00R00U00N")) {
                TextView infoLabel = new TextView(context);
                AppInfo.applyTextAppearance(context, infoLabel, R.style.Recipe);
                infoLabel.setTextColor(AppInfo.getThemeColor(context, 2130969094));
                infoLabel.setSingleLine();
                infoLabel.setPadding(
                        context.getResources().getDimensionPixelSize(R.dimen.padding_small) * 2,
                        context.getResources().getDimensionPixelSize(R.dimen.padding_small) / 2,
                        context.getResources().getDimensionPixelSize(R.dimen.padding_small),
                        context.getResources().getDimensionPixelSize(R.dimen.padding_small) / 2
                );
                infoLabel.setText(getString(R.string.s_total_with_space) + "  " + row.getLabel());
                ((LinearLayout) findViewById(R.id.showservice_list)).addView(infoLabel);
                continue;
            }

            // Every other row adds its amount and shows its name and label as two stacked views.
            baseTotal += row.getAmount();

            TextView unitBox = new TextView(context);
            AppInfo.applyTextAppearance(context, unitBox, R.style.Recipe);
            unitBox.setTextColor(AppInfo.getThemeColor(context, R.attr.body_fg));
            unitBox.setSingleLine();
            unitBox.setPadding(
                    context.getResources().getDimensionPixelSize(R.dimen.padding_small) * 2,
                    context.getResources().getDimensionPixelSize(R.dimen.padding_small) / 2,
                    context.getResources().getDimensionPixelSize(R.dimen.padding_small),
                    context.getResources().getDimensionPixelSize(R.dimen.padding_small) / 2
            );

            unitBox.setText( row.getName() );

            TextView costBox = new TextView(context);
            AppInfo.applyTextAppearance(context, costBox, R.style.Recipe);
            costBox.setTextColor(AppInfo.getThemeColor(context, R.attr.body_fg));
            costBox.setPadding(
                    context.getResources().getDimensionPixelSize(R.dimen.padding_small) * 4,
                    context.getResources().getDimensionPixelSize(R.dimen.padding_small) / 2,
                    context.getResources().getDimensionPixelSize(R.dimen.padding_small),
                    context.getResources().getDimensionPixelSize(R.dimen.padding_small) / 2
            );
            costBox.setText( row.getLabel() );

            ((LinearLayout) findViewById(R.id.showservice_list)).addView(unitBox);
            ((LinearLayout) findViewById(R.id.showservice_list)).addView(costBox);

        } // end of for

        // An empty label makes updateTotals read the label from the price button, so the total
        // field follows the new baseTotal.
        updateTotals("");
    } // end of renderServices()

    /**
     * Selects price entry newPriceId and recomputes extraTotal from it, the room discount,
     * dayCount and the guest counts, then shows the breakdown and refreshes the totals.
     * priceListId is set first, so passing -1 clears the entry.
     */
    private void updatePrice(long newPriceId){
        priceListId = newPriceId;
        String symbol = SettingsStore.getParamValue(context,context.getString(R.string.default_currency)).trim();
        // Keeps the first word of the currency setting with a leading space: "EUR, euro" becomes "
        // EUR".
        symbol = " " + symbol.split("[,\\ ]")[0];// first word as short currency

        ContentValues priceRow = NoteFormatter.getById(newPriceId, context, dbHelper);
        // No entry: extraTotal drops to 0, the totals refresh, and both price lines hide.
        if( priceListId == -1 || priceRow == null || priceRow.size() == 0 ) {
            // no price entry: its amount leaves the totals
            extraTotal = 0;
            updateTotals("");
            ((TextView) context.findViewById(R.id.srv_mode)).setText("");
            ((TextView) context.findViewById(R.id.srv_mode)).setVisibility(View.GONE);

            ((TextView) context.findViewById(R.id.srv_price)).setText("");
            ((TextView) context.findViewById(R.id.srv_price)).setVisibility(View.GONE);
            return;
        }

        // getting the service discount...
        ContentValues serviceRow = ReservationQuery.getRoom(serviceRowId, context, dbHelper);
        // Without a room row, the price lines hide while extraTotal and the totals keep their
        // previous values.
        if (serviceRow == null || serviceRow.size() == 0) {
            ((TextView) context.findViewById(R.id.srv_mode)).setText("");
            ((TextView) context.findViewById(R.id.srv_mode)).setVisibility(View.GONE);

            ((TextView) context.findViewById(R.id.srv_price)).setText("");
            ((TextView) context.findViewById(R.id.srv_price)).setVisibility(View.GONE);
            return;
        }

        // The room's discount percent applies only to the child price computed below. Example: 40
        // with a discount of 25 gives 0.75 × 40 = 30.
        int discount = serviceRow.getAsInteger( getString( R.string.fld_srv_adrdisc ) );

        String priceName = priceRow.getAsString( context.getString( R.string.fld_price_name ) );
        double price = priceRow.getAsDouble( context.getString( R.string.fld_price_amount ) );

        // mainPrice keeps the undiscounted amount for the per-day and adult parts.
        double mainPrice = price;
        // discounted price
        price = ( (100.0 - discount) / 100.0 ) * price;

        EditText adultsCountField = findViewById(R.id.adultsCount);
        String input = adultsCountField.getText().toString();

        int adultsCount = ( input!= null && !input.isEmpty() )? Integer.parseInt( input ): 0;

        EditText childrenCountField = findViewById(R.id.childrenCount);
        input = childrenCountField.getText().toString();

        int childrenCount = ( input!= null && !input.isEmpty() )? Integer.parseInt( input ): 0;


        // Starts the caption, e.g. "( 3 days" or "( 1 day", using the singular string only for
        // exactly one day.
        String period = dayCount == 1? ( "( "+dayCount + " " + getString(R.string.alone_cap_day_count) ):( "( "+dayCount + " " + getString(R.string.alone_cap_days_count) );
        String all = "";
        extraTotal = 0;
        // Type -9997 charges the full amount per day. Type -9996 charges per day and per guest,
        // adults at the full amount and children at the discounted one. Other types add nothing
        // but still show the caption.
        switch(priceRow.getAsInteger(getString(R.string.fld_price_type))){
            case -9997:
                // Amounts print with two decimals only when fractional: 40.0 prints "40" and 12.5
                // prints "12.50".
                all = String.format(mainPrice % 1 != 0 ? "%.2f" :"%.0f", mainPrice ) + symbol + " * " + ( dayCount );

                extraTotal = mainPrice * (dayCount );
            break;

            case -9996:
                // Example for -9996 with amount 40, discount 25, 3 days, 2 adults and 1 child: 40
                // × 3 × 2 = 240 plus 30 × 3 × 1 = 90, so extraTotal is 330. A zero count leaves
                // its part out of both text and sum.
                if( adultsCount > 0 ){
                    period += " / " + ( adultsCount ) + " " + getString(R.string.s_guests).replace(":", "").toLowerCase();

                    all += String.format( mainPrice % 1 != 0 ? "%.2f" :"%.0f", mainPrice ) + symbol + " * " + ( dayCount ) + " * " + ( adultsCount ) ;
                    extraTotal = mainPrice * ( dayCount ) * ( adultsCount );
                }

                if( childrenCount > 0 ) {
                    period += " / " + ( childrenCount ) + " " + getString(R.string.s_childrens).replace(":","").toLowerCase();
                    if( !all.isEmpty() ) all += " + ";

                    all += String.format( price % 1 != 0 ? "%.2f" :"%.0f", price ) + symbol + " * " + ( dayCount ) + " * " + ( childrenCount ) ;
                    extraTotal += ( price ) * ( dayCount ) * ( childrenCount );
                }
            break;

            default:
            break;
        } // end of switch on type

        // Closes the caption with the quoted price name; the formula goes on the second line.
        period += " / \"" + priceName + "\" )";
        ((TextView)context.findViewById(R.id.srv_mode)).setText( period + "\n" +  all );

        String format = extraTotal % 1 != 0 ? "%.2f" :"%.0f";
        ((TextView) context.findViewById(R.id.srv_price)).setText(
                getString( R.string.s_total_with_space ) + " " + String.format( format, extraTotal ) + " " + symbol
        );

        ((TextView) context.findViewById(R.id.srv_price)).setTextColor(AppInfo.getThemeColor(context, 2130969094));
        ((TextView) context.findViewById(R.id.srv_mode)).setVisibility(View.VISIBLE);
        ((TextView) context.findViewById(R.id.srv_price)).setVisibility(View.VISIBLE);

        // An empty label makes updateTotals use the price button's text.
        updateTotals("");
    } // end of updatePrice(newPriceId)

    /**
     * Puts the price label on the price button and three captions, then refreshes the totals with
     * it. updateTotals treats a label equal to the currency word as automatic pricing.
     */
    private void setPriceLabel( String priceLabel ){
        ((Button)findViewById(R.id.srv_select)).setText(priceLabel);
        ((TextView)findViewById(R.id.caption_total)).setText(priceLabel);
        ((TextView)findViewById(R.id.caption_price)).setText(priceLabel);
        ((TextView)findViewById(R.id.caption_prepaid)).setText(priceLabel);

        updateTotals(priceLabel);
    } // end of setPriceLabel(String priceLabel)

    /**
     * Shows the prepaid share of the total and the remaining cash, where cash = total − prepayment
     * − the cardEditTxt amount and commas count as decimal points. Example: total 200, prepaid 50,
     * card 30 gives "25%" and "120". An empty or unparsable total or card field throws inside the
     * try, and the previous texts stay.
     */
    private void recalcBalance(){
        EditText field = findViewById(R.id.cardEditTxt);
        if (field.getText().toString() == null){
            return;
        }

        try {
            double prepayment;
            double percentage;
            String pattern;
            double total = Double.parseDouble(((EditText) findViewById(R.id.totalPricEditTxt)).getText().toString().replace(",", "."));

            if( ((EditText)findViewById(R.id.payedEditTxt)).getText().toString() != null
                    && !((EditText)findViewById(R.id.payedEditTxt)).getText().toString().isEmpty() ) {
                prepayment = Double.parseDouble(((EditText) findViewById(R.id.payedEditTxt)).getText().toString().replace(",", "."));
                // The share is capped, so a prepayment above the total, or any prepayment with a
                // zero total, shows 100%.
                percentage = (prepayment * 100) / total;
                if (percentage > 100) percentage = 100;

                pattern = percentage % 1 != 0 ? "%.1f" : "%.0f";

                ((TextView) findViewById(R.id.payPercentage)).setText(String.format(pattern, percentage) + "%");

            }else{
                ((TextView) findViewById(R.id.payPercentage)).setText("");
                // An empty prepayment field clears the percentage and counts as 0.
                prepayment = 0;
            }

            field = findViewById(R.id.cardEditTxt);
            total = total - prepayment  - Double.parseDouble(field.getText().toString().replace(",","."));

            // Two decimals only for a fractional balance; a negative balance is shown as it is.
            pattern = total  % 1 != 0? "%.2f":"%.0f";
            ((TextView)findViewById(R.id.cashTxt)).setText(
                    String.format( pattern, total)
            );
        }catch(Exception e){
            // empty text!
        }
    } // recalcBalance()

    /**
     * Decides who owns the total field and refreshes the subtotal lines. A price label other than
     * the currency word shows the add-price button and leaves the total alone. When the label
     * matches, AUTO writes baseTotal + extraTotal into the field, while MANUAL keeps the typed
     * total.
     */
    private void updateTotals(String priceLabel){
        String currency = SettingsStore.getParamValue(context,context.getString(R.string.default_currency));
        // Uses the part before the first comma or space after trimming.
        currency = currency.trim().split("[,\\ ]")[0];// first word as short currency

        // A non-empty argument is used as it is; otherwise the label is read from the price
        // button.
        if (priceLabel != null && !priceLabel.isEmpty()) ;
        else if (((Button) findViewById(R.id.srv_select)).getText().toString() != null)
            priceLabel = ((Button) findViewById(R.id.srv_select)).getText().toString();

        if (!priceLabel.trim().equals(currency.trim())) {
            (findViewById(R.id.addPriceBtn)).setVisibility(View.VISIBLE);
        } else {
            if( this.priceMode == PriceMode.AUTO ){

                String format = (baseTotal + extraTotal)  % 1 != 0? "%.2f" :"%.0f";

                // Set right before setText so the total field's watcher consumes the flag instead
                // of switching to MANUAL. Example: base 120 and extra 330 write "450".
                suppressPriceWatch = true;
                ((EditText) findViewById(R.id.totalPricEditTxt)).setText(
                        String.format(format, baseTotal + extraTotal )
                );
                (findViewById(R.id.addPriceBtn)).setVisibility(View.GONE);
            }else {
                (findViewById(R.id.addPriceBtn)).setVisibility(View.VISIBLE);
            }
        }

        // total
        if ( (extraTotal + baseTotal) == 0) {
            (findViewById(R.id.subt_container)).setVisibility(View.GONE);
        }else{
            // Subtotal lines show base, price entry and their sum with the currency word; the
            // block hides when the sum is 0.
            String format = baseTotal  % 1 != 0? "%.2f" :"%.0f";
            ((TextView) findViewById(R.id.subt_total)).setText(
                    String.format(format, baseTotal)
            );

            format = extraTotal  % 1 != 0? "%.2f" :"%.0f";
            ((TextView) findViewById(R.id.subt_price)).setText(
                    String.format(format, extraTotal)
            );

            format = (baseTotal + extraTotal) % 1 == 0? "%.0f":"%.2f";

            ((TextView) findViewById(R.id.subt_subtotal)).setText(
                    String.format(format, (baseTotal + extraTotal)) + "  " + currency
            );

            (findViewById(R.id.subt_container)).setVisibility(View.VISIBLE);
        }

    } // end update totals(priceLabel)

    /**
     * Keeps the adult count in step with the number of linked guests when no children are entered,
     * and only when the two differ by exactly one. Example with 3 guests: adults 2 becomes 3, and
     * with decreaseChanger true adults 4 also becomes 3. Any other gap, or a non-zero child count,
     * leaves the field.
     */
    private void updateCountField(boolean decreaseChanger){
        EditText field = findViewById(R.id.adultsCount);
        String fieldText = field.getText().toString();

        int adultsCount = (fieldText != null && !fieldText.isEmpty()) ? Integer.parseInt(fieldText) : 0;

        field = findViewById(R.id.childrenCount);
        fieldText = field.getText().toString();
        int childrenCount = (fieldText != null && !fieldText.isEmpty()) ? Integer.parseInt(fieldText) : 0;

        ArrayList<Long> userIdsList = AppointmentRepository.parseIds(userIdList);
        if( childrenCount == 0 ){
            if( decreaseChanger && userIdsList.size() == (adultsCount - 1) ){
                ((EditText) findViewById(R.id.adultsCount)).setText( "" + userIdsList.size() );
            }else if( userIdsList.size() == (adultsCount + 1) )
                ((EditText) findViewById(R.id.adultsCount)).setText( "" + userIdsList.size() );
        }
    } // end of updateCountField()

    /**
     * Clears the guest rows and draws one row per guest whose id is in personList, in the order
     * GuestStore.getAll returns the guests rather than the list order. Each row shows a marker in
     * the guest's servant color and the name; tapping it opens the guest popup wired to
     * userActionCallback.
     */
    private void rebuildUserViews(String personList){
        LinearLayout.LayoutParams params;
        LinearLayout.LayoutParams userParams;
        LinearLayout.LayoutParams personMarker;
        ContentValues servantRow;
        int colorId;

        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = 0;
        params.bottomMargin = 0;

        (( LinearLayout )findViewById(R.id.user_list)).removeAllViews();

        ArrayList<PersonRecord> listOfAllUsers = GuestStore.getAll(context, dbHelper);
        ArrayList<Long> linkedIds = AppointmentRepository.parseIds(personList);

        // A null guest list leaves the list cleared.
        if( listOfAllUsers == null ) return;

        for(PersonRecord item : listOfAllUsers){
            if(!linkedIds.contains(item.getId()) ) continue;

            userParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            userParams.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.padding) * 4;
            userParams.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.padding) * 2;

            LinearLayout userLayout = new LinearLayout(context);
            userLayout.setPadding(
                    getResources().getDimensionPixelSize(R.dimen.user_pane_pad),
                    getResources().getDimensionPixelSize(2131165334),
                    getResources().getDimensionPixelSize(R.dimen.user_pane_pad),
                    getResources().getDimensionPixelSize(2131165334)
            );

            userLayout.setLayoutParams(userParams);
            userLayout.setOrientation(LinearLayout.HORIZONTAL);
            userLayout.setBackgroundResource(R.drawable.person_item_background);
            userLayout.setClickable(true);
            // servant color marker
            View servantColorPoint = new View(context);

            servantRow = ColorMapper.getType(
                    item.getValues().getAsLong(context.getString(R.string.fld_servant_id)),
                    context,
                    dbHelper
            );

            if( servantRow != null )
                colorId = servantRow.getAsInteger(
                    context.getString(R.string.fld_servant_color)
                );
            else colorId = -1;

            // A guest whose servant has no row or a color of -1 gets no row at all, even when
            // linked.
            if( colorId == -1 )
                continue;
            else
                servantColorPoint.setBackgroundResource( ColorMapper.getBackgroundResource(context, colorId) );

            personMarker = new LinearLayout.LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.pastill_width),
                    getResources().getDimensionPixelSize(R.dimen.pastill_height)
            );
            // Top margin is 0.52 times a dimension value, truncated to whole pixels.
            personMarker.topMargin = (int) ( context.getResources()
                    .getDimensionPixelSize( 2131165364 ) * 0.52f );
            personMarker.bottomMargin = 0;

            servantColorPoint.setLayoutParams(personMarker);

            // The NameChip carries the guest id and is also handed to the popup as the name view.
            NameChip itemText = new NameChip( context, item.getId() );
            itemText.setSingleLine();
            itemText.setText(
                    "  " + item.getValues().getAsString( context.getString(R.string.fld_given_name) ) + " " +
                            item.getValues().getAsString( context.getString(R.string.fld_lastname) )
            );
            AppInfo.applyTextAppearance(context, itemText, R.style.Recipe);
            itemText.setTextColor(AppInfo.getThemeColor(context, R.attr.body_fg));
            itemText.setPadding(
                    0,
                    context.getResources().getDimensionPixelSize(R.dimen.padding),
                    0,
                    context.getResources().getDimensionPixelSize(R.dimen.padding)
            );

            userLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pressedLayout = ( LinearLayout )view;

                    // Contact actions are offered unless the netop setting is "N".
                    boolean contactsEnabled = !settingsValues.getAsString(context.getString(R.string.sub_settings_netop))
                            .trim().equals("N");

                    ReservationPopups.showReservationPopup(
                            context,
                            dbHelper,
                            item.getValues().getAsString( context.getString(R.string.fld_given_name) ) + " " +
                                    item.getValues().getAsString( context.getString(R.string.fld_lastname) ),
                            item.getValues().getAsString( context.getString(R.string.contact_no) ),
                            item.getId(), // userID
                            contactsEnabled,
                            userActionCallback,
                            itemText // user name text view
                    );
                }
            });
            // and here add it
            userLayout.addView( servantColorPoint );
            userLayout.addView( itemText );

            (( LinearLayout )findViewById(R.id.user_list)).addView(userLayout, userParams);

        }// end of for each user

        // the patch for -1 ids
        linkedIds = AppointmentRepository.parseIds(personList);
        for( int itemIndex = 0; itemIndex < linkedIds.size(); itemIndex++ ){
            if( linkedIds.get(itemIndex) == -1 ) linkedIds.remove(itemIndex);
        }

    } // end of rebuildUserViews(personList) ---------------------

    /**
     * Returns 1 when it opened a settings screen or a dialog and the caller must stop, and 0 when
     * reminders can be scheduled. The checks run in a fixed order: exact alarms, notification
     * permission, notifications enabled, autostart, then exact alarms again. Each return of 1
     * hides the progress bar.
     */
    private int ensurePermissions(){
        // No reminder is set, so there is nothing to check.
        if(statusOne == -1 && statusTwo == -1) {
            // no alarm to post
            return 0;
        }

        // On Android 12 and later exact alarms need the user's grant. This opens the system screen
        // for this package and stops the save.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ){
            AlarmManager alarmManager = (AlarmManager) context.getApplicationContext()
                    .getSystemService(Context.ALARM_SERVICE);

            if (!alarmManager.canScheduleExactAlarms()) {
                // ask for permission
                Intent grant_permission_intent = new Intent();
                grant_permission_intent.setAction(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                grant_permission_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                grant_permission_intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(grant_permission_intent, requestAlarmCode);
                findViewById(R.id.vpbar).setVisibility(View.GONE);
                return 1;
            } // end of check permissions
        }

        // if notifications are not allowed
        if( statusOne != -1 ){
            // Only the first reminder needs notification permission. On Android 13 and later, a
            // true result from PermissionChecker.requestPermission stops the save.
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && true == PermissionChecker.requestPermission(AddReservationActivity.this, uiHandler, 6) ){
                // show permission blocked
                try{
                    findViewById(R.id.vpbar).setVisibility(View.GONE);
                }catch(Exception e){

                }
                return 1;
            }

            // Notifications switched off for the app: opens the app's notification settings under
            // request code 9999.
            if( !NotificationManagerCompat.from(context).areNotificationsEnabled() ){
                // show permission blocked
                try{
                    findViewById(R.id.vpbar).setVisibility(View.GONE);
                }catch(Exception e){

                }
                Intent notification_intent = new Intent();
                notification_intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                notification_intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                startActivityForResult(notification_intent, 9999);
                return 1;
            }
        } // end of check permissions

        // check for autostart permissions
        AlarmChecker autostartChecker = new AlarmChecker();
        // A disallowed autostart shows a warning whose callback asks AlarmChecker for the
        // permission, and the save stops.
        if( autostartChecker.isAllowed( context ) == false ) {
            // show permission blocked
            AppInfo.showDialog(
                    context,
                    context.getString(R.string.autostart_warning),
                    null,
                    new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            // ask for autostart permission
                            autostartChecker.requestPermission(context);

                            return false;
                        } // end of handleMessage(msg)
                    }
            );

            try{
                findViewById(R.id.vpbar).setVisibility(View.GONE);
            }catch(Exception e){
                // continue
            }

            return 1;
        }// end of checking ...

        // Exact alarms are checked once more; this time the settings screen opens with
        // startActivity, without a result.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ){
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

            if(!alarmManager.canScheduleExactAlarms()){
                Intent allAlarms = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                try{
                    findViewById(R.id.vpbar).setVisibility(View.GONE);
                }catch(Exception e){
                    // continue
                }

                context.startActivity(allAlarms);
                return 1;
            }
        }

        return 0;
    } // end resolve permissions()

    /**
     * Returns true, and disables and dims the save button, when ItemLoader.hasConflict reports a
     * clash for this room over startDate to endDate, with appointmentId passed as the reservation
     * being edited. Otherwise it re-enables the button and returns false. saveReservation uses the
     * result to stop before writing.
     */
    private boolean updateSaveButton(){
        if ( ItemLoader.hasConflict(
                context,
                dbHelper,
                appointmentId,
                startDate.getTimeInMillis(),
                endDate.getTimeInMillis(),
                serviceRowId
        ) == true ) {
            ((ImageButton) findViewById(R.id.reserv_add)).setEnabled(false);
            ((ImageButton) findViewById(R.id.reserv_add)).setAlpha(0.7f);
            return true;
        }

        ((ImageButton) findViewById(R.id.reserv_add)).setEnabled(true);
        ((ImageButton) findViewById(R.id.reserv_add)).setAlpha(1f);

        return false;
    } // end of updateSaveButton()

    /**
     * Returns the first non-empty word of the currency setting split at commas and spaces, else
     * the servant_default_name string. Example: " ,EUR euro" splits into "", "", "EUR", "euro" and
     * gives "EUR".
     */
    private String defaultPriceLabel(){
        String defaultName = context.getString(R.string.servant_default_name);
        String currencyName = SettingsStore.getParamValue(context,context.getString(R.string.default_currency));

        if( currencyName != null && !currencyName.isEmpty() ) {
            for (String part : currencyName.split("[,\\ ]")) if (!part.isEmpty()) return part;
        }

        return defaultName;
    }

    /**
     * Builds the guest-name suggestions from userNames and does nothing when no guest exists. A
     * tapped suggestion links each guest whose trimmed name equals its text, then a posted task
     * clears the field, redraws the guest rows and closes the keyboard.
     */
    private void setupUserSuggestions(){
        if( !userNames.isEmpty() ){
            suggestNames = new String[ userNames.size() ];
            int index = 0;
            // Trimmed so the texts match the trimmed values compared in the click listener.
            for(String name: userNames.values() ) suggestNames[ index++ ] = name.trim();

            suggestAdapter = new IdNameAdapter(this, android.R.layout.simple_dropdown_item_1line, suggestNames, userNames);

            customerInput = findViewById( R.id.search_customer_field );

            suggestAdapter = new IdNameAdapter(this, android.R.layout.simple_dropdown_item_1line, suggestNames, userNames);
            customerInput.setAdapter(suggestAdapter);

            customerInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // if a suggestion was selected...
                    for (Map.Entry<Long, String> usrRow: userNames.entrySet()) {
                        // Every entry is checked, so when two guests share a name both are linked
                        // and selectedUserId ends on the last match.
                        if( suggestAdapter.getItem(position).equals( usrRow.getValue().trim() ) ){
                            selectedUserId = usrRow.getKey();
                            // An id already in the list isn't added twice, and the first id is
                            // written without a leading comma.
                            if( !AppointmentRepository.parseIds(userIdList).contains( selectedUserId ) ){
                                if(userIdList.length() == 0) userIdList = "" + selectedUserId;
                                else userIdList = userIdList + "," + selectedUserId;
                            }
                            // Posted so the field is cleared after the click handling ends;
                            // clearing it also resets selectedUserId through the watcher.
                            uiHandler.post( new Runnable() {
                                @Override
                                public void run() {
                                    selectedUserId = -1;
                                    customerInput.setText("");
                                    rebuildUserViews(userIdList);

                                    // close the keyboard
                                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(customerInput.getWindowToken(), 0);
                                    customerInput.clearFocus();
                                }
                            }); // end of UI thread
                        } // if user name ok
                    } // end of for on users
                } // end of onItemClick(..)
            });

            // The earlier watcher is removed first, so repeated loadUsers calls keep a single one
            // that clears selectedUserId on every edit.
            customerInput.removeTextChangedListener(suggestionsWatcher);
            customerInput.addTextChangedListener(suggestionsWatcher = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    selectedUserId = -1;
                }
                @Override
                public void afterTextChanged(Editable s) { }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            });
        } // when there are usernames
    } //end of setupUserSuggestions() -----------------------


    /**
     * Writes stored amounts into the total, prepaid, card and tip fields, each only when that
     * field is empty so typed values survive reloads, then refreshes the balance.
     */
    private void fillPrices(double price, double prepay, double cash, double tip){
        String format = price % 1 != 0 ? "%.2f" :"%.0f";

        if( ((EditText)findViewById(R.id.totalPricEditTxt)).getText().toString() == null ||
            ((EditText)findViewById(R.id.totalPricEditTxt)).getText().toString().isEmpty()) {
            // Flag set before the write so the total watcher doesn't switch priceMode to MANUAL.
            suppressPriceWatch = true;
            ((EditText)findViewById(R.id.totalPricEditTxt)).setText(
                String.format(format, price)
            );
        }

        if( prepay != 0
            && (((EditText)findViewById(R.id.payedEditTxt)).getText().toString() == null
                || ( ((EditText)findViewById(R.id.payedEditTxt)).getText().toString().isEmpty() ) )
        ) {
            format = prepay % 1 != 0 ? "%.2f" : "%.0f";
            ((EditText) findViewById(R.id.payedEditTxt)).setText(
                    String.format(format,prepay)
            );

            // Share of the total, e.g. a prepayment of 50 on a price of 200 shows "25%".
            double percentage = (100 * prepay) / price;

            format = percentage % 1 != 0? "%.1f":"%.0f";
            ((TextView) findViewById(R.id.payPercentage)).setText(
                    String.format(format, percentage) + "%"
            );
        }else if( ((EditText)findViewById(R.id.payedEditTxt)).getText().toString().isEmpty() ){
            ((EditText) findViewById(R.id.payedEditTxt)).setText("");
            ((TextView) findViewById(R.id.payPercentage)).setText("");
        }

        if( ( (EditText) findViewById(R.id.cardEditTxt)).getText().toString()  == null
            || (((EditText)findViewById(R.id.cardEditTxt)).getText().toString().isEmpty() ) ){
            format = cash  % 1 != 0? "%.2f":"%.0f";

            ((EditText) findViewById(R.id.cardEditTxt)).setText(
                    String.format(format,cash)
            );
        }

        if( ((EditText)findViewById(R.id.tip_payed)).getText().toString()  == null
                || (((EditText)findViewById(R.id.tip_payed)).getText().toString().isEmpty() ) ){
            format = tip  % 1 == 0? "%.0f":"%.2f";

            ((EditText) findViewById(R.id.tip_payed)).setText(
                    String.format(format,tip)
            );
        }

        recalcBalance();
    }// end of fill prices

    // save reservation
    public boolean saveReservation(View view) {
        // Handles both the save button (reserv_add) and the cancel button, told apart by the view
        // id. Saving checks service, servant, permissions and date conflicts in turn; a failed
        // check hides the progress bar and returns with the screen still open. Returns false only
        // when ensurePermissions stopped the save.
        String fieldText;
        EditText field;

        // Carries the new start date back to the caller when the dates changed.
        Intent resultIntent =  new Intent();

        // add  ---------------------------------------
        if( view.getId() == R.id.reserv_add ) {
            // No service yet: the service popup opens, and saving waits until the user presses
            // save again.
            if( serviceRowId == -1 ){
                AppointmentPopups.show(
                        context,
                        findViewById(R.id.reserv_add),
                        dbHelper,
                        serviceCallback
                );

                ((RelativeLayout) findViewById(R.id.vpbar)).setVisibility(View.GONE);
                return true;
            }

            // the servant must be available
            ContentValues servantRow = ColorMapper.getType(servantId, context, dbHelper);

            // The servant must exist and have its viewon flag set.
            if( servantRow == null || servantRow.getAsInteger(getString(R.string.fld_servant_viewon)) == 0 ){
                AppInfo.showMessage(context, getString(R.string.noServantOptionSet));
                ((RelativeLayout) findViewById(R.id.vpbar)).setVisibility(View.GONE);
                return true;
            }

            if ( statusOne != -1 || statusTwo != -1 ) {
                if ( 1 == ensurePermissions() ) return false;
            }

            // alarm permissions
            if( NetworkUtils.isEnabled(context) ){
                // The second reminder also needs ExactAlarmPermission.isGranted. When it is false
                // the request is posted and the save stops.
                if( statusTwo != -1 ){
                    if( !ExactAlarmPermission.isGranted( context ) ){
                        // send request immediately
                        uiHandler.post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        ExactAlarmPermission.request( context );
                                    }
                                }
                        );
                        ((RelativeLayout) findViewById(R.id.vpbar)).setVisibility(View.GONE);
                        return true;
                    } // end of permission request

                    // When ExactAlarmPermission.isConfigured is false, this opens the main
                    // package's ItemsListAct with the po flag and the current theme id, and the
                    // save stops.
                    if( !ExactAlarmPermission.isConfigured( context ) ){
                        Intent i = new Intent();
                        i.setClassName(context.getString(R.string.main_package), context.getString(R.string.main_package) + ".ItemsListAct");
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("po", true);
                        i.putExtra("thi", AppInfo.getThemeId(context));
                        context.startActivity(i);

                        ((RelativeLayout) findViewById(R.id.vpbar)).setVisibility(View.GONE);

                        return true;
                    }
                }
            } // end of checking permissions for alarm clock ...

            // A zero or negative length is stored as one day.
            if( dayCount <= 0 ) {
                dayCount = 1;
            }

            getApplicationContext().getResources().getString(R.string.reservations_table);
            ContentValues contentValues = new ContentValues();

            // The month is Calendar's zero-based value.
            if(datesChanged) {
                resultIntent.putExtra( "y", startDate.get(Calendar.YEAR));
                resultIntent.putExtra( "m", startDate.get(Calendar.MONTH));
                resultIntent.putExtra( "d", startDate.get(Calendar.DAY_OF_MONTH));
            }

            // Rechecked right before writing; a clash leaves the row unwritten and the screen
            // open.
            if( updateSaveButton() ){
                findViewById(R.id.vpbar).setVisibility(View.GONE);
                return true;
            }

            // The date is stored as separate year, zero-based month and day columns.
            contentValues.clear();
            contentValues.put(getResources().getString(R.string.fld_year),
                    startDate.get(Calendar.YEAR));
            contentValues.put(getResources().getString(R.string.fld_month),
                    startDate.get(Calendar.MONTH));
            contentValues.put(getResources().getString(R.string.fld_day),
                    startDate.get(Calendar.DAY_OF_MONTH));

            contentValues.put(getResources().getString(R.string.fld_ServiceListId), serviceRowId);
            contentValues.put(getResources().getString(R.string.fld_days),
                    dayCount
            );

            contentValues.put(
                    getResources().getString(R.string.fld_app_name),
                    ((EditText) findViewById(R.id.toTitle)).getText().toString().trim()
            );
            contentValues.put(
                    getResources().getString(R.string.fld_app_notes),
                    notesInput.getText().toString().trim()
            );

            contentValues.put(getResources().getString(R.string.fld_reminderId1), statusOne);
            contentValues.put(getResources().getString(R.string.fld_reminderId2), statusTwo);

            contentValues.put(
                    getResources().getString(R.string.fld_srv_range),
                    ( (EditText)findViewById(R.id.reservNotes) ).getText().toString().trim()
            );

            // Guest ids as the comma-separated string, "" when none are linked.
            contentValues.put( getResources().getString(R.string.fld_app_users), userIdList);
            contentValues.put( getResources().getString(R.string.fld_servantid), servantId);
            contentValues.put( getResources().getString(R.string.fld_pricemode), priceMode);

            // Each money field is parsed on its own: a comma counts as a decimal point ("12,50" is
            // 12.5), an empty field counts as 0, and a parse failure only drops that column from
            // the row.
            try{
                String price = ((Button)findViewById(R.id.srv_select)).getText().toString();

                if( price == null ) price = "";

                contentValues.put(
                        getResources().getString(R.string.fld_app_price),
                        price.trim()
                );
            }catch(Exception e){
                e.printStackTrace();
            }

            try{
                field = findViewById(R.id.totalPricEditTxt);
                fieldText =  field.getText().toString();

                if( fieldText == null || fieldText.isEmpty() ) fieldText = "0";

                contentValues.put( getResources().getString(R.string.fld_app_total),
                        Double.parseDouble(fieldText.replace("," , ".") )
                );
            }catch(Exception e){
                e.printStackTrace();
            }

            try{
                field = findViewById(R.id.payedEditTxt);
                fieldText =  field.getText().toString();

                if( fieldText == null || fieldText.isEmpty() ) fieldText = "0";

                contentValues.put( getResources().getString(R.string.fld_card_payed),
                        Double.parseDouble(fieldText.replace("," , "."))
                );
            }catch(Exception e){
                e.printStackTrace();
            }

            try{
                field = findViewById(R.id.cardEditTxt);
                fieldText =  field.getText().toString();

                if( fieldText == null || fieldText.isEmpty() ) fieldText = "0";

                contentValues.put( getResources().getString(R.string.fld_app_payed),
                        Double.parseDouble(fieldText.replace("," , "."))
                );
            }catch(Exception e){
                e.printStackTrace();
            }

            try{
                field = findViewById(R.id.tip_payed);
                fieldText =  field.getText().toString();

                if( fieldText == null || fieldText.isEmpty() ) fieldText = "0";
                contentValues.put( getResources().getString(R.string.fld_extracharge),
                        Double.parseDouble(fieldText.replace("," , "."))
                );
            }catch(Exception e){
                e.printStackTrace();
            }

            // The service code column is written only once the code has been read or set.
            if( !serviceCode.equals("?") )
                contentValues.put(getResources().getString(R.string.fld_service_code), serviceCode);

            // price table link
            contentValues.put( getResources().getString(R.string.fld_price_list_id), priceListId );

            // A date change resets the stored status to unmatched.
            if(datesChanged)
                contentValues.put( getResources().getString(R.string.fld_app_status), getResources().getInteger(R.integer.RESERVATIONS_UNMATCHED) );


            // Empty guest counts are stored as 0.
            String countInputText = ( (EditText) findViewById(R.id.adultsCount)).getText().toString();
            int adultsCount = (countInputText != null && !countInputText.isEmpty()) ? Integer.parseInt(countInputText) : 0;
            contentValues.put( getResources().getString(R.string.fld_adr_count), adultsCount );

            countInputText = ( (EditText) findViewById(R.id.childrenCount)).getText().toString();
            int childrenCount = (countInputText != null && !countInputText.isEmpty()) ? Integer.parseInt(countInputText) : 0;
            contentValues.put( getResources().getString(R.string.fld_chd_count), childrenCount );

            if( appointmentId != -1 ) {
                boolean isMultiService = false;
                try {
                    // Update-mode setting. Any exception while reading it leaves the flag false.
                    isMultiService = SettingsStore.getParamValue(context, getString(R.string.reservations_update_mode)).contains(getString(2131689799));
                }catch (Exception e){}

                // A date or reminder change always reschedules. A service change reschedules only when the
                // update-mode setting contains the marked string. A reservation in the deleted
                // status is never rescheduled.
                if( ((isMultiService && origServiceRow.longValue() != serviceRowId) || datesChanged || remindersChanged)
                        && status != getResources().getInteger(R.integer.RESERVATIONS_DELETED ) ) {
                    // Keep this order. The call with 2 runs before ItemLoader.update rewrites the
                    // row, and the call with 1 runs after it. Deletion in deleteCallback likewise
                    // calls with 2 before removing the row.
                    SyncScheduler.schedule(
                            appointmentId,
                            2,
                            context,
                            dbHelper
                    );
                }

                // Writes the collected columns over the stored row.
                ItemLoader.update(appointmentId, contentValues, context, dbHelper);

                // The same kind of test with the new-service setting decides the schedule call
                // with 1 after the write.
                boolean isServiceInCloud = false;
                try {
                    isServiceInCloud = SettingsStore.getParamValue(context, getString(R.string.reservations_newservice_mode)).contains(getString(2131689799));
                } catch (Exception ignored) {}

                if ( ((isServiceInCloud && origServiceRow.longValue() != serviceRowId) || datesChanged || remindersChanged)
                        && status != getResources().getInteger(R.integer.RESERVATIONS_DELETED) ) {
                    SyncScheduler.schedule(
                            appointmentId,
                            1,
                            context,
                            dbHelper
                    );
                }

            }else{
                // A new row always starts unmatched.
                contentValues.put(
                        getResources().getString(R.string.fld_app_status),
                        getResources().getInteger(R.integer.RESERVATIONS_UNMATCHED)
                );
                long newId = ItemLoader.insert(contentValues, context, dbHelper);

                // Marks the modified and finished change times and records the current time
                // through saveRemoteTime with 2, before scheduling the new row with 1.
                ChangeTracker.touchModified(context, dbHelper);
                ChangeTracker.touchFinished(context, dbHelper);

                new SyncState().saveRemoteTime(context, System.currentTimeMillis(), 2);

                SyncScheduler.schedule(
                        newId,
                        1,
                        context,
                        dbHelper
                );
            }

            // detect a change in the saved data
            if( origStart != null && origStart != startDate.getTimeInMillis()
                || origEnd != null && origEnd != endDate.getTimeInMillis()
                || origServiceRow != null && origServiceRow != serviceRowId
                || origServant != null && origServant != servantId
                || origType != null && origType != status
            ){
                // Reached when any original saved by loadReservation differs from the value now
                // saved. The comparisons unbox to values, and the null originals of a new
                // reservation skip each test.
                new SyncState().saveRemoteTime(context, System.currentTimeMillis(), 2);
            }

            // Refreshes dependent data, then returns RESULT_OK with the date extras and closes.
            new DataRefresher().refresh(getApplicationContext(), dbHelper);

            AddReservationActivity.this.setResult(RESULT_OK,resultIntent);
            AddReservationActivity.this.finish();
        } // end of add

        // Cancel returns -1 for both the reservation and user ids.
        if( view.getId() == R.id.cancel_btn ){
            resultIntent.putExtra("appointment_db_id", -1L);
            resultIntent.putExtra("user_id", -1L);
            AddReservationActivity.this.setResult(RESULT_CANCELED, resultIntent);
            AddReservationActivity.this.finish();
        }

        setResult(RESULT_OK);
        finish();

        return true;
    }// end of saveReservation(view)


    /**
     * Dispatches results by request code. Every result other than RESULT_OK is ignored, including
     * backing out of any picker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if( resultCode != RESULT_OK ) {
            return;
        }

        int newUserRequestCode = getApplicationContext().getResources().getInteger(R.integer.REQUEST_EXTERNAL_USER);
        getApplicationContext().getResources().getInteger(R.integer.REQUEST_EDIT_SERVANT);

        // if returned from new user
        if( requestCode == newUserRequestCode ){
            // Reloads guests first so a newly created name appears in the suggestions.
            loadUsers();

            selectedUserId = data.getLongExtra("user_db_id", -1L);

            // When the editor returned no id, the whole screen closes.
            if( selectedUserId == -1L ) {
                finish();
            } else {
                // Links the returned guest once. A posted task then clears the search field,
                // redraws the rows and may raise the adult count by one.
                if( !AppointmentRepository.parseIds(userIdList).contains( selectedUserId ) ){
                    if(userIdList.length() == 0) userIdList = "" + selectedUserId;
                    else userIdList = userIdList + "," + selectedUserId;
                }

                uiHandler.post( new Runnable() {
                    @Override
                    public void run() {
                        selectedUserId = -1;
                        customerInput.setText("");
                        rebuildUserViews(userIdList);
                        updateCountField(false);
                    }
                });
            }
        }

        // Guest-link picker: the iss extra holds a comma-separated id list, and a missing extra
        // keeps the current links.
        if ( requestCode == context.getResources().getInteger(R.integer.REQUEST_USER_LINK) ) {
            // if nothing selected ..
            if( !data.hasExtra("iss") ) return;
            if( !data.getStringExtra("iss").isEmpty() ) {
                ArrayList<Long> userIdsList = AppointmentRepository.parseIds( data.getStringExtra("iss") );

                for(int itemIndex = 0; itemIndex < userIdsList.size(); itemIndex++ ){
                    if( userIdsList.get(itemIndex) == -1L ) userIdsList.remove(itemIndex);
                }
            }

            // The returned list replaces the current links outright.
            userIdList = data.getStringExtra("iss");
            updateCountField(false);
        }

        // Date picker result. All six extras must be present, and a date equal to the f-prefixed
        // values means nothing changed.
        if ( requestCode == 13926 ) {
            if( !data.hasExtra("y") || !data.hasExtra("fy")
                    || !data.hasExtra("m") || !data.hasExtra("fm")
                    || !data.hasExtra("d") || !data.hasExtra("fd") )
                    return;

            // no change...
            if(
                data.getExtras().getInt("y") == data.getExtras().getInt("fy")
                && data.getExtras().getInt("m") == data.getExtras().getInt("fm")
                && data.getExtras().getInt("d") == data.getExtras().getInt("fd") )
                return;

            // svi names the date view that opened the picker; any other value ignores the result.
            if (data.getIntExtra("svi", -1) == R.id.firstDay) {

                startDate.set(Calendar.YEAR, data.getExtras().getInt("y"));
                startDate.set(Calendar.MONTH, data.getExtras().getInt("m"));
                startDate.set(Calendar.DAY_OF_MONTH, data.getExtras().getInt("d"));

            } else if (data.getIntExtra("svi", -1) == R.id.lastDay) {
                endDate.set(Calendar.YEAR, data.getExtras().getInt("y"));
                endDate.set(Calendar.MONTH, data.getExtras().getInt("m"));
                endDate.set(Calendar.DAY_OF_MONTH, data.getExtras().getInt("d"));
            } else return;

            // refresh dayCount and check if the dates are valid
            dayCount = 0;
            // Counts days by stepping one calendar day at a time from the start until year, month
            // and day match the end. Day 10 to day 13 gives 3; with dayEndMode, day 10 to day 12
            // gives 2 + 1 = 3. An end before the start, or more than 5000 steps, leaves 0, which
            // saveReservation stores as 1.
            if( startDate.getTimeInMillis() <= endDate.getTimeInMillis() ) {
                Calendar cal = Calendar.getInstance();
                final int max = 5000;
                cal.setTimeInMillis(startDate.getTimeInMillis());
                do {
                    if (cal.get(Calendar.YEAR) == endDate.get(Calendar.YEAR)
                            && cal.get(Calendar.MONTH) == endDate.get(Calendar.MONTH)
                            && cal.get(Calendar.DAY_OF_MONTH) == endDate.get(Calendar.DAY_OF_MONTH))
                        break;
                    dayCount++;
                    if (dayCount > max) {
                        dayCount = 0;
                        break;
                    }
                    cal.add(Calendar.DAY_OF_YEAR, 1);
                } while (true);
                if (dayEndMode == true) dayCount++;
            } // end of calculation

            // Same conflict test as updateSaveButton: it enables or dims the save button for the
            // new period.
            if ( ItemLoader.hasConflict(
                    context,
                    dbHelper,
                    appointmentId,
                    startDate.getTimeInMillis(),
                    endDate.getTimeInMillis(),
                    serviceRowId
            ) == true ) {
                ((ImageButton) context.findViewById(R.id.reserv_add)).setEnabled(false);
                ((ImageButton) context.findViewById(R.id.reserv_add)).setAlpha(0.7f);
            }else{
                ((ImageButton) context.findViewById(R.id.reserv_add)).setEnabled(true);
                ((ImageButton) context.findViewById(R.id.reserv_add)).setAlpha(1f);
            }

            // Marks the dates as edited, which drops the "**" marker in refreshDates and forces
            // rescheduling on save. The receipt and the price are then recomputed for the new
            // dayCount.
            datesChanged = true;
            refreshDates();
            renderServices();
            updatePrice( priceListId ); // determine price...
        } // end of updating calendar

        // Service selector result: svi holds the new service code, and the receipt and base total
        // follow it.
        if( requestCode == requestServiceCode && data != null && data.hasExtra("svi") ){
            serviceCode = data.getStringExtra("svi");

            renderServices(); // update total
        }

        // Customer list result: guests reload, and a pid extra other than -1 is linked once and
        // drawn by a posted task.
        if ( requestCode == context.getResources().getInteger(R.integer.ADD_NEW_CONTACT_OK) ) {
            loadUsers();

            if( data == null || !data.hasExtra("pid") ) return;
            if( data.getLongExtra("pid", -1) == -1 ) return;

            long userId = data.getLongExtra("pid", -1);
            if(  !AppointmentRepository.parseIds(userIdList).contains( userId ) ){
                if(userIdList.length() == 0) userIdList = "" + userId;
                else userIdList = userIdList + "," + userId;
            }

            new Handler().post(
                new Runnable() {
                    @Override
                    public void run() {
                        selectedUserId = -1;
                        customerInput.setText("");
                        rebuildUserViews(userIdList);
                        updateCountField(false);
                    }
                }
            );
        }
    } // OnActivityResult(requestCode, resultCode, data)

    /**
     * When PermissionChecker.handlePermissionResult returns 0, an interrupted guest action
     * restarts by clicking the stored row again, except for request code 3894. A non-zero result
     * for 3894 on Android 13 and later opens the app's notification settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if( PermissionChecker.handlePermissionResult(
                AddReservationActivity.this,
                new Handler(),
                requestCode, permissions, grantResults
        ) == 0 ){
            if( requestCode == 3894 ){
                return;
            }

            // restart actions
            if( pressedLayout != null ) {
                pressedLayout.performClick();
                pressedLayout = null;
            }
        }
        // if permissions not given
        else if( requestCode == 3894 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ){
            Intent notification_intent = new Intent();
            notification_intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            notification_intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
            startActivityForResult(notification_intent, 9999);
        }
    } // end of permission result

    /**
     * Re-applies the layout adjustment for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        AppInfo.adjustLayout(context, R.id.layout_reservation);
    }

    /**
     * Sets up the screen once: theme, layout, ads, database and settings, then the dates, status
     * and reminders of a new reservation, and every click and text listener. For a stored
     * reservation these values stay unset here and loadReservation fills them from onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // determining theme
        AppInfo.applyTheme(context);

        // Android requires requestWindowFeature to run before setContentView.
        requestWindowFeature( Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_reservation);

        AppInfo.adjustLayout(context, R.id.layout_reservation);

        // The banner container shows only while NetworkUtils.isAdFree is false.
        if( NetworkUtils.isAdFree(context) == false ){
            findViewById(R.id.banner_ad_container).setVisibility(View.VISIBLE);

            new AdBanner().show(
                    context,
                    (LinearLayout) findViewById(R.id.banner_ad_container)
            );
        }else{
            findViewById(R.id.banner_ad_container).setVisibility(View.GONE);
        }


        dbHelper = new DatabaseHelper(getApplicationContext());
        settingsStore = new SettingsStore(getApplicationContext());
        settingsValues = SettingsStore.readAllParams(getApplicationContext());

        // dayEndMode is true when the date_mode setting equals preffered_date_d1_m2. An unreadable
        // setting returns from onCreate before any listener is set.
        try {
            dayEndMode = Integer.parseInt(SettingsStore.getParamValue(context, getResources().getString(R.string.date_mode) ) )
                    == getResources().getInteger(R.integer.preffered_date_d1_m2);

        } catch (Exception e) {
            return;
        }

        Intent callInternalIntent = getIntent();
        // -1 means a new reservation.
        appointmentId = getIntent().getLongExtra("appointment_db_id", -1);

        tableName = getApplicationContext().getResources().getString(R.string.reservations_table);

        startServantId = -1;
        selectedUserId = -1;
        restoredUserId = -1;

        pendingServantId = -1;

        startDate = null;
        endDate = null;
        status = -1;

        // New reservation: status is unmatched and the start is 00:00:01 on the day from the year,
        // month and day extras, with today's value for each extra that is absent.
        if( appointmentId == -1 ){
            status = getResources().getInteger(R.integer.RESERVATIONS_UNMATCHED);

            startDate = Calendar.getInstance();
            startDate.set(Calendar.SECOND, 1);
            startDate.set(Calendar.MINUTE, 0);
            startDate.set(Calendar.HOUR_OF_DAY, 0);

            if (
                callInternalIntent.getIntExtra("year", -1) != -1
                && callInternalIntent.getIntExtra("month", -1) != -1
                && callInternalIntent.getIntExtra("day", -1) != -1
            ) {
                startDate.set(Calendar.YEAR, callInternalIntent.getIntExtra("year", -1));
                startDate.set(Calendar.MONTH, callInternalIntent.getIntExtra("month", -1));
                startDate.set(Calendar.DAY_OF_MONTH, callInternalIntent.getIntExtra("day", -1));
            } else {
                startDate.set(Calendar.YEAR, callInternalIntent.getIntExtra("year", Calendar.getInstance().get(Calendar.YEAR) ) );
                startDate.set(Calendar.MONTH, callInternalIntent.getIntExtra("month", Calendar.getInstance().get(Calendar.MONTH) ) );
                startDate.set(Calendar.DAY_OF_MONTH, callInternalIntent.getIntExtra("day",Calendar.getInstance().get(Calendar.DAY_OF_MONTH) ) );
            }

            // One-day stay: the end is the next day at 00:00:01, or the same day at 23:00:01 with
            // dayEndMode.
            endDate = Calendar.getInstance();
            endDate.setTimeInMillis(startDate.getTimeInMillis());
            endDate.set(Calendar.SECOND, 1);
            endDate.set(Calendar.MINUTE, 0);

            dayCount = 1;
            if (dayEndMode == false) {
                endDate.set(Calendar.HOUR_OF_DAY, 0);
                endDate.add(Calendar.DAY_OF_MONTH, dayCount);
            } else {
                endDate.set(Calendar.HOUR_OF_DAY, 23);
                endDate.add(Calendar.DAY_OF_MONTH, (dayCount - 1));
            }
        } // end of new
        // Cleared so only a later date pick counts as a change.
        datesChanged = false;

        // get service from input
        serviceRowId = callInternalIntent.getLongExtra("srvc_id", -1);
        // A srvc_id extra preselects the room; -1 lets loadReservation take the stored one.
        refreshServiceLabel();

        // Left at -1 so loadReservation or onStart picks the stored or default servant.
        servantId = -1;

        ImageButton deleteBtn = findViewById(R.id.delete_btn);

        // A new reservation has nothing to delete.
        if( appointmentId == -1 ){
            // no delete button when adding a new reservation
            deleteBtn.setVisibility(View.GONE);
        }else{
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogHelper.showConfirmDialog(
                        v,
                        "",
                        getString(R.string.lab_delete_reservation),
                        deleteCallback,
                        false
                    );
                }
            }); // end of set listener
        }


        notesInput = findViewById(R.id.reservDesc);

        customerInput = findViewById(R.id.search_customer_field);
        customerInput.setHint( getString(R.string.lab_standard_buyer_labelvalue) );
        findViewById(R.id.search_customer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing typed and no matched guest, this opens the customer list to pick
                // one. Otherwise the guest editor opens with the matched id (-1 for a new guest)
                // and the typed text as the last name.
                String typedUsr = customerInput.getText().toString().trim();

                if( selectedUserId == -1L && typedUsr.isEmpty() ){
                    // add from list
                    Intent addContactPersonIntent = new Intent(getApplicationContext(), CustomersActivity.class);
                    addContactPersonIntent.putExtra("ppm", true);
                    startActivityForResult(
                            addContactPersonIntent,
                            getApplicationContext().getResources().getInteger(R.integer.ADD_NEW_CONTACT_OK)
                    );
                }else {
                    Intent editUserIntent = new Intent(getApplicationContext(), CreateUserActivity.class);
                    editUserIntent.putExtra("user_db_id", selectedUserId);

                    editUserIntent.putExtra(
                            context.getString(R.string.fld_lastname),
                            customerInput.getText().toString().trim()
                    );
                    startActivityForResult(
                            editUserIntent,
                            getApplicationContext().getResources().getInteger(R.integer.REQUEST_EXTERNAL_USER)
                    );
                }
            }
        }); // end of click listener of add contact

        // handle servant selection ...
        (( Button )findViewById(R.id.selectServinat)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ServantPopups.show(
                        context,
                        view,
                        dbHelper,
                        servantCallback
                );
            }
        });

        ImageButton editServantBtn = findViewById(R.id.editSelectedServinat);
        editServantBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View calledView) {
                Intent intent = new Intent(getApplicationContext(), UpdateServantActivity.class);
                intent.putExtra("servant_id", servantId);
                startActivityForResult(
                        intent,
                        getApplicationContext().getResources().getInteger(R.integer.REQUEST_EDIT_SERVANT)
                );
            } // end click handler
        }); // end of servant image button handler

        // handle dates
        context.findViewById(2131297045).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the date picker for the start date. svi tells onActivityResult which date
                // to change, and y, m and d seed the picker with a zero-based month.
                Intent datePickerIntent = new Intent(context, DatePickerAct.class);
                datePickerIntent.putExtra("svi", R.id.firstDay);
                datePickerIntent.putExtra("y", startDate.get(Calendar.YEAR) );
                datePickerIntent.putExtra("m", startDate.get(Calendar.MONTH) );
                datePickerIntent.putExtra("d", startDate.get(Calendar.DAY_OF_MONTH) );

                context.startActivityForResult(
                        datePickerIntent,
                        13926
                ); // end of start datepicker
            }
        });


        context.findViewById(2131297075).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same for the end date, seeded from endDate.
                Intent datePickerIntent = new Intent(context, DatePickerAct.class);
                datePickerIntent.putExtra("svi", R.id.lastDay);
                datePickerIntent.putExtra("y", endDate.get(Calendar.YEAR) );
                datePickerIntent.putExtra("m", endDate.get(Calendar.MONTH) );
                datePickerIntent.putExtra("d", endDate.get(Calendar.DAY_OF_MONTH) );

                context.startActivityForResult(
                        datePickerIntent,
                        13926
                ); // end of start datepicker
            }
        });


        // handle service selection
        findViewById(R.id.srvc_lable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppointmentPopups.show(
                        context,
                        v,
                        dbHelper,
                        serviceCallback
                );
            }
        });

        // select status labels
        findViewById(R.id.sts1_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            // First reminder: the options popup reports the choice to statusOneCallback.
            ReminderOptions.showOptionsPopup(
                    context,
                    v,
                    context.getString(R.string.notify_before_time),
                    R.layout.item_text_light,
                    new int[]{
                            R.id.reminder_option_none_button,
                            R.id.reminder_option_7am_button, R.id.reminder_option_8am_button, R.id.reminder_option_11am_button,
                            R.id.reminder_option_day_before_8am_button, R.id.reminder_option_day_before_11am_button,
                            R.id.reminder_option_day_before_4pm_button, R.id.reminder_option_day_before_7pm_button,
                            R.id.reminder_option_5min_button, R.id.reminder_option_15min_button, R.id.reminder_option_30min_button,
                            R.id.reminder_option_60min_button, R.id.reminder_option_120min_button, R.id.reminder_option_240min_button
                    },
                    statusOneCallback,
                    0
            );
            }
        });

        findViewById(R.id.sts2_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second reminder is settable only while NetworkUtils.isEnabled is true. When
                // ExactAlarmPermission.isGranted is false, a tap requests the permission instead
                // of opening the options.
                if( !NetworkUtils.isEnabled(context) ) return;

                if( !ExactAlarmPermission.isGranted( context ) ){
                    // send request immediately
                    uiHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                ExactAlarmPermission.request( context );
                            }
                        });
                }else{
                    ReminderOptions.showOptionsPopup(
                            context,
                            v,
                            context.getString(R.string.notify_appointment),
                            2131493016,
                            new int[]{R.id.reminder_option_none_button,
                                    R.id.reminder_option_7am_button, R.id.reminder_option_8am_button, R.id.reminder_option_11am_button,
                                    R.id.reminder_option_day_before_8am_button, R.id.reminder_option_day_before_11am_button,
                                    R.id.reminder_option_day_before_4pm_button, R.id.reminder_option_day_before_7pm_button,
                                    R.id.reminder_option_5min_button, R.id.reminder_option_15min_button, R.id.reminder_option_30min_button,
                                    R.id.reminder_option_60min_button, R.id.reminder_option_120min_button, R.id.reminder_option_240min_button
                            },
                            statusTwoCallback,
                            0
                    );
                } // end of checking first permission
            }
        });

        // New reservation: both reminders start from the first_notifier and second_notifier
        // settings, or -1 when reading or parsing a setting fails.
        if( appointmentId == -1 ){
            // default notifiers from settings
            statusOne = -1;
            try{ statusOne = Integer.parseInt( SettingsStore.getParamValue(context, getString(R.string.first_notifier)) );
            }catch (Exception e){}
            ((TextView)findViewById(R.id.lbsts1)).setText( ReminderOptions.reminderLabel(context, statusOne) );
            refreshStatusOne();

            statusTwo = -1;
            try{ statusTwo = Integer.parseInt( SettingsStore.getParamValue( context, getString(R.string.second_notifier) ) );
            }catch (Exception e){}
            ((TextView)findViewById(R.id.lbsts2)).setText( ReminderOptions.reminderLabel(context, statusTwo) );
            refreshStatusTwo();
        }// end of on notifications

        // Hides the second reminder row when the network check fails or netop is "N".
        if( !NetworkUtils.isEnabled( context )
                || settingsValues.getAsString(context.getString(R.string.sub_settings_netop)).trim().equals( "N" ) ){
            findViewById(R.id.reserv_notification_label_two).setVisibility(View.GONE);
            findViewById(R.id.sts2_container).setVisibility(View.GONE);
        }


        // add manual text
        ((ImageView)findViewById(R.id.insertCurrentDate)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((EditText)findViewById(R.id.reservDesc)).append("\n------\n");
            }
        });


        ((ImageView)findViewById(R.id.insertCurrentTime)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Appends the current date and time, in the device's formats, between asterisks.
                String dateText = android.text.format.DateFormat.getDateFormat(context.getApplicationContext()).format(new Date() );
                String timeText = android.text.format.DateFormat.getTimeFormat(context.getApplicationContext()).format(new Date());

                ((EditText)findViewById(R.id.reservDesc)).append( " * " + dateText  + " " + timeText + " *  ");
            }
        });

        ((ImageView)findViewById(R.id.insertCurrentDate_subj)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((EditText)findViewById(R.id.reservNotes)).append("\n------\n");
            }
        });

        ((ImageView)findViewById(R.id.insertCurrentTime_subj)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String dateText = android.text.format.DateFormat.getDateFormat(context.getApplicationContext()).format(new Date() );
                String timeText = android.text.format.DateFormat.getTimeFormat(context.getApplicationContext()).format(new Date());

                ((EditText)findViewById(R.id.reservNotes)).append( " * " + dateText  + " " + timeText + " *  ");
            }
        });

        // select price ...
        (( ImageView )findViewById(R.id.select_price)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lists price entries for the current room; a chosen id goes to updatePrice.
                ItemPopups.showItemsPopup(
                    serviceRowId,
                    context,
                    v,
                    settingsStore,
                    dbHelper,
                    new Handler.Callback() {

                        @Override
                        public boolean handleMessage(Message msg) {
                            if (msg.obj == null) return false;
                            updatePrice( (long) msg.obj );
                            return false;
                        } // with selection
                    } // handler to select price ...
                );
            } // end of on click listener
        } ); // end of on select price dialog set

        SettingsStore.getParamValue(context,context.getString(R.string.default_currency));

        ((EditText)findViewById(R.id.adultsCount)).addTextChangedListener(
            new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // A guest count change updates both totals: renderServices sets baseTotal,
                    // then updatePrice sets extraTotal, and each refreshes the display.
                    renderServices();
                    updatePrice( priceListId ); // determine price...
                }
            }
        );

        ((EditText)findViewById(R.id.childrenCount)).addTextChangedListener(
            new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    renderServices();
                    updatePrice( priceListId ); // determine price...
                }
            } // with listener
        );


        (( Button )findViewById(R.id.srv_select)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Price-mode picker: arg1 becomes priceMode and obj is the label. An empty label
                // ignores the choice.
                PriceMode.showPicker(
                        context,
                        view,
                        settingsStore,
                        new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message inputMessage) {
                                if( inputMessage.obj != null && !((String)inputMessage.obj).isEmpty() ){
                                    priceMode = inputMessage.arg1;
                                    setPriceLabel(((String)inputMessage.obj).trim());
                                }
                                return false;
                            }
                        }
                );
            }
        });


        // total payed situation changed
        suppressPriceWatch = false;

        ((EditText)findViewById(R.id.totalPricEditTxt)).addTextChangedListener(
            new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every change refreshes the balance. A change made by code consumes
                    // suppressPriceWatch. A user change switches to MANUAL while text remains and
                    // back to AUTO when the field is cleared, so clearing it lets updateTotals
                    // fill the total again.
                    recalcBalance();

                    if( suppressPriceWatch == false ) {
                        if(!s.toString().isEmpty() ) {
                            // price entered by the user
                            priceMode = PriceMode.MANUAL;
                            findViewById(R.id.addPriceBtn).setVisibility(View.VISIBLE);
                        }else{
                            priceMode = PriceMode.AUTO;
                            findViewById(R.id.addPriceBtn).setVisibility(View.GONE);
                        }
                    }else{
                        suppressPriceWatch = false;
                    }
                }
            }
        );

        ((EditText)findViewById(R.id.payedEditTxt)).addTextChangedListener(
            new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Prepaid and card amounts affect only the balance.
                    recalcBalance();
                }
            }
        );

        ((EditText)findViewById(R.id.cardEditTxt)).addTextChangedListener(
            new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    recalcBalance();
                }
            }
        );

        ((ImageView)findViewById(R.id.countSignal)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText field = findViewById(R.id.adultsCount);
                String fieldText = field.getText().toString();

                int adultsCount = (fieldText != null && !fieldText.isEmpty()) ? Integer.parseInt(fieldText) : 0;

                field = findViewById(R.id.childrenCount);
                fieldText = field.getText().toString();
                int childrenCount = (fieldText != null && !fieldText.isEmpty()) ? Integer.parseInt(fieldText) : 0;

                // Opens the service selector with the current code, days and guest counts; the
                // result returns under requestServiceCode.
                Intent serviceAct = new Intent(
                        getApplicationContext(),
                        ServiceSelectAct_ds.class
                );
                serviceAct.putExtra("svi", serviceCode);
                serviceAct.putExtra("dr", dayCount);
                serviceAct.putExtra("adc", adultsCount );
                serviceAct.putExtra("chc", childrenCount );
                startActivityForResult( serviceAct, requestServiceCode );
            }
        }); // end of modify package

        ((RelativeLayout) findViewById(R.id.vpbar)).setVisibility(View.GONE);
        ((ImageButton) findViewById(R.id.reserv_add)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((RelativeLayout) findViewById(R.id.vpbar)).setVisibility(View.VISIBLE);
                // Shows the progress bar, then runs saveReservation 20 ms later on the main
                // thread, so the bar is drawn before the save work runs.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        saveReservation(view);
                    }
                }, 20);
            }
        });

        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel goes through saveReservation, which recognises it by the cancel_btn id.
                saveReservation( (ImageButton) view );
            }
        }); // end of setting cancel button

        notifier = new ServiceSetupHelper();
        notifier.setup( context );
    } // end of on create ...

    /**
     * Runs on every return to the screen. It rereads settings and guests, clears and reloads the
     * reservation, sets up the suggestion field with the name-matching watcher, fills the
     * remaining defaults and refreshes the save button's conflict state.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // reload settings
        settingsValues = SettingsStore.readAllParams(getApplicationContext());

        loadUsers();

        // Clears the guest rows before loadReservation draws them from userIdList.
        rebuildUserViews("");
        loadReservation();
        // attach
        if( !userNames.isEmpty() ){
            suggestNames = new String[ userNames.size() ];
            int index = 0;
            for(String name: userNames.values() ) suggestNames[ index++ ] = name.trim();

            suggestAdapter = new IdNameAdapter(this, android.R.layout.simple_dropdown_item_1line, suggestNames, userNames);

            customerInput = findViewById( R.id.search_customer_field );

            suggestAdapter = new IdNameAdapter(this, android.R.layout.simple_dropdown_item_1line, suggestNames, userNames);
            customerInput.setAdapter(suggestAdapter);

            // Same suggestion click handling as in setupUserSuggestions, set again after
            // loadReservation.
            customerInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // if a suggestion was selected...
                    for (Map.Entry<Long, String> usrRow: userNames.entrySet()) {
                        if( suggestAdapter.getItem(position).equals( usrRow.getValue().trim() ) ){
                            selectedUserId = usrRow.getKey();
                            if( !AppointmentRepository.parseIds(userIdList).contains( selectedUserId ) ){
                                if(userIdList.length() == 0) userIdList = "" + selectedUserId;
                                else userIdList = userIdList + "," + selectedUserId;
                            }
                            uiHandler.post( new Runnable() {
                                @Override
                                public void run() {
                                    selectedUserId = -1;
                                    customerInput.setText("");
                                    rebuildUserViews(userIdList);

                                    // close the keyboard
                                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(customerInput.getWindowToken(), 0);
                                    customerInput.clearFocus();
                                }
                            }); // end of UI thread
                        } // if user name ok
                    } // end of for on users
                } // end of onItemClick(..)
            });

            // Replaced rather than stacked on each onStart.
            customerInput.removeTextChangedListener(userMatchWatcher);
            customerInput.addTextChangedListener(userMatchWatcher = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    selectedUserId = -1;
                }
                @Override
                public void afterTextChanged(Editable s) {
                    // The search icon shows add for an empty field and a limited add for unmatched
                    // text. A name equal to a guest's trimmed name shows edit, selects that guest
                    // and closes the keyboard.
                    String value = customerInput.getText().toString();
                    if( value == null ) return;
                    value = value.trim();

                    // check if value has an id...
                    long id = -1;
                    for (Map.Entry<Long, String> usrRow: userNames.entrySet()) {
                        if( value.equals( usrRow.getValue().trim() ) ){
                            id = usrRow.getKey();
                            break;
                        } // user name ok
                    } // end of for on users

                    if( id == -1 && value.isEmpty() )
                        ((ImageView)findViewById(R.id.search_customer)).setImageResource(
                                AppInfo.getThemeResource(context, R.attr.ic_add));
                    else if( id == -1 && !value.isEmpty() )
                        ((ImageView)findViewById(R.id.search_customer)).setImageResource(
                                AppInfo.getThemeResource(context, R.attr.ic_add_limit));
                    else{
                        ((ImageView)findViewById(R.id.search_customer)).setImageResource(
                                AppInfo.getThemeResource(context, R.attr.icServantEdit));

                        selectedUserId = id;


                        // close the keyboard
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(customerInput.getWindowToken(), 0);
                        customerInput.clearFocus();
                    }
                } // end after change
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            });
        } // when there are usernames

        if ( appointmentId == -1 ) {
            // loadReservation found no row for a new reservation, so guests already linked are
            // drawn here.
            if ( !userIdList.equals("-1") ) rebuildUserViews( userIdList );
            if ( serviceCode.equals("?") ) serviceCode = "";
        }

        // Falls back to the default servant when none was chosen or stored.
        if ( servantId == -1 ) servantId = ServiceDefaults.getDefaultServantId( context );
        selectServant( servantId );

        // A reminder still unread becomes -1, no reminder, with its label and icon.
        if ( statusOne == -2 ) {
            statusOne = -1;
            ((TextView)findViewById(R.id.lbsts1)).setText( ReminderOptions.reminderLabel(context, statusOne) );
            refreshStatusOne();
        }

        if ( statusTwo == -2 ) {
            statusTwo = -1;
            ((TextView)findViewById(R.id.lbsts2)).setText( ReminderOptions.reminderLabel(context, statusTwo) );
            refreshStatusTwo();
        }// handle labels

        // Puts a remembered guest name back into the search field once; a failure leaves the field
        // as it was.
        if( restoredUserId != -1){
            try {
                customerInput.setText(
                        userNames.get(restoredUserId)
                );
            }catch(Exception e){

            } // put the selected item

            restoredUserId = -1;
        } // user name restoration

        // Servant names for servantAdapter, plus the default servant id.
        servantMap = ServiceDefaults.getServantNames( getApplicationContext() );
        defaultServantId = ServiceDefaults.getDefaultServantId(getApplicationContext());

        String[] servantNames = new String[servantMap.size()];
        servantMap.values().toArray(servantNames);
        servantAdapter = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_spinner_item,
                servantNames
        );


        // default servant is selected
        if( (appointmentId == -1 || startServantId == -1) && pendingServantId == -1 ) {
            // Without a pending servant id, a new reservation, or one with no start servant, takes
            // the default servant; a pending id overrides it.
            startServantId = defaultServantId;
        }else{
            if( pendingServantId != -1 ) startServantId = pendingServantId;
            ServiceDefaults.getServant(
                    getApplicationContext(),
                    startServantId
            ).getAsInteger(getApplicationContext().getResources().getString(R.string.fld_servant_color)).intValue();
        }

        // Disables saving at once if the loaded period already clashes.
        updateSaveButton();
    } // end of onStart()



    @Override
    protected void onResume() {
        // Reruns the permission checks on each resume while any reminder is set, which may open a
        // settings screen again.
        super.onResume();

        // alarm permissions
        if( statusOne != -1 || statusTwo != -1 ) ensurePermissions();

        //resume the ads
        if ( adController!= null ) adController.resume();
    }

    @Override
    protected void onPause() {
        // Pauses the ad view before the activity pauses.
        if ( adController != null ) adController.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the ad view and closes the database helper before the activity is destroyed.
        if( adController != null ) adController.destroy();
        if( dbHelper != null ) dbHelper.close();

        super.onDestroy();
    }
}
