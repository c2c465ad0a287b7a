/*
 * Shows a grid of themes inside a parent view, where grid position i uses styles[i] and
 * mThemeNames[i]. Tapping position 0 switches straight to "yellow". Any other position switches to
 * its theme if it has been downloaded. Otherwise it marks the theme as downloading and starts a
 * SkinService download, whose outcome comes back to mHandler. mHandler removes the downloading
 * mark and shows a toast.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.torvivex.client.activity.R;
import com.torvivex.client.adapter.StyleListAdapter;
import com.torvivex.client.service.SkinService;
import com.torvivex.client.theme.SwitchThemeUtil;

/**
 * 主题管理
 *
 */
public class StyleView extends BaseView {
	
	View mParent = null;
	private GridView mGridView;
	private StyleListAdapter mAdapter = null;
	private int clickPosition = -1; 
	/**
	 * styles and mThemeNames are both indexed by grid position, so their entries must stay in
	 * matching order.
	 */
	private int[] styles = { R.drawable.bg_theme_a, R.drawable.bg_theme_b};
	private String[] mThemeNames = { "yellow", "blue"};
	private String[] mDisplayNames = { "樱草黄", "自由蓝" };
	
	public void initView(Context context, View parent) {
		super.initView(context);
		mParent = parent;
		
		mGridView = (GridView) mParent.findViewById(R.id.skin_grid);
		// The adapter receives the name of the style currently applied by the theme loader.
		mAdapter = new StyleListAdapter(context, styles, mThemeNames, mThemeResMgr.getThemeLoader().getCurStyleName());
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new GridViewListener());
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
			
		}
	}
	
	@Override
	public void switchTheme() {
		super.switchTheme();
	}
	
	/**
	 * 下载新的皮肤
	 * @param path
	 */
	private void downloadTheme(String path) {
		// The result for path is reported back through mHandler with the theme name in obj.
		SkinService service = new SkinService(mActivity);
		service.downloadStyle(mHandler, path);
	}
	
	// ----------通知handler------------
	
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Codes 4098 and 4 both report success and 4099 reports failure; each removes the
				// downloading mark. Code 6 removes the mark without a toast. Code 5 only shows the
				// no-network toast and leaves the mark in place.
				case 4098:
					String name = (String)msg.obj;
					mAdapter.removeDLItem(name);
					Toast.makeText(mContext, "主题下载成功", Toast.LENGTH_SHORT).show();
					break;
				case 4099:
					String failedName = (String)msg.obj;
					mAdapter.removeDLItem(failedName);
					Toast.makeText(mContext, "主题下载失败", Toast.LENGTH_SHORT).show();
					break;
				case 5:
					showToastLong(R.string.no_net);
					break;
				case 4:
					String themeName = (String)msg.obj;
					mAdapter.removeDLItem(themeName);
					Toast.makeText(mContext, "主题下载成功", Toast.LENGTH_SHORT).show();
					break;
				case 4097:
					String skinName = (String) msg.obj;
					int result = msg.arg1;
					break;
				case 6:
					String clearedName = (String) msg.obj;
					mAdapter.removeDLItem(clearedName);
					break;
			}
		}
	};
	
	// ----------内部类-----------
	class GridViewListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 is the built-in "yellow" theme, so it is switched to without any download
			// check.
			if (position != 0) {
				String fileName = mThemeNames[position];
				// 仍在下载中的文件不完整，不切换
				if (mAdapter.downloading(fileName) && mAdapter.hasDownloaded(fileName)) {
					return;
				}
				// The style is applied first and then the grid is updated. A theme that is not yet
				// downloaded is marked before the download starts, so the grid shows it in
				// progress until mHandler clears the mark.
				if (mAdapter.hasDownloaded(fileName)) {
					SwitchThemeUtil.getInstance().switchStyle(mContext, fileName);
					mAdapter.switchTheme(fileName);
				} else {
					mAdapter.addDownloadItem(fileName);
					downloadTheme(fileName);
				}
			} else {
				SwitchThemeUtil.getInstance().switchStyle(mContext, "yellow");
				mAdapter.switchTheme("yellow");
			}
		}
	}
}
