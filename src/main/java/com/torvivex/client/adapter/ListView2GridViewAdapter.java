/*
 * Lays a flat item list out as a grid inside a ListView, mColumns cells per row. Each row is a
 * horizontal LinearLayout built once with mColumns inflated cells and reused; getView maps cell i
 * of row position to item position * mColumns + i and hides cells past the end. Images load
 * through the shared AsyncImageLoader under a tag of URL plus index, and finished loads find their
 * ImageView by that tag in mListView. A tap builds the detail intent from all current items.
 */
package com.torvivex.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvivex.client.activity.R;
import com.torvivex.client.activity.SquareImgDetailActivity;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.listener.SimpleImageLoadingListener;
import com.torvivex.client.view.PullToRefreshPostsListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 把图片列表按每行 columns 个排成网格显示在 ListView 里。
 * 每项是服务器给的键值：id、title、imgUrl。点击一项打开图片详情（SquareImgDetailActivity），
 * 带上全部 id（可左右滑动）、每项的分类 optionIds、点击的位置 id 和当前分类 optionId。
 */
public class ListView2GridViewAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, String>> mData;
	/**
	 * The constructor replaces a non-positive count with 2, so the row math never divides by zero.
	 */
	private int mColumns = 2;
	private PullToRefreshPostsListView mListView;
	/** 0 囧图 1 萌图 */
	private int mOptionId = 0;
	private LayoutInflater mInflater;
	/**
	 * One shared loader; the constructor initialises it before any cell asks for an image.
	 */
	private AsyncImageLoader asyncLoader = AsyncImageLoader.getInstance();

	public ListView2GridViewAdapter(Context context, List<Map<String, String>> data, int columns,
			PullToRefreshPostsListView listView, int optionId) {
		mContext = context;
		mData = data;
		mColumns = columns > 0 ? columns : 2;
		mListView = listView;
		mOptionId = optionId;
		mInflater = LayoutInflater.from(context);
		asyncLoader.initImageLoader(context);
	}

	/**
	 * 换数据（刷新、加载更多、切换分类后）
	 */
	public void notifyList(List<Map<String, String>> data, int optionId) {
		mData = data;
		mOptionId = optionId;
		notifyDataSetChanged();
	}

	private int getDataSize() {
		return mData == null ? 0 : mData.size();
	}

	/**
	 * Example: 5 items in 2 columns give (5 + 1) / 2 = 3 rows, the last holding one item.
	 */
	@Override
	public int getCount() {
		// 行数：不足一行的也占一行
		return (getDataSize() + mColumns - 1) / mColumns;
	}

	@Override
	public Object getItem(int position) {
		// Items span several data entries, so the row position stands in for the item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row;
		if (convertView == null) {
			row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.HORIZONTAL);
			for (int i = 0; i < mColumns; i++) {
				View cell = mInflater.inflate(R.layout.square_img_grid_cell, row, false);
				row.addView(cell);
			}
		} else {
			// The cast and getChildAt below rely on every row having exactly mColumns cells, which
			// holds because mColumns never changes after construction.
			row = (LinearLayout) convertView;
		}
		for (int i = 0; i < mColumns; i++) {
			View cell = row.getChildAt(i);
			// Example: row 2 of a 2-column grid has indexes 4 and 5; with 5 items, index 5 is
			// hidden.
			int index = position * mColumns + i;
			if (index >= getDataSize()) {
				// 最后一行空出的格子
				cell.setVisibility(View.INVISIBLE);
				// Drops the listener left by an earlier binding of this reused cell.
				cell.setOnClickListener(null);
				continue;
			}
			cell.setVisibility(View.VISIBLE);
			bindCell(cell, index);
		}
		return row;
	}

	private void bindCell(View cell, final int index) {
		Map<String, String> item = mData.get(index);
		TextView title = (TextView) cell.findViewById(R.id.grid_cell_title);
		ImageView img = (ImageView) cell.findViewById(R.id.grid_cell_img);
		title.setText(item.get("title"));
		// The placeholder and a cleared tag come first, so a reused cell shows no old picture and
		// an empty URL leaves it untagged.
		img.setImageResource(R.drawable.ic_community_center_photo);
		img.setTag(null);
		String url = item.get("imgUrl");
		if (url != null && url.length() > 0) {
			// 标记带位置，复用的格子换了标记后旧的加载结果不会再设上去
			String key = url + "_" + index;
			img.setTag(key);
			// A non-null result is shown at once; otherwise the picture arrives later through the
			// listener.
			Bitmap bitmap = asyncLoader.imageLoader(key, url, TorvivexBitmapFactory.CompressType.TYPE_3, "_square",
					0, 0, true, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(Object key, String imageUri, Bitmap loadedImage) {
							// Looking the view up by key, instead of holding img, means a cell
							// rebound to another item in the meantime no longer matches and gets
							// nothing.
							ImageView iv = (ImageView) mListView.findViewWithTag(key);
							if (iv != null) {
								iv.setImageBitmap(loadedImage);
							}
						}
					});
			if (bitmap != null) {
				img.setImageBitmap(bitmap);
			}
		}
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openDetail(index);
			}
		});
	}

	private void openDetail(int index) {
		// Both lists cover every current item in order, so they have the same length, with
		// mOptionId repeated for each.
		ArrayList<String> ids = new ArrayList<String>();
		ArrayList<Integer> optionIds = new ArrayList<Integer>();
		for (int i = 0; i < getDataSize(); i++) {
			ids.add(mData.get(i).get("id"));
			optionIds.add(mOptionId);
		}
		Intent intent = new Intent(mContext, SquareImgDetailActivity.class);
		intent.putStringArrayListExtra("ids", ids);
		intent.putIntegerArrayListExtra("optionIds", optionIds);
		// "id" is the tapped index within ids, not the item's server id.
		intent.putExtra("id", index);
		intent.putExtra("optionId", mOptionId);
		mContext.startActivity(intent);
		// The slide animation needs an Activity; another Context just starts the screen.
		if (mContext instanceof Activity) {
			((Activity) mContext).overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
		}
	}
}
