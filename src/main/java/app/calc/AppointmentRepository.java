package app.calc;

import android.content.ContentValues;
import android.content.Context;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.Calendar;

import cart.CartItem;

/** Reads and deletes reservations and formats their extras and amounts. */
public abstract class AppointmentRepository {
    private static final int TABLE = 2131689687;

    /** "1,2,3" to [1, 2, 3]; empty or malformed parts are skipped. */
    public static ArrayList<Long> parseIds(String ids) {
        ArrayList<Long> list = new ArrayList<>();
        if (ids == null) return list;
        for (String part : ids.split(",")) {
            try {
                list.add(Long.parseLong(part.trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        return list;
    }

    /** The reservation row with this id, or null. */
    public static ContentValues getReservation(long id, Context context, DatabaseHelper dbh) {
        return PersonRecord.readRow(context, dbh, TABLE, id);
    }

    /**
     * Reservations with this status, of this type and room (-9999 = any), that overlap fromMs..toMs
     * (-1 = open end). byDate orders them by start date, otherwise by id.
     */
    public static ArrayList<PersonRecord> getReservations(boolean byDate, long typeId, long roomId, Context context, DatabaseHelper dbh, long fromMs, long toMs, int status) {
        String where = context.getString(2131689878) + " = ?";
        ArrayList<String> args = new ArrayList<>();
        args.add(String.valueOf(status));
        if (typeId != -9999) {
            where += " AND " + context.getString(2131689893) + " = ?";
            args.add(String.valueOf(typeId));
        }
        if (roomId != -9999) {
            where += " AND " + context.getString(2131689877) + " = ?";
            args.add(String.valueOf(roomId));
        }
        return inWindow(context, PersonRecord.readRows(context, dbh, TABLE, where, args.toArray(new String[0]), order(context, byDate)), fromMs, toMs);
    }

    public static ArrayList<PersonRecord> getReservations(long typeId, long roomId, Context context, DatabaseHelper dbh, long fromMs, long toMs, int status) {
        return getReservations(true, typeId, roomId, context, dbh, fromMs, toMs, status);
    }

    /** Reservations overlapping the window, except deleted (parked) ones. */
    public static ArrayList<PersonRecord> getReservationsInRange(Context context, DatabaseHelper dbh, long fromMs, long toMs) {
        return inWindow(context, PersonRecord.readRows(context, dbh, TABLE, context.getString(2131689878) + " <> ?",
                new String[]{String.valueOf(context.getResources().getInteger(2131361794))}, order(context, true)), fromMs, toMs);
    }

    /**
     * Reservations, except deleted ones, overlapping the window whose name or notes contain the text.
     * The text comes with % and _ escaped by a backslash.
     */
    public static ArrayList<PersonRecord> searchReservations(boolean byDate, Context context, DatabaseHelper dbh, long fromMs, long toMs, String escapedText) {
        String like = " LIKE ? ESCAPE '\\'";
        String where = context.getString(2131689878) + " <> ? AND (" + context.getString(2131689879) + like
                + " OR " + context.getString(2131689876) + like + " OR " + context.getString(2131689901) + like + ")";
        String pattern = "%" + escapedText + "%";
        String[] args = {String.valueOf(context.getResources().getInteger(2131361794)), pattern, pattern, pattern};
        return inWindow(context, PersonRecord.readRows(context, dbh, TABLE, where, args, order(context, byDate)), fromMs, toMs);
    }

    public static ArrayList<PersonRecord> searchReservations(Context context, DatabaseHelper dbh, long fromMs, long toMs, String escapedText) {
        return searchReservations(true, context, dbh, fromMs, toMs, escapedText);
    }

    public static void deleteReservation(long id, Context context, DatabaseHelper dbh) {
        dbh.getWritableDatabase().delete(context.getString(TABLE), BaseColumns._ID + " = ?", new String[]{String.valueOf(id)});
    }

    /** One line per extra item of "moduleId:qty[:price],...": its name and, if above 0, "x qty". */
    public static String formatExtra(long reservationId, String items, Context context, DatabaseHelper dbh) {
        StringBuilder sb = new StringBuilder();
        for (double[] item : parseItems(items)) {
            ContentValues module = PersonRecord.readRow(context, dbh, 2131689691, (long) item[0]);
            if (module == null) continue;
            if (sb.length() > 0) sb.append("\n");
            sb.append(module.getAsString(context.getString(2131689919)));
            if (item[1] > 0) sb.append(" x ").append((int) item[1]);
        }
        return sb.toString();
    }

    /** "id:qty:price,..." (qty and price optional; price -1 = the stored one) as service selections. */
    public static ArrayList<CartItem> parseServiceItems(String items) {
        ArrayList<CartItem> list = new ArrayList<>();
        for (double[] item : parseItems(items)) list.add(new CartItem((long) item[0], (int) item[1], item[2]));
        return list;
    }

    /** Receipt text of the extras: one entry per item, then the total; "" without items. */
    public static String getBillsText(long reservationId, String items, Context context, DatabaseHelper dbh) {
        ContentValues r = getReservation(reservationId, context, dbh);
        if (r == null || parseItems(items).isEmpty()) return "";
        ArrayList<ValueRecord> lines = new ReceiptBuilder().buildLines(context, dbh, items,
                intOf(r, context, 2131689874), intOf(r, context, 2131689891), intOf(r, context, 2131689892));
        StringBuilder sb = new StringBuilder();
        for (ValueRecord line : lines) {
            if (sb.length() > 0) sb.append("\n");
            if (line.getTimestamp() == -1) sb.append("=").append(line.getLabel());
            else sb.append(line.getName()).append(" ").append(line.getLabel());
        }
        return sb.toString();
    }

    /**
     * "tot": the price before discount, "dsc": the room's child discount on a per-guest price entry
     * (discount % of the entry's price, per night and child), "txt": both and the stored total
     * (tot - dsc) as lines. Zeros for an unknown reservation.
     */
    public static ContentValues getAccountSum(long reservationId, Context context, DatabaseHelper dbh) {
        ContentValues sum = new ContentValues();
        double total = 0, discount = 0;
        String cur = "";
        ContentValues r = getReservation(reservationId, context, dbh);
        if (r != null) {
            Double t = r.getAsDouble(context.getString(2131689897));
            total = t == null ? 0 : t;
            String c = r.getAsString(context.getString(2131689898));
            cur = c == null || c.trim().isEmpty() ? "" : " " + c.trim();
            Long priceId = r.getAsLong(context.getString(2131689902));
            Long roomId = r.getAsLong(context.getString(2131689877));
            ContentValues price = priceId == null ? null : NoteFormatter.getById(priceId, context, dbh);
            ContentValues room = roomId == null ? null : ReservationQuery.getRoom(roomId, context, dbh);
            if (price != null && room != null && Integer.valueOf(-9996).equals(price.getAsInteger(context.getString(2131689886)))) {
                Double amount = price.getAsDouble(context.getString(2131689888));
                Integer percent = room.getAsInteger(context.getString(2131689864));
                if (amount != null && percent != null)
                    discount = amount * percent / 100.0 * intOf(r, context, 2131689874) * intOf(r, context, 2131689892);
            }
        }
        double gross = total + discount;
        sum.put("tot", gross);
        sum.put("dsc", discount);
        sum.put("txt", r == null ? "" : context.getString(2131690322) + " " + money(gross) + cur + "\n"
                + context.getString(2131690167) + " " + money(discount) + cur + "\n"
                + context.getString(2131690399) + " " + money(total) + cur);
        return sum;
    }

    private static String money(double a) {
        return String.format(a % 1 != 0 ? "%.2f" : "%.0f", a);
    }

    private static int intOf(ContentValues cv, Context context, int column) {
        Integer v = cv.getAsInteger(context.getString(column));
        return v == null ? 0 : v;
    }

    /** Each entry as {id, qty, price}; qty defaults to 0, price to -1. */
    private static ArrayList<double[]> parseItems(String items) {
        ArrayList<double[]> list = new ArrayList<>();
        if (items == null) return list;
        for (String entry : items.split(",")) {
            String[] p = entry.trim().split(":");
            try {
                if (p[0].isEmpty()) continue;
                list.add(new double[]{Long.parseLong(p[0]), p.length > 1 ? Integer.parseInt(p[1].trim()) : 0,
                        p.length > 2 ? Double.parseDouble(p[2].trim()) : -1});
            } catch (NumberFormatException ignored) {
            }
        }
        return list;
    }

    private static String order(Context context, boolean byDate) {
        return byDate ? context.getString(2131689881) + ", " + context.getString(2131689875) + ", " + context.getString(2131689873) + ", _id" : "_id";
    }

    /** Keeps the rows whose stay, taken as whole days from the first day to the day after the last night, meets the window. */
    private static ArrayList<PersonRecord> inWindow(Context context, ArrayList<PersonRecord> rows, long fromMs, long toMs) {
        if (fromMs == -1 && toMs == -1) return rows;
        ArrayList<PersonRecord> kept = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        for (PersonRecord row : rows) {
            ContentValues v = row.getValues();
            c.clear();
            c.set(intOf(v, context, 2131689881), intOf(v, context, 2131689875), intOf(v, context, 2131689873));
            long start = c.getTimeInMillis();
            c.add(Calendar.DAY_OF_MONTH, intOf(v, context, 2131689874) + 1);
            long end = c.getTimeInMillis();
            if ((toMs == -1 || start <= toMs) && (fromMs == -1 || end >= fromMs)) kept.add(row);
        }
        return kept;
    }
}
