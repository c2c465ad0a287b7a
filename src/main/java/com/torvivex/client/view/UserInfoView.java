/*
 * Shows a user's profile: it binds the views of an already inflated profile layout, asks
 * UserInfoService for one uid's data, and fills the views from the handler's reply. The handler is
 * the only path from the service back to the view, and its message codes choose between the
 * loading view, error toasts and setData. The chat button uses the name and uid stored by setData,
 * so it needs a finished load. It either logs the current user into the IM SDK or opens the chat
 * activity. Every login detour uses request code 322, which onViewResult answers by reloading.
 */
package com.torvivex.client.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity.IM_ChatActivity;
import com.torvivex.client.activity.R;
import com.torvivex.client.bean.ExtcreditsBean;
import com.torvivex.client.bean.LoginData;
import com.torvivex.client.bean.UserBean;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.image.display.BitmapDisplayer;
import com.torvivex.client.image.display.FadeInBitmapDisplayer;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.listener.SimpleImageLoadingListener;
import com.torvivex.client.service.LoginService;
import com.torvivex.client.service.UserInfoService;
import com.torvivex.client.util.BitmapUtil;
import com.torvivex.client.util.SharedPreUtil;

import imsdk.data.IMMyself;

import java.util.List;

public class UserInfoView extends BaseView
{
	/**
	 * Created anew on each setView call.
	 */
	private UserInfoService serviceInstance;
	
	private ImageView user_pic;
	private TextView user_name;
	private TextView gf;
	private TextView subject;
	private TextView user_group;
	private TextView register_time;
	private TextView online_time;
	private TextView last_time;
	private TextView lately_issue;
	private TextView credits;
	private LinearLayout layout_4;
	private Button user_chat;
	
	/**
	 * Chat peer for the chat button, filled by setData; null until data has loaded.
	 */
	private String chatName;
	private String chatUid;
	
	private String uid; // 用户id

	/**
	 * Standalone use: makes the profile layout the activity's content and binds views from its
	 * whole window.
	 */
	public void initView(Context c, String uid) {
		super.initView(c);
		mActivity.setContentView(R.layout.user_info);
		initView(c, uid, mActivity.getWindow().getDecorView());
	}

	/**
	 * parent 是已填入 user_info 的视图（主界面"我"页的页面，或 Activity 的整个窗口），
	 * 视图都在 parent 里查找：在主界面里用 mActivity.findViewById 会找到别的页面的同名视图。
	 */
	public void initView(Context c, String uid, View parent) {
		// uid is only stored here; nothing is fetched until setView is called.
		super.initView(c);
		this.uid = uid;
		title = (TextView) parent.findViewById(R.id.title_text);
		leftBtn = (ImageView)parent.findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		
		user_pic = (ImageView)parent.findViewById(R.id.user_pic);
		user_name = (TextView)parent.findViewById(R.id.user_name);
		gf = (TextView)parent.findViewById(R.id.gf);
		subject = (TextView)parent.findViewById(R.id.subject);
		user_group = (TextView)parent.findViewById(R.id.user_group);
		register_time = (TextView)parent.findViewById(R.id.register_time);
		online_time = (TextView)parent.findViewById(R.id.online_time);
		last_time = (TextView)parent.findViewById(R.id.last_time);
		lately_issue = (TextView)parent.findViewById(R.id.lately_issue);
		layout_4 = (LinearLayout)parent.findViewById(R.id.layout_4);
		credits = (TextView)parent.findViewById(R.id.credits);
		
		leftBtn.setOnClickListener(this);
		load_layout = (LinearLayout) parent.findViewById(R.id.load_layout);
		load_pb = (ProgressBar)parent.findViewById(R.id.load_pb);
		load_tv = (TextView)parent.findViewById(R.id.load_tv);
		load_layout.setOnClickListener(this);
		login_hint = (TextView) parent.findViewById(R.id.login_hint);
		
		login_hint.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		login_hint.setOnClickListener(this);
		login_hint.setVisibility(View.GONE);
		title.setText(R.string.user_info);
		titleBar = parent.findViewById(R.id.title_bar);
		
		// A rounded default avatar is shown until setData supplies the real picture.
		Bitmap defaultIcon = ((BitmapDrawable)mContext.getResources().getDrawable(R.drawable.default_user_icon)).getBitmap();
		Bitmap header = BitmapUtil.getRoundedCornerBitmap(mContext, defaultIcon,180);
		user_pic.setImageBitmap(header);
		
		switchTheme();

		user_chat = (Button) parent.findViewById(R.id.user_chat);
		user_chat.setOnClickListener(this);
	}

	public void setView() {
		serviceInstance = new UserInfoService();
		serviceInstance.getData(handler, mContext, uid);
	}
	
	/**
	 * Message codes from the service: 1 shows the loading view and 2 the error view. 4 carries a
	 * UserBean to display, 5 and 6 show fixed toasts, and 7 carries a String shown as a toast. Any
	 * other code is ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1: {
				showLoadingView();
				break;
			}
			case 2: {
				loadingErrorView();
				break;
			}
			case 4: {
				dismissLoadingView();
				UserBean userData = (UserBean) msg.obj;
				setData(userData);
				break;
			}
			case 6: {
				dismissLoadingView();
				showToastShort(R.string.get_user_info_error);
				break;
			}
			case 5: {
				dismissLoadingView();
				showToastShort(R.string.no_net_and_check);
				break;
			}				
			case 7: {
				dismissLoadingView();
				String errorMsg = (String) msg.obj;
				showToastShort(errorMsg);
				break;
			}
				
			}
		}
	};
	
	public void setData(UserBean userData) {
		
		final BitmapDisplayer displayer = new FadeInBitmapDisplayer(500);
		AsyncImageLoader asyncLoader = AsyncImageLoader.getInstance();
		asyncLoader.initImageLoader(mContext);
		
		// A non-null return is shown at once, and otherwise the default icon is shown. In both
		// cases the listener's callback rounds the loaded picture and fades it in when it arrives.
		Bitmap headPicBitmap = asyncLoader.imageLoader(userData,userData.getAvtUrl(), TorvivexBitmapFactory.CompressType.TYPE_0,  null, 0, 0, 0, false, new SimpleImageLoadingListener(){
			
			@Override
			public void onLoadingComplete(Object tag, String imageUri,Bitmap loadedImage) {
				Bitmap header = BitmapUtil.getRoundedCornerBitmap(mContext, loadedImage,180);
				displayer.display(header, user_pic);
			}
		});
		Bitmap header;
		if (headPicBitmap != null) {
			header = BitmapUtil.getRoundedCornerBitmap(mContext, headPicBitmap,180);
		}else {
			Bitmap defaultIcon = ((BitmapDrawable)mContext.getResources().getDrawable(R.drawable.default_user_icon)).getBitmap();
			header = BitmapUtil.getRoundedCornerBitmap(mContext, defaultIcon,180);
		}
		displayer.display(header, user_pic);
		
		// Kept for gotoChatRoom, so the chat button targets the most recently loaded user.
		this.chatName = userData.getUserName();
		this.chatUid = userData.getuId();
		
		user_name.setText(userData.getUserName());
		gf.setText(userData.getFriends()); // 好友
		subject.setText(userData.getThreads()); // 帖子数
		user_group.setText(userData.getGrouptitle()); // 用户头衔
		register_time.setText(userData.getRegDate()); // 注册时间
		online_time.setText(userData.getOlTime()); // 在线时间
		last_time.setText(userData.getLastVisit()); // 上次访问时间
		lately_issue.setText(userData.getLastPost()); // 最后发表
		credits.setText(userData.getCredits());

		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Each call clears layout_4 and then adds the rows again. The list must not be null.
		layout_4.removeAllViews();
		List<ExtcreditsBean> extcredtis = userData.getExtcreditsBeans();  // 扩展信息
		for(int i = 0;i < extcredtis.size();i++)
		{
			ExtcreditsBean extcredit = extcredtis.get(i);
			View view =inflater.inflate(R.layout.extcredits_item_layout, null);
			TextView t_key = (TextView)view.findViewById(R.id.extcredits_item_key);
			TextView t_value = (TextView)view.findViewById(R.id.extcredits_item_value);
			t_key.setText(extcredit.getTitle());
			t_value.setText(extcredit.getValue());
			layout_4.addView(view);
		}				
	}
	
	public void onViewResult(int requestCode, int resultCode, Intent data)
	{
		// 322 is the request code this class passes to goLogin; a successful login hides the hint
		// and reloads the profile.
		if (resultCode == Activity.RESULT_OK && requestCode == 322) {
			login_hint.setVisibility(View.GONE);
			setView();
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.load_layout:
			setView();
			break;
		case R.id.login_hint:
			goLogin(322);
			break;
		case R.id.user_chat:
			gotoChatRoom(mContext,chatName,chatUid);
			break;
		default:
			break;
		}
	}
	
	private void gotoChatRoom(Context context,String chatName,String chatUid)
	{
		String myName ,myUid,pkName,IM_myName,mCustomUserID;
		
		// With no stored token the user is not logged in to the app, so they are sent to log in
		// first.
		String token = SharedPreUtil.getToken(context);
		
		if(token == null || "".equals(token))
		{
			goLogin(322);
			return;
		}
		
		LoginData loginData =SharedPreUtil.getLoginInfo(context);
		myName = loginData.getUsername();
		myUid = loginData.getUid();

		// IM 用户 id 只取包名的后 16 位
		pkName = context.getPackageName();
		// A 30-character package name keeps only its last 16 characters, and shorter names stay
		// whole. The peer's IM id below is built with the same suffix.
		int length = pkName.length();
		if (length > 16) {
			pkName = pkName.substring(length - 16);
		}

		IM_myName = myUid + "_" + pkName;
		
		Context c = mContext.getApplicationContext(); 

		// The SDK is set up again only when its current user ID is missing or belongs to another
		// account, so a session for the same user is left as is.
		if(IMMyself.getCustomUserID() == null || IMMyself.getCustomUserID().equals("") || !IMMyself.getCustomUserID().equals(IM_myName))
		{
			IMMyself.init(c,"YOUR_IM_APP_KEY", null);

			IMMyself.setCustomUserID(IM_myName);
			IMMyself.setPassword("YOUR_IM_PASSWORD");
		}
		
		IMMyself.LoginStatus state = IMMyself.getLoginStatus();

		// If already logged in to IM, the chat opens with the peer's IM id, chatUid plus "_" plus
		// the suffix. Otherwise both parties' details go to LoginService.iM_login. In both
		// branches an empty app user name sends the user to log in instead.
		if(state == IMMyself.LoginStatus.Logined)
		{
			if(myName != null && !myName.equals(""))
			{
				Intent intent = new Intent(context, IM_ChatActivity.class);
				intent.putExtra("mCustomUserName", chatName);
				mCustomUserID = chatUid + "_" + pkName;
				intent.putExtra("mCustomUserID", mCustomUserID);

				context.startActivity(intent);
			}
			else
			{
				goLogin(322);
			}
		}
		else
		{
			if(myName != null && !myName.equals(""))
			{					
				LoginService loginService = new LoginService(context);
				loginService.iM_login(myName, myUid ,chatName,chatUid);
			}
			else
			{
				goLogin(322);
			}
		}				
	}
	
	
}
