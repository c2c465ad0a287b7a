/*
 * Shows a searchable list of deals for one list id and opens DealsContentActivity when a row is
 * tapped. initView wires the views and starts the first load through PlazaListService. Each result
 * arrives on the handler, which replaces mList, refreshes the adapter and switches the loading
 * area between hidden, empty and error. Search results and a return to the list both re-read each
 * item's read flag from ForumDBService, and the adapter greys out read titles.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity.DealsContentActivity;
import com.torvivex.client.activity.R;
import com.torvivex.client.bean.PlazaItemBean;
import com.torvivex.client.bean.PlazaListBean;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.listener.SimpleImageLoadingListener;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.service.PlazaListService;

import java.util.ArrayList;
import java.util.List;

/**
 * 生活列表：PlazaListService.initData 取列表（261，失败 2），search 按关键字搜索（517，失败 514）。
 * 点一项打开 DealsContentActivity（全部 id、标题和位置）。已读的标题变灰（键：plazaListPath + id）。
 */
public class DealsListView extends BaseView {
	private ListView mListView = null;
	private EditText mSearchEt = null;
	private DealsAdapter mAdapter = null;
	/**
	 * Each result message replaces this list rather than changing it, and the adapter reads it
	 * through this field, so a single notifyDataSetChanged shows the new data.
	 */
	private List<PlazaItemBean> mList = new ArrayList<PlazaItemBean>();
	private String mId = null;
	private PlazaListService mService = null;
	/**
	 * Shared loader instance; initView calls initImageLoader on it before any row can ask it for
	 * an image.
	 */
	private AsyncImageLoader asyncLoader = AsyncImageLoader.getInstance();

	/**
	 * Only sets up the base view; initView must run with the inflated layout before anything else,
	 * because every other method uses the fields it assigns.
	 */
	public DealsListView(Context context) {
		super.initView(context);
	}

	public void initView(View view, String titleStr, String id) {
		// The id is sent with both full loads and searches, so a search stays within this list.
		mId = id;
		mService = new PlazaListService(mContext);
		asyncLoader.initImageLoader(mContext);
		titleBar = view.findViewById(R.id.title_bar);
		leftBtn = (ImageView) view.findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);
		title = (TextView) view.findViewById(R.id.title_text);
		title.setText(titleStr);
		mSearchEt = (EditText) view.findViewById(R.id.deals_search_et);
		// Any editor action, including a hardware key event, runs a search; returning true
		// consumes the action.
		mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				search();
				return true;
			}
		});
		view.findViewById(R.id.deals_search_btn).setOnClickListener(this);
		load_layout = (LinearLayout) view.findViewById(R.id.load_layout);
		load_pb = (ProgressBar) view.findViewById(R.id.load_pb);
		load_tv = (TextView) view.findViewById(R.id.load_tv);
		// Tapping the loading or error area retries through search(), which reloads the full list
		// when the box is empty.
		load_layout.setOnClickListener(this);
		mListView = (ListView) view.findViewById(R.id.deals_list);
		mAdapter = new DealsAdapter();
		mListView.setAdapter(mAdapter);
		switchTheme();
		// First load; its result comes back to handler as 261, or 2 on failure.
		mService.initData(handler, mId);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// what 1 only shows the spinner; the data comes later in 261 or 517.
			case 1:
				showLoadingView();
				break;
			case 261:
			case 517:
				PlazaListBean bean = (PlazaListBean) msg.obj;
				// A null bean or null data becomes an empty list, so the adapter never reads a
				// null list; for example, a search with no hits gives size 0 and the empty-state
				// text below.
				mList = bean == null || bean.getData() == null ? new ArrayList<PlazaItemBean>() : bean.getData();
				if (msg.what == 517) {
					// 搜索结果不带已读状态，这里补上
					markRead();
				}
				mAdapter.notifyDataSetChanged();
				if (mList.size() > 0) {
					dismissLoadingView();
				} else {
					// The error view is reused for the no-results case; the empty message is set
					// after it is shown.
					loadingErrorView();
					load_tv.setText(R.string.deals_empty);
				}
				break;
			case 2:
			// On failure mList is left as it was, so rows from the previous load stay in the list
			// under the error view.
			case 514:
				loadingErrorView();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 按输入框的关键字搜索；关键字为空时重新取整个列表
	 */
	private void search() {
		// Trimmed, so a keyword of only spaces counts as empty and reloads the whole list.
		String key = mSearchEt.getText().toString().trim();
		if (key.length() == 0) {
			mService.initData(handler, mId);
		} else {
			mService.search(handler, mId, key);
		}
	}

	/**
	 * One database lookup per item, keyed by the plazaListPath prefix joined with the item id; an
	 * item is read when any record exists for that key.
	 */
	private void markRead() {
		String url = TorvivexConfig.getTorvivexPath("plazaListPath");
		for (PlazaItemBean item : mList) {
			item.setIsRead(ForumDBService.queryData(mContext, url + item.getId()) != null);
		}
	}

	/**
	 * 回到列表时刷新已读状态
	 */
	public void notifyList() {
		// Does nothing before initView, after myGc (adapter null) or while nothing is loaded.
		if (mAdapter != null && mList.size() > 0) {
			markRead();
			mAdapter.notifyDataSetChanged();
		}
	}

	public void destroyView() {
		// Drops pending result messages so none reaches the views after the screen is gone.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * After this, an image that finishes loading sees mListView as null in its callback and is
	 * dropped.
	 */
	public void myGc() {
		mList.clear();
		mListView = null;
		mAdapter = null;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_left:
			onBackPressed();
			break;
		case R.id.deals_search_btn:
			search();
			break;
		case R.id.load_layout:
			search();
			break;
		default:
			break;
		}
	}

	/**
	 * Every id and title is passed in list order, so position indexes both lists; tapping the
	 * third row sends position 2.
	 */
	private void openContent(int position) {
		ArrayList<String> ids = new ArrayList<String>();
		ArrayList<String> titles = new ArrayList<String>();
		for (PlazaItemBean item : mList) {
			ids.add(item.getId());
			titles.add(item.getTitle());
		}
		Intent intent = new Intent(mContext, DealsContentActivity.class);
		intent.putStringArrayListExtra("ids", ids);
		intent.putStringArrayListExtra("titles", titles);
		intent.putExtra("position", position);
		mActivity.startActivity(intent);
		onGoTransition();
	}

	class DealsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every field below is reset on each bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.deals_list_item, null);
			}
			PlazaItemBean item = mList.get(position);
			TextView t = (TextView) convertView.findViewById(R.id.deals_item_title);
			t.setText(item.getTitle());
			t.setTextColor(mContext.getResources().getColor(item.getIsRead() ? R.color.post_title_click : R.color.post_title_word));
			((TextView) convertView.findViewById(R.id.deals_item_desc)).setText(item.getDesc());
			ImageView img = (ImageView) convertView.findViewById(R.id.deals_item_img);
			// Placeholder and cleared tag first, so a recycled row neither keeps the previous
			// picture nor answers to the previous row's key.
			img.setImageResource(R.drawable.ic_community_center_photo);
			img.setTag(null);
			String url = item.getImage();
			if (url != null && url.length() > 0) {
				// The position is part of the key, so the same image at rows 0 and 3 gets the
				// distinct tags "url_0" and "url_3".
				String key = url + "_" + position;
				img.setTag(key);
				// A non-null return is shown at once; otherwise the listener below applies the
				// bitmap when it arrives.
				Bitmap bitmap = asyncLoader.imageLoader(key, url, TorvivexBitmapFactory.CompressType.TYPE_3, "_deals",
						0, 0, true, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(Object key, String imageUri, Bitmap loadedImage) {
								// The row is found again by tag because by then this view may have
								// been recycled for another position; if no view carries the key,
								// the bitmap is not shown.
								ImageView iv = mListView == null ? null : (ImageView) mListView.findViewWithTag(key);
								if (iv != null) {
									iv.setImageBitmap(loadedImage);
								}
							}
						});
				if (bitmap != null) {
					img.setImageBitmap(bitmap);
				}
			}
			// The listener is replaced on every bind so it opens the row's current position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openContent(position);
				}
			});
			return convertView;
		}
	}
}
