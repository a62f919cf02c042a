/*
 * Plays short effects through a SoundPool, with a cooldown for each sound. time[i] holds the
 * milliseconds left before sound i may play again, and a Manager thread lowers every entry by 100
 * every 100 ms. The constructor maps names to resource IDs, and init or reInit builds the pool,
 * loads each found sound and starts the thread. release tears both down. A nonzero time also marks
 * a sound as still sounding, which is how updateVolume and stopAll choose the streams they touch.
 */
package com.jalrorel.game.farmfrenzy.UI;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundPoolManager {
	public static boolean SoundIsOn = false;
    private SoundPool soundPool;
    private HashMap<Integer, Integer> soundPoolMap;
    private volatile int[] time;
    private int[] maxTime;
    private int[] streamID;
    private int sID[];
    private boolean enabled = true;
    
    private Context context;
    public SoundPoolManager(Context context, String[] soundNames, int[] sTime){
    	this.context = context;
    	
		mgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		volume = streamVolumeCurrent / streamVolumeMax;
        
    	sID = new int[soundNames.length];
    	time = new int[soundNames.length];
    	
    	streamID = new int[soundNames.length];
    	
    	for(int i = 0; i < soundNames.length; i++){
    		Integer id = RM.getID(soundNames[i]);
    		if (id != null) {
    			sID[i] = id.intValue();
    		}else{
    			// A name with no resource gets -1 and is skipped when loading, so play finds no
    			// pool entry for it.
    			sID[i] = -1;
    		}
    	}
    	maxTime = sTime;
    }
    
    public void reInit(){
    	init();
    }
    
    public void init(){
    	if (enabled) {
    		release();
    		soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 100);
    		soundPoolMap = new HashMap<Integer, Integer>();
        
        	if (sID != null) {
        		for(int i = 0; i < sID.length; i++){
        			if (sID[i] == -1) continue;
        			soundPoolMap.put(i, soundPool.load(context, sID[i], 1));
        			// Each loaded sound starts blocked for 1000 ms, which gives the pool time to
        			// load it before play is allowed.
        			time[i] = 1000;
        		}
        	}
        
        	manager = new Manager();
        	manager.setRunning(true);
        	manager.start();
    	}
    }
    
    
    public void release(){
    	if (soundPool != null) {        
	        soundPool.release();
	        soundPool = null;
    	}        
        if (soundPoolMap != null) {        
	        soundPoolMap.clear();
    	    soundPoolMap = null;
    	}
    	if (manager != null) {
    		// The old thread ends after its current 100 ms sleep, since this flag is its only stop
    		// signal.
    		manager.setRunning(false);
    		manager = null;
    	}
    }
    
    class Manager extends Thread{
    	private boolean isRun;
    	
    	public void setRunning(boolean b){
    		isRun = b;
    	}
    	public void run(){
    		while (isRun) {
	    		for (int i = 0; i < time.length; i++){
	    			if (time[i] > 0) time[i] -= 100;
	    			if (time[i] < 0) time[i] = 0;
	    		}
	    		try {
	    			sleep(100);
	    		}catch (InterruptedException e) {
	    		}
    		}
    	}
    }
    private Manager manager;
    
    public void play(int index){

    	if (soundPool != null) {
	    	Integer streamId = soundPoolMap.get(index);
	    	// A sound plays only once its cooldown is 0, and then the cooldown is set from
	    	// maxTime. With maxTime 500, the next play of that sound succeeds after about five
	    	// ticks.
	    	if(streamId != null && time[index] == 0){
	    		int streamID = soundPool.play(streamId.intValue(), volume, volume, 1, 0, 1f);
	    		time[index] = maxTime[index];
	    		this.streamID[index] = streamID;
	    	}
    	}
    }
    
	private AudioManager mgr;
	private float volume;
	
    public void changeVolume(boolean UP){
		if (UP) {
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
		updateVolume();
    }
    
    public void updateVolume(){
		if (soundPool == null) return;
		for(int i = 0; i < sID.length; i++){
			if (time[i] > 0) soundPool.setVolume(streamID[i], volume, volume);
		}
    }
    
    public void stopAll(){
		if (soundPool == null) return;
		for(int i = 0; i < sID.length; i++){
			if (time[i] > 0) {
				soundPool.stop(streamID[i]);
				time[i] = 0;
			}
		}    	
    }
    /**
     * Takes effect at the next init. When disabled, init then does nothing at all and leaves any
     * existing pool in place.
     */
    public void setEnabled(boolean b){
    	enabled = b;
    }
}
