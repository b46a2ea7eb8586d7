package views;

/** Which ends of a reservation bar the visible window cuts off. */
public enum BarShape {
    SQUARE, SQUARE_LEFT_CUT, SQUARE_RIGHT_CUT, BOOTH_LR_CUT
}
