/*
 * One page of the life-content pager. The constructor binds the shared title bar from the activity
 * and the content and loading views from its own parent; requestData then fetches by id, and the
 * handler fills the page. mId ties replies to the current request, so a page that is reused for
 * another item or cleared ignores answers for the old one. Back and retry clicks go to whichever
 * listener the activity passes in.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity.R;
import com.torvivex.client.bean.PlazaContentBean;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.listener.SimpleImageLoadingListener;
import com.torvivex.client.service.PlazaContentService;

/**
 * 生活内容的一页（DealsContentActivity 轮流用三个）。PlazaContentService.initData 取内容并记为已读
 * （261，失败 2，arg1 为 id），显示后以 updateView 上报浏览。
 */
public class DealsContentView extends BaseView {
	private View parentView = null;
	private TextView mTitle = null;
	private TextView mInfo = null;
	private ImageView mImg = null;
	private TextView mText = null;
	/** 本页的 id；clearHistroy 后为 "-1"，迟到的回复不再显示 */
	private String mId = "-1";
	private AsyncImageLoader asyncLoader = AsyncImageLoader.getInstance();

	public DealsContentView(Context context, View parent) {
		// super.initView must run first because it sets mActivity, which the title-bar lookups
		// below use.
		super.initView(context);
		parentView = parent;
		asyncLoader.initImageLoader(context);
		titleBar = mActivity.findViewById(R.id.titlebar);
		leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		title = (TextView) mActivity.findViewById(R.id.title_text);
		title.setText(R.string.plaza_life);
		mTitle = (TextView) parent.findViewById(R.id.deals_content_title);
		mInfo = (TextView) parent.findViewById(R.id.deals_content_info);
		mImg = (ImageView) parent.findViewById(R.id.deals_content_img);
		mText = (TextView) parent.findViewById(R.id.deals_content_text);
		load_layout = (LinearLayout) parent.findViewById(R.id.load_layout);
		load_pb = (ProgressBar) parent.findViewById(R.id.load_pb);
		load_tv = (TextView) parent.findViewById(R.id.load_tv);
		// Applies the themed back-button image now that leftBtn is assigned, since switchTheme
		// skips a null button.
		switchTheme();
	}

	public void requestData(String id) {
		// mId is set before the request so that the reply's arg1 can be matched against it.
		mId = id;
		new PlazaContentService(mContext).initData(handler, id);
	}

	/**
	 * 返回和重试交给 l（DealsContentActivity 传入当前页）
	 */
	public void setViewClickListener(View.OnClickListener l) {
		leftBtn.setOnClickListener(l);
		load_layout.setOnClickListener(l);
	}

	public void clearHistroy() {
		// Resetting to "-1" also turns off retry in onClick until requestData sets a new id.
		mId = "-1";
		mTitle.setText("");
		mInfo.setText("");
		mText.setText("");
		mImg.setVisibility(View.GONE);
		showLoadingView();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 261:
				// Replies whose arg1 differs from mId are dropped: with mId "42", a reply carrying
				// 17 is stale and ignored.
				if (!String.valueOf(msg.arg1).equals(mId)) {
					return;
				}
				PlazaContentBean bean = (PlazaContentBean) msg.obj;
				if (bean == null) {
					loadingErrorView();
					return;
				}
				show(bean);
				dismissLoadingView();
				// The view is reported only after the content is shown, once per successful load.
				new PlazaContentService(mContext).updateView(mId);
				break;
			case 2:
				// 任务出错时 arg1 为 0
				if (msg.arg1 == 0 || String.valueOf(msg.arg1).equals(mId)) {
					loadingErrorView();
				}
				break;
			default:
				break;
			}
		}
	};

	private void show(PlazaContentBean bean) {
		mTitle.setText(bean.getTitle());
		// A missing time leaves only the view count, so info then starts with the two spaces
		// followed by the deals_views text.
		String info = bean.getTime() == null ? "" : bean.getTime();
		if (bean.getViews() != null) {
			info = info + "  " + mContext.getString(R.string.deals_views, bean.getViews());
		}
		mInfo.setText(info);
		mText.setText(bean.getContent() == null ? "" : Html.fromHtml(bean.getContent()));
		String url = bean.getImage();
		if (url != null && url.length() > 0) {
			mImg.setVisibility(View.VISIBLE);
			mImg.setImageResource(R.drawable.ic_community_center_photo);
			// The key adds the page id so the same URL on two pages loads into each page's own
			// ImageView; the tag lets the callback find this view only while it still shows that
			// key.
			String key = url + "_" + mId;
			mImg.setTag(key);
			Bitmap bitmap = asyncLoader.imageLoader(key, url, TorvivexBitmapFactory.CompressType.TYPE_1, "_deals",
					0, 0, true, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(Object key, String imageUri, Bitmap loadedImage) {
							ImageView iv = (ImageView) parentView.findViewWithTag(key);
							if (iv != null) {
								iv.setImageBitmap(loadedImage);
							}
						}
					});
			// A non-null return is shown at once; otherwise the placeholder stays until the
			// listener fires.
			if (bitmap != null) {
				mImg.setImageBitmap(bitmap);
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_left:
			onBackPressed();
			break;
		case R.id.load_layout:
			// Retry is ignored after clearHistroy, when no id is set.
			if (!"-1".equals(mId)) {
				showLoadingView();
				requestData(mId);
			}
			break;
		default:
			break;
		}
	}
}
