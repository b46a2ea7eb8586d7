/*
 * Maps reminder option indexes to alert times, button labels, colours and icons, and runs the
 * popup that lets the user pick one. Indexes 1 to 3 mean a fixed hour on the event day, 4 to 7 a
 * fixed hour on the day before, 8 to 13 a number of minutes before the event, and -1 the none
 * button. reminderIndexFromId turns a layout button id into that index. showOptionsPopup labels
 * each listed button with reminderLabel of its index; on a tap it dismisses the popup and calls
 * postButtonChoice, which queues the index in arg1 and the button text in obj. reminderTimeMillis
 * converts an index and an event time into the alert time.
 */
package app.calc;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import gmin.app.reservations.ds.free.R;

import ui.PopupWindowBuilder;

import java.util.Calendar;

public abstract class ReminderOptions {

    /**
     * @return event reminder time (time of reminder intent alert), or -1 for reminder option -1
     */
    public static long reminderTimeMillis(int dropdownitem_id, long timeOfEvent) {
        // set time of event, truncated to the minute
        Calendar eventTime = Calendar.getInstance();
        // Calendar.getInstance uses the default time zone, so the fixed hours set below are local
        // wall-clock hours.
        eventTime.setTimeInMillis(timeOfEvent);
        eventTime.set(Calendar.SECOND, 0);

        // change eventTime by the reminder option selected
        if (dropdownitem_id == 1) {
            // Ids 1 to 3 keep the event's date and replace only the time of day; for example, id 3
            // on an event at 14:30 gives 11:00 the same day.
            eventTime.set(Calendar.HOUR_OF_DAY, 7);
            eventTime.set(Calendar.MINUTE, 0);
        }
        else if (dropdownitem_id == 2) {
            eventTime.set(Calendar.HOUR_OF_DAY, 8);
            eventTime.set(Calendar.MINUTE, 0);
        }
        else if (dropdownitem_id == 3) {
            eventTime.set(Calendar.HOUR_OF_DAY, 11);
            eventTime.set(Calendar.MINUTE, 0);
        }
        else if (dropdownitem_id == 4) {
            // Ids 4 to 7 first step back one calendar day and then set the hour. An event on the
            // 1st rolls back into the previous month, so id 6 on an event at 09:00 on the 1st
            // gives 16:00 on the previous month's last day.
            eventTime.add(Calendar.DATE, -1);
            eventTime.set(Calendar.HOUR_OF_DAY, 8);
            eventTime.set(Calendar.MINUTE, 0);
        }
        else if (dropdownitem_id == 5) {
            eventTime.add(Calendar.DATE, -1);
            eventTime.set(Calendar.HOUR_OF_DAY, 11);
            eventTime.set(Calendar.MINUTE, 0);
        }
        else if (dropdownitem_id == 6) {
            eventTime.add(Calendar.DATE, -1);
            eventTime.set(Calendar.HOUR_OF_DAY, 16);
            eventTime.set(Calendar.MINUTE, 0);
        }
        else if (dropdownitem_id == 7) {
            eventTime.add(Calendar.DATE, -1);
            eventTime.set(Calendar.HOUR_OF_DAY, 19);
            eventTime.set(Calendar.MINUTE, 0);
        }
        else if (dropdownitem_id == 8) {
            // Ids 8 to 13 subtract minutes from the event time, crossing hours and days as needed;
            // for example, id 9 on an event at 00:10 gives 23:55 the previous day.
            eventTime.add(Calendar.MINUTE, -5);
        }
        else if (dropdownitem_id == 9) {
            eventTime.add(Calendar.MINUTE, -15);
        }
        else if (dropdownitem_id == 10) {
            eventTime.add(Calendar.MINUTE, -30);
        }
        else if (dropdownitem_id == 11) {
            eventTime.add(Calendar.MINUTE, -60);
        }
        else if (dropdownitem_id == 12) {
            eventTime.add(Calendar.MINUTE, -60*2);
        }
        else if (dropdownitem_id == 13) {
            eventTime.add(Calendar.MINUTE, -60*4);
        }

        // -1 is tested only after the chain, which leaves eventTime unchanged for it. Any other
        // unmatched id, such as 0 or 14, returns the event time with its seconds set to zero.
        if (dropdownitem_id == -1)
            return -1;

        return eventTime.getTimeInMillis();
    }

    /**
     * @return text to use in reminder option button
     */
    public static String reminderLabel(Context context, int id) {

        // The label stays empty for any id other than -1 and 1 to 13; for -1 it becomes the
        // dialog_other string.
        String result = "";

        // Only the hour and minute of this calendar are read, so stepping back a day for ids 4 to
        // 7 does not change the label. The day-before wording comes from the time_the_day_before
        // string.
        Calendar alertTime = Calendar.getInstance();
        alertTime.set(Calendar.SECOND, 0);

        if (id == 1) {
            alertTime.set(Calendar.HOUR_OF_DAY, 7);
            alertTime.set(Calendar.MINUTE, 0);
            // DateFormats formats the label from the hour and minute alone; for id 1 it receives 7
            // and 0.
            result = DateFormats.formatTime(context, alertTime.get(Calendar.HOUR_OF_DAY), alertTime.get(Calendar.MINUTE));
        }
        else if (id == 2) {
            alertTime.set(Calendar.HOUR_OF_DAY, 8);
            alertTime.set(Calendar.MINUTE, 0);
            result = DateFormats.formatTime(context, alertTime.get(Calendar.HOUR_OF_DAY), alertTime.get(Calendar.MINUTE));
        }
        else if (id == 3) {
            alertTime.set(Calendar.HOUR_OF_DAY, 11);
            alertTime.set(Calendar.MINUTE, 0);
            result = DateFormats.formatTime(context, alertTime.get(Calendar.HOUR_OF_DAY), alertTime.get(Calendar.MINUTE));
        }
        else if (id == 4) {
            alertTime.add(Calendar.DATE, -1);
            alertTime.set(Calendar.HOUR_OF_DAY, 8);
            alertTime.set(Calendar.MINUTE, 0);
            result = DateFormats.formatTime(context, alertTime.get(Calendar.HOUR_OF_DAY), alertTime.get(Calendar.MINUTE)) + " " + context.getString(R.string.time_the_day_before);
        }
        else if (id == 5) {
            alertTime.add(Calendar.DATE, -1);
            alertTime.set(Calendar.HOUR_OF_DAY, 11);
            alertTime.set(Calendar.MINUTE, 0);
            result = DateFormats.formatTime(context, alertTime.get(Calendar.HOUR_OF_DAY), alertTime.get(Calendar.MINUTE)) + " " + context.getString(R.string.time_the_day_before);
        }
        else if (id == 6) {
            alertTime.add(Calendar.DATE, -1);
            alertTime.set(Calendar.HOUR_OF_DAY, 16);
            alertTime.set(Calendar.MINUTE, 0);
            result = DateFormats.formatTime(context, alertTime.get(Calendar.HOUR_OF_DAY), alertTime.get(Calendar.MINUTE)) + " " + context.getString(R.string.time_the_day_before);
        }
        else if (id == 7) {
            alertTime.add(Calendar.DATE, -1);
            alertTime.set(Calendar.HOUR_OF_DAY, 19);
            alertTime.set(Calendar.MINUTE, 0);
            result = DateFormats.formatTime(context, alertTime.get(Calendar.HOUR_OF_DAY), alertTime.get(Calendar.MINUTE)) + " " + context.getString(R.string.time_the_day_before);
        }
        else if (id == 8) {
            // Ids 8 to 13 need no calendar: the label is a fixed count followed by the localized
            // minutes-before or hours-before text. For example, id 12 gives "2 " plus
            // time_hours_before.
            result = "5 " + context.getString(R.string.time_mins_before);
        }
        else if (id == 9) {
            result = "15 " + context.getString(R.string.time_mins_before);
        }
        else if (id == 10) {
            result = "30 " + context.getString(R.string.time_mins_before);
        }
        else if (id == 11) {
            result = "1 " + context.getString(R.string.time_hours_before);
        }
        else if (id == 12) {
            result = "2 " + context.getString(R.string.time_hours_before);
        }
        else if (id == 13) {
            result = "4 " + context.getString(R.string.time_hours_before);
        }
        else if (id == -1)
            result = context.getString(R.string.dialog_other);

        return result;
    }

    /**
     * @return an appropriate text-color for the reminder option's button
     */
    public static int reminderColor(Context context, int id) {

        // Every branch reads a theme attribute, and -1 shares the no-reminder colour with any id
        // outside 1 to 13, so the chain always assigns a value.
        int color = 0;

        if (id == -1)
            color = AppInfo.getThemeColor(context, R.attr.bg_calendar_no_reminder_color);
        else if (id == 1)
            color = AppInfo.getThemeColor(context, R.attr.bg_calendar_day_reminders1_color);
        else if (id == 2)
            color = AppInfo.getThemeColor(context, R.attr.bg_calendar_day_reminders2_color);
        else if (id == 3)
            color = AppInfo.getThemeColor(context, R.attr.bg_calendar_day_reminders3_color);
        else if (id == 4)
            color = AppInfo.getThemeColor(context, R.attr.bg_calendar_day_reminders4_color);
        else if (id == 5)
            color = AppInfo.getThemeColor(context, R.attr.bg_calendar_day_reminders5_color);
        else if (id == 6)
            color = AppInfo.getThemeColor(context, R.attr.bg_calendar_day_reminders6_color);
        else if (id == 7)
            color = AppInfo.getThemeColor(context, R.attr.bg_calendar_day_reminders7_color);
        else if (id == 8)
            color = AppInfo.getThemeColor(context, R.attr.bg_calendar_minute_reminders1_color);
        else if (id == 9)
            color = AppInfo.getThemeColor(context, R.attr.bg_calendar_minute_reminders2_color);
        else if (id == 10)
            color = AppInfo.getThemeColor(context, R.attr.bg_calendar_minute_reminders3_color);
        else if (id == 11)
            color = AppInfo.getThemeColor(context, R.attr.bg_calendar_hour_reminders1_color);
        else if (id == 12)
            color = AppInfo.getThemeColor(context, R.attr.bg_calendar_hour_reminders2_color);
        else if (id == 13)
            color = AppInfo.getThemeColor(context, R.attr.bg_calendar_hour_reminders3_color);
        else
            color = AppInfo.getThemeColor(context, R.attr.bg_calendar_no_reminder_color);

        return color;
    }

    /**
     * @return the icon of the reminder option, a dot in its reminderColor; any id outside 1 to 13
     * gets the no-reminder icon
     */
    public static int getIcon(Context context, int id) {
        // The table is indexed by id - 1: id 1 reads icons[0] and id 13 reads icons[12].
        int[] icons = {R.drawable.reminder_opt_1, R.drawable.reminder_opt_2, R.drawable.reminder_opt_3,
                R.drawable.reminder_opt_4, R.drawable.reminder_opt_5, R.drawable.reminder_opt_6, R.drawable.reminder_opt_7,
                R.drawable.reminder_opt_8, R.drawable.reminder_opt_9, R.drawable.reminder_opt_10,
                R.drawable.reminder_opt_11, R.drawable.reminder_opt_12, R.drawable.reminder_opt_13};
        // The range check keeps the array access in bounds; the chosen icon depends only on id.
        return id >= 1 && id <= 13 ? icons[id - 1] : R.drawable.reminder_opt_none;
    }

    /**
     * @return index of the clicked reminder button, -1 if none
     */
    static int reminderIndexFromId(Context context, int button_id) {

        // Starts at -1, so a button id not listed here maps to the same index as the none button.
        int ix = -1;
        if (button_id == R.id.reminder_option_none_button)
            ix = -1;
        else if (button_id == R.id.reminder_option_7am_button)
            ix = 1;
        else if (button_id == R.id.reminder_option_8am_button)
            ix = 2;
        else if (button_id == R.id.reminder_option_11am_button)
            ix = 3;
        else if (button_id == R.id.reminder_option_day_before_8am_button)
            ix = 4;
        else if (button_id == R.id.reminder_option_day_before_11am_button)
            ix = 5;
        else if (button_id == R.id.reminder_option_day_before_4pm_button)
            ix = 6;
        else if (button_id == R.id.reminder_option_day_before_7pm_button)
            ix = 7;
        else if (button_id == R.id.reminder_option_5min_button)
            ix = 8;
        else if (button_id == R.id.reminder_option_15min_button)
            ix = 9;
        else if (button_id == R.id.reminder_option_30min_button)
            ix = 10;
        else if (button_id == R.id.reminder_option_60min_button)
            ix = 11;
        else if (button_id == R.id.reminder_option_120min_button)
            ix = 12;
        else if (button_id == R.id.reminder_option_240min_button)
            ix = 13;
        return ix;
    }

    /**
     *
     * @param v a button clicked in the reminders options list
     * @param whom callback handler to receive the reminder index and the button text
     * @return always true
     */
    public static boolean postButtonChoice(View v, Handler.Callback whom) {
        // The Handler uses the calling thread's Looper, so the callback runs after this click
        // finishes.
        Handler handler = new Handler(whom);
        Message msg = new Message();
        Context context = v.getContext();

        // The cast requires v to be a Button; any other view throws ClassCastException here.
        Button btn = (Button) v;

        // arg1 carries the index from reminderIndexFromId, not the raw view id. That is the form
        // reminderTimeMillis, reminderLabel and reminderColor accept.
        msg.arg1 = ReminderOptions.reminderIndexFromId(context, btn.getId()); // index of reminder offset

        msg.obj = btn.getText().toString();

        handler.sendMessage(msg);
        return true;
    } // postButtonChoice


    /**
     *
     * @param activity called from
     * @param   v - the view to attach the reminder options popup to
     * @param   title for the options popup window
     * @param   popup_layout layout of the popup
     * @param   buttonIds - button id's on the layout
     * @param   whom - callback handler to receive the reminder choice
     * @param remove_button 0 hides the remove button, 1 hides the header buttons, any other value shows nothing
     */
    public static void showOptionsPopup(final Activity activity, View v, String title, int popup_layout, int[] buttonIds, final Handler.Callback whom, int remove_button) {
        final Context context = activity;
        final PopupWindowBuilder pcb = new PopupWindowBuilder();
        pcb.create(activity, popup_layout);
        View popupView = pcb.getView();
        final PopupWindow popup  = pcb.getWindow();
        pcb.setTitle(title);

        // For values 0 and 1, the matching id must exist in popup_layout; otherwise findViewById
        // returns null and setVisibility throws.
        if (remove_button == 0)
        	popupView.findViewById(R.id.reminder_remove_button).setVisibility(View.GONE);
        else if (remove_button == 1)
        	popupView.findViewById(R.id.reminder_headerbtns).setVisibility(View.GONE);
        else
            return;

        // set reminder buttons and texts
        for (int i = 0; i < buttonIds.length; i++) {

            // get the reminder_[X] button and respond to its click
            final int button_id = buttonIds[i];
            // Ids in buttonIds that are absent from popup_layout are skipped.
            Button but = popupView.findViewById(button_id);
            if (but != null) {
                // The label is rebuilt from the button's index, replacing whatever text the layout
                // declares. For example, reminder_option_15min_button gets "15 " plus
                // time_mins_before, while an unmapped id gets the dialog_other label of index -1.
                but.setText(reminderLabel(context, reminderIndexFromId(context, button_id)));
                but.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismisses first, then queues the choice for whom.
                        popup.dismiss();

                        postButtonChoice(view, whom);
                        return;
                    }
                });
            }
        }
		// The popup appears only if the header check above passed.
		pcb.show(activity, v, AppInfo.getPopupStyle(activity));
    } // showOptionsPopup



}// end class ReminderOptions
