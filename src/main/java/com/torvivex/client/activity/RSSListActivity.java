/*
 * Lists one feed's articles fetched through RSSService.getListData. Replies arrive on handler as
 * what 1 (loading), 2 (failure), 4 (data) and 5 (empty). Each row shows a title coloured by read
 * state, a date and a thumbnail from AsyncImageLoader. Opening a row writes a read record to
 * ForumDBService, keyed by mark plus article ID, and then starts RSSDetailActivity. onRestart
 * queries those records again, so returning from the detail screen recolours the rows.
 */
package com.torvivex.client.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.RSSListBean;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.listener.SimpleImageLoadingListener;
import com.torvivex.client.service.RSSService;
import com.torvivex.client.util.SharedPreUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个订阅号的文章列表（RSSService.getListData）。extras：id 订阅号 id、title 名称、
 * referer 来源地址（取图片时作 Referer）、mark 分类标记。
 * 已读标记以 mark + 文章 id 为键，与 WeixinDyAdapter、RSSService 相同。
 */
public class RSSListActivity extends BaseActivity {
	private ListView mListView = null;
	private LinearLayout load_layout = null;
	private ProgressBar load_pb = null;
	private TextView load_tv = null;
	private RSSAdapter mAdapter = null;
	private List<RSSListBean> mList = new ArrayList<RSSListBean>();
	private String mId = null;
	private String mMark = null;
	private AsyncImageLoader asyncLoader = AsyncImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rss_list);
		Intent intent = getIntent();
		mId = intent.getStringExtra("id");
		mMark = intent.getStringExtra("mark");
		String referer = intent.getStringExtra("referer");
		// Saved before requestData and before the image loader is set up, so it is in place before
		// this list loads anything.
		SharedPreUtil.saveReferer(this, referer == null ? "" : referer);

		leftBtn = (ImageView) findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText(intent.getStringExtra("title"));

		load_layout = (LinearLayout) findViewById(R.id.load_layout);
		load_pb = (ProgressBar) findViewById(R.id.load_pb);
		load_tv = (TextView) findViewById(R.id.load_tv);
		load_layout.setOnClickListener(this);
		// Not clickable until a failure or an empty result turns it into a retry button.
		load_layout.setClickable(false);

		// Initialised before the adapter is attached, because getView calls the loader.
		asyncLoader.initImageLoader(this);
		mListView = (ListView) findViewById(R.id.rss_list);
		mAdapter = new RSSAdapter();
		mListView.setAdapter(mAdapter);
		requestData();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 从详情回来时刷新已读状态
		for (RSSListBean bean : mList) {
			// One database lookup per row, and a non-null record means read. For mark "wx" and ID
			// "42", the key is "wx42".
			bean.setIsRead(ForumDBService.queryData(this, mMark + bean.getId()) != null);
		}
		mAdapter.notifyDataSetChanged();
	}

	private void requestData() {
		new RSSService(this).getListData(handler, mId, mMark);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showLoad(true, R.string.loading);
				break;
			case 2:
				showLoad(false, R.string.load_fail_click_retry);
				break;
			case 4:
				@SuppressWarnings("unchecked")
				List<RSSListBean> list = (List<RSSListBean>) msg.obj;
				// The list is replaced, not appended to, so a retry shows only the latest result.
				mList = list;
				mAdapter.notifyDataSetChanged();
				if (list.size() > 0) {
					load_layout.setVisibility(View.GONE);
				} else {
					// An empty list leaves the load area visible and clickable, so tapping it asks
					// again.
					showLoad(false, R.string.rss_empty);
				}
				break;
			case 5:
				showLoad(false, R.string.rss_empty);
				break;
			default:
				break;
			}
		}
	};

	private void showLoad(boolean loading, int textId) {
		load_layout.setVisibility(View.VISIBLE);
		load_layout.setClickable(!loading);
		load_pb.setVisibility(loading ? View.VISIBLE : View.GONE);
		load_tv.setText(textId);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Also retries after an empty result, because showLoad(false, ...) left the area
		// clickable.
		if (v.getId() == R.id.load_layout) {
			requestData();
		}
	}

	/**
	 * 记为已读，打开文章详情（带上本列表全部文章 id 和点中的位置）
	 */
	private void openDetail(int position) {
		RSSListBean bean = mList.get(position);
		// The record carries no data: its presence under mark plus ID marks the article as read,
		// and the type tags it.
		CacheBean cBean = new CacheBean();
		cBean.setCid(mMark + bean.getId());
		cBean.setJsonData("");
		cBean.setCacheTime(String.valueOf(System.currentTimeMillis()));
		cBean.setType("read_wxdingyue");
		ForumDBService.insertData(this, cBean);
		bean.setIsRead(true);
		// Refreshed before leaving, so the row already shows as read on return.
		mAdapter.notifyDataSetChanged();

		// Every ID goes along with the tapped position; for example, tapping row 2 of a, b, c
		// sends idsList [a, b, c] and id 2.
		ArrayList<String> idsList = new ArrayList<String>();
		for (RSSListBean b : mList) {
			idsList.add(b.getId());
		}
		Intent i = new Intent(this, RSSDetailActivity.class);
		i.putExtra("id", position);
		i.putExtra("title", bean.getTitle());
		i.putStringArrayListExtra("idsList", idsList);
		i.putExtra("mark", mMark);
		startActivity(i);
		onGoTransition();
	}

	class RSSAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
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
			if (convertView == null) {
				convertView = LayoutInflater.from(RSSListActivity.this).inflate(R.layout.rss_list_item, null);
			}
			RSSListBean bean = mList.get(position);
			TextView title = (TextView) convertView.findViewById(R.id.rss_item_title);
			title.setText(bean.getTitle());
			title.setTextColor(getResources().getColor(bean.getIsRead() ? R.color.post_title_click : R.color.post_title_word));
			((TextView) convertView.findViewById(R.id.rss_item_date)).setText(bean.getPublishtime());
			ImageView icon = (ImageView) convertView.findViewById(R.id.rss_item_img);
			// Rows are reused, so the placeholder is set and the tag cleared first; otherwise a
			// reused row could keep the previous row's image.
			icon.setImageResource(R.drawable.ic_community_center_photo);
			icon.setTag(null);
			String url = bean.getImgurl();
			if (url != null && url.length() > 0) {
				// The key includes the position, so the same URL in two rows gives two tags, and
				// each callback finds its own view.
				String key = url + "_" + position;
				icon.setTag(key);
				Bitmap bitmap = asyncLoader.imageLoader(key, url, TorvivexBitmapFactory.CompressType.TYPE_3, "_wxdy",
						0, 0, true, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(Object key, String imageUri, Bitmap loadedImage) {
								// The view is looked up by tag because the row may since have been
								// rebound to another position with a new tag. In that case the
								// lookup returns null and the image is dropped.
								ImageView view = (ImageView) mListView.findViewWithTag(key);
								if (view != null) {
									view.setImageBitmap(loadedImage);
								}
							}
						});
				// A non-null return means the bitmap was ready at once, and it is shown without
				// waiting for the callback.
				if (bitmap != null) {
					icon.setImageBitmap(bitmap);
				}
			}
			// Set on every bind, so a click uses this binding's position rather than the reused
			// row's earlier one.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openDetail(position);
				}
			});
			return convertView;
		}
	}
}
