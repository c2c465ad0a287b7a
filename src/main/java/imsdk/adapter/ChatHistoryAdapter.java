/*
 * Feeds one-to-one chat history into list rows. getView maps each list position to a history index
 * and decides from the gap to the message above whether the row shows a timestamp. It keeps one
 * send-status observer per sent message, then calls bindItemView. bindItemView uses the left view
 * set for received messages and the right set for sent ones, and bindMsgContent fills them by
 * message type. The click listeners it creates keep the adapter and read or write its
 * selectedIndex, animation, popup and customUserID fields, and chatHistory must be loaded by the
 * constructor or setCustomUserID before the list asks for counts or views.
 */
package imsdk.adapter;

import am.imsdk.model.IMParamJudge;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.model.im.IMUserChatMsgHistory;
import am.imsdk.model.im.IMUserMsgHistoriesMgr;
import am.imsdk.model.serverfile.image.IMImagePhoto;
import am.imsdk.model.serverfile.image.IMImagesMgr;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.t.DTNotificationCenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import imsdk.emoticon.EmoticonSpanner;
import imsdk.util.DateUtil;
import imsdk.util.ResourceUtil;
import imsdk.util.ViewFinder;
import imsdk.chatview.ChatView.OnChatViewTouchListener;
import imsdk.views.IMChatView;
import imsdk.views.RoundedImageView;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * List adapter for the chat with one other user. Row views come from the resource ids in items,
 * and the history is read newest-last, so position 0 is the oldest message.
 */
public final class ChatHistoryAdapter extends PhotoBaseAdapter {
	
	/**
	 * Peer whose history is shown; ResendClickListener reads it to find the history it edits.
	 */
	String customUserID;
	
	/**
	 * On an illegal id it logs and returns before chatView, customUserID and chatHistory are set,
	 * so the history is only there once setCustomUserID later accepts an id.
	 */
	public ChatHistoryAdapter(IMChatView chatView, Context context,
			EmoticonSpanner spanner, ArrayList items,
			boolean editable, boolean selectable, int columns,
			OnChatViewTouchListener listener, 
			String customUserID) {
		super(context, spanner, items, editable, selectable, columns, listener);
		
		if ( !IMParamJudge.isCustomUserIDLegal(customUserID)) {
			Log.e("im", "!IMParamJudge.isCustomUserIDLegal(customUserID) , customUserID=" + customUserID);
			return;
		}
		
		this.chatView = chatView;
		
        this.customUserID = customUserID;
        
        loadChatHistory(this.customUserID);
	}
	
	/**
	 * Applies a send status to the progress and resend views: 1 shows a full "100%", -1 hides
	 * progress and shows the resend button tagged with the row position, 0 hides progress, and any
	 * other value leaves the views as they are.
	 */
	private void setSendStatus(int position, TextView progressText,
			int progressLayout, View progressTextView, ImageView resendButton,
			int mStatus, View progressIcon) {
		if (mStatus == 1) {
			progressText.setVisibility(View.VISIBLE);
			progressTextView.setVisibility(View.VISIBLE);
			progressText.setText("100" + "%");
		} else if (mStatus == -1) {
			progressText.setVisibility(View.GONE);
			progressTextView.setVisibility(View.GONE);
			resendButton.setVisibility(View.VISIBLE);
			resendButton.setTag(position);
			int resource = ResourceUtil.getResourceId(context, "drawable",
					"im_btn_style_resend");
			resendButton.setImageResource(resource);
			progressIcon.setVisibility(View.INVISIBLE);
		} else if (mStatus == 0) {
			progressText.setVisibility(View.GONE);
			progressTextView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Fills the content area of one side of a row. Views are recycled, so every listener, tag and
	 * visibility that any message type may set is reset first; otherwise a row that last showed a
	 * failed photo could keep its resend button or click handler.
	 */
	private void bindMsgContent(int position, TextView messageContent,
			View messageState, ImageView messageSrc, TextView progressText,
			View progressLayout, ImageView resendButton, final IMUserMsg userMsg,
			int mStatus, View convertView) {
		String mContent = userMsg.mContent;
		
		messageContent.setOnTouchListener(null);
		messageContent.setTag(null);
		messageContent.setVisibility(View.GONE);
		messageContent.setOnClickListener(null);
		
		messageState.setVisibility(View.GONE);
		messageSrc.setTag(null);
		resendButton.setTag(null);
		resendButton.setVisibility(View.INVISIBLE);
		resendButton.setOnClickListener(null);
		
		// The progress icon starts hidden and is shown below only for a sent message whose status
		// is 1.
		View _progressIcon = ViewFinder.findCachedView(convertView,
				items.get(19));
		_progressIcon.setVisibility(View.INVISIBLE);
		
		// Status -1 is a failed send: the resend button gets the row position as its tag and a
		// listener that removes the message and sends it again.
		if (mStatus == -1) {
			resendButton.setVisibility(View.VISIBLE);
			resendButton.setTag(position);
			int resource = ResourceUtil.getResourceId(context, "drawable",
					"im_btn_style_resend");
			resendButton.setImageResource(resource);
			
			resendButton.setOnClickListener(
					new ResendClickListener(this, userMsg));
			
			_progressIcon.setVisibility(View.INVISIBLE);
		}
		
		else if (mStatus == 1
				&& !userMsg.mIsRecv) {
			_progressIcon.setVisibility(View.VISIBLE);
		}
		
		View msgContent;
		
		if(userMsg.mIsRecv)
		{
			msgContent = ViewFinder.findCachedView(convertView,
					ResourceUtil.getResourceId(context, "id",
							"left_content_p"));
		}
		else
		{
			msgContent = ViewFinder.findCachedView(convertView,
					ResourceUtil.getResourceId(context, "id",
							"right_content_p"));
		}
		
		// Only the Audio case sets a click on the bubble container, so it is cleared here; a
		// recycled row would otherwise keep an old audio click.
		msgContent.setOnClickListener(null);
		
		View audio;
		if(userMsg.mIsRecv)
		{
			audio = ViewFinder.findCachedView(convertView, 
					ResourceUtil.getResourceId(context, "id", 
							"chatting_item_left_audio"));
		}
		else
		{
			audio = ViewFinder.findCachedView(convertView, 
					ResourceUtil.getResourceId(context, "id", 
							"chatting_item_right_audio"));
		}
		
		// The speaker view is hidden for every type and shown again only in the Audio case.
		audio.setVisibility(View.GONE);
		
		switch (userMsg.mUserMsgType) {
		case Normal:
			
			// Text goes through imageLoader.setAnimatedText with the adapter's handler; a null
			// content still shows the bubble, empty.
			if (mContent != null) {
				imageLoader.setAnimatedText(
						messageContent,
						mContent, 
						this.handler);
				messageContent.setVisibility(View.VISIBLE);
				
				messageContent.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
						null);
				
				messageContent.setOnTouchListener(touchListener);
				break;
			}
			
			messageContent.setText("");
			messageContent.setVisibility(View.VISIBLE);
			break;
		case Audio :
		{
			long audioDuration = userMsg.getAudioDuration();
			
			messageContent.setVisibility(View.VISIBLE);
			messageContent.setText("");			
			// Shows the duration followed by a double-quote mark; a duration of 5 gives 5".
			messageContent.setText(String.valueOf(audioDuration) + "\"");
			
			audio.setVisibility(View.VISIBLE);
			
			AnimationDrawable animation = (AnimationDrawable)audio.getBackground();
			
			// The playing row restarts its animation when it is bound again. Any other row stops
			// and rewinds a running animation, since a recycled view may still carry the animation
			// of the row it showed before.
			if(-1 != selectedIndex && position == selectedIndex)
			{
				animation.start();
			}
			else if(animation.isRunning())
			{
				animation.stop();
				animation.selectDrawable(0);
			}
			
			// One listener serves both the bubble container and the text, so a click on either
			// toggles playback.
			AudioClickListener clickListener = 
					new AudioClickListener(this, position, animation, userMsg);
			
			msgContent.setOnClickListener(clickListener);
			messageContent.setOnClickListener(clickListener);
			
		}
			break;
		case Photo:
			IMImagePhoto imagePhoto = IMImagesMgr.getInstance().getPhoto(
					userMsg.getFileID());
			
			messageState.setVisibility(View.VISIBLE);
			// With no bitmap yet, the message id is recorded with its position in the inherited
			// cache, and a placeholder is shown at maxWidth by maxHeight.
			if (imagePhoto.getBitmap() == null) {
				
				cache.put(userMsg.mMsgID, position);
				
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) messageSrc
						.getLayoutParams();
				
				layoutParams.width = maxWidth;
				layoutParams.height = maxHeight;
				
				messageSrc.setLayoutParams(layoutParams);
				
				int resource = ResourceUtil.getResourceId(context, "drawable",
						"im_imsdk_default");
				messageSrc.setImageResource(resource);
				
			} else {
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) messageSrc
						.getLayoutParams();
				int imageWidth = imagePhoto.getWidth();
				int imageHeight = imagePhoto.getHeight();
				
				// Both sides are scaled by the same factor, which keeps the aspect ratio. For
				// example, a 400 by 300 photo with factor 0.5 gets a 200 by 150 view, and the
				// thumbnail is requested at that size.
				float factor = computeScale(imageWidth, imageHeight);
				
				Bitmap bitmap;
				
				int layoutWidth = (int) (imageWidth * factor);
				
				int layoutHeight = (int) (imageHeight * factor);
				
				layoutParams.width = layoutWidth;
				layoutParams.height = layoutHeight;
				
				messageSrc.setLayoutParams(layoutParams);
				
				bitmap = IMImagesMgr.getInstance().getThumbnail(
						userMsg.getFileID(), layoutWidth, layoutHeight)
						.getBitmap();
				messageSrc.setImageBitmap(bitmap);
				
				// Same status mapping as setSendStatus, with progressLayout in place of the
				// progress text view; it runs only when the bitmap is loaded.
				if (mStatus == 1) {
					progressText.setVisibility(View.VISIBLE);
					progressLayout.setVisibility(View.VISIBLE);
					progressText.setText("100" + "%");
				} else if (mStatus == -1) {
					progressText.setVisibility(View.GONE);
					progressLayout.setVisibility(View.GONE);
					resendButton.setVisibility(View.VISIBLE);
					resendButton.setTag(position);
					int resource = ResourceUtil.getResourceId(context,
							"drawable", "im_btn_style_resend");
					resendButton.setImageResource(resource);
					_progressIcon.setVisibility(View.INVISIBLE);
				} else if (mStatus == 0) {
					progressText.setVisibility(View.GONE);
					progressLayout.setVisibility(View.GONE);
				}
			}
			
			// The listener checks the photo's bitmap at click time, so a click while it has none
			// does nothing.
			messageSrc.setOnClickListener(
					new PhotoClickListener(this, imagePhoto));
			
			break;
		// Other message types are only logged; their rows keep the cleared state set above.
		default:
			Log.e("im", "userMsg.mUserMsgType=" + userMsg.mUserMsgType);
			break;
		}
	}
	
	private void bindAvatarClick(RoundedImageView avatar, final IMUserMsg userMsg) {
		avatar.setOnClickListener(new AvatarClickListener(this, userMsg));
	}
	
	/**
	 * Set by loadChatHistory; getCount and getView need it, so it must be loaded before the list
	 * is shown.
	 */
	private IMUserChatMsgHistory chatHistory;
	
	/**
	 * Maps each row view to the sent message whose send-status observer that row registered. Weak
	 * keys let dropped row views be collected without keeping their messages.
	 */
	private final WeakHashMap<View, IMUserMsg> observedMsgs = new WeakHashMap<View, IMUserMsg>();
	
	/**
	 * A null history from the manager is only logged; the field is still overwritten with it.
	 */
	private void loadChatHistory(String customUserID) {
		this.chatHistory = IMUserMsgHistoriesMgr.getInstance()
				.getUserChatMsgHistory(customUserID);
		
		if (this.chatHistory == null) {
			Log.e("im", "mUserChatMsgHistory == null");
		}
	}
	
	/**
	 * Also called by SendStatusObserver when a sent message's status changes, so it runs again on
	 * a row that is already bound, with the same position and view.
	 */
	protected final void bindItemView(int position, View convertView,
			IMUserMsg userMsg) {
		// Index 1 of items holds the time view id and index 2 the tip view id. Indices 3 to 10 and
		// 20 hold ids for the left side, and 11 to 18 and 21 hold ids for the right side.
		TextView messageTime = (TextView) ViewFinder.findCachedView(
				convertView, items.get(1));
		
		TextView tip = (TextView) ViewFinder.findCachedView(convertView,
				items.get(2));
		
		ImageView LeftAvatar = (ImageView) ViewFinder.findCachedView(
				convertView, items.get(3));
		
		ImageView LeftResendButton = (ImageView) ViewFinder.findCachedView(
				convertView, items.get(4));
		
		TextView LeftName = (TextView) ViewFinder.findCachedView(convertView,
				items.get(5));
		
		TextView LeftContent = (TextView) ViewFinder.findCachedView(
				convertView, items.get(6));
		
		View leftContentState = ViewFinder.findCachedView(convertView,
				items.get(7));
		
		TextView leftContentStateText = (TextView) ViewFinder
				.findCachedView(convertView, items.get(8));
		
		View leftTextView = ViewFinder.findCachedView(convertView,
				items.get(9));
		
		ImageView leftImage = (ImageView) ViewFinder.findCachedView(
				convertView, items.get(10));
		
		ImageView RightAvatar = (ImageView) ViewFinder.findCachedView(
				convertView, items.get(11));
		
		ImageView RightResendButton = (ImageView) ViewFinder.findCachedView(
				convertView, items.get(12));
		
		TextView RightName = (TextView) ViewFinder.findCachedView(convertView,
				items.get(13));
		
		TextView RightContent = (TextView) ViewFinder.findCachedView(
				convertView, items.get(14));
		
		View RightContentState = ViewFinder.findCachedView(convertView,
				items.get(15));
		
		TextView RightContextStateText = (TextView) ViewFinder
				.findCachedView(convertView, items.get(16));
		
		View RightTextView = ViewFinder.findCachedView(convertView,
				items.get(17));
		
		ImageView RightImage = (ImageView) ViewFinder.findCachedView(
				convertView, items.get(18));
		
		final View leftHeadView = ViewFinder.findCachedView(convertView,
				items.get(20));
		
		final View rightHeadView = ViewFinder.findCachedView(convertView,
				items.get(21));
		
		tip.setVisibility(View.GONE);
		// System messages show only the tip text, with both sides hidden.
		if (userMsg.mUserMsgType == IMUserMsg.UserMsgType.System) {
			leftHeadView.setVisibility(View.GONE);
			rightHeadView.setVisibility(View.GONE);
			
			tip.setText(userMsg.mContent);
			tip.setVisibility(View.VISIBLE);
			
		} else {
			int status = userMsg.mStatus;
			
			TextView name = null;
			
			ImageView avatar = null;
			ImageView resendButton = null;
			TextView content = null;
			View contentState = null;
			TextView contentStateText = null;
			View textView = null;
			ImageView image = null;
			
			// The side chosen here decides which set of views every later step writes to; the
			// other side is hidden whole.
			if (userMsg.mIsRecv) {
				
				rightHeadView.setVisibility(View.GONE);
				leftHeadView.setVisibility(View.VISIBLE);
				
				name = LeftName;
				avatar = LeftAvatar;
				resendButton = LeftResendButton;
				content = LeftContent;
				contentState = leftContentState;
				contentStateText = leftContentStateText;
				textView = leftTextView;
				image = leftImage;
				
				bindMsgContent(position, content, contentState,
						image, contentStateText, textView,
						resendButton, userMsg, status, convertView);
			} else {
				
				leftHeadView.setVisibility(View.GONE);
				rightHeadView.setVisibility(View.VISIBLE);
				
				name = RightName;
				avatar = RightAvatar;
				resendButton = RightResendButton;
				content = RightContent;
				contentState = RightContentState;
				contentStateText = RightContextStateText;
				textView = RightTextView;
				image = RightImage;
				
				bindMsgContent(position, content, contentState,
						image, contentStateText, textView,
						resendButton, userMsg, status, convertView);
			}
			
			// Both name views are shown, but only the side in use gets the sender id as its text.
			if (editable) {
				LeftName.setVisibility(View.VISIBLE);
				RightName.setVisibility(View.VISIBLE);
				
				name.setText(userMsg.mFromCustomUserID);
			} else {
				LeftName.setVisibility(View.GONE);
				RightName.setVisibility(View.GONE);
			}
			
			// Avatars are filled only when the view is a RoundedImageView. The corner radius comes
			// from columns, and the photo file id comes from the sender's user info for received
			// messages or from the own profile for sent ones.
			if (selectable) {
				avatar.setVisibility(View.VISIBLE);
				
				if (avatar instanceof RoundedImageView) {
					RoundedImageView RoundedImageView = (RoundedImageView) avatar;
					
					RoundedImageView.setCornerRadius(columns);
					
					if (userMsg.mIsRecv) {
						RoundedImageView.setFileID(IMUsersMgr.getInstance()
								.getUserInfo(userMsg.getFromUID())
								.getMainPhotoFileID());
					} else {
						RoundedImageView.setFileID(IMPrivateMyself.getInstance()
								.getMainPhotoFileID());
					}
					
					bindAvatarClick(RoundedImageView, userMsg);
				}
			} else {
				avatar.setVisibility(View.GONE);
			}
			
			
			// Server send time is preferred; 0 there means it is unset, so the client send time is
			// used instead.
			if (userMsg.isShowMsgTime()) {
				long msgTime = 0;
				if (userMsg.getUserChatMessage().getServerSendTime() == 0) {
					msgTime = userMsg.getUserChatMessage().getClientSendTime();
					
				} else {
					msgTime = userMsg.getUserChatMessage().getServerSendTime();
				}
				
				
				messageTime.setVisibility(View.VISIBLE);
				messageTime.setText(DateUtil.formatRelativeTime(msgTime));
			} else {
				messageTime.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Reloads the history for a new peer but does not notify the list, so callers must refresh it
	 * themselves.
	 */
	public final void setCustomUserID(String customUserID) {
		if ( !IMParamJudge.isCustomUserIDLegal(customUserID)) {
			Log.e("im", "!IMParamJudge.isCustomUserIDLegal(customUserID) , customUserID=" + customUserID);
			return;
		}
		
		this.customUserID = customUserID;
		
		loadChatHistory(this.customUserID);
	}
	
	@Override
	public final int getCount() {
		// One row per stored message, system tips included.
		return chatHistory.getCount();
	}
	
	@Override
	public final Object getItem(int position) {
		// Position 0 maps to the last index, the oldest message, so the list shows the oldest first.
		return chatHistory.getUserMsg(chatHistory.getCount() - 1 - position);
	}
	
	@Override
	public final View getView(final int position, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			// Index 0 of items is the row layout; a recycled view is reused as it is and rebound
			// in full below.
			convertView = inflater.inflate(items.get(0), null);
		}

		if (convertView == null) {
			Log.e("im", "convertView == null");
		} else {
			// Same index as getItem: with 5 messages, position 2 reads index 2, and its previous
			// row, position 1, reads index 3.
			IMUserMsg userMsg = chatHistory.getUserMsg(chatHistory
					.getCount() - 1 - position);

			IMUserMsg previousUserMsg = null;

			// True for every position above 0; the row above holds the earlier message. Position 0,
			// the oldest message, has no earlier entry and always shows its time.
			if (chatHistory.getCount() - position < chatHistory.getCount()) {
				previousUserMsg = chatHistory.getUserMsg(chatHistory.getCount()
						- position);
			}

			// the time is shown only when more than 120 has passed since the message before
			if (previousUserMsg != null) {
				long previousMsgSendTime = 0;
				if (previousUserMsg.getUserChatMessage().getServerSendTime() == 0) {
					previousMsgSendTime = previousUserMsg.getUserChatMessage()
							.getClientSendTime();
				} else {
					previousMsgSendTime = previousUserMsg.getUserChatMessage()
							.getServerSendTime();
				}

				long userMsgSendTime = 0;
				if (userMsg.getUserChatMessage().getServerSendTime() == 0) {
					userMsgSendTime = userMsg.getUserChatMessage()
							.getClientSendTime();
				} else {
					userMsgSendTime = userMsg.getUserChatMessage()
							.getServerSendTime();
				}

				// If either time is still 0, the time is hidden. For example, a previous time of
				// 1000 and a current time of 1121 gives 1121 > 1120, so the time shows; at exactly
				// 1120 it is hidden.
				if (previousMsgSendTime != 0 && userMsgSendTime != 0) {
					if (userMsgSendTime > previousMsgSendTime + 120) {
						userMsg.setShowMsgTime(true);
					} else {
						userMsg.setShowMsgTime(false);
					}
				} else {
					userMsg.setShowMsgTime(false);
				}
			} else {
				userMsg.setShowMsgTime(true);
			}

			// Observers are removed before adding, so a re-bound sent message keeps only one
			// observer. When this row is reused, the observer of the message it showed before is
			// removed unless another row now shows that message.
			IMUserMsg oldMsg = observedMsgs.remove(convertView);
			if (oldMsg != null && !observedMsgs.containsValue(oldMsg)) {
				DTNotificationCenter.getInstance().removeObservers(
						oldMsg.getSendStatusChangedNotificationKey());
			}

			// Only sent messages change send status, so only they get an observer; the old
			// observer of a received row was already removed above.
			if (!userMsg.mIsRecv) {
				observedMsgs.put(convertView, userMsg);
				DTNotificationCenter.getInstance().removeObservers(
						userMsg.getSendStatusChangedNotificationKey());

				DTNotificationCenter.getInstance().addObserver(
						userMsg.getSendStatusChangedNotificationKey(),
						new SendStatusObserver(this, position, convertView,
								userMsg));
			}

			// Runs after setShowMsgTime, since bindItemView reads isShowMsgTime to show or hide
			// the time.
			bindItemView(position, convertView, userMsg);
		}
		
		return convertView;
	}
}
