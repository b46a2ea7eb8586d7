package gmin.app.reservations.ds.free;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import gui.HelperGUI;

import app.calc.AppInfo;
import app.calc.AppointmentRepository;
import app.calc.ColorMapper;
import app.calc.DatabaseHelper;
import app.calc.GuestStore;
import app.calc.PersonRecord;
import app.calc.ReservationQuery;
import app.calc.SettingsStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import views.ReservationMode;
import model.SearchMode;

/**
 * Static helpers for the reservation result screen. Each result is built as two rows: a checkbox
 * row in listLayoutResults and a data row in listLayoutResultsHidden. Both are posted in the same
 * order, so the row at index i in one column belongs with index i in the other.
 */
public abstract class ReservationUiHelper {
    /**
     * Holds the measured width of the last checkbox built by populateReservations. It is -1 when
     * the last call built no row. It is static, so one value is shared by every activity using
     * this class.
     */
    private static int lastItemWidth = -1;
    /**
     * Cuts the text around the first occurrence of the searched text and, if requested,
     * highlights every occurrence.
     * @param s Text where to search
     * @param searchBy Searched text
     * @param sizeCharPart Maximum number of characters to show
     */
    private static SpannableString highlightSnippet(Context mContext,String s,String searchBy,int sizeCharPart,boolean isLook) {
        // Replace the carriage return characters embedded in the string:
        s=s.replace("\n"," ");
        // Find the searched string:
        String lsNew=s;
        // The match is case-insensitive because both strings are lowercased. When there is no
        // match, iIdx is -1 and the start of the text is kept.
        int iIdx=lsNew.toLowerCase().indexOf(searchBy.toLowerCase());
        // For strings that do not start with the searched text, skip the beginning
        // so the match is shown, and cut the end:
        int iDiff=sizeCharPart/2;
        // For example, with sizeCharPart 35, iDiff is 17. A match at index 40 keeps the text from
        // index 23, so after the three leading dots the match starts at index 20.
        if (iIdx>iDiff) {
            lsNew="..."+lsNew.substring(lsNew.toLowerCase().indexOf(searchBy.toLowerCase())-iDiff);
        }
        // The limit counts the leading dots, so the result can be up to sizeCharPart+3 characters
        // long.
        if (lsNew.length()>sizeCharPart) {
            lsNew=lsNew.substring(0,sizeCharPart)+"...";
        }
        SpannableString spannableString = new SpannableString(lsNew);
        int yellowEditColor;
        if (!isLook) {
            return spannableString;
        }
        // If it matches, highlight it by drawing a colored background behind each occurrence:
        if (searchBy.trim().length()<2) {
            // Queries shorter than two non-blank characters are cut but not highlighted, so that
            // single letters do not light up all over the row.
            return spannableString;
        }
        // Themes with index 4 or above take the match color from a different theme attribute.
        yellowEditColor= AppInfo.getThemeColor(mContext, 2130969107);
        if (AppInfo.getThemeIndex(mContext) >= 4) {
            yellowEditColor=AppInfo.getThemeColor(mContext, 2130969117);
        }
        // iPos moves only one past each match start, so overlapping matches each get their own
        // spans. For example, "aa" in "aaa" is marked twice. The loop ends once no match remains
        // after iPos.
        int iPos=0;
        while (iPos<lsNew.length()) {
            // Search for the highlighted part, starting from the current position:
            iIdx=lsNew.toLowerCase().indexOf(searchBy.toLowerCase(),iPos);
            if (iIdx>=0) {
                iPos = iIdx+1;
                // The background is a translucent grey with alpha 0x33, so the row color still
                // shows through.
                spannableString.setSpan(new BackgroundColorSpan(0x33BBBBBB), iIdx, iIdx+searchBy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Color the text foreground differently:
                spannableString.setSpan(new ForegroundColorSpan(yellowEditColor), iIdx, iIdx+searchBy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            else {
                iPos=spannableString.length();
            }
        }
        return spannableString;
    }

    /**
     * Load the saved date (as milliseconds) from preferences.
     *
     * @param isTimeStart true to load the initial date, false to load the final date.
     */
    public static long loadSavedMillis(Context mContext,boolean isTimeStart) {
        // If anything fails, the current moment is returned. When nothing is saved, the start
        // default is today at 00:00:00 and the end default is one month ahead at 23:58:00.
        // Milliseconds are not cleared in either case.
        Calendar calendar=Calendar.getInstance();
        try {
            // The start and end values live in separate preference files. The file name is also
            // used as the key, and saveMillis must keep the same names.
            String SP_SHARED_FILE_DDBB_TIME="spsft";
            if (!isTimeStart) {
                SP_SHARED_FILE_DDBB_TIME="spstt";
            }
            SharedPreferences sharedPref=mContext.getSharedPreferences(SP_SHARED_FILE_DDBB_TIME,Context.MODE_PRIVATE);
            // If the value saved in shared preferences exists:
            if (sharedPref.contains(SP_SHARED_FILE_DDBB_TIME)) {
                calendar.setTimeInMillis(sharedPref.getLong(SP_SHARED_FILE_DDBB_TIME, 0));
            } else {
                // If it was not found, start from the current date,
                // but with these values for the time:
                if (!isTimeStart) {
                    calendar.set(Calendar.SECOND,0);
                    calendar.set(Calendar.HOUR_OF_DAY, 23);
                    calendar.set(Calendar.MINUTE, 58);
                    // The month is added after the time is set. On a day that does not exist in
                    // the next month, Calendar clamps to that month's last day, for example Jan 31
                    // becomes the end of February.
                    calendar.add(Calendar.MONTH,1);
                }
                else {
                    calendar.set(Calendar.SECOND,0);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                }
            }
        }
        catch (Exception e) {
        }
        return calendar.getTimeInMillis();
    }

    /**
     * Checks or unchecks every SlotCheckBox found inside the LinearLayout rows of
     * listLayoutResults to match the "select all" box.
     */
    static void bindSelectAllCheckbox(final Activity activity) {
        CheckBox checkboxAll= activity.findViewById(R.id.checkBoxAll);
        checkboxAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (activity==null) {
                    return;
                }
                LinearLayout listLayoutResultsItems= activity.findViewById(R.id.listLayoutResults);
                for (int iins=0;iins<listLayoutResultsItems.getChildCount();iins++) {
                    // Skip other elements that are not linear layouts
                    // that can be added to the listLayoutResults object:
                    if (!(listLayoutResultsItems.getChildAt(iins) instanceof LinearLayout)) {
                        continue;
                    }
                    LinearLayout mainLinearLayout=((LinearLayout) listLayoutResultsItems.getChildAt(iins));
                    for (int iinsChi=0;iinsChi<listLayoutResultsItems.getChildCount();iinsChi++) {
                        // If it is an instance of the selection checkbox type:
                        if (!(mainLinearLayout.getChildAt(iinsChi) instanceof SlotCheckBox)) {
                            continue;
                        }
                        ((SlotCheckBox) mainLinearLayout.getChildAt(iinsChi)).setChecked(isChecked);
                    }
                }
            }
        });
    }

    /**
     * Count selected items and, if it is not a query, delete them.
     * @param query indicate that they are only counted and will not be changed.
     * @return Number of selected items.
     */
    static int countCheckedItems(Activity activity, DatabaseHelper dbHelper, boolean query) {
        // Detect the pressed selection checkboxes and sum them,
        // and if not a query: delete the pressed one:
        int nTotal=0;
        // Deletion only touches the database; the rows stay on screen until the list is rebuilt.
        // With a null dbHelper, nothing is deleted even when query is false.
        LinearLayout listLayoutResultsItems= activity.findViewById(R.id.listLayoutResults);
        for (int iins=0;iins<listLayoutResultsItems.getChildCount();iins++) {
            // Skip other elements that are not linear layouts
            // that can be added to the listLayoutResults object:
            if (!(listLayoutResultsItems.getChildAt(iins) instanceof LinearLayout)) {
                continue;
            }
            LinearLayout mainLinearLayout=((LinearLayout) listLayoutResultsItems.getChildAt(iins));
            for (int iinsChi=0;iinsChi<listLayoutResultsItems.getChildCount();iinsChi++) {
                // If it is an instance of the selection checkbox type:
                if (!(mainLinearLayout.getChildAt(iinsChi) instanceof SlotCheckBox)) {
                    continue;
                }
                if (((SlotCheckBox) mainLinearLayout.getChildAt(iinsChi)).isChecked()) {
                    nTotal++;
                    if (!query) {
                        // Delete it:
                        if ((dbHelper != null)) {
                            // The record id carried by the SlotCheckBox identifies which
                            // reservation is deleted.
                            AppointmentRepository.deleteReservation(((SlotCheckBox) mainLinearLayout.getChildAt(iinsChi)).getRecordId(), activity, dbHelper);
                        }
                    }
                }
            }
        }
        return nTotal;
    }

    /**
     * Gives the day without padding, the abbreviated month and the four-digit year in the default
     * locale. The context is not used.
     */
    public static String formatDateLong(Context mContext, Calendar calendar) {
        return String.format(Locale.getDefault(), "%te %tb %tY", calendar, calendar, calendar);
    }

    /**
     * Only a stored value of 12 selects 12-hour time. If the setting is unset or unreadable,
     * 24-hour time is assumed.
     */
    public static boolean is24HourFormat(Context context) {
        boolean is24HFormat=true;
        try {
            is24HFormat = (android.provider.Settings.System.getInt(context.getContentResolver(), android.provider.Settings.System.TIME_12_24) != 12);
        }
        catch (Settings.SettingNotFoundException snfe) {
        }
        return is24HFormat;
    }
    /**
     * The 24-hour path zero-pads the hour, as in 09:05. The 12-hour path goes through
     * formatHourMinute, which reads the setting again.
     */
    public static String formatTime(Context context, Calendar c) {
        String sTime;
        if (!ReservationUiHelper.is24HourFormat(context)) {
            // Show time in 12-hour format:
            sTime=ReservationUiHelper.formatHourMinute(context,
                    c.get(Calendar.HOUR_OF_DAY),c.get(Calendar.MINUTE));
        }
        else {
            // Show time in 24-hour format:
            sTime = String.format(Locale.getDefault(), "%tR", c);
        }
        return sTime;
    }

    /**
     * Short month name with its first letter in upper case.
     * @param calendar Calendar
     * @return Short month name
     */
    public static String monthAbbrev(Calendar calendar) {
        String sMonth = (String) DateFormat.format("MMM",
                calendar);
        // Capitalize the first letter only if there is more than one character:
        if (sMonth.length()<=1) {
            return sMonth;
        }
        // Only the first character is upper-cased, using the default locale's rules; the rest is
        // left as DateFormat produced it.
        return sMonth.substring(0,1).toUpperCase(Locale.getDefault())+sMonth.substring(1);
    }

    /**
     * Save the date (as milliseconds) in preferences.
     *
     * @param isTimeStart true to save the initial date, false to save the final date.
     */
    public static void saveMillis(Context mContext, boolean isTimeStart,long nMillis) {
        // commit() writes synchronously and its result is ignored; any failure is silently
        // dropped.
        try {
            String SP_SHARED_FILE_DDBB_TIME="spsft";
            if (!isTimeStart) {
                SP_SHARED_FILE_DDBB_TIME="spstt";
            }
            SharedPreferences sharedPref=mContext.getSharedPreferences(SP_SHARED_FILE_DDBB_TIME,Context.MODE_PRIVATE);
            SharedPreferences.Editor editor=sharedPref.edit();
            editor.putLong(SP_SHARED_FILE_DDBB_TIME, nMillis);
            editor.commit();
        }
        catch (Exception e) {
        }
    }

    /**
     * Format the hour and minutes as text
     * (with A or P in 12-hour format).
     * @param mContext Activity or Context.
     * @param hourOfDay Hour of day (24h format).
     * @param nMin Minutes (0 to 59).
     * @return Formatted text.
     */
    public static String formatHourMinute(Context mContext,int hourOfDay, int nMin) {
        // In 24-hour mode the hour is not padded, so 9 and 5 give "9:05". In 12-hour mode, 13:30
        // gives "1:30 P", 12:00 gives "12:00 P", and hour 0 gives "0:.. A" because Calendar.HOUR
        // runs from 0 to 11.
        String sh="";
        if (ReservationUiHelper.is24HourFormat(mContext)) {
            // Add the 0 before the minutes for values below 10:
            if (nMin<10) {
                sh=hourOfDay+":0"+nMin;
            }
            else {
                sh=hourOfDay+":"+nMin;
            }
            return sh;
        }
        Calendar calendar=Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE,nMin);
        // Only hour 12 is special-cased, so noon shows as 12 rather than the 0 that Calendar.HOUR
        // returns.
        if (hourOfDay!=12) {
            sh=(calendar.get(Calendar.HOUR))+":";
        }
        else {
            sh=hourOfDay+":";
        }
        // Add the 0 before the minutes for values below 10:
        if (nMin<10) {
            sh=sh+"0"+nMin;
        }
        else {
            sh=sh+nMin;
        }
        // Mark AM with A and PM with P:
        if (calendar.get(Calendar.AM_PM)==Calendar.AM) {
            return sh+" A";
        }
        else {
            return sh+" P";
        }
    }

    /**
     * The visibility of relativeLayoutmsdinfo is the state being toggled. The show and hide
     * buttons are kept in opposite states, and the data column is not touched.
     */
    static void toggleListVisibility(Activity activity) {
        if ((activity.findViewById(R.id.relativeLayoutmsdinfo).getVisibility() == View.VISIBLE)) {
            activity.findViewById(R.id.relativeLayoutmsdinfo).setVisibility(View.GONE);
            activity.findViewById(R.id.listLayoutResults).setVisibility(View.GONE);
            activity.findViewById(R.id.imageButtonShowResults).setVisibility(View.GONE);
            activity.findViewById(R.id.imageButtonhideResults).setVisibility(View.VISIBLE);
        } else {
            activity.findViewById(R.id.relativeLayoutmsdinfo).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.listLayoutResults).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.imageButtonShowResults).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.imageButtonhideResults).setVisibility(View.GONE);
        }
    }

    /**
     * Fills the result lists with the reservations found between the two days.
     */
    public static void populateReservations(long idObject, final SearchMode searchBy, Handler handler, final Activity activity,
                                            DatabaseHelper dbHelper, final ContentValues labelsValues, Calendar dateFrom, Calendar dateTo, String toSearch) {
        // Colors:
        int bkgColor= AppInfo.getThemeColor(activity, 2130969093);
        // Colors are read once from the theme and reused for every row.
        int fontColorStartDate = AppInfo.getThemeColor(activity, 2130969094);
        int fontColorStartTime = AppInfo.getThemeColor(activity, 2130969095);
        int fontColorDuration = AppInfo.getThemeColor(activity, 2130969096);
        int fontColorPeople = AppInfo.getThemeColor(activity, 2130969097);
        int fontColorDescriptionDesc = AppInfo.getThemeColor(activity, 2130969098);
        int fontColorNoteDesc = AppInfo.getThemeColor(activity, 2130969103);

        final Context mContext=activity;
        final DatabaseHelper myDbHelper=dbHelper;

        // Obtain the parameters for the layouts:
        final SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        // Each preference defaults to true. The name is highlighted only when searchText and
        // searchGuest are both set; the notes only when searchNotes and searchGuest are both set.
        boolean searchGuest=preferences.getBoolean(mContext.getString(2131689595),true);
        boolean searchText=preferences.getBoolean(mContext.getString(2131689625),true);
        boolean searchNotes=preferences.getBoolean(mContext.getString(2131689623),true);
        ViewGroup.MarginLayoutParams mMarginLLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mMarginLLP.setMargins(activity.getResources().getDimensionPixelSize(2131165336)*2, 0, 0, 0);
        final LinearLayout.LayoutParams checkboxLLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,  LinearLayout.LayoutParams.WRAP_CONTENT);
        checkboxLLP.gravity=Gravity.CENTER_VERTICAL;
        checkboxLLP.setMargins((int)(activity.getResources().getDimensionPixelSize(2131165344)*0.73f), 0, 0, 0);
        // Both columns use this same fixed height so their rows line up side by side.
        final LinearLayout.LayoutParams mMarginLLPRel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,  (int) (activity.getResources().getDimensionPixelSize(2131165351)*1.0f));
        mMarginLLPRel.setMargins(0, 0, 0, 0);
        mMarginLLPRel.gravity=Gravity.CENTER_VERTICAL;
        final LinearLayout.LayoutParams mMarginLLPRelFull = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,  (int) (activity.getResources().getDimensionPixelSize(2131165351)*1.0f));
        mMarginLLPRelFull.setMargins(0, 0, 0, 0);
        mMarginLLPRelFull.gravity=Gravity.CENTER_VERTICAL;
        // A width of 1 pixel keeps the checkbox in the data column practically invisible.
        final LinearLayout.LayoutParams mMarginLLPbox = new LinearLayout.LayoutParams(1,  LinearLayout.LayoutParams.WRAP_CONTENT);
        mMarginLLPbox.setMargins(0, 0, 0, 0);
        mMarginLLPbox.gravity= Gravity.CENTER_VERTICAL;
        final LinearLayout.LayoutParams layoutParamsLLPSeparator = new LinearLayout.LayoutParams(activity.getResources().getDimensionPixelSize(2131165369),
                activity.getResources().getDimensionPixelSize(2131165368) );
        layoutParamsLLPSeparator.setMargins(activity.getResources().getDimensionPixelSize(2131165344), 0, 0, 0);
        layoutParamsLLPSeparator.gravity=Gravity.CENTER_VERTICAL;
        // Remove all the elements (visible and hidden):
         handler.post(new Runnable() {
                // View changes are posted to the handler and run in post order, so this clearing
                // always happens before any row added below.
                public void run() {
                    LinearLayout listLayoutResultsItems = activity.findViewById(R.id.listLayoutResults);
                    listLayoutResultsItems.removeAllViews();
                    LinearLayout listLayoutResultsItemsHidden = activity.findViewById(R.id.listLayoutResultsHidden);
                    listLayoutResultsItemsHidden.removeAllViews();
                    // Uncheck the "select all" checkbox if it was left checked:
                    CheckBox checkboxAll= activity.findViewById(R.id.checkBoxAll);
                    checkboxAll.setChecked(false);
                }
            });
        // Read the reservation mode:
        SettingsStore settingsStore=new SettingsStore(activity);
        ReservationMode mode= ReservationMode.RESERV_MODE_FROM_HALF_DAY;
        // The stored parameter must parse as an integer, or this throws. Any value other than the
        // entire-day resource value means half-day mode.
        int nMode=Integer.parseInt(settingsStore.getParam(mContext.getString(2131689636)));
        if (nMode==activity.getResources().getInteger(2131361812)) {
            mode= ReservationMode.RESERV_MODE_ENTIRE_DAY;
        }
        // Days and computed times:
        Calendar calendar= Calendar.getInstance();
        // The range runs from 00:00:01 on the first day to 23:58:01 on the last day. Milliseconds
        // are carried over from the given calendars.
        calendar.setTimeInMillis(dateFrom.getTimeInMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 1);
        long dateTimeFrom=calendar.getTimeInMillis();
        calendar.setTimeInMillis(dateTo.getTimeInMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 58);
        calendar.set(Calendar.SECOND, 1);
        long dateTimeTo=calendar.getTimeInMillis();
        ArrayList<PersonRecord> results=null;
        Resources res = activity.getResources();
        if (searchBy==SearchMode.BY_SERVICE) {
            // Search or show all reservations:
            results= AppointmentRepository.getReservations(-9999L, idObject, activity,
                    myDbHelper, dateTimeFrom, dateTimeTo, activity.getResources().getInteger(2131361796));
        }
        else if (searchBy==SearchMode.BY_USER) {
            // Search or show all reservations:
            results= AppointmentRepository.getReservations(-9999L, -9999L, activity,
                    myDbHelper, dateTimeFrom, dateTimeTo, activity.getResources().getInteger(2131361796));
        }
        else if (searchBy==SearchMode.BY_GROUP) {
            // Search or show all reservations:
            results= AppointmentRepository.getReservations(-9999L, -9999L, activity,
                    myDbHelper, dateTimeFrom, dateTimeTo, activity.getResources().getInteger(2131361796));
        }
        else if (searchBy==SearchMode.BY_TEXT) {
            // Make sure it is not empty:
            if (toSearch==null) {
                // Returning here happens after the clear was posted, so the list is left empty and
                // the result controls keep their current visibility.
                return;
            }
            if (toSearch.isEmpty()) {
                return;
            }
            // Search reservations in the DB between these days and having that text.
            // Escape the query so that percent and underscore do not count as
            // wildcard characters:
            String escapedSearch=toSearch.replace("%","\\%");
            escapedSearch=escapedSearch.replace("_","\\_");
            results= AppointmentRepository.searchReservations(activity, myDbHelper,
                    dateTimeFrom,dateTimeTo,escapedSearch);
        }
        // If it is still null then return:
        if (results==null) {
            // Results are also null when searchBy matches none of the four modes.
            return;
        }
        calendar.set(Calendar.HOUR_OF_DAY,1);

        // Checkbox drawable from the theme:
        int nCheckBoxLimit=AppInfo.getThemeResource(activity, 2130968684);

        // Both maps are loaded once, rather than with a lookup per row.
        HashMap<Long,String>  mapRoomNames= ReservationQuery.getRoomNames(activity, dbHelper);
        HashMap<Long,Integer> mapResourcesForServices= ColorMapper.getTypeBackgrounds(activity, dbHelper);

        int nLastWidth;
        // Reset here so the check after the loop reflects only this call.
        lastItemWidth =-1;
        for (final PersonRecord pr : results) {
            // If it is a group, then do not load the reservations of other groups:
            if ((searchBy==SearchMode.BY_GROUP) && (idObject!=pr.getValues().getAsLong(activity.getString(2131689893)))) {
                continue;
            }
            final long appointmentId =pr.getId();
            // y, m and d are captured by the click listener below. m goes straight into
            // Calendar.MONTH, so it is zero-based, and it is returned in the intent the same way.
            int y = pr.getValues().getAsInteger(res.getString(2131689881));
            int m = pr.getValues().getAsInteger(res.getString(2131689875));
            int d = pr.getValues().getAsInteger(res.getString(2131689873));
            String usersOfReserv = pr.getValues().getAsString(activity.getString(2131689899));
            // Initialize to the specific day:
            calendar.set(Calendar.YEAR, y);
            calendar.set(Calendar.MONTH, m);
            calendar.set(Calendar.DAY_OF_MONTH, d);
            // And now, to the specific time:
            calendar.set(Calendar.HOUR_OF_DAY,0);
            calendar.set(Calendar.MINUTE,0);
            calendar.set(Calendar.SECOND,1);
            // In half-day mode, a 3-day reservation on the 10th spans from the 10th at 12:00:01 to
            // the 13th at 12:00:01. In entire-day mode it spans from the 10th at 00:00:01 to the
            // 12th at 23:55:01.
            if (mode== ReservationMode.RESERV_MODE_FROM_HALF_DAY) {
                // Adjust the day to the half day:
                calendar.add(Calendar.HOUR_OF_DAY,12);
            }
            long dateTimeFromThis=calendar.getTimeInMillis();
            int nDurDays=pr.getValues().getAsInteger(activity.getString(2131689874));
            if (mode== ReservationMode.RESERV_MODE_ENTIRE_DAY) {
                calendar.add(Calendar.DAY_OF_MONTH,nDurDays-1);
                // Move to the end of the last day:
                calendar.set(Calendar.HOUR_OF_DAY,23);
                calendar.set(Calendar.MINUTE,55);
            }
            else {
                calendar.add(Calendar.DAY_OF_MONTH,nDurDays);
            }
            long dateTimeToThis=calendar.getTimeInMillis();
            String sDuration=pr.getValues().getAsString(res.getString(2131689874))+" ";
            // A duration of exactly 1 takes the singular label; any other value takes the plural.
            if (pr.getValues().getAsInteger(res.getString(2131689874))==1) {
                sDuration+=res.getString(2131690520);
            }
            else {
                sDuration+=(res.getString(2131690521));
            }
            // Include only those that fall within that range of days:
            if (
                    (dateTimeFromThis>dateTimeTo) ||
                            (dateTimeToThis<dateTimeFrom)
                    ) {
                continue;
            }
            // If it is by user, only find their reservations:
            if (searchBy==SearchMode.BY_USER) {
                boolean bUsuarioEncontrado=false;
                // The user must appear exactly in the reservation's id list.
                ArrayList<Long> userIds= AppointmentRepository.parseIds(usersOfReserv);
                for (long lu:userIds) {
                    if (lu!=idObject) {
                        continue;
                    }
                    // If it matches with this we leave:
                    bUsuarioEncontrado=true;
                    break;
                }
                // If the user was not found in the reservation,
                // continue with the next item:
                if (!bUsuarioEncontrado) {
                    continue;
                }
            }
            final View productItemView = new View(activity);
            productItemView.setClickable(false);
            // Create the divider using the color of the
            // service reserved:
            productItemView.setBackgroundResource(mapResourcesForServices.get(pr.getValues().getAsLong(activity.getString(2131689893))));

            // Show only the day (without the hour):
            calendar.set(Calendar.YEAR, y);
            calendar.set(Calendar.MONTH, m);
            calendar.set(Calendar.DAY_OF_MONTH, d);
            TextView textViewListItem=new TextView(activity.getApplicationContext());
            textViewListItem.setPadding(activity.getResources().getDimensionPixelSize(2131165365), 0, 0, 0);
            AppInfo.applyTextAppearance(activity, textViewListItem, 2131755479);
            textViewListItem.setText(String.format(Locale.getDefault(),"%te %tb %tY" , calendar, calendar, calendar));
            textViewListItem.setTextColor(fontColorStartDate);
            textViewListItem.setSingleLine(true);
            textViewListItem.setEllipsize(TextUtils.TruncateAt.END);
            textViewListItem.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

            // Then add the duration:
            TextView textViewListItemHour=new TextView(activity.getApplicationContext());
            textViewListItemHour.setPadding(activity.getResources().getDimensionPixelSize(2131165365), 0, 0, 0);
            AppInfo.applyTextAppearance(activity, textViewListItemHour, 2131755479);
            textViewListItemHour.setText(sDuration);
            textViewListItemHour.setTextColor(fontColorStartTime);
            textViewListItemHour.setSingleLine(true);
            textViewListItemHour.setEllipsize(TextUtils.TruncateAt.END);
            textViewListItemHour.setGravity(Gravity.CENTER_VERTICAL);


            TextView textViewListItemRowService=null;
            // This must stay the same condition used when the views are added below, since adding
            // a null view throws.
            if ((searchBy==SearchMode.BY_USER ||searchBy==SearchMode.BY_GROUP) || (idObject==-1)) {
                // Add the name of the customer or group:
                String sName=mapRoomNames.get(pr.getValues().getAsLong(activity.getString(2131689877)));
                if (sName==null) {
                    // Rows whose customer has no name are skipped entirely, before either column
                    // gets a row.
                    continue;
                }
                textViewListItemRowService=new TextView(activity.getApplicationContext());
                textViewListItemRowService.setPadding(activity.getResources().getDimensionPixelSize(2131165365), 0, 0, 0);
                AppInfo.applyTextAppearance(activity, textViewListItemRowService, 2131755479);
                textViewListItemRowService.setText(sName);
                textViewListItemRowService.setTextColor(fontColorPeople);
                textViewListItemRowService.setSingleLine(true);
                textViewListItemRowService.setEllipsize(TextUtils.TruncateAt.END);
                textViewListItemRowService.setGravity(Gravity.CENTER_VERTICAL);
            }

            // Add the name of the reservation:
            TextView textViewListItemRowName=new TextView(activity);
            textViewListItemRowName.setPadding(activity.getResources().getDimensionPixelSize(2131165365), 0, activity.getResources().getDimensionPixelSize(2131165365), 0);
            textViewListItemRowName.setGravity(Gravity.CENTER_VERTICAL);
            AppInfo.applyTextAppearance(activity, textViewListItemRowName, 2131755479);
            textViewListItemRowName.setTextColor(fontColorDescriptionDesc);
            // Names are cut to 35 characters, and matches are highlighted only in text search.
            textViewListItemRowName.setText(highlightSnippet(mContext,pr.getValues().getAsString(activity.getString(2131689879)), toSearch,35,(searchBy==SearchMode.BY_TEXT) && (searchText && searchGuest)));
            textViewListItemRowName.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            textViewListItemRowName.setSingleLine(true);
            textViewListItemRowName.setEllipsize(TextUtils.TruncateAt.END);

            // Add the clients of the reservation:
            String sHtmlGest = "";
            // The result looks like "( Ann Lee, Bo Ray )". Once it passes 100 characters it is cut
            // to 100, "..." is added and the loop stops; the closing " )" is still appended.
            if ((usersOfReserv!=null) && (!usersOfReserv.isEmpty())) {
                ArrayList<Long> uids= AppointmentRepository.parseIds(usersOfReserv);
                for (Long uid:uids) {
                    ContentValues labelsGuest = GuestStore.getGuest(uid, activity, dbHelper);
                    if (labelsGuest == null)
                        continue;
                    String name = labelsGuest.getAsString(activity.getString(2131689945));
                    // Add one more space if necessary:
                    if (!name.isEmpty()) {
                        name=name.concat(" ");
                    }
                    name = name + labelsGuest.getAsString(activity.getString(2131689942));
                    // Open the list or separate from the previous name:
                    if (sHtmlGest.isEmpty()) {
                        sHtmlGest = sHtmlGest.concat("( ");
                    } else {
                        sHtmlGest = sHtmlGest.concat(", ");
                    }
                    sHtmlGest = sHtmlGest.concat(name);
                    if (sHtmlGest.length() > 100) {
                        sHtmlGest = sHtmlGest.substring(0, 100);
                        sHtmlGest = sHtmlGest.concat("...");
                        break;
                    }
                }
                if (!sHtmlGest.isEmpty()) {
                    sHtmlGest=sHtmlGest.concat(" )");
                }
            }
            TextView textViewListItemRowGuests=new TextView(activity.getApplicationContext());
            if (!sHtmlGest.isEmpty()) {
                textViewListItemRowGuests.setPadding(activity.getResources().getDimensionPixelSize(2131165365), 0, activity.getResources().getDimensionPixelSize(2131165365), 0);
                textViewListItemRowGuests.setGravity(Gravity.CENTER_VERTICAL);
                AppInfo.applyTextAppearance(activity, textViewListItemRowGuests, 2131755479);

                textViewListItemRowGuests.setText(sHtmlGest);
                textViewListItemRowGuests.setTextColor(fontColorDescriptionDesc);
                textViewListItemRowGuests.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                textViewListItemRowGuests.setSingleLine(true);
                textViewListItemRowGuests.setEllipsize(TextUtils.TruncateAt.END);
            }

            // Now, the notes:
            String formatedPlainText = pr.getValues().getAsString(res.getString(2131689876));
            // Replace the carriage returns by spaces:
            formatedPlainText=formatedPlainText.replace("\n"," ");

            TextView textViewListItemRowDescription=new TextView(activity.getApplicationContext());
            textViewListItemRowDescription.setPadding(activity.getResources().getDimensionPixelSize(2131165365), 0, activity.getResources().getDimensionPixelSize(2131165365), 0);
            textViewListItemRowDescription.setGravity(Gravity.CENTER_VERTICAL);

            AppInfo.applyTextAppearance(activity, textViewListItemRowDescription, 2131755479);

            textViewListItemRowDescription.setTextColor(fontColorNoteDesc);
            // Notes are cut to 50 characters.
            textViewListItemRowDescription.setText(highlightSnippet(mContext,formatedPlainText,toSearch,50,(searchBy==SearchMode.BY_TEXT) && (searchNotes && searchGuest)));
            textViewListItemRowDescription.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
            textViewListItemRowDescription.setSingleLine(true);
            textViewListItemRowDescription.setEllipsize(TextUtils.TruncateAt.END);

            // The SlotCheckBox carries the reservation id that countCheckedItems uses to delete
            // the reservation.
            final SlotCheckBox mCB = new SlotCheckBox(activity,appointmentId);
            mCB.setButtonDrawable(nCheckBoxLimit);
            mCB.measure(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            nLastWidth=mCB.getMeasuredWidth();
            // Setting this marks that at least one row was built in this call.
            lastItemWidth =nLastWidth;
            TextView textViewEndOfRow=new TextView(activity.getApplicationContext());
            textViewEndOfRow.setPadding(0,0,0,0);
            AppInfo.applyTextAppearance(activity, textViewEndOfRow, 2131755479);
            textViewEndOfRow.setText("");

            // Create the layout holding the selection checkbox:
            final LinearLayout mainLinearLayout=new LinearLayout(activity);
            LinearLayout.LayoutParams layoutParamsLinearLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mainLinearLayout.setLayoutParams(layoutParamsLinearLayout);
            mainLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            mainLinearLayout.setPadding(activity.getResources().getDimensionPixelSize(2131165343), 0, activity.getResources().getDimensionPixelSize(2131165343), 0);

            // Add an active/clickable checkbox:
            mainLinearLayout.addView(mCB, checkboxLLP);
            mainLinearLayout.addView(textViewEndOfRow, mMarginLLP);

            // Checkbox hidden (1 pixel wide):
            CheckBox checkboxHidden=new CheckBox(activity);
            checkboxHidden.setButtonDrawable(nCheckBoxLimit);
            checkboxHidden.setWidth(1);
            // This color has no alpha byte, so the background is fully transparent.
            checkboxHidden.setBackgroundColor(0x112233);

            handler.post(new Runnable() {
                public void run() {
                    LinearLayout listLayoutResultsItems = activity.findViewById(R.id.listLayoutResults);
                    // Posted in the same order as the data row below, so both columns keep
                    // matching indexes.
                    listLayoutResultsItems.addView(mainLinearLayout, mMarginLLPRel);
                }
            });

            // The layout with the data of the reservation:
            final LinearLayout mainLinearLayoutHidden=new LinearLayout(activity);
            mainLinearLayoutHidden.setOrientation(LinearLayout.HORIZONTAL);
            // Set a minimum width if the checkbox width is known:
            if (nLastWidth>10) {
                int nSizeNew=HelperGUI.getScreenWidth(activity);
                // Keep some margin:
                if (activity.findViewById(R.id.listLayoutResults).getVisibility()==View.VISIBLE) {
                    nSizeNew=nSizeNew-(int)(nLastWidth*1.5f);
                }
                else {
                    nSizeNew=nSizeNew-(activity.getResources().getDimensionPixelSize(2131165343) * 2);
                }
                if (nSizeNew>10) {
                    mainLinearLayoutHidden.setMinimumWidth(nSizeNew);
                }
            }
            // Add the hidden checkbox and the separator:
            mainLinearLayoutHidden.addView(checkboxHidden, mMarginLLPbox);
            mainLinearLayoutHidden.addView(productItemView, layoutParamsLLPSeparator);
            // Add the subdata items:
            if (searchBy==SearchMode.BY_USER || (searchBy==SearchMode.BY_GROUP) || (idObject==-1)) {
                mainLinearLayoutHidden.addView(textViewListItemRowService, mMarginLLP);
            }
            mainLinearLayoutHidden.addView(textViewListItem, mMarginLLP);
            mainLinearLayoutHidden.addView(textViewListItemHour, mMarginLLP);
            if ((pr.getValues().getAsString(activity.getString(2131689879))!=null) &&
                    (!pr.getValues().getAsString(activity.getString(2131689879)).isEmpty())) {
                mainLinearLayoutHidden.addView(textViewListItemRowName, mMarginLLP);
            }
            if (!sHtmlGest.isEmpty()) {
                mainLinearLayoutHidden.addView(textViewListItemRowGuests, mMarginLLP);
            }
            mainLinearLayoutHidden.addView(textViewListItemRowDescription, mMarginLLP);
            mainLinearLayoutHidden.setBackgroundResource(AppInfo.getThemeResource(activity,2130969147));
            mainLinearLayoutHidden.setPadding(0, 0, 0, 0);

            final View.OnClickListener  mListenerListed = new View.OnClickListener() {
                public void onClick(View v) {
                    // Open the day for the client, or return the date to the calling activity:
                    if ((searchBy==SearchMode.BY_USER) && (activity.getIntent()!=null) &&
                            (activity.getIntent().hasExtra("cid"))) {
                        Intent viewDestination = new Intent(activity, CsAppMl22Activity.class);
                        viewDestination.putExtra("y", y);
                        viewDestination.putExtra("m", m);
                        viewDestination.putExtra("d", d);
                        activity.startActivity(viewDestination);
                    }
                    else {
                        // Return the selected date to the calling activity through the result:
                        Intent intent = new Intent();
                        intent.putExtra("y", y);
                        intent.putExtra("m", m);
                        intent.putExtra("d", d);
                        activity.setResult(Activity.RESULT_OK, intent);
                        // Close the activity:
                        activity.finish();
                    }
                }
            };
            mainLinearLayoutHidden.setOnClickListener(mListenerListed);
            handler.post(new Runnable() {
                public void run() {
                    LinearLayout listLayoutResultsItemsHidden = activity.findViewById(R.id.listLayoutResultsHidden);
                    listLayoutResultsItemsHidden.addView(mainLinearLayoutHidden,mMarginLLPRelFull);
                }
            });
        }
        // If there are no results, hide the result controls:
        if (lastItemWidth ==-1) {
            handler.post(new Runnable() {
                public void run() {
                    activity.findViewById(R.id.relativeLayoutmsdinfo).setVisibility(View.GONE);
                    activity.findViewById(R.id.listLayoutResults).setVisibility(View.GONE);
                    activity.findViewById(R.id.imageButtonShowResults).setVisibility(View.GONE);
                    activity.findViewById(R.id.imageButtonhideResults).setVisibility(View.VISIBLE);
                }
            });
        }
    }
}
