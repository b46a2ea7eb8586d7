/*
 * Builds a popup listing the people on one reservation and wires an action to each of them. In
 * sharing mode (selection 2) the action is e-mail (action 3) or text message (action 4): several
 * people get a checkbox list with a confirm button, and a single person gets one row that sends on
 * tap. With selection 1, each person's row calls, opens messaging or opens the timeline, depending
 * on the button that opened the popup. showPopup stores the reservation's formatted date in a
 * static field that buildMessageBody reads later. So setSelectedDate must run before any message
 * is built. The helpers all walk the same containerLL rows looking for checked PersonCheckBox
 * views.
 */
package app.calc;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import gmin.app.reservations.ds.free.R;
import gmin.app.reservations.ds.free.timeline.ActTimeLine;

import ui.PopupWindowBuilder;
import widget.PersonCheckBox;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Has only static members; the date field below is the one piece of state shared between calls.
 */
public abstract class ReservationPopup {

    /**
     * Set by setSelectedDate each time showPopup loads a reservation, and read by
     * buildMessageBody. Because it is static, a message built after another reservation's popup
     * was opened carries that newer date.
     */
    private static String selectedDate = "";

    /**
     * Appends the e-mail value (action 3) or the phone value (action 4) of each checked guest
     * whose record loads, joined by commas with no spaces. With any other action the field name
     * stays empty, so nothing is appended and the result is "". Example: two checked guests with
     * phones 555 and 777 give "555,777".
     */
    private static String joinCheckedField(View dialogView, Activity activity, DatabaseHelper dbh, int action) {
        String values = "";
        // Separators are Buttons, not LinearLayouts, so the instanceof test below skips them and
        // only person rows are searched.
        int rowCount = ((LinearLayout) dialogView.findViewById(R.id.containerLL)).getChildCount();
        for (int r = 0; r < rowCount; r++) {
            View rowView = ((LinearLayout) dialogView.findViewById(R.id.containerLL)).getChildAt(r);
            if (rowView instanceof LinearLayout) {
                LinearLayout row = (LinearLayout) rowView;
                for (int c = 0; c < row.getChildCount(); c++) {
                    View cellView = row.getChildAt(c);
                    // The select-all box is also a PersonCheckBox, so it is visited like the guest
                    // boxes.
                    if (cellView instanceof PersonCheckBox) {
                        PersonCheckBox box = (PersonCheckBox) cellView;
                        if (box.isChecked()) {
                            ContentValues guest = GuestStore.getGuest(box.personId, activity, dbh);
                            // A checked box whose guest record does not load adds nothing.
                            if (guest != null) {
                                String field = "";
                                if (action == 3) {
                                    field = activity.getString(R.string.EmailField);
                                } else if (action == 4) {
                                    field = activity.getString(R.string.PhoneNumberField);
                                }
                                if (field.trim().length() > 0) {
                                    // The comma goes only between values, never before the first
                                    // one.
                                    if (!values.isEmpty()) {
                                        values += ",";
                                    }
                                    values = values + guest.getAsString(field);
                                }
                            }
                        }
                    }
                }
            }
        }
        return values;
    }

    /**
     * Uses the same walk as joinCheckedField, but appends each checked guest's display name from
     * GuestStore, separated by a comma and a space. The type argument goes straight to
     * getDisplayName; buildMessageBody passes 2. Example: checked names X and Y give "X, Y".
     */
    private static String joinCheckedTitles(View dialogView, Context context, DatabaseHelper dbh, int type) {
        String values = "";
        int rowCount = ((LinearLayout) dialogView.findViewById(R.id.containerLL)).getChildCount();
        for (int r = 0; r < rowCount; r++) {
            View rowView = ((LinearLayout) dialogView.findViewById(R.id.containerLL)).getChildAt(r);
            if (rowView instanceof LinearLayout) {
                LinearLayout row = (LinearLayout) rowView;
                for (int c = 0; c < row.getChildCount(); c++) {
                    View cellView = row.getChildAt(c);
                    if (cellView instanceof PersonCheckBox) {
                        PersonCheckBox box = (PersonCheckBox) cellView;
                        if (box.isChecked()) {
                            ContentValues guest = GuestStore.getGuest(box.personId, context, dbh);
                            if (guest != null) {
                                if (!values.isEmpty()) {
                                    values += ", ";
                                }
                                values = values + GuestStore.getDisplayName(context, dbh, box.personId, type);
                            }
                        }
                    }
                }
            }
        }
        return values;
    }

    /**
     * Counts checked boxes whose guest record loads. A checked box whose lookup returns null is
     * not counted. The confirm handler treats a zero result as "send nothing".
     */
    private static int countCheckedItems(View dialogView, Activity activity, DatabaseHelper dbh) {
        int selected = 0;
        int rowCount = ((LinearLayout) dialogView.findViewById(R.id.containerLL)).getChildCount();
        for (int r = 0; r < rowCount; r++) {
            View rowView = ((LinearLayout) dialogView.findViewById(R.id.containerLL)).getChildAt(r);
            if (rowView instanceof LinearLayout) {
                LinearLayout row = (LinearLayout) rowView;
                for (int c = 0; c < row.getChildCount(); c++) {
                    View cellView = row.getChildAt(c);
                    if (cellView instanceof PersonCheckBox) {
                        PersonCheckBox box = (PersonCheckBox) cellView;
                        if (box.isChecked()) {
                            ContentValues guest = GuestStore.getGuest(box.personId, activity, dbh);
                            if (guest != null) {
                                selected++;
                            }
                        }
                    }
                }
            }
        }
        return selected;
    }

    /**
     * Fills the message template from settings. The appointment tag becomes selectedDate and the
     * time tag becomes the reservation's formatted time. The service tag becomes the room's public
     * notes when the room loads. The name and phone tags come next, then the sharing tag becomes
     * the invitation title setting. persons holds Long guest ids; dialogView is read only when
     * there is not exactly one person.
     */
    private static String buildMessageBody(View dialogView, Context context, ArrayList persons, ContentValues appValues, DatabaseHelper dbh) {
        // String.replace swaps every occurrence of each tag. The time is read as an Integer from
        // the reservation and passed to DateFormats.formatTime.
        String messageBody = SettingsStore.getParamValue(context, context.getString(R.string.MessageWithAllParamSetting)).replace(context.getString(R.string.AppointmentSubstitutionTag), selectedDate).replace(context.getString(R.string.TimeWithAllParamSetting), DateFormats.formatTime(context, appValues.getAsInteger(context.getString(R.string.TimeField)).intValue()));
        // The room id is read as a Long from the reservation. If the room record is missing or
        // empty, the service tag is left in the text.
        ContentValues values = ReservationQuery.getRoom(appValues.getAsLong(context.getString(R.string.publicly_has_sub_types)), context, dbh);
        if (values != null && values.size() > 0) {
            messageBody = messageBody.replace(context.getString(R.string.ServiceSubstitutionTag), values.getAsString(context.getString(R.string.PublicNotesField)));
        }
        String personName = "";
        String personPhone = "";
        // With one person, the name is the first name only and the phone is the stored number. If
        // the guest does not load, both stay empty, so their tags are removed.
        if (persons.size() == 1) {
            ContentValues guest = GuestStore.getGuest((Long) persons.get(0), context, dbh);
            if (guest != null && guest.size() > 0) {
                personName = guest.getAsString(context.getString(R.string.ContactFirstNameField));
                personPhone = guest.getAsString(context.getString(R.string.PhoneNumberField));
            }
        } else {
            // With several people (or none), the joined name and phone lists are built from the
            // checked boxes, and each list is built only when the template contains its tag.
            if (messageBody.contains(context.getString(R.string.NameSubstitutionTag))) {
                personName = joinCheckedTitles(dialogView, context, dbh, 2);
            }
            if (messageBody.contains(context.getString(R.string.PhoneSubstitutionTag))) {
                // The cast needs context to be an Activity; showPopup always passes one.
                personPhone = joinCheckedField(dialogView, (Activity) context, dbh, 4);
            }
        }
        // The name and phone tags are always replaced, with "" when unresolved, so no raw name or
        // phone tag is left in the result.
        return messageBody.replace(context.getString(R.string.NameSubstitutionTag), personName).replace(context.getString(R.string.PhoneSubstitutionTag), personPhone).replace(context.getString(R.string.SharingSubstitutionTag), SettingsStore.getParamValue(context, context.getString(R.string.InvitationMessageTitle)));
    }

    /**
     * set(year, month, day) leaves hour and minute of the passed calendar untouched. Calendar
     * counts months from 0, so the stored month is taken in that numbering.
     */
    private static void setSelectedDate(Context context, ContentValues values, Calendar calendar) {
        // Seconds are cleared; milliseconds are left as they were.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(values.getAsInteger(context.getString(R.string.YearField)).intValue(), values.getAsInteger(context.getString(R.string.MonthField)).intValue(), values.getAsInteger(context.getString(R.string.DayField)).intValue());
        // The result is stored in the static field for later buildMessageBody calls, not returned.
        selectedDate = DateFormats.formatDate(context, calendar);
    }

    /**
     * Builds and shows the popup for one reservation. selection picks the layout of the rows,
     * action picks the sharing channel (3 e-mail, 4 text, 5 attachment title), and buttonId picks
     * the row action under selection 1. It returns without showing anything when the reservation
     * does not load.
     */
    public static void showPopup(final Activity activity, final DatabaseHelper dbh, SettingsStore sp, int selection, final int action, long appointmentId, final Handler.Callback callback, final int buttonId, View view) {
        View dialogView;
        PopupWindowBuilder pdb = new PopupWindowBuilder();
        // The inflated view and window are captured by every click listener built below.
        pdb.create(activity, 2131493013);
        dialogView = pdb.getView();
        final PopupWindow popupWindow = pdb.getWindow();
        ((LinearLayout) dialogView.findViewById(R.id.containerLL)).removeAllViews();
        final ContentValues values = AppointmentRepository.getReservation(appointmentId, activity, dbh);
        // A missing reservation stops here, before pdb.show, so no window appears.
        if (values == null) {
            return;
        }
        // This must come before any message is built for this popup, because buildMessageBody
        // reads the shared date.
        setSelectedDate(activity, values, Calendar.getInstance());
        // Selection 1 without action 5 gets the call header on a green bar, with confirm hidden.
        // Actions 3 and 4 get their own header and icon. Action 5 gets the attachment header, also
        // green and with confirm hidden. Other combinations keep the layout's default title.
        if (selection == 1 && action != 5) {
            pdb.setTitle(activity.getString(R.string.title_header_for_phone_call));
            dialogView.findViewById(R.id.dialog_button_confirm).setVisibility(View.GONE);
            dialogView.findViewById(R.id.titleLL).setBackgroundResource(R.drawable.title_bar_green);
        } else if (action == 3) {
            pdb.setTitle(activity.getString(R.string.title_header_for_sendmail));
            ((ImageView) dialogView.findViewById(R.id.title_icon)).setImageResource(2131231212);
            dialogView.findViewById(R.id.title_icon).setVisibility(View.VISIBLE);
        } else if (action == 4) {
            pdb.setTitle(activity.getString(R.string.title_header_for_chat));
            ((ImageView) dialogView.findViewById(R.id.title_icon)).setImageResource(AppInfo.getThemeResource(activity, R.attr.share_dialog_chat));
            dialogView.findViewById(R.id.title_icon).setVisibility(View.VISIBLE);
        } else if (action == 5) {
            pdb.setTitle(activity.getString(R.string.title_header_for_attachment));
            dialogView.findViewById(R.id.dialog_button_confirm).setVisibility(View.GONE);
            dialogView.findViewById(R.id.titleLL).setBackgroundResource(R.drawable.title_bar_green);
        }
        // Ids of the people on the reservation. Each element is cast to Long below, so the list
        // must hold Long values.
        ArrayList persons = AppointmentRepository.parseIds(values.getAsString(activity.getString(R.string.AppointedPersonsField)));

        LinearLayout.LayoutParams iconParams;
        LinearLayout.LayoutParams textParams;
        // Every person row is full width and content height, centred vertically, with equal top
        // and bottom margins taken from one dimension.
        LinearLayout.LayoutParams llLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llLP.gravity = Gravity.CENTER_VERTICAL;
        llLP.topMargin = activity.getResources().getDimensionPixelSize(R.dimen.combo_box_item_margins) * 1;
        llLP.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.combo_box_item_margins) * 1;
        // Reassigned for each icon row built below.
        ImageView img = null;

            // The icon box is the action-item image size times 1.3 on both sides, truncated by the
            // int cast; for example, 40 px gives 52 px.
            iconParams = new LinearLayout.LayoutParams((int) ((activity.getResources().getDimensionPixelSize(R.dimen.info_view_Action_item_img_sz) * 1.3)), (int) (((activity.getResources().getDimensionPixelSize(R.dimen.info_view_Action_item_img_sz)) * 1.3)));
            iconParams.setMargins(activity.getResources().getDimensionPixelSize(2131165344), 0, activity.getResources().getDimensionPixelSize(2131165336), 0);
            iconParams.gravity = Gravity.CENTER_VERTICAL;
            textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textParams.setMargins(0, activity.getResources().getDimensionPixelSize(2131165334), activity.getResources().getDimensionPixelSize(2131165334), activity.getResources().getDimensionPixelSize(2131165334));
            textParams.gravity = Gravity.CENTER_VERTICAL;
            LinearLayout.LayoutParams chkParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            chkParams.setMargins(activity.getResources().getDimensionPixelSize(2131165336), 0, activity.getResources().getDimensionPixelSize(2131165334), 0);
            chkParams.gravity = Gravity.CENTER_VERTICAL;
            // The first separator has a top margin and sits above the list; the later separators
            // use tv2HorLP, which has no top margin.
            LinearLayout.LayoutParams tvHorLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.getResources().getDimensionPixelSize(R.dimen.header_separator_height));
            tvHorLP.setMargins(activity.getResources().getDimensionPixelSize(R.dimen.margin_container_s), activity.getResources().getDimensionPixelSize(2131165366), activity.getResources().getDimensionPixelSize(R.dimen.margin_container_s), 0);
            final LinearLayout.LayoutParams tv2HorLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.getResources().getDimensionPixelSize(R.dimen.header_separator_height));
            tv2HorLP.setMargins(activity.getResources().getDimensionPixelSize(R.dimen.margin_container_s), 0, activity.getResources().getDimensionPixelSize(R.dimen.margin_container_s), 0);
            // The checkbox drawable is resolved once from the theme and reused for every box.
            final int checkBoxStyle = AppInfo.getThemeResource(activity, R.attr.checkbox_style);
            ((RadioGroup) dialogView.findViewById(R.id.isDayRadioGroup)).removeAllViews();
            ((LinearLayout) dialogView.findViewById(R.id.containerLL)).removeAllViews();
            // The leading separator is a Button used only for its background colour.
            Button tv1 = new Button(activity);
            int commonHeaderColor = activity.getColor(R.color.list_headers_transp);
            // The multi-person checkbox list uses a fixed colour instead of the theme colour.
            // Every separator in this popup reuses commonHeaderColor.
            if (selection == 2 && persons.size() > 1) {
                commonHeaderColor = 0x112233;
            }
            tv1.setBackgroundColor(commonHeaderColor);
            ((LinearLayout) dialogView.findViewById(R.id.containerLL)).addView(tv1, tvHorLP);
            // Only the multi-person checkbox list gets a select-all row with an empty label,
            // followed by its own separator.
            if (selection == 2) {
                if (persons.size() > 1) {
                    LinearLayout ll = new LinearLayout(activity);
                    ll.setBackgroundResource(R.drawable.selectable_background);
                    ll.setLayoutParams(llLP);
                    ll.setOrientation(LinearLayout.HORIZONTAL);
                    ll.setClickable(true);
                    // clr holds the separator colour for the separator that follows the select-all
                    // row.
                    int clr = commonHeaderColor;
                    // Created with id -1, so the join and count helpers look up -1 when this box
                    // is checked.
                    PersonCheckBox allChkBx = new PersonCheckBox(activity, -1L);
                    allChkBx.setButtonDrawable(checkBoxStyle);
                    allChkBx.setChecked(false);
                    allChkBx.setSingleLine();
                    allChkBx.setText("");
                    allChkBx.setPadding(0, activity.getResources().getDimensionPixelSize(2131165336), 0, activity.getResources().getDimensionPixelSize(2131165336) * 3);
                    // Copies the new state to every enabled PersonCheckBox in the list. Disabled
                    // boxes, for people without the needed value, stay unchecked. Each box that
                    // changes fires its own listener, which refreshes the confirm button.
                    allChkBx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            int rowCount = ((LinearLayout) dialogView.findViewById(R.id.containerLL)).getChildCount();
                            for (int r = 0; r < rowCount; r++) {
                                View rowView = ((LinearLayout) dialogView.findViewById(R.id.containerLL)).getChildAt(r);
                                if (rowView instanceof LinearLayout) {
                                    LinearLayout row = (LinearLayout) rowView;
                                    for (int c = 0; c < row.getChildCount(); c++) {
                                        View cellView = row.getChildAt(c);
                                        if (cellView instanceof PersonCheckBox) {
                                            PersonCheckBox box = (PersonCheckBox) cellView;
                                            if (box.isEnabled()) {
                                                box.setChecked(b);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });
                    TextView nameTxView = new TextView(activity);
                    AppInfo.applyTextAppearance(activity, nameTxView, 2131755479);
                    ll.addView(allChkBx, chkParams);
                    ll.addView(nameTxView, textParams);
                    ((LinearLayout) dialogView.findViewById(R.id.containerLL)).addView(ll, llLP);
                    Button allT2 = new Button(activity);
                    allT2.setBackgroundColor(clr);
                    ((LinearLayout) dialogView.findViewById(R.id.containerLL)).addView(allT2, tv2HorLP);
                }
            }
            // Shared across loop passes, which is why nameSnapshot takes a final copy for the
            // listener.
            String personName = "";
            for (int i = 0; i < persons.size(); i++) {
                LinearLayout ll = new LinearLayout(activity);
                ll.setBackgroundResource(R.drawable.selectable_background);
                ll.setOrientation(LinearLayout.HORIZONTAL);
                ll.setClickable(true);
                final ContentValues rowValues = GuestStore.getGuest((Long) persons.get(i), activity, dbh);
                // A guest whose record does not load gets no row and no separator, because
                // continue skips the rest of the pass.
                if (rowValues == null)
                {
                    continue;
                }
                // Kept final so the click listeners below can capture it.
                final String phoneNumber = rowValues.getAsString(activity.getString(R.string.PhoneNumberField));
                personName = rowValues.getAsString(activity.getString(R.string.ContactFirstNameField));
                // A null first name becomes empty. The last name is appended, after one space,
                // only when the first name is not empty.
                personName = (personName == null ? "" : personName);
                if (!personName.isEmpty()) {
                    personName = personName + " " + rowValues.getAsString(activity.getString(R.string.ContactLastNameField));
                }
                // Final copy of this row's name for the call listener.
                final String nameSnapshot = personName;
                // The guest id, captured for the timeline intent.
                final long rowId = (Long) persons.get(i);
                // bit 1: the person has a phone number, bit 2: the person has an e-mail address
                int actions = rowValues.getAsString(activity.getString(R.string.PhoneNumberField)).isEmpty() ? 0 : 1;
                // Example: a phone and no e-mail give 1, and both give 3. An empty string counts
                // as absent.
                actions = actions | (rowValues.getAsString(activity.getString(R.string.EmailField)).isEmpty() ? 0 : 2);
                TextView nameTextView = new TextView(activity);
                AppInfo.applyTextAppearance(activity, nameTextView, 2131755479);
                nameTextView.setSingleLine();
                nameTextView.setTextColor(AppInfo.getThemeColor(activity, R.attr.combo_box_item_text_color));
                nameTextView.setText("  " + personName);
                nameTextView.setPadding(0, activity.getResources().getDimensionPixelSize(2131165334), activity.getResources().getDimensionPixelSize(2131165336), activity.getResources().getDimensionPixelSize(2131165334));
                // The minimum width of the name column is 73% of the container width in sharing
                // mode and 70% otherwise.
                if (selection == 2) {
                    nameTextView.setMinWidth((int) ((activity.getResources().getDimensionPixelSize(R.dimen.info_view_container_width)) * 0.73f));
                } else {
                    nameTextView.setMinWidth((int) ((activity.getResources().getDimensionPixelSize(R.dimen.info_view_container_width)) * 0.7f));
                }
                nameTextView.setGravity(Gravity.CENTER);
                // Several people get checkbox rows and exactly one person gets a direct-send row.
                // An empty list builds no person rows.
                if (selection == 2) {
                    if (persons.size() > 1) {
                        final PersonCheckBox chkBx = new PersonCheckBox(activity, (Long) persons.get(i));
                        chkBx.setButtonDrawable(checkBoxStyle);
                        chkBx.setChecked(false);
                        chkBx.setSingleLine();
                        chkBx.setText("");
                        chkBx.setPadding(0, activity.getResources().getDimensionPixelSize(2131165336), 0, activity.getResources().getDimensionPixelSize(2131165336));
                        // The row itself is not clickable here; only the checkbox toggles.
                        ll.setClickable(false);
                        // Dimmed and disabled when the action needs a value the guest lacks:
                        // e-mail (bit 2) for action 3, or phone (bit 1) for action 4. && binds
                        // tighter than ||, so the two tests stay separate. Disabled boxes get no
                        // listener.
                        if (action == 3 && (actions & 2) == 0 || action == 4 && (actions & 1) == 0) {
                            chkBx.setAlpha(0.6f);
                            nameTextView.setAlpha(0.6f);
                            chkBx.setEnabled(false);
                        } else {
                            chkBx.setAlpha(1f);
                            nameTextView.setAlpha(1f);
                            chkBx.setEnabled(true);
                            // Any change rescans every box. If at least one is checked, the
                            // confirm button is enabled with the theme icon; otherwise it is
                            // disabled with the fixed icon. A checked select-all box counts too.
                            chkBx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                    int selected = 0;
                                    int rowCount = ((LinearLayout) dialogView.findViewById(R.id.containerLL)).getChildCount();
                                    for (int r = 0; r < rowCount; r++) {
                                        View rowView = ((LinearLayout) dialogView.findViewById(R.id.containerLL)).getChildAt(r);
                                        if (rowView instanceof LinearLayout) {
                                            LinearLayout row = (LinearLayout) rowView;
                                            for (int c = 0; c < row.getChildCount(); c++) {
                                                View cellView = row.getChildAt(c);
                                                if (cellView instanceof PersonCheckBox) {
                                                    PersonCheckBox box = (PersonCheckBox) cellView;
                                                    if (box.isChecked()) {
                                                        selected = 1;
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    ImageButton imageButton = dialogView.findViewById(R.id.dialog_button_confirm);
                                    if (selected == 1) {
                                        imageButton.setEnabled(true);
                                        imageButton.setImageResource(AppInfo.getThemeResource(activity, R.attr.confirm_button_icon));
                                    } else {
                                        imageButton.setEnabled(false);
                                        imageButton.setImageResource(2131231360);
                                    }
                                }
                            });
                        }
                        ll.addView(chkBx, chkParams);
                        ll.addView(nameTextView, textParams);
                        ((LinearLayout) dialogView.findViewById(R.id.containerLL)).addView(ll, llLP);
                    } else if (persons.size() == 1) {
                        // With a single person, the row shows the e-mail or chat icon and a tap
                        // sends at once, without the confirm button.
                        img = new ImageView(activity);
                        if (action == 3) {
                            img.setImageResource(AppInfo.getThemeResource(activity, R.attr.share_dialog_email));
                        } else if (action == 4) {
                            img.setImageResource(AppInfo.getThemeResource(activity, R.attr.share_dialog_chat));
                        }
                        ll.addView(img, iconParams);
                        ll.addView(nameTextView, textParams);
                        // Action 4 texts this guest's stored phone. Action 3 opens an e-mail
                        // chooser addressed to this guest, but returns without closing the popup
                        // if the body is empty. In every other case the popup closes afterwards.
                        ll.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (action == 4) {
                                    // phoneNumber was read when the row was built.
                                    NetworkUtils.sendTextMessage(activity, phoneNumber, buildMessageBody(dialogView, activity, persons, values, dbh));
                                } else if (action == 3) {
                                    String body = buildMessageBody(dialogView, activity, persons, values, dbh);
                                    if (body == null || body.isEmpty()) {
                                        return;
                                    }
                                    // EXTRA_EMAIL takes a String array; this one holds only the
                                    // guest's address.
                                    String[] recipients = new String[]{rowValues.getAsString(activity.getString(R.string.EmailField))};
                                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                    sendIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
                                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, " ... ?");
                                    sendIntent.putExtra(Intent.EXTRA_TEXT, body);
                                    // The message/rfc822 type limits the chooser to apps that
                                    // handle e-mail.
                                    sendIntent.setType("message/rfc822");
                                    activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.title_header_for_sendmail)));
                                }
                                popupWindow.dismiss();
                            }
                        });

                        ((LinearLayout) dialogView.findViewById(R.id.containerLL)).addView(ll, llLP);
                    }
                } else if (selection == 1) {
                    // The row is enabled at full opacity when action is 5 or the guest has a
                    // phone; otherwise it is dimmed and disabled. Its icon and its click action
                    // depend on buttonId.
                    img = new ImageView(activity);
                    if (action == 5 || (actions & 1) != 0) {
                        img.setAlpha(1f);
                        nameTextView.setAlpha(1f);
                        ll.setEnabled(true);
                    } else {
                        img.setAlpha(0.6f);
                        nameTextView.setAlpha(0.6f);
                        ll.setEnabled(false);
                    }
                    // The phone ids open the contact call dialog, the four literal ids open
                    // messaging, and the calendar and title ids open the timeline. Any other id
                    // gives a row with no image and no click handler.
                    switch (buttonId) {
                        case R.id.img_phone_call:
                        case R.id.textViewPhone:
                            img.setImageResource(2131231464);
                            // The listener is set only when a phone exists, so rows enabled only
                            // by action 5 still do nothing when tapped.
                            if ((actions & 1) != 0) {
                                ll.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        popupWindow.dismiss();
                                        ContactShareDialog.showContactDialog(activity, phoneNumber, nameSnapshot);
                                    }
                                });
                            }
                            break;
                        case 2131296729:
                        case 2131296730:
                        case 2131296459:
                        case 2131296460:
                            img.setImageResource(AppInfo.getThemeResource(activity, 2130968843));
                            if ((actions & 1) != 0) {
                                ll.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        popupWindow.dismiss();
                                        NetworkUtils.openMessaging(activity, phoneNumber);
                                    }
                                });
                            }
                            break;
                        case R.id.textViewCalendar:
                        case R.id.textViewEventTitle:
                            img.setImageResource(AppInfo.getThemeResource(activity, R.attr.reservation_actions_timeline));
                            // Opens for any guest, whether or not they have a phone. The guest id
                            // goes in the extra "pi", and the result returns to the activity under
                            // a fixed request code.
                            ll.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    popupWindow.dismiss();
                                    Intent intent = new Intent(activity, ActTimeLine.class);
                                    intent.putExtra("pi", new Long(rowId));
                                    activity.startActivityForResult(intent, 19492);
                                }
                            });
                            break;
                        default:
                            break;
                    }

                    ll.addView(img, iconParams);
                    ll.addView(nameTextView, textParams);
                    ((LinearLayout) dialogView.findViewById(R.id.containerLL)).addView(ll, llLP);
                }
                // Each row that was built is followed by a separator in the same colour.
                Button tv2 = new Button(activity);
                tv2.setBackgroundColor(commonHeaderColor);
                ((LinearLayout) dialogView.findViewById(R.id.containerLL)).addView(tv2, tv2HorLP);
            }
            // In sharing mode, the confirm button starts disabled with the fixed icon until a
            // checkbox listener enables it.
            if (selection == 2) {
                ImageButton imgBtn = dialogView.findViewById(R.id.dialog_button_confirm);
                imgBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        if (countCheckedItems(dialogView, activity, dbh) == 0) {
                            return;
                        }
                        String messageBody = buildMessageBody(dialogView, activity, persons, values, dbh);
                        if (action == 3) {
                            popupWindow.dismiss();
                            if (countCheckedItems(dialogView, activity, dbh) == 0) {
                                return;
                            }
                            String emailsAddresses = joinCheckedField(dialogView, activity, dbh, action);
                            if (emailsAddresses.trim().length() < 4) {
                                popupWindow.dismiss();
                                return;
                            }
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            // All addresses go into one array element as one comma-joined string.
                            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailsAddresses});
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, " ... ?");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, messageBody);
                            sendIntent.setType("message/rfc822");
                            activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.title_header_for_sendmail)));
                        } else if (action == 4) {
                            String phoneNumbers = joinCheckedField(dialogView, activity, dbh, action);
                            if (phoneNumbers.trim().length() < 4) {
                                popupWindow.dismiss();
                                return;
                            }
                            // The comma-joined numbers go to a single sendTextMessage call.
                            NetworkUtils.sendTextMessage(activity, phoneNumbers, messageBody);
                        }
                    }
                });
                imgBtn.setEnabled(false);
                imgBtn.setImageResource(2131231360);
            }
            // Shown only after every row and listener is in place, anchored to view with the app's
            // popup style.
            pdb.show(activity, view, AppInfo.getPopupStyle(activity));
        }

}
