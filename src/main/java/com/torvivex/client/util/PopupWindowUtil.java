/*
 * Builds ListView-based popup menus anchored to a view and reports the index of the tapped row
 * through PopupWindowSelectListener. The two picture-menu variants store their window in the
 * shared static field, so only the most recent one can be dismissed through it. Their rows are
 * plain TextViews that dismiss that field through MenuOnClickListener before reporting. The
 * pull-down variant keeps its window in a local variable and uses an inflated row layout that
 * marks the currently selected index.
 */
package com.torvivex.client.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvivex.client.activity.R;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class PopupWindowUtil {
	/**
	 * Holds the window from the latest showMenuListPopupWindow or showFooterMenuWindow call;
	 * showListPopupWindow never assigns it.
	 */
	public static PopupWindow window = null;
	/**
	 * Shows a drop-down list one third of the screen wide (a 1080-pixel-wide screen gives 360 px)
	 * directly under parent; the row whose position equals currentId gets a visible mark.
	 */
	public static void showListPopupWindow(Context context,View parent, List<String> datas,PopupWindowSelectListener listener,int currentId){
        // This local variable shadows the static field, so the item listener dismisses this window
        // and leaves the shared field unchanged.
        PopupWindow window = new PopupWindow(context);
           //设置窗口的大小
        window.setWidth((context.getResources().getDisplayMetrics().widthPixels / 3));
        window.setHeight(LayoutParams.WRAP_CONTENT);

        ListView view = new ListView(context);
        view.setBackgroundResource(R.drawable.common_ic_pulldown);
        
        view.setPadding(10, 0, 10, 0);
        view.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        view.setSelector(R.drawable.pulldown_list_menu_selector);
        view.setDivider(context.getResources().getDrawable(R.drawable.common_ic_pulldown_line));
        view.setDividerHeight(2);
        view.setAdapter(new MyPullMenuListAdapter(context, datas,currentId));
        view.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				window.dismiss();
				listener.selectItem(position);
			}
        });
        window.setContentView(view);
        window.setBackgroundDrawable(new BitmapDrawable());

        //设置window的触屏属性
        window.setFocusable(true);
        window.setOutsideTouchable(false);
        //更新window的一些属性
        window.update();
        //window的位置相对于parent的偏移
        window.showAsDropDown(parent, 0, 0);
	}
	/**
	 * 选项菜单 在parent下方显示
	 * @param context
	 * @param parent
	 * @param datas
	 * @param listener
	 */
    @SuppressWarnings("deprecation")
	public static void showMenuListPopupWindow(Context context, View parent, List<String> datas, PopupWindowSelectListener listener){
            // Fifty density-independent pixels converted to pixels, e.g. density 2.0 gives 100 px;
            // the window is set 20 px wider than that.
            int widht = (int) (50f * (context.getResources().getDisplayMetrics().density));
            window = new PopupWindow(context);
           //设置窗口的大小
            window.setWidth(widht + 20);
        window.setHeight(LayoutParams.WRAP_CONTENT);

        ListView view = new ListView(context);
        view.setPadding(0, 10, 10, 0);
        view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
        // An empty BitmapDrawable as the divider, with height 20, leaves a 20-pixel blank gap
        // between rows.
        view.setDivider(new BitmapDrawable());
        view.setDividerHeight(20);
        // 000000 is an octal literal equal to 0, and Color.alpha(0) is 0, so the background color
        // is fully transparent.
        view.setBackgroundColor(Color.alpha(000000));
        // Each row from this adapter carries its own click listener, which also dismisses the
        // shared window and reports the position.
        view.setAdapter(new MyPicMenuListAdapter(context, datas,listener));
        view.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				window.dismiss();
				listener.selectItem(position);
			}
        });
        window.setContentView(view);
        window.setBackgroundDrawable(new BitmapDrawable());

        //设置window的触屏属性
        window.setFocusable(true);
        window.setOutsideTouchable(false);
        //更新window的一些属性
        window.update();
        //window的位置相对于parent的偏移
        window.showAsDropDown(parent);
    }
	/**
	 * 选项菜单 左下角显示
	 * @param context
	 * @param parent
	 * @param datas
	 * @param listener
	 */
    @SuppressWarnings("deprecation")
    public static void showFooterMenuWindow(Context context,View parent, List<String> datas,PopupWindowSelectListener listener){
        window = new PopupWindow(context);
           //设置窗口的大小
        
        int widht = (int) (50f * (context.getResources().getDisplayMetrics().density));
        
        window.setWidth(widht + 20);
        window.setHeight(LayoutParams.WRAP_CONTENT);

        ListView view = new ListView(context);
        view.setPadding(10, 0, 10, 0);
        view.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        view.setDivider(new BitmapDrawable());
        view.setDividerHeight(20);
        view.setBackgroundColor(Color.alpha(000000));
        view.setAdapter(new MyPicMenuListAdapter(context, datas,listener));
        view.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				window.dismiss();
				listener.selectItem(position);
			}
        });
        window.setContentView(view);
        window.setBackgroundDrawable(new BitmapDrawable());

        //设置window的触屏属性
        window.setFocusable(true);
        window.setOutsideTouchable(false);
        //更新window的一些属性
        window.update();
        //window的位置相对于parent的偏移
        int offy = (int) (65 * context.getResources().getDisplayMetrics().density);
        window.showAtLocation(parent, Gravity.BOTTOM | Gravity.LEFT, 0, offy);
    }

    /**
     * Dismisses whichever window the static field last held; does nothing before any picture menu
     * has been shown.
     */
    private static void dismissWindow(){
    	if(window != null){
    		window.dismiss();
    	}
    }
    /**
     * Closes the shared static window and then reports the row's position to the listener, so
     * the listener can open another menu.
     */
    static class MenuOnClickListener implements OnClickListener{
    	int position = 0;
    	PopupWindowSelectListener listener = null;
    	public MenuOnClickListener(PopupWindowSelectListener listener,int position){
    		this.position = position;
    		this.listener = listener;
    	}
		
		@Override
		public void onClick(View v) {
			PopupWindowUtil.dismissWindow();
			listener.selectItem(position);
		}
    }
    /**
     * Adapter for the picture menus: each row is a newly created, centred white TextView sized 50
     * by 40 dp on a selector background, and passed-in views are never reused.
     */
    public static class MyPicMenuListAdapter extends BaseAdapter {
    	List<String> mImageResIdList = null;
		Context mContext = null;
		PopupWindowSelectListener listener = null;
		int mWidth = 0;
		int mHeight = 0;
		public MyPicMenuListAdapter(Context context, List<String> datas,PopupWindowSelectListener listener){
			this.mContext = context;
			mImageResIdList = datas;
			this.listener = listener;
			mWidth = (int) (50f * (context.getResources().getDisplayMetrics().density));
			mHeight = (int) (40f * (context.getResources().getDisplayMetrics().density));
		}
		
		@Override
		public int getCount() {
			return mImageResIdList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mImageResIdList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The row id is simply its position.
			return arg0;
		}

		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
			TextView menu = new TextView(mContext);
			menu.setBackgroundResource(R.drawable.common_btn_more_selector);
			menu.setText(mImageResIdList.get(position));
			menu.setGravity(Gravity.CENTER);
			menu.setTextColor(Color.WHITE);

			menu.setLayoutParams(new AbsListView.LayoutParams(mWidth, mHeight));
			// Binds this row's position, so a click reports the same index that getItem uses.
			menu.setOnClickListener(new MenuOnClickListener(listener,position));
			return menu;
		}
    	
    }
    
    /**
     * Adapter for the pull-down list: row layouts are inflated once and reused through a
     * HolderView tag, and mCurSelectId decides which row shows its mark.
     */
    public static class MyPullMenuListAdapter extends BaseAdapter{
    	
    	List<String> mData = null;
    	Context mContext;
    	/**
    	 * A value of -1, or any index outside the list, leaves every mark hidden.
    	 */
    	private int mCurSelectId = -1;//当前选择的ID
    	public MyPullMenuListAdapter(Context context,List<String> datas,int curSelectId){
    		mContext = context;
    		mData = datas;
    		mCurSelectId = curSelectId;
    	}
		
		@Override
		public int getCount() {
			return mData.size();
		}


		public Object getItem(int position) {
			return mData.get(position);
		}


		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holderView = null;
			if(null == convertView){
				holderView = new HolderView();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_list_text_layout, null);
				holderView.mark = (ImageView) convertView.findViewById(R.id.select_mark_icon);
				holderView.name = (TextView) convertView.findViewById(R.id.menu_name);
				convertView.setTag(holderView);
			}else{
				holderView = (HolderView) convertView.getTag();
			}
			
			holderView.name.setText(mData.get(position));
			// Both branches set the mark, because a reused row may still carry the previous row's
			// visibility; INVISIBLE rather than GONE keeps the mark's space, so the text stays
			// aligned.
			if(mCurSelectId == position){
				holderView.mark.setVisibility(View.VISIBLE);
			}else{
				holderView.mark.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
    	class HolderView{
    		ImageView mark;
			TextView name;
		}
    	
    }
    /**
     * Callback that receives the zero-based position of the tapped row.
     */
    public  interface PopupWindowSelectListener{
    	public void selectItem(int index);
    }
}
