/*
 * Lists forum sections as an expandable list: group rows are section headers and child rows are
 * boards, read from the mData that addData sets. addData refreshes the adapter and then expands
 * every group. Group clicks are consumed, so sections never collapse. A tap on a board row goes to
 * onBoardClick. Groups and childs are read by the same index, so each group needs a child list at
 * its position.
 */
package com.torvivex.client.view.factory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.torvivex.client.activity.R;
import com.torvivex.client.bean.CatAndForumList;

import java.util.List;
import java.util.Map;

/**
 * 论坛页的版块列表：分区（groups 的 "g"）下列出其版块（childs 的 "title"、"todayposts"），
 * 分区全部展开；点击版块调用 onBoardClick。
 */
public class ForumSectionFrame extends SectionFrame {
	private ExpandableListView mListView = null;
	private SectionAdapter mAdapter = null;

	public ForumSectionFrame(Context context) {
		super(context);
		mListView = new ExpandableListView(context);
		// No indicator is drawn, since groups never collapse.
		mListView.setGroupIndicator(null);
		// A cache colour hint of 0 keeps the list background transparent while scrolling.
		mListView.setCacheColorHint(0);
		// 分区标题只作标题，不折叠
		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes the click, so the default expand and collapse never
				// runs.
				return true;
			}
		});
		mAdapter = new SectionAdapter();
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void addData(CatAndForumList data) {
		mData = data;
		mAdapter.notifyDataSetChanged();
		// Expanding runs after the notify, so getGroupCount already counts the new data.
		for (int i = 0; i < mAdapter.getGroupCount(); i++) {
			mListView.expandGroup(i);
		}
	}

	@Override
	public View getInstance() {
		return mListView;
	}

	@Override
	public void setOnTouchListener(View.OnTouchListener listener) {
		mListView.setOnTouchListener(listener);
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		mListView.setOnScrollListener(l);
	}

	/**
	 * 点击了一个版块（"title"、"urls"、"fid" 等）；默认交给 itemClickListener(urls, title)
	 */
	public void onBoardClick(Map<String, String> child) {
		// Passes the board's "urls" and "title"; a missing key passes null.
		itemClickListener(child.get("urls"), child.get("title"));
	}

	class SectionAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			// With no data the list is empty, and the other adapter methods are then never asked
			// for a position.
			return mData == null ? 0 : mData.getGroups().size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// childs must have an entry for every group, or this index fails.
			return mData.getChilds().get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mData.getGroups().get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mData.getChilds().get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are plain positions, so they do not stay tied to a row when the data changes.
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.forum_group_item, parent, false);
			}
			((TextView) convertView).setText(mData.getGroups().get(groupPosition).get("g"));
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.forum_child_item, parent, false);
			}
			final Map<String, String> child = mData.getChilds().get(groupPosition).get(childPosition);
			((TextView) convertView.findViewById(R.id.forum_item_title)).setText(child.get("title"));
			TextView today = (TextView) convertView.findViewById(R.id.forum_item_today);
			String todayposts = child.get("todayposts");
			// A null or empty todayposts clears the text, so a recycled row never shows another
			// board's count.
			if (todayposts == null || "".equals(todayposts)) {
				today.setText("");
			} else {
				today.setText(mContext.getString(R.string.forum_today_posts, todayposts));
			}
			// Set again on each bind, so a recycled row opens the board it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBoardClick(child);
				}
			});
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
