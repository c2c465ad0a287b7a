/*
 * Drives a message screen with two collapsible sections, one for reply messages and one for system
 * notices, plus an entry point to recent IM contacts. setView resets paging and sends two requests
 * through MyMessageService, and each request is answered on its own Handler. Every outcome goes
 * through showView, which counts answers in dataStatus, so the page is revealed and a pull-down
 * refresh is closed only after both requests have returned. A successful answer caches a list
 * bean, and its rows are inflated into a LinearLayout whenever that section is expanded. A failure
 * shows the tap-to-refresh prompt when neither list has data, and a toast otherwise.
 */
package com.torvivex.client.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvivex.client.activity.NoticeActivity;
import com.torvivex.client.activity.R;
import com.torvivex.client.activity.RecentContactActivity;
import com.torvivex.client.activity.ThreadDetailActivity;
import com.torvivex.client.activity.UserInfoActivity;
import com.torvivex.client.bean.LoginData;
import com.torvivex.client.bean.MyThreadMsgBean;
import com.torvivex.client.bean.MyThreadsMsgBean;
import com.torvivex.client.bean.SystemMsgBean;
import com.torvivex.client.bean.SystemMsgsBean;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.image.display.BitmapDisplayer;
import com.torvivex.client.image.display.FadeInBitmapDisplayer;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.listener.SimpleImageLoadingListener;
import com.torvivex.client.pulltorefresh.PullDownElasticImp;
import com.torvivex.client.pulltorefresh.PullDownScrollView;
import com.torvivex.client.service.LoginService;
import com.torvivex.client.service.MyMessageService;
import com.torvivex.client.util.SharedPreUtil;

import imsdk.data.IMMyself;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyMessageView extends BaseView implements
		PullDownScrollView.RefreshListener {
	/**
	 * Created lazily by whichever of setMsgView or setNoticeView runs first, then shared by both
	 * requests.
	 */
	private MyMessageService serviceInstance = null;
	private BitmapDisplayer displayer = new FadeInBitmapDisplayer(500);
	private AsyncImageLoader asyncLoader = AsyncImageLoader.getInstance();
	View mParentView = null;

	private LinearLayout mPostMessageLL = null;
	private LinearLayout mSystemMessageLL = null;
	private LinearLayout mRecentContactMessageLL = null;

	ImageView mPostMsgMarkIv = null;
	ImageView mSystemMsgMarkIv = null;
	ImageView mPostMsgExpIv = null;
	ImageView mSystemMsgExpIv = null;
	TextView mPostMsgTitleTv = null;
	TextView mSystemMsgTitielTv = null;
	private LinearLayout mPostMsgListLv = null;
	private LinearLayout mSystemMsgListLv = null;

	private MyThreadsMsgBean myThreadsMsgBean = null;
	private SystemMsgsBean systemMsgsBean = null;
	private PullDownScrollView pullDownScrollView = null;

	/**
	 * Counts how many of the two requests have answered since the last setView; 2 or more means
	 * both are done, which gates showView and openRefreshBtn.
	 */
	private int dataStatus = 0;
	/**
	 * Page strings of the reply and notice lists; setView resets both to "1" and each successful
	 * answer overwrites its own with the page the server reports.
	 */
	private String mp_page = "1";
	private String ms_page = "1";
	/**
	 * True from a pull-down refresh until showView sees both answers; while it is set, onClick
	 * ignores every tap and what=1 messages leave the progress bar hidden.
	 */
	private boolean refresh = false;
	private LayoutInflater inflater;
	private TextView btn_refresh;
	private TextView btn_refresh_text;

	/**
	 * Expects parent to hold every view id looked up here; the unread markers start hidden and
	 * this view registers itself as click and refresh listener.
	 */
	public MyMessageView(Context context, View parent) {
		super.initView(context);
		inflater = LayoutInflater.from(mContext);
		mParentView = parent;
		pullDownScrollView = (PullDownScrollView) mParentView
				.findViewById(R.id.my_message_pulltorefresh_view);
		pullDownScrollView.setRefreshListener(this);
		pullDownScrollView.setPullDownElastic(new PullDownElasticImp(context));
		mPostMessageLL = (LinearLayout) mParentView
				.findViewById(R.id.mymessage_post_message_layout);
		mPostMessageLL.setOnClickListener(this);
		mSystemMessageLL = (LinearLayout) mParentView
				.findViewById(R.id.mymessage_system_message_layout);
		mSystemMessageLL.setOnClickListener(this);

		mRecentContactMessageLL = (LinearLayout) mParentView
				.findViewById(R.id.mymessage_recentcontact_message_layout);
		mRecentContactMessageLL.setOnClickListener(this);
		mPostMsgMarkIv = (ImageView) mParentView
				.findViewById(R.id.post_message_has_msg_imageview);
		mPostMsgMarkIv.setVisibility(View.GONE);
		mSystemMsgMarkIv = (ImageView) mParentView
				.findViewById(R.id.system_message_has_msg_imageView);
		mSystemMsgMarkIv.setVisibility(View.GONE);
		mPostMsgExpIv = (ImageView) mParentView
				.findViewById(R.id.post_message_exp_imageview);
		mSystemMsgExpIv = (ImageView) mParentView
				.findViewById(R.id.system_message_exp_imageView);
		mPostMsgListLv = (LinearLayout) mParentView
				.findViewById(R.id.mymessage_post_message_listView);

		mSystemMsgListLv = (LinearLayout) mParentView
				.findViewById(R.id.mymessage_system_message_listView);
		mPostMsgTitleTv = (TextView) mParentView
				.findViewById(R.id.post_message_title_textview);
		mSystemMsgTitielTv = (TextView) mParentView
				.findViewById(R.id.system_message_title_textView);

		load_pb = (ProgressBar) mParentView.findViewById(R.id.load_pb);
		btn_refresh = (TextView) mParentView.findViewById(R.id.click_to_refresh);
		btn_refresh_text = (TextView) mParentView.findViewById(R.id.click_to_refresh_text);

		btn_refresh.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Taps are dropped while a pull-down refresh is in flight, so a second load cannot start
		// on top of it.
		if (!refresh) {
			switch (v.getId()) {
			case R.id.click_to_refresh:// 点击刷新
				// Hides the prompt before reloading so it reappears only if both answers come back
				// without data again.
				closeRefreshBtn();
				setView();
				break;
			case R.id.mymessage_recentcontact_message_layout:// 最近联系人
				// With no stored token the IM step is skipped and goLogin is called instead.
				String token = SharedPreUtil.getToken(mContext);
				if ((token == null) || "".equals(token)) {
					goLogin(322);
					return;
				}
				LoginData loginData = SharedPreUtil.getLoginInfo(mContext);
				String account = loginData.getUsername();
				String myUid = loginData.getUid();
				
				//初始化  计算自定义ID
				String pkName = mContext.getPackageName();
				// Keeps only the last 16 characters of the package name, e.g. a 20-character name
				// loses its first 4, so the IM id is the uid, an underscore and that tail, like
				// "42_" followed by 16 characters.
				int length = pkName.length();
				if(length > 16){
					pkName = pkName.substring(length - 16);
				}
				String iM_account = myUid + "_" + pkName;
				//初始化IM
				Context c = mContext.getApplicationContext();
				String id = IMMyself.getCustomUserID();
				// Re-initialises the IM SDK only when its current custom id is missing or differs
				// from the computed one; otherwise the existing setup is reused.
				if(id==null || "".equals(id) || !id.equals(iM_account)){
					IMMyself.init(c, "YOUR_IM_APP_KEY", null);
				    IMMyself.setCustomUserID(iM_account);
				    IMMyself.setPassword("YOUR_IM_PASSWORD");
				}
				
			    //登录IM
			    IMMyself.LoginStatus state = IMMyself.getLoginStatus();
			    // Opens the contact list directly when already logged in to IM; otherwise login is
			    // delegated to LoginService with the "RecentContacts" tag.
			    if(state == IMMyself.LoginStatus.Logined){
			    	Intent intent = new Intent(mContext,RecentContactActivity.class);
					mContext.startActivity(intent);
			    }else{
			    	LoginService  ls = new LoginService(mContext);
			    	ls.iM_login(account, myUid, "RecentContacts", null);
			    }
				break;
			case R.id.mymessage_post_message_layout:// 回复消息
				// Each header toggles its list; expanding rebuilds the rows from the cached bean,
				// so the list stays empty if no successful answer has arrived yet.
				if (mPostMsgListLv.getVisibility() == View.VISIBLE) {
					//展开列表  则闭合列表
					mPostMsgListLv.setVisibility(View.GONE);
					mPostMsgExpIv
							.setImageResource(R.drawable.common_ic_doc_down);
				} else {
					//闭合列表  则展开列表
					mPostMsgListLv.setVisibility(View.VISIBLE);
					mPostMsgExpIv.setImageResource(R.drawable.common_ic_doc_up);
					showMPListView();
				}
				break;
			case R.id.mymessage_system_message_layout:// 系统消息
				// Same toggle for notices, rebuilt through showMSListView.
				if (mSystemMsgListLv.getVisibility() == View.VISIBLE) {
					mSystemMsgListLv.setVisibility(View.GONE);
					mSystemMsgExpIv
							.setImageResource(R.drawable.common_ic_doc_down);
				} else {
					mSystemMsgListLv.setVisibility(View.VISIBLE);
					mSystemMsgExpIv.setImageResource(R.drawable.common_ic_doc_up);
					showMSListView();
				}
				break;
			default:
				break;
			}
		}
	}

	void closeRefreshBtn() {
		btn_refresh.setVisibility(View.GONE);
		btn_refresh_text.setVisibility(View.GONE);
	}

	private void openRefreshBtn(String tip) {
		// Does nothing until both requests have answered. With no cached list at all the inline
		// prompt carries the tip; if either list is cached, the page stays and the tip goes to a
		// toast.
		if (dataStatus >= 2) {
			if (myThreadsMsgBean == null && systemMsgsBean == null) {
				btn_refresh.setVisibility(View.VISIBLE);
				btn_refresh_text.setVisibility(View.VISIBLE);
				// A null or empty tip clears the prompt text rather than keeping an older message.
				if (tip != null && !"".equals(tip)) {
					btn_refresh_text.setText(tip);
				} else {
					btn_refresh_text.setText("");
				}
			} else {
				showToastShort(tip);
			}
			load_pb.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Same as the String form but takes a string resource id.
	 */
	private void openRefreshBtn(int id) {
		if (dataStatus >= 2) {
			if (myThreadsMsgBean == null && systemMsgsBean == null) {
				btn_refresh.setVisibility(View.VISIBLE);
				btn_refresh_text.setVisibility(View.VISIBLE);
				btn_refresh_text.setText(id);
			} else {
				showToastShort(id);
			}
			load_pb.setVisibility(View.GONE);
		}
	}

	public void setView() {

		// Zeroes the answer counter before both requests start; the cached beans are kept, so
		// after one success, later failures show a toast instead of the prompt.
		dataStatus = 0;

		mp_page = "1";
		ms_page = "1";

		setMsgView();
		setNoticeView();
	}

	/*
	 * 当两个请求都返回后显示界面。
	 */
	private synchronized void showView() {
		// Both handlers call this once per answer, so the second call finishes any pull-down with
		// the current local time and reveals the sections if either list has data.
		dataStatus++;
		if (dataStatus >= 2) {
			if (refresh) {
				refresh = false;
				pullDownScrollView.finishRefresh(new Date().toLocaleString());
			}
			if (myThreadsMsgBean != null || systemMsgsBean != null) {
				pullDownScrollView.setVisibility(View.VISIBLE);
				mPostMessageLL.setVisibility(View.VISIBLE);
				mSystemMessageLL.setVisibility(View.VISIBLE);
			}
			load_pb.setVisibility(View.GONE);
		}
	}

	/**
	 * Reply request; its results arrive on msgHandler.
	 */
	private void setMsgView() {

		if (serviceInstance == null) {
			serviceInstance = new MyMessageService(mContext);
		}
		serviceInstance.getMsg(msgHandler, mp_page);
	}

	/**
	 * Notice request; its results arrive on noticeHandler.
	 */
	private void setNoticeView() {

		if (serviceInstance == null) {
			serviceInstance = new MyMessageService(mContext);
		}
		serviceInstance.getNotice(noticeHandler, ms_page);
	}

	public void showMPListView() {
		if (myThreadsMsgBean != null) {
			// Clears old rows first so re-expanding or a new answer never duplicates entries.
			mPostMsgListLv.removeAllViews();
			List<MyThreadMsgBean> msgListData = myThreadsMsgBean
					.getMyThreadsMsgBean();
			for (int i = 0; i < msgListData.size(); i++) {
				MyThreadMsgBean myThreadBean = msgListData.get(i);
				View view = inflater.inflate(R.layout.my_message_row, null);
				TextView title = (TextView) view.findViewById(R.id.my_msg_title);
				TextView posttime = (TextView) view.findViewById(R.id.my_msg_time);
				TextView userName = (TextView) view.findViewById(R.id.my_msg_person_name);
				ImageView avtUrl = (ImageView) view.findViewById(R.id.my_msg_person_img);
				// The row keeps only its index; the listener reads the current bean when tapped.
				view.setOnClickListener(new MyThreadMsgOnItemClick(i));
				mPostMsgListLv.addView(view);
				int isRead = myThreadBean.getNews();
				// news == 0 gets the post_title_click color, any other value gets post_title_word.
				if (isRead == 0) {
					title.setTextColor(mContext.getResources().getColor(
							R.color.post_title_click));
				} else {
					title.setTextColor(mContext.getResources().getColor(
							R.color.post_title_word));
				}
				// Html.fromHtml parses the note's markup and toString keeps only the plain
				// characters, e.g. "<b>Hi</b>" shows as "Hi".
				Spanned sp = Html.fromHtml(myThreadBean.getNote());
				title.setText(sp.toString());
				posttime.setText(myThreadBean.getDateline());
				userName.setText(myThreadBean.getAuthor());
				avtUrl.setOnClickListener(new AvtUrlOnClickListener(myThreadBean
						.getAuthorid()));
				// The bean is the view tag so the async callback can find this ImageView with
				// findViewWithTag; the URL is stored under the img_url_id key.
				avtUrl.setTag(myThreadBean);
				avtUrl.setTag(R.id.img_url_id, myThreadBean.getAuthoravatar());

				// A non-null return is shown at once; otherwise the listener later looks the
				// ImageView up by tag and skips it if the row was removed in a rebuild.
				Bitmap headPicBitmap = asyncLoader.imageLoader(myThreadBean,
						myThreadBean.getAuthoravatar(),
						TorvivexBitmapFactory.CompressType.TYPE_0, null, 0, 0, 0, true,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(Object tag,
									String imageUri, Bitmap loadedImage) {
								ImageView iv = (ImageView) mPostMsgListLv
										.findViewWithTag(tag);
								if (iv != null) {
									displayer.display(loadedImage, iv);
								}
							}
						});
				if (headPicBitmap != null) {
					displayer.display(headPicBitmap, avtUrl);
				}

			}
		}
	}

	public void showMSListView() {
		// Rebuilds the same way as showMPListView, but avatars here get no click listener.
		if (systemMsgsBean != null) {
			mSystemMsgListLv.removeAllViews();
			List<SystemMsgBean> systemMsgsBeans = systemMsgsBean
					.getSystemMsgsBean();
			for (int i = 0; i < systemMsgsBeans.size(); i++) {
				SystemMsgBean mySysMsgBean = systemMsgsBeans.get(i);
				View view = inflater.inflate(R.layout.my_message_row, null);
				TextView title = (TextView) view.findViewById(R.id.my_msg_title);
				TextView posttime = (TextView) view.findViewById(R.id.my_msg_time);
				TextView userName = (TextView) view.findViewById(R.id.my_msg_person_name);
				ImageView avtUrl = (ImageView) view.findViewById(R.id.my_msg_person_img);
				view.setOnClickListener(new SystemMsgOnItemClick(i));
				mSystemMsgListLv.addView(view);
				// Here status == 1 selects post_title_click, whereas the reply list gives that
				// color to news == 0.
				if (mySysMsgBean.getStatus() == 1) {
					title.setTextColor(mContext.getResources().getColor(
							R.color.post_title_click));
				} else {
					title.setTextColor(mContext.getResources().getColor(
							R.color.post_title_word));
				}
				Spanned sp = Html.fromHtml(mySysMsgBean.getMessage());
				title.setText(sp.toString());
				posttime.setText(mySysMsgBean.getDateline());
				userName.setText(mySysMsgBean.getAuthor());
				avtUrl.setTag(mySysMsgBean);
				avtUrl.setTag(R.id.img_url_id, mySysMsgBean.getAuthoravatar());

				Bitmap headPicBitmap = asyncLoader.imageLoader(mySysMsgBean,
						mySysMsgBean.getAuthoravatar(),
						TorvivexBitmapFactory.CompressType.TYPE_0, null, 0, 0, 0, true,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(Object tag,
									String imageUri, Bitmap loadedImage) {
								ImageView iv = (ImageView) mSystemMsgListLv
										.findViewWithTag(tag);
								if (iv != null) {
									displayer.display(loadedImage, iv);
								}
							}
						});
				if (headPicBitmap != null) {
					displayer.display(headPicBitmap, avtUrl);
				}
			}
		}
	}

	/**
	 * Runs on the looper of the thread that built this view. Codes 2, 5, 6, 7, 8 and 16 count the
	 * answer and then offer a refresh tip, code 4 counts it as a success, and code 1 only shows
	 * the progress bar.
	 */
	private Handler msgHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 将进度条设置为可见
				if (!refresh) {
					load_pb.setVisibility(View.VISIBLE);
				}
				break;
			case 2:// 通知页面
				showView();
				openRefreshBtn(R.string.not_reply_message_error);
				break;
			case 7:// 通知页面
				showView();
				openRefreshBtn(R.string.not_reply_message_error);
				break;
			case 5:// 通知页面
				showView();
				openRefreshBtn(R.string.no_net_and_check);
				break;
			case 6:// 通知页面
				// Code 6 carries the error text itself in msg.obj rather than a resource id.
				String errorMsg = (String)msg.obj;
				showView();
				openRefreshBtn(errorMsg);
				break;
			case 4:// 渲染页面
				load_pb.setVisibility(View.GONE);
				// Replaces the previous reply list. If the section is expanded, the rows on screen
				// are rebuilt at once through showMPListView.
				myThreadsMsgBean = (MyThreadsMsgBean) msg.obj;
				// Stores the page the server reports so paging continues from there.
				mp_page = myThreadsMsgBean.getNowPage();
				if (mPostMsgListLv.getVisibility() == View.VISIBLE) {
					showMPListView();
				}
				// showView comes last so that, once both answers are in, the sections appear with
				// the new rows already built.
				showView();
				break;
			case 8:// 通知页面
				showView();
				openRefreshBtn(R.string.not_reply_message_yet);
				break;
			case 16:// 通知页面
				showView();
				openRefreshBtn(R.string.login_tip);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Mirror of msgHandler for notices, with notice-specific error strings; both handlers feed the
	 * same dataStatus count.
	 */
	private Handler noticeHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 将进度条设置为可见
				if (!refresh) {
					load_pb.setVisibility(View.VISIBLE);
				}
				break;
			case 2:// 通知页面
				showView();
				openRefreshBtn(R.string.not_system_message_error);
				break;
			case 7:// 通知页面
				showView();
				openRefreshBtn(R.string.not_system_message_error);
				break;
			case 5:// 通知页面
				showView();
				openRefreshBtn(R.string.no_net_and_check);
				break;
			case 6:// 通知页面
				String errorMsg = (String)msg.obj;
				showView();
				openRefreshBtn(errorMsg);
				break;
			case 4:// 渲染页面
				load_pb.setVisibility(View.GONE);
				// Replaces the previous notice list. If the section is expanded, the rows on screen
				// are rebuilt at once through showMSListView.
				systemMsgsBean = (SystemMsgsBean) msg.obj;
				ms_page = systemMsgsBean.getNowPage();
				if (mSystemMsgListLv.getVisibility() == View.VISIBLE) {
					showMSListView();
				}
				showView();
				break;
			case 8:// 通知页面
				showView();
				openRefreshBtn(R.string.not_system_message_yet);
				break;
			case 16:// 通知页面
				showView();
				openRefreshBtn(R.string.login_tip);
				break;
			default:
				break;
			}
		};
	};

	class AvtUrlOnClickListener implements View.OnClickListener {
		private String authorid = null;

		public AvtUrlOnClickListener(String authorid) {
			this.authorid = authorid;
		}

		@Override
		public void onClick(View v) {
			// An empty author id shows a toast instead of the profile; mContext must be an
			// Activity for the transition cast below.
			if (!"".equals(authorid)) {
				Intent uiIntent = new Intent(mContext, UserInfoActivity.class);
				uiIntent.putExtra("uid", authorid);
				mContext.startActivity(uiIntent);
				((Activity) mContext).overridePendingTransition(
						R.anim.activity_left_in, R.anim.activity_left_out);
			} else {
				Toast.makeText(mContext, R.string.no_visitor_info,
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	class MyThreadMsgOnItemClick implements View.OnClickListener {
		private int position = 0;

		public MyThreadMsgOnItemClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Reads the bean that is current at tap time, which showMPListView's rebuild keeps in
			// step with the rows.
			List<MyThreadMsgBean> msgListData = myThreadsMsgBean
					.getMyThreadsMsgBean();
			// 把数据传到阅读页面
			ArrayList<String> tids = new ArrayList<String>();
			// tids, pages and titleNameList are parallel lists over the whole reply list, so index
			// i in each describes row i and position selects the tapped one.
			ArrayList<String> pages = new ArrayList<String>();
			ArrayList<String> titleNameList = new ArrayList<String>();
			for (MyThreadMsgBean item : msgListData) {
				tids.add(item.getTid());
				titleNameList.add(item.getNote());
				pages.add(item.getPage());
			}
			Intent intent = new Intent(mContext, ThreadDetailActivity.class);
			intent.putStringArrayListExtra("tids", tids);
			intent.putStringArrayListExtra("pages", pages);
			intent.putStringArrayListExtra("titleNameList", titleNameList);
			intent.putExtra("position", position);// 点击项对应的位置
			intent.putExtra("plateName", mContext.getResources().getString(
					R.string.use_message));
			mActivity.startActivity(intent);
			onGoTransition();
		}

	}

	class SystemMsgOnItemClick implements View.OnClickListener {
		private int position;

		public SystemMsgOnItemClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Looks up the tapped notice by its row index in the current bean; only its id and
			// message text are passed on.
			SystemMsgBean systemMsgBean = systemMsgsBean.getSystemMsgsBean()
					.get(position);
			Intent intent = new Intent();
			intent.setClass(mContext, NoticeActivity.class);
			intent.putExtra("id", systemMsgBean.getId());
			intent.putExtra("titleName", systemMsgBean.getMessage());
			intent.putExtra("plateName", mContext.getResources().getString(
					R.string.use_message));
			mActivity.startActivity(intent);
			onGoTransition();
		}
	}

	/**
	 * 下拉刷新时触发
	 */
	@Override
	public void onRefresh(PullDownScrollView view) {
		// Marks a pull-down refresh so showView will call finishRefresh, and taps are ignored
		// until both answers are in.
		refresh = true;
		closeRefreshBtn();
		setView();
	}
}
