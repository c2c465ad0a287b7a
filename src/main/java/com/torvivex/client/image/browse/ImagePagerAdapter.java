/*
 * Feeds a ViewPager with one page per bean and shows the image at each bean's msg value through
 * the shared AsyncImageLoader. Pages are found again by string tags, not held references. The
 * image view, spinner and progress text share one base tag, so listener callbacks look them up in
 * the pager, and a removed page is simply not found. A bitmap returned synchronously is shown at
 * once. Otherwise the callbacks drive the spinner, the percent text and the final image or failure
 * picture.
 */
package com.torvivex.client.image.browse;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity.R;
import com.torvivex.client.bean.PostDetailTypeBean;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.image.display.BitmapDisplayer;
import com.torvivex.client.image.display.FadeInBitmapDisplayer;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.listener.SimpleImageLoadingListener;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter

{

	private Context mContext;

	private LayoutInflater mInflater;

	private List<PostDetailTypeBean> mData;

	/**
	 * 图片加载的抽象
	 */
	private BitmapDisplayer displayer = new FadeInBitmapDisplayer(500);

	/**
	 * All adapters share one loader instance, and each constructor calls initImageLoader on it
	 * again with its own context.
	 */
	private AsyncImageLoader asyncLoader = AsyncImageLoader.getInstance();

	private ViewPager mViewPager;

	public ImagePagerAdapter(Context context, List<PostDetailTypeBean> data, ViewPager viewPager)
	{
		this.mContext = context;
		this.mData = data;
		this.mInflater = LayoutInflater.from(mContext);
		this.mViewPager = viewPager;
		asyncLoader.initImageLoader(mContext);
	}
	
	@Override
	public int getCount()
	{
		return mData.size();
	}
	
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object)
	{
		super.setPrimaryItem(container, position, object);
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// The page object from instantiateItem is the inflated layout itself, so equality with the
		// view identifies the page.
		return view.equals(object);
	}
	
	@Override
	public int getItemPosition(Object object)
	{
		return super.getItemPosition(object);
	}

	public int getDataSize()
	{
		return mData.size();
	}
	

	
	@Override
	public Object instantiateItem(final ViewGroup container, final int position)
	{
		//增加一个可以自动调整图片与View的显示方式的PhotoView
		View imageLayout = mInflater.inflate(R.layout.item_pager_image, container, false);
		final PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
		final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
		final TextView progress=(TextView)imageLayout.findViewById(R.id.progress);
		// A failed addView is only logged; the layout is still loaded and returned.
		try
		{
			((ViewPager)container).addView(imageLayout, 0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		final PostDetailTypeBean dataBean = mData.get(position);
		// The placeholder stays until a bitmap or the failure picture replaces it.
		imageView.setImageResource(R.drawable.nopic);
		//viewTag用于接收消息后查找相应的view
		final String viewTag = dataBean.getMsg() + "_detail_" + position;
		//bmpTag在直接加载缩略图时可以借用列表页面的bmpTag
		final String bmpTag = dataBean.getMsg() + "_list";
		// With msg "a.jpg" at position 3, viewTag is "a.jpg_detail_3", and the sibling views get
		// "_spinner" and "_progress" appended. The position keeps pages with the same msg apart.
		imageView.setTag(viewTag);
		spinner.setTag(viewTag + "_spinner");
		progress.setTag(viewTag + "_progress");
		
		// A non-null return is a bitmap already available and is shown right after this call;
		// every other outcome arrives through this listener.
		Bitmap imgBitmap = asyncLoader.imageLoader(viewTag, bmpTag, dataBean.getMsg(),
				TorvivexBitmapFactory.CompressType.TYPE_1, "_thumb", 0, 0, false, new SimpleImageLoadingListener()
				{
					@Override
					public void onLoadingStarted(final Object viewTag, String uri)
					{
						// The tag handed back is the viewTag given to the loader, so adding the
						// suffixes rebuilds the sibling tags. If the page is gone, findViewWithTag
						// returns null and nothing changes.
						View view = mViewPager.findViewWithTag(viewTag + "_spinner");
						if (view != null && view instanceof ProgressBar) {
							ProgressBar pb=(ProgressBar)view;
							if(pb!=null)
								pb.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onLoadingFailed(Object viewTag, String uri, FailReason failReason)
					{
						// On failure the spinner is hidden and the failure picture replaces the
						// placeholder; the progress text is left as it was.
						View pView = mViewPager.findViewWithTag(viewTag + "_spinner");
						if (pView != null && pView instanceof ProgressBar) {
							ProgressBar pb=(ProgressBar)pView;
							if(pb!=null)
								pb.setVisibility(View.GONE);
						}
						
						View iView= mViewPager.findViewWithTag(viewTag);
						if (iView != null &&iView instanceof PhotoView) {
							PhotoView iv=(PhotoView)iView;
							displayer.display(R.drawable.load_pic_fail, iv);
						}
					}

					@Override
					public void onLoadingSize(Object viewTag, String uri, long total, long size)
					{
						// The size argument is shown as a percent and the text view is made
						// visible the first time progress arrives.
						View tView = mViewPager.findViewWithTag(viewTag + "_progress");
						if (tView != null && tView instanceof TextView) {
							TextView progress=(TextView)tView;
							if(progress!=null){
								progress.setText(size+"%");
								progress.setVisibility(View.VISIBLE);
							}
						}
					}

					@Override
					public void onLoadingComplete(Object viewTag, String uri, Bitmap loadedImage)
					{
						PhotoView iv=null;
						ProgressBar pb=null;
						TextView progress=null;
						View iView= mViewPager.findViewWithTag(viewTag);
						View pView = mViewPager.findViewWithTag(viewTag + "_spinner");
						View tView = mViewPager.findViewWithTag(viewTag + "_progress");
						if (iView != null && iView instanceof PhotoView) {
							iv=(PhotoView)iView;
						}
						
						if (pView != null && pView instanceof ProgressBar) {
							pb=(ProgressBar)pView;
						}
						
						if (tView != null && tView instanceof TextView) {
							progress=(TextView)tView;
						}

						// 直接加载图片到view
						if (iv != null && loadedImage != null && !loadedImage.isRecycled()) {
							if(pb!=null)
								pb.setVisibility(View.GONE);
							if(progress!=null)
								progress.setVisibility(View.GONE);
							displayer.display(loadedImage, iv);
						} else if (iv != null && (loadedImage == null || loadedImage.isRecycled())) {
							if(pb!=null)
								pb.setVisibility(View.GONE);
							if(progress!=null)
								progress.setVisibility(View.GONE);
							displayer.display(R.drawable.load_pic_fail, iv);
						}
					}
				});
		// Both indicators are hidden and the bitmap goes through the same fade displayer as
		// bitmaps that arrive later.
		if (imgBitmap != null)
		{
			spinner.setVisibility(View.GONE);
			progress.setVisibility(View.GONE);
			displayer.display(imgBitmap, imageView);
		}
		return imageLayout;

	}
	
	/**
	 * The object passed in is the layout returned by instantiateItem, so removing it detaches the
	 * whole page.
	 */
	@Override
	 public void destroyItem(ViewGroup container, int position, Object object) {
	    ((ViewPager) container).removeView((View) object);
	 }

}
