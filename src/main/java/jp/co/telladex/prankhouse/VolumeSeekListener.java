/*
 * Applies seek bar progress directly as the music stream volume and then refreshes the option
 * view's bar.
 */
package jp.co.telladex.prankhouse;

import android.media.AudioManager;
import android.widget.SeekBar;

final class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
    private OptionView optionView;
    private final AudioManager audioManager;

    VolumeSeekListener(OptionView main, AudioManager am) {        
        optionView = main;
        audioManager = am;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is used unchanged as the stream's volume index, and flags 0 shows no system
        // volume UI. fromUser is not checked, so progress set in code also changes the volume.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
        optionView.updateVolumeBar();
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

}
