package com.torvivex.client.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.torvivex.client.activity.R;
import com.torvivex.client.adapter.Torvivex_lib_GuidePagerAdapter;
import com.torvivex.client.bean.NoticeNumBean;
import com.torvivex.client.config.HomeConfig;
import com.torvivex.client.image.browse.TorvivexViewPager;
import com.torvivex.client.service.MyMessageService;

import java.util.ArrayList;

/**
 * 主界面：五个页面的 ViewPager 和底部标签栏。
 * 页序：0 广场、1 论坛、2 发帖、3 消息、4 我。
 * 现在除论坛页的搜索栏外都是空页面，各页内容以后加入。
 */
public class Main_Fling_View implements OnClickListener {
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
		for (int i = 0; i < TAB_IDS.length; i++) {
			View page;
			if (i == PAGER_FORUM) {
				page = inflater.inflate(R.layout.forum_view, mViewPager, false);
				mForumView = new ForumView(mActivity, page);
			} else {
				page = inflater.inflate(R.layout.main_empty_page, mViewPager, false);
				((TextView) page.findViewById(R.id.title_text)).setText(TAB_TITLES[i]);
			}
			mPageViews.add(page);

			mTabs[i] = (TextView) mActivity.findViewById(TAB_IDS[i]);
			mTabs[i].setOnClickListener(this);
		}

		mViewPager.setAdapter(new Torvivex_lib_GuidePagerAdapter(mPageViews));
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
	}

	/**
	 * 取未读消息数，显示在消息标签上
	 */
	public void getNoticeNmuMsg() {
		MyMessageService.getNoticeNum(mActivity, noticeHandler);
	}

	private Handler noticeHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (mMessageBadge == null) {
				return;
			}
			switch (msg.what) {
			case 4:// 未读数
				NoticeNumBean bean = (NoticeNumBean) msg.obj;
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
	}

	public int getCurrentPager() {
		return mViewPager == null ? 0 : mViewPager.getCurrentItem();
	}

	public void setViewCurrentPager(int index) {
		if (mViewPager == null) {
			return;
		}
		if (index < 0 || index >= mPageViews.size()) {
			index = PAGER_PLAZA;
		}
		mViewPager.setCurrentItem(index, false);
		selectTab(index);
	}

	public ForumView getForumView() {
		return mForumView;
	}

	public void myGc() {
		noticeHandler.removeCallbacksAndMessages(null);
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
		mForumView = null;
	}
}
