/*
 * Plays the audio of a user or team audio message through one shared MediaPlayer, and reports a
 * message's length in whole seconds. play checks the message and its cached audio, releases any
 * earlier player, then prepares the local file asynchronously and starts it once prepared. play,
 * stop and the player callbacks share mMediaPlayer and mCompletionListener; each callback compares
 * its player with mMediaPlayer so events from a replaced player are ignored.
 */
package am.imsdk.model;

import am.imsdk.model.ambase.IMBaseMsg;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.model.serverfile.audio.IMAudio;
import am.imsdk.model.serverfile.audio.IMAudiosMgr;
import am.imsdk.t.DTLog;

import android.media.MediaPlayer;

import java.io.IOException;

import org.json.JSONException;

public final class IMAudioPlayer {

	MediaPlayer mMediaPlayer;
	private IMAudio mAudio;
	MediaPlayer.OnCompletionListener mCompletionListener;

	private static volatile IMAudioPlayer sSingleton;

	private IMAudioPlayer() {
	}

	public static IMAudioPlayer getInstance() {
		if (sSingleton == null) {
			synchronized (IMAudioPlayer.class) {
				if (sSingleton == null) {
					sSingleton = new IMAudioPlayer();
				}
			}
		}

		return sSingleton;
	}
	
	/**
	 * Returns 0 for a non-audio message, an unsupported message class or empty content; otherwise
	 * reads durationInMilliSeconds from the extra data and truncates to seconds, e.g. 2500 ms
	 * gives 2.
	 */
	public final long getDurationInSeconds(IMBaseMsg baseMsg) {
		if (baseMsg instanceof IMUserMsg) {
			IMUserMsg userMsg = (IMUserMsg) baseMsg;
			if (userMsg.mUserMsgType != IMUserMsg.UserMsgType.Audio) {
				DTLog.e("userMsg.mUserMsgType != UserMsgType.Audio , userMsg.mUserMsgType=" + userMsg.mUserMsgType);
				return 0;
			}
		}
		else if (baseMsg instanceof IMTeamMsg) {
			IMTeamMsg teamMsg = (IMTeamMsg) baseMsg;
			if (teamMsg.mTeamMsgType != IMTeamMsg.TeamMsgType.Audio) {
				DTLog.e("teamMsg.mTeamMsgType != TeamMsgType.Audio , teamMsg.mTeamMsgType=" + teamMsg.mTeamMsgType);
				return 0;
			}
		}
		else {
			DTLog.e("!(baseMsg instanceof IMTeamMsg)");
			return 0;
		}

		if (baseMsg.mContent == null || baseMsg.mContent.length() == 0) {
			DTLog.e("baseMsg.mContent is null");
			return 0;
		}
		
		// Stays 0 if reading the key fails, which the last step then reports as 1.
		long ms = 0;
		try {
			ms = baseMsg.getExtraData().getLong("durationInMilliSeconds");
		} catch (JSONException e) {
			e.printStackTrace();
			DTLog.e("baseMsg.getExtraData().getLong error! baseMsg.getExtraData()=" + baseMsg.getExtraData());
		}

		long s = ms / 1000;
		// Any duration under one second, e.g. 800 ms giving 0, is reported as 1 so a clip never
		// shows zero length.
		return s == 0 ? 1 : s;
	}
	
	/**
	 * 播放音频
	 */
	public final boolean play(IMBaseMsg baseMsg, MediaPlayer.OnCompletionListener listener) {
		if (baseMsg instanceof IMUserMsg) {
			IMUserMsg userMsg = (IMUserMsg) baseMsg;
			if (userMsg.mUserMsgType != IMUserMsg.UserMsgType.Audio) {
				DTLog.e("userMsg.mUserMsgType != UserMsgType.Audio,userMsg.mUserMsgType=" + userMsg.mUserMsgType);
				return false;
			}
		}
		else if (baseMsg instanceof IMTeamMsg) {
			IMTeamMsg teamMsg = (IMTeamMsg) baseMsg;
			if (teamMsg.mTeamMsgType != IMTeamMsg.TeamMsgType.Audio) {
				DTLog.e("teamMsg.mTeamMsgType != TeamMsgType.Audio");
				return false;
			}
		}
		else {
			DTLog.e("!(baseMsg instanceof IMTeamMsg)");
			return false;
		}

		// The audio must be cached by IMAudiosMgr with a non-empty buffer and an existing local
		// file; any failed check returns false before the current player is touched, so playback
		// already running continues.
		String fileID = baseMsg.getFileID();
		if(!IMParamJudge.isFileIDLegal(fileID)) {
			DTLog.e("!IMParamJudge.isFileIDLegal(fileID)");
			return false;
		}

		mAudio = IMAudiosMgr.getInstance().getAudio(fileID);
		if(mAudio == null) {
			DTLog.e("mAudio == null");
			return false;
		}
		
		if(mAudio.mBuffer == null) {
			DTLog.e("mAudio.mBuffer == null");
			return false;
		}

		if(!mAudio.isLocalFileExist()) {
			DTLog.e("!mAudio.isLocalFileExist()");
			return false;
		}

		if(mAudio.mBuffer.length == 0) {
			DTLog.e("mAudio.mBuffer.length == 0");
			return false;
		}

		// Releases the previous player so only one plays at a time; stop throws
		// IllegalStateException in states where stopping is not allowed, so it is caught and
		// release still runs.
		if(mMediaPlayer != null) {
			try {
				mMediaPlayer.stop();
			} catch (IllegalStateException e) {
				// 播放器未处于可停止状态，直接释放
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}

		mMediaPlayer = new MediaPlayer();
		mCompletionListener = listener;
		
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Ignores completion from a player that has since been replaced.
				if(mMediaPlayer != mp) {
					return;
				}
				
				if(mCompletionListener != null) {
					mCompletionListener.onCompletion(mMediaPlayer);
				}
				
				// The caller's listener may have started another message or stopped playback; this
				// player has then already been released and the new state must stay.
				if(mMediaPlayer != mp) {
					return;
				}
				
				// Release and clearing happen only while this player is still current, so the next
				// play starts with no player.
				mMediaPlayer.release();
				
				mMediaPlayer = null;
				mCompletionListener = null;
			}
		});

		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if(mMediaPlayer != mp) {
					DTLog.e("mMediaPlayer != mp");
					return;
				}
				
				// Playback starts only here, after prepareAsync finishes; play has already
				// returned true by then, so true means preparation began, not that sound played.
				mMediaPlayer.start();
			}
		});
		
		try {
			mMediaPlayer.setDataSource(mAudio.getLocalFullPath());
			mMediaPlayer.prepareAsync();
			return true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			DTLog.e("mMediaPlayer.setDataSource error! dataSource=" + mAudio.getLocalFullPath());
			mMediaPlayer.release();
			return false;
		} catch (SecurityException e) {
			e.printStackTrace();
			DTLog.e("mMediaPlayer.setDataSource error! dataSource=" + mAudio.getLocalFullPath());
			mMediaPlayer.release();
			return false;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			DTLog.e("mMediaPlayer.setDataSource error! dataSource=" + mAudio.getLocalFullPath());
			mMediaPlayer.release();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			DTLog.e("mMediaPlayer.setDataSource error! dataSource=" + mAudio.getLocalFullPath());
			mMediaPlayer.release();
			return false;
		}

	}

	/**
	 * Does nothing when no player is active; otherwise releases it and drops the listener so a
	 * later play starts fresh.
	 */
	public final void stop() {
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.stop();
			} catch (IllegalStateException e) {
				// 播放器未处于可停止状态，直接释放
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
			mCompletionListener = null;
		}
	}
}
