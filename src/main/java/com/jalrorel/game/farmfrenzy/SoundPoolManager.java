/*
 * Plays short sounds through a SoundPool with a per-sound cooldown. After a sound plays, its time
 * slot is set to its maximum play time in ms, and a background Manager thread lowers every slot by
 * 100 each 100 ms. play() ignores a sound until its slot reaches 0, and volume changes and stopAll
 * act only on slots still counting down. init() loads "<name>.ogg" for each name and starts the
 * thread, and release() tears both down.
 */
package com.jalrorel.game.farmfrenzy;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundPoolManager {

    private boolean enabled = true;
    private float volume;
    
    // counts down the remaining play time of each sound
    class Manager extends Thread
    {
        /**
         * The countdown loop ends after its current sleep once this is set to false.
         */
        private boolean isRun;
        
        public void setRunning(boolean b) {isRun = b;}
        
        @Override
        public void run()
        {
            while(isRun)
            {
                for(int i=0; i<time.length; i++)
                {
                    // A slot at 250 goes to 150, then 50, then is clamped from -50 to 0, so about
                    // 300 ms pass.
                    if(time[i]>0) time[i]-=100;
                    if(time[i]<0) time[i]=0;
                }
                
                try{
                    sleep(100);
                }catch (InterruptedException ex){}
            }
        }
    }
    
    private int[] sID;
    private volatile int[] time;
    private int[] streamID;
    private int[] maxTime;
     private String[] oggNames;
 
    private SoundPool soundPool;
    private HashMap<Integer, Integer> soundPoolMap;  
    private AudioManager  mgr;
    private Manager manager;

    public SoundPoolManager(String[] soundsId,int[] timePlaying) {
        
        
       mgr = (AudioManager)AppCtrl.context.getSystemService(Context.AUDIO_SERVICE); 
        float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Initial volume is the music stream's current level as a fraction, for example 9 of 15
        // gives 0.6.
        volume = streamVolumeCurrent / streamVolumeMax;
       
       
       sID= new int[soundsId.length];  
        time = new int[soundsId.length];
        streamID = new int[soundsId.length];
         oggNames = new String[soundsId.length];
        
        for(int i = 0; i < soundsId.length; i++)
        {
            (new Integer(i)).toString();
            oggNames[i]= new String(soundsId[i]);
            sID[i] = i;
        }
        // The array is kept as passed and indexed by sound number, so it needs an entry for every
        // sound.
        maxTime = timePlaying;
    }
    
    public void reInit(){
    	init();
    }

    public void init() {
        // When disabled, nothing is loaded and nothing already loaded is released.
        if(!enabled)return;
        // Releasing first means a repeated init replaces the old pool and stops the old countdown
        // thread.
        release();
        
       
       
            // At most 8 streams play at once.
            soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 100);
            soundPoolMap = new HashMap<Integer, Integer>();
            
        if(sID!=null)
        {      
        for(int i=0; i<sID.length;i++)
        {
                    Integer ii=soundPool.load(AppCtrl.getResourceAsAssetFileDescriptor(oggNames[i] + ".ogg"),1);
           
                    soundPoolMap.put(i, ii);
                    // Each sound starts blocked for about one second after loading, until the
                    // countdown reaches 0.
                    time[i] = 1000;
                    // Asks the game to redraw once per loaded sound while loading.
                    gameMIDlet.Game.redrawInInit0(false);
	}
        }	  
            manager = new Manager();
            manager.setRunning(true);
            manager.start();
       
    }
    
    
    public void release() 
    {   
        if(soundPool!=null)
            {
                soundPool.release();
                soundPool=null;
            }    
        if(soundPoolMap!=null)
            {
            soundPoolMap.clear();
            soundPoolMap=null;
            }       
        if(manager!=null)
            {
                manager.setRunning(false);
                manager=null;
            }
    }
    
    public void play(int sound)
    {
        if(soundPool!=null)
            {
                Integer soundId = soundPoolMap.get(sound);
                // An unknown sound index returns null from the map and short-circuits before time
                // is read. A known sound still counting down is skipped.
                if (soundId != null && time[sound]==0) 
                    {
                        // Priority 1, no loop (0) and normal rate (1f).
                        streamID[sound] = soundPool.play (soundId, volume, volume, 1, 0, 1f);
                        time[sound] = maxTime[sound];
                     }
                  
            }
    }
    
    public void changeVolume(boolean isUp){
        if(isUp)
            volume += 0.1;
        else
            volume -= 0.1;
        // Steps are 0.1, clamped to the range 0 to 1, so 0.95 raised gives 1.
        if(volume > 1)volume=1;
        if(volume < 0)volume=0;
        updateVolume();
    }
    
    public void updateVolume()
    {
        for(int i=0; i<sID.length;i++)
        {
            // Only streams inside their cooldown window are treated as still playing.
            if(time[i]>0)
                soundPool.setVolume(streamID[i], volume, volume);
        }
    }

    public void stopAll()
    {
        for(int i=0; i<sID.length;i++)
        {
            if(time[i]>0)
            {
                soundPool.stop( streamID[i]);
                // Resetting the slot lets the sound play again at once.
                time[i]=0;
            }
        }
    }
    
    public void setEnabled(boolean isEnabled)
    {
        // Takes effect at the next init().
        enabled = isEnabled;
    }
}
