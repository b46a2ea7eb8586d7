package common;

import android.content.Context;
import android.widget.ArrayAdapter;

/** Suggestion list of names; the map gives the id behind each name. */
public class IdNameAdapter extends ArrayAdapter<String> {
    private final IdNameMap idNames;

    public IdNameAdapter(Context context, int layout, String[] names, IdNameMap idNames) {
        super(context, layout, names);
        this.idNames = idNames;
    }
}
