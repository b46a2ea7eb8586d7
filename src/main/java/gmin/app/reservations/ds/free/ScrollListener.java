package gmin.app.reservations.ds.free;

import android.view.View;

/** Told of every scroll change of a ScrollSyncable view. */
public interface ScrollListener {
    void onScrollChanged(View changedView, int left, int top, int oldLeft, int oldTop);
}
