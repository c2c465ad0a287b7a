/*
 * Shows thread details in a swipeable pager that recycles three ThreadDetailView pages across any
 * number of threads. onCreate takes either lists of thread ids, pages and titles or a single tid
 * and title from the intent, then shows the start position. setCurrentPager loads the thread for a
 * position into view position % 3 unless that view is still cached. The stored current position
 * also routes activity results to the visible view.
 */
package com.torvivex.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.torvivex.client.view.ThreadDetailView;

import java.util.ArrayList;

public class ThreadDetailActivity extends ThreadDetailLRSlidingActivity {
	private ThreadDetailView threadDetail;
	String plateName = null;
	ArrayList<String> tids = new ArrayList<String>(), pages = new ArrayList<String>(), mTitleNameList = new ArrayList<String>();
	int mCurrentPosition = 0;
	private String action;
	String titleName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String tid = intent.getStringExtra("tid");
		plateName = intent.getStringExtra("plateName");
		action = intent.getStringExtra("action");
		titleName = intent.getStringExtra("titleName");
		mCurrentPosition = intent.getIntExtra("position", 0);
		tids = intent.getStringArrayListExtra("tids");
		pages = intent.getStringArrayListExtra("pages");
		mTitleNameList = intent
				.getStringArrayListExtra("titleNameList");
		// A lone tid with no list becomes a one-item list with its title as the only title, so the
		// paging code works the same either way.
		if (tids == null && tid != null) {
			tids = new ArrayList<String>();
			mTitleNameList = new ArrayList<String>();
			tids.add(tid);
			mTitleNameList.add(titleName);
		}

		setPagerSize(tids != null ? tids.size() : 0);
		// A missing or empty board name is shown as "详情".
		plateName = plateName == null || plateName.length() == 0 ? "详情"
				: plateName;

		LayoutInflater inflater = LayoutInflater.from(this);
		View view1 = inflater.inflate(R.layout.thread_detail_view, null);
		ThreadDetailView threadDetail1 = new ThreadDetailView(this, view1);

		View view2 = inflater.inflate(R.layout.thread_detail_view, null);
		ThreadDetailView threadDetail2 = new ThreadDetailView(this, view2);

		View view3 = inflater.inflate(R.layout.thread_detail_view, null);
		ThreadDetailView threadDetail3 = new ThreadDetailView(this, view3);
		mBaseViewList.add(threadDetail1);
		mBaseViewList.add(threadDetail2);
		mBaseViewList.add(threadDetail3);
		addChildPager(view1, view2, view3);
		setCurrentPager(mCurrentPosition);

	}

	@Override
	protected void setCurrentPager(int position) {
		// Stored so onActivityResult can find the visible view.
		mCurrentPosition = position;
		ThreadDetailView detailView = (ThreadDetailView) mBaseViewList
				.get(position % 3);
		
		// A cached view already holds this thread and is not reloaded; when the intent has no
		// pages list, null is passed as the page.
		if(!cacheList.contains(detailView)) {
			detailView.clearHistroy();
			if (pages == null) {
				detailView.setView(tids.get(position), null, action, plateName,
						mTitleNameList.get(position));
			} else {
				detailView.setView(tids.get(position), pages.get(position),
						action, plateName, mTitleNameList.get(position));
			}
		}
		
		detailView.setViewClickListener(detailView);
		insertCache(detailView);
		super.setCurrentPager(position);
	}

	@Override
	protected void clearHistroy(Object objView) {
		ThreadDetailView detailView = (ThreadDetailView) objView;
		detailView.clearHistroy();
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// Uses the same modulo mapping as setCurrentPager; e.g. position 5 maps to view 2.
		ThreadDetailView detailView = (ThreadDetailView) mBaseViewList
				.get(mCurrentPosition % 3);
		detailView.onViewResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// For threads opened with action "push", back opens MainActivity and the key is
			// consumed; for other actions the screen finishes and the default handling still runs.
			if ("push".equals(action)) {
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				onBackTransition();
				return true;
			} else {
				finish();
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
