/*
 * Plays one preloaded effect through a static SoundPool at the current music-stream volume. init
 * must run first to set the context, pool and audio manager, then loadDefaultSound, before
 * playDefaultSound.
 */
package jp.co.telladex.prankhouse;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public final class SoundPlayer {
    private static SoundPlayer instance;
    private static SoundPool soundPool;
    private static HashMap soundIds;
    private static AudioManager audioManager;
    private static Context appContext;

    public static synchronized SoundPlayer getInstance()
    {
      if (instance == null)
        instance = new SoundPlayer();

      return instance;
    }

    private SoundPlayer() {
    	
    }
    
    public static void init(Context context) {
    	appContext = context;
    	// At most four sounds play at once, on the music stream.
    	soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        soundIds = new HashMap();

        audioManager = (AudioManager)appContext.getSystemService(Context.AUDIO_SERVICE);
    }

    public static void loadDefaultSound() {
    	Integer id = null;
    	id = soundPool.load(appContext, R.raw.se02, 1);
        // The effect is stored under key 1, which playDefaultSound reads back.
        soundIds.put(1, id);
    }
    
    public static void playDefaultSound() {
		float volumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Volume is the stream's share of its maximum, so 6 of 15 gives 0.4 on both channels.
		float volume = currentVolume / volumeMax;

		if(Prefs.isMusicEnabled(appContext)) {
			soundPool.play((Integer)soundIds.get(1), volume, volume, 1, 0, 1.0f);
        }
    }
}
