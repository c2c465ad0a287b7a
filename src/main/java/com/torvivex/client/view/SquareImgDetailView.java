/*
 * Shows the detail list for one item id inside a parent view, and uses the activity's title bar
 * for the back and share buttons. setView asks the SquareImgDetailService singleton to load data
 * for mId, and the results come back to handler. handler drops any message whose arg1 differs from
 * the current mId, so replies for an older or cleared id are ignored. clearHistroy puts the view
 * back into the loading state and sets mId to "-1". While mId is "-1", sharing does nothing, and
 * tapping the loading layout retries only while no adapter exists.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity.R;
import com.torvivex.client.activity.wxapi.WXEntryActivity;
import com.torvivex.client.adapter.SquareImgDetailAdapter;
import com.torvivex.client.bean.SquareImgDetailBean;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.service.SquareImgDetailService;

import java.util.List;

/**
 * 图片详情
 *
 */
public class SquareImgDetailView extends BaseView{
	private ListView lv = null;
	private List<SquareImgDetailBean> listData = null;
	private SquareImgDetailAdapter adapter = null;
	private TextView share;
	private String mId;
	private int optionId = 0;//0 jiong  1 meng
	private View parentView = null;

	/**
	 * Builds the view at once, so parent must already contain the list and loading layouts.
	 */
	public SquareImgDetailView(Context context, View parent, int option_id) {
		initView(context, parent, option_id);
	}

	/**
	 * The title bar widgets are looked up on the activity, while the list and loading widgets are
	 * looked up on parent. option_id 1 selects the meng title and any other value selects the
	 * jiong title.
	 */
	public void initView(Context context, View parent, int option_id) {
		super.initView(context);
		parentView = parent;
		optionId = option_id;
		lv = (ListView) parentView.findViewById(R.id.list_detail);
		titleBar = mActivity.findViewById(R.id.titlebar);
		leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
		leftBtn.setOnClickListener(this);
		leftBtn.setVisibility(View.VISIBLE);
		title = (TextView) mActivity.findViewById(R.id.title_text);
		title.setVisibility(View.VISIBLE);
		if (option_id == 1){
			title.setText(R.string.meng_img);
		}else{
			title.setText(R.string.jiong_img);
		}
		share = (TextView) mActivity.findViewById(R.id.send);
		share.setBackgroundResource(R.drawable.finish_button_selector);
		share.setText(R.string.share);
		share.setVisibility(View.VISIBLE);
		share.setOnClickListener(this);
		topView = (LinearLayout) parentView.findViewById(R.id.top_view);
		load_layout = (LinearLayout) parentView.findViewById(R.id.load_layout);
		load_pb = (ProgressBar) parentView.findViewById(R.id.load_pb);
		load_tv = (TextView) parentView.findViewById(R.id.load_tv);
		load_layout.setOnClickListener(this);
		switchTheme();
	}
	
	/**
	 * Stores id before requesting, because the handler's filter and the retry path both read mId.
	 */
	public void setView(String id){
		mId = id;
		SquareImgDetailService service = SquareImgDetailService.getInstance();
		service.initService(mContext);
		service.initData(handler, mId);
	}
	
	/**
	 * Reloads using the last stored mId; the retry in onClick calls this.
	 */
	public void setView(){
		SquareImgDetailService service = SquareImgDetailService.getInstance();
		service.initService(mContext);
		service.initData(handler, mId);
	}
	
	/**
	 * Replaces this view's own listeners, so after this call onClick here no longer receives
	 * share, back or retry taps.
	 */
	public void setViewClickListener(View.OnClickListener l){
		share.setOnClickListener(l);
		leftBtn.setOnClickListener(l);
		load_layout.setOnClickListener(l);
	}
	
	/**
	 * Clearing the adapter re-enables the retry tap. The "-1" sentinel makes the share tap return
	 * early.
	 */
	public void clearHistroy(){		
		showLoadingView();
		adapter = null;
		lv.setAdapter(null);
		mId = "-1";
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// arg1 carries the id the request was made for. For example, with mId "42", a late
			// reply with arg1 41 is discarded.
			if (msg.arg1 != Integer.valueOf(mId)){
				return;
			}
			switch(msg.what){
			// Code 1 means loading, 4 means success with the bean list in obj, and 5 means
			// failure.
			case 1:
				showLoadingView();
				break;
			case 4:
				dismissLoadingView();
				listData = (List<SquareImgDetailBean>) msg.obj;
				// A new adapter is built on each success, replacing any earlier one.
				adapter = new SquareImgDetailAdapter(mContext, listData, lv, mId);
				lv.setAdapter(adapter);
				break;
			case 5:
				loadingErrorView();
				break;
			default:
				break;
			}		
		};
	};
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.send :
			if (listData == null){
				showToastShort(R.string.get_data_before);
				return;
			}
			if ("-1".equals(mId)) return;
			Intent it = new Intent(mContext, WXEntryActivity.class);
			// The share title comes from the first bean, or is empty when the list is empty.
			if (listData != null && listData.size() > 0 && listData.get(0) != null){
				it.putExtra("shareTitle", listData.get(0).getTitle());
			}else{
				it.putExtra("shareTitle", "");
			}
			// The link is the host, then the jiong or meng segment, then the uid, then mId plus
			// ".html". For example, optionId 0 and mId "42" end in jiong/<uid>/42.html.
			if (optionId == 0){
				it.putExtra("shareUrl", TorvivexConfig.getTorvivexHost()+"Mobile/Wap/index/jiong/"+TorvivexConfig.getUid()+"/"+mId+".html");
			}else{				
				it.putExtra("shareUrl", TorvivexConfig.getTorvivexHost()+"Mobile/Wap/index/meng/"+TorvivexConfig.getUid()+"/"+mId+".html");
			}
			mActivity.startActivity(it);
			break;
		case R.id.load_layout:
			// Retries only before the first success or after clearHistroy, so a tap on a loaded
			// list does nothing.
			if (adapter == null){
				showLoadingView();
				setView();
			}
			break;
		default:
			break;
		}
	}
}
