/*
 * Resolves the launcher activity through the package manager and builds it with the launch Intent.
 * It then draws the window's decor view into a bitmap, saves that as target/screen.png, and prints
 * each visible, non-empty text in the view tree. AsyncTask work runs inline and the main looper is
 * idled before drawing, so the picture and the texts include data loaded at start.
 */
package gmin.app.reservations.ds.free;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's host here: starts the manifest's launcher activity as Android would, writes
 * target/screen.png of what it shows and prints the texts on screen.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // Takes the first launcher match; if the manifest declares none, get(0) throws and the
        // test fails.
        ResolveInfo info = context.getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(context, info.activityInfo.name);
        // The resolved name must be loadable as a class; asSubclass throws ClassCastException if
        // it is not an Activity.
        Class<? extends android.app.Activity> launcher =
                Class.forName(info.activityInfo.name).asSubclass(android.app.Activity.class);
        // Background tasks (the chart's loading) run as they are started, so the screen is complete.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        android.app.Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs the messages posted during start, so posted layout and view updates are applied
        // before the screen is drawn.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        View root = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, which a decor view that was never laid out
        // would report, so each side is kept at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream does not create directories, so target must already exist, as it does
        // after a Maven build; try-with-resources closes the file even if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + info.activityInfo.name + "; screen in target/screen.png");
        printTexts(root);
    }

    /**
     * Depth-first walk in layout order; a view that is INVISIBLE or GONE is skipped together with
     * its whole subtree, and buttons print their captions because they are TextViews.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
