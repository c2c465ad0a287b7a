/*
 * Shows subscription entries, each row a header (category name and icon) plus an optional block
 * with the latest content's title, date and thumbnail. Images load through the shared
 * AsyncImageLoader. Each ImageView is tagged with an "imageUrl_position" key, and callbacks find
 * their target with mListView.findViewWithTag, so a late result reaches a view only if it still
 * holds that key. A header click opens RSSListActivity. A content click stores a read record
 * through ForumDBService and then opens RSSDetailActivity. setData swaps the list and redraws.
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
import android.widget.ListView;
import android.widget.TextView;

import com.torvivex.client.activity.R;
import com.torvivex.client.activity.RSSDetailActivity;
import com.torvivex.client.activity.RSSListActivity;
import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.WeiXinDyItem;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.image.browse.FailReason;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 微信订阅列表适配器
 */
public class WeixinDyAdapter extends BaseAdapter {
	
	List<WeiXinDyItem>	mWxDyList	= null;
	Context				mContext	= null;
	LayoutInflater		mInflater	= null;
	/**
	 * Load callbacks search this list by tag, because the row that asked for an image may have
	 * been recycled by the time it arrives.
	 */
	ListView			mListView	= null;
	int					mImageWidth	= 0;
	int					mImageHeight= 0;
	
	/**
	 * Shared loader instance; each adapter constructor calls initImageLoader on it with its own
	 * context.
	 */
	private AsyncImageLoader asyncLoader = AsyncImageLoader.getInstance();
	
	public WeixinDyAdapter(Context context, List<WeiXinDyItem> list,
			ListView listview) {
		mContext = context;
		mWxDyList = list;
		mInflater = LayoutInflater.from(mContext);
		asyncLoader.initImageLoader(mContext);
		mListView = listview;
		// 90 by 70 dp converted to pixels; at density 2.0 the thumbnail target is 180 by 140, and
		// the int cast truncates any fraction.
		mImageWidth = (int) (90 * mContext.getResources()
				.getDisplayMetrics().density);
		mImageHeight = (int) (70 * mContext.getResources()
				.getDisplayMetrics().density);
	}
	
	/**
	 * Keeps the caller's list reference rather than a copy, then redraws.
	 */
	public void setData(List<WeiXinDyItem> list) {
		this.mWxDyList = list;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mWxDyList == null ? 0 : mWxDyList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return mWxDyList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private int[] defaultDrawableIds = {R.drawable.comment};
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.plaza_dy_item_layout,
					null);
			holder.listLayout = convertView.findViewById(R.id.list_type_layout);
			holder.listIcon = (ImageView) convertView
					.findViewById(R.id.list_type_icon);
			holder.listName = (TextView) convertView
					.findViewById(R.id.list_type_name);
			holder.listBtn = (ImageView) convertView
					.findViewById(R.id.list_type_btn);
			holder.contentLayout = convertView
					.findViewById(R.id.list_content_layout);
			holder.contentTitle = (TextView) convertView
					.findViewById(R.id.list_content_title);
			holder.contentIcon = (ImageView) convertView
					.findViewById(R.id.list_content_icon);
			holder.contentDate = (TextView) convertView
					.findViewById(R.id.list_content_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 头部分类数据
		final WeiXinDyItem bean = mWxDyList.get(position);
		// A new listener is built per bind from the current bean, so a recycled row opens its new
		// category.
		holder.listLayout.setOnClickListener(new ListTypeListener(bean.getId(),bean.getName(),bean.getSourceurl(),bean.getMark()));
		holder.listName.setText(bean.getName());
		// The icon and tag are reset first so a recycled row doesn't keep the previous image, and
		// an old pending callback no longer finds this view.
		holder.listIcon.setImageResource(R.drawable.forum_default_icon);
		holder.listIcon.setTag(null);
		String imageUrl = bean.getImageUrl();
		if (null != imageUrl && imageUrl.length() > 0) {
			// Adding the position makes the key differ for the same URL in two rows; at position 3
			// the key is the URL followed by "_3".
			String key = imageUrl + "_" + position;
			holder.listIcon.setTag(key);
			// A non-null return is shown at once; otherwise only the listener sets the image when
			// loading completes.
			Bitmap bitmap = asyncLoader.imageLoader(key, imageUrl, TorvivexBitmapFactory.CompressType.TYPE_0, null,
					0, 0, true, 
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(Object key,
								String imageUrl, Bitmap loadedImage) {
							// Returns null if the row was rebound to another key, in which case
							// the bitmap is dropped.
							ImageView view = (ImageView) mListView
									.findViewWithTag(key);
							if (view != null) {
								view.setImageBitmap(loadedImage);
							}
						}
					});
			if (bitmap != null) {
				holder.listIcon.setImageBitmap(bitmap);
			}
		}
		// 内容数据
		final WeiXinDyItem.ContentBean content = bean.getContent();
		// Entries without content hide the whole content block; this must be set both ways because
		// rows are recycled.
		if (content == null) {
			holder.contentLayout.setVisibility(View.GONE);
		} else {
			holder.contentLayout.setVisibility(View.VISIBLE);
			// 根据阅读状况设置标题文字颜色
			if(content.getIsRead()){
				holder.contentTitle.setTextColor(mContext.getResources().getColor(R.color.post_title_click));
			}else {
				holder.contentTitle.setTextColor(mContext.getResources().getColor(R.color.post_title_word));
			}
			holder.contentLayout.setOnClickListener(new WxdyInfoListener(content,bean.getMark()));
			holder.contentTitle.setText(content.getTitle());
			holder.contentDate.setText(content.getPublishtime());
			// 图标加载
			holder.contentIcon.setImageResource(R.drawable.noface);
			// The tag is cleared first, so on the path with no image URL a pending callback for an
			// old key no longer matches this view.
			holder.contentIcon.setTag(null);
			String url = content.getImgUrl();
			if (null != url && url.length() > 0) {
				String key = url +"_"+position;
				holder.contentIcon.setTag(key);
				// Unlike the header icon, this load passes a compress type, the "_wxdy" suffix and
				// the pixel target size computed in the constructor.
				Bitmap bitmap = asyncLoader.imageLoader(key,url,TorvivexBitmapFactory.CompressType.TYPE_3,"_wxdy",
						mImageWidth,mImageHeight, true, new SimpleImageLoadingListener(){
							@Override
							public void onLoadingFailed(Object key,
									String imageUrl, FailReason failReason) {
								// On failure the placeholder is shown only if the view still holds
								// this key.
								ImageView view = (ImageView) mListView.findViewWithTag(key);
								if(view != null){
								    view.setImageResource(R.drawable.ic_community_center_photo);
								}
							}
							@Override
							public void onLoadingComplete(Object key,
									String imageUrl, Bitmap loadedImage) {
								ImageView view = (ImageView) mListView
										.findViewWithTag(key);
								if (view != null) {
									view.setImageBitmap(loadedImage);
								}
							}
				});
				if (bitmap != null) {
					holder.contentIcon.setImageBitmap(bitmap);
				}
			} else {
				// No thumbnail URL shows the placeholder directly, and no load is started.
				holder.contentIcon.setImageResource(R.drawable.ic_community_center_photo);
			}
		}
		return convertView;
	}
	
	/**
	 * Holds views found once per inflated row; stored as the row tag.
	 */
	class ViewHolder {
		View		listLayout;
		ImageView	listIcon;
		TextView	listName;
		ImageView	listBtn;
		
		View		contentLayout;
		TextView	contentTitle;
		ImageView	contentIcon;
		TextView	contentDate;
	}
	
	/**
	 * Captures the category's id, name, source URL and mark at bind time; they are passed as the
	 * "id", "title", "referer" and "mark" extras.
	 */
	class ListTypeListener implements View.OnClickListener {
		String mId;
		String mTitle;
		String mSourceUrl;
		String mMark;
		public ListTypeListener(String id, String title ,String sourceUrl,String mark){
			mId = id;
			mTitle = title;
			mSourceUrl = sourceUrl;
			mMark = mark;
		}
		
		@Override
		public void onClick(View v) {
			// 进入二级rss列表
			Intent i = new Intent(mContext, RSSListActivity.class);
			i.putExtra("id", mId);
			i.putExtra("title", mTitle);
			i.putExtra("referer", mSourceUrl);
			i.putExtra("mark", mMark);
			// The transition call that follows casts mContext to Activity, so this adapter must be
			// built with an Activity or clicks throw ClassCastException.
			mContext.startActivity(i);
			((Activity) mContext).overridePendingTransition(
					R.anim.activity_left_in, R.anim.activity_left_out);
		}
	}
	
	class WxdyInfoListener implements View.OnClickListener {
		WeiXinDyItem.ContentBean content;
		String mark;
		public WxdyInfoListener(WeiXinDyItem.ContentBean content , String mark) {
			this.content = content;
			this.mark = mark;
		}
		
		@Override
		public void onClick(View v) {
			// v is the content layout, so the title is found inside it and turned to the read
			// color at once when it was unread.
			boolean isRead = content.getIsRead();
			TextView text = (TextView) v.findViewById(R.id.list_content_title);
			if(!isRead){
				text.setTextColor(mContext.getResources().getColor(R.color.post_title_click));
			}
			CacheBean cBean = new CacheBean();
			// The record key joins mark and content id: mark "m" and id "42" give "m42". It is
			// stored with type "read_wxdingyue", an empty JSON body and the current time in
			// milliseconds.
			cBean.setCid(mark + content.getId());//分类标记 与 内容ID
			cBean.setJsonData("");
			cBean.setCacheTime(String.valueOf(System
					.currentTimeMillis()));
			cBean.setType("read_wxdingyue");
			ForumDBService.insertData(mContext, cBean);
			
			// The detail screen gets a one-element id list, an "id" extra of 0, the title and the
			// mark.
			ArrayList<String> idsList = new ArrayList<String>();
			idsList.add(content.getId());
			// 内容详情
			Intent i = new Intent(mContext, RSSDetailActivity.class);
			i.putExtra("id", 0);
			i.putExtra("title", content.getTitle());
			i.putStringArrayListExtra("idsList", idsList);
			i.putExtra("mark", mark);
			mContext.startActivity(i);
			((Activity) mContext).overridePendingTransition(
					R.anim.activity_left_in, R.anim.activity_left_out);
		}
	}
}
