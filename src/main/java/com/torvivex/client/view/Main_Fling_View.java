/*
 * Builds the main screen as a five-page ViewPager with a matching bottom tab bar, creating each
 * page's controller as its page is inflated. Tab clicks move the pager, and page changes call
 * selectTab. selectTab highlights the tab, loads the message page on its first visit, reloads the
 * me page when the login token changes, and toggles the post page's login hint. The class also
 * shows an unread count on the message tab, forwards activity results to the page controllers, and
 * tears everything down in myGc. setView must run before anything else touches the pager.
 */
package com.torvivex.client.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvivex.client.activity.AboutActivity;
import com.torvivex.client.activity.CoverActivity;
import com.torvivex.client.activity.FeedBackActivity;
import com.torvivex.client.activity.NearByMLocActivity;
import com.torvivex.client.activity.PersonalInfoActivity;
import com.torvivex.client.activity.R;
import com.torvivex.client.activity.SkinActivity;
import com.torvivex.client.adapter.Torvivex_lib_GuidePagerAdapter;
import com.torvivex.client.bean.NoticeNumBean;
import com.torvivex.client.config.HomeConfig;
import com.torvivex.client.image.browse.TorvivexViewPager;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.service.MyMessageService;
import com.torvivex.client.util.SharedPreUtil;

import java.util.ArrayList;

/**
 * 主界面：五个页面的 ViewPager 和底部标签栏。
 * 页序：0 广场、1 论坛、2 发帖、3 消息、4 我。
 * 现在除论坛页的搜索栏外都是空页面，各页内容以后加入。
 */
public class Main_Fling_View implements OnClickListener {
	/**
	 * Page indices. They match both the order of TAB_IDS and the order in which setView adds
	 * pages, so one index selects the page, the tab and the title.
	 */
	public static final int PAGER_PLAZA = 0;
	public static final int PAGER_FORUM = 1;
	public static final int PAGER_POST = 2;
	public static final int PAGER_MESSAGE = 3;
	public static final int PAGER_ME = 4;

	/** 标签的 id，顺序同页序 */
	private static final int[] TAB_IDS = { R.id.tab_plaza, R.id.tab_forum, R.id.tab_post,
			R.id.tab_message, R.id.tab_me };
	/** 页面标题，顺序同页序 */
	private static final int[] TAB_TITLES = { R.string.tab_plaza, R.string.tab_forum,
			R.string.tab_post, R.string.tab_message, R.string.tab_me };

	private Activity mActivity = null;
	private TorvivexViewPager mViewPager = null;
	private ArrayList<View> mPageViews = null;
	private TextView[] mTabs = null;
	private TextView mMessageBadge = null;
	private ForumView mForumView = null;
	/** “我”页下方的入口（me_more_menu）和各自打开的界面 */
	private static final int[] ME_MENU_IDS = { R.id.me_skin, R.id.me_nearby, R.id.me_cover,
			R.id.me_feedback, R.id.me_about };
	/**
	 * Parallel to ME_MENU_IDS by index: the entry at index 1, me_nearby, opens NearByMLocActivity.
	 */
	private static final Class<?>[] ME_MENU_TARGETS = { SkinActivity.class, NearByMLocActivity.class,
			CoverActivity.class, FeedBackActivity.class, AboutActivity.class };
	/** 广场页（阅读）和它的“生活”部分 */
	private PlazaView mPlazaView = null;
	private PlazaLifeView mPlazaLifeView = null;
	/** 消息页；第一次翻到时才加载 */
	private MyMessageView mMyMessageView = null;
	/**
	 * Set to true on the first visit to the message page or after a login result. It is never
	 * reset in this class, so the automatic load happens only once.
	 */
	private boolean mMessageLoaded = false;
	/** 发帖页 */
	private PostMsgView mPostMsgView = null;
	/** “我”页：自己的资料（UserInfoView），翻到时按当前登录加载 */
	private UserInfoView mUserInfoView = null;
	private View mMePage = null;
	/** “我”页上次加载时的 token；token 变了（重新登录）才重新加载 */
	private String mMeToken = null;

	public Main_Fling_View(Activity activity) {
		mActivity = activity;
	}

	public void setView() {
		mActivity.setContentView(R.layout.main_fling_view);
		mViewPager = (TorvivexViewPager) mActivity.findViewById(R.id.main_pager);
		mMessageBadge = (TextView) mActivity.findViewById(R.id.tab_message_badge);
		LayoutInflater inflater = LayoutInflater.from(mActivity);

		mPageViews = new ArrayList<View>(TAB_IDS.length);
		mTabs = new TextView[TAB_IDS.length];
		// Each index gets its own layout and controller. All pages are built up front, but the
		// message and me pages wait for selectTab before loading data.
		for (int i = 0; i < TAB_IDS.length; i++) {
			View page;
			if (i == PAGER_PLAZA) {
				page = inflater.inflate(R.layout.plaza_view, mViewPager, false);
				mPlazaView = new PlazaView();
				mPlazaView.initView(mActivity, page);
				mPlazaView.setView();
				mPlazaLifeView = new PlazaLifeView();
				mPlazaLifeView.initView(mActivity, page);
			} else if (i == PAGER_FORUM) {
				page = inflater.inflate(R.layout.forum_view, mViewPager, false);
				mForumView = new ForumView(mActivity, page);
			} else if (i == PAGER_POST) {
				page = inflater.inflate(R.layout.post_msg_view, mViewPager, false);
				mPostMsgView = new PostMsgView();
				mPostMsgView.initView(mActivity, page);
				mPostMsgView.setView();
				mPostMsgView.getForumListData();
			} else if (i == PAGER_MESSAGE) {
				page = inflater.inflate(R.layout.my_message_view, mViewPager, false);
				// 消息页用 AsyncImageLoader 取头像，用前须先初始化
				AsyncImageLoader.getInstance().initImageLoader(mActivity);
				mMyMessageView = new MyMessageView(mActivity, page);
			} else if (i == PAGER_ME) {
				page = inflater.inflate(R.layout.user_info, mViewPager, false);
				initMePage(page);
			} else {
				page = inflater.inflate(R.layout.main_empty_page, mViewPager, false);
				((TextView) page.findViewById(R.id.title_text)).setText(TAB_TITLES[i]);
			}
			mPageViews.add(page);

			// Tabs belong to the activity layout, not to the pages, so they are looked up on the
			// activity.
			mTabs[i] = (TextView) mActivity.findViewById(TAB_IDS[i]);
			mTabs[i].setOnClickListener(this);
		}

		mViewPager.setAdapter(new Torvivex_lib_GuidePagerAdapter(mPageViews));
		// Both swipes and tab clicks reach selectTab through this listener.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});

		// 打开首页配置中的页面
		setViewCurrentPager(HomeConfig.getHomeIndex(mActivity));
	}

	@Override
	public void onClick(View v) {
		// Checked first, then the me-menu entries, then the tabs; the first match opens its target
		// and returns.
		if (v.getId() == R.id.user_my_space) {// 我的空间
			mActivity.startActivity(new Intent(mActivity, PersonalInfoActivity.class));
			mActivity.overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			return;
		}
		for (int i = 0; i < ME_MENU_IDS.length; i++) {
			if (v.getId() == ME_MENU_IDS[i]) {
				mActivity.startActivity(new Intent(mActivity, ME_MENU_TARGETS[i]));
				mActivity.overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
				return;
			}
		}
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (v.getId() == TAB_IDS[i]) {
				mViewPager.setCurrentItem(i);
				return;
			}
		}
	}

	private void selectTab(int position) {
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i].setSelected(i == position);
		}
		// Example: the first time page 3 is shown, the messages load and the flag is set, so later
		// visits do not reload them.
		if (position == PAGER_MESSAGE && mMyMessageView != null && !mMessageLoaded) {
			mMessageLoaded = true;
			mMyMessageView.closeRefreshBtn();
			mMyMessageView.setView();
		}
		if (position == PAGER_ME) {
			refreshMePage();
		}
		// 发帖页的登录提示：哪一页登录的都按当前 token 显示
		if (position == PAGER_POST) {
			// An empty token means not logged in, so the hint shows. It is checked on every visit
			// because login can happen from any page.
			mPageViews.get(PAGER_POST).findViewById(R.id.login_hint)
					.setVisibility("".equals(SharedPreUtil.getToken(mActivity)) ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * “我”页：UserInfoView 在页面里找视图；uid 为空，服务器按 token 给出自己的资料。
	 * 自己不和自己聊天，不显示聊天按钮和返回；显示“我的空间”入口。
	 */
	private void initMePage(View page) {
		mMePage = page;
		mUserInfoView = new UserInfoView();
		mUserInfoView.initView(mActivity, "", page);
		page.findViewById(R.id.btn_left).setVisibility(View.GONE);
		page.findViewById(R.id.user_chat).setVisibility(View.GONE);
		View mySpace = page.findViewById(R.id.user_my_space);
		mySpace.setVisibility(View.VISIBLE);
		mySpace.setOnClickListener(this);
		// “我的空间”下方一行入口：换肤、附近的人、封面、意见反馈、关于
		ViewGroup content = (ViewGroup) mySpace.getParent();
		View menu = LayoutInflater.from(mActivity).inflate(R.layout.me_more_menu, content, false);
		content.addView(menu, content.indexOfChild(mySpace) + 1);
		// The menu entries exist only after the insertion, so their listeners are attached
		// afterwards.
		for (int id : ME_MENU_IDS) {
			page.findViewById(id).setOnClickListener(this);
		}
	}

	/**
	 * 未登录时显示登录提示（点击以 322 去登录）；已登录且这次登录还没加载过时加载资料
	 */
	private void refreshMePage() {
		if (mUserInfoView == null) {
			return;
		}
		String token = SharedPreUtil.getToken(mActivity);
		// Logging out clears mMeToken, so the next login reloads the profile even if the token is
		// the same.
		if ("".equals(token)) {
			mMeToken = null;
			mMePage.findViewById(R.id.login_hint).setVisibility(View.VISIBLE);
		} else if (!token.equals(mMeToken)) {
			mMeToken = token;
			mMePage.findViewById(R.id.login_hint).setVisibility(View.GONE);
			mUserInfoView.setView();
		}
	}

	/**
	 * 取未读消息数，显示在消息标签上
	 */
	public void getNoticeNmuMsg() {
		MyMessageService.getNoticeNum(mActivity, noticeHandler);
	}

	private Handler noticeHandler = new Handler() {
		public void handleMessage(Message msg) {
			// After myGc the badge is null, so late replies are ignored.
			if (mMessageBadge == null) {
				return;
			}
			switch (msg.what) {
			case 4:// 未读数
				NoticeNumBean bean = (NoticeNumBean) msg.obj;
				// The badge shows post notices plus private messages: 2 and 3 show 5, and a total
				// of 0 hides the badge.
				int num = bean.getMypost() + bean.getPm();
				if (num > 0) {
					mMessageBadge.setText(String.valueOf(num));
					mMessageBadge.setVisibility(View.VISIBLE);
				} else {
					mMessageBadge.setVisibility(View.GONE);
				}
				break;
			case 16:// 登录失效
				mMessageBadge.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 界面返回结果，以后交给各页面处理
	 */
	public void onViewResult(int requestCode, int resultCode, Intent data) {
		// The forum and post controllers receive every result without filtering here.
		if (mForumView != null) {
			mForumView.onViewResult(requestCode, resultCode, data);
		}
		// 发帖页：登录 313/101、位置 600、图片（拍照、相册、编辑）
		if (mPostMsgView != null) {
			mPostMsgView.onViewResult(requestCode, resultCode, data);
		}
		// 消息页的“最近联系人”未登录时以 322 去登录（MyMessageView 没有 onViewResult），登录后重新加载消息
		if (requestCode == 322 && resultCode == Activity.RESULT_OK && mMyMessageView != null) {
			// Marks the messages as loaded, so the first visit after this login does not load them
			// a second time.
			mMessageLoaded = true;
			mMyMessageView.closeRefreshBtn();
			mMyMessageView.setView();
			getNoticeNmuMsg();
		}
		// “我”页的登录提示也以 322 去登录：登录后 UserInfoView 重新加载自己的资料
		if (requestCode == 322 && resultCode == Activity.RESULT_OK && mUserInfoView != null) {
			// Recording the token first stops refreshMePage from loading the profile again on the
			// next visit to the me page.
			mMeToken = SharedPreUtil.getToken(mActivity);
			mUserInfoView.onViewResult(requestCode, resultCode, data);
		}
	}

	public int getCurrentPager() {
		return mViewPager == null ? 0 : mViewPager.getCurrentItem();
	}

	public void setViewCurrentPager(int index) {
		if (mViewPager == null) {
			return;
		}
		// Out-of-range values fall back to the plaza page: a stored index of 7 or -1 opens page 0.
		if (index < 0 || index >= mPageViews.size()) {
			index = PAGER_PLAZA;
		}
		mViewPager.setCurrentItem(index, false);
		// Called directly because the page-change listener is not notified when the pager is
		// already on that item, such as index 0 at start.
		selectTab(index);
	}

	public ForumView getForumView() {
		return mForumView;
	}

	public void myGc() {
		// Pending notice messages are dropped first, so no handler call reaches views that are
		// about to be released.
		noticeHandler.removeCallbacksAndMessages(null);
		if (mPlazaView != null) {
			mPlazaView.myGc();
			mPlazaView = null;
		}
		mPlazaLifeView = null;
		if (mPostMsgView != null) {
			mPostMsgView.onMyGc();
			mPostMsgView = null;
		}
		if (mViewPager != null) {
			mViewPager.removeAllViews();
			mViewPager = null;
		}
		if (mPageViews != null) {
			mPageViews.clear();
			mPageViews = null;
		}
		mTabs = null;
		mMessageBadge = null;
		if (mForumView != null) {
			mForumView.myGc();
		}
		mForumView = null;
		mMyMessageView = null;
		mUserInfoView = null;
		mMePage = null;
	}
}
