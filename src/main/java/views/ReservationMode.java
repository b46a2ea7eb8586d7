package views;

/** How a stay is drawn and counted: from noon-ish check-in to check-out, or whole days. */
public enum ReservationMode {
    RESERV_MODE_ENTIRE_DAY, RESERV_MODE_FROM_HALF_DAY
}
