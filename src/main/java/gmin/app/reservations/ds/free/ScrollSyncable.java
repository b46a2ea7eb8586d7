package gmin.app.reservations.ds.free;

/** A view that reports its scroll changes to one listener. */
public interface ScrollSyncable {
    void setScrollListener(ScrollListener listener);
}
