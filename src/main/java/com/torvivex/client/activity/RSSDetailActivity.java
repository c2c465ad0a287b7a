/*
 * Shows one article fetched through RSSService.getDetailData. Replies arrive on handler as what 1
 * (loading), 2 (failure) and 4 (data). mId is the article that was requested, and replies for
 * other articles are dropped so that a late answer cannot overwrite the screen. The load area
 * doubles as a retry button: it is clickable only while it shows the failure text, and a click
 * repeats the request for mId.
 */
package com.torvivex.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.service.RSSService;

import java.util.ArrayList;
import java.util.Map;

/**
 * 订阅文章详情（RSSService.getDetailData）。extras：idsList 文章 id 列表、id 其中要显示的位置、
 * title 标题、mark 分类标记。
 */
public class RSSDetailActivity extends BaseActivity {
	private ArrayList<String> mIdsList = null;
	private String mMark = null;
	/** 正在显示的文章 id；回复的 arg1 与它不同时丢弃 */
	private String mId = null;

	private TextView mTitle = null;
	private TextView mTime = null;
	private TextView mContent = null;
	private LinearLayout load_layout = null;
	private ProgressBar load_pb = null;
	private TextView load_tv = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rss_detail);
		Intent intent = getIntent();
		mIdsList = intent.getStringArrayListExtra("idsList");
		mMark = intent.getStringExtra("mark");
		// Here "id" is a position into idsList, not an article ID; a missing extra gives position
		// 0.
		int position = intent.getIntExtra("id", 0);

		leftBtn = (ImageView) findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);
		((TextView) findViewById(R.id.title_text)).setText(intent.getStringExtra("title"));
		mTitle = (TextView) findViewById(R.id.rss_detail_title);
		mTime = (TextView) findViewById(R.id.rss_detail_time);
		mContent = (TextView) findViewById(R.id.rss_detail_content);
		load_layout = (LinearLayout) findViewById(R.id.load_layout);
		load_pb = (ProgressBar) findViewById(R.id.load_pb);
		load_tv = (TextView) findViewById(R.id.load_tv);
		load_layout.setOnClickListener(this);
		load_layout.setClickable(false);

		// A null list or an out-of-range position leaves mId null and shows the failure text, and
		// the retry click then does nothing.
		if (mIdsList != null && position >= 0 && position < mIdsList.size()) {
			mId = mIdsList.get(position);
			requestData();
		} else {
			showLoad(false);
		}
	}

	private void requestData() {
		new RSSService(this).getDetailData(handler, mId, mMark);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showLoad(true);
				break;
			case 2:
				// An arg1 of 0 is taken as a failure not tied to an article. Otherwise arg1 must
				// match mId as text; for example, arg1 123 matches "123".
				if (msg.arg1 == 0 || String.valueOf(msg.arg1).equals(mId)) {
					showLoad(false);
				}
				break;
			case 4:
				if (!String.valueOf(msg.arg1).equals(mId)) {
					return;
				}
				@SuppressWarnings("unchecked")
				Map<String, Object> data = (Map<String, Object>) msg.obj;
				// Missing fields show as empty text, and the content is rendered from HTML.
				mTitle.setText(text(data.get("title")));
				mTime.setText(text(data.get("publishtime")));
				mContent.setText(Html.fromHtml(text(data.get("content"))));
				// Hiding the load area also removes the retry button once data is shown.
				load_layout.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	private static String text(Object o) {
		return o == null ? "" : String.valueOf(o);
	}

	private void showLoad(boolean loading) {
		load_layout.setVisibility(View.VISIBLE);
		// Clickable only when not loading, so a tap during a request starts no second one.
		load_layout.setClickable(!loading);
		load_pb.setVisibility(loading ? View.VISIBLE : View.GONE);
		load_tv.setText(loading ? R.string.loading : R.string.load_fail_click_retry);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.load_layout && mId != null) {
			requestData();
		}
	}
}
