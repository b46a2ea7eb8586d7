package tasks;

import android.app.Activity;
import android.text.TextUtils;

import app.calc.AppointmentRepository;
import app.calc.DatabaseHelper;
import app.calc.GuestStore;

/** Texts of a reservation's to-do task. */
public abstract class ChangeText {

    /** HTML: the title in bold, then the type name and the guests' names on their own lines; empty parts are left out. */
    public static String buildItemText(Activity act, DatabaseHelper dbh, String typeName, String title, String guestIds) {
        StringBuilder sb = new StringBuilder();
        if (title != null && !title.isEmpty()) sb.append("<b>").append(TextUtils.htmlEncode(title)).append("</b>");
        if (typeName != null && !typeName.isEmpty()) {
            if (sb.length() > 0) sb.append("<br>");
            sb.append(TextUtils.htmlEncode(typeName));
        }
        String guests = "";
        for (Long id : AppointmentRepository.parseIds(guestIds)) {
            String name = GuestStore.getDisplayName(act, dbh, id, 2);
            if (name.isEmpty()) continue;
            guests += (guests.isEmpty() ? "" : ", ") + name;
        }
        if (!guests.isEmpty()) {
            if (sb.length() > 0) sb.append("<br>");
            sb.append(TextUtils.htmlEncode(guests));
        }
        return sb.toString();
    }
}
