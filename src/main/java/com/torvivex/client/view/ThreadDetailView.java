/*
 * Shows one page of a forum thread's posts and handles paging, replies, favourites and reports for
 * it. requestPage fetches a page on a background task, parses it into a PostPage, and passes it to
 * showPage through a Handler made for that request. mRequestSeq ties each handler to its own
 * request: once clearHistroy or a newer request bumps the counter, older results are dropped.
 * Replies, favourites and reports go through their services and return through replyHandler,
 * favHandler and reportHandler, which turn message codes into toasts and state changes. Paging
 * does nothing until setView sets mTid.
 */
package com.torvivex.client.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity.ImageBrowseActivity;
import com.torvivex.client.activity.PicFilesSelectActivity;
import com.torvivex.client.activity.R;
import com.torvivex.client.bean.AddPicItemBean;
import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.ImgListBean;
import com.torvivex.client.bean.ThreadDetailBean;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.listener.ReplyThreadListener;
import com.torvivex.client.listener.SimpleImageLoadingListener;
import com.torvivex.client.listener.UploadPicListener;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.service.PostFavoriteService;
import com.torvivex.client.service.ReplyCommentService;
import com.torvivex.client.service.ReportService;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.InputMethodUtil;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.SharedPreUtil;
import com.torvivex.client.xunfei.XunFeiSpeeker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 帖子阅读页（ThreadDetailActivity 的一页）：一页楼层（threadDetailPath），下拉看上一页，
 * 底部翻页栏；楼层里的图片点开 ImageBrowseActivity；回复（可引用、带图片、语音输入）、
 * 收藏和举报。
 */
public class ThreadDetailView extends BaseView implements ReplyThreadListener {
	/** 回复、收藏、举报前去登录 */
	public static final int REQUEST_LOGIN = 0x311;
	/** 选择回复的图片 */
	public static final int REQUEST_PIC = 0x312;

	private View mView = null;
	private TextView favBtn = null;
	private TextView reportBtn = null;
	private View reportBar = null;
	private EditText reportEt = null;
	private TextView subjectTv = null;
	private ThreadDetailListView mListView = null;
	private PostAdapter mAdapter = null;
	private TextView quoteTv = null;
	private EditText replyEt = null;
	private TextView picBtn = null;
	private XunFeiSpeeker speeker = null;

	private String mTid = null;
	private String mAction = null;
	/**
	 * The page actually shown, taken from the server's nowPage rather than the number requested.
	 */
	private int mPage = 1;
	/**
	 * Never below mPage; choosePage builds one dialog item per page from it.
	 */
	private int mTotalPage = 1;
	/** 发表回复后跳到最后一页 */
	private boolean mGoLast = false;
	/**
	 * Set while a reply is in flight. Every result case of replyHandler clears it except 8, which
	 * only reports that the upload started.
	 */
	private boolean isSending = false;
	private boolean isFav = false;
	/** 每次请求加一，过时的回复丢弃（三个页面轮流使用同一个视图） */
	private int mRequestSeq = 0;
	private List<Post> mPosts = new ArrayList<Post>();
	private ImgListBean mImgList = null;
	/** 引用的楼层，null 为不引用 */
	private ThreadDetailBean mQuoteBean = null;
	/** 回复的图片；"add" 为添加图片的格子 */
	private HashMap<String, AddPicItemBean> mPics = new HashMap<String, AddPicItemBean>();
	private AsyncImageLoader asyncLoader = AsyncImageLoader.getInstance();

	/** 一个楼层 */
	static class Post {
		ThreadDetailBean bean;
		String floor;
		String message;
		List<String> imgs = new ArrayList<String>();
	}

	/** 一页楼层 */
	static class PostPage {
		int nowPage;
		int totalPage;
		String subject;
		List<Post> posts = new ArrayList<Post>();
		ImgListBean imgList;
	}

	public ThreadDetailView(Context context, View view) {
		initView(context);
		mView = view;
		titleBar = view.findViewById(R.id.title_bar);
		leftBtn = (ImageView) view.findViewById(R.id.btn_left);
		title = (TextView) view.findViewById(R.id.title_text);
		favBtn = (TextView) view.findViewById(R.id.detail_fav);
		reportBtn = (TextView) view.findViewById(R.id.detail_report);
		reportBar = view.findViewById(R.id.detail_report_bar);
		reportEt = (EditText) view.findViewById(R.id.detail_report_et);
		subjectTv = (TextView) view.findViewById(R.id.detail_subject);
		mListView = (ThreadDetailListView) view.findViewById(R.id.detail_list);
		load_layout = (LinearLayout) view.findViewById(R.id.load_layout);
		load_pb = (ProgressBar) view.findViewById(R.id.load_pb);
		load_tv = (TextView) view.findViewById(R.id.load_tv);
		quoteTv = (TextView) view.findViewById(R.id.detail_reply_quote);
		replyEt = (EditText) view.findViewById(R.id.detail_reply_et);
		picBtn = (TextView) view.findViewById(R.id.detail_reply_pic);

		mAdapter = new PostAdapter();
		mListView.setAdapter(mAdapter);
		// Page numbers stay hidden until showPage gets the first page.
		mListView.invisibilyPageNumber();
		// 下拉：加载上一页，第一页时重新加载
		mListView.setonRefreshListener(new ThreadDetailListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// On the first page, pulling down reloads page 1.
				requestPage(mPage > 1 ? mPage - 1 : 1);
			}
		});
		mListView.setonLoadListener(new ThreadDetailListView.OnLoadListener() {
			@Override
			public void onLoadPageDown() {
				requestPage(mPage + 1);
			}

			@Override
			public void onLoadPageUp() {
				requestPage(mPage - 1);
			}

			@Override
			public void onLoadPageTo() {
				choosePage();
			}
		});
		speeker = new XunFeiSpeeker(context, replyEt);
		asyncLoader.initImageLoader(context);
		ReplyCommentService.getInstance().initService(context.getApplicationContext());
		PostFavoriteService.getInstance().initService(context.getApplicationContext());
	}

	/**
	 * 点击事件交给 l（ThreadDetailActivity 传入本视图）
	 */
	public void setViewClickListener(OnClickListener l) {
		leftBtn.setOnClickListener(l);
		favBtn.setOnClickListener(l);
		reportBtn.setOnClickListener(l);
		mView.findViewById(R.id.detail_report_send).setOnClickListener(l);
		load_layout.setOnClickListener(l);
		quoteTv.setOnClickListener(l);
		picBtn.setOnClickListener(l);
		mView.findViewById(R.id.detail_reply_voice).setOnClickListener(l);
		mView.findViewById(R.id.detail_reply_send).setOnClickListener(l);
	}

	/**
	 * 显示帖子 tid 的第 page 页（null 或空为第一页）
	 */
	public void setView(String tid, String page, String action, String plateName, String titleName) {
		mTid = tid;
		mAction = action;
		title.setText(plateName);
		subjectTv.setText(titleName);
		int p = 1;
		try {
			// A null, empty or non-numeric page falls back to 1, and numbers below 1 are raised to
			// 1. For example, "0" gives 1, and "abc" keeps 1 after the parse error is printed.
			if (page != null && !"".equals(page)) {
				p = Math.max(1, Integer.parseInt(page));
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		showLoadingView();
		requestPage(p);
	}

	/**
	 * 清空内容（页面被轮换到别的帖子前）
	 */
	public void clearHistroy() {
		// Bumping the sequence first makes any request still running for the old thread have its
		// results ignored.
		mRequestSeq++;
		mTid = null;
		mPosts.clear();
		mImgList = null;
		mAdapter.notifyDataSetChanged();
		mListView.invisibilyPageNumber();
		mListView.onRefreshComplete();
		subjectTv.setText("");
		replyEt.setText("");
		reportEt.setText("");
		reportBar.setVisibility(View.GONE);
		setQuote(null);
		mPics.clear();
		picBtn.setText(R.string.detail_reply_pic);
		isFav = false;
		favBtn.setText(R.string.detail_fav);
		mGoLast = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			onBackPressed();
			break;
		case R.id.load_layout:
			// Tapping the error view retries the current page.
			showLoadingView();
			requestPage(mPage);
			break;
		case R.id.detail_fav:
			if (checkLogin()) {
				// isFav starts false for each thread and only favHandler changes it, so the first
				// tap on a freshly shown thread adds it.
				if (isFav) {
					List<String> ids = new ArrayList<String>();
					ids.add(mTid);
					PostFavoriteService.getInstance().postDeleteFavorite(favHandler, ids, "tid");
				} else {
					PostFavoriteService.getInstance().postFavoriteThread(favHandler, mTid);
				}
			}
			break;
		case R.id.detail_report:
			reportBar.setVisibility(reportBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.detail_report_send:
			sendReport();
			break;
		case R.id.detail_reply_quote:
			setQuote(null);
			break;
		case R.id.detail_reply_pic:
			Intent intent = new Intent(mActivity, PicFilesSelectActivity.class);
			mActivity.startActivityForResult(intent, REQUEST_PIC);
			onGoTransition();
			break;
		case R.id.detail_reply_voice:
			speeker.openSpeekerDialog(v);
			break;
		case R.id.detail_reply_send:
			sendReply();
			break;
		default:
			break;
		}
	}

	private boolean checkLogin() {
		// An empty token counts as logged out. goLogin opens login with REQUEST_LOGIN, and the
		// action is dropped: onViewResult does nothing for that request code.
		if ("".equals(SharedPreUtil.getToken(mContext))) {
			goLogin(REQUEST_LOGIN);
			return false;
		}
		return true;
	}

	/**
	 * 引用或回复某一楼：quoteflag 为 "1" 时引用该楼，否则只把输入框交给用户
	 */
	@Override
	public void reply(final ThreadDetailBean bean, final String quoteflag) {
		setQuote("1".equals(quoteflag) ? bean : null);
		replyEt.requestFocus();
		InputMethodUtil.openInputMethod(mContext, replyEt);
	}

	private void setQuote(ThreadDetailBean bean) {
		mQuoteBean = bean;
		if (bean == null) {
			quoteTv.setVisibility(View.GONE);
		} else {
			quoteTv.setText(mContext.getString(R.string.detail_quote, bean.getAuthor(), bean.getQuote()));
			quoteTv.setVisibility(View.VISIBLE);
		}
	}

	private void sendReply() {
		if (isSending) {
			showToastShort(R.string.detail_sending);
			return;
		}
		String message = replyEt.getText().toString();
		// An empty message is allowed only when at least one picture is attached, since the map
		// also holds the "add" entry.
		if ("".equals(message.trim()) && mPics.size() < 2) {
			showToastLong(R.string.detail_reply_empty);
			return;
		}
		if (!checkLogin()) {
			return;
		}
		InputMethodUtil.hideInputMethod(mContext, replyEt);
		isSending = true;
		// The picture map is passed only when it holds a picture, otherwise null; mQuoteBean is
		// null for a plain reply.
		ReplyCommentService.getInstance().postMsg(replyHandler, mQuoteBean, mTid, message, uploadListener,
				mPics.size() > 1 ? mPics : null, null);
	}

	private void sendReport() {
		String message = reportEt.getText().toString();
		if ("".equals(message.trim())) {
			showToastLong(R.string.detail_report_hint);
			return;
		}
		if (!checkLogin()) {
			return;
		}
		InputMethodUtil.hideInputMethod(mContext, reportEt);
		new ReportService().sendData(reportHandler, mContext, mTid, message);
	}

	private void choosePage() {
		// Builds one entry per page. With mTotalPage 3 the items are pages 1 to 3, and choosing
		// index 1 requests page 2.
		String[] items = new String[mTotalPage];
		for (int i = 0; i < mTotalPage; i++) {
			items[i] = mContext.getString(R.string.forum_page_number, String.valueOf(i + 1), String.valueOf(mTotalPage));
		}
		new AlertDialog.Builder(mContext).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				requestPage(which + 1);
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling starts no request, so the list's load state is reset here.
				mListView.onLoadComplete();
			}
		}).show();
	}

	/**
	 * 取第 page 页的楼层：4 PostPage，5 服务器提示（obj），6 解析失败，2 无响应
	 */
	private void requestPage(final int page) {
		// tid and page are captured as finals because the background call runs after this returns,
		// when mTid may have changed.
		final String tid = mTid;
		if (tid == null) {
			return;
		}
		// Each handler compares its own seq with the field on the UI thread, so only the newest
		// request's messages get through.
		final int seq = ++mRequestSeq;
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (seq != mRequestSeq) {
					return;
				}
				switch (msg.what) {
				case 4:
					showPage((PostPage) msg.obj);
					break;
				case 5:
					showToastShort((String) msg.obj);
					loadFailed();
					break;
				case 2:
				case 6:
					loadFailed();
					break;
				default:
					break;
				}
			}
		};
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
				String urlPath = TorvivexConfig.getReqPath("threadDetailPath");
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("tid", tid);
				postParams.put("page", String.valueOf(page));
				postParams.put("token", SharedPreUtil.getToken(mContext));
				String response = HttpDataUtil.postData(mContext, urlPath, postParams);
				// A null response means the server gave no answer (code 2).
				if (response == null) {
					task_send(2, null);
					return 0;
				}
				try {
					JSONObject resJsonObject = new JSONObject(response);
					// Any "erron" other than "0" is a refusal from the server, and its "msg" is
					// shown (code 5).
					if (!"0".equals(resJsonObject.getString("erron"))) {
						task_send(5, resJsonObject.getString("msg"));
						return 0;
					}
					JSONObject data = resJsonObject.getJSONObject("data");
					PostPage postPage = new PostPage();
					// nowPage and totalPage arrive as strings. A missing or non-numeric value
					// throws and ends in the catch below (code 6).
					postPage.nowPage = Integer.parseInt(resJsonObject.getString("nowPage"));
					postPage.totalPage = Integer.parseInt(resJsonObject.getString("totalPage"));
					postPage.subject = data.optString("subject");
					// The image list is parsed from the whole data object, so openImage can browse
					// every picture on the page.
					postPage.imgList = (ImgListBean) JsonUtil.parseJson2Object(data.toString(), ImgListBean.class);
					JSONArray postlist = data.getJSONArray("postlist");
					for (int i = 0; i < postlist.length(); i++) {
						JSONObject item = postlist.getJSONObject(i);
						Post post = new Post();
						post.bean = (ThreadDetailBean) JsonUtil.parseJson2Object(item.toString(), ThreadDetailBean.class);
						post.floor = item.optString("floor");
						post.message = item.optString("message");
						JSONArray imgs = item.optJSONArray("imgs");
						// A post without "imgs" keeps an empty list.
						for (int j = 0; imgs != null && j < imgs.length(); j++) {
							post.imgs.add(imgs.getString(j));
						}
						postPage.posts.add(post);
					}
					// 记入浏览历史（MyTrackService 读 type 为 read 的缓存）
					CacheBean cBean = new CacheBean();
					cBean.setCid("read_" + tid);
					cBean.setJsonData(new JSONObject().put("tid", tid).put("subject", postPage.subject).toString());
					cBean.setCacheTime(String.valueOf(System.currentTimeMillis()));
					cBean.setType("read");
					ForumDBService.insertData(mContext, cBean);
					task_send(4, postPage);
				} catch (Exception e) {
					e.printStackTrace();
					task_send(6, null);
				}
				return 0;
			}

			private void task_send(int what, Object obj) {
				Message msg = handler.obtainMessage(what, obj);
				handler.sendMessage(msg);
			}
		});
		asyncTask.execute(0);
	}

	private void showPage(PostPage page) {
		mPage = page.nowPage;
		// Keeps the total at least the current page; for example, nowPage 5 with totalPage 4 gives
		// 5.
		mTotalPage = Math.max(page.nowPage, page.totalPage);
		// After a reply, this page is skipped if the server now has more pages, and the real last
		// page is fetched instead. For example, replying on page 3 of 3 makes 4 pages: page 3
		// comes back with total 4, so page 4 is requested.
		if (mGoLast && mPage < mTotalPage) {
			requestPage(mTotalPage);
			return;
		}
		mGoLast = false;
		mPosts = page.posts;
		mImgList = page.imgList;
		if (page.subject != null && !"".equals(page.subject)) {
			subjectTv.setText(page.subject);
		}
		mAdapter.notifyDataSetChanged();
		// Every page shown starts scrolled to the top.
		mListView.setSelection(0);
		mListView.setPageNumber(String.valueOf(mPage), String.valueOf(mTotalPage));
		mListView.onRefreshComplete();
		mListView.onLoadComplete();
		dismissLoadingView();
	}

	private void loadFailed() {
		mListView.onRefreshComplete();
		mListView.onLoadError();
		// The full-screen error appears only when no posts are shown; otherwise the old page stays
		// visible.
		if (mPosts.isEmpty()) {
			loadingErrorView();
		} else {
			dismissLoadingView();
		}
	}

	/**
	 * 回复：4 成功，5 服务器提示，6 无响应，7 解析失败，16 登录失效，8 开始上传图片，2 上传失败
	 */
	private Handler replyHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				isSending = false;
				showToastShort(R.string.detail_reply_success);
				replyEt.setText("");
				setQuote(null);
				mPics.clear();
				picBtn.setText(R.string.detail_reply_pic);
				// mGoLast makes showPage follow on to the real last page, where the new reply
				// appears.
				mGoLast = true;
				requestPage(mTotalPage);
				break;
			case 8:
				showToastShort(R.string.detail_reply_uploading);
				break;
			case 2:
				isSending = false;
				showToastShort(R.string.detail_reply_upload_fail);
				break;
			case 5:
				isSending = false;
				showToastShort((String) msg.obj);
				break;
			case 16:
				isSending = false;
				showToastShort(R.string.forum_login_first);
				goLogin(REQUEST_LOGIN);
				break;
			case 6:
			case 7:
				isSending = false;
				showToastShort(R.string.forum_load_fail);
				break;
			default:
				break;
			}
		}
	};

	private UploadPicListener uploadListener = new UploadPicListener() {
		@Override
		public void onUploadPicStart(AddPicItemBean picItem) {
		}

		@Override
		public void onUploadPicProgress(AddPicItemBean picItem) {
		}

		@Override
		public void onUploadPicComplete(AddPicItemBean picItem) {
		}

		@Override
		public void onUploadPicError(AddPicItemBean picItem) {
		}
	};

	/**
	 * 收藏：4 收藏成功，4100 取消成功，7/4103 服务器提示，16 登录失效
	 */
	private Handler favHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				isFav = true;
				favBtn.setText(R.string.detail_unfav);
				showToastShort((String) msg.obj);
				break;
			case 4100:
				isFav = false;
				favBtn.setText(R.string.detail_fav);
				showToastShort((String) msg.obj);
				break;
			case 7:
			case 4103:
				showToastShort((String) msg.obj);
				break;
			case 16:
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
	 * 举报：4 成功，7 服务器提示，16 登录失效，5/6 失败
	 */
	private Handler reportHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				reportEt.setText("");
				reportBar.setVisibility(View.GONE);
				showToastShort((String) msg.obj);
				break;
			case 7:
				showToastShort((String) msg.obj);
				break;
			case 16:
				showToastShort(R.string.forum_login_first);
				goLogin(REQUEST_LOGIN);
				break;
			case 5:
			case 6:
				showToastShort(R.string.forum_load_fail);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 选图回来（"pic_file_path"）加入回复的图片；登录回来不做别的
	 */
	public void onViewResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_PIC && resultCode == Activity.RESULT_OK && data != null) {
			String path = data.getStringExtra("pic_file_path");
			// A path already in the map is ignored, so each picture is added only once.
			if (path == null || "".equals(path) || mPics.containsKey(path)) {
				return;
			}
			// The "add" cell is created with the first picture at position -1. Each picture then
			// gets position mPics.size() - 1 before it is inserted, so the first gets 0 and the
			// second gets 1.
			if (!mPics.containsKey("add")) {
				AddPicItemBean addItem = new AddPicItemBean();
				addItem.setAddPic(false);
				addItem.setPosition(-1);
				mPics.put("add", addItem);
			}
			AddPicItemBean item = new AddPicItemBean();
			item.setPicPath(path);
			item.setAddPic(true);
			item.setPosition(mPics.size() - 1);
			mPics.put(path, item);
			// The count leaves out the "add" entry, so two pictures show 2.
			picBtn.setText(mContext.getString(R.string.detail_reply_pic_count, mPics.size() - 1));
		}
	}

	private void openImage(String url) {
		// Without the page's image list, tapping an image opens nothing.
		if (mImgList == null || mImgList.getImgList() == null) {
			return;
		}
		Intent intent = new Intent(mActivity, ImageBrowseActivity.class);
		intent.putExtra("imgUrl", url);
		intent.putExtra("imgList", mImgList);
		mActivity.startActivity(intent);
		onGoTransition();
	}

	class PostAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mPosts.size();
		}

		@Override
		public Object getItem(int position) {
			return mPosts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.thread_detail_post_item, parent, false);
			}
			final Post post = mPosts.get(position);
			((TextView) convertView.findViewById(R.id.post_author)).setText(post.bean.getAuthor());
			((TextView) convertView.findViewById(R.id.post_floor)).setText(mContext.getString(R.string.detail_floor,
					post.floor));
			((TextView) convertView.findViewById(R.id.post_dateline)).setText(post.bean.getDateline());
			((TextView) convertView.findViewById(R.id.post_message)).setText(post.message);
			// Listeners are set again on each bind, so a recycled row replies to the post it now
			// shows.
			convertView.findViewById(R.id.post_quote).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					reply(post.bean, "1");
				}
			});
			convertView.findViewById(R.id.post_reply).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					reply(post.bean, "0");
				}
			});
			LinearLayout imgs = (LinearLayout) convertView.findViewById(R.id.post_imgs);
			// Image views are cleared and rebuilt on each bind, because a recycled row may still
			// hold another post's pictures.
			imgs.removeAllViews();
			for (int i = 0; i < post.imgs.size(); i++) {
				final String url = post.imgs.get(i);
				ImageView iv = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.thread_detail_post_img, imgs,
						false);
				// The tag joins url, floor and index, so the same url in two floors, or twice in
				// one post, stays distinct; the load callback finds its view by this tag.
				String tag = url + "_" + post.floor + "_" + i;
				iv.setTag(tag);
				iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						openImage(url);
					}
				});
				imgs.addView(iv);
				Bitmap bmp = asyncLoader.imageLoader(tag, url, TorvivexBitmapFactory.CompressType.TYPE_0, null, 1, 0, 0,
						false, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(Object viewTag, String uri, Bitmap loadedImage) {
								// By the time loading finishes, the row may have been recycled.
								// Looking the tag up in the list finds the current view, or none.
								View view = mListView.findViewWithTag(viewTag);
								if (view instanceof ImageView && loadedImage != null) {
									((ImageView) view).setImageBitmap(loadedImage);
								}
							}
						});
				// A bitmap returned at once is shown without waiting for the callback.
				if (bmp != null) {
					iv.setImageBitmap(bmp);
				}
			}
			return convertView;
		}
	}
}
