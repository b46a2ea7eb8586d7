package common;

import android.content.ContentValues;
import android.content.Context;

import app.calc.ColorMapper;
import app.calc.DatabaseHelper;
import app.calc.PersonRecord;
import gmin.app.reservations.ds.free.R;

/** The reservation types ("servants") and the one new reservations get. */
public abstract class ServiceDefaults {

    /** The type marked default, else the first one, else -1. */
    public static long getDefaultServantId(Context context) {
        long first = -1;
        for (PersonRecord r : PersonRecord.readRows(context, new DatabaseHelper(context), R.string.servants_table, null, null, "_id")) {
            Integer isDefault = r.getValues().getAsInteger(context.getString(R.string.fld_servant_default));
            if (isDefault != null && isDefault == 1) return r.getId();
            if (first == -1) first = r.getId();
        }
        return first;
    }

    /** Type id to its label, prefix and name, in id order. */
    public static IdNameMap getServantNames(Context context) {
        IdNameMap names = new IdNameMap();
        for (PersonRecord r : PersonRecord.readRows(context, new DatabaseHelper(context), R.string.servants_table, null, null, "_id")) {
            names.put(r.getId(), r.getValues().getAsString(context.getString(R.string.fld_servant_first_name))
                    + r.getValues().getAsString(context.getString(R.string.fld_servant_name)));
        }
        return names;
    }

    /** The type row, or null. */
    public static ContentValues getServant(Context context, long id) {
        return ColorMapper.getType(id, context, new DatabaseHelper(context));
    }
}
