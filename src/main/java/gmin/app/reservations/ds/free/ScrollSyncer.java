package gmin.app.reservations.ds.free;

import android.app.Activity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * Keeps every registered view scrolled to the same position in the direction that changed. The
 * views hold this instance as their listener.
 */
public class ScrollSyncer implements ScrollListener {
    // The views that scroll together:
    private ArrayList scrollViews;

    // Set while the synchronization is in progress, because scrolling one view
    // fires the scroll notification of the others:
    private volatile boolean syncing = false;

    // 1: horizontal, 2: vertical.
    private int scrollDirection = 1;

    public ScrollSyncer() {
        // Start with an initial capacity of 4 elements:
        scrollViews=new ArrayList(4);
    }

    /**
     * Links the two synced scroll views of the activity so they scroll together.
     *
     * @param activity the activity holding the views
     */
    public static void syncScrollViews(Activity activity) {
        // This syncer is reachable only through the listeners set on the two views.
        ScrollSyncer scrollSyncer = new ScrollSyncer();
        SyncedScrollView scrollScheduleVertical= activity.findViewById(R.id.scrollScheduleVertical);
        SyncedScrollView scrollChronoSynchro= activity.findViewById(R.id.scrollChronoSynchro);
        scrollSyncer.addScrollView(scrollScheduleVertical);
        scrollSyncer.addScrollView(scrollChronoSynchro);
    }


    /**
     * Adds a view that reports its scroll changes and has a scrollTo method.
     *
     * @param view the view to be added
     */
    public void addScrollView(ScrollSyncable view) {
        scrollViews.add(view);
        view.setScrollListener(this);
    }

    @Override
    public void onScrollChanged(View changedView,
                                int left, int top,
                                int oldLeft, int oldTop) {

        // Scrolling the other views fires this callback again, so those nested calls are ignored.
        if (syncing) {
            return;
        }

        syncing = true;

        // When both offsets change, the change is treated as horizontal.
        if (left != oldLeft) {
            scrollDirection = 1;
        } else if (top != oldTop) {
            scrollDirection = 2;
        } else {
            // Both top and left hasn't changed. Can this really happen?
            // Anyway, we stop here if it does...
            syncing = false;
            return;
        }

        // Views of any other type are never moved. scrollTo receives both coordinates of the
        // changed view.
        for (Object view: scrollViews) {
            // Don't scroll the same view that scrolled itself
            if (view == changedView) {
                continue;
            }
            // Only scroll the views that scroll in the changed direction:
            if ((scrollDirection == 1 && view instanceof HorizontalScrollView) ||
                    (scrollDirection == 2 && view instanceof ScrollView) ||
                    (scrollDirection == 2 && view instanceof ListView)) {

                ((View) view).scrollTo(left, top);
            }
        }
        syncing = false;
    }
}
