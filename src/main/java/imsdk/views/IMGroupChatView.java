/*
 * A chat screen tied to one group: it turns the group ID into a numeric team ID, loads that team's
 * message history and shows it through a team chat adapter. Text, bitmaps and recordings go out
 * through the group SDK calls with the current mGroupID, and text sends are throttled. Observers
 * added in setGroupID refresh the list on new messages and put a received photo into its row once
 * it arrives. Rows are located by mapping history indexes, stored newest first, onto list
 * positions, and widgets are found through the mIDs indexes that are also passed to the adapter.
 */
package imsdk.views;

import am.imsdk.model.IMAudioSender;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.model.imteam.IMTeamChatMsgHistory;
import am.imsdk.model.imteam.IMTeamMsgHistoriesMgr;
import am.imsdk.model.serverfile.image.IMImagePhoto;
import am.imsdk.model.serverfile.image.IMImagesMgr;
import am.imsdk.t.DTTool;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import imsdk.adapter.TeamChatAdapter;
import imsdk.chatview.ChatView;
import imsdk.data.IMMyself;
import imsdk.data.group.IMGroupInfo;
import imsdk.data.group.IMMyselfGroup;
import imsdk.data.group.IMSDKGroup;

import java.util.Observable;
import java.util.Observer;

/**
 * 群聊聊天界面，需要先设置群id然后才能真正用起来
 */
public class IMGroupChatView extends ChatView
{
	/**
	 * Sets the group at once, so an illegal ID makes construction throw.
	 */
	public IMGroupChatView(Activity activity, String groupID)
	{
		super(activity);

		setGroupID(groupID);
	}

	public IMGroupChatView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	/**
	 * Layout-inflated views keep an empty mGroupID until setGroupID is called, and sends use it as
	 * it stands.
	 */
	public IMGroupChatView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	private String mGroupID = "";

	protected boolean onStartRecording()
	{
		// The recorder's result goes back to the base class unchanged, so a failed start shows up
		// as false there.
		return IMAudioSender.getInstance().startRecordingToGroup(this.mGroupID);
	}

	protected void onSendBitmap(Bitmap bitmap)
	{
		// Success and progress are ignored; only failure code "102" shows a toast, and any other
		// failure stays silent.
		IMMyselfGroup.sendBitmap(bitmap, this.mGroupID, 30, new IMMyself.OnActionProgressListener()
		{
			@Override
			public void onSuccess()
			{

			}

			@Override
			public void onFailure(String errorCode)
			{
				if (errorCode != null && errorCode.equals("102"))
				{
					Toast.makeText(mActivityReference.get(), "对方还没有安装最近版本，赞不能收到消息", Toast.LENGTH_LONG).show();
					return;
				}
			}

			@Override
			public void onProgress(double progress)
			{

			}
		});
	}

	protected boolean onSendText(String text)
	{
		boolean result = false;

		// Rate limit: a text is sent only if none was sent before (time 0) or at least 1000 ms
		// have passed since the last one; otherwise false is returned and nothing is sent. The
		// last send time is kept in seconds.
		if (IMMyselfGroup.getLastSendTextTimeMillis() == 0 || (System.currentTimeMillis() - IMMyselfGroup.getLastSendTextTimeMillis() * 1000) >= 1000)
		{
			// true only means the text went to sendText, and delivery is reported later through
			// the listener. Example: a last send stored as 5 s is 5000 ms, so at a clock of 5800
			// ms the gap is 800 and the text is refused, while at 6000 ms it is sent.
			result = true;

			IMMyselfGroup.sendText(text, this.mGroupID, new IMMyself.OnActionListener()
			{
				@Override
				public void onSuccess()
				{
				}

				@Override
				public void onFailure(String errorCode)
				{
					if (errorCode != null && errorCode.equals("102"))
					{
						Toast.makeText(mActivityReference.get(), "对方还没有安装最近版本，赞不能收到消息", Toast.LENGTH_LONG).show();
						return;
					}
				}
			});
		}

		return result;
	}

	/**
	 * Set from mGroupID in setGroupID; the photo observer compares incoming messages against it.
	 */
	long mTeamID;

	/**
	 * Stays null until setGroupID finds a history, and both onUpdateScreenGif and the photo
	 * observer read it.
	 */
	IMTeamChatMsgHistory mTeamChatMsgHistory;

	/**
	 * The history is stored newest first while list positions count from the oldest, so position p
	 * maps to index count-1-p. Example: count 10, from 2, to 4 gives indexes 7, 6 and 5. The loop
	 * stops at the first missing message.
	 */
	protected void onUpdateScreenGif(int from, int to)
	{
		for (int i = 0; i <= to - from; ++i)
		{
			int index = mTeamChatMsgHistory.getCount() - 1 - (from + i);
			IMTeamMsg tmp = mTeamChatMsgHistory.getTeamMsg(index);

			if (tmp == null)
			{
				Log.e("im", "userMsg == null");
				return;
			}

			if (!(tmp instanceof IMTeamMsg))
			{
				Log.e("im", "!(userMsg instanceof IMTeamMsg)");
				return;
			}

			IMTeamMsg teamMsg = (IMTeamMsg) tmp;

			// Only normal messages whose content holds both braces are redrawn as animated text;
			// other rows are left as drawn.
			if (teamMsg.mTeamMsgType == IMTeamMsg.TeamMsgType.Normal)
			{
				if (teamMsg.mContent.indexOf("}") != -1 && teamMsg.mContent.indexOf("{") != -1)
				{
					View view = getViewByPosition(from+i, this.mListView);
					if (view != null)
					{
						TextView messageTextView = null;
						// Received and sent rows keep their text in different widgets, found at
						// mIDs indexes 6 and 14.
						if (teamMsg.mIsRecv)
						{
							messageTextView = (TextView) view.findViewById(this.mIDs.get(6));
						}
						else
						{
							messageTextView = (TextView) view.findViewById(this.mIDs.get(14));
						}

						mGifEmotionUtils.setAnimatedText(messageTextView, teamMsg.mContent, this.mHandler);
					}
				}
			}
		}
	}

	public void setGroupID(String groupID)
	{
		// An illegal ID throws the validator's last error before any field changes, so the earlier
		// group stays in place.
		if (!IMParamJudge.isGroupIDLegal(groupID))
		{
			Log.e("im", "!IMParamJudge.isGroupIDLegal(groupID) , groupID=" + groupID);
			throw new RuntimeException(IMParamJudge.getLastError());
		}

		this.mGroupID = groupID;
		this.mTeamID = DTTool.getTeamIDFromGroupID(this.mGroupID);

		mTeamChatMsgHistory = IMTeamMsgHistoriesMgr.getInstance().getTeamChatMsgHistory(mTeamID);

		// Returning here keeps the title, observers and adapter of any earlier group, although
		// mGroupID and mTeamID already hold the new one.
		if (mTeamChatMsgHistory == null)
		{
			Log.e("im", "mTeamChatMsgHistory == null");
			return;
		}

		// The name is filled only while the bar is visible; setTitleBarVisible does the same when
		// the bar is shown later.
		if (this.mTitleBarVisible)
		{
			if (this.mTitleTextView != null)
			{
				if (this.mGroupID != null)
				{
					IMGroupInfo groupInfo = IMSDKGroup.getGroupInfo(this.mGroupID);
					this.mTitleTextView.setText(groupInfo.getGroupName());
				}
			}
		}

		// The observers of an earlier call are removed before these are added.
		removeObservers();
		addObserver(mTeamChatMsgHistory.getNewMsgNotificationKey(),
				new Observer()
				{
					@Override
					public void update(Observable observable, Object data)
					{
						if (IMGroupChatView.this.mAdapter == null)
						{
							Log.e("im", "mAdapter == null");
							return;
						}

						IMGroupChatView.this.mAdapter.notifyDataSetChanged();
						// Selecting count-1 scrolls to the last row, which is where the newest
						// message sits.
						IMGroupChatView.this.mListView.setSelection(IMGroupChatView.this.mAdapter.getCount() - 1);
					}
				});

		// The first call builds the adapter from the display options as they are now; later calls
		// only switch its group and keep those options.
		if (this.mAdapter == null)
		{
			this.mAdapter = new TeamChatAdapter(mActivityReference.get(), mGifEmotionUtils, mIDs, this.mUserNameVisible, mUserMainPhotoVisible,
					mUserMainPhotoCornerRadius, this.mOnChatViewTouchListener, mGroupID);
			this.mListView.setAdapter(mAdapter);
			this.mListView.setSelection(mAdapter.getCount() - 1);
		}
		else
		{
			((TeamChatAdapter) this.mAdapter).setGroupId(mGroupID);
		}

		// This check runs after the observers and adapter are already set, so throwing here leaves
		// them bound to the new group.
		if (!IMParamJudge.isTeamIDLegal(DTTool.getTeamIDFromGroupID(groupID)))
		{
			throw new RuntimeException(IMParamJudge.getLastError());
		}

		this.mGroupID = groupID;
		this.mTeamID = DTTool.getTeamIDFromGroupID(mGroupID);

		mTeamChatMsgHistory = IMTeamMsgHistoriesMgr.getInstance().getTeamChatMsgHistory(mTeamID);

		if (mTeamChatMsgHistory == null)
		{
			Log.e("im", "mTeamChatMsgHistory == null");
			return;
		}

		addObserver(mTeamChatMsgHistory.getNewMsgNotificationKey(),
				new Observer()
				{
					@Override
					public void update(Observable observable, Object data)
					{
						if (IMGroupChatView.this.mAdapter == null)
						{
							return;
						}

						IMGroupChatView.this.mAdapter.notifyDataSetChanged();
						IMGroupChatView.this.mListView.setSelection(IMGroupChatView.this.mAdapter.getCount() - 1);
					}
				});

		// For each received group bitmap, it checks that the message is a photo from a legal
		// sender in this team with a server time and a legal file ID, then puts the image into the
		// row.
		addObserver("IMReceiveBitmapFromGroup", new Observer()
		{
			@Override
			public void update(Observable observable, Object o)
			{
				if (!(o instanceof IMTeamMsg))
				{
					Log.e("im", "!(data instanceof IMTeamMsg)");
					return;
				}

				IMTeamMsg teamMsg = (IMTeamMsg) o;

				if (teamMsg.mTeamMsgType != IMTeamMsg.TeamMsgType.Photo)
				{
					Log.e("im", "teamMsg.mTeamMsgType != TeamMsgType.Photo ,teamMsg.mTeamMsgType=" + teamMsg.mTeamMsgType);
					return;
				}

				if (!IMParamJudge.isCustomUserIDLegal(teamMsg.mFromCustomUserID))
				{
					Log.e("im",
							"!IMParamJudge.isCustomUserIDLegal(teamMsg.mFromCustomUserID)"
									+ "  teamMsg.mFromCustomUserID=" + teamMsg.mFromCustomUserID);
					return;
				}

				if (teamMsg.mTeamID == 0)
				{
					Log.e("im", "teamMsg.mTeamID == 0");
					return;
				}

				// Photos for other teams are dropped without logging.
				if (teamMsg.mTeamID != mTeamID)
				{
					return;
				}

				// Rebuilt from the team ID only to validate it; this local hides the method's
				// groupID parameter.
				String groupID = DTTool.getSecretString(teamMsg.mTeamID);
				if (!IMParamJudge.isGroupIDLegal(groupID))
				{
					Log.e("im", "!IMParamJudge.isGroupIDLegal(groupID) , groupID=" + groupID);
					return;
				}

				if (teamMsg.mServerSendTime == 0)
				{
					Log.e("im", "teamMsg.mServerSendTime == 0");
					return;
				}

				if (teamMsg.mTeamMsgType != IMTeamMsg.TeamMsgType.Photo)
				{
					Log.e("im", "teamMsg.mTeamMsgType != TeamMsgType.Photo ,teamMsg.mTeamMsgType=" + teamMsg.mTeamMsgType);
					return;
				}

				if (!IMParamJudge.isFileIDLegal(teamMsg.getFileID()))
				{
					Log.e("im", "!IMParamJudge.isFileIDLegal(teamMsg.getFileID()),teamMsg.getFileID()=" + teamMsg.getFileID());
					return;
				}

				IMImagePhoto image = IMImagesMgr.getInstance().getPhoto(teamMsg.getFileID());

				// The history index counts from the newest message, and -1 means the message is
				// not in this history.
				int position = mTeamChatMsgHistory.getIndex(teamMsg);
				if (position == -1)
				{
					Log.e("im", "position == -1");
					return;
				}

				if (IMGroupChatView.this.mAdapter == null)
				{
					return;
				}

				// Same mapping as onUpdateScreenGif: with an adapter count of 10, history index 0
				// (the newest) is row 9.
				View view = getViewByPosition(IMGroupChatView.this.mAdapter.getCount() - position - 1, IMGroupChatView.this.mListView);

				// 消息不在屏幕上时没有对应的视图
				if (view == null)
				{
					return;
				}

				//原来图片消息的html字符串，先删了吧
				if (teamMsg.mTeamMsgType != null && teamMsg.mTeamMsgType.equals(IMTeamMsg.TeamMsgType.Photo))
				{
					//在聊天视图上的显示widget上删除,都先删了吧
					TextView msgTextView = (TextView) view.findViewById(mIDs.get(8));

					// The text widgets at mIDs 8 and 9 are hidden so that only the image at index
					// 10 shows.
					view.findViewById(mIDs.get(9)).setVisibility(View.GONE);
					msgTextView.setVisibility(View.GONE);

					ImageView imageWrapper = (ImageView) view.findViewById(mIDs.get(10));

					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageWrapper.getLayoutParams();
					// The image widget takes the bitmap's exact pixel size, so no scaling is
					// applied.
					layoutParams.height = image.getBitmap().getHeight();
					layoutParams.width = image.getBitmap().getWidth();
					imageWrapper.setLayoutParams(layoutParams);
					imageWrapper.setImageBitmap(image.getBitmap());
				}
			}
		});
	}

	public void setOnHeadPhotoClickListener(IMChatView.OnHeadPhotoClickListener onHeadPhotoClickListener)
	{
		// Only an existing adapter gets the listener, so call this after setGroupID; before that
		// the listener is dropped.
		if (this.mAdapter != null)
		{
			this.mAdapter.setHeadPhotoClickListener(onHeadPhotoClickListener);
		}
	}

	@Override
	public void setTitleBarVisible(boolean titleBarVisible)
	{
		// The base call comes first so mTitleBarVisible already holds the new value when it is
		// tested.
		super.setTitleBarVisible(titleBarVisible);

		if (this.mTitleBarVisible)
		{
			if (this.mTitleTextView != null)
			{
				if (this.mGroupID != null)
				{
					IMGroupInfo groupInfo = IMSDKGroup.getGroupInfo(this.mGroupID);
					this.mTitleTextView.setText(groupInfo.getGroupName());
				}
			}
		}
	}
}
