/*
 * Binds the rows of the picture detail list, each bean's item type choosing one of five layouts in
 * LAYOUTS; unknown types are shown as content rows. The source row shows votes and the digg and
 * bury buttons, and a vote is stored in the bean's map under KEY_VOTE, counted locally, sent
 * through SquareImgDetailService and redrawn. Title and comment avatar pictures load through
 * AsyncImageLoader under a key of URL, mId and position, and a finished load finds its ImageView
 * by that key in mListView.
 */
package com.torvivex.client.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvivex.client.activity.R;
import com.torvivex.client.bean.SquareImgDetailBean;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.listener.SimpleImageLoadingListener;
import com.torvivex.client.service.SquareImgDetailService;

import java.util.HashMap;
import java.util.List;

/**
 * 图片详情的各行：0 标题、1 内容、2 图片、3 来源和顶/踩、4 评论（见 SquareImgDetailBean）。
 * 顶或踩一次后记在该行的 map（"setDigBury"），两个按钮都不能再点。
 */
public class SquareImgDetailAdapter extends BaseAdapter {
	/** setDigBury 的 type：顶 */
	public static final String TYPE_DIGG = "digg";
	/** setDigBury 的 type：踩 */
	public static final String TYPE_BURY = "bury";
	/**
	 * Key in a bean's map; any value there means a vote was already cast and holds its type.
	 */
	private static final String KEY_VOTE = "setDigBury";

	private Context mContext;
	private List<SquareImgDetailBean> mData;
	private ListView mListView;
	/**
	 * The shown picture's id; sent with each vote and part of every image key.
	 */
	private String mId;
	private LayoutInflater mInflater;
	private AsyncImageLoader asyncLoader = AsyncImageLoader.getInstance();

	/**
	 * Order must match item types 0 to 4; getViewTypeCount returns this length, so every type used
	 * stays in that range.
	 */
	private static final int[] LAYOUTS = { R.layout.square_detail_title_item, R.layout.square_detail_content_item,
			R.layout.square_detail_img_item, R.layout.square_detail_source_item, R.layout.square_detail_comment_item };

	public SquareImgDetailAdapter(Context context, List<SquareImgDetailBean> data, ListView listView, String id) {
		mContext = context;
		mData = data;
		mListView = listView;
		mId = id;
		mInflater = LayoutInflater.from(context);
		asyncLoader.initImageLoader(context);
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
	public int getViewTypeCount() {
		return LAYOUTS.length;
	}

	@Override
	public int getItemViewType(int position) {
		int type = mData.get(position).getItemType();
		// Example: type 7 or -1 falls back to 1, the content layout.
		return type >= 0 && type < LAYOUTS.length ? type : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		// The ListView hands back only views of the same view type, so a reused view always has
		// this type's ids.
		if (convertView == null) {
			convertView = mInflater.inflate(LAYOUTS[type], null);
		}
		SquareImgDetailBean bean = mData.get(position);
		switch (type) {
		case 0:
			((TextView) convertView.findViewById(R.id.detail_title)).setText(bean.getTitle());
			break;
		case 1:
			((TextView) convertView.findViewById(R.id.detail_content)).setText(
					bean.getContent() == null ? "" : Html.fromHtml(bean.getContent()));
			break;
		case 2:
			loadImage((ImageView) convertView.findViewById(R.id.detail_img), bean.getImgUrl(), position,
					R.drawable.ic_community_center_photo);
			break;
		case 3:
			bindSource(convertView, bean);
			break;
		// Type 4, a comment: the bean's title is the commenter's name and its image the avatar.
		default:
			((TextView) convertView.findViewById(R.id.comment_name)).setText(bean.getTitle());
			((TextView) convertView.findViewById(R.id.comment_time)).setText(bean.getTime());
			((TextView) convertView.findViewById(R.id.comment_content)).setText(bean.getContent());
			loadImage((ImageView) convertView.findViewById(R.id.comment_avatar), bean.getImgUrl(), position,
					R.drawable.noface);
			break;
		}
		return convertView;
	}

	/**
	 * 来源和顶/踩按钮
	 */
	private void bindSource(View view, final SquareImgDetailBean bean) {
		TextView source = (TextView) view.findViewById(R.id.detail_source);
		TextView digg = (TextView) view.findViewById(R.id.detail_digg);
		TextView bury = (TextView) view.findViewById(R.id.detail_bury);
		String from = bean.getTitle();
		// The source line appears only when the title is non-empty.
		source.setText(from == null || from.length() == 0 ? "" : mContext.getString(R.string.square_source, from));
		// Counts go through count, so " 12 " shows as 12 and null or non-numeric text as 0.
		digg.setText(mContext.getString(R.string.square_digg, count(bean.getDigg())));
		bury.setText(mContext.getString(R.string.square_bury, count(bean.getBury())));
		// Each button is selected when its own type was voted, and both are disabled once either
		// one was.
		Object voted = bean.getMap() == null ? null : bean.getMap().get(KEY_VOTE);
		digg.setSelected(TYPE_DIGG.equals(voted));
		bury.setSelected(TYPE_BURY.equals(voted));
		digg.setEnabled(voted == null);
		bury.setEnabled(voted == null);
		// New listeners are set on every bind, replacing those of the bean a reused row showed
		// before.
		digg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vote(bean, TYPE_DIGG);
			}
		});
		bury.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vote(bean, TYPE_BURY);
			}
		});
	}

	/**
	 * 顶或踩：每张图只能一次。交给 SquareImgDetailService 记下并上报，这里的数加一
	 */
	private void vote(SquareImgDetailBean bean, String type) {
		// The map is made on first vote, so beans without one still work.
		if (bean.getMap() == null) {
			bean.setMap(new HashMap<String, Object>());
		}
		// A second vote is ignored, even if its click came before the row was redrawn disabled.
		if (bean.getMap().get(KEY_VOTE) != null) {
			return;
		}
		bean.getMap().put(KEY_VOTE, type);
		if (TYPE_DIGG.equals(type)) {
			// Example: digg "9" becomes "10"; a missing count starts from "0" through count.
			bean.setDigg(String.valueOf(Integer.parseInt(count(bean.getDigg())) + 1));
		} else {
			bean.setBury(String.valueOf(Integer.parseInt(count(bean.getBury())) + 1));
		}
		SquareImgDetailService service = SquareImgDetailService.getInstance();
		// initService runs before setDiggBury on the shared instance.
		service.initService(mContext);
		service.setDiggBury(mId, type);
		// Redraws so the buttons show the vote and are disabled.
		notifyDataSetChanged();
	}

	/** 计数，缺省或不是数字时为 0 */
	private static String count(String n) {
		// A null count throws and is caught too, so null, "" and "abc" all give "0".
		try {
			return String.valueOf(Integer.parseInt(n.trim()));
		} catch (Exception e) {
			return "0";
		}
	}

	private void loadImage(ImageView iv, String url, int position, int defaultRes) {
		// Placeholder and a cleared tag first, so a reused row never shows an old picture and a
		// missing URL leaves it untagged.
		iv.setImageResource(defaultRes);
		iv.setTag(null);
		if (url == null || url.length() == 0) {
			return;
		}
		// The position makes keys unique per row, so the same URL in two rows gives two separate
		// tags for findViewWithTag to match.
		String key = url + "_" + mId + "_" + position;
		iv.setTag(key);
		Bitmap bitmap = asyncLoader.imageLoader(key, url, TorvivexBitmapFactory.CompressType.TYPE_3, "_squaredetail",
				0, 0, true, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(Object key, String imageUri, Bitmap loadedImage) {
						ImageView view = (ImageView) mListView.findViewWithTag(key);
						if (view != null) {
							view.setImageBitmap(loadedImage);
						}
					}
				});
		if (bitmap != null) {
			iv.setImageBitmap(bitmap);
		}
	}
}
