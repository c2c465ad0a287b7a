/*
 * Shows one row per StartDetailBean in an Android list, with ratings, texts and a share button for
 * each row. Each row's position indexes the bean list and several parallel arrays: icons, names
 * from R.array.stars, date ranges from R.array.stars_date, and the URL fragments in starFlags. So
 * the beans must come in the same order as those arrays. getView inflates a row or reuses one,
 * fills it through a ViewHolder, and attaches a share listener. That listener opens
 * WXEntryActivity with the row's name and a URL built from the config host, the user id and the
 * bean's day.
 */
package com.torvivex.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.torvivex.client.activity.R;
import com.torvivex.client.activity.wxapi.WXEntryActivity;
import com.torvivex.client.bean.StartDetailBean;
import com.torvivex.client.plugin.config.TorvivexConfig;

import java.util.List;

public class StartFortuneAdapter extends BaseAdapter {
	
	private LayoutInflater			inflater	= null;
	/**
	 * Both arrays come from resources in the constructor and are read by row position, so they
	 * must hold at least as many entries as there are beans.
	 */
	private String[]				stars		= null;
	private String[]				stars_date	= null;
	private Context					mContext;
	private List<StartDetailBean>	data;
	
	//图标
	private int[]					starIcons	= { R.drawable.horoscope_xz_by, R.drawable.horoscope_xz_jn,
			R.drawable.horoscope_xz_szi, R.drawable.horoscope_xz_jx, R.drawable.horoscope_xz_sz,
			R.drawable.horoscope_xz_cn, R.drawable.horoscope_xz_tc, R.drawable.horoscope_xz_tx,
			R.drawable.horoscope_xz_ss, R.drawable.horoscope_xz_mj, R.drawable.horoscope_xz_sp,
			R.drawable.horoscope_xz_sy				};
	
	/**
	 * Appended after "#" in the share URL and indexed by position like starIcons; both hold 12
	 * entries, so a 13th bean would throw ArrayIndexOutOfBoundsException in getView.
	 */
	private String[]				starFlags	= { "by", "jn", "szi", "jx", "sz", "cn", "tp", "tx", "ss", "mj",
			"sp", "sy"															};
	
	public StartFortuneAdapter(Context context, List<StartDetailBean> data) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(context);
		Resources r = context.getResources();
		stars = r.getStringArray(R.array.stars);
		stars_date = r.getStringArray(R.array.stars_date);
		this.data = data;
	}
	
	@Override
	public int getCount() {
		// A null list gives zero rows, so getView is never called for it.
		return data != null ? data.size() : 0;
	}
	
	@Override
	public Object getItem(int position) {
		return data != null ? data.get(position) : null;
	}
	
	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		ViewHolder holder = null;
		// Lookups run only when a new row is inflated; a recycled row gets its holder back from
		// the tag set below.
		if (convertView == null) {
			holder = new ViewHolder();
			
			v = inflater.inflate(R.layout.star_condition_item, null);
			holder.starIcon = (ImageView) v.findViewById(R.id.start_icon);
			holder.starName = (TextView) v.findViewById(R.id.start_name);
			holder.starPeriod = (TextView) v.findViewById(R.id.start_period);
			holder.zonghe = (RatingBar) v.findViewById(R.id.zonghe);
			holder.aiqing = (RatingBar) v.findViewById(R.id.aiqing);
			holder.gongzuo = (RatingBar) v.findViewById(R.id.gongzuo);
			holder.licai = (RatingBar) v.findViewById(R.id.licai);
			holder.jiankang = (TextView) v.findViewById(R.id.jiankang);
			holder.shangtan = (TextView) v.findViewById(R.id.shangtan);
			holder.yanse = (TextView) v.findViewById(R.id.yanse);
			holder.shuzi = (TextView) v.findViewById(R.id.shuzi);
			holder.supei = (TextView) v.findViewById(R.id.supei);
			holder.gaishu = (TextView) v.findViewById(R.id.gaishu);
			holder.shareIcon = (ImageView)v.findViewById(R.id.start_share_icon);
			v.setTag(holder);
		} else {
			v = convertView;
			holder = (ViewHolder) v.getTag();
		}
		// The same position selects the bean and the icon, name, date and flag, so the bean list
		// and the arrays must stay in step.
		StartDetailBean bean = data.get(position);
		holder.starIcon.setImageResource(starIcons[position]);
		holder.starName.setText(stars[position]);
		holder.starPeriod.setText(stars_date[position]);
		// Rating strings are parsed as floats: "3.5" gives three and a half stars. A non-numeric
		// string throws NumberFormatException and a null one throws NullPointerException, failing
		// the whole row.
		holder.zonghe.setRating(Float.parseFloat(bean.getZongHe()));
		holder.aiqing.setRating(Float.parseFloat(bean.getAiQing()));
		holder.gongzuo.setRating(Float.parseFloat(bean.getGongZuo()));
		holder.licai.setRating(Float.parseFloat(bean.getLiCai()));
		holder.jiankang.setText(bean.getJianKang());
		holder.shangtan.setText(bean.getShangTan());
		holder.shuzi.setText(bean.getShuZi());
		holder.yanse.setText(bean.getYanSe());
		holder.supei.setText(bean.getSuPei());
		holder.gaishu.setText(bean.getLotConts());
		// A new listener is bound on each call, so a recycled row shares the current bean. For
		// position 0 the URL ends in "/horoscope/" + uid + "/" + dayOfInfo + ".html#by".
		holder.shareIcon.setOnClickListener(new shareOnClickListener(stars[position],TorvivexConfig.getTorvivexHost()+"Mobile/Wap/index/horoscope/" + TorvivexConfig.getUid()+ "/" + bean.getDayOfInfo()+".html#"+starFlags[position]) );
		return v;
	}
	
	/**
	 * Holds the views found once per inflated row; it is stored as the row's tag and reused when
	 * the row is recycled.
	 */
	public class ViewHolder {
		// 星座图标
		public ImageView	starIcon;
		// 星座名称
		public TextView		starName;
		// 时间区间
		public TextView		starPeriod;
		// 综合运势
		public RatingBar	zonghe;
		// 爱情
		public RatingBar	aiqing;
		// 工作
		public RatingBar	gongzuo;
		// 理财
		public RatingBar	licai;
		// 健康
		public TextView		jiankang;
		// 商谈
		public TextView		shangtan;
		// 颜色
		public TextView		yanse;
		// 数字
		public TextView		shuzi;
		// 速配
		public TextView		supei;
		// 概述
		public TextView		gaishu;
		// 分享按钮
		public ImageView shareIcon;
	}
	
	/**
	 * Captures the title and URL when the row is bound, so a click shares that bean even after the
	 * list changes.
	 */
	private class shareOnClickListener implements View.OnClickListener {
		
		private String	title	= null;
		private String	url		= null;
		
		public shareOnClickListener(String title, String url) {
			this.title = title;
			this.url = url;
		}
		
		@Override
		public void onClick(View v) {
			// Both values go to WXEntryActivity as the "shareTitle" and "shareUrl" extras.
			Intent intent = new Intent(mContext, WXEntryActivity.class);
			intent.putExtra("shareTitle", title);
			intent.putExtra("shareUrl", url);
			mContext.startActivity(intent);
		}
	}
	
}
