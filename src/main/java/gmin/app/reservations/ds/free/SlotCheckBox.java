package gmin.app.reservations.ds.free;

import android.content.Context;
import android.widget.CheckBox;

/** The tick box of a search result; it carries the id of the reservation it stands for. */
public class SlotCheckBox extends CheckBox {
    private final long recordId;

    public SlotCheckBox(Context context, long recordId) {
        super(context);
        this.recordId = recordId;
    }

    public long getRecordId() {
        return recordId;
    }
}
