/*
 * A vertical scroll view that hands each scroll change to the one listener set on it, after the
 * platform has applied the change, so that another view can follow.
 */
package gmin.app.reservations.ds.free;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** A vertical ScrollView that reports its scroll changes, so ScrollSyncer can move the others. */
public class SyncedScrollView extends ScrollView implements ScrollSyncable {
    private ScrollListener listener;

    public SyncedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setScrollListener(ScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Without a listener the scroll is only applied locally. Setting a new listener replaces
        // the old one.
        if (listener != null)
            listener.onScrollChanged(this, l, t, oldl, oldt);
    }
}
