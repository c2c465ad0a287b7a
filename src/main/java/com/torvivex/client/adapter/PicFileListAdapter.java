/*
 * Lists picture folders with name, picture count and a thumbnail of the first picture. Rows keep
 * their views in a ViewHolder stored as the row tag. The thumbnail is decoded by
 * PicSelectDisplayer at mThumbSize square, shown at once if returned, otherwise delivered to the
 * shared mLoadListener, which sets it only if the ImageView's tag still holds that picture path.
 */
package com.torvivex.client.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvivex.client.activity.R;
import com.torvivex.client.bean.PicFileDetailBean;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory.CompressType;
import com.torvivex.client.image.browse.FailReason;
import com.torvivex.client.image.loader.PicSelectDisplayer;
import com.torvivex.client.listener.SimpleImageLoadingListener;

import java.util.List;

/**
 * 图片目录列表：目录名、图片数量和第一张图片的缩略图（PicSelectDisplayer 解码）
 */
public class PicFileListAdapter extends BaseAdapter {
	private Context mContext;
	private ListView mListView;
	private List<PicFileDetailBean> mData;
	/**
	 * Pixel size from a dimension resource, used for both thumbnail width and height.
	 */
	private int mThumbSize;

	public PicFileListAdapter(Context context, ListView listView, List<PicFileDetailBean> data) {
		mContext = context;
		mListView = listView;
		mData = data;
		mThumbSize = context.getResources().getDimensionPixelSize(R.dimen.add_pic_item_w);
		// Initialised here so it is ready before the first displayImage call.
		PicSelectDisplayer.getInstance().initImageLoader(context);
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.pic_file_list_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.pic_file_icon);
			holder.name = (TextView) convertView.findViewById(R.id.pic_file_name);
			holder.count = (TextView) convertView.findViewById(R.id.pic_file_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PicFileDetailBean bean = mData.get(position);
		holder.name.setText(bean.getFileName());
		// Example: 12 pictures show as "(12)".
		holder.count.setText("(" + bean.getCounts() + ")");

		// 以图片路径为标记，复用的行收到旧图时不显示
		String picPath = bean.getFirstPicPath();
		// Set before the load starts, so a result for this path that comes back during the call
		// already matches in the listener.
		holder.icon.setTag(picPath);
		holder.icon.setImageResource(R.drawable.pic_file_default);
		// The listener casts its tag argument to ImageView, so the view passed first here is what
		// it gets back.
		Bitmap bmp = PicSelectDisplayer.getInstance().displayImage(holder.icon, picPath, picPath,
				CompressType.TYPE_0, null, 0, mThumbSize, mThumbSize, false, mLoadListener);
		if (bmp != null) {
			holder.icon.setImageBitmap(bmp);
		}
		return convertView;
	}

	/**
	 * One listener for all rows; it finds the row's view through its tag argument.
	 */
	private SimpleImageLoadingListener mLoadListener = new SimpleImageLoadingListener() {
		@Override
		public void onLoadingComplete(Object tag, String imageUri, Bitmap loadedImage) {
			ImageView iv = (ImageView) tag;
			// A row reused for another folder now has a different tag, so a late result for the
			// old path is dropped; a null URI is never applied.
			if (imageUri != null && imageUri.equals(iv.getTag())) {
				iv.setImageBitmap(loadedImage);
			}
		}

		@Override
		public void onLoadingFailed(Object tag, String imageUri, FailReason failReason) {
		}
	};

	private static final class ViewHolder {
		ImageView icon;
		TextView name;
		TextView count;
	}
}
