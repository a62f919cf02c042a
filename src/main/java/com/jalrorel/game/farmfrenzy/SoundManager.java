/*
 * Plays sound resources through one MediaPlayer per name and remembers the last requested sound so
 * it can resume after the app returns. Each player is loaded by trying the name with several file
 * extensions. Playback starts by seeking to 0, and the seek-complete callback then calls start();
 * the completion callback seeks again while loops remain. As an application status listener,
 * onStop pauses every player and onStart replays the last requested sound. The pause flag, the
 * last sound and the vibrator are static, so all instances share them.
 */
package com.jalrorel.game.farmfrenzy;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Vibrator;

import java.io.IOException;

public final class SoundManager implements AppCtrl.ApplicationStatusListener {
    private static final String DEBUG_TAG = "SOUND_MANAGER";
    private static final boolean STOP_STARTED = false;
    // extensions tried in this order when looking up a sound file
    private static String[] FILE_EXTENSIONS = {".ogg", ".mp3", ".mid"};
    
    public MediaPlayerAdequate[] players;
    public static boolean SoundIsOn = false;
    public static boolean VibraIsOn = false;
    private static Vibrator vibrator = null;
    
    private static boolean bPause = false;
    private static int iLastSoundIndex = -1;
    private static int iLastLoopCount = -1;
    
    /**
     * Short form passes no MIDlet or canvas.
     */
    public SoundManager(String[] resList, int priority) {
        this(null, null, resList, priority, STOP_STARTED);
    }
    
    public SoundManager(MIDlet myMidlet, Canvas myCanvas, String[] resList, int priority, boolean stopStarted) 
    {
        AppCtrl.addApplicationStatusListener(this);
        
    	players = new MediaPlayerAdequate[resList.length];

        for (int i = 0; i < resList.length; i++) {
            // An entry is null when no extension yields a playable file; play and stop check for
            // that.
            players[i] = createPlayer(resList[i]);
        }
        
        // The vibrator is static, so the most recently built instance sets it for vibrate().
        vibrator = (Vibrator)AppCtrl.context.getSystemService(Context.VIBRATOR_SERVICE); 
    }
    
    public void setPriority(String playerType_) {
        // no-op
    }
    
    public void destroy() {
        AppCtrl.removeApplicationStatusListener(this);
        vibrator = null;
        
        if (players != null) {
            for (int i = 0; i < players.length; i++) {
                if (players[i] != null) {
        		    players[i].release();
                    players[i] = null;
                }	    
            }
            
            players = null;
        }
    }

    public MediaPlayerAdequate createPlayer(String res) {
        AssetFileDescriptor afd = null;

        // For a name such as "click", this tries click.ogg, then click.mp3, then click.mid. The
        // first descriptor found wins, and an exception on one extension is logged before the next
        // is tried.
        for (int i = 0; i < FILE_EXTENSIONS.length; i++) {
            try { 
                afd = AppCtrl.getResourceAsAssetFileDescriptor(res + FILE_EXTENSIONS[i]);
                if (afd != null) {
                    return new MediaPlayerAdequate(afd); 
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
        
        return null;
    }
    
    public boolean isPlayed(int index) {
        return players[index].isPlaying();
    }
    
    public boolean isPlayed() {
        return false;
    }
    
    /**
     * The index and loop count are recorded even when nothing plays, so onStart can retry. Returns
     * -1 while paused, when sound is off or when there is no player. A sound that is already
     * playing is not restarted but still returns its index.
     */
    public int play(int index, int loop_count) {
        iLastSoundIndex = index;
        iLastLoopCount = loop_count;

        if (bPause || !SoundIsOn || players[index] == null) {
            return -1;
        } 

        if (!players[index].isPlaying()) {
            try {
                players[index].play(loop_count);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } 

        return index;
    }

    public void stop(int index) {
        // Clearing the last sound keeps onStart from restarting it.
        iLastSoundIndex = -1;
        iLastLoopCount = -1;
        
        if (players[index] != null) {
            // stateStoped prevents a pending seek or completion callback from starting the player
            // again.
            players[index].stateStoped = true;
	  	    if (players[index].isPlaying())
                players[index].pause();
        }
    }

    public void stop() {
        stopAll();
    }

    private void stopAll() {
        for (int i = 0; i < players.length; i++) {
            stop(i);
        }
    }

    public static void vibrate(int duration) {
        if (VibraIsOn && vibrator != null) vibrator.vibrate(duration);
    }
    
    //==========================================================================
    // Aliases for stop/play
    //==========================================================================
    
    void stop_() {
        stop();
    }
    
    void play_(int index, int loop_count) {
        play(index, loop_count);
    }
    
    //==========================================================================
    // ApplicationStatusListener implementation 
    //==========================================================================
    
    public void onStart() {
        // Resumes through play(), so SoundIsOn and the player checks still apply.
        bPause = false;
    
        if (iLastSoundIndex > -1) {
            play(iLastSoundIndex, iLastLoopCount);
        }
    }
    
    public void onStop() {
        // Unlike stop(), this keeps the last sound index so onStart can resume it.
        bPause = true;

        for (int i = 0; i < players.length; i++) {
            if (players[i] != null) {
                players[i].stateStoped = true;
    	  	    if (players[i].isPlaying()) {
                    players[i].pause();
                }
            }
        }
    }
    
    //==========================================================================
    // MediaPlayerAdequate
    //==========================================================================
    
    private class MediaPlayerAdequate extends MediaPlayer implements MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
        private static final String DEBUG_TAG = "M_P_A";
        public int loops = 1;
        public boolean stateReady = false;
        public boolean stateStoped = false;
    	
        /**
         * prepare() loads the data here; play() does nothing until onPrepared has set stateReady.
         */
        public MediaPlayerAdequate(AssetFileDescriptor afd) throws IOException {
            super();
            setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());            
            setOnSeekCompleteListener(this);
            setOnCompletionListener(this);
            setOnPreparedListener(this);
            prepare();
        }

        /**
         * Playback is not started directly: seekTo(0) leads to onSeekComplete, which calls start()
         * unless stopped in the meantime.
         */
        public void play(int loops_num) {	
            if (stateReady && !bPause) {
                loops = loops_num;
                stateStoped = false; 
                seekTo(0);
            }
        }
        
        //==============================================
        // listeners
        
        public void onSeekComplete(MediaPlayer mp) {
            if (!stateStoped) {
                // hack
                try { Thread.sleep(50); } catch (Exception e) {}
                mp.start();
                try { Thread.sleep(50); } catch (Exception e) {}
            }
        }
        
        public void onCompletion(MediaPlayer mp) {
		    // play again while loops remain (-1 loops forever)
            if ((loops > 1 || loops == -1) && !stateStoped) {
                // With loops 3, each completion seeks again while counting down to 2 and then 1,
                // and the third completion ends playback, for three plays in all. A value of -1 is
                // never decremented, and 0 or 1 plays once.
                if (loops > 1) {
                    --loops;
                }

                mp.seekTo(0);
    		}
        }
        
        public void onPrepared(MediaPlayer mp) {
            stateReady = true;
        }
        
        //==============================================
        // clean-up
        
        public void release() {
            // readiness is cleared first so play() ignores this player once it is released.
            stateReady = false;
            super.release();
        }
    }
}
