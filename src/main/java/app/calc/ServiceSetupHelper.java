package app.calc;

import android.app.Activity;

/**
 * Per-screen set-up call the screens make when created. What it set up is not in the sources, so
 * this stand-in does nothing.
 */
public class ServiceSetupHelper {

    public void setup(Activity activity) {
    }
}
