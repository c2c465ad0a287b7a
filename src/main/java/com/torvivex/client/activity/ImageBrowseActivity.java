/*
 * Browses a list of images: it receives the list and the URL of the chosen one, finds that image's
 * index on a background task, and hands the index to a main-thread Handler that builds the pager,
 * jumps to the page and hides the progress bar. The same Handler receives result codes from
 * CopyFileService when the save button copies the current page's image, showing a toast for each.
 * A page counter label follows the selected page, and the activity registers with the theme loader
 * on create and unregisters on destroy.
 */
package com.torvivex.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.bean.ImgListBean;
import com.torvivex.client.bean.PostDetailTypeBean;
import com.torvivex.client.image.browse.ImagePagerAdapter;
import com.torvivex.client.image.browse.TorvivexViewPager;
import com.torvivex.client.image.loader.BasicAsyncImgLoader;
import com.torvivex.client.listener.ThemeSwitchListener;
import com.torvivex.client.service.CopyFileService;
import com.torvivex.client.task.AsyncTaskWithoutHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.theme.ThemeResManager;

public class ImageBrowseActivity extends BaseActivity implements ThemeSwitchListener{
	
	private TextView save;
	private String imgUrl;
	private ImgListBean imgList = null;
	private TextView p_tv;
	private ProgressBar loading = null;
	private TorvivexViewPager imgPager;
	private ImagePagerAdapter adapter = null;
	private ThemeResManager mThemeResMgr = null;
	
	private View mTitleBar = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_browser);
		Intent intent = getIntent();
		imgUrl = intent.getStringExtra("imgUrl");
		imgList = (ImgListBean)intent.getSerializableExtra("imgList");
		
		mTitleBar = findViewById(R.id.title_bar);
		leftBtn = (ImageView)findViewById(R.id.btn_left);
		leftBtn.setOnClickListener(this);
		save = (TextView)findViewById(R.id.save);
		save.setOnClickListener(this);
		p_tv = (TextView)findViewById(R.id.p_tv);
		loading = (ProgressBar) findViewById(R.id.data_loading);
		imgPager = (TorvivexViewPager) findViewById(R.id.img_pager);
		initData();
		mThemeResMgr = ThemeResManager.getInstance(getApplicationContext());
		mThemeResMgr.getThemeLoader().addThemeSwitchListener(this);
		switchTheme();
	}


	/**
	 * Scans imgList in order, counting entries until one whose msg equals imgUrl; with images a,
	 * b, c and imgUrl b the index is 1, and with no match it ends at the list size. The result
	 * goes through the handler because the pager may only be set up on the main thread.
	 */
	private void initData() {
		AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(ImageBrowseActivity.this);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer... params) throws Exception {
				int imgPos = 0;
				for(PostDetailTypeBean dataBean:imgList.getImgList()){
					if(imgUrl.equals(dataBean.getMsg())){
						break;
					} else {
						imgPos ++;
					}
				}
				Message msg = handler.obtainMessage();
				msg.what = 4;
				msg.obj = Integer.valueOf(imgPos);
				handler.sendMessage(msg);
				// The return value is not used; the index travels only in the message.
				return 0;
			}
		});
		asyncTask.execute(new Integer[] { 0 });
	}
	
	@Override
	public void switchTheme() {
	}
	
	/**
	 * Needs adapter, so it is only called after the message that creates it; page 0 of five images
	 * reads "1 / 5".
	 */
	private void setPTv(int p){
		String tx = (p+1)+" / "+adapter.getDataSize();
		p_tv.setText(tx);
	}
	
	@Override
	public void onClick(View v){
		super.onClick(v);
		switch (v.getId()) {
			case R.id.save:
				copyFile();
				break;

			default:
				break;
		}
	}
	
	//保存图片到指定目录
	private void copyFile(){
		CopyFileService.getInstance().initService(this);
		// Copies the image whose msg is at the pager's current index, so the pager index must
		// match the list order given to the adapter.
		CopyFileService.getInstance().copyFile(handler,imgList.getImgList().get(imgPager.getCurrentItem()).getMsg());
	}
	
	/**
	 * Created with the activity on the main thread, so its messages run on the main looper.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4101:
				showToastShort(R.string.no_sdcard);
				break;
			case 4103:
				showToastShort(R.string.no_pic_for_save);
				break;
			case 4099:
				String path = (String) msg.obj;
				showToastLong(getString(R.string.save_success_for)+path);
				break;
			case 4102: // 文件创建失败
				showToastShort(R.string.save_error);
				break;
			case 2:
				showToastShort(R.string.save_error);
				break;
				
			case 4:
				int imgPos = (Integer)msg.obj;
				adapter = new ImagePagerAdapter(ImageBrowseActivity.this, imgList.getImgList(), imgPager);
				imgPager.setAdapter(adapter);
				imgPager.setOnPageChangeListener(new PagerChangeListener());
				imgPager.setCurrentItem(imgPos);
				setPTv(imgPos);
				loading.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}
	};
	
	class PagerChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
						
		}

		@Override
		public void onPageSelected(int arg0) {
			setPTv(arg0); 
		}
		
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		BasicAsyncImgLoader.myGc();
		mThemeResMgr.getThemeLoader().removeThemeSwitchListener(this);
	}
}
