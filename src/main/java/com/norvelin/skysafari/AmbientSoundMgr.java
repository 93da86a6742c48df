/*
 * Plays one looping background sound through a single static MediaPlayer that all callers share.
 * playAmbientSound loads a file from the documents directory or from assets and starts it, or just
 * resumes it if the same file is already loaded. duck switches between the normal and lowered
 * volume. delayedPauseAmbientSound pauses after one second unless cancelDelayedPauseAmbientSound
 * runs first, and that cancel call also resumes playback unless the user paused. init stops and
 * releases everything.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class AmbientSoundMgr
{
	/**
	 * Null means no sound is loaded, including after a failed load.
	 */
	private static MediaPlayer ambientSoundPlayer;
	private static float normalVolume;
	private static float duckedVolume;
	
	private static Handler pauseTimer;
	private static Runnable pauseRunnable;

	private static String currentSoundFile;
	
	/**
	 * Separates an explicit pause from a delayed one, so cancelling a delayed pause does not
	 * restart a sound the user stopped.
	 */
	private static boolean pausedByUser = false;

	static String AMBIENT_SOUNDS_DIR = "AmbientSounds/";
	
	
	public static void init()
	{
		// currentSoundFile is kept, but because the player is null the next playAmbientSound call
		// reloads anyway.
		if (ambientSoundPlayer != null)
		{
			ambientSoundPlayer.stop();
			ambientSoundPlayer.release();
			ambientSoundPlayer = null;
			pauseTimer = null;
			pauseRunnable = null;
			pausedByUser = false;
		}
	}
	

	public static void delayedPauseAmbientSound()
	{
		// Only one pause is pending at a time; any earlier one is removed before the new one is
		// posted.
		if (pauseTimer != null && pauseRunnable != null)
			pauseTimer.removeCallbacks(pauseRunnable);
		pauseRunnable = new Runnable() {
				@Override
				public void run() {
					if (ambientSoundPlayer != null)
						ambientSoundPlayer.pause();
				}
			};
		
		// new Handler() binds to the calling thread's Looper, so this must be called on a thread
		// that has one.
		pauseTimer = new Handler();
		// If a cancel comes within the 1000 ms delay, the pause never happens.
		pauseTimer.postDelayed(pauseRunnable, 1000);
	}
	
	public static void cancelDelayedPauseAmbientSound()
	{
		if (pauseTimer != null && pauseRunnable != null)
		{
			pauseTimer.removeCallbacks(pauseRunnable);
			pauseTimer = null;
			pauseRunnable = null;
		}
		// Playback resumes only if a sound is loaded, is not playing and was not paused by the
		// user.
		if (ambientSoundPlayer != null && !ambientSoundPlayer.isPlaying() && !pausedByUser)
			ambientSoundPlayer.start();
	}
	
	
	public static void duck(boolean lowerVolume)
	{
		if (ambientSoundPlayer == null)
			return;
		
		// Only a playing sound has its volume changed; a paused player keeps the volume it had.
		if (ambientSoundPlayer.isPlaying()) {
		if (lowerVolume)
		{
			Log.i("AmbientSoundMgr", "lowering volume");
			ambientSoundPlayer.setVolume(duckedVolume, duckedVolume);
		}
		else
		{
			Log.i("AmbientSoundMgr", "restoring volume");
			ambientSoundPlayer.setVolume(normalVolume, normalVolume);
		}
		} // end isPlaying if block
	}
	
	
	public static boolean hasAmbientSound()
	{
		return ambientSoundPlayer != null;
	}
	
	
	public static void pauseAmbientSound()
	{
		pausedByUser = true;
		ambientSoundPlayer.pause();
	}
	
	
	public static void playAmbientSound(Context context, String soundFile)
	{
        // A different file name, or no player at all, causes a reload; the same name only resumes.
        if (ambientSoundPlayer == null || !soundFile.equals(currentSoundFile)) {
        	if (ambientSoundPlayer != null)
        	{
        		ambientSoundPlayer.stop();
        		ambientSoundPlayer.release();
        		ambientSoundPlayer = null;
				currentSoundFile = "";
        	}
			
	        // An empty name just stops the current sound and records "" as the current file.
	        if (!soundFile.equals("")) {
			    try {
			    AssetFileDescriptor descriptor;

			    ambientSoundPlayer = new MediaPlayer();
			    
			    if (soundFile.startsWith("${Documents}/"))
			    {
			        String docDirPath = Utility.getDocsDir();
			        // The "${Documents}/" prefix is 13 characters, so "${Documents}/rain.mp3"
			        // becomes the docs directory plus "/rain.mp3".
			        String pathname = docDirPath + File.separator + soundFile.substring(13);
			        ambientSoundPlayer.setDataSource(pathname);
			    }
			    else
			    {
			        String assetName = AMBIENT_SOUNDS_DIR + soundFile;
					descriptor = Utility.getAssetFileDescriptor(assetName);
					if (descriptor != null)
			        ambientSoundPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
					// If the asset is missing, no source is set and prepare throws
					// IllegalStateException, which is caught below.
					if (descriptor != null)
						descriptor.close();
			    }

            	// Both volumes are on MediaPlayer's 0 to 1 scale and are applied to both channels.
            	normalVolume = 0.75f;
            	duckedVolume = 0.15f;
			    ambientSoundPlayer.setLooping(true);
			    ambientSoundPlayer.setVolume(normalVolume, normalVolume);
			    ambientSoundPlayer.prepare();
			    ambientSoundPlayer.start();
			    pausedByUser = false;
			} catch (IllegalArgumentException e) {
				System.out.println(e);
				// Any failure releases the player and leaves it null, so hasAmbientSound reports
				// false.
				releaseAmbientSoundPlayer();
			} catch (IllegalStateException e) {
				System.out.println(e);
				releaseAmbientSoundPlayer();
			} catch (IOException e) {
				System.out.println(e);
				releaseAmbientSoundPlayer();
			}
			}
			// The name is recorded even after a failed load; the null player still makes the next
			// call try again.
			currentSoundFile = soundFile;  
        }
        else
        {
        	// same sound already loaded: just resume it
        	ambientSoundPlayer.start();
        	pausedByUser = false;
        }
	
		}

	private static void releaseAmbientSoundPlayer()
	{
		if (ambientSoundPlayer != null)
		{
			ambientSoundPlayer.release();
			ambientSoundPlayer = null;
		}
	}

}
