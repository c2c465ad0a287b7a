package com.torvivex.client.view;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.torvivex.client.activity.R;
import com.torvivex.client.util.InputMethodUtil;

/**
 * 主界面的论坛页。现在只有标题栏上的搜索栏：点"搜索"打开，点"取消"或按键关闭
 * （MainActivity 在搜索栏打开时先关闭它）。版块列表以后加入。
 */
public class ForumView implements OnClickListener {
	private Context mContext = null;
	private View mSearchBar = null;
	private EditText mSearchEt = null;
	private boolean isSearchState = false;

	public ForumView(Context context, View parent) {
		mContext = context;
		TextView title = (TextView) parent.findViewById(R.id.title_text);
		title.setText(R.string.tab_forum);
		TextView searchBtn = (TextView) parent.findViewById(R.id.forum_search_btn);
		searchBtn.setOnClickListener(this);
		mSearchBar = parent.findViewById(R.id.forum_search_bar);
		mSearchEt = (EditText) parent.findViewById(R.id.forum_search_et);
		parent.findViewById(R.id.forum_search_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forum_search_btn:
			showSearchBar();
			break;
		case R.id.forum_search_cancel:
			hideSearchBar();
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

	public void hideSearchBar() {
		isSearchState = false;
		InputMethodUtil.hideInputMethod(mContext, mSearchEt);
		mSearchEt.setText("");
		mSearchBar.setVisibility(View.GONE);
	}
}
