/*
 * Builds a two-tab screen: two title labels sit above a swipeable pager that holds the skin grid
 * page and the mode page, and a cursor image under the labels slides to the chosen tab. onCreate
 * wires the labels, then initViewPager sizes the cursor, inflates both pages, hands each to its
 * helper and binds the pager. A label click and a swipe both end in selectedItem, which recolours
 * the labels, so the highlighted tab follows the pager either way.
 */
package com.torvivex.client.activity;

import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvivex.client.adapter.Torvivex_lib_GuidePagerAdapter;
import com.torvivex.client.image.browse.TorvivexViewPager;
import com.torvivex.client.view.SkinGridView;
import com.torvivex.client.view.StyleView;

import java.util.ArrayList;

/**
 * 换肤、切换模式
 */
public class SkinActivity extends BaseActivity{
	/**换肤*/
	TextView mSkinTv = null;
	/**切换模式*/
	TextView mStyleTv = null;
	/**指示光标*/
	ImageView mCursor = null;
	TorvivexViewPager mViewPager = null;
	/**换肤*/
	View mSkinFrame = null;
	/**切换模式*/
	View mStyleFrame = null;
	
	/**
	 * Half the screen width in pixels, set in initCursorView, so the cursor spans exactly one of
	 * the two tabs.
	 */
	private int bmpW;// 动画图片宽度 
    private int offset = 0;// 动画图片偏移量 
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skin_activity);
		mSkinTv = (TextView)findViewById(R.id.skin);
		mSkinTv.setOnClickListener(this);
		mStyleTv = (TextView)findViewById(R.id.style);
		mStyleTv.setOnClickListener(this);
		initViewPager();
	}
	
	/**
	 * initCursorView must run first so bmpW is set before PagerListener is created, because that
	 * listener reads bmpW when its fields initialise.
	 */
	private void initViewPager() {
		initCursorView();
		mViewPager = (TorvivexViewPager)findViewById(R.id.torvivexViewPager);
		LayoutInflater mInflater = LayoutInflater.from(this);
		// Both pages inflate the same grid layout; StyleView and SkinGridView then fill each one
		// differently.
		mSkinFrame = mInflater.inflate(R.layout.skin_gridview, null);
		mStyleFrame = mInflater.inflate(R.layout.skin_gridview, null);
		/**初始化模式切换界面*/
		StyleView styleView = new StyleView();
		styleView.initView(this, mStyleFrame);
		/**初始化换肤界面*/
		View main = findViewById(R.id.main);
		SkinGridView skinGridView = new SkinGridView();
		skinGridView.initView(this, mSkinFrame, main);
		ArrayList<View> pagerViews = new ArrayList<View>();
		pagerViews.add(mSkinFrame);
		pagerViews.add(mStyleFrame);
		Torvivex_lib_GuidePagerAdapter pageAdapter = new Torvivex_lib_GuidePagerAdapter(pagerViews);		
		mViewPager.setAdapter(pageAdapter);
		mViewPager.setOnPageChangeListener(new PagerListener()); 
		// No page-change callback fires for this starting item, so selectedItem(0) is called
		// directly to colour the labels for the skin page.
		mViewPager.setCurrentItem(0);		
		selectedItem(0);
	}

	private void initCursorView() {
		mCursor = (ImageView)findViewById(R.id.theme_cursor);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mCursor.getLayoutParams();		
		// For example, a 720-pixel-wide screen gives a 360-pixel cursor.
		lp.width = getWindowManager().getDefaultDisplay().getWidth() / 2;
		mCursor.setLayoutParams(lp);
		bmpW = getWindowManager().getDefaultDisplay().getWidth() / 2;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        offset = 0;
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        // With offset 0 the matrix places the cursor image at the left edge, over the first tab.
        mCursor.setImageMatrix(matrix);// 设置动画初始位置 
	}
	
	/**
	 * Position 0 highlights the skin label; every other position highlights the mode label.
	 */
	private void selectedItem(int position) {
		if (position == 0) {
			mSkinTv.setTextColor(getResources().getColor(R.color.theme_title_select));
			mStyleTv.setTextColor(getResources().getColor(R.color.theme_title_unselect));
		} else {
			mStyleTv.setTextColor(getResources().getColor(R.color.theme_title_select));
			mSkinTv.setTextColor(getResources().getColor(R.color.theme_title_unselect));
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// A label click moves the pager, and the listener's onPageSelected also calls selectedItem
		// when the page actually changes.
		switch (v.getId()) {
		case R.id.skin:
			mViewPager.setCurrentItem(0);
			selectedItem(0);
			break;
		case R.id.style:
			mViewPager.setCurrentItem(1);
			selectedItem(1);
			break;
		}
	}
	
	class PagerListener implements ViewPager.OnPageChangeListener {
        float old = 0;
        /**
         * Distance the cursor travels between tabs; with offset 0 it equals bmpW, e.g. 360 on a
         * 720-pixel screen.
         */
        int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		public void onPageScrollStateChanged(int arg0) {
			
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageSelected(int arg0) {
            Animation animation = null;
            switch (arg0) {
	            case 0:	
	            	// Page 0 slides the cursor back from x = one to 0; page 1 slides it from
	            	// offset to one.
	            	animation = new TranslateAnimation(one, 0, 0, 0);
	            	break;
	            case 1:
	            	 animation = new TranslateAnimation(offset, one, 0, 0);
	            	 break;
            }
            // The view itself never moves, so fillAfter keeps the drawn cursor at the end position
            // and each animation starts from the other tab's spot.
            animation.setFillAfter(true);// True:图片停在动画结束位置 
            animation.setDuration(300);
            mCursor.startAnimation(animation);	
			selectedItem(arg0);
		}
	}	
}
