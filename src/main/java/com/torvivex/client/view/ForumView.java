/*
 * Drives the forum tab in one mode at a time (board tree, favourite boards, a focus list, one
 * board's threads, or search); the mode decides which panel loadPage shows and which request it
 * sends. Every load increments mRequestSeq and passes a handler holding that number, so replies to
 * an older request are ignored once a newer one has started. Board-tree and favourite results fill
 * ForumSectionFrame, while focus, board and search results go through showThreads into mThreads
 * and the paging bar. mFavFids, rebuilt when favourites load and changed by the favourite toggle,
 * decides what the board bar offers. Paths that need a login send the user to log in, and
 * onViewResult reloads the current page after a successful return.
 */
package com.torvivex.client.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity.R;
import com.torvivex.client.activity.ThreadDetailActivity;
import com.torvivex.client.bean.CatAndForumList;
import com.torvivex.client.bean.MyThreadDataBean;
import com.torvivex.client.bean.PageInfo;
import com.torvivex.client.bean.PostsBean;
import com.torvivex.client.bean.PostsDataBean;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.service.FocusThreadService;
import com.torvivex.client.service.HomeService;
import com.torvivex.client.service.PostFavoriteService;
import com.torvivex.client.service.SearchService;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.InputMethodUtil;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.SharedPreUtil;
import com.torvivex.client.view.factory.ForumSectionFrame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主界面的论坛页：标题栏上的搜索栏（点"搜索"打开，点"取消"或按键关闭，MainActivity 在搜索栏
 * 打开时先关闭它），标签"版块"（HomeService 的版块树）、"收藏"（收藏的版块）和热帖、最新、
 * 回复、图片、精华（FocusThreadService）。点版块列出该版块的帖子（forumThreadPath），
 * 帖子列表分页；点帖子打开 ThreadDetailActivity。
 */
public class ForumView extends BaseView {
	/** 登录后回来继续（收藏版块、收藏列表） */
	public static final int REQUEST_LOGIN = 0x301;

	/**
	 * BOARDS and FAV show the section frame; FOCUS, BOARD and SEARCH show the thread panel with
	 * paging.
	 */
	private static final int MODE_BOARDS = 0;
	private static final int MODE_FAV = 1;
	private static final int MODE_FOCUS = 2;
	private static final int MODE_BOARD = 3;
	private static final int MODE_SEARCH = 4;

	/** 标签 id，和 FOCUS_TYPES 对应（前两个是版块和收藏） */
	private static final int[] TAB_IDS = { R.id.forum_tab_boards, R.id.forum_tab_fav, R.id.forum_tab_hot,
			R.id.forum_tab_new, R.id.forum_tab_reply, R.id.forum_tab_pic, R.id.forum_tab_digest };
	/**
	 * The null entries for tabs 0 and 1 are never read, since selectTab only looks up FOCUS_TYPES
	 * for index 2 and above.
	 */
	private static final String[] FOCUS_TYPES = { null, null, FocusThreadService.TYPE_HOT,
			FocusThreadService.TYPE_NEW, FocusThreadService.TYPE_REPLY, FocusThreadService.TYPE_PIC,
			FocusThreadService.TYPE_DIGEST };

	private View mSearchBar = null;
	private EditText mSearchEt = null;
	private boolean isSearchState = false;

	/**
	 * Filled in TAB_IDS order, so a tab's index here is also its index into FOCUS_TYPES.
	 */
	private TextView[] mTabs = new TextView[TAB_IDS.length];
	private FrameLayout mSectionContainer = null;
	private ForumSectionFrame mSectionFrame = null;
	private View mThreadPanel = null;
	private View mBoardBar = null;
	private TextView mBoardName = null;
	private TextView mBoardFav = null;
	private ListView mThreadList = null;
	private ThreadAdapter mThreadAdapter = null;
	private TextView mPageUp = null;
	private TextView mPageDown = null;
	private TextView mPageNumber = null;

	private HomeService mHomeService = null;
	private int mMode = MODE_BOARDS;
	/**
	 * Kept when a board or search is opened, so the board bar's back button returns to the tab the
	 * user came from.
	 */
	private int mTabIndex = 0;
	/** 每次请求加一，过时的回复丢弃 */
	private int mRequestSeq = 0;
	private String mFocusType = null;
	private String mFid = null;
	private String mBoardTitle = null;
	private String mKeyword = null;
	/**
	 * Set by loadPage before each request, then overwritten by showThreads from the page info in
	 * the reply.
	 */
	private int mPage = 1;
	private int mTotalPage = 1;
	/** 收藏列表里的版块 fid（最近一次加载的） */
	private Set<String> mFavFids = new HashSet<String>();
	private List<PostsBean> mThreads = new ArrayList<PostsBean>();

	/**
	 * Wires views in the parent layout, creates the services and ends with selectTab(0), so the
	 * board tree starts loading as soon as the view is built.
	 */
	public ForumView(Context context, View parent) {
		initView(context);
		TextView title = (TextView) parent.findViewById(R.id.title_text);
		title.setText(R.string.tab_forum);
		TextView searchBtn = (TextView) parent.findViewById(R.id.forum_search_btn);
		searchBtn.setOnClickListener(this);
		mSearchBar = parent.findViewById(R.id.forum_search_bar);
		mSearchEt = (EditText) parent.findViewById(R.id.forum_search_et);
		parent.findViewById(R.id.forum_search_cancel).setOnClickListener(this);
		parent.findViewById(R.id.forum_search_go).setOnClickListener(this);

		for (int i = 0; i < TAB_IDS.length; i++) {
			mTabs[i] = (TextView) parent.findViewById(TAB_IDS[i]);
			mTabs[i].setOnClickListener(this);
		}
		load_layout = (LinearLayout) parent.findViewById(R.id.load_layout);
		load_pb = (ProgressBar) parent.findViewById(R.id.load_pb);
		load_tv = (TextView) parent.findViewById(R.id.load_tv);
		load_layout.setOnClickListener(this);

		mSectionContainer = (FrameLayout) parent.findViewById(R.id.forum_section_container);
		// Routes a board tap to openBoard with that board's fid and title.
		mSectionFrame = new ForumSectionFrame(context) {
			@Override
			public void onBoardClick(Map<String, String> child) {
				openBoard(child.get("fid"), child.get("title"));
			}
		};
		mSectionContainer.addView(mSectionFrame.getInstance());

		mThreadPanel = parent.findViewById(R.id.forum_thread_panel);
		mBoardBar = parent.findViewById(R.id.forum_board_bar);
		mBoardName = (TextView) parent.findViewById(R.id.forum_board_name);
		mBoardFav = (TextView) parent.findViewById(R.id.forum_board_fav);
		mBoardFav.setOnClickListener(this);
		parent.findViewById(R.id.forum_board_back).setOnClickListener(this);
		mThreadList = (ListView) parent.findViewById(R.id.forum_thread_list);
		mThreadAdapter = new ThreadAdapter();
		mThreadList.setAdapter(mThreadAdapter);
		mPageUp = (TextView) parent.findViewById(R.id.forum_page_up);
		mPageDown = (TextView) parent.findViewById(R.id.forum_page_down);
		mPageNumber = (TextView) parent.findViewById(R.id.forum_page_number);
		mPageUp.setOnClickListener(this);
		mPageDown.setOnClickListener(this);

		mHomeService = new HomeService(context);
		// Both singletons are initialised with the application context, not the activity.
		FocusThreadService.getInstance().initService(context.getApplicationContext());
		PostFavoriteService.getInstance().initService(context.getApplicationContext());
		selectTab(0);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Tab clicks are checked first and return early, so the switch below only handles the
		// other buttons.
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (id == TAB_IDS[i]) {
				selectTab(i);
				return;
			}
		}
		switch (id) {
		case R.id.forum_search_btn:
			showSearchBar();
			break;
		case R.id.forum_search_cancel:
			hideSearchBar();
			break;
		case R.id.forum_search_go:
			search();
			break;
		case R.id.load_layout:
			reload();
			break;
		case R.id.forum_page_up:
			// Paging is guarded by the current bounds; on page 3 of 3 the down button does
			// nothing.
			if (mPage > 1) {
				loadPage(mPage - 1);
			}
			break;
		case R.id.forum_page_down:
			if (mPage < mTotalPage) {
				loadPage(mPage + 1);
			}
			break;
		case R.id.forum_board_back:
			// Back from a board reselects the remembered tab, which reloads it from page 1.
			selectTab(mTabIndex);
			break;
		case R.id.forum_board_fav:
			favBoard();
			break;
		default:
			break;
		}
	}

	/**
	 * 搜索栏是否打开
	 */
	public boolean getIsSearchState() {
		return isSearchState;
	}

	public void showSearchBar() {
		isSearchState = true;
		mSearchBar.setVisibility(View.VISIBLE);
		mSearchEt.requestFocus();
		InputMethodUtil.openInputMethod(mContext, mSearchEt);
	}

	/**
	 * Clears the text but leaves the mode, so search results stay on screen after the bar closes.
	 */
	public void hideSearchBar() {
		isSearchState = false;
		InputMethodUtil.hideInputMethod(mContext, mSearchEt);
		mSearchEt.setText("");
		mSearchBar.setVisibility(View.GONE);
	}

	/**
	 * 切换标签：0 版块、1 收藏，其余为 FocusThreadService 的列表
	 */
	private void selectTab(int index) {
		mTabIndex = index;
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i].setSelected(i == index);
		}
		if (index == 0) {
			mMode = MODE_BOARDS;
		} else if (index == 1) {
			mMode = MODE_FAV;
		} else {
			mMode = MODE_FOCUS;
			mFocusType = FOCUS_TYPES[index];
		}
		loadPage(1);
	}

	/**
	 * mTabIndex is left unchanged, so forum_board_back can return to the tab the board was opened
	 * from.
	 */
	private void openBoard(String fid, String title) {
		mMode = MODE_BOARD;
		mFid = fid;
		mBoardTitle = title;
		loadPage(1);
	}

	private void search() {
		String kw = mSearchEt.getText().toString();
		// A keyword of only spaces is rejected with a toast; the trimmed keyword is what gets
		// searched.
		if ("".equals(kw.trim())) {
			showToastLong(R.string.forum_search_empty);
			return;
		}
		InputMethodUtil.hideInputMethod(mContext, mSearchEt);
		mMode = MODE_SEARCH;
		mKeyword = kw.trim();
		loadPage(1);
	}

	/**
	 * Retries the current page in the current mode, for example after a failed page 2 of a board.
	 */
	private void reload() {
		loadPage(mPage);
	}

	/**
	 * 按当前模式加载第 page 页（版块和收藏只有一页）
	 */
	private void loadPage(int page) {
		// The incremented value is handed to the handler created below; when the reply arrives it
		// is compared with mRequestSeq, and a later load has already moved that counter on.
		int seq = ++mRequestSeq;
		mPage = page;
		// True for BOARD, FOCUS and SEARCH.
		boolean list = mMode != MODE_BOARDS && mMode != MODE_FAV;
		mSectionContainer.setVisibility(list ? View.GONE : View.VISIBLE);
		mThreadPanel.setVisibility(list ? View.VISIBLE : View.GONE);
		mBoardBar.setVisibility(mMode == MODE_BOARD ? View.VISIBLE : View.GONE);
		if (mMode == MODE_BOARD) {
			mBoardName.setText(mBoardTitle);
			// The label comes from mFavFids, which is empty until favourites have loaded, so the
			// bar offers to favourite until then.
			mBoardFav.setText(mFavFids.contains(mFid) ? R.string.forum_board_unfav : R.string.forum_board_fav);
		}
		showLoadingView();
		switch (mMode) {
		case MODE_BOARDS:
			mHomeService.initData(new BoardsHandler(seq));
			break;
		case MODE_FAV:
			// An empty token means not logged in; setClickable(false) must follow showEmpty, which
			// makes the area clickable again.
			if ("".equals(SharedPreUtil.getToken(mContext))) {
				showEmpty(R.string.forum_login_first);
				load_layout.setClickable(false);
				goLogin(REQUEST_LOGIN);
				return;
			}
			mHomeService.getFavForum(new BoardsHandler(seq), "1");
			break;
		case MODE_FOCUS:
			// 第一页先显示缓存；翻页直接取网络
			FocusThreadService.getInstance().requestFocusData(new ThreadsHandler(seq), mFocusType,
					String.valueOf(page), page > 1);
			break;
		case MODE_BOARD:
			// Board requests run through requestBoardThreads with the same reply codes as the
			// focus lists, so both share ThreadsHandler.
			requestBoardThreads(new ThreadsHandler(seq), mFid, String.valueOf(page));
			break;
		case MODE_SEARCH:
			// A new SearchService is made for each search request.
			new SearchService(mContext).searchData(new SearchHandler(seq), mKeyword, String.valueOf(page));
			break;
		default:
			break;
		}
	}

	/**
	 * 取某版块第 page 页的帖子（forumThreadPath），回复的格式同热帖列表：
	 * 4 PostsDataBean，7 空列表，2 无响应，5 服务器提示（obj），6 解析失败
	 */
	private void requestBoardThreads(final Handler handler, final String fid, final String page) {
		// The request runs in AsyncTaskWithHandler and posts its result to the given handler; each
		// page asks for 20 threads.
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
				String urlPath = TorvivexConfig.getReqPath("forumThreadPath");
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("fid", fid);
				postParams.put("page", page);
				postParams.put("pagesize", "20");
				postParams.put("token", SharedPreUtil.getToken(mContext));
				String response = HttpDataUtil.postData(mContext, urlPath, postParams);
				// No response from the server becomes code 2.
				if (response == null) {
					handler.sendEmptyMessage(2);
					return 0;
				}
				Message msg = handler.obtainMessage();
				try {
					JSONObject resJsonObject = new JSONObject(response);
					// "erron" equal to "0" means success; any other value sends code 5 with the
					// server's msg.
					if ("0".equals(resJsonObject.getString("erron"))) {
						JSONArray threadlist = resJsonObject.getJSONObject("data").getJSONArray("forumlist");
						List<Map<String, Object>> thlist = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < threadlist.length(); i++) {
							PostsBean pb = (PostsBean) JsonUtil.parseJson2Object(threadlist.getString(i), PostsBean.class);
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("pb", pb);
							thlist.add(map);
						}
						// An empty thread list becomes code 7 with no page info.
						if (thlist.size() < 1) {
							handler.sendEmptyMessage(7);
							return 0;
						}
						PostsDataBean postsData = new PostsDataBean();
						PageInfo pageInfo = new PageInfo();
						// Page numbers stay strings here; showThreads parses them.
						pageInfo.setNowPage(resJsonObject.getString("nowPage"));
						pageInfo.setTotalPage(resJsonObject.getString("totalPage"));
						postsData.setPageinfo(pageInfo);
						postsData.setForumlist(thlist);
						msg.what = 4;
						msg.obj = postsData;
						msg.arg2 = 1;
					} else {
						msg.what = 5;
						msg.obj = resJsonObject.getString("msg");
					}
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(6);
				}
				return 0;
			}
		});
		asyncTask.execute(0);
	}

	/**
	 * 收藏当前版块；已在收藏列表里的取消收藏
	 */
	private void favBoard() {
		// An empty token sends the user to log in instead of toggling.
		if ("".equals(SharedPreUtil.getToken(mContext))) {
			goLogin(REQUEST_LOGIN);
			return;
		}
		// The toggle follows mFavFids: a board already in the set is removed through
		// postDeleteFavorite, any other is added.
		if (mFavFids.contains(mFid)) {
			List<String> ids = new ArrayList<String>();
			ids.add(mFid);
			PostFavoriteService.getInstance().postDeleteFavorite(favHandler, ids, "fid");
		} else {
			PostFavoriteService.getInstance().postFavoriteForum(favHandler, mFid);
		}
	}

	/**
	 * Not tied to mRequestSeq; each result is applied to the board held in mFid when the message
	 * is handled.
	 */
	private Handler favHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:// 收藏成功
				mFavFids.add(mFid);
				mBoardFav.setText(R.string.forum_board_unfav);
				showToastShort((String) msg.obj);
				break;
			case 4100:// 取消收藏成功
				mFavFids.remove(mFid);
				mBoardFav.setText(R.string.forum_board_fav);
				showToastShort((String) msg.obj);
				break;
			case 7:
			case 4103:
				showToastShort((String) msg.obj);
				break;
			// 16 means the login has expired, so the user is sent to log in again.
			case 16:// 登录失效
				showToastShort(R.string.forum_login_first);
				goLogin(REQUEST_LOGIN);
				break;
			case 5:
			case 6:
			case 4101:
			case 4102:
				showToastShort(R.string.forum_load_fail);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 版块树和收藏的版块：4 CatAndForumList；收藏为空 7，登录失效 16
	 */
	class BoardsHandler extends Handler {
		private final int seq;

		BoardsHandler(int seq) {
			this.seq = seq;
		}

		public void handleMessage(Message msg) {
			// A reply to an older request is dropped, so switching tabs quickly cannot show the
			// wrong data.
			if (seq != mRequestSeq) {
				return;
			}
			switch (msg.what) {
			case 4:
				CatAndForumList data = (CatAndForumList) msg.obj;
				// Only a favourites load rebuilds the set, from every child fid in every group; a
				// board-tree load leaves it unchanged.
				if (mMode == MODE_FAV) {
					mFavFids.clear();
					for (List<Map<String, String>> childs : data.getChilds()) {
						for (Map<String, String> child : childs) {
							mFavFids.add(child.get("fid"));
						}
					}
				}
				mSectionFrame.addData(data);
				dismissLoadingView();
				break;
			case 7:// 没有收藏
				mFavFids.clear();
				// An empty list is passed so favourites from an earlier load do not stay on
				// screen.
				mSectionFrame.addData(new CatAndForumList(new ArrayList<Map<String, String>>(),
						new ArrayList<List<Map<String, String>>>()));
				showEmpty(R.string.forum_fav_none);
				break;
			case 16:// 登录失效
				showEmpty(R.string.forum_login_first);
				goLogin(REQUEST_LOGIN);
				break;
			case 5:
			case 8:
				if (msg.obj instanceof String) {
					showToastShort((String) msg.obj);
				}
				loadingErrorView();
				break;
			case 2:
			case 6:
			case 4104:
				// 已显示缓存时不盖住列表
				if (mSectionFrame.getInstance() != null && ((ListView) mSectionFrame.getInstance()).getCount() > 0) {
					dismissLoadingView();
				} else {
					loadingErrorView();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 热帖等和版块帖子：4 PostsDataBean，7 空，2/5/8/6 失败
	 */
	class ThreadsHandler extends Handler {
		private final int seq;

		ThreadsHandler(int seq) {
			this.seq = seq;
		}

		public void handleMessage(Message msg) {
			// The same stale-reply check as BoardsHandler.
			if (seq != mRequestSeq) {
				return;
			}
			switch (msg.what) {
			case 4:
				PostsDataBean data = (PostsDataBean) msg.obj;
				List<PostsBean> list = new ArrayList<PostsBean>();
				// Each map's "pb" entry holds the thread, as built in requestBoardThreads.
				for (Map<String, Object> map : data.getForumlist()) {
					list.add((PostsBean) map.get("pb"));
				}
				showThreads(list, data.getPageinfo());
				break;
			case 7:
				// An empty list with null page info resets paging to 1 of 1.
				showThreads(new ArrayList<PostsBean>(), null);
				showEmpty(R.string.forum_thread_none);
				break;
			case 5:
				if (msg.obj instanceof String) {
					showToastShort((String) msg.obj);
				}
				failed();
				break;
			case 2:
			case 6:
			case 8:
				failed();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 搜索：4 MyThreadDataBean，8 没有结果，7 服务器提示，5/6 失败
	 */
	class SearchHandler extends Handler {
		private final int seq;

		SearchHandler(int seq) {
			this.seq = seq;
		}

		public void handleMessage(Message msg) {
			// The same stale-reply check as the other handlers.
			if (seq != mRequestSeq) {
				return;
			}
			switch (msg.what) {
			case 4:
				MyThreadDataBean data = (MyThreadDataBean) msg.obj;
				showThreads(data.getData(), data.getPageInfo());
				break;
			case 8:
				showThreads(new ArrayList<PostsBean>(), null);
				showEmpty(R.string.forum_search_none);
				break;
			case 7:
				// Here code 7 carries the server's message text in obj.
				showToastShort((String) msg.obj);
				loadingErrorView();
				break;
			case 5:
			case 6:
				loadingErrorView();
				break;
			default:
				break;
			}
		}
	}

	private void failed() {
		// 已显示缓存的列表时只提示
		if (mThreads.size() > 0 && mThreadPanel.getVisibility() == View.VISIBLE) {
			dismissLoadingView();
			showToastShort(R.string.forum_load_fail);
		} else {
			loadingErrorView();
		}
	}

	/**
	 * Hides the spinner and makes the area clickable, so a tap on it reloads.
	 */
	private void showEmpty(int resId) {
		load_layout.setVisibility(View.VISIBLE);
		load_layout.setClickable(true);
		load_pb.setVisibility(View.GONE);
		load_tv.setText(resId);
	}

	/**
	 * Paging starts at 1 of 1 and is replaced from the page info; total is at least the current
	 * page, so nowPage "2" with totalPage "1" shows 2 of 2.
	 */
	private void showThreads(List<PostsBean> list, PageInfo pageInfo) {
		mThreads = list;
		mThreadAdapter.notifyDataSetChanged();
		// Scrolls back to the top for each new page.
		mThreadList.setSelection(0);
		mPage = 1;
		mTotalPage = 1;
		if (pageInfo != null) {
			try {
				mPage = Integer.parseInt(pageInfo.getNowPage());
				mTotalPage = Math.max(mPage, Integer.parseInt(pageInfo.getTotalPage()));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		mPageNumber.setText(mContext.getString(R.string.forum_page_number, String.valueOf(mPage),
				String.valueOf(mTotalPage)));
		mPageUp.setEnabled(mPage > 1);
		mPageDown.setEnabled(mPage < mTotalPage);
		dismissLoadingView();
	}

	/**
	 * 打开帖子：当前页的帖子都传过去，左右滑动切换
	 */
	private void openThread(int position) {
		// Every thread on the current page is passed in list order, so position indexes both
		// lists.
		ArrayList<String> tids = new ArrayList<String>();
		ArrayList<String> titleNameList = new ArrayList<String>();
		for (PostsBean pb : mThreads) {
			tids.add(pb.getTid());
			titleNameList.add(pb.getSubject());
		}
		String plateName;
		if (mMode == MODE_BOARD) {
			plateName = mBoardTitle;
		} else if (mMode == MODE_SEARCH) {
			plateName = mContext.getString(R.string.forum_search_result, mKeyword);
		} else {
			// Focus and favourite lists use the selected tab's own label as the plate name.
			plateName = mTabs[mTabIndex].getText().toString();
		}
		Intent intent = new Intent(mContext, ThreadDetailActivity.class);
		intent.putStringArrayListExtra("tids", tids);
		intent.putStringArrayListExtra("titleNameList", titleNameList);
		intent.putExtra("position", position);
		intent.putExtra("plateName", plateName);
		mActivity.startActivity(intent);
		onGoTransition();
	}

	class ThreadAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mThreads.size();
		}

		@Override
		public Object getItem(int position) {
			return mThreads.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflated with the parent but not attached, so the row keeps its layout
				// parameters.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.forum_thread_item, parent, false);
			}
			PostsBean pb = mThreads.get(position);
			((TextView) convertView.findViewById(R.id.thread_item_subject)).setText(pb.getSubject());
			((TextView) convertView.findViewById(R.id.thread_item_info)).setText(mContext.getString(
					R.string.forum_thread_info, pb.getAuthor(), pb.getDateline(), pb.getReplies()));
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openThread(position);
				}
			});
			return convertView;
		}
	}

	/**
	 * 登录回来后重新加载当前列表
	 */
	public void onViewResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the login request reloads, and it reloads the current page
		// in the current mode.
		if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK) {
			loadPage(mPage);
		}
	}

	public void myGc() {
		// Incrementing the counter makes every outstanding list reply stale, so it is dropped on
		// arrival.
		mRequestSeq++;
		favHandler.removeCallbacksAndMessages(null);
		mThreads.clear();
	}
}
