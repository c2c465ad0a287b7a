/*
 * Shows a fortune list screen. initView sets the layout, the title and the loading widgets.
 * setView creates a StarFortuneService and gives it handler. handler shows the loading view on
 * code 1 and the error view on code 2. On code 4 it fills the list and scrolls to selectId. The
 * back button calls onBackPressed, and tapping the loading layout repeats the request.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity.R;
import com.torvivex.client.adapter.StartFortuneAdapter;
import com.torvivex.client.bean.StartDataBean;
import com.torvivex.client.service.StarFortuneService;

/**
 * 运势
 *
 */
public class StarFortuneView extends BaseView {
	private ListView startFortuneList;
	private int selectId;
	/**
	 * selectId is kept until the data arrives, because scrolling needs the filled list. initView
	 * must run before setView, since it sets the content view.
	 */
	public void initView(Context mContext,int selectId) {
		super.initView(mContext);
		this.selectId = selectId;
		mActivity.setContentView(R.layout.star_fortune_activity);
		titleBar = mActivity.findViewById(R.id.title_bar);
		leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setBackgroundResource(R.drawable.barbut_selector);
		leftBtn.setOnClickListener(this);
		title = (TextView) mActivity.findViewById(R.id.title_text);
		title.setText(R.string.star_fortune);
		
		startFortuneList = (ListView) mActivity.findViewById(R.id.star_fortune_list);
		load_layout = (LinearLayout) mActivity.findViewById(R.id.load_layout);
		load_pb = (ProgressBar) mActivity.findViewById(R.id.load_pb);
		load_tv = (TextView) mActivity.findViewById(R.id.load_tv);
		load_layout.setOnClickListener(this);
		switchTheme();
	}
	
	public void setView(){
		// A new service is created on every call, including each retry.
		StarFortuneService fortuneService = new StarFortuneService(mContext);
		fortuneService.getStartInfo(handler);
	}

	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 1:
					showLoadingView();
					break;
				case 2:
					loadingErrorView();
					break;
				case 4:
					dismissLoadingView();
					StartDataBean data = (StartDataBean)msg.obj;
					// If data is null or its text form is empty, the loading view is still
					// dismissed but the list stays empty.
					if(data!=null && !"".equals(data.toString())){
						StartFortuneAdapter adapter = new StartFortuneAdapter(mContext,data.getData());
						startFortuneList.setAdapter(adapter);
						// selectId is used as a row index, so it picks the initial visible entry.
						startFortuneList.setSelection(selectId);
					}
					break;
			}
		};
	};
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.btn_left :
			onBackPressed();
			break;
		case R.id.load_layout :
			setView();
			break;
		}
	};
	
	
}
