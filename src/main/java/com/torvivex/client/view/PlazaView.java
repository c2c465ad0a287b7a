/*
 * Builds and fills a square-style home screen whose scrolling list starts with a header of feed
 * sections and then shows subscription items. setView first requests ad data; adHandler stores the
 * ad list or an empty one, then calls getPlazaData, whose reply reaches mHandler and is parsed by
 * showFeedContent. showFeedContent clears the header and adds each section in the order the JSON
 * array lists them, with spacer views between them. The ad section is an endlessly scrolling
 * gallery driven by JoyPicAdapter and kept in step with a row of indicator radio buttons. Clicks
 * on sections, the gallery or the zodiac icons start other activities.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torvivex.client.activity.JokeActivity;
import com.torvivex.client.activity.R;
import com.torvivex.client.activity.SquareImgListActivity;
import com.torvivex.client.activity.StarFortuneActivity;
import com.torvivex.client.adapter.WeixinDyAdapter;
import com.torvivex.client.bean.AdBean;
import com.torvivex.client.bean.AdListBean;
import com.torvivex.client.bean.MJTJBean;
import com.torvivex.client.bean.MRBXBean;
import com.torvivex.client.bean.WXDYBean;
import com.torvivex.client.bean.WeiXinDyItem;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.listener.SimpleImageLoadingListener;
import com.torvivex.client.service.AdService;
import com.torvivex.client.service.PlazaService;
import com.torvivex.client.util.CommonUtil;
import com.torvivex.client.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广场页
 */
public class PlazaView extends BaseView{
	/**
	 * Root layout passed to initView; every child view is looked up from it or inflated
	 * separately.
	 */
	private View mMainView = null ;		//广场页主视图
	/**
	 * Set only by adHandler, before getPlazaData runs, so showMJTJ can read it without a null
	 * check.
	 */
	private AdListBean adListBean ;	//广告数据类
	/**
	 * Rebuilt by every showMJTJ call that has ads, and read by the click listener and
	 * createRecommendTitlePoint.
	 */
	private JoyPicAdapter adapter ;	// 广告适配类
	/**
	 * Holds one radio button per ad, with ids 0 to size-1, so the checked button marks the current
	 * ad.
	 */
	private RadioGroup title_point ;	// 广告指示点
	/**
	 * Id of the last shown daily-joke entry, passed as an extra when the joke section is clicked.
	 */
	private String jokeId = null;
	
	//通过标识拆分不同口味feed
	/** feed 唯一的键值*/
	protected final String MARK = "mark";
	/** 每日推荐 */
	protected final String FEED_MJTJ = "mjtj"; 
	/** 星座运势	 */
	protected final String FEED_XZYS = "xzys";
	/** 每日不笑	 */
	protected final String FEED_MRBX = "mrbx";
	/** 微信订阅	 */
	protected final String FEED_WXDY = "dy";

	
	/**
	 * Inflated zodiac section, added to or removed from the header as a whole.
	 */
	View mHoroscope = null;		//星座
	View mHoroscopeLayout1 = null;
	View mHoroscopeLayout2;
	View mJoyTextLayout = null;	//不笑布局
	View mJoyPicLayout = null;	//蜜基图库布局
	
	//蜜基图库
	TextView mJoyTextTV = null;
	/**
	 * These views belong to the inflated ad section and are found once in initView.
	 */
	TextView mJoyTextTitle = null;
	View mJoyPicPromptBg = null;
	TextView mJoyPicPrompt = null;
	TextView mJoyPicTitle = null;
	AutoScrollGallery mJoyPicGallery = null;
	
	//星座
	TextView mHoroscopeTitle = null;
	/**
	 * Twelve zodiac icons; onClick maps each one to an index from 0 to 11 for StarFortuneActivity.
	 */
	ImageView mHoroscopeAries = null;
	ImageView mHoroscopeTaurus = null;
	ImageView mHoroscopeGemini = null;
	ImageView mHoroscopeCancer = null;
	ImageView mHoroscopeLeo = null;
	ImageView mHoroscopeVirgo = null;
	ImageView mHoroscopeLibra = null;
	ImageView mHoroscopeScorpio = null;
	ImageView mHoroscopeSagittrius = null;
	ImageView mHoroscopeCapricoin = null;
	ImageView mHoroscopeAquarius = null;
	ImageView mHoroscopePisces = null;

	//微信订阅
	/** 读取数据时的提示 */
	TextView mLoadPromptTv = null;		
	/** List 视图*/
	ListView mWeixinResLv = null;		

	/** List View宽*/
	private int mContentWidth = 0;		
	/** 屏幕密度*/	
	private float mDensity = (float) 1.0;
	/** 蜜基推荐json*/
	MJTJBean mMJTJBean = null;			
	/** 异步图片加载*/
	private AsyncImageLoader asyncLoader = AsyncImageLoader.getInstance();		
	/** Inflater*/
	LayoutInflater mInflater = null;	
	/** 适配器*/
	WeixinDyAdapter mAdapter = null;	
	/** 头试图*/	
	LinearLayout mHeaderView = null;	

	/** 蜜基图库与每日不笑中间的间隔*/
	View mSpaceView = null;				
	/** 获取广场服务*/
	PlazaService mService = null;	

	//广告数据
	Handler adHandler = new Handler() {
		// Runs on the thread that created the handler; any outcome leads on to loading the plaza
		// data.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The message object carries the parsed ad list.
			case 4:
				adListBean = (AdListBean)msg.obj ;
				// The loading view is hidden before the plaza request starts, so that request runs
				// without a spinner.
				dismissLoadingView();
				getPlazaData();
				break;
			case 5:
			case 6:
				// 广告取不到（5 无响应、6 解析失败）也要加载广场数据；showMJTJ 读 adListBean，给它一个空列表
				adListBean = new AdListBean();
				adListBean.setData(new ArrayList<AdBean>());
				dismissLoadingView();
				getPlazaData();
				break;
			default:
				break ;
			}
		}
	};
	
	//加载广场数据
	Handler mHandler = new Handler() {
		// Reply from PlazaService.requestReadData; the retry area is enabled again for any message
		// so the user can reload.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			load_layout.setEnabled(true);
			switch (msg.what) {
			case 262:
				String data = (String) msg.obj;
				
				System.out.println("-----------------ddata "+data);
				// A literal "null" string is treated like an empty reply and shows the error view.
				if (data != null && !data.equals("null")
						&& data.length() != 0) {
					showFeedContent(data);
					
				} else {
					// When the data cannot be shown, the loading view is still dismissed by the
					// next step.
					loadingErrorView();
				}
				dismissLoadingView();
				break;
			case 7:
			// Both codes lead only to the error view, and the loading view is not dismissed on
			// this path.
			case 258:
				loadingErrorView();
				
				break;
			}
		}
	};
		
	/**
	 * Must run before setView, because every handler and show method uses the views and adapters
	 * set up here.
	 */
	public void initView(Context context, View view) {
		super.initView(context);
		mMainView =view;
		//1.获取View宽度
		getContentWidth();
		//---------------------------------------------------
		load_layout = (LinearLayout) mMainView.findViewById(R.id.plaza_load_data_view);
		load_pb = (ProgressBar) mMainView.findViewById(R.id.plaza_load_data_progressBar);
		load_tv = (TextView) mMainView.findViewById(R.id.plaza_load_data_textView);
		load_layout.setOnClickListener(this);
		// Disabled until a reply arrives, so the retry area cannot start a second request while
		// one is pending.
		load_layout.setEnabled(false);
		mWeixinResLv = (ListView) mMainView.findViewById(R.id.weixin_reads_res_listview);
		
		//设置ListView 首尾视图-----------------------------------------------------------
		//尾视图
		TextView defaultHeaderView = new TextView(mContext);
		// A one-pixel-high footer with the full content width; the header below then holds all
		// feed sections.
		defaultHeaderView.setLayoutParams(new AbsListView.LayoutParams(mContentWidth, 1));
		mWeixinResLv.addFooterView(defaultHeaderView);
		//头视图
		mHeaderView = new LinearLayout(mContext);
		mHeaderView.setOrientation(LinearLayout.VERTICAL);
		mWeixinResLv.addHeaderView(mHeaderView);
		
		//2.初始化View
		mInflater = LayoutInflater.from(mContext);
		//2.1蜜基推荐-------------------------------------------------------------------------------------------
		mJoyPicLayout = mInflater.inflate(R.layout.community_read_mjtj_layout, null);
		mJoyPicLayout.setOnClickListener(this);
		// The section height is 0.6 of the screen width, for example 1080 px wide gives 648 px.
		mJoyPicLayout.setLayoutParams(new AbsListView.LayoutParams(mContentWidth, getJoyPicHeight()));
		mJoyPicGallery = (AutoScrollGallery) mJoyPicLayout.findViewById(R.id.joy_pic_imageView);
		mJoyPicPromptBg = mJoyPicLayout.findViewById(R.id.joy_pic_prompt_bg);
		mJoyPicPrompt = (TextView) mJoyPicLayout.findViewById(R.id.joy_pic_prompt);
		title_point = (RadioGroup) mJoyPicLayout.findViewById(R.id.ad_title_point);
		// Focus is turned back on in showMJTJ once the gallery has an adapter.
		mJoyPicGallery.setFocusable(false);
		mJoyPicPrompt.setOnClickListener(this);

		//2.2每日不笑-------------------------------------------------------------------------------------------
		mJoyTextLayout =  mInflater.inflate(R.layout.community_read_mrbx_layout, null);
		mJoyTextLayout.setOnClickListener(this);
		mJoyTextTV = (TextView) mJoyTextLayout.findViewById(R.id.plaza_joy_content_tv);
		
		//2.3每日星座-------------------------------------------------------------------------------------------
		int itemWidth = getHoroscopeWidth();
		// One square size for every icon: a sixth of the content width, for example 1080 px gives
		// 180 px.
		LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(itemWidth, itemWidth);
		mHoroscope = mInflater.inflate(R.layout.community_read_xzys_layout, null);
		mHoroscopeLayout1 = mHoroscope.findViewById(R.id.horoscope_1);
		mHoroscopeLayout2 = mHoroscope.findViewById(R.id.horoscope_2);

		mHoroscopeAries = (ImageView) mHoroscope.findViewById(R.id.horoscope_aries);
		mHoroscopeAries.setOnClickListener(this);
		mHoroscopeAries.setLayoutParams(itemLp);
		mHoroscopeTaurus = (ImageView) mHoroscope.findViewById(R.id.horoscope_taurus);
		mHoroscopeTaurus.setOnClickListener(this);
		mHoroscopeTaurus.setLayoutParams(itemLp);
		mHoroscopeScorpio = (ImageView) mHoroscope.findViewById(R.id.horoscope_scorpio);
		mHoroscopeScorpio.setOnClickListener(this);
		mHoroscopeScorpio.setLayoutParams(itemLp);
		mHoroscopeAquarius = (ImageView) mHoroscope.findViewById(R.id.horoscope_aquarius);
		mHoroscopeAquarius.setOnClickListener(this);
		mHoroscopeAquarius.setLayoutParams(itemLp);
		
		mHoroscopeCancer = (ImageView) mHoroscope.findViewById(R.id.horoscope_cancer);
		mHoroscopeCancer.setOnClickListener(this);
		mHoroscopeCancer.setLayoutParams(itemLp);
		mHoroscopeCapricoin = (ImageView) mHoroscope.findViewById(R.id.horoscope_capricoin);
		mHoroscopeCapricoin.setOnClickListener(this);
		mHoroscopeCapricoin.setLayoutParams(itemLp);
		mHoroscopeGemini = (ImageView) mHoroscope.findViewById(R.id.horoscope_gemini);
		mHoroscopeGemini.setOnClickListener(this);
		mHoroscopeGemini.setLayoutParams(itemLp);
		mHoroscopeLeo = (ImageView) mHoroscope.findViewById(R.id.horoscope_leo);
		mHoroscopeLeo.setOnClickListener(this);
		mHoroscopeLeo.setLayoutParams(itemLp);
		
		mHoroscopeLibra = (ImageView) mHoroscope.findViewById(R.id.horoscope_libra);
		mHoroscopeLibra.setOnClickListener(this);
		mHoroscopeLibra.setLayoutParams(itemLp);
		mHoroscopePisces = (ImageView) mHoroscope.findViewById(R.id.horoscope_pisces);
		mHoroscopePisces.setOnClickListener(this);
		mHoroscopePisces.setLayoutParams(itemLp);
		mHoroscopeSagittrius = (ImageView) mHoroscope.findViewById(R.id.horoscope_sagittrius);
		mHoroscopeSagittrius.setOnClickListener(this);
		mHoroscopeSagittrius.setLayoutParams(itemLp);		
		mHoroscopeVirgo = (ImageView) mHoroscope.findViewById(R.id.horoscope_virgo);
		mHoroscopeVirgo.setOnClickListener(this);
		mHoroscopeVirgo.setLayoutParams(itemLp);
		//---------------------------------------------------------------
		mAdapter = new WeixinDyAdapter(mContext, null, mWeixinResLv);
		mWeixinResLv.setAdapter(mAdapter);
		//---------------------------------------------------------------
		//设置主题监听
		mThemeResMgr.getThemeLoader().addThemeSwitchListener(this);
		//设置主题
		switchTheme();
	}
	public void headViewRequestFoucs() {

	}
	/**
	 * Starts the full load chain: ads first, and then plaza data from adHandler.
	 */
	public void setView() {
		getNewADData(); 
	}
	
	/**
	 * 获取广场数据
	 */
	public void getPlazaData(){
		// A new service is created for each request, so earlier instances are not reused.
		mService = new PlazaService(mActivity);
		mService.requestReadData(mHandler);
	}
	
	/**
	 * 获取新的广告数据
	 */
	public void getNewADData(){
		// AdService is a shared instance; initService is called before every ad request.
		AdService adService = AdService.getInstance();
		adService.initService(mContext);
		adService.getPlazaAdData(adHandler);
	}
	/**
	 * 创建顶部点
	 * @param size
	 */
	private void createRecommendTitlePoint(int size) {

		// Earlier buttons and checks are cleared first, so calling this again for a new ad list
		// does not add to the old row.
		title_point.removeAllViews();
		title_point.clearCheck();
		if (size > 0) {
			title_point.setVisibility(View.VISIBLE);
			for (int i = 0; i < size; i++) {
				RadioButton rb = (RadioButton)LayoutInflater.from(mContext).inflate(R.layout.recommend_title_point, null);
				rb.setId(i);
				// Each button gets the same height, read from a dimension resource.
				int w = mContext.getResources().getDimensionPixelSize(R.dimen.recommend_rb_w);
				rb.setHeight(w);
				title_point.addView(rb);
			}
			((RadioButton) title_point.getChildAt(mJoyPicGallery.getSelectedItemPosition() % size)).setChecked(true);
			AdBean item = (AdBean)adapter.getItem(mJoyPicGallery.getSelectedItemPosition());
		} else {
			title_point.setVisibility(View.GONE);
		}
	}
	/**
	 * 计算内容宽度
	 */
	private void getContentWidth() {
		// Density is kept for the 10 dp spacers, for example density 3 gives 30 px.
		mDensity = mContext.getResources().getDisplayMetrics().density;
		int width = mContext.getResources().getDisplayMetrics().widthPixels;
		int scrollBarWidth = ( int ) ( 20 * mDensity );
		//滚动条宽度不从内容宽度中扣除
		mContentWidth = width;
	}
	
	
	private int getHoroscopeWidth() {
		// Six icons of this width fill one row exactly, apart from the rounding down of integer
		// division.
		return mContentWidth / 6;
	}
	private int getJoyPicHeight() {
		return (int)(CommonUtil.getWidthPx(mActivity)*0.6f);
	}
	
	/**
	 * Gives a centered child of a vertical LinearLayout with the given pixel size.
	 */
	private LinearLayout.LayoutParams newLayoutParams(int width, int height) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width,height);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		return layoutParams;
	}
	
	/***
	 * 读取gson数据名 自动解析
	 * @return true 数据正确解析，false解析为空
	 */
	public boolean showFeedContent(String data){
		// Counts the sections actually shown; sections skipped for empty data do not count.
		int readRes = 0;
		try {
			
			// 先去除
			closeMJTJ();
			closeMRBX();
			closeWXDY();
			closeXZYS();
			mHeaderView.removeAllViews();
			JSONArray array = new JSONArray(data);
			int len = array.length();
			for (int i = 0; i < len; i++) {
				JSONObject item = array.getJSONObject(i);
				// getString throws when an item has no mark, which ends the loop through the catch
				// below.
				String mark = item.getString(MARK);							//标识
				if(FEED_MJTJ.equals(mark)){									//每日推荐
					mMJTJBean = (MJTJBean) JsonUtil.parseJson2Object(item.toString(), MJTJBean.class);

					// A bean with both lists null is skipped without touching the header or the
					// counter.
					if(mMJTJBean == null ||( mMJTJBean.getJiong()==null && mMJTJBean.getMeng()==null )){
						continue;
					}

					showMJTJ(mMJTJBean);
					readRes++;
				}else if(FEED_MRBX.equals(mark)){							//每日不笑
					MRBXBean bean = (MRBXBean) JsonUtil.parseJson2Object(item.toString(), MRBXBean.class);
					if(bean == null ||bean.getMrbx()==null){
						continue;
					}
					// Stored before showMRBX so a later click opens this joke.
					this.jokeId = bean.getId();
					showMRBX(bean);
					readRes++;
				}else if(FEED_XZYS.equals(mark)){							//星座运势
					// Needs no data from the item, because the zodiac section is fixed content.
					showXZYS();
					readRes++;
				}else if(FEED_WXDY.equals(mark)){							//我的订阅
					WXDYBean dybean = (WXDYBean) JsonUtil.parseJson2Object(item.toString(), WXDYBean.class);
					if(dybean == null ){
						continue;
					}
					List<WeiXinDyItem> weiXinChilds = dybean.getChilds();
					List<WeiXinDyItem> wXinChilds = new ArrayList<WeiXinDyItem>();
					// Each item is marked read or unread by whether its read mark (mark + content id)
					// is found in the local database, so the adapter can show the read state. getChilds must not
					// be null here, or a NullPointerException ends the parse loop; it is caught
					// below, and sections added before it stay visible.
					for (int k = 0; k < weiXinChilds.size(); k++)
					{
						WeiXinDyItem weiXinDyItem = weiXinChilds.get(k);
						// 查询数据库，标记已读状态（键为分类标记 + 内容 id，同 WeixinDyAdapter 写入的键）
						if (ForumDBService.queryData(mContext, weiXinDyItem.getMark() + weiXinDyItem.getContent().getId()) != null) {
							weiXinDyItem.getContent().setIsRead(true);
						} else {
							weiXinDyItem.getContent().setIsRead(false);
						}
						wXinChilds.add(weiXinDyItem);
					}
					dybean.setChilds(wXinChilds);
					showWXDY(dybean);
					readRes++;
				}
			}
		}catch (Exception e) {
			// Any parse or data error stops at the item where it happens, and the count reflects
			// only the sections added before it.
			e.printStackTrace();
		}
		// For example, an array holding an empty recommendation item and a zodiac item gives 1, so
		// true.
		return readRes>0?true:false;
	}
	

	/***
	 * 标记微信订阅的已读状态并显示
	 * @param bean
	 */
	private void showdyAtLast(WXDYBean bean){
		//我的订阅
		if(bean == null ){
			// A null bean returns at once, with nothing marked or shown.
			return;
		}
		List<WeiXinDyItem> weiXinChilds = bean.getChilds();
		List<WeiXinDyItem> wXinChilds = new ArrayList<WeiXinDyItem>();
		for (int k = 0; k < weiXinChilds.size(); k++)
		{
			WeiXinDyItem weiXinDyItem = weiXinChilds.get(k);

			// 查询数据库，标记已读状态（键为分类标记 + 内容 id，同 WeixinDyAdapter 写入的键）
			if (ForumDBService.queryData(mContext, weiXinDyItem.getMark() + weiXinDyItem.getContent().getId()) != null) {
				weiXinDyItem.getContent().setIsRead(true);
			} else {
				weiXinDyItem.getContent().setIsRead(false);
			}

			wXinChilds.add(weiXinDyItem);
		}
		// The marked items replace the bean's list before it goes to the adapter.
		bean.setChilds(wXinChilds);
		showWXDY(bean);
		
	}
	
	
	/**
	 * 显示蜜基推荐
	 * @param bean
	 */
	private void showMJTJ(MJTJBean bean){

		// With no ads the whole section stays out of the header and only the gallery is hidden.
		if(adListBean.getData().size()>0) {
			mHeaderView.addView(mJoyPicLayout);

			ViewGroup.LayoutParams lp = mJoyPicGallery.getLayoutParams();
			// Matches the section height from getJoyPicHeight, so the gallery fills the section.
			lp.height = (int)(CommonUtil.getWidthPx(mActivity)*0.6f);

			mJoyPicGallery.setVisibility(View.VISIBLE);
			adapter = new JoyPicAdapter(adListBean.getData());
			mJoyPicGallery.setAdapter(adapter);
			createRecommendTitlePoint(adListBean.getData().size());
			// The prompt takes the first "meng" entry. The caller skips the bean only when both
			// jiong and meng are null, so a bean with only jiong keeps the prompt as it is.
			if (mMJTJBean.getMeng() != null)
				mJoyPicPrompt.setText(mMJTJBean.getMeng().get(0).getTitle());
			// Shown whether or not the title was set just above.
			mJoyPicPrompt.setVisibility(View.VISIBLE);
			// The adapter also listens for selection, so the indicator and prompt follow the
			// scrolling gallery.
			mJoyPicGallery.setOnItemSelectedListener(adapter);
			mJoyPicGallery.setOnItemClickListener(mJoyPicItemClick);
			mJoyPicGallery.setFocusable(true);

		}
		else{
			mJoyPicGallery.setVisibility(View.GONE);
		}
	}
	private void closeMJTJ(){
		// Removing a view that is not in the header leaves the header as it is, so this can run
		// before any section was shown.
		mHeaderView.removeView(mJoyPicLayout);
	}
	
	private AdapterView.OnItemClickListener mJoyPicItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position is unbounded; getItem wraps it by the list size.
			AdBean ad = (AdBean)adapter.getItem(position);
			Uri uri = null;
			try{
				uri = Uri.parse(ad.getWebUrl());
			}catch (Exception e){e.printStackTrace();}
			Intent intent=new Intent(Intent.ACTION_VIEW, uri);
			try{
				// First tries the stock browser by explicit component; if that start throws, the
				// catch sends the same URI to any app that handles ACTION_VIEW.
				intent.setClassName("com.android.browser","com.android.browser.BrowserActivity");
				mContext.startActivity(intent);
				onGoTransition();
			} catch(Exception e){
				intent=new Intent(Intent.ACTION_VIEW, uri);
				mContext.startActivity(intent);
				onGoTransition();
				e.printStackTrace();
			}
		}
	};
	/**
	 * 显示每日不笑
	 * @param bean
	 */
	private void showMRBX(MRBXBean bean){

		// The joke text is rendered from HTML into styled text.
		mJoyTextTV.setText(Html.fromHtml(bean.getMrbx().getContent()));

		// A spacer is added only when a section is already in the header, so the first section
		// never has a gap above it.
		if(mHeaderView.getChildCount() > 0){
			View view = new View(mContext);
			view.setLayoutParams(newLayoutParams(mContentWidth, (int)(10*mDensity)));
			mHeaderView.addView(view);
		}
		// The joke section goes after any sections already added, keeping the JSON order.
		mHeaderView.addView(mJoyTextLayout);
	}
	private void closeMRBX(){
		mHeaderView.removeView(mJoyTextLayout);
	}
	/**
	 * 显示星座运势
	 */
	private void showXZYS(){
		// Same spacer rule as showMRBX: a 10 dp gap only between sections.
		if(mHeaderView.getChildCount() >0){
			View view = new View(mContext);
			view.setLayoutParams(newLayoutParams(mContentWidth, (int)(10*mDensity)));
			mHeaderView.addView(view);
		}
		mHeaderView.addView(mHoroscope);
	}
	private void closeXZYS(){
		mHeaderView.removeView(mHoroscope);
	}
	
	/**
	 * 显示微信订阅
	 * @param bean
	 */
	private void showWXDY(WXDYBean bean){
		// A null child list leaves the adapter with whatever it held, which after
		// showFeedContent's reset is no data.
		if(bean.getChilds() != null){
			mAdapter.setData(bean.getChilds());
		}
	}
	private void closeWXDY(){
		// Clearing with null empties the list below the header before new data is parsed.
		mAdapter.setData(null);
	}
	
	@Override
	public void switchTheme() {
		super.switchTheme();

	}
	
	/** 点击事件 */
	@Override
	public void onClick(View v) {
		// Clicks from the retry area, the sections and all twelve zodiac icons arrive here, since
		// initView registers this view as their listener.
		int viewId = v.getId();
		switch (viewId) {
		// 重新加载
		case R.id.plaza_load_data_view:
			// Restarts the whole chain with ads first, and disables the retry area until mHandler
			// answers.
			setView();
			showLoadingView();
			load_layout.setEnabled(false);
			break;
		case R.id.plaza_joy_pic_layout:
		case R.id.joy_pic_prompt:
			gotoJoyPicList();
			break;
		case R.id.plaza_joy_text_layout:{
			Intent laughIntent = new Intent(mContext, JokeActivity.class);
			// jokeId is null until a joke section has been parsed.
			laughIntent.putExtra("jokeId", this.jokeId);
			mActivity.startActivity(laughIntent);
			onGoTransition();
			break;
		}
		case R.id.horoscope_aries: //白羊座
			openStarActivity(0);
			break;
		case R.id.horoscope_taurus://金牛座
			openStarActivity(1);
			break;
		case R.id.horoscope_gemini://双子座
			openStarActivity(2);
			break;
		case R.id.horoscope_cancer://巨蟹座
			openStarActivity(3);
			break;
		case R.id.horoscope_leo://狮子座
			openStarActivity(4);
			break;
		case R.id.horoscope_virgo://处女座
			openStarActivity(5);
			break;
		case R.id.horoscope_libra://天秤座
			openStarActivity(6);
			break;
		case R.id.horoscope_scorpio://天蝎座
			openStarActivity(7);
			break;
		case R.id.horoscope_sagittrius://射手座
			openStarActivity(8);
			break;
		case R.id.horoscope_capricoin://摩羯座
			openStarActivity(9);
			break;
		case R.id.horoscope_aquarius://水瓶座
			openStarActivity(10);
			break;
		case R.id.horoscope_pisces://双鱼座
			openStarActivity(11);
			break;
		default:
			break;
		}
		// The base class also receives every click after the cases above.
		super.onClick(v);
	}

	/**
	 * 打开星座运势Activity
	 */
	public void openStarActivity(int selectId){
		Intent starIntent = new Intent(mContext, StarFortuneActivity.class);
		// The extra key is "startId" and holds the zodiac index 0 to 11 from onClick.
		starIntent.putExtra("startId", selectId);
		mActivity.startActivity(starIntent);
		onGoTransition();
	}
	
	/**
	 * Undoes initView's listener registration and releases the gallery; call it when the view is
	 * dropped.
	 */
	public void myGc(){
		mThemeResMgr.getThemeLoader().removeThemeSwitchListener(this);
		mJoyPicGallery.destroy(); 
	}
	
	private void gotoJoyPicList(){
		// Nothing happens until a recommendation bean has been parsed and it has children.
		if(mMJTJBean != null){
			Intent intent =new Intent(mContext, SquareImgListActivity.class);
			List<MJTJBean.ItemBean> list = mMJTJBean.getChilds();
			if(list != null && list.size() > 0){
				for(MJTJBean.ItemBean bean : list){
					// Each child adds one extra whose key is its mark plus "_id".
					intent.putExtra(bean.getMark() + "_id", bean.getId());
				}
				// The selected position modulo 2 gives 0 or 1, for example position 5 gives 1.
				intent.putExtra("optionId", mJoyPicGallery.getSelectedItemPosition()%2);
				mActivity.startActivity(intent);
				onGoTransition();
			}
		}
	}
	
	/**
	* 胶片效果
	*/
	class JoyPicAdapter extends BaseAdapter implements
			AdapterView.OnItemSelectedListener {
		/**
		 * Ad entries shown in the gallery; every position is mapped onto them with a modulo.
		 */
		List<AdBean> mBeanList = null;
		int prev1Height = 0;
		public JoyPicAdapter(List<AdBean> mBeanList) {
			this.mBeanList = mBeanList;
			// Image height is three fifths of the content width, for example 1080 px gives 648 px.
			prev1Height = (int)(mContentWidth*3/5f);
		}
		@Override
		public int getCount() {
			// A huge count lets the gallery scroll on in both directions while only the list's
			// entries repeat.
			return Integer.MAX_VALUE ;
		}
		
		public int getDataSize() {
			// A null list counts as empty, which getItem and onItemSelected use.
			return mBeanList == null ? 0 : mBeanList.size() ;
		}

		@Override
		public Object getItem(int position) {
			// Every position wraps onto the list with the modulo, as getView does; an empty list
			// gives null.
			return getDataSize() == 0 ? null : mBeanList.get(position % mBeanList.size()) ;
		}

		@Override
		public long getItemId(int position) {
			// The id is the raw position, not wrapped onto the list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null ;
			// Recycled views keep their holder in the tag, so inflating and sizing happen once per
			// view.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.plaza_mjtj_preview_layout, null);
				convertView.setLayoutParams(new Gallery.LayoutParams(mContentWidth, prev1Height));
				holder.preview1 = (ImageView) convertView.findViewById(R.id.mjtj_preview_imageView1);
				holder.preview1.setLayoutParams(newLayoutParams(mContentWidth, prev1Height));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The placeholder and a cleared tag are set on every bind, so a recycled view never
			// shows an earlier ad's image.
			holder.preview1.setImageResource(R.drawable.ad_53);
			holder.preview1.setTag(null);
			
			if(mBeanList.size() != 0){
				String imgUrl = mBeanList.get(position % mBeanList.size()).getImgUrl() ;
				if(imgUrl != null && imgUrl.length() > 0){
					// The tag joins the URL and the position, so the load callback finds only the
					// view still bound to that position.
					String viewTag = imgUrl + "_" + position ;
					holder.preview1.setTag(viewTag);
					Bitmap bitmap = asyncLoader.imageLoader(viewTag, imgUrl, TorvivexBitmapFactory.CompressType.TYPE_1, "_mjtj",
							0,0,true, new SimpleImageLoadingListener(){
						@Override
						public void onLoadingComplete(Object viewTag, String imageUri, Bitmap loadedImage) {
							// A view rebound to another position before the load ends no longer
							// has this tag, so the bitmap is dropped.
							ImageView iv = (ImageView)mJoyPicGallery.findViewWithTag(viewTag);
							if(iv!=null){
								iv.setImageBitmap(loadedImage);
							}
						}
					});
					
					// A bitmap returned at once, for example from a cache, is set without waiting
					// for the callback.
					if(bitmap != null) holder.preview1.setImageBitmap(bitmap);
					
				}
			}
			return convertView;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// With no ads there is no button to check, so the block is skipped.
			if (adapter.getDataSize() != 0) {
				((RadioButton) title_point.getChildAt(
						mJoyPicGallery.getSelectedItemPosition()
								% adapter.getDataSize())).setChecked(true);
				// The prompt shows the title of the ad at the wrapped position, replacing the
				// recommendation title set in showMJTJ.
				mJoyPicPrompt.setText(mBeanList.get(position % mBeanList.size()).getAdTitle());
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

		/**
		 * Caches the one image view of each gallery item.
		 */
		class ViewHolder {
			ImageView preview1;
		}
	}

}
