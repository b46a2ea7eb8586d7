/*
 * Deferred work for a date tap: when run, it calls showSchedule with the listener's captured
 * activity, helper, settings, handler, date and row map.
 */
package gmin.app.reservations.ds.free;

class DateClickRunnable implements Runnable {
  final DateClickListener dateClickListener;

  DateClickRunnable(DateClickListener dateClickListener) {
    this.dateClickListener = dateClickListener;
  }

  @Override
  public void run() {
    ReservationScheduler.showSchedule(dateClickListener.activity, dateClickListener.dbh, dateClickListener.stns, dateClickListener.handler, dateClickListener.year, dateClickListener.month, dateClickListener.day, dateClickListener.svcVrtMrg);
  }
}
