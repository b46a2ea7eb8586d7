/*
 * Robolectric tests that open popups on the launcher activity and check what they show, what they
 * store in the app's private preferences and what they post. Every popup gets the same
 * Handler.Callback, which records each message's arg1 in posted, so a test compares that list with
 * the ids or values it expects. After a click or dismiss, tests idle the main looper so that
 * posted messages arrive before the assertions.
 */
package app.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import gmin.app.reservations.ds.free.CsAppMl22Activity;
import gmin.app.reservations.ds.free.R;

/** The popups the app opens on the chart: volume slider, bottom main menu, a layout with clickable views. */
@RunWith(RobolectricTestRunner.class)
public class PopupsTest {

    private Activity activity;
    private View root;
    private final List<Integer> posted = new ArrayList<>();
    /**
     * Only arg1 is kept: the volume popup puts the bar value there, and the menu popups put the
     * clicked view's id.
     */
    private final Handler.Callback callback = m -> posted.add(m.arg1);

    @Before
    public void setUp() {
        // The launcher draws its chart through a load task and posts; both finish before a popup opens on it.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup() runs create, start and resume, so the chart exists before idle drains what it
        // posted.
        activity = Robolectric.buildActivity(CsAppMl22Activity.class).setup().get();
        idle();
        root = activity.findViewById(R.id.home_search_root);
    }

    /**
     * The application's shadow remembers the last PopupWindow shown, which is the one the test
     * just opened.
     */
    private PopupWindow latestPopup() {
        return shadowOf(activity.getApplication()).getLatestPopupWindow();
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void volumePopupShowsPercentSavesEachChangeAndPostsTheLastOnClose() {
        VolumePopups.showVolumePopup(activity, root, new DatabaseHelper(activity), 3, "song7", callback);
        PopupWindow pw = latestPopup();
        assertTrue(pw.isShowing());
        SeekBar bar = pw.getContentView().findViewById(R.id.popup_progress_bar);
        TextView title = pw.getContentView().findViewById(R.id.popup_title);
        int max = bar.getMax();
        // The expected text uses integer division, so a bar maximum of 10 would give "Volume   30
        // %".
        assertEquals("Volume   " + 3 * 100 / max + " %", title.getText().toString());
        assertFalse(prefs().contains("volume_song7"));

        bar.setProgress(max);
        assertEquals("Volume   100 %", title.getText().toString());
        // Each progress change is written at once under "volume_" plus the key, so the next change
        // overwrites it.
        assertEquals(max, prefs().getInt("volume_song7", -1));
        bar.setProgress(1);
        assertEquals(1, prefs().getInt("volume_song7", -1));

        // Although the bar moved twice, only the value at dismiss is posted, and only once.
        pw.dismiss();
        idle();
        assertEquals(List.of(1), posted);
    }

    @Test
    public void settingsPopupRestoresAndStoresTheTogglesAndPostsEachEntry() {
        // Cash flow is stored as off beforehand, so the unticked box shows that toggles are read
        // from preferences. Payments has no stored value and starts ticked.
        prefs().edit().putBoolean(activity.getString(R.string.pref_cashflow), false).commit();
        new SettingsPopup().showSettingsPopup(activity, callback, null, null, true);
        PopupWindow pw = latestPopup();
        View menu = pw.getContentView();
        assertTrue(pw.isShowing());
        assertEquals(R.style.popup_window_animation, pw.getAnimationStyle());
        // Passing true shows the toggle block; the second call below passes false and expects it
        // gone.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.lacp_linear).getVisibility());
        CheckBox payments = menu.findViewById(R.id.lacp_payments);
        assertTrue(payments.isChecked());
        assertFalse(((CheckBox) menu.findViewById(R.id.lacp_cashflow)).isChecked());

        // A toggle click flips and stores its preference, closes the popup and posts the toggle's
        // id.
        payments.performClick();
        idle();
        assertFalse(prefs().getBoolean(activity.getString(R.string.pref_payments), true));
        assertFalse(pw.isShowing());
        assertEquals(List.of(R.id.lacp_payments), posted);

        new SettingsPopup().showSettingsPopup(activity, callback, null, null, false);
        pw = latestPopup();
        assertEquals(View.GONE, pw.getContentView().findViewById(R.id.lacp_linear).getVisibility());
        // A plain menu entry also closes the popup and posts its id. That id is appended after the
        // earlier one, since posted is not cleared within a test.
        pw.getContentView().findViewById(R.id.menu_diag_settings).performClick();
        idle();
        assertFalse(pw.isShowing());
        assertEquals(List.of(R.id.lacp_payments, R.id.menu_diag_settings), posted);
    }

    @Test
    public void clickablePopupPostsTheClickedViewsId() {
        PopupClickHelper.showClickablePopup(activity, callback, R.layout.dialog_main_menu,
                new int[]{R.id.menu_diag_cart, R.id.menu_diag_clear}, "Menu", root);
        PopupWindow pw = latestPopup();
        assertTrue(pw.isShowing());
        // Clicking one of the listed ids closes the popup and posts that id.
        pw.getContentView().findViewById(R.id.menu_diag_clear).performClick();
        idle();
        assertFalse(pw.isShowing());
        assertEquals(List.of(R.id.menu_diag_clear), posted);
    }
}
