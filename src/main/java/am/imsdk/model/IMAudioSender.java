/*
 * Records microphone audio into an AMR-NB file and sends it as an audio message to one user or to
 * a group. The IMAudioSender singleton keeps a list of IMAudioRecorder objects. Each start call
 * stops and drops the earlier ones, so only the newest recorder survives, and stopRecording
 * finishes that last one. Each recorder owns a MediaRecorder and posts a volume notification every
 * 200 ms. After a stop that should send, it polls the audio file until it can be read, stores an
 * unsent message in history, updates the recent list and starts a send task. Outcomes go to an
 * OnAudioSenderListener, and the flags mIsSendingMsg and mIsOver make sure only one send result is
 * reported. Callers must use a start method first and then stopRecording.
 */
package am.imsdk.model;

import app.env.AppEnv;
import am.imsdk.action.BaseAction.ActionDoneEndListener;
import am.imsdk.action.BaseAction.ActionFailedListener;
import am.imsdk.d.task.SendTeamFileMsgTask;
import am.imsdk.d.task.UserMsgSender;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.model.amim.IMUserMsgsMgr;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.model.amimteam.IMTeamMsgsMgr;
import am.imsdk.model.im.IMPrivateRecentContacts;
import am.imsdk.model.im.IMUserChatMsgHistory;
import am.imsdk.model.im.IMUserMsgHistoriesMgr;
import am.imsdk.model.imgroup.IMPrivateRecentGroups;
import am.imsdk.model.imteam.IMTeamChatMsgHistory;
import am.imsdk.model.imteam.IMTeamMsgHistoriesMgr;
import am.imsdk.model.serverfile.audio.IMAudio;
import am.imsdk.model.serverfile.audio.IMAudiosMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;
import am.imsdk.t.DTTool;

import android.media.MediaRecorder;
import android.os.Build;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide entry point; callers reach it through getInstance and never construct it directly.
 */
public final class IMAudioSender
{
	// - 单例 [*-
	private static volatile IMAudioSender sSingleton = null;
	private IMAudioSender()
	{
		// Holds IMAudioRecorder objects. After a successful start it holds exactly one, and a
		// successful stop empties it again.
		this.mAryAudioRecorders = new ArrayList();
	}
	/**
	 * Double-checked locking: the volatile field makes a fully built instance visible, and the
	 * lock stops two threads that both see null from each creating an instance.
	 */
	public static IMAudioSender getInstance()
	{
		if (sSingleton == null)
		{
			synchronized(IMAudioSender.class)
			{
				if (sSingleton == null)
				{
					sSingleton = new IMAudioSender();
				}
			}
		}
		return sSingleton;
	}
	// *-] end 单例

	private ArrayList mAryAudioRecorders;

	/**
	 * onRecordSuccess fires either when a stop needs no send, or once a send has been started.
	 * onRecordFailure("Timeout") fires when the recorded file never becomes readable. The send
	 * callbacks come from the task listeners.
	 */
	public interface OnAudioSenderListener
	{
		public void onRecordSuccess();
		public void onRecordFailure(String errorMsg);
		public void onSendSuccess();
		public void onSendFailure(String errorMsg);
	}
	
	/* 开始录音，可多次调用，最后只保留最后一个有效。*/
	final public boolean startRecordingToGroup(String toGroupID)
	{
		boolean blRet = true;
		
		// 停止播放音频
		IMAudioPlayer.getInstance().stop();
		
		{
			// Any earlier recorder is stopped with needSend false and no listener, so it releases
			// the microphone without sending or calling back.
			if(this.mAryAudioRecorders.size() > 0)
			{
				DTLog.e("mAryAudioRecorders.size() > 0");
				
				Iterator iterAudioRecorder = this.mAryAudioRecorders.iterator();
				while (iterAudioRecorder.hasNext())
				{
					IMAudioRecorder audioRecorder = (IMAudioRecorder)
							iterAudioRecorder.next();
					audioRecorder.stopRecording(false, 0, null, 0);
				}
			}
			this.mAryAudioRecorders.clear();
			
			// Client time in whole seconds; for example 1700000000123 ms becomes 1700000000.
			final long clientSendTime = System.currentTimeMillis() / 1000;
			final IMAudioRecorder audioRecorder = new IMAudioRecorder(
					clientSendTime);
			// If the start fails the list stays empty, so a later stopRecording fails its size
			// check and returns false.
			if(!audioRecorder.startRecordingToGroup(toGroupID))
			{
				DTLog.e("!audioRecorder.startRecordingToGroup(toGroupID) "
						+ ", toGroupID=" + toGroupID);
				blRet = false;
			}
			else 
			{
				this.mAryAudioRecorders.add(audioRecorder);
			}
		}
		
		return blRet;
	}
	
	/**
	 * Same flow as startRecordingToGroup, except the target is a custom user ID.
	 */
	final public boolean startRecordingToUser(String toCustomUserID)
	{
		boolean blRet = true;
		
		// 停止播放音频
		IMAudioPlayer.getInstance().stop();
		
		{
			if(this.mAryAudioRecorders.size() > 0)
			{
				DTLog.e("mAryAudioRecorders.size() > 0");
				
				Iterator iterAudioRecorder = this.mAryAudioRecorders.iterator();
				while (iterAudioRecorder.hasNext())
				{
					IMAudioRecorder audioRecorder = (IMAudioRecorder)
							iterAudioRecorder.next();
					audioRecorder.stopRecording(false, 0, null, 0);
				}
			}
			this.mAryAudioRecorders.clear();
			
			final long clientSendTime = System.currentTimeMillis() / 1000;
			final IMAudioRecorder audioRecorder = new IMAudioRecorder(
					clientSendTime);
			if(!audioRecorder.startRecordingToUser(toCustomUserID))
			{
				DTLog.e("!audioRecorder.startRecordingToUser(toCustomUserID) "
						+ ", toCustomUserID=" + toCustomUserID);
				blRet = false;
			}
			else 
			{
				this.mAryAudioRecorders.add(audioRecorder);
			}
		}
		
		return blRet;
	}
	
	/* 停止最后一个录音，至于属于群，还是聊天，要看最后一个如何开启。*/
	final public boolean stopRecording(boolean needSend, long timeoutInterval
			, OnAudioSenderListener audioSenderListener
			, long stopActionClientTime)
	{
		boolean blRet = true;
		
		// More than one recorder: all but the last are stopped without sending, then removed from
		// the front so that the newest ends at index 0.
		if(this.mAryAudioRecorders.size() > 1)
		{
			DTLog.e("mAryAudioRecorders.size() > 1");
			
			for(int i = 0; i < this.mAryAudioRecorders.size() - 1; i++)
			{
				IMAudioRecorder audioRecorder = (IMAudioRecorder)
						this.mAryAudioRecorders.get(i);
				if(!(audioRecorder instanceof IMAudioRecorder))
				{
					DTLog.e("!(audioRecorder instanceof IMAudioRecorder)");
					blRet = false;
					return blRet;
				}
				
				audioRecorder.stopRecording(false, 0, null, 0);
			}
			
			// Removing index 0 repeatedly keeps the tail; for example three entries [a,b,c] become
			// [c].
			while(this.mAryAudioRecorders.size() > 1)
			{
				this.mAryAudioRecorders.remove(0);
			}
		}
		
		if(blRet)
		{
			// Size 0 means no start succeeded since the last stop, so there is nothing to stop and
			// false is returned.
			if(this.mAryAudioRecorders.size() != 1)
			{
				DTLog.e("mAryAudioRecorders.size() != 1");
				blRet = false;
			}
			else 
			{
				IMAudioRecorder audioRecorder = (IMAudioRecorder)
						mAryAudioRecorders.get(0);
				if(!(audioRecorder instanceof IMAudioRecorder))
				{
					DTLog.e("!(audioRecorder instanceof IMAudioRecorder)");
					blRet = false;
				}
				else 
				{
					// 停止录音
					blRet = audioRecorder.stopRecording(needSend,
							timeoutInterval, audioSenderListener,
							stopActionClientTime);
					
					// The list is cleared whatever the recorder's stop returned, so a second
					// stopRecording call returns false.
					this.mAryAudioRecorders.clear();
				}
			}
		}
		
		return blRet;
	}
	
	/**
	 * One recording session: capture, polling of the file after stop, building and sending the
	 * message, and reporting the outcome.
	 */
	static class IMAudioRecorder
	{
		private String mToCustomUserID;
		private String mToGroupID;
		/**
		 * Send timeout handed to the send task. It also sets the read-retry limit; with the
		 * default of 10 that is 33 polls.
		 */
		long mTimeoutInterval = 10;
		private boolean mNeedSend;
		
		private long mStopActionClientTime;
		
		/**
		 * Becomes true once the session has a final outcome: a stop without sending, a send
		 * success or a send failure.
		 */
		boolean mIsOver = false;
		boolean mIsSendingMsg = false;
		
		OnAudioSenderListener mAudioSenderListener;
	
		IMAudio mAudio;
		
		/**
		 * Counts failed readFromFile attempts after stop; it is compared with the limit derived
		 * from mTimeoutInterval.
		 */
		int mAudioReadTryTimes;
		
		MediaRecorder mMediaRecorder;
		
		/**
		 * Not measured from the file. It grows by 200 for each volume tick, so 15 ticks give 3000.
		 */
		long mDurationInMilliSeconds;
		
		Runnable mOnWriteDataOverRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				// The file is not readable yet: count the attempt and retry every 300 ms until the
				// limit is passed.
				if(!mAudio.readFromFile())
				{
					mAudioReadTryTimes++;
					// 超时处理
					long maxCount = 3;
					if(mTimeoutInterval > 0)
					{
						// For example, mTimeoutInterval 10 gives 10*10/3 = 33 retries at 300 ms,
						// about 10 s in total. If the value is not positive, the limit falls back
						// to 3.
						maxCount = mTimeoutInterval * 10 / 3;
					}
					if(mAudioReadTryTimes > maxCount)
					{
						DTLog.e("mAudioReadTryTimes > maxCount "
								+ ", mAudioReadTryTimes=" + mAudioReadTryTimes
								+ " maxCount=" + maxCount);
						
						if(mAudioSenderListener != null)
						{
							// Past the limit no retry is posted and no message is built, so the
							// session ends with only this failure callback.
							mAudioSenderListener.onRecordFailure("Timeout");
						}
					}
					else 
					{
						AppEnv.getHandler().postDelayed(
								mOnWriteDataOverRunnable, 300);
					}
					
					return;
				}
				
				// The audio data is now loaded, so mFileID can go into the message content.
				trySendMsg();
			}
		};
		
		Runnable mUpdateVolumeRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				// 报告当前音量
				if(mMediaRecorder != null)
				{
					double rdMaxAmplitude = mMediaRecorder.getMaxAmplitude();
					int volume = 0;
					if(rdMaxAmplitude > 1)
					{
						// Logarithmic scale: amplitude 1000 gives 20*3 = 60, and an amplitude of 1
						// or less stays 0.
						volume = (int)(20 * Math.log10(rdMaxAmplitude));
					}
					if(volume > 100)
					{
						volume = 100;
					}
					DTNotificationCenter.getInstance().postNotification(
							"volumeUpdated", volume);

					// The loop reschedules itself only while mMediaRecorder is non-null. Once stop
					// or a failed start sets it to null, the next tick ends the loop without
					// adding time.
					AppEnv.getHandler().postDelayed(mUpdateVolumeRunnable, 200);
					
					mDurationInMilliSeconds += 200;
				}
			}
		};
		
		public IMAudioRecorder(long createTime)
		{
		}
		
		private boolean startRecordingToGroup(String toGroupID)
		{
			boolean blRet = true;
			
			if(!IMParamJudge.isGroupIDLegal(toGroupID))
			{
				DTLog.e("!IMParamJudge.isGroupIDLegal(toGroupID)"
						+ ", toGroupID=" + toGroupID);
				blRet = false;
			}
			else 
			{
				// The volume loop is posted before the recorder exists. If privateStartRecording
				// fails, mMediaRecorder stays null and the first tick ends the loop.
				AppEnv.getHandler().postDelayed(mUpdateVolumeRunnable, 200);
				
				this.mToGroupID = toGroupID;
				
				blRet = this.privateStartRecording();
			}
			
			return blRet;
		}
	
		private boolean startRecordingToUser(String toCustomUserID)
		{
			boolean blRet = true;
			
			if(!IMParamJudge.isCustomUserIDLegal(toCustomUserID))
			{
				DTLog.e("!IMParamJudge.isCustomUserIDLegal(toCustomUserID) "
						+ ", toCustomUserID=" + toCustomUserID);
				blRet = false;
			}
			else 
			{
				AppEnv.getHandler().postDelayed(mUpdateVolumeRunnable, 200);
				
				this.mToCustomUserID= toCustomUserID;
				
				blRet = this.privateStartRecording();
			}
			
			return blRet;
		}
		
		final void trySendMsg()
		{
			// Prevents a second send once one is in flight or the session is finished.
			if(this.mIsSendingMsg || this.mIsOver)
			{
				DTLog.e("mIsSendingMsg || mIsOver");
				return;
			}
			
			// mNeedSend is set only in stopRecording, so this path needs stopRecording(true, ...)
			// to have run first.
			if(!this.mNeedSend)
			{
				DTLog.e("!mNeedSend");
				return;
			}
			
			// A legal user ID wins over a group ID. Each recorder is started for only one kind of
			// target.
			if(IMParamJudge.isCustomUserIDLegal(this.mToCustomUserID))
			{
				// 尝试发送单聊消息
				this.trySendUserMsg();
			}
			else if(IMParamJudge.isGroupIDLegal(this.mToGroupID))
			{
				// 尝试发送群消息
				this.trySendTeamMsg();
			}
			else 
			{
				DTLog.e("!IMParamJudge.isGroupIDLegal(mToGroupID)"
						+ ",mToGroupID=" + mToGroupID);
				return;
			}
			
			// Reported after the send has been started, not after it completes; the send result
			// arrives later through onSendSuccess or onSendFailure.
			if(this.mAudioSenderListener != null)
			{
				this.mAudioSenderListener.onRecordSuccess();
			}
		}
	
		private void trySendTeamMsg()
		{
			// Message body: the uploaded file ID, the duration taken from the tick count, and the
			// fixed codec name.
			JSONObject jsonObject = new JSONObject();
			try
			{
				jsonObject.put("fileID", this.mAudio.mFileID);
				jsonObject.put("durationInMilliSeconds",
						this.mDurationInMilliSeconds);
				jsonObject.put("format", "AMR_NB");
			} catch (JSONException e1)
			{
				// On a JSON error the method still continues, so the content holds whatever keys
				// were put before the error.
				e1.printStackTrace();
				DTLog.e("jsonObject.put error!"
						+ " fileID=" + this.mAudio.mFileID
						+ " durationInMilliSeconds="
						+ this.mDurationInMilliSeconds
						+ " format=" + "AMR_NB");
			}
			
			// A teamID of 0 returns without starting a task. mIsSendingMsg stays false, and
			// trySendMsg still calls onRecordSuccess.
			long teamID = DTTool.getTeamIDFromGroupID(this.mToGroupID);
			if(teamID == 0)
			{
				DTLog.e("teamID == 0");
				return;
			}
			
			// The unsent message is looked up by team and stop-action time, then filled and saved,
			// so it appears in history while the send is pending.
			final IMTeamMsg unsentTeamMsg =
					IMTeamMsgsMgr.getInstance().getUnsentTeamMsg(teamID
					, this.mStopActionClientTime);
			unsentTeamMsg.mTeamID = teamID;
			unsentTeamMsg.mContent = jsonObject.toString();
			unsentTeamMsg.mTeamMsgType = IMTeamMsg.TeamMsgType.Audio;
			unsentTeamMsg.saveFile();
			
			final IMTeamChatMsgHistory teamChatMsgHistory =
					IMTeamMsgHistoriesMgr.getInstance()
					.getTeamChatMsgHistory(teamID);
			
			// Registered as unsent under its client send time and saved at once. The notification
			// then lets chat views show the pending message.
			teamChatMsgHistory.insertUnsentTeamMsg(
					unsentTeamMsg.mClientSendTime);
			teamChatMsgHistory.saveFile();
			
			DTNotificationCenter.getInstance().postNotification(
					teamChatMsgHistory.getNewMsgNotificationKey());
			
			// 插入最近联系群列表
			IMPrivateRecentGroups.getInstance().insert(
					this.mToGroupID);
			IMPrivateRecentGroups.getInstance().saveFile();
			DTNotificationCenter.getInstance().postNotification(
					"IMMyRecentGroupsDataChanged");
			
			final SendTeamFileMsgTask sendTeamMsgTask =
					new SendTeamFileMsgTask();
			sendTeamMsgTask.doneEndListener = new ActionDoneEndListener()
			{
				@Override
				public void onActionDoneEnd()
				{
					// History is switched to sent and saved before the guards, so it is updated
					// even when the outcome was already reported.
					teamChatMsgHistory.replaceUnsentTeamMsgToSent(
							unsentTeamMsg);
					teamChatMsgHistory.saveFile();
					
					// The guards let only the first outcome through; later callbacks just log.
					if(mIsOver)
					{
						DTLog.e("mIsOver");
						return;
					}
					if(!mIsSendingMsg)
					{
						DTLog.e("!mIsSendingMsg");
						return;
					}
					this.onResultCorrect();
				}
				
				private void onResultCorrect()
				{
					mIsSendingMsg = false;
					mIsOver = true;

					if(mAudioSenderListener != null)
					{
						mAudioSenderListener.onSendSuccess();
					}
				}
			};
			// On failure the unsent entry is left in history; only the flags change and the
			// listener is told.
			sendTeamMsgTask.failedListener = new ActionFailedListener() {
				
				@Override
				public void onActionFailed(String errorMsg)
				{
					if(mIsOver)
					{
						DTLog.e("mIsOver");
						return;
					}
					if(!mIsSendingMsg)
					{
						DTLog.e("!mIsSendingMsg");
						return;
					}
					
					mIsSendingMsg = false;
					mIsOver = true;
					
					if(mAudioSenderListener != null)
					{
						mAudioSenderListener.onSendFailure(errorMsg);
					}
				}
			};
			// Set before start() so the listener guards accept a callback; if it were set
			// afterwards, a result delivered during start() would be dropped.
			this.mIsSendingMsg = true;
			sendTeamMsgTask.teamMsg = unsentTeamMsg;
			sendTeamMsgTask.timeout = this.mTimeoutInterval;
			// The send task gets the stop-action time, the same value used to look up the unsent
			// message.
			sendTeamMsgTask.startTime = this.mStopActionClientTime;
			sendTeamMsgTask.start();
		}

		/**
		 * Mirror of trySendTeamMsg for a single user, keyed by the custom user ID and using the
		 * recent-contacts list.
		 */
		private void trySendUserMsg()
		{
			JSONObject jsonObject = new JSONObject();
			try
			{
				jsonObject.put("fileID", this.mAudio.mFileID);
				jsonObject.put("durationInMilliSeconds",
						this.mDurationInMilliSeconds);
				jsonObject.put("format", "AMR_NB");
			} catch (JSONException e1)
			{
				e1.printStackTrace();
				DTLog.e("jsonObject.put error!"
						+ " fileID=" + this.mAudio.mFileID
						+ " durationInMilliSeconds="
						+ this.mDurationInMilliSeconds
						+ " format=" + "AMR_NB");
			}
			// Fetched by target user and stop-action time, then filled and saved before the send
			// starts.
			final IMUserMsg unsentUserMsg = IMUserMsgsMgr.getInstance().
					getUnsentUserMsg(this.mToCustomUserID
					, this.mStopActionClientTime);
			unsentUserMsg.mToCustomUserID = this.mToCustomUserID;
			unsentUserMsg.mContent = jsonObject.toString();
			unsentUserMsg.mUserMsgType = IMUserMsg.UserMsgType.Audio;
			unsentUserMsg.saveFile();
			
			final IMUserChatMsgHistory userChatMsgHistory =
					IMUserMsgHistoriesMgr.getInstance()
					.getUserChatMsgHistory(this.mToCustomUserID);
			// 插入未发送消息ID
			userChatMsgHistory.insertUnsentUserMsg(
					unsentUserMsg.mClientSendTime);
			// 马上保存
			userChatMsgHistory.saveFile();
			
			// 消息列表更新事件
			DTNotificationCenter.getInstance().postNotification(
					userChatMsgHistory.getNewMsgNotificationKey());
			
			// 插入最近联系人队列
			IMPrivateRecentContacts.getInstance().insert(
					this.mToCustomUserID);
			// Saved right after insertion, then announced under the list's own notification key.
			IMPrivateRecentContacts.getInstance().saveFile();
			DTNotificationCenter.getInstance().postNotification(
					IMPrivateRecentContacts.getInstance().
					notificationKey());
			
			final UserMsgSender sendUserMsgTask = new UserMsgSender();
			sendUserMsgTask.doneEndListener = new ActionDoneEndListener() {
				
				@Override
				public void onActionDoneEnd() {
					userChatMsgHistory.replaceUnsentUserMsgToSent(
							unsentUserMsg);
					userChatMsgHistory.saveFile();
					
					if(mIsOver)
					{
						DTLog.e("mIsOver");
						return;
					}
					if(!mIsSendingMsg)
					{
						DTLog.e("!mIsSendingMsg");
						return;
					}
					this.onResultCorrect();
				}
				
				private void onResultCorrect()
				{
					mIsSendingMsg = false;
					mIsOver = true;

					if(mAudioSenderListener != null)
					{
						mAudioSenderListener.onSendSuccess();
					}
				}
			};
			sendUserMsgTask.failedListener = new ActionFailedListener() {
				
				@Override
				public void onActionFailed(String errorMsg) {
					if(mIsOver)
					{
						DTLog.e("mIsOver");
						return;
					}
					if(!mIsSendingMsg)
					{
						DTLog.e("!mIsSendingMsg");
						return;
					}
					
					mIsSendingMsg = false;
					mIsOver = true;
					
					if(mAudioSenderListener != null)
					{
						mAudioSenderListener.onSendFailure(errorMsg);
					}
				}
			};
			this.mIsSendingMsg = true;
			sendUserMsgTask.userMsg = unsentUserMsg;
			sendUserMsgTask.timeout = this.mTimeoutInterval;
			sendUserMsgTask.startTime = this.mStopActionClientTime;
			sendUserMsgTask.start();
		}
		
		/**
		 * MediaRecorder needs its calls in this order: source, output format, encoder, output
		 * file, prepare, start. Each failure releases the recorder and sets it to null.
		 */
		public boolean privateStartRecording()
		{
			boolean blRet = true;
			
			if(!IMParamJudge.isCustomUserIDLegal(this.mToCustomUserID)
					&& !IMParamJudge.isGroupIDLegal(this.mToGroupID))
			{
				DTLog.e("!IMParamJudge.isCustomUserIDLegal(mToCustomUserID)"
						+ " && !IMParamJudge.isGroupIDLegal(mToGroupID) "
						+ ", mToCustomUserID=" + mToCustomUserID
						+ " mToGroupID=" + mToGroupID);
				blRet = false;
			}
			else 
			{
				// A recorder can be started only once, because a second call finds mMediaRecorder
				// already set.
				if(this.mMediaRecorder != null)
				{
					DTLog.e("mMediaRecorder != null");
					blRet = false;
				}
				else 
				{
					this.mMediaRecorder = new MediaRecorder();
					
					try
					{
						// setAudioSource throws a RuntimeException if the microphone cannot be
						// opened. The recorder is then released and false is returned.
						this.mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					} catch (RuntimeException e)
					{
						e.printStackTrace();
						DTLog.e("mMediaRecorder.setAudioSource error!");
						this.mMediaRecorder.release();
						this.mMediaRecorder = null;
						return false;
					}
					
					// The named AMR_NB output-format constant is used from API 10; below that a
					// numeric value is passed.
					if (Build.VERSION.SDK_INT >= 10)
					{
						this.mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
					}
					else 
					{
						this.mMediaRecorder.setOutputFormat(3);
					}
					this.mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
					
					// An audio object created with no data provides the local path that the
					// recorder writes into and that readFromFile later loads.
					this.mAudio = IMAudiosMgr.getInstance().getAudio((byte[]) null);
					this.mMediaRecorder.setOutputFile(this.mAudio.getLocalFullPath());
	
					this.mMediaRecorder.setOnErrorListener(null);
					
					try
					{
						this.mMediaRecorder.prepare();
					} catch (IllegalStateException e)
					{
						e.printStackTrace();
						DTLog.e("mMediaRecorder.prepare error!");
						// Both prepare failures release the recorder and set blRet false, so
						// start() is skipped.
						if(this.mMediaRecorder != null)
						{
							this.mMediaRecorder.release();
							this.mMediaRecorder = null;
						}
						blRet = false;
					} catch (IOException e)
					{
						e.printStackTrace();
						DTLog.e("mMediaRecorder.prepare error!");
						if(this.mMediaRecorder != null)
						{
							this.mMediaRecorder.release();
							this.mMediaRecorder = null;
						}
						blRet = false;
					}
					
					if(blRet)
					{
						try
						{
							this.mMediaRecorder.start();
						} catch (RuntimeException e)
						{
							e.printStackTrace();
							DTLog.e("mMediaRecorder.start error!");
							this.mMediaRecorder.release();
							this.mMediaRecorder = null;
							blRet = false;
						}
					}
				}
			}
			
			return blRet;
		}
		
		/**
		 * Stores the stop time, the listener and the timeout first, so the retry loop and the send
		 * callbacks that run later use them.
		 */
		public boolean stopRecording(boolean needSend, long timeoutInterval
				, OnAudioSenderListener audioSenderListener
				, long stopActionClientTime) 
		{
			boolean blRet = true;
			
			this.mStopActionClientTime = stopActionClientTime;
			this.mAudioSenderListener = audioSenderListener;
			// A non-positive timeout keeps the current value, which is 10 unless it was set
			// before.
			if(timeoutInterval > 0)
			{
				this.mTimeoutInterval = timeoutInterval;
			}
			
			// Requires the output file to exist; otherwise false is returned and nothing else in
			// this method runs.
			if(!this.mAudio.isLocalFileExist())
			{
				DTLog.e("!mAudio.isLocalFileExist()");
				blRet = false;
			}
			else
			{
				this.mNeedSend = needSend;
				
				try
				{
					// stop() can throw if recording was too short or never produced data; the
					// catch then releases mMediaRecorder and returns false, which the caller reports.
					this.mMediaRecorder.stop();
		            this.mMediaRecorder.release();
		            this.mMediaRecorder = null;

					// No send wanted: the session ends here and onRecordSuccess is the only
					// callback.
					if(!this.mNeedSend)
					{
						this.mIsOver = true;
						if(this.mAudioSenderListener != null)
						{
							this.mAudioSenderListener.onRecordSuccess();
						}
					}
					else 
					{
						// The first read attempt runs 300 ms after stop and then goes through the
						// retry loop in mOnWriteDataOverRunnable.
						AppEnv.getHandler().postDelayed(
								this.mOnWriteDataOverRunnable, 300);
					}
		        } catch (Exception e)
		        {
					e.printStackTrace();
					DTLog.e("mMediaRecorder.stop error!");
					if(this.mMediaRecorder != null)
					{
						this.mMediaRecorder.release();
						this.mMediaRecorder = null;
					}
					blRet = false;
		        }
			}
			
			return blRet;
		}
	}
}
