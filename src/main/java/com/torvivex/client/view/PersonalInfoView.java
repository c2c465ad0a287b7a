/*
 * Shows the logged-in user's profile header above a list with three tabs: own threads, favourites
 * and local browsing history. The profile is first filled from cache, then refreshed from the
 * network when a token exists. Each tab loads through its own service and handler. selectTab
 * clears the list and loads page 1, and the more button loads the next page. Every handler drops
 * messages unless its tab is current, so late replies from a previous tab cannot mix in. mPage
 * holds the page in flight, which decides whether results replace or append and how errors are
 * shown.
 */
package com.torvivex.client.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity.R;
import com.torvivex.client.activity.ThreadDetailActivity;
import com.torvivex.client.bean.FavDataBean;
import com.torvivex.client.bean.FavsBean;
import com.torvivex.client.bean.MyThreadDataBean;
import com.torvivex.client.bean.PageInfo;
import com.torvivex.client.bean.PostsBean;
import com.torvivex.client.bean.UserBean;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.listener.SimpleImageLoadingListener;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.service.MyFavService;
import com.torvivex.client.service.MyPostThreadService;
import com.torvivex.client.service.MyTrackService;
import com.torvivex.client.service.PersonalInfoService;
import com.torvivex.client.util.BitmapUtil;
import com.torvivex.client.util.SharedPreUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的空间（PersonalInfoActivity）：自己的资料（缓存 "user_info"，再从网络刷新），
 * 下面三个标签：我的帖子（MyPostThreadService）、我的收藏（MyFavService）、浏览历史（MyTrackService），
 * 点一条打开帖子。
 */
public class PersonalInfoView extends BaseView {
	/**
	 * Tab indices; they index TAB_IDS, TAB_TITLES and mTabs alike.
	 */
	private static final int TAB_THREADS = 0;
	private static final int TAB_FAVS = 1;
	private static final int TAB_TRACK = 2;

	/** 登录的请求码，结果经 PersonalInfoActivity 回到 onViewResult */
	private static final int REQUEST_LOGIN = 322;

	private static final int[] TAB_IDS = { R.id.personal_tab_threads, R.id.personal_tab_favs,
			R.id.personal_tab_track };
	private static final int[] TAB_TITLES = { R.string.personal_my_threads,
			R.string.personal_my_favs, R.string.personal_my_track };

	private PersonalInfoService mInfoService = null;

	private ImageView user_pic;
	private TextView user_name;
	private TextView user_group;
	private TextView credits;

	private TextView[] mTabs = new TextView[TAB_IDS.length];
	private ListView mListView;
	private TextView mEmptyView;
	private TextView mMoreView;

	private LayoutInflater mInflater;
	private ItemAdapter mAdapter;
	/**
	 * Backing list for ItemAdapter; only selectTab, showItems and showLoginHint change it.
	 */
	private List<Item> mItems = new ArrayList<Item>();

	/** 当前标签 */
	private int mTab = TAB_THREADS;
	/** 当前标签已加载到的页 */
	private int mPage = 1;

	/** 列表的一行：帖子 id、标题、附注 */
	private static class Item {
		String tid;
		String title;
		String sub;

		Item(String tid, String title, String sub) {
			this.tid = tid;
			this.title = title;
			this.sub = sub;
		}
	}

	/**
	 * Must run before setView, which relies on the tabs, adapter, empty view and more view found
	 * here.
	 */
	public void initView(Activity activity) {
		super.initView(activity);
		mActivity.setContentView(R.layout.personal_info);
		mInflater = LayoutInflater.from(mContext);

		titleBar = mActivity.findViewById(R.id.title_bar);
		title = (TextView) mActivity.findViewById(R.id.title_text);
		title.setText(R.string.personal_info);
		leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);

		user_pic = (ImageView) mActivity.findViewById(R.id.user_pic);
		user_name = (TextView) mActivity.findViewById(R.id.user_name);
		user_group = (TextView) mActivity.findViewById(R.id.user_group);
		credits = (TextView) mActivity.findViewById(R.id.credits);

		login_hint = (TextView) mActivity.findViewById(R.id.login_hint);
		login_hint.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		login_hint.setOnClickListener(this);

		load_layout = (LinearLayout) mActivity.findViewById(R.id.load_layout);
		load_pb = (ProgressBar) mActivity.findViewById(R.id.load_pb);
		load_tv = (TextView) mActivity.findViewById(R.id.load_tv);
		load_layout.setOnClickListener(this);

		for (int i = 0; i < TAB_IDS.length; i++) {
			mTabs[i] = (TextView) mActivity.findViewById(TAB_IDS[i]);
			mTabs[i].setOnClickListener(this);
		}
		mEmptyView = (TextView) mActivity.findViewById(R.id.personal_empty);
		mMoreView = (TextView) mActivity.findViewById(R.id.personal_more);
		mMoreView.setOnClickListener(this);
		mListView = (ListView) mActivity.findViewById(R.id.personal_list);
		mAdapter = new ItemAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// No header is added to the list, so positions map directly onto mItems.
				openThread(mItems.get(position));
			}
		});

		// 先显示圆角默认头像
		setUserIcon(((BitmapDrawable) mContext.getResources().getDrawable(
				R.drawable.default_user_icon)).getBitmap());
		// The default icon goes through setUserIcon first, so it is rounded like a loaded avatar.
		switchTheme();
	}

	/**
	 * 资料：先读缓存，已登录时再从网络取自己的资料（PersonalInfoService.getData 会更新缓存）；列表：当前标签
	 */
	public void setView() {
		// A new service is made on each call. initData delivers the cached profile as message
		// 4100, and getData, sent only when a token exists, delivers a fresh one as message 4.
		mInfoService = new PersonalInfoService();
		mInfoService.initData(infoHandler, mContext);
		if (!"".equals(SharedPreUtil.getToken(mContext))) {
			mInfoService.getData(infoHandler, mContext,
					SharedPreUtil.getLoginInfo(mContext).getUid());
		}
		// Reloads the current tab from page 1, which also refreshes the list after a login.
		selectTab(mTab);
	}

	public void onViewResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK) {
			// After a successful login the hint is hidden and both the profile and the list
			// reload.
			login_hint.setVisibility(View.GONE);
			setView();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_left:
			onBackPressed();
			break;
		case R.id.login_hint:
			goLogin(REQUEST_LOGIN);
			break;
		case R.id.load_layout:
			// Retrying from the error view restarts the current tab at page 1.
			selectTab(mTab);
			break;
		case R.id.personal_more:
			// Example: with pages 1 and 2 shown, mPage is 2, so this requests page 3.
			loadPage(mPage + 1);
			break;
		default:
			// Any other click is matched against the tab ids; clicking the current tab reloads it
			// from page 1.
			for (int i = 0; i < TAB_IDS.length; i++) {
				if (v.getId() == TAB_IDS[i]) {
					selectTab(i);
				}
			}
			break;
		}
	}

	/** 切换标签，从第一页重新加载 */
	private void selectTab(int tab) {
		mTab = tab;
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i].setSelected(i == tab);
		}
		// The list is emptied before the request, so the previous tab's rows never show under the
		// new tab.
		mItems.clear();
		mAdapter.notifyDataSetChanged();
		mEmptyView.setVisibility(View.GONE);
		mMoreView.setVisibility(View.GONE);
		loadPage(1);
	}

	private void loadPage(int page) {
		// mPage is set before the request so the handlers can tell whether the reply is for page
		// 1.
		mPage = page;
		// Hidden while loading, so the button cannot request the same page twice.
		mMoreView.setVisibility(View.GONE);
		switch (mTab) {
		case TAB_THREADS:
			new MyPostThreadService(mContext).initData(threadsHandler, String.valueOf(page));
			break;
		case TAB_FAVS:
			new MyFavService(mContext).getFav(favsHandler, String.valueOf(page),
					TorvivexConfig.getReqPath("myFavThreadPath"));
			break;
		default:
			// The page number is not passed for history, and its handler never offers more pages.
			new MyTrackService(mContext).initData(trackHandler);
			break;
		}
	}

	/** 打开帖子，extra 同 MyMessageView / PostMsgView */
	private void openThread(Item item) {
		Intent intent = new Intent(mContext, ThreadDetailActivity.class);
		intent.putExtra("tid", item.tid);
		intent.putExtra("titleName", item.title);
		// The current tab's title is passed as the board name.
		intent.putExtra("plateName", mContext.getResources().getString(TAB_TITLES[mTab]));
		mActivity.startActivity(intent);
		onGoTransition();
	}

	/** 一页数据到达：第一页替换、后面的页追加 */
	private void showItems(List<Item> items, boolean hasMore) {
		dismissLoadingView();
		login_hint.setVisibility(View.GONE);
		// Page 1 replaces the rows and later pages append, e.g. 10 rows followed by 10 more gives
		// 20.
		if (mPage <= 1) {
			mItems.clear();
		}
		mItems.addAll(items);
		mAdapter.notifyDataSetChanged();
		// The empty text depends on all loaded rows, not just this page.
		mEmptyView.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
		mMoreView.setVisibility(hasMore ? View.VISIBLE : View.GONE);
	}

	/** 没有（更多）内容 */
	private void showEmpty() {
		dismissLoadingView();
		mMoreView.setVisibility(View.GONE);
		// An empty reply for a later page only hides the more button; the empty text shows only if
		// nothing has loaded.
		mEmptyView.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/** 未登录或登录失效：显示登录提示 */
	private void showLoginHint() {
		dismissLoadingView();
		mItems.clear();
		mAdapter.notifyDataSetChanged();
		login_hint.setVisibility(View.VISIBLE);
	}

	/** 加载出错：第一页显示点击重试，翻页时只提示 */
	private void showError(String text) {
		if (mPage <= 1) {
			loadingErrorView();
		} else {
			// A failed later page steps mPage back and shows the more button again. A failed page
			// 3 leaves mPage at 2, so the next tap asks for page 3 again.
			mPage--;
			mMoreView.setVisibility(View.VISIBLE);
		}
		if (text != null) {
			showToastShort(text);
		}
	}

	/** 第一页加载时才遮住列表 */
	private void showLoading() {
		// Later pages load behind the existing rows, without a covering loading view.
		if (mPage <= 1) {
			showLoadingView();
		}
	}

	/** 我的帖子：4 一页，5 无网络，6 服务器提示，7 没有了，16 未登录/登录失效，2 出错 */
	private Handler threadsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Replies for a tab that is no longer selected are dropped.
			if (mTab != TAB_THREADS) {
				return;
			}
			switch (msg.what) {
			case 1:
				showLoading();
				break;
			case 4: {
				MyThreadDataBean bean = (MyThreadDataBean) msg.obj;
				PageInfo pageInfo = bean.getPageInfo();
				String next = pageInfo.getNextPage();
				// More pages exist only if the next page is set, is not 0 and differs from the
				// current page. Next 3 with current 2 gives true; next 2 with current 2 gives
				// false.
				boolean hasMore = next != null && !"".equals(next) && !"0".equals(next)
						&& !next.equals(pageInfo.getNowPage());
				showItems(postsItems(bean.getData()), hasMore);
				break;
			}
			case 7:
				showEmpty();
				break;
			case 16:
				showLoginHint();
				break;
			case 5:
				showError(mContext.getString(R.string.no_net_and_check));
				break;
			case 6:
				showError((String) msg.obj);
				break;
			case 2:
				showError(null);
				break;
			}
		}
	};

	/** 我的收藏：4 一页，5 无网络，6 解析出错，7 没有了，8 服务器提示，16 未登录/登录失效 */
	private Handler favsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mTab != TAB_FAVS) {
				return;
			}
			switch (msg.what) {
			case 1:
				showLoading();
				break;
			case 4: {
				FavDataBean bean = (FavDataBean) msg.obj;
				List<Item> items = new ArrayList<Item>();
				for (FavsBean f : bean.getData()) {
					items.add(new Item(f.getId(), f.getTitle(), f.getDateline()));
				}
				PageInfo pageInfo = bean.getPageInfo();
				boolean hasMore = false;
				try {
					// Compares the page numbers as integers: page 2 of 5 gives true, 5 of 5 gives
					// false, and non-numeric values give false.
					hasMore = Integer.parseInt(pageInfo.getNowPage()) < Integer
							.parseInt(pageInfo.getTotalPage());
				} catch (NumberFormatException e) {
					hasMore = false;
				}
				showItems(items, hasMore);
				break;
			}
			case 7:
				showEmpty();
				break;
			case 16:
				showLoginHint();
				break;
			case 5:
				showError(mContext.getString(R.string.no_net_and_check));
				break;
			case 8:
				showError((String) msg.obj);
				break;
			case 2:
			case 6:
				showError(null);
				break;
			}
		}
	};

	/** 浏览历史（本地）：4 列表，6 没有 */
	private Handler trackHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mTab != TAB_TRACK) {
				return;
			}
			switch (msg.what) {
			case 1:
				showLoading();
				break;
			case 4: {
				@SuppressWarnings("unchecked")
				List<PostsBean> data = (List<PostsBean>) msg.obj;
				// History arrives as one list, so the more button never shows for it.
				showItems(postsItems(data), false);
				break;
			}
			case 6:
				showEmpty();
				break;
			case 2:
				showError(null);
				break;
			}
		}
	};

	/** 帖子行：标题是主题，附注是作者和时间；解析失败的记录（null）跳过 */
	private List<Item> postsItems(List<PostsBean> posts) {
		List<Item> items = new ArrayList<Item>();
		for (PostsBean p : posts) {
			if (p == null) {
				continue;
			}
			// Example: author admin with dateline 10:00 gives admin  10:00. With no author, the
			// leading spaces are trimmed to leave 10:00; with no dateline, only the author
			// remains.
			String sub = p.getAuthor() == null ? "" : p.getAuthor();
			if (p.getDateline() != null) {
				sub = sub + "  " + p.getDateline();
			}
			items.add(new Item(p.getTid(), p.getSubject(), sub.trim()));
		}
		return items;
	}

	/** 资料：4 网络（已写入缓存），4100 缓存；7 服务器提示 */
	private Handler infoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
			// Cached and network profiles are displayed the same way, so the network reply
			// overwrites the cached one.
			case 4100:
				setUserData((UserBean) msg.obj);
				break;
			case 7:
				showToastShort((String) msg.obj);
				break;
			}
		}
	};

	private void setUserData(UserBean user) {
		// A null user leaves the header unchanged, and an empty avatar URL leaves the current
		// picture in place.
		if (user == null) {
			return;
		}
		user_name.setText(user.getUserName());
		user_group.setText(user.getGrouptitle());
		credits.setText(mContext.getString(R.string.user_credits) + " " + user.getCredits());
		String avtUrl = user.getAvtUrl();
		if (avtUrl == null || "".equals(avtUrl)) {
			return;
		}
		AsyncImageLoader asyncLoader = AsyncImageLoader.getInstance();
		asyncLoader.initImageLoader(mContext);
		// A bitmap returned right away is shown at once, and the listener shows whatever the
		// loader delivers later.
		Bitmap headPicBitmap = asyncLoader.imageLoader(user, avtUrl,
				TorvivexBitmapFactory.CompressType.TYPE_0, null, 0, 0, 0, false,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(Object tag, String imageUri, Bitmap loadedImage) {
						setUserIcon(loadedImage);
					}
				});
		if (headPicBitmap != null) {
			setUserIcon(headPicBitmap);
		}
	}

	private void setUserIcon(Bitmap icon) {
		// Every icon goes through the same rounding, including the default one set in initView.
		user_pic.setImageBitmap(BitmapUtil.getRoundedCornerBitmap(mContext, icon, 180));
	}

	private class ItemAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, but the two text views are looked up again on every call.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.personal_info_item, parent, false);
			}
			Item item = mItems.get(position);
			((TextView) convertView.findViewById(R.id.personal_item_title)).setText(item.title);
			((TextView) convertView.findViewById(R.id.personal_item_sub)).setText(item.sub);
			return convertView;
		}
	}
}
