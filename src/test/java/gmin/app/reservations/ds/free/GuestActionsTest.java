/*
 * Robolectric tests of the popup menu that opens when a guest row is tapped on the reservation
 * screen. Each test seeds the database with SettingsStore.initDatabase("en"), opens
 * AddReservationActivity on reservation 1 and taps Anna's row. It then either taps a menu button
 * and checks the intent the activity started, or checks which rows of the menu are visible.
 * canSend and setGuest change settings, the package manager or guest data beforehand. The tests
 * build a new menu with menu() or again() after each such change.
 */
package gmin.app.reservations.ds.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import app.calc.AppointmentRepository;
import app.calc.DatabaseHelper;
import app.calc.DateFormats;
import app.calc.SettingsStore;
import gmin.app.reservations.ds.free.timeline.ActTimeLine;

/** The menu of a guest linked to a reservation (seeded reservation 1: Anna Smith, Brian Jones). */
@RunWith(RobolectricTestRunner.class)
public class GuestActionsTest {
    private Application ctx;
    /**
     * Opened once per test after seeding; setGuest writes through it and the assertions read
     * reservations with it.
     */
    private DatabaseHelper dbh;
    /**
     * Set by menu(). again() and most assertions use this activity, so menu() must run before
     * them.
     */
    private AddReservationActivity a;

    @Before
    public void seed() {
        ctx = RuntimeEnvironment.getApplication();
        // Seeds the data every test relies on: reservation 1 with guests Jones and Smith, and
        // guest 1's number and e-mail address.
        new SettingsStore(ctx).initDatabase("en");
        dbh = new DatabaseHelper(ctx);
    }

    private static void idle() {
        // Runs main-looper work due within 100 ms, so posted click handlers, popups and dialogs
        // have finished before the next assertion.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** Lets messages go out: the setting, an SMS and an e-mail app. */
    private void canSend() {
        SettingsStore.updateParam(ctx, ctx.getString(R.string.options_field_messages_include_sms), "Y");
        // Registers an ACTION_SENDTO handler for each scheme so the package manager reports an app
        // for smsto: and mailto:. The package is "app." plus the scheme without its colon, e.g.
        // app.smsto.
        for (String scheme : new String[]{"smsto:", "mailto:"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new android.content.pm.ActivityInfo();
            info.activityInfo.packageName = "app." + scheme.replace(":", "");
            info.activityInfo.name = "Send";
            shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse(scheme)), info);
        }
    }

    private void setGuest(long id, int column, String value) {
        ContentValues cv = new ContentValues();
        cv.put(ctx.getString(column), value);
        // Writes straight to the guests table by _id without going through any screen; only a menu
        // built afterwards can reflect it.
        dbh.getWritableDatabase().update(ctx.getString(R.string.guests_table), cv, "_id = " + id, null);
    }

    /** The reservation screen on reservation 1, then the menu of its guest Anna. */
    private View menu() {
        a = Robolectric.buildActivity(AddReservationActivity.class,
                new Intent(ctx, AddReservationActivity.class).putExtra("appointment_db_id", 1L)).setup().get();
        idle();
        View menu = again();
        // The title is trimmed before comparison, so padding around the name does not matter.
        assertEquals("Anna Smith", ((TextView) menu.findViewById(R.id.popup_title)).getText().toString().trim());
        return menu;
    }

    /** Taps Anna's row (rows go by last name: Jones, Smith) and returns the menu shown. */
    private View again() {
        ((LinearLayout) a.findViewById(R.id.user_list)).getChildAt(1).performClick();
        idle();
        // Returns the newest PopupWindow's content, so each tap yields the freshly built menu
        // rather than an earlier one.
        return shadowOf(ctx).getLatestPopupWindow().getContentView();
    }

    private void tap(View menu, int id) {
        // Fails if the control is not on screen, so a test cannot pass by clicking a hidden
        // button.
        assertTrue(menu.findViewById(id).isShown());
        menu.findViewById(id).performClick();
        idle();
    }

    private boolean shown(View menu, int group) {
        // Checks only this view's own flag, so GONE and INVISIBLE both count as hidden. Unlike
        // isShown, it ignores the visibility of parent views.
        return menu.findViewById(group).getVisibility() == View.VISIBLE;
    }

    // ---- use cases ----

    @Test
    public void callOpensTheDiallerWithTheGuestsNumber() {
        tap(menu(), R.id.action_net_notify);
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number comes from guest 1's seeded contact number.
        assertEquals("tel:+12025550101", dial.getData().toString());
    }

    @Test
    public void smsAndEmailCarryTheTemplateFilledForTheReservationAndTheGuest() {
        canSend();
        View m = menu();
        tap(m, R.id.set_send_message);
        Intent sms = shadowOf(a).getNextStartedActivity();
        assertEquals("smsto:+12025550101", sms.getData().toString());
        Calendar start = Calendar.getInstance();
        ContentValues r = AppointmentRepository.getReservation(1, ctx, dbh);
        // Rebuilds the start date from the stored fields. The month is passed to Calendar.set
        // unchanged, so it is stored in Calendar's zero-based numbering.
        start.set(r.getAsInteger(ctx.getString(R.string.fld_year)), r.getAsInteger(ctx.getString(R.string.fld_month)), r.getAsInteger(ctx.getString(R.string.fld_day)));
        String room = app.calc.ReservationQuery.getRoom(r.getAsLong(ctx.getString(R.string.fld_ServiceListId)), ctx, dbh)
                .getAsString(ctx.getString(R.string.PublicNotesField));
        // The expected body fills the template with the guest's full name, the formatted start
        // date, a count of 3 days and the room's public notes.
        assertEquals("Dear Anna Smith, your stay " + DateFormats.formatDate(ctx, start) + " (" + DateFormats.formatDayCount(ctx, 3)
                + ") in " + room + " is confirmed. My Guest House", sms.getStringExtra("sms_body"));

        tap(again(), R.id.action_email);
        // The e-mail goes out wrapped in a chooser, and the actual message intent is the chooser's
        // EXTRA_INTENT.
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("contact1@demo.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // SMS and e-mail must carry the identical filled text.
        assertEquals(sms.getStringExtra("sms_body"), mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void editOpensTheGuestAndTheNewNameShowsOnReturn() {
        tap(menu(), R.id.set_update_it);
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1L, started.intent.getLongExtra("user_db_id", -1));
        CreateUserActivity edit = Robolectric.buildActivity(CreateUserActivity.class, started.intent).setup().get();
        ((EditText) edit.findViewById(R.id.user_given_name)).setText("Annie");
        edit.findViewById(R.id.user_save).performClick();
        // Hands the editor's result code and intent back to the reservation screen, as a real
        // return would.
        shadowOf(a).receiveResult(started.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        idle();
        LinearLayout row = (LinearLayout) ((LinearLayout) a.findViewById(R.id.user_list)).getChildAt(1);
        // Child 1 of the row holds the name. The count stays 2, so the edit changes the existing
        // row instead of adding one.
        assertEquals("Annie Smith", ((TextView) row.getChildAt(1)).getText().toString().trim());
        assertEquals(2, ((LinearLayout) a.findViewById(R.id.user_list)).getChildCount());
    }

    @Test
    public void unlinkAsksFirstAndTheReservationKeepsTheOtherGuest() {
        View m = menu();
        tap(m, R.id.delete_btn);
        // Cancelling the confirmation dialog must leave both guests linked.
        ShadowDialog.getLatestDialog().findViewById(R.id.dia_cancelbtn).performClick();
        idle();
        assertEquals(2, ((LinearLayout) a.findViewById(R.id.user_list)).getChildCount());

        tap(again(), R.id.delete_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.dia_okbtn).performClick();
        idle();
        assertEquals(1, ((LinearLayout) a.findViewById(R.id.user_list)).getChildCount());
        // After unlinking, saving with reserv_add leaves only guest 2 in fld_app_users.
        a.findViewById(R.id.reserv_add).performClick();
        idle();
        assertEquals("2", AppointmentRepository.getReservation(1, ctx, dbh).getAsString(ctx.getString(R.string.fld_app_users)));
    }

    @Test
    public void timelineListsTheGuestsReservationsAndATapGivesBackTheDay() {
        tap(menu(), R.id.action_todo);
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // The timeline is started for a result with request code 19492 and the guest id in extra
        // pi.
        assertEquals(19492, started.requestCode);
        assertEquals(1L, started.intent.getLongExtra("pi", -1));
        ActTimeLine timeline = Robolectric.buildActivity(ActTimeLine.class, started.intent).setup().get();
        idle();
        LinearLayout rows = timeline.findViewById(R.id.listLayoutResultsHidden);
        int held = 0;
        // Counts the reservations whose fld_app_users id list contains guest 1, passing -1 for
        // both bounds. The timeline must show exactly that many rows.
        for (app.calc.PersonRecord p : AppointmentRepository.getReservationsInRange(ctx, dbh, -1, -1))
            if (AppointmentRepository.parseIds(p.getValues().getAsString(ctx.getString(R.string.fld_app_users))).contains(1L)) held++;
        assertTrue(held > 0);
        assertEquals(held, rows.getChildCount());
        // The hide-results button must not be visible on this screen.
        assertFalse(timeline.findViewById(R.id.imageButtonhideResults).isShown());

        rows.getChildAt(0).performClick();
        // Tapping the first row finishes the timeline. Its result extra d must equal reservation
        // 1's day.
        assertTrue(timeline.isFinishing());
        Intent day = shadowOf(timeline).getResultIntent();
        ContentValues first = AppointmentRepository.getReservation(1, ctx, dbh);
        assertEquals((int) first.getAsInteger(ctx.getString(R.string.fld_day)), day.getIntExtra("d", -1));
    }

    @Test
    public void addToContactsOpensTheContactsAppWithNameAndNumber() {
        // Installs a package under the name from package_name_whatsapp before opening the menu.
        PackageInfo chat = new PackageInfo();
        chat.packageName = ctx.getString(R.string.package_name_whatsapp);
        shadowOf(ctx.getPackageManager()).installPackage(chat);
        tap(menu(), R.id.set_add_contact);
        Intent add = shadowOf(a).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, add.getAction());
        assertEquals("Anna Smith", add.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("+12025550101", add.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    // ---- rules ----

    @Test
    public void aNumberShorterThanFourCharactersDialsNothing() {
        // " 12 " has four characters with its spaces and two without. Dialling must start nothing
        // for it.
        setGuest(1, R.string.contact_no, " 12 ");
        tap(menu(), R.id.action_net_notify_tagmenu);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void theMenuTwinsDoWhatTheirButtonsDo() {
        canSend();
        // The tag-menu twins of the send and e-mail buttons must start the same intents: an smsto:
        // intent and a chooser.
        tap(menu(), R.id.set_send_message_tagmenu);
        assertEquals("smsto:+12025550101", shadowOf(a).getNextStartedActivity().getData().toString());
        tap(again(), R.id.action_email_tagmenu);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void sendingNeedsTheSettingTheAppsAndTheNetworkOption() {
        View m = menu();   // messages_include_sms is not "Y", no apps
        assertFalse(shown(m, R.id.guest_popup_send_sms_button) || shown(m, R.id.guest_popup_send_email_button));
        assertTrue(shown(m, R.id.guest_popup_edit_button) && shown(m, R.id.guest_popup_call_button) && shown(m, R.id.guest_popup_notes_button));
        assertFalse(shown(m, R.id.guest_popup_search_button));
        assertTrue(shown(m, R.id.guest_popup_search_rsv_row));
        // The sweep row stays hidden because no package named by package_name_whatsapp is
        // installed in this test.
        assertFalse(shown(m, R.id.guest_popup_sweep_button));   // no chat app installed

        canSend();
        m = menu();
        // With the setting and both handlers present, both send rows appear.
        assertTrue(shown(m, R.id.guest_popup_send_sms_button) && shown(m, R.id.guest_popup_send_email_button));

        // Setting sub_settings_netop to N hides both send rows even though the setting and the
        // apps are still present.
        SettingsStore.updateParam(ctx, ctx.getString(R.string.sub_settings_netop), "N");
        m = menu();
        assertFalse(shown(m, R.id.guest_popup_send_sms_button) || shown(m, R.id.guest_popup_send_email_button));
    }

    @Test
    public void theGuestsPhoneAndAddressDecideTheRows() {
        canSend();
        // Clearing the phone number hides the SMS row but keeps the e-mail row.
        setGuest(1, R.string.contact_no, "");
        View m = menu();   // e-mail only: bit 1 without bit 2
        assertFalse(shown(m, R.id.guest_popup_sms_button));
        assertTrue(shown(m, R.id.guest_popup_send_email_button));

        setGuest(1, R.string.guest_email, "");
        m = menu();        // neither
        assertFalse(shown(m, R.id.guest_popup_send_sms_button) || shown(m, R.id.guest_popup_send_email_button));
        // Even with neither phone nor address, the call row stays visible.
        assertTrue(shown(m, R.id.guest_popup_call_button));

        setGuest(1, R.string.contact_no, "+12025550101");
        // Restoring the number brings the SMS row back.
        assertTrue(shown(menu(), R.id.guest_popup_sms_button));
    }
}
