package dim.yspeed;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * Implements start,stop,pause of playing beep sound on limited speed
 *
 */
public class BeepPlayer {

	private MediaPlayer player;
	private boolean enabled;
	private boolean playing;
	
	public BeepPlayer(Context context) {
		// Looping keeps the beep repeating until pause stops it.
		player = MediaPlayer.create(context, R.raw.beep);
		player.setLooping(true);
		enabled = true;
		playing = false;
		
	}
	
	/**
	 * Starts or resumes play (if not started)
	 */
	public void play () {
    // The player doubles as the lock for all state; the playing flag keeps start from running
    // twice.
    synchronized (player) {
      if (!playing) {
      	// play only if enabled & not playing
    		if (!isEnabled())
    			return;
    		
    		player.start();
      	playing = true;
      	Log.w(getClass().getName(), "play");
      }
    }
	}
	
	/**
	 * Pauses or stops play
	 */
	public void pause () {
    synchronized (player) {
    		if (playing 
    				|| player.isPlaying() ) {
    			
    			// Inside the outer check, this is true only when we started playback; otherwise
    			// the player is stopped.
    			if (playing || !player.isPlaying())
    				// started by us - just pause
    				player.pause();
    			else {
       				// playing without being started here - stop it and reprepare
	    			player.stop();
	    			// After stop the player must be prepared again before the next start; failures
	    			// here are only printed.
	    			try {
							player.prepare();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}    				
	    		}
	      	playing = false;
	      	Log.w(getClass().getName(), "paused");
      	
      	}
    }    
	}
	
	/**
	 * Enables or disables playing sound
	 * @param enabled true or false
	 */
	public void setEnabled(boolean enabled) { 
	  synchronized (player) {
	  	this.enabled = enabled;
	  	// Disabling also pauses. The lock is re-entrant, so pause can take it again.
	  	if (!this.enabled) {
	  		// stop player
	  		pause ();
	  		Log.w(getClass().getName(), "disabled");
	  		
	  	} else
	  		Log.w(getClass().getName(), "enabled");
	  }
	}
	
	public boolean isEnabled(){
	  synchronized (player) {
	  	return enabled;
	  }
	}
	
}
