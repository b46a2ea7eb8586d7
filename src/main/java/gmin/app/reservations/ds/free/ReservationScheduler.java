/*
 * Builds the schedule screen: a column of service buttons, a strip of day headers, a grid with a
 * row per service and a column per day, bars placed by start and end time, cached reservations and
 * a details panel. buildServiceButtons returns a map from service id to row top and sets the
 * shared rowHeight; renderSchedule and its helpers lay out rows from both, so it must run first.
 * The other builders create views on the calling thread and post each add or resize to the handler
 * in order. Static fields keep the last touch, the touched service and the running load task.
 */
package gmin.app.reservations.ds.free;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.calc.AppInfo;
import app.calc.AppointmentRepository;
import app.calc.ColorMapper;
import app.calc.DatabaseHelper;
import app.calc.DateFormats;
import app.calc.GuestStore;
import app.calc.NoteFormatter;
import app.calc.PersonRecord;
import app.calc.PriceTable;
import app.calc.ReportLayout;
import app.calc.ReservationQuery;
import app.calc.ServiceSetupHelper;
import app.calc.SettingsStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import views.AppointmentButton;
import views.BarShape;
import views.CachedAppointmentButton;
import views.DateButton;
import views.EmptySlotView;
import views.ReservationMode;
import views.ServiceButton;

/**
 * Has only static members, so callers use it through its static methods; being abstract, it cannot
 * be instantiated directly.
 */
public abstract class ReservationScheduler {

  /**
   * Written on every ACTION_DOWN in the schedule grid; touchX is later divided by the column pitch
   * in the long-click handler to find the day column, so a long press uses the point where that
   * gesture began.
   */
  static int touchX;          // coordinates of the last touch
  static int touchY;
  /**
   * Set by selectCellAt to the service whose row contains the touch; when a touch falls outside
   * every row it keeps its previous value (initially 0), and the long-click handler opens the menu
   * for whatever it holds.
   */
  static long selectedServiceId;
  /**
   * Set by buildServiceButtons and read by drawGridLines for line spacing and grid height; it is 0
   * when no service is shown, and keeps its old value when the service query returns null.
   */
  static int rowHeight;       // pixel spaces between rows  - in singular services list

  /**
   * The last load started by runDateLoadTask, kept so the next call can cancel it while it is
   * still running.
   */
  private static ScheduleLoadTask loadTask;


  /**
   * Resizes the grid layout to numOfDays columns by numOfServices rows and, when the grid-line
   * preference is on (default true), adds line views: numOfServices + 1 horizontal and numOfDays +
   * 1 vertical. All view changes are posted to the handler, and rowHeight must already be set by
   * buildServiceButtons.
   */
  private static void drawGridLines(final Activity activity, DatabaseHelper dbh, Handler handler, final int numOfServices, float scaleRatio) {

    final int numOfDays;
    // The day-count setting must hold a decimal integer, otherwise parseInt throws
    // NumberFormatException.
    numOfDays = Integer.parseInt(SettingsStore.getParamValue(activity, activity.getString(2131689635)));

    final int colW, colSpace;
    int firstColsStartsFrom;
    // Pixel sizes are divided by the saved scale ratio, so a larger ratio shrinks the grid; a 120
    // px column at ratio 1.5 becomes 80 px, truncated by the int cast.
    colW = (int) (activity.getResources().getDimensionPixelSize(2131165388) / scaleRatio);
    colSpace = (int) (activity.getResources().getDimensionPixelSize(2131165385) / scaleRatio);
    firstColsStartsFrom = (int) (activity.getResources().getDimensionPixelSize(2131165389) / scaleRatio);

    final RelativeLayout nLayEntireTimesLayout = activity.findViewById(2131296981);
    // Clearing and resizing are posted before any line is added, so the handler drops the old
    // lines first. With 7 days, 100 px columns, 10 px spacing, 4 services and rowHeight 105, the
    // layout becomes 770 x 420 px.
    handler.post(new Runnable() {
      @Override
      public void run() {
        nLayEntireTimesLayout.removeAllViews();
        nLayEntireTimesLayout.getLayoutParams().width = numOfDays * (colW + colSpace);
        nLayEntireTimesLayout.getLayoutParams().height = (numOfServices) * rowHeight;
        nLayEntireTimesLayout.invalidate();
      }
    });

    SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);

    // grid lines are optional
    if (prefs.getBoolean(activity.getString(2131689781), true)) {

      // create and add horizontal grid lines - one per service row
      for (int i = 0; i <= numOfServices; i++) {

        // Each horizontal line spans the full width at half the header offset plus i row steps;
        // with an offset of 40 and rowHeight 105 the lines sit at 20, 125, 230 and so on.
        RelativeLayout.LayoutParams vLinesLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.getResources().getDimensionPixelSize(2131165451));
        vLinesLP.topMargin = firstColsStartsFrom / 2 + (rowHeight * i);
        vLinesLP.leftMargin = 0;
        final Button hLineXml = new Button(activity);
        hLineXml.setBackgroundColor(AppInfo.getThemeColor(activity, 2130968833));

        handler.post(new Runnable() {
          @Override
          public void run() {
            nLayEntireTimesLayout.addView(hLineXml, vLinesLP);
          }
        });
      }


      // create and add vertical grid lines - one per day column
      for (int i = 0; i <= numOfDays; i++) {

        // Each vertical line is one line-thickness wide, starts below the full header offset and
        // is as tall as all service rows together.
        RelativeLayout.LayoutParams hLinesLP = new RelativeLayout.LayoutParams(activity.getResources().getDimensionPixelSize(2131165451), (rowHeight) * numOfServices);
        hLinesLP.topMargin = firstColsStartsFrom;
        hLinesLP.leftMargin = (colW + colSpace) * i;

        // Every line after the first moves left by half the spacing so it falls in the middle of
        // the gap; with 100 px columns and 10 px spacing the lines are at 0, 105, 215, 325 and so
        // on.
        if (hLinesLP.leftMargin > colSpace)
          hLinesLP.leftMargin -= colSpace / 2;

        final Button vLineXml = new Button(activity);
        vLineXml.setBackgroundColor(AppInfo.getThemeColor(activity, 2130968833));
        handler.post(new Runnable() {
          @Override
          public void run() {
            nLayEntireTimesLayout.addView(vLineXml, hLinesLP);
          }
        });
      }
    }
    // Queued after all line adds, so the redraw and the services-column height change happen once
    // every line is in place.
    handler.post(new Runnable() {
      @Override
      public void run() {

        nLayEntireTimesLayout.invalidate();

        RelativeLayout nLayServicesLayout = activity.findViewById(2131297153);
        // One line thickness taller than the service rows, so the grid's bottom line fits; set,
        // not increased, so a redraw keeps it.
        nLayServicesLayout.getLayoutParams().height = numOfServices * rowHeight + activity.getResources().getDimensionPixelSize(2131165451);
        nLayServicesLayout.invalidate();
      }
    });
  }

  /**
   * singular services labels inside the grid
   * key - service id
   * value - top-margin coordinate
   */
  private static void addServiceLabels(Activity activity, DatabaseHelper dbh, Handler handler, HashMap servicesVrtPositions, final RelativeLayout entireTimesLayout, final int spaceHeight) {

    // One builder is cleared and refilled for each label, so only the text of the service matched
    // in this pass is placed.
    StringBuilder sbServiceLabel = new StringBuilder();

    // Labels come as (service id, text) pairs, and placement follows this list rather than the row
    // map.
    ArrayList<Pair<Long, String>> lstLabels = ReservationQuery.getServiceLabels(activity, dbh);
    for (Pair<Long, String> prLabel : lstLabels) {

      if (sbServiceLabel.length() > 0)
        sbServiceLabel.delete(0, sbServiceLabel.length());

      int vrtPos = -1;

      // Finds the id by scanning every key. A service with no entry in the row map keeps vrtPos at
      // -1 and gets no label. Keys must be Long, or the array copy throws ArrayStoreException, and
      // values must be Integer.
      for (Long key : (Long[]) servicesVrtPositions.keySet().toArray(new Long[0])) {
        if (key.equals(prLabel.first)) {

          vrtPos = (Integer) servicesVrtPositions.get(key);
          sbServiceLabel.append(prLabel.second);
          break;
        }
      }

      if (vrtPos != -1) {

        RelativeLayout.LayoutParams tvLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The label starts 1.8 margin dimensions below the row top and loses the same amount of
        // height; with a 10 px margin and 100 px rows it is placed 18 px down and is 82 px tall.
        tvLP.height = spaceHeight - (int) (activity.getResources().getDimensionPixelSize(2131165427) * 1.8);
        tvLP.topMargin = vrtPos + (int) (activity.getResources().getDimensionPixelSize(2131165427) * 1.8);
        tvLP.bottomMargin = 0;

        final TextView tvServiceLabel = new TextView(activity);
        AppInfo.applyTextAppearance(activity, tvServiceLabel, 2131755479);
        tvServiceLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        tvServiceLabel.setSingleLine();
        tvServiceLabel.setMaxLines(1);

        tvServiceLabel.setTextColor(AppInfo.getThemeColor(activity, 2130969119));
        tvServiceLabel.setBackgroundColor(AppInfo.getThemeColor(activity, 2130968676));
        tvServiceLabel.setText(sbServiceLabel.toString());

        handler.post(new Runnable() {
          @Override
          public void run() {
            entireTimesLayout.addView(tvServiceLabel, tvLP);
          }
        });
      }
    }
  }


  /**
   * Rebuilds the header strip: a title button for the first day, then numOfDays date buttons
   * starting at year/month/dayOfMonth, each wired to a DateClickListener for its own date. month
   * is the zero-based Calendar month. Old buttons are removed and new ones added through the
   * handler, in that order.
   */
  static void buildDateButtons(final Activity actv, DatabaseHelper dbh, SettingsStore stns, Handler handler, HashMap svcVrtMrg, int year, int month, int dayOfMonth) {

    SharedPreferences prefs = actv.getSharedPreferences(actv.getPackageName(), Context.MODE_PRIVATE);
    // The scale ratio defaults to 1.0 when it was never saved; it divides column width, spacing
    // and text size below.
    float scaleRatio = prefs.getFloat(actv.getString(2131689776), 1.0F);

    final LinearLayout nLayDatesData = actv.findViewById(2131296551);

    int colW, colSpace;
    colW = (int) (actv.getResources().getDimensionPixelSize(2131165388) / scaleRatio);
    colSpace = (int) (actv.getResources().getDimensionPixelSize(2131165385) / scaleRatio);
    int numOfDays = Integer.parseInt(stns.getParam(actv.getString(2131689635)));

    handler.post(new Runnable() {
      @Override
      public void run() {
        nLayDatesData.removeAllViews();
      }
    });

    // now - needed to recognize today's cell
    java.util.Calendar nFirstCellCalendar = java.util.Calendar.getInstance();

    // Today's fields are read before the calendar is moved to the first shown day, so each cell
    // can be compared with the real current date.
    int todayYear = nFirstCellCalendar.get(java.util.Calendar.YEAR);
    int todayMonth = nFirstCellCalendar.get(java.util.Calendar.MONTH);
    int todayDate = nFirstCellCalendar.get(java.util.Calendar.DAY_OF_MONTH);

    // The lenient Calendar normalises out-of-range values; for example, day 32 of month 0 reads
    // back as 1 February.
    nFirstCellCalendar.set(java.util.Calendar.YEAR, year);
    nFirstCellCalendar.set(java.util.Calendar.MONTH, month);
    nFirstCellCalendar.set(java.util.Calendar.DAY_OF_MONTH, dayOfMonth);
    nFirstCellCalendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
    nFirstCellCalendar.set(java.util.Calendar.MINUTE, 0);
    nFirstCellCalendar.set(java.util.Calendar.SECOND, 1);

    String strTitleDay = String.format(Locale.getDefault(), "%ta", nFirstCellCalendar, nFirstCellCalendar);

    // Title means  "Mo - 22 Feb 2021"
    String strTitle = strTitleDay.substring(0, 1).toUpperCase();
    // Keeps only the first two characters of the locale's short day name, the first upper-cased
    // and the second lower-cased, so "Mon" gives "Mo"; a one-character name is used as it is.
    if (String.format(Locale.getDefault(), "%ta", nFirstCellCalendar, nFirstCellCalendar).length() > 1) {
      strTitle += String.format(Locale.getDefault(), "%ta", nFirstCellCalendar, nFirstCellCalendar).substring(1, 2).toLowerCase();
    }


    strTitle += " - " + String.format(Locale.getDefault(), "%te %tb %tY", nFirstCellCalendar, nFirstCellCalendar, nFirstCellCalendar);
    final String final_strTitle = strTitle;
    handler.post(new Runnable() {
      @Override
      public void run() {
        ((Button) actv.findViewById(2131296549)).setText(final_strTitle);
      }
    });


    // One button per day column. The calendar advances one day at the end of each pass, so button
    // i shows the first day plus i, also named dateBtn i.
    for (int i = 0; i < numOfDays; i++) {

      String strDay = String.format(Locale.getDefault(), "%ta", nFirstCellCalendar, nFirstCellCalendar).substring(0, 1).toUpperCase();
      if (String.format(Locale.getDefault(), "%ta", nFirstCellCalendar, nFirstCellCalendar).length() > 1) {
        strDay += String.format(Locale.getDefault(), "%ta", nFirstCellCalendar, nFirstCellCalendar).substring(1, 2).toLowerCase();
      }

      boolean isToday = false;
      // A cell counts as today only if year, month and day all match the values read before the
      // calendar was moved.
      if (nFirstCellCalendar.get(java.util.Calendar.YEAR) == todayYear && nFirstCellCalendar.get(java.util.Calendar.MONTH) == todayMonth && nFirstCellCalendar.get(java.util.Calendar.DAY_OF_MONTH) == todayDate) {
        isToday = true;
      }

      // The caption has the date on the first line and the two-letter day below, for example "22
      // Feb\nMo".
      String strCellCaption = String.format(Locale.getDefault(), "%te %tb", nFirstCellCalendar, nFirstCellCalendar) + "\n" + strDay;

      final DateButton dateButtonXml = new DateButton(actv, isToday);
      dateButtonXml.setContentDescription("dateBtn" + i);
      dateButtonXml.setTextAppearance(actv, 2131755479);

      dateButtonXml.setText(strCellCaption);
      dateButtonXml.setMaxLines(2);
      dateButtonXml.setGravity(Gravity.CENTER);
      dateButtonXml.setPadding(0, actv.getResources().getDimensionPixelSize(2131165336), 0, actv.getResources().getDimensionPixelSize(2131165336));

      // Text keeps its size when the ratio is exactly 1.0; otherwise it is divided by 0.75 times
      // the ratio, so 40 px text at ratio 2 becomes 26 px.
      if (scaleRatio == 1.0F)
        dateButtonXml.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (dateButtonXml.getTextSize() / scaleRatio));
      else
        dateButtonXml.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (dateButtonXml.getTextSize() / (scaleRatio * 0.75)));

      dateButtonXml.setTextColor(AppInfo.getThemeColor(actv, 2130968997));
      // Sunday cells get one themed background and every other day another; today's cell then gets
      // its own text colour on top.
      if (nFirstCellCalendar.get(java.util.Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
        dateButtonXml.setBackgroundResource(AppInfo.getThemeResource(actv, 2130968678));
      else
        dateButtonXml.setBackgroundResource(AppInfo.getThemeResource(actv, 2130968679));

      if (isToday)
        dateButtonXml.setTextColor(AppInfo.getThemeColor(actv, 2130968998));

      // The date is read back from the calendar after normalisation and handed to the listener by
      // value, so each button keeps its own date while the calendar moves on.
      int yr = nFirstCellCalendar.get(java.util.Calendar.YEAR);
      int mot = nFirstCellCalendar.get(Calendar.MONTH);
      int dom = nFirstCellCalendar.get(Calendar.DAY_OF_MONTH);

      dateButtonXml.setOnClickListener(new DateClickListener(actv, yr, mot, dom, handler, dbh, stns, svcVrtMrg));
      LinearLayout.LayoutParams dateCellLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      // Each cell is colW wide with colSpace to its right, the same pitch as the grid columns, so
      // header i lines up with column i.
      dateCellLP.setMargins(0, 0, colSpace, 0);
      dateCellLP.width = colW;

      handler.post(new Runnable() {
        @Override
        public void run() {
          nLayDatesData.addView(dateButtonXml, dateCellLP);
          nLayDatesData.invalidate();
        }
      });

      // The posted runnable uses only the button and its params, so moving the calendar here does
      // not change what it adds.
      nFirstCellCalendar.add(Calendar.DAY_OF_MONTH, 1);           // set to the next day
    }
  }


  /**
   * Starts a fresh schedule load for the given first day and stores it in loadTask, replacing the
   * previous one.
   */
  static void runDateLoadTask(Activity actv, DatabaseHelper dbh, SettingsStore stns, Handler handler, HashMap svcVrtMrg, int nScheduleFirstDay_year, int nScheduleFirstDay_month, int nScheduleFirstDay_date) {

    // Only a task in RUNNING state is cancelled, with interruption allowed; a task still pending
    // or already finished is simply replaced.
    if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING)
      loadTask.cancel(true);

    loadTask = new ScheduleLoadTask(3, actv, dbh, stns, handler, svcVrtMrg, nScheduleFirstDay_year, nScheduleFirstDay_month, nScheduleFirstDay_date);
    loadTask.execute();
  }

  /**
   * Places a button for each reservation of the visible date range into the row of its service,
   * together with the reminder / importance icons and a caption.
   * Click -> appointment details
   * Long press ->  pop-up menu
   */
  public static void renderSchedule(final Activity activity, final DatabaseHelper dbh, SettingsStore stns, final Handler handler, HashMap servicesVrtPositions, final int nDate_year, final int nDate_month, final int nDate_date) {

    // Returns without drawing if the activity, helper, settings or handler is null. The row map
    // must be non-null and map Long service ids to Integer row tops, as buildServiceButtons
    // returns it.
    if (activity == null || dbh == null || stns == null || handler == null)
      return;

    SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
    float scaleRatio = prefs.getFloat(activity.getString(2131689776), 1.0F);

    ReservationMode rsrvChkInMode;
    // A check-in setting equal to the configured integer selects whole-day bars. Any other value
    // selects half-day mode, which changes the start hour, bar length and insets below.
    if (Integer.parseInt(stns.getParam(activity.getString(2131689636))) == activity.getResources().getInteger(2131361812)) {
      rsrvChkInMode = ReservationMode.RESERV_MODE_ENTIRE_DAY;
    } else {
      rsrvChkInMode = ReservationMode.RESERV_MODE_FROM_HALF_DAY;
    }

    int numOfDays = Integer.parseInt(stns.getParam(activity.getResources().getString(2131689635)));

    Resources resources = activity.getResources();

    final int colW, colSpace;
    int firstColMarginLeft, firstColMarginTop;
    // Column width, spacing and the first column's margins are divided by the scale ratio as in
    // drawGridLines and buildDateButtons, so bars line up with the grid and the headers.
    colW = (int) (resources.getDimensionPixelSize(2131165388) / scaleRatio);
    colSpace = (int) (resources.getDimensionPixelSize(2131165385) / scaleRatio);
    firstColMarginLeft = (int) (resources.getDimensionPixelSize(2131165390) / scaleRatio);
    firstColMarginTop = (int) (resources.getDimensionPixelSize(2131165389) / scaleRatio);
    // Row height shrinks only for ratios above 1, dividing by 0.7 times the ratio, so a 140 px row
    // at ratio 2 becomes 100 px; buildServiceButtons computes it the same way.
    int serv_height = activity.getResources().getDimensionPixelSize(2131165287);
    if (scaleRatio > 1.0F)
      serv_height = (int) (activity.getResources().getDimensionPixelSize(2131165287) / (scaleRatio * 0.7));
    final RelativeLayout nLayTimeLabelsServicesLayout = activity.findViewById(2131297153);
    final RelativeLayout nLayEntireTimesLayout = activity.findViewById(2131296981);

    // grid lines
    drawGridLines(activity, dbh, handler, servicesVrtPositions.size(), scaleRatio);

    // A null service list is treated as empty; only its length is used below, to add placeholders
    // when there are no services.
    ReportLayout iwService = new ReportLayout(activity, dbh);
    ContentValues[] corpServicesArray_CV = iwService.loadAll();
    if (corpServicesArray_CV == null)
      corpServicesArray_CV = new ContentValues[0];

    // there are no services
    if (corpServicesArray_CV.length == 0) {

      // With no services, a blank view the size of the first column is posted into the services
      // layout to hold that column's space.
      LinearLayout.LayoutParams cl_lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      cl_lp.topMargin = firstColMarginTop;
      cl_lp.height = serv_height;
      cl_lp.width = firstColMarginLeft;

      final View canvas = new View(activity);
      handler.post(new Runnable() {
        @Override
        public void run() {
          nLayTimeLabelsServicesLayout.addView(canvas, cl_lp);
        }
      });
    }

    // ACTION_DOWN records the touch, picks the touched service row and highlights the touched date
    // column; ACTION_UP restores the normal date colours. Returning false lets the same gesture
    // reach the long-click listener.
    nLayEntireTimesLayout.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {

        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
          touchX = (int) motionEvent.getX();
          touchY = (int) motionEvent.getY();
          selectCellAt(activity, (int) motionEvent.getX(), (int) motionEvent.getY());
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
          refreshDateHighlights(activity);
        }

        return false;                   // return false -  because we anyway have clickListener
      }
    });
    // Scrolling this view also restores the normal date colours, so a highlight does not stay on a
    // column that has moved.
    activity.findViewById(2131296980).setOnScrollChangeListener(new View.OnScrollChangeListener() {
      @Override
      public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        refreshDateHighlights(activity);
      }
    });


    // Opens the schedule menu for the day and service under the last touch. It returns false on
    // every path, so the press is never consumed.
    nLayEntireTimesLayout.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(final View v) {

        // day column under the last touch
        int dayIndex = touchX / (colW + colSpace);

        // The date is the first shown day plus the column index. With a 110 px pitch, a touch at x
        // = 250 gives column 2, two days later, and Calendar.add carries the date across month
        // ends.
        final java.util.Calendar nFirstCellCalendar = Calendar.getInstance();
        nFirstCellCalendar.set(java.util.Calendar.YEAR, nDate_year);
        nFirstCellCalendar.set(java.util.Calendar.MONTH, nDate_month);
        nFirstCellCalendar.set(java.util.Calendar.DAY_OF_MONTH, nDate_date);
        nFirstCellCalendar.add(java.util.Calendar.DAY_OF_MONTH, dayIndex);

        // No record for selectedServiceId means no popup.
        final ContentValues reservationCV = ReservationQuery.getRoom(selectedServiceId, activity, dbh);
        if (reservationCV == null)
          return false;

        // prevent access to resurrected items
        if (1 == reservationCV.getAsInteger(activity.getString(2131689867)).intValue()) {
          return false;
        }

        // The popup is posted to the handler with the computed date, the selected service id and a
        // name field from that service's record.
        handler.post(new Runnable() {
          @Override
          public void run() {
            ((CsAppMl22Activity) activity).showScheduleMenuPopup(v, nFirstCellCalendar.get(java.util.Calendar.YEAR), nFirstCellCalendar.get(java.util.Calendar.MONTH), nFirstCellCalendar.get(java.util.Calendar.DAY_OF_MONTH), selectedServiceId, reservationCV.getAsString(activity.getString(2131689871)));
          }
        });

        return false;
      }
    });

    // add singular services labels for each vertical margin
    addServiceLabels(activity, dbh, handler, servicesVrtPositions, nLayEntireTimesLayout, serv_height);

    // A second placeholder, an empty slot view with id -1, fills the grid when there are no
    // services.
    if (corpServicesArray_CV.length == 0) {
      // put empty slot
      final EmptySlotView nEmptySlot = new EmptySlotView(activity, -1L);
      handler.post(new Runnable() {
        @Override
        public void run() {
          nLayEntireTimesLayout.addView(nEmptySlot);
        }
      });
    }

    java.util.Calendar calendar = java.util.Calendar.getInstance();

    // java.util.Calendar - jan has value 0
    calendar.set(java.util.Calendar.YEAR, nDate_year);
    calendar.set(java.util.Calendar.MONTH, nDate_month);
    calendar.set(java.util.Calendar.DAY_OF_MONTH, nDate_date);
    calendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
    calendar.set(java.util.Calendar.MINUTE, 0);
    calendar.set(java.util.Calendar.SECOND, 1);
    // The window starts one second after midnight of the first shown day; the day boundaries in
    // the loops below use the same 00:00:01 time and strict comparisons.
    long startScheduleTS_dayStart = calendar.getTimeInMillis();

    java.util.Calendar endCalendar = java.util.Calendar.getInstance();
    endCalendar.set(java.util.Calendar.YEAR, nDate_year);
    endCalendar.set(java.util.Calendar.MONTH, nDate_month);
    endCalendar.set(java.util.Calendar.DAY_OF_MONTH, nDate_date);
    endCalendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
    endCalendar.set(java.util.Calendar.MINUTE, 0);
    endCalendar.add(java.util.Calendar.DAY_OF_MONTH, numOfDays);
    // The end is midnight numOfDays days later, with seconds and milliseconds left from the
    // current time; for 7 days from the 10th it is the 17th at 00:00.
    long endScheduleTS_dayStart = endCalendar.getTimeInMillis();


    java.util.Calendar reservationFromDate = java.util.Calendar.getInstance();
    java.util.Calendar reservationToDate = java.util.Calendar.getInstance();
    java.util.Calendar tmpCalendar = java.util.Calendar.getInstance();

    // Fetches reservations for the window between the two timestamps; a null result draws no bars.
    ArrayList<PersonRecord> appointmentsArray = AppointmentRepository.getReservationsInRange(activity, dbh, startScheduleTS_dayStart, endScheduleTS_dayStart);
    if (appointmentsArray == null)
      appointmentsArray = new ArrayList<>();

    // This setting decides for each bar whether the caption shows a text field of the record, the
    // guest names or the type name.
    int nServiceNameLabelMode = Integer.parseInt(stns.getParam(activity.getString(2131689639)));

    // caption shift next to the reminder / importance icons
    float padding = (int) (resources.getDimensionPixelSize(2131165430) * 1.5F);
    // The caption shift beside the icons is 1.5 icon sizes, truncated, then divided by the scale
    // ratio; a 20 px icon at ratio 1 gives 30 px.
    float labelShift = padding / scaleRatio;

    // Both maps are keyed by reservation type id: one gives a colour index, the other the type
    // name used as a fallback caption.
    HashMap svcColorsRels = ColorMapper.getTypeColors(activity, dbh);         // color
    HashMap svcColorNames = ColorMapper.getTypeNames(activity, dbh);         // term type names

    // button_index counts only the bars actually drawn, giving each one a consecutive content
    // description.
    int button_index = 0;
    int boxColor = -1;
    int boxHighlightColor = -1;
    int boxEdgeColor = -1;
    int boxDrawable = -1;

    long ts_start, ts_end;

    // For each reservation: compute its start and end, skip it if it has no row or lies outside
    // the window, work out its shape, left margin and width in pixels, then post the bar, any
    // icons and the caption.
    for (PersonRecord appointmentRecord : appointmentsArray) {

      // The stored start is year, zero-based month and day. The time is then fixed to 07:00:01 in
      // half-day mode and 01:00:01 in whole-day mode.
      reservationFromDate.set(java.util.Calendar.YEAR, appointmentRecord.getValues().getAsInteger(resources.getString(2131689881)).intValue());
      reservationFromDate.set(java.util.Calendar.MONTH, appointmentRecord.getValues().getAsInteger(resources.getString(2131689875)).intValue());
      reservationFromDate.set(java.util.Calendar.DAY_OF_MONTH, appointmentRecord.getValues().getAsInteger(resources.getString(2131689873)).intValue());
      reservationFromDate.set(java.util.Calendar.HOUR_OF_DAY, 0);
      reservationFromDate.set(java.util.Calendar.MINUTE, 0);
      reservationFromDate.set(java.util.Calendar.SECOND, 1);

      if (rsrvChkInMode == ReservationMode.RESERV_MODE_FROM_HALF_DAY)
        reservationFromDate.set(java.util.Calendar.HOUR_OF_DAY, 7);
      else
        reservationFromDate.set(java.util.Calendar.HOUR_OF_DAY, 1);


      ts_start = reservationFromDate.getTimeInMillis();

      // Length is the stored day count times 24 hours, and half-day mode adds 7 hours; a 3-day
      // stay starting at 07:00:01 therefore ends at 14:00:01 three days later.
      long duration = appointmentRecord.getValues().getAsInteger(resources.getString(2131689874)).intValue() * (24L * 60L * 60L * 1000L);

      if (rsrvChkInMode == ReservationMode.RESERV_MODE_FROM_HALF_DAY) {
        duration += 7 * (60L * 60L * 1000L);
      }
      ts_end = duration + ts_start;

      // In whole-day mode, a reservation whose end falls less than 3 hours after the window start
      // is dropped; a one-day stay from the day before ends at 01:00:01 and is not drawn.
      if (rsrvChkInMode == ReservationMode.RESERV_MODE_ENTIRE_DAY && ts_end - (3 * (60L * 60L * 1000L)) < startScheduleTS_dayStart)
        continue;

      // reservation of a service without a row
      long serviceId = appointmentRecord.getValues().getAsLong(resources.getString(2131689877));
      if (!servicesVrtPositions.containsKey(serviceId))
        continue;
      int rowTop = (Integer) servicesVrtPositions.get(serviceId);
      // Row tops must be Integer values; a top below 0 or above 999000 is treated as having no
      // row, and the bar is skipped.
      if (rowTop < 0 || rowTop > 999000)
        continue;

      reservationFromDate.setTimeInMillis(ts_start);
      reservationToDate.setTimeInMillis(ts_end);


      int numOfTimeStamps = (int) ((ts_start - startScheduleTS_dayStart) / 85680000L);

      BarShape buttonShape;

      // The bar fills one row height; its top is set to the row top only after its width and
      // margin are known.
      RelativeLayout.LayoutParams nStubCellLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      nStubCellLP.height = serv_height;
      nStubCellLP.topMargin = 0;
      nStubCellLP.bottomMargin = 0;

      tmpCalendar.setTimeInMillis(startScheduleTS_dayStart);
      tmpCalendar.set(Calendar.HOUR_OF_DAY, 0);
      tmpCalendar.set(Calendar.MINUTE, 0);
      tmpCalendar.set(Calendar.SECOND, 1);
      tmpCalendar.add(java.util.Calendar.DAY_OF_MONTH, numOfTimeStamps);

      // reservation is outside of the visible range
      if (ts_end < startScheduleTS_dayStart || ts_start > endScheduleTS_dayStart)
        continue;

      // mark the shape - which sides are cut by the visible range
      if (ts_start < startScheduleTS_dayStart && ts_end > endScheduleTS_dayStart)
        buttonShape = BarShape.BOOTH_LR_CUT;
      else if (ts_start < startScheduleTS_dayStart)
        buttonShape = BarShape.SQUARE_LEFT_CUT;
      else if (ts_end > endScheduleTS_dayStart)
        buttonShape = BarShape.SQUARE_RIGHT_CUT;
      else
        buttonShape = BarShape.SQUARE;


      // Shapes: BOOTH_LR_CUT when the reservation runs past both ends of the window,
      // SQUARE_LEFT_CUT when it started before, SQUARE_RIGHT_CUT when it ends after, otherwise
      // SQUARE. Left-cut shapes keep column 0 and no start shift.
      int dateColsCount = 0;

      int singleDaysShift = 0;
      // Searches the day columns, each bounded by 00:00:01 of consecutive days, for the one whose
      // open interval holds the start time, counting the columns passed.
      if (buttonShape != BarShape.SQUARE_LEFT_CUT && buttonShape != BarShape.BOOTH_LR_CUT) {
        tmpCalendar.setTimeInMillis(startScheduleTS_dayStart);   // from the screen first box
        long treminFrom = 0;
        long treminTo;
        boolean dayFound = false;

        // get correct appointment start day
        for (int i = 0; i < numOfDays; i++) {
          treminFrom = tmpCalendar.getTimeInMillis();
          tmpCalendar.add(java.util.Calendar.DAY_OF_MONTH, 1);
          tmpCalendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
          tmpCalendar.set(java.util.Calendar.MINUTE, 0);
          tmpCalendar.set(java.util.Calendar.SECOND, 1);
          treminTo = tmpCalendar.getTimeInMillis();

          // day is found, margin still not applied
          if (ts_start > treminFrom && ts_start < treminTo) {
            dayFound = true;
            break;
          }
          dateColsCount++;
        }
        // If no column holds the start, the column count falls back to 0.
        if (!dayFound) {
          treminFrom = 0;
          dateColsCount = 0;
        }


        // The start shift is the fraction of the day already gone times the column width; a
        // 07:00:01 start in a 100 px column adds 29 px.
        if (buttonShape == BarShape.SQUARE || buttonShape == BarShape.SQUARE_RIGHT_CUT) {
          // part of the start day that is already over
          singleDaysShift = (int) ((ts_start - treminFrom) / 8.64E07F * colW);
        }
      }


      // Column index times pitch plus the shift: a start in column 2 at 07:00 with 100 px columns
      // and 10 px spacing gives 2 * 110 + 29 = 249.
      nStubCellLP.leftMargin = (dateColsCount) * (colW + colSpace);
      int shiftedMarginSum = nStubCellLP.leftMargin + singleDaysShift;
      nStubCellLP.leftMargin = shiftedMarginSum;


      // Bars cut on the right run to the right edge of the last column, so their width is the full
      // grid width minus the left margin.
      if (buttonShape == BarShape.SQUARE_RIGHT_CUT || buttonShape == BarShape.BOOTH_LR_CUT) {
        nStubCellLP.width = (numOfDays * (colW + colSpace)) - shiftedMarginSum;
      } else {
        // Otherwise the end time is located the same way, column by column, and originalTreminFrom
        // keeps the start of the day that holds it.
        long originalTreminFrom = 0;
        tmpCalendar.setTimeInMillis(startScheduleTS_dayStart);       // from the screen first box

        int endColsCount = 0;
        boolean dayFound = false;

        long treminFrom;
        long treminTo;

        // get correct appointment end day
        for (int i = 0; i < numOfDays; i++) {
          treminFrom = tmpCalendar.getTimeInMillis();
          tmpCalendar.add(java.util.Calendar.DAY_OF_MONTH, 1);
          tmpCalendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
          tmpCalendar.set(java.util.Calendar.MINUTE, 0);
          tmpCalendar.set(java.util.Calendar.SECOND, 1);
          treminTo = tmpCalendar.getTimeInMillis();

          if (ts_end > treminFrom && ts_end < treminTo) {

            originalTreminFrom = treminFrom;
            dayFound = true;
            break;
          }
          endColsCount++;
        }
        // If no column holds the end, the end column count falls back to 0.
        if (!dayFound)
          endColsCount = 0;


        int singleDaysShiftEnd = 0;

        // The end shift adds one minute to the end before taking the fraction of its day; an end
        // at 14:00:01 in a 100 px column gives 58 px.
        if (buttonShape == BarShape.SQUARE || buttonShape == BarShape.SQUARE_LEFT_CUT) {
          // part of the end day that is already taken
          singleDaysShiftEnd = (int) ((ts_end + DateUtils.MINUTE_IN_MILLIS - originalTreminFrom) / 8.64E07F * colW);
        }
        // Width is the end position minus the left margin; in the running example, 5 * 110 + 58 -
        // 249 = 359 px for a bar from column 2 at 07:00 to column 5 at 14:00.
        nStubCellLP.width = endColsCount * (colW + colSpace) + singleDaysShiftEnd;
        nStubCellLP.width -= nStubCellLP.leftMargin;
      }


      // A bar cut on both sides covers the full grid width, starting at x = 0.
      if (buttonShape == BarShape.BOOTH_LR_CUT) {
        nStubCellLP.leftMargin = 0;
        nStubCellLP.width = numOfDays * (colW + colSpace);
      }


      // Whole-day bars move left by one padding dimension, never below 0, and are narrowed by
      // another dimension.
      if (rsrvChkInMode == ReservationMode.RESERV_MODE_ENTIRE_DAY) {
        nStubCellLP.leftMargin = nStubCellLP.leftMargin - activity.getResources().getDimensionPixelSize(2131165336);
        if (nStubCellLP.leftMargin < 0)
          nStubCellLP.leftMargin = 0;
        nStubCellLP.width -= activity.getResources().getDimensionPixelSize(2131165334);
      }


      // full caption of the guests
      ArrayList<Long> captionArray = AppointmentRepository.parseIds(appointmentRecord.getValues().getAsString(resources.getString(2131689899)));
      ContentValues guestCV;

      // Guest names are joined with ", ": the guest's first field, a space only if the second
      // field is non-empty, then the second. Guests (X, Y) and ("", Z) give "X Y, Z"; guests with
      // no record are skipped.
      String strAllGuestsForLabel = "";
      for (Long id : captionArray) {
        guestCV = GuestStore.getGuest(id, activity, dbh);
        if (guestCV == null)
          continue;

        if (strAllGuestsForLabel.length() > 0)
          strAllGuestsForLabel += ", ";
        if (guestCV.getAsString(resources.getString(2131689945)).length() > 0) {
          strAllGuestsForLabel += guestCV.getAsString(resources.getString(2131689945));
          if (!guestCV.getAsString(resources.getString(2131689942)).isEmpty())
            strAllGuestsForLabel += " ";
        }
        if (!guestCV.getAsString(resources.getString(2131689942)).isEmpty())
          strAllGuestsForLabel += guestCV.getAsString(resources.getString(2131689942));
      }


      // The type's colour index selects one of fifteen fixed sets of fill, highlight and edge
      // colour plus a drawable. The index must be in the map, since it is unboxed to int.
      final int final_terminTypeId_mapped_COLOR = (Integer) svcColorsRels.get(appointmentRecord.getValues().getAsLong(resources.getString(2131689893)));
      String typeName = (String) svcColorNames.get(appointmentRecord.getValues().getAsLong(resources.getString(2131689893)));

      // colors and drawable of the reservation type
      if (final_terminTypeId_mapped_COLOR == resources.getInteger(2131361823)) {
        boxColor = ContextCompat.getColor(activity, 2131099785);
        boxHighlightColor = ContextCompat.getColor(activity, 2131099786);
        boxEdgeColor = ContextCompat.getColor(activity, 2131099784);
        boxDrawable = 2131231534;
      } else if (final_terminTypeId_mapped_COLOR == resources.getInteger(2131361824)) {
        boxColor = ContextCompat.getColor(activity, 2131099788);
        boxHighlightColor = ContextCompat.getColor(activity, 2131099789);
        boxEdgeColor = ContextCompat.getColor(activity, 2131099787);
        boxDrawable = 2131231535;
      } else if (final_terminTypeId_mapped_COLOR == resources.getInteger(2131361825)) {
        boxColor = ContextCompat.getColor(activity, 2131099791);
        boxHighlightColor = ContextCompat.getColor(activity, 2131099792);
        boxEdgeColor = ContextCompat.getColor(activity, 2131099790);
        boxDrawable = 2131231536;
      } else if (final_terminTypeId_mapped_COLOR == resources.getInteger(2131361826)) {
        boxColor = ContextCompat.getColor(activity, 2131099794);
        boxHighlightColor = ContextCompat.getColor(activity, 2131099795);
        boxEdgeColor = ContextCompat.getColor(activity, 2131099793);
        boxDrawable = 2131231537;
      } else if (final_terminTypeId_mapped_COLOR == resources.getInteger(2131361827)) {
        boxColor = ContextCompat.getColor(activity, 2131099797);
        boxHighlightColor = ContextCompat.getColor(activity, 2131099798);
        boxEdgeColor = ContextCompat.getColor(activity, 2131099796);
        boxDrawable = 2131231538;
      } else if (final_terminTypeId_mapped_COLOR == resources.getInteger(2131361828)) {
        boxColor = ContextCompat.getColor(activity, 2131099800);
        boxHighlightColor = ContextCompat.getColor(activity, 2131099801);
        boxEdgeColor = ContextCompat.getColor(activity, 2131099799);
        boxDrawable = 2131231539;
      } else if (final_terminTypeId_mapped_COLOR == resources.getInteger(2131361829)) {
        boxColor = ContextCompat.getColor(activity, 2131099803);
        boxHighlightColor = ContextCompat.getColor(activity, 2131099804);
        boxEdgeColor = ContextCompat.getColor(activity, 2131099802);
        boxDrawable = 2131231540;
      } else if (final_terminTypeId_mapped_COLOR == resources.getInteger(2131361830)) {
        boxColor = ContextCompat.getColor(activity, 2131099806);
        boxHighlightColor = ContextCompat.getColor(activity, 2131099807);
        boxEdgeColor = ContextCompat.getColor(activity, 2131099805);
        boxDrawable = 2131231541;
      } else if (final_terminTypeId_mapped_COLOR == resources.getInteger(2131361831)) {
        boxColor = ContextCompat.getColor(activity, 2131099809);
        boxHighlightColor = ContextCompat.getColor(activity, 2131099810);
        boxEdgeColor = ContextCompat.getColor(activity, 2131099808);
        boxDrawable = 2131231542;
      } else if (final_terminTypeId_mapped_COLOR == resources.getInteger(2131361817)) {
        boxColor = ContextCompat.getColor(activity, 2131099767);
        boxHighlightColor = ContextCompat.getColor(activity, 2131099768);
        boxEdgeColor = ContextCompat.getColor(activity, 2131099766);
        boxDrawable = 2131231528;
      } else if (final_terminTypeId_mapped_COLOR == resources.getInteger(2131361818)) {
        boxColor = ContextCompat.getColor(activity, 2131099770);
        boxHighlightColor = ContextCompat.getColor(activity, 2131099771);
        boxEdgeColor = ContextCompat.getColor(activity, 2131099769);
        boxDrawable = 2131231529;
      } else if (final_terminTypeId_mapped_COLOR == resources.getInteger(2131361819)) {
        boxColor = ContextCompat.getColor(activity, 2131099773);
        boxHighlightColor = ContextCompat.getColor(activity, 2131099774);
        boxEdgeColor = ContextCompat.getColor(activity, 2131099772);
        boxDrawable = 2131231530;
      } else if (final_terminTypeId_mapped_COLOR == resources.getInteger(2131361820)) {
        boxColor = ContextCompat.getColor(activity, 2131099776);
        boxHighlightColor = ContextCompat.getColor(activity, 2131099777);
        boxEdgeColor = ContextCompat.getColor(activity, 2131099775);
        boxDrawable = 2131231531;
      } else if (final_terminTypeId_mapped_COLOR == resources.getInteger(2131361821)) {
        boxColor = ContextCompat.getColor(activity, 2131099779);
        boxHighlightColor = ContextCompat.getColor(activity, 2131099780);
        boxEdgeColor = ContextCompat.getColor(activity, 2131099778);
        boxDrawable = 2131231532;
      } else if (final_terminTypeId_mapped_COLOR == resources.getInteger(2131361822)) {
        boxColor = ContextCompat.getColor(activity, 2131099782);
        boxHighlightColor = ContextCompat.getColor(activity, 2131099783);
        boxEdgeColor = ContextCompat.getColor(activity, 2131099781);
        boxDrawable = 2131231533;
      }


      int currentButtonIndex = button_index;
      final AppointmentButton nButton = new AppointmentButton(activity, appointmentRecord.getId(), rsrvChkInMode, buttonShape, nStubCellLP.width, nStubCellLP.height, scaleRatio, boxColor, boxHighlightColor, boxEdgeColor, boxDrawable);
      button_index = currentButtonIndex + 1;

      nButton.setContentDescription("viewApptBtn" + currentButtonIndex);

      // The row top is applied last; the icons and caption below take their vertical positions
      // from this margin.
      nStubCellLP.topMargin = rowTop;

      handler.post(new Runnable() {
        @Override
        public void run() {
          nLayEntireTimesLayout.addView(nButton, nStubCellLP);
        }
      });

      // A tap shows this reservation in the details panel; a long press asks the activity for the
      // short menu and returns false.
      nButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          showAppointmentDetails(activity, dbh, v, false);
        }
      });


      nButton.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {

          ((CsAppMl22Activity) activity).showAppointmentSimpleMenuPopup(view);
          return false;
        }
      });


      /*   reminder icon */

      if (appointmentRecord.getValues().getAsInteger(resources.getString(2131689861)).intValue() > -1) {

        // Shown when its field is above -1, the reminder icon is one icon size square, shrunk by
        // 0.7 times the ratio for ratios above 1, and sits two margins below the row top.
        final RelativeLayout.LayoutParams ivRemindSentLP = new RelativeLayout.LayoutParams(resources.getDimensionPixelSize(2131165430), resources.getDimensionPixelSize(2131165430));

        if (scaleRatio > 1.0F) {
          ivRemindSentLP.width = (int) (resources.getDimensionPixelSize(2131165430) / (scaleRatio * 0.7F));
          ivRemindSentLP.height = (int) (resources.getDimensionPixelSize(2131165430) / (scaleRatio * 0.7F));
        }

        ivRemindSentLP.topMargin = nStubCellLP.topMargin + (int) (resources.getDimensionPixelSize(2131165427) * 2.0);

        int inner_LPMargin = nStubCellLP.leftMargin;
        ivRemindSentLP.leftMargin = inner_LPMargin;

        // In half-day mode, uncut-start and right-cut bars inset the icon by one row height from
        // the bar's left; left-cut bars and whole-day mode use one padding dimension.
        if (rsrvChkInMode == ReservationMode.RESERV_MODE_FROM_HALF_DAY) {

          if (buttonShape == BarShape.BOOTH_LR_CUT || buttonShape == BarShape.SQUARE_LEFT_CUT)
            ivRemindSentLP.leftMargin = inner_LPMargin + resources.getDimensionPixelSize(2131165336);
          else
            ivRemindSentLP.leftMargin = inner_LPMargin + nStubCellLP.height;
        } else
          ivRemindSentLP.leftMargin = inner_LPMargin + resources.getDimensionPixelSize(2131165336);      // margin of the button


        ivRemindSentLP.alignWithParent = false;
        final ImageView reminderSentImageView = new ImageView(activity);
        reminderSentImageView.setImageResource(2131230830);
        reminderSentImageView.setBackgroundColor(369098752);
        handler.post(new Runnable() {
          @Override
          public void run() {
            nLayEntireTimesLayout.addView(reminderSentImageView, ivRemindSentLP);
          }
        });
      }


      /*   importance icon */

      if (appointmentRecord.getValues().getAsInteger(resources.getString(2131689913)).intValue() > -1) {

        // The importance icon is 0.7 of the icon size; above ratio 1 the two 0.7 factors cancel,
        // so its size becomes the icon size divided by the ratio.
        int inner_LPWidth = (int) (resources.getDimensionPixelSize(2131165430) * 0.7F);
        int inner_LPHeight = (int) (resources.getDimensionPixelSize(2131165430) * 0.7F);
        final RelativeLayout.LayoutParams ivStarLP = new RelativeLayout.LayoutParams(inner_LPWidth, inner_LPHeight);
        if (scaleRatio > 1.0F) {
          ivStarLP.width = (int) (resources.getDimensionPixelSize(2131165430) * 0.7F / (scaleRatio * 0.7F));
          ivStarLP.height = (int) (resources.getDimensionPixelSize(2131165430) * 0.7F / (scaleRatio * 0.7F));
        }

        ivStarLP.topMargin = nStubCellLP.topMargin + (int) (resources.getDimensionPixelSize(2131165441) + resources.getDimensionPixelSize(2131165427) * 1.0 / scaleRatio);

        // Starts half a padding right of the bar's left margin, then gets the same mode-dependent
        // inset as the reminder icon.
        int inner_LPMargin = nStubCellLP.leftMargin + (int) (resources.getDimensionPixelSize(2131165336) * 0.5);
        ivStarLP.leftMargin = inner_LPMargin;

        if (rsrvChkInMode == ReservationMode.RESERV_MODE_FROM_HALF_DAY) {

          if (buttonShape == BarShape.BOOTH_LR_CUT || buttonShape == BarShape.SQUARE_LEFT_CUT)
            ivStarLP.leftMargin = inner_LPMargin + resources.getDimensionPixelSize(2131165336);
          else
            ivStarLP.leftMargin = inner_LPMargin + nStubCellLP.height;
        } else
          ivStarLP.leftMargin = inner_LPMargin + resources.getDimensionPixelSize(2131165336);

        ivStarLP.alignWithParent = false;

        final ImageView importanceImageView = new ImageView(activity);
        importanceImageView.setImageResource(2131230829);

        handler.post(new Runnable() {
          @Override
          public void run() {
            nLayEntireTimesLayout.addView(importanceImageView, ivStarLP);
          }
        });
      }


      // Caption text is white, single-line, and uses the same size rule as the date headers.
      final TextView tvTerminName = new TextView(activity);

      tvTerminName.setTextAppearance(activity, 2131755433);
      tvTerminName.setTextColor(Color.WHITE);
      tvTerminName.setSingleLine();

      if (scaleRatio == 1.0F)
        tvTerminName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (tvTerminName.getTextSize() / scaleRatio));
      else
        tvTerminName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (tvTerminName.getTextSize() / (0.75F * scaleRatio)));


      /*    ***************          caption             ****************     */

      final RelativeLayout.LayoutParams termtxtLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      // The caption sits two margin dimensions below the row top, divided by the ratio at exactly
      // 1.0 and by 0.7 times the ratio otherwise.
      if (scaleRatio == 1.0F)
        termtxtLp.topMargin = nStubCellLP.topMargin + (int) ((resources.getDimensionPixelSize(2131165427) + resources.getDimensionPixelSize(2131165431)) / scaleRatio);
      else
        termtxtLp.topMargin = nStubCellLP.topMargin + (int) ((resources.getDimensionPixelSize(2131165427) + resources.getDimensionPixelSize(2131165431)) / (0.7F * scaleRatio));


      termtxtLp.leftMargin = nStubCellLP.leftMargin;

      // The left inset follows the icon rule; the shift applied next depends on whether either
      // icon is shown.
      if (rsrvChkInMode == ReservationMode.RESERV_MODE_FROM_HALF_DAY) {

        if (buttonShape == BarShape.BOOTH_LR_CUT || buttonShape == BarShape.SQUARE_LEFT_CUT)
          termtxtLp.leftMargin += resources.getDimensionPixelSize(2131165336);
        else
          termtxtLp.leftMargin += nStubCellLP.height;
      } else
        termtxtLp.leftMargin += resources.getDimensionPixelSize(2131165336);

      termtxtLp.alignWithParent = false;


      // apply shift for the importance and reminder icons
      if (appointmentRecord.getValues().getAsInteger(resources.getString(2131689861)).intValue() <= -1 && appointmentRecord.getValues().getAsInteger(resources.getString(2131689913)).intValue() <= -1) {
        termtxtLp.leftMargin += resources.getDimensionPixelSize(2131165336);
      } else if (scaleRatio == 1.0F) {
        termtxtLp.leftMargin = (int) (termtxtLp.leftMargin + labelShift);
      } else {
        termtxtLp.leftMargin = (int) (termtxtLp.leftMargin + scaleRatio * 0.8F * labelShift);
      }
      // Width starts at the bar width, loses the icon shift when an icon is shown, then loses end
      // insets based on row height. A 359 px half-day SQUARE bar 100 px tall with no icons keeps
      // 359 - 200 = 159 px; negative results become 0.
      termtxtLp.width = nStubCellLP.width;
      if (appointmentRecord.getValues().getAsInteger(resources.getString(2131689861)).intValue() > -1 || appointmentRecord.getValues().getAsInteger(resources.getString(2131689913)).intValue() > -1) {
        if (scaleRatio == 1.0F)
          termtxtLp.width = (int) (termtxtLp.width - labelShift);
        else
          termtxtLp.width = (int) (termtxtLp.width - scaleRatio * 0.8F * labelShift);
      }
      if (rsrvChkInMode == ReservationMode.RESERV_MODE_FROM_HALF_DAY) {

        if (buttonShape != BarShape.SQUARE_LEFT_CUT && buttonShape != BarShape.SQUARE_RIGHT_CUT)
          termtxtLp.width -= nStubCellLP.height * 2;
        else
          termtxtLp.width -= nStubCellLP.height;
      } else {
        if (buttonShape != BarShape.SQUARE_LEFT_CUT && buttonShape != BarShape.SQUARE_RIGHT_CUT)
          termtxtLp.width -= nStubCellLP.height * 10 / 20;
        else
          termtxtLp.width -= nStubCellLP.height * 10 / 25;
      }

      if (termtxtLp.width < 0)
        termtxtLp.width = 0;

      if (termtxtLp.width < 10)
        termtxtLp.width = 0;            // 10 px minimum enough to place a letter


      // text: note, guests or reservation type name
      String strSelectedTerminName;

      // When the setting matches the first integer resource, the record's own text wins, then the
      // guest list, then the type name. When it matches the second, the guest list is used if it
      // is non-empty. Any other setting shows the type name.
      if (nServiceNameLabelMode == activity.getResources().getInteger(2131361809)) {

        strSelectedTerminName = appointmentRecord.getValues().getAsString(resources.getString(2131689879));
        if (strSelectedTerminName.length() == 0) {
          if (strAllGuestsForLabel.length() == 0)
            strSelectedTerminName = typeName;
          else
            strSelectedTerminName = strAllGuestsForLabel;
        }

      } else if (nServiceNameLabelMode != activity.getResources().getInteger(2131361808) || strAllGuestsForLabel.length() == 0)
        strSelectedTerminName = typeName;
      else
        strSelectedTerminName = strAllGuestsForLabel;

      final String final_strSelectedTerminName = strSelectedTerminName;

      // The caption is posted after its bar and icons, so the handler adds it on top of them.
      handler.post(new Runnable() {
        @Override
        public void run() {
          tvTerminName.setText(final_strSelectedTerminName);
          nLayEntireTimesLayout.addView(tvTerminName, termtxtLp);
        }
      });
    }        // loop through appointments

    // schedule width - all day columns
    final ViewGroup.LayoutParams timesLayoutLP = nLayEntireTimesLayout.getLayoutParams();
    // The grid width is reset to cover all day columns after the loop and applied through the
    // handler.
    timesLayoutLP.width = (colW + colSpace) * numOfDays;
    handler.post(new Runnable() {
      @Override
      public void run() {
        nLayEntireTimesLayout.setLayoutParams(timesLayoutLP);
      }
    });
  }

  /**
   * Builds the services column.
   * key - service id
   * value - top-margin coordinate of the service row
   */
  public static HashMap buildServiceButtons(final Activity activity, final DatabaseHelper dbh, SettingsStore stns, Handler handler) {

    // Unlike the other builders, this method clears and adds buttons directly rather than through
    // the handler, so it must run on the thread that owns the views; only the final panel sizing
    // is posted.
    SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
    float scaleRatio = prefs.getFloat(activity.getString(2131689776), 1.0F);
    // Returned to callers as the row map used by renderSchedule, addServiceLabels and the date
    // listeners. A null service list returns it empty and leaves rowHeight unchanged.
    HashMap servicesVrtPositions = new HashMap<>();
    final RelativeLayout nLayServicesLayout = activity.findViewById(2131297153);
    int serv_height = activity.getResources().getDimensionPixelSize(2131165287);
    if (scaleRatio > 1.0F)
      serv_height = (int) (activity.getResources().getDimensionPixelSize(2131165287) / (scaleRatio * 0.7));
    nLayServicesLayout.removeAllViews();

    ArrayList<PersonRecord> services = ReservationQuery.getRooms(activity, dbh);
    if (services == null)
      return servicesVrtPositions;

    // -1 means not known yet. rowHeight becomes the distance between the first two placed rows, or
    // after the loop the last step, which is 0 when no row is shown.
    rowHeight = -1;
    int topPos = 0;
    int buttonCount = 0;
    int maxButtonWidth = 0;
    int prevTopPos = 0;
    for (final PersonRecord service : services) {

      // Services whose flag field is 0 are skipped entirely: they get no row and no map entry, and
      // topPos does not advance.
      if (service.getValues().getAsInteger(activity.getString(2131689863)).intValue() == 0)
        continue;

      // Each shown service's row top is recorded, keyed by its record id, before its button is
      // built.
      servicesVrtPositions.put(service.getId(), topPos);
      if (buttonCount > 0 && rowHeight == -1)
        rowHeight = topPos - prevTopPos;

      // The button is half a margin shorter than the row.
      RelativeLayout.LayoutParams serviceLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
          serv_height - (int) (activity.getResources().getDimensionPixelSize(2131165427) * 0.5F));
      serviceLP.topMargin = topPos;
      // Rows step by the row height plus half a margin; a 100 px row with a 10 px margin puts rows
      // at 0, 105, 210, making rowHeight 105.
      int nextTopPos = activity.getResources().getDimensionPixelSize(2131165427) / 2 + serv_height + topPos;

      if (service.getValues().getAsInteger(activity.getResources().getString(2131689863)).intValue() == 0) {
        prevTopPos = topPos;
      } else {
        ServiceButton serviceButton = new ServiceButton(activity, service.getId());
        serviceButton.setTextAppearance(activity, 2131755433);
        serviceButton.setMinEms(3);

        // resurrected services get no caption
        if (service.getValues().getAsInteger(activity.getString(2131689867)).intValue() == 0) {
          // A background value of -1 selects the default drawable with white text; any other value
          // is used as the colour, with the record's text colour.
          if (-1 == service.getValues().getAsInteger(activity.getString(2131689865)).intValue()) {
            serviceButton.setBackgroundResource(2131231524);
            serviceButton.setTextColor(Color.WHITE);
          } else {
            serviceButton.setBackgroundColor(service.getValues().getAsInteger(activity.getString(2131689865)));
            serviceButton.setTextColor(service.getValues().getAsInteger(activity.getString(2131689872)).intValue());
          }
          serviceButton.setText("" + service.getValues().getAsString(activity.getResources().getString(2131689871)));
        } else {
          serviceButton.setBackgroundColor(1122867);
        }

        // Content descriptions number only the placed buttons, from srvcBtn0 upward.
        serviceButton.setContentDescription("srvcBtn" + buttonCount);
        serviceButton.setSingleLine();
        serviceButton.setGravity(Gravity.CENTER);
        serviceButton.setPadding(activity.getResources().getDimensionPixelSize(2131165365), 0,
            activity.getResources().getDimensionPixelSize(2131165365), 0);
        // Same text-size rule as the headers: unchanged at ratio 1.0, otherwise divided by 0.75
        // times the ratio.
        if (scaleRatio == 1.0F)
          serviceButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (serviceButton.getTextSize() / scaleRatio));
        else
          serviceButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (serviceButton.getTextSize() / (0.75F * scaleRatio)));

        // Tapping a service shows its name, description, summary and discount in the details
        // panel, hides the reservation-only fields and opens the panel.
        serviceButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            ServiceButton clickedButton = (ServiceButton) view;
            ContentValues serviceCV = ReservationQuery.getRoom(clickedButton.serviceId, activity, dbh);
            if (1 == service.getValues().getAsInteger(activity.getString(2131689867)).intValue())
              return;

            String strName = serviceCV.getAsString(activity.getResources().getString(2131689871));
            String strDescription = serviceCV.getAsString(activity.getResources().getString(2131689870));
            String strSummary = NoteFormatter.describeService(clickedButton.serviceId, activity, dbh);
            // The discount appears only when it is above 0; a value of 15 gives the label, two
            // spaces and "15 %".
            String strDiscount = serviceCV.getAsInteger(activity.getString(2131689864)).intValue() > 0
                ? activity.getString(2131690122) + "  " + serviceCV.getAsInteger(activity.getString(2131689864)) + " %"
                : "";
            ((TextView) activity.findViewById(2131296652)).setText(strName);
            ((TextView) activity.findViewById(2131296646)).setText("");
            ((TextView) activity.findViewById(2131296646)).setVisibility(View.GONE);
            int backgroundColor = serviceCV.getAsInteger(activity.getString(2131689865));
            int textColor = serviceCV.getAsInteger(activity.getString(2131689872));
            // A background of -1 uses the drawable and sets the text colour to white.
            if (backgroundColor == -1) {
              activity.findViewById(2131296643).setBackgroundResource(2131231524);
              textColor = Color.WHITE;
            } else {
              activity.findViewById(2131296643).setBackgroundColor(backgroundColor);
            }
            ((TextView) activity.findViewById(2131296652)).setTextColor(textColor);
            ((TextView) activity.findViewById(2131296645)).setText(strDescription);
            ((TextView) activity.findViewById(2131296670)).setText(strSummary);
            ((TextView) activity.findViewById(2131296671)).setText(strDiscount);
            // The details section is made visible and the price table hidden.
            activity.findViewById(2131296830).setVisibility(View.VISIBLE);
            activity.findViewById(2131296923).setVisibility(View.GONE);
            ((TextView) activity.findViewById(2131296668)).setVisibility(View.GONE);
            ((TextView) activity.findViewById(2131296658)).setText("");
            ((TextView) activity.findViewById(2131296658)).setVisibility(View.GONE);
            showDetailsPanel(activity);
          }
        });
        // Each button is measured unconstrained right after it is added, and the widest measured
        // width is kept for the equal-width pass below.
        nLayServicesLayout.addView(serviceButton, serviceLP);
        ViewGroup.LayoutParams buttonLP = serviceButton.getLayoutParams();
        serviceButton.measure(View.MeasureSpec.makeMeasureSpec(buttonLP.width, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(buttonLP.height, View.MeasureSpec.UNSPECIFIED));
        if (maxButtonWidth < serviceButton.getMeasuredWidth())
          maxButtonWidth = serviceButton.getMeasuredWidth();

        buttonCount++;
        prevTopPos = topPos;
      }
      topPos = nextTopPos;
    }
    // With a single row there is no second one to take the step from.
    if (rowHeight == -1)
      rowHeight = topPos - prevTopPos;

    // The whole column is measured, and the schedule grid is given at least its height.
    ViewGroup.LayoutParams servicesLP = nLayServicesLayout.getLayoutParams();
    nLayServicesLayout.measure(View.MeasureSpec.makeMeasureSpec(servicesLP.width, View.MeasureSpec.UNSPECIFIED),
        View.MeasureSpec.makeMeasureSpec(servicesLP.height, View.MeasureSpec.UNSPECIFIED));
    ((RelativeLayout) activity.findViewById(2131296981)).setMinimumHeight(nLayServicesLayout.getMeasuredHeight());

    // all service buttons get the same width
    for (int i = 0; i < nLayServicesLayout.getChildCount(); i++) {
      if (nLayServicesLayout.getChildAt(i) instanceof Button)
        ((Button) nLayServicesLayout.getChildAt(i)).setMinWidth(maxButtonWidth);
    }

    // Panel padding uses the same shrink by 0.7 times the ratio as the rows.
    int panelPadding = activity.getResources().getDimensionPixelSize(2131165302);
    if (scaleRatio > 1.0F)
      panelPadding = (int) (activity.getResources().getDimensionPixelSize(2131165302) / (scaleRatio * 0.7F));
    final int servicesCount = servicesVrtPositions.size();
    final int final_panelPadding = panelPadding;
    // With no services, the panel gets a fixed width of two dimensions minus one padding;
    // otherwise it gets the column's measured width minus that padding.
    handler.post(new Runnable() {
      @Override
      public void run() {
        View servicesPanel = activity.findViewById(2131296685);
        servicesPanel.setPadding(final_panelPadding, final_panelPadding, final_panelPadding, final_panelPadding);
        if (servicesCount == 0) {
          activity.findViewById(2131296685).getLayoutParams().width = activity.getResources().getDimensionPixelSize(2131165355) * 2
              - activity.getResources().getDimensionPixelSize(2131165336);
          nLayServicesLayout.getLayoutParams().width = activity.getResources().getDimensionPixelSize(2131165355) * 2;
        } else {
          activity.findViewById(2131296685).getLayoutParams().width = nLayServicesLayout.getMeasuredWidth()
              - activity.getResources().getDimensionPixelSize(2131165336);
        }
        activity.findViewById(2131296685).invalidate();
      }
    });
    return servicesVrtPositions;
  }

  /**
   * Fills the strip of cached reservations.
   */
  public static void buildCachedReservations(final Activity activity, final DatabaseHelper dbh, SettingsStore stns, Handler handler) {

    Resources resources = activity.getResources();
    final LinearLayout nLayCachedLayout = activity.findViewById(2131296475);
    handler.post(new Runnable() {
      @Override
      public void run() {
        nLayCachedLayout.removeAllViews();
      }
    });
    // Cached reservations are fetched with the fixed arguments shown; a null result leaves the
    // strip empty after the posted clear.
    ArrayList<PersonRecord> cachedArray = AppointmentRepository.getReservations(-9999L, -9999L, activity, dbh, -1L, -1L, activity.getResources().getInteger(2131361794));
    if (cachedArray == null)
      return;

    // Each cached button is 0.6 of a column dimension wide and one row dimension tall, with 5 px
    // side margins.
    final LinearLayout.LayoutParams cachedLP = new LinearLayout.LayoutParams((int) (activity.getResources()
        .getDimensionPixelSize(2131165288) * 0.6F), activity.getResources().getDimensionPixelSize(2131165287));
    cachedLP.leftMargin = 5;
    cachedLP.rightMargin = 5;
    int nServiceNameLabelMode = Integer.parseInt(stns.getParam(activity.getString(2131689639)));
    HashMap typeBackgrounds = ColorMapper.getTypeBackgrounds(activity, dbh);
    int button_index = 0;
    String strTypeLabel = "";
    for (PersonRecord cachedRecord : cachedArray) {
      final CachedAppointmentButton cachedButton = new CachedAppointmentButton(activity, cachedRecord.getId());

      String strLabel = "";
      // The guest part of the label is built as in renderSchedule: names joined with ", ", with a
      // space only between two non-empty fields.
      for (Long id : AppointmentRepository.parseIds(cachedRecord.getValues().getAsString(resources.getString(2131689899)))) {
        ContentValues guestCV = GuestStore.getGuest(id, activity, dbh);
        if (guestCV != null) {
          if (strLabel.length() > 0)
            strLabel += ", ";
          if (guestCV.getAsString(resources.getString(2131689945)).length() > 0) {
            strLabel += guestCV.getAsString(resources.getString(2131689945));
            if (!guestCV.getAsString(resources.getString(2131689942)).isEmpty())
              strLabel += " ";
          }
          if (!guestCV.getAsString(resources.getString(2131689942)).isEmpty())
            strLabel += guestCV.getAsString(resources.getString(2131689942));
        }
      }

      // The type label joins two fields of the type record.
      ContentValues typeCV = ColorMapper.getType(cachedRecord.getValues().getAsLong(resources.getString(2131689893)), activity, dbh);
      if (typeCV != null)
        strTypeLabel = typeCV.getAsString(activity.getString(2131689911)) + typeCV.getAsString(activity.getString(2131689908));

      // Mirrors renderSchedule: in the first mode a non-empty record text wins, then the guests,
      // then the type label; in the second mode the guests are used if any; otherwise the type
      // label.
      if (nServiceNameLabelMode == activity.getResources().getInteger(2131361809)) {
        String strMessage = cachedRecord.getValues().getAsString(resources.getString(2131689879));
        if (strMessage.length() != 0)
          strLabel = strMessage;
        else if (strLabel.length() == 0)
          strLabel = strTypeLabel;
      } else if (nServiceNameLabelMode != activity.getResources().getInteger(2131361808) || strLabel.length() == 0) {
        strLabel = strTypeLabel;
      }

      cachedButton.setTextAppearance(activity, 2131755439);
      // The background comes from the type-id map, and the entry must exist, since it is unboxed.
      cachedButton.setBackgroundResource((Integer) typeBackgrounds.get(cachedRecord.getValues().getAsLong(resources.getString(2131689893))));
      cachedButton.setContentDescription("cacheApptBtn" + button_index);
      cachedButton.setPadding(activity.getResources().getDimensionPixelSize(2131165298), 1,
          activity.getResources().getDimensionPixelSize(2131165298), 1);
      cachedButton.setMaxLines(1);
      cachedButton.setSingleLine();
      // Shown on one line and cut with an ellipsis at the end.
      cachedButton.setEllipsize(TextUtils.TruncateAt.END);

      final String final_strLabel = strLabel;
      handler.post(new Runnable() {
        @Override
        public void run() {
          cachedButton.setText(final_strLabel);
          nLayCachedLayout.addView(cachedButton, cachedLP);
        }
      });
      // A tap resets every button in the strip to the normal colour and unselected, then marks the
      // tapped one yellow and selected and shows its details with the cached styling. Every child
      // of the strip must be a CachedAppointmentButton.
      cachedButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // only the clicked cached reservation stays selected
          for (int i = 0; i < nLayCachedLayout.getChildCount(); i++) {
            ((CachedAppointmentButton) nLayCachedLayout.getChildAt(i)).setTextColor(-2043905);
            ((CachedAppointmentButton) nLayCachedLayout.getChildAt(i)).selected = false;
          }
          CachedAppointmentButton clickedButton = (CachedAppointmentButton) view;
          clickedButton.setTextColor(Color.YELLOW);
          clickedButton.selected = true;
          showAppointmentDetails(activity, dbh, view, true);
        }
      });
      // A long press asks the activity for the cached-reservation menu and returns false.
      cachedButton.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
          ((CsAppMl22Activity) activity).showCachedReservationMenuPopup(view);
          return false;
        }
      });
      button_index++;
    }
  }

  /**
   * Resets every date header to today's colour or the normal colour, undoing the touch highlight
   * from selectCellAt; children that are not DateButtons are ignored.
   */
  static void refreshDateHighlights(Activity activity) {

    ViewGroup nLayDatesData = (LinearLayout) activity.findViewById(2131296551);
    for (int i = 0; i < nLayDatesData.getChildCount(); i++) {
      if (nLayDatesData.getChildAt(i) instanceof DateButton) {
        if (((DateButton) nLayDatesData.getChildAt(i)).isToday)
          ((DateButton) nLayDatesData.getChildAt(i)).setTextColor(AppInfo.getThemeColor(activity, 2130968998));
        else
          ((DateButton) nLayDatesData.getChildAt(i)).setTextColor(AppInfo.getThemeColor(activity, 2130968997));
      }
    }
  }

  /**
   * Remembers the service of the touched row and highlights the touched date column.
   */
  static void selectCellAt(Activity activity, int x, int y) {

    new ServiceSetupHelper().setup(activity);
    ViewGroup nLayServicesLayout = (RelativeLayout) activity.findViewById(2131297153);
    // Finds the service row whose button strictly contains y, so the grid and the service column
    // must share vertical coordinates. A y on a row edge or between rows leaves selectedServiceId
    // unchanged.
    for (int i = 0; i < nLayServicesLayout.getChildCount(); i++) {
      if (nLayServicesLayout.getChildAt(i) != null && nLayServicesLayout.getChildAt(i) instanceof ServiceButton
          && y > ((ServiceButton) nLayServicesLayout.getChildAt(i)).getTop() && y < ((ServiceButton) nLayServicesLayout.getChildAt(i)).getBottom()) {
        selectedServiceId = ((ServiceButton) nLayServicesLayout.getChildAt(i)).serviceId;
      }
    }
    ViewGroup nLayDatesData = (LinearLayout) activity.findViewById(2131296551);
    // Highlights the header whose left and right edges strictly enclose x; the others get today's
    // colour or the normal colour.
    for (int i = 0; i < nLayDatesData.getChildCount(); i++) {
      if (nLayDatesData.getChildAt(i) instanceof DateButton) {
        if (x > ((DateButton) nLayDatesData.getChildAt(i)).getLeft() && x < ((DateButton) nLayDatesData.getChildAt(i)).getRight())
          ((DateButton) nLayDatesData.getChildAt(i)).setTextColor(AppInfo.getThemeColor(activity, 2130968996));
        else if (((DateButton) nLayDatesData.getChildAt(i)).isToday)
          ((DateButton) nLayDatesData.getChildAt(i)).setTextColor(AppInfo.getThemeColor(activity, 2130968998));
        else
          ((DateButton) nLayDatesData.getChildAt(i)).setTextColor(AppInfo.getThemeColor(activity, 2130968997));
      }
    }
  }

  /**
   * Rebuilds the headers for the given first day and starts a new load. It does nothing if the
   * activity, helper, settings or row map is null; handler is not checked.
   */
  public static void showSchedule(Activity activity, DatabaseHelper dbh, SettingsStore stns, Handler handler, int year, int month, int day, HashMap svcVrtMrg) {

    if (activity != null && dbh != null && stns != null && svcVrtMrg != null) {
      new ServiceSetupHelper().setup(activity);
      activity.findViewById(2131296834).setVisibility(View.VISIBLE);
      // Headers are built, and their view changes queued, before the load task is started.
      buildDateButtons(activity, dbh, stns, handler, svcVrtMrg, year, month, day);
      runDateLoadTask(activity, dbh, stns, handler, svcVrtMrg, year, month, day);
    }
  }

  /**
   * Fills the details panel for a tapped reservation bar or cached button. Any other view gives id
   * -1, and a missing record leaves the panel unchanged.
   */
  public static void showAppointmentDetails(Activity activity, DatabaseHelper dbh, View view, boolean isCached) {

    long reservationId;
    if (view instanceof AppointmentButton)
      reservationId = ((AppointmentButton) view).reservationId;
    else if (view instanceof CachedAppointmentButton)
      reservationId = ((CachedAppointmentButton) view).reservationId;
    else
      reservationId = -1L;

    ContentValues reservationCV = AppointmentRepository.getReservation(reservationId, activity, dbh);
    if (reservationCV == null)
      return;

    int adultsCount = reservationCV.getAsInteger(activity.getString(2131689891));
    int childrenCount = reservationCV.getAsInteger(activity.getString(2131689892));
    String strDetails;
    // With 2 adults and 1 child the counts line is the adults label, " 2", "  /  ", the children
    // label, " 1", then a newline; zero counts are left out.
    if (adultsCount > 0)
      strDetails = activity.getString(2131690077) + " " + adultsCount;
    else
      strDetails = "";
    if (childrenCount > 0) {
      if (!strDetails.isEmpty())
        strDetails += "  /  ";
      strDetails += activity.getString(2131690123) + " " + childrenCount;
    }
    if (!strDetails.isEmpty())
      strDetails += "\n";

    // Each guest adds a new line: an optional first field, the second field, " / " and a third
    // field. After a counts line this leaves one empty line before the first guest.
    for (Long id : AppointmentRepository.parseIds(reservationCV.getAsString(activity.getString(2131689899)))) {
      ContentValues guestCV = GuestStore.getGuest(id, activity, dbh);
      if (guestCV == null)
        continue;
      if (strDetails.length() > 0)
        strDetails += "\n";
      if (guestCV.getAsString(activity.getString(2131689945)).length() > 0)
        strDetails += guestCV.getAsString(activity.getString(2131689945)) + " ";
      strDetails += guestCV.getAsString(activity.getString(2131689942)) + " / "
          + guestCV.getAsString(activity.getString(2131689946));
    }
    ((TextView) activity.findViewById(2131296645)).setText(strDetails);

    // price table only when there is something to show
    if (reservationCV.getAsDouble(activity.getString(2131689897)).doubleValue() == 0.0
        && reservationCV.getAsDouble(activity.getString(2131689894)).doubleValue() == 0.0
        && reservationCV.getAsDouble(activity.getString(2131689895)).doubleValue() == 0.0) {
      // When all three amounts are zero, the four price cells are cleared and the table hidden;
      // otherwise PriceTable fills it with a string and four amounts from the record.
      int[] priceViewIds = {2131297225, 2131296906, 2131296909, 2131296907};
      for (int i = 0; i < 4; i++)
        ((TextView) activity.findViewById(priceViewIds[i])).setText("");
      activity.findViewById(2131296923).setVisibility(View.GONE);
    } else {
      new PriceTable().fill((TableLayout) activity.findViewById(2131296923),
          reservationCV.getAsString(activity.getString(2131689898)),
          reservationCV.getAsDouble(activity.getString(2131689897)),
          reservationCV.getAsDouble(activity.getString(2131689896)),
          reservationCV.getAsDouble(activity.getString(2131689894)),
          reservationCV.getAsDouble(activity.getString(2131689895)));
      activity.findViewById(2131296923).setVisibility(View.VISIBLE);
    }

    // The extra line is shown only when both the stored field and the formatted result are
    // non-empty.
    String strExtra = AppointmentRepository.formatExtra(reservationId, reservationCV.getAsString(activity.getString(2131689903)), activity, dbh);
    if (!reservationCV.getAsString(activity.getString(2131689903)).isEmpty() && !strExtra.isEmpty()) {
      ((TextView) activity.findViewById(2131296668)).setVisibility(View.VISIBLE);
      ((TextView) activity.findViewById(2131296668)).setText(strExtra);
    } else {
      ((TextView) activity.findViewById(2131296668)).setVisibility(View.GONE);
    }
    ((TextView) activity.findViewById(2131296670)).setText(reservationCV.getAsString(activity.getString(2131689876)));
    ((TextView) activity.findViewById(2131296671)).setText(reservationCV.getAsString(activity.getString(2131689901)));

    // The panel background follows the reservation type when the type exists; otherwise the
    // previous background stays.
    ContentValues typeCV = ColorMapper.getType(reservationCV.getAsLong(activity.getString(2131689893)), activity, dbh);
    if (typeCV != null) {
      int backgroundResource = ColorMapper.getBackgroundResource(activity, typeCV.getAsInteger(activity.getResources().getString(2131689905)));
      ((LinearLayout) activity.findViewById(2131296643)).setBackgroundResource(backgroundResource);
    }
    ((Integer) reservationCV.get(activity.getString(2131689874))).intValue();

    // The date label is the two-letter day name, a newline, then day and short month, for example
    // "Mo\n22 Feb".
    java.util.Calendar calendar = java.util.Calendar.getInstance();
    calendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
    calendar.set(java.util.Calendar.MINUTE, 0);
    calendar.set(java.util.Calendar.YEAR, reservationCV.getAsInteger(activity.getString(2131689881)).intValue());
    calendar.set(java.util.Calendar.MONTH, reservationCV.getAsInteger(activity.getString(2131689875)).intValue());
    calendar.set(java.util.Calendar.DAY_OF_MONTH, reservationCV.getAsInteger(activity.getString(2131689873)).intValue());

    // two-letter day name, then date
    String strDay = String.format(Locale.getDefault(), "%ta", calendar, calendar).substring(0, 1).toUpperCase();
    if (String.format(Locale.getDefault(), "%ta", calendar, calendar).length() > 1)
      strDay += String.format(Locale.getDefault(), "%ta", calendar, calendar).substring(1, 2).toLowerCase();
    String strDate = strDay + "\n" + String.format(Locale.getDefault(), "%te %tb", calendar, calendar);

    // The day count is formatted by DateFormats and shown in bold below.
    String strDays = DateFormats.formatDayCount(activity, reservationCV.getAsInteger(activity.getString(2131689874)));

    // Service name and description are shown only for a non-empty record; a description longer
    // than 150 characters is cut to 150 followed by " ...".
    ContentValues serviceCV = ReservationQuery.getRoom(reservationCV.getAsLong(activity.getString(2131689877)), activity, dbh);
    if (serviceCV != null && serviceCV.size() > 0) {
      String strDescription = serviceCV.getAsString(activity.getString(2131689870));
      String strShortDescription = !strDescription.isEmpty() && strDescription.length() > 150 ? strDescription.substring(0, 150) + " ..." : strDescription;
      ((TextView) activity.findViewById(2131296658))
          .setText(serviceCV.getAsString(activity.getString(2131689871)) + "  /  " + strShortDescription);
      ((TextView) activity.findViewById(2131296658)).setVisibility(View.VISIBLE);
    }

    // Cached and scheduled reservations differ only in the colours of the service line and the
    // date text.
    if (isCached) {
      ((TextView) activity.findViewById(2131296658)).setTextColor(AppInfo.getThemeColor(activity, 2130969120));
      ((TextView) activity.findViewById(2131296652)).setText(strDate);
      ((TextView) activity.findViewById(2131296652)).setTextColor(-983296);
    } else {
      ((TextView) activity.findViewById(2131296658)).setTextColor(AppInfo.getThemeColor(activity, 2130969119));
      ((TextView) activity.findViewById(2131296652)).setText(strDate);
      ((TextView) activity.findViewById(2131296652)).setTextColor(Color.WHITE);
    }
    ((TextView) activity.findViewById(2131296646)).setText(strDays);
    ((TextView) activity.findViewById(2131296646)).setTypeface(null, Typeface.BOLD);
    ((TextView) activity.findViewById(2131296646)).setVisibility(View.VISIBLE);
    showDetailsPanel(activity);
  }

  /**
   * Opens the details panel: sets its height from a dimension, makes it visible and starts the
   * opening animation on the inner view. Both detail fillers call it last, after all text is set.
   */
  public static void showDetailsPanel(Activity activity) {

    ViewGroup.LayoutParams detailsLP = ((LinearLayout) activity.findViewById(2131296830)).getLayoutParams();
    detailsLP.height = activity.getResources().getDimensionPixelSize(2131165296);
    ((LinearLayout) activity.findViewById(2131296830)).setLayoutParams(detailsLP);
    ((LinearLayout) activity.findViewById(2131296830)).setLayoutParams(detailsLP);
    ((LinearLayout) activity.findViewById(2131296830)).invalidate();
    activity.findViewById(2131296830).setVisibility(View.VISIBLE);
    ((LinearLayout) activity.findViewById(2131296831))
        .startAnimation(AnimationUtils.loadAnimation(activity, R.anim.details_panel_open));
  }
}
