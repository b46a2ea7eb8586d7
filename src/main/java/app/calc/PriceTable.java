package app.calc;

import android.widget.TableLayout;
import android.widget.TextView;

/** Fills the four amount cells of the reservation price table. */
public class PriceTable {
    /** Cells of the total, card-paid, paid and extra-charge amounts, in the order of fill's arguments. */
    private static final int[] CELLS = {2131297225, 2131296907, 2131296906, 2131296909};

    public void fill(TableLayout table, String currency, Double total, Double cardPaid, Double paid, Double extra) {
        Double[] amounts = {total, cardPaid, paid, extra};
        String cur = currency == null || currency.trim().isEmpty() ? "" : " " + currency.trim();
        for (int i = 0; i < CELLS.length; i++) {
            TextView cell = table.findViewById(CELLS[i]);
            if (cell == null) continue;
            double a = amounts[i] == null ? 0 : amounts[i];
            cell.setText(String.format(a % 1 != 0 ? "%.2f" : "%.0f", a) + cur);
        }
    }
}
