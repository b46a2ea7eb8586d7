package gmin.app.reservations.ds.free;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

import app.calc.DatabaseHelper;
import app.calc.SettingsStore;

import java.util.HashMap;

/**
 * Draws the schedule grid off the UI thread: renderSchedule reads the DB here and posts every view
 * change to the handler.
 */
class ScheduleLoadTask extends AsyncTask<Void, Void, Void> {
  private final Activity activity;
  private final DatabaseHelper dbh;
  private final SettingsStore stns;
  private final Handler handler;
  private final HashMap svcVrtMrg;
  private final int year, month, day;

  // The first argument (3 at the only call) is not read anywhere.
  ScheduleLoadTask(int what, Activity activity, DatabaseHelper dbh, SettingsStore stns, Handler handler, HashMap svcVrtMrg, int year, int month, int day) {
    this.activity = activity;
    this.dbh = dbh;
    this.stns = stns;
    this.handler = handler;
    this.svcVrtMrg = svcVrtMrg;
    this.year = year;
    this.month = month;
    this.day = day;
  }

  @Override
  protected Void doInBackground(Void... voids) {
    ReservationScheduler.renderSchedule(activity, dbh, stns, handler, svcVrtMrg, year, month, day);
    return null;
  }
}
