package views;

/** How a stay is laid over the days: whole days, or from noon to noon. */
public enum ReservationMode {
    RESERV_MODE_ENTIRE_DAY, RESERV_MODE_FROM_HALF_DAY
}
