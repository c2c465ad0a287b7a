/*
 * Plays one audio file at a time through a single MediaPlayer kept in a field, with every member
 * synchronized on the instance. play releases any earlier player, builds a new one, attaches the
 * stored completion listener, then prepares and starts it on the calling thread. stop and release
 * free the player and clear the field, so the next play always starts from a fresh player.
 */
package imsdk.audio;

import android.media.MediaPlayer;

import java.io.File;
import java.io.IOException;

public final class AudioPlayer
{
	private MediaPlayer player;
	
	/**
	 * Applied only when play builds the next player, so setting it does not change a player that
	 * is already running.
	 */
	private MediaPlayer.OnCompletionListener completionListener;
	
	private synchronized MediaPlayer getPlayer()
	{
		return player;
	}
	
	private synchronized void setCompletionListener(MediaPlayer.OnCompletionListener l)
	{
		this.completionListener = l;
	}
	
	private synchronized void play(String fileName) throws Exception
	{
		if (player != null)
		{
			release();
		}
		
		try
		{
			player = new MediaPlayer();
			
			if (completionListener != null)
			{
				player.setOnCompletionListener(completionListener);
			}
			
			// A missing file and an IOException from setDataSource or prepare both end in the same
			// generic exception message.
			if (!new File(fileName).exists())
			{
				throw new Exception("err_unknown");
			}
			
			player.setDataSource(fileName);
			player.prepare();
			player.start();
		}
		catch (IOException ex)
		{
			throw new Exception("err_unknown");
		}
	}
	
	private synchronized void stop()
	{
		release();
	}
	
	private synchronized void release()
	{
		if (player != null)
		{
			player.release();
			player = null;
		}
	}
	
}
