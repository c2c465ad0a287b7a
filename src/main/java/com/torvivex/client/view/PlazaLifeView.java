/*
 * Shows the life categories in the plaza. The title button toggles the list, and showing it starts
 * one PlazaService request. The handler fills an expandable list, and each child row opens deals.
 * mPlates caches the loaded data so later toggles reuse it, and isLoading stops a second request
 * while one is pending. Errors show BaseView's error view only while the list is visible, and
 * tapping the load area retries.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.torvivex.client.activity.DealsListActivity;
import com.torvivex.client.activity.R;
import com.torvivex.client.service.PlazaService;

import java.util.Map;

/**
 * 广场页的“生活”：标题栏右侧按钮在阅读（PlazaView）和生活分类之间切换。
 * 分类来自 PlazaService.requestLifeData（261 分组和子项，260 没有分类，258 无响应），
 * 点子项以其 name、id 打开 DealsListActivity。
 */
public class PlazaLifeView extends BaseView {
	private TextView mLifeBtn = null;
	private ExpandableListView mLifeList = null;
	/**
	 * Stays null until a 261 result arrives. Once it is set, no more requests are made.
	 */
	private PlazaService.DealsPlateList mPlates = null;
	/**
	 * True when the life list is on screen. The button label then names the other choice.
	 */
	private boolean isLifeShown = false;
	private boolean isLoading = false;

	/**
	 * Binds the load fields inherited from BaseView to this page's load area, so the inherited
	 * loading helpers act on it.
	 */
	public void initView(Context context, View page) {
		super.initView(context);
		mLifeBtn = (TextView) page.findViewById(R.id.plaza_life_btn);
		mLifeBtn.setOnClickListener(this);
		mLifeList = (ExpandableListView) page.findViewById(R.id.plaza_life_list);
		load_layout = (LinearLayout) page.findViewById(R.id.plaza_life_load);
		load_pb = (ProgressBar) page.findViewById(R.id.plaza_life_load_pb);
		load_tv = (TextView) page.findViewById(R.id.plaza_life_load_tv);
		load_layout.setOnClickListener(this);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 261:
				isLoading = false;
				mPlates = (PlazaService.DealsPlateList) msg.obj;
				mLifeList.setAdapter(new SimpleExpandableListAdapter(mContext,
						mPlates.getGroups(), R.layout.plaza_life_group_item,
						new String[] { "name" }, new int[] { R.id.plaza_life_group },
						mPlates.getChilds(), R.layout.plaza_life_child_item,
						new String[] { "name", "desc" }, new int[] { R.id.plaza_life_child_name, R.id.plaza_life_child_desc }) {
					@Override
					public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
							View convertView, ViewGroup parent) {
						// Rows are recycled, so the listener is set again on each call to capture
						// the current positions.
						View v = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
						v.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								openDeals(groupPosition, childPosition);
							}
						});
						return v;
					}
				});
				// Expands every group so that all children show without tapping.
				for (int i = 0; i < mPlates.getGroups().size(); i++) {
					mLifeList.expandGroup(i);
				}
				dismissLoadingView();
				break;
			case 2:
			case 258:
			case 260:
				isLoading = false;
				// While the list is hidden the error stays silent. The next show retries because
				// mPlates is still null.
				if (isLifeShown) {
					loadingErrorView();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 取生活分类（已有或正在取时不再取）
	 */
	private void requestData() {
		if (mPlates != null || isLoading) {
			return;
		}
		isLoading = true;
		showLoadingView();
		new PlazaService(mContext).requestLifeData(handler);
	}

	private void showLife(boolean show) {
		isLifeShown = show;
		mLifeBtn.setText(show ? R.string.plaza_read : R.string.plaza_life);
		mLifeList.setVisibility(show ? View.VISIBLE : View.GONE);
		if (show) {
			requestData();
		} else {
			dismissLoadingView();
		}
	}

	@Override
	public void onClick(View v) {
		// BaseView handles its own clicks first.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.plaza_life_btn:
			showLife(!isLifeShown);
			break;
		case R.id.plaza_life_load:
			requestData();
			break;
		default:
			break;
		}
	}

	/**
	 * 打开子项的列表
	 */
	private void openDeals(int groupPosition, int childPosition) {
		// Child maps carry an id besides name and desc. The id is not shown but is passed on.
		Map<String, String> child = mPlates.getChilds().get(groupPosition).get(childPosition);
		Intent intent = new Intent(mContext, DealsListActivity.class);
		intent.putExtra("title", child.get("name"));
		intent.putExtra("id", child.get("id"));
		mActivity.startActivity(intent);
		onGoTransition();
	}
}
