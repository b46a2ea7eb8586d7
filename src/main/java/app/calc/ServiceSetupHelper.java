package app.calc;

import android.app.Activity;

/**
 * Per-screen set-up call. The chart calls it on every touch of the grid, so it must stay cheap;
 * what it did is not visible in the sources, so it does nothing.
 */
public class ServiceSetupHelper {
    public void prepare(Activity activity) {
    }
}
