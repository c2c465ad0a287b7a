/*
 * Shows a paged, pull-to-refresh grid of pictures for two categories chosen by radio buttons:
 * jiong_id for the first button and meng_id for the second. Every request goes through setView(id,
 * page, handler, isRefresh), which bumps the static actionId and calls SquareImgListService.
 * Replies land on one of three handlers. handler serves first loads and retries and drives the
 * loading and error views. refreshHandler serves pull-to-refresh, and loadHandler serves next-page
 * loads, which it appends to picList. picList and adapter are shared by all three handlers, and
 * isMoreData reads picList's page counters to tell the list whether it can load more. Switching
 * the radio button clears the data through init and reloads page 1.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torvivex.client.activity.R;
import com.torvivex.client.adapter.ListView2GridViewAdapter;
import com.torvivex.client.bean.SquarePicListBean;
import com.torvivex.client.service.SquareImgListService;

import java.util.ArrayList;

/**
 * 图片列表
 *
 */
public class SquareImgListView extends BaseView implements RadioGroup.OnCheckedChangeListener{
	
	private PullToRefreshPostsListView list_2_grid;
	private RadioGroup conver_rg; 
	private RadioButton img_1_rb, img_2_rb;
	
	private ListView2GridViewAdapter adapter = null;
	private SquarePicListBean picList = null;
	private String meng_id = null;
	private String jiong_id = null;
	/**
	 * Recomputed from the checked radio button before each adapter update, and passed to the
	 * adapter.
	 */
	private int optionId = 0;//0 jiong  1 meng
	
	public void initView(Context context,String m_id,String j_id,int option_id) {
		super.initView(context);
		meng_id = m_id;
		jiong_id = j_id;
		// Replaces the activity content, so it must run before any findViewById below.
		mActivity.setContentView(R.layout.square_img_list);
		
		list_2_grid = (PullToRefreshPostsListView) mActivity.findViewById(R.id.list_2_grid);
		list_2_grid.setonRefreshListener(refreshListener);
		list_2_grid.setonLoadListener(loadListener);
		list_2_grid.onLoadCancle();
		
		conver_rg = (RadioGroup) mActivity.findViewById(R.id.conver_rg);
		img_1_rb = (RadioButton) mActivity.findViewById(R.id.img_1_rb);
		img_2_rb = (RadioButton) mActivity.findViewById(R.id.img_2_rb);
		
		titleBar = mActivity.findViewById(R.id.title_bar);
		leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
		leftBtn.setOnClickListener(this);
		
		topView = (LinearLayout) mActivity.findViewById(R.id.top_view);
		load_layout = (LinearLayout) mActivity.findViewById(R.id.load_layout);
		load_pb = (ProgressBar) mActivity.findViewById(R.id.load_pb);
		load_tv = (TextView) mActivity.findViewById(R.id.load_tv);
		load_layout.setOnClickListener(this);
		switchTheme();
		// The initial check happens before the listener is registered, so it does not fire
		// onCheckedChanged and sends no request. The caller must call setView to load the first
		// page.
		if(option_id == 1){
			conver_rg.check(R.id.img_2_rb);
		}else{
			conver_rg.check(R.id.img_1_rb);		
		}
		conver_rg.setOnCheckedChangeListener(this);
	}
	
	/**
	 * Loads page 1 through the main handler, so the loading and error views are used.
	 */
	public void setView(String id){
		setView(id,1,handler,false);
	}
	
	/**
	 * Static, so the counter is shared by every instance and keeps growing across screens. Each
	 * request passes the new value to the service.
	 */
	public static int actionId = 0;//标识是哪次请求返回的
	public void setView(String id,int page, Handler h_handler, boolean isRefresh){
		actionId++;
		SquareImgListService service = SquareImgListService.getInstance();
		service.initService(mContext);
		service.getData(h_handler, id, page, actionId, isRefresh);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		// Retry reloads page 1 of whichever category is checked.
		case R.id.load_layout :
			if (img_2_rb.isChecked()){
				setView(meng_id);
			}else{
				setView(jiong_id);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Dropping picList makes a later next-page reply start a fresh list instead of appending to
	 * the other category's data. The adapter is emptied rather than replaced, so the grid keeps
	 * its adapter.
	 */
	private void init(int option_id){
		picList = null;
		list_2_grid.onLoadCancle();
		if (adapter != null){
			adapter.notifyList(new ArrayList<>(), option_id);
		}
		System.gc();
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				showLoadingView();
				break;
			case 2:
				loadingErrorView();
				break;
			// On success, the adapter is created once and afterwards only given new data.
			// isMoreData then sets the load-more footer from the page counters.
			case 4:
				dismissLoadingView();
				picList = (SquarePicListBean) msg.obj;
				if (img_2_rb.isChecked()){
					optionId = 1;
				}else{
					optionId = 0;
				}
				if (adapter == null){					
					adapter = new ListView2GridViewAdapter(mContext, picList.getData(), 2, list_2_grid, optionId);
					list_2_grid.setAdapter(adapter);
				}else{
					adapter.notifyList(picList.getData(), optionId);
				}
				isMoreData();
				break;
			case 5:
				loadingErrorView();
				break;
			case 4097 : // 显示标题
				// Slides the title bar from one bar-height above down to its place in 200 ms.
				// setFillAfter keeps it at the end position.
				final TranslateAnimation tlAnim = new TranslateAnimation(0F, 0F, - titleBar.getHeight(), 0F);
				tlAnim.setDuration(200);
				tlAnim.setStartOffset(0);
				tlAnim.setFillAfter(true);
				titleBar.startAnimation(tlAnim);
				break;
			case 4098 : // 隐藏标题
				// The reverse movement slides the bar up by its own height and leaves it hidden
				// there.
				final TranslateAnimation tlAnims = new TranslateAnimation(0F, 0F, 0F, - titleBar.getHeight());
				tlAnims.setDuration(200);
				tlAnims.setStartOffset(0);
				tlAnims.setFillAfter(true);
				titleBar.startAnimation(tlAnims);
				break;
			default:
				break;
			}		
		};
	};
	
	private Handler refreshHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 2:
				list_2_grid.onRefreshComplete();
				break;
			case 4:
				picList = (SquarePicListBean) msg.obj;
				if (img_2_rb.isChecked()){
					optionId = 1;
				}
				if (adapter == null){					
					adapter = new ListView2GridViewAdapter(mContext, picList.getData(), 2, list_2_grid, optionId);
					list_2_grid.setAdapter(adapter);
				}else{
					adapter.notifyList(picList.getData(), optionId);
				}
				// The refresh indicator is closed on every outcome (codes 2, 4 and 5), so the pull
				// gesture never stays stuck.
				list_2_grid.onRefreshComplete();
				isMoreData();
				break;
			case 5:
				list_2_grid.onRefreshComplete();
				break;
			default:
				break;
			}
		};
	};
	
	private Handler loadHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 2:
				list_2_grid.onLoadError();
				break;
			case 4:
				SquarePicListBean pList = (SquarePicListBean) msg.obj;
				if (img_2_rb.isChecked()){
					optionId = 1;
				}
				// Appends the new page and copies its counters. For example, 10 items on page 1 of
				// 3 plus 10 from page 2 give 20 items with nowPage 2, so loading stays enabled. If
				// init cleared picList, the reply becomes a new list and adapter instead.
				if (picList != null && picList.getData() != null){
					picList.getData().addAll(pList.getData());
					picList.setTotalPage(pList.getTotalPage());
					picList.setNowPage(pList.getNowPage());
					adapter.notifyList(picList.getData(), optionId);
				}else{
					picList = pList;
					adapter = new ListView2GridViewAdapter(mContext, picList.getData(), 2, list_2_grid, optionId);
					list_2_grid.setAdapter(adapter);
				}
				isMoreData();
				break;
			case 5:
				list_2_grid.onLoadError();
				break;
			default:
				break;
			}		
		};
	};
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch(checkedId){
		case R.id.img_1_rb :
			init(0);
			setView(jiong_id);
			break;
		case R.id.img_2_rb :
			init(1);
			setView(meng_id);
			break;
		default:
			break;
		}
	}
	
	/**
	 * With nowPage "2" and totalPage "3", more loading is allowed; with "3" and "3", loading is
	 * over. A null picList or counters that are not numbers also end loading, through the catch.
	 */
	private void isMoreData(){
		try{		
			int nowPage = Integer.valueOf(picList.getNowPage());
			int totalPage = Integer.valueOf(picList.getTotalPage());
			if (nowPage < totalPage){
				list_2_grid.onLoadComplete();
			}else{
				list_2_grid.onLoadOver();
			}
		}catch(Exception e){
			list_2_grid.onLoadOver();
			e.printStackTrace();
		}
	}
	
	private PullToRefreshPostsListView.OnRefreshListener refreshListener = new PullToRefreshPostsListView.OnRefreshListener(){
		@Override
		public void onRefresh() {
			// Pull-to-refresh always reloads page 1 of the checked category with isRefresh set.
			String id = jiong_id;
			if (img_2_rb.isChecked()){
				id = meng_id;
			}
			setView(id, 1, refreshHandler, true);
		}
	};
	
	private PullToRefreshPostsListView.OnLoadListener loadListener = new PullToRefreshPostsListView.OnLoadListener(){
		@Override
		public void onLoad() {
			try{
				// Requests nowPage + 1 through loadHandler; for example, on page 2 of 5 it asks
				// for page 3. If picList is still null, the exception is caught and loading is
				// marked over.
				int nowPage = Integer.valueOf(picList.getNowPage());
				int totalPage = Integer.valueOf(picList.getTotalPage());
				if (nowPage < totalPage){
					String id = jiong_id;
					if (img_2_rb.isChecked()){
						id = meng_id;
					}
					setView(id, nowPage+1, loadHandler, false);
				}else{
					list_2_grid.onLoadOver();
				}
			}catch(Exception e){
				list_2_grid.onLoadOver();
				e.printStackTrace();
			}
		}
	};
	
	private PullToRefreshPostsListView.OnHideOrShowListener hideOrShowListener = new PullToRefreshPostsListView.OnHideOrShowListener(){
		@Override
		public void onHideOrShowBar(int option) { // 1 hide 0 show
			// Option 1 posts 4098 to hide the title bar; any other value posts 4097 to show it.
			if (option == 1){
				handler.sendEmptyMessage(4098);
			}else{
				handler.sendEmptyMessage(4097);
			}
		}
	};
}
