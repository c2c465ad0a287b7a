/*
 * Shows and drives a one-to-one chat screen with a single partner ID on top of ChatView.
 * setCustomUserID validates the ID, loads that partner's message history, then builds or retargets
 * the ChatHistoryAdapter. It also sets the title and registers a new-message observer and a
 * bitmap-receive listener. The constructors that take no ID leave mCustomUserID empty and the
 * history null until it is called, yet the send, recording and GIF paths all read those two
 * fields. The handler sends messages back to processHandlerMessage on the main looper through weak
 * references.
 */
package imsdk.views;

import am.imsdk.model.IMAppSettings;
import am.imsdk.model.IMAudioSender;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.model.im.IMUserChatMsgHistory;
import am.imsdk.model.im.IMUserMsgHistoriesMgr;
import am.imsdk.t.DTNotificationCenter;
import am.imsdk.t.DTTool;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import imsdk.adapter.ChatHistoryAdapter;
import imsdk.chatview.ChatView;
import imsdk.data.IMMyself;
import imsdk.data.nickname.IMSDKNickname;
import imsdk.util.ResourceUtil;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;

/***************************************************************************************
 * This is used to chat with other users.
 * @customUserID is the userID of the chatted user
 */
public class IMChatView extends ChatView{
	
	/**
	 * Created once by getHandler and reused for every later call.
	 */
	private Handler mHandler;
	
	/**
	 * History of the current partner, indexed newest first; replaced on each successful
	 * setCustomUserID and null when the manager has none.
	 */
	IMUserChatMsgHistory mUserChatMsgHistory;
	/**
	 * Starts empty, so a view built from XML has no partner until setCustomUserID runs.
	 */
	String mCustomUserID="";
	
	/**
	 * Handed to the adapter so a click on a head photo reports that row's user ID.
	 */
	public interface OnHeadPhotoClickListener{
		public void onClick(View v, String customUserID);
	}
		
	/**
	 * Method that is used to create java instance. 
	 * Developer only needs to specify the userID of the chatted user
	 * @param activity
	 * @param customUserID
	 */
	public IMChatView(Activity activity, String customUserID){
		super(activity);
		// Runs after super because setCustomUserID uses mListView, mIDs and the activity reference
		// from ChatView; an illegal ID throws here.
		this.setCustomUserID(customUserID);
	}
	
	public IMChatView(Context context, AttributeSet attributeSet){
		// Delegates with style 0 and sets no partner ID.
		this(context,attributeSet,0);
	}
	
	/**
	 * Method that is used by Android to create java instance.
	 * @param context
	 * @param attributeSet
	 * @param style
	 */
	public IMChatView(Context context, AttributeSet attributeSet, int style){
		super(context,attributeSet,style);
	}	
		
	// -----------------------------------------------------------------------------------------------------------
	/**
	 * Method that is used to obtain Handler. 
	 * Derived class can overwrite this to return derived class's handler
	 * @return
	 */
	@Override
	public Handler getHandler(){
		// Double-checked creation so only one handler is built; the activity must still be alive
		// here or getMainLooper() fails.
		if(mHandler==null){
			synchronized(this){
				if(mHandler==null){
					mHandler=new IMChatViewHandler(this, mActivityReference.get(), mActivityReference.get().getMainLooper());				
				}
			}		
		}
		return mHandler;
	}
	
	// -----------------------------------------------------------------------------------------------------------	
	@Override
	protected void onSendBitmap(Bitmap bitmap) {
		// Sends the picture to the current partner, passing 30 as given; success and progress are
		// ignored.
		IMMyself.sendBitmap(bitmap, mCustomUserID, 30,
							new IMMyself.OnActionProgressListener() {

								@Override
								public void onSuccess() {
								}

								@Override
								public void onProgress(double progress) {
								}

								@Override
								public void onFailure(String errorCodeString) {
									// Only the error code "102" gives user feedback, a long toast;
									// any other failure, null included, is silent.
									if (errorCodeString != null
											&& errorCodeString.equals("102")) {
										Toast.makeText(mActivityReference.get(), "对方还没有安装最近版本，暂不能收到消息", Toast.LENGTH_LONG).show();
									}
								}});	
	}
	// -----------------------------------------------------------------------------------------------------------
	@Override
	protected boolean onSendText(String text) {
		// The "#CustomerService" partner needs two checks first: app info must be initialized, and
		// the customer service UID in the app settings must be nonzero.
		if(mCustomUserID.equals("#CustomerService")){
			if(IMPrivateMyself.getInstance().getAppInfoInitedInFact()==false){
				Toast.makeText(mActivityReference.get(), "正在初始化", Toast.LENGTH_SHORT).show();
				// Posts a "heartbeat" notification and refuses this send with false.
				DTNotificationCenter.getInstance().postNotification("heartbeat");
				return false;
			}
			
			if(IMAppSettings.getInstance().mCustomerServiceUID==0){
				Toast.makeText(mActivityReference.get(), "当前app未开通客服功能", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		
		// Throttles sends to one per second; a zero timestamp means nothing was sent yet, so the
		// first send passes. E.g. last send at 5000 ms and now 5600 ms gives a gap of 600 < 1000,
		// so the text is refused.
		if(IMMyself.getLastSendTextTimeMillis()!=0 && System.currentTimeMillis()-IMMyself.getLastSendTextTimeMillis()<1000){
			return false;
		}
		
		// Passes 10 as given; true is returned as soon as the send starts, before onSuccess or
		// onFailure fire.
		IMMyself.sendText(text,
				mCustomUserID,
				10,
				new IMMyself.OnActionListener(){

					@Override
					public void onSuccess() {			
					}

					@Override
					public void onFailure(String errorCodeString) {
						// Code "102" shows a long toast; other codes, and a null code, are only
						// logged.
						if(errorCodeString!=null && errorCodeString.equals("102")){
							Toast.makeText(mActivityReference.get(), "对方还没有安装最近版本，暂不能收到消息", Toast.LENGTH_LONG).show();
						}
						else{
							Log.e("im","error");
						}
					}					
				}				
		);
		return true;
	}
	// -----------------------------------------------------------------------------------------------------------
	@Override
	protected boolean onStartRecording() {
		// Starts recording addressed to the current partner and returns IMAudioSender's result
		// unchanged.
		return IMAudioSender.getInstance().startRecordingToUser(mCustomUserID);
	}
	// -----------------------------------------------------------------------------------------------------------
	@Override
	protected void onUpdateScreenGif(int firstVisibleItem, int lastVisibleItem){
		// Walks the visible rows including both ends; a missing message ends the loop, while a row
		// with no view only skips.
		for(int i=firstVisibleItem;i<=lastVisibleItem;++i){
			// History is stored newest first while list rows are indexed newest-last, so row i
			// maps to history index count-1-i; e.g. with 10 messages, row 0 reads message 9.
			IMUserMsg msg=mUserChatMsgHistory.getUserMsg(mUserChatMsgHistory.getCount()-1-i);
			if(msg==null){
				Log.e("im","userMsg == null");
				break;
			}
			
			if(!(msg instanceof IMUserMsg)){
				Log.e("im","!(userMsg instanceof IMUserMsg)");
				break;
			}
			
			IMUserMsg userMsg=(IMUserMsg)msg;
		
			if(userMsg.mUserMsgType==IMUserMsg.UserMsgType.Normal){
				// Only normal text holding both a "{" and a "}" is redrawn as animated emoticons;
				// the order of the braces is not checked.
				if(userMsg.mContent.indexOf("}")!=-1 &&userMsg.mContent.indexOf("{")!=-1){
					View view=getViewByPosition(i,mListView);	
					if(view==null)continue;
					
					TextView textView=null;
					// Sent and received messages use different text view IDs from mIDs.
					if(userMsg.mIsRecv==false){
						textView=(TextView)view.findViewById(mIDs.get(14));
					}
					else{
						textView=(TextView)view.findViewById(mIDs.get(6));
					}
					mGifEmotionUtils.setAnimatedText(textView, userMsg.mContent, mHandler);
				}
			}	
		}	
	}	

	// -----------------------------------------------------------------------------------------------------------
	@Override
	public void processHandlerMessage(Message msg){
		// Only what=5 is handled, showing msg.obj as a string through showNormalMsg; other codes
		// are ignored.
		switch(msg.what){
		case 5:
			this.showNormalMsg((String)msg.obj);
			break;		
		}
	}
	// -----------------------------------------------------------------------------------------------------------
	public void setCustomUserID(String customUserID){
		// An illegal ID throws a RuntimeException carrying IMParamJudge's last error, before any
		// field is changed.
		if(!IMParamJudge.isCustomUserIDLegal(customUserID)){
			Log.e("im","!IMParamJudge.isCustomUserIDLegal(customUserID) , customUserID="+customUserID);
			throw new RuntimeException(IMParamJudge.getLastError());
		}
		
		mCustomUserID=customUserID;
		
		// With no history the method returns early, after mCustomUserID has already changed, so no
		// adapter, title, observer or bitmap listener is set for this ID.
		mUserChatMsgHistory=IMUserMsgHistoriesMgr.getInstance().getUserChatMsgHistory(mCustomUserID);
		if(mUserChatMsgHistory==null){
			Log.e("im","mUserChatMsgHistory == null");
			return;
		}

		// The adapter is built once; later calls only retarget it, and only the first build
		// scrolls to the last row.
		if(mAdapter == null) {					
			mAdapter=new ChatHistoryAdapter(this,
											mActivityReference.get(),
											this.mGifEmotionUtils,
											this.mIDs,
											this.mUserNameVisible,
											this.mUserMainPhotoVisible,
											this.mUserMainPhotoCornerRadius,
											this.mOnChatViewTouchListener,
											this.mCustomUserID);
			mListView.setAdapter(mAdapter);
			mListView.setSelection(mAdapter.getCount() - 1);
		}
		else{
			((ChatHistoryAdapter)mAdapter).setCustomUserID(mCustomUserID);
		}
		
		// The title shows the nickname when IMSDKNickname has one, else the ID cut to 19
		// characters; e.g. a 25-character ID shows characters 0 to 18.
		if(mTitleBarVisible && this.mTitleTextView!=null && mCustomUserID!=null){
			String nickname=mCustomUserID;
			if(mCustomUserID.length()>19){
				nickname=mCustomUserID.substring(0, 19);
			}
			if(IMSDKNickname.get(mCustomUserID)!=null){
				this.mTitleTextView.setText(IMSDKNickname.get(mCustomUserID));
			}
			else{
				this.mTitleTextView.setText(nickname);
			}		
		}
				
		// The observer of an earlier call is replaced; on every new message the list refreshes and
		// jumps to the last row.
		removeObservers();
		addObserver(mUserChatMsgHistory.getNewMsgNotificationKey(),
																										 new Observer(){

																													@Override
																													public void update(Observable o, Object data) {
																														if(mAdapter==null){
																															Log.e("im","mAdapter == null");
																															return;
																														}	
																														
																														mAdapter.notifyDataSetChanged();
																														mListView.setSelection(mAdapter.getCount() - 1);
																													}
																			
																		 });
		
		// Registered anew on each setCustomUserID call that finds a history.
		IMMyself.setOnReceiveBitmapListener(new IMMyself.OnReceiveBitmapListener(){

			@Override
			public void onReceiveBitmap(Bitmap bitmap, String mid, String customUserID, long timestamp) {
				if(mAdapter!=null){
					// The adapter cache maps the decoded message ID to a list row; with no entry
					// nothing is drawn. Row i maps to history index count-1-i, as in
					// onUpdateScreenGif.
					Integer i=(Integer)mAdapter.cache.get(DTTool.getUnsecretIntValue(mid));
					if(i==null)return;
					IMUserMsg userMsg=mUserChatMsgHistory.getUserMsg(mUserChatMsgHistory.getCount()-1-i.intValue());										
					View view=getViewByPosition(i.intValue(), mListView);
					// For photo messages, hides the progress text and mask and sizes the image
					// view to the bitmap's pixel width and height before showing it.
					if(userMsg.mUserMsgType!=null && userMsg.mUserMsgType.equals(IMUserMsg.UserMsgType.Photo)){
						RelativeLayout.LayoutParams params;
						TextView textView=(TextView)view.findViewById(mIDs.get(8));
						View maskView=view.findViewById(mIDs.get(9));	
						maskView.setVisibility(View.GONE);
						textView.setVisibility(View.GONE);	
						ImageView imageView=(ImageView)view.findViewById(mIDs.get(10));
						params = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
						params.height=bitmap.getHeight();
						params.width=bitmap.getWidth();									
						imageView.setLayoutParams(params);
						imageView.setImageBitmap(bitmap);
					}
				}			
			}

			@Override
			public void onReceiveBitmapMessage(String mid, String customUserID, long timestamp) {	
			}

			@Override
			public void onReceiveBitmapProgress(double progress, String mid, String customUserID, long timestamp) {
				// Progress applies only to the current partner; the row is found as in
				// onReceiveBitmap, but the view IDs are looked up by resource name, not from mIDs.
				if((mCustomUserID!=null && mCustomUserID.equals(customUserID)) && mAdapter!=null){
					Integer i=(Integer)mAdapter.cache.get(DTTool.getUnsecretIntValue(mid));
					if(i==null)return;
					IMUserMsg userMsg=mUserChatMsgHistory.getUserMsg(mUserChatMsgHistory.getCount()-1-i.intValue());										
					View view=getViewByPosition(i.intValue(), mListView);	
					if(userMsg.mUserMsgType!=null && userMsg.mUserMsgType.equals(IMUserMsg.UserMsgType.Photo)){
						TextView textView=(TextView)view.findViewById(ResourceUtil.getResourceId(mActivityReference.get(), "id", "content_right_image_progress"));
						View maskView=view.findViewById(ResourceUtil.getResourceId(mActivityReference.get(), "id", "content_right_image_mask"));	
						maskView.setVisibility(View.VISIBLE);
						textView.setVisibility(View.VISIBLE);
						// Progress is cut to a whole percent, e.g. 42.7 shows "42%".
						textView.setText((int)progress+"%");
					}	
				}	
			}			
	    	
	    });
		
	}
	// -----------------------------------------------------------------------------------------------------------
	public void setOnHeadPhotoClickListener(final OnHeadPhotoClickListener listener){
		// Has no effect until setCustomUserID has created the adapter.
		if(mAdapter!=null){
			mAdapter.setHeadPhotoClickListener(listener);
		}
	}
	
	@Override
	public void setTitleBarVisible(boolean visible){
		super.setTitleBarVisible(visible);
		
		if(mTitleBarVisible && this.mTitleTextView!=null && mCustomUserID!=null){
			String nickname=mCustomUserID;
			if(mCustomUserID.length()>19){
				nickname=mCustomUserID.substring(0, 19);
			}
			if(IMSDKNickname.get(mCustomUserID)!=null){
				this.mTitleTextView.setText(IMSDKNickname.get(mCustomUserID));
			}
			else{
				this.mTitleTextView.setText(nickname);
			}		
		}
	}
	// -----------------------------------------------------------------------------------------------------------	
	// Inner class 
	// -----------------------------------------------------------------------------------------------------------	
	static class IMChatViewHandler extends Handler{
	    /**
	     * Weak references let the view and activity be collected while messages are still queued.
	     */
	    private final WeakReference mChatViewReference;
	    private final WeakReference mActivityReference;
	    
	    public IMChatViewHandler(IMChatView chatView, Activity activity, Looper mainLooper){
		    super(mainLooper);
			mChatViewReference=new WeakReference(chatView);	    	
			mActivityReference=new WeakReference(activity);
		}
		
	    public void handleMessage(Message msg) {
	    	// Drops the message once either the activity or the view is gone.
	    	if(mActivityReference.get()==null || mChatViewReference.get()==null ){
	    		return;
	    	}
	    	
	    	((IMChatView)mChatViewReference.get()).processHandlerMessage(msg);
	    }	
	}
}
