/*
 * Shows a seek-bar popup for one song's volume, saving each change as the bar moves and reporting
 * the final value when the popup closes. showVolumePopup stores the activity, tag, volume, saver
 * and popup builder in static fields. The single shared VolumeListener and postVolumeChoice read
 * those fields, so a new call replaces the previous state. On dismiss, postVolumeChoice queues the
 * current volume in arg1 for the callback.
 */
package app.calc;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import gmin.app.reservations.ds.free.R;

import audio.VolumeSaver;
import ui.PopupWindowBuilder;

public abstract class VolumePopups {

    static class VolumeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            return;
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            return;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Every progress change updates the shared volume and saves it under the current tag
            // immediately, before the popup is dismissed.
            volume = progress;
            volumeSaver.saveVolume(volume, tag);

            // The percentage uses integer division by the bar maximum: progress 7 of max 15 gives
            // 700 / 15 = 46 %.
            popup.setTitle(activity.getString(R.string.options_sound_volume_song) + "   " + progress * 100 / seekBar.getMax() + " %");
            return;
        } // onProgressChanged
    } // VolumeListener

    public static boolean postVolumeChoice(Handler.Callback whom)
    {
        Handler handler = new Handler(whom);
        Message msg = new Message();
        // arg1 holds whatever the listener last stored, or the initial clamped value if the bar
        // never moved.
        msg.arg1 = volume;
        handler.sendMessage(msg);

        return true;
    } // postVolumeChoice


    static Activity activity;
    static DatabaseHelper options;
    static int volume;
    static String tag;
    static VolumeSaver volumeSaver;

    private static View volumeView;
    private static PopupWindowBuilder popup;
    static VolumeListener volumeListener = new VolumeListener();

    /**
     * show volume of a song popup
     * @param whom receives the chosen volume when the popup is dismissed
     */
	public static void showVolumePopup(Activity _activity, View anchorView, DatabaseHelper _options, int _volume, String _tag, Handler.Callback whom) {

		activity = _activity;
		options = _options;
		volume = _volume;
		tag = _tag;
        volumeSaver = new VolumeSaver(activity);

		popup = new PopupWindowBuilder();
		popup.create(activity, R.layout.dialog_bar);
        volumeView = popup.getView();

        final PopupWindow pw  = popup.getWindow();

        AudioManager audioManager = (AudioManager) activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        SeekBar sb = (SeekBar) volumeView.findViewById(R.id.popup_progress_bar);
        // The bar spans 0 to the music stream's maximum, so progress is measured in the stream's
        // own volume steps.
        sb.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        sb.setProgress(_volume);
        // Reading the value back after setProgress takes it as the bar clamped it into the range 0
        // to max.
        volume = sb.getProgress();
        // The listener is attached after setProgress, so it neither saves the initial value nor
        // changes the title for it.
        sb.setOnSeekBarChangeListener(volumeListener);

        popup.setTitle(activity.getString(R.string.options_sound_volume_song) + "   " + volume * 100 / sb.getMax() + " %");

        // However the popup is dismissed, the volume is reported once.
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                postVolumeChoice(whom);
            }
        });

		popup.show(_activity, anchorView, AppInfo.getPopupStyle(_activity));
	}

} // end class VolumePopups
