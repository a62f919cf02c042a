/*
 * Plays one track at a time through a single MediaPlayer held statically, so every instance shares
 * it. play picks a file name by index, and stop and destroy release the player. changeVolume
 * adjusts a level that starts from the current music stream volume. Vibration is a separate static
 * helper gated by VibraIsOn, and it swallows any exception.
 */
package com.jalrorel.game.farmfrenzy.UI;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.jalrorel.game.farmfrenzy.main;

public final class SoundManager implements MediaPlayer.OnErrorListener {
	public static boolean SoundIsOn = false;
	public static boolean VibraIsOn = false;
	private static MediaPlayer player;
	private String[] soundNames;
	private int sID = -1;
	public static Context context;
	private AudioManager mgr;
	private float volume;
	private static Vibrator vibrator;

	public SoundManager(Context context, String[] soundNames) {
		SoundManager.context = context;
		this.soundNames = soundNames;
		vibrator = main.getVibrator();
        
		mgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Gives a ratio from 0 to 1; for example, stream level 9 of 15 gives 0.6.
		volume = streamVolumeCurrent / streamVolumeMax;
	}
	
	public MediaPlayer createPlayer(String fileName){
    	player = RM.getMedia(fileName);
    	return null;
	}
    
	public int play(int index, int new_loopCount) {
		if (SoundIsOn) {
			if (player != null) {
				// A track that is still playing wins: the request is dropped and -1 is returned
				// instead of the index.
				if (player.isPlaying()) {
					index = -1;
					return index;
				}
				player.release();
			}
			player = null;
			createPlayer(soundNames[index]);
			if (player != null) {
				player.setLooping(new_loopCount > 0 ? true : false);
				player.seekTo(0);
				player.setVolume(volume, volume);
				player.start();
			}
		}
		return index;
	}

	public void stop() {
		if (player != null) {
			if (player.isPlaying()) {
				player.pause();				
			}
			player.release();
		}
		player = null;
	}

	public void changeVolume(boolean UP) {
		if (UP) {
			// Steps of 0.1, clamped to the range 0 to 1. A player that is not playing keeps its
			// old level, and the next play picks up the new one.
			volume += 0.1;
		} else {
			volume -= 0.1;
		}
		if (volume > 1){
			volume = 1;
		}
		if (volume < 0){
			volume = 0;
		}
		if (player != null){
			if (player.isPlaying()){
				player.setVolume(volume, volume);
			}
		}
	}
	
	public void destroy() {
		stop();
	}

	public static void vibrate(int ms) {
		if (VibraIsOn) {
			try {
				vibrator.vibrate(ms);
			} catch (Exception e) {

			}
		}
	}
	
	public boolean onError(MediaPlayer mp, int what, int extra){
		mp.reset();
		return true; 
	}	
}
