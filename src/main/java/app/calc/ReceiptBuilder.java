/*
 * Turns a cart string of item row ids into priced receipt lines plus one total line. Each cart
 * entry is read from the database and priced from its custom or stored unit price. A multiplier
 * code chooses its factor, and split items have their own regular and discounted fraction parts.
 * Each line gets a description with a bracketed quantity header and an arithmetic line, and its
 * value is added to a running total. The total row is appended last, and only if at least one item
 * could be read.
 */
package app.calc;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;

import cart.CartItem;
import common.ItemRecordReader;

public class ReceiptBuilder {

    /**
     * Fixed row id that marks the appended total line, so readers can tell it from item lines,
     * which carry real row ids.
     */
    public final String totalRowId = "S00R00U00N";

    private void validate(ArrayList<ValueRecord> items)
    {
        for (ValueRecord item : items) {
        }
    }

    public ArrayList<ValueRecord> buildLines(Context context, DatabaseHelper dbHelper,
                                             String rowIds, int multiplier,
                                             int splitExtraFactor, int splitFractionFactor)
    {
        ArrayList<ValueRecord> lines = new ArrayList<ValueRecord>();

        double total = 0;
        String desc = "";
        double lineValue = 0;
        double price = 1;
        double factor = 1;

        // Only the first token of the currency setting is kept, split on comma or space, with a
        // leading space added: a setting of "USD, $" gives " USD".
        String currency = SettingsStore.getParamValue(context, context.getString(R.string.settings_currency));
        currency = " " + currency.trim().split("[,\\ ]")[0];

        boolean foundValid = false;

        ArrayList<CartItem> cartMembers = AppointmentRepository.parseServiceItems(rowIds);

        for (CartItem item : cartMembers) {
            long rowId = item.getRowId();

            ContentValues cv = ItemRecordReader.readItem(rowId, context, dbHelper);

            // Items whose record cannot be read are skipped and add nothing to the total.
            if (cv == null || cv.size() <= 0) {
                continue;
            }

            // a custom price of -1 means the stored unit price applies
            price = item.getCustomPrice() != -1
                    ? item.getCustomPrice()
                    : cv.getAsDouble(context.getString(R.string.rec_UnitPrice));

            int discount = cv.getAsInteger(context.getString(R.string.rec_Discount));

            // A record type of -9994 marks a split item, priced as a regular part plus a
            // discounted fraction part.
            boolean isSplit = -9994 == cv.getAsInteger(context.getString(R.string.rec_Type));
            factor = 1.0;
            int multFactor = cv.getAsInteger(context.getString(R.string.rec_Multiplier));

            // -9996 takes the quantity from the cart item, -9997 uses the global multiplier
            // argument, and every other code keeps the factor at 1.0.
            switch (multFactor) {
                case -9996:
                    // custom factor
                    factor = item.getAlternateQuantity();
                    break;
                case -9997:
                    // global factor
                    factor = multiplier;
                    break;
                case -9999: // multiplier disabled
                default:
                    // do nothing
                    break;
            }

            // the discount only applies to the fraction part of split lines
            double discountedPrice = price * ((100.0 - discount) / 100);

            String priceFormat;

            // Whole amounts are printed without decimals and others with two: a 20 percent
            // discount on 10 gives 8.0, printed as "8".
            if (discountedPrice % 1 == 0) {
                priceFormat = "%.0f";
            } else {
                priceFormat = "%.2f";
            }

            // The factor is a double, so the header shows it as "2.0"; price in desc1 is
            // concatenated the same way, unformatted.
            desc = "( " + factor;

            if(-9997 == cv.getAsInteger(context.getString(R.string.rec_Multiplier)))
            {
                if(multiplier == 1)
                {
                    desc += " " + context.getString(R.string.rec_quanity_field_header);
                }
                else
                {
                    desc += " " + context.getString(R.string.rec_quanities_field_header);
                }
            }

            String desc1 = "";
            String desc2 = "";

            if (isSplit == true) {
                int splitMultFactor = 0;
                double lineValue2 = 0;
                int splitMulti = splitExtraFactor + splitFractionFactor;
                lineValue = 0;

                // Example: extra 2, fraction 1, factor 1, price 10 and discount 50 give 10*1*2 +
                // 5*1*1 = 25, and splitMultFactor = (int)(3*1) = 3.
                if (splitMulti > 0) {
                    splitMultFactor = (int) (splitMulti * factor);
                }

                if (splitExtraFactor > 0) {
                    desc1 = price + currency + " * " + factor;
                    lineValue += price * factor * splitExtraFactor;
                    desc += " / " + splitExtraFactor + " " + context.getString(R.string.rec_units).replace(":", "").toLowerCase();
                    desc1 += " * " + splitExtraFactor;
                }

                if (splitFractionFactor > 0) {
                    desc2 = String.format(priceFormat, discountedPrice) + currency + " * " + factor;
                    lineValue2 = discountedPrice * factor * splitFractionFactor;
                    desc += " / " + splitFractionFactor + " " + context.getString(R.string.rec_fraction).replace(":", "").toLowerCase();
                    desc2 += " * " + splitFractionFactor;
                }

                desc += " )";

                lineValue += lineValue2;
                // For split lines the stored count becomes the split unit count times the factor,
                // or 0 when both split factors are 0.
                factor = splitMultFactor;
            } else {
                desc += " )";

                desc1 = price + currency + " * " + factor;
                // A plain line is price times factor, with no discount applied.
                lineValue = price * factor;
            }

            total += lineValue;
            String lineFormat;

            if (lineValue % 1 == 0) {
                lineFormat = "%.0f";
            } else {
                lineFormat = "%.2f";
            }

            // A split line with a fraction part shows the discounted term, preceded by the regular
            // term when there are extra units; otherwise only desc1 is shown, if it was set.
            if (splitFractionFactor > 0 && isSplit == true) {
                if (splitExtraFactor == 0) {
                    desc += "\n" + desc2 + " = " + String.format(lineFormat, lineValue) + " " + currency;
                } else {
                    desc += "\n" + desc1 + " + " + desc2 + " = " + String.format(lineFormat, lineValue) + " " + currency;
                }
            } else if (!desc1.isEmpty()) {
                desc += "\n" + desc1 + " = " + String.format(lineFormat, lineValue) + " " + currency;
            }

            lines.add(new ValueRecord(cv.getAsString(context.getString(R.string.rec_CHR_DESCRIP_SHORT)),
                    desc, lineValue, item.getRowId(), (int) factor));

            foundValid = true;
        }

        // The total row uses row id -1 and count 1, and its description is only the formatted
        // total, indented by three spaces.
        if (foundValid == true) {
            String priceFormat;

            if (total % 1 == 0) {
                priceFormat = "%.0f";
            } else {
                priceFormat = "%.2f";
            }

            desc = "   " + String.format(priceFormat, total) + currency;
            lines.add(new ValueRecord(totalRowId, desc, total, -1, 1));
        }

        validate(lines);

        return lines;
    }
}
