/*
 * Handles a tap on one date header. It tells the hosting activity which date was picked, then
 * posts a DateClickRunnable on the same handler. That runnable rebuilds the schedule from that
 * date using the captured database helper, settings and row-position map.
 */
package gmin.app.reservations.ds.free;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import app.calc.DatabaseHelper;
import app.calc.SettingsStore;

import java.util.HashMap;

class DateClickListener implements View.OnClickListener {

  final Activity activity;
  final int year;
  final int month;
  final int day;
  final Handler handler;
  final DatabaseHelper dbh;
  final SettingsStore stns;
  final HashMap svcVrtMrg;

  DateClickListener(Activity activity, int year, int month, int day, Handler handler, DatabaseHelper dbh, SettingsStore stns, HashMap svcVrtMrg) {

    this.activity = activity;
    this.year = year;
    this.month = month;
    this.day = day;
    this.handler = handler;
    this.dbh = dbh;
    this.stns = stns;
    this.svcVrtMrg = svcVrtMrg;
  }

  @Override
  public void onClick(View view) {

    ((CsAppMl22Activity) activity).selectDate(year, month, day);

    // The rebuild is posted 50 ms later on the same handler, so selectDate has already returned
    // before showSchedule runs.
    handler.postDelayed(
        new DateClickRunnable(this), 50L);
  }
}
