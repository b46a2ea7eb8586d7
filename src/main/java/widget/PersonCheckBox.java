package widget;

import android.content.Context;
import android.widget.CheckBox;

/** A check box that carries the id of the person it ticks (-1: the select-all box). */
public class PersonCheckBox extends CheckBox {

    public long personId;

    public PersonCheckBox(Context context, long personId) {
        super(context);
        this.personId = personId;
    }
}
