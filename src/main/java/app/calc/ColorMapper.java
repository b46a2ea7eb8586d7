package app.calc;

/** Colours of the reservation types. */
public class ColorMapper {
    /** ARGB colour of each type colour code 1..15; index 0 is the colour of no code. */
    public static final int[] COLORS = {
            0xFF9E9E9E,
            0xFF1E88E5, 0xFF43A047, 0xFFE53935, 0xFFFB8C00, 0xFF8E24AA,
            0xFF00ACC1, 0xFFFDD835, 0xFF6D4C41, 0xFF3949AB, 0xFFD81B60,
            0xFF7CB342, 0xFF00897B, 0xFFF4511E, 0xFF5E35B1, 0xFF546E7A
    };
}
