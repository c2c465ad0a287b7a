/*
 * Adapts a team chat history to a list view. getView maps each list position to the history in
 * reverse order, decides whether the row shows a time stamp, and keeps one send-status observer
 * per recycled row for outgoing messages. It then hands off to bindView, which picks the left side
 * for received messages, the right side for sent ones, or a centred line for system messages;
 * bindContent fills the chosen side by message type. The audio listener classes read and write the
 * inherited selectedIndex and animation fields to track which voice row is playing.
 */
package imsdk.adapter;

import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.model.imteam.IMTeamChatMsgHistory;
import am.imsdk.model.imteam.IMTeamMsgHistoriesMgr;
import am.imsdk.model.serverfile.image.IMImagePhoto;
import am.imsdk.model.serverfile.image.IMImagesMgr;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.t.DTNotificationCenter;

import android.content.Context;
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
import imsdk.views.RoundedImageView;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

public final class TeamChatAdapter extends PhotoBaseAdapter {
	
	private IMTeamChatMsgHistory history;
	private String groupId;
	/**
	 * Maps each recycled row view to the sent message it currently observes, so getView can remove
	 * the old message's observer when the view is rebound to another message. Weak keys let
	 * discarded views drop out of the map.
	 */
	private final Map<View, IMTeamMsg> observedMsgs = new WeakHashMap<View, IMTeamMsg>();
	
	public TeamChatAdapter(Context context, EmoticonSpanner emoticonSpanner,ArrayList< Integer> items,boolean editable,boolean selectable,int cornerR,
			OnChatViewTouchListener ontouch, String groupID) {
		super(context,emoticonSpanner,items,editable,selectable,cornerR,ontouch);
		// History is loaded here because getCount, getItem and getView all dereference it.
		this.setGroupId(groupID);
	}

	/**
	 * Called from getView and again from TeamMsgObserver when a sent message's status changes, so
	 * it must fully reset every view it touches.
	 */
	final void bindView(int position, final View convertView, final IMTeamMsg teamMsg) {
		TextView teamTV;
		TextView leftTime;
		TextView leftTeamTV;
		ImageView leftHeadIV;
		ImageView leftMsgReSendIV;
		TextView leftUserAlias;
		TextView leftMsgTV;
		View leftSendMsgProgressBar;
		TextView leftGifMsgSendPVTV;
		View leftContentPLL;
		ImageView leftContentPLLIV;
		ImageView rightHeadIV;
		ImageView rightMsgReSendIV;
		TextView rightUserAlias;
		TextView rightMsgTV;
		View rightSendMsgProgressBar;
		TextView rightGifMsgSendPVTV;
		View rightContentPLL;
		ImageView rightContentPLLIV;
		View leftContainer;
		View rightContainer;
		
		// items holds view ids by fixed index: 0 is the row layout inflated in getView, 1–18 and
		// 20–21 are the views fetched here, and 19 is the unsent-progress view fetched in
		// bindContent.
		leftTime = (TextView) ViewFinder.findCachedView(convertView, items.get(1));
		teamTV = (TextView) ViewFinder.findCachedView(convertView, items.get(2));
		
		leftHeadIV = (ImageView) ViewFinder.findCachedView(convertView, items.get(3));
		leftMsgReSendIV = (ImageView) ViewFinder.findCachedView(convertView, items.get(4));
		leftUserAlias = (TextView) ViewFinder.findCachedView(convertView, items.get(5));
		leftMsgTV = (TextView) ViewFinder.findCachedView(convertView, items.get(6));
		leftSendMsgProgressBar = ViewFinder.findCachedView(convertView, items.get(7));
		leftGifMsgSendPVTV = (TextView) ViewFinder.findCachedView(convertView, items.get(8));
		leftContentPLL = ViewFinder.findCachedView(convertView, items.get(9));
		leftContentPLLIV = (ImageView) ViewFinder.findCachedView(convertView, items.get(10));
		
		rightHeadIV = (ImageView) ViewFinder.findCachedView(convertView, items.get(11));
		rightMsgReSendIV = (ImageView) ViewFinder.findCachedView(convertView, items.get(12));
		rightUserAlias = (TextView) ViewFinder.findCachedView(convertView, items.get(13));
		rightMsgTV = (TextView) ViewFinder.findCachedView(convertView, items.get(14));
		rightSendMsgProgressBar = ViewFinder.findCachedView(convertView, items.get(15));
		rightGifMsgSendPVTV = (TextView) ViewFinder.findCachedView(convertView, items.get(16));
		rightContentPLL = ViewFinder.findCachedView(convertView, items.get(17));
		rightContentPLLIV = (ImageView) ViewFinder.findCachedView(convertView, items.get(18));
		
		leftContainer = ViewFinder.findCachedView(convertView, items.get(20));
		rightContainer = ViewFinder.findCachedView(convertView, items.get(21));
		
		// Both are hidden first because a recycled view may still show them from an earlier
		// message; only the branches below turn them back on.
		teamTV.setVisibility(View.GONE);
		leftTime.setVisibility(View.GONE);
		// System messages hide both sides and show only their text in teamTV, so they never reach
		// bindContent.
		if (teamMsg.mTeamMsgType == IMTeamMsg.TeamMsgType.System) {
			//sys msg
			leftContainer.setVisibility(View.GONE);
			rightContainer.setVisibility(View.GONE);
			
			teamTV.setText(teamMsg.mContent);
			teamTV.setVisibility(View.VISIBLE);
		} else {
			//user msg
			int status = teamMsg.mStatus;
			TextView userAlias;
			if (teamMsg.mIsRecv) {
				// from others
				rightContainer.setVisibility(View.GONE);
				leftContainer.setVisibility(View.VISIBLE);
				bindContent(position, leftMsgTV, leftSendMsgProgressBar, leftContentPLLIV,
						leftGifMsgSendPVTV, leftContentPLL, leftMsgReSendIV, teamMsg, status, convertView);
				userAlias = leftUserAlias;
			} else {
				// from myself
				leftContainer.setVisibility(View.GONE);
				rightContainer.setVisibility(View.VISIBLE);
				bindContent(position, rightMsgTV, rightSendMsgProgressBar, rightContentPLLIV,
						rightGifMsgSendPVTV, rightContentPLL, rightMsgReSendIV, teamMsg, status, convertView);
				userAlias = rightUserAlias;
			}
			
			// editable switches both alias views together, but only the active side's alias gets
			// the sender's custom user ID.
			if (editable) {
				leftUserAlias.setVisibility(View.VISIBLE);
				rightUserAlias.setVisibility(View.VISIBLE);
				userAlias.setText(teamMsg.mFromCustomUserID);
			} else {
				leftUserAlias.setVisibility(View.GONE);
				rightUserAlias.setVisibility(View.GONE);
			}

			// The avatar side follows mIsRecv, like the content side; the avatar file ID and click
			// listener are set only when the view is a RoundedImageView.
			ImageView headIV = teamMsg.mIsRecv ? leftHeadIV : rightHeadIV;
			if (selectable) {
				headIV.setVisibility(View.VISIBLE);	
				if (headIV instanceof RoundedImageView) {
					RoundedImageView head2IV = (RoundedImageView) headIV;
					// The inherited columns value is used as the corner radius.
					head2IV.setCornerRadius(this.columns);
					if (teamMsg.mIsRecv) {
						//from others
						head2IV.setFileID(IMUsersMgr.getInstance().getUserInfo(teamMsg.getFromUID()).getMainPhotoFileID());
					} else {
						//my self
						head2IV.setFileID(IMPrivateMyself.getInstance().getMainPhotoFileID());
					}
					
					bindAvatarClick(head2IV, teamMsg);
				}
			} else {
				headIV.setVisibility(View.GONE);
			}
			
			// showMsgTime is set in getView just before this call. The time shown prefers the
			// server send time and falls back to the client time when the server time is 0.
			if(teamMsg.showMsgTime && teamMsg != null && teamMsg.getGroupChatMessage() != null)
			{
				long time = teamMsg.getGroupChatMessage().getServerSendTime() == 0 
						? teamMsg.getGroupChatMessage().getClientSendTime() : teamMsg.getGroupChatMessage().getServerSendTime();
				leftTime.setVisibility(View.VISIBLE);
				leftTime.setText(DateUtil.formatRelativeTime(time));
			} else {
				leftTime.setVisibility(View.GONE);
			}
		}
	}
	
	private void bindSendStatus(int position, TextView barTV, int reserved, View progressView, ImageView reSendIV, int status, View sendProgressBar)
	{
		if (status == 1) 
		{
			barTV.setVisibility(View.VISIBLE);
			progressView.setVisibility(View.VISIBLE);
			barTV.setText("100" + "%");
		}
		else if (status == -1) 
		{
			barTV.setVisibility(View.GONE);
			progressView.setVisibility(View.GONE);
			reSendIV.setVisibility(View.VISIBLE);
			reSendIV.setTag(position);
			reSendIV.setImageResource(ResourceUtil.getResourceId(context, "drawable", "im_btn_style_resend"));
			sendProgressBar.setVisibility(View.INVISIBLE);
		}
		else if (status == 0) 
		{
			barTV.setVisibility(View.GONE);
			progressView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Fills one side of a row for a non-system message. It first clears everything a recycled row
	 * may carry, then applies the send status, then branches on the message type.
	 */
	private void bindContent(final int position, TextView textView, final View processView, ImageView gifMsgIV, 
			TextView gifMsgProgress, View audioPlayLL, ImageView reSendTB, final IMTeamMsg teamMsg, int status, View convertView)
	{
		String content = teamMsg.mContent;
		
		// Without this reset, a text row reusing an audio row's view would keep the audio click
		// listener and tag.
		textView.setOnTouchListener(null);
		textView.setTag(null);
		textView.setVisibility(View.GONE);
		textView.setOnClickListener(null);
		processView.setVisibility(View.GONE);
		gifMsgIV.setTag(null);
		reSendTB.setTag(null);
		reSendTB.setVisibility(View.INVISIBLE);
		reSendTB.setOnClickListener(null);
		
		View unsendProgress = ViewFinder.findCachedView(convertView, items.get(19));
		unsendProgress.setVisibility(View.INVISIBLE);
		
		// status -1 shows the resend button, status 1 marks a finished message
		if (status == -1) 
		{
			reSendTB.setVisibility(View.VISIBLE);
			reSendTB.setTag(position);
			reSendTB.setImageResource(ResourceUtil.getResourceId(context, "drawable", "im_btn_style_resend"));
			unsendProgress.setVisibility(View.INVISIBLE);
		}
		else if (status == 1) 
		{
			if(!teamMsg.mIsRecv)
			{
				unsendProgress.setVisibility(View.VISIBLE);
			}			
		}
		
		// Background views are looked up by resource name at run time, on the side that matches
		// mIsRecv.
		View messageBackground;
		View messageBackgroundIV;
		if (teamMsg.mIsRecv) {
			messageBackground = ViewFinder.findCachedView(convertView, ResourceUtil.getResourceId(context, "id", "left_content_p"));
			messageBackgroundIV = ViewFinder.findCachedView(convertView, ResourceUtil.getResourceId(context, "id", "chatting_item_left_audio"));
		} else {
			messageBackground = ViewFinder.findCachedView(convertView, ResourceUtil.getResourceId(context, "id", "right_content_p"));
			messageBackgroundIV = ViewFinder.findCachedView(convertView, ResourceUtil.getResourceId(context, "id", "chatting_item_right_audio"));
		}
		
		// Only the Audio case sets a new listener, so every other type ends up with none.
		messageBackground.setOnClickListener(null);
		messageBackgroundIV.setVisibility(View.GONE);
		
		switch (teamMsg.mTeamMsgType) {
		case Photo:
			
			IMImagePhoto photo = IMImagesMgr.getInstance().getPhoto(teamMsg.getFileID());
			processView.setVisibility(View.VISIBLE);
			// While the bitmap is not loaded, the image view gets the maxWidth by maxHeight box
			// with a default drawable.
			if(photo.getBitmap() == null)
			{
				
				// Records the row position in the inherited cache under the message ID.
				cache.put(teamMsg.mMsgID, position);

				RelativeLayout.LayoutParams pl = (RelativeLayout.LayoutParams) gifMsgIV.getLayoutParams();
				pl.width = maxWidth;
				pl.height = maxHeight;
				gifMsgIV.setLayoutParams(pl);
				gifMsgIV.setImageResource(ResourceUtil.getResourceId(context, "drawable", "im_imsdk_default"));
				 
			}
			else 
			{
				RelativeLayout.LayoutParams pl = (RelativeLayout.LayoutParams) gifMsgIV.getLayoutParams();
				int pw = photo.getWidth();
				int ph = photo.getHeight();

				// If computeScale returned 0.5 for a 400×300 photo, the view and thumbnail would
				// be 200×150; the int casts truncate fractional pixels.
				float scale = computeScale(pw, ph);
			
				int tw = (int) (pw * scale);
				int th = (int) (ph * scale);
				pl.width = tw;
				pl.height = th;
				gifMsgIV.setLayoutParams(pl);
				
				gifMsgIV.setImageBitmap(IMImagesMgr.getInstance().getThumbnail(teamMsg.getFileID(), tw, th).getBitmap());
			
				// Status handling here repeats the resend logic above for loaded photos and also
				// drives the photo's progress text and overlay.
				if (status == 1) 					
				{
					gifMsgProgress.setVisibility(View.VISIBLE);
					audioPlayLL.setVisibility(View.VISIBLE);
					gifMsgProgress.setText("100" + "%");
				}
				else if (status == -1) 
				{
					gifMsgProgress.setVisibility(View.GONE);
					audioPlayLL.setVisibility(View.GONE);
					reSendTB.setVisibility(View.VISIBLE);
					reSendTB.setTag(position);
					reSendTB.setImageResource(ResourceUtil.getResourceId(context, "drawable", "im_btn_style_resend"));
					unsendProgress.setVisibility(View.INVISIBLE);
				}
				else if (status == 0) 
				{
					gifMsgProgress.setVisibility(View.GONE);
					audioPlayLL.setVisibility(View.GONE);
				}		
			}
			
			break;
			
		case Audio:
			// Shows the duration with a trailing double quote, for example 12 becomes 12".
			long audioDur = teamMsg.getAudioDuration();
			textView.setVisibility(View.VISIBLE);
			textView.setText("");
			textView.setText(audioDur + "\"");
			messageBackgroundIV.setVisibility(View.VISIBLE);
			// The audio icon's background must be an AnimationDrawable, or this cast throws.
			AnimationDrawable animation = (AnimationDrawable) messageBackgroundIV.getBackground();
			// Recycled rows share drawables, so the animation is started only on the selected row
			// and stopped and rewound on every other row.
			if(-1 != this.selectedIndex && (position == selectedIndex))
			{
				animation.start();
			} 
			else 
			{
				if (animation.isRunning())
				{
					animation.stop();
					animation.selectDrawable(0);
				} 
			}
			// A new listener is created on each bind so it captures this row's current position,
			// drawable and message; both the bubble and the duration text react to clicks.
			TeamAudioClickListener listener = new TeamAudioClickListener(this, position, animation, teamMsg);
			messageBackground.setOnClickListener(listener);
			textView.setOnClickListener(listener);
			
			break;
			
		case Normal:
			if(content != null)
			{
				imageLoader.setAnimatedText(textView, content, handler);
				textView.setVisibility(View.VISIBLE);
				// Clears compound drawables that a previous use of this view may have set.
				textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				textView.setOnTouchListener(touchListener);
			}
			else 
			{
				textView.setText("");
				textView.setVisibility(View.VISIBLE);
				
			}
			
			break;
			
		// Any type without a case here is only logged, and the row stays in the cleared state set
		// above.
		default:
			Log.e("im", "teamMsg.mTeamMsgType=" + teamMsg.mTeamMsgType);
			break;
		}
	}
	
	/**
	 * The listener keeps the adapter rather than headPhotoClickListener itself, so a listener set
	 * after binding is still used.
	 */
	private void bindAvatarClick(RoundedImageView headIV, final IMTeamMsg teamMsg) {
		headIV.setOnClickListener(new TeamMsgClickListener(this, teamMsg));
	}
	
	public final void setGroupId(final String gid) {
		this.groupId = gid;
		this.history = IMTeamMsgHistoriesMgr.getInstance().getTeamChatMsgHistoryByGroupID(groupId);
	}

	/**
	 * Reads the live count from history, so the list follows the history without a copy.
	 */
	@Override
	public final int getCount() {
		return this.history.getCount();
	}

	@Override
	public final Object getItem(int position) {
		// Positions run in reverse history order: with 5 messages, position 0 is index 4 and
		// position 4 is index 0.
		return this.history.getTeamMsg(history.getCount() - 1 - position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View convertView2;
		// Inflates the row layout from items.get(0) with no parent when there is no view to reuse.
		if (convertView == null) {
			 convertView2 = inflater.inflate(this.items.get(0), null);
		} else {
			 convertView2 = convertView;
		}
		if (null == convertView2) {
			Log.e("im", "convertView == null");
			return null;
		}
	
		IMTeamMsg teamMsg = history.getTeamMsg(history.getCount() - 1 - position);
		IMTeamMsg previousTeamMsg = null; //previousTeamMsg是teamMsg的前一条消息
		// The condition is true exactly when position > 0. The previous message is then the one
		// shown at position - 1, which is history index count - position.
		if(history.getCount() - position < history.getCount()){
			previousTeamMsg =history.getTeamMsg(history.getCount() - position);
		}
		if (previousTeamMsg != null) {
			/** 
			 * 显示消息的时间时，如果跟前面一条消息发送的时间太接近，就可以
			 * 不显示，这里设置的差值为两分钟。客户可以根据自己的情况自定义。
			 */
			if(teamMsg !=null && teamMsg.getGroupChatMessage() !=null && previousTeamMsg.getGroupChatMessage() !=null){
				long previousSendTime = previousTeamMsg.getGroupChatMessage().getServerSendTime() == 0 
						? previousTeamMsg.getGroupChatMessage().getClientSendTime() : previousTeamMsg.getGroupChatMessage().getServerSendTime();
				long sendTime = teamMsg.getGroupChatMessage().getServerSendTime() == 0 
						? teamMsg.getGroupChatMessage().getClientSendTime() :teamMsg.getGroupChatMessage().getServerSendTime();
				// If either time is 0 the stamp is hidden. If either group chat message is null,
				// the flag keeps its previous value.
				if(previousSendTime !=0 && sendTime !=0){
					teamMsg.showMsgTime = sendTime > previousSendTime + 2*60 ? true:false;
				}else{
					teamMsg.showMsgTime = false;
				}				
			}
		}else{
			// Position 0 has no earlier row, so it always shows its time.
			teamMsg.showMsgTime = true;
		}
		
		// The view is detached from whatever message it observed before. That message's observers
		// are removed unless the view is being rebound to the same message.
		IMTeamMsg lastMsg = observedMsgs.remove(convertView2);
		if (lastMsg != null && lastMsg != teamMsg) {
			DTNotificationCenter.getInstance().removeObservers(lastMsg.getSendStatusChangedNotificationKey());
		}
		// Only sent messages are observed. Observers under the key are cleared before one is
		// added, so rebinding never stacks a second TeamMsgObserver.
		if (!teamMsg.mIsRecv) {
			DTNotificationCenter.getInstance().removeObservers(teamMsg.getSendStatusChangedNotificationKey());
			DTNotificationCenter.getInstance().addObserver(teamMsg.getSendStatusChangedNotificationKey(),
					new TeamMsgObserver(this, position, convertView2, teamMsg));
			observedMsgs.put(convertView2, teamMsg);
		}
		
		// Observer registration comes before binding, so a status change after this point rebinds
		// the row with the same position and message.
		bindView(position, convertView2, teamMsg); 
		return convertView2;
	}

	
}
