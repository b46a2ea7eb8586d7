package views;

/** How the chart draws a stay: whole days, or from part of the first day to part of the check-out day. */
public enum ReservationMode {
    RESERV_MODE_ENTIRE_DAY, RESERV_MODE_FROM_HALF_DAY
}
