/*
 * Plays a looping beep while speeding: play starts it, pause halts it, setEnabled(false) pauses it
 * and blocks later plays, and stop releases the player, after which play and pause do nothing.
 * Every method locks this object, so mIsPlaying and the player change under one lock.
 */
package dim.yspeed;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * Player of signal that current speed is above the limit
 */
public class SpeedingSound
{
	private MediaPlayer mMediaPlayer;
	private boolean mIsPlaying;
	private boolean mIsEnabled;
	
	public SpeedingSound(Context context)
	{
		mMediaPlayer = MediaPlayer.create(context, R.raw.beep);
		// Looping keeps the beep going until pause or stop.
		mMediaPlayer.setLooping(true);
		mIsEnabled = true;
		mIsPlaying = false;
	}
	
	public void play()
	{
		synchronized(this)
		{
			// The flag keeps repeated calls from restarting the sound.
			if(!mIsPlaying && isEnabled() && mMediaPlayer != null)
			{
				mMediaPlayer.start();
				mIsPlaying = true;
				Log.w(getClass().getName(), "play");
			}
		}
	}
	
	/**
	 * Pause sound
	 */
	public void pause()
	{
		synchronized(this)
		{
			if(mMediaPlayer != null && (mIsPlaying || mMediaPlayer.isPlaying()))
			{
				// A player that runs without the flag set is stopped and prepared again, because a
				// stopped player must be prepared before it can start.
				if(mIsPlaying || !mMediaPlayer.isPlaying())
				{
					mMediaPlayer.pause();
				} else {
					mMediaPlayer.stop();
					try
					{
						mMediaPlayer.prepare();
					} catch (IllegalStateException e)
					{
						e.printStackTrace();
					} catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				mIsPlaying = false;
				Log.w(getClass().getName(), "paused");
			}
		}
	}
	
	/**
	 * Stop sound
	 */
	public void stop()
	{
		synchronized(this)
		{
			if(mMediaPlayer == null)
				return;
			mMediaPlayer.stop();
			mIsPlaying = false;
			// After release the player is gone; the methods lock this object and skip the player.
			mMediaPlayer.release();
			mMediaPlayer = null;
			Log.w(getClass().getName(), "stop");
		}
	}
	
	public void setEnabled(boolean bEnabled)
	{
		synchronized(this)
		{
			mIsEnabled = bEnabled;
			if(!mIsEnabled)
			{
				// pause takes the same lock again, which Java allows for the thread that holds it.
				pause();
				Log.w(getClass().getName(), "disabled");
			}
			else
			{
				Log.w(getClass().getName(), "enabled");
			}
		}
	}
	
	public boolean isEnabled()
	{
		synchronized(this)
		{
			return mIsEnabled;
		}
	}
};
