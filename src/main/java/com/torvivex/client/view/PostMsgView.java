/*
 * Drives the new-post form: it collects the title and body text, a board picked from a popup list,
 * pictures through AddMultiPicView and an optional address, and hands them to PostMsgService.
 * initView must run first, since it looks up the views and, when the stored location setting is
 * "yes", starts a location request whose listener fills the address field. setForumInfo presets
 * the board and starts loading the board list, and the list handler stores the board's theme types
 * in postdatainfo, which sendData passes on. mSendPostHandler turns the send outcome codes into
 * toasts, resets the sending state and, on success, finishes the activity or opens the new thread.
 * Login and location results come back through onViewResult.
 */
package com.torvivex.client.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.torvivex.client.activity.LocationActivity;
import com.torvivex.client.activity.LoginActivity;
import com.torvivex.client.activity.R;
import com.torvivex.client.activity.ThreadDetailActivity;
import com.torvivex.client.bean.HomeChildren;
import com.torvivex.client.bean.PostDetailDataInfo;
import com.torvivex.client.bean.PostThemeType;
import com.torvivex.client.image.loader.BasicAsyncImgLoader;
import com.torvivex.client.location.Location;
import com.torvivex.client.service.PostMsgService;
import com.torvivex.client.service.getForumService;
import com.torvivex.client.theme.ThemeResManager;
import com.torvivex.client.util.InputMethodUtil;
import com.torvivex.client.util.SharedPreUtil;
import com.torvivex.client.xunfei.XunFeiSpeeker;

import java.util.List;

/**
 * 发送微 文 View
 */
public class PostMsgView extends PostBaseView {

	private TextView btn_refresh;
	private TextView btn_refresh_text; 
	/**
	 * When true, sendData passes null instead of the address text; set from the location setting
	 * and from the picker's "delete" extra.
	 */
	private boolean deleteLoc;
	private TextView mlocation;
	private View msg_layout;
	private TextView send;
	private XunFeiSpeeker speeker;
	private ThemeListAdapter themeAdapter ; 
	private PopupWindow themeWin;
	private TextView theme_type;
	private PostMsgService serviceInstance;
	private PostDetailDataInfo postdatainfo;  
	private View mParentView = null;

	/**
	 * Chooses what the retry button does: 0 reloads the service, 1 goes back, and any other value
	 * opens login with request 313.
	 */
	private int clickFlag = 0;	 
	private Location mylocation = null;

	private GridView mAddPicGallery = null;

	private AddMultiPicView mAddMultiPicView = null;

	/**
	 * Set by mForumListHandle on result code 4 or 5; until then a tap on the board row only shows
	 * a toast.
	 */
	private boolean mHasForumListData = false;

	private List<HomeChildren> mForumList = null;

	/**
	 * Board id sent with the post, from setForumInfo or from a pick in the board list.
	 */
	private String mFid = null;

	private String mTypeid = null;
	
	/**
	 * Shown board name; the adapter also compares it with row titles to mark the preset board, and
	 * the thread screen gets it as plateName.
	 */
	private String mPath = null;

	private View mSendPostLoading = null;

	/**
	 * When true, the activity also finishes after a successful send with code 9.
	 */
	private boolean mHasFinish = false;

	public void initView(Context context,View parent) {
		super.initView(context);
		// Location only starts when the stored setting equals "yes"; any other value leaves
		// deleteLoc true, so no address is sent.
		String openLocation = SharedPreUtil.getSetUpInfo(mContext, "location");
		 
		if ("yes".equals(openLocation)) {
			deleteLoc = false; 
			mylocation = new Location(mContext,myLocListener); 
			mylocation.startLocation(); 
		}else{
			deleteLoc =true;
		}
		
		mParentView = parent;
		leftBtn = (ImageView) mParentView.findViewById(R.id.post_back);
		// Hidden until setForumInfo reveals it.
		leftBtn.setVisibility(View.GONE);
		leftBtn.setOnClickListener(this);
		send = (TextView) mParentView.findViewById(R.id.post_send_tv);
		send.setOnClickListener(this);

		mParentView.findViewById(R.id.post_content_voice_iv).setOnClickListener(this); 
		
		mlocation = (TextView)mParentView.findViewById(R.id.post_add_location_tv);
		// Starts with the hint and underline before any address arrives.
		showAddress("");
		mlocation.setOnClickListener(this);
		
		titleBar = mParentView.findViewById(R.id.post_title_bar);
		titleBar.setOnClickListener(this);

		theme_type = (TextView)mParentView.findViewById(R.id.post_theme_tv);
		
		mParentView.findViewById(R.id.post_theme_layout).setOnClickListener(this);
		
		subject = (EditText)mParentView.findViewById(R.id.post_title_et);
		message = (EditText)mParentView.findViewById(R.id.post_content_et);
		
		mAddPicGallery = (GridView)mParentView.findViewById(R.id.post_add_pic_gallery);
		
		mAddMultiPicView = new AddMultiPicView();
		mAddMultiPicView.initView(mActivity,mAddPicGallery);
		
		mSendPostLoading = mParentView.findViewById(R.id.post_send_loading);
		mSendPostLoading.setVisibility(View.GONE);
		mSendPostLoading.setOnClickListener(this); 
		
		// These views were used but never looked up: the form, the retry button and its text, and
		// the login hint, which shows while no token is stored.
		msg_layout = mParentView.findViewById(R.id.msg_layout);
		btn_refresh = (TextView) mParentView.findViewById(R.id.click_to_refresh);
		btn_refresh.setOnClickListener(this);
		btn_refresh_text = (TextView) mParentView.findViewById(R.id.click_to_refresh_text);
		login_hint = (TextView) mParentView.findViewById(R.id.login_hint);
		login_hint.setOnClickListener(this);
		login_hint.setVisibility("".equals(SharedPreUtil.getToken(mContext)) ? View.VISIBLE : View.GONE);
		
		speeker = new XunFeiSpeeker(context, message);
		// Registering for theme switches and then calling switchTheme applies the current theme at
		// once.
		ThemeResManager.getInstance(mContext).getThemeLoader().addThemeSwitchListener(this);
		switchTheme();
	}

	@Override
	public void switchTheme() {
		super.switchTheme();
	}
	 
	/**
	 * Presets the board path, id and type id, shows the path in the theme field and reveals the
	 * back button, and also starts loading the board list.
	 */
	public void setForumInfo(String path, String fid, String typeid) {
		getForumListData();
		mFid = fid;
		mTypeid = typeid;
		mPath = path;
		theme_type.setText(mPath); 
		leftBtn.setVisibility(View.VISIBLE);
	}
	
	public void getForumListData() {
		getForumService service = new getForumService(mContext);
		service.initData(mForumListHandle);
	}

	/**
	 * Code 4 carries the board list in msg.obj; code 5 only sets the flag, leaving mForumList
	 * null, so the popup list shows zero rows.
	 */
	private Handler mForumListHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				mHasForumListData = true;
				mForumList = (List<HomeChildren>) msg.obj; 
				// postdatainfo was never set: it holds the theme types of the board given by
				// setForumInfo.
				if (mFid != null) {
					postdatainfo = getForumService.getPostDetail(mForumList, mFid);
				}
				break;
			case 5:
				mHasForumListData = true;
				break;
			}
		}
	};
	 
	/**
	 * 定位监听器
	 */
	private MyLocationListener myLocListener = new MyLocationListener();
 
	private class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null location or a null address only shows a toast; stopLocation is called only
			// after a usable address.
			if (location == null) {
				Toast.makeText(mContext, R.string.get_location_error,
						Toast.LENGTH_SHORT).show();
			} else {
				String address = location.getAddrStr();
				
				if (address == null) {
					Toast.makeText(mContext, R.string.get_location_error,
							Toast.LENGTH_SHORT).show();
					
				} else {  
					// Each literal "null" piece is cut out, so "A nullB" becomes "A B" before
					// trimming.
					if (address.contains("null")) {
						address = address.replace("null", "").trim();
					} else {
						address = address.trim();
					}
					showAddress(address);
					mylocation.stopLocation();
				} 
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {

		}
	}
	
	/**
	 * sendData calls serviceInstance, which only this method and restoreView assign, so one of
	 * them must run before sending.
	 */
	public void setView(){
		serviceInstance = PostMsgService.getInstance();
		serviceInstance.initService(mContext);
		 
	}

	public void restoreView(){
		serviceInstance = PostMsgService.getInstance();
		serviceInstance.initService(mContext);
		msg_layout.setVisibility(View.VISIBLE);
		restoreData();
	}

	/**
	 * Presets the first theme type when postdatainfo has any, keeping its id as the view tag; with
	 * none the field is left as it is.
	 */
	private void restoreData() {
		if (postdatainfo != null && postdatainfo.getThemetype() != null&& postdatainfo.getThemetype().size() > 0) {
			theme_type.setVisibility(View.VISIBLE);
			theme_type.setOnClickListener(this);
			theme_type.setText(postdatainfo.getThemetype().get(0).getTypeName());
			theme_type.setTag(postdatainfo.getThemetype().get(0).getTypeId());
		}
	}
	  
	/**
	 * Saves the board's theme types and the picture state so onRestoreInstanceState can rebuild
	 * the form.
	 */
	public void onSaveInstanceState(Bundle outState) {  
		outState.putSerializable("postdatainfo", postdatainfo);  
		if(mAddMultiPicView!= null)mAddMultiPicView.onSaveInstanceState(outState); 
	}

	/**
	 * Pictures are restored first, then postdatainfo, and restoreView last because it reads
	 * postdatainfo to preset the theme type.
	 */
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		System.out.println("PostMsgView------onRestoreInstanceState");
		if(mAddMultiPicView!= null)mAddMultiPicView.onRestoreInstanceState(savedInstanceState); 
		postdatainfo = (PostDetailDataInfo)savedInstanceState.getSerializable("postdatainfo");
		restoreView();
	}

	/**
	 * The picture view sees every result first; 313 is the login request and 600 the location
	 * picker. 101, the login started by the send button, was not handled and left the login hint
	 * up; it is taken as 313.
	 */
	public void onViewResult(int requestCode, int resultCode, Intent data) {
		mAddMultiPicView.onViewResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && (requestCode == 313 || requestCode == 101)) {
			btn_refresh.setVisibility(View.GONE);
			btn_refresh_text.setVisibility(View.GONE);
			login_hint.setVisibility(View.GONE);
			setView();
		}else if (resultCode == Activity.RESULT_OK && requestCode == 600) {
			// An address extra that is missing reaches showAddress as null, which shows the hint;
			// an empty one leaves the current text.
			String adress = data.getStringExtra("adress");
			deleteLoc = data.getBooleanExtra("delete", false);
			if(deleteLoc){
				showAddress("");
			}else if (!"".equals(adress)){
				showAddress(adress);	
			}  
		}
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first, then this switch handles this view's own ids.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.click_to_refresh:
			if (clickFlag == 0) {
				btn_refresh.setVisibility(View.GONE);
				btn_refresh_text.setVisibility(View.GONE);
				setView();
			}else if(clickFlag==1){
				btn_refresh.setVisibility(View.GONE);
				btn_refresh_text.setVisibility(View.GONE);
				onKeyCodeBackDown();
			} else {
				goLogin(313);
			}
			break;
		// Reloads the service the same way a retry with clickFlag 0 does.
		case R.id.load_layout:
			setView();
			break;
		case R.id.login_hint:
			goLogin(313);
			break;
		case R.id.post_title_bar:  
			InputMethodUtil.hideInputMethod(mContext, v); 
			break;
		case R.id.post_back: 
			onKeyCodeBackDown();
			break;
		case R.id.post_send_tv: 
			InputMethodUtil.hideInputMethod(mContext, v);
			// An empty stored token means no login: the login screen opens instead, and after it
			// returns the user must tap send again.
			if ("".equals(SharedPreUtil.getToken(mContext))) {   
				Intent intent = new Intent(mContext, LoginActivity.class); 
				((Activity) mContext).startActivityForResult(intent, 101);
				onGoTransition();
			} else {   
				sendData();
			} 
			break;
		case R.id.post_theme_layout:
			if (mHasForumListData) {
				InputMethodUtil.hideInputMethod(mContext, v);
				showForumList();
			}else{
				Toast.makeText(mContext, "还没有获取到板块列表信息", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.post_content_voice_iv:
			speeker.openSpeekerDialog(mParentView); 
			break;
		case R.id.post_add_location_tv:
			Intent locIntent = new Intent(mContext, LocationActivity.class); 
			mActivity.startActivityForResult(locIntent,600);
			onGoTransition();
			break;
		case R.id.theme_type:
			openThemeWin();
			break;
		}
	}
 
	/**
	 * Outcome codes: 2 and 5 are failures (5 may carry a message in msg.obj), 3 only resets the
	 * sending state, 4 finishes the activity, and 9 is a success carrying the new thread id.
	 */
	protected Handler mSendPostHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				sendPostDone();
				showToastLong(R.string.send_fail);
				dismissProgress();
				break;
			case 3:
				sendPostDone();
				break;
			case 4:
				sendPostDone();
				showToastLong(R.string.send_success);
				mActivity.setResult(Activity.RESULT_OK);
				mActivity.finish();
				onBackPressed();
				break;
			case 9: 
				
				// The title is read before clear() empties the field, so the thread screen still
				// gets it.
				String titleName = subject.getText().toString();
				sendPostDone();
				String tid = (String) msg.obj;
				showToastLong(R.string.send_success);
				clear();
				
				// The thread screen only opens when the id is not blank; the form is cleared
				// either way.
				if(tid != null && tid.trim().length() > 0){
					Intent intent = new Intent(mContext, ThreadDetailActivity.class);
					intent.putExtra("tid", tid);
					intent.putExtra("titleName", titleName);
					intent.putExtra("plateName", mPath);  
					mActivity.startActivity(intent); 
					onGoTransition();
				}
				
				if(mHasFinish){
					mActivity.finish();
				}
				break;	
			case 5:
				sendPostDone();
				String fmsg = (String) msg.obj;
				if (fmsg != null && !"".equals(fmsg)) { 
					showToastLong(fmsg);
				} else { 
					showToastLong(R.string.send_fail);
				}
				break;
			}
		}
	};
	
	/**
	 * isSending makes a second tap on send a no-op until sendPostDone runs; the button is disabled
	 * and the loading overlay is shown meanwhile.
	 */
	private void sendPosting() { 
		isSending = true;
		send.setEnabled(false);
		mSendPostLoading.setVisibility(View.VISIBLE);
	}
	
	private void sendPostDone() { 
		isSending = false;
		send.setEnabled(true);
		mSendPostLoading.setVisibility(View.GONE);
	}

	private void clear() { 
		subject.setText("");
		message.setText("");
		mAddMultiPicView.remove(); 
	}

	/**
	 * Row position picked in the board list; at -1 (no pick yet) the adapter highlights the row
	 * matching mPath and mFid.
	 */
	int mCurSelectedThemeId = -1;

	/**
	 * Row clicks index postdatainfo's theme types by position, so the adapter's rows must line up
	 * with that list.
	 */
	private void openThemeWin() { 
		View view = LayoutInflater.from(mContext).inflate(R.layout.sub_forum_pop_win, null);
		ListView sub_forum_list = (ListView) view.findViewById(R.id.sub_forum_list);
		sub_forum_list.setAdapter(themeAdapter);
		sub_forum_list.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				themeWin.dismiss();
				PostThemeType themeType = postdatainfo.getThemetype().get(position);
				theme_type.setText(themeType.getTypeName());
				theme_type.setTag(themeType.getTypeId());
			}
		});
		

		// The popup is as wide as the theme field and sits just below it: x is the field's left
		// and y is its top plus its height.
		themeWin = new PopupWindow(view, theme_type.getWidth(),ViewGroup.LayoutParams.WRAP_CONTENT, true);
		themeWin.setBackgroundDrawable(new BitmapDrawable());
		int[] location=new int[2];
		theme_type.getLocationInWindow(location);
		// Cast to View: with the generic findViewById of newer APIs the call matched both
		// showAtLocation(View,...) and showAtLocation(IBinder,...).
		themeWin.showAtLocation((View) mActivity.findViewById(R.id.post_msg_view), Gravity.TOP|Gravity.LEFT, location[0], location[1]+theme_type.getHeight());
		themeWin.update();
	}
	
	/**
	 * Checks run in order: an ongoing send, empty title, empty body, then an mFid equal to the
	 * empty string; only if all pass is the post built and sent.
	 */
	public void sendData() {
		if (isSending) {
			mSendPostHandler.sendEmptyMessage(1);
		} else if ("".equals(subject.getText().toString())) {
			showToastLong(R.string.subject_hint);
		} else if ("".equals(message.getText().toString())) {
			showToastLong(R.string.message_hint);
		} else if("".equals(mFid)){
			showToastLong(R.string.choose_theme);
		}else{
			postThread.setSubject(subject.getText().toString());
			postThread.setMessage(message.getText().toString());
			postThread.setFid(mFid);
			postThread.setTypeid(mTypeid); 
			sendPosting();
			// With location on, the current text of the address field is sent, which is "" when no
			// address has arrived.
			if(deleteLoc) {  
				serviceInstance.postMsg(mSendPostHandler, postThread,postdatainfo,mAddMultiPicView,mAddMultiPicView.getPicsHashMap(),null); 
			}else{  
				serviceInstance.postMsg(mSendPostHandler , postThread, postdatainfo,mAddMultiPicView,mAddMultiPicView.getPicsHashMap(),mlocation.getText());
			} 
		}
	}
	
	/**
	 * Null or empty input clears the text and shows the hint; setFlags replaces the paint's whole
	 * flag set with just underline.
	 */
	private void showAddress(CharSequence address){
		if(address != null && !"".equals(address)){
			mlocation.setText(address);
		}else{
			mlocation.setText("");
			mlocation.setHint(R.string.please_input_location);
		}
		mlocation.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}
	
	/**
	 * 列表适配器
	 */
	private  class ThemeListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		 
		List<HomeChildren> mForumListData = null;

		public ThemeListAdapter(List<HomeChildren> list) {
			mForumListData = list;
		}

		@Override
		public int getCount() {
			// A null list gives zero rows, which is what happens after a code 5 result.
			return mForumListData != null ? mForumListData.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mForumListData != null ? mForumListData.get(position)
					: new Object();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (null == convertView) {
				ViewHolder viewhold = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.post_theme_item_layout,null);

				viewhold.tv = (TextView) convertView.findViewById(R.id.theme_item_name);
				viewhold.mark = (ImageView) convertView.findViewById(R.id.theme_item_select_mark);
				viewhold.mark.setVisibility(View.GONE);
				convertView.setTag(viewhold);
			}
			ViewHolder hold = (ViewHolder) convertView.getTag();
			HomeChildren forum = mForumListData.get(position);

 
			// A pick by position wins; the mPath and mFid match below only applies while
			// mCurSelectedThemeId is still -1.
			if (mCurSelectedThemeId == position) {
				hold.mark.setSelected(true);
				hold.tv.setSelected(true);
			} else {
				hold.mark.setSelected(false);
				hold.tv.setSelected(false);
			}
			
			if (mFid != null && mPath != null && mCurSelectedThemeId == -1 ) {
				if (mPath.equals(forum.getTitle()) && mFid.equals(forum.getFid()) ) {
					hold.mark.setSelected(true);
					hold.tv.setSelected(true);
				} else {
					hold.mark.setSelected(false);
					hold.tv.setSelected(false);
				}
			}  
			int node = forum.getNode();
			if (node > 0) {
				hold.mark.setVisibility(View.VISIBLE);
			} else {
				hold.mark.setVisibility(View.GONE);
			}

			// node minus one groups of eight spaces: node 3 gives 16 spaces, and node 0 or 1 gives
			// none.
			String space = "";
			for (int i = 1; i < node; i++) {
				space += "        ";
			}
			String title = space + forum.getTitle();
			// Rows without children get a prefix by type: "sub" gets the sub-board label, an empty
			// type gets the theme-category label, and other types keep the plain title.
			if (!!!forum.isHasChild()) {
				String type = forum.getType();
				if ("sub".equals(type)) { 
					Spanned sp_sub = Html.fromHtml(forum.getTitle());
					title = space + "[子版块]" + sp_sub.toString();
				} else if ("".equals(type)) { 
					Spanned sp_theme = Html.fromHtml(forum.getTitle());
					title = space + "[主题分类]" + sp_theme.toString();
				}
			}
			
			// Html.fromHtml turns markup and entities in the title into plain text for the row.
			Spanned sp = Html.fromHtml(title); 
			hold.tv.setText(sp.toString());
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position,long id) {
			HomeChildren bean = mForumListData.get(position);
			if (bean.getNode() > 0) {
				mCurSelectedThemeId = position;
				theme_type.setText(bean.getPath());
				mFid =bean.getFid();
				mTypeid = bean.getTypeid();  
				// the theme types of the picked board, for postMsg (postdatainfo was never set)
				postdatainfo = getForumService.getPostDetail(mForumListData, mFid);
				mContentView.setSelection(position); 
				mForumListWindow.dismiss();
			}
		}
	}

	/**
	 * Caches a row's mark and name views in the row's tag, so recycled rows skip findViewById.
	 */
	public final class ViewHolder { 
		public ImageView mark;
		public TextView tv;
	}
	
	public void stopXF() {
		if (speeker != null) {
			speeker.stopXF();
		}
	}
	
	/**
	 * Calls the image loader's myGc and destroys the speech helper when it exists.
	 */
	public void onMyGc(){
		BasicAsyncImgLoader.myGc();
		if(speeker != null){
			speeker.destroy();
		}
	}
	
	/**
	 * The board popup is built once on first use; later taps only update and reopen it, keeping
	 * the same adapter and list.
	 */
	PopupWindow mForumListWindow = null;
	MyListView contentView = null;
	int mCountHeight = 0;
	ListView mContentView = null;

	private void showForumList() { 
		View parent = mParentView.findViewById(R.id.post_theme_layout);
		if (mForumListWindow == null) {
			// Room left below the board row minus 50 dp: a 1280 px parent, row bottom at 300 and
			// density 2 give 1280 − 300 − 100 = 880.
			int height = (int) (mParentView.getHeight() - parent.getBottom() - (50 * mContext.getResources().getDisplayMetrics().density));
			mForumListWindow = new PopupWindow(mContext);
			mForumListWindow.setWidth(parent.getWidth());
			mForumListWindow.setHeight(height);
			mContentView = new ListView(mContext);
			mContentView.setPadding(10, 0, 10, 20);
			mContentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,height));
			mContentView.setDivider(new BitmapDrawable());
			mContentView.setDividerHeight(2);
			mContentView.setBackgroundResource(R.drawable.write_post_forum_theme_bg);

			// The adapter also serves as the item click listener, so picks go to
			// ThemeListAdapter.onItemClick.
			ThemeListAdapter themeAdapter = new ThemeListAdapter(mForumList);
			mContentView.setAdapter(themeAdapter);
			mContentView.setOnItemClickListener(themeAdapter);
			mContentView.setSelector(R.drawable.common_list_bg_selector);

			mContentView.setDivider(mContext.getResources().getDrawable(R.drawable.write_post_forum_theme_div));
			mContentView.setDividerHeight(2); 
			mForumListWindow.setContentView(mContentView);
			mForumListWindow.setBackgroundDrawable(new BitmapDrawable());
			// Focusable lets the popup take touches and the back key while it is shown.
			mForumListWindow.setFocusable(true); 
			mForumListWindow.setOutsideTouchable(false); 
		}

		mForumListWindow.update();
		mForumListWindow.showAsDropDown(parent, 0, 0);
	}
}
