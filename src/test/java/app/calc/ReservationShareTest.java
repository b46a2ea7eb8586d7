/*
 * Drives ReservationPopup.showPopup as the chart's reservation menu calls it, then reads the shown
 * popup's rows and the intents and dialogs its clicks produce. Selection 1 with a button id makes
 * each person row act at once: the call dialog, an SMS, or the timeline. Selection 2 with action 3
 * (mail) or 4 (SMS) gives rows with tick boxes and a confirm button that sends to the ticked
 * persons, filling the message template from SettingsStore. The rest covers ContactShareDialog,
 * which asks for contacts permission, looks the person up through the FakeContacts provider and
 * starts the messaging app only with an internet-capable network. setGuest edits the seeded guests
 * per test.
 */
package app.calc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import gmin.app.reservations.ds.free.CsAppMl22Activity;
import gmin.app.reservations.ds.free.R;
import gmin.app.reservations.ds.free.timeline.ActTimeLine;
import widget.PersonCheckBox;

/**
 * The share/contact popup of a reservation's persons (called as the chart's reservation menu
 * calls it), and the WhatsApp contact dialog it opens. Seeded reservation 1 has guests 1 and 2
 * (Anna Smith, Brian Jones), reservation 3 has guest 3 (Clara Miller) alone.
 */
@RunWith(RobolectricTestRunner.class)
public class ReservationShareTest {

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
     * Writes one column of one guest row straight into the guests table, so the popup sees, for
     * example, an empty phone or address.
     */
    private void setGuest(long id, int field, String value) {
        ContentValues cv = new ContentValues();
        cv.put(activity.getString(field), value);
        dbh.getWritableDatabase().update(activity.getString(R.string.guests_table), cv, "_id = ?", new String[]{"" + id});
    }

    /**
     * Fails unless the latest popup window is showing, then returns its content view for the row
     * helpers.
     */
    private View show(int selection, int action, long reservationId, int buttonId) {
        ReservationPopup.showPopup(activity, dbh, null, selection, action, reservationId, null, buttonId, null);
        PopupWindow pw = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(pw.isShowing());
        return pw.getContentView();
    }

    /** The person rows (LinearLayouts) of the popup, the select-all row included. */
    private List<LinearLayout> rows(View popup) {
        // Only LinearLayout children count as rows, so other views in the container are skipped.
        LinearLayout container = popup.findViewById(R.id.containerLL);
        List<LinearLayout> rows = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++)
            if (container.getChildAt(i) instanceof LinearLayout) rows.add((LinearLayout) container.getChildAt(i));
        return rows;
    }

    private PersonCheckBox box(LinearLayout row) {
        // The tick box is each row's first child.
        return (PersonCheckBox) row.getChildAt(0);
    }

    private Intent nextStarted() {
        // Drains the main looper first, so work posted by a click has run before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Formats the reservation's stored year, month and day the same way the [date] placeholder is
     * filled.
     */
    private String date(long reservationId) {
        ContentValues r = AppointmentRepository.getReservation(reservationId, activity, dbh);
        Calendar c = Calendar.getInstance();
        c.set(r.getAsInteger(activity.getString(R.string.YearField)), r.getAsInteger(activity.getString(R.string.MonthField)),
                r.getAsInteger(activity.getString(R.string.DayField)));
        return DateFormats.formatDate(activity, c);
    }

    private void goOnline() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // Gives the active network the internet capability so the contact dialog's network check
        // passes.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    @Test
    public void callRowOpensTheContactDialogAndAPersonWithoutPhoneIsDimmed() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(FakeContacts.class, "com.android.contacts");
        // Clearing the second guest's phone makes that guest's call row the dimmed one.
        setGuest(2, R.string.PhoneNumberField, "");
        View popup = show(1, 0, 1, R.id.img_phone_call);
        assertEquals(activity.getString(R.string.title_header_for_phone_call),
                ((android.widget.TextView) popup.findViewById(R.id.popup_title)).getText().toString());
        // The single-click call mode shows no confirm button.
        assertEquals(View.GONE, popup.findViewById(R.id.dialog_button_confirm).getVisibility());
        List<LinearLayout> rows = rows(popup);
        assertEquals(2, rows.size());
        // The row without a phone is disabled, its second child drawn at 0.6 alpha, and it has no
        // click listener at all.
        assertFalse(rows.get(1).isEnabled());
        assertEquals(0.6f, rows.get(1).getChildAt(1).getAlpha(), 0.001);
        assertFalse(rows.get(1).hasOnClickListeners());

        // Clicking the first guest closes the popup and opens the contact dialog. Its mobile
        // button is enabled because FakeContacts has a row for that name.
        rows.get(0).performClick();
        assertFalse(shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Contact: Anna Smith", shadowOf(dialog).getTitle().toString());
        assertTrue(dialog.findViewById(R.id.button_contact_mobile).isEnabled());
    }

    @Test
    public void messagingRowOpensTheSmsAppOnThePersonsNumber() {
        List<LinearLayout> rows = rows(show(1, 0, 1, R.id.img_chat_send));
        // The second guest's messaging row opens an SMS compose intent on that guest's stored
        // number.
        rows.get(1).performClick();
        Intent sms = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:+12025550102", sms.getData().toString());
    }

    @Test
    public void calendarRowOpensThePersonsTimeline() {
        rows(show(1, 0, 1, R.id.textViewCalendar)).get(1).performClick();
        // The calendar row starts the timeline for a result, with the guest's id 2 in the "pi"
        // extra.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(19492, started.requestCode);
        Intent intent = started.intent;
        assertEquals(ActTimeLine.class.getName(), intent.getComponent().getClassName());
        assertEquals(2L, intent.getLongExtra("pi", -1));

        // Building the timeline from that intent and draining the looper lists both reservations
        // that hold guest 2.
        ActTimeLine timeline = Robolectric.buildActivity(ActTimeLine.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // reservations 1 and 2 hold guest 2
        assertEquals(2, ((LinearLayout) timeline.findViewById(R.id.listLayoutResultsHidden)).getChildCount());
    }

    @Test
    public void mailGoesToTheTickedPersonsWithTheTemplateFilled() {
        // The template uses the [date], [name], [phone] and [signature] placeholders that the sent
        // text is checked against.
        SettingsStore.updateParam(activity, activity.getString(R.string.MessageWithAllParamSetting), "On [date]: [name] [phone]. [signature]");
        setGuest(2, R.string.EmailField, "");
        // Selection 2 with action 3 is the mail mode: a select-all row whose box has person id -1,
        // then one row per guest.
        View popup = show(2, 3, 1, 0);
        List<LinearLayout> rows = rows(popup);
        assertEquals(3, rows.size());                 // select-all, Anna, Brian
        assertEquals(-1L, box(rows.get(0)).personId);
        assertFalse(box(rows.get(2)).isEnabled());    // Brian has no address
        ImageButton confirm = popup.findViewById(R.id.dialog_button_confirm);
        // Confirm stays disabled while no box is ticked.
        assertFalse(confirm.isEnabled());

        // Select-all ticks only enabled boxes, so the guest without an address stays unticked
        // while confirm becomes enabled.
        box(rows.get(0)).performClick();              // select all
        assertTrue(box(rows.get(1)).isChecked());
        assertFalse(box(rows.get(2)).isChecked());
        assertTrue(confirm.isEnabled());
        confirm.performClick();

        // The started intent carries the actual send intent in its EXTRA_INTENT extra.
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[]{"contact1@demo.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The placeholders take the reservation date, the guest's full name and phone, and a fixed
        // signature text.
        assertEquals("On " + date(1) + ": Anna Smith +12025550101. From/Von/Od Android App", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void chatBoxesOfPersonsWithoutPhoneCannotBeTickedAndConfirmFollowsTheTicks() {
        setGuest(1, R.string.PhoneNumberField, "");
        // Action 4 is the SMS mode, where a guest without a phone cannot be ticked.
        View popup = show(2, 4, 1, 0);
        List<LinearLayout> rows = rows(popup);
        ImageButton confirm = popup.findViewById(R.id.dialog_button_confirm);
        assertFalse(box(rows.get(1)).isEnabled());    // Anna: no phone
        assertTrue(box(rows.get(2)).isEnabled());

        // Confirm follows setChecked directly, so no click is needed to toggle it.
        box(rows.get(2)).setChecked(true);
        assertTrue(confirm.isEnabled());
        box(rows.get(2)).setChecked(false);
        assertFalse(confirm.isEnabled());
        box(rows.get(0)).setChecked(true);            // select-all skips Anna's disabled box
        assertFalse(box(rows.get(1)).isChecked());
        assertTrue(confirm.isEnabled());
        box(rows.get(0)).setChecked(false);
        assertFalse(confirm.isEnabled());

        // Only the ticked guest's number goes into the SMS intent.
        box(rows.get(2)).setChecked(true);
        confirm.performClick();
        Intent sms = nextStarted();
        assertEquals("smsto:+12025550102", sms.getData().toString());
    }

    @Test
    public void singlePersonShareFillsThatPersonsNameAndPhoneAndMailsThatPerson() {
        // The pipe separators keep each filled value visible, including an empty one.
        SettingsStore.updateParam(activity, activity.getString(R.string.MessageWithAllParamSetting), "[date]|[time]|[name]|[phone]");
        // Reservation 3 has one guest, and clicking row 0 in SMS mode sends at once without
        // confirm.
        rows(show(2, 4, 3, 0)).get(0).performClick();
        Intent sms = nextStarted();
        assertEquals("smsto:+12025550103", sms.getData().toString());
        // no screen sets a start time (-1), so [time] stays empty
        assertEquals(date(3) + "||Clara|+12025550103", sms.getStringExtra("sms_body"));

        // Action 3 on the same reservation mails that guest.
        rows(show(2, 3, 3, 0)).get(0).performClick();
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"contact3@demo.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void unknownReservationShowsNothing() {
        // Reservation 999 is not stored, so no popup is shown; the latest window may be null if
        // none was ever created in this test.
        ReservationPopup.showPopup(activity, dbh, null, 1, 0, 999, null, R.id.img_phone_call, null);
        PopupWindow pw = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(pw == null || !pw.isShowing());
    }

    /** Contacts with one WhatsApp call row (_id 11) and one message row (_id 12) for "Anna Smith". */
    public static class FakeContacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Phone-lookup URIs return one row holding the display name. Any other query matches the
         * name in args[0] and returns data row 11 when args[1] ends in voip.call, otherwise row
         * 12. Rows are shaped by the caller's projection, so each query must project exactly one
         * column.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            if (uri.getPath().startsWith("/phone_lookup/")) c.addRow(new Object[]{"Anna Smith"});
            else if ("Anna Smith".equals(args[0])) c.addRow(new Object[]{args[1].endsWith("voip.call") ? 11 : 12});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void contactDialogAsksForContactsThenSendsThroughWhatsApp() {
        // Without READ_CONTACTS no dialog is shown and only the permission request is made.
        ContactShareDialog.showContactDialog(activity, "+12025550101", "Anna Smith");
        assertNull(ShadowDialog.getLatestDialog());
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(FakeContacts.class, "com.android.contacts");
        // isAppInstalled stays false until PackageManager's shadow installs the messaging app's
        // package.
        assertFalse(ContactShareDialog.isAppInstalled(activity));
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(activity.getPackageManager()).installPackage(whatsApp);
        assertTrue(ContactShareDialog.isAppInstalled(activity));
        goOnline();

        ContactShareDialog.showContactDialog(activity, "+12025550101", "Anna Smith");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The home button sends a message: the intent targets that package and message row 12 with
        // the app's profile MIME type, and the dialog closes.
        dialog.findViewById(R.id.button_contact_home).performClick();
        Intent message = nextStarted();
        assertFalse(dialog.isShowing());
        assertEquals("com.whatsapp", message.getPackage());
        assertEquals("content://com.android.contacts/data/12", message.getData().toString());
        assertEquals("vnd.android.cursor.item/vnd.com.whatsapp.profile", message.getType());

        ContactShareDialog.showContactDialog(activity, "+12025550101", "Anna Smith");
        // The invite button opens a web link for the app with the phone number and a prefixed
        // text.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_xx_invite).performClick();
        Intent invite = nextStarted();
        assertEquals("com.whatsapp", invite.getPackage());
        assertTrue(invite.getData().toString().startsWith("https://api.whatsapp.com/send?phone=+12025550101&text=Unique Code - "));
    }

    @Test
    public void contactDialogWithoutNetworkOnlyToastsAndStaysOpen() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Capabilities without the internet capability count as offline.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        ContactShareDialog.showContactDialog(activity, "+12025550101", "Anna Smith");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(dialog.findViewById(R.id.button_contact_mobile).isEnabled());   // no contact row
        // With no network the invite click starts nothing and only shows the no-network toast.
        dialog.findViewById(R.id.button_xx_invite).performClick();
        assertNull(nextStarted());
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.dialog_message_no_network), ShadowToast.getTextOfLatestToast());
    }
}
