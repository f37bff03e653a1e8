/*
 * Plays one of thirteen sound effects through one shared MediaPlayer, but only when music is
 * turned on in Prefs. Each call stops and releases the previous player before it creates the next
 * one.
 */
package jp.co.telladex.prankhouse;

import android.content.Context;
import android.media.MediaPlayer;

// 効果音を鳴らすクラス
public final class SoundEffectPlayer {
    /**
     * The field is static, so only one effect plays at a time across all callers, and a new call
     * cuts off the one playing.
     */
    private static MediaPlayer sfx = null;
	private boolean enabled = true;

	public static void playSoundEffect(Context context, int fileNo) {
		boolean isPlayable = false;
		
		// With music turned off, nothing happens and any earlier player is left as it is.
		if(Prefs.isMusicEnabled(context)) {
			// 前回のプレイヤーを解放
			if (sfx != null) {
				sfx.stop();
				sfx.release();
				sfx = null;
			}
			

			// fileNo 1 to 13 selects se01 to se13. Any other number leaves sfx null and plays
			// nothing.
			switch(fileNo) {
				case 1:
					try {
						// MediaPlayer.create returns a player that is already prepared, so start
						// can follow at once. An exception leaves isPlayable false.
						sfx = MediaPlayer.create(context, R.raw.se01);
						isPlayable = true;
					} catch(Exception e) {
					}
					break;
				case 2:
					try {
						sfx = MediaPlayer.create(context, R.raw.se02);
						isPlayable = true;
					} catch(Exception e) {
					}
					break;
				case 3:
					try {
						sfx = MediaPlayer.create(context, R.raw.se03);
						isPlayable = true;
					} catch(Exception e) {
					}
					break;
				case 4:
					try {
						sfx = MediaPlayer.create(context, R.raw.se04);
						isPlayable = true;
					} catch(Exception e) {
					}
					break;
				case 5:
					try {
						sfx = MediaPlayer.create(context, R.raw.se05);
						isPlayable = true;
					} catch(Exception e) {
					}
					break;
				case 6:
					try {
						sfx = MediaPlayer.create(context, R.raw.se06);
						isPlayable = true;
					} catch(Exception e) {
					}
					break;
				case 7:
					try {
						sfx = MediaPlayer.create(context, R.raw.se07);
						isPlayable = true;
					} catch(Exception e) {
					}
					break;
				case 8:
					try {
						sfx = MediaPlayer.create(context, R.raw.se08);
						isPlayable = true;
					} catch(Exception e) {
					}
					break;
				case 9:
					try {
						sfx = MediaPlayer.create(context, R.raw.se09);
						isPlayable = true;
					} catch(Exception e) {
					}
					break;
				case 10:
					try {
						sfx = MediaPlayer.create(context, R.raw.se10);
						isPlayable = true;
					} catch(Exception e) {
					}
					break;
				case 11:
					try {
						sfx = MediaPlayer.create(context, R.raw.se11);
						isPlayable = true;
					} catch(Exception e) {
					}
					break;
				case 12:
					try {
						sfx = MediaPlayer.create(context, R.raw.se12);
						isPlayable = true;
					} catch(Exception e) {
					}
					break;
				case 13:
					try {
						sfx = MediaPlayer.create(context, R.raw.se13);
						isPlayable = true;
					} catch(Exception e) {
					}
					break;
			}
			
			// Errors from start are swallowed, so a failed effect is silent.
			if(isPlayable == true) {
				try {
					sfx.start();
				} catch(Exception e) {
					
				}
			}
		}
	}
}
