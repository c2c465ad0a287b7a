/*
 * Builds a paged emoticon picker: a ViewPager with 21 buttons per page and a row of dot
 * indicators, filled from name maps held by EmoticonLoader. The constructor loads those maps and
 * creates the dots, or finishes the activity if face.xml must first be rebuilt. attach then
 * connects the adapter, dots and page listener, and detach undoes this. Pages are created on
 * demand and kept in pageViews. Their images come from the shared EmoticonLoader.bitmapCache,
 * which this class fills by decoding the first GIF frame until the cache holds 61 entries. A
 * button click sends handler a message with what 5 carrying the emoticon code.
 */
package imsdk.emoticon;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import imsdk.util.EmoticonLoader;
import imsdk.util.ImageFileManager;
import imsdk.util.ResourceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class EmotionPanel implements View.OnClickListener {
	private ViewPager pager;
	private LinearLayout dotContainer;
	private SparseArray<EmotionPage> pageViews;
	private ArrayList<ImageView> dots;
	/**
	 * Updated by onPageSelected and restored by attach, so a reattached panel reopens on the last
	 * page.
	 */
	private int currentPage = 0;
	
	/**
	 * Held weakly so that the panel does not keep the activity alive by itself.
	 */
	private WeakReference<Activity> activityRef;
	private EmotionPagerAdapter adapter;
	private DotPageListener pageListener;
	/**
	 * Static, so both maps are shared by all panels and outlive a single instance; initEmotionData
	 * keeps them when they are already filled.
	 */
	private static LinkedHashMap fileNames; //标记对应文件名
	private static LinkedHashMap codes; //序号对应标记
	private Handler handler;
	
	public EmotionPanel(Activity act, ViewPager emotionPager, View emotionDotPanel, Handler hl){
		activityRef = new WeakReference<Activity>(act);
		pager = emotionPager;
		dotContainer = (LinearLayout)emotionDotPanel;
		pageViews = new SparseArray<EmotionPage>();
		adapter = new EmotionPagerAdapter();
		pageListener = new DotPageListener();
		handler = hl;
		// On failure the activity is finished and dots stays null, so attach must not be called
		// afterwards.
		boolean flag = initEmotionData();
		if(flag){
			createDots();
		} else {
			activityRef.get().finish();
		}
	}
	
	private EmotionPage createPage(int index){
		EmotionPage page = new EmotionPage();
		ImageButton btn;
		// Absolute index of the page's first emoticon; each button's tag is start + i, so the
		// seventh button on page 2 gets tag "48".
		int start = index * 21;
		View v = LayoutInflater.from(activityRef.get()).inflate(ResourceUtil.getResourceId(activityRef.get(),"layout","im_emotion_pager_classical_item"), null);
		page.buttons = new ArrayList<ImageButton>();
		for(int i = 0; i < 21; i++){
			// The layout must define button ids emo_1 to emo_21; a missing id yields null here.
			btn = (ImageButton)v.findViewById(activityRef.get().getResources().getIdentifier("emo_" + (i+1), "id", activityRef.get().getPackageName()));
			btn.setOnClickListener(this);
			btn.setTag(String.valueOf(start + i));
			page.buttons.add(btn);
		}
		page.view = v;
		return page;
	}
	
	private synchronized void loadBitmaps(int start, int end, EmotionPage page){
		//若超过缓存上限
		if(EmoticonLoader.bitmapCache.size() >= 61){
			if(page != null){
				for(int k = start; k < end; k++){
					String name = (String)(fileNames.get(codes.get(k)));
					ImageButton imgButton = page.buttons.get(k - start);
					imgButton.setImageBitmap((Bitmap)EmoticonLoader.bitmapCache.get(name));
				}
			}
			return;
		}
		
		Bitmap bm = null;
		FileInputStream is;
		// Stops at the last emoticon, so buttons past the end of a partly filled final page are
		// left untouched.
		for (int i = start; i < end && i < fileNames.size(); i++) {
			String name = (String)(fileNames.get(codes.get(i)));
			bm = (Bitmap)EmoticonLoader.bitmapCache.get(name);
			if (bm != null){
				if (page != null) {
					ImageButton imgButton = page.buttons.get(i - start);
					imgButton.setImageBitmap(bm);
				}
			}
			else{
				is = null;
				try{
					is = new FileInputStream(new File(ImageFileManager.getGifDir(), name));
				} catch(FileNotFoundException e){
					e.printStackTrace();
				}
				GifDecoder gif = new GifDecoder();
				gif.setFirstFrameOnly(true);
				// Only the first frame is decoded; a status of 0 is handled as success.
				int statusCode = gif.read(is);
				if(statusCode == 0){
					bm = gif.getBitmap();
					if(page != null){
						ImageButton imgButton = page.buttons.get(i - start);
						imgButton.setImageBitmap(bm);
					}
					
					//每张图片大小固定，所以只计算一次
					if(EmoticonLoader.loadedFaceCount == 0){
						// The first decoded bitmap's height and width are stored in
						// loadedFaceCount and loadedGifCount.
						EmoticonLoader.loadedFaceCount = bm.getHeight();
						EmoticonLoader.loadedGifCount = bm.getWidth();
					}
					
					EmoticonLoader.bitmapCache.put(name, bm);
				} else {
					// Fallback when the GIF read returns a non-zero status; any exception here
					// leaves the button unchanged and caches nothing.
					try{
						bm = EmoticonLoader.loadBitmap(name);
						if(page != null){
							ImageButton imgButton = page.buttons.get(i - start);
							imgButton.setImageBitmap(bm);
						}
						EmoticonLoader.bitmapCache.put(name, bm);
					} catch (Exception e){}
				}
			}
		}
	}
	
	private boolean initEmotionData(){
		// Three cases: the loader already holds the maps, the static maps are still filled from an
		// earlier panel, or face.xml must be parsed from the GIF directory.
		if(EmoticonLoader.isLoaded()){ //初始化已完成
			fileNames = EmoticonLoader.getFaceCodeMap();
			codes = EmoticonLoader.getFaceIndexMap();
		} else if(fileNames != null && fileNames.size() > 0){ //数据在内存中
			
		} else {
			//初始化未完成
			File file = new File(ImageFileManager.getGifDir(), "face.xml");
			boolean exists = file.exists();
			if(!exists){
				//face.xml不存在时，需要重新解析一次
				//取消gifLoaded键值
				activityRef.get().getSharedPreferences("gifLoaded", Context.MODE_PRIVATE).edit().putBoolean("gifLoaded", false).commit();
				//重新解析
				EmoticonLoader.loadExpressions(activityRef.get());
				// False makes the constructor finish the activity, because the maps are not ready
				// yet.
				return false;
			} else {
				//face.xml存在，则可直接解析
				FileInputStream is = null;
				try{
					boolean parseFlag = false;
					is = new FileInputStream(file);
					// When parsing returns false, the maps stay as they were and the method
					// returns false.
					parseFlag = EmoticonLoader.parseFaceXml(new FileInputStream(file));
					if(parseFlag){
						fileNames = EmoticonLoader.getFaceCodeMap();
						codes = EmoticonLoader.getFaceIndexMap();
					} else {
						return false;
					}
				} catch (FileNotFoundException e){
					e.printStackTrace();
					return false;
				} finally {
					if(is != null){
						try{ is.close(); } catch(IOException e){ e.printStackTrace(); }
					}
				}
			}
		}
		return true;
	}
	
	private void createDots(){
		dots = new ArrayList<ImageView>();
		// One dot per page of 21, rounded up, so 50 emoticons give 3 dots; this matches the
		// adapter's getCount.
		int dotCount = (int)Math.ceil(fileNames.size() / 21.0F);
		for(int i = 0; i < dotCount; i++){
			ImageView imgView = new ImageView(activityRef.get());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The margin is in pixels, as LayoutParams takes it.
			lp.leftMargin = 5;
			imgView.setLayoutParams(lp);
			dots.add(imgView);
		}
	}
	
	public final void attach() {	
		pager.setAdapter(adapter);
		// Every dot starts unselected, and then the dot for the current page is marked.
		for(ImageView i : dots){
			i.setImageResource(ResourceUtil.getResourceId(activityRef.get(),"drawable","im_dot_unselect"));
			dotContainer.addView(i);
		}
		pager.setOnPageChangeListener(pageListener);
		ImageView imgView = dots.get(currentPage);
		imgView.setImageResource(ResourceUtil.getResourceId(activityRef.get(),"drawable","im_dot_select"));
		pager.setCurrentItem(currentPage);
	}
	
	public final void detach() {
		// pageViews and dots are kept, so a later attach reuses the same pages and dot views.
		pager.setAdapter(null);
		pager.removeAllViews();
		dotContainer.removeAllViews();
		pager.setOnPageChangeListener(null);
	}
	
	final class EmotionPage {
		ArrayList<ImageButton> buttons;
		View view;
	}

	final class EmotionPagerAdapter extends PagerAdapter {
		@Override
		public final void destroyItem(View container, int position, Object object) {
			// Only the view is removed; the page stays in pageViews for reuse.
			EmotionPage page = pageViews.get(position);
			if (page != null) {
				ViewPager pager = (ViewPager)container;
				pager.removeView(page.view);
			}
		}
		
		@Override
		public final int getCount() {
			// The same ceiling as createDots: 42 emoticons give 2 pages and 43 give 3.
			return fileNames.size() % 21 > 0 ? fileNames.size() / 21 + 1 : fileNames.size() / 21;
		}

		@Override
		public final boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public final Object instantiateItem(View container, int position) {
			// Each position's page is built once and then cached.
			EmotionPage page = pageViews.get(position);
			if (page == null) {
				page = createPage(position);
				pageViews.put(Integer.valueOf(position), page);
			}
			
			int start = position * 21;
			// Below the cache limit, images are loaded or decoded; at the limit they are only
			// copied from the cache, bounded by the emoticon count.
			if(EmoticonLoader.bitmapCache.size() < 61){
				loadBitmaps(start, (position + 1) * 21, page);
			} else {
				Bitmap bm = null;
				ImageButton imgButton = null;
				int k = start;
				while(k < fileNames.size() && k < (position + 1) * 21){
					String name = (String)fileNames.get(codes.get(k));
					imgButton = page.buttons.get(k - start);
					bm = (Bitmap)EmoticonLoader.bitmapCache.get(name);
					imgButton.setImageBitmap(bm);
					k ++;
				}
			}
			ViewPager pager = (ViewPager)container;
			pager.addView(page.view);
			// The returned view is the key that isViewFromObject compares against.
			return page.view;
		}
	}
	
	public final class DotPageListener implements ViewPager.OnPageChangeListener {
		@Override
		public final void onPageScrollStateChanged(int state) {
		}
		
		@Override
		public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		
		@Override
		public final void onPageSelected(int position) {
			// Only the selected dot and its two neighbours are updated, which covers a move of one
			// page.
			if(position >= 0 && position <= dots.size() - 1){
				currentPage = position;
				ImageView dotImg = dots.get(position);
				ImageView preDotImg = null;
				ImageView subDotImg = null;
				if(position > 0){
					preDotImg = dots.get(position - 1);
				}
				if(position < dots.size() - 1){
					subDotImg = dots.get(position + 1);
				}
				dotImg.setImageResource(ResourceUtil.getResourceId(activityRef.get(),"drawable","im_dot_select"));
				if(preDotImg != null){
					preDotImg.setImageResource(ResourceUtil.getResourceId(activityRef.get(),"drawable","im_dot_unselect"));
				}
				if(subDotImg != null){
					subDotImg.setImageResource(ResourceUtil.getResourceId(activityRef.get(),"drawable","im_dot_unselect"));
				}
			}
		}
	}
	
	@Override
	public final void onClick(View v) {
		// The tag is the absolute index set in createPage, and codes maps it to the emoticon code
		// sent as the message object; parse or lookup failures are ignored.
		String faceName = (String) v.getTag();
		if (faceName != null) {
			try{
				int key = Integer.parseInt(faceName);
				handler.obtainMessage(5, codes.get(key)).sendToTarget();
			} catch(Exception e){
			}
		}
	}
}
