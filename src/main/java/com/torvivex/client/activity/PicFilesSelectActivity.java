/*
 * Lists picture files loaded by PicFileService and returns the path of the tapped row to the
 * caller as "pic_file_path" with RESULT_OK. Data arrives through handler code 4, which fills
 * picFileBean and sets the adapter. The theme listener is added in onCreate and removed in
 * onDestroy.
 */
package com.torvivex.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.torvivex.client.adapter.PicFileListAdapter;
import com.torvivex.client.bean.PicFileBean;
import com.torvivex.client.image.loader.BasicAsyncImgLoader;
import com.torvivex.client.listener.ThemeSwitchListener;
import com.torvivex.client.service.PicFileService;
import com.torvivex.client.theme.ThemeResManager;

public class PicFilesSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener,ThemeSwitchListener
{
	private ThemeResManager mThemeResMgr = null;
	private ListView list = null;
	
	private PicFileBean picFileBean = null;
	
	
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			switch(msg.what)
			{
				// 获取数据成功
				case 4:
					// A null result shows the no_pic_files toast and leaves the list without an
					// adapter.
					picFileBean = (PicFileBean)msg.obj;
					if(picFileBean != null)
					{
						PicFileListAdapter adapter = new PicFileListAdapter(PicFilesSelectActivity.this, list, picFileBean.getPicFileList());
						list.setAdapter(adapter);
					}
					else
					{
						showToastShort(R.string.no_pic_files);
					}	
					break;
			}
		}
	};
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picfiles_select_layout);
		
		list = (ListView)findViewById(R.id.picfiles_list);
		list.setOnItemClickListener(this);
		leftBtn = (ImageView)findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setBackgroundResource(R.drawable.titlebar_backbut_selector);
		leftBtn.setOnClickListener(this);
		mThemeResMgr = ThemeResManager.getInstance(getApplicationContext());
		mThemeResMgr.getThemeLoader().addThemeSwitchListener(this);
		// The themed "barbut_selector" drawable replaces the background set a few lines above.
		leftBtn.setBackgroundDrawable(mThemeResMgr.getDrawable(this, "barbut_selector"));
		setView();
	}
	
	
	
	private void setView()
	{
		PicFileService.getInstance().getData(this, handler);
	}
	
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		mThemeResMgr.getThemeLoader().removeThemeSwitchListener(this);
		BasicAsyncImgLoader.myGc();
	}
	
	
	
	@Override
	public void switchTheme() 
	{
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
	{
		// position indexes the same list the adapter was built from, and rows exist only after
		// code 4 set picFileBean.
		String filePath = picFileBean.getPicFileList().get(position).getFilePath();
		Intent intent = new Intent();
		intent.putExtra("pic_file_path", filePath);
		setResult(RESULT_OK, intent);
		finish();
		onBackPressed();
	}

}
