package widget;

import android.content.Context;
import android.widget.TextView;

/** A guest's name on the reservation screen; it keeps the guest's id. */
public class NameChip extends TextView {
    private final long userId;

    public NameChip(Context context, long userId) {
        super(context);
        this.userId = userId;
    }
}
